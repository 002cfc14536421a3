package com.elranex.common.gui.helpers;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Title bar for a page: a coloured band with a title and an optional icon at each end.
 */
public class ETitleBar extends JPanel
{
    private final JLabel titleLabel = new JLabel();
    private final JLabel leftIconLabel = new JLabel();
    private final JLabel rightIconLabel = new JLabel();

    /**
     * @param title the title text
     * @param background colour around the band; the panel's own background when barColor is null
     * @param barColor colour of the band; null keeps background
     * @param font title font; null keeps the label font
     * @param textColor title colour; null keeps the label colour
     * @param leftIcon icon before the title, or null
     * @param rightIcon icon at the right end, or null
     */
    public ETitleBar(String title, Color background, Color barColor, Font font, Color textColor,
                     Icon leftIcon, Icon rightIcon)
    {
        super(new BorderLayout(6, 0));
        if (background != null) setBackground(background);
        setOpaque(true);
        if (barColor != null) setBackground(barColor);
        setBorder(background != null && barColor != null
                ? BorderFactory.createMatteBorder(4, 6, 4, 6, background)
                : BorderFactory.createEmptyBorder(4, 6, 4, 6));

        titleLabel.setText(title);
        titleLabel.setHorizontalAlignment(SwingConstants.LEADING);
        if (font != null) titleLabel.setFont(font);
        if (textColor != null) titleLabel.setForeground(textColor);

        leftIconLabel.setIcon(leftIcon);
        rightIconLabel.setIcon(rightIcon);

        add(leftIconLabel, BorderLayout.WEST);
        add(titleLabel, BorderLayout.CENTER);
        add(rightIconLabel, BorderLayout.EAST);
    }

    public void setTitle(String title)
    {
        titleLabel.setText(title);
    }

    public String getTitle()
    {
        return titleLabel.getText();
    }

    public void setLeftIcon(ImageIcon icon)
    {
        leftIconLabel.setIcon(icon);
    }

    public void setRightIcon(ImageIcon icon)
    {
        rightIconLabel.setIcon(icon);
    }
}
