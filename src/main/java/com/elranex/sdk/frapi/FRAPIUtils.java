package com.elranex.sdk.frapi;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.model.path.DtComponentPathDescriptor;
import com.elranex.sdk.model.path.PathException;
import com.elranex.sdk.model.path.RuntimePathDescriptor;
import com.elranex.sdk.pse.SysPSE;
import com.elranex.sdk.validation.Fixable;
import com.elranex.sdk.validation.PropagateChanges;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.FileValueType;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;
import com.elranex.system.sdk.frapi.AbstractResultRetriever;
import com.elranex.system.sdk.frapi.ResultRetriever;
import com.elranex.system.sdk.frapi.ResultsDataFilterImpl;
import com.elranex.system.sdk.frapi.cache.CachedComponent;
import com.elranex.system.sdk.frapi.cache.ResultCache;
import com.elranex.system.sdk.runtime.RunModel;
import com.elranex.system.sdk.vschema.SchemaException;
import com.elranex.system.sdk.vschema.WorkItemQueryResult;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static helpers for the results API. They filter variable references for queries, sort
 * descriptors, fetch job results for a component and copy them into the model.
 */
public class FRAPIUtils {
    /**
     * Owner class for the IString message keys used in every error this class raises.
     */
    private static final transient Class CLASS = FRAPIUtils.class;

    /**
     * Returns a RowDescriptor List with unique RowDescriptors.
     * @param rvdList List of ResultRow objects.
     * @return List of unique RowDescriptor objects.
     * @throws ResultException
     */
    public static List getUniqueRowDescriptors(List rvdList) throws ResultException {
        // The list keeps first-seen order. The map only answers "seen already?", and its value is
        // the key itself. Equality comes from RowDescriptor equals and hashCode. An empty input
        // gives an empty list, and each element must be a ResultRow.
        List rowDescriptorList = new ArrayList();  // Unique list
        Map rowDescriptorMap = new HashMap();
        for (int i = 0, len = rvdList.size(); i  < len; ++i) {
           RowDescriptor rowDesc = ((ResultRow)rvdList.get(i)).getRowDescriptor();
           if (rowDescriptorMap.get(rowDesc) == null) {
                rowDescriptorList.add(rowDesc);
                rowDescriptorMap.put(rowDesc, rowDesc);
           }
        }
        return rowDescriptorList;
    }

    /* Would be nice to optimize this with Collection.retainAll();, but
    * the step involved with determining if the VariableReferences
    * contain the same variable value makes this inefficient.
    *
    * Note that VariableReference.equals() returns true if the indexes
    * represent the same array elements, even if the indexes are not identical.
    */
    /**
     * Remove VariableReferences that refer to local or non db saveable Variables,
     * to Variables with structure 3 or 4, or to array Variables without indexes.
     * If aggregated queries are not allowed, also remove VariableReferences
     * whose Variable has role 3.
     * @param varRefList A list of VariableReferences.
     * @param allowAggregation True if query can contain aggregated values (e.g. MINIMUM).
     * @return List a filtered list of VariableReferences
     */
    public static List pruneVarRefs4FRAPI(List varRefList, boolean allowAggregation)
            throws ResultException {
        // Input order is kept. Every element must be a VariableReference.
        List filteredList = new ArrayList();
        for (int i = 0, len = varRefList.size(); i < len; ++i) {
            VariableReference varRef = (VariableReference)varRefList.get(i);
            // An array reference whose getIndexes() is null is dropped by filter.
            if (filter(varRef.getVariable(), varRef.getIndexes(), allowAggregation)) {
                filteredList.add(varRef);
            }

        }
        return filteredList;
    }
    /**
     * Precondition:  All Variables are leaf variables (no nested variables).
     * Do not pass any component or array variables to this method.
     * @return true if variable should be used in the query, false otherwise.
     */
    private static boolean filter(Variable var, int[] indexes, boolean allowAggregation)
        throws ResultException {
        // The checks run in a fixed order: role 4, then the DB save flag, then structure, then
        // role 3. Any VariableException becomes a ResultException with its own message.
        int role = -1;
        try {
            role = var.getRole();
        }
        catch (VariableException e) {
            throw new ResultException(e, new IString(CLASS,
                    74057, "filterQueryVarList: unable to get the role of a variable."));
        }
        // Role 4 is rejected whatever allowAggregation says.
        if (role == 4)
            return false;
        boolean val = false;
        try {
            val = var.isSaveToDB();
        }
        catch (VariableException e) {
            throw new ResultException(e, new IString(CLASS,
                    31465, "Error retrieving DB save option from variable."));
        }
        if (!val)
            return false;
        int mode = -1;
        try {
            mode = var.getStructure();
        }
        catch (VariableException e) {
            throw new ResultException(e, new IString(CLASS,
                    6728, "filterQueryVarList: unable to get the structure of a variable."));
        }
        // Structures 3 and 4 are never queried. Structure 2 passes only with indexes. Any other
        // structure passes on to the role check.
        if (mode == 3) {
            return false;
        }
        else if (mode == 2) {
            // Array references are only usable with explicit indexes
            if (indexes == null)
               return false;
        }
        else if (mode == 4)
            return false;
        // With aggregation allowed, role 3 is kept as well.
        if (allowAggregation)
            return true;
        if (role == 3)
            return false;
        return true;
    }

