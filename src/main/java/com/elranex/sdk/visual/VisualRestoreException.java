/*
 * An exception for a failed restore of visual state. It carries either one cause with an optional
 * title or a list of nested exceptions.
 */
package com.elranex.sdk.visual;

import com.elranex.common.i18n.IString;

import java.util.ArrayList;
import java.util.List;

public class VisualRestoreException extends VisualException{
    private static final transient Class CLASS = VisualRestoreException.class;
    /**
     * Stays empty unless the list constructor fills it, and getNestedExceptions returns this same
     * list.
     */
    private ArrayList exList = new ArrayList();
    private String title = null;
    
    public VisualRestoreException( Throwable e ) {
        super(e, new IString(CLASS,88861,"Error restoring visual state, probably due to a parameter name change after the graph was created."));
    }
    
    public VisualRestoreException( Throwable e, String title) {
        this(e);
        this.title = title;
    }
    
    /**
     * Adds every element of the given list; this constructor sets no title, so getTitle returns
     * null.
     */
    public VisualRestoreException( ArrayList exceptions ) {
        exList.addAll( exceptions );
    }
    
    public List getNestedExceptions() {
        return exList;
    }
    
    public String getTitle(){
        return title;
    }
}
