/*
 * Gets and sets the Visual that a component belongs to.
 */
package com.elranex.sdk.visual;

public interface VisualParentage {
    public void setVisualParent(Visual visual);
    
    public Visual getVisualParent();
}
