package com.elranex.sdk.generator.gui;

import com.elranex.sdk.generator.SDKChangeEvent;
import com.elranex.sdk.generator.SDKDescription;
import com.elranex.sdk.generator.SDKGeneratorException;
import com.elranex.sdk.generator.controllers.SDKController;
import com.elranex.sdk.generator.validation.SDKError;
import com.elranex.sdk.generator.validation.SDKValidationEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class is the base implementation for the Page interface.
 *
 */
public abstract class AbstractPage implements Page
{
    /** The presenter for this page. */
    protected Presenter presenter = null;

    /** The controller that manages changes to the model this page displays. */
    protected SDKController controller = null;

    /**
     * 0 means no errors. Otherwise this holds the highest severity in the last validation event.
     */
    protected int errorSeverity = 0;
    protected List errorList = null;

    protected List listenerList = null;

    private String pageName = null;

    /**
     * This method is called when a new validation event is fired.  Any class
     * interested in the changes can then act on them.
     *
     * @param evt the validaiton event
     */
    public void sdkValidationEventOccured(SDKValidationEvent evt)
    {
        // A null event keeps the previous error list. Severity is recomputed from that list, and
        // the change is still fired with a null new value.
        if (evt != null) {
            errorList = evt.getErrorList();
        }

        int severity = 0;
        if (errorList != null) {
            for (Iterator iter = errorList.iterator(); iter.hasNext(); ) {
                SDKError error = (SDKError) iter.next();
                // Null entries in the error list are ignored.
                if (error != null) {
                    int s = error.getSeverity();
                    if (s > severity) {
                        severity = s;
                        // stop at the highest severity
                        if (severity == 4) {
                            break;
                        }
                    }
                }
            }
        }
        errorSeverity = severity;

        // Listeners receive the whole validation event as the new value, with no old value.
        firePropertyChangeEvent(new PropertyChangeEvent(this, "validation",
                        null, evt));
    }

    /**
     * Adds a property change listener for this page.
     *
     * @param listener the listener to add to this page.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        // The listener list is created on first use, and a listener already present is not added
        // twice.
        if (listenerList == null) {
            listenerList = new ArrayList();
        }
        if (!listenerList.contains(listener)) {
            listenerList.add(listener);
        }
    }

    /**
     * Removes a property change listener from this page.
     *
     * @param listener the listener to remove
     */
    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        if (listenerList != null) {
            listenerList.remove(listener);
        }
    }

    /**
     * Fires a property change event to all interested parties.
     *
     * @param evt the event to fire
     */
    protected void firePropertyChangeEvent(PropertyChangeEvent evt)
    {
        if (listenerList != null) {
            // Listeners must not add or remove listeners from inside propertyChange, because the
            // list is iterated directly.
            for (Iterator iter = listenerList.iterator(); iter.hasNext(); ) {
                PropertyChangeListener listener = (PropertyChangeListener) iter.next();
                if (listener != null) {
                    listener.propertyChange(evt);
                }
            }
        }
    }

    /**
     * This sets the controller.
     *
     * @param controller The controller.
     * @throws SDKGeneratorException if called incorrectly.
     */
    public void setController(SDKController controller) throws SDKGeneratorException
    {

        // Passing null clears the controller without loading. A non-null controller loads its data
        // immediately.
        this.controller = controller;

        // Don't load data if controller is null
        if (this.controller != null) {
            loadData();
        } // end if
    }

    /**
     * @return error list
     */
    public List getErrorList()
    {
        return errorList;
    }

    /**
     * @return the error severity
     */
    public int getErrorSeverity()
    {
        return errorSeverity;
    }

    /**
     * This method is called when a new change event is fired.  Any class
     * interested in the changes can then act on them.
     *
     * @param evt the change event
     */
    public void sdkPropertyChanged(SDKChangeEvent evt)
    {
        // The page reloads only when the changed property id is one that getModelProperties
        // returns.
        if (isMyProperty(evt.getPropertyId()))
        {
            loadData();
        }
    }

    /**
     * This method determines if a specific property is a property that is being
     * managed by this class.
     *
     * @param prop The property id.
     * @return True if this class is managing this property.
     */
    private boolean isMyProperty(int prop)
    {
        boolean retVal = false;
        int[] properties = getModelProperties();
        // A null array means the page reacts to no change events.
        if (properties != null) {
            for (int i = 0; i < properties.length; i++) {
                if (prop == properties[i]) {
                    retVal = true;
                    break;
                }
            }
        }

        return retVal;
    }

    /**
     * This sets the presenter for this page.
     *
     * @param presenter The presenter which is this page.
     */
    public void setPresenter(Presenter presenter)
    {
        this.presenter = presenter;
    }

    /**
     * @see Page#getName()
     */
    public String getName()
    {
        // The name from getPageName is cached on first use. After setName(null), the next call
        // asks getPageName again.
        if (pageName == null) {
            pageName = getPageName();
        }
        return pageName;
    }

    /**
     * Sets a page name.
     *
     * see Page#setName(String)
     *
     * @param name The name of the page
     */
    public void setName(String name)
    {
        pageName = name;
    }

    /**
     * Gets the name of the page to display in a list.
     *
     * @return The name of the page.
     */
    protected abstract String getPageName();

    /**
     * Loads data from the model.
     *
     * @see #getModelProperties
     */
    protected abstract void loadData();

    /**
     * Saves data to the model.
     *
     * @see #getModelProperties
     */
    public abstract void saveData();

    /**
     * Gets the describing object for this controller.  This method can
     * return null for some values.
     * @return the describing object
     */
    public SDKDescription getDescriptor()
    {
        if(controller != null)
        {
            return controller.getDescriptor();
        }
        else
        {
            return null;
        }
    }
}
