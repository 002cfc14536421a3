package com.elranex.sdk.designdriver.component;

import com.elranex.desktop.sdk.DesktopEditor;
import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.plan.DesignPlan;

/**
 * Editor for a design driver (iterator) component.
 */
public interface DesignDriverEditor extends DesktopEditor {
	
         /**
         * Returns whether the editor has been invoked.
         * 
         * @return  true if the editor has been invoked
         */
	boolean isInvoked();

	/**
	 * Plan currently edited by this editor.
	 */
	DesignPlan getPlan();
	
	/**
	 * Refreshes the editor display; failures surface as DesignDriverException.
	 */
	void updateGUI() throws DesignDriverException;

}
