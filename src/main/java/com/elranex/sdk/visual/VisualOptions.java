/*
 * Options for a visual that can be stored to and restored from a string, edited through a
 * VisualOptionsEditor, cloned and disposed. The boolean getters declare OptionNotSetException, so
 * callers handle an unset option apart from true or false.
 */
package com.elranex.sdk.visual;

import com.elranex.sdk.visual.options.OptionNotSetException;

public interface VisualOptions extends Cloneable{
    public String store() throws VisualException;
    public void restore(String state) throws VisualException;
    public VisualOptionsEditor getEditor() throws VisualException;
    public void dispose() throws VisualException;
    /**
     * Redeclares clone as public, so copies can be made through the interface type; Cloneable is
     * extended above.
     */
    public Object clone() throws CloneNotSupportedException;
    public boolean getShowIncludeFailedRuns() throws OptionNotSetException;
    public void setShowIncludeFailedRuns(boolean f);
    public boolean getIncludeFailedRuns() throws OptionNotSetException;
    public void setIncludeFailedRuns(boolean f);
    public boolean getAllJobsSelected() throws OptionNotSetException;
    public void setAllJobsSelected(boolean f);
    /** Sets the allowRunGradeColorization flag on this visual */
    public void setAllowRunGradeColorization (boolean b);
    /** Indicates if this option supports the run grade color. */
    public boolean getAllowRunGradeColorization () throws OptionNotSetException;
}
