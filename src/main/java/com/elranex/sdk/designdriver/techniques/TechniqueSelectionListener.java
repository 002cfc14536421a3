/*
 * Callback receiving a TechniqueSelectionEvent that names the selected technique; a handler may
 * throw DesignDriverException.
 */
package com.elranex.sdk.designdriver.techniques;

import com.elranex.sdk.designdriver.exceptions.DesignDriverException;

public interface TechniqueSelectionListener 
{
    public void techniqueSelected(TechniqueSelectionEvent evt) throws DesignDriverException;
}
