/*
 * Summarises a local job's work items at one moment, as job-wide counts and per component path.
 * The constructor groups the items by component path and, for each path, collects the subflow
 * items found under it, the highest log severity of that path and the driver's subflow runs, then
 * builds one ComponentSummary per path. It also counts the finished and running items across the
 * job, takes the highest severity of the whole log, and groups all items by status, completion
 * code and evaluation type. Size summaries add up each work item's stored values and disk bytes,
 * and most of them are recomputed on every call.
 */
package com.elranex.system.sdk.runtime;

import com.elranex.sdk.pse.JobLogValue;
import com.elranex.sdk.pse.PSEUtils;
import com.elranex.sdk.runtime.ComponentWorkItemSummary;
import com.elranex.sdk.runtime.ComponentWorkItemSummaryDetails;
import com.elranex.sdk.runtime.ResultDataSizeSummary;
import com.elranex.sdk.runtime.SubflowSummary;
import com.elranex.sdk.runtime.SubflowSummaryDetails;
import com.elranex.sdk.runtime.WorkItemSummary;
import com.elranex.sdk.runtime.WorkItemSummaryDetails;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The summary of the work items of a local job, as a whole and per component path, made from
 * the job's work items, subflow runs and log at one moment.
 */
public class WorkItemSummaryImpl implements WorkItemSummary
{
    static final long serialVersionUID = 1L;

    /** Bytes a stored parameter value is counted with. */
    static final long BYTES_PER_VALUE = 8;

    private final String jobId;

    /**
     * A LinkedHashMap, so getCompPathList and getComponentWorkItemSummaryList return paths in the
     * order each path first appears in the items.
     */
    private final Map<String, ComponentSummary> byPath = new LinkedHashMap<String, ComponentSummary>();

    private final List<Details> details;

    private final int numFinished;

    private final int numRunning;

    private final int numStarted;

    /**
     * The highest severity of any log entry of the job, or -1 when the log is empty.
     */
    private final int errorLevel;

    private final SizeSummary total;

    /**
     * @param jobId the job
     * @param items the job's work items
     * @param subflowRuns the job's subflow runs by driver path, each {cc, evalType}
     * @param logs the job's log entries
     */
    public WorkItemSummaryImpl(String jobId, List<WorkItemRecord> items, Map<String, List<int[]>> subflowRuns,
            List<JobLogValue> logs)
    {
        this.jobId = jobId;
        // Groups the items by compPath, keeping the order in which each path is first seen; each
        // item lands in exactly one group.
        Map<String, List<WorkItemRecord>> groups = new LinkedHashMap<String, List<WorkItemRecord>>();
        for (WorkItemRecord wi : items) {
            List<WorkItemRecord> g = groups.get(wi.compPath);
            if (g == null) {
                g = new ArrayList<WorkItemRecord>();
                groups.put(wi.compPath, g);
            }
            g.add(wi);
        }
        for (Map.Entry<String, List<WorkItemRecord>> e : groups.entrySet()) {
            String path = e.getKey();
            // This scans the whole item list again for each path, so the subflow items of a driver
            // come from every depth below it.
            List<WorkItemRecord> subItems = new ArrayList<WorkItemRecord>();
            for (WorkItemRecord wi : items) {
                // The appended "." restricts matches to descendants: for path "p.d" it takes
                // "p.d.c" but not "p.dx". Only items flagged as subflow runs are taken, and the
                // driver's own items never match.
                if (wi.subflow && wi.compPath != null && wi.compPath.startsWith(path + ".")) {
                    subItems.add(wi);
                }
            }
            // Starts at -1, so a path with no log entry reports -1, below any real severity.
            int level = -1;
            for (JobLogValue lv : logs) {
                if (path.equals(lv.getFullCompPathName())) {
                    level = Math.max(level, lv.getSeverity());
                }
            }
            // A path that started no subflow runs gets an empty list, and its SubflowSummaryImpl
            // then counts 0.
            List<int[]> runs = subflowRuns.get(path);
            byPath.put(path, new ComponentSummary(path, e.getValue(), subItems,
                (runs == null) ? Collections.<int[]>emptyList() : runs, level));
        }
        int fin = 0;
        int run = 0;
        // Only DONE and STARTED items are counted; items in any other status are counted in
        // neither total, so numStarted can be smaller than the number of items.
        for (WorkItemRecord wi : items) {
            if (wi.status == PSEUtils.WI_STATE_DONE) {
                fin++;
            } else if (wi.status == PSEUtils.WI_STATE_STARTED) {
                run++;
            }
        }
        numFinished = fin;
        numRunning = run;
        numStarted = fin + run;
        // The same maximum as the per-path one, taken over every log entry of the job whatever its
        // path.
        int level = -1;
        for (JobLogValue lv : logs) {
            level = Math.max(level, lv.getSeverity());
        }
        errorLevel = level;
        details = group(items);
        // Sums over every item, subflow runs included, so this total also covers the per-path
        // subflow sizes.
        total = SizeSummary.of(items);
    }

