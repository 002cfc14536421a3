/*
 * Holds what components and plug-ins share: ID and name, the meta-model or a recorded missing
 * type, two versions, a list of property variables and a list of plug-ins. Adding a property or
 * plug-in checks for duplicates and makes this element its parent. If a model manager is already
 * set, it also attaches the child's whole tree; removing reverses this. attachTree and detachTree
 * walk the same tree so the manager gets ADDED events parent first and REMOVED events children
 * first. The variable-in-role methods forward to the property methods.
 */
package com.elranex.system.sdk.model;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.model.DtExecutable;
import com.elranex.sdk.model.DtModelEvent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtPlugin;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.exceptions.DtDuplicateNameException;
import com.elranex.sdk.model.exceptions.DtElementNotFoundException;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.DefaultVariableCollection;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.version.Version;
import com.elranex.sdk.version.VersionException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Common part of components and plug-ins: the ID, the name, the meta-model, the properties and the
 * plug-ins.
 */
public abstract class DtExecutableImpl extends DtModelElementImpl implements DtExecutable
{
    /**
     * Source class given to the IString messages of the exceptions thrown here.
     */
    private static final transient Class CLASS = DtExecutableImpl.class;

    protected String id;
    protected String name;
    protected MetaModel metaModel;
    /** Meta-model name and version as written in a model whose meta-model could not be found. */
    protected String missingTypeName = null;
    /**
     * Read only while missingTypeName is set, when getType and getTypeVersion report these two
     * values instead of the meta-model's.
     */
    protected Version missingTypeVersion = null;
    /**
     * Properties keep insertion order; names, and any non-null tags, are unique within the list,
     * as addProperty checks.
     */
    protected ArrayList<DtVariable> properties = new ArrayList<DtVariable>();
    protected ArrayList<DtPlugin> plugins = new ArrayList<DtPlugin>();
    /**
     * Both versions are plain values: their setters store them with no check and no event.
     */
    protected Version writtenVersion = null;
    protected Version loadVersion = null;

    protected DtExecutableImpl(MetaModel metaModel, String id, String name)
    {
        this.metaModel = metaModel;
        this.id = id;
        this.name = name;
    }

    // ----------------------------------------------------------------- identity

    public String getID() throws DtModelException
    {
        return id;
    }

    /**
     * Sets the ID. Tagged variables of this element carry the ID as prefix and follow it.
     */
    public void setID(String newId)
    {
        // The ID changes before retagging, and no element event is fired for an ID change.
        String oldId = this.id;
        this.id = newId;
        // Retagging runs only for a real change between two non-null IDs; the first failure stops
        // the walk and leaves the rest of the variables with the old prefix.
        if (oldId != null && newId != null && !oldId.equals(newId))
        {
            try
            {
                for (DtVariable var : getOwnedVariables())
                    retagVariable(var, oldId, newId);
            }
            catch (Exception e)
            {
                // IDs of the tagged variables stay as they were
            }
        }
    }

    private static void retagVariable(DtVariable var, String oldId, String newId) throws Exception
    {
        String varId = var.getID();
        // Only IDs that start with the old ID and a colon change, and the colon stays because
        // exactly oldId.length() characters are cut. For example, with old ID C1 and new ID C7,
        // C1:speed becomes C7:speed, while C10:speed stays since it does not start with "C1:".
        if (varId != null && varId.startsWith(oldId + ":") && var instanceof DtVariableImpl)
            ((DtVariableImpl) var).setID(newId + varId.substring(oldId.length()));
        // Members are visited even when the aggregate's own ID did not match.
        if (var instanceof DtAggregateVariableImpl)
        {
            for (DtVariable member : ((DtAggregateVariableImpl) var).getMemberList())
                retagVariable(member, oldId, newId);
        }
    }

    /**
     * Returns the variables held directly by this element (properties here).
     */
    protected List<DtVariable> getOwnedVariables()
    {
        // Returns a copy, so retagging cannot disturb the property list while it iterates.
        return new ArrayList<DtVariable>(properties);
    }

    public String getName() throws DtModelException
    {
        return name;
    }

    public void setName(String newName) throws DtModelException
    {
        // Names made only of blanks are rejected just like null.
        if (newName == null || newName.trim().length() == 0)
            throw new DtModelException(new IString(CLASS, -1, "The name cannot be empty."));
        // Renaming to the same name fires no event.
        if (newName.equals(name))
            return;
        String old = name;
        name = newName;
        fireElementChanged(DtModelEvent.CHANGED_COMPNAME, old, newName);
    }

    public MetaModel getMetaModel() throws DtModelException
    {
        return metaModel;
    }

