package com.elranex.system.sdk.approximation;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.approximation.ApproxPanelStateChangedEvent;
import com.elranex.sdk.approximation.ApproximationWizard;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.gui.EWizard;
import com.elranex.sdk.gui.EWizardException;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.gui.WizardPage;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.model.DtApproximation;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtPlugin;
import com.elranex.sdk.model.DtUtils;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.runtime.ApproximationTechnique;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

/**
 * The wizard that creates or edits an approximation: one page per custom wizard panel of the
 * approximation's technique (technique options, sampling data and method, input ranges, DOE
 * matrix, error analysis, run-time options). The pages edit copies of the approximation's
 * inputs and outputs and the technique's settings; only {@link #applyChanges()} (Finish) writes
 * them into the approximation and its technique plug-in.
 * <pre>
 *   ApproximationWizardImpl wizard = new ApproximationWizardImpl(frame);
 *   wizard.setDtApproximation(component.getActiveApproximation());
 *   if (wizard.showWizard()) ... // the approximation was changed
 * </pre>
 */
public class ApproximationWizardImpl extends EWizard implements ApproximationWizard
{
    private static final transient Class CLASS = ApproximationWizardImpl.class;

    private DtApproximation approximation;

    private AssocList inputs;

    private AssocList outputs;

    private DtPlugin plugin;

    private ApproximationTechnique technique;

    private boolean techniqueChanged = false;

    private boolean changesMade = false;

    private boolean applied = false;

    private Boolean forcedFinishable = null;

    private final List<ApproximationWizardPageImpl> approxPages = new ArrayList<ApproximationWizardPageImpl>();

    /**
     * Creates a modal wizard.
     *
     * @param owner the owner frame, may be null
     */
    public ApproximationWizardImpl(Frame owner)
    {
        super(owner, true);
        setTitle(ResMgr.getMessage(CLASS, 52601, "Approximation"));
    }

    /**
     * Creates a modal wizard.
     *
     * @param owner the owner dialog
     */
    public ApproximationWizardImpl(Dialog owner)
    {
        super(owner, true);
        setTitle(ResMgr.getMessage(CLASS, 52601, "Approximation"));
    }

    /**
     * Sets the approximation to edit and builds the pages of its technique.
     */
    public void setDtApproximation(DtApproximation approx) throws EWizardException
    {
        try {
            for (ApproximationWizardPageImpl p : approxPages) {
                removePage(p);
            }
            approxPages.clear();
            approximation = approx;
            inputs = approx.getInputVariablesCopy();
            outputs = approx.getOutputVariablesCopy();
            plugin = approx.getTechniquePlugin();
            technique = approx.getTechniqueInstance();
            techniqueChanged = false;
            changesMade = false;
            applied = false;
            if (technique == null) {
                throw new EWizardException(new IString(CLASS, 52602,
                    "Approximation \"{0}\" has no technique.", approx.getDisplayName()));
            }
            technique.configure(plugin, approx, inputs, outputs);
            setTitle(ResMgr.getMessage(CLASS, 52603, "Approximation {0} ({1})", approx.getDisplayName(),
                technique.getDisplayName()));
            int n = technique.getNumberOfCustomWizardPanels();
            WizardPage[] pages = new WizardPage[n];
            for (int i = 1; i <= n; i++) {
                ApproximationWizardPageImpl page = new ApproximationWizardPageImpl(this, i);
                page.setDtApproximation(approx, inputs, outputs);
                page.setApproximationTechnique(technique);
                approxPages.add(page);
                pages[i - 1] = page;
            }
            addPage(pages);
        } catch (EWizardException e) {
            throw e;
        } catch (IException e) {
            throw new EWizardException(e, new IString(CLASS, 52604,
                "The wizard cannot edit approximation \"{0}\".", approx.getDisplayName()));
        }
    }

    public DtApproximation getDtApproximation()
    {
        return approximation;
    }

    public AssocList getApproximationInputs()
    {
        return inputs;
    }

    public AssocList getApproximationOutputs()
    {
        return outputs;
    }

    /**
     * @return the technique the pages edit (a new one after a technique selection)
     */
    public ApproximationTechnique getApproximationTechnique()
    {
        return technique;
    }

    /**
     * @return the pages of the technique's panels, in panel order
     */
    public List<ApproximationWizardPageImpl> getApproximationPages()
    {
        return new ArrayList<ApproximationWizardPageImpl>(approxPages);
    }

