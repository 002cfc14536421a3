package com.elranex.sdk.approximation;

import com.elranex.sdk.gui.EWizardException;
import com.elranex.sdk.gui.WizardPage;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.model.DtApproximation;
import com.elranex.sdk.runtime.ApproximationTechnique;

/**
 * A {@link WizardPage} that is part of an {@link ApproximationWizard}
 */
public interface ApproximationWizardPage extends WizardPage
{
  /** @return the wizard to which this page belongs */
  public ApproximationWizard getApproximationWizard();

  /** Allows the page to update the state of the wizard */
  public void updateWizardState() throws  EWizardException;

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

  /** Set the same technique that the wizard uses */
  public void setApproximationTechnique(ApproximationTechnique technique)
          throws  EWizardException;
}
