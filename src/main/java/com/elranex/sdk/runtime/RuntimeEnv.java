/*
 * Contract for the runtime environment of a job, added to the station and basic environments. It
 * supplies job, user, component and model identifiers and the local and model directories. It
 * gives lookups of property variables by name or by tag, with typed variants, plus plugin access
 * and local-directory cleanup settings. It also covers license checkout and checkin, subflow
 * approximation, a random generator and a blackboard.
 */
package com.elranex.sdk.runtime;

import com.elranex.sdk.component.ComponentAPI;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.ArrayAggregateVariable;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.sdk.vars.VariableException;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Random;

public interface RuntimeEnv extends StationEnv, BasicRuntimeEnv {
    
    /**
     * Distinct cleanup codes 0 through 4; setLocalDirCleanupOption takes a plain int, so the type
     * does not stop other values.
     */
    int CLEANUP_ALL = 0;
    int CLEANUP_CONTENT_ONLY = 1;
    int CLEANUP_NONE = 2;
    int CLEANUP_DEFAULT = 3;
    int CLEANUP_NEVER = 4;
    
    /**
     * These keep codes reuse the values 0 to 2 of the cleanup codes, so an int alone does not show
     * which set it came from.
     */
    int KEEP_NEVER = 0;
    int KEEP_ON_FAILURE = 1;
    int KEEP_ALWAYS = 2;

    Log getJobLog();
    String getWorkitemId();
    String getJobId();
    String getUserId() throws RtException;
    String getComponentId() throws RtException;
    String getModelId() throws RtException;
    String getComponentPath() throws RtException;
    ComponentAPI getComponentAPI() throws RtException;
    String getRequestorId() throws RtException;
    File getLocalDir() throws RtException;
    File getModelDir() throws RtException;
    String getUniqueLocalFileName(String prefix, String extension) throws RtException;
    RuntimeMessage checkMessages() throws RtException;
    
    /**
     * Each lookup exists in a by-name and a by-tag form; the typed forms return the matching
     * Variable subtype and all of them throw VariableException.
     */
    Variable getProperty(String name) throws VariableException;
    Variable getPropertyByTag(String tag) throws VariableException;

    ScalarVariable getScalarProperty(String name)
        throws VariableException;
    ScalarVariable getScalarPropertyByTag(String tag)
        throws VariableException;

    ArrayVariable getArrayProperty(String name)
        throws VariableException;
    ArrayVariable getArrayPropertyByTag(String tag)
        throws VariableException;

    AggregateVariable getAggregateProperty(String name)
        throws VariableException;
    AggregateVariable getAggregatePropertyByTag(String tag)
        throws VariableException;

    ArrayAggregateVariable getArrayAggregateProperty(String name)
        throws VariableException;
    ArrayAggregateVariable getArrayAggregatePropertyByTag(String tag)
        throws VariableException;
    
    /**
     * getPropertyList returns a raw Collection, while getPropertyVarList returns the same kind of
     * data as a VariableCollection.
     */
    Collection getPropertyList()  throws VariableException;
    VariableCollection getPropertyVarList()  throws VariableException;
    AssocList buildAssocList(String name)  throws VariableException;
    boolean hasProperty(String name)  throws VariableException;
    boolean hasPropertyByTag(String tag) throws VariableException;

    HashMap getPluginList() throws RtException;
    Plugin getPlugin(String name) throws RtException;
    
    ApproximationTechnique getSubflowApproxTechnique() throws RtException;


    void setLocalDirCleanupOption(int option) throws RtException;
    int getLocalDirCleanupOption() throws RtException;
    void setLocalDir(File file) throws RtException;
    void licenseCheckout(String licenseProd) throws RtException;
    void licenseCheckin() throws RtException ;

    boolean hasActiveSubflowApproximations() throws RtException;
    
    VariableCollection getSubflowParameterList() throws RtException;

    Random getRandomGenerator();
    void setSeed(long seed);
    
    BlackBoard getBlackBoard() throws RtException;
}
