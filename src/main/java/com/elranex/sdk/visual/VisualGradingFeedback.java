/*
 * Contract for a visual that draws graded results: it receives grading data, colors points by
 * configuration id, can switch the grading display, and answers problem info per variable.
 */
package com.elranex.sdk.visual;

import com.elranex.sdk.frapi.FRAPIRunGrader;
import com.elranex.sdk.vars.ProblemInfo;

import java.awt.Color;
import java.util.HashMap;

/**
 * Interface describing a visual that can visually display a graded result.
 */
public interface VisualGradingFeedback
{
    public void updateRunGrading(FRAPIRunGrader grader);
    public void setGradedPoints(long[] configIds, Color color);
    public void setShowGrading(boolean showGraded);
    public boolean getShowGrading();
    public void setProblemInfo(HashMap problemInfo);
    public ProblemInfo getProblemInfo(String varDesc);
}
