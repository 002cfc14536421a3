package com.elranex.sdk.gui;

import com.elranex.common.Disposable;
import com.elranex.common.gui.DelayedStatus;
import com.elranex.common.gui.TabListAndDescBean;
import com.elranex.common.i18n.IString;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** PluginChooserList
 * Class PluginChooserList provides a way of showing a list of plugins(user functions) as a list and select them.
 * Currently, it shows all of the plugins sorted with MetaModel.compareTo. Most functions are pass throughs
 * to TabListAndDescBean functions.
 *
 *
 
 */

public class PluginChooserList extends JPanel implements Disposable {
    private static final transient Class CLASS = PluginChooserList.class;

    private BorderLayout borderLayout = new BorderLayout();

    // Create list panel and associated event listeners
    private TabListAndDescBean listAndDescBean = new TabListAndDescBean();
    /**
     * Internal listeners registered on the bean; they forward events to the outside listeners kept
     * in the vectors below.
     */
    private ActionListener actionListener = null;
    private ChangeListener changeListener = null;
    /**
     * Outside listeners; add methods skip duplicates, so each one is notified once per event.
     */
    private Vector changeListeners = new Vector();
    private Vector actionListeners = new Vector();
    private String defaultSelection = null;
    private String[] pluginTypeNames = null;
    /**
     * One Collection of MetaModels per tab. When this is set, initialize uses it instead of
     * looking plugins up by type name.
     */
    private ArrayList metaModelList = null;
    private Icon metaModelIcon = null;
    private String[] metaModelTabs = null;
    private boolean showImage = false;
    /**
     * A value of -1 means no fixed size; the image is then scaled to a square two-thirds the width
     * of the description panel.
     */
    private int showImageScaleWidth = -1;
    private int showImageScaleHeight = -1;