    /* Use to sort a VariableDescriptor List
     * by the metadata properties.    
     */
    private static class VariableDescriptorComparable implements Comparator {
        /**
         * Role decides the order only when both sides are RequestVariableDescriptors. A mixed pair
         * goes straight to compareTo with both flags true.
         */
        public int compare(Object o1, Object o2) {
            VariableDescriptor vd1 = (VariableDescriptor)o1;
            VariableDescriptor vd2 = (VariableDescriptor)o2;
            if (vd1 instanceof RequestVariableDescriptor && 
                    vd2 instanceof RequestVariableDescriptor) {
                RequestVariableDescriptor rvd1 = (RequestVariableDescriptor)vd1;
                RequestVariableDescriptor rvd2 = (RequestVariableDescriptor)vd2;
                int role1 = rvd1.getRole();
                int role2 = rvd2.getRole();
//              Strange way to compare roles but this sorts them
//              in the order we need so we can use one method
//              for all cases.
                int val = role1 - role2;
                if (val != 0)
                    return val;
            }
            try {
                return vd1.compareTo(vd2, true, true);
            }
            catch (ResultException e) {
                // A pair that cannot be compared counts as equal. Collections.sort is stable, so
                // such pairs keep their input order.
                return 0;
            }
        }
        public boolean equals(Object obj) {
            return true;
        }
    }
    
    /**
     * The comparator holds no state, so this one instance serves every sort.
     */
    private static VariableDescriptorComparable comparator =
        new VariableDescriptorComparable();
      
    /**
     * Sort a VariableDescriptor list by using the meta data properties.
     */
    public static void sortUsingMetaData(List vdList) {
        // Sorts in place. The list must be modifiable and hold only VariableDescriptors.
        Collections.sort(vdList, comparator);
    }

	
    /**
     * Adds the given ResultRequest to the monitor for ResultRequests
     * with a local runBoss.
     * @throws ResultException
     */
    public static synchronized void addToLocalRunBossMonitor(ResultRequest rr) throws ResultException {
        // Synchronized on FRAPIUtils.class, so callers reach the monitor cache one at a time.
        ResultRequestMgrCache.addToLocalRunBossMonitor(rr);
    }

