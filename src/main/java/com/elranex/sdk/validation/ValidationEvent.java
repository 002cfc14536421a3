package com.elranex.sdk.validation;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.model.DtModelManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a validation event,  an event occurs when validation occurs on a model.
 * The event contains a collection of validation results, (including when there are no errors).
 */
public class ValidationEvent {
    /**
     * Larger values are more severe; SEVERITY_ALL sits below every real level.
     */
    public static final int SEVERITY_SYS_ERROR = 4;  // System error.
    public static final int SEVERITY_ERROR = 3;    //Actual Error.
    public static final int SEVERITY_WARNING = 2;    //Warning.
    public static final int SEVERITY_INFO = 1;    //Information.
    public static final int SEVERITY_NONE = 0;    //No errors.
    public static final int SEVERITY_ALL = -1;    //Any severity.

    //Collection of ValidationResults
    protected List<ValidationResult> validationResultList = new ArrayList<>();

    //Model Manager associated with the model being validated.
    private DtModelManager modelManager = null;

    /**
     * Creates event with a collection of ValidationResults.
     *
     * @param validationResultList the collection
     */
    public ValidationEvent(List<ValidationResult> validationResultList) {
        // The list is stored as given, not copied. With a null list, addValidationResult, the
        // iterator and toString throw NullPointerException.
        this.validationResultList = validationResultList;
    }

    /**
     * Creates event with a collection of ValidationResults.
     *
     * @param validationResultList the collection
     * @param modelManager         The modelManager associated with the event.
     */
    public ValidationEvent(List<ValidationResult> validationResultList, DtModelManager modelManager) {
        this.validationResultList = validationResultList;
        this.modelManager = modelManager;
    }

    /**
     * returns the collection of ValidationResults
     *
     * @return the collection
     */
    public List<ValidationResult> getValidationResultList() {
        return this.validationResultList;
    }

    /**
     * returns an iterator associated with the collection of ValidationResults
     *
     * @return the iterator
     */
    public Iterator<ValidationResult> getValidationResultIterator() {
        return this.validationResultList.iterator();
    }

    /**
     * Add a ValidationResult to the list of ValidationResults
     *
     * @param newValRes - the ValidationResult to add
     */
    protected void addValidationResult(ValidationResult newValRes) {
        this.validationResultList.add(newValRes);
    }

    /**
     * Return the highest error severity for all the ValidationResults.
     *
     * @return the highest error severity for all the ValidationResults.
     */
    public int getHighestSeverity() {
        int severity = SEVERITY_NONE;
        if (this.validationResultList != null && !this.validationResultList.isEmpty()) {
            // Sorting reorders the stored list in place, and that is the same list
            // getValidationResultList hands out. This relies on ValidationResult's natural order
            // putting the most severe first. A null or empty list gives SEVERITY_NONE.
            Collections.sort(this.validationResultList); //The most severe ValidationResults will now be at the top of the list.
            ValidationResult valResultAtTop = this.validationResultList.get(0);
            if (valResultAtTop != null) {
                severity = valResultAtTop.getSeverity();
            }
        }
        return severity;
    }

    /**
     * Get the error message with the highest severity for all the validation results.
     *
     * @return the IString message with highest severity for all the ValidationResults.
     */
    public IString getHighestSeverityMsg() {
        // Stays null when the list is null or empty; this also sorts the stored list in place.
        IString highSevMsg = null;
        if (this.validationResultList != null && !this.validationResultList.isEmpty()) {
            Collections.sort(this.validationResultList); //The most severe ValidationResults will now be at the top of the list.
            ValidationResult valResultAtTop = this.validationResultList.get(0);
            highSevMsg = valResultAtTop.getMessage();
        }
        return highSevMsg;
    }

    /**
     * String representation
     */
    @Override
    public String toString() {
        // Calls getHighestSeverity, so printing the event also sorts its list.
        return "Number of Errors: " + this.validationResultList.size() + "  Severity: " + getHighestSeverity();
    }

    public DtModelManager getModelManager() {
        return this.modelManager;
    }

    public void setModelManager(DtModelManager modelManager) {
        this.modelManager = modelManager;
    }
}
