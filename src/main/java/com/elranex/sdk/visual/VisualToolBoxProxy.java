package com.elranex.sdk.visual;

import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.frapi.GenericVariableDescriptor;
import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.frapi.VariableDescriptor;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.model.DtComponent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The Interface VisualToolBoxProxy.
 * 
 *
 */
public interface VisualToolBoxProxy
{
    /**
     * The Constant MODE_ANY.
     */
    public static final int MODE_ANY = 999;
    
    /**
     * Var desc to generic.
     * 
     * @param list the list
     * 
     * @return the array list< generic variable descriptor>
     * 
     * @throws ResultException the result exception
     */
    ArrayList<GenericVariableDescriptor> varDescToGeneric(List<VariableDescriptor> list)
        throws ResultException;
    
    /**
     * Gets the inputs.
     * 
     * @param varList the var list
     * 
     * @return the inputs
     */
    ArrayList<VariableDescriptor> getInputs(List<VariableDescriptor> varList);
    
    /**
     * Gets the names.
     * 
     * @param varList the var list
     * 
     * @return the names
     */
    ArrayList<String> getNames(List<VariableDescriptor> varList);
    
    /**
     * Gets the names.
     * 
     * @param comp the comp
     * 
     * @return the names
     */
    ArrayList<String> getNames(DtComponent comp);
    
    /**
     * Gets the outputs.
     * 
     * @param varList the var list
     * 
     * @return the outputs
     */
    ArrayList<VariableDescriptor> getOutputs(List<VariableDescriptor> varList);
    
    /**
     * Creates the general2 d visual config.
     * 
     * @param name the name
     * @param allVars the all vars
     * @param valuesURI the values uri
     * @param mode the mode
     * @param selectedNames the selected names
     * @param minInputs the min inputs
     * 
     * @return the visual config2 d
     * 
     * @throws VisualException the visual exception
     * @throws ResultException the result exception
     */
    VisualConfig2D createGeneral2DVisualConfig(String name, List<VariableDescriptor> allVars,
        String valuesURI, int mode, Set<String> selectedNames, int minInputs)
        throws VisualException, ResultException;
    
    /**
     * Creates the general2 d visual config.
     * 
     * @param name the name
     * @param allVars the all vars
     * @param valuesURI the values uri
     * @param additionalXFactors the additional x factors
     * 
     * @return the visual config2 d
     * 
     * @throws VisualException the visual exception
     * @throws ResultException the result exception
     */
    VisualConfig2D createGeneral2DVisualConfig(String name, List<VariableDescriptor> allVars,
        String valuesURI, Set<String> additionalXFactors)
        throws VisualException, ResultException;
    
    /**
     * Creates the pareto visual config.
     * 
     * @param name the name
     * @param allVars the all vars
     * @param valuesURI the values uri
     * 
     * @return the visual config2 d
     * 
     * @throws VisualException the visual exception
     * @throws ResultException the result exception
     */
    VisualConfig2D createParetoVisualConfig(String name, List<VariableDescriptor> allVars,
        String valuesURI) throws VisualException, ResultException;
    
    /**
     * Creates the main effects visual config.
     * 
     * @param name the name
     * @param allVars the all vars
     * @param valuesURI the values uri
     * @param additionalXFactors the additional x factors
     * 
     * @return the visual config2 d
     * 
     * @throws VisualException the visual exception
     * @throws ResultException the result exception
     */
    VisualConfig2D createMainEffectsVisualConfig(String name, List<VariableDescriptor> allVars, String valuesURI,
        Set<String> additionalXFactors) throws VisualException, ResultException;
    
    /**
     * Creates the line graph.
     * 
     * @param proxy the proxy
     * @param comp the comp
     * @param eventType the event type
     * @param additionalXFactors the additional x factors
     * 
     * @return the visual component
     * 
     * @throws ResultException the result exception
     * @throws VisualException the visual exception
     * @throws SQLException the SQL exception
     */
    VisualComponent createLineGraph(ResultProvider proxy, DtComponent comp, String eventType,
        Set<String> additionalXFactors) throws ResultException, VisualException, SQLException;
    
