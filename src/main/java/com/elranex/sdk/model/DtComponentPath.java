package com.elranex.sdk.model;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.exceptions.DtModelException;

/**
 * DtComponentPath represents a path of Component objects in a design Flow.
 *
 * @see DtComponent
 */

public class DtComponentPath
{
    // The class field
    private static final transient Class<DtComponentPath> CLASS = DtComponentPath.class;
    /**
     * Path to the parent component, or null if this path has a single component.
     */
    private DtComponentPath parentPath = null;

    /**
     * The component at the leaf end of this path. Every node in the parent chain holds exactly one
     * component, so the chain length is the path length.
     */
    private transient DtComponent lastPathComponent;

    /** Hash code built from the component IDs, 0 if not computed. */
    private int hashCode = 0;
    ////
    //// CLASS CONSTRUCTION
    ////

    /**
     * Creates a DtComponentPath object that represents a path of Components from
     * the root Component up to the last Component referenced in components.
     * components must have at least one entry.
     */
    public DtComponentPath( DtComponent[] components )
    {
        // A path needs at least one component, because the chained constructors index the last
        // element.
        if ( components == null || components.length == 0 ) {
            throw new IllegalArgumentException( "Path in DtComponentPath must be non null and not empty." );
        }
        lastPathComponent = components[components.length - 1];
        // The protected constructor does not compute its own hash, so the hash for the direct
        // parent is computed here. Deeper ancestors get theirs inside that constructor.
        if ( components.length > 1 ) {
            this.parentPath = new DtComponentPath( components, components.length - 1 );
            parentPath.constructHashCode( parentPath.getPath() );
        }

        constructHashCode( components );
    }

    /**
     * Creates a DtComponentPath object that represents a path of Components from
     * the root Component up to the last Component referenced in components and
     * then component to the bottom point of the path.
     */
    public DtComponentPath( DtComponent[] components, DtComponent component )
    {
        if ( components == null || components.length == 0 ) {
            throw new IllegalArgumentException( "Path in DtComponentPath must be non null and not empty." );
        }
        // Copies the prefix and appends the extra component. The argument array itself is left
        // unchanged.
        DtComponent[] aComponents = new DtComponent[components.length + 1];
        for ( int i = 0; i < components.length; i++ ) {
            aComponents[i] = components[i];
        }
        aComponents[components.length] = component;
        lastPathComponent = aComponents[aComponents.length - 1];
        if ( aComponents.length > 1 ) {
            // The parent is built from the original prefix array, so it holds exactly the
            // components before the appended one.
            this.parentPath = new DtComponentPath( components );
            parentPath.constructHashCode( parentPath.getPath() );
        }

        constructHashCode( aComponents );
    }

    /**
     * Creates a DtComponentPath containing only the specified object,
     * and no parent.
     *
     * @param lastPathComponent a DtComponent specifying the last Component in this path
     */
    public DtComponentPath( DtComponent lastPathComponent )
    {
        if ( lastPathComponent == null ) {
            throw new IllegalArgumentException( "Path in DtComponentPath must be non null." );
        }
        this.lastPathComponent = lastPathComponent;
        this.parentPath = null;

        DtComponent[] cs = new DtComponent[1];
        cs[0] = lastPathComponent;
        constructHashCode( cs );
    }

    /**
     * Constructs an instance of <code>DtComponentPath</code> from an array
     * of DtComponent objects and an index indicating the last Component in
     * the path.
     */
    protected DtComponentPath( DtComponent[] path, int depth )
    {
        // depth counts components, so it must be between 1 and path.length; a depth of 0 fails on
        // index -1. A node created here gets its hash only from its caller.
        this.lastPathComponent = path[depth - 1];
        if ( depth > 1 ) {
            this.parentPath = new DtComponentPath( path, depth - 1 );
            parentPath.constructHashCode( parentPath.getPath() );
        }
    }

    /**
     * Joins the component IDs with dots and stores that string's hash; for example, IDs "a" and
     * "b" give "a.b". Null entries are skipped.
     */
    private void constructHashCode( DtComponent[] path )
    {
        this.hashCode = 0;

        try
        {
            String hc = "";
            if ( path != null ) {
                for ( int i = 0; i < path.length; i++ ) {
                    if ( path[i] != null ) {
                        hc += path[i].getID();
                        if ( i != path.length - 1 )
                            hc += ".";
                    }
                }
            }
            // If the string is empty, or getID throws DtModelException, the field stays 0, which
            // means the hash was not computed.
            if ( hc.length() > 0 ) {
                this.hashCode = hc.hashCode();
            }
        }
        catch ( DtModelException ex )
        {
            SysLog.log( Log.ERROR, ex, new IString( CLASS, 76210,
                                            "Error while constructing hash code for DtComponentPath" ) );
        }
    }

    @Override
    public int hashCode()
    {
        // Because 0 marks "not computed", a path whose ID string happens to hash to 0 also falls
        // back to the identity hash.
        if ( hashCode != 0 )
            return hashCode;
        else
            return super.hashCode();
    }

    ////
    //// TREE PATH OPERATIONS
    ////

    /**
     * Returns the array of DtComponent objects for this path.
     */
    public DtComponent[] getPath()
    {
        int c = getPathCount();
        // Allocates count slots and then leaves c at the last index, so the slots fill from the
        // leaf backwards. For example, a count of 3 fills indexes 2, 1, 0.
        DtComponent[] path = new DtComponent[c--];

        DtComponentPath path1 = this;
        while ( path1 != null ) {
            path[c--] = path1.lastPathComponent;
            path1 = path1.parentPath;
        }
        return path;
    }

