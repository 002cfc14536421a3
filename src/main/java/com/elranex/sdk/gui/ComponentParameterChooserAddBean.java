package com.elranex.sdk.gui;

import com.elranex.common.i18n.IString;
import com.elranex.desktop.sdk.gui.VariableChooserAddBean;
import com.elranex.desktop.sdk.gui.VariableContainer;
import com.elranex.desktop.sdk.gui.VariableReferenceFilter;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.vars.ComponentParameterUtil;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Implementation of <code>VariableChooserAddBean</code> that limits which
 * <code>Variable</code>s are displayed to the parameters of a component,
 * its parent component and a collection of new parameters.
 */

public class ComponentParameterChooserAddBean extends VariableChooserAddBean
    implements VariableReferenceFilter {

   private final static transient Class CLASS = ComponentParameterChooserAddBean.class;
   
   /**
    * Creates a new chooser add bean.
    */
   public ComponentParameterChooserAddBean() {
      // The bean is registered as its own filter from the start, so the display is already
      // restricted before any parameter list is set.
      super();
      
      // Set the variable filter.
      this.getVariableBean().setVariableFilter(this);
   }//end ComponentParameterChooserAddBean()()----------------------

   /**
    * Sets the data type filter.
    * 
    * @param datatypes The new data type filter
    */
   public void setDataTypeFilter(String[] datatypes) {
      this.datatypes = datatypes;

      // Set the variable filter on the bean.
      this.getVariableBean().setVariableFilter(this);
      
      // Besides filtering the display, this limits the types offered when a new variable is
      // created. A null array is not allowed here.
      this.getNewVariableConfiguration().setAllowedDatatypes(Arrays.asList(datatypes));
   }//end setDataTypeFilter()---------------------------------------------------------------------

   /**
    * Sets the structure type filter.
    * 
    * @param structures The new structure type filter
    */
   public void setStructureTypeFilter(int[] structures) {
      this.getNewVariableConfiguration().setAllowedStructures(structures);
   }//end setStructureTypeFilter()----------------------------------------------------------------

   /**
    * Sets the variable name filter.
    * 
    * @param variablenames The new name filter
    */
   public void setVariableNameFilter(String[] variablenames) {
      this.variablenames = variablenames;

      // Update the filter settings.
      this.getVariableBean().setVariableFilter(this);
   }//end setVariableNameFilter()-----------------------------------------------------------------

   /**
    * Null means no type filter. An empty array instead hides every parameter, because the type
    * loop in isDisplayable never finds a match.
    */
   private String datatypes[] = null;

   /**
    * Names listed here are hidden, compared ignoring case. They are hidden even when the parameter
    * is otherwise displayable.
    */
   private String variablenames[] = null;

   public void setParameterList(DtComponent component, Collection<DtVariable> newParameterList, DtComponent parent) {
      this.initialize(component, newParameterList, parent);
   }//end setParameterList()----------------------------------------------------------------------
   
   public void setParameterList(DtComponent component) {
      this.initialize(component, null, null);
   }//end setParameterList()---------------------------------------------------------------------
   
   public void setParameterList(DtComponent component, DtComponent parent) {
      this.initialize(component, null, parent);
   }//end setParameterList()---------------------------------------------------------------------
   
   public void setParameterList(DtComponent component, Collection<DtVariable> newParameterList) {
      this.initialize(component, newParameterList, null);
   }//end setParameterList()----------------------------------------------------------------------
   
   /**
    * Passing a list directly clears both displayable sets. With empty sets the filter shows every
    * variable, so call this only to bypass the component restriction.
    */
   public void setVariableList(List<? extends Variable> varList) {
      
      // First clear the variable list
      super.setVariableList(null);
      
      parametersDisplayable.clear();
      parametersDisplayableNames.clear();
      
      // Set the variable filter on the bean.
      this.getVariableBean().setVariableFilter(this);
      
      if (varList!=null) {
         super.setVariableList(varList);
      }//end if
      
   }//end setVariableList()----------------------------------------------------------------------
   
   /**
    * Returns the variables that pass the filter, or all of them when no displayable set has been
    * built. Every element must be a DtVariable, otherwise the ClassCastException propagates.
    */
   public List<DtVariable> getDisplayedVariableList() {
      List variableList = this.getVariableList();
      List varSubList = new ArrayList<DtVariable>();
      for (int i=0; i<variableList.size(); i++) {
         try {
            DtVariable dtVar = (DtVariable)variableList.get(i);
            
            if ((isDisplayable(dtVar))  || (parametersDisplayable.size() == 0)) {
               varSubList.add(dtVar);   
            }//end if
         } catch (RuntimeException rtExp) {
            throw rtExp;
         } catch (Exception exp) {
            SysLog.log(Log.ERROR, exp, new IString(CLASS, 11644,"Unexpected error in ComponentParameterChooserAddBean."));   
         }//end try/catch
      }//end for

      return varSubList;
   }//end getDisplayedVariableList()-------------------------------------------------------------
   
   ///////////////////
   // Private Methods
   ///////////////////

   private DtComponent component = null;
   private Collection<DtVariable> newParameterObjects = null;
   private DtComponent componentParent = null;
   /**
    * Both sets are kept together. The name set deduplicates by full path, and the object set is
    * what isDisplayable tests.
    */
   private HashSet<DtVariable> parametersDisplayable = new HashSet<DtVariable>();   
   private HashSet<String> parametersDisplayableNames = new HashSet<String>();
   
   /**
    * Sources are added in order: the component, then new parameters, then the parent. Because the
    * name set deduplicates, the first source to claim a path keeps its object.
    */
   private void initialize(DtComponent component, Collection<DtVariable> newParameterList, DtComponent parent) {
      this.component = component;
      this.newParameterObjects = newParameterList;
      this.componentParent = parent;
         
      // First clear the variable list
      setVariableList(null);
      
      // We need to add all parameters from the Parent but we need to make sure that the information of
      // the component that owns a parameter is preserved.  Compile a list of parameters and sub-parameters.
      String[] compNames;
      
      if (component != null) {
         compNames = ComponentParameterUtil.getFullPathParameterNames(component);
         for (int i = 0; i < compNames.length; i++) {
            try {
               if (!parametersDisplayableNames.contains(compNames[i])) {
                  // The lookup runs before the name is recorded. If it throws a checked exception,
                  // the path stays unclaimed and a later source can still supply it.
                  DtVariable dtPar = ComponentParameterUtil.getDtParameter(compNames[i], component);
                  parametersDisplayableNames.add(compNames[i]);
                  parametersDisplayable.add(dtPar);
               }//end if
            } catch (RuntimeException rtExp) {
               throw rtExp;
            } catch (Exception exp) {
               SysLog.log(Log.ERROR, exp, new IString(CLASS, 11644,"Unexpected error in ComponentParameterChooserAddBean."));   
            }//end try/catch
         }//end for
      }//end if

      if (newParameterObjects != null) {
         Object[] dtNewParameters = newParameterObjects.toArray();

         for (int i = 0; i < dtNewParameters.length; i++) {
            try {
               DtVariable dtPar = (DtVariable)dtNewParameters[i];
               String varPathString = VariableUtil.getVariablePathAsString(dtPar);
               if (!parametersDisplayableNames.contains(varPathString)) {
                  parametersDisplayable.add(dtPar);
                  parametersDisplayableNames.add(varPathString);
      
                  // For a new sub-parameter such as "a.b.c", its ancestors "a" and "a.b" are also
                  // made displayable so the sub-parameter can be reached in the tree. The leaf
                  // itself was added just above.
                  String[] names = VariableUtil.splitVariablePath(VariableUtil.getVariablePathAsString(dtPar));
      
                  if (names.length > 1) {
                     //We have a sub-parameter, now we need to look into the parent component to get its parameter
                     //We do this by getting all parent parameters and the sub-parameters
                     String baseName = names[0];
                     // Only the top-level base is also searched among the new parameters. Deeper
                     // levels at line 204 resolve against the parent alone.
                     DtVariable dtBaseParm = ComponentParameterUtil.getDtParameter(baseName, componentParent, newParameterObjects, componentParent);
                     if (!parametersDisplayableNames.contains(baseName)) {
                        parametersDisplayableNames.add(baseName);
                     }//end if
                     if (!parametersDisplayable.contains(dtBaseParm)) {
                        parametersDisplayable.add(dtBaseParm);
                     }//end if
      
                     // This runs from 1 to length-2, so for "a.b.c" it adds only "a.b". Nothing is
                     // added for a path of length 2.
                     for (int k = 1; k < names.length - 1; k++) {
                        baseName = baseName + "." + names[k];
                        DtVariable dtRefParm = ComponentParameterUtil.getDtParameter(baseName, componentParent);
                        if (!parametersDisplayableNames.contains(baseName)) {
                           parametersDisplayableNames.add(baseName);
                        }//end if
                        if (!parametersDisplayable.contains(dtRefParm)) {
                           parametersDisplayable.add(dtRefParm);
                        }//end if
                     }//end for                  
                  }//end if
               
               }//end if
            } catch (VariableException varExp) {
               // Only VariableException is caught and logged, and the loop moves on to the next
               // new parameter. Runtime exceptions propagate.
               SysLog.log(Log.ERROR, varExp, new IString(CLASS, 11644,"Unexpected error in ComponentParameterChooserAddBean."));
            }
         }//end for
      }//end if
      
      // Parent parameters come last, so they never replace a component or new parameter with the
      // same path. Their ancestors are added the same way as for new parameters.
      if (parent != null) {
         compNames = ComponentParameterUtil.getFullPathParameterNames(parent);
         for (int i = 0; i < compNames.length; i++) {
            try {
               if (!parametersDisplayableNames.contains(compNames[i])) {
                  DtVariable dtPar = ComponentParameterUtil.getDtParameter(compNames[i], parent);
                  parametersDisplayableNames.add(compNames[i]);
                  parametersDisplayable.add(dtPar);
         
                  String[] names = VariableUtil.splitVariablePath(VariableUtil.getVariablePathAsString(dtPar));
         
                  if (names.length > 1) {
                     //We have a sub-parameter, now we need to look into the parent component to get its parameter
                     //We do this by getting all parent parameters and the sub-parameters
                     String baseName = names[0];
                     DtVariable dtBaseParm = ComponentParameterUtil.getDtParameter(baseName, parent);
                     if (!parametersDisplayableNames.contains(baseName)) {
                        parametersDisplayableNames.add(baseName);
                     }//end if
                     if (!parametersDisplayable.contains(dtBaseParm)) {
                        parametersDisplayable.add(dtBaseParm);
                     }//end if
         
                     for (int k = 1; k < names.length - 1; k++) {
                        baseName = baseName + "." + names[k];
                        DtVariable dtRefParm = ComponentParameterUtil.getDtParameter(baseName, parent);
                        if (!parametersDisplayableNames.contains(baseName)) {
                           parametersDisplayableNames.add(baseName);
                        }//end if
                        if (!parametersDisplayable.contains(dtRefParm)) {
                           parametersDisplayable.add(dtRefParm);
                        }//end if
                     }//end for
                  }//end if
               }//end if
            } catch (VariableException varExp) {
               SysLog.log(Log.ERROR, varExp, new IString(CLASS, 11644,"Unexpected error in ComponentParameterChooserAddBean."));
            }//end try/catch
         }//end for
      }//end if
      
      
      Collection<DtVariable> newParameter = null;
      newParameter = getUniqueNewParameterList();
      
      // The listed variables come from the same three sources. New parameters already present in
      // the parent are removed, so they do not appear twice.
      super.setVariableList(ComponentParameterUtil.getDtParameterList(component, newParameter, parent));
   }//end initialize()---------------------------------------------------------------------------
   
   
   /**
    * With both a parent and new parameters, any new parameter whose path already resolves in the
    * parent is dropped. A failed lookup logs and drops that parameter.
    */
   private Collection<DtVariable> getUniqueNewParameterList() {
      List<DtVariable> newParameter = new ArrayList<DtVariable>();
      if (this.componentParent != null && newParameterObjects != null) {
         Object[] newParameters = newParameterObjects.toArray();
         for (int i = 0; i < newParameters.length; i++) {
            try {
               DtVariable dtPar = (DtVariable)newParameters[i];
               if (ComponentParameterUtil.getDtParameter(
                  VariableUtil.getVariablePathAsString(dtPar),
                  this.componentParent) == null) {
                  newParameter.add(dtPar);                     
               }//end if
            } catch (VariableException varExp) {
               SysLog.log(Log.ERROR, varExp, new IString(CLASS, 11644,"Unexpected error in ComponentParameterChooserAddBean."));
            }//end try/catch
         }//end for
         return newParameter;
      } else {
         // Without a parent, the collection is returned unchanged, and it may be null.
         return newParameterObjects;
      }//end if
   }//end getUniqueNewParameterList()------------------------------------------------------------
   
   /* (non-Javadoc)
    * @see com.elranex.desktop.sdk.gui.VariableReferenceFilter#isDisplayable(com.elranex.sdk.vars.VariableReference, com.elranex.desktop.sdk.gui.VariableContainer, com.elranex.sdk.model.DtComponentPath)
    */
   public boolean isDisplayable(VariableReference varRef, VariableContainer parent, DtComponentPath path) {
      // An empty displayable set means nothing has been restricted, so everything is shown. The
      // referenced variable must be a DtVariable.
      if ((isDisplayable((DtVariable)varRef.getVariable()))  || (parametersDisplayable.size() == 0)) {
         return true;   
      } else {
         return false;
      }//end if
   }//end isDisplayable()-------------------------------------------------------------------------
  
   /* (non-Javadoc)
    * @see com.elranex.desktop.sdk.gui.VariableReferenceFilter#isDisplayable(com.elranex.desktop.sdk.gui.VariableContainer)
    */
   public boolean isDisplayable(VariableContainer aContainer) {
      // Containers are never hidden. All filtering happens per variable.
      return true;
   }//end isDisplayable()------------------------------------------------------------------------
   
   /**
    * A variable is shown only if it is in the displayable set, is not excluded by name, and passes
    * the type filter.
    */
   private boolean isDisplayable(DtVariable dtVar) {
      if (parametersDisplayable.contains(dtVar)) {
         
         // The name exclusion is checked before the types, so a listed name is hidden whatever its
         // type.
         if (this.variablenames != null) {
            for (int k=0;k<this.variablenames.length;k++) {
               if (dtVar.getName().equalsIgnoreCase(this.variablenames[k])) {
                  return false;
               }//end if
            }//end for
         }//end if

         if (datatypes != null) {
            for (int j=0; j<datatypes.length; j++) {
               try {
                  // Structures 1 and 2 are compared directly by type name, ignoring case.
                  // Structure 3 passes if any displayable member matches.
                  if (dtVar.getStructure() == Variable.STRUCT_SCALAR ||
                      dtVar.getStructure() == Variable.STRUCT_ARRAY) {
                     // Test for matching data types.
                     if (dtVar.getType().equalsIgnoreCase(datatypes[j])) {
                        return true;
                     }//end if
                  } else if (dtVar.getStructure() == Variable.STRUCT_AGGREGATE &&
                             doesAggregateContainDatatype((DtAggregateVariable)dtVar, datatypes[j].toLowerCase())) {
                     return true;
                  }
                     
               } catch (VariableException vExp) {
                  // An error on one type is logged, and the remaining types are still tried.
                  SysLog.log(Log.ERROR, vExp, new IString(CLASS, 11644,"Unexpected error in ComponentParameterChooserAddBean."));
               }//end try/catch
            }//end for
         } else {
            // No data type filter has been set by the user,
            // so include the data type here.
            return true;
         }//end if
      }//end if
      return false;
   }//end isDisplayable()------------------------------------------------------------------------
   
   /**
    * Recurses through nested aggregates. Only members that are themselves in the displayable set
    * count toward a match.
    */
   private boolean doesAggregateContainDatatype(DtAggregateVariable dtAggregate, String dataType) {
      boolean contains = false;
      
      try {
         List members = dtAggregate.getMemberList();
         for (int i = 0; i < members.size(); i++) {
            try {
               DtVariable dtVar = (DtVariable)members.get(i);
               if (parametersDisplayable.contains(dtVar)) {
                  if ((dtVar.getStructure() == Variable.STRUCT_SCALAR) || (dtVar.getStructure() == Variable.STRUCT_ARRAY)) {
                     if (dtVar.getType().equalsIgnoreCase(dataType)) {
                        return true;
                     }//end if
                  } else if (dtVar.getStructure() == Variable.STRUCT_AGGREGATE && doesAggregateContainDatatype((DtAggregateVariable)dtVar, dataType.toLowerCase())) {
                     return true;
                  }//end if
               }//end if
            } catch (VariableException vExp) {
               SysLog.log(Log.ERROR, vExp, new IString(CLASS, 11644,"Unexpected error in ComponentParameterChooserAddBean."));
            }//end try/catch
         }//end for
         return contains;
      } catch (VariableException vExp) {
         // If the member list cannot be read, the aggregate is treated as not containing the type.
         SysLog.log(Log.ERROR, vExp, new IString(CLASS, 11644,"Unexpected error in ComponentParameterChooserAddBean."));
         return contains;
      }//end try/catch
   }//end doesAggregateContainDatatype()---------------------------------------------------------
}//end class ComponentParameterChooserAddBean
