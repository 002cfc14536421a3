/*
 * Holds the state common to design-time variables and answers queries about the data flows that
 * touch a variable. Most setters compare the old and new value and call fireElementChanged only on
 * a real change, while value changes arrive through valueChanged and go first to the model, then
 * to the variable listeners. The problem info is linked back through an owner reference, so its
 * changes return through problemChanged. Cloning and settings copies handle the common fields, and
 * subclasses add their structure-specific contents through cloneContents. Mapping queries build
 * the chain of this variable and its parent variables, then scan the flows of the owning component
 * and of the component above it.
 */
package com.elranex.system.sdk.model;

import com.elranex.common.i18n.IString;
import com.elranex.common.id.UUIDGenerator;
import com.elranex.sdk.model.DataFlowVariableReference;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtDataFlow;
import com.elranex.sdk.model.DtExecutable;
import com.elranex.sdk.model.DtModelElement;
import com.elranex.sdk.model.DtModelEvent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.MappingDescriptor;
import com.elranex.sdk.model.exceptions.DtDuplicateNameException;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.EsiTypes;
import com.elranex.sdk.vars.ProblemChangeEvent;
import com.elranex.sdk.vars.ProblemInfo;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.ValueChangeEvent;
import com.elranex.sdk.vars.ValueChangeListener;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableChangeEvent;
import com.elranex.sdk.vars.VariableChangeListener;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;
import com.elranex.sdk.version.Version;
import com.elranex.sdk.version.VersionException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Common part of the design-time variables: identity (ID, tag, name), the data type, unit and
 * limit type, role and mode, application data, problem info and the data flow mapping queries.
 * <p>
 * A variable created "by tag" carries the ID ":tag" until it is added under an executable; the
 * model then prefixes the executable's ID ("E1:tag"), and {@link #getTag()} gives the part after
 * the colon.
 */
