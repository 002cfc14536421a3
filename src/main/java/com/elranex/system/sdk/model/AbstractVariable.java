/*
 * Holds the state that every runtime variable shares and leaves the structure to subclasses, which
 * supply getStructure, assignFrom and cloneContents. getUnitType asks the subclass for its
 * structure, and every mapFrom overload ends in the subclass's assignFrom. The variable listens
 * for value changes and forwards each one to its own listeners as a VariableChangeEvent. A
 * ProblemInfoImpl attached here is given this variable as its owner and detached again when it is
 * replaced. clone takes a shallow copy, replaces each shared reference, and only then hands the
 * copy to cloneContents.
 */
package com.elranex.system.sdk.model;

import com.elranex.common.id.UUIDGenerator;
import com.elranex.sdk.model.DtDataFlow;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.EsiTypes;
import com.elranex.sdk.vars.ProblemChangeEvent;
import com.elranex.sdk.vars.ProblemInfo;
import com.elranex.sdk.vars.ValueChangeEvent;
import com.elranex.sdk.vars.ValueChangeListener;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableChangeEvent;
import com.elranex.sdk.vars.VariableChangeListener;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.version.Version;
import com.elranex.sdk.version.VersionException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the runtime variables (the ones a component works on while a job runs, outside any
 * model): name, tag, ID, data type, unit and limit type, role, mode, application data, problem
 * info and the change listeners.
 */
public abstract class AbstractVariable implements Variable, ValueChangeListener, ProblemInfoImpl.Owner
{
    private static final long serialVersionUID = 1L;

    /**
     * A fresh UUID string is set by the constructor; clone keeps it, so a copy has the same ID and
     * the same tag.
     */
    protected String id;
    protected String name;
    protected String displayName;
    protected String type;
    protected Version typeVersion;
    protected String unitType;
    protected String limitType;
    protected int role;
    protected int mode;
    protected String description;
    /**
     * Maps an application name to its key/value pairs; it stays null until setAppData or
     * setAllAppData assigns it.
     */
    protected LinkedHashMap<String, LinkedHashMap<String, String>> appData;
    protected boolean saveToDB = true;
    protected ProblemInfo problemInfo;
    protected Variable parentVariable;
    protected Version writtenVersion;
    protected Version loadVersion;
    /**
     * Transient and created on the first add; a CopyOnWriteArrayList lets valueChanged iterate
     * over a snapshot while listeners add or remove themselves.
     */
    protected transient CopyOnWriteArrayList<VariableChangeListener> variableListeners;

    protected AbstractVariable(String name, String type, int role, int mode)
    {
        this.id = UUIDGenerator.getUUIDAsString();
        this.name = name;
        // A null type falls back to EsiTypes.VARIABLE, so getType never returns null for a
        // variable built through this constructor.
        this.type = type == null ? EsiTypes.VARIABLE : type;
        this.role = role;
        this.mode = mode;
    }

    // ----------------------------------------------------------------- identity

    public String getID() throws VariableException
    {
        return id;
    }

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

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDisplayName()
    {
        // Both a null and an empty display name fall back to the name; getDisplayNameSetting
        // returns the raw setting instead.
        return displayName != null && displayName.length() > 0 ? displayName : name;
    }

    public String getDisplayNameSetting()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public String getNameKey()
    {
        // Requires a non-null name and upper-cases it with the default locale.
        return name.toUpperCase();
    }

    // ----------------------------------------------------------------- settings

    public String getType() throws VariableException
    {
        return type;
    }

    public Version getTypeVersion() throws VariableException
    {
        // An unset type version reads as Version.LATEST, while the field itself stays null.
        return typeVersion == null ? Version.LATEST : typeVersion;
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
        // Only aggregates can return null here; any other structure with no unit set reports
        // EsiTypes.UNITLESS_TYPE.
        if (unitType == null && getStructure() != STRUCT_AGGREGATE)
            return EsiTypes.UNITLESS_TYPE;
        return unitType;
    }

    public void setUnitType(String unitType)
    {
        this.unitType = unitType;
    }

    public String getLimitType() throws VariableException
    {
        return limitType;
    }

    public int getRole() throws VariableException
    {
        return role;
    }

    public void setRole(int role)
    {
        this.role = role;
    }

