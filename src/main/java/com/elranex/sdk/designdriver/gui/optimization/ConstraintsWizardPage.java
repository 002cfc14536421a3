/*
 * Wizard page that hosts a ConstraintsPanel filling the whole page and hands that panel the
 * optimization plan to edit. The panel is built in the constructor, so setOptimizationPlan must be
 * called afterwards. Errors in either step are shown in a system error dialog instead of being
 * thrown.
 */
package com.elranex.sdk.designdriver.gui.optimization;

import com.elranex.common.i18n.IString;
import com.elranex.frameworks.designdriver.gui.opt.ConstraintsPanel;
import com.elranex.sdk.designdriver.plan.OptimizationPlan;
import com.elranex.sdk.gui.AbstractWizardPage;
import com.elranex.sdk.gui.EWizardException;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.resmgr.ResMgr;

import java.awt.BorderLayout;

public class ConstraintsWizardPage extends AbstractWizardPage {

  private static final transient Class CLASS = ConstraintsWizardPage.class;

  private OptimizationPlan optPlan;
  private ConstraintsPanel conPanel;

  ConstraintsWizardPage() {
    this("");
  }

  ConstraintsWizardPage(String title) {
    super(title);
    // If initialize fails, conPanel can stay null; a later setOptimizationPlan then fails inside
    // its own try and is reported there.
    try {
      initialize();
    }
    catch (Exception e) {
      ExceptionHandler.showSystemError(this, e, new IString(CLASS, 81102, "Error creating the constraints page"));
    }
  }

  public String getTitle() throws EWizardException {
    return ResMgr.getMessage(CLASS, 57116, "Constraints");
  }

  public String getDescription() throws EWizardException {
    return ResMgr.getMessage(CLASS, 14036, "Specify any constraints on the outputs");
  }

  /**
   * Returns false; this is the second and last of the two pages that OptimizationWizard adds.
   */
  public boolean isNextable() throws EWizardException {
    return false;
  }

  private void initialize() {
    setLayout(new BorderLayout());
    conPanel = new ConstraintsPanel();
    add(conPanel, BorderLayout.CENTER);
  }

  /**
   * The plan is kept in optPlan and also passed to the panel. A failure from the panel is shown
   * with the wizard's error title and is not rethrown to the caller.
   */
  public void setOptimizationPlan(OptimizationPlan optPlan) {
    this.optPlan = optPlan;
    try {
      conPanel.setPlan(optPlan);
    }
    catch (Exception e) {
      ExceptionHandler.showSystemError(this, e, new IString(CLASS, 21248, "Error setting optimization plan"),
          new IString(CLASS, 58717, "Optimization Wizard Error"));
    }
  }
}