    /**
     * Creates the scatter plot2d.
     * 
     * @param proxy the proxy
     * @param comp the comp
     * @param eventType the event type
     * @param additionalXFactors the additional x factors
     * 
     * @return the visual component
     * 
     * @throws ResultException the result exception
     * @throws VisualException the visual exception
     * @throws SQLException the SQL exception
     */
    VisualComponent createScatterPlot2d(ResultProvider proxy, DtComponent comp, String eventType,
        Set<String> additionalXFactors) throws ResultException, VisualException, SQLException;
    
    /**
     * Creates the radar graph.
     * 
     * @param proxy the proxy
     * @param comp the comp
     * @param eventType the event type
     * @param additionalXFactors the additional x factors
     * 
     * @return the visual component
     * 
     * @throws ResultException the result exception
     * @throws VisualException the visual exception
     * @throws SQLException the SQL exception
     */
    VisualComponent createRadarGraph(ResultProvider proxy, DtComponent comp, String eventType,
        Set<String> additionalXFactors) throws ResultException, VisualException, SQLException;
    
    /**
     * Creates the area graph.
     * 
     * @param proxy the proxy
     * @param comp the comp
     * @param eventType the event type
     * @param additionalXFactors the additional x factors
     * 
     * @return the visual component
     * 
     * @throws ResultException the result exception
     * @throws VisualException the visual exception
     * @throws SQLException the SQL exception
     */
    VisualComponent createAreaGraph(ResultProvider proxy, DtComponent comp, String eventType,
        Set<String> additionalXFactors) throws ResultException, VisualException, SQLException;
    
    /**
     * Creates the bar graph.
     * 
     * @param proxy the proxy
     * @param comp the comp
     * @param eventType the event type
     * @param additionalXFactors the additional x factors
     * 
     * @return the visual component
     * 
     * @throws ResultException the result exception
     * @throws VisualException the visual exception
     * @throws SQLException the SQL exception
     */
    VisualComponent createBarGraph(ResultProvider proxy, DtComponent comp, String eventType,
        Set<String> additionalXFactors) throws ResultException, VisualException, SQLException;
    
    /**
     * Creates the correlation graph.
     * 
     * @param proxy the proxy
     * @param comp the comp
     * @param additionalXFactors the additional x factors
     * 
     * @return the visual component
     * 
     * @throws ResultException the result exception
     * @throws VisualException the visual exception
     * @throws SQLException the SQL exception
     */
    VisualComponent createCorrelationGraph(ResultProvider proxy, DtComponent comp,
        Set<String> additionalXFactors) throws ResultException, VisualException, SQLException;
    
    /**
     * Creates the pie graph.
     * 
     * @param proxy the proxy
     * @param comp the comp
     * @param eventType the event type
     * @param additionalXFactors the additional x factors
     * 
     * @return the visual component
     * 
     * @throws ResultException the result exception
     * @throws VisualException the visual exception
     * @throws SQLException the SQL exception
     */
    VisualComponent createPieGraph(ResultProvider proxy, DtComponent comp, String eventType,
        Set<String> additionalXFactors) throws ResultException, VisualException, SQLException;
    
    /**
     * Creates the parallel coord graph.
     * 
     * @param proxy the proxy
     * @param comp the comp
     * @param eventType the event type
     * @param additionalXFactors the additional x factors
     * 
     * @return the visual component
     * 
     * @throws ResultException the result exception
     * @throws VisualException the visual exception
     * @throws SQLException the SQL exception
     */
    VisualComponent createParallelCoordGraph(ResultProvider proxy, DtComponent comp,
        String eventType, Set<String> additionalXFactors)
        throws ResultException, VisualException, SQLException;
    
