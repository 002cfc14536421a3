package com.elranex.common.gui.visual;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.gui.EWizard;
import com.elranex.sdk.gui.EWizardException;
import com.elranex.sdk.gui.WizardPage;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.model.path.DtComponentPathDescriptor;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.Visual;
import com.elranex.sdk.visual.VisualEditorWizard;
import com.elranex.sdk.visual.VisualWizardDataModel;

import java.awt.Frame;
import java.util.List;

/**
 * The wizard that makes visuals for a component: it hosts the pages of a
 * visual meta-model's editor (a VisualEditorWizard) and shares a
 * VisualWizardDataModel with them. On Finish the editor hands the visuals it
 * made to the data model; getVisuals returns them, and when the wizard was
 * given a visual page they are put on that page of the component.
 * <pre>
 *   VisualWizard wiz = new VisualWizard(frame, new DtComponentPathDescriptor(comp), metaModel);
 *   wiz.getVisualWizardDataModel().setSelectedJobs(jobIds);
 *   wiz.setVPageName("Results");
 *   Visual[] made = wiz.showWizard();
 * </pre>
 */
public class VisualWizard extends EWizard
{
    private static final transient Class CLASS = VisualWizard.class;

    private final VisualWizardDataModelImpl dataModel;
    private final VisualEditorWizard editor;
    private String vPageName;
    private boolean pagesAdded = false;

    /**
     * A wizard for the visuals of a visual meta-model (its editor of type
     * VisualEditorWizard makes the pages).
     */
    public VisualWizard(Frame owner, DtComponentPathDescriptor path, MetaModel visualMetaModel)
        throws EWizardException
    {
        this(owner, path, editorOf(visualMetaModel), visualMetaModel, false, false);
    }

    /**
     * @param editor the pages and the making of the visuals
     * @param visualMetaModel the meta-model of the visuals, may be null
     * @param subflowView true to show the variables of the component's subflow
     * @param templateMode true when the visuals are made for a template and fetch no results
     */
    public VisualWizard(Frame owner, DtComponentPathDescriptor path, VisualEditorWizard editor,
                        MetaModel visualMetaModel, boolean subflowView, boolean templateMode)
        throws EWizardException
    {
        super(owner, true);
        if (editor == null)
            throw new EWizardException(new IString(CLASS, -1, "The visual wizard has no visual editor."));
        this.editor = editor;
        dataModel = new VisualWizardDataModelImpl(path);
        dataModel.setMetaModel(visualMetaModel);
        dataModel.setSuperMetaModel(visualMetaModel);
        dataModel.setIsSubflowView(subflowView);
        dataModel.setTemplateMode(templateMode);
        editor.setTemplateMode(templateMode);
        setDataModel(VisualWizardDataModel.class.getName(), dataModel);
        setTitle(ResMgr.getMessage(CLASS, -1, "New {0} for {1}", dataModel.getSuperMetaModelDisplayName(),
            dataModel.getComponentName()));
    }

    private static VisualEditorWizard editorOf(MetaModel mm) throws EWizardException
    {
        if (mm == null)
            throw new EWizardException(new IString(CLASS, -1, "The visual wizard has no visual meta-model."));
        try
        {
            Object o = mm.getEditorClassInstance(VisualEditorWizard.class);
            if (o == null)
                throw new EWizardException(new IString(CLASS, -1,
                    "The meta-model {0} has no visual editor.", mm.getName()));
            return (VisualEditorWizard) o;
        }
        catch (MetaModelException e)
        {
            throw new EWizardException(e, new IString(CLASS, -1, "Cannot make the visual editor of {0}.", mm.getName()));
        }
    }

    /**
     * Lets the editor build its pages and adds them; the first page is shown.
     * Call after the data model has its jobs. showWizard calls it when needed.
     */
    public synchronized void initPages() throws EWizardException
    {
        if (pagesAdded)
            return;
        pagesAdded = true;
        editor.initialize(this);
        WizardPage[] pages = editor.getPageList();
        addPage(pages);
    }

    /**
     * Shows the (modal) wizard and returns the visuals made; none when cancelled.
     */
    public Visual[] showWizard() throws EWizardException
    {
        initPages();
        pack();
        if (getWidth() < 550 || getHeight() < 450)
            setSize(Math.max(getWidth(), 550), Math.max(getHeight(), 450));
        setVisible(true);
        return isCancelled() ? new Visual[0] : getVisuals();
    }

    /**
     * Finishes the pages (the editor makes the visuals) and puts the visuals on
     * the visual page given by setVPageName, if any.
     */
    public void finish() throws EWizardException
    {
        super.finish();
        if (!isFinished() || isCancelled() || vPageName == null)
            return;
        DtComponent comp = getDtComponent();
        if (comp == null)
            return;
        Visual[] made = getVisuals();
        try
        {
            for (Visual v : made)
            {
                if (!comp.hasVisualOnVPage(vPageName, v))
                    comp.addVisualToVPage(vPageName, v, dataModel.getComponentPathDescriptor());
            }
        }
        catch (DtModelException e)
        {
            throw new EWizardException(e, new IString(CLASS, -1, "Cannot put the new visuals on page \"{0}\".", vPageName));
        }
    }

    public DtComponent getDtComponent()
    {
        return dataModel.getComponent();
    }

    public VisualWizardDataModelImpl getVisualWizardDataModel()
    {
        return dataModel;
    }

    public VisualEditorWizard getVisualEditor()
    {
        return editor;
    }

    /**
     * The visual page of the component the new visuals go on; null keeps them off any page.
     */
    public void setVPageName(String pageName)
    {
        vPageName = pageName;
    }

    public String getVPageName()
    {
        return vPageName;
    }

    /**
     * Sets the jobs whose results the new visuals show.
     */
    public void setSelectedJobs(List jobIds)
    {
        dataModel.setSelectedJobs(jobIds);
        dataModel.setJobList(jobIds);
    }

    public Visual[] getVisuals()
    {
        return dataModel.getVisualList();
    }
}