    /**
     * Returns a boolean array with one entry, set to false, for each
     * component in the given path.
     * If the user passes an argument of null, a zero length array 
     * is created and returned.
     * @param cp The path descriptor to take the path info from.
     * @return A boolean array with one entry for each component in the path.
     */
    public static boolean[] getSingleRunArray(DtComponentPathDescriptor cp) 
            throws ResultException {
        // A null path returns this zero-length array.
        boolean[] singleRuns = new boolean[0];
        if (cp != null) {
            DtComponent[] path = null;
            try {
                path = cp.getComponentArray();
            } catch (PathException ex) {
                throw new ResultException(ex,
                    new IString(CLASS, 41566, 
                        "Error occured converting DtComponentPathDescriptor "+
                            "object to array."));
            }
            // An empty component array also keeps the zero-length array. Otherwise Java fills
            // every entry with false; a 3-component path gives {false, false, false}.
            if (path.length > singleRuns.length) {
                singleRuns = new boolean[path.length];
            }
        }
        return singleRuns;
    }
    /**
     * Factory way to get an object that implements the ResultDataFilter
     * interface.
     * @param cp The DtComponentPath.
     * @return The ResultsDataFilter object.
     * @throws ResultException
     */
    public static ResultsDataFilter getResultsDataFilter(DtComponentPath cp) throws ResultException {
        return ResultsDataFilterImpl.getResultsDataFilter(cp);
    }
    
    /**
     * This function assigns the final value of the data that is returned for the
     * given component to the given component.  Sizeable array variables are
     * enlarged if the returned data contains elements beyond their current size.
     * @param cp The model component path identifying the parent component at which 
     * the next run component list will be opened.
     * @param jobId A String representing the unique identifier for the job from
     * which the results will be retrieved.  
     * @param comp The GUI component used as parent for error dialogs.
     * @param singleRun True if the propagation changes should be fixed.
     * @throws ResultException
     */
    public static void assignFinalValuesToComponent(DtComponentPath cp, String jobId, 
            final Component comp, boolean singleRun) throws ResultException, 
            VariableException, PathException, DtModelException {
        // The last path element must be a DtComponent. It is read before the try so its name is
        // available for the error message.
        DtComponent dtComp = cp.getLastPathComponent();
        try {
            WorkItemQueryResult result = getFinalValuesForComponent(jobId, cp);
            // A null result leaves the component untouched.
            if (result != null) {
                copyWorkItemQueryResultToComponent(dtComp, result, singleRun, comp);
            }
        }
        catch (SchemaException e) {
            // Only SchemaException is wrapped here. The other declared exceptions propagate as
            // thrown.
            throw new ResultException(e,
                new IString(CLASS, 95864, 
                    "Error getting and assigning final values for component {0}",
                            dtComp.getName()));
        }
    }
    
    /**
     * This function gets a WorkItemQueryResult for the
     * given component.
     * @param cp The model component path identifying the parent component at which 
     * the next run component list will be opened.
     * @param jobId A String representing the unique identifier for the job from
     * which the results will be retrieved.  
     * @return The final values for the queried variables associated with the
     * given component.  Physical data in the form of a byte stream, if
     * requested, is encapsulated by value objects. This may be null.
     * @throws ResultException
     */

    public static WorkItemQueryResult getFinalValuesForComponent(String jobId, 
            DtComponentPath cp) throws ResultException {
        // A new retriever is built for each call, chosen by the jobId prefix.
        ResultRetriever retriever = getRetriever(jobId);
        return retriever.getFinalValuesForComponent(jobId, cp);
    }
    
