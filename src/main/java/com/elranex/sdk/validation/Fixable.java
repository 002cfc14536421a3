/*
 * Base for a proposed repair: it holds the object to change and a localized description, and
 * subclasses make the change in fixit().
 */
package com.elranex.sdk.validation;

import com.elranex.common.i18n.IString;

public abstract class
Fixable
{
    public Object   fixTarget;
    public IString  description;
                                     
    public
    Fixable(Object fixTarget, IString description)
    {
        this.fixTarget = fixTarget;
        this.description = description;
    }

    public abstract void
    fixit()
        throws Throwable;
}
