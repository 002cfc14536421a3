package com.elranex.common.gui;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Push button of the widget layer. It is a plain JButton, so the look and feel draws it; it exists
 * so every dialog of the program uses one button type.
 */
public class EButton extends JButton
{
    public EButton()
    {
        super();
    }

    public EButton(String text)
    {
        super(text);
    }

    public EButton(String text, Icon icon)
    {
        super(text, icon);
    }
}
