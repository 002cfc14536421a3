/*
 * Contract for elements that record two Version values: the version they were written with and the
 * version they are loaded under.
 */
package com.elranex.sdk.version;

public interface VersionedElement
{
    public abstract Version getWrittenVersion()
        throws VersionException;

    public abstract void setWrittenVersion(Version version)
        throws VersionException;

    public abstract Version getLoadVersion()
        throws VersionException;

    public abstract void setLoadVersion(Version version)
        throws VersionException;
}
