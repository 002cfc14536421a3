package com.elranex.common.gui.entryfields;

/**
 * Entry field for a whole number: the user can type digits only, at most getMaxDigits() of them.
 * setValue shows any long, a negative one included.
 */
public class IntegerTextField extends NumberTextField
{
    /**
     * Long.MAX_VALUE has 19 digits; 18 always fit into a long.
     */
    private static final int MAX_LONG_DIGITS = 18;

    private int maxDigits = MAX_LONG_DIGITS;

    /**
     * True while setValue writes the text, which then passes unchecked.
     */
    private boolean settingValue = false;

    public IntegerTextField()
    {
        this(0);
    }

    public IntegerTextField(int columns)
    {
        super(columns);
    }

    protected boolean isAllowedText(String text)
    {
        if (settingValue) return true;
        if (text.length() > maxDigits) return false;
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) return false;
        }
        return true;
    }

    /**
     * Limits the number of digits that can be typed (1 to 18). The current text is kept.
     */
    public void setMaxDigits(int digits)
    {
        maxDigits = Math.max(1, Math.min(MAX_LONG_DIGITS, digits));
    }

    public int getMaxDigits()
    {
        return maxDigits;
    }

    /**
     * The number in the field, or null when it is empty.
     */
    public Long getValue()
    {
        String text = getText().trim();
        if (text.length() == 0) return null;
        return Long.valueOf(Long.parseLong(text));
    }

    public void setValue(long value)
    {
        settingValue = true;
        try {
            setText(Long.toString(value));
        } finally {
            settingValue = false;
        }
    }
}
