/*
 * Callback registered through DesignTechnique.addTechniqueChangeListener; a handler may fail by
 * throwing TechniqueException.
 */
package com.elranex.sdk.designdriver.techniques;

import com.elranex.sdk.designdriver.exceptions.TechniqueException;

public interface TechniqueChangeListener 
{
    public void techniqueChanged(TechniqueChangeEvent evt) throws TechniqueException;
}
