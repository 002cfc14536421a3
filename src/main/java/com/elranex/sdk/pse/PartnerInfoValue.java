/*
 * A mutable business partner profile that is sent by serialization. It holds the partner's id,
 * name, description and URL, a map of string attributes and a list of partner user maps. The two
 * collections change only through setAttribute and addUserMap, and their getters hand out copies.
 */
package com.elranex.sdk.pse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A business partner profile: the partner's name and system, its attributes and the map of
 * partner users to local users.
 */
public class PartnerInfoValue implements Serializable {
    static final long serialVersionUID = 1L;

    private PartnerInfoId id;
    private String name;
    private String description;
    private String url;
    /**
     * Never holds a null value, because setAttribute removes the key instead. getAttribute
     * therefore returns null both for a key never set and for one cleared.
     */
    private Map<String, String> attributes = new HashMap<String, String>();
    /**
     * Keeps the order in which maps were added and accepts duplicates.
     */
    private List<PartnerUserMap> userMaps = new ArrayList<PartnerUserMap>();

    public PartnerInfoValue(PartnerInfoId id, String name, String description, String url) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.url = url;
    }

    public PartnerInfoId getPartnerInfoId() { return id; }
    public void setPartnerInfoId(PartnerInfoId id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }

    public String getAttribute(String key) {
        return attributes.get(key);
    }

    public void setAttribute(String key, String value) {
        if (value == null) {
            attributes.remove(key);
        } else {
            attributes.put(key, value);
        }
    }

    /** Returns a copy of the attributes. */
    public Map<String, String> getAttributes() {
        // A new map each call, so changes the caller makes to it do not reach the profile.
        return new HashMap<String, String>(attributes);
    }

    /** Returns a copy of the user maps. */
    public List<PartnerUserMap> getUserMaps() {
        return new ArrayList<PartnerUserMap>(userMaps);
    }

    public void addUserMap(PartnerUserMap map) {
        userMaps.add(map);
    }

    public String toString() {
        // The id part prints the PartnerInfoId's plain id string, as its toString gives it.
        return "PartnerInfoValue(" + id + ", " + name + ")";
    }
}
