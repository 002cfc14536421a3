package com.elranex.system.sdk.model;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.component.ComponentAPI;
import com.elranex.sdk.component.ComponentEditor;
import com.elranex.sdk.component.ComponentHandler;
import com.elranex.sdk.component.DefaultComponentAPI;
import com.elranex.sdk.component.DefaultComponentHandler;
import com.elranex.sdk.exception.DtLicenseException;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.gui.ProgressRange;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.model.AssocParm;
import com.elranex.sdk.model.Attr;
import com.elranex.sdk.model.ContentsSummary;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtApproximation;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtControlFlow;
import com.elranex.sdk.model.DtDataFlow;
import com.elranex.sdk.model.DtModelElement;
import com.elranex.sdk.model.DtModelEvent;
import com.elranex.sdk.model.DtModelEventListener;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.ModelInterface;
import com.elranex.sdk.model.ModelScript;
import com.elranex.sdk.model.ParameterGroup;
import com.elranex.sdk.model.ReferenceLocation;
import com.elranex.sdk.model.Script;
import com.elranex.sdk.model.exceptions.DtDuplicateNameException;
import com.elranex.sdk.model.exceptions.DtElementNotFoundException;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.model.path.DtComponentPathDescriptor;
import com.elranex.sdk.validation.ValidationResult;
import com.elranex.sdk.validation.ValidationResultList;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.DefaultVariableCollection;
import com.elranex.sdk.vars.EsiTypes;
import com.elranex.sdk.vars.FileValueType;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;
import com.elranex.sdk.visual.Visual;
import com.elranex.sdk.visual.VisualEditorWizard;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A component of a model: a node of the workflow with properties, parameters, plug-ins and, for a
 * process, child components joined by control and data flows. A component can also be a reference
 * to a submodel, a library model or a partner model, a surrogate (hidden stand-in) of another
 * component, and it holds its approximations, parameter groups, visual pages and scripts.
 */
public class DtComponentImpl extends DtExecutableImpl implements DtComponent, DtModelEventListener
{
    /**
     * Passed as the source class of every IString message built in this class.
     */
    private static final transient Class CLASS = DtComponentImpl.class;

    /** Name of the property that holds the association lists of the component. */
    public static final String ASSOC_LIST_PROPERTY = "$AssocList";

    /**
     * Separates the entries of one stored association list, one entry per parameter reference; esc
     * turns a newline inside a value into "%0A", so a raw newline always ends an entry.
     */
    private static final String ASSOC_SEP = "\n";
    /**
     * Separates the fields inside one entry: the variable ID, the index string, then five fields
     * per attribute (name, type, rank, stored value, display name).
     */
    private static final String ASSOC_FIELD_SEP = "\t";

    /**
     * Direct children only, in insertion order; their names are kept unique by addComponent and by
     * setName of each child.
     */
    protected ArrayList<DtComponent> children = new ArrayList<DtComponent>();
    /**
     * Control flows between children; an end may be null (start or end), and at most one flow
     * exists per ordered pair of ends.
     */
    protected ArrayList<DtControlFlow> controlFlows = new ArrayList<DtControlFlow>();
    protected ArrayList<DtDataFlow> dataFlows = new ArrayList<DtDataFlow>();
    /**
     * Parameters and subflow parameters are separate lists; a name or tag must be unique within
     * each list, but the same name may occur in both.
     */
    protected ArrayList<DtVariable> parameters = new ArrayList<DtVariable>();
    protected ArrayList<DtVariable> subflowParameters = new ArrayList<DtVariable>();
    protected ArrayList<DtApproximation> approximations = new ArrayList<DtApproximation>();
    protected ArrayList<DtApproximation> subflowApproximations = new ArrayList<DtApproximation>();
    /**
     * When not null, each active approximation is a member of its list: setting one that is not
     * listed adds it, and removing the active one clears it first.
     */
    protected DtApproximation activeApproximation;
    protected DtApproximation activeSubflowApproximation;
    /**
     * The component this one stands hidden for, or null; addSurrogate and removeSurrogate keep it
     * in step with the surrogates list of that component.
     */
    protected DtComponent surrogateOf;
    protected ArrayList<DtComponent> surrogates = new ArrayList<DtComponent>();
    protected ReferenceLocation referenceLocation;
    protected ModelInterface referenceInterface;
    /**
     * Library model loaded by getReferenceRoot and reused until setReferenceLocation, a
     * MODEL_UNLOADED event or disposeNow drops it; transient, so it is not serialized with the
     * component.
     */
    protected transient DtModelManager refCacheModel;
    protected ArrayList<ParameterGroup> parameterGroups = new ArrayList<ParameterGroup>();
    /**
     * Page name to its visuals; a LinkedHashMap, so the page order is the insertion order, which
     * renameVPage and moveVPage rebuild on purpose.
     */
    protected LinkedHashMap<String, ArrayList<Visual>> vpages = new LinkedHashMap<String, ArrayList<Visual>>();
    /**
     * Optional component path per visual, used by getVisualsOnVPage to filter; a visual without an
     * entry matches every path.
     */
    protected HashMap<Visual, DtComponentPathDescriptor> visualPaths = new HashMap<Visual, DtComponentPathDescriptor>();
    /**
     * Page name to the visual selected on it; the entry goes when that visual or its page is
     * removed and moves when the page is renamed.
     */
    protected HashMap<String, Visual> selectedVisuals = new HashMap<String, Visual>();
    /** Visual definitions read from a file, restored once the model is complete: page -> {type, version, xml}. */
    protected LinkedHashMap<String, List<String[]>> pendingVisuals = new LinkedHashMap<String, List<String[]>>();
    protected ModelScript customizationScript;
    protected Script prologue;
    protected Script epilogue;
    protected Script subflowPrologue;
    protected Script subflowEpilogue;
    /**
     * Built lazily by getHandler, getEditor and getAPI; transient, and reset by morphInto and
     * disposeNow so that the next call builds them again from the current meta-model.
     */
    protected transient ComponentHandler handler;
    protected transient ComponentEditor editor;
    protected transient ComponentAPI api;
    /**
     * Job view data per component path, created on first request by getJobViewData.
     */
    protected HashMap<String, ComponentJobViewDataSharableImpl> jobViewData =
        new HashMap<String, ComponentJobViewDataSharableImpl>();

    public DtComponentImpl(MetaModel metaModel, String id, String name)
    {
        super(metaModel, id, name);
    }

    /**
     * Adds the parameters and then the subflow parameters to the variables the superclass owns, so
     * findVariableById searches them as well.
     */
    protected List<DtVariable> getOwnedVariables()
    {
        List<DtVariable> all = super.getOwnedVariables();
        all.addAll(parameters);
        all.addAll(subflowParameters);
        return all;
    }

    // ----------------------------------------------------------------- name

    public void setName(String newName) throws DtModelException
    {
        // Uniqueness among siblings is checked only when the parent is a component of this class;
        // keeping the current name or passing null skips the check. Example: with siblings A and
        // B, renaming B to A throws, renaming A to A passes.
        if (newName != null && !newName.equals(name) && parent instanceof DtComponentImpl)
        {
            for (DtComponent sibling : ((DtComponentImpl) parent).children)
            {
                if (sibling != this && newName.equals(sibling.getName()))
                    throw new DtDuplicateNameException(new IString(CLASS, -1,
                        "A component named \"{0}\" already exists in \"{1}\".", newName, parent instanceof DtComponent
                            ? ((DtComponent) parent).getName() : ""));
            }
        }
        super.setName(newName);
    }

    // ----------------------------------------------------------------- scripts

    public ModelScript getCustomizationScript() throws DtModelException
    {
        return customizationScript;
    }

    /**
     * Each script setter keeps the old value, stores the new one and then fires a change event
     * carrying both, so listeners see what was replaced; null clears the script.
     */
    public void setCustomizationScript(ModelScript pScript) throws DtModelException
    {
        Object old = customizationScript;
        customizationScript = pScript;
        fireElementChanged(0, old, pScript);
    }

    public Script getPrologue() throws DtModelException
    {
        return prologue;
    }

    public void setPrologue(Script pPrologue) throws DtModelException
    {
        Object old = prologue;
        prologue = pPrologue;
        fireElementChanged(0, old, pPrologue);
    }

    /**
     * Wraps the language and code in a new Script and goes through the setter above, so the change
     * event fires here too.
     */
    public void setPrologue(Script.Language pLanguage, String pCode) throws DtModelException
    {
        setPrologue(new Script(pLanguage, pCode));
    }

    public Script getEpilogue() throws DtModelException
    {
        return epilogue;
    }

    public void setEpilogue(Script pEpilogue) throws DtModelException
    {
        Object old = epilogue;
        epilogue = pEpilogue;
        fireElementChanged(0, old, pEpilogue);
    }

    public void setEpilogue(Script.Language pLanguage, String pCode) throws DtModelException
    {
        setEpilogue(new Script(pLanguage, pCode));
    }

    public Script getSubflowPrologue() throws DtModelException
    {
        return subflowPrologue;
    }

    public void setSubflowPrologue(Script pSubflowPrologue) throws DtModelException
    {
        Object old = subflowPrologue;
        subflowPrologue = pSubflowPrologue;
        fireElementChanged(0, old, pSubflowPrologue);
    }

    public Script getSubflowEpilogue() throws DtModelException
    {
        return subflowEpilogue;
    }

    public void setSubflowEpilogue(Script pSubflowEpilogue) throws DtModelException
    {
        Object old = subflowEpilogue;
        subflowEpilogue = pSubflowEpilogue;
        fireElementChanged(0, old, pSubflowEpilogue);
    }

    // ----------------------------------------------------------------- children

    public void addComponent(DtComponent component) throws DtModelException
    {
        addComponent(component, false);
    }

    /**
     * Adds a child. A component moved here from another parent stays listed there until that
     * parent removes it.
     */
    public void addComponent(DtComponent component, boolean isSubflowMorphing) throws DtModelException
    {
        if (component == null)
            throw new DtModelException(new IString(CLASS, -1, "Cannot add a null component to \"{0}\".", name));
        if (component == this)
            throw new DtModelException(new IString(CLASS, -1, "Component \"{0}\" cannot contain itself.", name));
        // Checked before the name loop, so adding a child again is a silent no-op rather than a
        // duplicate-name error.
        if (children.contains(component))
            return;
        // Names are compared with equals, so a child with a null name never clashes. Example: with
        // children A and B, adding another object named B throws DtDuplicateNameException.
        for (DtComponent c : children)
        {
            if (c.getName() != null && c.getName().equals(component.getName()))
                throw new DtDuplicateNameException(new IString(CLASS, -1,
                    "A component named \"{0}\" already exists in \"{1}\".", component.getName(), name));
        }
        children.add(component);
        component.setParent(this);
        // The subtree joins the model only when this component already has a manager; a component
        // outside a model is attached later, when attachTree of an ancestor reaches it.
        if (modelManager != null && component instanceof DtComponentImpl)
            ((DtComponentImpl) component).addedToModel(modelManager);
    }

    public void removeComponent(DtComponent component) throws DtModelException
    {
        removeComponent(component, true, false);
    }

    /**
     * Removes a child.
     *
     * @param component the child
     * @param removeFromModel also take the child (and all it holds) out of the model; false when the
     *        child only moves to another place of the same model
     * @param removeFlows also remove the control and data flows of this component that touch the child
     */
    public void removeComponent(DtComponent component, boolean removeFromModel, boolean removeFlows)
        throws DtModelException
    {
        // Null or a component that is not a child changes nothing, so flows and model links stay
        // as they are.
        if (component == null || !children.remove(component))
            return;
        if (removeFlows)
        {
            // Iterates a copy because removeControlFlow changes controlFlows; a flow touching the
            // child on either side goes, e.g. start->X and X->Y both when X is removed.
            for (DtControlFlow cf : new ArrayList<DtControlFlow>(controlFlows))
            {
                if (cf.getFrom() == component || cf.getTo() == component)
                    removeControlFlow(cf);
            }
            for (DtDataFlow df : new ArrayList<DtDataFlow>(dataFlows))
            {
                // A data flow touches the child when the variable at either end belongs to it.
                if (df.getFrom().getParentComponent() == component || df.getTo().getParentComponent() == component)
                    removeDataFlow(df);
            }
        }
        if (removeFromModel && component instanceof DtComponentImpl)
        {
            DtComponentImpl c = (DtComponentImpl) component;
            // a component taken out of the model stands for nothing any more
            if (c.surrogateOf instanceof DtComponentImpl)
                ((DtComponentImpl) c.surrogateOf).removeSurrogate(c);
            c.removedFromModel();
        }
        // The parent is cleared only while it still points here; a child already given a new
        // parent keeps that parent.
        if (component.getParent() == this)
            component.setParent(null);
    }

