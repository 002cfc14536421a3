package com.elranex.system.sdk.visual;

import com.elranex.sdk.visual.VisualEvent;

import java.awt.Point;

/**
 * A user interaction with a visual component: its id (for a mouse event the
 * click count, as VisualFactory.createVisualEvent passes it), modifier keys,
 * the data position, the keys of the points hit, the screen point, the button
 * and the object acted on.
 */
public class VisualEventImpl implements VisualEvent
{
    private final int type;
    private final int modifiers;
    private final double[] position;
    private final long[] keys;
    private final Point point;
    private final int button;
    private final Object source;

    public VisualEventImpl(int type, int modifiers, double[] position, long[] keys, Point point,
                           int button, Object source)
    {
        this.type = type;
        this.modifiers = modifiers;
        this.position = position == null ? new double[0] : position.clone();
        this.keys = keys == null ? new long[0] : keys.clone();
        this.point = point == null ? null : new Point(point);
        this.button = button;
        this.source = source;
    }

    public int getType()
    {
        return type;
    }

    public int getModifiers()
    {
        return modifiers;
    }

    public double[] getPosition()
    {
        return position.clone();
    }

    public Point getPoint()
    {
        return point == null ? null : new Point(point);
    }

    /**
     * The factory passes the click count as the event id.
     */
    public int getClickCount()
    {
        return type;
    }

    public long[] getKeys()
    {
        return keys.clone();
    }

    /**
     * Returns the mouse button or data index given when the event was made.
     */
    public int getButton()
    {
        return button;
    }

    public Object getSource()
    {
        return source;
    }
}
