/*
 * Wizard page that hosts an ObjectivesPanel, where the user picks outputs to minimize or maximize.
 * The panel is created in the constructor and receives its plan later through setOptimizationPlan.
 * Failures in either step are shown in a dialog and not thrown.
 */
package com.elranex.sdk.designdriver.gui.optimization;

import com.elranex.common.i18n.IString;
import com.elranex.frameworks.designdriver.gui.opt.ObjectivesPanel;
import com.elranex.sdk.designdriver.plan.OptimizationPlan;
import com.elranex.sdk.gui.AbstractWizardPage;
import com.elranex.sdk.gui.EWizardException;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.resmgr.ResMgr;

import java.awt.BorderLayout;

public class ObjectivesWizardPage extends AbstractWizardPage {

  private static final transient Class CLASS = ObjectivesWizardPage.class;

  private OptimizationPlan optPlan;
  private ObjectivesPanel objPanel;

  ObjectivesWizardPage() {
    this("");
  }

  ObjectivesWizardPage(String title) {
    super(title);
    // If initialize fails, objPanel can stay null; a later setOptimizationPlan then fails inside
    // its own try and is reported there.
    try {
      initialize();
    }
    catch (Exception e) {
      ExceptionHandler.showSystemError(this, e, new IString(CLASS, 46523, "Error creating the objectives page"));
    }
  }

  public String getTitle() throws EWizardException {
    return ResMgr.getMessage(CLASS, 5224, "Objectives");
  }

  public String getDescription() throws EWizardException {
    return ResMgr.getMessage(CLASS, 98768, "Select the outputs to minimize or maximize");
  }

  private void initialize() {
    // BorderLayout with CENTER lets the panel take up the whole page.
    setLayout(new BorderLayout());
    objPanel = new ObjectivesPanel();
    add(objPanel, BorderLayout.CENTER);
  }

  /**
   * The plan is stored and handed to the panel. Panel errors are shown with the wizard's error
   * title and swallowed, so the caller gets no signal of failure.
   */
  public void setOptimizationPlan(OptimizationPlan optPlan) {
    this.optPlan = optPlan;
    try {
      objPanel.setPlan(optPlan);
    }
    catch (Exception e) {
      ExceptionHandler.showSystemError(this, e, new IString(CLASS, 21248, "Error setting optimization plan"),
          new IString(CLASS, 58717, "Optimization Wizard Error"));
    }
  }
}