    /**
     * Returns a map indicating the sizes of the dynamic arrays. 
     * There will be an entry in the map for each variable that
     * corresponds to one that shows up in the resultVariableList,
     * there may be fewer, but there won't be more or different. This
     * does two things: it ensures the sizes are loaded into the local cache
     * on the client machine, and it gets this data and modifies the view data in the
     * variable indicating how much data is available within each array.
     * @param jobId The job for which we want results
     * @param cp The path to the lowest level component for which we want results
     * @param allowAggregation True if query can contain aggregated values.
     * @param ignoreCache True if the cached sizes should not be used first.
     * @return a map indicating the sizes of the dynamic arrays.
     * @throws ResultException
    */
    public static Map<ModelVariableDescriptor, int[]> getDynamicArraySizes(String jobId, DtComponentPath cp, 
            boolean allowAggregation, boolean ignoreCache) 
            throws ResultException {
        Map dynamicVarMap = null;
        try {
            // A null jobId returns null without touching the cache.
            if (jobId == null)
                return null;
            JobRetrievalDescriptor jd = new JobRetrievalDescriptor(jobId);
            DtComponentPathDescriptor cpd =
                new DtComponentPathDescriptor(cp.getPath());
            // The current user's id selects which ResultCache instance is used.
            String owner = SysPSE.getPSE().getUserId();
            DtComponent lowComp = 
                cp.getLastPathComponent();
            DtModelManager mgr = lowComp.getModelManager();
            String path = cpd.getNamePathString();
            String modelId = lowComp.getModelId();
            String modelPath = lowComp.getModelManager().getModelProperties().getModelName();
            List vars =
                lowComp.getParameterList();
            // Flattening lets sizeable arrays inside nested variables be found too.
            vars = 
                   VariableUtil.flattenVariableCollection(vars);
            List varRefs = new ArrayList();
            for (Iterator it = vars.iterator(); it.hasNext();) {
                Variable v = (Variable)it.next();
                if (v instanceof ArrayVariable) {
                    ArrayVariable av = (ArrayVariable)v;
                    if (av.isSizeable()) {
                        // Every index is -1, for example {-1, -1} for a 2-D array, rather than a
                        // real element index.
                        int[] indexes = new int[av.getNumDims()];
                        for (int i = 0; i < indexes.length; ++i) {
                            indexes[i] = -1;
                        }
                        varRefs.add(new VariableReference(v, indexes));
                    }
                }
            }
            List resultVars = 
               AbstractResultRetriever.
                  convertVarRefToVarDesc(varRefs, allowAggregation);
            // Set to null, because this is a legal value, and we
            // don't want to fail to recognize a case where the
            // size may be zero.
            if (vars.size() <= 0) {
                // This tests all flattened parameters, not varRefs. A component with parameters
                // but no sizeable arrays carries on with an empty descriptor list.
                return null;
            }
           // The cache entry is keyed by model id, model name, component path and the aggregation
           // flag.
           CachedComponent cachedComponent = ResultCache.getInstance(owner).getCachedComponent(
                    modelId, modelPath, path, allowAggregation);
            // ignoreCache skips only this first read. The sizes returned still come from the cache
            // read further down.
            if (!ignoreCache) {
                dynamicVarMap =  cachedComponent.getDynamicArraySizes(jobId, resultVars);
            }
            
            // Jobs whose id contains "MEM" never send a request; only the cache can answer for
            // them.
            if (dynamicVarMap == null && jobId.indexOf("MEM") < 0) {
                boolean dbWriteEnabled = true;
                // For a local job the RunModel tells whether
                // data has been written to the database.
                if (jobId.startsWith("LOCAL")) {
                    RunModel runModel = RunModel.getInstance(jobId);
                    // With no RunModel, dbWriteEnabled stays true and the request is sent.
                    if (runModel != null) 
                        dbWriteEnabled = runModel.isDBWriteEnabled();
                }
                // We want to avoid going to the database in the case where
                // no data rows have been flushed to the database
                // for the local job.
                if (dbWriteEnabled) {
                   ResultRequestMgr mgr4JobId =
                       ResultRequestMgrFactory.createInstance(
                           new ResultRequest(jd, cpd, resultVars, owner, allowAggregation));
                   // The results are discarded. The call is made so the sizes land in the cache
                   // that is read next.
                   mgr4JobId.getSynchronousResults();
               }
            }
            
            // The cache is read again whether or not a request ran.
            dynamicVarMap = cachedComponent.getDynamicArraySizes(jobId, resultVars);
            if (dynamicVarMap != null) {
                for (Iterator it = resultVars.iterator(); it.hasNext(); ) {
                    ModelVariableDescriptor vd = (ModelVariableDescriptor)it.next();
                    String maxSize = VariableUtil.indexesToString((int[])
                        dynamicVarMap.get(vd));
                    DtVariable modelVar = 
                        (DtVariable)mgr.getModelElement(vd.getId());
                    // Records the largest index per variable as view data, where later GUI reads
                    // can pick it up.
                    modelVar.setViewData("ESI$Temporary", "MaxSize", maxSize);
                }
            }
            return dynamicVarMap;
        }
        catch (Exception e) {
            // Every exception is wrapped under one message, including runtime ones such as bad
            // casts.
            throw new ResultException(e, new IString(CLASS, 7510,
            "Error determining dynamic array sizes at runtime."));
        }
    }
    
