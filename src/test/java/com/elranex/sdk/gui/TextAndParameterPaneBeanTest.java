/*
 * Tests that TextAndParameterPaneBean splits a "{var name}" string into alternating text and
 * parameter pieces with matching styles and rebuilds the same string from them, including quoted
 * braces and blank input.
 */
package com.elranex.sdk.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The text and parameter pane: "{var x}" marks a parameter, and the string survives setString/getString.
 */
class TextAndParameterPaneBeanTest {

    @Test
    void stringRoundTrip() {
        TextAndParameterPaneBean pane = new TextAndParameterPaneBean();
        pane.setString("text {var x} text");
        // The input becomes three pieces: the text before the parameter, the bare parameter name,
        // and the text after it.
        assertArrayEquals(new String[] {"text ", "x", " text"}, pane.getTextStrings());
        assertArrayEquals(new String[] {TextAndParameterPaneBean.STYLE_TEXT, TextAndParameterPaneBean.STYLE_PARAMETER,
                                        TextAndParameterPaneBean.STYLE_TEXT}, pane.getTextStyles());
        assertEquals("text {var x} text", pane.getString());

        // Braces in text and names are quoted with a leading '{'.
        pane.setString("a{{b{var x{}y}");
        // In text, "{{" gives one "{". Inside the name, "{}" gives "}", so the parameter name is
        // "x}y".
        assertArrayEquals(new String[] {"a{b", "x}y"}, pane.getTextStrings());
        assertEquals("a{{b{var x{}y}", pane.getString());
    }

    @Test
    void blankContentIsRestored() {
        TextAndParameterPaneBean pane = new TextAndParameterPaneBean();
        // A string of only spaces, split and fed back through setText, comes out of getString as
        // the empty string.
        pane.setString("  ");
        pane.setText(pane.getTextStrings(), pane.getTextStyles());
        assertEquals("", pane.getString());
    }
}
