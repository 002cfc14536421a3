package com.elranex.common.gui.beans;

import com.elranex.sdk.model.AssocParm;
import com.elranex.sdk.model.Attr;

import java.util.EventObject;

/**
 * Sent after the user changed the value of one attribute of one associated parameter.
 */
public class AttributeChangeEvent extends EventObject
{
    private final AssocParm assocParm;
    private final Attr attr;

    public AttributeChangeEvent(Object source, AssocParm assocParm, Attr attr)
    {
        super(source);
        this.assocParm = assocParm;
        this.attr = attr;
    }

    public AssocParm getAssocParm()
    {
        return assocParm;
    }

    /**
     * The attribute, already holding the new value.
     */
    public Attr getAttr()
    {
        return attr;
    }
}
