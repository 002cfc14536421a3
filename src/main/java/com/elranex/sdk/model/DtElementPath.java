package com.elranex.sdk.model;

import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents an element path in the Modeling Data Model.
 */
public class DtElementPath {
	private static final transient Class<?> CLASS = DtElementPath.class;

	/**
	 * Localized once when the class loads. Used as the names of a control flow's missing ends.
	 */
	private static final String BEGIN =
		ResMgr.getMessage(CLASS, 55737, "Begin");
	
	private static final String END =
		ResMgr.getMessage(CLASS, 4563, "End");

	/** The parent path to this node. Null if itself is the root path. */
	private transient DtElementPath parentPath = null;
	/** The last element in the element path */
	private transient DtModelElement lastPathElement;
	/** The last component in the path, used to cache the search for this value */
	private transient DtComponent lastPathComponent = null;
	/** Element indexes */
	private int indexes[] = null;
	/** The hashCode of the path */
	private int hashCode = 0;
	/** The ID string the hashCode is computed from */
	private transient String idString = null;

    /**
     * Create a path from the array
     * @param elements - Array of elements. Root is first in the array
     */
    public DtElementPath(final DtModelElement elements[])
    {
    	this(elements, (int[])null);
    }

    /**
     * Create a path from the array
     * @param elements - Array of elements. Root is first in the array
     * @param indexes - element indexes for Multi-objects
     */
    public DtElementPath(final DtModelElement elements[], final int indexes[])
    {
    	// A path always holds at least one element.
    	if (elements == null || elements.length == 0) {
    		throw new IllegalArgumentException("Path in DtElementPath must be non null and not empty.");
    	}
    	this.lastPathElement = elements[elements.length - 1];
        if (elements.length > 1) {
        	parentPath = new DtElementPath(elements, elements.length - 1);
        }
        // This must come before constructHashCode, which reads this.indexes. A later setIndexes
        // call recomputes the hash, so it stays in step with the indexes.
        this.indexes = indexes;
        constructHashCode(elements, elements.length);
    }

    /**
     * Create a path from the array plus the 'lastElement'
     * @param elements - Array of elements. Root is first in the array.
     * @param lastElement - Bottom element in the path
     */
    public DtElementPath(final DtModelElement elements[],
    		final DtModelElement lastElement)
    {
    	this(elements, lastElement, (int[])null);
    }

    /**
     * Create a path from the array plus the 'lastElement'
     * @param elements - Array of elements. Root is first in the array.
     * @param lastElement - Bottom element in the path
     * @param indexes - element indexes for Multi-objects
     */
    public DtElementPath(final DtModelElement elements[],
    		final DtModelElement lastElement, final int indexes[])
    {
    	if (elements == null || elements.length == 0) {
    		throw new IllegalArgumentException("Path in DtElementPath must be non null and not empty.");
    	}

    	// A copy is made so the caller's array is not changed by the appended element.
    	DtModelElement newElements[] = new DtModelElement[elements.length + 1];
    	for (int i = 0; i < elements.length; ++i) {
    		newElements[i] = elements[i];
    	}
    	newElements[elements.length] = lastElement;

    	this.lastPathElement = newElements[newElements.length - 1];
        if (newElements.length > 1) {
        	// The parent is exactly the given array; the appended lastElement exists only in
        	// newElements.
        	parentPath = new DtElementPath(elements, elements.length);
        }
        this.indexes = indexes;
        constructHashCode(newElements, newElements.length);
    }

    /**
     * Create a path with one element. May be used as a root.
     * @param lastPathElement
     */
    public DtElementPath(final DtModelElement lastPathElement)
    {
    	if (lastPathElement == null) {
    		throw new IllegalArgumentException("Path in DtElementPath must be non null.");
    	}
    	this.lastPathElement = lastPathElement;
        parentPath = null;

        DtModelElement newElements[] = new DtModelElement[1];
    	newElements[0] = lastPathElement;

        // Indexes are never set here, so the hash covers only the single element's ID.
        constructHashCode(newElements, 1);
    }

