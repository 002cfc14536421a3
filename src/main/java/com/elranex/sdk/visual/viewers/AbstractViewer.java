package com.elranex.sdk.visual.viewers;

import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.frapi.event.ResultEvent;
import com.elranex.sdk.frapi.event.ResultListener;
import com.elranex.sdk.frapi.event.ResultStatusEvent;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.AbstractVisual;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualHoverFeedback;
import com.elranex.sdk.visual.VisualInteractionModeFeedback;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.VisualPaintFeedback;
import com.elranex.sdk.visual.VisualRotationFeedback;
import com.elranex.sdk.visual.VisualSelectionFeedback;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Abstract superclass for all viewers.
 */

public abstract class AbstractViewer extends AbstractVisual {

    private static final transient Class CLASS = AbstractViewer.class;

    /**
     * Construct this object.
     *
     * @param component is the component object
     * @throws VisualException if there's an error creating result provider
     */
    public AbstractViewer (DtComponent component) throws VisualException {
        // The title comes from resource 70203, with "External Viewer" used as the fallback text.
        super(component, ResMgr.getMessage(CLASS, 70203, "External Viewer"));
    }

    /**
     * Set the result provider to be used as the source for this viewer.
     *
     * @param resultProvider the result provider
     * @throws VisualException when a problem occurs setting the provider
     */
    public void setResultProvider(ResultProvider resultProvider)
            throws VisualException {
        try {
            // The base class stores the provider first. Then the listener is attached. Then
            // dataChanged runs once, so the viewer shows the data already present instead of
            // waiting for the next result event.
            super.setResultProvider(resultProvider);
            resultProvider.addResultListener(providerChangeListener);
            dataChanged();
        } catch(ResultException e) {
            // ResultException from the provider is rethrown wrapped, because this method may only
            // throw VisualException.
            throw new VisualException(e);
        }
    }

    /**
     * Do nothing unless you're interested in when data is changed.
     *
     * @throws VisualException when a problem occurs
     */
    protected void dataChanged() throws VisualException {}

    /**
     * Not used
     *
     */
    protected VisualOptions createVisualOptions() throws VisualException {
        // Viewers have no options object; callers get null.
        return null;
    }

    /**
     * If you use this object in a wizard, the wizard passes this to you for
     * reference.
     *
     * @param parent is the parent container
     */
    public void setParent(Container parent) {
        // Only stored here; subclasses read the protected field.
        this.parent = parent;
    }

    /**
     * Set batch mode on or off.  If turned on, then this viewer
     * should not be displaying any information.  If not interested in
     * batch mode, do nothing.
     *
     * @param mode set to true to turn batch mode on
     */
    public void setBatchMode(boolean mode) throws VisualException {}

    /**
     * Set the selection feedback.
     *
     * @param f the selection feedback to use
     *
     * @throws VisualException
     */
    public void setVisualSelectionFeedback(VisualSelectionFeedback f)
        throws VisualException {
    }

    /**
     * Set the paint feedback.
     *
     * @param f the paint feedback to use
     *
     * @throws VisualException
     */
    public void setVisualPaintFeedback(VisualPaintFeedback f)
        throws VisualException {
    }

    /**
     * Set the interaction mode feedback object.
     *
     * @param f the feedback object
     *
     * @throws VisualException
     */
    public void setVisualInteractionModeFeedback(
        VisualInteractionModeFeedback f) throws VisualException {
    }

    /**
     * Set the rotation mode feedback object.
     *
     * @param f the feedback object
     *
     * @throws VisualException
     */
    public void setVisualRotationFeedback(VisualRotationFeedback f) throws
        VisualException {
    }

    /**
     * Set hover feedback object.
     *
     * @param f the feedback object
     *
     * @throws VisualException
     */
    public void setVisualHoverFeedback(VisualHoverFeedback f) throws
        VisualException {
    }

    /**
     * Switches between regular and template only modes.  In template mode, data
     * displayed by this visual is stored in the visual.  In other modes
     * the data is obtained from the result provider object.
     *
     * @param value set to true to enter template mode, false to exit it
     */
    public void setTemplateMode(boolean value) {}

    /**
     * Set whether to dispose this object when the parent's window is exited.
     * Useful when running as an independent window that has no connection with
     * the main GUI.
     *
     * @param flag set to true if you want this set
     * @param windowToMonitor is the window generating parent container
     */
    public void setDisposeOnExit(boolean flag, Window windowToMonitor) {
        if (flag) {
            if (windowToMonitor != null) {
                // A null window with flag true is ignored, and no listener is added.
                windowToMonitor.addWindowListener(viewerWindowAdapter);
            }
        }
        else {
            // Any exception here is ignored, including one raised by a null window, so turning
            // this off is always quiet.
            try {
                windowToMonitor.removeWindowListener(viewerWindowAdapter);
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Dispose of the visual components.  No other method can be called on this
     * object after a call to this method.
     */
    public void dispose() throws VisualException {
        try {
            // The listener is removed before super.dispose. The finally block runs the base
            // dispose even when removal fails, and the wrapped ResultException is still thrown
            // afterwards.
            getResultProvider().removeResultListener(providerChangeListener);
        }
        catch (ResultException e) {
            throw new VisualException(e);
        }
        finally {
            super.dispose();
        }
    }

    protected Container parent = null;

    /**
     * Listens for the closing of the viewer window
     */
    protected WindowAdapter viewerWindowAdapter = new WindowAdapter() {
        // This reacts to windowClosed, after the window is gone, not to windowClosing.
        public void windowClosed(WindowEvent we) {
            // Exceptions are dropped because this AWT callback cannot declare checked exceptions.
            try {
                AbstractViewer.this.dispose();
            }
            catch (Exception e) {
                // do nothing
            }
        }
    };

    /**
     * Responds to a change in the selected parameter in the result provider.
     */
    protected ResultListener providerChangeListener = new ResultListener() {
        public boolean isSwingListener() {
            return true;
        }
        public void resultSetStructureChanged() throws ResultException {
        }
        public void resultStatusEvent(ResultStatusEvent rse) throws
            ResultException {
            switch (rse.getStatus()) {
            default:
                break;
            }
        }
        // Every result event, whatever its content, leads to one dataChanged call.
        public void resultEvent(ResultEvent re) throws ResultException {
            try {
                dataChanged();
            }
            catch (VisualException e) {
                // VisualException is wrapped because the listener contract only allows
                // ResultException.
                throw new ResultException(e);
            }
        }
    };
}
