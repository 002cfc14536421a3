package com.elranex.sdk.visual;

import com.elranex.common.i18n.IString;
import com.elranex.common.utils.IntegerHashMap;
import com.elranex.common.utils.LongArrayList;
import com.elranex.sdk.frapi.FRAPIRunGrader;
import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.frapi.ResultsDataFilter;
import com.elranex.sdk.frapi.RowDescriptor;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.ProblemInfo;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.system.sdk.frapi.cache.ResultCache;

import java.awt.Color;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.swing.JComponent;

public abstract class AbstractVisualContainer
implements VisualContainer {

    private transient static final Class CLASS = AbstractVisualContainer.class;

    /**
     * A zero-length array has no elements to change, so one instance is shared as the empty value.
     */
    private static final long[] NO_KEYS = new long[0];

    private int mode = 0;

    private long [] selectionKeys             = NO_KEYS;
    private long [] hoverKeys                 = NO_KEYS;

    private HashMap  paintMap                   = new HashMap();

    private ArrayList hoverListeners            = new ArrayList();
    private ArrayList selectionListeners        = new ArrayList();
    private ArrayList    selectedCompListeners  = new ArrayList();
    private ArrayList paintListeners            = new ArrayList();
    private ArrayList filterListeners           = new ArrayList();
    private ArrayList interactionModeListeners  = new ArrayList();
    private ArrayList rotationListeners         = new ArrayList();
    private Set<VisualFeedbackListener> zoomListeners = new CopyOnWriteArraySet<VisualFeedbackListener>();
    private VisualPalette visualPalette = null;

    private JComponent selectedComponent = null;
    private Object selectedObject        = null;

    private Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    private IntegerHashMap cursorMap = new IntegerHashMap();

    private HashMap globalFilters;

    private boolean showGrading = true;
    private HashMap gradingMap = new HashMap();
    private ConcurrentHashMap<Color, com.elranex.common.utils.LongArrayList> paretoMap = new ConcurrentHashMap<Color, com.elranex.common.utils.LongArrayList>();

    /**
     * Combine the Map of the Painting points with the same from analysis.
     * Note that if the maps have a Color key of the same value, the paint
     * points win over the grading points, which win over the pareto points.
     */
    private LinkedHashMap combinedMap = new LinkedHashMap();
    private ArrayList gradingListeners = new ArrayList();

    // HashMap stored with key "variable full name", value ProblemInfo
    private HashMap problemInfoHash = new HashMap();

    /**
     * Palette creation is the step that can throw VisualException here.
     */
    public AbstractVisualContainer()
    throws VisualException {
        super();
        globalFilters = new HashMap();
        visualPalette = VisualFactory.createVisualPalette();
    }

    /**
     *  must be implemented by each concrete visual container
     */
    public abstract DtComponentPath getComponentPath();

    /**
     * Sets the interaction mode
     * @param mode  Mode constant VisualFeedback.MODE_*
     * @see VisualFeedback
     */
    public void setInteractionMode(int mode) {
        this.mode = mode;
        fireChangeMode();
    }

    /**
     * Returns the interaction mode
     */
    public int getInteractionMode() {
        return mode;
    }

    /**
     *  Returns the colors for this container
     */
    @Override
    public VisualPalette getVisualPalette() {
        return visualPalette;
    }

    /**
     * Adds a listener for interaction mode changes
     */
    public void addInteractionModeFeedbackListener(VisualFeedbackListener vflistener) {
        // A listener already registered, by equals, is not added twice, so it is notified once per
        // change.
        if (!interactionModeListeners.contains(vflistener)) {
            interactionModeListeners.add(vflistener);
        }
    }

    /**
     * Removes a listener for interaction mode changes
     */
    public void removeInteractionModeFeedbackListener(VisualFeedbackListener vflistener) {
        if (interactionModeListeners.contains(vflistener)) {
            interactionModeListeners.remove(vflistener);
        }
    }

    public JComponent getSelectedComponent() {
        return selectedComponent;
    }

    public Object getSelectedObject() {
        return selectedObject;
    }

    public void setSelectedComponent(Object selectedObject, JComponent selectedComponent) {
        this.selectedObject = selectedObject;
        this.selectedComponent = selectedComponent;

        // The subclass hook runs before the listeners are notified, so a subclass can update its
        // own state first.
        notifyContainerSelectedComponentChanged();
        fireSelectedComponentChange();
    }

    /**
     * This is a hook for subclasses; the base version does nothing.
     */
    protected void notifyContainerSelectedComponentChanged() {

        return;

    }

    public void addSelectedComponentListener(VisualFeedbackListener vflistener) {
        if (!selectedCompListeners.contains(vflistener)) {
            selectedCompListeners.add(vflistener);
        }
    }

    public void removeSelectedComponentListener(VisualFeedbackListener vflistener) {
        if (selectedCompListeners.contains(vflistener)) {
            selectedCompListeners.remove(vflistener);
        }
    }

    private void fireSelectedComponentChange() {
        // The size is read again on each pass, so a listener added during notification is also
        // called in this pass.
        for (
            int ii = 0;
            ii < selectedCompListeners.size();
            ++ii
        ) {
            VisualFeedbackListener vflistener =
                (VisualFeedbackListener)selectedCompListeners.get(ii);
            vflistener.feedbackChange();
        }
    }

    /**
     * Clears (and unselects) selected points
     */
    public void clearSelectionPoints() {
        selectedComponent = null;
        // Selection listeners fire only if some keys were selected before this call.
        setSelectionPoints(NO_KEYS);
    }

    /**
     * Clears (and unselects) hover points
     */
    public void clearHoverPoints() {
        setHoverPoints(NO_KEYS);
    }

    private boolean ignoreSetSelectionPointsEvents;

    protected boolean ignoreSetSelectionPointsEvents() {
        return ignoreSetSelectionPointsEvents;
    }

    /**
     * Sets selected points by key
     * @param points Array of keys (or null to clear selected points)
     */
    public void setSelectionPoints(long [] points) {
        // This flag is set while selection listeners are being notified. A listener that calls
        // setSelectionPoints during that time is ignored instead of recursing, and its keys are
        // dropped.
        if (ignoreSetSelectionPointsEvents) {
            return;
        }

        boolean isChanged;

        // Only the first key is checked for zero: {0, 5} counts as empty, while {5, 0} is kept
        // whole.
        if (points == null || points.length == 0 || points[0] == 0) {
            points = NO_KEYS;
        }

        // The comparison is made before the new keys are stored, so passing an identical array
        // changes nothing and fires no listener.
        isChanged = !Arrays.equals(selectionKeys, points);

        // Use a copy of list points to avoid aliasing problems.
        selectionKeys = points.clone();

        // The keys are stored as a copy on every call, but listeners are notified only when the
        // keys differ.
        if (isChanged) {
            try {
                // The finally resets the flag even when a listener throws; otherwise every later
                // selection would be ignored.
                ignoreSetSelectionPointsEvents = true;
                fireSelectionFeedbackChange();
            }
            finally {
                ignoreSetSelectionPointsEvents = false;
            }
        }
    }

    /**
     * Returns array of keys which are selected on the graph
     */
    public long [] getSelectionPoints() {
        // A copy is returned so callers cannot alter the stored selection.
        return selectionKeys.clone();
    }

    /**
     * Adds feedback listener for selected points change
     */
    public void addSelectionFeedbackListener(VisualFeedbackListener vflistener) {
        if (!selectionListeners.contains(vflistener)) {
            selectionListeners.add(vflistener);
        }
    }

    /**
     * Removes feedback listener for selected points change
     */
    public void removeSelectionFeedbackListener(VisualFeedbackListener vflistener) {
        if (selectionListeners.contains(vflistener)) {
            selectionListeners.remove(vflistener);
        }
    }

    /**
     * Sets hover points by key
     * @param points Array of keys (or null to clear hover points)
     */
    public void setHoverPoints(long [] points) {

        boolean isChanged;

        // The empty rule is the same as in setSelectionPoints. There is no reentry guard here, so
        // a listener that calls setHoverPoints runs nested.
        if (points == null || points.length == 0 || points[0] == 0) {
            points = NO_KEYS;
        }

        isChanged = !Arrays.equals(this.hoverKeys,points);

        this.hoverKeys = points;

        if (isChanged) {
            fireHoverFeedbackChange();
        }
    }

    /**
     * Returns array of keys which are hover selected on the graph
     */
    public long [] getHoverPoints() {
        return hoverKeys;
    }

    /**
     * Adds feedback listener for hover points change
     */
    public void addHoverFeedbackListener(VisualFeedbackListener vflistener) {
       if (!hoverListeners.contains(vflistener)) {
           hoverListeners.add(vflistener);
       }
    }

    /**
     * Removes feedback listener for hover points change
     */
    public void removeHoverFeedbackListener(VisualFeedbackListener vflistener) {
        if (hoverListeners.contains(vflistener)) {
            hoverListeners.remove(vflistener);
        }
    }

    protected abstract Color getColor();

    /**
     * Clears all the paint points and removes all paint feedback records
     */
    public void clearPaintPoints() {
        paintMap.clear();
        firePaintFeedbackChange();
    }

    /**
     * Paints the points in the current color
     * @param points Array of points
     */
    public void setPaintPoints(long [] points) {
        setPaintPoints(points, getColor());
    }

    /**
     * Removes the points from all color sets and paints them in the specified
     * color; a single point already painted in that color is only unpainted
     * @param points Array of points
     * @param color java.awt.Color
     */
    public void setPaintPoints(long [] points, Color color) {
        boolean fire = false;
        if (points == null || points.length == 0 || points[0] == 0) {
            points = NO_KEYS;
        }

        // Keys are first removed from every color set, so after this call each painted key sits in
        // at most one color.
        if (points.length != 0) {
            // remove points from all color sets
            Iterator iter = paintMap.keySet().iterator();
            while(iter.hasNext()) {
                Color cset = (Color)iter.next();
                com.elranex.common.utils.LongArrayList setList = (com.elranex.common.utils.LongArrayList)paintMap.get(cset);
                for (int ii=0; ii<points.length; ++ii) {
                    long point = points[ii];
                    // Walking backwards lets remove(jj) shift later entries without skipping any,
                    // and it drops every duplicate of the point from this color set.
                    for (int jj=setList.size()-1; jj>=0; --jj) {
                        if (setList.get(jj) == point) {
                            setList.remove(jj);
                            // Only a single-point call whose point was already in the target color
                            // counts as a toggle, and that point is not added back. Painting point
                            // 7 red when it is already red unpaints it. Painting {7, 8} red when 7
                            // is red leaves both red.
                            if (points.length == 1 && color.equals(cset)) {
                                fire = true;
                            }
                        }
                    }
                }
                // Color sets emptied by the removal are dropped through the iterator, which avoids
                // a ConcurrentModificationException on paintMap.
                if (setList.size() == 0) {
                    iter.remove();
                }
            }

            if (!fire) {
                com.elranex.common.utils.LongArrayList list = (com.elranex.common.utils.LongArrayList)paintMap.get(color);
                if (list == null) {
                    list = new com.elranex.common.utils.LongArrayList();
                    paintMap.put(color, list);
                }

                for (int ii=0; ii<points.length; ++ii) {
                    list.add(points[ii]);
                }
            }
        }
        // Paint listeners are notified even when points was empty and nothing changed.
        firePaintFeedbackChange();
    }

    /**
     * Clears paint feedback on a color set of points
     */
    public void clearPaintPoints(Color color) {
        paintMap.remove(color);
        firePaintFeedbackChange();
    }

    /**
     * Return a new Set containing the pareto points.
     */
    public Set<Long> getParetoPoints() {
        // A new set is built, so keys shared by several pareto colors appear once and changes to
        // the set do not reach paretoMap.
        HashSet<Long> rtnSet = new HashSet<Long>();
        if (paretoMap != null) {
            Iterator<LongArrayList> itr = paretoMap.values().iterator();
            while (itr.hasNext()) {
                com.elranex.common.utils.LongArrayList list = itr.next();
                if (list != null) {
                    int sz = list.size();
                    for (int i=0; i<sz; ++i) {
                        Long point = list.get(i);
                        rtnSet.add(point);
                    }
                }
            }
        }
        return rtnSet;
    }

    /**
     * Returns map of color to list containing the set of keys which are to
     * be highlighted or painted in that color on the graph
     *
     */
    public Map getPaintPoints() {
        // If they are currently showing the grading, then return a map
        // that contains both the grading and highlighting info.
        if (getShowGrading()) {
            // combinedMap is one instance, cleared and refilled on each call, so a map returned
            // earlier changes on the next call. The lists inside are the same objects held by
            // paretoMap, gradingMap and paintMap.
            combinedMap.clear();
            if ( paretoMap != null ) {
                combinedMap.putAll(paretoMap);
            }
            if ( gradingMap != null ) {
                combinedMap.putAll(gradingMap);
            }
            if (paintMap != null) {
                // Later putAll calls overwrite the value for an equal color, so paint beats
                // grading and grading beats pareto. The entry keeps the position where its color
                // was first inserted.
                combinedMap.putAll(paintMap);
            }
            return combinedMap;
        }

        // Otherwise, just get the map that the user set via their highlighting.
        return paintMap;
    }

    /**
     * Adds feedback listener for paint points change
     */
    public void addPaintFeedbackListener(VisualFeedbackListener vflistener) {
        if (!paintListeners.contains(vflistener)) {
            paintListeners.add(vflistener);
        }
    }

    /**
     * Removes feedback listener for paint points change
     */
    public void removePaintFeedbackListener(VisualFeedbackListener vflistener) {
        if (paintListeners.contains(vflistener)) {
            paintListeners.remove(vflistener);
        }
    }

    /**
     * Adds feedback listener for exclude points change
     */
    public void addFilterFeedbackListener(VisualFeedbackListener vflistener) {
        if (!filterListeners.contains(vflistener)) {
            filterListeners.add(vflistener);
        }
    }

    /**
     * Removes feedback listener for exclude points change
     */
    public void removeFilterFeedbackListener(VisualFeedbackListener vflistener) {
        if (filterListeners.contains(vflistener)) {
            filterListeners.remove(vflistener);
        }
    }

    /**
     * Returns X rotation if this container is 3D, else returns 0
     */
    public abstract double getXRotation();

    /**
     * Returns Y rotation if this container is 3D, else returns 0
     */
    public abstract double getYRotation();

    /**
     * Returns Z rotation if this container is 3D, else returns 0
     */
    public abstract double getZRotation();

    /**
     * Adds feedback listener for rotation change
     */
    public void addRotationFeedbackListener(VisualFeedbackListener vflistener) {
        if (!rotationListeners.contains(vflistener)) {
            rotationListeners.add(vflistener);
        }
    }

    /**
     * Removes feedback listener for rotation change
     */
    public void removeRotationFeedbackListener(VisualFeedbackListener vflistener) {
        if (rotationListeners.contains(vflistener)) {
            rotationListeners.remove(vflistener);
        }
    }

    protected void fireChangeRotation() {
        for(int ii=0; ii<rotationListeners.size(); ii++) {
            VisualFeedbackListener vf = (VisualFeedbackListener)rotationListeners.get(ii);
            vf.feedbackChange();
        }
    }

    private void fireChangeMode() {
        for(int ii=0; ii<interactionModeListeners.size(); ii++) {
            VisualFeedbackListener vf = (VisualFeedbackListener)interactionModeListeners.get(ii);
            vf.feedbackChange();
        }
    }

    private void fireSelectionFeedbackChange() {
        for(int ii=0; ii<selectionListeners.size(); ii++) {
            VisualFeedbackListener vf = (VisualFeedbackListener)selectionListeners.get(ii);
            vf.feedbackChange();
        }
    }

    private void fireHoverFeedbackChange() {
        for(int ii=0; ii<hoverListeners.size(); ii++) {
            VisualFeedbackListener vf = (VisualFeedbackListener)hoverListeners.get(ii);
            vf.feedbackChange();
        }
    }

    private void firePaintFeedbackChange() {
        for(int ii=0; ii<paintListeners.size(); ii++) {
            VisualFeedbackListener vf = (VisualFeedbackListener)paintListeners.get(ii);
            vf.feedbackChange();
        }
    }


    private void fireFilterFeedbackChange() {
        for(int ii=0; ii<filterListeners.size(); ii++) {
            VisualFeedbackListener vf = (VisualFeedbackListener)filterListeners.get(ii);
            vf.feedbackChange();
        }
    }

    public Cursor getCursorAssociatedWithMode(int currentMode){
        Cursor cursor   = defaultCursor;

        // Cursors are created lazily and cached per mode.
        switch (currentMode) {
            // Modes -1 and 0 share the default cursor but are cached under separate keys. Modes
            // not listed here get defaultCursor, and nothing is cached for them.
            case -1:
            case 0:
                cursor = (Cursor)cursorMap.get(currentMode);
                if (cursor == null) {
                    cursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
                    cursorMap.put(currentMode, cursor);
                }
                break;
            case 1:
                cursor = (Cursor)cursorMap.get(currentMode);
                if (cursor == null) {
                    cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
                    cursorMap.put(currentMode, cursor);
                }
                break;
            case 2:
            case 4:
            case 7:
                cursor = (Cursor)cursorMap.get(currentMode);
                if (cursor == null) {
                    cursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
                    cursorMap.put(currentMode, cursor);
                }
                break;
            case 3:
                cursor = (Cursor)cursorMap.get(currentMode);
                if (cursor == null) {
                    cursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
                    cursorMap.put(currentMode, cursor);
                }
                break;
            case 5:
                cursor = (Cursor)cursorMap.get(currentMode);
                if (cursor == null) {
                    cursor = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
                    cursorMap.put(currentMode, cursor);
                }
                break;
        }
        return cursor;
    }

    /**
     * Sets filter keys for a owner and fires fireFilterFeedbackChange()
     * @param filterOwner Owner of the filter (Object)
     * @param keys Array of keys or null for keys
     */
    public void setFilterKeys(Object filterOwner, long [] keys) {
        // The owner's set is cleared and refilled in place, so a set returned earlier by
        // getFilterKeys(owner) shows the new keys. An owner given no keys keeps an empty entry.
        Set keySet = (Set)globalFilters.get(filterOwner);
        boolean didChange = false;
        if (keySet == null) {
            keySet = new HashSet();
            globalFilters.put(filterOwner, keySet);
        }
        // The snapshot is taken before the clear so the new keys can be compared against the old
        // ones.
        HashSet oldKeySet = new HashSet(keySet);
        keySet.clear();
        if (keys != null && keys.length != 0) {
            for (int ii=0; ii<keys.length; ++ii) {
                Long key = Long.valueOf(keys[ii]);
                keySet.add(key);
            }
        }
        // Any difference counts, a narrowed filter as well as a widened one.
        didChange = !oldKeySet.equals(keySet);
        oldKeySet.clear();
        if (didChange) {
            fireFilterFeedbackChange();
        }
    }

    /**
     * Returns the keys for all filters
     * @return Set of Long keys
     */
    public Set getFilterKeys() {
        // This is a union over all owners in a new set; a key filtered by several owners appears
        // once.
        HashSet keySet = new HashSet();
        Iterator iter = globalFilters.keySet().iterator();
        while(iter.hasNext()) {
            Object key = iter.next();
            keySet.addAll((Set)globalFilters.get(key));
        }
        return keySet;
    }

    /**
     * Returns the keys for a filter owner
     * @param filterOwner Owner of the filter (Object)
     * @return Set of Long keys
     */
    public Set getFilterKeys(Object filterOwner) {
        // A known owner gets the stored set itself. An unknown owner gets a fresh empty set that
        // is not registered, so adding to it has no effect.
        if (globalFilters.containsKey(filterOwner)) {
            return (Set)globalFilters.get(filterOwner);
        } else {
            return new HashSet();
        }
    }


    /**
     * Update the Container to represent the DesignRun Grading
     */
    public void updateRunGrading(FRAPIRunGrader grader){

        // The best infeasible run is removed from this list below.
        LongArrayList infRuns = grader.getInfeasibleRunsList();

        RowDescriptor run = grader.getBestRun();
        // best run
        if (run != null){
            setGradedPoints(new long[]{run.getRowId()}, ResultsDataFilter.COLOR_BEST_OBJECTIVE);
        }
        else {
            setGradedPoints(null, ResultsDataFilter.COLOR_BEST_OBJECTIVE);
        }

        // best infeasible run
        run = grader.getBestInfeasibleRun();
        if (run != null){
            long id = run.getRowId();
            setGradedPoints(new long[]{id}, ResultsDataFilter.COLOR_BEST_INFEASIBLE_OBJECTIVE);

            // now, remove the best infeasible run from the infeasible list,
            // if it exists there.
            int index = infRuns.indexOf(id);
            if (index >= 0){
                infRuns.remove(index);
            }
        }
        else {
            // With no best infeasible run, the color entry is removed so no earlier run keeps that
            // color.
            setGradedPoints(null, ResultsDataFilter.COLOR_BEST_INFEASIBLE_OBJECTIVE);
        }

        // This runs after the removal above, so the best infeasible run is painted only in its own
        // color and not also in COLOR_INFEASIBLE_DARK.
        setGradedPoints(infRuns.toArray(), ResultsDataFilter.COLOR_INFEASIBLE_DARK);

        // ProblemInfo information.
        ArrayList<VariableReference> varInfoList = grader.getVarRefsWithProblemInfo();
        // This is only the initial capacity of the map. When the list is null the map stays empty.
        int numVarRefs = 100;
        if (varInfoList != null) {
            numVarRefs = varInfoList.size();
        }

        HashMap hashMap = new HashMap(numVarRefs);
        if (varInfoList != null) {
            Iterator iter = varInfoList.iterator();
            while(iter.hasNext()) {
                VariableReference varRef = (VariableReference)iter.next();
                // A variable whose ProblemInfo cannot be read has its stack trace printed and is
                // skipped; the rest are still collected.
                try {
                    ProblemInfo problemInfo = varRef.getElementVariable().getProblemInfo();
                    hashMap.put(varRef.getFullPathName(), problemInfo);
                }
                catch (VariableException ve) {
                    ve.printStackTrace();
                }
                catch (DtModelException de) {
                    de.printStackTrace();
                }
            }
        }

        // The whole map is replaced, so variables not reported by this grader lose their
        // ProblemInfo.
        setProblemInfo(hashMap);

        // Pareto point information.
        com.elranex.common.utils.LongArrayList savedParetoPointsList = grader.getParetoRunsList();
        // With no pareto list, the earlier pareto points stay in paretoMap.
        if (savedParetoPointsList != null){
            setParetoPoints(savedParetoPointsList.toArray(), ResultsDataFilter.COLOR_PARETO_POINT);
        }
    }


    /**
     * Sets pareto points by key and color
     * @param points Array of keys (or null or long[0] [0]=0 to remove)
     * @param color Color object
     */
    public void setParetoPoints(long [] points, Color color) {
        if (paretoMap == null){
            paretoMap = new ConcurrentHashMap<Color, com.elranex.common.utils.LongArrayList>();
        }
        // ConcurrentHashMap rejects null keys, so color must not be null on either branch.
        if (points != null && points.length != 0 && points[0] != 0) {
            com.elranex.common.utils.LongArrayList list = paretoMap.get(color);

            if (list == null) {
                list = new com.elranex.common.utils.LongArrayList(points.length);
                paretoMap.put(color, list);
            }
            else {
                // The existing list is reused and cleared so old points of this color do not
                // remain alongside the new ones.
                list.clear();
            }

            for (int ii=0; ii<points.length; ++ii) {
                list.add(points[ii]);
            }
        }
        else {
            paretoMap.remove(color);
        }
        firePaintFeedbackChange();
    }

    /**
     * Sets grading points by key and color
     * @param points Array of keys (or null or long[0] [0]=0 to remove)
     * @param color Color object
     */
    public void setGradedPoints(long [] points, Color color) {
        // The same empty rule applies: null, empty or a first key of 0 removes the color entry.
        // gradingMap is a HashMap, so a null color is accepted here.
        if (points != null && points.length != 0 && points[0] != 0) {
            com.elranex.common.utils.LongArrayList list = (com.elranex.common.utils.LongArrayList) gradingMap.get(color);

            if (list == null) {
                list = new com.elranex.common.utils.LongArrayList(points.length);
                gradingMap.put(color, list);
            }
            else {
                list.clear();
            }

            for (int ii=0; ii<points.length; ++ii) {
                list.add(points[ii]);
            }
        }
        else {
            gradingMap.remove(color);
        }
        firePaintFeedbackChange();
    }

    /**
     * Sets ShowGrading flag for graph.
     */
    public void setShowGrading(boolean flag) {
        // No listener is notified; the flag takes effect on the next getPaintPoints call.
        showGrading = flag;
    }

    /**
     * Returns ShowGrading flag for graph.
     */
    public boolean getShowGrading() {
        return showGrading;
    }

    /**
     * @param problemInfoHash A HashMap stored with key "variable full name, 
     * and value is the corresponding ProblemInfo.
     */
    public void setProblemInfo(HashMap problemInfoHash) {
        // The map is stored as passed, not copied.
        this.problemInfoHash = problemInfoHash;
    }

    /**
     * @param varName Variable full pathname
     * @return the ProblemInfo object associated with the variable which
     * is of the varName.
     */
    public ProblemInfo getProblemInfo(String varName) {
        return (ProblemInfo)problemInfoHash.get(varName);
    }

    /**
     * Refresh all graph data.
     * 
     * @throws VisualException Error refreshing all graphs.
     */
    public void refreshAllGraphs() throws VisualException {
        try {
            // Any failure of the cache refresh is wrapped in a VisualException.
            ResultCache.forceRefresh();
        }
        catch (Exception e) {
            throw new VisualException(e,
                new IString(CLASS,53327, // LocalizationOff
                            "Error refreshing all graphs."));  // LocalizationOn
        }
    }
    
    /**
     * The checks run in this order, so an object implementing several of these types uses the
     * first match. The result is null when nothing matches or the parent is missing.
     */
    private ResultProvider determineProvider() throws ResultException, VisualException {
        ResultProvider resultProvider = null;

        // Typical case of retrieving a provider from the selected object. The selected
        // object is usually a visual but there are occasions when the object is just
        // a model object, in which case, the next if case picks that up.
        if (selectedObject != null && selectedObject instanceof AbstractCoreVisualComponent) {
            resultProvider = ( (AbstractCoreVisualComponent)selectedObject).
                             getVisualDataModel().getResultProvider();
        }
        // Determine the parent of the selected visual component
        else if (selectedObject != null && selectedObject instanceof VisualParentage) {
            VisualParentage visualParentage = (VisualParentage)selectedObject;
            Visual parent = visualParentage.getVisualParent();
            if (parent != null) {
                resultProvider = parent.getVisualComponent()
                                 .getVisualDataModel().getResultProvider();
            }
        }
        else if (selectedObject != null && selectedObject instanceof VisualComponentParentage) {
            VisualComponentParentage visualParentage = (VisualComponentParentage)selectedObject;
            VisualComponent parentVComp = visualParentage.getVisualComponentParent();
            if (parentVComp != null) {
                resultProvider = parentVComp.getVisualDataModel().getResultProvider();
            }
        }
        // support for cases where frapi components may not be backed by the sdk model.
        else if (selectedObject != null && selectedObject instanceof ResultProvider) {
            resultProvider = (ResultProvider)selectedObject;
        }
        return resultProvider;
    }

    /**
     * Excluding and including is done by setting the exclude status on the run(s)
     * identified by the array of rowIds passed in.
     * 
     * @param rowIds - array of rowIds whose exclusion status needs updating. If null or size zero,
     * no action is performed.
     * @param setExclude - if true, exclude these runs, else if set to false, then include
     * @exception VisualException 
     */
    public void setExcludePoints(long [] rowIds, boolean setExclude) throws VisualException {
        try {
            ResultProvider resultProvider = determineProvider();
            if (resultProvider != null) {
                ResultsDataFilter resultsDataFilter = resultProvider.getResultsDataFilter();
                if (resultsDataFilter != null) {
                    // An empty request, or one whose first id is 0, is a no-op and leaves the
                    // selection as it is.
                    if (rowIds != null && rowIds.length > 0 && rowIds[0] != 0) {
                        resultsDataFilter.setExcludePoints(rowIds, setExclude);
                        // The selection is cleared only after the exclude status has been changed.
                        setSelectionPoints(null);
                    }                        
                }
                else {
                    SysLog.log(Log.WARNING,
                               new IString(CLASS,86277,
                                           "Provider failed to return a ResultsDataFilter. Cannot setExcludePoints.")); // LocalizationOff // NoI18N
                }
            }
        }
        catch (ResultException re) {
            // need to make sure the exception matches the signature.
            throw new VisualException(re);
        }
    }

    /**
     * This method will return any and all points which are either explicitly or implicitly 
     * excluded points.
     * 
     * Current implementation just delegates to a results filter.
     * 
     * @return rowIds - List<long[]> containing information on the excluded points/runs.
     * Can return null if there is no actively selected Result
     * @throws VisualException 
     */
    public List<long[]> getExcludePoints() throws VisualException {
        List<long[]> rowIds = null;
        try {
            ResultProvider resultProvider = determineProvider();
            if (resultProvider == null) {
                // Null here means no provider could be found. A provider without a filter also
                // yields null, after logging.
                return null;
            }
            ResultsDataFilter resultsDataFilter = resultProvider.getResultsDataFilter();
            if (resultsDataFilter != null) {
                rowIds = resultsDataFilter.getExcludePoints();
            }
            else {
                SysLog.log(Log.WARNING,
                           new IString(CLASS,82359,
                                       "Provider failed to return a ResultsDataFilter. Cannot getExcludePoints.")); // LocalizationOff // NoI18N
            }
        }
        catch (ResultException re) {
            // need to make sure the exception matches the signature.
            throw new VisualException(re);
        }
        
        return rowIds;
    }

    /**
     * This method will restore all of the exclude values to what they were before.
     * 
     * Current implementation just delegates to a results filter.
     * 
     * @param rowIds - the rowIds that we need to correctly update after restoring 
     * old excludes.
     * @throws VisualException 
     */
    public void restoreExcludePoints(long[] rowIds) throws VisualException {
        try {
            
            ResultProvider resultProvider = determineProvider();
            if (resultProvider != null) {
                ResultsDataFilter resultsDataFilter = resultProvider.getResultsDataFilter();
                if (resultsDataFilter != null) {
                    // rowIds is passed on unchecked, including null.
                    resultsDataFilter.restoreExcludePoints(rowIds);
                }
                else {
                    SysLog.log(Log.WARNING,
                               new IString(CLASS,51803,
                                           "Provider failed to return a ResultsDataFilter. Cannot restoreExcludePoints."));
                }
            }
        }
        catch (ResultException re) {
            // need to make sure the exception matches the signature.
            throw new VisualException(re);
        }
    }
    
    /**
     * The following method sets application of filters on post-processing;
     * Applies only to ResultsProviders that return a ResultsDataFilter and can
     * support applying filters to post-processors
     * 
     * @param apply - if true, set apply filters to post-processors, else false, do not apply
     * @throws VisualException
     */
    public void setApplyFiltersToPostProcessing(boolean apply) throws VisualException {
        try {
            ResultProvider resultProvider = determineProvider();
            if (resultProvider != null) {
                ResultsDataFilter resultsDataFilter = resultProvider.getResultsDataFilter();
                if (resultsDataFilter != null) {
                    resultsDataFilter.setApplyFiltersToPostProcessing(apply);
                }
                else {
                    //LocalizationOff
                    SysLog.log(Log.WARNING,
                               new IString(CLASS,69492, 
                                           "Provider failed to return a ResultsDataFilter. Cannot apply filters to post-processors."));
                   //LocalizationOn
                }
            }
        }
        catch (ResultException re) {
            // need to make sure the exception matches the signature.
            throw new VisualException(re);
        }
    }

    // Zoom

    private VisualZoomFeedback.ZoomAction zoomAction;

    /**
     * Sets a zoom action.
     * @param zoomAction zoom action to be performed.
     */
    public void setZoomAction(VisualZoomFeedback.ZoomAction zoomAction) {
        // zoomAction is non-null only while the listeners run, so a listener must call
        // getZoomAction inside feedbackChange.
        this.zoomAction = zoomAction;

        // CopyOnWriteArraySet iterates over a snapshot, so listeners may add or remove zoom
        // listeners during notification.
        for (VisualFeedbackListener zoomListener : zoomListeners) {
            zoomListener.feedbackChange();
        }

        this.zoomAction = null;
    }

    /**
     * Returns zoom action to be performed.
     * @return zoom action to be performed.
     */
    public VisualZoomFeedback.ZoomAction getZoomAction(){
        return zoomAction;
    }

    /**
     * Adds listener that should be notified upon zooming in/out request.
     * @param zoomListener listener to be notified.
     */
    public void addZoomFeedbackListener(VisualFeedbackListener zoomListener) {
        zoomListeners.add(zoomListener);
    }

    /**
     * Removes listener that should be notified upon zooming in/out request.
     * @param zoomListener listener to be removed.
     */
    public void removeZoomFeedbackListener(VisualFeedbackListener zoomListener) {
        zoomListeners.remove(zoomListener);
    }

    /**
     * Returns list of listeners that should be notified upon zooming in/out request.
     * @return listeners that should be notified upon zooming in/out request.
     */
    public Set<VisualFeedbackListener> getZoomListeners() {
        // The view is read-only but still reflects later adds and removes.
        return Collections.unmodifiableSet(zoomListeners);
    }
}
