/*
 * Turns a DOE plan's design matrix into table columns and rows held in two fields, which the inner
 * table model reads directly. setPlan rebuilds both arrays and then fires a structure change so
 * the JTable picks up the new columns. Until setPlan is called the table is empty.
 */
package com.elranex.frameworks.designdriver.gui.doe;

import com.elranex.common.utils.DoubleArrayList;
import com.elranex.sdk.designdriver.parameters.Response;
import com.elranex.sdk.designdriver.plan.DOEPlan;
import com.elranex.sdk.designdriver.plan.PlanResults;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.resmgr.ResMgr;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Shows the design matrix of a DOE plan: the run number, the factor values and, once the plan
 * has run, the response values of each run.
 */
public class DesignMatrixViewer extends JPanel
{
	private static final transient Class CLASS = DesignMatrixViewer.class;

	/**
	 * Replaced as a whole by setPlan; both start empty so the table shows nothing before a plan is
	 * set.
	 */
	private String[] columns = new String[0];
	private Object[][] rows = new Object[0][];
	private final MatrixModel model = new MatrixModel();
	private final JLabel title = new JLabel(" ");

	public DesignMatrixViewer()
	{
		super(new BorderLayout());
		JTable table = new JTable(model);
		table.getTableHeader().setReorderingAllowed(false);
		add(title, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	/**
	 * Shows the design matrix of the plan, generating it when needed.
	 *
	 * @throws IException if the matrix cannot be generated
	 */
	public void setPlan(DOEPlan plan) throws IException
	{
		// Row 0 of the matrix holds the factor names used as headers; rows 1 onward are the runs.
		String[][] matrix = plan.getDesignMatrix();
		ArrayList names = new ArrayList();
		names.add(ResMgr.getMessage(CLASS, -1, "Run #"));
		for (int i = 0; i < matrix[0].length; i++) {
			names.add(matrix[0][i]);
		}
		PlanResults results = plan.getPlanResults();
		ArrayList responseCols = new ArrayList();
		// Response columns appear only when results exist with at least one run, and only for
		// responses that have a result list.
		if (results != null && results.getNumberOfRuns() > 0) {
			for (Iterator it = plan.getResponses().iterator(); it.hasNext();) {
				String name = ((Response) it.next()).getName();
				DoubleArrayList col = results.getRunResults(name);
				if (col != null) {
					names.add(name);
					responseCols.add(col);
				}
			}
		}
		columns = (String[]) names.toArray(new String[names.size()]);
		// One table row per matrix run, leaving out the header row. For example, a 5-row matrix
		// gives 4 runs numbered 1 to 4.
		rows = new Object[matrix.length - 1][];
		for (int r = 1; r < matrix.length; r++) {
			Object[] row = new Object[columns.length];
			row[0] = Integer.valueOf(r);
			// Factor values fill the columns after the run number.
			System.arraycopy(matrix[r], 0, row, 1, matrix[r].length);
			for (int c = 0; c < responseCols.size(); c++) {
				DoubleArrayList col = (DoubleArrayList) responseCols.get(c);
				// Run r reads result index r-1, and a shorter result list leaves the cell null.
				// For example, with 4 runs and 3 results, run 4 shows an empty cell.
				row[1 + matrix[r].length + c] = r - 1 < col.size() ? Double.valueOf(col.get(r - 1)) : null;
			}
			rows[r - 1] = row;
		}
		title.setText(ResMgr.getMessage(CLASS, -1, "{0} experiments", Integer.toString(rows.length)));
		// A structure change rather than a data change, because the number and names of columns
		// can differ from plan to plan.
		model.fireTableStructureChanged();
	}

	/**
	 * Returns the shown column names.
	 */
	public String[] getColumnNames()
	{
		// Returns a copy, so callers cannot alter the header the model reads.
		return columns.clone();
	}

	/**
	 * Returns the number of shown rows.
	 */
	public int getRowCount()
	{
		return rows.length;
	}

	private class MatrixModel extends AbstractTableModel
	{
		public int getRowCount()
		{
			return rows.length;
		}

		public int getColumnCount()
		{
			return columns.length;
		}

		public String getColumnName(int column)
		{
			return columns[column];
		}

		public Object getValueAt(int row, int column)
		{
			return rows[row][column];
		}
	}
}
