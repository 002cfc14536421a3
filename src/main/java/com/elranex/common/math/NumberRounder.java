package com.elranex.common.math;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Rounds numbers to a number of significant digits for display, dropping
 * trailing zeros: with 3 digits, 1234.5 gives "1230" and 0.012345 gives
 * "0.0123". Magnitudes of 1e15 and more, or below 1e-4, are written with
 * an exponent.
 */
public class NumberRounder {

    private final int digits;
    private boolean forceReal = false;

    /**
     * @param digits the number of significant digits kept (at least 1).
     */
    public NumberRounder(int digits) {
        this.digits = Math.max(1, digits);
    }

    /**
     * @param forceReal true to write whole numbers as reals ("2.0"
     * instead of "2").
     */
    public void setForceReal(boolean forceReal) {
        this.forceReal = forceReal;
    }

    public boolean isForceReal() {
        return forceReal;
    }

    /**
     * @return the value rounded to the significant digits.
     */
    public double round(double d) {
        if (Double.isNaN(d) || Double.isInfinite(d) || d == 0)
            return d;
        return new BigDecimal(d).round(new MathContext(digits, RoundingMode.HALF_UP)).doubleValue();
    }

    /**
     * @return the text of the rounded value.
     */
    public String format(double d) {
        if (Double.isNaN(d) || Double.isInfinite(d))
            return Double.toString(d);
        if (d == 0)
            return (forceReal ? "0.0" : "0");
        BigDecimal bd = new BigDecimal(d).round(new MathContext(digits, RoundingMode.HALF_UP)).stripTrailingZeros();
        double abs = Math.abs(d);
        String s;
        if (abs >= 1e15 || abs < 1e-4) {
            // unscaled.precision digits, one before the point.
            BigDecimal unscaled = new BigDecimal(bd.unscaledValue());
            int exp = unscaled.precision() - 1 - bd.scale();
            String mant = unscaled.movePointLeft(unscaled.precision() - 1).toPlainString();
            if (forceReal && mant.indexOf('.') < 0)
                mant = mant + ".0";
            s = mant + "E" + exp;
        } else {
            s = bd.toPlainString();
            if (forceReal && s.indexOf('.') < 0)
                s = s + ".0";
        }
        return s;
    }
}
