/*
 * Validates a model and reports the results to registered validation listeners. Model change
 * events lead to validateModel, which walks the root component and every submodel depth-first. For
 * each component it collects structural checks, data flow checks with optional propagate fixes,
 * unmapped inputs, parameter limits, and what the handler and approximations report.
 * postponeValidation and resumeValidation share a counter, a pending flag and the last seen root,
 * so changes made while validation is held back lead to one validation at the end. mostRecent
 * keeps the last event built, whether or not it was fired.
 */
package com.elranex.system.sdk.model;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.DtApproximation;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtControlFlow;
import com.elranex.sdk.model.DtDataFlow;
import com.elranex.sdk.model.DtModelEvent;
import com.elranex.sdk.model.DtModelEventListener;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.ReferenceLocation;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.validation.Fixable;
import com.elranex.sdk.validation.PropagateChanges;
import com.elranex.sdk.validation.ValidationEvent;
import com.elranex.sdk.validation.ValidationEventListener;
import com.elranex.sdk.validation.ValidationResult;
import com.elranex.sdk.vars.VarLimitsViolatedException;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.system.sdk.validation.DataFlowValidator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Validates a model: the structure (meta-models found, references resolved, flows joining what
 * they should), the data flows (data types and shapes that fit), the inputs of the components
 * that nothing maps, parameter limits, and what the component handlers and approximations report.
 * As a model listener it validates again after every change (unless validation is postponed) and
 * tells its validation listeners.
 * <p>
 * A data type or shape mismatch comes with a fix that propagates the source's type or sizes along
 * the data flows.
 */
public class ValidationEngine implements DtModelEventListener
{
    private static final transient Class CLASS = ValidationEngine.class;

    /**
     * Copy-on-write, so listeners can be added or removed while an event is fired without
     * disturbing the loop in progress.
     */
    private final CopyOnWriteArrayList<ValidationEventListener> listeners =
        new CopyOnWriteArrayList<ValidationEventListener>();
    /**
     * Replaced by every validateModel call, including direct calls that fire nothing.
     */
    private ValidationEvent mostRecent;
    /**
     * Nesting depth of postponement, guarded by this object's lock together with pending.
     */
    private int postponed = 0;
    /**
     * Set when a change arrives while validation is postponed, and cleared when the held-back run
     * starts.
     */
    private boolean pending = false;
    /**
     * Root of the latest change event; resumeValidation validates this root.
     */
    private DtComponent lastRoot;

    public ValidationEngine()
    {
    }

