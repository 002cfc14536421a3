package com.elranex.sdk.gui;

/**
 * This interface is to be implemented by user code - the implementor keeps
 * all data necessary to initialize wizard pages.
 */
public interface WizardDataModel
{
} // WizardDataModel
