package com.elranex.system.sdk.preferences;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.preferences.Preference;
import com.elranex.sdk.preferences.PreferenceChangeEvent;
import com.elranex.sdk.preferences.PreferenceChangeListener;
import com.elranex.sdk.vars.EsiTypes;
import com.elranex.sdk.vars.Limit;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.VarInvalidValueException;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.system.sdk.datatype.BoolValue;
import com.elranex.system.sdk.datatype.IntegerValue;
import com.elranex.system.sdk.datatype.RealValue;
import com.elranex.system.sdk.datatype.StringValue;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * A preference whose value the {@link PreferencesMgrImpl} keeps under a subsystem and the
 * preference name. A preference of a meta-model wraps the scalar variable of the
 * meta-model's descriptor: its data type and limit check the values set, and its value is
 * the default. Other preferences have one of the types of {@link Preference}; points and
 * dimensions are kept as "x,y".
 */
public class PreferenceImpl implements Preference
{
    private static final transient Class CLASS = PreferenceImpl.class;

    private String subsystem;
    private String name;
    private String type;
    private ScalarVariable variable;
    private transient List<PreferenceChangeListener> listeners;

    /**
     * Creates a preference defined by a variable of a meta-model.
     *
     * @param subsystem the subsystem the value is stored under (the meta-model name)
     * @param variable the variable; its value is the default value
     */
    public PreferenceImpl(String subsystem, ScalarVariable variable)
    {
        this.subsystem = subsystem;
        this.variable = variable;
        this.name = variable.getName();
        try {
            this.type = variable.getType();
        }
        catch (VariableException e) {
            this.type = EsiTypes.STRING;
        }
    }

    /**
     * Creates a preference of a given type without a default value.
     *
     * @param subsystem the subsystem the value is stored under
     * @param name the preference name
     * @param type one of the types of {@link Preference}, or a data type name
     */
    public PreferenceImpl(String subsystem, String name, String type)
    {
        this.subsystem = subsystem;
        this.name = name;
        this.type = type;
    }

    /** Returns true if type is one of the types of {@link Preference} or a scalar data type name. */
    static boolean isKnownType(String type)
    {
        return TYPE_REAL.equals(type) || TYPE_INTEGER.equals(type) || TYPE_STRING.equals(type)
            || TYPE_BOOLEAN.equals(type) || TYPE_POINT.equals(type) || TYPE_DIMENSION.equals(type)
            || EsiTypes.REAL.equals(type) || EsiTypes.INTEGER.equals(type) || EsiTypes.STRING.equals(type)
            || EsiTypes.BOOLEAN.equals(type);
    }

    /** Returns the data type name of a preference type. */
    private static String dataTypeOf(String type)
    {
        if (TYPE_REAL.equals(type))
            return EsiTypes.REAL;
        if (TYPE_INTEGER.equals(type))
            return EsiTypes.INTEGER;
        if (TYPE_BOOLEAN.equals(type))
            return EsiTypes.BOOLEAN;
        if (TYPE_STRING.equals(type) || TYPE_POINT.equals(type) || TYPE_DIMENSION.equals(type))
            return EsiTypes.STRING;
        return type;
    }

    /** Returns the subsystem the value is stored under. */
    public String getSubsystem()
    {
        return subsystem;
    }