    /**
     * Same as {@link #removeComponent(DtComponent, boolean, boolean)}.
     */
    public void removeComponent(DtComponentImpl component, boolean removeFromModel, boolean removeFlows)
        throws DtModelException
    {
        removeComponent((DtComponent) component, removeFromModel, removeFlows);
    }

    public List<DtComponent> getComponentList() throws DtModelException
    {
        // A read-only snapshot: later additions do not show up in it and it cannot be used to
        // change the children.
        return Collections.unmodifiableList(new ArrayList<DtComponent>(children));
    }

    public DtComponent getComponent(String componentName) throws DtModelException
    {
        DtComponent c = findChild(componentName);
        if (c == null)
            throw new DtElementNotFoundException(new IString(CLASS, -1,
                "Component \"{0}\" not found in \"{1}\".", componentName, name));
        return c;
    }

    protected DtComponent findChild(String componentName) throws DtModelException
    {
        // Linear search by exact name; null finds nothing, and getComponent then throws
        // DtElementNotFoundException.
        if (componentName == null)
            return null;
        for (DtComponent c : children)
        {
            if (componentName.equals(c.getName()))
                return c;
        }
        return null;
    }

    public boolean hasComponent(String componentName) throws DtModelException
    {
        return findChild(componentName) != null;
    }

    public Iterator<DtComponent> getComponentIterator() throws DtModelException
    {
        return getComponentList().iterator();
    }

    /**
     * Collects the whole subtree depth-first, each parent before its children: with children A
     * (holding A1) and B the order is A, A1, B. This component itself is not included.
     */
    public Iterator<DtComponent> getComponentDeepIterator() throws DtModelException
    {
        List<DtComponent> all = new ArrayList<DtComponent>();
        collectDescendants(this, all);
        return Collections.unmodifiableList(all).iterator();
    }

    private static void collectDescendants(DtComponent comp, List<DtComponent> all) throws DtModelException
    {
        for (DtComponent c : comp.getComponentList())
        {
            all.add(c);
            collectDescendants(c, all);
        }
    }

    // ----------------------------------------------------------------- control flows

    public void addControlFlow(DtControlFlow flow) throws DtModelException
    {
        if (flow == null)
            throw new DtModelException(new IString(CLASS, -1, "Cannot add a null control flow to \"{0}\".", name));
        if (controlFlows.contains(flow))
            return;
        DtComponent from = flow.getFrom();
        DtComponent to = flow.getTo();
        // Each non-null end must already be a child of this component; a null end stands for the
        // start or end of the flow.
        if ((from != null && !children.contains(from)) || (to != null && !children.contains(to)))
            throw new DtModelException(new IString(CLASS, -1,
                "The control flow {0} joins components that are not in \"{1}\".", flow.toString(), name));
        // At most one flow per ordered pair, compared by identity: A->B and B->A may both exist,
        // while a second A->B throws.
        for (DtControlFlow cf : controlFlows)
        {
            if (cf.getFrom() == from && cf.getTo() == to)
                throw new DtDuplicateNameException(new IString(CLASS, -1,
                    "The control flow {0} already exists in \"{1}\".", flow.toString(), name));
        }
        controlFlows.add(flow);
        flow.setParent(this);
        // The flow joins the manager only when this component is already in a model.
        if (modelManager != null && flow instanceof DtModelElementImpl)
            ((DtModelElementImpl) flow).attachTo(modelManager);
    }

    public void removeControlFlow(DtControlFlow flow) throws DtModelException
    {
        if (flow == null || !controlFlows.remove(flow))
            return;
        // Detached with the current manager, which is null when the component is not in a model.
        if (flow instanceof DtModelElementImpl)
            ((DtModelElementImpl) flow).detachFrom(modelManager);
        flow.setParent(null);
    }

    public List<DtControlFlow> getControlFlowList() throws DtModelException
    {
        return Collections.unmodifiableList(new ArrayList<DtControlFlow>(controlFlows));
    }

    public Iterator<DtControlFlow> getControlFlowIterator() throws DtModelException
    {
        return getControlFlowList().iterator();
    }

    /**
     * Returns the control flow between the children of the given names (null for start or end).
     */
    public DtControlFlow getControlFlow(String fromName, String toName) throws DtModelException
    {
        // A null name matches only a null end: getControlFlow(null, "A") finds the flow from the
        // start to A, getControlFlow("A", null) the flow from A to the end.
        for (DtControlFlow cf : controlFlows)
        {
            DtComponent from = cf.getFrom();
            DtComponent to = cf.getTo();
            boolean fromOk = fromName == null ? from == null : from != null && fromName.equals(from.getName());
            boolean toOk = toName == null ? to == null : to != null && toName.equals(to.getName());
            if (fromOk && toOk)
                return cf;
        }
        return null;
    }

    // ----------------------------------------------------------------- data flows

    public void addDataFlow(DtDataFlow dataflow) throws DtModelException
    {
        if (dataflow == null)
            throw new DtModelException(new IString(CLASS, -1, "Cannot add a null data flow to \"{0}\".", name));
        if (dataFlows.contains(dataflow))
            return;
        // Duplicates are decided by isSame, so a different object that isSame reports as matching
        // an existing flow is refused.
        for (DtDataFlow df : dataFlows)
        {
            if (df.isSame(dataflow))
                throw new DtDuplicateNameException(new IString(CLASS, -1,
                    "The data flow {0} already exists in \"{1}\".", dataflow.toString(), name));
        }
        dataFlows.add(dataflow);
        dataflow.setParent(this);
        if (modelManager != null && dataflow instanceof DtModelElementImpl)
            ((DtModelElementImpl) dataflow).attachTo(modelManager);
    }

    public void removeDataFlow(DtDataFlow dataflow) throws DtModelException
    {
        if (dataflow == null || !dataFlows.remove(dataflow))
            return;
        if (dataflow instanceof DtModelElementImpl)
            ((DtModelElementImpl) dataflow).detachFrom(modelManager);
        dataflow.setParent(null);
    }

    public List<DtDataFlow> getDataFlowList() throws DtModelException
    {
        return Collections.unmodifiableList(new ArrayList<DtDataFlow>(dataFlows));
    }

    public Iterator<DtDataFlow> getDataFlowIterator() throws DtModelException
    {
        return getDataFlowList().iterator();
    }

    @Deprecated
    public DtDataFlow getDataFlow(String fromComponentName, String fromVariableName, String toComponentName,
        String toVariableName) throws DtModelException, VariableException
    {
        // The first flow whose two ends both match the names is returned; null when none does.
        for (DtDataFlow df : dataFlows)
        {
            DtVariable from = df.getFrom();
            DtVariable to = df.getTo();
            if (matches(from, fromComponentName, fromVariableName) && matches(to, toComponentName, toVariableName))
                return df;
        }
        return null;
    }

    private static boolean matches(DtVariable var, String compName, String varName)
        throws DtModelException, VariableException
    {
        // A variable matches when its owning component has the given name and varName equals
        // either the variable name or its full path string from VariableUtil, e.g. a member found
        // by its own name or by its path text.
        DtComponent owner = var.getParentComponent();
        if (owner == null || !owner.getName().equals(compName))
            return false;
        return varName.equals(var.getName()) || varName.equals(VariableUtil.getVariablePathAsString(var));
    }

    public Collection<DtDataFlow> getDataFlowList(DtVariable fromVar, DtVariable toVar) throws DtModelException
    {
        // Compares both ends by identity and returns a new modifiable list, empty when nothing
        // matches.
        List<DtDataFlow> result = new ArrayList<DtDataFlow>();
        for (DtDataFlow df : dataFlows)
        {
            if (df.getFrom() == fromVar && df.getTo() == toVar)
                result.add(df);
        }
        return result;
    }

    public Collection<DtDataFlow> getDataFlowList(DtComponent from, DtComponent to) throws DtModelException
    {
        List<DtDataFlow> result = new ArrayList<DtDataFlow>();
        for (DtDataFlow df : dataFlows)
        {
            // Both ends are matched by their owning component, so a flow from a parameter of child
            // A to a parameter of child B is found by passing A and B.
            if (df.getFrom().getParentComponent() == from && df.getTo().getParentComponent() == to)
                result.add(df);
        }
        return result;
    }

    public Collection<DtDataFlow> getFromDataFlowList(DtComponent fromComp) throws DtModelException
    {
        List<DtDataFlow> result = new ArrayList<DtDataFlow>();
        for (DtDataFlow df : dataFlows)
        {
            if (df.getFrom().getParentComponent() == fromComp)
                result.add(df);
        }
        return result;
    }

    public Collection<DtDataFlow> getToDataFlowList(DtComponent toComp) throws DtModelException
    {
        List<DtDataFlow> result = new ArrayList<DtDataFlow>();
        for (DtDataFlow df : dataFlows)
        {
            if (df.getTo().getParentComponent() == toComp)
                result.add(df);
        }
        return result;
    }

    /**
     * Removes the data flows of this component and of its parent that touch the variable or its members.
     */
    protected void removeFlowsOf(DtVariable var) throws DtModelException
    {
        // A variable of this component can be an end both of flows inside this component and of
        // flows in the parent between siblings, so both lists are searched.
        List<DtComponent> owners = new ArrayList<DtComponent>();
        owners.add(this);
        if (getParentComponent() != null)
            owners.add(getParentComponent());
        for (DtComponent owner : owners)
        {
            // getDataFlowList returns a copy, so removing flows during the loop is allowed.
            for (DtDataFlow df : owner.getDataFlowList())
            {
                // A VariableException from isWithin stops the whole removal and is rethrown
                // wrapped; flows removed before it stay removed.
                try
                {
                    if (DtVariableImpl.isWithin(df.getFrom(), var) || DtVariableImpl.isWithin(df.getTo(), var))
                        owner.removeDataFlow(df);
                }
                catch (VariableException e)
                {
                    throw new DtModelException(e);
                }
            }
        }
    }

    // ----------------------------------------------------------------- parameters

    public void addParameter(DtVariable param) throws DtModelException
    {
        addToList(parameters, param, Variable.ROLE_PARAMETER);
    }

    public void addSubFlowParameter(DtVariable subparam) throws DtModelException
    {
        addToList(subflowParameters, subparam, Variable.ROLE_SUBFLOW);
    }

    private void addToList(List<DtVariable> list, DtVariable var, int role) throws DtModelException
    {
        if (var == null)
            throw new DtModelException(new IString(CLASS, -1, "Cannot add a null variable to \"{0}\".", name));
        // The same object again is a no-op; another variable with the same name, or with a
        // non-null tag already used, throws. The checks cover only the target list, so a parameter
        // and a subflow parameter may share a name.
        if (list.contains(var))
            return;
        try
        {
            if (findByName(list, var.getName()) != null)
                throw new DtDuplicateNameException(new IString(CLASS, -1,
                    "A variable named \"{0}\" already exists in \"{1}\".", var.getName(), name));
            String tag = var.getTag();
            if (tag != null && findByTag(list, tag) != null)
                throw new DtDuplicateNameException(new IString(CLASS, -1,
                    "A variable tagged \"{0}\" already exists in \"{1}\".", tag, name));
            // The role is set quietly, without an event, to match the list: a variable carrying
            // the property role that goes through addParameter ends up with the parameter role.
            if (var.getRole() != role && var instanceof DtVariableImpl)
                ((DtVariableImpl) var).setRoleQuietly(role);
        }
        catch (VariableException e)
        {
            throw new DtModelException(e);
        }
        list.add(var);
        // The inherited adoptVariable runs only after all checks passed and the variable is
        // listed, so a refused variable is left untouched.
        adoptVariable(var);
    }

