package com.elranex.common.gui;

import javax.swing.JLabel;

/**
 * Label of the widget layer; a plain JLabel.
 */
public class ELabel extends JLabel
{
    public ELabel()
    {
        super();
    }

    public ELabel(String text)
    {
        super(text);
    }
}
