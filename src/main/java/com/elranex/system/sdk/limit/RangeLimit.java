/*
 * Keeps the lower and upper bound in slots 0 and 1 of the inherited valueList, where null means no
 * bound, and keeps the two inclusive flags in fields of its own. Text comes in through setValue,
 * which parses either a relation or an interval, builds both bound values with getValueObj, and
 * only then replaces the list and fires a LimitChangeEvent. getAsString writes the range back as a
 * relation, and verify compares the real form of a value against each bound. store and restore
 * save the flags as extra tags, and restore pads the list so both slots exist.
 */
package com.elranex.system.sdk.limit;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.vars.AbstractLimit;
import com.elranex.sdk.vars.Limit;
import com.elranex.sdk.vars.LimitChangeEvent;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.VarInvalidValueException;
import com.elranex.sdk.vars.VarLimitsViolatedException;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.version.Version;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The limit com.elranex.limit.Range: a value must lie between a lower and an upper bound,
 * either of which may be missing. Each bound is inclusive unless set otherwise. As text the
 * range is a relation such as <code>0.0 &lt;= x &lt; 10.0</code>.
 */
public class RangeLimit extends AbstractLimit
{
    static final long serialVersionUID = 1L;

    private static final transient Class CLASS = RangeLimit.class;

    /**
     * These tags are written only for a flag that is false, so a stored range with both bounds
     * inclusive carries neither tag.
     */
    private static final String TAG_LOWER_INCL = "vLowIncl";
    private static final String TAG_UPPER_INCL = "vUpIncl";

    private boolean lowerInclusive = true;
    private boolean upperInclusive = true;

    public RangeLimit()
    {
        category = Limit.RANGE;
        // Two null slots are added so that bound(1) and setBound's valueList.set(1, ...) address
        // an existing position from the start.
        valueList.add(null);
        valueList.add(null);
    }

    private Value bound(int i)
    {
        // A list shorter than i + 1 gives null, which means that bound is missing rather than
        // causing an index error.
        return (valueList.size() > i) ? (Value)valueList.get(i) : null;
    }

    private void setBound(int i, Value v) throws VariableException
    {
        // The list is padded first because List.set throws on an index past the end, for example
        // set(1, v) on a one-entry list.
        while (valueList.size() < 2)
            valueList.add(null);
        valueList.set(i, v);
        try {
            fireLimitChangeEvent(new LimitChangeEvent(this));
        }
        catch (VariableException e) {
            // A VariableException from a listener is passed on unchanged; any other checked
            // exception is wrapped so that callers only see VariableException.
            throw e;
        }
        catch (Exception e) {
            throw new VariableException(e);
        }
    }

    public Value getLowerBound()
    {
        return bound(0);
    }

    public Value getUpperBound()
    {
        return bound(1);
    }

    public void setLowerBound(double bound) throws VariableException
    {
        setBound(0, newValue(bound));
    }

    public void setUpperBound(double bound) throws VariableException
    {
        setBound(1, newValue(bound));
    }

    private Value newValue(double d) throws VariableException
    {
        try {
            // getValueObj turns the double into a Value of the limit's value type; a failure other
            // than VariableException is reported with that type's name.
            return getValueObj(d);
        }
        catch (VariableException e) {
            throw e;
        }
        catch (Exception e) {
            throw new VariableException(e, new IString(CLASS, -1, "Cannot create a bound of type {0}.", valueType));
        }
    }

    public boolean isLowerInclusive()
    {
        return lowerInclusive;
    }

    public void setLowerInclusive(boolean lowerInclusive)
    {
        this.lowerInclusive = lowerInclusive;
        fireInclusiveChange();
    }

    public boolean isUpperInclusive()
    {
        return upperInclusive;
    }

    public void setUpperInclusive(boolean upperInclusive)
    {
        this.upperInclusive = upperInclusive;
        fireInclusiveChange();
    }