    public void removeParameter(DtVariable param) throws DtModelException
    {
        if (param == null)
            return;
        // A variable in neither list is ignored; otherwise it is taken from whichever list holds
        // it.
        boolean inParams = parameters.contains(param);
        if (!inParams && !subflowParameters.contains(param))
            return;
        // Flows and group membership are cleared while the variable is still listed, then it
        // leaves its list and is released.
        removeFlowsOf(param);
        for (ParameterGroup g : parameterGroups)
        {
            if (g instanceof ParameterGroupImpl)
                ((ParameterGroupImpl) g).forget(param);
        }
        if (inParams)
            parameters.remove(param);
        else
            subflowParameters.remove(param);
        releaseVariable(param);
    }

    public void removeParameter(String paramName) throws DtModelException
    {
        // An unknown name or tag yields null, which removeParameter ignores, so these never throw
        // for a missing parameter.
        removeParameter(findByName(parameters, paramName));
    }

    public void removeParameterByTag(String tag) throws DtModelException
    {
        removeParameter(findByTag(parameters, tag));
    }

    public void removeParameters(Collection<DtVariable> parameterCollection) throws DtModelException
    {
        if (parameterCollection == null)
            return;
        // Iterates a copy, so the caller may pass the live parameter list.
        for (DtVariable v : new ArrayList<DtVariable>(parameterCollection))
            removeParameter(v);
    }

    public void removeAllParameters() throws DtModelException
    {
        removeParameters(new ArrayList<DtVariable>(parameters));
    }

    public List<DtVariable> getParameterList() throws DtModelException
    {
        return Collections.unmodifiableList(new ArrayList<DtVariable>(parameters));
    }

    public VariableCollection getParameterVarCollection()
    {
        // Wraps a copy of the list, so changes made through the collection do not reach this
        // component.
        return new DefaultVariableCollection(new ArrayList<Variable>(parameters));
    }

    public Iterator<DtVariable> getParameterIterator() throws DtModelException
    {
        return getParameterList().iterator();
    }

    public DtVariable getParameter(String paramName) throws DtModelException
    {
        DtVariable v = findByName(parameters, paramName);
        if (v == null)
            throw new DtElementNotFoundException(new IString(CLASS, -1,
                "Parameter \"{0}\" not found in \"{1}\".", paramName, name));
        return v;
    }

    public DtVariable getParameterByTag(String tag) throws DtModelException
    {
        DtVariable v = findByTag(parameters, tag);
        if (v == null)
            throw new DtElementNotFoundException(new IString(CLASS, -1,
                "Parameter tagged \"{0}\" not found in \"{1}\".", tag, name));
        return v;
    }

    public boolean hasParameter(String paramName) throws DtModelException
    {
        return findByName(parameters, paramName) != null;
    }

    public boolean hasParameterByTag(String tag) throws DtModelException
    {
        return findByTag(parameters, tag) != null;
    }

    public DtVariable getSubFlowParameter(String paramName) throws DtModelException
    {
        DtVariable v = findByName(subflowParameters, paramName);
        if (v == null)
            throw new DtElementNotFoundException(new IString(CLASS, -1,
                "Subflow parameter \"{0}\" not found in \"{1}\".", paramName, name));
        return v;
    }

    public DtVariable getSubFlowParameterByTag(String tag) throws DtModelException
    {
        DtVariable v = findByTag(subflowParameters, tag);
        if (v == null)
            throw new DtElementNotFoundException(new IString(CLASS, -1,
                "Subflow parameter tagged \"{0}\" not found in \"{1}\".", tag, name));
        return v;
    }

    public VariableCollection getSubFlowParameterList() throws DtModelException
    {
        return new DefaultVariableCollection(new ArrayList<Variable>(subflowParameters));
    }

    /**
     * Returns the subflow parameters as a list.
     */
    public List<DtVariable> getSubflowParameterDtList()
    {
        return Collections.unmodifiableList(new ArrayList<DtVariable>(subflowParameters));
    }

    public boolean hasSubFlowParameter(String paramName) throws DtModelException
    {
        return findByName(subflowParameters, paramName) != null;
    }

    public boolean hasSubFlowParameterByTag(String tag) throws DtModelException
    {
        return findByTag(subflowParameters, tag) != null;
    }

    /**
     * Returns the list (properties, parameters or subflow parameters) that holds the variable.
     */
    List<? extends Variable> getSiblingList(DtVariable var)
    {
        // Properties are returned for any variable in neither parameter list, including one that
        // is not listed at all.
        if (parameters.contains(var))
            return parameters;
        if (subflowParameters.contains(var))
            return subflowParameters;
        return properties;
    }

    /**
     * Takes a variable out of its list without events (used when the variable moves).
     */
    void unlinkVariable(DtVariable var)
    {
        // Removes the variable from all three lists without events, flow removal or release; the
        // caller puts it somewhere else.
        parameters.remove(var);
        subflowParameters.remove(var);
        properties.remove(var);
    }

    // ----------------------------------------------------------------- variables in role

    public void addVariableInRole(DtVariable var) throws DtModelException
    {
        try
        {
            // Any role other than property or subflow, ROLE_UNKNOWN included, lands among the
            // parameters.
            switch (var.getRole())
            {
            case Variable.ROLE_PROPERTY:
                addProperty(var);
                break;
            case Variable.ROLE_SUBFLOW:
                addSubFlowParameter(var);
                break;
            default:
                addParameter(var);
            }
        }
        catch (VariableException e)
        {
            throw new DtModelException(e);
        }
    }

    private List<DtVariable> listForRole(int roles)
    {
        List<DtVariable> list = new ArrayList<DtVariable>();
        // Roles are compared by equality, not as bit flags: ROLE_UNKNOWN collects all three lists,
        // one role its own list, and any other value an empty list. The order parameters,
        // properties, subflow parameters decides which variable wins when a name occurs in more
        // than one list.
        if (roles == Variable.ROLE_PARAMETER || roles == Variable.ROLE_UNKNOWN)
            list.addAll(parameters);
        if (roles == Variable.ROLE_PROPERTY || roles == Variable.ROLE_UNKNOWN)
            list.addAll(properties);
        if (roles == Variable.ROLE_SUBFLOW || roles == Variable.ROLE_UNKNOWN)
            list.addAll(subflowParameters);
        return list;
    }

    public DtVariable getVariableInRole(String varName, int roles) throws DtModelException
    {
        return findByName(listForRole(roles), varName);
    }

    public DtVariable getVariableInRoleByTag(String tag, int roles) throws DtModelException
    {
        return findByTag(listForRole(roles), tag);
    }

    public boolean hasVariableInRole(String varName, int roles) throws DtModelException
    {
        return getVariableInRole(varName, roles) != null;
    }

    public boolean hasVariableInRoleByTag(String tag, int roles) throws DtModelException
    {
        return getVariableInRoleByTag(tag, roles) != null;
    }

    public void removeVariableInRole(DtVariable var) throws DtModelException
    {
        // Anything that is not a property goes to removeParameter, which ignores a variable it
        // does not hold.
        if (properties.contains(var))
            removeProperty(var);
        else
            removeParameter(var);
    }

    public void removeVariableInRole(String varName, int role) throws DtModelException
    {
        DtVariable v = getVariableInRole(varName, role);
        if (v != null)
            removeVariableInRole(v);
    }

    // ----------------------------------------------------------------- paths and identity

    /**
     * Returns the paths from the model root to this component: one plain path, and for a component
     * inside a submodel one path through each reference to that submodel.
     */
    public List<DtComponentPath> getPathList() throws DtModelException
    {
        // collectPaths adds one path per route to the model root; the plain chain to the top is
        // the fallback when it adds none.
        List<DtComponentPath> paths = new ArrayList<DtComponentPath>();
        collectPaths(this, new ArrayList<DtComponent>(), paths, new HashSet<DtComponent>());
        if (paths.isEmpty())
            paths.add(new DtComponentPath(chainToTop(this).toArray(new DtComponent[0])));
        return paths;
    }

    private static List<DtComponent> chainToTop(DtComponent comp) throws DtModelException
    {
        // Builds the chain top first by inserting each ancestor at the front: for X in S in P the
        // chain is [P, S, X].
        List<DtComponent> chain = new ArrayList<DtComponent>();
        for (DtComponent c = comp; c != null; c = c.getParentComponent())
            chain.add(0, c);
        return chain;
    }

    private static void collectPaths(DtComponent comp, List<DtComponent> below, List<DtComponentPath> paths,
        Set<DtComponent> visited) throws DtModelException
    {
        // The chain runs from the topmost ancestor down to comp, followed by the part already
        // collected below a reference.
        List<DtComponent> chain = chainToTop(comp);
        chain.addAll(below);
        DtComponent top = chain.get(0);
        DtModelManager mgr = top.getModelManager();
        // When the top is a submodel root (not the model root) not yet visited, the search goes on
        // above each reference to it. Example: X sits in submodel S, referenced by R1 and R2 in
        // root P; the paths are [P, R1, S, X] and [P, R2, S, X]. visited stops loops between
        // submodels that reference each other.
        if (mgr != null && mgr.getRootComponent() != top && mgr.getSubmodelList().contains(top) && visited.add(top))
        {
            Collection<DtComponent> refs = mgr.getReferencesToSubmodel(top);
            for (DtComponent ref : refs)
                collectPaths(ref, chain, paths, visited);
            // When references were found the chain is not itself a path, since it does not reach
            // the model root; without any it is kept as it is.
            if (!refs.isEmpty())
                return;
        }
        paths.add(new DtComponentPath(chain.toArray(new DtComponent[chain.size()])));
    }

    public String getModelId() throws DtModelException
    {
        // Null when the component is not in a model.
        return modelManager == null ? null : modelManager.getModelProperties().getModelId();
    }

    // ----------------------------------------------------------------- extensions

    public ComponentHandler getHandler() throws DtModelException
    {
        // Built once and cached: the meta-model's handler class is tried first, then its default
        // handler instance if that is a ComponentHandler, then DefaultComponentHandler.
        if (handler == null)
        {
            ComponentHandler h = null;
            try
            {
                if (metaModel != null)
                {
                    h = (ComponentHandler) metaModel.getHandlerClassInstance(ComponentHandler.class);
                    if (h == null)
                    {
                        Object def = metaModel.getHandlerDefaultClassInstance();
                        if (def instanceof ComponentHandler)
                            h = (ComponentHandler) def;
                    }
                }
            }
            catch (Exception e)
            {
                // A lookup failure is logged and falls back to the default handler instead of
                // failing the call.
                SysLog.log(Log.WARNING, e, new IString(CLASS, -1, "Handler of component \"{0}\" not available; default used.", name));
                h = null;
            }
            if (h == null)
                h = new DefaultComponentHandler();
            try
            {
                // Initialized before it is cached, so if initHandler fails the field stays null
                // and the next call tries again.
                h.initHandler(this);
            }
            catch (SDKException e)
            {
                throw new DtModelException(e, new IString(CLASS, -1, "Cannot initialize the handler of \"{0}\".", name));
            }
            handler = h;
        }
        return handler;
    }

    public ComponentEditor getEditor() throws DtModelException
    {
        return editor;
    }

    public ComponentEditor getEditor(Class<?> pEditorClass, ProgressRange pProgressRange) throws DtModelException
    {
        return getEditor(pEditorClass, null, pProgressRange);
    }

