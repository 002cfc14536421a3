/*
 * Holds what the visual wizard's pages share and turns the job choice into result requests. Pages
 * store the component path, mode flags, meta-models and job lists through setters. getRequestJobs
 * picks the jobs, and both request factories pass them on with the path and the variable
 * selections. Visuals go into one list guarded by the object's lock. Each visual is given the
 * meta-model set at the moment it is added, so setMetaModel has to come before addVisual for a
 * visual to inherit it.
 */
package com.elranex.common.gui.visual;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.frapi.JobRetrievalDescriptor;
import com.elranex.sdk.frapi.ResultRequest;
import com.elranex.sdk.frapi.ResultRequestMgr;
import com.elranex.sdk.frapi.ResultRequestMgrFactory;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.model.path.DtComponentPathDescriptor;
import com.elranex.sdk.pse.SysPSE;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.Visual;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualWizardDataModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * What the visual wizard shares with its pages: the component the visuals are
 * for (and its path), whether the wizard works in subflow view or on a
 * template, the visual meta-model, the jobs whose results the visuals show,
 * and the visuals made on Finish.
 * <p>
 * The result requests of the visuals ask for the selected jobs, else the
 * active job, else (a template) for no job.
 */
public class VisualWizardDataModelImpl implements VisualWizardDataModel
{
    /**
     * Class passed to ResMgr and IString with every message text of this class.
     */
    private static final transient Class CLASS = VisualWizardDataModelImpl.class;

    private boolean templateMode = false;
    private boolean subflowView = false;
    private DtComponentPathDescriptor pathDescriptor;
    private MetaModel superMetaModel;
    private MetaModel metaModel;
    /**
     * Read and written only inside the synchronized addVisual and getVisualList.
     */
    private final List<Visual> visuals = new ArrayList<Visual>();
    private String activeJob;
    /**
     * The setters replace these lists with copies and turn null into an empty list, so neither is
     * null after a setter call.
     */
    private List jobList = new ArrayList();
    private List selectedJobs = new ArrayList();

    public VisualWizardDataModelImpl()
    {
    }

    /**
     * The path may be null here; both request factories then throw VisualException until
     * setComponentPathDescriptor supplies one.
     */
    public VisualWizardDataModelImpl(DtComponentPathDescriptor pathDescriptor)
    {
        this.pathDescriptor = pathDescriptor;
    }

    public void setTemplateMode(boolean templateMode)
    {
        this.templateMode = templateMode;
    }

    public boolean isTemplateMode()
    {
        return templateMode;
    }

    public void setIsSubflowView(boolean isSubflowView)
    {
        subflowView = isSubflowView;
    }

    public boolean isSubflowView()
    {
        return subflowView;
    }

    public void setComponentPathDescriptor(DtComponentPathDescriptor pathDescriptor)
    {
        this.pathDescriptor = pathDescriptor;
    }

    public DtComponentPathDescriptor getComponentPathDescriptor()
    {
        return pathDescriptor;
    }

