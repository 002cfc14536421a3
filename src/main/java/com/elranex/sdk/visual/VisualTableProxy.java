package com.elranex.sdk.visual;

import com.elranex.sdk.visual.datamodel.TableVisualModel;
import com.elranex.sdk.visual.options.TableVisualOptions;

/**
 * VisualTableFactory creates implementations by class name with Class.forName and newInstance, so
 * each one needs a public no-argument constructor.
 */
public interface VisualTableProxy {
    
    /**
     * Returns the visual proxy's name.
     *
     * @return
     *          The visual proxy's name.
     * @throws VisualException
     */
    public String getName() throws VisualException;
    
    /**
     * Creates a visual table and returns the component to display it.
     * 
     * @param data
     *          The model data to use
     * @param vo
     *          The options specifically for a table
     * @return
     *          The table visual component
     * @throws VisualException
     */
    public VisualComponent createVisualTable(TableVisualModel data, TableVisualOptions vo) throws VisualException;

}
