/*
 * Wraps a Task component as a task plan. A task plan is a root task whose workflow runs one active
 * design-plan subflow, and it is linked both ways to an analysis component through string ID
 * properties: 'task plan' on the analysis, and 'analysis task' and 'active task plan' on the root
 * task. Static methods decide whether a component is such a root task or such an analysis and
 * build the wrapper, converting a plain task on first use. They keep one instance per root task in
 * a shared static map and register it as a model event listener. Instance methods edit the active
 * design plan's control flows and parameter mappings. modelChanged keeps parameters, property
 * values, problem info and names in step between the analysis, the root task and the design plan's
 * children.
 */
package com.elranex.sdk.model;

import com.elranex.common.i18n.IString;
import com.elranex.frameworks.designdriver.utils.DesignDriverUtils;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.model.exceptions.DtElementNotFoundException;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.server.Logon;
import com.elranex.sdk.validation.Fixable;
import com.elranex.sdk.validation.PropagateChanges;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.ProblemChangeEvent;
import com.elranex.sdk.vars.ProblemInfo;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;
import com.elranex.system.sdk.model.DtComponentImpl;
import com.elranex.system.sdk.model.DtScalarVariableImpl;
import com.elranex.system.sdk.model.ProblemInfoImpl;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Instances are obtained through getDesignPlan. Each holds the rootTask it wraps plus the
 * bookkeeping state used while handling model events.
 */
public class DtDesignPlan implements DtModelEventListener {
            
    /**
     * Leaves rootTask unset; the static factories in this class use only the one-argument
     * constructor.
     */
    private DtDesignPlan() {
    }
	
    /**
     * Encapsulate a Task in this class
     */
    private DtDesignPlan(DtComponent parentElement) throws DtModelException {
        // task is assigned only in the conversion branch, where it holds the original task that
        // becomes the analysis of the new root task.
        DtComponent task = null;

        // A null or non-Task component is rejected before any model change, because
        // isTaskComponent returns false for both.
        if (!isTaskComponent(parentElement)) {
            throw new DtModelException(new IString(CLASS, 3999, 
                    "Error creating Task Plan - specified component is not a Task component"));
        }                      
               
        // Three cases are checked in order: the component is an analysis already pointing at a
        // root task, it is itself a root task, or it is a plain task converted in place into the
        // analysis of a newly created root task. Any exception in any case is wrapped in a
        // DtModelException carrying the generic creation message.
        try {
            if (isDesignPlanAnalysis(parentElement)) {
                // isDesignPlanAnalysis has already resolved this ID through getRootTaskByID, which
                // may have rewritten it to a fallback root task, so the value read here is the
                // current one.
                ScalarVariable dellId = (ScalarVariable) parentElement.getPropertyByTag(TASK_PLAN_PROPERTY);

                String rootTaskID = dellId.getValueObj().getAsString();
                
                rootTask = (DtComponent) parentElement.getModelManager().getModelElement(rootTaskID);                    
            } else if (isDesignPlan(parentElement)) {
                // an access to an existing Task Plan elt
                rootTask = parentElement;
            } else {
                //  not a TP yet
                // transfer any manually created parent mappings
            	DtModelManager modelMgr = parentElement.getModelManager();
            	// Before conversion, manual mappings stored as view data on each surrogate of
            	// parentElement are carried over. Each key joins a source variable ID and a target
            	// variable ID with '-mapTo-', and the end that is not owned by the surrogate is
            	// collected if it has no mapping in parentElement's subflow yet.
            	ArrayList slist = parentElement.getSurrogateList();
            	Iterator sit = slist.iterator();
            	// addChanges is shared across surrogates but is cleared after each batch is
            	// bubbled up, so each surrogate's variables are handed on only once.
            	HashSet addChanges = new HashSet();
            	while (sit.hasNext()) {
            		DtComponent cmp = (DtComponent) sit.next();
            		// only process surrogate's in the subflow of parentElement
            		if (cmp.getSurrogateOf() == parentElement) {
                		String[] mapKeys = cmp.getViewDataKeys("manual mappings");
                        for (int i = 0; i < mapKeys.length; i++) {
                        	String map = mapKeys[i];
	    		            // For a key 'A-mapTo-B', indx is where the separator starts, so from
	    		            // becomes 'A' and to becomes 'B'. A key without the separator gives
	    		            // indx -1, and substring then throws outside the inner try, which ends
	    		            // up in the outer catch of this constructor.
	    		            int indx = map.indexOf("-mapTo-");
	    		            String from = map.substring(0, indx);
	    		            String to = map.substring(indx + "-mapTo-".length(), map.length());
	    		            DtVariable fromVar = null;
	    		            DtVariable toVar = null;
	    		            try {
			    		        // A lookup or cast failure for either ID drops only this key
			    		        // through the continue below.
			    		        fromVar = (DtVariable) modelMgr.getModelElement(from);
			    		    	toVar = (DtVariable) modelMgr.getModelElement(to);
		                        // The end owned by the surrogate itself is never collected; only
		                        // the opposite end, which lies outside it, is a candidate for
		                        // moving up.
		                        if (fromVar.getParentComponent() == cmp) {
		                        	if (!VariableUtil.isMappedInSubflowOf(parentElement, toVar)) {
		                        		addChanges.add(toVar);
		                        	}
		                        } else if (toVar.getParentComponent() == cmp) {
		                        	if (!VariableUtil.isMappedInSubflowOf(parentElement, fromVar)) {
		                        		addChanges.add(fromVar);
		                        	}
		                        }
	    		            } catch (Exception e) {
	    		            	continue;
	    		            }
                        }
	                    // The surrogate's manual mappings are removed whether or not any of them
	                    // were moved.
	                    cmp.unsetViewData("manual mappings", null);
		                if (addChanges.size() > 0) {
		        			// move these mappings up and broadcast the added parms
	                        ArrayList mpgs = new ArrayList(addChanges);
	                        addChanges.clear();
		           	        // bubbleUpParameters receives its own list because addChanges is
		           	        // cleared just before, ready for the next surrogate.
		           	        DtUtils.bubbleUpParameters(mpgs, true, false);        			                            			        				
		                } 
            		}
            	}
            	
            	MetaModel metaModel = MetaModelManager.instance().lookupMetaModel("com.elranex.component.Task");
                // The new root task uses the same Task meta model as parentElement and takes its
                // name, so both start with equal names, which the rename handling in
                // handleModelEvent keeps equal later. Its fastpath property is only ever switched
                // off below, when parentElement has fastpath false; otherwise it keeps its own
                // value.
                rootTask = DtModelManager.createComponent(metaModel, parentElement.getName());
                
                // transfer the fastPath property

                if (!((ScalarVariable)parentElement.getPropertyByTag(
                		"fastpath")).getValueObj().getAsBoolean()) {
    	            ((ScalarVariable)rootTask.getPropertyByTag("fastpath")).getValueObj().
    	            	setValue(false);	            	
                }
                
                // transfer the affinities property
                
                try {                
		            // Affinities and, if present, preferredDRM are copied onto the root task. Any
		            // failure is logged as a warning and conversion continues.
		            AggregateVariable affinitiesVar = (AggregateVariable) parentElement.getPropertyByTag(
		            		"affinities");
	                rootTask.getPropertyByTag("affinities").assignFrom(affinitiesVar);

		            if (parentElement.hasPropertyByTag("preferredDRM")) {
  	                 	ScalarVariable preferredDRMVar = (ScalarVariable) parentElement.getPropertyByTag("preferredDRM");        		        
  		                rootTask.getPropertyByTag("preferredDRM").assignFrom(preferredDRMVar);                	
		            } 
                } catch (Exception e) {
                	// if anything is wrong with the affinities assignment attempt, should be a non-fatal error
	                SysLog.log(Log.WARNING, e, new IString(CLASS, 79006, "Affinity information could not be assigned to " +
                		"the root task of the Task Plan"));
                }

            	// encapsulate is given rootTask and a one-element list holding parentElement.
            	// After this and makeSubmodel below, rootTask is expected to hold a reference
            	// component, which the loop further down picks up as the analysis reference.
            	ArrayList list = new ArrayList();
            	list.add(parentElement);
               
            	parentElement.getModelManager().encapsulate(rootTask, list);

            	// Parameters are copied from parentElement to rootTask, then parentElement's own
            	// parameters are bubbled up.
            	DtUtils.copyParameters(parentElement, rootTask);
            	
            	// mark all of the new internal parameters as submodelParameters
            	            	
            	DtUtils.bubbleUpParameters(parentElement.getParameterList());
            	
            	// change the types of all the objects in the submodel so that they use the "surrogate" MM's
            	
            	DtUtils.makeSubmodel(parentElement);    
            	
                // find the analysis reference inside the new root task
                
                DtComponent analysisComp = null;            	
                // The first reference component among rootTask's children is taken as the analysis
                // reference; getAnalysisReference uses the same rule as its fallback.
                Iterator it = rootTask.getComponentIterator();
                
                while (it.hasNext() && analysisComp == null) {
                	DtComponent comp = (DtComponent) it.next();
                	if (comp.isReference()) {
                		analysisComp = comp;                		
                	}
                }
                
                task = parentElement;
                                 
                // take the analysis reference out of the root task's flow

                DtControlFlow from = rootTask.getControlFlow(null, analysisComp.getName());
                DtControlFlow to = rootTask.getControlFlow(analysisComp.getName(), null);
                if (from != null) rootTask.removeControlFlow(from);
                if (to != null) rootTask.removeControlFlow(to);

                // set the DP & Analysis properties in each of these
                
                DtScalarVariable analysisProp = getProperty(ANALYSIS_REFERENCE_PROPERTY, "com.elranex.datatype.String");  
                // getProperty creates the 'analysis task' string property on rootTask when
                // missing; it now holds the reference's ID, which is what isDesignPlan checks.
                analysisProp.getValueObj().setValue(analysisComp.getID());

                // The original task gets a 'task plan' property holding rootTask's ID, completing
                // the two-way link that isDesignPlanAnalysis checks.
                DtScalarVariable tpProp = getProperty(task, TASK_PLAN_PROPERTY, "com.elranex.datatype.String");  
                tpProp.getValueObj().setValue(rootTask.getID());

                // The design plan subflow is another Task component, with a child name derived
                // from DESIGNPLAN_TASK_NAME within rootTask.
                DtComponent designPlan = 
                	DtModelManager.createComponent(metaModel, DtUtils.getNewChildComponentName(rootTask, DESIGNPLAN_TASK_NAME));

                // Add the subflow as the first component

                rootTask.addComponent(designPlan);
                // setActiveDesignPlan wires the subflow into rootTask's start and end flows
                // through setSubflow and records its ID in 'active task plan'. It relies on the
                // reference flows having been removed above; otherwise setSubflow would find the
                // reference as the current subflow and swap it out.
                setActiveDesignPlan(designPlan);

                // Now loop on a copy of the surrogates of the analysis reference, removing each one
                // from the analysis before reparenting it

                ArrayList surrogates = (ArrayList) ((ArrayList) analysisComp.getSurrogateList()).clone();

                // The loop runs over a clone because removeSurrogate changes the original list.
                // Process components get their own reference to the analysis and move into the
                // design plan. Every other surrogate becomes a surrogate of rootTask and moves
                // under rootTask's parent, or is detached when rootTask has no parent.
                for (Object surrogate : surrogates) {
                    DtComponent element = (DtComponent) surrogate;

                    // First remove it from the Analysis (changing the parent from analysisComp)
                    ((DtComponentImpl) analysisComp).removeSurrogate(element);

	                DtComponent parent = element.getParentComponent();
                    // get rid of the surrogates parent if it already exists

                    if (parent != null)
	                    ((DtComponentImpl) parent).removeComponent(element, false, false);
                        
                    if (element.isInstanceOf("com.elranex.system.component.Process")) {
                        addReferenceToAnalysis(element);
                        designPlan.addComponent(element);
                    } else {
                        // otherwise make it a surrogate of the new root task
                        ((DtComponentImpl) rootTask).addSurrogate(element);

                        parent = rootTask.getParentComponent();

	                    // move component to the parent tree

	                    if (parent != null) 
	                        parent.addComponent(element);
	                    else
	                        element.setParent(null);        			
                    }    
                }
              }
            
            
        } catch (Exception ex) {
            throw new DtModelException(ex,
                    new IString(CLASS, 66039, "Error creating Task Plan"));
        }
    }
    