    /**
     * The last component of the path; null without a path.
     */
    public DtComponent getComponent()
    {
        try
        {
            // Any failure to read the last component is treated like a missing path, so callers
            // only have to test for null.
            return pathDescriptor == null ? null : pathDescriptor.getLastPathComponent();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public String getComponentName()
    {
        DtComponent c = getComponent();
        // The empty string stands for both "no path" and "unreadable path"; the error messages
        // below insert it as the component name.
        if (c == null)
            return "";
        try
        {
            return c.getName();
        }
        catch (DtModelException e)
        {
            return "";
        }
    }

    public void setSuperMetaModel(MetaModel superMetaModel)
    {
        this.superMetaModel = superMetaModel;
    }

    public MetaModel getSuperMetaModel()
    {
        return superMetaModel;
    }

    /**
     * The display name of the super meta-model, else of the meta-model, else "Visual".
     */
    public String getSuperMetaModelDisplayName()
    {
        // The super meta-model wins when both are set. A null or empty display name, or a
        // MetaModelException, falls back to that same model's getName.
        MetaModel mm = superMetaModel != null ? superMetaModel : metaModel;
        if (mm != null)
        {
            try
            {
                String n = mm.getDisplayName();
                if (n != null && n.length() > 0)
                    return n;
            }
            catch (MetaModelException e)
            {
                // the name follows
            }
            return mm.getName();
        }
        // Reached only when neither meta-model has been set.
        return ResMgr.getMessage(CLASS, -1, "Visual");
    }

    public void setMetaModel(MetaModel metaModel)
    {
        this.metaModel = metaModel;
    }

    public MetaModel getMetaModel()
    {
        return metaModel;
    }

    /**
     * Keeps a visual made by the wizard; it is given the wizard's meta-model
     * when it has none.
     */
    public synchronized void addVisual(Visual visual)
    {
        if (visual == null)
            return;
        // Only fills a missing meta-model; a visual that brings its own keeps it. Visuals already
        // added are not updated by a later setMetaModel.
        if (metaModel != null && visual.getMetaModel() == null)
            visual.setMetaModel(metaModel);
        visuals.add(visual);
    }

    /**
     * A null array is ignored; null elements are skipped one by one by addVisual(Visual).
     */
    public void addVisual(Visual[] v)
    {
        if (v != null)
            addVisual(Arrays.asList(v));
    }

    public void addVisual(List v)
    {
        if (v == null)
            return;
        // A non-Visual element throws ClassCastException, and the elements before it stay added.
        // Each element takes the lock separately, so another thread may add in between.
        for (Object o : v)
            addVisual((Visual) o);
    }

    public synchronized Visual[] getVisualList()
    {
        // Returns a snapshot array; visuals added later do not appear in it.
        return visuals.toArray(new Visual[visuals.size()]);
    }

    /**
     * The jobs the result requests ask for.
     */
    public List<String> getRequestJobs()
    {
        List<String> jobs = new ArrayList<String>();
        // Selected jobs take priority over the active job. For example, selected [A, B] with
        // active C gives [A, B]; no selection with active C gives [C]; neither gives an empty
        // list, as for a template. Each entry goes through String.valueOf, so a null element
        // becomes "null".
        if (selectedJobs != null && !selectedJobs.isEmpty())
        {
            for (Object o : selectedJobs)
                jobs.add(String.valueOf(o));
        }
        else if (activeJob != null && activeJob.length() > 0)
        {
            jobs.add(activeJob);
        }
        return jobs;
    }

    /**
     * A result request for the variable descriptors on the component's own runs.
     */
    public ResultRequestMgr createResultRequestMgr(Collection varSelections) throws VisualException
    {
        // Checked first, so a missing component gives a VisualException rather than reaching the
        // factory with a null path.
        checkPath();
        try
        {
            // The selections are copied into a new list before they are handed to the factory.
            return ResultRequestMgrFactory.createInstanceWithVarDesc(getRequestJobs(), pathDescriptor,
                new ArrayList(varSelections));
        }
        catch (ResultException e)
        {
            // The ResultException stays as the cause; the message names the component, or is empty
            // when there is none.
            throw new VisualException(e, new IString(CLASS, -1, "Cannot request the results of \"{0}\".", getComponentName()));
        }
    }

    /**
     * A result request for the variable descriptors on the runs of the
     * component's subflow.
     */
    public ResultRequestMgr createSubflowResultRequestMgr(Collection varSelections) throws VisualException
    {
        checkPath();
        try
        {
            String user;
            try
            {
                // Any exception from the platform lookup falls back to the JVM's user.name
                // property.
                user = SysPSE.getPSE().getUserId();
            }
            catch (Exception e)
            {
                user = System.getProperty("user.name");
            }
            // Unlike createResultRequestMgr, this builds the ResultRequest itself from a job
            // descriptor, the path, the selections and the user, and then lets the factory wrap
            // it.
            ResultRequest request = new ResultRequest(new JobRetrievalDescriptor(getRequestJobs()), pathDescriptor,
                new ArrayList(varSelections), user, true);
            return ResultRequestMgrFactory.createInstance(request);
        }
        catch (ResultException e)
        {
            throw new VisualException(e, new IString(CLASS, -1, "Cannot request the subflow results of \"{0}\".", getComponentName()));
        }
    }

    private void checkPath() throws VisualException
    {
        if (pathDescriptor == null)
            throw new VisualException(new IString(CLASS, -1, "The visual wizard has no component."));
    }

    public void setActiveJob(String activeJobName)
    {
        activeJob = activeJobName;
    }

    public String getActiveJob()
    {
        return activeJob;
    }

    public void setJobList(List jobList)
    {
        // Copies the list, so later changes to the caller's list do not reach this model.
        this.jobList = jobList == null ? new ArrayList() : new ArrayList(jobList);
    }

    public List getJobList()
    {
        // Returns a copy; changing it does not alter the stored job list.
        return new ArrayList(jobList);
    }

    public List getSelectedJobs()
    {
        return new ArrayList(selectedJobs);
    }

    public void setSelectedJobs(List selectedJobs)
    {
        this.selectedJobs = selectedJobs == null ? new ArrayList() : new ArrayList(selectedJobs);
    }
}