    /**
     * Creates the frequency graph.
     * 
     * @param proxy the proxy
     * @param comp the comp
     * @param additionalXFactors the additional x factors
     * 
     * @return the visual component
     * 
     * @throws ResultException the result exception
     * @throws VisualException the visual exception
     * @throws SQLException the SQL exception
     */
    VisualComponent createFrequencyGraph(ResultProvider proxy, DtComponent comp,
        Set<String> additionalXFactors) throws ResultException, VisualException, SQLException;
    
    /**
     * Creates the sequential line graph.
     * 
     * @param proxy the proxy
     * @param comp the comp
     * @param eventType the event type
     * @param additionalXFactors the additional x factors
     * 
     * @return the visual component
     * 
     * @throws ResultException the result exception
     * @throws VisualException the visual exception
     * @throws SQLException the SQL exception
     */
    VisualComponent createSequentialLineGraph(ResultProvider proxy, DtComponent comp,
        String eventType, Set<String> additionalXFactors)
        throws ResultException, VisualException, SQLException;
    
    /**
     * Creates the pareto graph.
     * 
     * @param proxy the proxy
     * @param comp the comp
     * @param additionalXFactors the additional x factors
     * 
     * @return the visual component
     * 
     * @throws ResultException the result exception
     * @throws VisualException the visual exception
     * @throws SQLException the SQL exception
     * @throws DesignDriverException the design driver exception
     */
    VisualComponent createParetoGraph(ResultProvider proxy, DtComponent comp,
        String additionalXFactors)
        throws ResultException, VisualException, SQLException, DesignDriverException;
    
    /**
     * Creates the area distribution graph.
     * 
     * @param proxy the proxy
     * @param comp the comp
     * @param eventType the event type
     * @param additionalXFactors the additional x factors
     * 
     * @return the visual component
     * 
     * @throws ResultException the result exception
     * @throws VisualException the visual exception
     * @throws SQLException the SQL exception
     */
    VisualComponent createAreaDistributionGraph(ResultProvider proxy, DtComponent comp,
        String eventType, Set<String> additionalXFactors)
        throws ResultException, VisualException, SQLException;
    
    /**
     * Creates the history graph.
     * 
     * @param proxy the proxy
     * @param comp the comp
     * @param inputs the inputs
     * @param minInputs the min inputs
     * 
     * @return the visual component
     * 
     * @throws ResultException the result exception
     * @throws VisualException the visual exception
     * @throws SQLException the SQL exception
     */
    VisualComponent createHistoryGraph(ResultProvider proxy, DtComponent comp,
        Set<String> inputs, int minInputs)
        throws ResultException, VisualException, SQLException;
    
    /**
     * Creates the history graph.
     * 
     * @param proxy the proxy
     * @param comp the comp
     * @param inputs the inputs
     * 
     * @return the visual component
     * 
     * @throws ResultException the result exception
     * @throws VisualException the visual exception
     * @throws SQLException the SQL exception
     */
    VisualComponent createHistoryGraph(ResultProvider proxy, DtComponent comp,
        Set<String> inputs)
        throws ResultException, VisualException, SQLException;
    
    /**
     * Creates the value graph.
     * 
     * @param proxy the proxy
     * @param comp the comp
     * @param inputs the inputs
     * @param minInputs the min inputs
     * 
     * @return the visual component
     * 
     * @throws ResultException the result exception
     * @throws VisualException the visual exception
     * @throws SQLException the SQL exception
     */
    VisualComponent createValueGraph(ResultProvider proxy, DtComponent comp,
        Set<String> inputs, int minInputs)
        throws ResultException, VisualException, SQLException;
    
    /**
     * Creates the value graph.
     * 
     * @param proxy the proxy
     * @param comp the comp
     * @param inputs the inputs
     * 
     * @return the visual component
     * 
     * @throws ResultException the result exception
     * @throws VisualException the visual exception
     * @throws SQLException the SQL exception
     */
    VisualComponent createValueGraph(ResultProvider proxy, DtComponent comp, Set<String> inputs)
    throws ResultException, VisualException, SQLException;
    
