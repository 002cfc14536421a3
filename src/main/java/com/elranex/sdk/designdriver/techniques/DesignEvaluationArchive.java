package com.elranex.sdk.designdriver.techniques;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.runtime.RtException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Fixed-capacity history of evaluated design points, each input array paired with its output array
 * by list index. Inputs come in one of two forms, double[] or Object[], and each form has its own
 * list. Both forms share the single outputs list, so the outputs stay aligned by index only when
 * an archive uses just one input form.
 */
public class DesignEvaluationArchive
{
	/**
	 * Key passed with message number 34726 when building the out-of-range error text.
	 */
	private static final transient Class CLASS = DesignEvaluationArchive.class;
	/**
	 * Capacity of the archive. The eviction check assumes it is at least 1, so the list is never
	 * empty when remove(0) runs.
	 */
	private int maxSize = 0;
	private ArrayList inputsArchiveDoubleArrays = null;
	private ArrayList inputsArchiveObjectArrays = null;
	private ArrayList outputsArchive = null;
	
	/**
	 * numInputs and numOutputs are not stored. The lists grow to whatever array lengths the
	 * callers add.
	 */
	public DesignEvaluationArchive(int maxSize, int numInputs, int numOutputs)
	{
		super();
		this.maxSize = maxSize;
		inputsArchiveDoubleArrays = new ArrayList();
		inputsArchiveObjectArrays = new ArrayList();
		outputsArchive = new ArrayList();
	}

	/**
	 * Empties all three lists but keeps maxSize, so the archive can be refilled to the same
	 * capacity.
	 */
	public void clear()
	{
		inputsArchiveDoubleArrays.clear();
		inputsArchiveObjectArrays.clear();
		outputsArchive.clear();
	}
	
	/**
	 * Adds a design point to the archive.
	 * If the array list is already at max capacity, it will remove the oldest design point
	 * from the inputs and outputs archives.
	 */
	public void addDesignPoint(double[] x, double[] y)
		throws RtException
	{
		// the array list has reached capacity,
		// remove the design point with the lowest index
		if (inputsArchiveDoubleArrays.size() >= maxSize)
		{
			// Eviction is first in, first out: the oldest point sits at index 0. Removing it
			// shifts every later point down by one, so an index obtained before this add no longer
			// names the same point afterwards.
			inputsArchiveDoubleArrays.remove(0);
			// The output is removed at the same position as the input so the pairs stay aligned.
			outputsArchive.remove(0);
		}

		// The caller's array is stored by reference. Later changes to x or y by the caller show up
		// in the archive.
		inputsArchiveDoubleArrays.add(x);
		outputsArchive.add(y);
	}

	/**
	 * Adds a design point to the archive.
	 * If the array list is already at max capacity, it will remove the oldest design point
	 * from the inputs and outputs archives.
	 */
	public void addDesignPoint(Object[] x, double[] y)
		throws RtException
	{
		// the array list has reached capacity,
		// remove the design point with the lowest index
		if (inputsArchiveObjectArrays.size() >= maxSize)
		{
			// Same first-in, first-out eviction as the double[] overload, applied to the Object[]
			// input list.
			inputsArchiveObjectArrays.remove(0);
			outputsArchive.remove(0);
		}

		inputsArchiveObjectArrays.add(x);
		outputsArchive.add(y);
	}

	/**
	 * Returns the index for a design point
	 */
	public int getDesignPointIndex(double[] inputs)
		throws RtException
	{
		// Linear scan. It returns the first, and so the oldest, matching point when duplicates
		// exist, or -1 if there is no match.
		int index = 0;
		for (Iterator i = inputsArchiveDoubleArrays.iterator(); i.hasNext();)
		{
			double[] point = (double[])i.next();
			// Arrays.equals for doubles compares bit patterns. Two NaN entries therefore match,
			// while 0.0 and -0.0 do not. Values must be exactly equal, with no tolerance.
			if (Arrays.equals(point, inputs))
			{
				// found the matching row
				return index;
			}
			else
			{
				index++;
			}
		}

		// no matching row found
		return -1;
	}

	/**
	 * Returns the index for a design point
	 */
	public int getDesignPointIndex(Object[] inputs)
		throws RtException
	{
		int index = 0;
		for (Iterator i = inputsArchiveObjectArrays.iterator(); i.hasNext();)
		{
			Object[] point = (Object[])i.next();
			// Elements are compared with equals(). A null inputs array matches nothing, because no
			// stored point is null unless null was added.
			if (Arrays.equals(point, inputs))
			{
				// found the matching row
				return index;
			}
			else
			{
				index++;
			}
		}

		// no matching row found
		return -1;
	}

	/**
	 * Retrieves the array of output values from the outputs archive.
	 */
	public double[] getOutputValues(int index)
		throws RtException
	{
		// With an empty archive the message reads "between 0 and -1", because the upper bound is
		// computed as size minus one.
		if ((index < 0) || (index >= outputsArchive.size()))
		{
			throw new RtException(new IString(CLASS,34726,
				"Index out of range: {0}. Must be between 0 and {1}.",
				index, outputsArchive.size() - 1));
		}

		// Returns the stored array itself, so any change the caller makes alters the archived
		// outputs.
		return (double[])outputsArchive.get(index);
	}

	/**
	 * Returns the array of input values from the inputs archive.
	 */
	public double[] getInputValuesDoubleArray(int index)
		throws RtException
	{
		if ((index < 0) || (index >= inputsArchiveDoubleArrays.size()))
		{
			throw new RtException(new IString(CLASS,34726,
				"Index out of range: {0}. Must be between 0 and {1}.",
				index, inputsArchiveDoubleArrays.size() - 1));
		}

		return (double[])inputsArchiveDoubleArrays.get(index);
	}

	/**
	 * Returns the array of input values from the inputs archive.
	 */
	public Object[] getInputValuesObjectArray(int index)
		throws RtException
	{
		if ((index < 0) || (index >= inputsArchiveObjectArrays.size()))
		{
			throw new RtException(new IString(CLASS,34726,
				"Index out of range: {0}. Must be between 0 and {1}.",
				index, inputsArchiveObjectArrays.size() - 1));
		}

		return (Object[])inputsArchiveObjectArrays.get(index);
	}

	/**
	 * Counts only the input form in use. The double[] list wins whenever it is non-empty; the
	 * outputs list is not consulted.
	 */
	public int getNumDesignPoints()
		throws RtException
	{
		if (inputsArchiveDoubleArrays.size() > 0)
			return inputsArchiveDoubleArrays.size();
		else if (inputsArchiveObjectArrays.size() > 0)
			return inputsArchiveObjectArrays.size();
		else
			return 0;
	}

}