    /**
     * Changes the meta-model without an event; getType and getTypeVersion follow it unless a
     * missing type is recorded.
     */
    protected void setMetaModel(MetaModel metaModel)
    {
        this.metaModel = metaModel;
    }

    public boolean isInstanceOf(MetaModel mm) throws DtModelException
    {
        // An element without a meta-model, or a null argument, is never an instance; meta-model
        // errors come back wrapped in DtModelException.
        if (metaModel == null || mm == null)
            return false;
        try
        {
            return metaModel.isOfType(mm);
        }
        catch (MetaModelException e)
        {
            throw new DtModelException(e);
        }
    }

    public boolean isInstanceOf(String modelType) throws DtModelException
    {
        if (metaModel == null || modelType == null)
            return false;
        try
        {
            return metaModel.isOfType(modelType);
        }
        catch (MetaModelException e)
        {
            throw new DtModelException(e);
        }
    }

    public String getType() throws DtModelException
    {
        // A recorded missing type takes precedence over the meta-model.
        if (missingTypeName != null)
            return missingTypeName;
        return metaModel == null ? null : metaModel.getName();
    }

    public Version getTypeVersion() throws DtModelException
    {
        if (missingTypeName != null)
            return missingTypeVersion;
        try
        {
            return metaModel == null ? null : metaModel.getVersion();
        }
        catch (MetaModelException e)
        {
            throw new DtModelException(e);
        }
    }

    /**
     * Marks this element as a stand-in for an element whose meta-model was not found.
     */
    public void setMissingType(String typeName, Version typeVersion)
    {
        // Both values are stored as given; passing a null type name ends the missing state, since
        // isMissingType, getType and getTypeVersion test only the name.
        this.missingTypeName = typeName;
        this.missingTypeVersion = typeVersion;
    }

    public boolean isMissingType()
    {
        return missingTypeName != null;
    }

    public int compareTo(DtExecutable other)
    {
        try
        {
            String a = getName();
            String b = other.getName();
            // Null names sort first; if a name cannot be read, the two elements compare as equal.
            if (a == null)
                return b == null ? 0 : -1;
            if (b == null)
                return 1;
            return a.compareTo(b);
        }
        catch (DtModelException e)
        {
            return 0;
        }
    }

    // ----------------------------------------------------------------- versions

    public Version getWrittenVersion() throws VersionException
    {
        return writtenVersion;
    }

    public void setWrittenVersion(Version version) throws VersionException
    {
        this.writtenVersion = version;
    }

    public Version getLoadVersion() throws VersionException
    {
        return loadVersion;
    }

    public void setLoadVersion(Version version) throws VersionException
    {
        this.loadVersion = version;
    }

    // ----------------------------------------------------------------- properties

    public void addProperty(DtVariable var) throws DtModelException
    {
        if (var == null)
            throw new DtModelException(new IString(CLASS, -1, "Cannot add a null property."));
        try
        {
            // All checks run before the list is touched, so a rejected property leaves this
            // element unchanged.
            if (findByName(properties, var.getName()) != null)
                throw new DtDuplicateNameException(new IString(CLASS, -1,
                    "Property \"{0}\" already exists in \"{1}\".", var.getName(), name));
            String tag = var.getTag();
            // Uniqueness of tags is checked only for tagged variables, so any number of untagged
            // properties can coexist.
            if (tag != null && findByTag(properties, tag) != null)
                throw new DtDuplicateNameException(new IString(CLASS, -1,
                    "Property tagged \"{0}\" already exists in \"{1}\".", tag, name));
            // A variable coming from another role is switched to ROLE_PROPERTY through
            // setRoleQuietly before it is stored.
            if (var.getRole() != Variable.ROLE_PROPERTY && var instanceof DtVariableImpl)
                ((DtVariableImpl) var).setRoleQuietly(Variable.ROLE_PROPERTY);
        }
        catch (VariableException e)
        {
            throw new DtModelException(e);
        }
        // The property is listed before adoptVariable runs, so it is already present when the
        // manager receives its ADDED events.
        properties.add(var);
        adoptVariable(var);
    }

    /**
     * Makes this element the parent of the variable and announces it to the model of this element.
     */
    protected void adoptVariable(DtVariable var) throws DtModelException
    {
        var.setParent(this);
        // Without a manager the variable only gets its parent; it reaches a model later when this
        // element's attachTree runs.
        if (modelManager != null && var instanceof DtVariableImpl)
            ((DtVariableImpl) var).attachTree(modelManager);
    }

    /**
     * Removes the variable from the model of this element and cuts its parent link.
     */
    protected void releaseVariable(DtVariable var) throws DtModelException
    {
        // The variable's tree leaves the model before the parent link is cut.
        if (var instanceof DtVariableImpl)
            ((DtVariableImpl) var).detachTree(modelManager);
        var.setParent(null);
    }