    /**
     * Creates the main effects graph.
     * 
     * @param proxy the proxy
     * @param comp the comp
     * @param eventType the event type
     * @param additionalXFactors the additional x factors
     * 
     * @return the visual component
     * 
     * @throws ResultException the result exception
     * @throws VisualException the visual exception
     * @throws SQLException the SQL exception
     * @throws DesignDriverException the design driver exception
     */
    VisualComponent createMainEffectsGraph(ResultProvider proxy, DtComponent comp,
        String eventType, Set<String> additionalXFactors) throws ResultException, VisualException,
        SQLException, DesignDriverException;
    
    /**
     * Creates the cumulative graph.
     * 
     * @param proxy the proxy
     * @param comp the comp
     * @param eventType the event type
     * @param additionalXFactors the additional x factors
     * 
     * @return the visual component
     * 
     * @throws ResultException the result exception
     * @throws VisualException the visual exception
     * @throws SQLException the SQL exception
     */
    VisualComponent createCumulativeGraph(ResultProvider proxy, DtComponent comp, String eventType,
        Set<String> additionalXFactors)
        throws ResultException, VisualException, SQLException;
    
    /**
     * Creates the six sigma graph.
     * 
     * @param proxy the proxy
     * @param comp the comp
     * @param eventType the event type
     * @param additionalXFactors the additional x factors
     * 
     * @return the visual component
     * 
     * @throws ResultException the result exception
     * @throws VisualException the visual exception
     * @throws SQLException the SQL exception
     */
    VisualComponent createSixSigmaGraph(ResultProvider proxy, DtComponent comp, String eventType,
        Set<String> additionalXFactors)
        throws ResultException, VisualException, SQLException;
    
    /**
     * Creates the scatter plot3 d graph.
     * 
     * @param proxy the proxy
     * @param comp the comp
     * @param eventType the event type
     * @param xName the x name
     * @param yName the y name
     * 
     * @return the visual component
     * 
     * @throws ResultException the result exception
     * @throws VisualException the visual exception
     * @throws SQLException the SQL exception
     */
    VisualComponent createScatterPlot3dGraph(ResultProvider proxy, DtComponent comp,
        String eventType, String xName, String yName)
        throws ResultException, VisualException, SQLException;
    
    /**
     * Creates the contour graph.
     * 
     * @param proxy the proxy
     * @param comp the comp
     * @param eventType the event type
     * @param additionalXFactors the additional x factors
     * 
     * @return the visual component
     * 
     * @throws ResultException the result exception
     * @throws VisualException the visual exception
     * @throws SQLException the SQL exception
     */
    VisualComponent createContourGraph(ResultProvider proxy, DtComponent comp,
        String eventType, Set<String> additionalXFactors)
        throws ResultException, VisualException, SQLException;
    
    /**
     * Creates the surface graph.
     * 
     * @param proxy the proxy
     * @param comp the comp
     * @param eventType the event type
     * @param additionalXFactors the additional x factors
     * 
     * @return the visual component
     * 
     * @throws ResultException the result exception
     * @throws VisualException the visual exception
     * @throws SQLException the SQL exception
     */
    VisualComponent createSurfaceGraph(ResultProvider proxy, DtComponent comp, String eventType,
        Set<String> additionalXFactors)
        throws ResultException, VisualException, SQLException;
    
    /**
     * Creates the probability graph.
     * 
     * @param proxy the proxy
     * @param comp the comp
     * @param eventType the event type
     * 
     * @return the visual component
     * 
     * @throws VisualException the visual exception
     * @throws ResultException the result exception
     * @throws SQLException the SQL exception
     */
    VisualComponent createProbabilityGraph(ResultProvider proxy, DtComponent comp, String eventType)
        throws VisualException, ResultException, SQLException;
}
