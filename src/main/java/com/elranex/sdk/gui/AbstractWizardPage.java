package com.elranex.sdk.gui;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * Base wizard page with default answers for all WizardPage queries.
 */
public abstract class AbstractWizardPage extends JPanel implements WizardPage
{
    /**
     * Set either by setWizard or by initialize. It stays null until one of them runs.
     */
    protected EWizard         wizard;
    protected String          pageName;

    public AbstractWizardPage(String pageName)
    {
        this.pageName = pageName;
    }

    public AbstractWizardPage()
    {
        // An empty name, never null, so getPageName and getTitle never return null for a page made
        // this way.
        this.pageName = "";
    }

    /**
     * Returns the wizard that this component is displaying.
     * 
     * @return EWizard
     */
    public EWizard getWizard()
    {
        return wizard;
    }

    /*
     * Sets the wizard this page belongs to.
     */
    protected void setWizard(EWizard wizard) throws EWizardException
    {
        this.wizard = wizard;
    }

    /**
     * getPageName.
     * 
     * @return name of the page
     */
    @Override
    public String getPageName() throws EWizardException
    {
        return pageName;
    }

    /**
     * getTitle.
     * 
     * @return String title of the page
     */
    @Override
    public String getTitle() throws EWizardException
    {
        // Defaults to the page name. Override to show a different title.
        return this.pageName;
    }

    /**
     * getDescription.
     * 
     * @return String page description
     */
    @Override
    public String getDescription() throws EWizardException
    {
        // Returning null means the page has no description.
        return null;
    }

    /**
     * Returns if the next button is to be enabled or not.
     * 
     * @return boolean
     */
    @Override
    public boolean isNextable() throws EWizardException
    {
        return true;
    }

    /**
     * Returns if the cancel button is to be enabled or not.
     * 
     * @return boolean
     */
    @Override
    public boolean isCancelable() throws EWizardException
    {
        return true;
    }

    /**
     * Returns if the finish button is to be enabled or not.
     * 
     * @return boolean
     */
    @Override
    public boolean isFinishable() throws EWizardException
    {
        return true;
    }

    /**
     * initialize.
     * 
     * @param wiz
     *            wizard setting
     */
    @Override
    public void initialize(EWizard wiz) throws EWizardException
    {
        // Does the same as setWizard. Subclasses that override this should still store the wizard,
        // or getWizard returns null.
        this.wizard = wiz; // allows the WizardPage access to the Wizard
    }

    /**
     * Provides Icon for page
     * 
     * @return icon for the page
     */
    @Override
    public Icon getIcon() throws EWizardException
    {
        return null;
    }

    @Override
    public URL getHelpURL() throws EWizardException
    {
        return null;
    }

    @Override
    public boolean isBackable() throws EWizardException
    {
        return true;
    }

    @Override
    public boolean goingToNext() throws EWizardException
    {
        // Returning true lets the wizard move on. Override to veto the move.
        return true;
    }

    @Override
    public void goingToBack() throws EWizardException {}

    @Override
    public void goingToFinish() throws EWizardException {}

    @Override
    public void goingToBeRemoved() throws EWizardException {}

    @Override
    public boolean entering(int direction) throws EWizardException
    {
        // Accepts entry from any direction.
        return true;
    }
}
