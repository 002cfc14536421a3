/*
 * Holds tabular result data in memory and serves it as a result provider. Constructors take
 * per-column arrays, or ready-made descriptors, and turn them into rows of a
 * GenericFiperResultSet. The ResultRequest is built either from defaults or by copying the parent
 * provider's request. Row additions and setAllValues write straight to that result set and then
 * fire a result event carrying a row count, and snapshots are clones of it. Questions about data
 * sets, filters, completeness, model changes and jobs go to the parent provider when there is one;
 * getDataSet and getResultsDataFilter first climb past every GenericResultProvider ancestor.
 */
package com.elranex.sdk.frapi;

import com.elranex.common.i18n.IString;
import com.elranex.common.utils.DoubleArrayList;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.model.path.DtComponentPathDescriptor;
import com.elranex.sdk.model.path.PathDescriptor;
import com.elranex.sdk.model.path.RuntimePathDescriptor;
import com.elranex.sdk.pse.PSEException;
import com.elranex.sdk.pse.SysPSE;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.Value;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class GenericResultProvider extends AbstractResultProvider {

    private static final transient Class CLASS =
            GenericResultProvider.class;

    private List variableDescriptorList;

    private GenericFiperResultSet resultSet;

    private ResultRequest resultRequest;

    private ResultProvider parentResultProvider;

    /**
     * Counter shared by all instances; each construction raises it by one, and the new value
     * becomes that provider's instance number.
     */
    private static int gInstance;
    private int instance = ++gInstance;

    /**
     * Builds a label from the instance number and the row count. For example, instance 3 holding 5
     * rows gives "GenericResultProvider-3: 5 Rows", and zero rows gives "Empty".
     */
    @Override
    public String toString() {
    	int size = 0;
    	if (resultSet != null) {
    		try {
    			// Any failure while counting rows is swallowed and leaves size at 0, so toString
    			// reports "Empty" rather than throwing.
    			size = resultSet.getNumRows();
    		}
    		catch (Throwable t) {
    		}
    	}
        return "GenericResultProvider-" + instance +
        ": " + (size == 0 ? "Empty":Integer.toString(size) + " Rows");
    }

    /**
     * Builds a standalone provider with no parent. The result set is created first, then a request
     * with an empty job list, a component descriptor (supplied or a placeholder) and the current
     * user id.
     */
    public GenericResultProvider(List varDesList,
                                 ComponentDescriptor componentDescriptor,
                                 String modelId,
                                 String modelName,
                                 String runtimePath)
            throws ResultException {
        // Runs before anything else, so a null runtimePath fails construction here. It also
        // creates the empty result set that later addRow calls write into.
        setVariableList(varDesList, runtimePath);

        // An empty job id list makes isProvidingDataForJobs return false until provideDataForJobs
        // installs real job ids.
        JobRetrievalDescriptor jobDescriptor =
                new JobRetrievalDescriptor(new ArrayList());

        try {
            if (componentDescriptor == null) {
                // When no component descriptor is given, a placeholder is made. It has an empty
                // eval type filter, a path named with the localized "Unknown" text, a non-process
                // flag and a one-element single-run array, which defaults to false.
                int[] evalTypeFilter = {};
                PathDescriptor pathDescriptor =
                        new PathDescriptor(ResMgr.getMessage(CLASS, 22226, "Unknown"));
                String componentId = "Sample-compId";
                boolean isProcessComponent = false;
                boolean[] singleRunArray = new boolean[1];

                componentDescriptor = new ComponentDescriptor(isProcessComponent, componentId, pathDescriptor,
                        varDesList, evalTypeFilter, singleRunArray);
            }
        }
        catch (Exception err) {
            throw new ResultException(err);
        }

        String userId;

        try {
            // The user id for the request comes from the system PSE; a PSEException is rethrown
            // wrapped in a ResultException.
            userId = SysPSE.getPSE().getUserId();
        }
        catch (PSEException e) {
            throw new ResultException(e);
        }

        resultRequest = new ResultRequest(jobDescriptor,
                componentDescriptor,
                modelId,
                modelName,
                userId);
    }

    public GenericResultProvider(List varDesList,
                                 String runtimePath)
            throws ResultException {
        // Delegates with the fixed strings "modelId" and "modelName" and no component descriptor,
        // so the placeholder descriptor is used.
        this(varDesList, null, "modelId", "modelName", runtimePath);
    }

    public GenericResultProvider(List dataList,
                                 String[] colValues,
                                 ResultProvider parentResultProvider,
                                 String runtimePath)
            throws ResultException {
        // No row names, so rows stay unnamed; the next overload also sets showErrors to false.
        this(dataList, colValues, parentResultProvider, null, runtimePath);

    } // private GenericResultProvider(List ...

    public GenericResultProvider(List dataList,
                                 String[] colValues,
                                 ResultProvider parentResultProvider,
                                 String[] rowNames,
                                 String runtimePath)
            throws ResultException {
        this(dataList, colValues, parentResultProvider, rowNames, runtimePath, false);
    }
    public GenericResultProvider(List dataList,
                                 String[] colValues,
                                 ResultProvider parentResultProvider,
                                 String[] rowNames,
                                 String runtimePath,
                                 boolean showErrors)
            throws ResultException {
        // A null type array makes every column default to the Real type.
        this(dataList, colValues, null, parentResultProvider, rowNames, runtimePath, showErrors);
    }

    /**
     * Each name in colValues becomes one column. colTypeStrings, when given, needs at least as
     * many entries as colValues; dataList needs at least that many entries too, and extra entries
     * are ignored.
     */
    public GenericResultProvider(List dataList,
                                 String[] colValues,
                                 String[] colTypeStrings, //can be null for Real
                                 ResultProvider parentResultProvider,
                                 String[] rowNames,
                                 String runtimePath,
                                 boolean showErrors)
            throws ResultException {
    	// Default type for every column when no types are passed, matching the default of the
    	// one-argument GenericVariableDescriptor constructor.
    	if( colTypeStrings == null){ //default the data types to Real
    	    colTypeStrings = new String[colValues.length];
    	    for( int ii = 0; ii < colValues.length; ii++){
    	        colTypeStrings[ii] = "com.elranex.datatype.Real";
    	    }
    	}
        //Create a corresponding VariableDescriptor;
        ArrayList varDesList = new ArrayList();
        for (int i = 0; i < colValues.length; i++) {
            // Each column gets a GenericVariableDescriptor with mode 4, its type string and no
            // eval types.
            varDesList.add(
                    new GenericVariableDescriptor(colValues[i],
                            4,
                            colTypeStrings[i],
                            null));
        }

        init(dataList, varDesList, parentResultProvider, rowNames, runtimePath, showErrors);

    } // private GenericResultProvider(List ...

    public GenericResultProvider(List dataList,
                                 VariableDescriptor[] vds,
                                 ResultProvider parentResultProvider,
                                 String runtimePath)
            throws ResultException {
        this(dataList, vds, parentResultProvider, runtimePath, false);
    }
    public GenericResultProvider(List dataList,
                                 VariableDescriptor[] vds,
                                 ResultProvider parentResultProvider,
                                 String runtimePath, boolean showErrors)
            throws ResultException {
        ArrayList varDescriptorList = new ArrayList();
        // Copies the array into an ArrayList because init stores this list as the provider's
        // variable list and hands it to the result set.
        for (int i = 0; i < vds.length; i++) {
            varDescriptorList.add(vds[i]);
        }

        init(dataList, varDescriptorList, parentResultProvider, null, runtimePath, showErrors);
    }
    public GenericResultProvider(List dataList,
                                 VariableDescriptor[] vds,
                                 ResultProvider parentResultProvider,
                                 String[] rowNames,
                                 String runtimePath, boolean showErrors)
            throws ResultException {
        ArrayList varDescriptorList = new ArrayList();
        for (int i = 0; i < vds.length; i++) {
            varDescriptorList.add(vds[i]);
        }

        init(dataList, varDescriptorList, parentResultProvider, rowNames, runtimePath, showErrors);
    }
    /**
     * A template only through the parent. The parent is cast to AbstractResultProvider, and a
     * provider without a parent is never a template.
     */
    public boolean isTemplate() throws ResultException {
    	if (this.parentResultProvider != null)
    		return ((AbstractResultProvider)this.parentResultProvider).isTemplate();
    	return false;
    }

    // TODO: think about what else should be retrieved from the parent
    // and copied into this new ComponentDescriptor
    private void createDummyComponentDescriptor(List varDesList,
                                                ResultProvider parentResultProvider)
            throws ResultException {

        // Every value is read from the parent's request, so parentResultProvider must not be null
        // on any constructor path that reaches init.
        String userId = parentResultProvider.getResultRequest().getUserId();
        PathDescriptor parentPathDesc =
                parentResultProvider.getResultRequest().
                        getComponentDescriptor().getPathDescriptor();
        String modelId = parentResultProvider.getResultRequest().getModelId();
        String modelName = parentResultProvider.getResultRequest().getModelName();
        boolean subflow = parentResultProvider.getResultRequest().isSubflow();
        boolean isProcessComponent =
                parentResultProvider.getResultRequest().
                        getComponentDescriptor().isProcessComponent();
        String compId = parentResultProvider.getResultRequest().
                getComponentDescriptor().getComponentId();
        JobRetrievalDescriptor jobDescriptor = parentResultProvider.getResultRequest().getJobDescriptor();
        int[] evalTypeFilter = parentResultProvider.getResultRequest().getComponentDescriptor().getEvalTypeFilter();
        boolean[] singleRunArray = parentResultProvider.getResultRequest().getComponentDescriptor().getSingleRunArray();
        int length = parentPathDesc.getNameArray().length;
        // The new component descriptor keeps the parent's process flag, component id, path and
        // filters, but lists this provider's own columns.
        ComponentDescriptor componentDescriptor =
                new ComponentDescriptor(isProcessComponent, compId,
                        parentPathDesc,
                        varDesList, evalTypeFilter, singleRunArray);

        // Unlike the standalone constructor, this request also carries the parent's subflow flag
        // and job descriptor.
        resultRequest = new ResultRequest(jobDescriptor,
                componentDescriptor,
                modelId,
                modelName,
                userId,
                subflow);
    }

    private void init(List columnData,
                      List varDesList,
                      ResultProvider parentResultProvider,
                      String[] rowNames,
                      String runtimePath, boolean showErrors)
            throws ResultException {
        // The request is built before the column data is checked, so a bad data type still leaves
        // resultRequest and parentResultProvider set on the half-built object.
        createDummyComponentDescriptor(varDesList, parentResultProvider);
        this.parentResultProvider = parentResultProvider;

        //Gather the data of each column and find the longest column
        ArrayList dataList = new ArrayList();
        // The row count becomes the length of the longest column. With columns of lengths 3 and 5,
        // five rows are made, and rows 3 and 4 hold null in the first column.
        int numOfRows = 0;
        int[] numerOfCharts = new int[varDesList.size()];
        for( int ii = 0; ii < varDesList.size(); ii++){
            int numInChart = 0; 
            // Entries are matched to descriptors by position.
            Object obj = columnData.get(ii);
            // Value arrays are stored as they are and read back element by element.
            if( obj instanceof Value[]){
                Value chartData[] =(Value[])obj;
                dataList.add(obj);
                numInChart = chartData.length;
            } else {
                // Numeric arrays are wrapped in a DoubleArrayList, so each cell is later read as a
                // double and boxed.
                DoubleArrayList charArrayList = new DoubleArrayList();
                dataList.add(charArrayList);
                if( obj != null && obj instanceof double[]){
                    double chartData[] = (double[])obj;
                    charArrayList.add(chartData);
                    numInChart = chartData.length;
                } else if( obj != null && obj instanceof Double[]){
                    Double chartData[] = (Double[])obj;
					//replace missing values with NaN
					for (int i=0; i<chartData.length; i++) {
						// Null entries are overwritten with NaN inside the caller's own Double
						// array, so the caller sees the change too.
						if (chartData[i] == null) {
							chartData[i] = Double.NaN;
						}
					}
                    numInChart = chartData.length;
                    charArrayList.add(chartData);
                }else if( obj != null && obj instanceof int[]){
                    int chartData[] = (int[])obj;
                    numInChart = chartData.length;
                    charArrayList.add(chartData);
                }else {
                    // A null entry, or any type other than Value[], double[], Double[] or int[],
                    // aborts the build. The message names this class and the offending type, or
                    // "null".
                    throw new ResultException(new IString(CLASS, 45653, "{0} passed unexpected data type {1}",
                          this.getClass().getName(),
                          obj == null ? "null" : obj.getClass().getName()));
                }
            }
            numerOfCharts[ii] = numInChart;
            numOfRows = Math.max(numInChart, numOfRows);
        }

        // Replaces the variable list and installs a fresh empty result set for the rows added
        // below.
        this.setVariableList(varDesList, runtimePath);
        int totalNumVars = varDesList.size();

        for (int i = 0; i < numOfRows; i++) {
            // For each DS can be one of Object[] or double[] depending on above
            Object[] rowData = new Object[totalNumVars];
            for (int k = 0; k < totalNumVars; k++) {
                // A column shorter than the current row index leaves its cell null.
                if( i < numerOfCharts[k]){
                    Object dataChart = dataList.get(k);
                    if( dataChart instanceof Value[]){
                        rowData[k] = ((Value[])dataChart)[i];
                    }else {
                        DoubleArrayList doubleAL = (DoubleArrayList)dataChart;
                        rowData[k] = new Double(doubleAL.get(i));
                    }
                }
            }

            //Add the rowData
            if (rowNames != null) {
                // rowNames must have at least one entry per row. The private addRowImpl methods
                // fire no events, so building the initial rows notifies no listeners.
                addRowImpl(rowData, rowNames[i], showErrors);
            }
            else
                addRowImpl(rowData, showErrors);
        }
    }

    public ResultProvider getParentResultProvider() {
        return parentResultProvider;
    }

    /**
     * Every call discards the previous result set and its rows, replacing them with an empty one
     * for the given descriptors.
     */
    protected void setVariableList(List varDesList, String runtimePath)
            throws ResultException {
        if (runtimePath == null) {
            throw new ResultException(new IString(CLASS, 91762, "defaultRuntimePath must not be null."));
        }
        variableDescriptorList = varDesList;
        resultSet = new GenericFiperResultSet(varDesList, runtimePath);
    }

    public void dispose() throws ResultException {
        // Rows are cleared in both the parent class and the result set before the parent's dispose
        // runs.
        super.clear();
        resultSet.clear();
        super.dispose();
    }

    public void clear() throws ResultException {
        super.clear();
        resultSet.clear();
        // Listeners are told the result now has 0 rows.
        fireResultEvent(0);
    }

    public void addRow(Object[] rowData, boolean showErrors)
            throws ResultException {
        addRowImpl(rowData, showErrors);
        // The event fires only after the row was added, and carries 1 for the single new row.
        fireResultEvent(1);
    }
    private void addRowImpl(Object[] rowData, boolean showErrors)
            throws ResultException {
        resultSet.addRow(rowData, showErrors);
    }

    public void addRow(Object[] rowData, String rowName, boolean showErrors)
            throws ResultException {
        addRowImpl(rowData, rowName, showErrors);
        fireResultEvent(1);
    }
    private void addRowImpl(Object[] rowData, String rowName, boolean showErrors)
            throws ResultException {
        // The result set returns the descriptor of the new row, which is then given its name.
        RowDescriptor rw = resultSet.addRow(rowData, showErrors);
        rw.setRowName(rowName);
    }

    public void addRow(Value[] values, boolean showErrors)
            throws ResultException {
        addRowImpl(values, showErrors);
        fireResultEvent(1);
    }
    private void addRowImpl(Value[] values, boolean showErrors)
            throws ResultException {
        resultSet.addRow(values, showErrors);
    }

    public void setAllValues( Object[][] allValues) throws ResultException{
        // Without a flag, showErrors defaults to false.
        setAllValues(allValues, false);
    }
    public void setAllValues( Object[][] allValues, boolean showErrors) throws ResultException{
        resultSet.setAllValues( allValues, showErrors);
        // The event carries the row count after the replacement, not the number of rows changed.
        fireResultEvent(resultSet.getRowDescriptors().size());
    }

    public void setAllValues( Object[][] allValues, String rowNames[])
          throws ResultException{
        setAllValues(allValues, rowNames, false);
    }
    public void setAllValues( Object[][] allValues, String rowNames[], boolean showErrors)
          throws ResultException{
        resultSet.setAllValues( allValues, showErrors);
        int cnt = 0;
        Iterator rdit = resultSet.getRowDescriptors().iterator();
        while( rdit.hasNext()){
            RowDescriptor rd = (RowDescriptor)rdit.next();
            // Names are assigned in the result set's row order. rowNames needs at least one entry
            // per row, or indexing fails after the values are already stored.
            rd.setRowName(rowNames[cnt]);
            cnt++;
        }
        fireResultEvent(resultSet.getRowDescriptors().size());
    }

    public boolean isComplete() throws ResultException {
        return resultSet.isComplete();
    }

    public void setComplete(boolean value) throws ResultException {
        try {
            // Only the flag change is done under the shared listener mutex. The status event below
            // fires outside it, with a fixed runtime path of "GenericResultProvider" and iteration
            // 0.
            synchronized (addListenerMutex) {
                resultSet.setComplete(value);
            }
            RuntimePathDescriptor rp = new RuntimePathDescriptor(
            		"GenericResultProvider", 0L);
            this.fireResultStatusEvent(null, rp, 
            		1, 
            		null, 0, 0);
        }
        catch (Throwable where) {
            // Any failure, including errors raised by listeners, is rethrown wrapped in a
            // ResultException.
            throw new ResultException(where);
        }
    }

    public FiperResultSet getResultSetSnapShot() throws ResultException{
        // Passes true, so failed rows are kept.
        return getResultSetSnapShot(true);	//don't filter errors
    }
    public FiperResultSet getResultSetSnapShot( boolean showErrors) throws ResultException{
        return getResultSetSnapShot(showErrors, true);
    }
    public FiperResultSet getResultSetSnapShot( boolean showErrors, boolean obeyStrippedDownFilter) throws ResultException{
        // obeyStrippedDownFilter has no effect here; only showErrors reaches the clone.
        return (GenericFiperResultSet)this.resultSet.clone(showErrors);
    }
    public FiperResultSet getResultSetSnapShot( boolean showErrors, boolean showScenarios, boolean obeyStrippedDownFilter) throws ResultException{
        // showScenarios and obeyStrippedDownFilter are dropped as well.
        return this.getResultSetSnapShot(showErrors);
    }
    public FiperResultSet getResultSetSnapShot( ResultSetFilterOptions rsfo) 
    	throws ResultException {
    	
    	// From the filter options, only the include-failed-runs flag is used.
    	return this.getResultSetSnapShot(rsfo.isIncludeFailedRuns());
    }
    public FiperResultSet getResultSetSnapShotUnfiltered() throws ResultException{
        return this.getResultSetSnapShot(true);
    }

    public synchronized void setResultSetSnapShotDataSetFilter( FiperDataSet filterDataSet) throws ResultException{
        // The filter is stored only by a parent. Without one, listeners are only told the
        // structure changed, and getResultSetSnapShotDataSetFilter keeps returning null.
        if( parentResultProvider != null){
            this.parentResultProvider.setResultSetSnapShotDataSetFilter(filterDataSet);
        } else {
            this.fireResultSetStructureChanged();
        }
    }

    public FiperDataSet getResultSetSnapShotDataSetFilter() throws ResultException{
        return (parentResultProvider == null) ?
            null : parentResultProvider.getResultSetSnapShotDataSetFilter();

    }

    public int getResultSize() throws ResultException{
        return resultSet.getNumRows();
    }


    public ResultRequest getResultRequest() throws ResultException {
        return resultRequest;
    }

    public ResultProvider modelChanged( DtComponentPathDescriptor cpd,
                                        VariableDescriptorCorrector vdc)
           throws ResultException{
        // With a parent, the parent's answer is returned, and that may be a provider other than
        // this one; this provider's own request is left unchanged.
        if( parentResultProvider != null)
            return this.parentResultProvider.modelChanged(cpd, vdc);
        ResultRequest newRequest =
           ResultRequest.makeRequestForChangedModel(resultRequest, cpd, vdc);
        resultRequest = newRequest;
      return this;
    }

    public boolean isProvidingDataForJobs() throws ResultException{
        // True once the job descriptor holds at least one job id; the constructors start with
        // none.
        return !resultRequest.getJobDescriptor().getJobIdList().isEmpty();
    }

    public ResultProvider provideDataForJobs(Collection jobIdList,
                                             DtComponentPathDescriptor newComponentDescriptor) throws ResultException {
        // if we have a parent than we just propogate this on up
        // if we de not have a parent than we are responsible for changing the component id's in the 
        // component descriptor
        JobRetrievalDescriptor jobDescriptor;
        ComponentDescriptor componentDescriptor;
        if (parentResultProvider != null)	{			
            // The parent reference is replaced by whatever provider the parent returns. The new
            // job and component descriptors are then copied from that provider's request.
            parentResultProvider = parentResultProvider.provideDataForJobs(jobIdList, newComponentDescriptor);
            jobDescriptor = parentResultProvider.getResultRequest().getJobDescriptor();
            componentDescriptor =
                parentResultProvider.getResultRequest().getComponentDescriptor();
        } else {
            // Without a parent, the job ids are copied into a new list, and a component descriptor
            // is built from the new path with the old variable list and run type filter.
            jobDescriptor = new JobRetrievalDescriptor(new ArrayList(jobIdList));
            ComponentDescriptor oldComponentDescriptor = resultRequest.getComponentDescriptor();
            componentDescriptor =
                new ComponentDescriptor(newComponentDescriptor,
                                    oldComponentDescriptor.getVariableDescriptorList(),
                                    oldComponentDescriptor.getRunTypeFilter());
        }
        // Model id, model name, user id and subflow flag carry over from the previous request.
        resultRequest = new ResultRequest(jobDescriptor,
                                    componentDescriptor,
                                    resultRequest.getModelId(),
                                    resultRequest.getModelName(),
                                    resultRequest.getUserId(),
                                    resultRequest.isSubflow());
        return this;
    }

    public FiperDataSet getDataSet(String rowName, RuntimePathDescriptor rpd ) throws ResultException{
        ResultProvider rp = parentResultProvider;
        // Climbs past every GenericResultProvider ancestor. For the chain this, G1, G2, P, where
        // only P is not generic, P answers; if every ancestor is generic, or there is no parent,
        // the result is null.
        while (rp!=null && rp instanceof GenericResultProvider) {
            rp = ((GenericResultProvider)rp).parentResultProvider;//traverse to the top-most generic rp
        }
        if(rp!=null)
            return rp.getDataSet(rowName, rpd);
        return null;
    }
    public FiperDataSet getDataSet(String rowName, String[] componentIds, long[] iterationNums) throws ResultException{
        ResultProvider rp = parentResultProvider;
        while (rp!=null && rp instanceof GenericResultProvider) {
            rp = ((GenericResultProvider)rp).parentResultProvider;//traverse to the top-most generic rp
        }
        if(rp!=null)
            return rp.getDataSet(rowName, componentIds, iterationNums);
        return null;
    }

    public boolean isDataSetComplete(FiperDataSet fds, boolean ignoreMemberFailures) throws ResultException {
        // Without a parent, any data set counts as complete.
        if (parentResultProvider != null)
            return parentResultProvider.isDataSetComplete(fds, ignoreMemberFailures);
        else
            return true;
    }

    public int getNumExcludedRowDescriptors() throws ResultException {
        // Only a parent can exclude rows, so a provider without one reports 0.
        if (parentResultProvider == null) return 0;
        else return parentResultProvider.getNumExcludedRowDescriptors();
    }
    
    public ResultsDataFilter getResultsDataFilter() throws ResultException {
        ResultProvider rp = parentResultProvider;
        // Same upward climb as getDataSet: the first ancestor that is not a GenericResultProvider
        // supplies the filter, and null is returned when there is none.
        while (rp!=null && rp instanceof GenericResultProvider) {
            rp = ((GenericResultProvider)rp).parentResultProvider;//traverse to the top-most generic rp
        }
        if(rp!=null)
            return rp.getResultsDataFilter();
        return null;
    }

}  //end of GenericResultProvider
