/*
 * Carries an Option change to listeners, pairing the changed Option with the source that raised
 * it.
 */
package com.elranex.sdk.designdriver.techniques;

import java.util.EventObject;

public class OptionChangeEvent extends EventObject
{
    private Option option = null;

    public OptionChangeEvent(Object source, Option option)
    {
        super(source);
        this.option = option;
    }

    public Option getOption()
    {
        return option;
    }
}
