package com.elranex.sdk.gui;

import com.elranex.common.gui.DelayedStatus;
import com.elranex.common.gui.EComboBox;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.resmgr.ResMgr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;

/** ChooserCombo
 * 	A drop-down menu GUI presentation of all meta models of a given type.
 * Used for example to select an Analyzer.
 *
 *
 */
public class MetaModelChooserCombo extends EComboBox {

    private static final transient Class CLASS = MetaModelChooserCombo.class;
    private boolean allowNone = false;
    private String[] typeNames;
    private String[] preferredMetaModels = null;


    public MetaModelChooserCombo() {
        super();
    }



	/** Set the String type title as registered in the MetaModelManager.
	 */
	public void setType( String typeName ) throws com.elranex.sdk.metamodel.exceptions.MetaModelException {
		setType( new String[]{ typeName } );
	}

	/** Set the String type title as registered in the MetaModelManager.
	 */
	public void setType( String[] typesToLoad   ) throws com.elranex.sdk.metamodel.exceptions.MetaModelException {
		// Stored first because buildMetaModelList, and subclasses through getTypes, read it during
		// the load below.
		typeNames = typesToLoad;
		DelayedStatus progressMonitor = new DelayedStatus( this,  ResMgr.getMessage( CLASS, 26034, "Please Wait" ),
										ResMgr.getMessage( CLASS, 56097, "Locating extensions..." ), "" );
		// Three steps: before the list is built, after it is built, and after items are added.
		progressMonitor.setIntervals(3);
		// This also removes any "<None>" entry, which is inserted again at the end when allowNone
		// is set.
		removeAllItems();
		try {
	        progressMonitor.setProgress(1);
			java.util.List models = buildMetaModelList();
			progressMonitor.setProgress(2);
			if ( preferredMetaModels != null ) {
				// Non-preferred models come first, in compareTo order, then preferred ones in
				// their order within the array. Example: preferred {"B","D"} and models A, B, C, D
				// give A, C, B, D.
				java.util.Collections.sort( models, new Comparator() {
					public int compare( Object lo, Object ro ) {
						com.elranex.sdk.metamodel.MetaModel left = (com.elranex.sdk.metamodel.MetaModel)lo;
						com.elranex.sdk.metamodel.MetaModel right = (com.elranex.sdk.metamodel.MetaModel)ro;
						String leftName = left.getName();
						String rightName = right.getName();
						// A negative index means the name is not preferred.
						int leftIndex = Arrays.asList( preferredMetaModels ).indexOf( leftName );
						int rightIndex = Arrays.asList( preferredMetaModels ).indexOf( rightName );
						if ( leftIndex >= 0 && rightIndex < 0  )
							return 1;
						if ( rightIndex >= 0 && leftIndex < 0  )
							return -1;
						if ( leftIndex >= 0 && rightIndex >= 0 ) {
							if ( leftIndex > rightIndex )
								return 1;
								else
								return -1;
						}
						return left.compareTo(right);
					}
				}
				);
			}
			else 
				java.util.Collections.sort( models );
			Iterator iter = models.iterator();
			while (iter.hasNext()) {
				com.elranex.sdk.metamodel.MetaModel model = (com.elranex.sdk.metamodel.MetaModel) iter.next();
				ImageIcon icon = model.getIcon( 16 /*pixels*/ );
				if ( icon != null ) {
					icon.setDescription( model.getDisplayName() );
					// The description on the icon gives the item a readable name alongside the
					// image.
					this.addItem( icon, model );
				}
				else
					this.addItem( model.getDisplayName(), model );
		        // Set on every item, but only the first call changes the value.
		        progressMonitor.setProgress(3);
		    }
	    	// "<None>" is marked by null app data at index 0; setAllowNone and the selection
	    	// methods rely on that.
	    	if ( allowNone )
				this.insertItemAt( ResMgr.getMessage( CLASS, 90434, "<None>" ), 0, null );
	    } finally {
	    	// Closes the monitor even when building the list throws.
	    	progressMonitor.close();
	    }
	 }

	 
	

