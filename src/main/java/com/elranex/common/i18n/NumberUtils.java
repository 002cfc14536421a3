package com.elranex.common.i18n;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.regex.Pattern;

/**
 * Conversion between numbers and text in the user's locale. Text is read
 * in the locale's notation first and, failing that, in plain Java
 * notation ("1.5", "1e-3", "NaN", "Infinity"), so values written by the
 * program are always readable. Grouping separators are not accepted
 * when reading, so "1.5" is never taken as fifteen.
 */
public class NumberUtils {

    /** Significant digits written by doubleToString; enough for any double to read back the same. */
    private static final int DIGITS = 17;

    private static final Pattern JAVA_NUMBER =
            Pattern.compile("[+-]?(NaN|Infinity|(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?)");

    private NumberUtils() {
    }

    /**
     * Reads a number.
     *
     * @throws ParseException if the text is not a number in either
     * notation.
     */
    public static double getDoubleFromString(String s) throws ParseException {
        if (s == null)
            throw new ParseException("null", 0);
        String t = s.trim();
        if (t.length() == 0)
            throw new ParseException(s, 0);

        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setGroupingUsed(false);
        ParsePosition pos = new ParsePosition(0);
        Number n = nf.parse(t, pos);
        if (n != null && pos.getIndex() == t.length())
            return n.doubleValue();

        // Plain Java notation only: Double.parseDouble alone would also take "1d", "2f" or hex.
        if (JAVA_NUMBER.matcher(t).matches())
            return Double.parseDouble(t);
        throw new ParseException(s, (pos.getErrorIndex() >= 0 ? pos.getErrorIndex() : pos.getIndex()));
    }

    /**
     * @return true if the text is a number (see getDoubleFromString).
     */
    public static boolean isNumber(String s) {
        try {
            getDoubleFromString(s);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * @return true if the text is a number with a whole value, such as
     * "3" or "3.0".
     */
    public static boolean isInteger(String s) {
        try {
            double d = getDoubleFromString(s);
            return !Double.isInfinite(d) && d == Math.rint(d);
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Writes a number in the locale's notation without grouping, with as
     * many digits as it needs: 2.0 gives "2", 0.1 gives "0.1".
     */
    public static String doubleToString(double d) {
        return doubleToString(d, false);
    }

    /**
     * Writes a number in the locale's notation with as many digits as it
     * needs. Very large and very small magnitudes are written with an
     * exponent ("1.5E-7").
     *
     * @param grouping true to separate groups of thousands.
     */
    public static String doubleToString(double d, boolean grouping) {
        if (Double.isNaN(d) || Double.isInfinite(d))
            return Double.toString(d);
        if (d == 0)
            d = 0; // no "-0"
        BigDecimal bd = new BigDecimal(Double.toString(d)).round(new MathContext(DIGITS)).stripTrailingZeros();
        double abs = Math.abs(d);
        DecimalFormatSymbols sym = DecimalFormatSymbols.getInstance();
        DecimalFormat df;
        if (abs != 0 && (abs >= 1e15 || abs < 1e-4)) {
            df = new DecimalFormat("0.################E0", sym);
        } else {
            df = new DecimalFormat("#,##0.#", sym);
            df.setMaximumFractionDigits(Math.max(0, bd.scale()));
            df.setGroupingUsed(grouping);
        }
        return df.format(bd);
    }

    /**
     * Rewrites a number given in plain Java notation (as the program
     * stores it) in the form doubleToString writes; other text is
     * returned unchanged.
     */
    public static String getFormattedString(String s) {
        if (s == null)
            return null;
        try {
            return doubleToString(Double.parseDouble(s.trim()));
        } catch (NumberFormatException e) {
            return s;
        }
    }
}
