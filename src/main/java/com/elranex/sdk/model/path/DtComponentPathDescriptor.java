package com.elranex.sdk.model.path;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.ResMgr;

import java.io.IOException;
import java.io.ObjectOutput;
import java.util.Stack;

/**
 * Represents the path of a DtComponent as the chain of component names from
 * the root component down to the component itself, e.g.
 *    root.router.branch2.activity
 * This descriptor cannot be serialized.
 */
public class DtComponentPathDescriptor extends PathDescriptor
{
	private static final transient Class CLASS = DtComponentPathDescriptor.class;

	static final long serialVersionUID = 1L;

	private transient DtComponent[] componentPathArray;

	/**
	 * Empty constructor.
	 */
	public DtComponentPathDescriptor()
	{
	}
	/**
	 * Constructor.
	 * 
	 * @param component
	 * @throws DtModelException
	 * @throws PathException
	 */
	public DtComponentPathDescriptor(DtComponent component)
			throws DtModelException, PathException
	{
		// Iterate through component hierarchy and init
		Stack stack = new Stack();
		// The component goes in first and each ancestor above it, leaving the root on top; popping
		// then fills the array root first, e.g. root, router, branch2, activity.
		stack.push(component);
		DtComponent parentComponent = component.getParentComponent();
		while (parentComponent != null)
		{
			stack.push(parentComponent);
			parentComponent = parentComponent.getParentComponent();
		}

		// Transform stack to array
		DtComponent[] componentArray = new DtComponent[stack.size()];
		int index = 0;
		while (!stack.isEmpty())
		{
			componentArray[index] = (DtComponent) stack.pop();
			index++;
		}

		init(componentArray);
	}

	/**
	 * Constructor.
	 * 
	 * @param componentPathArray
	 * @throws DtModelException
	 * @throws PathException
	 */
	public DtComponentPathDescriptor(DtComponent[] componentPathArray)
			throws DtModelException, PathException
	{
		init(componentPathArray);
	}

	/**
	 * Init method.
	 * 
	 * @param componentPathArray
	 * @throws DtModelException
	 * @throws PathException
	 */
	private void init(DtComponent[] componentPathArray)
			throws DtModelException, PathException
	{
		// Only null is rejected here; an empty array passes this check.
		if (componentPathArray == null)
		{
			throw new PathException(
					new IString(CLASS, 51260,
							"componentPathArray argument cannot be null"));
		}

		// The array is kept as given, not copied.
		this.componentPathArray = componentPathArray;

		String[] stringPathArray = new String[componentPathArray.length];
		for (int i = 0; i < componentPathArray.length; i++)
		{
			stringPathArray[i] = componentPathArray[i].getName();
		}
		// The hash code this call accumulates in the inherited field is reset and rebuilt in the
		// loop that follows.
		super.init(stringPathArray);

		// Recompute the name array and the hash code from the components
		hashCode = 0;
		nameArray = new String[componentPathArray.length];
		for (int i = 0; i < nameArray.length; i++)
		{
			nameArray[i] = componentPathArray[i].getName();
			// hashing
			hashCode = hashCode + nameArray[i].hashCode();
		}

		// add the hash of the last component
		hashCode = hashCode + getLastPathComponent().hashCode();
	}

	/**
	 * This method returns the last path specific DtComponent object.
	 * 
	 * @return DtComponent
	 * @throws PathException
	 */
	public DtComponent getLastPathComponent() throws PathException
	{
		// Null when no array was set, as after the empty constructor, or when the array is empty.
		DtComponent parentComponent = null;

		if (componentPathArray != null)
		{
			int length = componentPathArray.length;
			if (length != 0)
			{
				parentComponent = componentPathArray[length - 1];
			}
		}

		return parentComponent;
	}

	/**
	 * Returns a copy of the array of components for this PathDescriptor
	 * object.
	 * 
	 * @return DtComponent[]
	 */
	public DtComponent[] getComponentArray() throws PathException
	{
		// The copy is shallow: the components themselves stay shared with this descriptor.
		return componentPathArray.clone();
	}

	public boolean equals(Object obj)
	{
		// Anything that is not a DtComponentPathDescriptor, null included, gives false.
		if (!(obj instanceof DtComponentPathDescriptor))
		{
			return false;
		}
		DtComponentPathDescriptor pathDescriptor = (DtComponentPathDescriptor) obj;
		boolean result = super.equals(obj);
		if (result && componentPathArray.length > 0
				&& pathDescriptor.componentPathArray.length > 0)
		{
			// The last components are compared by identity, so two paths with equal names built
			// from different component objects are not equal.
			result = componentPathArray[componentPathArray.length - 1] == pathDescriptor.componentPathArray[pathDescriptor.componentPathArray.length - 1];
		}
		return result;
	}

	/**
	 * The component array is transient and cannot be written, so this always throws instead of
	 * writing only the names.
	 */
	public void writeExternal(ObjectOutput output) throws IOException
	{
		String msg = ResMgr.getMessage(CLASS, 5314, "Class {0} is not serializable.", 
							   getClass().getName());
		throw new IOException(msg);
	}

}
