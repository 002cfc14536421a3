package com.elranex.common.gui;

import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * Text field of the widget layer. The number entry fields extend it.
 */
public class ETextField extends JTextField
{
    public ETextField()
    {
        super();
    }

    public ETextField(int columns)
    {
        super(columns);
    }

    public ETextField(String text)
    {
        super(text);
    }

    public ETextField(Document doc, String text, int columns)
    {
        super(doc, text, columns);
    }
}
