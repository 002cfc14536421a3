package com.elranex.common.utils;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.ReferenceLocation;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.VariableException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Depth-first walk over the components of a model. For every component reached,
 * {@link #preRecursionAction(DtComponent)} runs first; when it returns true the walk descends (into
 * the root of a referenced model, then into the children) and {@link #postRecursionAction(DtComponent)}
 * runs after them. References into submodels of the model are followed; library references only
 * when asked.
 * <p>
 * While an action runs, {@link #getCompPath()} and {@link #getDtComponentPath()} give the path to
 * the current component, references included.
 */
public abstract class ApplyToModelHierarchy
{
    private boolean traverseLibraryModels = false;
    private boolean visitOnlyWorkflowChildren = false;
    private boolean visitEveryPathToSubModelRoot = false;
    private boolean traverseSurrogates = false;

    private final List<DtComponent> path = new ArrayList<DtComponent>();
    private final Set<DtComponent> visitedRoots = new HashSet<DtComponent>();

    /**
     * Follows references to models of the library as well (they are fetched when needed).
     */
    protected void doTraverseLibraryModels()
    {
        traverseLibraryModels = true;
    }

    /**
     * Leaves out the children that are surrogates (hidden stand-ins); they are reached only through
     * {@link #doTraverseSurrogates()}.
     */
    protected void doVisitOnlyWorkflowChildren()
    {
        visitOnlyWorkflowChildren = true;
    }

    /**
     * Visits the root of a referenced model each time a reference leads to it, instead of once.
     */
    protected void doVisitEveryPathToSubModelRoot()
    {
        visitEveryPathToSubModelRoot = true;
    }

    /**
     * Visits the surrogates of each component after its children.
     */
    protected void doTraverseSurrogates()
    {
        traverseSurrogates = true;
    }

    /**
     * Walks the model from its root component.
     */
    public void traverse(DtModelManager manager) throws DtModelException, VariableException
    {
        DtComponent root = manager.getRootComponent();
        if (root != null)
            traverse(root);
    }

    /**
     * Walks the hierarchy below (and including) the component.
     */
    public void traverse(DtComponent component) throws DtModelException, VariableException
    {
        path.clear();
        visitedRoots.clear();
        visit(component);
    }

    private void visit(DtComponent comp) throws DtModelException, VariableException
    {
        path.add(comp);
        try
        {
            if (!preRecursionAction(comp))
                return;
            if (comp.isReference())
            {
                ReferenceLocation loc = comp.getReferenceLocation();
                DtComponent target = null;
                if (loc != null && (loc.getType() == ReferenceLocation.TYPE_SUBMODEL
                    || (loc.getType() == ReferenceLocation.TYPE_LIBRARY && traverseLibraryModels)))
                    target = comp.getReferenceRoot();
                if (target != null && !path.contains(target)
                    && (visitEveryPathToSubModelRoot || visitedRoots.add(target)))
                    visit(target);
            }
            for (DtComponent child : comp.getComponentList())
            {
                if (visitOnlyWorkflowChildren && child.getSurrogateOf() != null)
                    continue;
                if (!path.contains(child))
                    visit(child);
            }
            if (traverseSurrogates)
            {
                for (DtComponent s : comp.getSurrogateList())
                {
                    // without the workflow filter a surrogate with a parent is reached as a child
                    if (!visitOnlyWorkflowChildren && s.getParentComponent() != null)
                        continue;
                    if (!path.contains(s))
                        visit(s);
                }
            }
            postRecursionAction(comp);
        }
        finally
        {
            path.remove(path.size() - 1);
        }
    }

    /**
     * Returns the dot separated names of the components on the path to the current component.
     */
    public String getCompPath()
    {
        StringBuilder b = new StringBuilder();
        for (DtComponent c : path)
        {
            if (b.length() > 0)
                b.append('.');
            try
            {
                b.append(c.getName());
            }
            catch (DtModelException e)
            {
                b.append('?');
            }
        }
        return b.toString();
    }

    /**
     * Returns the path to the current component.
     */
    public DtComponentPath getDtComponentPath()
    {
        if (path.isEmpty())
            return null;
        return new DtComponentPath(path.toArray(new DtComponent[path.size()]));
    }

    /**
     * Runs for a component before its children; false keeps the walk out of them (and skips
     * {@link #postRecursionAction(DtComponent)} for it).
     */
    protected abstract boolean preRecursionAction(DtComponent component) throws DtModelException, VariableException;

    /**
     * Runs for a component after its children.
     */
    protected abstract void postRecursionAction(DtComponent component) throws DtModelException, VariableException;
}
