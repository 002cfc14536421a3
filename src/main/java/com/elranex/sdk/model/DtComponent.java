package com.elranex.sdk.model;

import com.elranex.sdk.component.ComponentAPI;
import com.elranex.sdk.component.ComponentEditor;
import com.elranex.sdk.component.ComponentHandler;
import com.elranex.sdk.exception.DtLicenseException;
import com.elranex.sdk.gui.ProgressRange;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.model.path.DtComponentPathDescriptor;
import com.elranex.sdk.validation.ValidationResultList;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.visual.Visual;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * This interface represents a Component in a data transfer model.
 */
public interface DtComponent extends DtExecutable {

  /**
   * No timeout to be used. Use parent's settings instead.
   */
  public static final long TIMEOUT_IGNORED = 0;

  /**
   * Constant property name for missing components
   */
  public final static String MISSING_PROPERTY = "missing component placeholder";

  /**
   * Constant property name for missing plugins
   */
  public final static String MISSING_PLUGIN = "missing plug-in placeholder";

  /**
   * Property name for missing published models
   */
  public final static String MISSING_PUBMODEL = "missing published model placeholder";


  // Affinity Properties
  //
  // Constant property by which components have Affinity Properties
  public final static String AFFINITIES = "affinities";
  // Affinity property names
  public final static String AFFINITY_HOST = "Host";
  /**
   * Keys for individual affinity entries kept under the AFFINITIES property. They are exact
   * mixed-case strings, so lookups should use these constants rather than retyped literals.
   */
  public final static String AFFINITY_OS = "OS";
  public final static String AFFINITY_OSNAME = "OSName";
  public final static String AFFINITY_OSVER = "OSVer";
  public final static String AFFINITY_OSARCH = "OSArch";
  public final static String AFFINITY_OTHERS = "Others";
  /**
   * An empty Group value is expressed by GROUP_NONE, declared below.
   */
  public final static String AFFINITY_GROUP = "Group";
  // Constant property to specify whether component is executable or nonexecutable.
  public final static String IS_COMPONENT_EXECUTABLE = "isExecutable";
  // Constant property to enable runtime variable lookup from result database or not
  public final static String DB_LOOKUP_SUPPORTED = "dbLookupSupported";
  // Constant property to control filtering of the runtime variables saved to result database
  public final static String DB_LOOKUP_FILTER = "dbLookupFilter";
  /**
   * Values for the DB_LOOKUP_FILTER property. They are plain ints rather than an enum, so code
   * reading the property has to handle anything outside 0 to 2 itself. NONE is 0, which is also
   * the default of an uninitialized int field.
   */
  public final static int DBLU_FILTER_NONE = 0;
  public final static int DBLU_FILTER_SUCCESS = 1;
  public final static int DBLU_FILTER_ALL = 2;
  // Constant property to maintain compatibility with Database Lookup solution
  public final static String DB_LOOKUP_COMPATVER = "dbLookupCompatVer";

  // Constant for empty group
  public final static String GROUP_NONE = "";

  // Extended Properties Section
  // Component general primitive properties

  public final static String PROPERTY_WORKING_DIR = "workingdir";

  /**
   * Each constant from here on is a lookup key for a component property. The string value is what
   * gets matched, so changing a string changes which property is read, while the Java constant
   * name can be renamed freely.
   */
  public final static String PROPERTY_KEEP_DIR_TYPE = "keepdirtype";

  public final static String PROPERTY_RETRY = "retry";

  /**
   * Key for the timeout setting. A value equal to TIMEOUT_IGNORED (0) defers to the parent's
   * setting, as that constant describes.
   */
  public final static String PROPERTY_TIMEOUT = "timeout";

  public final static String PROPERTY_DELAY = "delay";

  public final static String PROPERTY_DESCRIPTION = "description";

  public final static String PROPERTY_DRM_SETTINGS = "drmsettings";

  /**
   * The constant name says batch size while the key string is "maxbatchsize", so search for both
   * forms when tracing this property.
   */
  public final static String PROPERTY_MAX_PARALLEL_BATCH = "maxbatchsize";

  /**
   * Key for the estimated number of subflow runs; compare getEstimatedSubflowRuns.
   */
  public final static String PROPERTY_EST_SUBFLOW_RUNS = "estruns";

