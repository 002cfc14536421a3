/*
 * Swing panel that lets a user pick a calculator function and insert its prototype text into a
 * CalculationEditor. A combo box picks a category: index 0 for all, then FunctionInfo's built-in
 * groups in order, then plugin libraries. ComboListHandler refills the JList from getFunctions,
 * and a double-click or the Add button passes the selected entry to calcImpl.insert. Tooltips come
 * from funcDetails, a map from each listed string to its description, so list entries and map keys
 * must be built the same way. setPluginFunctionLists replaces the plugins and rebuilds categories
 * and descriptions; until then only built-in functions appear.
 */
package com.elranex.sdk.calc;

import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.resmgr.ResMgr;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;

class FunctionPanel extends JPanel {
	private static final transient Class CLASS = FunctionPanel.class;
    
	/**
	 * Label for combo index 0, which getFunctions treats as every function.
	 */
	private static String FUNC_TYPE_ALL = ResMgr.getMessage(CLASS, 2953, "All Functions");

	private JComboBox functionCombo;
	private JList functionList = new JList();
	private ComboListHandler handler = new ComboListHandler();
	/**
	 * Strings now shown in functionList. addFunctionToTextArea and the tooltip listener index into
	 * it by list position, so it must be the same vector given to the list.
	 */
	private Vector<String> functionVector = new Vector<String>();
	private JScrollPane funcScrollPane = new JScrollPane();
	/**
	 * Maps each listed string to its description; rebuilt whenever the plugins change.
	 */
	private Hashtable funcDetails;
	private JButton addButton = new JButton(ResMgr.getMessage(CLASS, 53823, "Add"));
	private JButton importButton = new JButton(CalculationEditor.IMPORT_BUTTON_TEXT);
	private int select = 0;
	private int tmpsel = 0;
	private CalculationEditor calcImpl;
	/**
	 * Plugin libraries. Empty at construction, so the first combo model and list hold only
	 * built-in functions.
	 */
	private List<MetaModel> plugins = new ArrayList<MetaModel>();

