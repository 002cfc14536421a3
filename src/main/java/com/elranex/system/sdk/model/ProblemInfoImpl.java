/*
 * Stores eight numeric problem attributes of one variable in a NaN-initialised array, where NaN
 * means unset, and converts them to and from text and a binary form. Every setter funnels into
 * set, which checks the index and the objective value, skips unchanged values, and then notifies
 * the owner unless events are switched off. Text access resolves attribute and objective names
 * through the stored ids, the display names or a few short aliases. restore rebuilds all values
 * from the stored text with events switched off, while writeExternal and readExternal use a
 * length-prefixed binary layout.
 */
package com.elranex.system.sdk.model;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.validation.ValidationResult;
import com.elranex.sdk.vars.ProblemChangeEvent;
import com.elranex.sdk.vars.ProblemInfo;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.StringTokenizer;

/**
 * The part a variable plays in a design problem: bounds, objective (minimize, maximize or target),
 * target value, weights and scale factors. An attribute that was never set reads as NaN and
 * {@link #hasAttribute(int)} is false for it; setting NaN removes it again.
 * <p>
 * The stored form is a list of <code>name=value</code> pairs separated by ';', with the names of
 * {@link #ATTRIBUTE_IDS}.
 */
public class ProblemInfoImpl implements ProblemInfo
{
    private static final long serialVersionUID = 1L;
    private static final transient Class CLASS = ProblemInfoImpl.class;

    /** Names of the attributes in the stored form, indexed like ATTRIBUTE_NAMES. */
    public static final String[] ATTRIBUTE_IDS = {
        "lower", "upper", "objective", "target", "objectiveWeight", "objectiveScale", "boundWeight", "boundScale"
    };

    /** Names of the objective types in the stored form. */
    public static final String[] OBJECTIVE_TYPE_IDS = { "none", "minimize", "maximize", "target" };

    private static final int NUM_ATTRS = 8;

    /**
     * Receives the changes of a problem info (the variable it belongs to).
     */
    interface Owner
    {
        void problemChanged(ProblemChangeEvent event);
    }

    /**
     * Each slot is indexed by an attribute constant, and NaN marks an unset attribute.
     */
    private double[] values = new double[NUM_ATTRS];
    private transient VariableReference variable;
    private transient Owner owner;
    /**
     * When false, changes are stored without notifying the owner; clone and both serialised forms
     * keep this flag.
     */
    private boolean fireEvents = true;

    public ProblemInfoImpl()
    {
        for (int i = 0; i < NUM_ATTRS; i++)
            values[i] = Double.NaN;
    }

    void setOwner(Owner owner)
    {
        this.owner = owner;
    }

    public void setVariable(VariableReference varRef)
    {
        this.variable = varRef;
    }

    public VariableReference getVariable()
    {
        return variable;
    }

    public Object clone()
    {
        // The copy gets neither the owner nor the variable reference, so it fires nothing until
        // setOwner is called.
        ProblemInfoImpl copy = new ProblemInfoImpl();
        copy.values = values.clone();
        copy.fireEvents = fireEvents;
        return copy;
    }

    public void setFireEvents(boolean value)
    {
        fireEvents = value;
    }

    private void changed(int attribute)
    {
        if (fireEvents && owner != null)
            owner.problemChanged(new ProblemChangeEvent(variable, attribute));
    }

    private void set(int attribute, double value) throws SDKException
    {
        if (attribute < 0 || attribute >= NUM_ATTRS)
            throw new SDKException(new IString(CLASS, -1, "Unknown problem attribute {0}.", Integer.valueOf(attribute)));
        // An objective value must be a whole number within the objective type range; 1.5 fails the
        // t != value test. The none type is stored as NaN, so hasAttribute reports false for it.
        if (attribute == OBJECTIVE && !Double.isNaN(value))
        {
            int t = (int) value;
            if (t < OBJECTIVE_TYPE_NONE || t > OBJECTIVE_TYPE_TARGET || t != value)
                throw new SDKException(new IString(CLASS, -1, "Invalid objective type {0}.", String.valueOf(value)));
            if (t == OBJECTIVE_TYPE_NONE)
                value = Double.NaN;
        }
        double old = values[attribute];
        // Double.compare treats NaN as equal to NaN, so clearing an unset attribute fires no
        // event, while 0.0 and -0.0 count as different.
        if (Double.compare(old, value) == 0)
            return;
        values[attribute] = value;
        changed(attribute);
    }

