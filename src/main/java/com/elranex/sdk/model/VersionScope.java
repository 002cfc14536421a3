/*
 * Declares a serializable scope type that supplies a text description through one method.
 */
package com.elranex.sdk.model;

import java.io.Serializable;

public interface VersionScope extends Serializable {
    public String getDesc();
}
