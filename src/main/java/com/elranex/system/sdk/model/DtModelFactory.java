package com.elranex.system.sdk.model;

import com.elranex.common.i18n.IString;
import com.elranex.common.id.UUIDGenerator;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.model.AssocParm;
import com.elranex.sdk.model.Attr;
import com.elranex.sdk.model.DataFlowVariableReference;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtApproximation;
import com.elranex.sdk.model.DtArrayVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtControlFlow;
import com.elranex.sdk.model.DtDataFlow;
import com.elranex.sdk.model.DtPlugin;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.ModelInterface;
import com.elranex.sdk.model.exceptions.DtIllegalArgumentException;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.EsiTypes;
import com.elranex.sdk.vars.Limit;
import com.elranex.sdk.vars.ProblemInfo;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Makes every element of a model. Components and plug-ins get a new ID and the properties,
 * parameters and subflow parameters their meta-model defines (unless "bare"); variables are made
 * from a name, a data type name, a role, a mode, a unit type and a limit type.
 */
public final class DtModelFactory
{
    private static final transient Class CLASS = DtModelFactory.class;

    private DtModelFactory()
    {
    }

    // ----------------------------------------------------------------- components and plug-ins

    /**
     * Creates a component of the meta-model with the given name (the meta-model's display name
     * when null) and the meta-model's default properties and parameters.
     */
    public static DtComponent createComponent(MetaModel mm, String name) throws DtModelException
    {
        DtComponentImpl comp = (DtComponentImpl) createBareComponent(mm, name);
        addDefaults(mm, comp);
        return comp;
    }

    /**
     * Creates a component of the meta-model without any properties or parameters.
     */
    public static DtComponent createBareComponent(MetaModel mm, String name) throws DtModelException
    {
        if (mm == null)
            throw new DtIllegalArgumentException(new IString(CLASS, -1, "A component needs a meta-model."));
        return new DtComponentImpl(mm, UUIDGenerator.getUUIDAsString(), name == null ? defaultName(mm) : name);
    }

    /**
     * Creates a plug-in of the meta-model with the meta-model's default properties.
     */
    public static DtPlugin createPlugin(MetaModel mm, String name) throws DtModelException
    {
        DtPluginImpl plugin = (DtPluginImpl) createBarePlugin(mm, name);
        addDefaults(mm, plugin);
        return plugin;
    }

    /**
     * Creates a plug-in of the meta-model without properties.
     */
    public static DtPlugin createBarePlugin(MetaModel mm, String name) throws DtModelException
    {
        if (mm == null)
            throw new DtIllegalArgumentException(new IString(CLASS, -1, "A plug-in needs a meta-model."));
        return new DtPluginImpl(mm, UUIDGenerator.getUUIDAsString(), name == null ? defaultName(mm) : name);
    }

    /**
     * Gives a new element copies of the meta-model's properties and, to a component, of its
     * parameters and subflow parameters.
     */
    private static void addDefaults(MetaModel mm, DtExecutableImpl element) throws DtModelException
    {
        try
        {
            for (Variable v : mm.getPropertyList())
                element.addProperty(copyMetaModelVariable(v));
            if (element instanceof DtComponentImpl)
            {
                DtComponentImpl comp = (DtComponentImpl) element;
                for (Variable v : mm.getParameterList())
                    comp.addParameter(copyMetaModelVariable(v));
                for (Variable v : mm.getSubflowVariableList())
                    comp.addSubFlowParameter(copyMetaModelVariable(v));
            }
        }
        catch (MetaModelException e)
        {
            throw new DtModelException(e, new IString(CLASS, -1,
                "Cannot read the defaults of meta-model \"{0}\".", mm.getName()));
        }
        catch (VariableException e)
        {
            throw new DtModelException(e, new IString(CLASS, -1,
                "Cannot copy the defaults of meta-model \"{0}\".", mm.getName()));
        }
    }

    private static String defaultName(MetaModel mm)
    {
        try
        {
            String n = mm.getDisplayName();
            if (n != null && n.length() > 0)
                return n;
        }
        catch (MetaModelException e)
        {
            // use the short name
        }
        String n = mm.getName();
        return n.substring(n.lastIndexOf('.') + 1);
    }