    public int getMode() throws VariableException
    {
        return mode;
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    public String getDescription() throws VariableException
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public boolean isSaveToDB() throws VariableException
    {
        return saveToDB;
    }

    public void setSaveToDB(boolean saveToDB)
    {
        this.saveToDB = saveToDB;
    }

    public String getAppData(String appName, String paramName) throws VariableException
    {
        return VarSupport.getAppData(appData, appName, paramName);
    }

    /**
     * Sets (or with a null value removes) one item of application data.
     */
    public void setAppData(String appName, String key, String value)
    {
        appData = VarSupport.setAppData(appData, appName, key, value);
    }

    public Map<String, LinkedHashMap<String, String>> getAllAppData()
    {
        return appData;
    }

    public void setAllAppData(LinkedHashMap<String, LinkedHashMap<String, String>> appData)
    {
        this.appData = appData;
    }

    public ProblemInfo getProblemInfo()
    {
        return problemInfo;
    }

    public void setProblemInfo(ProblemInfo vpInfo) throws DtModelException
    {
        // The old info is detached first, so it no longer names this variable as its owner once it
        // is replaced.
        if (problemInfo instanceof ProblemInfoImpl)
            ((ProblemInfoImpl) problemInfo).setOwner(null);
        problemInfo = vpInfo;
        if (vpInfo != null)
        {
            try
            {
                // If no reference can be built, the info is still kept, just without a variable
                // set.
                vpInfo.setVariable(getReference());
            }
            catch (VariableException e)
            {
                // no reference
            }
            if (vpInfo instanceof ProblemInfoImpl)
                ((ProblemInfoImpl) vpInfo).setOwner(this);
        }
    }

    /**
     * Problem changes are accepted but ignored; this is the callback of the ProblemInfoImpl.Owner
     * link set up in setProblemInfo.
     */
    public void problemChanged(ProblemChangeEvent event)
    {
        // runtime variables do not report problem changes
    }

    public Variable getParentVariable() throws VariableException
    {
        return parentVariable;
    }

    public void setParentVariable(Variable parent)
    {
        this.parentVariable = parent;
    }

    public Collection<String> getNameList() throws VariableException
    {
        // A plain variable lists only its own name; aggregates override this to list their
        // members.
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
        if (variableListeners == null)
            variableListeners = new CopyOnWriteArrayList<VariableChangeListener>();
        // A null listener is ignored, and so is one already registered (by equals), so each
        // listener is called once per change.
        if (listener != null && !variableListeners.contains(listener))
            variableListeners.add(listener);
    }

    public void removeVariableChangeListener(VariableChangeListener listener) throws VariableException
    {
        if (variableListeners != null)
            variableListeners.remove(listener);
    }

    public void valueChanged(ValueChangeEvent event) throws VariableException
    {
        // Returns before building an event when nobody listens, which also covers a list created
        // and then emptied.
        if (variableListeners == null || variableListeners.isEmpty())
            return;
        VariableChangeEvent evt = new VariableChangeEvent(this, event.getValue(), event.getOldValue());
        for (VariableChangeListener l : variableListeners)
            l.variableChanged(evt);
    }

    // ----------------------------------------------------------------- copies

    /**
     * Returns a deep copy (same ID, no parent, no listeners).
     */
    public Object clone() throws CloneNotSupportedException
    {
        AbstractVariable copy = (AbstractVariable) super.clone();
        // super.clone is shallow, so the copy would otherwise share the parent, the listener list,
        // the app data and the problem info with the original; each of these is reset or copied
        // below.
        copy.parentVariable = null;
        copy.variableListeners = null;
        copy.appData = VarSupport.copyAppData(appData);
        if (problemInfo != null)
        {
            copy.problemInfo = (ProblemInfo) problemInfo.clone();
            // The cloned info is given the copy as its owner, so problem callbacks reach the copy
            // and not the original.
            if (copy.problemInfo instanceof ProblemInfoImpl)
                ((ProblemInfoImpl) copy.problemInfo).setOwner(copy);
        }
        // Runs last, so the subclass works on a copy whose common fields are already set.
        copy.cloneContents(this);
        return copy;
    }

    protected abstract void cloneContents(AbstractVariable original) throws CloneNotSupportedException;

    /**
     * Copies the common settings of another variable (not the name or ID).
     */
    protected void copySettingsFrom(Variable var) throws VariableException
    {
        // The value comes through the getter, so an unset unit on a non-aggregate source arrives
        // here as EsiTypes.UNITLESS_TYPE rather than null.
        unitType = var.getUnitType();
        description = var.getDescription();
        saveToDB = var.isSaveToDB();
        // The display name and app data are copied only from these two classes; for any other
        // source the current values stay.
        if (var instanceof AbstractVariable)
        {
            displayName = ((AbstractVariable) var).displayName;
            appData = VarSupport.copyAppData(((AbstractVariable) var).appData);
        }
        else if (var instanceof DtVariableImpl)
        {
            displayName = ((DtVariableImpl) var).getDisplayNameSetting();
            appData = VarSupport.copyAppData((Map) ((DtVariableImpl) var).getAllAppData());
        }
        if (var.getProblemInfo() != null)
        {
            try
            {
                // The info is cloned and passed through setProblemInfo, so its reference and owner
                // point to this variable; a DtModelException is rethrown as a VariableException.
                setProblemInfo((ProblemInfo) var.getProblemInfo().clone());
            }
            catch (DtModelException e)
            {
                throw new VariableException(e);
            }
        }
    }

    public void mapFrom(Variable var) throws VariableException
    {
        // The map and slot type of the other overloads are dropped, so all three forms end in a
        // plain assignFrom.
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

    public String toString()
    {
        return getClass().getSimpleName() + "[" + name + "]";
    }
}