    /**
     * Returns the root task this instance wraps; it is also this instance's key in designPlanHash.
     */
    public DtComponent getRootTask() {
    	return rootTask;
    }

    /**
     * Resolves id to a component. If the element is gone, it searches the components that
     * reference analysisComp for one whose parent also has a child named 'Task Plan' or
     * DESIGNPLAN_TASK_NAME. It repoints the analysis's 'task plan' property to that parent's ID
     * and returns the parent. With no match, the original not-found exception is rethrown.
     */
    private static DtComponent getRootTaskByID(DtComponent analysisComp, String id) throws DtModelException {
    	DtModelManager mgr = analysisComp.getModelManager();
    	DtComponent tp = null;
        try {
        	tp = (DtComponent) mgr.getModelElement(id);    				        	
        	return tp;
        } catch (DtElementNotFoundException e) {
        	// check to see if there are any other dependencies on this analysis that have a top level Task Plan
        	// that we can use instead
        	ArrayList refs = new ArrayList(mgr.getReferencesToSubmodel(analysisComp));
        	Iterator it = refs.iterator();
        	// Fallback: if a reference to this analysis has a sibling named "Task Plan" or
        	// DESIGNPLAN_TASK_NAME, the
        	// reference's parent is taken as the root task, and the analysis is repointed at it.
        	while(it.hasNext()) {
        		DtComponent ref = (DtComponent) it.next();
        		DtComponent parent = ref.getParentComponent();
        		if (parent != null) {
            		Iterator cit = parent.getComponentIterator();    		
            		while (cit.hasNext()) {
            			DtComponent cmp = (DtComponent) cit.next();
            			String cmpName = cmp.getName();
				        // Both the literal name and DESIGNPLAN_TASK_NAME, which comes from ResMgr
				        // and may differ from the literal, are accepted.
				        if (cmpName.equals("Task Plan") || cmpName.equals(DESIGNPLAN_TASK_NAME)) {
           					// point the analysis's tp property at this tp
	    			   		try {
	       						((DtScalarVariable) analysisComp.getPropertyByTag(DtDesignPlan.TASK_PLAN_PROPERTY)).getValueObj().setValue(parent.getID());
	    			   			return parent;	    			   			
	    			   		} catch (Exception ex ) {
	    			   			// If the property cannot be rewritten, the original lookup failure
	    			   			// is thrown rather than the rewrite error.
	    			   			throw e;
	    			   		}
	    		        }
    				}        			
        		}
        	}
        	if (tp == null) {
        		throw e;
        	}
        }
        return tp;				
    }
    
    /**
     * Stores the flag in rootTask's 'single run' property, creating it on demand, then swaps
     * rootTask's subflow. True runs the analysis reference directly; false runs the active design
     * plan.
     */
    public void setSingleRun(boolean isSingleRun) throws DtModelException {
        try  {
        	DtScalarVariable singleRunVar = getProperty(SINGLE_RUN_PROPERTY, "com.elranex.datatype.Bool");
        	singleRunVar.getValueObj().setValue(isSingleRun);
        	if (isSingleRun) {
	        	setSubflow(getAnalysisReference());
        	} else {
        		setSubflow(getActiveDesignPlan());
        	}    	         	
        } catch (VariableException e) {
            throw new DtModelException(e, 
            		new IString(CLASS, 49154, "Error setting single run setting"));
        } 
    }
    
    /**
     * Creates the 'single run' property on rootTask if missing, so even a read adds it.
     */
    public boolean isSingleRun() throws DtModelException {
        try  {
        	DtScalarVariable singleRunVar = getProperty(SINGLE_RUN_PROPERTY, "com.elranex.datatype.Bool");
        	return singleRunVar.getValueObj().getAsBoolean();
        } catch (VariableException e) {
            throw new DtModelException(e, 
            		new IString(CLASS, 82478, "Error getting single run setting"));
        } 
    }

    /**
     * Shorthand for a scalar property on rootTask.
     */
    private DtScalarVariable getProperty(String tag, String type) throws DtModelException, VariableException {
		return getProperty(rootTask, tag, type);
    }
    
    /**
     * Returns the scalar property with tag on component, creating a local property of the given
     * type and adding it when absent. An existing property with that tag is cast to
     * DtScalarVariable whatever its type.
     */
    private DtScalarVariable getProperty(DtComponent component, String tag, String type) throws DtModelException, VariableException {
    	DtScalarVariable dellFrom;
        if (!component.hasPropertyByTag(tag)) {
            dellFrom = DtModelManager.createScalarVariableByTag(tag, type, Variable.ROLE_PROPERTY, 
                    Variable.MODE_LOCAL, null, null);
            component.addProperty(dellFrom);        
        } else {
            dellFrom = (DtScalarVariable) component.getPropertyByTag(tag);
        }
        
        return dellFrom;
    }

    /**
     * Makes designPlan the active subflow. If the stored ID already equals its ID, nothing
     * changes; otherwise rootTask's subflow is replaced and the new ID is stored. A null argument
     * switches to single-run mode instead, so the analysis reference runs. All failures are
     * wrapped in a DtModelException.
     */
    protected void setActiveDesignPlan(DtComponent designPlan) throws DtModelException {

    	try {
	        if (designPlan != null) {
				DtScalarVariable dellDesignPlan = getProperty(ACTIVE_DESIGN_PLAN_PROPERTY, "com.elranex.datatype.String");
		        if (designPlan != null) {
			        String id = dellDesignPlan.getValueObj().getAsString();
			        // An empty stored ID, as in a freshly created property, skips both the
			        // comparison and the lookup.
			        if (id.length() > 0) {
				        if (designPlan.getID().equals(id)) {
				        	return;
				        }
	
		                // The previously stored ID must still resolve; otherwise the lookup throws
		                // and the call fails before anything changes.
		                rootTask.getModelManager().getModelElement(id);
		        	}
		        }	    	        			                
		        // The subflow is swapped before the ID is stored, so a failed swap leaves the old
		        // ID in place.
		        setSubflow(designPlan);
	            dellDesignPlan.getValueObj().setValue(designPlan.getID());
	        } else {
	        	setSingleRun(true);
	        }	            
    	} catch (Exception e) {
    		throw new DtModelException(e, new IString(CLASS, 93716, "Error setting active Task Plan"));
    	}
    }

    /**
     * Resolves the 'active task plan' ID on rootTask. An empty ID or a missing model manager gives
     * null. A stale ID falls back to rootTask's child named DESIGNPLAN_TASK_NAME, and the property
     * is rewritten with events switched off, so no listener, including this one, sees that change.
     */
    public DtComponent getActiveDesignPlan() throws DtModelException {
        try {
        	// Get the designPlan from the component by having the property ACTIVE_DESIGN_PLAN
	        DtScalarVariable designPlanVar = getProperty(ACTIVE_DESIGN_PLAN_PROPERTY, "com.elranex.datatype.String");
	        
			String id = designPlanVar.getValueObj().getAsString();
			if (id.length() > 0) {
		        DtModelManager mgr = rootTask.getModelManager();
			
		        try {
				    if (mgr == null) {
				    	return null;
				    }

					return (DtComponent) mgr.getModelElement(id);        	
		        } catch (DtElementNotFoundException e) {
		        	// if the old tp was deleted, then just go with the default one
		        	DtComponent tp = rootTask.getComponent(DESIGNPLAN_TASK_NAME);
		            // then set the active property without firing an event                        				        	
		        	((DtScalarVariableImpl) designPlanVar).setElementEventFireable(false);
		        	designPlanVar.getValueObj().setValue(tp.getID());
		        	((DtScalarVariableImpl) designPlanVar).setElementEventFireable(true);
		            return tp;
		        }        			
	        }
	        
	        return null;
        } catch (Exception e) {
        	throw new DtModelException(e, new IString(CLASS, 79168, "Error getting active Task Plan"));
        }
    }

    
    // set the subflow into the rootTask of the DesignPlan
    
