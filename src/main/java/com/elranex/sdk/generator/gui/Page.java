/*
 * Contract every page meets: supply its UI component, accept a controller and presenter, save its
 * data, report validation errors with a severity and fire property changes; through the two
 * interfaces it extends it also receives validation and SDK change events.
 */
package com.elranex.sdk.generator.gui;

import com.elranex.sdk.generator.SDKChangeListener;
import com.elranex.sdk.generator.SDKGeneratorException;
import com.elranex.sdk.generator.controllers.SDKController;
import com.elranex.sdk.generator.validation.SDKValidationListener;

import java.beans.PropertyChangeListener;
import java.util.List;

public interface Page
    extends SDKValidationListener, SDKChangeListener
{
    public static String PROPERTY_VALIDATION = "validation";

    public Object getUI();

    public void setController(SDKController sdkCtrl)
        throws SDKGeneratorException;

    public void setPresenter(Presenter presnter);

    public void addPropertyChangeListener(
            final PropertyChangeListener listener);

    public void removePropertyChangeListener(
            final PropertyChangeListener listener);
    
    /**
     * PagePanel uses this name both as the card key and as the title bar text.
     */
    public String getName();
    public void setName(String name);
    
    public void saveData();
    
    public List getErrorList();
    
    public int getErrorSeverity();

}