    /**
     * Copies a variable of a meta-model for a new element: a design-time copy with a new ID that
     * keeps the variable's tag (its ID becomes ":tag" until the element prefixes it).
     */
    public static DtVariable copyMetaModelVariable(Variable v) throws VariableException
    {
        DtVariable copy;
        try
        {
            if (v instanceof DtVariableImpl)
                copy = (DtVariable) v.clone();
            else
                copy = createVariable(v);
        }
        catch (CloneNotSupportedException e)
        {
            throw new VariableException(e, new IString(CLASS, -1, "Cannot copy variable \"{0}\".", v.getName()));
        }
        retag(v, copy);
        return copy;
    }

    private static void retag(Variable source, DtVariable copy) throws VariableException
    {
        String tag = source.getTag();
        if (tag != null && copy instanceof DtVariableImpl)
            ((DtVariableImpl) copy).setID(":" + tag);
        if (source instanceof AggregateVariable && copy instanceof DtAggregateVariable)
        {
            for (Variable m : ((AggregateVariable) source).getMemberList())
            {
                DtAggregateVariable agg = (DtAggregateVariable) copy;
                if (agg.hasMember(m.getName()))
                    retag(m, agg.getDtMember(m.getName()));
            }
        }
    }

    // ----------------------------------------------------------------- variables

    /**
     * Creates a scalar variable.
     *
     * @param name the name
     * @param dataType the data type meta-model name (Real when null)
     * @param role the role (Variable.ROLE_*)
     * @param mode the mode (Variable.MODE_*)
     * @param unitType the unit type, or null
     * @param limitType the limit meta-model name, or null for no limit
     */
    public static DtScalarVariable createScalarVariable(String name, String dataType, int role, int mode,
        String unitType, String limitType) throws VariableException
    {
        checkName(name);
        DtScalarVariableImpl v = new DtScalarVariableImpl(name, dataType == null ? EsiTypes.REAL : dataType, role, mode);
        v.unitType = unitType;
        if (limitType != null)
            v.setLimitObject(VarSupport.createLimit(limitType, v.type), limitType);
        return v;
    }

    /**
     * Creates an array variable of the given sizes (one size per dimension).
     */
    public static DtArrayVariable createArrayVariable(String name, String dataType, int role, int mode,
        String unitType, int[] dims) throws VariableException
    {
        checkName(name);
        DtArrayVariableImpl v = new DtArrayVariableImpl(name, dataType == null ? EsiTypes.REAL : dataType, role, mode,
            dims);
        v.unitType = unitType;
        return v;
    }

    /**
     * Creates an empty aggregate variable.
     */
    public static DtAggregateVariable createAggregateVariable(String name, int role, int mode) throws VariableException
    {
        checkName(name);
        return new DtAggregateVariableImpl(name, role, mode);
    }

    private static void checkName(String name) throws VariableException
    {
        if (name == null || name.length() == 0)
            throw new VariableException(new IString(CLASS, -1, "A variable needs a name."));
    }