    static List<Details> group(List<WorkItemRecord> items)
    {
        // Insertion order of the map fixes the index order that getDetails uses: groups appear in
        // the order their first item appears.
        Map<String, Details> map = new LinkedHashMap<String, Details>();
        for (WorkItemRecord wi : items) {
            // The "/" separators keep keys distinct: status 1 with cc 23 gives "1/23/4", while
            // status 12 with cc 3 gives "12/3/4".
            String key = wi.status + "/" + wi.cc + "/" + wi.evalType;
            Details d = map.get(key);
            if (d == null) {
                d = new Details(wi.status, wi.cc, wi.evalType);
                map.put(key, d);
            }
            d.add(wi);
        }
        return new ArrayList<Details>(map.values());
    }

    public String getJobId()
    {
        return jobId;
    }

    public Collection<String> getCompPathList()
    {
        return new ArrayList<String>(byPath.keySet());
    }

    public int getNumComponentPaths()
    {
        return byPath.size();
    }

    public Collection<ComponentWorkItemSummary> getComponentWorkItemSummaryList()
    {
        return new ArrayList<ComponentWorkItemSummary>(byPath.values());
    }

    public ComponentWorkItemSummary getComponentWorkItemSummary(String compPath)
    {
        return byPath.get(compPath);
    }

    public int getNumFinished()
    {
        return numFinished;
    }

    public int getNumRunning()
    {
        return numRunning;
    }

    public int getNumStarted()
    {
        return numStarted;
    }

    /**
     * The highest severity in the job's log, -1 if the log is empty.
     */
    public int getErrorLevel()
    {
        return errorLevel;
    }

    public int getNumDetails()
    {
        return details.size();
    }

    public WorkItemSummaryDetails getDetails(int index)
    {
        return details.get(index);
    }

    public long getTotalBytesStored()
    {
        // Database bytes plus disk bytes of all items: for example, 100 values and 2048 disk bytes
        // give 800 + 2048 = 2848.
        return total.getNumDbBytes() + total.getNumDiskBytes();
    }

    public ResultDataSizeSummary getTotalResultDataSizeSummary()
    {
        return total;
    }

    public String toString()
    {
        return "WorkItemSummary(job=" + jobId + ", started=" + numStarted + ", finished=" + numFinished
            + ", running=" + numRunning + ", paths=" + byPath.keySet() + ")";
    }

    /**
     * The count of work items of one status, completion code and evaluation type, with the size
     * of their data.
     */
    public static class Details implements WorkItemSummaryDetails, ComponentWorkItemSummaryDetails, Serializable
    {
        static final long serialVersionUID = 1L;
        private final int status;
        private final int cc;
        private final int evalType;
        private int count = 0;
        private final List<WorkItemRecord> items = new ArrayList<WorkItemRecord>();
        private final List<WorkItemRecord> subItems = new ArrayList<WorkItemRecord>();

        Details(int status, int cc, int evalType)
        {
            this.status = status;
            this.cc = cc;
            this.evalType = evalType;
        }

        void add(WorkItemRecord wi)
        {
            // Incremented together with items, so count always equals items.size().
            count++;
            items.add(wi);
        }

        void addSub(WorkItemRecord wi)
        {
            subItems.add(wi);
        }

        public int getStatus() { return status; }
        public int getCompletionCode() { return cc; }
        public int getEvalType() { return evalType; }
        public int getCount() { return count; }

        public ResultDataSizeSummary getResultDataSizeSummary()
        {
            return SizeSummary.of(items);
        }

        public ResultDataSizeSummary getSubflowResultDataSizeSummary()
        {
            return SizeSummary.of(subItems);
        }
    }

    /**
     * Number of stored values and bytes.
     */
    public static class SizeSummary implements ResultDataSizeSummary, Serializable
    {
        static final long serialVersionUID = 1L;
        private final long values;
        private final long diskBytes;

        SizeSummary(long values, long diskBytes)
        {
            this.values = values;
            this.diskBytes = diskBytes;
        }

        /**
         * An empty collection gives 0 values and 0 bytes.
         */
        static SizeSummary of(Collection<WorkItemRecord> items)
        {
            long v = 0;
            long d = 0;
            for (WorkItemRecord wi : items) {
                v += wi.numValues;
                d += wi.diskBytes;
            }
            return new SizeSummary(v, d);
        }

        public long getNumValues() { return values; }
        public long getNumDbBytes() { return values * BYTES_PER_VALUE; }
        public long getNumDiskBytes() { return diskBytes; }
    }

    /**
     * The subflow runs of one driver, counted by completion code and evaluation type.
     */
    public static class SubflowSummaryImpl implements SubflowSummary, Serializable
    {
        static final long serialVersionUID = 1L;
        private final List<SubflowDetails> details = new ArrayList<SubflowDetails>();
        private int count = 0;

