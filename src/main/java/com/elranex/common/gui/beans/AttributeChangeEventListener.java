package com.elranex.common.gui.beans;

import com.elranex.sdk.validation.ValidationResult;

import java.util.EventListener;

/**
 * Checks an attribute change. A result of severity 3 or more is an error that the table reports;
 * null or a lower severity accepts the value.
 */
public interface AttributeChangeEventListener extends EventListener
{
    public ValidationResult attributeValueChanged(AttributeChangeEvent event);
}
