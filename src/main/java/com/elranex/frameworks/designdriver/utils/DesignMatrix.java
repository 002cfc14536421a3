package com.elranex.frameworks.designdriver.utils;

/**
 * The design matrix of a DOE plan: one column per factor, named by the factor's full path name,
 * and one row per experiment. {@link #getMatrix()} gives the form the plans hand out, with the
 * column names as row 0.
 */
public class DesignMatrix
{
	private static final transient Class CLASS = DesignMatrix.class;

	private String[] columnNames;
	private String[][] rows;

	/**
	 * Creates a design matrix.
	 *
	 * @param columnNames the factor names, one per column
	 * @param rows the experiments, each with one value per column
	 */
	public DesignMatrix(String[] columnNames, String[][] rows)
	{
		this.columnNames = columnNames == null ? new String[0] : columnNames.clone();
		this.rows = rows == null ? new String[0][] : rows;
	}

	/**
	 * Creates a design matrix from the plan form, whose row 0 holds the column names.
	 *
	 * @param matrix the matrix with names in row 0
	 * @return the design matrix
	 */
	public static DesignMatrix fromMatrix(String[][] matrix)
	{
		if (matrix == null || matrix.length == 0) {
			return new DesignMatrix(new String[0], new String[0][]);
		}
		String[][] rows = new String[matrix.length - 1][];
		System.arraycopy(matrix, 1, rows, 0, rows.length);
		return new DesignMatrix(matrix[0], rows);
	}

	public String[] getColumnNames()
	{
		return columnNames.clone();
	}

	public int getNumberOfColumns()
	{
		return columnNames.length;
	}

	public int getNumberOfRows()
	{
		return rows.length;
	}

	/**
	 * Returns one experiment.
	 *
	 * @param row the experiment index, from 0
	 */
	public String[] getRow(int row)
	{
		return rows[row].clone();
	}

	public String getValue(int row, int column)
	{
		return rows[row][column];
	}

	/**
	 * Returns the values of one factor over all experiments.
	 */
	public String[] getColumn(int column)
	{
		String[] col = new String[rows.length];
		for (int i = 0; i < rows.length; i++) {
			col[i] = rows[i][column];
		}
		return col;
	}

	/**
	 * Returns the column a factor is assigned to, or -1 when the matrix has no column for it.
	 *
	 * @param name the full path name of the factor
	 */
	public int getAssignment(String name)
	{
		for (int i = 0; i < columnNames.length; i++) {
			if (columnNames[i].equals(name)) {
				return i;
			}
		}
		for (int i = 0; i < columnNames.length; i++) {
			if (columnNames[i].equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the matrix with the column names as row 0 and the experiments after it.
	 */
	public String[][] getMatrix()
	{
		String[][] matrix = new String[rows.length + 1][];
		matrix[0] = columnNames.clone();
		for (int i = 0; i < rows.length; i++) {
			matrix[i + 1] = rows[i].clone();
		}
		return matrix;
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		String[][] matrix = getMatrix();
		for (int i = 0; i < matrix.length; i++) {
			for (int j = 0; j < matrix[i].length; j++) {
				if (j > 0) {
					buf.append('\t');
				}
				buf.append(matrix[i][j]);
			}
			buf.append('\n');
		}
		return buf.toString();
	}
}
