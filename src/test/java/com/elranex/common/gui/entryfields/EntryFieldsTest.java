package com.elranex.common.gui.entryfields;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.elranex.common.gui.event.EditingFinishedEvent;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;

import org.junit.jupiter.api.Test;

/**
 * Entry fields: the integer field takes digits only and tells listeners when editing ends; the
 * real field parses a real number.
 */
class EntryFieldsTest {

    @Test
    void integerFieldTakesDigitsAndFiresEditingFinished() throws BadLocationException {
        IntegerTextField f = new IntegerTextField(5);
        List<EditingFinishedEvent> events = new ArrayList<>();
        f.addEditingFinishedListener(events::add);

        f.getDocument().insertString(0, "12", null);
        f.getDocument().insertString(2, "x", null);   // refused
        f.getDocument().insertString(1, "-3", null);  // refused: no sign, no mix
        f.getDocument().insertString(2, "34", null);
        assertEquals("1234", f.getText());
        assertEquals(1234L, f.getValue().longValue());

        f.setMaxDigits(4);
        f.getDocument().insertString(4, "5", null);   // a fifth digit is refused
        assertEquals("1234", f.getText());

        f.postActionEvent();                          // Enter
        assertEquals(1, events.size());
        assertEquals("1234", events.get(0).getText());
        assertEquals(f, events.get(0).getSource());

        f.setText("");
        assertNull(f.getValue());
        f.setValue(-42);                              // values set by the program may be negative
        assertEquals(-42L, f.getValue().longValue());
    }

    @Test
    void realFieldParsesReal() throws BadLocationException {
        RealNumberTextField f = new RealNumberTextField();
        f.setText("-1.5e3");
        assertEquals(-1500.0, f.getValue(), 0.0);

        f.setText("2.");
        f.getDocument().insertString(2, "a", null);   // refused
        f.getDocument().insertString(2, "5", null);
        assertEquals(2.5, f.getValue(), 0.0);

        f.setText("1e");                              // a beginning of a number is kept, not a value
        assertEquals("1e", f.getText());
        assertNull(f.getValue());

        f.setValue(3.0);
        assertEquals("3", f.getText());
        f.setValue(0.125);
        assertEquals(0.125, f.getValue(), 0.0);
    }
}