    /**
     * Creates a design-time variable (with a new ID) holding the structure, settings and values of
     * any variable.
     */
    public static DtVariable createVariable(Variable var) throws VariableException
    {
        if (var == null)
            throw new VariableException(new IString(CLASS, -1, "Cannot create a variable from null."));
        DtVariableImpl result;
        try
        {
            switch (var.getStructure())
            {
            case Variable.STRUCT_SCALAR:
            {
                ScalarVariable sv = (ScalarVariable) var;
                Value value = sv.getValueObj() == null ? VarSupport.createValue(var.getType())
                    : (Value) sv.getValueObj().clone();
                DtScalarVariableImpl d = new DtScalarVariableImpl(var.getName(), var.getType(), var.getRole(),
                    var.getMode(), value);
                if (var.getLimitType() != null)
                    d.setLimitObject(VarSupport.cloneLimit(sv.getLimit()), var.getLimitType());
                result = d;
                break;
            }
            case Variable.STRUCT_ARRAY:
            {
                ArrayVariable av = (ArrayVariable) var;
                DtArrayVariableImpl d = new DtArrayVariableImpl(var.getName(), var.getType(), var.getRole(),
                    var.getMode(), av.getDimSize());
                d.sizeable = av.isSizeable();
                for (int i = 0; i < av.getSize(); i++)
                    d.setValueObject(i, (Value) av.getValueObj(av.mapToIndexes(i)).clone());
                if (var.getLimitType() != null)
                {
                    Limit l = av instanceof DtArrayVariableImpl ? ((DtArrayVariableImpl) av).getLimit()
                        : av instanceof ArrayVariableImpl ? ((ArrayVariableImpl) av).getLimit() : null;
                    d.setLimitObject(VarSupport.cloneLimit(l), var.getLimitType());
                }
                for (int i = 0; i < av.getSize(); i++)
                {
                    int[] idx = av.mapToIndexes(i);
                    ProblemInfo pi = av.getProblemInfo(idx);
                    if (pi != null)
                        d.setProblemInfo(idx, (ProblemInfo) pi.clone());
                    String u = av.getUnitTypeAt(i);
                    if (u != null && !u.equals(var.getUnitType()))
                        d.setUnitType(u, idx);
                }
                result = d;
                break;
            }
            case Variable.STRUCT_AGGREGATE:
            {
                DtAggregateVariableImpl d = new DtAggregateVariableImpl(var.getName(), var.getRole(), var.getMode());
                for (Variable m : ((AggregateVariable) var).getMemberList())
                    d.addMember(createVariable(m));
                result = d;
                break;
            }
            default:
                throw new VariableException(new IString(CLASS, -1,
                    "Cannot create a variable of structure {0}.", VariableUtil.getStructDesc(var.getStructure())));
            }
            result.copySettingsFrom(var);
            result.typeVersion = var.getTypeVersion();
        }
        catch (CloneNotSupportedException e)
        {
            throw new VariableException(e, new IString(CLASS, -1, "Cannot copy variable \"{0}\".", var.getName()));
        }
        catch (DtModelException e)
        {
            throw new VariableException(e, new IString(CLASS, -1, "Cannot copy variable \"{0}\".", var.getName()));
        }
        return result;
    }

    /**
     * Creates an empty limit of the limit meta-model (e.g. "com.elranex.limit.Range").
     */
    public static Limit createLimit(String limitType) throws DtModelException
    {
        try
        {
            MetaModel mm = MetaModelManager.instance().lookupMetaModel(limitType);
            Limit limit = (Limit) mm.getRuntimeClassInstance(Limit.class);
            if (limit == null)
                throw new DtModelException(new IString(CLASS, -1,
                    "Meta-model \"{0}\" does not provide a limit.", limitType));
            if (limit.getMetaModel() == null)
                limit.setMetaModel(mm);
            return limit;
        }
        catch (MetaModelException e)
        {
            throw new DtModelException(e, new IString(CLASS, -1, "Limit type \"{0}\" not found.", limitType));
        }
    }

    // ----------------------------------------------------------------- flows

    public static DtDataFlow createDataFlow(DtVariable source, DtVariable target) throws DtModelException, VariableException
    {
        return createDataFlow(source, target, null, null);
    }

    public static DtDataFlow createDataFlow(DtVariable source, DtVariable target, int[] sourceIndexes,
        int[] targetIndexes) throws DtModelException, VariableException
    {
        if (source == null || target == null)
            throw new DtIllegalArgumentException(new IString(CLASS, -1, "A data flow needs a source and a target."));
        if (source == target)
            throw new DtIllegalArgumentException(new IString(CLASS, -1,
                "A data flow cannot join variable \"{0}\" to itself.", source.getName()));
        checkIndexes(source, sourceIndexes);
        checkIndexes(target, targetIndexes);
        return new DtDataFlowImpl(source, sourceIndexes, target, targetIndexes);
    }

    private static void checkIndexes(DtVariable var, int[] indexes) throws VariableException
    {
        if (indexes == null)
            return;
        if (var.getStructure() != Variable.STRUCT_ARRAY)
            throw new VariableException(new IString(CLASS, -1,
                "Variable \"{0}\" is not an array and cannot be mapped at [{1}].", var.getName(),
                VariableUtil.indexesToString(indexes)));
        int[] dims = ((ArrayVariable) var).getDimSize();
        if (indexes.length > dims.length)
            throw new VariableException(new IString(CLASS, -1, "Index [{0}] does not fit array \"{1}\".",
                VariableUtil.indexesToString(indexes), var.getName()));
        for (int i = 0; i < indexes.length; i++)
        {
            if (indexes[i] < -1 || indexes[i] >= dims[i])
                throw new VariableException(new IString(CLASS, -1, "Index [{0}] does not fit array \"{1}\".",
                    VariableUtil.indexesToString(indexes), var.getName()));
        }
    }

