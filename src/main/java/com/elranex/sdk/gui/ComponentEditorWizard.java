package com.elranex.sdk.gui;

/**
 * This interface decides what pages are used to display a DtComponent
 */
public interface ComponentEditorWizard
{
    /**
     * Returns the pages of this wizard.
     * 
     * @return the list of wizard pages to be displayed in playground for this DtComponent
     */
    public WizardPage[] getPageList() throws EWizardException;

    /**
     * allows the wizard to respond to changes in the ComponentEditor structures.
     * 
     * @param wizard
     */
    public void initialize(final EWizard wizard) throws EWizardException;

}
