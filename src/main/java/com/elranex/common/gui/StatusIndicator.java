package com.elranex.common.gui;

import com.elranex.sdk.log.SysLog;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * One-line status message with the severity icon of its level (the SysLog levels: 0 nothing,
 * 1 information, 2 warning, 3 error, 4 system error). Level 0 or an empty message clears it.
 */
public class StatusIndicator extends JPanel
{
    private final JLabel label = new JLabel();
    private int level = 0;
    private int layoutMode = SwingConstants.LEADING;

    public StatusIndicator()
    {
        super(new BorderLayout());
        label.setHorizontalAlignment(SwingConstants.LEADING);
        add(label, BorderLayout.CENTER);
    }

    /**
     * Sets the horizontal alignment of the message, a SwingConstants value (10 is LEADING).
     */
    public void setLayoutMode(int mode)
    {
        layoutMode = mode;
        label.setHorizontalAlignment(mode);
    }

    public int getLayoutMode()
    {
        return layoutMode;
    }

    public void setMessage(String message, int level)
    {
        if (message == null || message.length() == 0 || level <= 0) {
            this.level = 0;
            label.setText("");
            label.setIcon(null);
            label.setToolTipText(null);
        } else {
            this.level = level;
            label.setText(message);
            label.setToolTipText(message);
            Icon icon = null;
            try {
                icon = SysLog.getSeverityIcon(level);
            } catch (RuntimeException ex) {
                // no icon for this level
            }
            label.setIcon(icon);
        }
        revalidate();
        repaint();
    }

    public String getMessage()
    {
        return label.getText();
    }

    public int getLevel()
    {
        return level;
    }
}