    /**
       Construct the panel.
    */
    public PluginChooserList() {
        // createListeners must run before addListeners, which registers the listener fields and
        // would otherwise pass nulls.
        jbInit();
        createListeners();
        addListeners();
        // Wraps the bean's renderer so that cells show the display name. Values that are not
        // MetaModels, or whose name lookup fails, show toString.
        final ListCellRenderer baseRenderer=listAndDescBean.getListCellRenderer();
        listAndDescBean.setListCellRenderer(
        	new ListCellRenderer(){
        		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSel, boolean hasFoc){
        			String name;
        			try{
        				MetaModel model=(MetaModel) value;
        				name=model.getDisplayName();
        			}catch(MetaModelException mme){
        				name=value.toString();
        			}catch(ClassCastException cce){
        				name=value.toString();
        			}
        			return baseRenderer.getListCellRendererComponent(list,name,index,isSel, hasFoc);
        		}
        	}
        );
    }


    // Pass through methods to handle all child components
    //


	public void setPluginType( String tabName   ) throws MetaModelException {
		setPluginType( new String[]{ tabName  } );
	}

	/**
	 * Remembered for initialize. If a list is already loaded, the last item with this name is
	 * selected now; with no match, the selection is cleared.
	 */
	public void setDefaultMetaModel( String name  ) {
		defaultSelection = name;
		ListModel listModel = listAndDescBean.getListModel();
		if ( listModel != null && listModel.getSize() > 0 )
		{
			int selectionIndex = -1;
			for (int i = 0; i < listModel.getSize(); i++) {
				MetaModel model = (MetaModel) listModel.getElementAt(i);
				if ( model.getName().equals(defaultSelection) )
					selectionIndex = i;
			}
			if ( selectionIndex >= 0 )
				listAndDescBean.getSelectionModel().setSelectionInterval(selectionIndex, selectionIndex);
			else
				listAndDescBean.getSelectionModel().clearSelection();
		}
	}

    /**
	 * Set the text to be viewed in the description panel.
	 * */
	public void setText(String description) {
		listAndDescBean.setText( description );
	}
	
	/**
	 * Set the image to be viewed in the description panel.
	 * */
	public void setImage(Icon image) {
		  listAndDescBean.setImage( image );
	}

	/**
	 *  If set, the icon of the selected plugin is scaled and shown in the description panel.
	 * */
	public void setShowImage(boolean newState) {
		this.showImage = newState;
	}


	/**
	 *  If set, the image chosen to be shown in the description panel will be scaled to the width and height.
	 * */
	public void setScaleShowImage(int width, int height) {
		this.showImageScaleWidth = width;
		this.showImageScaleHeight = height;
	}

	/**
	 *  Simple pass through of the description URL to the list and description bean.
	 * */
	public void setDescURL(URL url){
		listAndDescBean.setDescURL( url );
	}
    
	/**
	 * Only stored; plugins are looked up when initialize runs.
	 */
	public void setPluginType( String[] tabNames   ) throws MetaModelException {
		pluginTypeNames = tabNames;
	}

	/**
	 * The whole list becomes one entry with an empty tab name, which initialize treats as a flat
	 * list without tabs.
	 */
	public void setMetaModelList( ArrayList list ) throws MetaModelException {
		metaModelTabs = new String[1];
		metaModelTabs[0] = "";
		metaModelList = new ArrayList();
		metaModelList.add( list );
	}


	public void setMetaModelList( Icon imgIcon, String[] tabNames, ArrayList lists   ) throws MetaModelException {
		if ( tabNames.length != lists.size() )
			throw new MetaModelException( new IString( CLASS, -1, "{0} tab names given for {1} lists", tabNames.length, lists.size() ) );
		// Tab names are copied. The outer list is rebuilt, but each inner Collection is kept by
		// reference.
		metaModelTabs = tabNames.clone();
		metaModelList = new ArrayList();
		for (int i = 0; i < lists.size(); i++)
			metaModelList.add( lists.get(i) );
		// Only the first tab receives this icon.
		metaModelIcon = imgIcon;
	}

	public void setNameBorderLabel( String name   ) {
		listAndDescBean.setNameBorderLabel( name );
	}


    private void jbInit() {
        this.setLayout(borderLayout);
        this.setPreferredSize(new Dimension(450, 300));
        add(listAndDescBean, BorderLayout.CENTER);
    }

    /**
	 * Remove all listeners from the JList and release the reference to
	 * the JList itself.
	 * */
    public void disposeNow() {
        // Afterwards listAndDescBean is null, and most methods here dereference it, so the panel
        // cannot be used again.
        if (actionListener != null) {
            listAndDescBean.removeActionListener(actionListener);
            actionListener = null;
        }

        if (changeListener != null) {
            listAndDescBean.removeChangeListener(changeListener);
            changeListener = null;
        }

        if (listAndDescBean != null) {
            listAndDescBean.disposeNow();
            listAndDescBean = null;
        }
    }

    private void addListeners() {
        listAndDescBean.addActionListener(actionListener);
        listAndDescBean.addChangeListener(changeListener);
    }

    private void createListeners() {
        actionListener = new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    try {
                        // A failure anywhere in forwarding is reported through ExceptionHandler,
                        // not thrown back into Swing.
                        fireActionEvent(e);
                    } catch (Throwable t) {
                        IString errorMessage = new IString( CLASS, 32169, "Double click short cut to activate next page - threw an exception" );

                        ExceptionHandler.showSystemError( PluginChooserList.this, t, errorMessage, new IString( CLASS, 71452, "PluginChooserList Error" ) );
                    }
                }
            };

        changeListener = new javax.swing.event.ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    try {
						// Updates the description from the selected plugin; the image is changed
						// only when showImage is set.
						MetaModel plugin = getSelectedPlugin();
						if ( plugin != null ) {
							String origText = plugin.getDescription();
							listAndDescBean.setText( origText );

							if ( showImage ) {
								int descWidth = listAndDescBean.getDescriptionPanel().getWidth();
								ImageIcon scaledImg = plugin.getIcon();
								if (scaledImg != null){
									// If either size is set, the fixed size is used, and a
									// negative value in the other keeps the aspect ratio. Example:
									// (64, -1) gives 64 pixels wide with proportional height.
									if ((showImageScaleHeight >= 0) || (showImageScaleWidth >= 0))
										scaledImg = new ImageIcon( scaledImg.getImage().getScaledInstance( showImageScaleWidth, showImageScaleHeight, Image.SCALE_SMOOTH ));
									else {
										// Example: a description panel 300 pixels wide gives a 200
										// by 200 image.
										int canWidth = descWidth*2/3;
										if (canWidth > 0)
											scaledImg = new ImageIcon(scaledImg.getImage().getScaledInstance( canWidth, canWidth, Image.SCALE_SMOOTH ));
									}
								}
								// Also called with a null icon, which replaces any image left from
								// the previous selection.
								listAndDescBean.setImage( scaledImg );
							}

						}
						// Outside listeners are notified even when nothing is selected.
						fireChangeEvent(e);
                    } catch (Throwable t) {
						IString errorMessage = new IString( CLASS, 23509, "List selection model valueChanged callback - threw an exception" );

						ExceptionHandler.showSystemError( PluginChooserList.this, t, errorMessage, new IString( CLASS, 71452, "PluginChooserList Error" ) );
                    }
                }
            };

    }


	public void initialize() throws MetaModelException {
		initialize( null );
	}

	/**
	 * The parent model is only used when plugins are looked up by type name.
	 */
	public void initialize(com.elranex.sdk.metamodel.MetaModel parentMetaModel) throws MetaModelException
	{
		DelayedStatus progressMonitor = new DelayedStatus( this, "Please Wait",
										"Locating plug-ins...", "" );
		int pluginTypeNum = 0;
		if ( pluginTypeNames != null )
			pluginTypeNum = pluginTypeNames.length;
		// Five fixed steps plus one per type name; for example, two types give 7 intervals.
		progressMonitor.setIntervals(5+pluginTypeNum);
		int defSelected = -1;
		boolean useTabs = false;
		try {
			progressMonitor.setProgress(1);
	        com.elranex.sdk.metamodel.MetaModelManager manager = com.elranex.sdk.metamodel.MetaModelManager.instance();
			ArrayList alm = new ArrayList();
			progressMonitor.setProgress(2);
			// When no explicit lists are set, setPluginType must have been called, or the loop
			// dereferences null.
			if ( metaModelList == null ) {
				for (int i = 0; i < pluginTypeNames.length; i++) {
					alm.addAll(manager.browseComponentPluginByTypeName(pluginTypeNames[i], parentMetaModel));
			        progressMonitor.setProgress(2+i+1);
				}
			}
			else {
				// Only a single list with an empty tab name is shown flat; anything else is shown
				// as tabs.
				if (metaModelList.size() == 1 && metaModelTabs[0].equals("")) {
					alm.addAll((Collection) metaModelList.get(0));
				}
				else
					useTabs = true;
			}
	        progressMonitor.setProgress(3+pluginTypeNum);
			if ( useTabs == false ) {
				java.util.Collections.sort( alm );
		        progressMonitor.setProgress(4+pluginTypeNum);
				DefaultListModel listModel = new DefaultListModel();
				Iterator iter = alm.iterator();
				int i = 0;
				while (iter.hasNext())
				{
					com.elranex.sdk.metamodel.MetaModel model = (com.elranex.sdk.metamodel.MetaModel) iter.next();
					listModel.addElement(model);
					// The last item matching the default name wins. In tab mode no default is
					// applied, and the selection is cleared.
					if ( model.getName().equals(defaultSelection)  )
						defSelected = i;
					i++;
				}
		        progressMonitor.setProgress(5+pluginTypeNum);
				listAndDescBean.setModel( listModel );
			}
			else {
				listAndDescBean.setShowListTitle( false );
				DefaultListModel[] listModels = new DefaultListModel[metaModelTabs.length];
				for (int i=0; i<metaModelTabs.length; i++) {
					listModels[i] = new DefaultListModel();
					// alm is reused as a scratch buffer so each tab is sorted on its own.
					alm.clear();
					alm.addAll((Collection) metaModelList.get(i));
					java.util.Collections.sort( alm );
					Iterator iter = alm.iterator();
					while (iter.hasNext())
					{
						com.elranex.sdk.metamodel.MetaModel model = (com.elranex.sdk.metamodel.MetaModel) iter.next();
						listModels[i].addElement(model);
					}
				}
				// Every tab after the first gets a null icon.
				Icon[] icons = new Icon[metaModelTabs.length];
				icons[0] = metaModelIcon;
				try {
					listAndDescBean.setModelList( icons, metaModelTabs, listModels );
				} catch (IException ie) {
					// Wrapped so that this method only declares MetaModelException.
					MetaModelException me = new MetaModelException(ie, new IString( CLASS, 68970, "PluginChooserList.initialize() caught exception from listAndDescBean" ));
					throw me;
				}					
			}
	    } finally {
	    	progressMonitor.close();
	    }

		// Applied after the model is in place and the monitor is closed; with no default match,
		// any old selection is cleared.
		if ( defSelected >= 0 )
			listAndDescBean.getSelectionModel().setSelectionInterval(defSelected, defSelected);
		else 
			listAndDescBean.getSelectionModel().clearSelection();
    }


	/** Return the a plugin selected by the end user in the chooser.
	 */
    public com.elranex.sdk.metamodel.MetaModel getSelectedPlugin(){
    	// Assumes every item in the bean is a MetaModel.
    	return (MetaModel) listAndDescBean.getSelectedItem();
    }

	/** Return the data list model.
	 */
    public ListModel getListModel() {
		return listAndDescBean.getListModel();
    }
    
	/**
	 * Simple pass through to list model.
	 * */
	public ListSelectionModel getSelectionModel(){
		return listAndDescBean.getSelectionModel();
	}
	/**
	 * Simple pass through to list model.
	 * */
	public boolean isSelectionEmpty(){
		return listAndDescBean.isSelectionEmpty();
	}

    // Generate the proper action events objects
    private void fireActionEvent(ActionEvent e) {
        ActionListener listener;

        // Dont put listeners on the actual vector otherwise any code
        // called as a result of this event that alters the listener vector,
        //  e.g. a ListChange event, will cause the enumeration to fail.
        java.util.Vector targets = (java.util.Vector) actionListeners.clone();

        for (int i=0; i< targets.size(); ++i) {
            listener = (ActionListener) targets.elementAt(i);

            // Each listener's failure is reported separately, so the remaining listeners still
            // run.
            try {
                listener.actionPerformed(e);
            } catch (Throwable t) {
                ExceptionHandler.showSystemError( PluginChooserList.this, t, new IString( CLASS, 92398, "fireActionEvent exception" ), new IString( CLASS, 71452, "PluginChooserList Error" ) );
            }
        }
    }

    /**
	 * Allow outsiders to register action listeners.
	 * */
    public void addActionListener(ActionListener listener) {
        // Duplicates are ignored, so each listener is notified once per event.
        if (!actionListeners.contains(listener)) {
            actionListeners.add(listener);
        }
    }

    /**
	 * Allow outsiders to remove actionListeners.
	 * */
    public void removeActionListener(ActionListener listener) {
        if (actionListeners.contains(listener)) {
            actionListeners.remove(listener);
        }
    }

    // This sets up the proper change event object
    private void fireChangeEvent(ChangeEvent e) {

        javax.swing.event.ChangeListener listener;

        // Dont put listeners on the actual vector otherwise any code
        // called as a result of this event that alters the listener vector,
        //  e.g. a ListChange event, will cause the enumeration to fail.
        java.util.Vector targets = (java.util.Vector) changeListeners.clone();

        for (int i=0; i< targets.size(); ++i) {
            listener = (ChangeListener) targets.elementAt(i);

            try {

                listener.stateChanged(e);

            } catch (Throwable t) {
                ExceptionHandler.showSystemError( PluginChooserList.this, t, new IString( CLASS, 75375, "fireChangeEvent exception" ), new IString( CLASS, 71452, "PluginChooserList Error" ) );
            }
        }
    }

    /**
	 * Allow outsiders to be notified of list selection event.
	 * */
    public void addChangeListener(javax.swing.event.ChangeListener listener) {
        if (!changeListeners.contains(listener)) {
            changeListeners.add(listener);
        }
    }

    /**
	 * Allow outsiders to remove listeners from list selection event.
	 * */
    public void removeChangeListener(javax.swing.event.ChangeListener listener) {
        if (changeListeners.contains(listener)) {
            changeListeners.remove(listener);
        }
    }
}
