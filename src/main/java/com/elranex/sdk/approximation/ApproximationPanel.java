package com.elranex.sdk.approximation;

import com.elranex.sdk.gui.EWizardException;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.model.DtApproximation;
import com.elranex.sdk.runtime.ApproximationTechnique;

/**
 * A UI component that allows the user to change properties of an approximation
 */
public interface ApproximationPanel
{
  /**
   * Used by the {@link ApproximationWizard} to set the {@link DtApproximation}
   * to be edited.  If and only if changes are applied, this approximation will
   * be modified.
   *
   * @param approx the approximation to be edited
   * @param inputs dtobjs that represent the inputs of the approximation
   * @param outputs dtobjs that represent the outputs of the approximation
   */
  public void setDtApproximation(DtApproximation approx, AssocList inputs, AssocList outputs)
          throws  EWizardException;

  /**
   * Called by the {@link ApproximationWizard} when the user changes the
   * approximation technique.
   *
   * @param technique the specified approximation technique
   * @throws com.elranex.sdk.gui.EWizardException
   */
  public void setApproxTechnique(ApproximationTechnique technique)
          throws  EWizardException;

  /**
   * Called by the {@link ApproximationWizard} to tell the panel to update its
   * GUI.  For instance, this is called when the panel is displayed
   *
   * @throws com.elranex.sdk.gui.EWizardException
   */
  public void update() throws  EWizardException;

  /** @return true if the next button should be enabled */
  public boolean isNextable() throws  EWizardException;

  /** Prompt the user to apply the results of their changes.
   *
   * @return false if the user does not want to apply the changes
   * @throws com.elranex.sdk.gui.EWizardException
   */
  public boolean applyChanges() throws  EWizardException;

  /**
   * The listener receives ApproxPanelStateChangedEvent from this panel with either
   * PANEL_STATE_CHANGED or APPROX_STATE_CHANGED. ApproximationWizard extends
   * ApproxPanelStateChangedListener, so a wizard can register itself here to track panel changes.
   */
  public void addApproxPanelStateChangedListener(ApproxPanelStateChangedListener listener);

  /**
   * Counterpart to addApproxPanelStateChangedListener. Pass the same listener instance that was
   * added so that it stops receiving this panel's state-change events.
   */
  public void removeApproxPanelStateChangedListener(ApproxPanelStateChangedListener listener);

  /** @return true if the finish button should be enabled */
  public boolean isFinishable() throws  EWizardException;

  /** @return the title of the panel which is displayed in the GUI */
  public String getTitle() throws  EWizardException;

  /** Set the RemoteGateway mode
   *
   * @param rtMode true if running in a RemoteTask
   * @param rtTimeout timeout for command line execution
   */
  public void setRtGatewayMode(boolean rtMode, int rtTimeout) throws  EWizardException;

  /**
   * return true if the panel has made changes
   *
   * @return boolean true if the panel's changes have been made
   * @throws com.elranex.sdk.gui.EWizardException
   */
  public boolean changesMade() throws EWizardException;
}