    public Iterator<DtVariable> getPropertyIterator() throws DtModelException
    {
        // Iterates over a snapshot, so later changes are not seen and the iterator's remove is not
        // supported.
        return Collections.unmodifiableList(new ArrayList<DtVariable>(properties)).iterator();
    }

    public DtVariable getProperty(String propertyType) throws DtModelException
    {
        DtVariable var = findByName(properties, propertyType);
        if (var == null)
            throw new DtElementNotFoundException(new IString(CLASS, -1,
                "Property \"{0}\" not found in \"{1}\".", propertyType, name));
        return var;
    }

    public DtVariable getPropertyByTag(String tag) throws DtModelException
    {
        DtVariable var = findByTag(properties, tag);
        if (var == null)
            throw new DtElementNotFoundException(new IString(CLASS, -1,
                "Property tagged \"{0}\" not found in \"{1}\".", tag, name));
        return var;
    }

    public boolean hasProperty(String propertyType) throws DtModelException
    {
        return findByName(properties, propertyType) != null;
    }

    public boolean hasPropertyByTag(String tag) throws DtModelException
    {
        return findByTag(properties, tag) != null;
    }

    public List<DtVariable> getPropertyList() throws DtModelException
    {
        return Collections.unmodifiableList(new ArrayList<DtVariable>(properties));
    }

    public VariableCollection getPropertyVarCollection() throws DtModelException
    {
        // The collection is built over a copy of the list.
        return new DefaultVariableCollection(new ArrayList<Variable>(properties));
    }

    public void removeProperty(DtVariable prop) throws DtModelException
    {
        // A variable that is not one of the properties is ignored, so removing by an unknown name
        // or tag, which looks up null, does nothing.
        if (prop == null || !properties.remove(prop))
            return;
        releaseVariable(prop);
    }

    public void removeProperty(String propertyName) throws DtModelException
    {
        removeProperty(findByName(properties, propertyName));
    }

    public void removePropertyByTag(String tag) throws DtModelException
    {
        removeProperty(findByTag(properties, tag));
    }

    /**
     * Replaces all properties with the given list.
     */
    public void replacePropertyList(ArrayList<DtVariable> newProperties) throws DtModelException
    {
        // Iterates a copy because removeProperty shrinks the list. If a new property fails
        // addProperty, the ones before it stay added and the old ones are already gone.
        for (DtVariable prop : new ArrayList<DtVariable>(properties))
            removeProperty(prop);
        if (newProperties != null)
        {
            for (DtVariable prop : newProperties)
                addProperty(prop);
        }
    }

    // ----------------------------------------------------------------- variables in role

    public void addVariableInRole(DtVariable var) throws DtModelException
    {
        // Variables in a role are kept as ordinary properties.
        addProperty(var);
    }

    public DtVariable getVariableInRole(String role, int position) throws DtModelException
    {
        // The role string is matched against property names.
        return findByName(properties, role);
    }

    public DtVariable getVariableInRoleByTag(String tag, int position) throws DtModelException
    {
        return findByTag(properties, tag);
    }

    public boolean hasVariableInRole(String role, int position) throws DtModelException
    {
        return getVariableInRole(role, position) != null;
    }

    public boolean hasVariableInRoleByTag(String tag, int position) throws DtModelException
    {
        return getVariableInRoleByTag(tag, position) != null;
    }

    public void removeVariableInRole(DtVariable var) throws DtModelException
    {
        removeProperty(var);
    }

    public void removeVariableInRole(String role, int index) throws DtModelException
    {
        removeProperty(role);
    }

    // ----------------------------------------------------------------- plug-ins

    public void addPlugin(DtPlugin plugin) throws DtModelException
    {
        if (plugin == null)
            throw new DtModelException(new IString(CLASS, -1, "Cannot add a null plug-in."));
        // Plug-in names must be unique within this element; a null name matches nothing in
        // findPlugin, so it passes this check.
        if (findPlugin(plugin.getName()) != null)
            throw new DtDuplicateNameException(new IString(CLASS, -1,
                "Plug-in \"{0}\" already exists in \"{1}\".", plugin.getName(), name));
        plugins.add(plugin);
        plugin.setParent(this);
        // As with properties, the plug-in's tree is attached only when this element already has a
        // manager.
        if (modelManager != null && plugin instanceof DtExecutableImpl)
            ((DtExecutableImpl) plugin).attachTree(modelManager);
    }

    public Iterator<DtPlugin> getPluginIterator() throws DtModelException
    {
        return Collections.unmodifiableList(new ArrayList<DtPlugin>(plugins)).iterator();
    }

