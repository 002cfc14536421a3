/*
 * An editor bound to a VisualOptions object. It accepts and returns options, reports whether its
 * current state is valid and why not, takes one ChangeListener through a setter, and can switch to
 * compact display.
 */
package com.elranex.sdk.visual;

import javax.swing.event.ChangeListener;

public interface VisualOptionsEditor {
    
    public VisualOptions getVisualOptions() throws VisualException;
    public void setVisualOptions(VisualOptions options) throws VisualException;
    public void dispose() throws VisualException;
    
    public boolean isValidState() throws VisualException;
    public String getValidationReason() throws VisualException;
    
    public void setChangeListener(ChangeListener listener) throws VisualException;
    public void displayCompactly(boolean displayCompactly) throws VisualException;
}
