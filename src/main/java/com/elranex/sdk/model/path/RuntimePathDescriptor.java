package com.elranex.sdk.model.path;

import com.elranex.common.io.ExternalizableUtil;
import com.elranex.sdk.resmgr.ResMgr;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Represents a runtime path in the model flow: a name path paired with an
 * iteration array, one iteration number per name. When the iteration array
 * has one element more than the name array, the path denotes a subflow and
 * the extra element is the subflow iteration.
 * For example, "root[4].solverA[1].activity[0]".
 */
public class RuntimePathDescriptor extends PathDescriptor implements
		Comparable, Externalizable
{
	private static final transient Class CLASS = RuntimePathDescriptor.class;

    static final transient long serialVersionUID = 6L;

    public static final transient byte DISPLAY_NORMAL = 0;
    public static final transient byte DISPLAY_ACTIVITY_APPROX = 1;
    public static final transient byte DISPLAY_SUBFLOW_APPROX = 2;

    private static final transient String STR_OPEN_BRACKET = "[";
    private static final transient String STR_CLOSE_BRACKET = "]";

	private long[] iterationArray;

	/**
	 * This field hides the inherited hashCode; super.hashCode() returns the name-only value, and
	 * both values are written when externalized.
	 */
	private int hashCode = 0;

    /**
     * Not part of the hash code, so paths differing only in this number share a hash.
     */
    private int approxInitNum;

    /**
     * Not serialized, so it returns to DISPLAY_NORMAL after readExternal.
     */
    transient byte displayMode; // this is a dynamic property, only use for display.
    

    /**
     * Empty constructor
     */
    public RuntimePathDescriptor()
    {
    }

	/**
	 * Constructor that accepts a single name and iteration number.
	 * 
	 * @param name
	 * @param iteration
	 * @throws PathException
	 */
	public RuntimePathDescriptor(String name, long iteration) throws PathException
	{
        this(new String[] {name}, new long[] {iteration});
    }

	/**
	 * Constructor that accepts a namePath and iteration array, represents the
	 * path hierarchy.
	 * 
	 * @param namePath
	 * @param iterationArray
	 * @throws PathException
	 */
	public RuntimePathDescriptor(String[] namePath, long[] iterationArray)
			throws PathException
	{
		super(namePath);
		init(iterationArray);
	}

	/**
	 * Constructor that acceps a String representing name hierachy and a String
	 * representing a iteration hierachy.
	 * 
	 * @param namePath
	 *            with '.' used as spliting symbol.
	 * @param iterationPath with '.' used as spliting symbol. Each dot must be
	 *        followed with a number.
	 * @throws PathException
	 */
	public RuntimePathDescriptor(String namePath, String iterationPath)
			throws PathException
	{
		super(namePath);
		init(splitIterationString(iterationPath));
	}

	/**
	 * Constructor that accepts a String representing a name array and integer
	 * array representing the iteration array.
	 * 
	 * @param namePath
	 * @param iteration
	 * @throws PathException
	 */
	public RuntimePathDescriptor(String namePath, long[] iteration)
			throws PathException
	{
		super(namePath);
		init(iteration);
	}

	/**
	 * Initialization method
	 * @param iterationArray
	 */
	private void init(long[] iterationArray) throws PathException
	{
		// Kept without copying or checking its length against the names; it may match the names or
		// have one extra subflow entry.
		this.iterationArray = iterationArray;
		hashCode = super.hashCode();
		int sum = 1;
		for (int i = 0; i < this.iterationArray.length; i++)
		{
			// The cast applies to the iteration plus one, and the sum may overflow int. Adding one
			// makes an iteration of -1 contribute zero. For {0, 2}: 32*1 + 1*783 = 815, then
			// 32*815 + 3*783 = 28429.
			sum = 32 * sum + (int) (this.iterationArray[i] + 1)
					* 783;
		}
		hashCode = hashCode + sum;
	}

	/**
	 * Sizes the array as the dot count plus one, e.g. "4.1.0" gives {4, 1, 0}. An empty or
	 * non-numeric segment makes Long.parseLong throw NumberFormatException, not PathException.
	 */
	private long[] splitIterationString(String iterString) throws PathException
	{
		char[] iterChars = iterString.toCharArray();
		int numIters = 0;
		for (int i = 0; i < iterChars.length; i++)
		{
			if (iterChars[i] == DOT)
			{
				numIters = numIters + 1;
			}
		}
		long[] iterArray = new long[numIters + 1];
		int begIndex = 0, iterArrayIndex = 0;
		for (int i = 0; i < iterChars.length; i++)
		{
			if (iterChars[i] == DOT)
			{
				iterArray[iterArrayIndex++] = Long.parseLong(new String(
						iterChars, begIndex, i - begIndex));
				begIndex = i + 1;
			}
		}
		iterArray[iterArrayIndex++] = Long.parseLong(new String(iterChars,
				begIndex, iterChars.length - begIndex));
		return iterArray;
	}

	/**
	 * Returns the iteration array.
	 * 
	 * @return long[]
	 */
	public long[] getIterationArray()
	{
		return iterationArray;
	}

	public synchronized String getIterPathString()
	{
		return createIterPathString();
	}

    private String createIterPathString()
    {
        Object iterPathString = null;
        String array[] = new String[iterationArray.length];
        for (int index = 0; index < iterationArray.length; index++)
        {
            array[index] = Long.toString(iterationArray[index]);
        }

        int strlength = 0;
        for (int j = 0; j < iterationArray.length; j++)
        {
            if (j != 0)
            {
                strlength += 1;
            }
            strlength += array[j].length();
        }
        StringBuffer buffer = new StringBuffer(strlength);
        for (int i = 0; i < iterationArray.length; i++)
        {
            if (i != 0)
            {
                buffer.append(DOT);
            }
            buffer.append(iterationArray[i]);
        }

        return buffer.toString();
    }

    public void setDisplayMode(byte displayMode)
    {
        this.displayMode = displayMode; 
    }

	/**
	 * This method returns a string containing all the path components with
	 * their iteration numbers. For instance "root[4].scooter[2].vehicle[0]".
	 * 
	 * @return String
	 */
	public String toString()
	{
        // An explicit display mode wins; otherwise a nonzero approximation number selects subflow
        // display, else normal.
        return toString(displayMode != 0 ? displayMode : approxInitNum != 0 ? 
                RuntimePathDescriptor.DISPLAY_SUBFLOW_APPROX :
                displayMode);
	}

	public String toString(byte tmpMode)
    {
		StringBuffer returnString = new StringBuffer();
        boolean subflow = isSubflow();
        for (int i = 0; i < nameArray.length; i++)
        {
			if (i != 0)
			{
				returnString.append(DOT);
			}
			returnString.append(nameArray[i]);
            if (iterationArray != null)
            {
				/* Append iteration array */
                if (i < iterationArray.length)
				{
					// Negative iterations are shown as an asterisk.
					if (iterationArray[i] >= 0)
					{
						returnString.append(STR_OPEN_BRACKET).append(iterationArray[i])
							.append(STR_CLOSE_BRACKET);
					}
					else
					{
                    final String iterStr = "*";
						returnString.append(STR_OPEN_BRACKET).append(iterStr)
							.append(STR_CLOSE_BRACKET);
					}
                }
                // For a subflow the extra last iteration follows a slash and a label, e.g. names
                // root, solverA with iterations {4, 1, 2} give "root[4].solverA[1]/Subflow[2]"
                // with the default message text.
                if (subflow && i + 1 == nameArray.length)
                {
                    returnString.append("/");
                    if (tmpMode == DISPLAY_ACTIVITY_APPROX)
                    {
                        returnString.append(ResMgr.getMessage(CLASS, 59731, "ApproxInit"));
                    }
                    else if (tmpMode == DISPLAY_SUBFLOW_APPROX)
                    {
                        returnString.append(ResMgr.getMessage(CLASS, 12964, "SubflowApproxInit"));
                    }
                    else
                    {
                        returnString.append(ResMgr.getMessage(CLASS, 51132, "Subflow"));
                    }
                    // Index i + 1 exists because a subflow has one more iteration than names.
                    if (iterationArray[i + 1] >= 0)
                    {
                        returnString.append(STR_OPEN_BRACKET).append(iterationArray[i + 1])
                            .append(STR_CLOSE_BRACKET);
                    }
                }
			}
		}
        // The approximation number is appended whenever this mode is asked for, whether or not the
        // path is a subflow.
        if (tmpMode == DISPLAY_SUBFLOW_APPROX)
        {
            returnString.append(STR_OPEN_BRACKET)
                .append(approxInitNum).append(STR_CLOSE_BRACKET);
        }
		return returnString.toString();
	}

    public boolean isSubflow()
    {
		boolean result = false;
		if (iterationArray != null)
		{
			// A subflow path carries exactly one more iteration than names.
			result = nameArray.length + 1 == iterationArray.length;
		}
		return result;
	}

	/**
	 * This RuntimePathDescriptor object is greater than the object specified if
	 * it appears later in the sorted order.
	 * 
	 * @param obj
	 * @return int
	 */
	public int compareTo(Object obj)
	{
		// Null sorts after this descriptor.
		if (obj == null)
        {
            return -1;
        }
		int comparison = super.compareTo(obj);
        if (obj instanceof RuntimePathDescriptor && comparison == 0)
        {
			RuntimePathDescriptor that = (RuntimePathDescriptor) obj;
			long[] thatIterationArray = that.getIterationArray();
			// A longer iteration array sorts first, so a subflow path precedes the plain path with
			// the same names.
			if (iterationArray.length > thatIterationArray.length)
			{
				comparison = -1;
			}
			else if (iterationArray.length < thatIterationArray.length)
			{
				comparison = 1;
			}
			else
            { // same length
                comparison = 0;
                for (int i = 0; i < iterationArray.length; i++)
                {
                    // The long difference is cast to int, so iteration numbers are expected to
                    // differ by less than 2^31 for the sign to hold.
                    comparison = (int) (iterationArray[i]
                            - thatIterationArray[i]);
                    if (comparison != 0)
                    {
                        break;
                    }
                }
				
                if (comparison == 0)
                {
					// When both carry an approximation number they sort ascending by it; otherwise
					// the order is reversed, so a path with a nonzero number sorts before one with
					// zero.
					if (approxInitNum != 0 && that.approxInitNum != 0)
					{
						comparison = approxInitNum - that.approxInitNum;
                    }
                    else
                    {
                        comparison = that.approxInitNum - approxInitNum;
                    }
                }
            }
        }

        return comparison;
    }

	public boolean equals(Object pdObj)
	{
		boolean result = false;
		// Null gives false; any type other than a PathDescriptor throws RuntimeException.
		if (pdObj instanceof RuntimePathDescriptor)
		{
			result = (compareTo((RuntimePathDescriptor) pdObj) == 0);
		}
		else if (pdObj instanceof PathDescriptor)
		{
			// A plain PathDescriptor never equals a runtime path, since it carries no iterations.
			result = false;
		}
		else if (pdObj == null)
		{
			result = false;
		}
		else
		{
			throw new RuntimeException(
					"RuntimePathDescriptor cannot be compare with object type:"
							+ pdObj.getClass().getName());
		}
		return result;
	}

	public int hashCode()
	{
		return hashCode;
	}

	/**
	 * Implements the readExternal method of the Externalizable interface.
	 * @param input An <code>ObjectInput</code>
	 * @exception IOException
	 * @exception ClassNotFoundException
	 */
	public void readExternal(ObjectInput input) throws IOException,
			ClassNotFoundException
	{
		// Read order must mirror writeExternal: names and name hash, iterations, this hash,
		// approximation number.
		super.readExternal(input);
		iterationArray = ExternalizableUtil.readLongArray(input);
		hashCode = input.readInt();
        approxInitNum = input.readInt();
	}

	/**
	 * Implements the writeExternal method of the Externalizable interface.
	 * @param output An <code>ObjectOutput</code>
	 * @exception IOException
	 */
	public void writeExternal(ObjectOutput output) throws IOException
	{
		super.writeExternal(output);
		ExternalizableUtil.writeLongArray(output, iterationArray);
		output.writeInt(hashCode);
        output.writeInt(approxInitNum);
	}

    public int getApproxNum()
    {
        return approxInitNum;
    }

    public void setApproxNum(int approxInitNum)
    {
        this.approxInitNum = approxInitNum;
        // Switches to activity display only for a subflow path still in normal mode; setting zero
        // later leaves the mode as it is. Needs a non-null iteration array.
        if (this.approxInitNum != 0
                && iterationArray.length > nameArray.length
                && displayMode == DISPLAY_NORMAL)
        {
            this.displayMode = DISPLAY_ACTIVITY_APPROX;
        }
	}
}