    /**
     * Returns the last component in this path.
     */
    public DtComponent getLastPathComponent()
    {
        return lastPathComponent;
    }

    /**
     * Returns the number of elements in the path.
     */
    public int getPathCount()
    {
        // Walks the whole parent chain on every call. Loops that call getPathComponent for each
        // index therefore cost time that grows with the square of the depth.
        int result = 0;
        DtComponentPath path = this;
        while ( path != null ) {
            result++;
            path = path.parentPath;
        }
        return result;
    }

    /**
     * Returns the DtComponent at the specified index. 0 represents
     * the root node of this path.
     */
    public DtComponent getPathComponent( int index )
    {
        int pathLength = getPathCount();

        if ( index < 0 || index >= pathLength )
            throw new IllegalArgumentException( "Index " + index + " is out of the specified range" );

        DtComponentPath path = this;
        // Steps from the leaf, which is index pathLength - 1, toward the root until it reaches the
        // requested index.
        for ( int i = pathLength - 1; i != index; i-- )
            path = path.parentPath;
        return path.lastPathComponent;
    }

    /**
     * A DtComponentPath is equal to another if they have all the same Component elements.
     * They do not have to be the same objects.
     */
    @Override
    public boolean equals( Object o )
    {
        if ( o == this )
            return true;
        if ( o instanceof DtComponentPath ) {
            DtComponentPath oPath = (DtComponentPath) o;
            // Equal counts guarantee that both chains end together in the loop below. Elements are
            // compared with equals here, whereas isInPath and getSubPathTo compare by identity.
            if ( this.getPathCount() != oPath.getPathCount() )
                return false;
            DtComponentPath path = this;
            while ( path != null ) {
                if ( !path.lastPathComponent.equals( oPath.lastPathComponent ) )
                    return false;
                path = path.parentPath;
                oPath = oPath.parentPath;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true if component is in path.
     */
    public boolean isInPath( DtComponent component )
    {
        DtComponent[] ids = this.getPath();
        int len = ids.length;
        for ( int i = len - 1; i >= 0; --i ) {
            if ( ids[i] == component )
                return true;
        }
        return false;
    }

    /**
     * Returns the parent path. Will return null if there is no parent.
     */
    public DtComponentPath getParentPath()
    {
        return parentPath;
    }

    /**
     * Returns true if <code>path</code> is a descendant of this
     * path. A path P1 is a descendant of a path P2 if P2 is a prefix
     * of P1. Note that by this definition a path is a descendant of
     * itself.
     *
     * @param path the path to check
     *
     * @return true if <code>path</code> is a descendant of this path
     */
    public boolean isDescendant( DtComponentPath path )
    {
        if ( path == this )
            return true;
        if ( path != null ) {
            int pathLength = getPathCount();
            int oPathLength = path.getPathCount();

            if ( oPathLength < pathLength )
                // Can't be a descendant, has fewer components in the path.
                return false;
            // Trims the other path to this path's length before comparing. For example, with this
            // [A, B] and other [A, B, C], C is dropped and [A, B] is compared.
            while ( oPathLength-- > pathLength )
                path = path.getParentPath();
            return equals( path );
        }
        return false;
    }

    /**
     * Returns a string that displays and identifies this
     * object's properties.
     *
     * @return the String representation of this object
     */
    @Override
    public String toString()
    {
        StringBuffer tempSpot = new StringBuffer( "[" );
        int c = getPathCount();

        for ( int counter = 0; counter < c; counter++ ) {
            if ( counter > 0 )
                tempSpot.append( ", " );
            tempSpot.append( getPathComponent( counter ) );
        }
        tempSpot.append( "]" );
        return tempSpot.toString();
    }

    /**
     * @return the path of the component, introduced as dot separated string. Components
     *         must be named uniquely or component cannot be identified.
     */
    public String getPathAsString() throws DtModelException
    {
        StringBuffer buff = new StringBuffer();
        int c = getPathCount();
        for ( int i = 0; i < c; ++i ) {
            if ( i > 0 )
                buff.append( "." );
            // Names are joined with dots, so a name that itself contains a dot makes the resulting
            // string ambiguous.
            buff.append( getPathComponent( i ).getName() );
        }
        return buff.toString();
    }

    public String[] getPathAsStringArray() throws DtModelException
    {
        int c = getPathCount();
        String[] path = new String[c];
        for ( int i = 0; i < c; ++i ) {
            path[i] = getPathComponent( i ).getName();
        }
        return path;
    }

    /**
     * Returns the existing sub-chain object, not a copy. When node is absent it throws
     * IllegalArgumentException rather than DtModelException.
     */
    public DtComponentPath getSubPathTo( DtComponent node ) throws DtModelException
    {
        DtComponentPath parent = this;
        while ( parent != null ) {
            if ( parent.lastPathComponent == node )
                return parent;
            parent = parent.parentPath;
        }
        throw new IllegalArgumentException( "The specified component must be on this path." );
    }

    /**
     * Creates new DtComponentPath thats created from current one and specified
     * extensionComponent as last component in list.
     *
     * @param extensionComponent component that is made child of the current
     *                           path
     */
    public DtComponentPath getChildPath( DtComponent extensionComponent )
    {
        // Builds a new path and leaves this one unchanged.
        return new DtComponentPath( this.getPath(), extensionComponent );
    }

}