    public ComponentEditor getEditor(Class<?> pEditorClass, String pDesignVersionId, ProgressRange pProgressRange)
        throws DtModelException
    {
        // The cached editor is reused when no class is asked for or it is an instance of the asked
        // class; otherwise a new editor replaces it.
        if (editor != null && (pEditorClass == null || pEditorClass.isInstance(editor)))
            return editor;
        if (metaModel == null)
            return null;
        try
        {
            Object e = metaModel.getEditorClassInstance(pEditorClass == null ? ComponentEditor.class : pEditorClass);
            // Returns null, not an exception, when the meta-model offers no ComponentEditor.
            if (!(e instanceof ComponentEditor))
                return null;
            ((ComponentEditor) e).initEditor(this, pProgressRange);
            // Cached only after initEditor succeeded, so a failure keeps the previous editor.
            editor = (ComponentEditor) e;
            return editor;
        }
        catch (MetaModelException e)
        {
            throw new DtModelException(e);
        }
        catch (SDKException e)
        {
            throw new DtModelException(e, new IString(CLASS, -1, "Cannot open the editor of \"{0}\".", name));
        }
    }

    public ComponentAPI getAPI() throws DtModelException
    {
        // Same lazy pattern as getHandler: the meta-model's runtime class, else
        // DefaultComponentAPI, a logged fallback on lookup errors, and caching only after
        // initialize succeeded.
        if (api == null)
        {
            ComponentAPI a = null;
            try
            {
                if (metaModel != null)
                    a = (ComponentAPI) metaModel.getRuntimeClassInstance(ComponentAPI.class);
            }
            catch (Exception e)
            {
                SysLog.log(Log.WARNING, e, new IString(CLASS, -1, "API of component \"{0}\" not available; default used.", name));
                a = null;
            }
            if (a == null)
                a = new DefaultComponentAPI();
            try
            {
                a.initialize(this);
            }
            catch (SDKException e)
            {
                throw new DtModelException(e, new IString(CLASS, -1, "Cannot initialize the API of \"{0}\".", name));
            }
            api = a;
        }
        return api;
    }

    /**
     * Changes the component into one of another meta-model: the properties of the old meta-model
     * that the new one lacks are dropped, the new ones are added with their defaults, and the
     * parameters are kept only when asked.
     */
    public void morphInto(MetaModel newModel, boolean keepParameters) throws DtModelException
    {
        MetaModel old = metaModel;
        try
        {
            // The property names of the new meta-model decide which properties of the old one are
            // dropped; a property the old meta-model did not declare is kept even when the new one
            // lacks it.
            Set<String> newNames = new HashSet<String>();
            for (Variable v : newModel.getPropertyList())
                newNames.add(v.getName());
            if (old != null)
            {
                for (Variable v : old.getPropertyList())
                {
                    if (!newNames.contains(v.getName()) && hasProperty(v.getName()))
                        removeProperty(v.getName());
                }
            }
            // Properties of the new meta-model missing on the component are added as copies; an
            // existing property with the same name is kept unchanged, whatever its type.
            for (Variable v : newModel.getPropertyList())
            {
                if (!hasProperty(v.getName()))
                    addProperty(DtModelFactory.copyMetaModelVariable(v));
            }
            if (!keepParameters)
                removeAllParameters();
        }
        catch (MetaModelException e)
        {
            throw new DtModelException(e);
        }
        catch (VariableException e)
        {
            throw new DtModelException(e);
        }
        // An exception above leaves metaModel, the handler and the flows unchanged, although
        // property changes already made stay. The old handler stops listening before the
        // extensions are dropped; setting them to null makes getHandler build one from newModel
        // further down.
        if (handler != null && modelManager != null)
            modelManager.removeModelEventListener(handler);
        handler = null;
        api = null;
        editor = null;
        metaModel = newModel;
        missingTypeName = null;
        // Flows whose ends are no longer children, or no longer variables of this component or of
        // a child, are removed so that none dangles after the change.
        for (DtControlFlow cf : new ArrayList<DtControlFlow>(controlFlows))
        {
            if ((cf.getFrom() != null && !children.contains(cf.getFrom()))
                || (cf.getTo() != null && !children.contains(cf.getTo())))
                removeControlFlow(cf);
        }
        for (DtDataFlow df : new ArrayList<DtDataFlow>(dataFlows))
        {
            if (!ownsEnd(df.getFrom()) || !ownsEnd(df.getTo()))
                removeDataFlow(df);
        }
        // Listeners are registered again only when in a model; getHandler here creates the handler
        // of the new meta-model.
        if (modelManager != null)
        {
            modelManager.addModelEventListener(getHandler());
            if (isReference())
                modelManager.addModelEventListener(this);
        }
        // The event carries the old and new meta-model names; the old one is null when there was
        // none.
        fireElementChanged(DtModelEvent.CHANGED_TYPE, old == null ? null : old.getName(), newModel.getName());
    }

    /**
     * Tells whether a data flow of this component may end at the variable (a variable of this
     * component or of one of its children).
     */
    private boolean ownsEnd(DtVariable var) throws DtModelException
    {
        // Example: a flow from parameter p of child A to parameter q of this component passes; one
        // ending at a parameter of a grandchild does not.
        DtComponent owner = var.getParentComponent();
        return owner == this || (owner != null && children.contains(owner));
    }

    // ----------------------------------------------------------------- surrogates

    public DtComponent getSurrogateOf() throws DtModelException
    {
        return surrogateOf;
    }

    /**
     * Returns a copy of the list of components this one stands for.
     */
    public ArrayList<DtComponent> getSurrogateList() throws DtModelException
    {
        return new ArrayList<DtComponent>(surrogates);
    }

    /**
     * Makes the component a surrogate of this one (it stands hidden for this component).
     */
    public void addSurrogate(DtComponent surrogate) throws DtModelException
    {
        // Null, this component itself and a surrogate already listed are ignored.
        if (surrogate == null || surrogate == this || surrogates.contains(surrogate))
            return;
        if (surrogate instanceof DtComponentImpl)
        {
            DtComponentImpl s = (DtComponentImpl) surrogate;
            // A surrogate stands for one component only: it is first taken from its previous
            // master, which fires that master's change event.
            if (s.surrogateOf instanceof DtComponentImpl && s.surrogateOf != this)
                ((DtComponentImpl) s.surrogateOf).removeSurrogate(s);
            s.surrogateOf = this;
        }
        surrogates.add(surrogate);
        fireElementChanged(0, null, surrogate);
    }

    public void removeSurrogate(DtComponent surrogate) throws DtModelException
    {
        if (!surrogates.remove(surrogate))
            return;
        // The back link is cleared only while it still points here.
        if (surrogate instanceof DtComponentImpl && ((DtComponentImpl) surrogate).surrogateOf == this)
            ((DtComponentImpl) surrogate).surrogateOf = null;
        fireElementChanged(0, surrogate, null);
    }

    // ----------------------------------------------------------------- approximations

    public DtApproximation getActiveApproximation() throws DtModelException
    {
        return activeApproximation;
    }

    public List<DtApproximation> getApproximationList() throws DtModelException
    {
        return Collections.unmodifiableList(new ArrayList<DtApproximation>(approximations));
    }

    public DtApproximation getActiveSubflowApproximation() throws DtModelException
    {
        return activeSubflowApproximation;
    }

    public List<DtApproximation> getSubflowApproximationList() throws DtModelException
    {
        return Collections.unmodifiableList(new ArrayList<DtApproximation>(subflowApproximations));
    }

    public void addApproximation(DtApproximation approximation) throws DtModelException
    {
        addApprox(approximations, approximation);
    }

    public void addSubflowApproximation(DtApproximation approximation) throws DtModelException
    {
        addApprox(subflowApproximations, approximation);
    }

    private void addApprox(List<DtApproximation> list, DtApproximation approx) throws DtModelException
    {
        // Null and an already listed approximation are ignored; a different one with the same
        // non-null display name throws.
        if (approx == null || list.contains(approx))
            return;
        for (DtApproximation a : list)
        {
            if (a.getDisplayName() != null && a.getDisplayName().equals(approx.getDisplayName()))
                throw new DtDuplicateNameException(new IString(CLASS, -1,
                    "An approximation \"{0}\" already exists in \"{1}\".", approx.getDisplayName(), name));
        }
        list.add(approx);
        approx.setParent(this);
        if (modelManager != null && approx instanceof DtApproximationImpl)
            ((DtApproximationImpl) approx).attachTree(modelManager);
    }

    public void removeApproximation(DtApproximation approximation) throws DtModelException
    {
        if (approximation == null || !approximations.remove(approximation))
            return;
        // The active approximation is cleared first, with its own event, so it never points at a
        // removed one.
        if (activeApproximation == approximation)
            setActiveApproximation(null);
        releaseApprox(approximation);
    }

    public void removeSubflowApproximation(DtApproximation approximation) throws DtModelException
    {
        if (approximation == null || !subflowApproximations.remove(approximation))
            return;
        if (activeSubflowApproximation == approximation)
            setActiveSubflowApproximation(null);
        releaseApprox(approximation);
    }

    private void releaseApprox(DtApproximation approx) throws DtModelException
    {
        if (approx instanceof DtApproximationImpl)
            ((DtApproximationImpl) approx).detachTree(modelManager);
        approx.setParent(null);
    }

    public void setActiveApproximation(DtApproximation approximation) throws DtModelException
    {
        // Setting an approximation not yet listed adds it, with the name check of addApprox; null
        // clears the active one.
        if (approximation != null && !approximations.contains(approximation))
            addApproximation(approximation);
        DtApproximation old = activeApproximation;
        // No event when the value does not change.
        if (old == approximation)
            return;
        activeApproximation = approximation;
        fireElementChanged(DtModelEvent.CHANGED_ACTIVE_APPROX, old, approximation);
    }

    public void setActiveSubflowApproximation(DtApproximation approximation) throws DtModelException
    {
        if (approximation != null && !subflowApproximations.contains(approximation))
            addSubflowApproximation(approximation);
        DtApproximation old = activeSubflowApproximation;
        if (old == approximation)
            return;
        activeSubflowApproximation = approximation;
        fireElementChanged(DtModelEvent.CHANGED_ACTIVE_SUBFLOW_APPROX, old, approximation);
    }

    public boolean hasApproximation(String approximationKey) throws DtModelException
    {
        for (DtApproximation a : approximations)
        {
            // Searches both lists and matches the key against the display name or the ID; a null
            // key matches nothing.
            if (approximationKey != null && (approximationKey.equals(a.getDisplayName()) || approximationKey.equals(a.getID())))
                return true;
        }
        for (DtApproximation a : subflowApproximations)
        {
            if (approximationKey != null && (approximationKey.equals(a.getDisplayName()) || approximationKey.equals(a.getID())))
                return true;
        }
        return false;
    }

    // ----------------------------------------------------------------- association lists

    /**
     * Returns the association list of the given name, rebuilt from the "$AssocList" property (an
     * empty list if there is none). Parameters are stored by variable ID and indexes, with their
     * attributes.
     */
    public AssocList buildAssocList(String listName) throws DtModelException
    {
        // Example of a stored entry for a variable with ID v7, no indexes and one attribute w of
        // type T, rank 1, value 2.5 and no display name: "v7", "", "w", "T", "1", "2.5", "" joined
        // by tabs.
        AssocListImpl list = new AssocListImpl(listName);
        String stored = getStoredAssocList(listName);
        if (stored == null || stored.length() == 0)
            return list;
        try
        {
            // Splitting without a limit drops trailing empty lines, and empty lines inside are
            // skipped.
            for (String parmText : stored.split(ASSOC_SEP))
            {
                if (parmText.length() == 0)
                    continue;
                // The -1 limit keeps empty trailing fields, so an empty last display name still
                // counts and the five-field attribute groups stay aligned.
                String[] f = parmText.split(ASSOC_FIELD_SEP, -1);
                // Fields are unescaped only after splitting, so an escaped tab inside a value
                // cannot split it.
                for (int i = 0; i < f.length; i++)
                    f[i] = unesc(f[i]);
                DtVariable var = findVariableById(f[0]);
                // An entry whose variable ID no longer resolves is dropped silently.
                if (var == null)
                    continue;
                int[] idx = f.length > 1 ? VariableUtil.stringToIndexes(f[1]) : null;
                AssocParmImpl parm = new AssocParmImpl(VariableReference.create(var, idx));
                // Only complete five-field groups are read: with 7 fields one attribute is read
                // (starting at 2); with 9 fields the last two are ignored.
                for (int i = 2; i + 4 < f.length; i += 5)
                {
                    String attrName = f[i];
                    String attrType = f[i + 1];
                    // A rank that is not a number throws NumberFormatException, which is caught
                    // below as a RuntimeException and wrapped.
                    int rank = Integer.parseInt(f[i + 2]);
                    AttrImpl attr = new AttrImpl(attrName, attrType, rank);
                    attr.getValue().restore(com.elranex.sdk.version.Version.LATEST, f[i + 3]);
                    // An empty display name field leaves setDisplayName uncalled.
                    if (f[i + 4].length() > 0)
                        attr.setDisplayName(f[i + 4]);
                    parm.addAttr(attr);
                }
                list.addAssocParm(parm);
            }
        }
        catch (IException e)
        {
            throw new DtModelException(e, new IString(CLASS, -1,
                "Cannot read association list \"{0}\" of \"{1}\".", listName, name));
        }
        catch (RuntimeException e)
        {
            throw new DtModelException(e, new IString(CLASS, -1,
                "Cannot read association list \"{0}\" of \"{1}\".", listName, name));
        }
        return list;
    }

