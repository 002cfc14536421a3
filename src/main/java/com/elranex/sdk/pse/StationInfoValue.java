/*
 * A serializable snapshot of one station as the server reports it: its identity, host and
 * operating system details, group and user, and a default flag. It also holds the station's load,
 * given as status, the maximum and current number of running work items, and the start time. Only
 * the status and the running count can change after construction. Stations sort by name.
 */
package com.elranex.sdk.pse;

import java.io.Serializable;
import java.util.Date;

/**
 * Describes one station: the machine that runs work items.
 */
public class StationInfoValue implements Serializable, Comparable<StationInfoValue> {
    static final long serialVersionUID = 1L;

    /** Station status: stopped. */
    public static final int STATUS_STOPPED = 0;
    /** Station status: running and accepting work. */
    public static final int STATUS_RUNNING = 1;
    /** Station status: shutting down. */
    public static final int STATUS_SHUTTING_DOWN = 2;

    private String id;
    private String name;
    private String hostName;
    private String osType;
    private String osName;
    private String osVersion;
    private String osArch;
    private String group;
    private String userId;
    private boolean isDefault;
    /**
     * One of the STATUS_ constants above. The constructor and setStatus store any int as given.
     */
    private int status;
    private int maxWorkItems;
    private int runningWorkItems;
    private Date startTime;

    public StationInfoValue(String id, String name, String hostName, String osType, String osName,
            String osVersion, String osArch, String group, String userId, boolean isDefault,
            int status, int maxWorkItems, int runningWorkItems, Date startTime) {
        this.id = id;
        this.name = name;
        this.hostName = hostName;
        this.osType = osType;
        this.osName = osName;
        this.osVersion = osVersion;
        this.osArch = osArch;
        this.group = group;
        this.userId = userId;
        this.isDefault = isDefault;
        this.status = status;
        this.maxWorkItems = maxWorkItems;
        this.runningWorkItems = runningWorkItems;
        this.startTime = startTime;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getHostName() { return hostName; }
    public String getOsType() { return osType; }
    public String getOsName() { return osName; }
    public String getOsVersion() { return osVersion; }
    public String getOsArch() { return osArch; }
    public String getGroup() { return group; }
    public String getUserId() { return userId; }
    public boolean isDefault() { return isDefault; }
    public int getStatus() { return status; }
    public int getMaxWorkItems() { return maxWorkItems; }
    public int getRunningWorkItems() { return runningWorkItems; }
    public Date getStartTime() { return startTime; }

    public void setStatus(int status) { this.status = status; }
    public void setRunningWorkItems(int runningWorkItems) { this.runningWorkItems = runningWorkItems; }

    /**
     * Orders stations by name.
     */
    public int compareTo(StationInfoValue o) {
        // A null name sorts as the empty string, ahead of every named station. String.compareTo is
        // case-sensitive, so "Zeta" sorts before "alpha".
        String a = (name == null) ? "" : name;
        String b = (o.name == null) ? "" : o.name;
        return a.compareTo(b);
    }

    public String toString() {
        // Reports only the id, name, host, OS name and version, status and running count; the
        // other fields are left out.
        return "StationInfoValue(id=" + id + ", name=" + name + ", host=" + hostName + ", os=" + osName
            + " " + osVersion + ", status=" + status + ", running=" + runningWorkItems + ")";
    }
}
