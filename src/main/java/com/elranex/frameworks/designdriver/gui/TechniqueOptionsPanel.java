package com.elranex.frameworks.designdriver.gui;

import com.elranex.sdk.designdriver.exceptions.TechniqueException;
import com.elranex.sdk.designdriver.techniques.DesignTechnique;
import com.elranex.sdk.designdriver.techniques.Option;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.validation.ValidationEvent;
import com.elranex.sdk.validation.ValidationResult;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;

/**
 * A generic editor of the options of a technique: one row per option with its display name and
 * value. An edited value is set through the technique, which validates it; a refused value is
 * reported below the table and the option keeps its value.
 */
public class TechniqueOptionsPanel extends JPanel
{
	private static final transient Class CLASS = TechniqueOptionsPanel.class;

	private final DesignTechnique technique;
	private final TitledBorder border;
	private final JLabel status = new JLabel(" ");
	private final OptionsModel model = new OptionsModel();

	/**
	 * Creates the editor of the technique's options.
	 *
	 * @param technique the technique whose options are edited
	 */
	public TechniqueOptionsPanel(DesignTechnique technique)
	{
		super(new BorderLayout());
		this.technique = technique;
		border = BorderFactory.createTitledBorder(ResMgr.getMessage(CLASS, -1, "Technique Options"));
		setBorder(border);
		JTable table = new JTable(model);
		table.getTableHeader().setReorderingAllowed(false);
		add(new JScrollPane(table), BorderLayout.CENTER);
		add(status, BorderLayout.SOUTH);
	}

	/**
	 * Sets the title of the panel's border.
	 */
	public void setBorderTitle(String title)
	{
		border.setTitle(title);
		repaint();
	}

	/**
	 * Returns the technique whose options are edited.
	 */
	public DesignTechnique getTechnique()
	{
		return technique;
	}

	/**
	 * Reads the option values again.
	 */
	public void refresh()
	{
		model.fireTableDataChanged();
	}

	/**
	 * Returns the text shown below the table: the last refusal, or blank.
	 */
	public String getStatusText()
	{
		return status.getText();
	}

	/**
	 * Sets an option from its text, as an edit in the table does; returns the validation result.
	 */
	public ValidationResult setOption(String name, String value)
	{
		ValidationResult result = null;
		try {
			result = technique.setOptionValue(name, value, true);
			if (result != null && result.getSeverity() > ValidationEvent.SEVERITY_WARNING) {
				status.setText(result.getStringMsg());
			} else {
				status.setText(" ");
			}
		} catch (TechniqueException e) {
			status.setText(e.getMessage());
			result = new ValidationResult(3, null, e.getMessage());
		}
		model.fireTableDataChanged();
		return result;
	}

	private ArrayList options()
	{
		return technique == null ? new ArrayList() : technique.getOptions();
	}

	private class OptionsModel extends AbstractTableModel
	{
		public int getRowCount()
		{
			return options().size();
		}

		public int getColumnCount()
		{
			return 2;
		}

		public String getColumnName(int column)
		{
			return column == 0 ? ResMgr.getMessage(CLASS, -1, "Option") : ResMgr.getMessage(CLASS, -1, "Value");
		}

		public Object getValueAt(int row, int column)
		{
			Option opt = (Option) options().get(row);
			if (column == 0) {
				return opt.getDisplayName();
			}
			try {
				return opt.getAsString();
			} catch (Exception e) {
				return "";
			}
		}

		public boolean isCellEditable(int row, int column)
		{
			return column == 1;
		}

		public void setValueAt(Object value, int row, int column)
		{
			Option opt = (Option) options().get(row);
			setOption(opt.getName(), value == null ? "" : value.toString());
		}
	}
}