  /**
   * Unlike the all-lowercase keys above, this key and the ones after it use camel case, and the
   * exact casing is part of the key.
   */
  public final static String PROPERTY_IS_PARALLEL_ENABLED = "isParallelEnabled";

  /**
   * This flag is inverted: true forbids saving parameters to the database and false permits it.
   */
  public final static String PROPERTY_DO_NOT_PERMIT_PARAM_SAVE_TO_DB = "noPermitParamSaveToDB";

  /**
   * Same inverted meaning as the key above, applied to subflow parameters.
   */
  public final static String PROPERTY_DO_NOT_PERMIT_SUBFLOW_PARAM_SAVE_TO_DB = "noPermitSubflowParamSaveToDB";

  /**
   * This is a separate key from "drmsettings" and "preferredDRM".
   */
  public final static String PROPERTY_DRM_MODE = "drmMode";

  public final static String PROPERTY_PREFERRED_DRM = "preferredDRM";


  /*
   * Returns the model object for this component, if any.
   */
  ModelScript getCustomizationScript() throws DtModelException;

  /**
   * Set the model object for this component.
   */
  void setCustomizationScript( ModelScript pScript ) throws DtModelException;

  /**
   * Returns the prologue script for this component.
   */
  Script getPrologue() throws DtModelException;

  /**
   * Sets the prologue script for the component. <code>null</code> may be used to clear the
   * prologue.
   */
  void setPrologue( Script pPrologue ) throws DtModelException;

  /**
   * Sets the prologue script for the component from the given language and code.
   */
  void setPrologue( Script.Language pLanguage, String pCode ) throws DtModelException;

  /**
   * Returns the epilogue script for this component.
   */
  Script getEpilogue() throws DtModelException;

  /**
   * Sets the epilogue script for the component (called after the component run). <code>null</code>
   * may be used to clear the epilogue.
   */
  void setEpilogue( Script pEpilogue ) throws DtModelException;

  /**
   * Sets the epilogue script for the component (called after the component run) from the
   * given language and code.
   */
  void setEpilogue( Script.Language pLanguage, String pCode ) throws DtModelException;

  /**
   * Returns the subflow prologue script for this subflow.
   */
  Script getSubflowPrologue() throws DtModelException;

  /**
   * Sets the subflow prologue script for the subflow (called before subflow run). <code>null</code>
   * may be used to clear the subflow prologue.<br>
   */
  void setSubflowPrologue( Script pSubflowPrologue ) throws DtModelException;

  /**
   * Returns the subflow epilogue script for this subflow.
   */
  Script getSubflowEpilogue() throws DtModelException;

  /**
   * Sets the subflow epilogue script for the subflow (called after the subflow run). <code>null</code>
   * may be used to clear the subflow epilogue.<br>
   */
  void setSubflowEpilogue( Script pSubflowEpilogue ) throws DtModelException;

  //
  // Edit the child nodes
  //
  /**
   * Attach a Component to this Component. Note that components can only be attached inside a
   * Component container (flow or subflow).
   */
  public void addComponent( DtComponent component ) throws DtModelException;

  /**
   * The same as {@link #addComponent} but supporting suppressing of the ComponentAdded event in some specific cases.
   *
   * @param component
   * @param isSubflowMorphing
   * @throws DtModelException
   */
  public void addComponent( DtComponent component, boolean isSubflowMorphing ) throws DtModelException;

  /**
   * Attach a ControlFlow to this component. Note that ControlFlows can only be
   * attached to component containers (flow or subflow).
   */
  public void addControlFlow( DtControlFlow flow ) throws DtModelException;

  /**
   * Attach DataFlow to this Component. Note that DataFlows can only be attached
   * to component containers (flow or subflow).
   */
  public void addDataFlow( DtDataFlow dataflow ) throws DtModelException;

  /**
   * Attach a Parameter to this Component. Parameters can only be located in the
   * context of dataflows in a component container (flow or subflow).
   */
  public void addParameter( DtVariable param ) throws DtModelException;

  /**
   * Attach Subflow Parameter to this Component. Subflow parameters can only be
   * located in the context of subflows.
   */
  public void addSubFlowParameter( DtVariable subparam ) throws DtModelException;

  /**
   * Removes a Component from this Component container. Does not modify any
   * attached flows.
   */
  public void removeComponent( DtComponent component ) throws DtModelException;

