package com.elranex.sdk.approximation;

import com.elranex.sdk.gui.EWizardException;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.model.DtApproximation;

/**
 * The objects of a class that implements ApproximationWizard are used to
 * create a wizard that helps the use create and edit an approximation
 *
 * @see com.elranex.sdk.runtime.ApproximationTechnique
 */


public interface ApproximationWizard extends ApproxTechniqueSelectionListener,
                                             ApproxPanelStateChangedListener
{
  /**
   * Set the DtApproximation which will be edited by the wizard.  The wizard may modify the
   * this object's delegate.
   *
   * @param approx the approximation to be edited
   */
  public void setDtApproximation(DtApproximation approx)
          throws  EWizardException;

  /**
   *
   * @return the DtApproximation to be edited by the wizard.  The wizard may modify the object's delegate.
   */
  public DtApproximation getDtApproximation();

  /**
   *
   * @return the DtObjs that represent the inputs of the approximation
   */
  public AssocList getApproximationInputs();

  /**
   *
   * @return the DtObjs that represent the outputs of the approximation
   */
  public AssocList getApproximationOutputs();

  /**
   * Set the title of the wizard frame
   *
   * @param title the title
   */
  public void setTitle(String title)
          throws  EWizardException;

  /**
   * Apply the changes made in editing the approximation.  THe approximation returned
   * by {@link #getDtApproximation} will have been modified.
   */
  public void applyChanges()
          throws  EWizardException;

  /**
   * Set the enabled state of the finish button
   *
   * @param finishable true if it should be enabled
   */
  public void setIsFinishable(boolean finishable)
          throws  EWizardException;

  /**
   *
   * @return the finishable state of the finish button
   */
  public boolean isFinishable()
          throws  EWizardException;

  /**
   * Set the flag to force a data update
   */
  public void setChangesMade()
          throws  EWizardException;

  /**
   *
   * @return the state of the force data update flag
   */
  public boolean getChangesMade();

}
