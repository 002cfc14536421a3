/*
 * Declares what a wizard page provides: setup against its EWizard, and display data such as the
 * name, title, icon, description and help URL. It also covers queries for which navigation actions
 * are allowed, and callbacks as the page is entered, left forward or back, finished, or removed.
 * Every method may throw EWizardException. goingToNext returns a boolean, unlike the other leaving
 * callbacks.
 */
package com.elranex.sdk.gui;

import java.net.URL;

import javax.swing.Icon;

public interface WizardPage
{
	public void initialize(EWizard wizard) throws EWizardException;
	public String getPageName() throws EWizardException;
	public String getTitle() throws EWizardException;
	public Icon getIcon() throws EWizardException;
	public String getDescription() throws EWizardException;
	public URL getHelpURL() throws EWizardException;
	public boolean isNextable() throws EWizardException;
	public boolean isCancelable() throws EWizardException;
	public boolean isBackable() throws EWizardException;
	public boolean isFinishable() throws EWizardException;
	public boolean goingToNext() throws EWizardException;
	public void goingToBack() throws EWizardException;
	public void goingToFinish() throws EWizardException;
	public void goingToBeRemoved() throws EWizardException;

	/**
	 * Called when the page is entered; the direction is provided to allow
	 * for different behavior.
	 * @param direction
	 * @throws EWizardException
	 */
	public boolean entering(int direction) throws EWizardException;
}
