package com.elranex.sdk.pse;

import java.io.Serializable;

/**
 * Maps a user of a business partner to a local user.
 */
public class PartnerUserMap implements Serializable {
    static final long serialVersionUID = 1L;

    private String id;
    private String partnerUserName;
    private String defaultUserName;

    /**
     * @param id the map id
     * @param partnerUserName the user name at the partner
     * @param defaultUserName the local user the partner user runs as
     */
    public PartnerUserMap(String id, String partnerUserName, String defaultUserName) {
        this.id = id;
        this.partnerUserName = partnerUserName;
        this.defaultUserName = defaultUserName;
    }

    public String getId() { return id; }
    public String getPartnerUserName() { return partnerUserName; }
    public String getDefaultUserName() { return defaultUserName; }

    public String toString() {
        return "PartnerUserMap(" + id + ": " + partnerUserName + " -> " + defaultUserName + ")";
    }
}