    private double get(int attribute)
    {
        return values[attribute];
    }

    // ----------------------------------------------------------------- bounds, objective, target

    public double getLowerBound()
    {
        return get(LOWER_BOUND);
    }

    public double getUpperBound()
    {
        return get(UPPER_BOUND);
    }

    public void setLowerBound(double value) throws SDKException
    {
        set(LOWER_BOUND, value);
    }

    public void setUpperBound(double value) throws SDKException
    {
        set(UPPER_BOUND, value);
    }

    public int getObjectiveType()
    {
        double t = get(OBJECTIVE);
        // An unset objective reads as the none type rather than NaN.
        return Double.isNaN(t) ? OBJECTIVE_TYPE_NONE : (int) t;
    }

    public void setObjectiveType(int type) throws SDKException
    {
        set(OBJECTIVE, type == OBJECTIVE_TYPE_NONE ? Double.NaN : type);
    }

    public double getTarget()
    {
        return get(TARGET);
    }

    public void setTarget(double target) throws SDKException
    {
        set(TARGET, target);
    }

    // ----------------------------------------------------------------- scales and weights

    public double getScaleFactor()
    {
        return getBoundScaleFactor();
    }

    public void setScaleFactor(double value) throws SDKException
    {
        // Both the bound and objective factors are set, which can fire up to two events;
        // getScaleFactor reads back only the bound factor.
        setBoundScaleFactor(value);
        setObjectiveScaleFactor(value);
    }

    public double getObjectiveScaleFactor()
    {
        // An unset factor reads as 1.0, but hasAttribute still reports it as absent.
        return Double.isNaN(get(SCALE)) ? 1.0 : get(SCALE);
    }

    public void setObjectiveScaleFactor(double value) throws SDKException
    {
        checkPositive(value);
        set(SCALE, value);
    }

    public double getBoundScaleFactor()
    {
        return Double.isNaN(get(BOUND_SCALE)) ? 1.0 : get(BOUND_SCALE);
    }

    public void setBoundScaleFactor(double value) throws SDKException
    {
        checkPositive(value);
        set(BOUND_SCALE, value);
    }

    public double getWeight()
    {
        return getBoundWeight();
    }

    public void setWeight(double value) throws SDKException
    {
        setBoundWeight(value);
        setObjectiveWeight(value);
    }

    public double getObjectiveWeight()
    {
        return Double.isNaN(get(WEIGHT)) ? 1.0 : get(WEIGHT);
    }

    public void setObjectiveWeight(double value) throws SDKException
    {
        checkPositive(value);
        set(WEIGHT, value);
    }

    public double getBoundWeight()
    {
        return Double.isNaN(get(BOUND_WEIGHT)) ? 1.0 : get(BOUND_WEIGHT);
    }

    public void setBoundWeight(double value) throws SDKException
    {
        checkPositive(value);
        set(BOUND_WEIGHT, value);
    }

    private static void checkPositive(double value) throws SDKException
    {
        // NaN passes so that a factor can be cleared; 0 and negative values such as -2.0 are
        // rejected.
        if (!Double.isNaN(value) && value <= 0.0)
            throw new SDKException(new IString(CLASS, -1,
                "Scale factors and weights must be positive; {0} is not.", String.valueOf(value)));
    }

    // ----------------------------------------------------------------- attributes

    public boolean hasAttribute(int attribute)
    {
        return attribute >= 0 && attribute < NUM_ATTRS && !Double.isNaN(values[attribute]);
    }

    public double getAttributeValue(int attribute) throws SDKException
    {
        if (attribute < 0 || attribute >= NUM_ATTRS)
            throw new SDKException(new IString(CLASS, -1, "Unknown problem attribute {0}.", Integer.valueOf(attribute)));
        return values[attribute];
    }

    public String getAttributeValueAsString(int attribute) throws SDKException
    {
        double v = getAttributeValue(attribute);
        // Objectives return the type's display name, not a number.
        if (attribute == OBJECTIVE)
            return OBJECTIVE_TYPE_NAMES[getObjectiveType()];
        return Double.isNaN(v) ? "" : String.valueOf(v);
    }