    public void addValidationListener(ValidationEventListener listener)
    {
        // A null or already registered listener is ignored, so no listener gets an event twice.
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeValidationListener(ValidationEventListener listener)
    {
        listeners.remove(listener);
    }

    public boolean hasValListeners()
    {
        return !listeners.isEmpty();
    }

    public ValidationEvent getMostRecentModelValidationEvent()
    {
        return mostRecent;
    }

    /**
     * Holds validation back (nested) until {@link #resumeValidation()}.
     */
    public synchronized void postponeValidation()
    {
        postponed++;
    }

    /**
     * Ends one level of postponement; at the last one a held-back validation runs.
     */
    public void resumeValidation()
    {
        boolean run;
        synchronized (this)
        {
            // A resume without a matching postpone does not push the counter below zero.
            if (postponed > 0)
                postponed--;
            // After two postpones, a change and two resumes, the first resume leaves the counter
            // at 1 and does nothing; the second reaches 0 with pending set and runs.
            run = postponed == 0 && pending;
            if (run)
                pending = false;
        }
        // Validation runs outside the lock, so listeners can call back into this engine while the
        // event is fired.
        if (run && lastRoot != null)
            validateModelAndFireEvent(lastRoot);
    }

    public void modelChanged(DtModelEvent evt) throws DtModelException, VariableException
    {
        // With no listeners, a change is neither validated nor remembered as pending.
        if (listeners.isEmpty())
            return;
        DtComponent root = rootOf(evt);
        if (root == null)
            return;
        // Recorded before the postponement check, so a later resume validates the most recent
        // root.
        lastRoot = root;
        synchronized (this)
        {
            if (postponed > 0)
            {
                pending = true;
                return;
            }
        }
        validateModelAndFireEvent(root);
    }

    private static DtComponent rootOf(DtModelEvent evt)
    {
        try
        {
            DtModelManager mgr = evt.getModelMgr();
            // Events without a manager fall back to the manager of their source element.
            if (mgr == null && evt.getSource() instanceof com.elranex.sdk.model.DtModelElement)
                mgr = ((com.elranex.sdk.model.DtModelElement) evt.getSource()).getModelManager();
            return mgr == null ? null : mgr.getRootComponent();
        }
        catch (Exception e)
        {
            // Any failure while finding the root skips validation for this event.
            return null;
        }
    }

    /**
     * Validates the model of the root and tells the validation listeners; problems of the
     * validation itself are logged.
     */
    public void validateModelAndFireEvent(DtComponent root)
    {
        if (root == null)
            return;
        try
        {
            ValidationEvent evt = validateModel(root);
            // If one listener throws, the exception is logged below and the remaining listeners
            // are not told.
            for (ValidationEventListener l : listeners)
                l.valEventOccurred(evt);
        }
        catch (Exception e)
        {
            SysLog.log(Log.ERROR, e, new IString(CLASS, -1, "The model could not be validated."));
        }
    }

    /**
     * Validates the model of the root component (with its submodels).
     */
    public ValidationEvent validateModel(DtComponent root) throws DtModelException
    {
        List<ValidationResult> results = new ArrayList<ValidationResult>();
        DtModelManager mgr = root == null ? null : root.getModelManager();
        if (root != null)
        {
            try
            {
                // One set is shared by the root and all submodels, so a component reached twice is
                // validated and reported once.
                Set<DtComponent> done = new HashSet<DtComponent>();
                validateComponent(root, true, results, done);
                if (mgr != null)
                {
                    // Submodels are validated as tops, so their own inputs are not checked for
                    // mappings.
                    for (DtComponent sub : mgr.getSubmodelList())
                        validateComponent(sub, true, results, done);
                }
            }
            catch (VariableException e)
            {
                throw new DtModelException(e, new IString(CLASS, -1, "The model could not be validated."));
            }
        }
        // A null root gives an event with no results and no manager, which still replaces
        // mostRecent.
        ValidationEvent evt = new ValidationEvent(results, mgr);
        mostRecent = evt;
        return evt;
    }

    private void validateComponent(DtComponent comp, boolean isTop, List<ValidationResult> results,
        Set<DtComponent> done) throws DtModelException, VariableException
    {
        // Set.add returns false for a component already seen, which also stops loops in the
        // component graph.
        if (!done.add(comp))
            return;
        if (comp instanceof DtExecutableImpl && ((DtExecutableImpl) comp).isMissingType())
            results.add(new ValidationResult(3, comp, new IString(CLASS, -1,
                "Meta-model \"{0}\" of component \"{1}\" is not installed.", comp.getType(), comp.getName())));
        if (comp.isReference())
        {
            ReferenceLocation loc = comp.getReferenceLocation();
            if (loc == null)
                results.add(new ValidationResult(3, comp, new IString(CLASS, -1,
                    "Reference \"{0}\" does not say what it refers to.", comp.getName())));
            else if (loc.getType() == ReferenceLocation.TYPE_SUBMODEL && comp.getReferenceRoot() == null)
                results.add(new ValidationResult(3, comp, new IString(CLASS, -1,
                    "The submodel of reference \"{0}\" is missing.", comp.getName())));
        }
        Set<String> names = new HashSet<String>();
        for (DtComponent child : comp.getComponentList())
        {
            // Each repeat of a name is reported once; three children named "a" give two results.
            if (!names.add(child.getName()))
                results.add(new ValidationResult(3, child, new IString(CLASS, -1,
                    "Component \"{0}\" holds more than one component named \"{1}\".", comp.getName(), child.getName())));
        }
        for (DtControlFlow cf : comp.getControlFlowList())
        {
            // Flows with a null end are not reported here; only an end outside this component's
            // children counts.
            if ((cf.getFrom() != null && !comp.getComponentList().contains(cf.getFrom()))
                || (cf.getTo() != null && !comp.getComponentList().contains(cf.getTo())))
                results.add(new ValidationResult(3, cf, new IString(CLASS, -1,
                    "Control flow {0} of \"{1}\" joins components that are not in it.", cf.toString(), comp.getName())));
        }
        for (DtDataFlow df : comp.getDataFlowList())
            validateDataFlow(comp, df, results);
        // Only nested components are checked, because nothing outside a top component can feed its
        // inputs.
        if (!isTop)
            checkInputs(comp, results);
        for (DtVariable p : comp.getParameterList())
        {
            try
            {
                p.verifyLimit();
            }
            catch (VarLimitsViolatedException e)
            {
                results.add(new ValidationResult(3, p, new IString(CLASS, -1,
                    "Parameter \"{0}\" of \"{1}\" is outside its limits: {2}", p.getName(), comp.getName(),
                    e.getMessage())));
            }
        }
        try
        {
            // Raw lists, because handlers and approximations may report ValidationResult objects
            // or plain text.
            List handlerResults = new ArrayList();
            comp.getHandler().validate(handlerResults);
            addResults(comp, handlerResults, results);
            for (DtApproximation a : comp.getApproximationList())
            {
                List approxResults = new ArrayList();
                a.validate(approxResults);
                addResults(a, approxResults, results);
            }
            for (DtApproximation a : comp.getSubflowApproximationList())
            {
                List approxResults = new ArrayList();
                a.validate(approxResults);
                addResults(a, approxResults, results);
            }
        }
        catch (com.elranex.sdk.exception.SDKException e)
        {
            // An SDKException stops the remaining handler and approximation checks of this
            // component; results already added are kept.
            results.add(new ValidationResult(4, comp, new IString(CLASS, -1,
                "Component \"{0}\" could not be validated: {1}", comp.getName(), e.getMessage())));
        }
        // Children are checked after their parent, so results appear in depth-first order.
        for (DtComponent child : comp.getComponentList())
            validateComponent(child, false, results, done);
    }

    /**
     * Adds what a handler or approximation reported: validation results as they are, text as
     * errors of the element.
     */
    private static void addResults(com.elranex.sdk.model.DtModelElement elem, List found, List<ValidationResult> results)
    {
        for (Object o : found)
        {
            if (o instanceof ValidationResult)
            {
                ValidationResult r = (ValidationResult) o;
                // A result without an element is attributed to the handler's component or the
                // approximation that reported it.
                if (r.getModelElement() == null)
                    r.setModelElement(elem);
                results.add(r);
            }
            else if (o != null)
                results.add(new ValidationResult(3, elem, o.toString()));
        }
    }

    /**
     * An input parameter of a component inside a workflow that no data flow feeds keeps its own
     * value; it is reported as a warning.
     */
    private static void checkInputs(DtComponent comp, List<ValidationResult> results)
        throws DtModelException, VariableException
    {
        // Surrogates are skipped, so their parameters are not reported as unmapped inputs.
        if (comp.getSurrogateOf() != null)
            return;
        for (DtVariable p : comp.getParameterList())
        {
            if (p.getMode() != Variable.MODE_INPUT)
                continue;
            if (!p.isMapped(DtVariable.MAPPED_TO))
                results.add(new ValidationResult(2, p, new IString(CLASS, -1,
                    "Input parameter \"{0}\" of component \"{1}\" is not mapped.", p.getName(), comp.getName())));
        }
    }

    private static void validateDataFlow(DtComponent comp, DtDataFlow df, List<ValidationResult> results)
        throws DtModelException, VariableException
    {
        DtVariable from = df.getFrom();
        DtVariable to = df.getTo();
        // If either end is outside the component, the flow gets only this scope error and no type
        // or shape checks.
        if (!inScope(comp, from) || !inScope(comp, to))
        {
            results.add(new ValidationResult(3, df, new IString(CLASS, -1,
                "Data flow {0} of \"{1}\" joins variables that are not in it or its components.", df.toString(),
                comp.getName())));
            return;
        }
        // Each problem arrives as a pair: an Integer kind and the IString message.
        for (Object[] problem : DataFlowValidator.check(df))
        {
            int kind = ((Integer) problem[0]).intValue();
            IString msg = (IString) problem[1];
            // A type problem gets a type-propagation fix; any other kind gets an array-resize fix.
            Fixable fix = new PropagateFix(from, kind == DataFlowValidator.PROBLEM_TYPE
                ? PropagateChanges.PROPAGATE_CHANGE_TYPE : PropagateChanges.PROPAGATE_CHANGE_ARRAY_RESIZE, msg);
            // A shape problem between variables that are not both arrays is reported without a
            // fix.
            if (kind == DataFlowValidator.PROBLEM_SHAPE && (from.getStructure() != Variable.STRUCT_ARRAY
                || to.getStructure() != Variable.STRUCT_ARRAY))
                fix = null;
            results.add(new ValidationResult(3, df, msg, fix));
        }
    }

    private static boolean inScope(DtComponent comp, DtVariable var) throws DtModelException
    {
        DtComponent owner = var.getParentComponent();
        // Only variables of the component itself or of its direct children are in scope; a
        // grandchild's variable is not.
        return owner == comp || (owner != null && owner.getParentComponent() == comp);
    }

    /**
     * Fixes a mismatch by propagating the type (or the array sizes) of a variable along its data
     * flows, as {@link PropagateChanges} computes it.
     */
    private static final class PropagateFix extends Fixable
    {
        private final int kind;

        PropagateFix(DtVariable source, int kind, IString problem)
        {
            // The source variable becomes the fix target, which fixit reads back.
            super(source, new IString(CLASS, -1, "Propagate the settings of \"{0}\" to its mappings ({1})",
                source.getName(), problem));
            this.kind = kind;
        }

        public void fixit() throws Throwable
        {
            DtVariable source = (DtVariable) fixTarget;
            Collection<PropagateChanges> changes = PropagateChanges.computeChanges(source, kind, null);
            // A null list from computeChanges means there is nothing to change.
            if (changes == null)
                return;
            for (PropagateChanges change : changes)
            {
                // Changes run in order and null entries are skipped; an exception from one change
                // stops the rest and is passed on.
                if (change != null)
                    change.fixit();
            }
        }
    }
}