  /**
   * Removes a ControlFlow from this Component container.
   */
  public void removeControlFlow( DtControlFlow flow ) throws DtModelException;

  /**
   * Removes a DataFlow from this Component container.
   */
  public void removeDataFlow( DtDataFlow dataflow ) throws DtModelException;

  /**
   * Removes a parameter. This will also delete the connected dataflows. See also
   * {@link #removeParameters}
   */
  public void removeParameter( DtVariable param ) throws DtModelException;

  /**
   * Removes a parameter, identified by its name. This will also delete the connected dataflows.
   */
  public void removeParameter( String paramName ) throws DtModelException;

  /**
   * Removes a parameter, identified by its tag. This will also delete the connected dataflows.
   */
  public void removeParameterByTag( String tag ) throws DtModelException;

  /**
   * Removes all parameters from the list. This will also delete the connected dataflows.
   */
  public void removeParameters( Collection<DtVariable> parameterCollection ) throws DtModelException;

  /**
   * Removes all parameters from the model. This will also delete the connected dataflows.
   */
  public void removeAllParameters() throws DtModelException;

  //
  // Get the child nodes
  //
  /**
   * Returns a List of Component objects residing within this Component.
   */
  public List<DtComponent> getComponentList() throws DtModelException;

  /**
   * Returns the child component with the spcified name in this Component. The name must be unique
   * within this Component.
   */
  public DtComponent getComponent( String componentName ) throws DtModelException;

  /**
   * Returns a List of the DataFlow objects residing within this Component.
   */
  public List<DtDataFlow> getDataFlowList() throws DtModelException;

  /**
   * Returns a List of the ControlFlow objects residing within this Component.
   */
  public List<DtControlFlow> getControlFlowList() throws DtModelException;

  /**
   * Returns a List of the parameter objects residing within this Component's
   * parameter list.
   */
  public List<DtVariable> getParameterList() throws DtModelException;

  /**
   * Returns a VariableCollection of the parameter objects residing within this Component's
   * parameter list.
   */
  public VariableCollection getParameterVarCollection();

  /**
   * Returns an iterator of the immediate child Component objects residing within
   * this Component.
   */
  public Iterator<DtComponent> getComponentIterator() throws DtModelException;

  /**
   * Returns an iterator of all nested child Component objects residing
   * within this Component, including all child subflows.
   */
  public Iterator<DtComponent> getComponentDeepIterator() throws DtModelException;

  /**
   * Returns an iterator of the DataFlow objects residing within this Component.
   */
  public Iterator<DtDataFlow> getDataFlowIterator() throws DtModelException;

  /**
   * Returns an iterator of the ControlFlow objects residing within this
   * Component.
   */
  public Iterator<DtControlFlow> getControlFlowIterator() throws DtModelException;

  /**
   * Returns an iterator of the Parameter objects residing within this
   * Component.
   */
  public Iterator<DtVariable> getParameterIterator() throws DtModelException;

  /**
   * Returns the parameter with the specified name
   */
  public DtVariable getParameter( String name ) throws DtModelException;

  /**
   * Returns the parameter with the spcified tag
   */
  public DtVariable getParameterByTag( String tag ) throws DtModelException;

  /**
   * Returns true if parameter is present in this component
   */
  public boolean hasParameter( String name ) throws DtModelException;

  /**
   * Returns true if parameter is present in this component
   */
  public boolean hasParameterByTag( String tag ) throws DtModelException;

  /**
   * Returns the subflow parameter with the specified name
   */
  public DtVariable getSubFlowParameter( String name ) throws DtModelException;

  /**
   * Returns parameter representing the given subflow parameter(through parameter tag)
   */
  public DtVariable getSubFlowParameterByTag( String tag ) throws DtModelException;

  /**
   * Returns a List of the SubFlowParameter objects residing within this Component.
   */
  public VariableCollection getSubFlowParameterList() throws DtModelException;

  /**
   * Returns true if subflow parameter (with the given name) is variable of this component
   */
  public boolean hasSubFlowParameter( String name ) throws DtModelException;

  /**
   * Returns true if subflow parameter (with the given tag) is variable of this component
   */
  public boolean hasSubFlowParameterByTag( String tag ) throws DtModelException;

  /**
   * Finds a DtVariable by the name passed and roles in which the variable was
   * used. This can return variables from child components of the component if
   * the roles argument so requires.
   */
  @Override
  public DtVariable getVariableInRole( String name, int roles ) throws DtModelException;

