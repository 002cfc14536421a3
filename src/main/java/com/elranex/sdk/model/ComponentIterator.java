package com.elranex.sdk.model;

import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.system.sdk.model.DtComponentImpl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Stack;

/**
 * Returns a 'flattened' <code>DtComponent</code> instance iterator.
 *
 */
public class ComponentIterator implements Iterator<DtComponent>, Iterable<DtComponent>
{

	/** The reference to this class. */
    private static final transient Class<ComponentIterator> CLASS = ComponentIterator.class;

    /**
     * Defines whether this instance will determine library / local component algorithm will determine whether to expand
     * library reference components.
     */
    public enum LibRefOptions
    {
        /**
         * Do <em>not</em> recursively iterate over library references.
         */
        NONE,

        /**
         * Recursively iterate over <b>cached</b> library references.
         */
        AUTO_EXPAND,

        /**
         * Defer recursive iteration of library references, where they must be <b>explicitly</b> expanded.
         */
        DEFER
    }

    /**
     * Stack of the component iterators.
     */
    private Stack<DtComponent> collStack = new Stack<DtComponent>();

    /**
     * Current iterator.
     */
    private Iterator<DtComponent> currIt = null;

    /**
     * Described above for <code>LibRefOptions</code>
     */
    private LibRefOptions expandLibRefs = LibRefOptions.AUTO_EXPAND;

    /**
     * Map of Compnents that have been visited.  Allows detecting of circular Library references.  A second visit to any
     * previous library reference will no longer return that reference. <br>The ID format for this field:
     * [Model ID], [Component ID]<br>Stored as the fully hydrated component, so it doesn't need to be rehydrated.
     */
    private HashMap<String, DtComponent> beenThereMap = new HashMap<String, DtComponent>();

    /**
     * Creates an instance of ComponentIterator to allow iterating across the 'flattened' hiearchy of the input
     * Component.
     *
     * @param component DtComponent for which to iterate component and subcomponents.
     * @param expandLibRefs Described for <code>LibRefOptions</code>
     *
     * @throws DtModelException If error occurs creating iterator.
     * @see LibRefOptions
     */
    public ComponentIterator( DtComponent component, LibRefOptions expandLibRefs )
        throws DtModelException
    {
        // A null option is stored as is. It fails only when a library reference is expanded, and
        // then surfaces as the RuntimeException from updateCurrIterator.
        this.expandLibRefs = expandLibRefs;

        // The starting component itself is the first element returned, before any of its children.
        List<DtComponent> initColl = Collections.singletonList( component );
        currIt = initColl.iterator();
    }

    /**
     * Creates an instance of ComponentIterator to allow iterating across the 'flattened' hiearchy of the input
     * Component.

     * @param component DtComponent for which to iterate component and subcomponents.

     * @throws DtModelException If error occurs creating iterator.
     */
    public ComponentIterator( DtComponent component )
        throws DtModelException
    {
        this( component, LibRefOptions.AUTO_EXPAND );
    }

    /**
     * @see java.util.Iterator#hasNext()
     */
    public boolean hasNext()
    {
        // Not free of side effects: it may pop the stack, resolve references and replace currIt.
        updateCurrIterator();

        if( currIt == null )
        {
            return false;
        }

        return true;
    }

    /**
     * @see java.util.Iterator#next()
     */
    public DtComponent next()
    {
        updateCurrIterator();

        if( currIt == null )
        {
            throw new NoSuchElementException();
        }

        // Each process component or reference is pushed only after it is returned. Its children
        // are expanded when the current level runs out. The stack is last-in first-out, so for a
        // root R with process children A and B the order is R, A, B, B's children, then A's
        // children.
        DtComponent comp = currIt.next();
        try
        {
            // Process components and references are expanded on a later call
            if( comp.isProcessComponent() || comp.isReference() )
            {
                collStack.push( comp );
            }
        }
        catch( DtModelException modEx )
        {
            // 28746 = Failed to iterate component hierarchy.
            final String errstr = ResMgr.getMessage( CLASS, 28746,
                                                      "Failed to iterate component hierarchy.",
                                                      modEx );
            
            // Iterator.next cannot declare a checked DtModelException, so it is rethrown
            // unchecked.
            throw new RuntimeException( errstr );
        }
        return comp;
    }