	/**
	 * Subclasses override this to choose the source of models. It reads typeNames, so setType must
	 * have run first.
	 */
	protected List buildMetaModelList() throws MetaModelException {
        com.elranex.sdk.metamodel.MetaModelManager manager =com.elranex.sdk.metamodel.MetaModelManager.instance();
		ArrayList alm = new ArrayList();
		for ( int i=0; i<typeNames.length; i++ ) {
			alm.addAll(manager.browseMetaModelsByPluginTypeName(typeNames[i]));
		}
		return alm;
	}
	


	public String[] getTypes(){
		return typeNames;
	}

    public com.elranex.sdk.metamodel.MetaModel getSelectedMetaModel(){
		return (com.elranex.sdk.metamodel.MetaModel)this.getSelectedAppData();
    }

	/** Selects a meta model, if found otherwise it chooses None.
	 *
	 * @param model Meta model to select.
	 * @return Index to selected item (likely 0), or -1 indicating no items were found to select.
	 */
  public int setSelectedMetaModel(com.elranex.sdk.metamodel.MetaModel model ) {
		// Null selects index 0, which is "<None>" when it is allowed and otherwise the first
		// model; an empty list returns -1.
		if ( model == null ) {
			if ( allowNone && this.getItemCount() > 0 ) {
				this.setSelectedIndex(0);
				return 0;
			}
			if ( this.getItemCount() > 0 ) {
				this.setSelectedIndex(0);
				return 0;
			}
			return -1; //nothing to select
		}
		return this.setSelectedAppData( model  );
	}

	/** Selects a meta model, if found otherwise it chooses None.
	 *
	 * @param metaModelName Name of a model to select.
	 * @return Index to selected item (likely 0), or -1 indicating no items were found to select.
	 */
  public int setSelectedMetaModel(String metaModelName ) {
		if ( metaModelName == null || metaModelName.length() == 0 ) {
			if ( allowNone && this.getItemCount() > 0 ) {
				this.setSelectedIndex(0);
				return 0;
			}
			if ( this.getItemCount() > 0 ) {
				this.setSelectedIndex(0);
				return 0;
			}
			return -1; //nothing to select
		}
		// Matches on getName, not the display name; entries with null data, such as "<None>", are
		// skipped.
		for ( int i=0; i < this.getItemCount(); i++ ) {
			com.elranex.sdk.metamodel.MetaModel model = (com.elranex.sdk.metamodel.MetaModel)this.getAppDataAt(i);
			if ( model != null && model.getName().equals(metaModelName) ) {
				return this.setSelectedAppData( model  );
			}
		}
		return -1; //did not find entry
	}

	/**
	 * Is NONE an empty choice allowed in the list.
	 * @param yesOrNo  true or false
	 */
	public void setAllowNone( boolean yesOrNo ) {
		allowNone = yesOrNo;
		if ( allowNone ) {
			// Inserts only into an empty list or one whose first entry is not already "<None>", so
			// repeated calls do not add duplicates.
			if ( !(getItemCount() > 0) || getAppDataAt(0) != null )
				this.insertItemAt( ResMgr.getMessage( CLASS, 90434, "<None>" ), 0, null );
		}
		else {
			// If "<None>" was selected when it is removed, the first remaining model becomes
			// selected.
			if ( getItemCount() > 0 && getAppDataAt(0) == null ) {
				int index = getSelectedIndex();
				this.removeItemAt(0);
				if ( index == 0 && this.getItemCount() > 0 )
					this.setSelectedIndex( 0 );
			}
		}
	}

	/**
	 * Sets the names of meta models that are ordered apart from the others when the list is loaded.
	 * This method *must* be called before setType() or nothing happens.
	 */
	public void setPreferredMetaModels( String[] names ) {
		// Ignored once items are loaded; it only affects the next setType.
		if ( !(getItemCount() > 0) || ( getItemCount() == 1 && getAppDataAt(0) == null ) )
			preferredMetaModels = names;
	}


	/**
	 * Removes only the first entry with that name; does nothing if none matches.
	 */
	public void removeMetaModel( String metaModelName ) {
		for ( int i=0; i < this.getItemCount(); i++ ) {
			com.elranex.sdk.metamodel.MetaModel model = (com.elranex.sdk.metamodel.MetaModel)this.getAppDataAt(i);
			if ( model != null && model.getName().equals(metaModelName) ) {
				this.removeItemAt( i  );
				return;
			}
		}
	}



	
}
