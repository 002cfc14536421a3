/*
 * Base for relation bar graphs: getTitle picks the title from the relation type in the visual
 * options, getPopupMenuItems offers no popup entries, and createVisualUI builds the relation bar
 * model, registers it as the visual's data model and wraps it in a graph component. Outside
 * template mode, createVisualUI also starts a background thread that waits for the result provider
 * to finish and then redraws that component.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualComponent;
import com.elranex.sdk.visual.VisualEvent;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualGraphFactory;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.datamodel.BarGraphVisualModel;
import com.elranex.sdk.visual.datamodel.VisualModelFactory;
import com.elranex.sdk.visual.options.BarGraphVisualOptions;
import com.elranex.sdk.visual.options.RelationBarGraphVisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public abstract class AbstractRelationBarGraph
extends AbstractBarGraph
{
    private static final transient Class	CLASS = AbstractRelationBarGraph.class;
    
    /**
     * Constructs default relation bar graph.
     */
    public AbstractRelationBarGraph(DtComponent comp) throws VisualException
    {
        this(comp, ResMgr.getMessage(CLASS, 95511, "Relation"));
    }
    
    /**
     * Constructs relation bar graph with the given title.
     * 
     * @param comp - DtComponent
     * @param title - String
     */
    protected AbstractRelationBarGraph(DtComponent comp, String title) throws VisualException
    {
        super(comp, title);
    }
       	
    /**
     * Type 0 gives "Correlation Graph", type 1 gives "Effects Graph" and any other value, such as
     * 2, gives "Relation Graph"; if the options are null or not RelationBarGraphVisualOptions, the
     * exception leads to super.getTitle() instead.
     */
    public String getTitle()
    {
        try
        {
            switch(((RelationBarGraphVisualOptions)getVisualOptions()).getRelationType())
            {
                case 0:
                    return ResMgr.getMessage(CLASS, 50207, "Correlation Graph");
                case 1:
                    return ResMgr.getMessage(CLASS, 81921, "Effects Graph");
            }
            return ResMgr.getMessage(CLASS, 53729, "Relation Graph");	        
        }
        catch (Exception exc) { return super.getTitle(); }
    }
    
    public List getPopupMenuItems(VisualEvent evt) throws VisualException
    {
    	// A new empty list is returned on each call, so this graph contributes no popup menu
    	// items.
    	return new ArrayList();
    }
    
    /**
     * Returns visual UI component used by this visual (the chart).
     * 
     * @return VisualComponent
     * @throws VisualException
     */
    protected VisualComponent createVisualUI() 
    throws VisualException
    {
        BarGraphVisualModel labelModel = VisualModelFactory.createRelationBarGraphModel(getResultProvider(), getVisualConfig());
        setVisualDataModel(labelModel);
        
        // The options are cast to BarGraphVisualOptions; options of any other type throw
        // ClassCastException here.
        final VisualComponent newVisComp = VisualGraphFactory
                .createRelationBarGraphModel(labelModel, (BarGraphVisualOptions)getVisualOptions());
        if( !isTemplateMode() )
		{
			// Redraw the chart once all results are complete.
			Thread t = new Thread()
			{
				public void run()
				{
					try
					{
						// Polls once a second; the thread ends only when isComplete returns true
						// or a Throwable, such as an interruption during sleep, stops it, and any
						// such Throwable is swallowed.
						while(!getResultProvider().isComplete())
						{
							Thread.sleep(1000);
						}
						JComponent c = newVisComp.getVisualUI();
						c.invalidate();
						c.validate();
						c.repaint();
					}
					catch (Throwable e)
					{
						// no-op
					}
				}
			};
			t.start();
		}
		
        return newVisComp;        
    }

    protected VisualOptions createVisualOptions() throws VisualException
    {
        return VisualOptionsFactory.createRelationBarGraphOptions();
    }
}