    /**
     * Returns the stored form of an attribute given by its name in the stored form.
     */
    public String getAttributeValueAsString(String attribute) throws SDKException
    {
        int a = attributeIndex(attribute);
        // This returns the stored id of the type, which is the form restore parses back.
        if (a == OBJECTIVE)
            return OBJECTIVE_TYPE_IDS[getObjectiveType()];
        double v = values[a];
        return Double.isNaN(v) ? "" : String.valueOf(v);
    }

    public void setAttributeValue(int attribute, double value) throws SDKException
    {
        // Only the four scale and weight slots need the positivity check; set still rejects
        // unknown indices.
        if (attribute == SCALE || attribute == WEIGHT || attribute == BOUND_SCALE || attribute == BOUND_WEIGHT)
            checkPositive(value);
        set(attribute, value);
    }

    /**
     * Sets an attribute given by name (the stored name or the displayed one) from its text; null or
     * empty text removes the attribute.
     */
    public void setAttributeValue(String attribute, String value) throws SDKException
    {
        int a = attributeIndex(attribute);
        // Blank text clears the attribute instead of failing to parse.
        if (value == null || value.trim().length() == 0)
        {
            set(a, Double.NaN);
            return;
        }
        value = value.trim();
        // Objective text goes through objectiveIndex, so names, aliases and digits are all
        // accepted.
        if (a == OBJECTIVE)
        {
            set(a, objectiveIndex(value));
            return;
        }
        try
        {
            setAttributeValue(a, Double.parseDouble(value));
        }
        catch (NumberFormatException e)
        {
            throw new SDKException(e, new IString(CLASS, -1,
                "Value \"{0}\" of problem attribute \"{1}\" is not a number.", value, attribute));
        }
    }

    private static int attributeIndex(String attribute) throws SDKException
    {
        if (attribute != null)
        {
            String a = attribute.trim();
            for (int i = 0; i < NUM_ATTRS; i++)
            {
                // Matching is case-insensitive after trimming and accepts either the stored id or
                // the display name; the short aliases below are tried only after these.
                if (ATTRIBUTE_IDS[i].equalsIgnoreCase(a) || ATTRIBUTE_NAMES[i].equalsIgnoreCase(a))
                    return i;
            }
            if (a.equalsIgnoreCase("weight"))
                return WEIGHT;
            if (a.equalsIgnoreCase("scale"))
                return SCALE;
            if (a.equalsIgnoreCase("lower bound"))
                return LOWER_BOUND;
            if (a.equalsIgnoreCase("upper bound"))
                return UPPER_BOUND;
        }
        throw new SDKException(new IString(CLASS, -1, "Unknown problem attribute \"{0}\".", attribute));
    }

    private static int objectiveIndex(String value) throws SDKException
    {
        for (int i = 0; i < OBJECTIVE_TYPE_IDS.length; i++)
        {
            // Accepted forms are the stored id, the display name, min or max, or an integer in the
            // type range.
            if (OBJECTIVE_TYPE_IDS[i].equalsIgnoreCase(value) || OBJECTIVE_TYPE_NAMES[i].equalsIgnoreCase(value))
                return i;
        }
        if (value.equalsIgnoreCase("min"))
            return OBJECTIVE_TYPE_MINIMIZE;
        if (value.equalsIgnoreCase("max"))
            return OBJECTIVE_TYPE_MAXIMIZE;
        try
        {
            int t = Integer.parseInt(value);
            if (t >= OBJECTIVE_TYPE_NONE && t <= OBJECTIVE_TYPE_TARGET)
                return t;
        }
        catch (NumberFormatException e)
        {
            // fall through
        }
        throw new SDKException(new IString(CLASS, -1, "Unknown objective type \"{0}\".", value));
    }

    public boolean isEmpty()
    {
        for (int i = 0; i < NUM_ATTRS; i++)
        {
            if (!Double.isNaN(values[i]))
                return false;
        }
        return true;
    }