public abstract class DtVariableImpl extends DtModelElementImpl
    implements DtVariable, Cloneable, ValueChangeListener, ProblemInfoImpl.Owner
{
    private static final long serialVersionUID = 1L;
    /**
     * Passed to every IString message of this class.
     */
    private static final transient Class CLASS = DtVariableImpl.class;

    /**
     * Set to a fresh UUID string by the constructor and by clone, so no two new variables or
     * copies share an ID until setID assigns one.
     */
    protected String id;
    protected String name;
    protected String displayName;
    protected String type;
    protected Version typeVersion;
    protected String unitType;
    protected String limitType;
    /**
     * Compared with ROLE_PROPERTY and ROLE_SUBFLOW in moveTo to choose how a component adopts the
     * variable.
     */
    protected int role;
    protected int mode;
    protected String description;
    /**
     * Application name to key to value; stays null until the first setAppData, and LinkedHashMap
     * keeps entries in insertion order.
     */
    protected LinkedHashMap<String, LinkedHashMap<String, String>> appData;
    /**
     * Defaults to true, so new variables are saved unless setSaveToDB(false) is called.
     */
    protected boolean saveToDB = true;
    protected ProblemInfo problemInfo;
    protected Version writtenVersion;
    protected Version loadVersion;
    /**
     * Created lazily by addVariableChangeListener and not serialized. CopyOnWriteArrayList lets
     * listeners be added or removed while an event is being dispatched.
     */
    protected transient CopyOnWriteArrayList<VariableChangeListener> variableListeners;

    protected DtVariableImpl(String name, String type, int role, int mode)
    {
        // Each new variable starts with a random unique ID, which the model may replace later
        // through setID.
        this.id = UUIDGenerator.getUUIDAsString();
        this.name = name;
        this.type = type;
        this.role = role;
        this.mode = mode;
    }

    // ----------------------------------------------------------------- identity

    public String getID() throws VariableException
    {
        return id;
    }

    /**
     * Sets the ID of the variable (no event).
     */
    public void setID(String id)
    {
        this.id = id;
    }

    public String getTag() throws VariableException
    {
        return VarSupport.tagOf(id);
    }

    public String getName()
    {
        return name;
    }

    /**
     * Rejects null and empty names. An unchanged name returns before the sibling check, so
     * renaming to the current name never throws and fires no event. The check runs before the
     * assignment, so a duplicate leaves the old name in place.
     */
    public void setName(String newName) throws DtModelException, VariableException
    {
        if (newName == null || newName.length() == 0)
            throw new VariableException(new IString(CLASS, -1, "The name of a variable cannot be empty."));
        if (newName.equals(name))
            return;
        checkSiblingName(newName);
        String old = name;
        name = newName;
        fireElementChanged(DtModelEvent.CHANGED_VARNAME, old, newName);
    }

    /**
     * Throws if another variable of the same container already has the name.
     */
    protected void checkSiblingName(String newName) throws DtModelException, VariableException
    {
        // Which list counts as siblings depends on the parent type: a component's sibling list, an
        // executable's properties or an aggregate's members. With no parent, or a parent of
        // another type, no check is made.
        List<? extends Variable> siblings = null;
        if (parent instanceof DtComponentImpl)
            siblings = ((DtComponentImpl) parent).getSiblingList(this);
        else if (parent instanceof DtExecutableImpl)
            siblings = ((DtExecutableImpl) parent).getPropertyList();
        else if (parent instanceof DtAggregateVariable)
            siblings = ((DtAggregateVariable) parent).getMemberList();
        if (siblings == null)
            return;
        for (Variable v : siblings)
        {
            // Uses case-sensitive equality and skips this variable itself, so names that differ
            // only in case pass this check.
            if (v != this && newName.equals(v.getName()))
                throw new DtDuplicateNameException(new IString(CLASS, -1,
                    "A variable named \"{0}\" already exists.", newName));
        }
    }

    public String getDisplayName()
    {
        // Falls back to the name when no display name is set or the display name is empty.
        return displayName != null && displayName.length() > 0 ? displayName : name;
    }

    /**
     * Returns the display name as set, or null.
     */
    public String getDisplayNameSetting()
    {
        return displayName;
    }

    /**
     * The old and new values are compared as effective display names. Setting the display name to
     * "" or null when it equals the name therefore fires no event. The event carries the old
     * effective name but the raw new setting.
     */
    public void setDisplayName(String newName) throws DtModelException, VariableException
    {
        String old = getDisplayName();
        displayName = newName;
        if (old == null ? newName != null : !old.equals(getDisplayName()))
            fireElementChanged(DtModelEvent.CHANGED_DISPLAYNAME, old, newName);
    }

    public String getNameKey()
    {
        // Upper-cases with the default locale and throws NullPointerException when name is null.
        return name.toUpperCase();
    }

    // ----------------------------------------------------------------- type, unit, limit

    public String getType() throws VariableException
    {
        return type;
    }

    public Version getTypeVersion() throws VariableException
    {
        // An unset type version is reported as Version.LATEST, while copySettingsTo passes the raw
        // field, which may be null.
        if (typeVersion == null)
            return Version.LATEST;
        return typeVersion;
    }

    public void setTypeVersion(Version version)
    {
        this.typeVersion = version;
    }

    /**
     * Returns the unit type; a variable holding values without a unit set is unitless.
     */
    public String getUnitType() throws VariableException
    {
        // An unset unit type becomes the unitless type for every structure except aggregates,
        // which return null instead.
        if (unitType == null && getStructure() != STRUCT_AGGREGATE)
            return EsiTypes.UNITLESS_TYPE;
        return unitType;
    }

    public void setUnitType(String newUnitType) throws DtModelException, VariableException
    {
        String old = unitType;
        unitType = newUnitType;
        if (old == null ? newUnitType != null : !old.equals(newUnitType))
            fireElementChanged(DtModelEvent.CHANGED_UNITTYPE, old, newUnitType);
    }

    public String getLimitType() throws VariableException
    {
        return limitType;
    }

    // ----------------------------------------------------------------- role, mode, description

    public int getRole() throws VariableException
    {
        return role;
    }

    /**
     * An unchanged role returns without an event; the int values are boxed because the event takes
     * objects.
     */
    public void setRole(int newRole) throws DtModelException, VariableException
    {
        if (newRole == role)
            return;
        int old = role;
        role = newRole;
        fireElementChanged(DtModelEvent.CHANGED_ROLE, Integer.valueOf(old), Integer.valueOf(newRole));
    }

    /**
     * Sets the role without an event (used when a container adopts the variable).
     */
    void setRoleQuietly(int newRole)
    {
        // Skips the event and the equality check, so a container can set the role while adopting
        // the variable without notifying listeners.
        role = newRole;
    }

    public int getMode() throws VariableException
    {
        return mode;
    }

    public void setMode(int newMode) throws DtModelException, VariableException
    {
        if (newMode == mode)
            return;
        int old = mode;
        mode = newMode;
        fireElementChanged(DtModelEvent.CHANGED_MODE, Integer.valueOf(old), Integer.valueOf(newMode));
    }

    public String getDescription() throws VariableException
    {
        return description;
    }

    public void setDescription(String desc) throws DtModelException, VariableException
    {
        String old = description;
        description = desc;
        if (old == null ? desc != null : !old.equals(desc))
            fireElementChanged(DtModelEvent.CHANGED_DESC, old, desc);
    }

    // ----------------------------------------------------------------- application data

    public String getAppData(String appName, String paramName) throws VariableException
    {
        return VarSupport.getAppData(appData, appName, paramName);
    }

    /**
     * Reads the old value before storing, so the change test compares the real previous value with
     * the new one. VarSupport.setAppData returns the map to keep, which lets it create the map
     * when appData is still null.
     */
    public void setAppData(String scope, String key, String value) throws DtModelException, VariableException
    {
        String old = getAppData(scope, key);
        appData = VarSupport.setAppData(appData, scope, key, value);
        if (old == null ? value != null : !old.equals(value))
            fireElementChanged(DtModelEvent.CHANGED_VIEWDATA, old, key);
    }

    /**
     * Returns all application data (application -> key -> value), or null.
     */
    public Map<String, ? extends Map<String, String>> getAllAppData()
    {
        return appData;
    }

    public boolean isSaveToDB() throws VariableException
    {
        return saveToDB;
    }

    public void setSaveToDB(boolean writeRuns) throws DtModelException, VariableException
    {
        // Only a real change fires an event; Boolean.valueOf(!writeRuns) is the previous value.
        if (saveToDB == writeRuns)
            return;
        saveToDB = writeRuns;
        fireElementChanged(DtModelEvent.CHANGED_VIEWDATA, Boolean.valueOf(!writeRuns), null);
    }

    // ----------------------------------------------------------------- problem info

    public ProblemInfo getProblemInfo()
    {
        return problemInfo;
    }

    /**
     * Releases the old problem info's owner link first, so the old info stops reporting to this
     * variable. If no reference can be built, the new info gets a null variable reference and the
     * event carries a null reference.
     */
    public void setProblemInfo(ProblemInfo vpInfo) throws DtModelException
    {
        if (problemInfo instanceof ProblemInfoImpl)
            ((ProblemInfoImpl) problemInfo).setOwner(null);
        problemInfo = vpInfo;
        VariableReference ref = null;
        try
        {
            ref = getReference();
        }
        catch (VariableException e)
        {
            // no reference
        }
        if (vpInfo != null)
        {
            vpInfo.setVariable(ref);
            if (vpInfo instanceof ProblemInfoImpl)
                ((ProblemInfoImpl) vpInfo).setOwner(this);
        }
        fireElementChanged(DtModelEvent.CHANGED_PROBLEM_INFO, null,
            new ProblemChangeEvent(ref, ProblemInfo.UNKNOWN_ATTR));
    }

    /**
     * Called by the problem info of this variable (or of one of its elements) when it changes.
     */
    public void problemChanged(ProblemChangeEvent event)
    {
        // Notification failures are swallowed so a problem info change never fails at its source.
        try
        {
            fireElementChanged(DtModelEvent.CHANGED_PROBLEM_INFO, null, event);
        }
        catch (DtModelException e)
        {
            // listeners refused the change notification
        }
    }

    // ----------------------------------------------------------------- structure

    public Variable getParentVariable() throws VariableException
    {
        // Only a parent that is itself a Variable, such as an aggregate, counts; a component or
        // executable parent gives null.
        return parent instanceof Variable ? (Variable) parent : null;
    }

    public Collection<String> getNameList() throws VariableException
    {
        // A new one-element list is built on each call, so callers may change it without affecting
        // the variable.
        List<String> names = new ArrayList<String>(1);
        names.add(name);
        return names;
    }

    public VariableReference getReference() throws VariableException
    {
        return VariableReference.create(this);
    }

    public VariableReference getReference(int[] idx) throws VariableException
    {
        return VariableReference.create(this, idx);
    }

    public int compareTo(Variable other)
    {
        return VarSupport.compareNames(this, other);
    }

    // ----------------------------------------------------------------- versions

    public Version getWrittenVersion() throws VersionException
    {
        return writtenVersion;
    }

    public void setWrittenVersion(Version version) throws VersionException
    {
        writtenVersion = version;
    }

    public Version getLoadVersion() throws VersionException
    {
        return loadVersion;
    }

    public void setLoadVersion(Version version) throws VersionException
    {
        loadVersion = version;
    }

    // ----------------------------------------------------------------- listeners

    public void addVariableChangeListener(VariableChangeListener listener) throws VariableException
    {
        // Null and duplicate listeners are ignored, so each listener is called at most once per
        // event.
        if (variableListeners == null)
            variableListeners = new CopyOnWriteArrayList<VariableChangeListener>();
        if (listener != null && !variableListeners.contains(listener))
            variableListeners.add(listener);
    }

    public void removeVariableChangeListener(VariableChangeListener listener) throws VariableException
    {
        if (variableListeners != null)
            variableListeners.remove(listener);
    }

    protected void fireVariableChanged(Value newValue, Value oldValue) throws VariableException
    {
        // Returns early so no event object is created when nobody listens.
        if (variableListeners == null || variableListeners.isEmpty())
            return;
        VariableChangeEvent evt = new VariableChangeEvent(this, newValue, oldValue);
        // Iterates a snapshot of the list, so a listener that removes itself during the call does
        // not disturb the loop.
        for (VariableChangeListener l : variableListeners)
            l.variableChanged(evt);
    }

    /**
     * A value of this variable changed: the model and the variable listeners are told.
     */
    public void valueChanged(ValueChangeEvent event) throws VariableException
    {
        // The model event comes first. If it fails, the DtModelException is wrapped and the
        // variable listeners are not called.
        try
        {
            fireElementChanged(DtModelEvent.CHANGED_VALUE, event.getOldValue(), event.getValue());
        }
        catch (DtModelException e)
        {
            throw new VariableException(e);
        }
        fireVariableChanged(event.getValue(), event.getOldValue());
    }

    // ----------------------------------------------------------------- copies

    /**
     * Returns a deep copy with a new ID and without parent, model or listeners.
     */
    public Object clone() throws CloneNotSupportedException
    {
        // super.clone copies fields shallowly, so every field that must not be shared is reset or
        // deep-copied below before the subclass adds its own contents.
        DtVariableImpl copy = (DtVariableImpl) super.clone();
        copy.id = UUIDGenerator.getUUIDAsString();
        copy.parent = null;
        copy.modelManager = null;
        // A fresh listener list keeps events of the copy away from the original's listeners, the
        // model manager included.
        copy.listeners = new CopyOnWriteArrayList<com.elranex.sdk.model.DtElementEventListener>();
        copy.variableListeners = null;
        copy.disposed = false;
        copy.elementEventFireable = true;
        copy.copyViewDataFrom(this);
        copy.appData = VarSupport.copyAppData(appData);
        // The cloned problem info is re-owned by the copy and pointed at the copy's reference, so
        // its changes report to the copy and not the original.
        if (problemInfo != null)
        {
            ProblemInfo pi = (ProblemInfo) problemInfo.clone();
            copy.problemInfo = pi;
            if (pi instanceof ProblemInfoImpl)
                ((ProblemInfoImpl) pi).setOwner(copy);
            try
            {
                pi.setVariable(copy.getReference());
            }
            catch (VariableException e)
            {
                // no reference
            }
        }
        // Called last, so the subclass sees a copy whose common fields are already reset.
        copy.cloneContents(this);
        return copy;
    }

    /**
     * Deep-copies the structure specific contents after the shallow clone.
     */
    protected abstract void cloneContents(DtVariableImpl original) throws CloneNotSupportedException;

    /**
     * Copies the common settings of another variable (not the name, ID or parent).
     */
    protected void copySettingsFrom(Variable var) throws VariableException
    {
        // The unit type is read through getUnitType, so a non-aggregate source with no unit passes
        // the unitless type and not null.
        unitType = var.getUnitType();
        description = var.getDescription();
        saveToDB = var.isSaveToDB();
        // The display name and application data can only be read from the two known implementation
        // types; other Variable types contribute just the fields above.
        if (var instanceof DtVariableImpl)
        {
            displayName = ((DtVariableImpl) var).displayName;
            appData = VarSupport.copyAppData(((DtVariableImpl) var).appData);
            copyViewDataFrom((DtVariableImpl) var);
        }
        else if (var instanceof AbstractVariable)
        {
            displayName = ((AbstractVariable) var).getDisplayNameSetting();
            appData = VarSupport.copyAppData(((AbstractVariable) var).getAllAppData());
        }
        if (var.getProblemInfo() != null)
        {
            // Unlike setProblemInfo, this assigns the field directly and fires no event. A failure
            // to build the reference propagates as VariableException.
            problemInfo = (ProblemInfo) var.getProblemInfo().clone();
            problemInfo.setVariable(getReference());
            if (problemInfo instanceof ProblemInfoImpl)
                ((ProblemInfoImpl) problemInfo).setOwner(this);
        }
    }

    /**
     * Copies the common settings of this variable into a runtime variable.
     */
    protected void copySettingsTo(AbstractVariable rv) throws VariableException
    {
        // The runtime variable gets the same ID, so both sides refer to the same variable.
        rv.setID(id);
        rv.setUnitType(unitType);
        rv.setDescription(description);
        rv.setDisplayName(displayName);
        rv.setSaveToDB(saveToDB);
        // Application data and problem info are copied, so later edits on either side do not
        // affect the other.
        rv.setAllAppData(VarSupport.copyAppData(appData));
        rv.setTypeVersion(typeVersion);
        if (problemInfo != null)
        {
            try
            {
                rv.setProblemInfo((ProblemInfo) problemInfo.clone());
            }
            catch (DtModelException e)
            {
                throw new VariableException(e);
            }
        }
    }

    public void mapFrom(Variable var) throws VariableException
    {
        // Every mapFrom overload ends in assignFrom(var). The index map and slot type are passed
        // down but not used here.
        assignFrom(var);
    }

    public void mapFrom(Variable var, int[] map) throws VariableException
    {
        mapFrom(var);
    }

    public void mapFrom(Variable var, int[] map, DtDataFlow slotType) throws VariableException
    {
        mapFrom(var, map);
    }

    // ----------------------------------------------------------------- model attachment

    /**
     * Announces this variable (and its members) to the model manager.
     */
    public void attachTree(DtModelManager mgr) throws DtModelException
    {
        // Delegates to attachTo; the member handling named in the comment depends on what attachTo
        // does for the subclass.
        attachTo(mgr);
    }

    /**
     * Removes this variable (and its members) from the model manager.
     */
    public void detachTree(DtModelManager mgr) throws DtModelException
    {
        detachFrom(mgr);
    }

    /**
     * Removes the manager from the element listeners so it gets no more events from this variable.
     */
    protected void forgetModelTree(DtModelManager mgr)
    {
        if (mgr != null)
            listeners.remove(mgr);
        modelManager = null;
    }

    /**
     * A null argument with a current manager goes through forgetModelTree so the manager also
     * stops listening. Otherwise the field is simply set.
     */
    public void setModelManager(DtModelManager mgr) throws DtModelException
    {
        if (mgr == null && modelManager != null)
            forgetModelTree(modelManager);
        else
            modelManager = mgr;
    }

    public void moveTo(DtModelElement element) throws VariableException, DtModelException
    {
        // Moving to null or to the current parent does nothing and fires no event.
        if (element == null || element == parent)
            return;
        DtModelElement oldParent = parent;
        DtModelManager mgr = modelManager;
        // The variable is unlinked from its old container, detached from the old model manager and
        // freed from its parent before any new container adopts it.
        if (oldParent instanceof DtComponentImpl)
            ((DtComponentImpl) oldParent).unlinkVariable(this);
        else if (oldParent instanceof DtExecutableImpl)
            ((DtExecutableImpl) oldParent).properties.remove(this);
        else if (oldParent instanceof DtAggregateVariableImpl)
            ((DtAggregateVariableImpl) oldParent).unlinkMember(this);
        detachTree(mgr);
        parent = null;
        // A component chooses among property, subflow parameter and plain parameter by the current
        // role. Executables and aggregates each have a single add method.
        if (element instanceof DtComponent)
        {
            if (role == ROLE_PROPERTY)
                ((DtComponent) element).addProperty(this);
            else if (role == ROLE_SUBFLOW)
                ((DtComponent) element).addSubFlowParameter(this);
            else
                ((DtComponent) element).addParameter(this);
        }
        else if (element instanceof DtExecutable)
            ((DtExecutable) element).addProperty(this);
        else if (element instanceof DtAggregateVariable)
            ((DtAggregateVariable) element).addMember(this);
        else
            throw new VariableException(new IString(CLASS, -1,
                "Variable \"{0}\" cannot be moved into {1}.", name, element.toString()));
        fireElementChanged(DtModelEvent.CHANGED_VAR_MOVED, oldParent, element);
    }

    // ----------------------------------------------------------------- data flow queries

    /**
     * The components whose data flows can reach this variable: the owner and the owner's parent.
     */
    protected List<DtComponent> getFlowOwners() throws DtModelException
    {
        // Holds at most two components: the one that holds this variable and, if present, the
        // component above it. These are the flow lists the mapping queries search.
        List<DtComponent> owners = new ArrayList<DtComponent>(2);
        DtComponent owner = getParentComponent();
        if (owner != null)
        {
            owners.add(owner);
            DtComponent up = owner.getParentComponent();
            if (up != null)
                owners.add(up);
        }
        return owners;
    }

    public Collection<DtDataFlow> getFromDataFlowList(DtComponent parentComp) throws VariableException
    {
        return dataFlowsAt(parentComp, true);
    }

    public Collection<DtDataFlow> getToDataFlowList(DtComponent parentComp) throws VariableException
    {
        return dataFlowsAt(parentComp, false);
    }

    /**
     * Returns the data flows of the component that start (from true) or end at this variable.
     */
    private List<DtDataFlow> dataFlowsAt(DtComponent parentComp, boolean from) throws VariableException
    {
        // Ends are compared by identity, so only flows whose end is this exact object count, not
        // flows mapping its parents or members. A null component gives an empty list.
        List<DtDataFlow> result = new ArrayList<DtDataFlow>();
        if (parentComp == null)
            return result;
        try
        {
            for (DtDataFlow df : parentComp.getDataFlowList())
            {
                if ((from ? df.getFrom() : df.getTo()) == this)
                    result.add(df);
            }
        }
        catch (DtModelException e)
        {
            throw new VariableException(e);
        }
        return result;
    }

    /**
     * Returns the chain of this variable and its parent variables, this first.
     */
    protected List<Variable> getVariableChain() throws VariableException
    {
        // For variable x inside aggregate S inside aggregate P the chain is [x, S, P], so a chain
        // index is the number of levels above this variable.
        List<Variable> chain = new ArrayList<Variable>();
        Variable v = this;
        while (v != null)
        {
            chain.add(v);
            v = v.getParentVariable();
        }
        return chain;
    }

    /**
     * Tests whether the variable lies below (or is) the ancestor.
     */
    protected static boolean isWithin(Variable var, Variable ancestor) throws VariableException
    {
        // The walk starts at var itself, so a variable counts as lying within itself.
        for (Variable v = var; v != null; v = v.getParentVariable())
        {
            if (v == ancestor)
                return true;
        }
        return false;
    }

    /**
     * Core of the mapping queries.
     *
     * @param refVar the variable at the other end, or null for any
     * @param mappingType MAPPED_ANY, MAPPED_TO (this is the target) or MAPPED_FROM (this is the source)
     * @param indexes array indexes of this variable, or null for any
     * @param activeOnly leave out flows that suppress this variable
     */
    protected boolean findMapping(DtVariable refVar, int mappingType, int[] indexes, boolean activeOnly)
        throws VariableException
    {
        // Each flow is tested at its target end unless only sources are wanted, then at its source
        // end unless only targets are wanted. The first matching flow that is not suppressed, or
        // any matching flow when activeOnly is false, ends the search with true.
        try
        {
            List<Variable> chain = getVariableChain();
            for (DtComponent owner : getFlowOwners())
            {
                for (DtDataFlow df : owner.getDataFlowList())
                {
                    if (mappingType != MAPPED_FROM && matchesEnd(df.getTo(), df.getToReference(), df.getFrom(),
                        chain, refVar, indexes))
                    {
                        if (!activeOnly || !isSuppressedIn(df))
                            return true;
                    }
                    if (mappingType != MAPPED_TO && matchesEnd(df.getFrom(), df.getFromReference(), df.getTo(),
                        chain, refVar, indexes))
                    {
                        if (!activeOnly || !isSuppressedIn(df))
                            return true;
                    }
                }
            }
            return false;
        }
        catch (DtModelException e)
        {
            throw new VariableException(e);
        }
    }

    private boolean isSuppressedIn(DtDataFlow df) throws DtModelException
    {
        // A flow counts as suppressed for this variable if it is suppressed either explicitly or
        // implicitly.
        return df.isExplicitlySuppressed(this) || df.isImplicitlySuppressed(this);
    }

    /**
     * Tests one end of a flow: the end must be this variable, one of its parents or one of its
     * members; the other end must be refVar (or the matching parent of refVar).
     */
    private boolean matchesEnd(DtVariable end, DataFlowVariableReference endRef, DtVariable other,
        List<Variable> chain, DtVariable refVar, int[] indexes) throws VariableException, DtModelException
    {
        // depth 0 means the end is this variable, a positive depth means it is a parent aggregate,
        // and -1 means it is not in the chain. In that case it still matches if it is a member
        // below this variable.
        if (end == null)
            return false;
        int depth = chain.indexOf(end);
        boolean member = depth < 0 && isWithin(end, this);
        if (depth < 0 && !member)
            return false;
        // Index filtering applies only when the end is this variable itself and the flow reference
        // carries indexes; flows on parents or members ignore indexes.
        if (depth == 0 && indexes != null && endRef != null && endRef.getIndexes() != null
            && !endRef.isMappedAtIndex(indexes))
            return false;
        if (refVar == null)
        {
            // With no reference variable, a match on this variable or one of its members is
            // enough.
            if (depth <= 0)
                return true;
            // a parent aggregate is mapped: the other end must hold a member at the same path
            return memberAtPath(other, chain, depth) != null;
        }
        // When the flow maps a member of this variable, any other end at or below refVar counts.
        if (member)
            return isWithin(other, refVar) || other == refVar;
        // the other end must stand at the same depth above refVar, reached through members of the
        // same names (flows map members by name)
        Variable r = refVar;
        // Example: this is x in aggregate P, and a flow maps P to Q, so depth is 1. For refVar
        // Q.x, step 0 compares "x" with "x", r moves to Q, and Q equals the other end, giving
        // true.
        for (int i = 0; i < depth && r != null; i++)
        {
            if (!String.valueOf(r.getName()).equals(String.valueOf(chain.get(i).getName())))
                return false;
            r = r.getParentVariable();
        }
        return r == other;
    }

    /**
     * All isMapped and isActivelyMapped overloads pass their arguments to findMapping. A null
     * refVar matches any other end, a null index array matches any index, and the active forms
     * leave out suppressed flows.
     */
    public boolean isMapped() throws VariableException
    {
        return findMapping(null, MAPPED_ANY, null, false);
    }

    public boolean isMapped(int mappingType) throws VariableException
    {
        return findMapping(null, mappingType, null, false);
    }

    public boolean isMapped(int mappingType, int[] mappingIndexes) throws VariableException
    {
        return findMapping(null, mappingType, mappingIndexes, false);
    }

    public boolean isActivelyMapped() throws VariableException
    {
        return findMapping(null, MAPPED_ANY, null, true);
    }

    public boolean isActivelyMapped(int mappingType) throws VariableException
    {
        return findMapping(null, mappingType, null, true);
    }

    public boolean isActivelyMapped(int mappingType, int[] mappingIndexes) throws VariableException
    {
        return findMapping(null, mappingType, mappingIndexes, true);
    }

    public boolean isMapped(DtVariable refVar) throws VariableException
    {
        return findMapping(refVar, MAPPED_ANY, null, false);
    }

    public boolean isMapped(DtVariable refVar, int mappingType) throws VariableException
    {
        return findMapping(refVar, mappingType, null, false);
    }

    public boolean isMapped(DtVariable refVar, int mappingType, int[] mappingIndexes) throws VariableException
    {
        return findMapping(refVar, mappingType, mappingIndexes, false);
    }

    public boolean isActivelyMapped(DtVariable refVar) throws VariableException
    {
        return findMapping(refVar, MAPPED_ANY, null, true);
    }

    public boolean isActivelyMapped(DtVariable refVar, int mappingType) throws VariableException
    {
        return findMapping(refVar, mappingType, null, true);
    }

    public boolean isActivelyMapped(DtVariable refVar, int mappingType, int[] mappingIndexes)
        throws VariableException
    {
        return findMapping(refVar, mappingType, mappingIndexes, true);
    }

    /**
     * A given component limits the search to its own flows; null searches the flow owners. Each
     * descriptor is built from this variable's side of the flow.
     */
    public Collection<MappingDescriptor> getMapping(DtComponent parentComp, int direction) throws VariableException
    {
        List<MappingDescriptor> result = new ArrayList<MappingDescriptor>();
        try
        {
            List<DtComponent> owners;
            if (parentComp != null)
            {
                owners = new ArrayList<DtComponent>(1);
                owners.add(parentComp);
            }
            else
                owners = getFlowOwners();
            List<Variable> chain = getVariableChain();
            for (DtComponent owner : owners)
            {
                for (DtDataFlow df : owner.getDataFlowList())
                {
                    // MAPPED_ANY matches neither test, so it collects both the flows ending at and
                    // the flows starting from this variable.
                    if (direction != MAPPED_FROM)
                        addMapping(result, df, df.getTo(), df.getToReference(), df.getFrom(),
                            df.getFromReference(), chain, MAPPED_TO);
                    if (direction != MAPPED_TO)
                        addMapping(result, df, df.getFrom(), df.getFromReference(), df.getTo(),
                            df.getToReference(), chain, MAPPED_FROM);
                }
            }
        }
        catch (DtModelException e)
        {
            throw new VariableException(e);
        }
        return result;
    }

    /**
     * Unlike findMapping, flows that map only a member of this variable add nothing.
     */
    private void addMapping(List<MappingDescriptor> result, DtDataFlow df, DtVariable end,
        DataFlowVariableReference endRef, DtVariable other, DataFlowVariableReference otherRef,
        List<Variable> chain, int direction) throws DtModelException, VariableException
    {
        int depth = chain.indexOf(end);
        if (depth < 0)
            return;
        // A direct mapping keeps the index arrays of both flow ends and is marked false. A mapping
        // inherited through a parent aggregate has no indexes and is marked true.
        if (depth == 0)
        {
            result.add(new MappingDescriptorImpl(other, otherRef.getIndexes(), endRef.getIndexes(), df,
                direction, false));
            return;
        }
        // a parent aggregate is mapped: find the member at the same path below the other end
        Variable remote = memberAtPath(other, chain, depth);
        if (remote instanceof DtVariable)
            result.add(new MappingDescriptorImpl((DtVariable) remote, null, null, df, direction, true));
    }

    /**
     * Follows the names of the chain below the given depth (the members of the mapped parent
     * aggregate down to this variable) from the other end of a flow; null where a member is missing.
     */
    private static Variable memberAtPath(Variable other, List<Variable> chain, int depth) throws VariableException
    {
        // Example: chain [x, S, P] with a flow from P to Q, depth 2. Step i=1 takes member "S" of
        // Q, step i=0 takes member "x" of Q.S, so the result is Q.S.x. A non-aggregate or a
        // missing member along the way gives null.
        Variable remote = other;
        for (int i = depth - 1; i >= 0 && remote != null; i--)
        {
            String memberName = chain.get(i).getName();
            if (remote instanceof DtAggregateVariable && ((DtAggregateVariable) remote).hasMember(memberName))
                remote = ((DtAggregateVariable) remote).getMember(memberName);
            else
                remote = null;
        }
        return remote;
    }

    public String toString()
    {
        // Example: a variable named "speed" with ID ":speed" prints as the simple class name
        // followed by "[speed, :speed]".
        return getClass().getSimpleName() + "[" + name + ", " + id + "]";
    }

    /**
     * Returns a readable path of the variable for messages.
     */
    protected String pathName()
    {
        // Falls back to the plain name if the path cannot be built, so messages never fail.
        try
        {
            return VariableUtil.getVariablePathAsString(this);
        }
        catch (VariableException e)
        {
            return name;
        }
    }
}
