package com.elranex.sdk.visual;

import com.elranex.sdk.frapi.ResultRequestMgr;
import com.elranex.sdk.gui.WizardDataModel;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.path.DtComponentPathDescriptor;

import java.util.Collection;
import java.util.List;

/**
 * An extension of WizardDataModel to support translating to and from state objects
 *
 */
public interface VisualWizardDataModel extends WizardDataModel
{
    /**
     * Key Variable that users can use to retrieve the VisualWizardDataModel using the WizardController
     */
    String VISUAL_WIZARD_DATA_MODEL = VisualWizardDataModel.class.getName();
    
    /**
     * Set if the template was loaded in template mode.
     *
     * @param templateMode true for template mode
     */
    void setTemplateMode(boolean templateMode);

    /**
     * Returns true if the template was loaded in template mode.
     * @return true if mode is template mode
     */
    boolean isTemplateMode();
    
    /**
     * Tells if this is a subflow view
     *
     * @param isSubflowView true for subflow view
     */
    void setIsSubflowView(boolean isSubflowView);
    
    /**
     * Returns true if this is a subflow view
     * @return true if this is a subflow view
     */
    boolean isSubflowView();
    
    /**
     * Set the descriptor to indicate which component in which flow is associated with this 
     * WizardDataModel
     * @param pathDescriptor a desriptor for locating the component and flow
     */
    void setComponentPathDescriptor(DtComponentPathDescriptor pathDescriptor);
    
    /**
     * Get the descriptor to indicate which component in which flow is associated with this 
     * WizardDataModel
     * @return pathDescriptor the desriptor for locating the component and flow
     */
    DtComponentPathDescriptor getComponentPathDescriptor();
    
    /**
     * Get the DtComponent in the flow indicated by the DtComponentPathDescriptor
     * @return the DtComponent in the flow indicated by the DtComponentPathDescriptor
     */
    DtComponent getComponent();

    /**
     * Get the name of the DtComponent in the flow indicated by the DtComponentPathDescriptor
     * @return the name of the DtComponent in the flow indicated by the DtComponentPathDescriptor
     */
    String getComponentName();
    
    /**
     * Sets the Super metamodel of the metamodel of this component
     *
     * @param superMetaModel metaModel in .metamodel/ cache dir
     */
    void setSuperMetaModel(MetaModel superMetaModel);

    /**
     * Returns the Super metamodel of the metamodel of this component
     * @return super-metaModel
     */
    MetaModel getSuperMetaModel();

    /**
     * Gets the super-metaModel display name
     *
     * @return super-metaModel display name
     */
    String getSuperMetaModelDisplayName();
    
    /**
     * Set the metaModel for this component
     *
     * @param metaModel metaModel in .metamodel/ cache dir
     */
    void setMetaModel(MetaModel metaModel);

    /**
     * Returns the metamodel of this component
     * @return metaModel metaModel in .metamodel/ cache dir for DtComponent
     */
    MetaModel getMetaModel();

    /**
     * Adds a visual to the collection of visuals managed by this jobFlowInfo
     *
     * @param visual a Visual object describing a visualFactory, viewerInfo, and data query
     */
    void addVisual(Visual visual);

    /**
     * Adds the visuals to the collection of visuals managed by this jobFlowInfo
     *
     * @param visuals an array of Visual objects
     */
    void addVisual(Visual[] visuals);

    /**
     * Adds the visuals to the collection of visuals managed by this jobFlowInfo
     *
     * @param visuals a list of Visual objects
     */
    void addVisual(List visuals);
 
    /**
     * Returns the list of visuals managed by this jobFlowInfo
     * @return array of Visual objects
     */
    Visual[] getVisualList();

    
    /**
     * Create a result request manager from the vars related to these inputs and outputs
     * @param varSelections collection of variable selections
     * 
     * @return a resultRequestMgr that can provide data on the variables
     * @throws VisualException the visual exception
     */
    ResultRequestMgr createResultRequestMgr(Collection varSelections)
        throws VisualException;
    
    /**
     * Create a result request manager from the vars related to these inputs and outputs
     * to be used with characteristic results
     * @param varSelections collection of variable selections
     * 
     * @return a resultRequestMgr for characteristic iterations that can provide data 
     * for these variables
     * @throws VisualException the visual exception
     */
    ResultRequestMgr createSubflowResultRequestMgr(Collection varSelections)
        throws VisualException;
 
    /**
     * Sets the name of the active job
     *
     * @param activeJobName the name of the active job for this subflow, if applicable
     */
    void setActiveJob(String activeJobName);
    
    /**
     * Returns the name of the active job
     * @return the name of the jobName that should be used to query results on this DtComponent
     */
    String getActiveJob();
    
    /**
     * Set the list of all jobs
     * @param jobList the list of all jobsNames
     */
    void setJobList(List jobList);
    
    /**
     * @return the list of all jobsNames in this flowEditor's model
     */
    List getJobList();

    /**
     * Returns the list of jobs that must be queried in order to populate results from 
     * this viewer
     * @return a list of jobNames, or null if no jobs are selected.
     */
    List getSelectedJobs();
    
    /**
     * Sets the list of jobs that must be queried in order to populate results from 
     * this viewer
     * @param selectedJobs a list of jobNames
     */
    void setSelectedJobs(List selectedJobs);
}
