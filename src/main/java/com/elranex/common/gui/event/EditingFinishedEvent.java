package com.elranex.common.gui.event;

import java.util.EventObject;

/**
 * Sent when the user has finished editing a field (Enter or focus lost). The source is the field,
 * or the finished text where no field is at hand.
 */
public class EditingFinishedEvent extends EventObject
{
    private final String text;

    public EditingFinishedEvent(Object source)
    {
        super(source);
        this.text = source instanceof String ? (String)source : null;
    }

    public EditingFinishedEvent(Object source, String text)
    {
        super(source);
        this.text = text;
    }

    /**
     * The text the editing ended with, or null when the event was made without it.
     */
    public String getText()
    {
        return text;
    }
}