    private void setSubflow (DtComponent designPlan) throws DtModelException {
   	 
        // The current subflow is the target of the first control flow with a null source, that is,
        // the start of rootTask's workflow. With none, designPlan gets fresh start and end flows.
        // A different subflow is replaced by designPlan through changeComponent, and if designPlan
        // is already there nothing happens.
        Iterator it = rootTask.getControlFlowIterator();
        DtComponent currentSubflow = null;
        
        
    	// First, see if there is already a subflow in this task
     
    	while (it.hasNext()) {
    		DtControlFlow cf = (DtControlFlow) it.next();
            	if (cf.getFrom() == null) {
            		currentSubflow = cf.getTo();
                break;
            }
        }
        
        if (currentSubflow == null) {
        	
			// There wasn't an existing subflow, so just hook it into the null-null slot
	
			DtControlFlow from = DtModelManager.createControlFlow(null, designPlan);
			DtControlFlow to = DtModelManager.createControlFlow(designPlan, null);
			
			rootTask.addControlFlow(from);        	 
			rootTask.addControlFlow(to);	        		  
        } else if (currentSubflow != designPlan) {
        	// There was an existing subflow in slot, now replace it with the
        	// new one
            DtUtils.changeComponent(currentSubflow, designPlan, false, false);
	    }                

            
        return;		
    }

    /**
     * True only when the component has a non-empty String 'task plan' property whose ID resolves
     * through getRootTaskByID. Side effects: an unresolvable property is removed, and a fallback
     * resolution rewrites it. So this check can change the model.
     */
    public static boolean isDesignPlanAnalysis(DtComponent element) {
		boolean plan = hasIDProperty(element, TASK_PLAN_PROPERTY);   

		// check to see if the plan refers to a valid task
		if (plan) {
			try {
				getRootTaskByID(element, ((ScalarVariable) element.getPropertyByTag(TASK_PLAN_PROPERTY)).getValueObj().getAsString());
			} catch (Exception e) {
				// if not, just gun the property so we won't have to check again
	        	try {
					element.removePropertyByTag(TASK_PLAN_PROPERTY);
				} catch (Exception e1) {					
				}
	        	plan = false;
			}	
		}
        return plan;
      }
    
	/**
	 * True when the component's direct parent is the analysis of a task plan; a component without
	 * a parent gives false.
	 */
	public static boolean isPartOfAnalysisFlow(DtComponent component) throws DtModelException {
    	DtComponent parent = component.getParentComponent();
		if (parent != null) {
			return isDesignPlanAnalysis(parent);
		} 
		
		return false;
	}

	/**
	 * A task is the active design plan when its parent is also a Task whose scalar 'active task
	 * plan' property holds this task's ID. A non-scalar property or a read error gives false.
	 */
	public static boolean isTaskPlan(DtComponent task) throws DtModelException {
    	// If this is a task, and its parent has it as the ACTIVE_TASK_PLAN id
    	// (assuming that a Task Plan is the only task that can have an
    	//  ACTIVE_TASK_PLAN id param)
    	
    	if (isTaskComponent(task)) {
    		String id = task.getID();
    		DtComponent parent = task.getParentComponent();
			if (isTaskComponent(parent) && parent.hasPropertyByTag(ACTIVE_DESIGN_PLAN_PROPERTY)) {
				DtVariable tp = parent.getPropertyByTag(ACTIVE_DESIGN_PLAN_PROPERTY);
				try {
					if (tp.getStructure() != Variable.STRUCT_SCALAR) {
						return false;
					}
					
					return (id.equals(((DtScalarVariable) tp).getValueObj().getAsString()));
				} catch (VariableException e) {
					return false;
				}
	    	}        			
    	}
    	
    	return false;
        
    }
	
    /**
     * Walks up the parent chain starting at cmp itself and returns the wrapper for the first root
     * task or analysis found, or null past the top. Because isDesignPlanAnalysis may remove a
     * stale property, the walk can change the model.
     */
    public static DtDesignPlan getParentTaskPlan(DtComponent cmp) throws DtModelException {
		DtComponent searchCmp = cmp;
    	while (searchCmp != null) {
    		if (isDesignPlan(searchCmp) || isDesignPlanAnalysis(searchCmp)) {
    			return getDesignPlan(searchCmp);
    		}
    		
    		searchCmp = searchCmp.getParentComponent();
    	}    	
    	
    	return null;
    }
    
    /**
     * True only for a reference component whose location is a submodel whose root is the analysis
     * of some task plan; any exception gives false.
     */
    public static boolean isAnalysisReference (DtComponent component) {
	    try {
	    	if (!component.isReference()) {
	    		return false;
	    	}
	    	
	        ReferenceLocation loc = component.getReferenceLocation();
	    	
			if ((loc != null) && (loc.getType() == ReferenceLocation.TYPE_SUBMODEL)) {
				if (isDesignPlanAnalysis(component.getReferenceRoot())) {
					return true;
				}
	    	}
	    }
	    catch (Exception e)
	    {
	    }
	    
	    return false;
    }
    
    /**
     * cmp counts as under the task plan when, on the first path to the analysis that contains cmp,
     * the part of that path up to cmp contains rootTask. A null cmp, rootTask itself, and a cmp on
     * no such path give false.
     */
    public boolean isUnderTaskPlan(DtComponent cmp) throws DtModelException {
    	if ((cmp == null) || (cmp == rootTask)) {
    		return false;
    	}
    	
    	// see if cmp is under analysis
    	
		DtComponent analysis = getAnalysis();

	    Iterator pit = analysis.getPathList().iterator();
	    
	    while (pit.hasNext()) {
        	DtComponentPath path = (DtComponentPath) pit.next();
        	if (path.isInPath(cmp)) {
        		// get the cmp's path, then see if rootTask is up there        	        		
                return path.getSubPathTo(cmp).isInPath(rootTask);	        			
        	}
	    }
	    
	    return false;
    	
    }
       /**
        * A root task is a Task with a non-empty String 'analysis task' property; the ID is not
        * resolved here.
        */
       public static boolean isDesignPlan(DtComponent element) {
    	   if (isTaskComponent(element)) { 
            return hasIDProperty(element, ANALYSIS_REFERENCE_PROPERTY);
          }
    	   
           return false;
    }

    /**
     * Returns the wrapper of the first surrogate of component that is a Task instance and a root
     * task. It returns null when component is null or has no such surrogate.
     */
    public static DtDesignPlan getSurrogateOf(DtComponent component) throws DtModelException {
    	
        // Get task element from component
        DtComponent task = null;

        if (component == null) return null;
        
        // if there is more than one task, get the designPlan
        // from the first task found
        
        DtDesignPlan designPlan = null;
        ArrayList surs = component.getSurrogateList();
        Iterator surIt = surs.iterator();
    	
    	while(surIt.hasNext()) {
    		task = (DtComponent) surIt.next();
    		
    		if (task.isInstanceOf("com.elranex.component.Task")) {
    		
	            if (isDesignPlan(task)) {
	                designPlan = getDesignPlan(task);        			
	            }
            
	            if (designPlan != null) break;
    		}
        }
    	return designPlan;
    }    
    
    /**
     * Common check for a scalar String property with a non-empty value. A missing property, a
     * non-scalar, another type, an empty value or any exception gives false.
     */
    private static boolean hasIDProperty(DtComponent element, String propertyTag) {

		// check for a string property;
        try {
	            if (!element.hasPropertyByTag(propertyTag)) {
	            	return false;
	            }
	            
	            DtVariable plan = element.getPropertyByTag(propertyTag);

	            if (plan.getStructure() != Variable.STRUCT_SCALAR) {
	            	return false;
	            }

	            if (!plan.getType().equals("com.elranex.datatype.String")) {
	            	return false;
	            }
	            
	            ScalarVariable planVar = (ScalarVariable) plan;

	            String value = planVar.getValueObj().getAsString();

	            if (value.length() <= 0) {
	            	return false;
	            }
        } catch (Exception e) {
        	return false;
        }

        return true;
      }

    /**
     * The analysis is the referenced root of the analysis reference. The result is null when no
     * reference is found or resolution throws.
     */
    public DtComponent getAnalysis() {

        DtComponent analysisReference = getAnalysisReference();
        try {
	        if (analysisReference == null) {
	        	return null;
	        }
	        return analysisReference.getReferenceRoot();
		} catch (Exception e) {	        	
	        return null;
		}    	
    }

    /**
     * Builds two nested DtComponentPath values: first from path's components and the analysis
     * reference, then from that result and the analysis.
     */
    public DtComponentPath getAnalysisPath(DtComponentPath path) {

    	DtComponent dp = getAnalysis();
    	
		DtComponentPath ref = new DtComponentPath(path.getPath(), getAnalysisReference());
		
		return new DtComponentPath(ref.getPath(), dp);    	    	    	    	
    }
    
    /**
     * Looks up the 'analysis task' ID on rootTask; a missing property gives null. If the stored
     * element is gone, the first reference child of rootTask is used instead. Its ID is written
     * back with events off, and the analysis's 'task plan' property is pointed back at rootTask,
     * also with events off. Any other failure, including one during this fallback, returns
     * whatever was found so far, possibly null.
     */
    public DtComponent getAnalysisReference() {

        DtComponent analysis = null;
        
        try {
	        // Look up the analysis reference by its stored ID
	        if (rootTask.hasPropertyByTag(ANALYSIS_REFERENCE_PROPERTY)) {
	        	String id = ((ScalarVariable) rootTask.getPropertyByTag(ANALYSIS_REFERENCE_PROPERTY)).getValueObj().getAsString();
	            analysis = (DtComponent) rootTask.getModelManager().getModelElement(id);
	        }
        } catch (DtElementNotFoundException e) {
        	// If the original DOE was deleted, just use the first reference
        	try {
		        DtComponent ref = null;
		        DtComponent cmp =null;
		        Iterator it = rootTask.getComponentIterator();
		        
		        while (it.hasNext() && ref == null) {
		        	cmp = (DtComponent) it.next();
	
		        	if (cmp.isReference()) {
		        		ref = cmp;
		        	}
		        }
		        
		        if (ref != null) {
			        ScalarVariable dellId = (ScalarVariable) rootTask.getPropertyByTag(ANALYSIS_REFERENCE_PROPERTY);
			        ((DtScalarVariableImpl) dellId).setElementEventFireable(false);
			        dellId.getValueObj().setValue(ref.getID());
			        ((DtScalarVariableImpl) dellId).setElementEventFireable(true);

	        		analysis = ref;

			        // and be sure to set the DOE's property!
			        
			        DtVariable doeProperty = analysis.getReferenceRoot().getPropertyByTag(TASK_PLAN_PROPERTY);
			        
			        // The finally turns event firing back on for the analysis's property even when
			        // setValue fails.
			        try { 
			        	((DtScalarVariableImpl) doeProperty).setElementEventFireable(false);
				        ((ScalarVariable) doeProperty).getValueObj().setValue(rootTask.getID());
			        } catch (VariableException ex) {
	                    throw new DtModelException(ex,
	                            new IString(CLASS, 66039, "Error creating Task Plan"));
			        } finally {
			        	((DtScalarVariableImpl) doeProperty).setElementEventFireable(true);
			        }		                	
		        }
        	} catch (Exception ex) {
        		
        	}
        } catch (Exception e) {
    		
    	}
        
        return analysis;
    }