    public DtPlugin getPlugin(String pluginName) throws DtModelException
    {
        DtPlugin plugin = findPlugin(pluginName);
        if (plugin == null)
            throw new DtElementNotFoundException(new IString(CLASS, -1,
                "Plug-in \"{0}\" not found in \"{1}\".", pluginName, name));
        return plugin;
    }

    public boolean hasPlugin(String pluginName) throws DtModelException
    {
        return findPlugin(pluginName) != null;
    }

    public List<DtPlugin> getPluginList() throws DtModelException
    {
        return Collections.unmodifiableList(new ArrayList<DtPlugin>(plugins));
    }

    public void removePlugin(DtPlugin plugin) throws DtModelException
    {
        if (plugin == null || !plugins.remove(plugin))
            return;
        // The plug-in is detached with this element's own manager; when there is none, detachFrom
        // sends no REMOVED event.
        if (plugin instanceof DtExecutableImpl)
            ((DtExecutableImpl) plugin).detachTree(modelManager);
        plugin.setParent(null);
    }

    public void removePlugin(String pluginName) throws DtModelException
    {
        removePlugin(findPlugin(pluginName));
    }

    protected DtPlugin findPlugin(String pluginName) throws DtModelException
    {
        if (pluginName == null)
            return null;
        for (DtPlugin plugin : plugins)
        {
            if (pluginName.equals(plugin.getName()))
                return plugin;
        }
        return null;
    }

    // ----------------------------------------------------------------- model attachment

    /**
     * Announces this element and everything it holds to the model manager.
     */
    public void attachTree(DtModelManager mgr) throws DtModelException
    {
        // Attaching this element first means the manager hears of it before its properties and
        // plug-ins.
        if (mgr == null)
            return;
        attachTo(mgr);
        // Snapshots keep the loops valid if a listener changes the lists while ADDED events are
        // fired.
        for (DtVariable var : new ArrayList<DtVariable>(properties))
        {
            if (var instanceof DtVariableImpl)
                ((DtVariableImpl) var).attachTree(mgr);
        }
        for (DtPlugin plugin : new ArrayList<DtPlugin>(plugins))
        {
            if (plugin instanceof DtExecutableImpl)
                ((DtExecutableImpl) plugin).attachTree(mgr);
        }
    }

    /**
     * Removes this element and everything it holds from the model manager.
     */
    public void detachTree(DtModelManager mgr) throws DtModelException
    {
        // Children are detached before this element, the reverse of attachTree, so the manager is
        // still listening to this element until its own REMOVED event.
        for (DtPlugin plugin : new ArrayList<DtPlugin>(plugins))
        {
            if (plugin instanceof DtExecutableImpl)
                ((DtExecutableImpl) plugin).detachTree(mgr);
        }
        for (DtVariable var : new ArrayList<DtVariable>(properties))
        {
            if (var instanceof DtVariableImpl)
                ((DtVariableImpl) var).detachTree(mgr);
        }
        detachFrom(mgr);
    }

    /**
     * Forgets the model manager on this element and everything it holds, without events.
     */
    protected void forgetModelTree(DtModelManager mgr) throws DtModelException
    {
        // Unlike detachTree, no REMOVED events are fired; the manager stops listening and the
        // manager link is dropped on the whole tree.
        if (mgr != null)
            listeners.remove(mgr);
        modelManager = null;
        for (DtVariable var : properties)
        {
            if (var instanceof DtVariableImpl)
                ((DtVariableImpl) var).forgetModelTree(mgr);
        }
        for (DtPlugin plugin : plugins)
        {
            if (plugin instanceof DtExecutableImpl)
                ((DtExecutableImpl) plugin).forgetModelTree(mgr);
        }
    }

    // ----------------------------------------------------------------- helpers

    /**
     * Finds a variable by name (exact match first, then ignoring case).
     */
    protected static DtVariable findByName(List<DtVariable> list, String varName)
    {
        // A null name finds nothing; the first match in list order wins.
        if (varName == null)
            return null;
        for (DtVariable var : list)
        {
            if (varName.equals(var.getName()))
                return var;
        }
        return null;
    }

    protected static DtVariable findByTag(List<DtVariable> list, String tag)
    {
        if (tag == null)
            return null;
        for (DtVariable var : list)
        {
            try
            {
                // A variable whose tag cannot be read is skipped instead of ending the search.
                if (tag.equals(var.getTag()))
                    return var;
            }
            catch (VariableException e)
            {
                // skip
            }
        }
        return null;
    }

    public String toString()
    {
        // Reads the fields directly, so it works without a model and shows null for an unset name
        // or ID.
        return getClass().getSimpleName() + "[" + name + ", " + id + "]";
    }
}
