package com.elranex.common.gui.entryfields;

import java.util.regex.Pattern;

/**
 * Entry field for a real number in the form 1.5, -2, .5e-3 or 6.02E23. Only texts that can still
 * grow into such a number can be typed, so "-", "1." and "1e" are accepted while typing; getValue
 * answers null for them.
 */
public class RealNumberTextField extends NumberTextField
{
    /**
     * Every beginning of a real number.
     */
    private static final Pattern PARTIAL = Pattern.compile("[+-]?\\d*(\\.\\d*)?([eE][+-]?\\d*)?");

    /**
     * A complete real number.
     */
    private static final Pattern COMPLETE =
        Pattern.compile("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][+-]?\\d+)?");

    /**
     * True while setValue writes the text, which then passes unchecked (NaN, Infinity).
     */
    private boolean settingValue = false;

    public RealNumberTextField()
    {
        this(0);
    }

    public RealNumberTextField(int columns)
    {
        super(columns);
    }

    protected boolean isAllowedText(String text)
    {
        return settingValue || PARTIAL.matcher(text).matches();
    }

    /**
     * Whether the field holds a complete number.
     */
    public boolean isValidNumber()
    {
        String text = getText().trim();
        return COMPLETE.matcher(text).matches() || "NaN".equals(text) || text.endsWith("Infinity");
    }

    /**
     * The number in the field, or null when the field is empty or holds only the beginning of a
     * number.
     */
    public Double getValue()
    {
        if (!isValidNumber()) return null;
        return Double.valueOf(Double.parseDouble(getText().trim()));
    }

    /**
     * Shows value; whole values without a fraction (3 rather than 3.0).
     */
    public void setValue(double value)
    {
        String text;
        if (value == Math.rint(value) && !Double.isInfinite(value) && Math.abs(value) < 1e15) {
            text = Long.toString((long)value);
        } else {
            text = Double.toString(value);
        }
        settingValue = true;
        try {
            setText(text);
        } finally {
            settingValue = false;
        }
    }
}