    /**
     * Moves component into the active design plan, removing it from its current parent first. An
     * empty Process also gets a reference to the analysis as a child when an analysis exists. No
     * control flows are added here; the overloads below add them.
     */
    public void addComponent(DtComponent component) throws DtModelException {
    	// if component is a process, add a reference to the analysis
        if (component.isInstanceOf("com.elranex.system.component.Process")) {
            if ( (component.getComponentList().size() == 0) && (getAnalysis()!= null)) {
                addReferenceToAnalysis(component);
            }
        }
        DtComponent root = getActiveDesignPlan();
        DtComponent srcRoot = component.getParentComponent();
        if (srcRoot != null) srcRoot.removeComponent(component);
    	root.addComponent(component);    	
    }
    
    // updates all parameter mappings of the design plan 
    public void updateParameterMappings() throws DtModelException {
        // Rebuilds data flows in the active design plan in two passes over the same
        // workflow-ordered list. First every child loses its data flows, then each child's
        // parameters are mapped again, so no mapping is made while another child still has stale
        // flows.
        DtComponent parent = getActiveDesignPlan();
    	DtComponent[] comps = DtUtils.orderChildComponentsByWorkflow(parent, false);
    	
        ArrayList cList = new ArrayList(Arrays.asList(comps));
        Iterator it = cList.iterator();

        // remove any flow parameters that might already exist before remapping
        while (it.hasNext()) {
        	DtComponent cmp = (DtComponent) it.next();
        	DtUtils.removeDataFlowsToFromComponent(cmp, 0, false);
        }
        
        it = cList.iterator();
        
        while (it.hasNext()) {
        	DtComponent cmp = (DtComponent) it.next();
        	try {
        		DtUtils.mapAddedParameterList(cmp.getParameterList());
        	} catch (VariableException ve) {
        		throw new DtModelException(ve);
        	}
        }        
    	
    	
    }

    /**
     * Creates a Reference component that points to the analysis as a submodel, exposing the
     * analysis's parameters through a model interface with an empty name. It adds the reference to
     * component, wired between component's start and end, and returns it. When there is no
     * analysis it changes nothing and returns null.
     */
    private DtComponent addReferenceToAnalysis(DtComponent component) throws DtModelException {
        DtComponent analysis = getAnalysis();
        DtComponent ref = null;
        if (analysis != null) {
           
            ReferenceLocation loc = new ReferenceLocation();
	        loc.setSubmodelLocation(analysis);
	        ModelInterface iLayer = 
	        	DtModelManager.createModelInterface("", analysis.getParameterVarCollection());
	        MetaModel referenceModel =
	            MetaModelManager.instance().lookupMetaModel(
	                "com.elranex.component.Reference");
    	    // The reference name comes from ResMgr with the analysis name filled in.
    	    ref = DtModelManager.createComponent(referenceModel, ResMgr.getMessage(CLASS, 31480, "Reference to {0}", analysis.getName()));
	        ref.setReferenceLocation(loc, iLayer);
            component.addComponent(ref);    	

            // add controlflow

            DtControlFlow from = DtModelManager.createControlFlow(null, ref);
            DtControlFlow to = DtModelManager.createControlFlow(ref, null);
            component.addControlFlow(from);
            component.addControlFlow(to);        			
        }
        
        return ref;
    }

    /**
     * Adds component to the active design plan, then splices it between prev and next. The
     * existing prev-to-next flow, looked up by names with null standing for the workflow start or
     * end, is removed and replaced by prev-to-component and component-to-next. With both null,
     * component sits between start and end.
     */
    public void addComponent(DtComponent component, DtComponent prev, DtComponent next) throws DtModelException {

        // Add component to Task Plan
        addComponent(component);

        DtComponent root = getActiveDesignPlan();

        String from = null;
        String to = null;

        if (prev != null)
        	from = prev.getName();
        if (next != null)
        	to = next.getName();

        if (root == null) return;

        // remove the existing flow between prev and next

        DtControlFlow flow = root.getControlFlow(from, to);

        if (flow != null) 
            root.removeControlFlow(flow);

        // Add control flow to the current stage (this will cause it to get added to the subflow)

        DtControlFlow f1 = DtModelManager.createControlFlow(prev, component);
        DtControlFlow f2 = DtModelManager.createControlFlow(component, next);

        root.addControlFlow(f1);
        root.addControlFlow(f2);
        
    }
    
    /**
     * Same splice as above, but the position comes from an existing flow whose two ends become
     * prev and next, and that flow is removed.
     */
    public void addComponent (DtComponent component, DtControlFlow flow) throws DtModelException {
        // Add component to Task Plan
        addComponent(component);

        DtComponent root = getActiveDesignPlan();
        
        DtComponent prev = null;
        DtComponent next = null;

        // take the ends of the given flow, then remove it

        if (flow != null) {
            prev = flow.getFrom();
            next = flow.getTo();            

	        root.removeControlFlow(flow);
        } else {
        	// With no flow given, the design plan component itself is used as both ends of the new
        	// flows.
        	prev = root;
        	next = root;
        }

        // Add control flow to the current stage (this will cause it to get added to the subflow)

        DtControlFlow f1 = DtModelManager.createControlFlow(prev, component);
        DtControlFlow f2 = DtModelManager.createControlFlow(component, next);

        root.addControlFlow(f1);
        root.addControlFlow(f2);
        
    }
    
    /**
     * Appends availableComponents, in list order, to the end of the active design plan's workflow.
     * For example, an end flow X-to-end and the list [A, B] give X-to-A, A-to-B and B-to-end. Each
     * component's data flows are cleared, and after the chain is built every component's
     * parameters are mapped again. A null root does nothing.
     */
    public void addAvailableComponents(List<DtComponent> availableComponents) throws DtModelException {

        DtComponent root = getActiveDesignPlan();
        
        DtControlFlow to = null;

        if (root != null) {
            // find the first control flow that ends the workflow; the components are added after it
            Iterator it = root.getControlFlowIterator();

            // Only the first flow into the workflow end is detached; any other flows into the end
            // stay.
            while (it.hasNext() && to == null) {
                DtControlFlow flow = (DtControlFlow) it.next();
                if (flow != null) {
                    if (flow.getTo() == null) {
                        to = flow;                        
                    }
                }            
            }

            try {
                DtComponent from = null;
                // hadEnd remembers that an end flow existed, so an empty list can restore it from
                // its old source.
                boolean hadEnd = (to != null);

                if (to != null) {
                    from = to.getFrom();
                    root.removeControlFlow(to);
                    to = null;
                }

                if (availableComponents != null) {
                    // now add each combination in the order that the user specified

                	getAnalysisReference();

                	it = availableComponents.iterator();
                    DtComponent newFrom = null;

                    while (it.hasNext()) {
                        newFrom = (DtComponent) it.next();
                        // if we are adding a component that was already a surrogate of the
                        // analysis, first remove it from that, otherwise
                        // it gets dragged under the analysis proper

                        if (newFrom.getSurrogateOf() == rootTask) {
                            ((DtComponentImpl) rootTask).removeSurrogate(newFrom);
                            // addComponent also gives an empty Process its analysis reference
                            // before the component is placed in the design plan.
                            addComponent(newFrom);
                        }

                        // For every component after the first, the new flow starts at the target
                        // of the flow just created, which is the previous component. The first one
                        // starts from the old end flow's source, or from null (the workflow start)
                        // when there was no end flow.
                        if (to != null) {                        
                            from = to.getTo();
                        }

                        to = DtModelManager.createControlFlow(from, newFrom);
                        root.addControlFlow(to);                            

                        // remove data flows into the node
                        // as they will be remapped below
                        
                        DtUtils.removeDataFlowsToFromComponent(newFrom, 0, false);
                    }

                    // Closes the chain with a flow from the last component to the workflow end.
                    if (newFrom != null) {
                    to = DtModelManager.createControlFlow(newFrom, null);
                    root.addControlFlow(to);

                    // remove data flows into this node
                    // as they will be remapped below
                    
                    DtUtils.removeDataFlowsToFromComponent(newFrom, 0, false);
                    } else if (hadEnd) {
                        // An empty list puts the detached end flow back from the same source.
                        root.addControlFlow(DtModelManager.createControlFlow(from, null));
                    }
                    
                    // now map all the newly added components
                    it = availableComponents.iterator();
                    while (it.hasNext()) {
                    	DtComponent component = (DtComponent) it.next();
                    	DtUtils.mapAddedParameterList(component.getParameterList());
                    }
                    
                }
            } catch (VariableException e) {
	            throw new DtModelException(e, 
	            		new IString(CLASS, 28306, "Error adding components to task plan workflow")); 
            }
        }
    }

    /**
     * Collects the direct children of the active design plan whose meta model name appears in
     * DesignDriverUtils.getDriverComponentNames(), in iteration order.
     */
    public ArrayList<DtComponent> getDriverComponents() throws DtModelException {
      
      ArrayList<DtComponent> driverComponents = new ArrayList<DtComponent>(); 
      Iterator it = getActiveDesignPlan().getComponentIterator();
      List driverCompNames = Arrays.asList(DesignDriverUtils.getDriverComponentNames());
      while (it.hasNext()) {
          DtComponent comp = (DtComponent) it.next();          
          if (driverCompNames.contains(comp.getMetaModel().getName())) {
            driverComponents.add(comp);
          }
      }
    
      return driverComponents;
    }

