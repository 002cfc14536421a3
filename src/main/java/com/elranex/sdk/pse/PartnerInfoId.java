package com.elranex.sdk.pse;

import java.io.Serializable;

/**
 * Identifies a business partner profile.
 */
public class PartnerInfoId implements Serializable {
    static final long serialVersionUID = 1L;

    private String id;

    public PartnerInfoId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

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

    public String toString() {
        return id;
    }
}