    public String getName()
    {
        return name;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    private String defaultString()
    {
        try {
            if (variable != null && variable.getValueObj() != null)
                return variable.getValueObj().getAsString();
        }
        catch (VariableException e) {
            SysLog.log(Log.ERROR, e);
        }
        return null;
    }

    // ------------------------------------------------------------------ getters

    /** Returns the stored value, or the default value; null if there is neither. */
    public String getAsString() throws VariableException
    {
        return PreferencesMgrImpl.instance().get(subsystem, name, defaultString());
    }

    private String required() throws VariableException
    {
        String s = getAsString();
        if (s == null)
            throw new VariableException(new IString(CLASS, -1, "Preference {0} has no value.", name));
        return s.trim();
    }

    public double getAsReal() throws VariableException
    {
        String s = required();
        try {
            return Double.parseDouble(s);
        }
        catch (NumberFormatException e) {
            throw new VarInvalidValueException(e, new IString(CLASS, -1,
                "Value \"{0}\" of preference {1} is not a real number.", s, name));
        }
    }

    public int getAsInt() throws VariableException
    {
        String s = required();
        try {
            return Integer.parseInt(s);
        }
        catch (NumberFormatException e) {
            throw new VarInvalidValueException(e, new IString(CLASS, -1,
                "Value \"{0}\" of preference {1} is not an integer.", s, name));
        }
    }

    public boolean getAsBoolean() throws VariableException
    {
        String s = getAsString();
        return s != null && Boolean.valueOf(s.trim()).booleanValue();
    }

    public Point getAsPoint() throws VariableException
    {
        int[] xy = PreferencesMgrImpl.parsePair(getAsString());
        return (xy == null) ? null : new Point(xy[0], xy[1]);
    }

    public Dimension getAsDimension() throws VariableException
    {
        int[] wh = PreferencesMgrImpl.parsePair(getAsString());
        return (wh == null) ? null : new Dimension(wh[0], wh[1]);
    }

    // ------------------------------------------------------------------ setters

    /**
     * Checks a value against the data type (and the limit of a meta-model preference) and
     * stores it.
     *
     * @throws VariableException if the value does not fit the type or the limit
     */
    public void setValue(String value) throws VariableException
    {
        String stored = (value == null) ? null : value.trim();
        if (stored != null) {
            Value v = newValue();
            v.setValue(stored);
            if (variable != null) {
                Limit lim = variable.getLimit();
                if (lim != null && lim.isDefined())
                    lim.verify(v);
            }
            if ((TYPE_POINT.equals(type) || TYPE_DIMENSION.equals(type)) && PreferencesMgrImpl.parsePair(stored) == null)
                throw new VarInvalidValueException(new IString(CLASS, -1,
                    "Value \"{0}\" of preference {1} is not of the form \"a,b\".", stored, name));
            stored = v.getAsString();
        }
        PreferencesMgrImpl.instance().put(subsystem, name, stored);
        firePreferenceChanged();
    }

    public void setValue(double value) throws VariableException
    {
        setValue(String.valueOf(value));
    }

    public void setValue(int value) throws VariableException
    {
        setValue(String.valueOf(value));
    }

    public void setValue(boolean value) throws VariableException
    {
        setValue(String.valueOf(value));
    }

    public void setValue(Value value) throws VariableException
    {
        setValue((value == null) ? null : value.getAsString());
    }

    public void setValue(Point value) throws VariableException
    {
        setValue((value == null) ? null : value.x + "," + value.y);
    }

    public void setValue(Dimension value) throws VariableException
    {
        setValue((value == null) ? null : value.width + "," + value.height);
    }

    /** Returns a new, empty value object of this preference's data type. */
    private Value newValue() throws VariableException
    {
        try {
            if (variable != null && variable.getValueObj() != null)
                return (Value)variable.getValueObj().clone();
        }
        catch (CloneNotSupportedException e) {
            throw new VariableException(e, new IString(CLASS, -1, "Cannot copy the value of preference {0}.", name));
        }
        String dt = dataTypeOf(type);
        if (EsiTypes.REAL.equals(dt))
            return new RealValue();
        if (EsiTypes.INTEGER.equals(dt))
            return new IntegerValue();
        if (EsiTypes.BOOLEAN.equals(dt))
            return new BoolValue();
        return new StringValue();
    }

    /** Returns the current value as a value object, or null if it cannot be made. */
    public Value getValueObj()
    {
        try {
            Value v = newValue();
            String s = getAsString();
            if (s != null)
                v.setValue(s);
            return v;
        }
        catch (VariableException e) {
            SysLog.log(Log.ERROR, e);
            return null;
        }
    }

    /** Returns the default value (that of the meta-model), or null if there is none. */
    public Value getDefaultValue()
    {
        try {
            if (variable != null && variable.getValueObj() != null)
                return (Value)variable.getValueObj().clone();
        }
        catch (Exception e) {
            SysLog.log(Log.ERROR, e);
        }
        return null;
    }

    /**
     * Returns the variable that defines this preference: for a meta-model preference the
     * variable of the descriptor (holding the default value), else a new scalar variable of the
     * preference's data type holding the current value.
     */
    public Variable getVariable()
    {
        if (variable == null) {
            try {
                ScalarVariable v = DtModelManager.createScalarVariable(name, dataTypeOf(type),
                    Variable.ROLE_PROPERTY, Variable.MODE_INPUT, null, null);
                String s = getAsString();
                if (s != null)
                    v.getValueObj().setValue(s);
                return v;
            }
            catch (Exception e) {
                SysLog.log(Log.ERROR, e, new IString(CLASS, -1, "Cannot create the variable of preference {0}", name));
                return null;
            }
        }
        return variable;
    }

    // ------------------------------------------------------------------ events

    public synchronized void addPreferenceChangeListener(PreferenceChangeListener listener)
    {
        if (listeners == null)
            listeners = new ArrayList<PreferenceChangeListener>();
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    public synchronized void removePreferenceChangeListener(PreferenceChangeListener listener)
    {
        if (listeners != null)
            listeners.remove(listener);
    }

    private void firePreferenceChanged() throws VariableException
    {
        List<PreferenceChangeListener> l;
        synchronized (this) {
            if (listeners == null || listeners.isEmpty())
                return;
            l = new ArrayList<PreferenceChangeListener>(listeners);
        }
        PreferenceChangeEvent ev = new PreferenceChangeEvent(this, this);
        for (PreferenceChangeListener pl : l) {
            try {
                pl.preferenceChanged(ev);
            }
            catch (Exception e) {
                throw new VariableException(e, new IString(CLASS, -1,
                    "A listener of preference {0} failed.", name));
            }
        }
    }

    // ------------------------------------------------------------------ object

    public Object clone()
    {
        try {
            PreferenceImpl p = (PreferenceImpl)super.clone();
            p.listeners = null;
            return p;
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    /** Orders preferences by name. */
    public int compareTo(Object o)
    {
        return name.compareTo(((Preference)o).getName());
    }

    public String toString()
    {
        return name;
    }
}