  /**
   * Similar to getVariableInRole but with tag name matching.
   */
  @Override
  public DtVariable getVariableInRoleByTag( String tag, int roles ) throws DtModelException;

  /**
   * Returns true if the name passed is a valid variable name in of any of the
   * provided roles (based on roles argument).
   */
  @Override
  public boolean hasVariableInRole( String name, int roles ) throws DtModelException;

  /**
   * Returns true if the tag passed is a valid variable tag in of any of the
   * provided roles (based on roles argument).
   */
  @Override
  public boolean hasVariableInRoleByTag( String tag, int roles ) throws DtModelException;

  /**
   * Returns true if the name passed is a valid name of a Component in this
   * Component.
   */
  public boolean hasComponent( String componentName ) throws DtModelException;

  /**
   * Returns a List of DtComponentPaths that identify paths to the proper
   * Components.
   */
  public List<DtComponentPath> getPathList() throws DtModelException;

  /**
   * Returns the DTM ID assigned to the component by the backend.
   */
  public String getModelId() throws DtModelException;

  /**
   * Returns a DataFlow between two components.
   * <br>
   * When the exact dataflow among components is known, use getDataFlowList(DtVariable, DtVariable).
   * @param fromComponentName
   * @param fromVariableName
   * @param toComponentName
   * @param toVariableName
   * @return
   * @throws DtModelException
   * @throws VariableException
   */
  @Deprecated
  public DtDataFlow getDataFlow( String fromComponentName, String fromVariableName,
                                 String toComponentName, String toVariableName ) throws DtModelException, VariableException;

  /**
   * Returns a ControlFlow between two Components.
   */
  public DtControlFlow getControlFlow( String fromName, String toName ) throws DtModelException;

  /**
   * Returns the ComponentHandler interface for this Component. The
   * ComponentHandler interface allows access to information not represented by
   * methods of the Component interface.
   */
  public ComponentHandler getHandler() throws DtModelException;

  /**
   * Returns the ComponentEditor for this Component. The design client uses the
   * ComponentEditor to access run-time information and the GUI extensions used
   * by a Component.
   */
  public ComponentEditor getEditor() throws DtModelException;

  /**
   * Returns an ComponentEditor for the component. The design client uses the ComponentEditor to
   * access run time information and the GUI extensions used by a component.
   * ProgressRange is the range progesses will be reported to.
   */
  public ComponentEditor getEditor( Class<?> pEditorClass, ProgressRange pProgressRange ) throws DtModelException;

  /**
   * Returns an ComponentEditor for the component. The design client uses the ComponentEditor to
   * access run time information and the GUI extensions used by a component.
   * ProgressRange is the range progesses will be reported to.
   */
  public ComponentEditor getEditor( Class<?> pEditorClass, String pDesignVersionId, ProgressRange pProgressRange ) throws DtModelException;

  /**
   * Returns the ComponentAPI interface for this Component. The
   * ComponentAPI interface allows access to information not represented by
   * methods of the Component interface.
   */
  public ComponentAPI getAPI() throws DtModelException;

  //
  // Surrogate Support
  //
  /**
   * If this component is surrogate: return component that is currently surrogating for, null otherwise.
   *
   * @return
   * @throws DtModelException
   */
  public DtComponent getSurrogateOf() throws DtModelException;

  /**
   * Get list of components that are currently surrogated by this component
   *
   * @return
   * @throws DtModelException
   */
  public ArrayList<DtComponent> getSurrogateList() throws DtModelException;

  //
  // Approximation Support
  //
  /**
   * Returns the currently active approximation for this component.
   */
  public DtApproximation getActiveApproximation() throws DtModelException;

  /**
   * Returns a list of all approximations associated with this component.
   */
  public List<DtApproximation> getApproximationList() throws DtModelException;

  /**
   * Returns the currently active subflow approximation for this component.
   */
  public DtApproximation getActiveSubflowApproximation() throws DtModelException;

  /**
   * Returns a list of all subflow approximations associated with this component.
   */
  public List<DtApproximation> getSubflowApproximationList() throws DtModelException;

  /**
   * Adds Approximation to the component.
   */
  public void addApproximation( DtApproximation approximation ) throws DtModelException;

  /**
   * Removes Approximation from the model.
   */
  public void removeApproximation( DtApproximation approximation ) throws DtModelException;

