package com.elranex.sdk.vars;

import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.model.DtComponent;

import javax.swing.JPanel;

/**
 * Provides an abstract implementation of a <code>DataHandlerEditor</code> interface.
 * This class merely implements some convenience methods common to many editors.
 */
public abstract class AbstractDataHandlerEditor extends JPanel implements DataHandlerEditor
{
	protected MetaModel					metaModel = null;
	protected FileValueType				fileValue = null;
	/**
	 * Null until setComponent is called.
	 */
	protected DtComponent			        component;
	
	/**
	 * Returned by isModified. Nothing here sets it, so it stays false unless a subclass changes
	 * it.
	 */
	protected boolean				configChanged = false;
	
	public void setMetaModel(MetaModel metaModel)
	{
		this.metaModel = metaModel;
	}
	
	public MetaModel getMetaModel()
	{
		return metaModel;
	}

	public void setComponent(DtComponent component)
	{
		this.component = component;
	}
	
	public DtComponent getComponent()
	{
		return component;
	}

	public boolean isModified() throws SDKException
	{
		return configChanged;
	}
}