    public boolean isSame(ProblemInfo other)
    {
        // A null other counts as equal only when every attribute here is unset.
        if (other == null)
            return isEmpty();
        for (int i = 0; i < NUM_ATTRS; i++)
        {
            try
            {
                // Double.compare makes two unset (NaN) attributes compare equal; an attribute the
                // other side cannot supply makes the two differ.
                if (Double.compare(values[i], other.getAttributeValue(i)) != 0)
                    return false;
            }
            catch (SDKException e)
            {
                return false;
            }
        }
        return true;
    }

    public ValidationResult validate()
    {
        return validate(0);
    }

    /**
     * Checks the bounds against each other; severity 0 when the problem is consistent.
     */
    public ValidationResult validate(int flags)
    {
        double lb = getLowerBound();
        double ub = getUpperBound();
        // Only the first problem found is reported, and the bound order is checked before the
        // target rule.
        if (!Double.isNaN(lb) && !Double.isNaN(ub) && lb > ub)
            return new ValidationResult(3, null, new IString(CLASS, -1,
                "Lower bound {0} is greater than upper bound {1}.", String.valueOf(lb), String.valueOf(ub)));
        if (getObjectiveType() == OBJECTIVE_TYPE_TARGET && Double.isNaN(getTarget()))
            return new ValidationResult(3, null, new IString(CLASS, -1, "A target objective needs a target value."));
        // Severity 0 with an empty message means the problem is consistent.
        return new ValidationResult(0, null, "");
    }

    public void assignFrom(ProblemInfo item) throws SDKException
    {
        // A null source clears every attribute. Each changed slot fires its own event, and the
        // copy stops at the first value set rejects.
        for (int i = 0; i < NUM_ATTRS; i++)
            set(i, item == null ? Double.NaN : item.getAttributeValue(i));
    }

    // ----------------------------------------------------------------- stored form

    public String store() throws VariableException
    {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < NUM_ATTRS; i++)
        {
            // Unset slots are left out. For example, if restore was given lower=1.0 alone, only
            // that pair is written back.
            if (Double.isNaN(values[i]))
                continue;
            if (b.length() > 0)
                b.append(';');
            b.append(ATTRIBUTE_IDS[i]).append('=');
            if (i == OBJECTIVE)
                b.append(OBJECTIVE_TYPE_IDS[getObjectiveType()]);
            else
                b.append(values[i]);
        }
        return b.toString();
    }

    public void restore(String s) throws VariableException
    {
        // The old values are wiped directly, so this clearing fires no events.
        for (int i = 0; i < NUM_ATTRS; i++)
            values[i] = Double.NaN;
        if (s == null)
            return;
        StringTokenizer st = new StringTokenizer(s, ";");
        while (st.hasMoreTokens())
        {
            String pair = st.nextToken();
            int eq = pair.indexOf('=');
            // Tokens without an equals sign are skipped silently.
            if (eq < 0)
                continue;
            try
            {
                // Events are switched off for each pair, and the finally block restores the
                // previous flag even when parsing fails.
                boolean fire = fireEvents;
                fireEvents = false;
                try
                {
                    setAttributeValue(pair.substring(0, eq), pair.substring(eq + 1));
                }
                finally
                {
                    fireEvents = fire;
                }
            }
            catch (SDKException e)
            {
                // The first bad pair aborts the restore; pairs parsed before it stay set.
                throw new VariableException(e, new IString(CLASS, -1, "Invalid problem information \"{0}\".", s));
            }
        }
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        // The leading count lets readers of different attribute counts skip or pad values.
        out.writeInt(NUM_ATTRS);
        for (int i = 0; i < NUM_ATTRS; i++)
            out.writeDouble(values[i]);
        out.writeBoolean(fireEvents);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        int n = in.readInt();
        values = new double[NUM_ATTRS];
        for (int i = 0; i < NUM_ATTRS; i++)
            values[i] = i < n ? in.readDouble() : Double.NaN;
        for (int i = NUM_ATTRS; i < n; i++)
            in.readDouble();
        fireEvents = in.readBoolean();
    }

    public String toString()
    {
        try
        {
            // The stored form is reused for the text; if storing fails, empty brackets are shown.
            return "ProblemInfo[" + store() + "]";
        }
        catch (VariableException e)
        {
            return "ProblemInfo[]";
        }
    }
}