        SubflowSummaryImpl(List<int[]> runs)
        {
            Map<String, SubflowDetails> map = new LinkedHashMap<String, SubflowDetails>();
            for (int[] r : runs) {
                // Each run is an array of the form {cc, evalType}, so runs with the same pair
                // share one SubflowDetails, kept in order of first appearance.
                String key = r[0] + "/" + r[1];
                SubflowDetails d = map.get(key);
                if (d == null) {
                    d = new SubflowDetails(r[0], r[1]);
                    map.put(key, d);
                }
                d.count++;
                // Counts every run, so this equals the sum of the counts of all the
                // SubflowDetails.
                count++;
            }
            details.addAll(map.values());
        }

        public int getNumSubflowDetails() { return details.size(); }
        public SubflowSummaryDetails getSubflowDetails(int index) { return details.get(index); }
        public int getCount() { return count; }
    }

    /**
     * A count of subflow runs with one completion code and evaluation type.
     */
    public static class SubflowDetails implements SubflowSummaryDetails, Serializable
    {
        static final long serialVersionUID = 1L;
        private final int cc;
        private final int evalType;
        int count = 0;

        SubflowDetails(int cc, int evalType)
        {
            this.cc = cc;
            this.evalType = evalType;
        }

        public int getCompletionCode() { return cc; }
        public int getEvalType() { return evalType; }
        public int getCount() { return count; }
    }

    /**
     * The work items of one component path.
     */
    public static class ComponentSummary implements ComponentWorkItemSummary, Serializable
    {
        static final long serialVersionUID = 1L;
        private final String compPath;
        private final List<WorkItemRecord> items;
        private final List<WorkItemRecord> subItems;
        private final List<Details> details;
        private final SubflowSummaryImpl subflowSummary;
        private final int errorLevel;

        ComponentSummary(String compPath, List<WorkItemRecord> items, List<WorkItemRecord> subItems,
                List<int[]> subflowRuns, int errorLevel)
        {
            this.compPath = compPath;
            this.items = items;
            this.subItems = subItems;
            // Groups only this path's own items; the subflow items are attached below.
            this.details = group(items);
            // Each subflow item goes to the first group with the same evaluation type, whatever
            // its status or completion code. A subflow item whose evaluation type matches no group
            // is not added to any group, although it still counts in
            // getSubflowResultDataSizeSummary.
            for (WorkItemRecord s : subItems) {
                for (Details d : details) {
                    if (d.getEvalType() == s.evalType) {
                        d.addSub(s);
                        break;
                    }
                }
            }
            this.subflowSummary = new SubflowSummaryImpl(subflowRuns);
            this.errorLevel = errorLevel;
        }

        public String getCompPath() { return compPath; }

        public int getNumWorkitems() { return items.size(); }

        /**
         * The number of finished work items that ended with the given completion code.
         */
        public int getNumFinished(int status)
        {
            int n = 0;
            for (WorkItemRecord wi : items) {
                // The argument is compared with the completion code: this counts finished items
                // whose cc equals it, and items still running never count.
                if (wi.status == PSEUtils.WI_STATE_DONE && wi.cc == status) {
                    n++;
                }
            }
            return n;
        }

        public int getNumFinished()
        {
            int n = 0;
            for (WorkItemRecord wi : items) {
                if (wi.status == PSEUtils.WI_STATE_DONE) {
                    n++;
                }
            }
            return n;
        }

        public int getNumRunning()
        {
            int n = 0;
            for (WorkItemRecord wi : items) {
                if (wi.status == PSEUtils.WI_STATE_STARTED) {
                    n++;
                }
            }
            return n;
        }

        public int getNumStarted()
        {
            // Recomputed by two passes over the items; items in other states are left out.
            return getNumFinished() + getNumRunning();
        }

        /**
         * The highest severity in the log of this path, -1 if none.
         */
        public int getErrorLevel() { return errorLevel; }

        public long getMinDurationTime()
        {
            // -1 means that no finished item has been seen yet. For durations 30 and 12 the result
            // is 12; with no finished item, Math.max turns -1 into 0.
            long min = -1;
            for (WorkItemRecord wi : items) {
                if (wi.status == PSEUtils.WI_STATE_DONE && (min < 0 || wi.executeDuration < min)) {
                    min = wi.executeDuration;
                }
            }
            return Math.max(min, 0);
        }

        public long getMaxDurationTime()
        {
            // Starting at 0 also makes the result 0 when no item has finished.
            long max = 0;
            for (WorkItemRecord wi : items) {
                if (wi.status == PSEUtils.WI_STATE_DONE) {
                    max = Math.max(max, wi.executeDuration);
                }
            }
            return max;
        }

        public long getTotalTime()
        {
            long t = 0;
            for (WorkItemRecord wi : items) {
                if (wi.status == PSEUtils.WI_STATE_DONE) {
                    t += wi.executeDuration;
                }
            }
            return t;
        }

        public int getNumDetails() { return details.size(); }

        public ComponentWorkItemSummaryDetails getDetails(int idx) { return details.get(idx); }

        public ResultDataSizeSummary getResultDataSizeSummary() { return SizeSummary.of(items); }

        public ResultDataSizeSummary getSubflowResultDataSizeSummary() { return SizeSummary.of(subItems); }

        public SubflowSummary getSubflowSummary() { return subflowSummary; }
    }
}