    /* 
     * Save the location of this component in the Task Plan as a string property, so
     * we can recreate it if the design plan changes
     */
     public void storeComponentLocation(DtComponent cmp) throws DtModelException {
         // Encodes cmp's neighbours in the active design plan's flows, one token per flow:
         // 'before:' plus the predecessor ID and 'after:' plus the successor ID, with 'null' for
         // the workflow start or end. For example, cmp between A and the end stores 'before:' with
         // A's ID and 'after:null;', in flow order. A component with no flows gets no property.
         Iterator cfit = getActiveDesignPlan().getControlFlowIterator();
         String locator = ""; 

         // store the preceding and following component IDs
         // in a property
         while(cfit.hasNext()) {
             DtControlFlow cf = (DtControlFlow) cfit.next();

             if (cf.getFrom() == cmp) {
                 DtComponent next = cf.getTo();
                 String cmpID = "null";
                 if (next != null) {
                     cmpID = next.getID();
                 }
                 locator += "after:" + cmpID + ";";
             } else if (cf.getTo() == cmp) {
                 DtComponent prev = cf.getFrom();
                 String cmpID = "null";
                 if (prev != null) {
                     cmpID = prev.getID();
                 }
                 locator += "before:" + cmpID + ";";
             }
         }

         if (locator.length() == 0) {
             return;
         }
         
         try {
         	// The 'task plan location' property is created on cmp if missing and overwritten
         	// otherwise.
         	DtScalarVariable loc = getProperty(cmp, "task plan location", "com.elranex.datatype.String");
			loc.getValueObj().setValue(locator);
         } catch (VariableException ex) {
		        throw new DtModelException(ex,
                    new IString(CLASS, 93439, "Error storing component location in Task Plan"));
         } 
     }     

    /* 
     * If a component in our workflow matches a stored location property, restore it into the flow
     * between those components 
     */
     public ArrayList<DtComponent> restoreComponentLocations (Collection<DtComponent> components) throws DtModelException {
    	// Scans components repeatedly and puts back each one whose stored location can be matched.
    	// If both neighbours are null it is added alone; otherwise it goes into the active design
    	// plan's existing flow from its stored predecessor to its stored successor. Placed
    	// components are returned in placement order and lose their property. A component whose
    	// neighbour is restored during an earlier pass can find its flow in a later one.
    	ArrayList<DtComponent> designPlanComponents = new ArrayList<DtComponent>();
        DtComponent activeDesignPlan = getActiveDesignPlan();
        ArrayList<DtComponent> ignoredComps = new ArrayList<DtComponent>();
        DtModelManager dm = activeDesignPlan.getModelManager();

        // The loop stops when every component is either placed or had no property, or after 101
        // passes, so components whose flow never appears stay unplaced. A placed component has
        // lost its property, so later passes reach the else branch, where contains keeps it from
        // being counted twice.
        for (int cnt = 0; ignoredComps.size() < components.size() && cnt <=100; cnt++) {
            Iterator it = components.iterator();
    		while(it.hasNext()){ 
    		    DtComponent comp = (DtComponent) it.next();
                if (comp.hasPropertyByTag("task plan location")) {
	    			try {
		    			String location = ((DtScalarVariable) comp.getPropertyByTag("task plan location")).getValueObj().getAsString();
		    			// The 7- and 6-character substrings strip the 'before:' and 'after:'
		    			// prefixes. IDs are turned into component names because getControlFlow
		    			// matches by name.
		    			String [] toks = location.split(";");
		    			String before = null;
		    			String after = null;
		    			
		    			for (int i = 0; i < toks.length; i++ ) {
		    				String tok = toks[i];
		    				if (tok.startsWith("before:")) {
		    					String id = tok.substring(7);
		    					if (!id.equals("null")) {
		    					   before = ((DtComponent) dm.getModelElement(id)).getName();
		    				    }
		    				} else if (tok.startsWith("after:")) {
		    					String id = tok.substring(6);
		    					if (!id.equals("null")) {
		    					   after = ((DtComponent) dm.getModelElement(id)).getName();
		    				    }
		    				}
		    			}

                        // create control flows
                        
		    			if ((before == null) && (after == null)) {

		    				// we're going to addComponent as the only item in the Task Plan

							addComponent(comp, null, null);
				   			designPlanComponents.add(comp);
				    		ignoredComps.add(comp);
				    		
				    		// remove the persistence property
				    		comp.removePropertyByTag("task plan location");			    				
		    			} else {
		    			      			    			
			    			// Find the matching control flow between before & after & re-add the comp to this one
			
			    			DtControlFlow flow = activeDesignPlan.getControlFlow(before, after);
			    			// If no such flow exists yet, the component keeps its property and is
			    			// tried again in the next pass.
			    			if (flow != null) {
			    				addComponent(comp, flow);
							   	designPlanComponents.add(comp);
					    		ignoredComps.add(comp);
					    		
					    		// remove the persistence property
					    		comp.removePropertyByTag("task plan location");
			    			}				    				
		    			}
		    		} catch (VariableException ex) {
	                    throw new DtModelException(ex,
                            new IString(CLASS, 89, "Error restoring components in Task Plan"));
		    		}		    	
                } else if (!ignoredComps.contains(comp)) {
                	ignoredComps.add(comp);
                }     	
    		}
        }
		
        return designPlanComponents;
     }
    
    /**
     * Deletes component only when it is a direct child of rootTask and deleteIt is true. In every
     * other case, including children of the design plan, nothing happens.
     */
    public void removeComponent(DtComponent component, boolean deleteIt) throws DtModelException {
        // only direct children of the root task are deleted, and only on request

        DtComponent parent = component.getParentComponent();

        if ((parent == rootTask) && deleteIt)
        	rootTask.removeComponent(component);
    }

    // remove the component from the workflow, but leave it in the parent tree.
    
    public void removeComponentFromWorkflow(DtComponent component) throws DtModelException {
    	// Single-component form of removeComponentsFromWorkflow.
    	List list = new ArrayList();
    	list.add(component);
    	removeComponentsFromWorkflow(list);
    }
    
    public void removeComponentsFromWorkflow(List<DtComponent> components) throws DtModelException {
    	// For each component, every incoming flow's source in the active design plan is connected
    	// to every outgoing flow's target, and then the component's own flows are removed; the
    	// component stays in the tree. For example, A-to-C plus C-to-B becomes A-to-B.
    	DtComponent activeDesignPlan = getActiveDesignPlan();
    	if ((activeDesignPlan != null) && (components != null)) {
    		Iterator comps = components.iterator();
    		while (comps.hasNext()) {
	    		DtComponent component = (DtComponent) comps.next();
	    		if (component != null) {
	    			List successors = new ArrayList();
	    			List predecessors = new ArrayList();
	    			// Flows are collected in one scan, and nothing is added or removed until the
	    			// scan ends.
	    			Iterator cfit = activeDesignPlan.getControlFlowIterator();
	    			while (cfit.hasNext()) {
	    				DtControlFlow cf = (DtControlFlow) cfit.next();
	    				if (cf != null) {
			    			if (cf.getTo() == component) {
			    				predecessors.add(cf);
			    			}
			    			if (cf.getFrom() == component) {
			    				successors.add(cf);
			    			}
	    				}
	    			}
	    			
	    			// Now connect predecessors to successors and delete old connections

	   				Iterator preds = predecessors.iterator();
	    			while (preds.hasNext()) {
	    				DtControlFlow pred = (DtControlFlow) preds.next();
	    				Iterator succs = successors.iterator();

	    				while (succs.hasNext()) {
	    					DtControlFlow succ = (DtControlFlow) succs.next();
	    					DtComponent fromComp = pred.getFrom();
	    					DtComponent toComp = succ.getTo();
	    					// A pair whose ends are both null, as when the component sat alone
	    					// between start and end, gets no start-to-end flow.
	    					if ((fromComp != null) || (toComp != null)) {
		    					DtControlFlow newflow = DtModelManager.createControlFlow(fromComp, toComp);
		    					activeDesignPlan.addControlFlow(newflow);
	    					}
	    				}
	    				
	    				
	    			}

	    			// delete all the old connections

	    			preds = predecessors.iterator();
	    			while (preds.hasNext()) {
	    				activeDesignPlan.removeControlFlow((DtControlFlow) preds.next());
	    			}		    			

	    			Iterator succs = successors.iterator();
	    			while (succs.hasNext()) {
	    				activeDesignPlan.removeControlFlow((DtControlFlow) succs.next());
	    			}
	    			
	    		}			
    		}
    	}
    }

    private static boolean isTaskComponent(DtComponent component) {
        try {
            // Only an exact "com.elranex.component.Task" meta model name matches. A null
            // component or any exception gives false.
            if ((component == null) ||
            		!component.getMetaModel().getName().equals("com.elranex.component.Task"))
            	return false;
        } catch (Exception e) {
            return false;
        }

        return true;
    }

	/**
	 * When true, modelChanged ignores events, and a mode change only sets updateMappings instead
	 * of remapping at once.
	 */
	private boolean processingEvents = false;
    
	/**
	 * Dispatches MODEL_UPDATED batches, MODEL_UNLOADED and single events. varsFromHandledEvents
	 * records the variables already handled, so events fired by this handler's own changes skip
	 * them. Only the outermost call, the one that found the set empty, clears it on exit, so
	 * nested calls keep it until the whole chain ends.
	 */
	@Override
	public void modelChanged(DtModelEvent evt) throws VariableException, DtModelException {
		
		// Events arriving while processingEvents is true are dropped entirely.
		if (processingEvents) {
			return;
		}
        boolean startedProcess = varsFromHandledEvents.isEmpty();

		try {
			int type = evt.getEventType();        			

			if (type == DtModelEvent.MODEL_UPDATED) {
				handleModelUpdate (evt);
			} else if (type == DtModelEvent.MODEL_UNLOADED) {
				handleModelUnload (evt);        			
			} else {							
				handleModelEvent(evt);
			}      
      	
		} finally {
			if (startedProcess)
				varsFromHandledEvents.clear();
		}
	}
		