  /**
   * Removes Subflow Approximation from the model.
   */
  public void removeSubflowApproximation( DtApproximation approximation ) throws DtModelException;

  /**
   * Adds subflow approximation to the component.
   *
   * @param approximation Approximation modeling data of the component in subflows.
   */
  public void addSubflowApproximation( DtApproximation approximation ) throws DtModelException;

  /**
   * Changes the currently active approximation for this component.
   *
   * @param approximation the Approximation object that tobe set as current active approximation
   * @throws DtModelException
   */
  public void setActiveApproximation( DtApproximation approximation ) throws DtModelException;

  /**
   * Changes current active subflow approximation for this component.
   *
   * @param approximation DtApproximation object that indicates the modeling scheme for the subflow components
   * @throws DtModelException
   */
  public void setActiveSubflowApproximation( DtApproximation approximation ) throws DtModelException;

  /**
   * Returns AssocList defined for this component.
   */
  public AssocList buildAssocList( String componentName ) throws DtModelException;

  /**
   * Saves AssocList association (passed) for this component.
   */
  public void storeAssocList( AssocList assoclist ) throws DtModelException;

  /**
   * Returns true if component has association list associated with it or not.
   */
  public boolean hasAssocList( String surrogateKey ) throws DtModelException;

  /**
   * Returns true or false depending on whether or not the approximation object with the given name / key is present or not.
   */
  public boolean hasApproximation( String approximationKey ) throws DtModelException;

  /**
   * Returns true if component is a reference component.
   */
  public boolean isReference() throws DtModelException;

  /**
   * Returns true if component is Process.
   */
  public boolean isProcessComponent() throws DtModelException;

  /**
   * Returns ReferenceLocation info for the component if it is reference.
   */
  public ReferenceLocation getReferenceLocation() throws DtModelException;

  /**
   * Returns Reference root reference component if this component is 'reference'.
   */
  public DtComponent getReferenceRoot() throws DtModelException;

  /**
   * Set ReferenceLocation info for the component.
   */
  public void setReferenceLocation( ReferenceLocation location, ModelInterface model )
      throws DtModelException;

  /**
   * Returns true if the structure is recursively pointing to itself.
   */
  public boolean isCircularReferenceWith( DtComponent root ) throws DtModelException;

  /**
   * Method to checkout license for a component.
   */
  public void licenseCheckout( String feature ) throws DtLicenseException;

  /**
   * Method to checkin license for a component.
   */
  public void licenseCheckin() throws DtLicenseException;

  /**
   * Returns list of DataFlow(s) starting from the fromVar to the toVar.
   */
  public Collection<DtDataFlow> getDataFlowList( DtVariable fromVar, DtVariable toVar ) throws DtModelException;

  /**
   * Returns the dataflows between the two given components.
   * @param from
   * @param to
   * @return
   * @throws DtModelException
   */
  public Collection<DtDataFlow> getDataFlowList( DtComponent from, DtComponent to ) throws DtModelException;

  /**
   * Returns a collection of dataflows which has the given component as the source.
   */
  public Collection<DtDataFlow> getFromDataFlowList( DtComponent fromComp ) throws DtModelException;

  /**
   * Returns dataflows which has the given component as the destination.
   */
  public Collection<DtDataFlow> getToDataFlowList( DtComponent fromComp ) throws DtModelException;

  // Groups support.

  /**
   * Removes the group completely.
   *
   * @param group
   * @throws DtModelException
   */
  public void removeParameterGroup( ParameterGroup group ) throws DtModelException;

  /**
   * Get the list of Parameter Groups, statically defined on the Component.
   *
   * @return
   */
  public List<ParameterGroup> getParameterGroupList();

  /**
   * Returns the default group, if any, for the component.
   * @return
   */
  public ParameterGroup getDefaultParameterGroup();

  /**
   * Returns parameter group, which contains the given parameter.
   * If parameter not found anywhere, returns null.
   *
   * @param parameter Variable, which group we need to find
   * @return Group, which contains the parameter; null if parameter not found anywhere
   */
  public ParameterGroup getParameterGroup( DtVariable parameter );

  // Visual pages related operations

  /**
   * Returns names of all visual pages defined on the component.
   *
   * @return Collection of pages
   */
  public Collection<String> getVPageNames() throws DtModelException;

