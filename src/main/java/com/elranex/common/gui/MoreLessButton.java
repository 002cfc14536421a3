package com.elranex.common.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * Toggle button drawn as an arrow, for switching a panel between its short ("less") and its full
 * ("more") form. Unselected the arrow points in the given direction, selected it points the other
 * way; upside-down mode swaps the two.
 */
public class MoreLessButton extends JToggleButton
{
    /**
     * One of SwingConstants.NORTH, SOUTH, EAST, WEST; other values (1 is NORTH) fall back to
     * SOUTH.
     */
    private int direction;
    private boolean upsideDown = false;

    public MoreLessButton(int direction)
    {
        super();
        switch (direction) {
        case SwingConstants.NORTH:
        case SwingConstants.SOUTH:
        case SwingConstants.EAST:
        case SwingConstants.WEST:
            this.direction = direction;
            break;
        default:
            this.direction = SwingConstants.SOUTH;
        }
        setIcon(new ArrowIcon(false));
        setSelectedIcon(new ArrowIcon(true));
        setFocusPainted(false);
    }

    public MoreLessButton()
    {
        this(SwingConstants.SOUTH);
    }

    /**
     * Flips the arrows, for a panel that grows the other way.
     */
    public void setUpsideDown(boolean upsideDown)
    {
        this.upsideDown = upsideDown;
        repaint();
    }

    public boolean isUpsideDown()
    {
        return upsideDown;
    }

    private static int opposite(int dir)
    {
        switch (dir) {
        case SwingConstants.NORTH: return SwingConstants.SOUTH;
        case SwingConstants.SOUTH: return SwingConstants.NORTH;
        case SwingConstants.EAST: return SwingConstants.WEST;
        default: return SwingConstants.EAST;
        }
    }

    /**
     * Direction the arrow points in for the given state.
     */
    int getArrowDirection(boolean selected)
    {
        int dir = selected ? opposite(direction) : direction;
        return upsideDown ? opposite(dir) : dir;
    }

    private class ArrowIcon implements Icon
    {
        private final boolean selected;

        ArrowIcon(boolean selected)
        {
            this.selected = selected;
        }

        public int getIconWidth()
        {
            return 9;
        }

        public int getIconHeight()
        {
            return 9;
        }

        public void paintIcon(Component c, Graphics g, int x, int y)
        {
            Graphics2D g2 = (Graphics2D)g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(c.isEnabled() ? c.getForeground() : Color.GRAY);
            Polygon p = new Polygon();
            switch (getArrowDirection(selected)) {
            case SwingConstants.NORTH:
                p.addPoint(x, y + 7); p.addPoint(x + 8, y + 7); p.addPoint(x + 4, y + 1);
                break;
            case SwingConstants.SOUTH:
                p.addPoint(x, y + 1); p.addPoint(x + 8, y + 1); p.addPoint(x + 4, y + 7);
                break;
            case SwingConstants.EAST:
                p.addPoint(x + 1, y); p.addPoint(x + 1, y + 8); p.addPoint(x + 7, y + 4);
                break;
            default:
                p.addPoint(x + 7, y); p.addPoint(x + 7, y + 8); p.addPoint(x + 1, y + 4);
            }
            g2.fillPolygon(p);
            g2.dispose();
        }
    }
}
