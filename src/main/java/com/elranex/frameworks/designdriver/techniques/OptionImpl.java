package com.elranex.frameworks.designdriver.techniques;

import com.elranex.frameworks.designdriver.parameters.AttributeImpl;
import com.elranex.sdk.designdriver.exceptions.DesignParameterException;
import com.elranex.sdk.designdriver.exceptions.TechniqueException;
import com.elranex.sdk.designdriver.techniques.Option;
import com.elranex.sdk.designdriver.techniques.OptionChangeEvent;
import com.elranex.sdk.designdriver.techniques.OptionChangeListener;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.VariableException;

import java.util.Vector;

/**
 * An option of a technique or of a plan's execution. It is an attribute over the option variable
 * (a member of the plugin's "Technique Options" or of the plan's "Execution Options"), and every
 * change of its value is reported to the option change listeners.
 */
public class OptionImpl extends AttributeImpl implements Option
{
	private static final transient Class CLASS = OptionImpl.class;

	/** option change listeners; a copy is notified so listeners may change the list */
	private transient Vector listeners = new Vector();

	/**
	 * Creates an option over the given variable. The variable is used as is, so a new value is
	 * written straight into it.
	 *
	 * @param var the option variable
	 */
	public OptionImpl(ScalarVariable var)
	{
		super(var);
	}

	/**
	 * Creates an option with its own variable of the given data type.
	 *
	 * @param name the option name
	 * @param type the data type, e.g. "com.elranex.datatype.Bool"
	 */
	public OptionImpl(String name, String type)
	{
		super(name, type);
	}

	public Object clone()
	{
		OptionImpl copy = (OptionImpl) super.clone();
		copy.listeners = new Vector();
		return copy;
	}

	public void addOptionChangeListener(OptionChangeListener listener)
	{
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeOptionChangeListener(OptionChangeListener listener)
	{
		listeners.remove(listener);
	}

	public void setValue(String value) throws DesignParameterException
	{
		String old = currentText();
		super.setValue(value);
		fireIfChanged(old);
	}

	public void setValue(double value) throws DesignParameterException
	{
		String old = currentText();
		super.setValue(value);
		fireIfChanged(old);
	}

	public void setValue(int value) throws DesignParameterException
	{
		String old = currentText();
		super.setValue(value);
		fireIfChanged(old);
	}

	public void setValue(boolean value) throws DesignParameterException
	{
		String old = currentText();
		super.setValue(value);
		fireIfChanged(old);
	}

	public void setValue(Value value) throws DesignParameterException
	{
		String old = currentText();
		super.setValue(value);
		fireIfChanged(old);
	}

	public void setToDefaultValue() throws DesignParameterException
	{
		String old = currentText();
		super.setToDefaultValue();
		fireIfChanged(old);
	}

	private String currentText()
	{
		try {
			return getAsString();
		} catch (VariableException e) {
			return null;
		}
	}

	/**
	 * Notifies the listeners when the value text differs from the one before the change.
	 */
	private void fireIfChanged(String old) throws DesignParameterException
	{
		String now = currentText();
		if (old == null ? now == null : old.equals(now)) {
			return;
		}
		Vector copy;
		synchronized (this) {
			copy = (Vector) listeners.clone();
		}
		OptionChangeEvent event = new OptionChangeEvent(this, this);
		for (int i = 0; i < copy.size(); i++) {
			try {
				((OptionChangeListener) copy.get(i)).optionChanged(event);
			} catch (TechniqueException e) {
				throw new DesignParameterException(e);
			}
		}
	}
}