  /**
   * Checks if the specified page exists.
   *
   * @param pageName Name of the page to check for existence
   * @return True if page exists, false otherwise
   */
  public boolean hasVPage( String pageName ) throws DtModelException;

  /**
   * Adds page to the component.
   *
   * @param pageName Name of the page to be added
   */
  public void addVPage( String pageName ) throws DtModelException;

  /**
   * Deletes page from component.
   *
   * @param pageName Name of the page to delete
   */
  public void removeVPage( String pageName ) throws DtModelException;

  /**
   * Renames page from name oldPageName to newPageName.
   */
  public void renameVPage( String oldPageName, String newPageName ) throws DtModelException;

  /**
   * Moves page with pageName so that it is placed relative to pageBeforeTheMovedPage.
   */
  public void moveVPage( String pageName, String pageBeforeTheMovedPage ) throws DtModelException;

  /**
   * Returns all Visuals associated with given visual page.
   *
   * @param pageName name of the page
   * @return Collection of all associated visuals
   */
  public Collection<Visual> getVisualsOnVPage( String pageName ) throws DtModelException;

  /**
   * Variant of getVisualsOnVPage that takes a path descriptor, matching the path-based
   * addVisualToVPage overload. It lets visuals of a component nested inside subflows be resolved
   * by that component's location.
   */
  public Collection<Visual> getVisualsOnVPage( String pageName, DtComponentPathDescriptor path ) throws DtModelException;

  /**
   * Simply checks if component has given visual on any of its visual pages.
   *
   * @return True if component has given visual, false otherwise.
   */
  public boolean hasVisual( Visual visual ) throws DtModelException;

  /**
   * Searches for visual page where visual is placed.
   *
   * @return Name of the page where visual is placed.
   */
  public String getVPageOfVisual( Visual visual ) throws DtModelException;

  /**
   * Checks if visual exists on given page.
   *
   * @return True if component has this visual on the specified page, false otherwise
   */
  public boolean hasVisualOnVPage( String pageName, Visual visual ) throws DtModelException;

  /**
   * Adds visual to specified page.
   *
   * @param pageName Name of the page to add visual to
   * @param visual   Visual to add
   */
  public void addVisualToVPage( String pageName, Visual visual ) throws DtModelException;

  /**
   * Adds visual to component at the specified path using path information specified to resolve
   * where that component exist within potentially complex subflow nestings.
   *
   * @param pageName  Name of page
   * @param visual    Visual element to be added
   * @param path      Path info to the component that the visual is associated to
   * @throws DtModelException
   */
  public void addVisualToVPage( String pageName, Visual visual, DtComponentPathDescriptor path ) throws DtModelException;

  /**
   * Removes visual from specified page.
   */
  public void removeVisualFromVPage( String pageName, Visual visual ) throws DtModelException;

  /**
   * Selects given visual on given page.
   */
  public void selectVisualOnVPage( String pageName, Visual visual ) throws DtModelException;

  /**
   * Returns number of estimated subflow runs.
   */
  public int getEstimatedSubflowRuns() throws DtModelException;

  /**
   * Returns number of components and the number of leaf components.
   */
  public ContentsSummary getComponentContentsSummary() throws DtModelException, VariableException;

  /**
   * Scans the specified file and applies effective descriptions to variables
   * in the model.
   *
   * @param aFile The parameter file to utilize for descriptions.
   * @param aFilePathList Specifies a list of files that the parameter descriptions
   *                      need to be constructed from.
   * @param setMissingUnitsAsDimensionless if true, variables without unit information are set as dimensionless.
   * @param aValidate Indicates if the method shall validate the file against the model.
   */
  public ValidationResultList setParameterInfo( File aFile,
                                                List<String> aFilePathList,
                                                boolean setMissingUnitsAsDimensionless,
                                                boolean aValidate )
      throws DtModelException;

  /**
   * Returns variables reserved by the framework.
   */
  public Collection<String> getFrameworkUsedParameters();

  /**
   * Interface methods are implicitly public, so this method and getParameterGroupIndex belong to
   * the public contract even without a modifier. Sets the position of the given group among the
   * component's parameter groups.
   */
  void setParameterGroupIndex( ParameterGroup grp, int newIdx ) throws DtModelException;

  /**
   * Reads the position that setParameterGroupIndex writes.
   */
  int getParameterGroupIndex( ParameterGroup grp );
}
