package com.elranex.common.gui;

import javax.swing.JCheckBox;

/**
 * Check box of the widget layer; a plain JCheckBox.
 */
public class ECheckBox extends JCheckBox
{
    public ECheckBox()
    {
        super();
    }

    public ECheckBox(String text)
    {
        super(text);
    }

    public ECheckBox(String text, boolean selected)
    {
        super(text, selected);
    }
}