    public static DtDataFlow createDataFlow(DataFlowVariableReference source, DataFlowVariableReference target)
        throws DtModelException, VariableException
    {
        if (!(source instanceof VariableReference) || !(target instanceof VariableReference))
            throw new DtIllegalArgumentException(new IString(CLASS, -1, "A data flow needs a source and a target."));
        return createDataFlow((DtVariable) ((VariableReference) source).getVariable(),
            (DtVariable) ((VariableReference) target).getVariable(), source.getIndexes(), target.getIndexes());
    }

    /**
     * Creates a control flow; a null source stands for the start of the workflow, a null target
     * for its end.
     */
    public static DtControlFlow createControlFlow(DtComponent source, DtComponent target) throws DtModelException
    {
        return new DtControlFlowImpl(source, target);
    }

    // ----------------------------------------------------------------- approximations and associations

    /**
     * Creates an approximation with the technique of the given plug-in meta-model.
     */
    public static DtApproximation createApproximation(String type) throws DtModelException
    {
        return new DtApproximationImpl(type);
    }

    /**
     * Creates an attribute. The data type is the value's own; without a value it is the second
     * argument when that names a data type.
     *
     * @param name the attribute name
     * @param id the data type name or an identifier of the attribute
     * @param value the value (copied by reference), or null
     * @param rank the rank of the attribute
     */
    public static Attr createAttr(String name, String id, Value value, int rank) throws VariableException
    {
        String type = null;
        try
        {
            if (value != null && value.getMetaModel() != null)
                type = value.getMetaModel().getName();
        }
        catch (MetaModelException e)
        {
            type = null;
        }
        if (type == null && id != null && id.startsWith("com.elranex.datatype."))
            type = id;
        try
        {
            return new AttrImpl(name, type, value, rank);
        }
        catch (IException e)
        {
            throw new VariableException(e, new IString(CLASS, -1, "Cannot create attribute \"{0}\".", name));
        }
    }

    public static AssocParm createAssocParm(VariableReference variableRef) throws DtModelException
    {
        return new AssocParmImpl(variableRef);
    }

    public static AssocList createAssocList(String id) throws DtModelException
    {
        return new AssocListImpl(id);
    }

    // ----------------------------------------------------------------- model interfaces

    public static ModelInterface createModelInterface(String name, VariableCollection varCollection,
        boolean noQueue) throws DtModelException
    {
        return new ModelInterfaceImpl(name, varCollection, noQueue);
    }

    /**
     * Reads the model interface of a model (zipped or plain XML): the custom interface if the
     * model has one, else the default one made from the parameters of its root. Bytes made by
     * {@link #extractZippedModelInterface(byte[])} are read as well.
     */
    public static ModelInterface extractModelInterface(byte[] modelIn) throws DtModelException
    {
        if (modelIn == null)
            throw new DtIllegalArgumentException(new IString(CLASS, -1, "No model given."));
        return new ModelReader(null).readModelInterface(new ByteArrayInputStream(modelIn));
    }

    /**
     * Returns the model interface of a model as a zipped XML document (the interface name and its
     * variables).
     */
    public static byte[] extractZippedModelInterface(byte[] modelIn) throws DtModelException
    {
        ModelInterface mi = extractModelInterface(modelIn);
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (ZipOutputStream zos = new ZipOutputStream(bos))
            {
                zos.putNextEntry(new ZipEntry(ModelWriter.INTERFACE_ENTRY_NAME));
                Writer w = new OutputStreamWriter(zos, StandardCharsets.UTF_8);
                new ModelWriter().writeModelInterface(w, mi);
                w.flush();
                zos.closeEntry();
                zos.finish();
            }
            return bos.toByteArray();
        }
        catch (IOException e)
        {
            throw new DtModelException(e, new IString(CLASS, -1, "Cannot write the model interface."));
        }
        catch (VariableException e)
        {
            throw new DtModelException(e, new IString(CLASS, -1, "Cannot write the model interface."));
        }
    }
}
