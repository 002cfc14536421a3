package com.elranex.system.sdk.model;

import com.elranex.sdk.model.DtModelEvent;
import com.elranex.sdk.model.DtModelElement;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.ModelInterface;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.DefaultVariableCollection;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.sdk.vars.VariableException;

import java.util.ArrayList;
import java.util.List;

/**
 * The published inputs and outputs of a model (or of a component). An interface without a name is
 * the default one, made from the parameters of the root. While it listens to its model it drops
 * variables that are removed from the model.
 */
public class ModelInterfaceImpl implements ModelInterface
{
    private final String name;
    private final VariableCollection variables;
    private final boolean noQueuing;

    public ModelInterfaceImpl(String name, VariableCollection variables, boolean noQueuing)
    {
        this.name = name == null ? "" : name;
        this.variables = variables == null ? new DefaultVariableCollection() : variables;
        this.noQueuing = noQueuing;
    }

    public String getName() throws DtModelException
    {
        return name;
    }

    public VariableCollection getVariableCollection() throws DtModelException
    {
        return variables;
    }

    public boolean isDefault() throws DtModelException
    {
        return name.length() == 0;
    }

    /**
     * Tells whether jobs of this interface are run without queuing.
     */
    public boolean isNoQueuing()
    {
        return noQueuing;
    }

    public void modelChanged(DtModelEvent evt) throws DtModelException, VariableException
    {
        if (evt.getEventType() == DtModelEvent.MODEL_UPDATED && evt.getAccumulatedEvents() != null)
        {
            for (DtModelEvent e : evt.getAccumulatedEvents())
                modelChanged(e);
            return;
        }
        if (evt.getEventType() != DtModelEvent.ELEMENT_REMOVED)
            return;
        DtModelElement elem = evt.getModelElement();
        if (elem instanceof DtVariable && variables instanceof DefaultVariableCollection)
        {
            DefaultVariableCollection dvc = (DefaultVariableCollection) variables;
            List<Variable> list = new ArrayList<Variable>(dvc.getList());
            for (Variable v : list)
            {
                if (v == elem)
                    dvc.remove(v);
            }
        }
    }

    public String toString()
    {
        return "ModelInterface[" + name + "]";
    }
}