	/**
	 * If rootTask no longer belongs to a model manager, this listener detaches itself from the
	 * event's manager and does nothing else. Otherwise every root task under the unloaded
	 * component, and under each submodel of that component's manager, is removed from
	 * designPlanHash and unregistered.
	 */
	private void handleModelUnload(DtModelEvent evt)
			throws DtModelException {
		
		if (rootTask.getModelManager() == null) {
			evt.getModelMgr().removeModelEventListener(this);				
			return;
		}
		
		DtComponent cmpESetRoot = (DtComponent) evt.getModelElement();
		Set comps = new LinkedHashSet();	    
	
		// The LinkedHashSet keeps one entry for a root task reached both from the unloaded
		// component and from a submodel.
		getTaskList(cmpESetRoot, comps);
	                    			
		Iterator rit = comps.iterator();
		while (rit.hasNext()) {
			DtComponent comp = (DtComponent) rit.next();
			
		    removeFromCache(comp);        				
		}			
	}
	
	/**
	 * Adds to tasks each root task found by a depth-first walk of cmp and of every submodel in
	 * cmp's manager.
	 */
	public void getTaskList(DtComponent cmp, Set<DtComponent> tasks) throws DtModelException {

	    // get set of components effected by this MODEL_UNLOAD specific changes
	    
	    ArrayList roots = new ArrayList();
	    DtModelManager mgr = cmp.getModelManager();
	    
	    roots.add(cmp);        			    
	    roots.addAll(mgr.getSubmodelList());
	    
	    Iterator cit = roots.iterator();
	    
	    while (cit.hasNext()) {
	    	DtComponent root = (DtComponent) cit.next();	    
		    traverseComponents (root, tasks, true);
	    }	    
	}
	
	/**
	 * Pre-order recursive walk over child lists. With onlyGetDesignPlans only root tasks are
	 * added, but the walk still descends into every child.
	 */
	private void traverseComponents(DtComponent cmp, Set comps, boolean onlyGetDesignPlans) throws DtModelException {
		if (onlyGetDesignPlans) {
			if (isTaskComponent(cmp) && isDesignPlan(cmp)) {
				comps.add(cmp);
			}
		} else {
			comps.add(cmp);		    			
		}
		List list = cmp.getComponentList();
		for (int j= 0; j < list.size(); j++) {
		    traverseComponents((DtComponent) list.get(j), comps, onlyGetDesignPlans);
		}
	}
	
	/**
	 * The returned set is in pre-order, with cmp first.
	 */
	public Set<DtComponent> getComponentList(DtComponent cmp) throws DtModelException {
	    // collect the component and all components below it
		Set<DtComponent> comps = new LinkedHashSet<DtComponent>();
	    traverseComponents (cmp, comps, false);
	    return comps;
	}
	
	/**
	 * Reset at the start of each batch in handleModelUpdate; set when a mode change asks for
	 * remapping while processingEvents is true, so the batch remaps only once at its end.
	 */
	private boolean updateMappings = false;

	/**
	 * Replays each accumulated event through handleModelEvent inside one transaction on rootTask's
	 * manager, then remaps parameters once if any event asked for it. A VariableException from an
	 * event is wrapped in a DtModelException.
	 */
	private void handleModelUpdate(DtModelEvent evt) throws DtModelException {
		List events = evt.getAccumulatedEvents();

		Iterator fit = events.iterator();
		
		updateMappings = false;

		DtModelManager dm = rootTask.getModelManager();
		
		try {
			// The transaction is ended in the finally, so it also closes when an event fails.
			if (dm != null) dm.startTransaction();

			while (fit.hasNext()) {
				DtModelEvent e = (DtModelEvent) fit.next();
				try {
					handleModelEvent(e);
				} catch (VariableException ve) {
			        throw new DtModelException(ve,
			                new IString(CLASS, 26132, "Error processing model change events in Task Plan")); 			        	
				}
			}
			
			if (updateMappings) {
				// fix any parameters that go "outside" the new analysis
				updateParameterMappings();
			}
		} finally {
			if (dm != null) dm.endTransaction(false);
		}
	}
	
	/**
	 * Variables already handled in the current event chain, so that changes made here that fire
	 * further events do not process the same variable twice.
	 */
	private HashSet varsFromHandledEvents = new HashSet();
	
