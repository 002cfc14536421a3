package com.elranex.sdk.model;

import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.sdk.version.Version;
import com.elranex.sdk.version.VersionedElement;

import java.util.Iterator;
import java.util.List;

/**
 * DtExecutable is a common interface for all executable Elranex Modeling elements
 * and provides common methods for accessing type, id, version, name and
 * properties of executable modeling elements.
 */
public interface DtExecutable extends DtModelElement,
                               Comparable<DtExecutable>, VersionedElement {

	/**
     * Return true is the executable metaModel matches the supplied metaModel, even if the
     * executable was constructed from a more specific metamodel. This method can be used as
     * a means of determining whether or not something is a DtAnalysis or DtIntent object.
     * @param metaModel - Reference metamodel used for comparison.
     * @return True if supplied metamodel matches the executable metamodel, otherwise false.
     * @throws DtModelException
     */
    boolean isInstanceOf(MetaModel metaModel) throws DtModelException;

    /**
     * Return true is the executable metaModel matches the supplied metaModel type, even if the
     * executable was constructed from a more specific metamodel. This method can be used as
     * a means of determining whether or not something is a DtAnalysis or DtIntent object.
     * @param modelType - Reference metamodel type used for comparison.
     * @return True if supplied metamodel type matches the executable metamodel, otherwise false.
     * @throws DtModelException
     */
    boolean isInstanceOf(String modelType) throws DtModelException;

    /**
     * Returns a executable's unique identifier.
     * @return The executable's unique identifier.
     * @throws DtModelException
     */
    String getID() throws DtModelException;

    /**
     * Returns a executable's metamodel. This is used to identify what kind of executable this is.
     * @return The executable's  metamodel.
     * @throws DtModelException
     */
    MetaModel getMetaModel() throws DtModelException;

    /**
     * Returns the name of this executable.
     * @return the name of this executable.
     * @throws DtModelException
     */
    String getName() throws DtModelException;

    /**
     * Sets the name of this executable.
     * @param name - the name of this executable.
     * @throws DtModelException
     */
    void setName(String name) throws DtModelException;

    /**
     * Adds the specified DtVariable to this executable as a top-level property. Will throw an
     * exception if the property role is already consumed by another property. Same as DtComponent
     * method.
     * @param var the DtVariable to add.
     * @throws DtModelException
     */
    void addProperty(DtVariable var) throws DtModelException;

    /**
     * Retrieves an iterator which iterates over the properties of this executable. The properties
     * are of type DtVariable. Will contain structured properties as well. Same as DtComponent.
     * @return an iterator for the properties of this executable.
     * @throws DtModelException
     */
    Iterator<DtVariable> getPropertyIterator() throws DtModelException;

    /**
     * Retrieves the property of this executable with the specified property type. Same as
     * DtComponent.
     * @param propertyType the property type string.
     * @return The DtVariable with specified property type or null.
     * @throws DtModelException
     */
    DtVariable getProperty(String propertyType) throws DtModelException;

    /**
     * Retrieves the property of this executable with the specified property tag. Same as
     * DtComponent.
     * @param tag The property tag
     * @return The DtVariable with specified property tag or null.
     * @throws DtModelException
     */
    DtVariable getPropertyByTag(String tag) throws DtModelException;

    /**
     * Returns true if this executable has a property with the specified property type. Same as
     * DtComponent.
     * @param propertyType - The property type string.
     * @return true if this has a property with the specified property type, otherwise false.
     * @throws DtModelException
     */
    boolean hasProperty(String propertyType) throws DtModelException;

    /**
     * Returns true if this executable has a property with the specified property tag. Same as
     * DtComponent.
     * @param tag The property tag
     * @return True if this executable has a property with the specified property tag, otherwise
     * false.
     */
    boolean hasPropertyByTag(String tag) throws DtModelException;

    /**
     * Returns all of the top-level properties of this executable.  Same as DtComponent.
     * @return all of the top-level properties of this executable.
     * @throws DtModelException
     */
    List<DtVariable> getPropertyList() throws DtModelException;

    /**
     * Returns a VariableCollection with top-level properties for the executable.  Same as
     * DtComponent.
     * @return all of the top-level properties for the executable.
     * @throws DtModelException
     */
    VariableCollection getPropertyVarCollection() throws DtModelException;

    /**
     * Removes the specified property from this object. Same as DtComponent.
     * @param prop the DtVariable to be removed from this object.
     * @throws DtModelException
     */
    void removeProperty(DtVariable prop) throws DtModelException;

    /**
     * Removes a property uniquely identified by variable Name.
     * Same as DtComponent.
     * @param propertyName the name of the Variable to remove.
     * @throws DtModelException
     */
    void removeProperty(String propertyName) throws DtModelException;

    /**
     * Removes a property uniquely identified by the property tag.
     * Same as DtComponent.
     * @param tag the Variable tag to remove.
     * @throws DtModelException
     */
     void removePropertyByTag(String tag) throws DtModelException;

    /**
     * Add a top level variable to this executable using the variable role label.
     * If the role label is not defined, the behavior of this method is the same
     * as the add method.
     * @param var the variable to add.
     * @throws DtModelException
     */
    void addVariableInRole(DtVariable var) throws DtModelException;

    /**
     * Retrieves the DtVariable associated with the specified role and zero-based index
     * position.
     * @param role - The variable role label.
     * @param position - The position of the variable (0-based).
     * @return The variable with the role and index value, otherwise null.
     * @throws DtModelException
     */
    DtVariable getVariableInRole(String role, int position) throws DtModelException;

    /**
     * Retrieves the DtVariable associated with the specified role tag and zero-based index
     * position.
     * @param tag - The variable role tag.
     * @param position - The position of the variable (0-based).
     * @return The variable with the role tag and index value, otherwise null.
     */
    DtVariable getVariableInRoleByTag(String tag, int position) throws DtModelException;

    /**
     * Returns true if this executable has a variable with the specified role and index position.
     * @param role - The variable role label.
     * @param position - The position of the variable (0-based).
     * @return True if this executable has a variable with given role label and zero-based index,
     * otherwise false.
     * @throws DtModelException
     */
    boolean hasVariableInRole(String role, int position) throws DtModelException;

    /**
     * Returns true if this executable has a variable with the specified role tag and index position.
     * @param tag - The variable role tag.
     * @param position - The position of the variable (0-based).
     * @return True if this executable has a variable with given role tag and index, otherwise false.
     * @throws DtModelException
     */
    boolean hasVariableInRoleByTag(String tag, int position) throws DtModelException;
    
    /**
     * Removes the specified variable from the role. If the role is an indexed
     * (ordered) role type, it will make sure the indexes are rewritten properly
     * after the specified variable is removed from the collection.
     *
     * @param var - the variable to be removed from the role
     * @throws DtModelException - if it is not found in the role
     */
    void removeVariableInRole(DtVariable var) throws DtModelException;

    /**
     * Removes the specified variable from the role. If the role is an indexed
     * (ordered) role type, it will make sure the indexes are rewritten properly
     * after the variable at the specified index is removed from the collection.
     * 
     * @param role
     * @param index
     * @throws DtModelException
     */
    void removeVariableInRole(String role, int index) throws DtModelException;
    
    /**
     * Associates the specified DtPlugin with this executable. Same as DtComponent.
     * @param plugin the the DtPlugin to be associated with this executable.
     * @throws DtModelException
     */
    void addPlugin(DtPlugin plugin) throws DtModelException;

    /**
     * Retrieves an iterator which iterates over the plugins associated with this executable. Same as
     * DtComponent.
     * @return an iterator that iterates over the plugins associated with this executable.
     * @throws DtModelException
     */
    Iterator<DtPlugin> getPluginIterator() throws DtModelException;

    /**
     * Retrieves a DtPlugin with the specified name. Same as DtComponent.
     * @param name The name associated with the DtPlugin.
     * @return The DtPlugin referenced by the specified name and contained in this executable.
     * @throws DtModelException
     */
    DtPlugin getPlugin(String name) throws DtModelException;

    /**
     * Returns true if this executable has a DtPlugin with the specified name, otherwise false.
     * Same as DtComponent.
     * @param name The plugin name.
     * @return True if this executable has plugin with the specified name, otherwise false.
     * @throws DtModelException
     */
    boolean hasPlugin(String name) throws DtModelException;

    /**
     * Returns a List of all plugins for this executable. If no plugins, returns empty list.
     * @return List of all plugins for this executable.
     * @throws DtModelException
     */
    List<DtPlugin> getPluginList() throws DtModelException;
    
    /**
     * Removes a DtPlugin from this executable. Same as DtComponent.
     * @param plugin the DtPlugin to remove from this executable.
     * @throws DtModelException
     */
    void removePlugin(DtPlugin plugin) throws DtModelException;

    /**
     * Removes the plugin with the specified name. Same as DtComponent.
     * @param name The plugin name
     * @throws DtModelException
     */
    void removePlugin(String name) throws DtModelException;

    /**
     * Returns the executable type.
     * @return Executable type.
     * @throws DtModelException
     */
    String getType() throws DtModelException;

    /**
     * Returns the executable type's version.
     * @return Executable type's version.
     * @throws DtModelException
     */
    Version getTypeVersion() throws DtModelException;
}