    /**
     * This function assigns the values that is returned for the 
     * given component to the given component.  It handles the various run cycle
     * information for iterative codes.  It also takes in the RuntimePathDescriptor
     * because this function may be called for a subdataset that is not the
     * first subdataset for the given job id, therefore we have to know what
     * subdataset to look for after the current subdataset.
     * Sizeable array variables are enlarged if the returned data contains
     * elements beyond their current size.
     * @param cp The model component path identifying the parent component at which 
     * the next run component list will be opened.
     * @param runtimePathDescriptor Indicates where in the loop we are in 
     * cycle and is assigned to the resultrequestmgr
     * @param jobId A String representing the unique identifier for the job from
     * which the results will be retrieved.  
     * @param comp The GUI component used as parent for error dialogs.
     * @param singleRun True if the propagation changes should be fixed.
     * @throws ResultException
     */
    public static void assignValuesToComponent(DtComponentPath cp, 
        RuntimePathDescriptor runtimePathDescriptor, String jobId, final Component comp,
            boolean singleRun) throws ResultException, VariableException, PathException, 
            DtModelException {
        DtComponent dtComp = cp.getLastPathComponent();
        try {
            // runtimePathDescriptor tells the retriever which subdataset follows the current one.
            WorkItemQueryResult result = getValuesForComponent(jobId, cp, runtimePathDescriptor);
            if (result != null) {
                copyWorkItemQueryResultToComponent(dtComp, result, singleRun, comp);
            }
        }
        catch (SchemaException e) {
            // Uses the same message id and text as the final-values variant.
            throw new ResultException(e,
                new IString(CLASS, 95864, 
                    "Error getting and assigning final values for component {0}",
                            dtComp.getName()));
        }
    }
    
    /**
     * This function gets a WorkItemQueryResult
     * for the given component.  It handles the various run cycle
     * information for iterative codes.  It also takes in the RuntimePathDescriptor
     * because this function may be called for a subdataset that is not the
     * first subdataset for the given job id, therefore we have to know what
     * subdataset to look for after the current subdataset.
     * @param jobId A String representing the unique identifier for the job from
     * which the results will be retrieved.  
     * @param cp The model component path identifying the parent component at which 
     * the next run component list will be opened.
     * @param runtimePathDescriptor Indicates where in the loop we are in 
     * cycle and is assigned to the resultrequestmgr
     * @return The values for the queried variables associated with the
     * given component.  Physical data in the form of a byte stream, if
     * requested, is encapsulated by value objects. This may be null.
     * @throws ResultException
    */

    public static WorkItemQueryResult getValuesForComponent(String jobId, 
            DtComponentPath cp, RuntimePathDescriptor runtimePathDescriptor) 
            throws ResultException {
        ResultRetriever retriever = getRetriever(jobId);
        return retriever.getValuesForComponent(jobId, cp, runtimePathDescriptor);
    }
 
    /**
     * A job is local if the jobId starts with LOCAL_ .
     * @param jobId A String representing the unique identifier for the job from
     * which the results will be retrieved.  
     * @return True if local job, false otherwise.
     */
    private static boolean isLocalJob(String jobId) {
        // The match is case sensitive. A null jobId throws here, and getRetriever turns that into
        // a ResultException.
        if (jobId.startsWith("LOCAL_") ) {
            return true;
        }
        return false;
    }
    