    /**
     * Stores the association list in the "$AssocList" property under its name.
     */
    public void storeAssocList(AssocList assoclist) throws DtModelException
    {
        StringBuilder b = new StringBuilder();
        try
        {
            for (AssocParm p : assoclist.getAssocParmList())
            {
                VariableReference ref = p.getParameterRef();
                // Entries are joined, not terminated, by the separator, so a single entry has no
                // trailing newline.
                if (b.length() > 0)
                    b.append(ASSOC_SEP);
                b.append(esc(ref.getVariable().getID())).append(ASSOC_FIELD_SEP);
                // A reference without indexes stores an empty field, so the attribute groups
                // always start at the third field.
                b.append(ref.getIndexes() == null ? "" : VariableUtil.indexesToString(ref.getIndexes()));
                for (Object o : p.getAttrList())
                {
                    Attr a = (Attr) o;
                    b.append(ASSOC_FIELD_SEP).append(esc(a.getName()));
                    b.append(ASSOC_FIELD_SEP).append(esc(a.getType()));
                    b.append(ASSOC_FIELD_SEP).append(a.getRank());
                    b.append(ASSOC_FIELD_SEP).append(esc(a.getValue().store()));
                    // A display name equal to the name is stored empty, and buildAssocList then
                    // does not set it.
                    b.append(ASSOC_FIELD_SEP).append(esc(a.getDisplayName().equals(a.getName()) ? "" : a.getDisplayName()));
                }
            }
            // The holder property is created on the first store; each list is a string member
            // named after the list, and its whole text is overwritten.
            DtAggregateVariable holder = getAssocListHolder(true);
            DtScalarVariable member;
            if (holder.hasMember(assoclist.getName()))
                member = (DtScalarVariable) holder.getMember(assoclist.getName());
            else
            {
                member = new DtScalarVariableImpl(assoclist.getName(), EsiTypes.STRING, Variable.ROLE_PROPERTY,
                    Variable.MODE_LOCAL);
                holder.addMember(member);
            }
            member.getValueObj().setValue(b.toString());
        }
        catch (IException e)
        {
            throw new DtModelException(e, new IString(CLASS, -1,
                "Cannot store association list \"{0}\" of \"{1}\".", assoclist.getName(), name));
        }
    }

    public boolean hasAssocList(String surrogateKey) throws DtModelException
    {
        try
        {
            DtAggregateVariable holder = getAssocListHolder(false);
            // The key is looked up as a member name of the holder; false when the holder does not
            // exist yet.
            return holder != null && holder.hasMember(surrogateKey);
        }
        catch (VariableException e)
        {
            throw new DtModelException(e);
        }
    }

    /** Escapes the separators of the stored association lists. */
    private static String esc(String s)
    {
        // Null is stored as an empty field.
        if (s == null)
            return "";
        // % is escaped first so that the %XX sequences added for tab, newline and carriage return
        // are not escaped again; unesc undoes them in reverse with %25 last. Example: "a\tb%"
        // becomes "a%09b%25" and back, and an original "%09" survives as "%2509".
        return s.replace("%", "%25").replace("\t", "%09").replace("\n", "%0A").replace("\r", "%0D");
    }

    private static String unesc(String s)
    {
        return s.replace("%0D", "\r").replace("%0A", "\n").replace("%09", "\t").replace("%25", "%");
    }

    private String getStoredAssocList(String listName) throws DtModelException
    {
        try
        {
            DtAggregateVariable holder = getAssocListHolder(false);
            // Null when the holder or the member of that name is missing; buildAssocList then
            // returns an empty list.
            if (holder == null || !holder.hasMember(listName))
                return null;
            return ((ScalarVariable) holder.getMember(listName)).getValueObj().getAsString();
        }
        catch (VariableException e)
        {
            throw new DtModelException(e);
        }
    }

    private DtAggregateVariable getAssocListHolder(boolean create) throws DtModelException
    {
        // The existing property is used when present; otherwise null, or with create set a new
        // empty local aggregate property that is added first.
        if (hasProperty(ASSOC_LIST_PROPERTY))
            return (DtAggregateVariable) getProperty(ASSOC_LIST_PROPERTY);
        if (!create)
            return null;
        DtAggregateVariableImpl holder = new DtAggregateVariableImpl(ASSOC_LIST_PROPERTY, Variable.ROLE_PROPERTY,
            Variable.MODE_LOCAL);
        addProperty(holder);
        return holder;
    }

    /**
     * Finds a variable of this component (or, through the model, anywhere) by its ID.
     */
    protected DtVariable findVariableById(String varId) throws DtModelException
    {
        // The model-wide lookup comes first, so a variable of any component in the model is found;
        // an element with that ID that is not a variable falls through to the own variables.
        if (modelManager != null && modelManager.hasModelElement(varId))
        {
            DtModelElement e = modelManager.getModelElement(varId);
            if (e instanceof DtVariable)
                return (DtVariable) e;
        }
        try
        {
            // Own variables and their aggregate members are searched depth-first, and the first ID
            // match wins.
            for (DtVariable v : getOwnedVariables())
            {
                DtVariable found = findById(v, varId);
                if (found != null)
                    return found;
            }
        }
        catch (VariableException e)
        {
            throw new DtModelException(e);
        }
        return null;
    }

