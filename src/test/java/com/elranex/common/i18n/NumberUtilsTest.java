package com.elranex.common.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.ParseException;
import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class NumberUtilsTest {

    private final Locale old = Locale.getDefault();

    @AfterEach
    void restore() {
        Locale.setDefault(old);
    }

    @Test
    void localeAndJavaNotationReadBackWhatIsWritten() throws Exception {
        Locale.setDefault(Locale.GERMANY);
        assertEquals(1.5, NumberUtils.getDoubleFromString(" 1,5 "));
        // Java notation is still read; a grouping separator never turns 1.5 into 15.
        assertEquals(1.5, NumberUtils.getDoubleFromString("1.5"));
        assertEquals(-2.5e-7, NumberUtils.getDoubleFromString("-2.5e-7"));
        assertEquals("1,5", NumberUtils.doubleToString(1.5));
        assertEquals("1.234,5", NumberUtils.doubleToString(1234.5, true));
        assertThrows(ParseException.class, () -> NumberUtils.getDoubleFromString("1,5x"));
        assertThrows(ParseException.class, () -> NumberUtils.getDoubleFromString(""));

        Locale.setDefault(Locale.US);
        for (double d : new double[] { 0.1, 2.0, 1.0 / 3, 123456789.125, 1e20, -3.5e-9 })
            assertEquals(d, NumberUtils.getDoubleFromString(NumberUtils.doubleToString(d)));
        assertEquals("2", NumberUtils.doubleToString(2.0));
        assertEquals("2", NumberUtils.getFormattedString("2.0"));
        assertEquals("abc", NumberUtils.getFormattedString("abc"));
        assertTrue(NumberUtils.isInteger("3.0"));
        assertFalse(NumberUtils.isInteger("3.5"));
        assertFalse(NumberUtils.isNumber("3;4"));
        assertFalse(NumberUtils.isNumber("2f"));
    }
}