    /**
     * Writes the changes of the pages into the approximation: the technique stores its settings
     * in the plug-in (a technique chosen in the wizard replaces the approximation's one) and the
     * inputs and outputs replace the approximation's.
     */
    public void applyChanges() throws EWizardException
    {
        try {
            if (techniqueChanged) {
                approximation.setTechniquePlugin(plugin);
                approximation.setTechniqueInstance(technique);
            }
            technique.store(plugin, approximation, inputs, outputs);
            approximation.setInputVariables(inputs);
            approximation.setOutputVariables(outputs);
            technique.configure(plugin, approximation, approximation.getInputVariables(),
                approximation.getOutputVariables());
            inputs = approximation.getInputVariablesCopy();
            outputs = approximation.getOutputVariablesCopy();
            techniqueChanged = false;
            applied = true;
        } catch (IException e) {
            throw new EWizardException(e, new IString(CLASS, 52605,
                "The changes to approximation \"{0}\" could not be applied.", approximation.getDisplayName()));
        }
    }

    /**
     * @return true once the changes were applied
     */
    public boolean isApplied()
    {
        return applied;
    }

    /**
     * Called by the pages when the wizard finishes; after the last one the changes are applied.
     */
    void pageFinished(ApproximationWizardPageImpl page) throws EWizardException
    {
        if (!approxPages.isEmpty() && page == approxPages.get(approxPages.size() - 1)) {
            applyChanges();
        }
    }

    /**
     * Cancels the wizard: the technique forgets the settings the pages made.
     */
    public void cancel() throws EWizardException
    {
        super.cancel();
        discard();
    }

    private void discard()
    {
        if (applied || approximation == null) {
            return;
        }
        try {
            ApproximationTechnique t = approximation.getTechniqueInstance();
            if (t != null) {
                t.configure(approximation.getTechniquePlugin(), approximation, approximation.getInputVariables(),
                    approximation.getOutputVariables());
            }
        } catch (IException e) {
            ExceptionHandler.showError(this, e, new IString(CLASS, 52608, "The wizard could not discard its changes."),
                new IString(CLASS, 52609, "Approximation Wizard"));
        }
    }

    /**
     * Shows the wizard (modal) and waits until it is closed.
     *
     * @return true if it was finished and the changes applied
     */
    public boolean showWizard()
    {
        setVisible(true);
        if (!applied) {
            discard();
        }
        return applied;
    }

    public void setIsFinishable(boolean finishable) throws EWizardException
    {
        forcedFinishable = Boolean.valueOf(finishable);
        updateWizardState();
    }

    /**
     * @return the finish state forced with {@link #setIsFinishable(boolean)}, null if the pages
     *     decide
     */
    Boolean getForcedFinishable()
    {
        return forcedFinishable;
    }

    public boolean isFinishable() throws EWizardException
    {
        if (forcedFinishable != null) {
            return forcedFinishable.booleanValue();
        }
        WizardPage page = getCurrentPage();
        return page != null && page.isFinishable();
    }

    public void setChangesMade() throws EWizardException
    {
        changesMade = true;
    }

    public boolean getChangesMade()
    {
        return changesMade;
    }

    /**
     * A page's panel changed state: the buttons follow it.
     */
    public void panelStateChanged(ApproxPanelStateChangedEvent event)
    {
        try {
            if (event.getChangeType() == ApproxPanelStateChangedEvent.APPROX_STATE_CHANGED) {
                changesMade = true;
            }
            updateWizardState();
        } catch (EWizardException e) {
            ExceptionHandler.showError(this, e, new IString(CLASS, 52610, "The wizard could not follow the panel."),
                new IString(CLASS, 52609, "Approximation Wizard"));
        }
    }

    /**
     * The user chose another technique: the pages go on with a new plug-in of that technique,
     * which takes over the settings of the current one; the approximation gets it on
     * {@link #applyChanges()}.
     */
    public void techniqueSelected(MetaModel mm) throws SDKException
    {
        try {
            if (mm == null || mm.getName().equals(plugin.getMetaModel().getName())) {
                return;
            }
            ApproximationTechnique newTechnique =
                (ApproximationTechnique) mm.getRuntimeClassInstance(ApproximationTechnique.class);
            if (newTechnique == null) {
                throw new SDKException(new IString(CLASS, 52606,
                    "\"{0}\" is not an approximation technique.", mm.getName()));
            }
            DtPlugin newPlugin = DtModelManager.createPlugin(mm, mm.getDisplayName());
            newTechnique.transferData(DtUtils.copyPlugin(plugin), newPlugin);
            newTechnique.configure(newPlugin, approximation, inputs, outputs);
            plugin = newPlugin;
            technique = newTechnique;
            techniqueChanged = true;
            changesMade = true;
            for (ApproximationWizardPageImpl p : approxPages) {
                p.setApproximationTechnique(newTechnique);
            }
            updateWizardState();
        } catch (SDKException e) {
            throw e;
        } catch (IException e) {
            throw new SDKException(e, new IString(CLASS, 52607,
                "Approximation technique \"{0}\" cannot be used.", mm.getName()));
        }
    }
}