	/**
	 * Handles one event. For parameters, additions are bubbled up the component tree, mode changes
	 * in the design plan trigger remapping, and value and problem-info changes are copied between
	 * the analysis, the Process references in the design plan and the root task. For properties,
	 * fastpath, isExecutable and affinities members are kept in step. For components, renames keep
	 * the analysis and root task names equal.
	 */
	private void handleModelEvent(DtModelEvent evt) throws VariableException, DtModelException {
		int type = evt.getEventType();
		int srcType = evt.getSourceType();
		
		DtModelManager dm = rootTask.getModelManager();
		
		// A root task that is no longer in a manager means this wrapper no longer applies, so it
		// unregisters itself from the event's manager.
		if (dm == null) {
			evt.getModelMgr().removeModelEventListener(this);				
			return;
		}

		if (srcType == DtModelEvent.SOURCE_VARIABLE) {
            DtVariable destVar = (DtVariable) evt.getModelElement();

            // Each variable is handled at most once per event chain; see modelChanged.
            if (varsFromHandledEvents.contains(destVar))
				return;

			varsFromHandledEvents.add(destVar);

            DtComponent destComponent = null;
            
			int role = destVar.getRole();
            if (role == Variable.ROLE_PARAMETER) {

		        // see what role played by this variable
	
				if (type == DtModelEvent.ELEMENT_ADDED) {
            		// this is being added to the analysis.  see if we want to bubble this
            		// up to the design plan
                    try {
	        		           
            			// varsToProcess lists the variables to bubble upward, and a parameter on
            			// any component other than rootTask is taken as is. A parameter added
            			// directly to rootTask, with no data flow to or from its children, is
            			// first looked up in the analysis by path. If it is missing there, a clone
            			// is added to the analysis and bubbled. If it is present, the variables at
            			// that path in the analysis reference, the active design plan and its
            			// children are bubbled.
            			DtComponent par = destVar.getParentComponent();
						ArrayList varsToProcess = new ArrayList();

						if (par != rootTask)
							varsToProcess.add(destVar);
						else {
							// don't bubble up this var if it is connected to a subcomponent node
	            			if (destVar.getFromDataFlowList(par).isEmpty() && 
		                                destVar.getToDataFlowList(par).isEmpty()) {
    							DtComponent analysis = getAnalysis();
    							if (analysis != null) {
            					    String path = VariableUtil.getVariablePathAsString(destVar);
                                    boolean pathExists = false;
                                    try {
                                        VariableUtil.findVariable(analysis, path);
                                        pathExists = true;
                                    } catch (Exception e) {
            							DtVariable var = (DtVariable) destVar.clone();
            							DtAggregateVariable parent = (DtAggregateVariable) destVar.getParentVariable();
            							if (parent != null) {
                						    String ppath = VariableUtil.getVariablePathAsString(parent);                       
                						    try {
                						    	DtAggregateVariable pVar = (DtAggregateVariable) VariableUtil.findVariable(analysis, ppath);
    			            					var.setMode(pVar.getMode());
                						    	pVar.addMember(var);
	    			            				varsToProcess.add(var);
                						    } catch (Exception e1){}
            							} else {
            							   // A clone placed at the analysis's top level turns a
            							   // local mode into in-out and keeps other modes; a clone
            							   // inside an aggregate takes that aggregate's mode.
            							   if (destVar.getMode() == Variable.MODE_LOCAL) var.setMode(Variable.MODE_INOUT);
	            						   analysis.addParameter(var);
	    			            		   varsToProcess.add(var);
            							}
                                    }	

									if (pathExists) {
	    			            		// Now add references to the Analysis & TP
										try {
                    						DtComponent ref = getAnalysisReference();
	    			            			// A path missing from the reference is ignored, and
	    			            			// the design plan side is still tried.
	    			            			varsToProcess.add(VariableUtil.findVariable(ref, path));
		    			            	} catch (Exception ex) {			            		
		    			            	}
											
		    			            	// finally, do the TP
   			            				DtComponent active = getActiveDesignPlan();
		    			            	try {
    			            				varsToProcess.add(VariableUtil.findVariable(active, path));
		    			            	} catch (Exception ex) {		    			            		
		    			            		Iterator cmps = active.getComponentIterator();
		    			            		while (cmps.hasNext()) {
		    									DtComponent cmp = (DtComponent) cmps.next();
                                                try {
                                                    varsToProcess.add(VariableUtil.findVariable(cmp, path));
                                                } catch (Exception e2) {
                                                    try {
                                                        // When a child lacks the path, its first child, such
                                                        // as the reference inside a Process, is searched
                                                        // instead.
                                                        cmp = cmp.getComponentList().get(0);
                                                        varsToProcess.add(VariableUtil.findVariable(cmp, path));
                                                    } catch (Exception e3) {
                                                    }
                                                }
		    			            		}
	    			            		}
									}
	                            }
                            }	           
							
						}
							// Each variable whose mode is neither local nor unknown is climbed one
							// parent at a time while its component is under the task plan or is
							// the analysis. A variable that cannot be copied further stops the
							// climb for that variable only.
							Iterator vit = varsToProcess.iterator();
							
							while (vit.hasNext()) {
								destVar = (DtVariable) vit.next();
								destComponent = destVar.getParentComponent();
                                int mode = destVar.getMode();
								if ((mode != Variable.MODE_LOCAL) &&
									(mode != Variable.MODE_UNKNOWN)) {
									// isUnderTaskPlan is false for rootTask itself, so rootTask is
									// the highest component a variable is mapped or copied into.
									while (isUnderTaskPlan(destComponent) ||
										(destComponent == getAnalysis())) {            						            			            					
										// see if we have a corresponding parm to bubble up to, or create it.
        								String path = VariableUtil.getVariablePathAsString(destVar);
        								DtComponent parentCmp = destComponent.getParentComponent();
        								try {
        									// If the parent already has a variable at the same
        									// path, destVar is mapped through mapAddedParameter
        									// and the climb continues from the parent's variable.
        									DtVariable bubVar = (DtVariable) VariableUtil.findVariable(parentCmp, path);
        									
                    						// map the parameter to the existing one in the parent
                    						
                    						DtUtils.mapAddedParameter(destVar, destComponent);
                    						
                    						// now set up to bubble it up further up the chain
        									destVar = bubVar;
        								} catch (Exception ex) {	        								
                                            // Otherwise the variable is copied into the parent and
                                            // the copy continues the climb.
                                            destVar = DtUtils.copyParameterToParent(destVar, true, true);
	                            		    if (destVar == null) {
	                            			    break;
	                            		    }
        								}
	                            		destComponent = parentCmp;
									}
								}
							}
                    	} catch (Exception e) {
                    		// Any failure while adding is rethrown as a VariableException, which
                    		// modelChanged passes on.
                    		throw new VariableException(e);
                    	}

				} else if (type == DtModelEvent.ELEMENT_CHANGED) {
					
					int changeType = evt.getChangeType();

					// A mode change on a parameter of a direct child of the active design plan
					// remaps all mappings at once. While processingEvents is true it only sets
					// updateMappings, so a batch remaps once.
					if (changeType == DtModelEvent.CHANGED_MODE) {
						// remap when the changed variable belongs to a component directly in the active design plan
						DtComponent parentComp = destVar.getParentComponent();
						if (getActiveDesignPlan() == parentComp.getParentComponent()) {
							if (!processingEvents) {
								updateParameterMappings();
							} else {
								updateMappings = true;
							}
						}
					} else if (changeType == DtModelEvent.CHANGED_VALUE || changeType == DtModelEvent.CHANGED_PROBLEM_INFO) {
					
						// First - if the variable changed is in the analysis, it will be propagated to the TP
						// Second - if the variable changed is on the root task, it will be propagated to the analysis
						try {
							// analysisComponent is the owner of the changed variable. A change on
							// the analysis goes down to the Process references in the design plan;
							// a change on rootTask goes up to the analysis.
							DtComponent analysisComponent = destVar.getParentComponent();
							if ((analysisComponent != null) && (analysisComponent == getAnalysis())) {                           
								VariableUtil.getVariablePathAsStringArray(destVar);
								DtComponent activeDesignPlan = getActiveDesignPlan();
								if (activeDesignPlan != null) {
									Iterator it = activeDesignPlan.getComponentIterator();
									boolean setTheFile = false;
									while(it.hasNext()) {
										DtVariable tpVar = null;
										DtComponent cmp = (DtComponent) it.next();
										if (cmp.isInstanceOf("com.elranex.system.component.Process")) {
											 List refs = cmp.getComponentList();
									         // Only a Process whose single child is a reference
									         // receives the change.
									         if (refs.size() == 1) {
									        	 DtComponent ref = (DtComponent) refs.get(0);
									        	 if (ref.isReference()) {
									        		 // Each copy runs in a transaction on the reference's
									        		 // manager, which is ended in the finally.
									        		 ref.getModelManager().startTransaction();
										        	 try {
										        		 if (changeType == DtModelEvent.CHANGED_PROBLEM_INFO) {
										        			 // For a problem-info change, the event carries a
										        			 // reference to the original variable. The matching
										        			 // reference under the Process's reference is found
										        			 // and given a ProblemInfo, created when missing,
										        			 // which is copied from the original's when that has
										        			 // one.
										        			 VariableReference orig = ((ProblemChangeEvent) evt.getChangeDetails()).getVariableReference();
 			        		   			                 VariableReference currentRef = VariableUtil.findVariable(ref, orig);
										        			 tpVar = (DtVariable) currentRef.getVariable();
								        		             ProblemInfo pi = currentRef.getProblemInfo();
								        		             if (pi == null) {
								        		            	 pi = new ProblemInfoImpl();
								        		            	 currentRef.setProblemInfo(pi);
								        		             }
								        		             ProblemInfo origPi = orig.getProblemInfo();
								        		             if (origPi != null) {
								        		            	 pi.assignFrom(origPi);
								        		             }
												         } else {	        		   			        	 
												        	 // For a value change, the variable at the same path
												        	 // in the reference takes the new value.
												        	 // PropagateChanges then computes follow-up Fixable
												        	 // objects from it, and each non-null one is applied.
												        	 tpVar = (DtVariable) VariableUtil.findVariable(ref, VariableUtil.getVariablePathAsString(destVar));						
                                                             if (tpVar != null) {
			        		   			        	         
			        		   			        	         tpVar.assignFrom(destVar);
		
				    									    Collection fixes = PropagateChanges.computeChanges(tpVar, 3, evt.getChangeDetails());
		
				    									    if (fixes != null && fixes.size() > 0) {
			    											    Iterator fixesIt = fixes.iterator();
			        		   			        		
							    							    while (fixesIt.hasNext()) {
				        		   			        		    Fixable f = (Fixable) fixesIt.next();
			    											    if (f != null)
			    												    f.fixit();
			    											    }
		    									    }
                                                             }
								        	 	 }
										     } finally {
	                                             ref.getModelManager().endTransaction();
	                                         }
									        	 }
									         }
										}
										
										// We also propagate to the default dest for out.dat file, if this is a file & this is the active design plan

								        try {
											// File values are also pushed along data flows, from
											// the updated reference variable to its Process. For
											// the first such Process only, the value goes further
											// to the active design plan and then to its parent,
											// each step starting from the variable reached by the
											// step before.
											if ( (destVar.getType().equals("com.elranex.datatype.File")) && (tpVar != null)) {
								        
												// propagate the new value (wherever it went)
										        DtVariable actOut = propagateFileParameterValue(tpVar, cmp);
										        if (!setTheFile) {
											        actOut = propagateFileParameterValue(actOut, activeDesignPlan);
											        actOut = propagateFileParameterValue(actOut, activeDesignPlan.getParentComponent());
											        setTheFile = true;
										        }
											}
								       } catch (Exception e) {
					        			   // File propagation errors are logged and do not stop
					        			   // the loop over the remaining children.
					        			   SysLog.log(Log.ERROR, e,
				        					"Error propagating file parameter changes in Task Plan");             	
								      }
									}
									
								}
								
							} else if ((analysisComponent != null) && (analysisComponent == rootTask)) {
								// propagate from the TP to the analysis
								getAnalysis().getModelManager().startTransaction();
								// A root-task change is written into the analysis variable at the
								// same path, in a transaction on the analysis's manager. Any
								// failure, including a missing path, silently ends handling of
								// this event.
								try {
									if (changeType == DtModelEvent.CHANGED_PROBLEM_INFO) {
										VariableReference orig = ((ProblemChangeEvent) evt.getChangeDetails()).getVariableReference();
										VariableUtil.findVariable(getAnalysis(), orig).getProblemInfo().assignFrom(orig.getProblemInfo());
									} else {
										VariableUtil.findVariable(getAnalysis(), VariableUtil.getVariablePathAsString(destVar)).assignFrom(destVar);
									}
								} catch (Throwable ex) {
									return;
								} finally {
									getAnalysis().getModelManager().endTransaction();
								}
							}
						} catch (Throwable ex) {
							throw new VariableException(ex);
						}
					}
					
				}
			} else if (role == Variable.ROLE_PROPERTY) {
            	// Only value changes of tagged properties are synchronized. fastpath and
            	// isExecutable are copied from the analysis to the root task unconditionally, and
            	// from the root task to the analysis only when the values differ. Members of an
            	// 'affinities' aggregate go from the root task to the analysis only, and again
            	// only when the values differ.
            	String propTag = destVar.getTag();
	            if (propTag != null && evt.getChangeType() == DtModelEvent.CHANGED_VALUE) {

            		if (propTag.equals("fastpath") ||
                		(propTag.equals("isExecutable"))) {
	                    try {
		            		DtComponent parentComp = destVar.getParentComponent();
		            		if ((parentComp != null) && (parentComp == getAnalysis())) {
		            			// propagate from DOE to TP
	                            DtScalarVariable dellProp = (DtScalarVariable) rootTask.getPropertyByTag(propTag);
	                            dellProp.assignFrom(destVar);
		            		} else if ((parentComp != null) && (parentComp == rootTask)) {
		            			// propagate from TP to DOE	                            
	                            DtScalarVariable dellProp = (DtScalarVariable) getAnalysis().getPropertyByTag(propTag);
		            			
		            			// Equal values are not reassigned on the analysis.
		            			if (!dellProp.getValueObj().equals(((ScalarVariable) destVar).getValueObj()))
		            				dellProp.assignFrom(destVar);
		            		}
	                    } catch (Exception ex) {
	                    	throw new VariableException(ex);
	                    }
            		} else {
            			Variable parentVar = destVar.getParentVariable();
            			if (parentVar != null && parentVar.getTag().equals("affinities")) {
			            	DtComponent parentComp = destVar.getParentComponent();
		            		if ((parentComp != null) && (parentComp == rootTask)) {
		            			// propagate from TP to DOE
		        				try {
		        					DtScalarVariable v = (DtScalarVariable) VariableUtil.findVariable(getAnalysis().getPropertyVarCollection(), VariableUtil.getVariablePathAsString(destVar));
		        					
		        					if (!v.getValueObj().equals(((ScalarVariable) destVar).getValueObj()))
		        						v.assignFrom(destVar);
		        					
		            			} catch (Throwable ex) {
		            					throw new VariableException(ex);
		            			}
		            		}
            			}
            		}
	            }
            }
		}  else if ((srcType == DtModelEvent.SOURCE_COMPONENT) && (evt.getChangeType() == DtModelEvent.CHANGED_COMPNAME)) {
			// keep the names of the analysis and the task plan in sync
      	  
        	DtComponent analysis = getAnalysis();
        	// On a rename of either the analysis or the root task, the other one is renamed to
        	// match.
        	DtComponent taskPlan = getRootTask();
        	
            // When the names are already equal the handler returns at once, so the rename event
            // fired by the setName below ends here.
            if (taskPlan.getName().equals(analysis.getName()))
          	  return;
            
          	  if (evt.getSource() == analysis)
          		  taskPlan.setName(analysis.getName());
          	  else if (evt.getSource() == taskPlan)
          		  analysis.setName(taskPlan.getName());
	    }		
  }
	