    private void fireInclusiveChange()
    {
        try {
            fireLimitChangeEvent(new LimitChangeEvent(this));
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (Exception e) {
            // The inclusive setters declare no checked exceptions, so checked listener failures
            // are wrapped in an unchecked exception here.
            throw new IllegalStateException(e);
        }
    }

    /** A range is defined when it has at least one bound. */
    public boolean isDefined()
    {
        // A single bound is enough, so "0 <= x" is defined. With no bound, verify accepts every
        // value.
        return bound(0) != null || bound(1) != null;
    }

    /**
     * Checks that a value lies within the bounds.
     *
     * @throws VarLimitsViolatedException if it does not
     */
    public void verify(Value value) throws VarLimitsViolatedException, VariableException
    {
        if (value == null || !isDefined())
            return;
        // A non-numeric value is rejected even when only one bound is set, because both
        // comparisons need getAsReal.
        if (!value.isNumericallyRepresentable())
            throw new VarLimitsViolatedException(new IString(CLASS, -1,
                "The value {0} is not a number and cannot lie in the range {1}.", value.getAsString(), getAsString()));
        double d = value.getAsReal();
        Value lo = bound(0);
        Value hi = bound(1);
        boolean ok = true;
        // Example: for the range 0 < x <= 10, d = 0 fails here because 0 > 0 is false, so the
        // upper check is skipped. d = 10 passes both checks.
        if (lo != null)
            ok = lowerInclusive ? d >= lo.getAsReal() : d > lo.getAsReal();
        if (ok && hi != null)
            ok = upperInclusive ? d <= hi.getAsReal() : d < hi.getAsReal();
        if (!ok)
            throw new VarLimitsViolatedException(new IString(CLASS, -1,
                "The value {0} lies outside the range {1}.", value.getAsString(), getAsString()));
    }

    /**
     * Returns the range as a relation on x, e.g. "0.0 <= x < 10.0", "0.0 <= x" or "x <= 5.0"; ""
     * when the range has no bound.
     */
    public String getAsString() throws VariableException
    {
        Value lo = bound(0);
        Value hi = bound(1);
        StringBuilder sb = new StringBuilder();
        // Example: lower 0.0 inclusive and upper 10.0 exclusive give "0.0 <= x < 10.0". With only
        // an upper 5.0 the result is "x <= 5.0", and with no bound it is "".
        if (lo != null)
            sb.append(lo.getAsString()).append(lowerInclusive ? " <= " : " < ");
        if (lo != null || hi != null)
            sb.append('x');
        if (hi != null)
            sb.append(upperInclusive ? " <= " : " < ").append(hi.getAsString());
        return sb.toString();
    }

    /**
     * Sets the range from its text: a relation on one name with one or two bounds, such as
     * "0 <= x <= 10", "0 < x", "x <= 5" or "10 >= x > 0" (also with \u2264 and \u2265), or an
     * interval "[0, 10)" with "(" or ")" for an exclusive bound and an empty place for a missing
     * one.
     *
     * @throws VarInvalidValueException if the text is neither
     */
    public void setValue(String value) throws VariableException
    {
        // The Unicode signs become ASCII operators so TOKEN only has to match those. Null becomes
        // "", which takes the interval branch and fails there because it has no comma.
        String s = (value == null) ? "" : value.trim().replace("\u2264", "<=").replace("\u2265", ">=");
        Double lo = null;
        Double hi = null;
        boolean loIncl = true;
        boolean hiIncl = true;
        try {
            // Any '<' or '>' in the text selects the relation form; otherwise the text is read as
            // an interval.
            if (s.indexOf('<') >= 0 || s.indexOf('>') >= 0) {
                List<String> tok = new ArrayList<String>();
                Matcher m = TOKEN.matcher(s);
                while (m.find())
                    tok.add(m.group());
                // Three tokens form one comparison. Five tokens form two comparisons that share
                // the middle token, e.g. [0, <=, x, <, 10], which the loop reads at i = 0 and i =
                // 2.
                if (tok.size() != 3 && tok.size() != 5)
                    throw new NumberFormatException(s);
                for (int i = 0; i + 2 < tok.size(); i += 2) {
                    String left = tok.get(i);
                    String op = tok.get(i + 1);
                    String right = tok.get(i + 2);
                    boolean leftNum = isNumber(left);
                    boolean rightNum = isNumber(right);
                    // Exactly one side must be a number: "0 < 5" and "x < y" are both rejected.
                    if (leftNum == rightNum || !isOperator(op))
                        throw new NumberFormatException(s);
                    boolean less = op.startsWith("<");
                    boolean incl = op.endsWith("=");
                    double bound = Double.parseDouble(leftNum ? left : right);
                    // "a < x" and "x > a" give a lower bound, "x < a" and "a > x" an upper one
                    if (leftNum == less) {
                        lo = bound;
                        loIncl = incl;
                    }
                    else {
                        hi = bound;
                        hiIncl = incl;
                    }
                }
            }
            else {
                // Example: "[0, 10)" sets loIncl true and hiIncl false, then lo = 0 and hi = 10.
                // "(, 5]" leaves lo null. Without brackets both flags stay true.
                if (s.startsWith("[") || s.startsWith("(")) {
                    loIncl = s.startsWith("[");
                    s = s.substring(1);
                }
                if (s.endsWith("]") || s.endsWith(")")) {
                    hiIncl = s.endsWith("]");
                    s = s.substring(0, s.length() - 1);
                }
                int comma = s.indexOf(',');
                if (comma < 0)
                    throw new NumberFormatException(s);
                String a = s.substring(0, comma).trim();
                String b = s.substring(comma + 1).trim();
                // Text that is not a number makes Double.valueOf throw NumberFormatException,
                // which is reported below as an invalid range.
                lo = (a.length() == 0) ? null : Double.valueOf(a);
                hi = (b.length() == 0) ? null : Double.valueOf(b);
            }
            // Both bound values are built before any field changes, so a failure in getValueObj
            // leaves the previous range and flags untouched.
            List l = new ArrayList();
            l.add((lo == null) ? null : getValueObj(lo.doubleValue()));
            l.add((hi == null) ? null : getValueObj(hi.doubleValue()));
            lowerInclusive = loIncl;
            upperInclusive = hiIncl;
            valueList = new ArrayList(l);
            fireLimitChangeEvent(new LimitChangeEvent(this));
        }
        catch (NumberFormatException e) {
            // The message uses the original text value, not the trimmed and converted s.
            throw new VarInvalidValueException(e, new IString(CLASS, -1, "\"{0}\" is not a range.", value));
        }
        catch (VariableException e) {
            throw e;
        }
        catch (Exception e) {
            throw new VariableException(e, new IString(CLASS, -1, "\"{0}\" is not a range.", value));
        }
    }

    /**
     * The two-character operators come first in the pattern so "<=" is not split into "<" and "=".
     * Because operators end a token, "0<=x" also yields three tokens.
     */
    private static final Pattern TOKEN = Pattern.compile("<=|>=|<|>|[^<>\\s]+");

    private static boolean isOperator(String s)
    {
        return s.equals("<") || s.equals("<=") || s.equals(">") || s.equals(">=");
    }

    private static boolean isNumber(String s)
    {
        try {
            // Double.parseDouble also accepts forms such as "1e3", "NaN" and "Infinity", so these
            // count as numbers here.
            Double.parseDouble(s);
            return true;
        }
        catch (NumberFormatException e) {
            return false;
        }
    }

    /** Stores the bounds, and the inclusive flags that are not set. */
    public String store() throws VariableException
    {
        // Only a false flag gets a tag, since true is what restore assumes for a tag it does not
        // find as "false".
        StringBuilder sb = new StringBuilder(super.store());
        if (!lowerInclusive)
            sb.append('<').append(TAG_LOWER_INCL).append(">false</").append(TAG_LOWER_INCL).append('>');
        if (!upperInclusive)
            sb.append('<').append(TAG_UPPER_INCL).append(">false</").append(TAG_UPPER_INCL).append('>');
        return sb.toString();
    }

    public void restore(Version ver, String s, ResourceBundle i18nBundle) throws VariableException
    {
        super.restore(ver, s, i18nBundle);
        // Padding keeps bound(i) and setBound working when the restored list has fewer than two
        // entries.
        while (valueList.size() < 2)
            valueList.add(null);
        // Any tag text other than "false" restores the flag as true.
        lowerInclusive = !"false".equals(getTag(TAG_LOWER_INCL, s));
        upperInclusive = !"false".equals(getTag(TAG_UPPER_INCL, s));
    }

    /** Takes the value type, bounds and inclusive flags of another range limit. */
    public void assignFrom(Limit other) throws VariableException
    {
        if (other == null || other.getCategory() != Limit.RANGE)
            throw new VariableException(new IString(CLASS, -1, "A range limit can only be assigned from a range limit."));
        try {
            valueType = other.getValueType();
            Value lo = other.getLowerBound();
            Value hi = other.getUpperBound();
            // The bounds are cloned so the two limits do not share Value objects. Unlike the
            // setters, no LimitChangeEvent is fired here.
            valueList = new ArrayList();
            valueList.add((lo == null) ? null : lo.clone());
            valueList.add((hi == null) ? null : hi.clone());
            lowerInclusive = other.isLowerInclusive();
            upperInclusive = other.isUpperInclusive();
        }
        catch (CloneNotSupportedException e) {
            throw new VariableException(e);
        }
    }

    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
