package com.elranex.system.sdk.visual;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.visual.VisualAnnotation;
import com.elranex.sdk.visual.VisualComponent;
import com.elranex.sdk.visual.VisualException;

import java.awt.Color;
import java.awt.Component;

/**
 * An annotation that gives an object of a visual component a colour: a series
 * carrying it is drawn in that colour, and a Swing component it is applied to
 * takes it as its foreground.
 */
public class ColorAnnotationImpl implements VisualAnnotation
{
    private static final transient Class CLASS = ColorAnnotationImpl.class;

    private final Color color;

    public ColorAnnotationImpl(Color color)
    {
        this.color = color;
    }

    public Color getColor()
    {
        return color;
    }

    public void apply(VisualComponent vcomp, Object object) throws VisualException
    {
        Object target = object != null ? object : (vcomp == null ? null : vcomp.getVisualUI());
        if (target instanceof Component)
        {
            ((Component) target).setForeground(color);
            ((Component) target).repaint();
        }
        else if (target != null)
        {
            throw new VisualException(new IString(CLASS, -1,
                "A colour annotation cannot be applied to {0}.", target.getClass().getName()));
        }
    }

    public boolean equals(Object o)
    {
        return o instanceof ColorAnnotationImpl
            && (color == null ? ((ColorAnnotationImpl) o).color == null : color.equals(((ColorAnnotationImpl) o).color));
    }

    public int hashCode()
    {
        return color == null ? 0 : color.hashCode();
    }
}