	public FunctionPanel(CalculationEditor calcImplInstance) {
		calcImpl=calcImplInstance;
		setLayout(new GridBagLayout());
		functionCombo = new JComboBox(getFunctionTypes());
		functionCombo.addActionListener(handler);
		functionCombo.setPreferredSize(new Dimension(25, 25));

		this.add(functionCombo,
			new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(4, 1, 2, 1), 0, 0));
		// Field initializers run before this body, so plugins is already an empty list here.
		functionVector = this.getAllFunction(); 
		functionList = new JList(functionVector);
		functionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		funcScrollPane.getViewport().setView(functionList);
		funcScrollPane.setPreferredSize(new Dimension(125, 133));
		funcScrollPane.setMinimumSize(new Dimension(125, 133));
		this.add(funcScrollPane,  
			new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(1, 1, 1, 1), 0, 0));
		addButton.setPreferredSize(new Dimension(25, 25));
		this.add(addButton,  
			new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(1, 1, 2, 1), 0, 0));
		this.add(importButton,  
			new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(1, 1, 2, 1), 0, 0));
		funcDetails = this.getAllFunctionDetails();
		
		// Double-clicking a row inserts the selected function, the same as Add.
		final MouseAdapter clickListener = new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				if (evt.getClickCount() == 2) {
					addFunctionToTextArea();
				}
			}
		};

		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addFunctionToTextArea();
			}
		});
		addButton.setToolTipText(ResMgr.getMessage(CLASS, 13967, "Add function to calculation block."));

		importButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				calcImpl.doOpenPluginDialog();
			}
		});
		importButton.setToolTipText(ResMgr.getMessage(CLASS, 49409, "Open a dialog to import functions from the Library."));

		functionList.addMouseListener(clickListener);

		// Sets the delay on the shared ToolTipManager, which affects every tooltip in the
		// application, not only this list.
		ToolTipManager.sharedInstance().setInitialDelay(20);
		functionList.addMouseMotionListener(new MouseMotionAdapter() {
			int newIndex;

			// locationToIndex gives the nearest row for points past the last row and -1 only for
			// an empty list. A row string missing from funcDetails yields null and so no tooltip.
			public void mouseMoved(MouseEvent e) {
				newIndex = functionList.locationToIndex(e.getPoint());
				if (newIndex != -1) {
				  functionList.setToolTipText((String)funcDetails.get((String)functionVector.get(newIndex)));
				}
			}
		});

	}

	/**
	 * Refills the list for the chosen category. The old vector is cleared before it is replaced,
	 * and tmpsel records the category so setSelect can copy it into select.
	 */
	class ComboListHandler implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			int cat = functionCombo.getSelectedIndex();
			functionList.removeAll();
			functionVector.removeAllElements();
			functionVector = getFunctions(cat);
			functionList.setListData(functionVector);
			tmpsel = cat;
		}
	}

    /**
     * Inserts the selected entry's full prototype text; does nothing when no row is selected
     * (index -1).
     */
    void addFunctionToTextArea() {
      	int index = functionList.getSelectedIndex();
    	if (index != -1)
    	{
    		calcImpl.insert(functionVector.get(index));
    	}
    }	
    
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
	}

	public void setSelect() {
		select = tmpsel;
	}

	/**
	 * Category labels in the order getFunctions expects: 0 for all, then the built-in groups, then
	 * one per plugin. If a plugin's display name throws, getName still supplies a label, so
	 * indexes stay aligned even for a plugin that later fails to load.
	 */
	public Vector getFunctionTypes() {
		Vector vc = new Vector();
		vc.add(FUNC_TYPE_ALL);
		FunctionInfo.GroupInfo[] all = FunctionInfo.getAllFunctions();
		for (FunctionInfo.GroupInfo gi : all) {
			vc.add(gi.groupName);
		}
		for (MetaModel mm : plugins) {
			try {
				vc.add(mm.getDisplayName());
			} catch (MetaModelException e) {
				vc.add(mm.getName());
			}
		}
		return vc;
	}

	/**
	 * Maps a combo index to sorted list entries. Example with the seven built-in groups: index 8
	 * becomes 7 after the decrement, is not below 7, and so selects plugins.get(0). A plugin that
	 * fails to load gives an empty list.
	 */
	public Vector<String> getFunctions(int cat) {
		if (cat == 0) {
			// show all
			return getAllFunction();
		}
		cat--;
		Vector vc = new Vector();
		FunctionInfo.GroupInfo[] all = FunctionInfo.getAllFunctions();
		if (cat < all.length) {
			FunctionInfo.GroupInfo gi = FunctionInfo.getAllFunctions()[cat];
			for (int i = 0; i < gi.functions.length; i++) {
				vc.add(gi.functions[i].prototype);
			}
		} else {
			int idx = cat - all.length;
			try {
				CalculationPlugin pi = (CalculationPlugin) plugins.get(idx).getRuntimeClassInstance(CalculationPlugin.class);
				Collection<Function> functions = pi.getFunctions();
				if (functions != null && functions.size() > 0) {
					for (Function f : functions) {
						if (f instanceof AbstractFunction) {
							AbstractFunction af = (AbstractFunction) f;
							// Plugin entries are the name plus getPrototype, so the prototype
							// holds only the argument part such as ( , ); functions that are not
							// AbstractFunction get one blank slot.
							vc.add(f.getName() + af.getPrototype());
						} else {
							vc.add(f.getName() + "( )");
						}
					}
				}				
			} catch (MetaModelException e) {
				// This plugin is not loadable for some reason
			}
		}
		// Sorted in String natural order, which is case-sensitive, so names starting with an
		// upper-case letter come before lower-case ones.
		Collections.sort(vc);
		return vc;
	}

	/**
	 * Every built-in prototype plus every loadable plugin function, sorted. Equal strings appear
	 * twice, while sum( ) and sum( , ) stay separate.
	 */
	public Vector<String> getAllFunction() {
		FunctionInfo.GroupInfo[] all = FunctionInfo.getAllFunctions();
		Vector vc = new Vector();
		for (FunctionInfo.GroupInfo gi : all) {
			for (FunctionInfo fi : gi.functions) {
				vc.add(fi.prototype);
			}
		}
		for (MetaModel mm : plugins) {
			try {
				CalculationPlugin pi = (CalculationPlugin) mm.getRuntimeClassInstance(CalculationPlugin.class);
				Collection<Function> functions = pi.getFunctions();
				if (functions != null && functions.size() > 0) {
					for (Function f : functions) {
						if (f instanceof AbstractFunction) {
							AbstractFunction af = (AbstractFunction) f;
							vc.add(f.getName() + af.getPrototype());
						} else {
							vc.add(f.getName() + "( )");
						}
					}
				}				
			} catch (MetaModelException e) {
				// not loadable: skip for now
			}
		}
		Collections.sort(vc);
		return vc;
	}

	/**
	 * Builds keys exactly as getAllFunction and getFunctions build list entries, so each listed
	 * string finds its tooltip. Plugins are put after built-ins, so a plugin key equal to a
	 * built-in one replaces its description. Hashtable rejects null values, so getDescription must
	 * not return null.
	 */
	public Hashtable getAllFunctionDetails() {
		Hashtable h = new Hashtable();
		FunctionInfo.GroupInfo[] all = FunctionInfo.getAllFunctions();
		for (int i = 0, n = all.length; i < n; i++) {
			for (FunctionInfo fi : all[i].functions) {
				h.put(fi.prototype, fi.desc);
			}
		}
		for (MetaModel mm : plugins) {
			try {
				CalculationPlugin pi = (CalculationPlugin) mm.getRuntimeClassInstance(CalculationPlugin.class);
				Collection<Function> functions = pi.getFunctions();
				if (functions != null && functions.size() > 0) {
					for (Function f : functions) {
						String desc = null;
						String prototype = null;
						if (f instanceof AbstractFunction) {
							AbstractFunction af = (AbstractFunction) f;
							desc = af.getDescription();
							prototype = af.getPrototype();
						} else {
							desc = f.getName();
							prototype = "( )";
						}
						h.put(f.getName() + prototype, desc);
					}
				}				
			} catch (MetaModelException e) {
				// not loadable: skip for now
			}
		}
		return h;
	}

	/**
	 * Replaces the plugins, then rebuilds descriptions and the category model. Keeps the previous
	 * category index if it still exists; otherwise it falls back to 0, all functions.
	 */
	public void setPluginFunctionLists(List<MetaModel> mms) {
		this.plugins = mms;
		this.funcDetails = this.getAllFunctionDetails();

		int index = functionCombo.getSelectedIndex();
		functionCombo.setModel(new DefaultComboBoxModel(getFunctionTypes()));
		if (index >= functionCombo.getModel().getSize()) {
			index = 0;
		}
		functionCombo.setSelectedIndex(index);
	}
}
