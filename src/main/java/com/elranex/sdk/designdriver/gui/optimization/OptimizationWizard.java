/*
 * Two-page wizard dialog for an optimization plan, with an objectives page followed by a
 * constraints page that both edit the same OptimizationPlan. Either constructor builds the pages
 * through initialize, which also creates a fresh plan from DesignDriverFactory.
 * setOptimizationPlan then replaces that plan and pushes it to both pages. main shows the wizard
 * on its own after logging on and setting the look and feel.
 */
package com.elranex.sdk.designdriver.gui.optimization;

import com.elranex.common.gui.EFrame;
import com.elranex.common.gui.Utility;
import com.elranex.common.gui.ui.ElranexLookAndFeel;
import com.elranex.common.i18n.IString;
import com.elranex.sdk.designdriver.DesignDriverFactory;
import com.elranex.sdk.designdriver.plan.OptimizationPlan;
import com.elranex.sdk.gui.EWizard;
import com.elranex.sdk.gui.EWizardException;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.gui.WizardPage;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.server.Logon;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class OptimizationWizard extends EWizard {

  private static final transient Class CLASS = OptimizationWizard.class;

  private OptimizationPlan optPlan;
  private ObjectivesWizardPage objPage;
  private ConstraintsWizardPage conPage;

  public OptimizationWizard(JDialog parentDialog) {
    super(parentDialog, ResMgr.getMessage(CLASS, 20712, "Optimization Wizard"));
    try {
      // Initialization failures in this constructor are shown to the user, as in the frame
      // constructor.
      initialize();
    }
    catch (Exception e) {
      ExceptionHandler.showSystemError(this, e, new IString(CLASS, 57694, "Error creating optimization wizard"));
    }
  }

  public OptimizationWizard(JFrame parentFrame) {
    super(parentFrame, ResMgr.getMessage(CLASS, 20712, "Optimization Wizard"));
    try {
      initialize();
    }
    catch (Exception e) {
      ExceptionHandler.showSystemError(this, e, new IString(CLASS, 57694, "Error creating optimization wizard"));
    }
  }

  /**
   * Call this only after construction. If initialize failed, objPage or conPage can be null and
   * this call throws.
   */
  public void setOptimizationPlan(OptimizationPlan optPlan) {
    this.optPlan = optPlan;
    objPage.setOptimizationPlan(optPlan);
    conPage.setOptimizationPlan(optPlan);
  }

  private void initialize() throws Exception {
    // This plan is stored but is not given to the pages; they receive a plan only through
    // setOptimizationPlan.
    optPlan = DesignDriverFactory.createOptPlan();
    try {
      setShowIcon(false);
      objPage = new ObjectivesWizardPage(ResMgr.getMessage(CLASS, 16296, "Specify objectives"));
      conPage = new ConstraintsWizardPage(ResMgr.getMessage(CLASS, 29306, "Specify constraints"));
      addPage(null, new WizardPage[] { objPage, conPage });
      // The size is set before centering so the window is centred at its final size.
      setSize(500, 300);
      Utility.centerWindow(this);
    }
    catch (EWizardException e) {
      ExceptionHandler.showSystemError(this, e, new IString(CLASS, 82075, "Error creating the wizard"));
    }
  }

  public void update() {
  }

  public static void main(String[] args) {
    try {
      // Logon and look-and-feel setup run before any Swing component is created.
      Logon.initStandalone();
      ElranexLookAndFeel.initLookAndFeel();
      EFrame frame = new EFrame();
      frame.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          e.getWindow();
          // Closing the host frame exits the JVM, which ends this standalone run.
          System.exit(0);
        }
      });
      // main creates its own plan and sets it, replacing the one initialize made, so both pages
      // receive this plan.
      OptimizationPlan optPlan = DesignDriverFactory.createOptPlan();
      OptimizationWizard wizard = new OptimizationWizard(frame);
      wizard.setOptimizationPlan(optPlan);
      wizard.show();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
}
