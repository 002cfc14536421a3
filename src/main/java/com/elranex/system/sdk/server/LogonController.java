package com.elranex.system.sdk.server;

import com.elranex.sdk.server.ConnectionProfile;

import java.util.Properties;

/**
 * One way of logging on: it picks a connection profile, gathers the logon values of the
 * profile's server and, if asked, tests the connection. {@link com.elranex.sdk.server.Logon}
 * creates a console or a dialog controller and reads the outcome from it.
 */
public interface LogonController
{
    /**
     * Performs the logon.
     *
     * @param testConnection true to test the connection to a server before returning
     * @param retries number of further attempts when the connection test fails
     * @param retryDelay seconds to wait between attempts
     * @param props logon properties: the profile (Logon.PROP_PROFILE) and the logon values
     *     (Logon.PROP_PREFIX + name)
     * @param profileName profile to choose, may be null
     * @param force true if profileName overrides the profile named in the properties
     * @return the connection profile, or null if the logon failed or was cancelled
     */
    ConnectionProfile doLogon(boolean testConnection, int retries, int retryDelay,
            Properties props, String profileName, boolean force);

    /**
     * @return true if the user cancelled the last logon
     */
    boolean isCancelled();

    /**
     * @return true if the last logon failed in a way that another attempt might mend
     */
    boolean shouldRetry();
}
