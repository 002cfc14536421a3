package com.elranex.desktop.sdk.gui;

import com.elranex.sdk.vars.EsiTypes;
import com.elranex.sdk.vars.Variable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * What a VariableChooserAddBean may create: the data types and the structures offered for a new
 * variable, and the mode it starts with.
 */
public class NewVariableConfiguration
{
    private static final List<String> ALL_TYPES = Collections.unmodifiableList(Arrays.asList(
        EsiTypes.REAL, EsiTypes.INTEGER, EsiTypes.STRING, EsiTypes.BOOLEAN, EsiTypes.FILE));

    private List<String> allowedDatatypes = ALL_TYPES;
    private int[] allowedStructures = {Variable.STRUCT_SCALAR, Variable.STRUCT_ARRAY, Variable.STRUCT_AGGREGATE};
    private int defaultMode = Variable.MODE_INPUT;

    /**
     * Data type names offered, the first being the default; null or empty offers all.
     */
    public void setAllowedDatatypes(List<String> datatypes)
    {
        allowedDatatypes = datatypes == null || datatypes.isEmpty()
            ? ALL_TYPES : Collections.unmodifiableList(new ArrayList<String>(datatypes));
    }

    public List<String> getAllowedDatatypes()
    {
        return allowedDatatypes;
    }

    /**
     * Structures offered (Variable.STRUCT_SCALAR, STRUCT_ARRAY, STRUCT_AGGREGATE); null or empty
     * offers all three.
     */
    public void setAllowedStructures(int[] structures)
    {
        allowedStructures = structures == null || structures.length == 0
            ? new int[] {Variable.STRUCT_SCALAR, Variable.STRUCT_ARRAY, Variable.STRUCT_AGGREGATE}
            : structures.clone();
    }

    public int[] getAllowedStructures()
    {
        return allowedStructures.clone();
    }

    public boolean isStructureAllowed(int structure)
    {
        for (int s : allowedStructures) {
            if (s == structure) return true;
        }
        return false;
    }

    public void setDefaultMode(int mode)
    {
        defaultMode = mode;
    }

    public int getDefaultMode()
    {
        return defaultMode;
    }
}
