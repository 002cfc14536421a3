package com.elranex.sdk.pse;

import java.io.Serializable;

/**
 * Identifies a business partner profile: its id and the name shown for it.
 */
public class PartnerInfoId implements Serializable {
    static final long serialVersionUID = 1L;

    private String id;
    private String displayName;

    /**
     * @param id the partner profile id; it is also shown as its name
     */
    public PartnerInfoId(String id) {
        this(id, null);
    }

    /**
     * @param id the partner profile id
     * @param displayName the name shown for the partner, the id when null
     */
    public PartnerInfoId(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    /**
     * @return the name shown for the partner
     */
    public String getDisplayName() {
        return (displayName == null) ? id : displayName;
    }

    /**
     * Two ids are equal when their ids are; the name does not count.
     */
    public boolean equals(Object o) {
        if (!(o instanceof PartnerInfoId)) {
            return false;
        }
        String other = ((PartnerInfoId) o).id;
        return (id == null) ? other == null : id.equals(other);
    }

    public int hashCode() {
        return (id == null) ? 0 : id.hashCode();
    }

    /**
     * The id, the form a model stores the partner of a reference in.
     */
    public String toString() {
        return id;
    }
}