    /**
     * Not supported; always throws <code>UnsupportedOperationException</code>.
     */
    public void remove()
    {
        // 39211 = Unsupported "{1}()" operation called on a ComponentIterator.
        throw new UnsupportedOperationException(
                ResMgr.getMessage(
                        CLASS,
                        39211,
                        "Unsupported \"remove()\" operation called on a ComponentIterator." ));
    }

    /**
     * Updates the iterator to the current iterator and value
     */
    private void updateCurrIterator()
    {
        try
        {
            // get high level collection
            while( ( currIt != null )
            		&& !currIt.hasNext() )
            {
                if( !collStack.isEmpty() )
                {
                    DtComponent comp = collStack.pop();
                    if( comp.isProcessComponent() )
                    {
                        currIt = comp.getComponentIterator();
                    }
                    else
                    {
                        // Starts empty, so a reference that cannot be resolved, or was already
                        // visited, contributes nothing and the loop moves on.
                        currIt = Collections.<DtComponent>emptyList().iterator();
                        ReferenceLocation refLoc = comp.getReferenceLocation();
                        if( refLoc != null )
                        {
                            DtComponent refComp = null;
                            switch( refLoc.getType() )
                            {
                                case ReferenceLocation.TYPE_LIBRARY: // library reference
                                    // Expand according to the library reference option
                                    switch( this.expandLibRefs )
                                    {
                                        // With NONE, refComp stays null. The reference component
                                        // itself is returned, but its target is never descended
                                        // into.
                                        case AUTO_EXPAND:
                                            refComp = comp.getReferenceRoot();
                                            break;
                                        case DEFER:
                                            // DEFER descends only when a reference cache model
                                            // already exists. The cast fails for any DtComponent
                                            // that is not a DtComponentImpl, and is reported
                                            // through the catch below.
                                            DtModelManager rcMgr = ((DtComponentImpl) comp).getRefCacheModel();
                                            if( rcMgr != null )
                                            {
                                                refComp = rcMgr.getRootComponent();
                                            }
                                            break;

                                        default:
                                            break;
                                    }
                                    break;

                                case ReferenceLocation.TYPE_SUBMODEL: // local reference
                                    refComp = comp.getReferenceRoot();
                                    break;
                                default:
                                    // other reference types cannot be resolved
                                    break;
                            }
                            // The key is model ID, a comma, then component ID, for example
                            // "M1,C7". Only reference targets are recorded. A second reference to
                            // the same target yields nothing, which also ends circular references.
                            // Components reached through ordinary process nesting are not tracked.
                            if( refComp != null )
                            {
                                // Visit each referenced (model id, component id) only once
                                String cacheEntry = new String( refComp.getModelManager().getModelProperties().getModelId()
                                                                + ","
                                                                + refComp.getID() );
                                if( !beenThereMap.containsKey( cacheEntry ) )
                                {
                                    List<DtComponent> initColl = Collections.singletonList( refComp );
                                    // The referenced root is returned as the next element. If it
                                    // is a process component, next() pushes it, and its children
                                    // follow later.
                                    currIt = initColl.iterator();
                                    beenThereMap.put( cacheEntry, refComp );                                }
                            }

                        }
                    }
                }
                else
                {
                    // null marks exhaustion. The stack is empty at this point, so hasNext stays
                    // false from here on.
                    currIt = null;
                }
            }
        }
        catch( Throwable e )
        {
            // 28746 = Failed to iterate component hierarchy.
            final String errstr = ResMgr.getMessage( CLASS, 28746,
                                                      "Failed to iterate component hierarchy." );
            
            // Every failure while resolving, checked or unchecked, is wrapped with the original as
            // its cause.
            throw new RuntimeException( errstr, e );
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Iterable#iterator()
     */
    public Iterator<DtComponent> iterator()
    {
        // Returns this same instance. A second for-each does not restart; it sees only the
        // elements not yet returned.
        return this;
    }

}