    /**
     * Create DtElementPath from DtComponentPath.
     * @param path - The path.
     */
    public DtElementPath(DtComponentPath path) {
    	this(path.getPath());
    }

    /**
     * Protected constructor.
     * @param newElements - Array of elements. Root is first in the array.
     * @param count - Number of leading elements of the array forming this path
     */
    protected DtElementPath(final DtModelElement newElements[], final int count)
    {
    	// Shares the caller's array; only the first count entries form this path. Each ancestor
    	// built here gets its own hash from its prefix and never carries indexes. count must be at
    	// least 1.
    	this.lastPathElement = newElements[count - 1];
        if (count > 1) {
        	parentPath = new DtElementPath(newElements, count - 1);
        }
        constructHashCode(newElements, count);
    }

	/**
	 * Builds an ID string and hashes it. Names are not used, so renaming an element keeps the
	 * hash. Elements are joined with ".", and a flow contributes "fromID::toID", with a missing
	 * end written as "null". For example, executables with IDs a and b give "a.b", and a control
	 * flow from a with no target gives "a::null". When indexes are set, their string is appended
	 * after the last element.
	 */
	private void constructHashCode(DtModelElement newElements[], int count) {
		this.hashCode = 0;
		this.idString = null;
		try {
			String pathID = "";
			if (newElements != null) {
				for (int i = 0; i < count; ++i) {
					if (newElements[i] instanceof DtExecutable) {
						pathID += ((DtExecutable)newElements[i]).getID();
					} else if (newElements[i] instanceof Variable) {
						pathID += ((Variable)newElements[i]).getID();
					} else if (newElements[i] instanceof DtControlFlow) {
						DtControlFlow cf = (DtControlFlow)newElements[i];
						String fromID = null;
						String toID = null;
						if (cf.getFrom() != null) {
							fromID = cf.getFrom().getID();
						}
						if (cf.getTo() != null) {
							toID = cf.getTo().getID();
						}
						pathID += fromID + "::" + toID;
					} else if (newElements[i] instanceof DtDataFlow) {
						DtDataFlow df = (DtDataFlow)newElements[i];
						String fromID = null;
						String toID = null;
						if (df.getFrom() != null) {
							fromID = df.getFrom().getID();
						}
						if (df.getTo() != null) {
							toID = df.getTo().getID();
						}
						pathID += fromID + "::" + toID;
					} else {
						// Any other element type aborts the loop. The exception is printed and
						// hashCode stays 0, so hashCode() returns the identity hash instead.
						throw new Exception();
					}
					if (i != (count - 1)) {
						pathID += ".";
					}
				}
				if (indexes != null) {
					pathID += VariableUtil.indexesToString(indexes);
				}
			}
			if (pathID.length() > 0) {
				hashCode = pathID.hashCode();
				idString = pathID;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
     * Compute hashcode.
     */
    @Override
    public int hashCode()
    {
    	// Here we use the ID instead of name in order to enable names to change.
    	if (hashCode != 0) {
    		return hashCode;
    	} else {
    		return super.hashCode();
    	}
    }

    /**
     * @return An array of elements from the root to this path's lastPathElement
     */
    public DtModelElement [] getPath()
    {
    	int count =	getPathCount();
    	DtModelElement newElements[] = new DtModelElement[count];
    	--count;
    	DtElementPath path = this;
    	// Construct path array from the parentPath elements
		while (path != null) {
			// Fills the array from the end, since the walk starts at the last element and moves
			// toward the root.
			newElements[count--] = path.lastPathElement;
			path = path.parentPath;
		}
    	return newElements;
    }

    /**
     * @return Last element in the path. The rest of the path is
     * obtained with 'getParentPath()'
     */
	public DtModelElement getLastPathElement()
	{
		return lastPathElement;
	}

	/**
	 * @return Last component in the path
	 */
	public DtComponent getLastPathComponent() {
		DtElementPath path = this;
		// Walks toward the root until a DtComponent is found, then caches it on this instance
		// only. The path must contain a DtComponent, or path becomes null and the next step throws
		// NullPointerException.
		while (lastPathComponent == null) {
			DtModelElement me = path.getLastPathElement();
			if (me instanceof DtComponent) {
				lastPathComponent = (DtComponent)me;
			} else {
				path = path.getParentPath();
			}
		}
		return lastPathComponent;
	}

	/**
	 * Converts list of DtElementPath to the list of last components for each path
	 * @param pathList - The input list of DtElementPath
	 * @return The list of corresponding last components for each path.
	 */
	public static List<DtComponent> getLastPathComponentList(List<DtElementPath> pathList) {
		List<DtComponent> componentList = new ArrayList<DtComponent>(pathList.size());
		for (DtElementPath path : pathList) {
			componentList.add(path.getLastPathComponent());
		}
		return componentList;
	}
	
	/**
     * @return Number of nodes in the path (including this last element)
     */
	public int getPathCount()
	{
		int count = 0;
		DtElementPath path = this;
		// Count the parentPath elements
		while (path != null) {
			++count;
			path = path.parentPath;
		}
		return count;
	}

	/**
	 * Returns a path component at 'index' in the path (including this last element)
	 * @param index - The index of element, starting from root at (0)
	 * @return Path component
	 */
	public DtModelElement getPathElement(int index)
	{
		// Make sure index is ok
		int count =	getPathCount();
		if (index < 0 || index >= count) {
			throw new IllegalArgumentException("Index " + index +
				" is out of the specified range");
		}

		DtElementPath path = this;
		count--;
		// Walk up the parentPath elements to the requested index
		while (index != count) {
			count--;
			path = path.parentPath;
		}
		return path.lastPathElement;
	}

	/**
	 * Defined to facilitate the equals method
     * @param o - Object to compare
     */
    @Override
    public boolean equals(Object o)
    {
        if (o == this) {
            return true;
        }
        if (o instanceof DtElementPath) {
        	DtElementPath path = (DtElementPath)o;
            if (this.getPathCount() != path.getPathCount()) {
            	return false;
            }
            if (this.idString != null && path.idString != null) {
            	return this.idString.equals(path.idString);
            }
        } else {
            return false;
        }
        // Here we use the ID instead of name in order to enable names to change.
        return this.hashCode() == o.hashCode();
    }

    /**
     * @param element
     * @return True if the element is in the path
     */
    public boolean isInPath(DtModelElement element)
    {
    	DtModelElement elements[] = getPath();
    	for (int i = elements.length - 1; i >= 0; --i) {
    		if (elements[i] == element) {
    			return true;
    		}
    	}
    	return false;
    }

    /**
     * @return The parent path to this node.
     * Null if itself is the root path.
     */
    public DtElementPath getParentPath()
    {
        return parentPath;
    }

    /**
     * Indicates whether element path is a descendant of parent path. Returns false if parentPath is null.
     * @param parentPath - Path representing a parent element path.
     * @return True, if parentPath is identical to the path, or
     * parentPath exists in the path.
     */
    public boolean isDescendant(final DtElementPath parentPath)
    {
    	if (parentPath == this) {
    		return true;
    	}

    	if (parentPath == null) {
    		return false;
    	}

        // if the given path is longer than this path, this path can't be its descendant
        int thisPathCount = this.getPathCount();
        int parentPathCount = parentPath.getPathCount();
        if (parentPathCount > thisPathCount) {
            return false;
        }

        DtElementPath candidatePath = this;
        // go up this path by number of elements in parentPath
        // (or until no more)
        while (thisPathCount-- > parentPathCount) {
            candidatePath = candidatePath.getParentPath();
        }
        return parentPath.equals(candidatePath);
    }

    /**
     * Override toString to return full path
     */
    @Override
	public String toString()
	{
    	try {
    		return getPathAsString();
    	} catch (Exception e) {
    		return super.toString();
    	}
	}

    /**
     * Returns element path.
     * @return element path
     * @throws DtModelException
     */
    public String getPathAsString() throws DtModelException
    {
    	StringBuffer sb = new StringBuffer();
    	int count = getPathCount();

    	// Each getPathElement call walks the parent chain, so building the string takes time
    	// quadratic in the path length.
    	for (int i = 0; i < count; i++) {
    		if (i > 0 && i < count) {
    			sb.append(".");
    		}
    		DtModelElement pe = getPathElement(i);
    		String theName = "";
    		if (pe instanceof DtComponent) {
    			theName = ((DtComponent)pe).getName();
    		} else if (pe instanceof DtVariable) {
    			theName = ((DtVariable)pe).getName();
    			if (indexes != null) {
    				// Indexes belong to the last element only, so they are shown only when that
    				// element is a variable.
    				if (i == (count -1)) {
    					theName += "[" + VariableUtil.indexesToString(indexes) + "]";
    				}
    			}
    		} else if (pe instanceof DtControlFlow) {
    			theName = getControlFlowName((DtControlFlow)pe);
    		} else if (pe instanceof DtDataFlow) {
    			theName = getDataFlowName((DtDataFlow)pe);
    		}
    		sb.append(theName);
    	}
    	return sb.toString();
    }

    /**
     * Returns the name of the last element in the path.
     * @return element name
     * @throws DtModelException
     */
    public String getLastPathElementName() throws DtModelException
    {
    	String theName = "";

    	DtModelElement pe = getLastPathElement();
		if (pe instanceof DtComponent) {
			theName = ((DtComponent)pe).getName();
		} else if (pe instanceof DtVariable) {
			if (indexes == null) {
				theName = ((DtVariable)pe).getName();
			} else {
				// Unlike getPathAsString, a space separates the name from the bracketed indexes.
				theName = ((DtVariable)pe).getName() + " [" +
					VariableUtil.indexesToString(indexes) + "]";
			}
		} else if (pe instanceof DtControlFlow) {
			theName = getControlFlowName((DtControlFlow)pe);
		} else if (pe instanceof DtDataFlow) {
			theName = getDataFlowName((DtDataFlow)pe);
		}
    	return theName;
    }

    /**
     * Elements that are part of multi-dimensional objects use this method to retrieve index values of the element path.
     * @return The index values associated with this element path.
     */
    public int[] getIndexes()
    {
        return indexes;
    }

    /**
     * Elements that are part of multi-dimensional objects use this method to add index values to the element path.
     * @param indexes - The index values to be set into this element path.
     */
    public void setIndexes(int [] indexes)
    {
        this.indexes = indexes;
        constructHashCode(getPath(), getPathCount());
    }

    private String getDataFlowName(final DtDataFlow df) throws DtModelException
    {
        String fromVarName = null;
        String toVarName = null;

        DtVariable fromVar = df.getFrom();
        DtVariable toVar = df.getTo();

        DataFlowVariableReference fromInfo = null;
        DataFlowVariableReference toInfo = null;

        if (fromVar != null) {
        	fromVarName = fromVar.getName();
            // A flow with a from-variable is expected to have a from-reference, since it is read
            // without a null check.
            fromInfo = df.getFromReference();
            if (fromInfo.getIndexes() != null) {
            	fromVarName += " " + fromInfo.getIndexesAsString();
            }
        } else {
        	fromVarName = "";
        }
        if (toVar != null) {
        	toVarName = toVar.getName();
            toInfo = df.getToReference();
            if (toInfo.getIndexes() != null) {
            	toVarName += " " + toInfo.getIndexesAsString();
            }
        } else {
        	toVarName = "";
        }
		return ResMgr.getMessage(DtElementPath.CLASS, 95105,
			"Dataflow ({0} to {1}", fromVarName, toVarName);
    }

    private String getControlFlowName(DtControlFlow pathElement) throws DtModelException
    {
    	String fromName = null;
        String toName = null;

        DtComponent fromComponent = pathElement.getFrom();
        DtComponent toComponent = pathElement.getTo();

        if (fromComponent != null) {
        	fromName = fromComponent.getName();
        } else {
        	// A control flow with no source is named as starting at BEGIN.
        	fromName = BEGIN;
        }
        if (toComponent != null) {
        	toName = toComponent.getName();
        } else {
        	// A control flow with no target is named as ending at END.
        	toName = END;
        }
		return ResMgr.getMessage(DtElementPath.CLASS, 39842,
			"Workflow ({0} to {1}", fromName, toName);
    }

    /**
     * @return DtComponentPath derived from this DtElementPath.
     */
	public DtComponentPath getComponentPath()
	{
		DtComponentPath path = null;
		int count = getPathCount();
		List<DtComponent> componentList = new ArrayList<DtComponent>();
		for (int i = 0; i < count; ++i) {
			DtModelElement elt = getPathElement(i);
			if (elt instanceof DtComponent) {
				componentList.add((DtComponent)elt);
			}
		}
		int size = componentList.size();
		// Returns null when the path holds no DtComponent.
		if (size > 0) {
			DtComponent compPath[] = new DtComponent[size];
			for (int i = 0; i < size; ++i) {
				compPath[i] = componentList.get(i);
			}
			path = new DtComponentPath(compPath);
		}
		return path;
	}

	/**
	 * @return DtElementPath to the lowest dt component.
	 */
	public DtElementPath getLastComponentPath() {
		DtElementPath path = null;
		int count = getPathCount();
		List<DtComponent> componentList = new ArrayList<DtComponent>();
		for (int i = 0; i < count; ++i) {
			DtModelElement elt = getPathElement(i);
			if (elt instanceof DtComponent) {
				componentList.add((DtComponent)elt);
			}
		}
		int size = componentList.size();
		if (size > 0) {
			DtComponent compPath[] = new DtComponent[size];
			for (int i = 0; i < size; ++i) {
				compPath[i] = componentList.get(i);
			}
			// Built from the components alone, so flows and variables between them are dropped and
			// no indexes are kept. Returns null when there are none.
			path = new DtElementPath(compPath);
		}
		return path;
	}

	/**
	 * @param pathes
	 * @return List of path converted to DtElementPath
	 */
	public static List<DtElementPath> fromComponentPath(List<DtComponentPath> pathes) {
		List<DtElementPath> result = new ArrayList<DtElementPath>();
		if (pathes != null) {
			for (DtComponentPath path : pathes) {
				DtElementPath elt = new DtElementPath(path);
				result.add(elt);
			}
		}
		return result;
	}

	/**
	 * @param pathList - List of DtElementPathes.
	 * @param componentsOnly - Whether only Dt component pathes need to be returned.
	 * @return List of Dt component pathes if componentOnly argument is false, otherwise
	 * 	all elements from pathList with component as lowest element.
	 */
	public static List<DtElementPath> extractComponentList(List<DtElementPath> pathList, boolean componentsOnly) {
		List<DtElementPath> result = new ArrayList<DtElementPath>();
		if (pathList != null) {
			for (DtElementPath path : pathList) {
				DtModelElement elt = path.getLastPathElement();
				if (componentsOnly) {
					if (elt instanceof DtComponent) {
						result.add(path);
					}
				} else {
					// Adds null for a path that holds no DtComponent, because getLastComponentPath
					// returns null then.
					DtElementPath compPath = path.getLastComponentPath();
					result.add(compPath);
				}
			}
		}
		return result;
	}
}
