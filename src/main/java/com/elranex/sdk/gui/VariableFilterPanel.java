/*
 * Provides a one-row filter bar with a name field, a mode combo and a type combo, and turns their
 * state into a VariableFilter that it hands to registered listeners. Combo selections notify at
 * once through filterListener. Name edits restart a one-second single-shot timer, so a burst of
 * typing is merged into one notification. The shared ignoreEvents flag lets the programmatic
 * setters and the placeholder logic change widgets without notifying. VariableFilterImpl compiles
 * the name into one regular expression per dot-separated segment. It then checks each variable's
 * mode, its type and, by nesting depth, its name key.
 */
package com.elranex.sdk.gui;

import com.elranex.common.gui.EComboBox;
import com.elranex.common.gui.ui.ElranexLookAndFeel;
import com.elranex.sdk.resmgr.IconMgr;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableFilter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class VariableFilterPanel extends JPanel
{
	private static final transient Class CLASS = VariableFilterPanel.class;

	/**
	 * Index 0 in each combo is a heading entry that means no filter. The getters return "" for it,
	 * and VariableFilterImpl ignores its value in MODE_VALUES or TYPE_VALUES.
	 */
	private static final String MODE_NAMES[] =
	{
		ResMgr.getMessage(CLASS, 0xFC29, "Mode"),
		ResMgr.getMessage(CLASS, 0x7651, "Input"),
		ResMgr.getMessage(CLASS, 0x2F1F, "Output"),
		ResMgr.getMessage(CLASS, 0xA1EB, "Input/Output"),
		ResMgr.getMessage(CLASS, 0xBE35, "Local")
	};

	/**
	 * Parallel to MODE_NAMES. The renderer finds an icon by matching the row text against
	 * MODE_NAMES, so the heading row gets the null icon.
	 */
	private static final Icon MODE_ICONS[] =
	{
		null,
		IconMgr.getIcon(CLASS, "sdk/resources/modeIn.gif"),
		IconMgr.getIcon(CLASS, "sdk/resources/modeOut.gif"),
		IconMgr.getIcon(CLASS, "sdk/resources/modeInOut.gif"),
		IconMgr.getIcon(CLASS, "sdk/resources/modeLocal.gif")
	};

	/**
	 * Mode numbers passed to setModeFilter. A value of 0 leaves the mode unfiltered, because only
	 * 1 to 4 are stored.
	 */
	private static final Integer MODE_VALUES[] =
	{
		0,
		1,
		2,
		3,
		4
	};
	
	private static final String TYPE_NAMES[] =
	{
		ResMgr.getMessage(CLASS, 0x78F8, "Type"),
		ResMgr.getMessage(CLASS, 0x13DAE, "Boolean"),
		ResMgr.getMessage(CLASS, 0x14051, "Integer"),
		ResMgr.getMessage(CLASS, 0x129A3, "Real"),
		ResMgr.getMessage(CLASS, 0x14166, "String")
	};

	/**
	 * Compared against Variable.getType(). setTypeFilter drops the empty first entry, because it
	 * needs a trimmed length over one.
	 */
	private static final String TYPE_VALUES[] =
	{ "",
		"com.elranex.datatype.Bool",
		"com.elranex.datatype.Integer",
		"com.elranex.datatype.Real",
		"com.elranex.datatype.String"
	};

	/**
	 * Shown in gray as a placeholder while the name field is empty and unfocused. getNameText
	 * treats it as empty only while the gray colour is set, so the same word typed by the user
	 * still counts.
	 */
	private static final String LABEL_NAME = ResMgr.getMessage(CLASS, 0xF7DE, "Name");

	private static final Color INACTIVE_COLOR = Color.GRAY;
	private static final Color ACTIVE_COLOR = Color.BLACK;

	private JTextField jtxName = new JTextField();
	private EComboBox ecbMode = new EComboBox(MODE_NAMES, MODE_VALUES);
	private EComboBox ecbType = new EComboBox(TYPE_NAMES, TYPE_VALUES);

	/**
	 * Set while widgets are changed in code, so listener callbacks skip notification. Each setter
	 * saves and restores the old value, so nested calls keep the outer setting.
	 */
	private boolean ignoreEvents;


	private transient ActionListener filterListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			if (ignoreEvents) return;

			notifyFilterChanged();
		}
	};

	private transient DocumentListener nameFilterListener =
		new DocumentListener()
	{
		public void insertUpdate(DocumentEvent e)
		{
			if (ignoreEvents) return;

			nameFilterChanged();
		}

		public void removeUpdate(DocumentEvent e)
		{
			if (ignoreEvents) return;

			nameFilterChanged();
		}

		// Attribute changes do not alter the text, so they don't refresh the filter.
		public void changedUpdate(DocumentEvent e)
		{
			/* nop */
		}
	};

	private transient FocusListener focusListener = new FocusListener()
	{
		public void focusGained(FocusEvent e)
		{
			handleClearAction();
		}

		public void focusLost(FocusEvent e)
		{
			handleFocusLost();
		}
	};

	/**
	 * Fired by filterDelay once typing pauses. It does not check ignoreEvents; that flag only
	 * decides whether the timer is restarted.
	 */
	private transient ActionListener delayListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			notifyFilterChanged();
		}
	};

	/**
	 * Created on the first add and reset to null when the last listener leaves. A null set
	 * therefore means nobody listens and no filter is built. The copy-on-write set lets a listener
	 * add or remove listeners while being notified.
	 */
	private Set<VariableFilterListener> filterListeners = null;

	/**
	 * Made single-shot in the constructor. Each restart pushes the notification to one second
	 * after the latest edit.
	 */
	private Timer filterDelay = new Timer(1000, delayListener);

	//==============================================================
	public VariableFilterPanel()
	{
		setLayout(new GridBagLayout());

		jtxName.addFocusListener(focusListener);
		// Shows the placeholder before the document listener is attached, so no notification
		// results.
		handleFocusLost();
		ecbMode.setRenderer(new IconAndTextListCellRenderer(MODE_NAMES, MODE_ICONS));

		// All three widgets take the mode combo's height. Widths are offset from its preferred
		// width: for example, 100 gives a name field of 108, a mode combo of 90 and a type combo
		// of 88.
		Dimension pref = ecbMode.getPreferredSize();
		Dimension dim = new Dimension(pref.width+8, pref.height);
		jtxName.setMinimumSize(dim);
		jtxName.setPreferredSize(dim);

		dim = new Dimension(pref.width-10, dim.height);
		ecbMode.setMinimumSize(dim);
		ecbMode.setPreferredSize(dim);

		dim = new Dimension(pref.width-12, dim.height);
		ecbType.setMinimumSize(dim);
		ecbType.setPreferredSize(dim);

		jtxName.setToolTipText(ResMgr.getMessage(CLASS, 0x103AA, "Filter parameters by name"));
		ecbMode.setToolTipText(ResMgr.getMessage(CLASS, 0xEFDE, "Filter parameters by mode"));
		ecbType.setToolTipText(ResMgr.getMessage(CLASS, 0x11848, "Filter parameters by type"));

		// Only the name field has horizontal weight, so it absorbs extra width while the combos
		// keep their set sizes.
		add(jtxName, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 0, 0), 0, 0));
		add(ecbMode, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 0, 0), 0, 0));
		add(ecbType, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 0, 2), 0, 0));

		ecbMode.addActionListener(filterListener);
		ecbType.addActionListener(filterListener);
		jtxName.getDocument().addDocumentListener(nameFilterListener);

		filterDelay.setRepeats(false);
	}

	//==============================================================
	public VariableFilterPanel(boolean visible)
	{
		this();
		setTypeComboBoxVisible(visible);
	}

	//==============================================================
	public void clearWidgets(boolean notify)
	{
		boolean oldIgnore = ignoreEvents;
		// With notify false, events raised by clearing are swallowed. With notify true, the combo
		// resets notify at once and the emptied text starts the delay timer.
		ignoreEvents = !notify;

		jtxName.setText("");
		// A focused field stays empty so the user can type; otherwise the placeholder returns.
		if (!jtxName.hasFocus()) handleFocusLost();
		ecbMode.setSelectedIndex(0);
		ecbType.setSelectedIndex(0);

		ignoreEvents = oldIgnore;
	}

	//==============================================================
	private void handleClearAction()
	{
		// Removes only the placeholder, recognised by both colour and text, without firing a name
		// change.
		if (jtxName.getForeground().equals(INACTIVE_COLOR) && jtxName.getText().equals(LABEL_NAME))
		{
			boolean oldIgnore = ignoreEvents;
			ignoreEvents = true;
			jtxName.setText("");
			ignoreEvents = oldIgnore;

			jtxName.setForeground(ACTIVE_COLOR);
		}
	}

	//==============================================================
	private void handleFocusLost()
	{
		if (jtxName.getText().length() == 0)
		{
			boolean oldIgnore = ignoreEvents;
			ignoreEvents = true;
			jtxName.setText(LABEL_NAME);
			ignoreEvents = oldIgnore;
	
			jtxName.setForeground(INACTIVE_COLOR);
		}
	}

	//==============================================================
	public void setNameText(String name, boolean notify)
	{
		boolean oldIgnore = ignoreEvents;
		ignoreEvents = !notify;
		// Drops the placeholder first so the given name is shown in the active colour.
		handleClearAction();

		jtxName.setText(name);
		ignoreEvents = oldIgnore;
	}

	//==============================================================
	public void setSelectedModeItem(String mode, boolean notify)
	{
		boolean oldIgnore = ignoreEvents;
		ignoreEvents = !notify;
		// Events raised by this selection reach filterListener, which notifies only when notify is
		// true.
		ecbMode.setSelectedItem(mode);
		ignoreEvents = oldIgnore;
	}

	//==============================================================
	public void setSelectedTypeItem(String type, boolean notify)
	{
		boolean oldIgnore = ignoreEvents;
		ignoreEvents = !notify;
		ecbType.setSelectedItem(type);
		ignoreEvents = oldIgnore;
	}

	//==============================================================
	public void setTypeComboBoxVisible(boolean visible)
	{
		ecbType.setVisible(visible);
	}

	//==============================================================
	public String getNameText()
	{
		String name = jtxName.getText();
		if (jtxName.getForeground().equals(INACTIVE_COLOR) && name.equals(LABEL_NAME))
			name = "";

		return name;
	}

	//==============================================================
	public String getSelectedModeItem()
	{
		// Index 0 is the heading entry and reads as no selection.
		if (ecbMode.getSelectedIndex() == 0) return "";

		return (String)ecbMode.getSelectedItem();
	}

	//==============================================================
	public String getSelectedTypeItem()
	{
		if (ecbType.getSelectedIndex() == 0) return "";

		return (String)ecbType.getSelectedItem();
	}

	//==============================================================
	public void addFilterListener(VariableFilterListener l)
	{
		if (filterListeners == null) filterListeners = new CopyOnWriteArraySet();

		filterListeners.add(l);
	}

	//==============================================================
	public void removeFilterListener(VariableFilterListener l)
	{
		if (filterListeners == null) return;

		filterListeners.remove(l);
		if (filterListeners.isEmpty()) filterListeners = null;
	}

	//==============================================================
	private void nameFilterChanged()
	{
		if (filterListeners == null) return;

		// Restarting instead of notifying merges a burst of keystrokes into one filter update, one
		// second after the last keystroke.
		filterDelay.restart();
	}

	//==============================================================
	private void notifyFilterChanged()
	{
		if (filterListeners == null) return;

		// A fresh filter is built for each change and shared by all listeners.
		VariableFilterImpl filter = new VariableFilterImpl();

		int index = ecbMode.getSelectedIndex();
		// The heading entry's value 0 reaches setModeFilter but is not stored, leaving the mode
		// unfiltered.
		if (index >= 0) filter.setModeFilter(((Integer)ecbMode.getAppDataAt(index)).intValue());

		index = ecbType.getSelectedIndex();
		if (index >= 0) filter.setTypeFilter((String)ecbType.getAppDataAt(index));

		// The placeholder reads as empty. An empty or blank name leaves the name filter null, so
		// names are not checked.
		String name = getNameText().trim();
		if (name.length() > 0) filter.setNameFilter(name);

		for (VariableFilterListener l : filterListeners) l.variableFilterChanged(filter);
	}

	//==============================================================
	private static class IconAndTextListCellRenderer extends JLabel implements ListCellRenderer
	{
		private String listTexts[];
		private Icon listIcons[];

		boolean isVista;

		public IconAndTextListCellRenderer(String listTexts[], Icon[] listIcons)
		{
			this.listTexts = listTexts;
			this.listIcons = listIcons;

			isVista = ElranexLookAndFeel.isWinVista();
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			// Index -1 renders the closed combo's own display, which is left transparent on Vista.
			if (index == -1 && isVista) setOpaque(false);
			else setOpaque(true);

			if (isSelected)
			{
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			}
			else
			{
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			String text = (String)value;

			setText(text);
			setIcon(null);

			// Only popup rows get an icon, found by searching listTexts backwards for the row
			// text. Text with no match gets no icon.
			if (index > -1)
			{
				index = listTexts.length;
				while (--index >= 0)
				{
					if (listTexts[index].equals(text))
					{
						setIcon(listIcons[index]);
						break;
					}
				}
			}

			return this;
		}
	}

	//*******************************************************************
	public interface VariableFilterListener
	{
		public void variableFilterChanged(VariableFilter filter);
	}

	//*******************************************************************
	public static class VariableFilterImpl implements VariableFilter
	{
		/**
		 * Zero means any mode, and a null field means that test is skipped.
		 */
		private int modeFilter = 0;
		private String typeFilter = null;
		private String nameFilter[] = null;

		public VariableFilterImpl()
		{
			super();
		}

		public void setModeFilter(int mode)
		{
			switch (mode)
			{
			case 1:
			case 2:
			case 3:
			case 4:
				modeFilter = mode;
				break;
			}
		}

		public void setTypeFilter(String type)
		{
			if (type == null) return;

			type = type.trim();
			// A trimmed length of one or less leaves any earlier type filter in place.
			if (type.length() > 1) typeFilter = type;
		}

		public void setNameFilter(String name)
		{
			if (name == null) return;

			// Counts one segment per dot, plus one; for example, "a.b" gives two.
			int segCnt = 1;
			int idx = -1;
			while ((idx = name.indexOf('.', idx+1)) >= 0) segCnt++;
			nameFilter = new String[segCnt];

			int prev = 0;
			for (int i=0; i < segCnt; i++)
			{
				String seg;
				idx = name.indexOf('.', prev);
				// A dot found at or after prev ends this segment. Otherwise the rest is the last
				// segment, which gets a trailing * so it matches as a prefix.
				if (idx >= prev)
				{
					seg = name.substring(prev, idx);
					prev = idx+1;
				}
				else
				{
					seg = name.substring(prev);
					prev = -1;
					if (!seg.endsWith("*")) seg += "*";
				}

				// Traced example: "a.b?" gives segments "a" and "b?*", which become the patterns
				// "A" and "B..*".
				if (seg.length() > 0)
				{
					StringBuilder regEx = new StringBuilder();
					for (int j=0, J=seg.length(); j < J; j++)
					{
						char ch = seg.charAt(j);
						switch (ch)
						{
						// Appends only the dot; continue skips adding the ? itself.
						case '?':
							// single-character wildcard
							regEx.append(".");
							continue;
						case '*':
							// This dot plus the star appended below forms .*, which matches any
							// run of characters.
							regEx.append(".");
							break;
						default:
							if (Character.isLetter(ch))
							{
								// Letters become upper case, so a lower-case letter in the name
								// key can't match them.
								ch = Character.toUpperCase(ch);
							}
							else if (!(Character.isDigit(ch) || Character.isWhitespace(ch)))
							{
								// protect anything not a letter, digit or whitespace
								regEx.append('\\');
							}
							break;
						}

						regEx.append(ch);
					}

					nameFilter[i] = regEx.toString();
				}
				else
				{
					// An empty segment, as between two adjacent dots, becomes a pattern that
					// matches a lone literal dot.
					nameFilter[i] = "\\.";
				}
			}
		}

		public boolean accept(Variable var) throws VariableException
		{
			// Mode is compared exactly. Aggregates are exempt from the type test but not from the
			// mode test.
			if (modeFilter != 0 && modeFilter != var.getMode()) return false;

			if (typeFilter != null && var.getStructure() != Variable.STRUCT_AGGREGATE && !typeFilter.equals(var.getType()))
				return false;

			if (nameFilter != null)
			{
				// level counts ancestors, so a top-level variable uses segment 0 and its members
				// use segment 1.
				Variable parent = var;
				int level = 0;
				while ((parent = parent.getParentVariable()) != null) level++;

				// Variables nested deeper than the pattern has segments pass the name test.
				if (level < nameFilter.length)
				{
					// When deeper segments remain, this variable must be a non-empty aggregate
					// with at least one member that passes the whole filter recursively. For
					// example, with "a.b" a top-level A is kept only if some member matches B.*
					// and passes the mode and type tests.
					if (level+1 < nameFilter.length)
					{
						if (var.getStructure() != Variable.STRUCT_AGGREGATE) return false;
						Collection members = ((AggregateVariable)var).getMemberList();
						if (members.isEmpty()) return false;

						boolean anyMatch = false;
						for (Iterator<?> i=members.iterator(); i.hasNext();)
						{
							Variable vt = (Variable)i.next();
							if (accept(vt))
							{
								anyMatch = true;
								break;
							}
						}

						if (!anyMatch) return false;
					}

					// String.matches needs the whole name key to match the segment pattern.
					if (!var.getNameKey().matches(nameFilter[level])) return false;
				}
			}

			return true;
		}
	}

}