	/**
	 * Takes the data flows that sourceVar's getToDataFlowList returns for component, walking up
	 * through parent aggregates until one has flows, and assigns sourceVar's value to each flow's
	 * from-variable. Returns the last variable assigned, or null when sourceVar is null or nothing
	 * was assigned.
	 */
	private DtVariable propagateFileParameterValue(DtVariable sourceVar, DtComponent component) throws VariableException, DtModelException {
		DtVariable actOut = null;
		
		if (sourceVar != null) {
			Collection flows = sourceVar.getToDataFlowList(component);
			DtVariable parent = (DtVariable) sourceVar.getParentVariable();
			// A member without flows uses the flows of its nearest ancestor aggregate that has
			// some.
			while (flows.size() == 0 && parent != null) {
				flows = parent.getToDataFlowList(component);
				parent = (DtVariable) parent.getParentVariable();
			}
			Iterator fit = flows.iterator();
			while (fit.hasNext()) {
				DtDataFlow flow = (DtDataFlow) fit.next();
				DtVariable destVar = flow.getFrom();
				
				// An aggregate flow end is replaced by the variable at sourceVar's path inside
				// component, or skipped if there is none.
				if (destVar.getStructure() == Variable.STRUCT_AGGREGATE) {

					// if its a list, see if there is a corresponding file variable
					
					try {
						destVar = (DtVariable) VariableUtil.findVariable(component, VariableUtil.getVariablePathAsString(sourceVar));
					} catch (Exception e) {
						destVar = null;
					}
				}
				
				if (destVar == null) {
					continue;
				}
				
				destVar.assignFrom(sourceVar);
				
				actOut = destVar;
			}
		}
		
		return actOut;
	}

    /**
     * Resolves component to its root task: through the 'task plan' ID for an analysis, or the
     * component itself for a root task. It returns the cached wrapper and registers it again as a
     * listener on component's manager. Otherwise it constructs a wrapper, which converts a plain
     * task, caches it under its root task and registers it.
     */
    public static DtDesignPlan getDesignPlan(DtComponent component) throws DtModelException {
    	DtComponent rootTask = null;
		DtDesignPlan designPlan = null;
		
		if (isDesignPlanAnalysis(component)) {
	        DtVariable propId = component.getPropertyByTag(TASK_PLAN_PROPERTY);   
			try {
				rootTask = getRootTaskByID(component, ((ScalarVariable) propId).getValueObj().getAsString());
			} catch (VariableException e) {
                throw new DtModelException(e,
                        new IString(CLASS, 66039, "Error creating Task Plan"));
			}
        } else if (isDesignPlan(component)) {
        	rootTask = component;
        }

        // The listener is added again on every cache hit, on component's current manager.
        if ((rootTask != null) && (designPlanHash.containsKey(rootTask))) {
            designPlan = (DtDesignPlan) designPlanHash.get(rootTask);        			
            if (designPlan != null) {
                DtModelManager mgr = component.getModelManager();
                if (mgr != null) {
                	mgr.addModelEventListener(designPlan);
                }
            	return designPlan;
            }            	
        }

        // For a plain task rootTask is still null, so the cache is skipped and construction
        // converts the task into a new task plan.
        designPlan = new DtDesignPlan(component);

		designPlanHash.put(designPlan.getRootTask(), designPlan);

        // Add this to the listener list
        DtModelManager mgr = component.getModelManager();
        if (mgr != null) {
        	mgr.addModelEventListener(designPlan);
        } else {
			// Without a manager, the new wrapper is not registered as a listener and is taken back
			// out of the cache, though it is still returned.
			designPlanHash.remove(designPlan.getRootTask());
        }
        
        return designPlan;
        
    }

    /**
     * Drops the wrapper cached under comp, a root task key, and unregisters it from comp's
     * manager. A DtModelException from that step is ignored, so the entry is still removed.
     */
    public static void removeFromCache(DtComponent comp) {
    	if (designPlanHash.containsKey(comp)) {
    		DtDesignPlan dp = (DtDesignPlan) designPlanHash.get(comp);
    		
    		try {
    		    comp.getModelManager().removeModelEventListener(dp);
    		} catch (DtModelException e) {    			
    		}
    		designPlanHash.remove(comp);
    	}		
	}		

	/**
	 * One wrapper per root task component across all models; getDesignPlan fills it, and
	 * removeFromCache and handleModelUnload empty it.
	 */
	private static HashMap designPlanHash = new HashMap();
	private DtComponent rootTask;
	
	/**
	 * Passed to IString and ResMgr for message lookup.
	 */
	private static final transient Class CLASS = DtDesignPlan.class;

	/**
	 * Set on an analysis; holds its root task's model ID.
	 */
	public static final String TASK_PLAN_PROPERTY =  "task plan";
	/**
	 * Set on a root task; holds the analysis reference's model ID.
	 */
	public static final String ANALYSIS_REFERENCE_PROPERTY =  "analysis task";
	/**
	 * Set on a root task; holds the active design plan's model ID.
	 */
	public static final String ACTIVE_DESIGN_PLAN_PROPERTY = "active task plan";
	/**
	 * Bool property on a root task; true makes the analysis reference the subflow instead of the
	 * design plan.
	 */
	private static final String SINGLE_RUN_PROPERTY = "single run";
    /**
     * Name given to design-plan subflow components, fetched through ResMgr; getRootTaskByID also
     * accepts the literal 'Task Plan'.
     */
    public static final String DESIGNPLAN_TASK_NAME = ResMgr.getMessage(CLASS, 14346, "Task Plan");

	/**
	 * Standalone demonstration: builds a task with two Real parameters and two Calculator steps,
	 * converts it to a task plan, adds DOE and Optimization components to the active design plan,
	 * switches single run off and saves the zipped model.
	 */
	public static void main(String[] args) {
		try {
			Logon.initStandalone();
			
            DtComponent taskComp = DtModelManager.createComponent("com.elranex.component.Task", "My Task");
            DtModelManager.createEmptyModel().setRootComponent(taskComp);
            							
            DtScalarVariable parm1 = DtModelManager.createScalarVariable("parm1", "com.elranex.datatype.Real", 
            		Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, null);
            DtScalarVariable parm2 = DtModelManager.createScalarVariable("parm2", "com.elranex.datatype.Real", 
            		Variable.ROLE_PARAMETER, Variable.MODE_OUTPUT, null, null);
            
            taskComp.addParameter(parm1);
            taskComp.addParameter(parm2);
            
	        DtComponent cmp1 = DtModelManager.createComponent("com.elranex.component.Calculator", "Calc1");
	        DtComponent cmp2 = DtModelManager.createComponent("com.elranex.component.Calculator", "Calc2");
	        taskComp.addComponent(cmp1);
	        taskComp.addComponent(cmp2);
	        taskComp.addControlFlow(DtModelManager.createControlFlow(null, cmp1));
	        taskComp.addControlFlow(DtModelManager.createControlFlow(cmp1, cmp2));
	        taskComp.addControlFlow(DtModelManager.createControlFlow(cmp2, null));
	        
	        
			System.out.println("1: Is this a DP? " + isDesignPlan(taskComp));			
			DtDesignPlan dp = getDesignPlan(taskComp);			
			
			DtComponent cmp3 = DtModelManager.createComponent("com.elranex.component.DOE", "DOE1");
			DtComponent cmp4 = DtModelManager.createComponent("com.elranex.component.Optimization", "Opt1");
			
			// cmp3 goes between the workflow start and end, then cmp4 replaces the cmp3-to-end
			// flow, giving cmp3 to cmp4 to end.
			dp.addComponent(cmp3, null, null);
			dp.addComponent(cmp4, cmp3, null);
			
			dp.setSingleRun(false);
					
			
			// the name stays as written (on Linux a file named c:\testDP.zmf in the working directory)
			try (FileOutputStream fos = new FileOutputStream("c:\\testDP.zmf")) {
				taskComp.getModelManager().saveZippedModel(fos);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps a Task to the root task of its task plan. A task with a 'task plan' property gives its
	 * root task through getDesignPlan. Null, non-Task components and other tasks come back
	 * unchanged.
	 */
	public static DtComponent asDesignPlanIfNecessary(DtComponent component) throws DtModelException {
    	if ((component != null) && isTaskComponent(component)) {
    		// if this is a Reference DOE, just return the TP
    		if (component.hasPropertyByTag(TASK_PLAN_PROPERTY)) {
    			return getDesignPlan(component).getRootTask();
    		}    		
    		DtComponent par = component.getParentComponent();
    		if (par != null) {
    			// Any Task whose parent carries 'analysis task' maps to that parent, whether or
    			// not it is the active design plan.
    			if (par.hasPropertyByTag(ANALYSIS_REFERENCE_PROPERTY)) {
    				return par;
    			}
    		}
    	}
    	
    	return component;
	}

	/**
	 * Shortens a component path: after each root task, the entries up to and including its
	 * analysis are removed when that analysis appears later in the path. For example, [R, X, A,
	 * B], where R is a root task with analysis A, becomes [R, B]. The path is returned unchanged
	 * when nothing was removed; otherwise a new path is built.
	 */
	public static DtComponentPath getAbbreviatedPath(DtComponentPath path) throws DtModelException {
		
		// for each design plan in the path, drop the nodes after it up to and
		// including its analysis
		
		DtComponent[] pathArray = path.getPath();

		int lastIndx = pathArray.length - 1;		
		int i = 0;
		
        while (i <= lastIndx) {		
			if (isDesignPlan(pathArray[i])) {
				// now look for the analysis
				DtDesignPlan dp = getDesignPlan(pathArray[i]);
				DtComponent analysis = dp.getAnalysis();
				int j = i; // already accounted for
				
				boolean eatIt = false;
				
				// ++j < lastIndx never reaches the last entry, so an analysis at the very end of
				// the path is kept.
				while (++j < lastIndx) {
					if (analysis == pathArray[j]) {
						eatIt = true;
						break;
					}		
				}
				
				if (eatIt) {
					// Shifts the tail left over the removed entries: the lastIndx - j elements
					// after the analysis move to just after the root task, and lastIndx shrinks by
					// the j - i entries removed.
					System.arraycopy(pathArray, j+1, pathArray, i+1, lastIndx - j);
					lastIndx -= j - i;
				}
			}
			i++;
		}	

        // lastIndx changes from the last kept index to the count of kept entries.
        lastIndx += 1;		
		if (lastIndx < pathArray.length) {
			DtComponent[] fixedPathArray = new DtComponent[lastIndx];
			System.arraycopy(pathArray, 0, fixedPathArray, 0, lastIndx);
			return new DtComponentPath(fixedPathArray);			
		} else 
			return path;
	}


}
