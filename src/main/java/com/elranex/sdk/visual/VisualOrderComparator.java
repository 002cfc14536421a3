/*
 * Orders MetaModel objects by name, ignoring case, so "abc" and "ABC" compare as equal.
 */
package com.elranex.sdk.visual;

import com.elranex.sdk.metamodel.MetaModel;

import java.util.Comparator;

public class VisualOrderComparator implements Comparator<MetaModel>{

    public int compare(MetaModel m1, MetaModel m2) {
        return m1.getName().compareToIgnoreCase(m2.getName());
    }

    @Override
    public boolean equals(Object obj) {
        return false;
    }
    
}
