package com.elranex.sdk.unit;

import com.elranex.sdk.vars.AbstractUnitCategory;

/**
 * StandardUnitCategory facilitates the dynamic loading of unit category meta-model hierarchy
 * present in user unit meta-models
 */
public class StandardUnitCategory extends AbstractUnitCategory {
	
}
