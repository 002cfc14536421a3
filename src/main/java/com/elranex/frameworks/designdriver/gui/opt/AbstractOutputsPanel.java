package com.elranex.frameworks.designdriver.gui.opt;

import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.parameters.DesignParameter;
import com.elranex.sdk.designdriver.plan.OptimizationPlan;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.validation.ValidationEvent;
import com.elranex.sdk.vars.Variable;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * A table of the outputs of an optimization plan's component (output and in-out parameters of
 * numeric types), with a "use" column and columns of settings. Ticking an output makes it a
 * design parameter of the plan's kind; the other columns edit its attributes. Errors are shown
 * below the table.
 */
public abstract class AbstractOutputsPanel extends JPanel
{
	protected OptimizationPlan plan;
	/** names of the rows: component outputs and the plan's parameters of this kind */
	protected List names = new ArrayList();
	protected final JLabel status = new JLabel(" ");
	protected final OutputsModel model = new OutputsModel();
	protected final JTable table = new JTable(model);

	protected AbstractOutputsPanel()
	{
		super(new BorderLayout());
		table.getTableHeader().setReorderingAllowed(false);
		add(new JScrollPane(table), BorderLayout.CENTER);
		add(status, BorderLayout.SOUTH);
	}

	/**
	 * Shows the outputs of the plan.
	 */
	public void setPlan(OptimizationPlan plan) throws DesignDriverException
	{
		this.plan = plan;
		names = new ArrayList();
		DtComponent comp = plan == null ? null : plan.getComponent();
		if (comp != null) {
			try {
				for (Iterator it = comp.getParameterList().iterator(); it.hasNext();) {
					Variable var = (Variable) it.next();
					int mode = var.getMode();
					String type = var.getType();
					if (var.getStructure() == Variable.STRUCT_SCALAR
						&& (mode == Variable.MODE_OUTPUT || mode == Variable.MODE_INOUT)
						&& ("com.elranex.datatype.Real".equals(type) || "com.elranex.datatype.Integer".equals(type))) {
						names.add(var.getName());
					}
				}
			} catch (Exception e) {
				throw new DesignDriverException(e);
			}
		}
		if (plan != null) {
			for (Iterator it = getParameters().iterator(); it.hasNext();) {
				String name = ((DesignParameter) it.next()).getName();
				if (!names.contains(name)) {
					names.add(name);
				}
			}
		}
		model.fireTableDataChanged();
	}

	public OptimizationPlan getPlan()
	{
		return plan;
	}

	/**
	 * Returns the names of the rows.
	 */
	public List getRowNames()
	{
		return new ArrayList(names);
	}

	/**
	 * Returns the table; its first column ticks outputs.
	 */
	public JTable getTable()
	{
		return table;
	}

	/** the plan's parameters of this panel's kind */
	protected abstract Collection getParameters();

	/** the plan's parameter of this kind with the name, or null */
	protected abstract DesignParameter getParameter(String name) throws DesignDriverException;

	/** makes the output a parameter of this kind */
	protected abstract void addParameter(String name) throws DesignDriverException;

	/** removes the parameter of this kind */
	protected abstract void removeParameter(String name) throws DesignDriverException;

	/** column titles after "use" and the name */
	protected abstract String[] getSettingColumns();

	/** attribute names edited by the setting columns */
	protected abstract String[] getSettingAttributes();

	protected abstract String getUseTitle();

	protected abstract String getNameTitle();

	/**
	 * Sets an attribute from its text: a blank text removes an optional attribute.
	 */
	protected void setSetting(DesignParameter p, String attrName, String text) throws DesignDriverException
	{
		if (text.trim().length() == 0) {
			if (p.hasAttribute(attrName)) {
				p.removeAttribute(attrName);
			}
			return;
		}
		com.elranex.sdk.validation.ValidationResult r = p.setAttributeValue(attrName, text.trim());
		if (r != null && r.getSeverity() > ValidationEvent.SEVERITY_WARNING) {
			throw new DesignDriverException(r.getMessage());
		}
	}

	protected class OutputsModel extends AbstractTableModel
	{
		public int getRowCount()
		{
			return names.size();
		}

		public int getColumnCount()
		{
			return 2 + getSettingColumns().length;
		}

		public String getColumnName(int column)
		{
			if (column == 0) {
				return getUseTitle();
			}
			if (column == 1) {
				return getNameTitle();
			}
			return getSettingColumns()[column - 2];
		}

		public Class getColumnClass(int column)
		{
			return column == 0 ? Boolean.class : String.class;
		}

		public Object getValueAt(int row, int column)
		{
			String name = (String) names.get(row);
			DesignParameter p = null;
			try {
				p = plan == null ? null : getParameter(name);
			} catch (DesignDriverException e) {
				p = null;
			}
			if (column == 0) {
				return Boolean.valueOf(p != null);
			}
			if (column == 1) {
				return name;
			}
			String attr = getSettingAttributes()[column - 2];
			try {
				return p != null && p.hasAttribute(attr) ? p.getAttribute(attr).getAsString() : "";
			} catch (Exception e) {
				return "";
			}
		}

		public boolean isCellEditable(int row, int column)
		{
			return column != 1 && plan != null;
		}

		public void setValueAt(Object value, int row, int column)
		{
			String name = (String) names.get(row);
			try {
				if (column == 0) {
					if (Boolean.TRUE.equals(value)) {
						addParameter(name);
					} else {
						removeParameter(name);
					}
				} else {
					DesignParameter p = getParameter(name);
					if (p == null) {
						addParameter(name);
						p = getParameter(name);
					}
					if (p != null) {
						setSetting(p, getSettingAttributes()[column - 2], value == null ? "" : value.toString());
					}
				}
				status.setText(" ");
			} catch (DesignDriverException e) {
				status.setText(e.getMessage());
			}
			fireTableRowsUpdated(row, row);
		}
	}
}