    private static DtVariable findById(DtVariable v, String varId) throws VariableException
    {
        if (varId.equals(v.getID()))
            return v;
        if (v instanceof DtAggregateVariable)
        {
            for (DtVariable m : ((DtAggregateVariable) v).getMemberList())
            {
                DtVariable found = findById(m, varId);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Rewrites the variable IDs stored in the association lists after the variables got new IDs.
     *
     * @param oldIdVarMap old variable ID -> the variable (now carrying its new ID)
     */
    public void replaceAssocVarRefIDs(HashMap<String, DtVariable> oldIdVarMap) throws DtModelException
    {
        try
        {
            DtAggregateVariable holder = getAssocListHolder(false);
            if (holder == null)
                return;
            for (DtVariable member : holder.getMemberList())
            {
                ScalarVariable sv = (ScalarVariable) member;
                String stored = sv.getValueObj().getAsString();
                if (stored == null || stored.length() == 0)
                    continue;
                StringBuilder b = new StringBuilder();
                // Splitting with -1 keeps every empty entry, so the rebuilt text has the same
                // shape as the stored one.
                for (String parmText : stored.split(ASSOC_SEP, -1))
                {
                    if (b.length() > 0)
                        b.append(ASSOC_SEP);
                    // Only the first field, the escaped variable ID, is rewritten and the rest of
                    // the entry is copied unchanged. Example: with the map a1 -> a variable now
                    // carrying b9, the entry "a1\t\t..." becomes "b9\t\t...".
                    int cut = parmText.indexOf(ASSOC_FIELD_SEP);
                    String oldId = cut < 0 ? parmText : parmText.substring(0, cut);
                    // The stored ID is unescaped for the lookup; an ID not in the map keeps its
                    // original escaped text.
                    DtVariable var = oldIdVarMap.get(unesc(oldId));
                    b.append(var == null ? oldId : esc(var.getID()));
                    if (cut >= 0)
                        b.append(parmText.substring(cut));
                }
                sv.getValueObj().setValue(b.toString());
            }
        }
        catch (VariableException e)
        {
            throw new DtModelException(e);
        }
    }

    // ----------------------------------------------------------------- references

    public boolean isReference() throws DtModelException
    {
        // A component counts as a reference when it has a location or when its meta-model type is
        // the reference component type.
        return referenceLocation != null || isInstanceOf(EsiTypes.REFERENCE_COMPONENT);
    }

    public boolean isProcessComponent() throws DtModelException
    {
        return isInstanceOf(EsiTypes.PROCESS_COMPONENT);
    }

    public ReferenceLocation getReferenceLocation() throws DtModelException
    {
        return referenceLocation;
    }

    /**
     * Returns the interface through which the reference sees its model.
     */
    public ModelInterface getReferenceInterface()
    {
        return referenceInterface;
    }

    public DtComponent getReferenceRoot() throws DtModelException
    {
        // No location or no model details means no root.
        if (referenceLocation == null || referenceLocation.getModelDetails() == null)
            return null;
        switch (referenceLocation.getType())
        {
        case ReferenceLocation.TYPE_SUBMODEL:
        {
            String rootId = referenceLocation.getModelDetails().getID();
            // Walks from this model manager up through the root managers; at each level the
            // submodels are matched by ID, then the level's own root unless that is this
            // component. The walk ends when getRootModelManager returns the same manager.
            for (DtModelManager mgr = modelManager; mgr != null;)
            {
                for (DtComponent sub : mgr.getSubmodelList())
                {
                    if (rootId != null && rootId.equals(sub.getID()))
                        return sub;
                }
                if (mgr.getRootComponent() != null && rootId != null && rootId.equals(mgr.getRootComponent().getID())
                    && mgr.getRootComponent() != this)
                    return mgr.getRootComponent();
                DtModelManager up = mgr.getRootModelManager();
                mgr = up == mgr ? null : up;
            }
            return null;
        }
        case ReferenceLocation.TYPE_LIBRARY:
        {
            // A library model is loaded once, marked not editable and tied to the root manager of
            // this model; later calls reuse the cache until it is dropped.
            if (refCacheModel == null)
            {
                String path = referenceLocation.getModelDetails().getFolderPathAndObjectName();
                DtModelManager fetched = DtModelManager.createModel(path, referenceLocation.getModelDetails().getVersion(),
                    modelManager == null ? null : modelManager.getModelLoadOptions());
                fetched.setEditable(false);
                if (modelManager != null)
                    fetched.setRootModelManager(modelManager.getRootModelManager());
                // setRefCacheModel also fires the reference-loaded event.
                setRefCacheModel(fetched);
            }
            return refCacheModel.getRootComponent();
        }
        default:
            return null;
        }
    }

    /**
     * Sets where the reference points to. The parameters of the interface that the reference does
     * not have yet are added to it.
     */
    public void setReferenceLocation(ReferenceLocation location, ModelInterface model) throws DtModelException
    {
        ReferenceLocation old = referenceLocation;
        referenceLocation = location;
        referenceInterface = model;
        // Any cached library model belongs to the old location and is dropped.
        refCacheModel = null;
        if (model != null)
        {
            try
            {
                for (Variable v : model.getVariableCollection().getList())
                {
                    // Interface variables are matched to parameters by name only: existing
                    // parameters keep their settings, and missing ones are added as clones, or
                    // made by the factory when the variable is not a DtVariable.
                    if (!hasParameter(v.getName()))
                    {
                        DtVariable copy = v instanceof DtVariable ? (DtVariable) ((DtVariable) v).clone()
                            : DtModelFactory.createVariable(v);
                        addParameter(copy);
                    }
                }
            }
            catch (VariableException e)
            {
                throw new DtModelException(e);
            }
            catch (CloneNotSupportedException e)
            {
                throw new DtModelException(e);
            }
        }
        // Registers for model events so that modelChanged can drop the cache; only when in a model
        // and a location is set.
        if (modelManager != null && location != null)
            modelManager.addModelEventListener(this);
        fireElementChanged(DtModelEvent.CHANGED_REFERENCE_LOCATION, old, location);
    }

    /**
     * Sets the location without touching the parameters (used when a model is read).
     */
    public void setReferenceLocationQuietly(ReferenceLocation location)
    {
        // No event and no parameter copying, and the cached library model is left as it is.
        referenceLocation = location;
    }

    public DtModelManager getRefCacheModel()
    {
        return refCacheModel;
    }

    public void setRefCacheModel(DtModelManager model)
    {
        refCacheModel = model;
        try
        {
            // A listener exception is swallowed, so the cache stays set even when the notification
            // is refused.
            fireElementChanged(DtModelEvent.CHANGED_REFERENCE_LOADED, null, model);
        }
        catch (DtModelException e)
        {
            // listeners refused the notification
        }
    }

    public boolean isCircularReferenceWith(DtComponent root) throws DtModelException
    {
        if (root == null)
            return false;
        // The targets are this component and all its ancestors; reaching any of them from root
        // means the reference would contain itself.
        Set<DtComponent> ancestors = new HashSet<DtComponent>(chainToTop(this));
        return reaches(root, ancestors, new HashSet<DtComponent>());
    }

    private static boolean reaches(DtComponent comp, Set<DtComponent> targets, Set<DtComponent> visited)
        throws DtModelException
    {
        // visited makes each component count once, so loops among submodels end.
        if (!visited.add(comp))
            return false;
        if (targets.contains(comp))
            return true;
        // Only submodel references are followed; library references are not loaded by this check.
        // Example: this reference sits in P and root is submodel S; if S holds a reference whose
        // submodel root is P, the search reaches P and returns true.
        if (comp.isReference() && comp.getReferenceLocation() != null
            && comp.getReferenceLocation().getType() == ReferenceLocation.TYPE_SUBMODEL)
        {
            DtComponent r = comp.getReferenceRoot();
            if (r != null && reaches(r, targets, visited))
                return true;
        }
        for (DtComponent c : comp.getComponentList())
        {
            if (reaches(c, targets, visited))
                return true;
        }
        return false;
    }

    // ----------------------------------------------------------------- licences

    /**
     * The licence service of this installation grants no features, so the checkout is refused.
     */
    public void licenseCheckout(String feature) throws DtLicenseException
    {
        // Every feature is refused, and licenseCheckin has nothing to release.
        throw new DtLicenseException(new IString(CLASS, -1,
            "License for feature \"{0}\" of component \"{1}\" is not available.", feature, name));
    }

    public void licenseCheckin() throws DtLicenseException
    {
        // nothing is checked out
    }

    // ----------------------------------------------------------------- parameter groups

    /**
     * Adds a group (called by the group when it is made).
     */
    void addParameterGroup(ParameterGroup group) throws DtModelException
    {
        // Group names must be unique; a null name clashes with an existing group whose name is
        // null.
        if (getParameterGroup(group.getName()) != null)
            throw new DtDuplicateNameException(new IString(CLASS, -1,
                "A parameter group \"{0}\" already exists in \"{1}\".", group.getName(), name));
        parameterGroups.add(group);
        fireGroupEvent(4, 0, null, group);
    }

    void fireGroupEvent(int eventType, int changeType, Object old, ParameterGroup group) throws DtModelException
    {
        fireElementEvent(eventType, changeType, old, group);
    }

    public void removeParameterGroup(ParameterGroup group) throws DtModelException
    {
        // Removes only the group entry; its parameters stay on the component.
        if (parameterGroups.remove(group))
            fireGroupEvent(5, 0, null, group);
    }

    public List<ParameterGroup> getParameterGroupList()
    {
        return Collections.unmodifiableList(new ArrayList<ParameterGroup>(parameterGroups));
    }

    public ParameterGroup getDefaultParameterGroup()
    {
        return getParameterGroup(GROUP_NONE);
    }

    public ParameterGroup getParameterGroup(DtVariable parameter)
    {
        for (ParameterGroup g : parameterGroups)
        {
            // The first group that lists the parameter wins; null when no group holds it.
            if (g.getParameterList().contains(parameter))
                return g;
        }
        return null;
    }

    /**
     * Returns the group of the given name, or null.
     */
    public ParameterGroup getParameterGroup(String groupName)
    {
        for (ParameterGroup g : parameterGroups)
        {
            if (groupName == null ? g.getName() == null : groupName.equals(g.getName()))
                return g;
        }
        return null;
    }

    public void setParameterGroupIndex(ParameterGroup grp, int newIdx) throws DtModelException
    {
        int old = parameterGroups.indexOf(grp);
        if (old < 0)
            throw new DtElementNotFoundException(new IString(CLASS, -1,
                "Parameter group \"{0}\" not found in \"{1}\".", grp.getName(), name));
        // The index is clamped after removal: groups [G0, G1, G2] with G0 moved to 5 become [G1,
        // G2, G0], and a negative index moves the group to the front. The event carries the old
        // index.
        parameterGroups.remove(old);
        parameterGroups.add(Math.max(0, Math.min(newIdx, parameterGroups.size())), grp);
        fireGroupEvent(6, DtModelEvent.CHANGED_PARAMETER_ORDER, Integer.valueOf(old), grp);
    }

    public int getParameterGroupIndex(ParameterGroup grp)
    {
        return parameterGroups.indexOf(grp);
    }

    // ----------------------------------------------------------------- visual pages

    public Collection<String> getVPageNames() throws DtModelException
    {
        // Includes pages known only from pending definitions; restored pages come first, in their
        // order.
        Set<String> names = new java.util.LinkedHashSet<String>(vpages.keySet());
        names.addAll(pendingVisuals.keySet());
        return names;
    }

    public boolean hasVPage(String pageName) throws DtModelException
    {
        return vpages.containsKey(pageName) || pendingVisuals.containsKey(pageName);
    }

    public void addVPage(String pageName) throws DtModelException
    {
        if (pageName == null)
            throw new DtModelException(new IString(CLASS, -1, "A visual page needs a name."));
        // A page known only from pending definitions counts as existing, so its name is refused
        // here.
        if (hasVPage(pageName))
            throw new DtDuplicateNameException(new IString(CLASS, -1,
                "Visual page \"{0}\" already exists in \"{1}\".", pageName, name));
        vpages.put(pageName, new ArrayList<Visual>());
        fireElementChanged(DtModelEvent.CHANGED_VISUAL_PAGE_ADDED, null, pageName);
    }

    public void removeVPage(String pageName) throws DtModelException
    {
        // Pending definitions of the page are discarded too; a page with only pending visuals
        // fires no event.
        pendingVisuals.remove(pageName);
        List<Visual> visuals = vpages.remove(pageName);
        if (visuals == null)
            return;
        // Each visual stops listening and loses its stored path, and the page's selection goes as
        // well.
        for (Visual v : visuals)
        {
            visualPaths.remove(v);
            if (modelManager != null)
                modelManager.removeModelEventListener(v);
        }
        selectedVisuals.remove(pageName);
        fireElementChanged(DtModelEvent.CHANGED_VISUAL_PAGE_REMOVED, pageName, null);
    }

    public void renameVPage(String oldPageName, String newPageName) throws DtModelException
    {
        if (!vpages.containsKey(oldPageName))
            throw new DtElementNotFoundException(new IString(CLASS, -1,
                "Visual page \"{0}\" not found in \"{1}\".", oldPageName, name));
        if (vpages.containsKey(newPageName))
            throw new DtDuplicateNameException(new IString(CLASS, -1,
                "Visual page \"{0}\" already exists in \"{1}\".", newPageName, name));
        // The map is rebuilt so that the renamed page keeps its position; putting the new key into
        // the old map would move it to the end.
        LinkedHashMap<String, ArrayList<Visual>> renamed = new LinkedHashMap<String, ArrayList<Visual>>();
        for (Map.Entry<String, ArrayList<Visual>> e : vpages.entrySet())
            renamed.put(e.getKey().equals(oldPageName) ? newPageName : e.getKey(), e.getValue());
        vpages = renamed;
        Visual sel = selectedVisuals.remove(oldPageName);
        if (sel != null)
            selectedVisuals.put(newPageName, sel);
        fireElementChanged(DtModelEvent.CHANGED_VISUAL_PAGE_RENAMED, oldPageName, newPageName);
    }

    /**
     * Moves the page to just after the other page (to the front when that is null).
     */
    public void moveVPage(String pageName, String pageBeforeTheMovedPage) throws DtModelException
    {
        ArrayList<Visual> page = vpages.get(pageName);
        if (page == null)
            throw new DtElementNotFoundException(new IString(CLASS, -1,
                "Visual page \"{0}\" not found in \"{1}\".", pageName, name));
        LinkedHashMap<String, ArrayList<Visual>> moved = new LinkedHashMap<String, ArrayList<Visual>>();
        // Example with pages A, B, C: moving C after A gives A, C, B; with null it gives C, A, B;
        // when the other page is not found, or is the moved page itself, the page goes last.
        if (pageBeforeTheMovedPage == null)
            moved.put(pageName, page);
        for (Map.Entry<String, ArrayList<Visual>> e : vpages.entrySet())
        {
            if (e.getKey().equals(pageName))
                continue;
            moved.put(e.getKey(), e.getValue());
            if (e.getKey().equals(pageBeforeTheMovedPage))
                moved.put(pageName, page);
        }
        if (!moved.containsKey(pageName))
            moved.put(pageName, page);
        vpages = moved;
        fireElementChanged(DtModelEvent.CHANGED_VISUAL_PAGE_MOVED, pageBeforeTheMovedPage, pageName);
    }

    private ArrayList<Visual> page(String pageName) throws DtModelException
    {
        ArrayList<Visual> page = vpages.get(pageName);
        // Throws instead of returning null, so the getters that use it fail on an unknown page.
        if (page == null)
            throw new DtElementNotFoundException(new IString(CLASS, -1,
                "Visual page \"{0}\" not found in \"{1}\".", pageName, name));
        return page;
    }

    public Collection<Visual> getVisualsOnVPage(String pageName) throws DtModelException
    {
        // A copy, so callers cannot change the page through it.
        return new ArrayList<Visual>(page(pageName));
    }

    public Collection<Visual> getVisualsOnVPage(String pageName, DtComponentPathDescriptor path) throws DtModelException
    {
        List<Visual> result = new ArrayList<Visual>();
        for (Visual v : page(pageName))
        {
            DtComponentPathDescriptor p = visualPaths.get(v);
            // A null path returns every visual, and a visual stored without a path matches any
            // path.
            if (path == null || p == null || p.equals(path))
                result.add(v);
        }
        return result;
    }

    public boolean hasVisual(Visual visual) throws DtModelException
    {
        return getVPageOfVisual(visual) != null;
    }

    public String getVPageOfVisual(Visual visual) throws DtModelException
    {
        for (Map.Entry<String, ArrayList<Visual>> e : vpages.entrySet())
        {
            if (e.getValue().contains(visual))
                return e.getKey();
        }
        return null;
    }

    public boolean hasVisualOnVPage(String pageName, Visual visual) throws DtModelException
    {
        List<Visual> page = vpages.get(pageName);
        return page != null && page.contains(visual);
    }

    public void addVisualToVPage(String pageName, Visual visual) throws DtModelException
    {
        addVisualToVPage(pageName, visual, null);
    }

    public void addVisualToVPage(String pageName, Visual visual, DtComponentPathDescriptor path) throws DtModelException
    {
        if (visual == null)
            throw new DtModelException(new IString(CLASS, -1, "Cannot add a null visual to page \"{0}\".", pageName));
        // An unknown page is created first, firing the page-added event before the visual-added
        // one.
        if (!vpages.containsKey(pageName))
            addVPage(pageName);
        ArrayList<Visual> page = vpages.get(pageName);
        if (page.contains(visual))
            return;
        page.add(visual);
        // The index on the page is the visual's position, counted from 0.
        visual.setIndexOnPage(page.size() - 1);
        if (path != null)
            visualPaths.put(visual, path);
        if (modelManager != null)
            modelManager.addModelEventListener(visual);
        fireElementChanged(DtModelEvent.CHANGED_VISUAL_ADDED_TO_PAGE, pageName, visual);
    }

    public void removeVisualFromVPage(String pageName, Visual visual) throws DtModelException
    {
        ArrayList<Visual> page = vpages.get(pageName);
        if (page == null || !page.remove(visual))
            return;
        visualPaths.remove(visual);
        if (selectedVisuals.get(pageName) == visual)
            selectedVisuals.remove(pageName);
        // The remaining visuals are renumbered so the indexes stay 0..n-1: removing b from [a, b,
        // c] gives c the index 1.
        for (int i = 0; i < page.size(); i++)
            page.get(i).setIndexOnPage(i);
        if (modelManager != null)
            modelManager.removeModelEventListener(visual);
        fireElementChanged(DtModelEvent.CHANGED_VISUAL_REMOVED_FROM_PAGE, pageName, visual);
    }

    public void selectVisualOnVPage(String pageName, Visual visual) throws DtModelException
    {
        if (!hasVisualOnVPage(pageName, visual))
            throw new DtElementNotFoundException(new IString(CLASS, -1,
                "The visual is not on page \"{0}\" of \"{1}\".", pageName, name));
        // One selected visual per page; selecting another replaces it.
        selectedVisuals.put(pageName, visual);
        fireElementChanged(DtModelEvent.CHANGED_VISUAL_SELECTED_ON_PAGE, pageName, visual);
    }

    /**
     * Remembers a visual definition read from a model file; it is restored by
     * {@link #restoreVisuals(DtModelManager)}.
     */
    public void addPendingVisual(String pageName, String type, String version, String xml)
    {
        List<String[]> list = pendingVisuals.get(pageName);
        if (list == null)
        {
            list = new ArrayList<String[]>();
            pendingVisuals.put(pageName, list);
        }
        // A null type only registers the page name, so an empty page read from a file still
        // exists.
        if (type != null)
            list.add(new String[] { type, version, xml });
    }

    /**
     * Returns the visual definitions not restored (yet): page -> {type, version, xml}.
     */
    public Map<String, List<String[]>> getPendingVisuals()
    {
        return pendingVisuals;
    }

    /**
     * Rebuilds the visuals read from the model file through the editors of their meta-models. A
     * visual that cannot be rebuilt is kept as its definition and written back unchanged.
     */
    public void restoreVisuals(DtModelManager mgr)
    {
        if (pendingVisuals.isEmpty())
            return;
        // The pending map is swapped out before the loop: definitions that fail go back through
        // addPendingVisual into the fresh map, not into the one being iterated.
        LinkedHashMap<String, List<String[]>> todo = pendingVisuals;
        pendingVisuals = new LinkedHashMap<String, List<String[]>>();
        for (Map.Entry<String, List<String[]>> e : todo.entrySet())
        {
            String pageName = e.getKey();
            if (!vpages.containsKey(pageName))
                vpages.put(pageName, new ArrayList<Visual>());
            for (String[] def : e.getValue())
            {
                try
                {
                    // def[0] names the meta-model whose visual editor wizard rebuilds the visual
                    // from the XML in def[2]; def[1] is kept only so a failed definition can be
                    // stored back.
                    MetaModel mm = com.elranex.sdk.metamodel.MetaModelManager.instance().lookupMetaModel(def[0]);
                    VisualEditorWizard wizard = (VisualEditorWizard) mm.getEditorClassInstance(VisualEditorWizard.class);
                    Visual v = wizard.restoreVisual(this, def[2], null, new DtComponentPathDescriptor(this), mgr);
                    v.setMetaModel(mm);
                    ArrayList<Visual> page = vpages.get(pageName);
                    page.add(v);
                    v.setIndexOnPage(page.size() - 1);
                    if (modelManager != null)
                        modelManager.addModelEventListener(v);
                }
                catch (Throwable t)
                {
                    // Any Throwable is logged and the definition kept, so one visual that fails
                    // does not stop the others or the load.
                    SysLog.log(Log.WARNING, t, new IString(CLASS, -1,
                        "Visual of type \"{0}\" on page \"{1}\" of \"{2}\" could not be restored.", def[0], pageName, name));
                    addPendingVisual(pageName, def[0], def[1], def[2]);
                }
            }
        }
    }

    /**
     * Rewrites the parameter IDs that the visuals refer to after the variables got new IDs.
     */
    public void replaceVisualParameterIDs(DtModelManager targetModel, HashMap<String, DtVariable> oldIdVarMap)
        throws DtModelException
    {
        for (ArrayList<Visual> page : vpages.values())
        {
            for (Visual v : page)
            {
                try
                {
                    // Works on the stored XML text: the visual is restored only when replacing the
                    // IDs changed it, and a failure is logged and leaves that visual as it was.
                    String xml = v.store();
                    String replaced = replaceIds(xml, oldIdVarMap);
                    if (!replaced.equals(xml))
                        v.restore(replaced);
                }
                catch (Exception e)
                {
                    SysLog.log(Log.WARNING, e, new IString(CLASS, -1, "Parameter references of a visual of \"{0}\" were not updated.", name));
                }
            }
        }
        for (List<String[]> defs : pendingVisuals.values())
        {
            for (String[] def : defs)
            {
                try
                {
                    // Pending definitions are rewritten in place in their arrays.
                    def[2] = replaceIds(def[2], oldIdVarMap);
                }
                catch (VariableException e)
                {
                    // keep the definition
                }
            }
        }
    }

    private static String replaceIds(String xml, Map<String, DtVariable> oldIdVarMap) throws VariableException
    {
        if (xml == null)
            return null;
        String result = xml;
        for (Map.Entry<String, DtVariable> e : oldIdVarMap.entrySet())
        {
            String newId = e.getValue().getID();
            // Plain text replacement of every occurrence; entries with a null or unchanged ID, or
            // whose old ID is absent from the text, are skipped.
            if (e.getKey() != null && newId != null && !e.getKey().equals(newId) && result.indexOf(e.getKey()) >= 0)
                result = result.replace(e.getKey(), newId);
        }
        return result;
    }

    // ----------------------------------------------------------------- estimates and summaries

    public int getEstimatedSubflowRuns() throws DtModelException
    {
        try
        {
            // The handler's estimate wins when positive; otherwise the property when it holds a
            // positive number; otherwise 1. A property value above Integer.MAX_VALUE is clamped to
            // it.
            int n = getHandler().getEstimatedSubflowRuns();
            if (n > 0)
                return n;
        }
        catch (SDKException e)
        {
            // no estimate from the handler
        }
        if (hasProperty(PROPERTY_EST_SUBFLOW_RUNS))
        {
            DtVariable v = getProperty(PROPERTY_EST_SUBFLOW_RUNS);
            if (v instanceof ScalarVariable)
            {
                try
                {
                    long n = ((ScalarVariable) v).getValueObj().getAsInt();
                    if (n > 0)
                        return (int) Math.min(n, Integer.MAX_VALUE);
                }
                catch (VariableException e)
                {
                    // not a number
                }
            }
        }
        return 1;
    }

    public ContentsSummary getComponentContentsSummary() throws DtModelException, VariableException
    {
        ContentsSummaryImpl s = new ContentsSummaryImpl();
        int comps = 0;
        int hidden = 0;
        // Counts the whole subtree; a component that is a surrogate of another counts as hidden,
        // e.g. children A and B with B a surrogate give 1 component and 1 hidden.
        for (Iterator<DtComponent> it = getComponentDeepIterator(); it.hasNext();)
        {
            if (it.next().getSurrogateOf() != null)
                hidden++;
            else
                comps++;
        }
        s.setNumComponents(comps);
        s.setNumHiddenComponents(hidden);
        int[] counts = new int[8];
        int in = 0;
        int out = 0;
        int inout = 0;
        int local = 0;
        // Only the parameters list is counted, not subflow parameters or properties; a mode
        // outside the four handled ones adds to no mode total.
        for (DtVariable p : parameters)
        {
            switch (p.getMode())
            {
            case Variable.MODE_INPUT:
                in++;
                break;
            case Variable.MODE_OUTPUT:
                out++;
                break;
            case Variable.MODE_INOUT:
                inout++;
                break;
            case Variable.MODE_LOCAL:
                local++;
                break;
            default:
                break;
            }
            count(p, counts);
        }
        s.setNumParameters(parameters.size());
        s.setNumScalarParameters(counts[0]);
        s.setNumArrayParameters(counts[1]);
        s.setNumArrayElements(counts[2]);
        s.setNumAggParameters(counts[3]);
        s.setNumFiles(counts[4]);
        s.setNumInternalFiles(counts[5]);
        s.setNumExternalFiles(counts[6]);
        s.setNumInputParameters(in);
        s.setNumOutputParameters(out);
        s.setNumInOutParameters(inout);
        s.setNumLocalParameters(local);
        return s;
    }

    /**
     * Counts a variable and its members: [scalars, arrays, array elements, aggregates, files,
     * internal files, external files].
     */
    private static void count(Variable v, int[] counts) throws VariableException
    {
        // Example: an aggregate with two scalar members adds 1 aggregate and 2 scalars; an array
        // of 3 file values adds 1 array, 3 elements and 3 files, each counted as internal or
        // external.
        switch (v.getStructure())
        {
        case Variable.STRUCT_SCALAR:
            counts[0]++;
            if (EsiTypes.FILE.equals(v.getType()))
                countFile(((ScalarVariable) v).getValueObj(), counts);
            break;
        case Variable.STRUCT_ARRAY:
            counts[1]++;
            ArrayVariable av = (ArrayVariable) v;
            counts[2] += av.getSize();
            if (EsiTypes.FILE.equals(v.getType()))
            {
                for (int i = 0; i < av.getSize(); i++)
                    countFile(av.getValueObj(av.mapToIndexes(i)), counts);
            }
            break;
        case Variable.STRUCT_AGGREGATE:
            counts[3]++;
            for (Variable m : ((com.elranex.sdk.vars.AggregateVariable) v).getMemberList())
                count(m, counts);
            break;
        default:
            break;
        }
    }

    private static void countFile(Value value, int[] counts)
    {
        counts[4]++;
        boolean internal = false;
        if (value instanceof FileValueType)
        {
            try
            {
                MetaModel h = ((FileValueType) value).getHandlerType();
                // A file counts as internal only when its handler meta-model is the inline
                // handler; other values, a missing handler or a lookup error count as external.
                internal = h != null && EsiTypes.INLINE_HANDLER.equals(h.getName());
            }
            catch (VariableException e)
            {
                internal = false;
            }
        }
        if (internal)
            counts[5]++;
        else
            counts[6]++;
    }

    /**
     * Reads a table of parameter settings (one row per parameter, a header row naming the columns:
     * the parameter path first, then e.g. type, mode, value, units, limits, description and problem
     * attributes) and applies each row to the parameter of that path.
     *
     * @param aFile the table (tab, comma or semicolon separated)
     * @param aFilePathList paths of parameters that are files; their value column names a file
     * @param setMissingUnitsAsDimensionless rows without units make the parameter unitless
     * @param aValidate check the limits of every parameter that was set
     */
    public ValidationResultList setParameterInfo(File aFile, List<String> aFilePathList,
        boolean setMissingUnitsAsDimensionless, boolean aValidate) throws DtModelException
    {
        ValidationResultList results = new ValidationResultList();
        List<String[]> rows = new ArrayList<String[]>();
        try
        {
            // All rows are read before any is applied; blank lines and lines starting with # are
            // skipped, and every cell is trimmed.
            BufferedReader r = new BufferedReader(new FileReader(aFile));
            try
            {
                String line;
                String delim = null;
                while ((line = r.readLine()) != null)
                {
                    if (line.trim().length() == 0 || line.trim().startsWith("#"))
                        continue;
                    if (delim == null)
                        delim = line.indexOf('\t') >= 0 ? "\t" : line.indexOf(';') >= 0 ? ";" : ",";
                    // Pattern.quote makes the delimiter literal, and the -1 limit keeps empty
                    // trailing cells.
                    String[] cells = line.split(java.util.regex.Pattern.quote(delim), -1);
                    for (int i = 0; i < cells.length; i++)
                        cells[i] = cells[i].trim();
                    rows.add(cells);
                }
            }
            finally
            {
                r.close();
            }
        }
        catch (IOException e)
        {
            throw new DtModelException(e, new IString(CLASS, -1, "Cannot read parameter information from \"{0}\".",
                aFile.getPath()));
        }
        // An empty table gives an empty result without error.
        if (rows.isEmpty())
            return results;
        String[] header = rows.get(0);
        for (int r = 1; r < rows.size(); r++)
        {
            String[] row = rows.get(r);
            // Row 0 is the header; data rows with an empty first cell are skipped.
            if (row.length == 0 || row[0].length() == 0)
                continue;
            String path = row[0];
            VariableReference ref;
            try
            {
                // A path that does not resolve adds a warning and skips only that row.
                ref = new VariableReference(this, path, true);
            }
            catch (VariableException e)
            {
                results.addWarning(new IString(CLASS, -1, "Parameter \"{0}\" not found in \"{1}\".", path, name));
                continue;
            }
            HashMap<String, String> hm = new HashMap<String, String>();
            // Header cell 0, the path column, is not used as a key; cells past the shorter of
            // header and row are ignored, so a short row sets fewer attributes.
            for (int c = 1; c < header.length && c < row.length; c++)
                hm.put(header[c], row[c]);
            boolean hasUnits = false;
            // Units count as given when a column named units, in any case, holds text other than
            // "NA". Otherwise, with setMissingUnitsAsDimensionless, every units column is replaced
            // by one "units" key holding the unitless type.
            for (String k : hm.keySet())
                hasUnits |= k.equalsIgnoreCase("units") && !hm.get(k).equalsIgnoreCase("NA") && hm.get(k).length() > 0;
            if (!hasUnits && setMissingUnitsAsDimensionless)
            {
                for (String k : new ArrayList<String>(hm.keySet()))
                {
                    if (k.equalsIgnoreCase("units"))
                        hm.remove(k);
                }
                hm.put("units", EsiTypes.UNITLESS_TYPE);
            }
            if (aFilePathList != null && aFilePathList.contains(path))
            {
                // For file parameters the value is resolved against the table's folder: value
                // in.dat in /data/t.csv becomes /data/in.dat.
                for (String k : hm.keySet())
                {
                    if (k.equalsIgnoreCase("value"))
                        hm.put(k, new File(aFile.getParentFile(), hm.get(k)).getPath());
                }
            }
            try
            {
                // An error while configuring or validating a row becomes a result for that
                // parameter, and the next row is still processed.
                results.addAll(VariableUtil.configureParameter(ref, hm));
                if (aValidate)
                    ref.getVariable().verifyLimit();
            }
            catch (Exception e)
            {
                results.add(new ValidationResult(3, (DtModelElement) ref.getVariable(), new IString(CLASS, -1,
                    "Parameter \"{0}\": {1}", path, e.getMessage())));
            }
        }
        return results;
    }

    public Collection<String> getFrameworkUsedParameters()
    {
        try
        {
            // Only a DefaultComponentHandler can report used parameters; any other handler, a null
            // answer or an error gives an empty list.
            ComponentHandler h = getHandler();
            if (h instanceof DefaultComponentHandler)
            {
                Collection<String> used = ((DefaultComponentHandler) h).getUsedParameters();
                if (used != null)
                    return used;
            }
        }
        catch (Exception e)
        {
            // no framework parameters known
        }
        return new ArrayList<String>();
    }

    // ----------------------------------------------------------------- job view data

    /**
     * Returns the sharable job view data kept for the component path (made on first use).
     */
    public ComponentJobViewDataSharableImpl getJobViewData(String path)
    {
        // One object per path, made with this component's ID on first request and kept for later
        // calls.
        ComponentJobViewDataSharableImpl data = jobViewData.get(path);
        if (data == null)
        {
            data = new ComponentJobViewDataSharableImpl(id, path);
            jobViewData.put(path, data);
        }
        return data;
    }

    // ----------------------------------------------------------------- model attachment

    public void setModelManager(DtModelManager mgr) throws DtModelException
    {
        // Null while in a model forgets the model through forgetModelTree instead of storing null
        // here; any other value is just stored, without attaching the subtree.
        if (mgr == null && modelManager != null)
            forgetModelTree(modelManager);
        else
            modelManager = mgr;
    }

    /**
     * Connects the component and everything below it to the model: the manager listens to every
     * element and each element announces itself; the handler (and a reference) listen to the model.
     */
    public void addedToModel(DtModelManager mgr) throws DtModelException
    {
        addedToModel(mgr, null);
    }

    /**
     * Same as {@link #addedToModel(DtModelManager)}; the reference through which the component is
     * reached may be given.
     */
    public void addedToModel(DtModelManager mgr, DtComponent reference) throws DtModelException
    {
        // A null manager does nothing.
        if (mgr == null)
            return;
        attachTree(mgr);
    }

    public void attachTree(DtModelManager mgr) throws DtModelException
    {
        // The superclass attaches this element first, then the owned parts follow: parameters,
        // subflow parameters, approximations, children (recursively) and flows. The lists are
        // copied so attaching cannot disturb the loops.
        super.attachTree(mgr);
        for (DtVariable v : new ArrayList<DtVariable>(parameters))
        {
            if (v instanceof DtVariableImpl)
                ((DtVariableImpl) v).attachTree(mgr);
        }
        for (DtVariable v : new ArrayList<DtVariable>(subflowParameters))
        {
            if (v instanceof DtVariableImpl)
                ((DtVariableImpl) v).attachTree(mgr);
        }
        for (DtApproximation a : allApproximations())
        {
            if (a instanceof DtApproximationImpl)
                ((DtApproximationImpl) a).attachTree(mgr);
        }
        for (DtComponent c : new ArrayList<DtComponent>(children))
        {
            if (c instanceof DtComponentImpl)
                ((DtComponentImpl) c).attachTree(mgr);
        }
        for (DtControlFlow cf : new ArrayList<DtControlFlow>(controlFlows))
        {
            if (cf instanceof DtModelElementImpl)
                ((DtModelElementImpl) cf).attachTo(mgr);
        }
        for (DtDataFlow df : new ArrayList<DtDataFlow>(dataFlows))
        {
            if (df instanceof DtModelElementImpl)
                ((DtModelElementImpl) df).attachTo(mgr);
        }
        // Listeners are added after the elements, and handler.addedToModel runs last, when the
        // whole subtree is already in the model.
        mgr.addModelEventListener(getHandler());
        // A reference also listens to the model, so modelChanged can drop its cached library
        // model.
        if (isReference())
            mgr.addModelEventListener(this);
        for (List<Visual> page : vpages.values())
        {
            for (Visual v : page)
                mgr.addModelEventListener(v);
        }
        try
        {
            getHandler().addedToModel();
        }
        catch (SDKException e)
        {
            throw new DtModelException(e, new IString(CLASS, -1, "Handler of \"{0}\" failed to join the model.", name));
        }
    }

    /**
     * Disconnects the component and everything below it from its model.
     */
    public void removedFromModel() throws DtModelException
    {
        detachTree(modelManager);
    }

    public void detachTree(DtModelManager mgr) throws DtModelException
    {
        if (mgr != null)
        {
            // The handler is unhooked and told only when it was built before; detaching never
            // creates one.
            if (handler != null)
            {
                mgr.removeModelEventListener(handler);
                try
                {
                    handler.removedFromModel();
                }
                catch (SDKException e)
                {
                    throw new DtModelException(e);
                }
            }
            mgr.removeModelEventListener(this);
            for (List<Visual> page : vpages.values())
            {
                for (Visual v : page)
                    mgr.removeModelEventListener(v);
            }
        }
        // The owned parts are detached in the reverse of attachTree's order: flows, children,
        // approximations, subflow parameters, parameters, and the superclass last. With a null
        // manager the parts are still detached.
        for (DtDataFlow df : new ArrayList<DtDataFlow>(dataFlows))
        {
            if (df instanceof DtModelElementImpl)
                ((DtModelElementImpl) df).detachFrom(mgr);
        }
        for (DtControlFlow cf : new ArrayList<DtControlFlow>(controlFlows))
        {
            if (cf instanceof DtModelElementImpl)
                ((DtModelElementImpl) cf).detachFrom(mgr);
        }
        for (DtComponent c : new ArrayList<DtComponent>(children))
        {
            if (c instanceof DtComponentImpl)
                ((DtComponentImpl) c).detachTree(mgr);
        }
        for (DtApproximation a : allApproximations())
        {
            if (a instanceof DtApproximationImpl)
                ((DtApproximationImpl) a).detachTree(mgr);
        }
        for (DtVariable v : new ArrayList<DtVariable>(subflowParameters))
        {
            if (v instanceof DtVariableImpl)
                ((DtVariableImpl) v).detachTree(mgr);
        }
        for (DtVariable v : new ArrayList<DtVariable>(parameters))
        {
            if (v instanceof DtVariableImpl)
                ((DtVariableImpl) v).detachTree(mgr);
        }
        super.detachTree(mgr);
    }

    protected void forgetModelTree(DtModelManager mgr) throws DtModelException
    {
        super.forgetModelTree(mgr);
        for (DtVariable v : parameters)
        {
            if (v instanceof DtVariableImpl)
                ((DtVariableImpl) v).forgetModelTree(mgr);
        }
        for (DtVariable v : subflowParameters)
        {
            if (v instanceof DtVariableImpl)
                ((DtVariableImpl) v).forgetModelTree(mgr);
        }
        for (DtApproximation a : allApproximations())
        {
            if (a instanceof DtApproximationImpl)
                ((DtApproximationImpl) a).forgetModelTree(mgr);
        }
        for (DtComponent c : children)
        {
            if (c instanceof DtComponentImpl)
                ((DtComponentImpl) c).forgetModelTree(mgr);
        }
        // Flows are unlinked directly: the manager leaves their listeners and their manager field
        // is cleared, without a detach call.
        for (DtControlFlow cf : controlFlows)
        {
            if (cf instanceof DtModelElementImpl)
            {
                ((DtModelElementImpl) cf).listeners.remove(mgr);
                ((DtModelElementImpl) cf).modelManager = null;
            }
        }
        for (DtDataFlow df : dataFlows)
        {
            if (df instanceof DtModelElementImpl)
            {
                ((DtModelElementImpl) df).listeners.remove(mgr);
                ((DtModelElementImpl) df).modelManager = null;
            }
        }
        // Unlike detachTree, the handler is not told; only its listener and this component's are
        // removed.
        if (mgr != null)
        {
            if (handler != null)
                mgr.removeModelEventListener(handler);
            mgr.removeModelEventListener(this);
        }
    }

    private List<DtApproximation> allApproximations()
    {
        List<DtApproximation> all = new ArrayList<DtApproximation>(approximations);
        all.addAll(subflowApproximations);
        return all;
    }

    public void removeAllListeners() throws DtModelException
    {
        // Clears the listeners of this element only; children, flows and variables keep theirs.
        listeners.clear();
    }

    public void disposeNow()
    {
        // Drops the lazily built extensions and the cached library model, so later calls build or
        // load them again.
        super.disposeNow();
        handler = null;
        editor = null;
        api = null;
        refCacheModel = null;
    }

    /**
     * A reference follows its submodel: when the referenced root is removed from the model's
     * submodels, the cached link is dropped.
     */
    public void modelChanged(DtModelEvent evt) throws DtModelException, VariableException
    {
        // Any model unloading drops the cached library model; getReferenceRoot loads it again when
        // next asked.
        if (evt.getEventType() == DtModelEvent.MODEL_UNLOADED)
            refCacheModel = null;
    }
}
