package com.elranex.sdk.gui;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;

import java.util.ArrayList;
import java.util.List;

/** PluginChooserCombo
 * 	A drop-down menu GUI presentation of all meta models of a given plugin type.
 *
 */
public class PluginChooserCombo extends MetaModelChooserCombo {

    private static final transient Class CLASS = PluginChooserCombo.class;

    private MetaModel parentMetaModel;


    public PluginChooserCombo() {
        super();

    }


	/** Set the String type title as registered in the MetaModelManager. Loads list
	 * of plugins for the given type/parent pair.
	 */
	public void setPluginType( String typeName, MetaModel parentModel ) throws MetaModelException {
		// Set before super.setType because that call runs buildMetaModelList, which reads the
		// parent.
		parentMetaModel = parentModel;
		// Calls the superclass directly because this class's own setType always throws.
		super.setType( new String[]{ typeName  } );
	}

		/** Set the type titles as registered in the MetaModelManager. Loads list
		 * of plugins for the given type/parent pair.
		 */
	public void setPluginType( String[] typeName, MetaModel parentModel ) throws MetaModelException {
		parentMetaModel = parentModel;
		super.setType( typeName );
	}



	protected List buildMetaModelList() throws MetaModelException {
        MetaModelManager manager = MetaModelManager.instance();
		ArrayList alm = new ArrayList();
		// The type names saved by the superclass's setType.
		String[] typeNames = getTypes();
		for ( int i=0; i<typeNames.length; i++ ) {
			alm.addAll(manager.browseComponentPluginByTypeName(typeNames[i], parentMetaModel ));
		}
		return alm;
	}



	/**
	 * Blocked so that every load goes through setPluginType and has a parent model set.
	 */
	public void setType( String typeName   ) throws MetaModelException {
		throw new IllegalStateException( new IString( CLASS, 31589, "setType() is not valid on PluginChooserCombo bean." ).getMessage() );
	}

	/** Not supported; use setPluginType instead.
	 */
	public void setType( String[] typesToLoad   ) throws MetaModelException {
		throw new IllegalStateException( new IString( CLASS, 31589, "setType() is not valid on PluginChooserCombo bean." ).getMessage() );
	}
	
	public com.elranex.sdk.metamodel.MetaModel getSelectedPlugin() {
		return super.getSelectedMetaModel();
	}

	public int setSelectedPlugin(String metaModelName ) {
		return super.setSelectedMetaModel( metaModelName );
	}

}
