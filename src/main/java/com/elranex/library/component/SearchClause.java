package com.elranex.library.component;

import com.elranex.library.common.SearchConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Search criteria for {@link com.elranex.sdk.library.Library#advancedFind(SearchClause)}:
 * a list of conditions ({@link AttributeObject}s) and nested clauses joined by one
 * boolean operator, {@link SearchConstants#AND} or {@link SearchConstants#OR}.
 */
public class SearchClause implements Serializable
{
    static final long serialVersionUID = 1L;

    private int booleanOperator;
    private List<AttributeObject> attributes = new ArrayList<AttributeObject>();
    private List<SearchClause> clauses = new ArrayList<SearchClause>();

    /**
     * Creates an empty clause whose conditions must all hold.
     */
    public SearchClause()
    {
        this(SearchConstants.AND);
    }

    /**
     * Creates an empty clause.
     *
     * @param booleanOperator {@link SearchConstants#AND} or {@link SearchConstants#OR}
     */
    public SearchClause(int booleanOperator)
    {
        setBooleanOperator(booleanOperator);
    }

    /** Returns {@link SearchConstants#AND} or {@link SearchConstants#OR}. */
    public int getBooleanOperator()
    {
        return booleanOperator;
    }

    /**
     * Sets how the conditions are joined.
     *
     * @param booleanOperator {@link SearchConstants#AND} or {@link SearchConstants#OR}
     */
    public void setBooleanOperator(int booleanOperator)
    {
        if (booleanOperator != SearchConstants.AND && booleanOperator != SearchConstants.OR)
            throw new IllegalArgumentException(String.valueOf(booleanOperator));
        this.booleanOperator = booleanOperator;
    }

    /** Adds a condition. */
    public void addAttribute(AttributeObject attribute)
    {
        attributes.add(attribute);
    }

    /** Adds a nested clause, evaluated as one condition of this clause. */
    public void addClause(SearchClause clause)
    {
        clauses.add(clause);
    }

    /** Returns the conditions, in the order added. */
    public List<AttributeObject> getAttributes()
    {
        return Collections.unmodifiableList(attributes);
    }

    /** Returns the nested clauses, in the order added. */
    public List<SearchClause> getClauses()
    {
        return Collections.unmodifiableList(clauses);
    }
}