    private static ResultRetriever getRetriever(String jobId) 
            throws ResultException {
        try { 
            Class retrieverClass = null;
            if (isLocalJob(jobId)) {
                // Implementations are loaded by name at runtime, so this class needs neither at
                // compile time.
                retrieverClass = 
                        Class.forName("com.elranex.system.sdk.frapi.ResultRetrieverLcl");

            }
            else {
                retrieverClass = 
                        Class.forName("com.elranex.system.sdk.frapi.ResultRetrieverACS");
            }    
            // newInstance needs a public no-argument constructor.
            return (ResultRetriever)retrieverClass.newInstance();
        } catch (Throwable ex) {
            // Throwable is caught, so a missing class, a failed constructor or a linkage error all
            // surface as ResultException.
            throw new ResultException(ex);
        }
    }
    
    /**
     * This function copies the WorkItemQueryResult to the given component.
     * Sizeable array variables are enlarged if the result contains elements
     * beyond their current size.
     * @param dtComp the DtComponent to copy the work item query results to
     * @param result result object to set on component
     * @param singleRun True if the propagation changes should be fixed.
     * @param comp The GUI component used as parent for error dialogs.
     * @throws SchemaException
     * @throws VariableException
     * @throws DtModelException
     */
    private static void copyWorkItemQueryResultToComponent(DtComponent dtComp, 
                WorkItemQueryResult result, final boolean singleRun,
                    final Component comp) 
                        throws SchemaException, VariableException, DtModelException{
        // Fixables from every variable are collected first, so fixes run only after all values are
        // assigned.
        List propagationList = new ArrayList();
        DtModelManager mgr = dtComp.getModelManager();
        try {
            // All assignments share one transaction. The finally block ends it even when an
            // exception escapes.
            mgr.startTransaction();
            // Process components skip mode 1 entries and other components skip mode 2 entries, but
            // only for role 3 or 4.
            boolean isProcess = dtComp.isInstanceOf("com.elranex.system.component.Process");
            Set foundVars = result.getFoundVariables();
            for (Iterator it = foundVars.iterator(); it.hasNext();) {
                WorkItemQueryResult.VariableIdRef ref = (WorkItemQueryResult.VariableIdRef)it.next();
                          String id = ref.getId();
                          int[] indexes = ref.getIndexes();
                          int mode = ref.getMode();
                          Value value = result.getVariableValue(id, indexes, mode);
                          Variable var = (Variable)mgr.getModelElement(id);
                          // The value tested as role below comes from getMode(), not getRole().
                          int role = var.getMode();
                          if ((role == 3) ||
                                  (role == 4)) {
                              if (isProcess && mode == 1) {
                                  continue;
                              }
                              else if (!isProcess && mode == 2)
                                  continue;
                          }
                          Value varValue = null;       
                          // A scalar takes the whole value and an array takes the element at the
                          // given indexes. Any other variable type is skipped.
                          if (var instanceof ScalarVariable) {
                              ScalarVariable scalarVar = (ScalarVariable)var;
                              varValue = scalarVar.getValueObj();
                          }
                          else if (var instanceof ArrayVariable) {
                               ArrayVariable arrVar = (ArrayVariable)var;
                              if (arrVar.isSizeable()) {
                                  int[] currentDimSize = arrVar.getDimSize();
                                  boolean hasNewDimSize = false;
                                  // indexes must have one entry per dimension. For example, dims
                                  // {3, 4} with indexes {5, 1} grow to {6, 4}.
                                  for (int i = 0; i < indexes.length; ++i) {
                                      if (indexes[i] >= currentDimSize[i]) {
                                          currentDimSize[i] = indexes[i] + 1;
                                          hasNewDimSize = true;
                                      }
                                  }
                                  if(hasNewDimSize) {
                                      // The array is resized before the element is read, so
                                      // getValueObj below finds a slot at these indexes.
                                      arrVar.setDimSize(currentDimSize);
                                      try {
                                          // Already in a transaction; the changes
                                          // are collected and fixed afterwards.
                                          Collection propChanges = 
                                              PropagateChanges.computeChanges((DtVariable)var, 
                                              5, null);
                                          if (propChanges != null) {
                                              PropagateChanges.extractMustPromptForFixables(propChanges);
                                              propagationList.addAll(propChanges);
                                          }
                                      }
                                      catch (Throwable ex) {
                                          // The error is shown to the user, and the loop goes on
                                          // with the next variable.
                                          ExceptionHandler.showSystemError(
                                              comp,
                                              ex,
                                              new IString(CLASS, 29293, 
                                                  "An error occurred while propagating change events."),
                                              new IString(CLASS, 77712, "Propagate Change Error"));
                                      }
                                  }
                                  varValue = arrVar.getValueObj(indexes);
                              }
                              else {
                                  varValue = arrVar.getValueObj(indexes);
                              }
                          }
                          else {
                              continue;
                          }
                          // If File type then reuse old handlermgr and not set the one
                          // from the server cause if doesnt exist we end up getting a dummy
                          // data handler from the metamodel cause we have no plugin for it locally.
                          if (varValue instanceof FileValueType) {
                              // Role 2 file variables are never overwritten.
                              if (role == 2) {
                                  continue;
                              }
                              MetaModel dataHandlerMgr = null;
                              // This cast needs the incoming value to be a FileValueType as well.
                              dataHandlerMgr = ((FileValueType)value).getHandlerType();
                              // if its a dataHandlerFileMgr then we ignore this and continue
                              if (dataHandlerMgr != null && 
                                      dataHandlerMgr.getName().equals("com.elranex.plugin.DataHandlerFileMgr")) {
                                  continue;
                              }
                          }
                          // Copies into the model's existing Value object rather than replacing
                          // it.
                          varValue.assignFrom(value); 
                          try {
                              // In a transaction don't bother with fix yet. Will happen later
                              Collection changes = 
                                  PropagateChanges.computeChanges(
                                      (DtVariable)var, 3, varValue);
                              if (changes != null) {
                                  propagationList.addAll(changes);
                              }
                          }
                          catch (Throwable ex) {
                              // As above, a propagation failure is reported and the remaining
                              // variables are still copied.
                              ExceptionHandler.showSystemError(
                                  comp,
                                  ex,
                                  new IString(CLASS, 29293, 
                                      "An error occurred while propagating change events."),
                                  new IString(CLASS, 77712, "Propagate Change Error"));
                          }
            }
            // Fixes run only for a single run. Otherwise the collected changes are dropped.
            if (singleRun && propagationList != null && propagationList.size() > 0) {
                fixPropogationList(propagationList, comp);
            }
        }
        finally {
            // mgr may be null if getModelManager returned null, in which case startTransaction has
            // already thrown.
            if (mgr != null) {
                try {
                    // A failure here is shown but not rethrown, so an exception already escaping
                    // the try still wins.
                    mgr.endTransaction();
                }
                catch (Throwable ex) {
                    ExceptionHandler.showSystemError(
                        comp,
                        ex,
                        new IString(CLASS, 74813, 
                            "An error occurred while processing events following a model transaction."),
                        new IString(CLASS, 37954, "Transaction Error"));
                }
            }
        }
    }
    
    /**
     * Use when you want to fix the changes but only 
     * after you have made your changes. 
     * @param changes A list of changes.
     */
    private static void fixPropogationList(List changes, Component c) {
        if (changes != null) {
            try {
                // Null entries are skipped. The first fix that throws stops the rest and produces
                // a single error dialog.
                for (Iterator it = changes.iterator(); it.hasNext();) {
                    Fixable fixAction = (Fixable)it.next();
                    if (fixAction != null) {
                        fixAction.fixit();
                    }
                }
            }
            catch (Throwable exp) {
                ExceptionHandler.showSystemError(c, 
                    exp, 
                    new IString(CLASS, 92522, "An error occurred while making propagation changes."),
                    new IString(CLASS, 46929, "Propagation Error"));
            }
        }        
    }
}
