package com.elranex.system.sdk.approximation;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.approximation.ApproximationPanel;
import com.elranex.sdk.approximation.ApproximationWizard;
import com.elranex.sdk.approximation.ApproximationWizardPage;
import com.elranex.sdk.gui.AbstractWizardPage;
import com.elranex.sdk.gui.EWizard;
import com.elranex.sdk.gui.EWizardException;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.model.DtApproximation;
import com.elranex.sdk.runtime.ApproximationTechnique;

import java.awt.BorderLayout;
import java.awt.Component;

/**
 * A page of the {@link ApproximationWizardImpl} showing one of the technique's custom wizard
 * panels ({@link ApproximationTechnique#getCustomWizardPanel(int)}). The panel is asked for each
 * time the page is entered, because which panels a technique shows depends on the choices made
 * on the pages before (sampling method, error analysis method, existing data); a page whose
 * technique gives no panel is skipped.
 */
public class ApproximationWizardPageImpl extends AbstractWizardPage implements ApproximationWizardPage
{
    private static final transient Class CLASS = ApproximationWizardPageImpl.class;

    private final ApproximationWizardImpl host;

    private final int panelIndex;

    private ApproximationPanel panel;

    private DtApproximation approximation;

    private AssocList inputs;

    private AssocList outputs;

    private ApproximationTechnique technique;

    /**
     * @param host the wizard
     * @param panelIndex the number of the technique's custom panel (1 based)
     */
    public ApproximationWizardPageImpl(ApproximationWizardImpl host, int panelIndex)
    {
        super("approximationPage" + panelIndex);
        this.host = host;
        this.panelIndex = panelIndex;
        setLayout(new BorderLayout());
    }

    /**
     * @return the number of the technique's custom panel this page shows
     */
    public int getPanelIndex()
    {
        return panelIndex;
    }

    /**
     * @return the panel shown, null while the page has not been entered or was skipped
     */
    public ApproximationPanel getPanel()
    {
        return panel;
    }

    public ApproximationWizard getApproximationWizard()
    {
        return host;
    }

    public void updateWizardState() throws EWizardException
    {
        host.updateWizardState();
    }

    public void setDtApproximation(DtApproximation approx, AssocList inputs, AssocList outputs)
        throws EWizardException
    {
        this.approximation = approx;
        this.inputs = inputs;
        this.outputs = outputs;
        if (panel != null) {
            panel.setDtApproximation(approx, inputs, outputs);
        }
    }

    /**
     * Sets the technique whose panel the page shows; a panel of another technique is dropped.
     */
    public void setApproximationTechnique(ApproximationTechnique technique) throws EWizardException
    {
        if (this.technique != technique) {
            dropPanel();
        }
        this.technique = technique;
    }

    private void dropPanel()
    {
        if (panel != null) {
            panel.removeApproxPanelStateChangedListener(host);
            if (panel instanceof Component) {
                remove((Component) panel);
            }
            panel = null;
        }
    }

    /**
     * Asks the technique for the panel, shows it and updates it; returns false (skip the page)
     * when the technique has no panel for this page now.
     */
    public boolean entering(int direction) throws EWizardException
    {
        if (technique == null) {
            return false;
        }
        ApproximationPanel p = technique.getCustomWizardPanel(panelIndex);
        if (p == null) {
            dropPanel();
            return false;
        }
        if (!(p instanceof Component)) {
            throw new EWizardException(new IString(CLASS, 52501,
                "Wizard panel {0} of technique {1} is not a user interface component.", panelIndex,
                technique.getDisplayName()));
        }
        if (p != panel) {
            dropPanel();
            panel = p;
            add((Component) p, BorderLayout.CENTER);
            p.addApproxPanelStateChangedListener(host);
        }
        p.setDtApproximation(approximation, inputs, outputs);
        p.setApproxTechnique(technique);
        p.update();
        revalidate();
        repaint();
        return true;
    }

    public String getTitle() throws EWizardException
    {
        String title = (panel == null) ? null : panel.getTitle();
        return (title == null) ? host.getTitle() : title;
    }

    public boolean isNextable() throws EWizardException
    {
        return panel == null || panel.isNextable();
    }

    public boolean isFinishable() throws EWizardException
    {
        Boolean forced = host.getForcedFinishable();
        if (forced != null) {
            return forced.booleanValue();
        }
        return panel == null || panel.isFinishable();
    }

    /**
     * Applies the panel's changes to the technique before the next page is shown.
     */
    public boolean goingToNext() throws EWizardException
    {
        applyPanel();
        return true;
    }

    public void goingToBack() throws EWizardException
    {
        applyPanel();
    }

    private void applyPanel() throws EWizardException
    {
        if (panel != null && panel.applyChanges()) {
            host.setChangesMade();
        }
    }

    public void goingToFinish() throws EWizardException
    {
        host.pageFinished(this);
    }

    public void initialize(EWizard wiz) throws EWizardException
    {
        super.initialize(wiz);
    }
}
