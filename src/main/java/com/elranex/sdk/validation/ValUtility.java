package com.elranex.sdk.validation;

import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelElement;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.exceptions.DtModelException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Validation utility methods
 *
 */
public class ValUtility {

    /**
     * constructor is private
     */
    private ValUtility() {
    }

    /**
     * Get a list of validation results for the given model element.
     *
     * @param elem The model element to get the results for (the 'source').
     * @param valResults List of validation results (for all elements) to examine.
     * @param hierarchical If true the returned list might include results for models element that are children of the
     * passed in source element.
     * @return The list of ValidationResult objects, empty if no results exist, or null if an argument is null.
     * @throws DtModelException
     */
    public static List getResultListFor(DtModelElement elem, List valResults, boolean hierarchical)
            throws DtModelException {
        // Null arguments give null, which differs from the empty list returned when nothing
        // matches.
        if (valResults == null || elem == null) {
            return null;
        }
        ArrayList results = new ArrayList();
        for (Iterator it = valResults.iterator(); it.hasNext();) {
            ValidationResult result = (ValidationResult) it.next();
            if (result != null) {
                DtModelElement resultElem = result.getModelElement();
                if (resultElem != null) {
                    if (elem == resultElem) {
                        results.add(result);
                    } else if (hierarchical) {
                        // If a component, look for result elements whose PARENT is equal.
                        if (elem instanceof DtComponent) {
                            // -- If not a component ignore (a variable attached to the component we care about).
                            if (!(resultElem instanceof DtComponent)) {
                                // -- If variable's parent equals source element, we care about it.
                                if (resultElem.getParentComponent() == elem) {
                                    results.add(result);
                                }
                            }
                        } // If an aggregate check out the parent hierarchy.
                        else if (elem instanceof DtAggregateVariable && resultElem instanceof DtVariable) {
                            DtModelElement p = resultElem.getParent();
                            while (p != null && p instanceof DtAggregateVariable) {
                                if (p == elem) {
                                    results.add(result);
                                    // Clearing p ends the climb, so the result is added once.
                                    p = null;
                                } else {
                                    p = p.getParent();
                                }
                            }
                        }
                    }
                }
            }
        }
        return results;
    }
}
