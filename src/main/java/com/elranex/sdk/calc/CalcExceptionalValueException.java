/*
 * A CalcException that also carries a double value, fixed at construction and returned by
 * getExceptionalValue.
 */
package com.elranex.sdk.calc;

import com.elranex.common.i18n.IString;

public class CalcExceptionalValueException extends CalcException {
    private final double value;

    public CalcExceptionalValueException(double value, IString msg, String text, int start, int end) {
        super(msg, text, start, end);
        this.value = value;
    }
    
    public double getExceptionalValue() {
        return value;
    }
}
