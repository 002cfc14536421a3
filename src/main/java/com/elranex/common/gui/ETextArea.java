package com.elranex.common.gui;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Text area of the widget layer. In label mode it shows wrapped, read-only text that looks like a
 * label, which a plain JLabel cannot wrap.
 */
public class ETextArea extends JTextArea
{
    public ETextArea()
    {
        super();
    }

    public ETextArea(String text)
    {
        super(text);
    }

    /**
     * Read-only, word-wrapped, not focusable, with the label's font, colours and no border.
     */
    public void setLabelMode()
    {
        setEditable(false);
        setFocusable(false);
        setLineWrap(true);
        setWrapStyleWord(true);
        setOpaque(false);
        setBorder(null);
        JLabel model = new JLabel();
        setFont(model.getFont());
        setForeground(model.getForeground());
        setBackground(UIManager.getColor("Label.background"));
    }
}
