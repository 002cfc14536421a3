package com.elranex.sdk.component;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.gui.ProgressRange;
import com.elranex.sdk.model.AbstractSystemExtension;
import com.elranex.sdk.model.DtApproximation;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelEvent;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.VariableException;

import java.util.Collection;
import java.util.List;

/**
 * This is base class for the ComponentHandler. Provides default implementation for the component handler.
 *
 */

public class DefaultComponentHandler extends AbstractSystemExtension implements ComponentHandler {

    /**
     * Passed to IString with key 69138 when modelLoaded fails, so that message is tied to this
     * handler class.
     */
    private static final transient Class CLASS = DefaultComponentHandler.class;

    /**
     * Null until initHandler runs and null again after destroy. modelLoaded tests it, so it does
     * nothing in either state.
     */
    protected DtComponent myComponent = null;

    /**
     * Called to initialize the component handler before it is used.
     *
     * @param component the DtComponent to instantiate and register.
     * @throws com.elranex.sdk.exception.SDKException if the specified component is unable to be initialized
     *                                                  (If the type or variant is not supported by the framework)
     */
    public void initHandler(DtComponent component) throws SDKException {
        // Stored before getMetaModel is called. If that call fails, the handler still holds the
        // component while the inherited metaModel keeps its previous value.
        myComponent = component;
        try {
            metaModel = component.getMetaModel();
        } catch (DtModelException ex) {
            // The DtModelException is wrapped because SDKException is the only checked exception
            // this method declares. The original is kept as the cause.
            throw new SDKException(ex);
        }
    }

    /**
     * Notification that this component has been added to a model.
     *
     * @throws com.elranex.sdk.exception.SDKException - if there is a problem.
     */
    public void addedToModel() throws SDKException {
    }

    /**
     * Notification that this component has been loaded from persistent storage into a model and
     * is ready for use.
     *
     * @param progressRange - specifies range for reporting progress
     * @throws com.elranex.sdk.exception.SDKException - if there is a problem.
     */
    public void modelLoaded(ProgressRange progressRange) throws SDKException {

        try {

            // Skips all work when modelLoaded arrives before initHandler or after destroy.
            if (myComponent != null) {
                // Regular approximations are notified before subflow approximations. Every one
                // receives the same progressRange rather than a share of it.
                for (DtApproximation approx : myComponent.getApproximationList()) {
                    approx.modelLoaded(progressRange);
                }

                for (DtApproximation subflowApprox : myComponent.getSubflowApproximationList()) {
                    subflowApprox.modelLoaded(progressRange);
                }
            }
        } catch (DtModelException e) {
            // The first failing approximation ends both loops, so the ones after it are never told
            // the model loaded.
            throw new SDKException(e, new IString(CLASS, 69138, "Failed when loading approximations"));
        }
    }

    /**
     * Notification that this component is being removed from a model.
     *
     * @throws com.elranex.sdk.exception.SDKException - if there is a problem.
     */
    public void removedFromModel() throws SDKException {
    }

    /**
     * Cleans up this component handler when done with plugin.
     * This is called to allow the component handler to kill any of its own processes or processes it created for the component.
     *
     * @param progressRange - specifies range for reporting progress
     * @throws com.elranex.sdk.exception.SDKException
     *          - if there is a problem.
     */
    public void destroy(ProgressRange progressRange) throws SDKException {
        // Only drops the component reference; the inherited metaModel set in initHandler is left
        // as it was.
        myComponent = null;
    }

    /**
     * The component has changed in some way that may effect this plugin.
     *
     * @param event
     * @throws DtModelException
     * @throws VariableException
     */
    public void modelChanged(DtModelEvent event)
        throws DtModelException, VariableException {
    }

    /**
     * Validate a component
     *
     * @throws SDKException
     */
    public void validate(List errors) throws SDKException {
    }

    /**
     * convenience method to obtain the approximate number of times the subflow will run. This is convenience method allows determining how many times a subflow will run without traversing the subflow and examining each component and context.
     *
     * @return the estimated number of subflow runs.
     * @throws SDKException
     */
    public int getEstimatedSubflowRuns() throws SDKException {
        // Zero stands for no estimate; subclasses that know their run count override this.
        return 0;
    }

    /**
     * Returns a list of String objects representing the named evaluation parameters used by this component's plugin.
     * SequenceXML filters the global evaluation parameter list based on this list.
     * If an evaluation parameter named "foo" is used by a plugin/executable attached to the
     * include method of this component, "foo" should be included in the list.
     *
     * @return a list String objects representing the named evaluation parameters used by this plugin.
     */
    public Collection<String> getUsedParameters() throws SDKException {
        // Returns null rather than an empty collection, so callers of this default must handle
        // null.
        return null;
    }

}
