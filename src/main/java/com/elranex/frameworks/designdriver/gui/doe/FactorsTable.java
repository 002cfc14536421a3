/*
 * Holds a list of parameter names and shows them as rows, filtered by shownNames when it is set.
 * The columns are an optional Boolean selection column, then the name column, then every attribute
 * name found on the plan's factors. Ticking a row goes through setFactor, which adds the factor to
 * the plan or removes it, then rebuilds the attribute columns. Editing an attribute cell goes
 * through setAttribute to the factor, and any error text appears in the status label. setPlan must
 * run before selecting, since setFactor calls plan without checking it.
 */
package com.elranex.frameworks.designdriver.gui.doe;

import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.parameters.Attribute;
import com.elranex.sdk.designdriver.parameters.Factor;
import com.elranex.sdk.designdriver.plan.DOEPlan;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.validation.ValidationEvent;
import com.elranex.sdk.validation.ValidationResult;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableReference;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The table of the factors of a DOE plan: one row per candidate parameter (the variables given,
 * or the plan's factors), a selection column that makes a parameter a factor, and one column per
 * factor attribute. Edited attribute values are set on the factor, which lets its technique
 * recompute levels and values.
 */
public class FactorsTable extends JPanel
{
	private static final transient Class CLASS = FactorsTable.class;

	private DOEPlan plan;
	/**
	 * All known names in insertion order; setPlan replaces the list, while setVariableList and
	 * showNames only append names not already present.
	 */
	private List rowNames = new ArrayList();
	/**
	 * Null means no filter; otherwise only rows named here are shown, in rowNames order.
	 */
	private List shownNames;
	/**
	 * Union of the attribute names of all factors, in the order first seen; it is rebuilt by
	 * refreshColumns.
	 */
	private List attributeNames = new ArrayList();
	private boolean selectionColumn = true;
	private boolean mappingAllowed = true;
	private final FactorsModel model = new FactorsModel();
	private final JTable table = new JTable(model);
	private final JPanel actionsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	/**
	 * The single space keeps the label's height when there is no message; setAttribute restores it
	 * on success.
	 */
	private final JLabel status = new JLabel(" ");

	public FactorsTable()
	{
		super(new BorderLayout());
		table.getTableHeader().setReorderingAllowed(false);
		JButton all = new JButton(ResMgr.getMessage(CLASS, -1, "Select All"));
		JButton none = new JButton(ResMgr.getMessage(CLASS, -1, "Clear All"));
		all.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				selectAll(true);
			}
		});
		none.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				selectAll(false);
			}
		});
		actionsPanel.add(all);
		actionsPanel.add(none);
		add(actionsPanel, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
		add(status, BorderLayout.SOUTH);
	}

	/**
	 * Shows the factors of the plan.
	 */
	public void setPlan(DOEPlan plan)
	{
		this.plan = plan;
		rowNames = new ArrayList();
		// Rows restart from the plan's factors, so names added earlier by setVariableList are
		// dropped; a null plan fails here.
		for (Iterator it = plan.getFactors().iterator(); it.hasNext();) {
			rowNames.add(((Factor) it.next()).getName());
		}
		refreshColumns();
	}

	/**
	 * Offers the given model variables as candidate factors.
	 */
	public void setVariableList(ArrayList variables)
	{
		for (Iterator it = variables.iterator(); it.hasNext();) {
			Object o = it.next();
			String name;
			try {
				// Variables are listed by their full path name, falling back to their short name
				// if building the reference fails; other objects use String.valueOf.
				name = o instanceof Variable ? new VariableReference((Variable) o).getFullPathName() : String.valueOf(o);
			} catch (Exception e) {
				name = o instanceof Variable ? ((Variable) o).getName() : String.valueOf(o);
			}
			// Names must stay unique because rows, factors and attributes are all looked up by
			// name.
			if (!rowNames.contains(name)) {
				rowNames.add(name);
			}
		}
		refreshColumns();
	}

	/**
	 * Shows only the rows of the given names; null shows all.
	 */
	public void showNames(ArrayList names)
	{
		shownNames = names == null ? null : new ArrayList(names);
		// Filtered names that are not rows yet are appended, so every filtered name gets a row;
		// only data changes, so the columns stay as they are.
		for (Iterator it = names == null ? new ArrayList().iterator() : names.iterator(); it.hasNext();) {
			Object name = it.next();
			if (!rowNames.contains(name)) {
				rowNames.add(name);
			}
		}
		model.fireTableDataChanged();
	}

	public void showSelectionColumn(boolean show)
	{
		selectionColumn = show;
		// A structure change is needed because adding or removing the selection column shifts
		// every other column through offset().
		model.fireTableStructureChanged();
	}

	public void setShowActionsPanel(boolean show)
	{
		actionsPanel.setVisible(show);
	}

	/**
	 * Allows or forbids mapping attributes to model parameters.
	 */
	public void allowAttributeMapping(boolean allow)
	{
		mappingAllowed = allow;
	}

	public boolean isAttributeMappingAllowed()
	{
		return mappingAllowed;
	}

	public JTable getTable()
	{
		return table;
	}

	/**
	 * Returns the names of the shown rows.
	 */
	public List getRowNames()
	{
		ArrayList rows = new ArrayList();
		// Example: rowNames [a, b, c] and shownNames [c, a] give [a, c].
		for (Iterator it = rowNames.iterator(); it.hasNext();) {
			Object name = it.next();
			if (shownNames == null || shownNames.contains(name)) {
				rows.add(name);
			}
		}
		return rows;
	}

	private void refreshColumns()
	{
		attributeNames = new ArrayList();
		// With no plan there are no attribute columns. The structure event makes the JTable
		// rebuild its columns, so any per-column settings made on the table are recreated.
		if (plan != null) {
			for (Iterator it = plan.getFactors().iterator(); it.hasNext();) {
				for (Iterator at = ((Factor) it.next()).getAttributes().iterator(); at.hasNext();) {
					String name = ((Attribute) at.next()).getName();
					if (!attributeNames.contains(name)) {
						attributeNames.add(name);
					}
				}
			}
		}
		model.fireTableStructureChanged();
	}

	private void selectAll(boolean select)
	{
		List rows = getRowNames();
		// Acts on the shown rows only; each setFactor call rebuilds the columns, once per row.
		for (int r = 0; r < rows.size(); r++) {
			setFactor((String) rows.get(r), select);
		}
	}

	/**
	 * Makes the named parameter a factor, or no longer one.
	 */
	public void setFactor(String name, boolean factor)
	{
		try {
			// A null result from addFactor means the name is not a parameter of the model. Adding
			// an existing factor or removing a missing one does nothing.
			if (factor && plan.getFactor(name) == null) {
				if (plan.addFactor(name) == null) {
					status.setText(ResMgr.getMessage(CLASS, -1, "\"{0}\" is not a parameter of the model", name));
				}
			} else if (!factor && plan.getFactor(name) != null) {
				plan.removeFactor(name);
			}
		} catch (DesignDriverException e) {
			status.setText(e.getMessage());
		}
		// Runs after any change because factors being added or removed change the attribute set
		// and the selection cells.
		refreshColumns();
	}

	/**
	 * Sets an attribute of a factor from its text; returns an error text or null.
	 */
	public String setAttribute(String name, String attribute, String value)
	{
		// Rows that are not factors are ignored; isCellEditable already keeps their attribute
		// cells read-only.
		Factor f = plan == null ? null : plan.getFactor(name);
		if (f == null) {
			return null;
		}
		try {
			ValidationResult r = f.setAttributeValue(attribute, value);
			// Only severities above warning count as errors; a warning is accepted and clears the
			// status.
			String msg = r != null && r.getSeverity() > ValidationEvent.SEVERITY_WARNING ? r.getStringMsg() : null;
			status.setText(msg == null ? " " : msg);
			model.fireTableDataChanged();
			return msg;
		} catch (DesignDriverException e) {
			status.setText(e.getMessage());
			return e.getMessage();
		}
	}

	private class FactorsModel extends AbstractTableModel
	{
		private int offset()
		{
			// Index of the first attribute column; the name column sits at offset()-1. With the
			// selection column, column 3 is attributeNames[1]; without it, column 3 is
			// attributeNames[2].
			return selectionColumn ? 2 : 1;
		}

		public int getRowCount()
		{
			// Row indices are positions in the filtered list, which is recomputed on every call.
			return getRowNames().size();
		}

		public int getColumnCount()
		{
			return offset() + attributeNames.size();
		}

		public String getColumnName(int column)
		{
			if (selectionColumn && column == 0) {
				return ResMgr.getMessage(CLASS, -1, "Factor");
			}
			if (column == offset() - 1) {
				return ResMgr.getMessage(CLASS, -1, "Parameter");
			}
			return (String) attributeNames.get(column - offset());
		}

		public Class getColumnClass(int column)
		{
			return selectionColumn && column == 0 ? Boolean.class : String.class;
		}

		public Object getValueAt(int row, int column)
		{
			String name = (String) getRowNames().get(row);
			Factor f = plan == null ? null : plan.getFactor(name);
			if (selectionColumn && column == 0) {
				return Boolean.valueOf(f != null);
			}
			if (column == offset() - 1) {
				return name;
			}
			String attr = (String) attributeNames.get(column - offset());
			try {
				// A factor without this attribute (one that only another factor has), or one whose
				// value cannot be read, shows an empty cell.
				return f != null && f.hasAttribute(attr) ? f.getAttribute(attr).getAsString() : "";
			} catch (Exception e) {
				return "";
			}
		}

		public boolean isCellEditable(int row, int column)
		{
			// The name column is never editable, and attribute cells are editable only on rows
			// that are factors.
			if (plan == null || column == offset() - 1) {
				return false;
			}
			if (selectionColumn && column == 0) {
				return true;
			}
			return plan.getFactor((String) getRowNames().get(row)) != null;
		}

		public void setValueAt(Object value, int row, int column)
		{
			String name = (String) getRowNames().get(row);
			if (selectionColumn && column == 0) {
				setFactor(name, Boolean.TRUE.equals(value));
				return;
			}
			// A null value is sent as empty text; the returned error is not needed here, since
			// setAttribute already shows it.
			setAttribute(name, (String) attributeNames.get(column - offset()), value == null ? "" : value.toString());
		}
	}
}
