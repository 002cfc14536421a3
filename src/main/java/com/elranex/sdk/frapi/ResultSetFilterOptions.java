package com.elranex.sdk.frapi;

/**
 * Plain mutable holder of result filter flags, with no synchronization. By default all filters are
 * on, failed runs are included and post-processing mode is off.
 */
public class ResultSetFilterOptions {

    /**
     * On the top level this setting defines, whether allow adding of failed runs to filters, in 
     * DoE, Optimization and command line. In case
     * filter does not allow failedRuns, setting this flag will add a warning and then ignore this flag.
     * 
     */
    private boolean includeFailedRuns;
    /**
     * Defines if filters in dataset filter are considered. 
     */
    private boolean useDataSetFilter;
    /**
     * Defines if filters in pareto filter are taken into account.
     */
    private boolean useParetoFilter;
    /**
     * Defines if exclude filters ( either dataset or individual exclude) are used.
     */
    private boolean useExcludeFilter;
    /**
     * Defines if result curves are filtered according to background filter
     */
    private boolean useResultGeneralFilter;    
    
    /**
     * If set, when retrieving results, additional post-processing step can be run
     * in order to change returned result.
     */
    private boolean usePostProcessingFilterMode;    
    
    public ResultSetFilterOptions() {
        // Failed runs are included by default. Turning this off has to be done explicitly.
        includeFailedRuns = true;
        useDataSetFilter = true;
        useParetoFilter = true;
        useExcludeFilter = true;   
        useResultGeneralFilter = true;
        // Post-processing is the only flag that starts as false.
        usePostProcessingFilterMode = false;
    }

    /**
     * @return the includeFailedRuns
     */
    public boolean isIncludeFailedRuns() {
        return includeFailedRuns;
    }

    /**
     * @param includeFailedRuns the includeFailedRuns to set
     */
    public void setIncludeFailedRuns(boolean includeFailedRuns) {
        // Setters only store the value; none of them checks or changes any other flag.
        this.includeFailedRuns = includeFailedRuns;
    }

    /**
     * @return the useDataSetFilter
     */
    public boolean isUseDataSetFilter() {
        return useDataSetFilter;
    }

    /**
     * @param useDataSetFilter the useDataSetFilter to set
     */
    public void setUseDataSetFilter(boolean useDataSetFilter) {
        this.useDataSetFilter = useDataSetFilter;
    }

    /**
     * @return the useParetoFilter
     */
    public boolean isUseParetoFilter() {
        return useParetoFilter;
    }

    /**
     * @param useParetoFilter the useParetoFilter to set
     */
    public void setUseParetoFilter(boolean useParetoFilter) {
        this.useParetoFilter = useParetoFilter;
    }

    /**
     * @return the useExcludeFilter
     */
    public boolean isUseExcludeFilter() {
        return useExcludeFilter;
    }

    /**
     * @param useExcludeFilter the useExcludeFilter to set
     */
    public void setUseExcludeFilter(boolean useExcludeFilter) {
        this.useExcludeFilter = useExcludeFilter;
    }

    /**
     * @return the usePostProcessing mode
     */
    public boolean isUsePostProcessingFilterMode() {
        return usePostProcessingFilterMode;
    }
    /**
     * @param usePostProcessingFilterMode mode
     */
    public void setUsePostProcessingFilterMode(boolean usePostProcessingFilterMode) {
        this.usePostProcessingFilterMode = usePostProcessingFilterMode;
    }    
    

    /**
     * @return the useResultGeneralFilter
     */
    public boolean isUseResultGeneralFilter() {
        return useResultGeneralFilter;
    }

    /**
     * @param useResultGeneralFilter the useResultGeneralFilter to set
     */
    public void setUseResultGeneralFilter(boolean useResultGeneralFilter) {
        this.useResultGeneralFilter = useResultGeneralFilter;
    }

}
