/*
 * Callback for plan change events; a handler may throw DesignDriverException.
 */
package com.elranex.sdk.designdriver.plan;

import com.elranex.sdk.designdriver.exceptions.DesignDriverException;

public interface PlanChangeListener {

    public void planChanged(PlanChangeEvent e) throws DesignDriverException;
}
