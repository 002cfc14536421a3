/*
 * Picks a connection profile and fills in its logon values at the command line, asking on the
 * console when prompting is on. doLogon resets the outcome flags, chooses the profile name, looks
 * the profile up in the existing profiles, and fills in the server's logon properties. For a
 * remote profile it then optionally tests the connection, and it records the chosen profile in the
 * preferences. After doLogon returns null, callers read isCancelled, shouldRetry and getLastError
 * to learn why. Every console question goes through ask, which uses the console if there is one
 * and otherwise a standard-input reader that is kept between calls.
 */
package com.elranex.system.sdk.server;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.preferences.PreferencesMgr;
import com.elranex.sdk.pse.SysFiper;
import com.elranex.sdk.pse.SysPSE;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.server.ConnectionProfile;
import com.elranex.sdk.server.Logon;
import com.elranex.sdk.server.PropertyInfo;
import com.elranex.sdk.server.ServerDescriptor;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Logs on at the command line. Without prompting, the profile and the logon values come from the
 * logon properties only. With prompting, missing values are asked for on the console.
 */
public class LogonConsole implements LogonController
{
    private static final transient Class CLASS = LogonConsole.class;

    private final boolean prompt;

    /**
     * Set only when the user ends the input or gives a blank answer; it is cleared at the start of
     * each doLogon.
     */
    private boolean cancelled = false;

    /**
     * True only after a failed connection test while prompting, so that the caller can offer
     * another attempt.
     */
    private boolean retry = false;

    private Throwable lastError = null;

    /** Reader of the standard input when there is no console; shared so no line is lost. */
    private BufferedReader stdin = null;

    /**
     * @param prompt true to ask on the console for what the properties do not give
     */
    public LogonConsole(boolean prompt)
    {
        this.prompt = prompt;
    }

    public boolean isCancelled()
    {
        return cancelled;
    }

    public boolean shouldRetry()
    {
        return retry;
    }

    /**
     * @return the failure of the last logon, or null
     */
    public Throwable getLastError()
    {
        return lastError;
    }

    public ConnectionProfile doLogon(boolean testConnection, int retries, int retryDelay,
            Properties props, String profileName, boolean force)
    {
        // Cleared on every call so the flags describe only this logon attempt.
        cancelled = false;
        retry = false;
        lastError = null;
        if (props == null) {
            // The system properties become defaults, so a value given with -D is found when the
            // caller passes no properties.
            props = new Properties(System.getProperties());
        }

        // The profile named in the properties wins unless the given name is forced.
        String name = props.getProperty(Logon.PROP_PROFILE);
        // For example, if the properties name "A" and the argument names "B", "A" is used unless
        // force is true. A blank argument is always ignored.
        if (profileName != null && profileName.trim().length() > 0
                && (force || name == null || name.trim().length() == 0)) {
            name = profileName;
        }

        ConnectionProfile cp = null;
        try {
            ArrayList<ConnectionProfile> profiles;
            try {
                profiles = Logon.getExistingProfiles();
            } catch (Exception e) {
                // A listing failure does not stop the logon; with an empty list the name lookup
                // and the menu both find nothing and report that.
                SysLog.log(Log.WARNING, e, new IString(CLASS, 21301, "Could not list the connection profiles."));
                profiles = new ArrayList<ConnectionProfile>();
            }
            if (name != null && name.trim().length() > 0) {
                cp = Logon.getProfileByName(name, profiles);
                // When prompting, an unknown name is not an error; it falls through to the profile
                // menu.
                if (cp == null && !prompt) {
                    lastError = new IllegalArgumentException(ResMgr.getMessage(CLASS, 21302,
                        "There is no connection profile named \"{0}\".", name));
                    SysLog.log(Log.ERROR, lastError);
                    return null;
                }
            }
            if (cp == null) {
                if (prompt) {
                    cp = promptForProfile(profiles);
                    if (cp == null) {
                        return null;
                    }
                } else if (profiles.size() == 1) {
                    cp = profiles.get(0);
                } else {
                    lastError = new IllegalArgumentException(ResMgr.getMessage(CLASS, 21303,
                        "No connection profile was given."));
                    SysLog.log(Log.ERROR, lastError);
                    return null;
                }
            }

            // False means the user cancelled, and cancelled is already set.
            if (!setLogonValues(cp, props)) {
                return null;
            }
        } catch (Exception e) {
            lastError = e;
            SysLog.log(Log.ERROR, e, new IString(CLASS, 21304, "Logon failed."));
            return null;
        }

        // Local profiles skip the test even when a test is requested.
        if (testConnection && !cp.isLocal()) {
            if (!testConnection(cp, retries, retryDelay)) {
                retry = prompt;
                return null;
            }
        }

        try {
            PreferencesMgr.put("fiper", "Last_Connection_Profile", cp.toString());
        } catch (Throwable t) {
            // the preference only speeds up the next logon
        }
        return cp;
    }

    /**
     * Sets the logon values of the profile's server from the properties, asking for the missing
     * ones when prompting. Returns false if the user cancelled.
     */
    private boolean setLogonValues(ConnectionProfile cp, Properties props) throws IOException
    {
        ServerDescriptor sd = cp.getDescriptor();
        if (sd == null) {
            return true;
        }
        // Each property is looked up in the properties under Logon.PROP_PREFIX plus its name; a
        // value found there is used without asking, even when prompting.
        List logonProps = sd.getLogonProperties();
        for (Object o : logonProps) {
            PropertyInfo pi = (PropertyInfo) o;
            String val = props.getProperty(Logon.PROP_PREFIX + pi.getName());
            if (val == null && prompt) {
                // The prompt offers the property's current value if it has one, else its default.
                // ask returns that value on an empty reply, but not for secret properties.
                val = ask(pi.toString(), pi.getValue() != null ? pi.getValue() : pi.getDefaultValue(),
                    pi.isSecret());
                if (val == null) {
                    cancelled = true;
                    return false;
                }
            }
            if (val != null) {
                pi.setValue(val);
            }
        }
        return true;
    }

    /**
     * Tries the connection to the profile's server, with the given number of retries.
     */
    private boolean testConnection(ConnectionProfile cp, int retries, int retryDelay)
    {
        // Makes retries + 1 attempts, and at least one when retries is negative. For example,
        // retries 2 and retryDelay 5 give up to three attempts, with a 5-second sleep before the
        // second and the third.
        for (int attempt = 0; attempt <= Math.max(0, retries); attempt++) {
            if (attempt > 0 && retryDelay > 0) {
                try {
                    Thread.sleep(retryDelay * 1000L);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that sleep cleared, so that the caller can still
                    // see it.
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            try {
                SysFiper.initConnection(cp);
                if (SysPSE.getPSE().isAvailable()) {
                    return true;
                }
                lastError = new IllegalStateException(ResMgr.getMessage(CLASS, 21305,
                    "The server of connection profile \"{0}\" is not available.", cp.toString()));
            } catch (Throwable t) {
                lastError = t;
            }
            // Logged once per failed attempt; lastError keeps only the most recent failure.
            SysLog.log(Log.ERROR, lastError, new IString(CLASS, 21306,
                "Connection test of profile \"{0}\" failed.", cp.toString()));
        }
        return false;
    }

    /**
     * Lists the profiles on the console and reads the choice. Returns null if cancelled.
     */
    private ConnectionProfile promptForProfile(ArrayList<ConnectionProfile> profiles) throws IOException
    {
        PrintStream out = System.out;
        if (profiles.isEmpty()) {
            lastError = new IllegalStateException(ResMgr.getMessage(CLASS, 21307,
                "No connection profiles were found."));
            out.println(lastError.getMessage());
            return null;
        }
        out.println(ResMgr.getMessage(CLASS, 21308, "Connection profiles:"));
        for (int i = 0; i < profiles.size(); i++) {
            out.println("  " + (i + 1) + ") " + profiles.get(i));
        }
        while (true) {
            // ask turns a bare Enter into the default "1", so only the end of input or an answer
            // of only spaces cancels. A non-number or an out-of-range number asks again.
            String answer = ask(ResMgr.getMessage(CLASS, 21309, "Profile number"), "1", false);
            if (answer == null || answer.trim().length() == 0) {
                cancelled = true;
                return null;
            }
            try {
                int idx = Integer.parseInt(answer.trim());
                if (idx >= 1 && idx <= profiles.size()) {
                    return profiles.get(idx - 1);
                }
            } catch (NumberFormatException e) {
                // ask again
            }
        }
    }

    /**
     * Reads one value from the console; null at the end of the input.
     */
    private String ask(String label, String defaultValue, boolean secret) throws IOException
    {
        Console console = System.console();
        // The default appears in brackets only for values that are not secret.
        String text = label + ((defaultValue != null && !secret) ? " [" + defaultValue + "]" : "") + ": ";
        String val;
        if (console != null) {
            if (secret) {
                // readPassword does not echo the typed characters, and it returns null at the end
                // of input.
                char[] pw = console.readPassword("%s", text);
                val = (pw == null) ? null : new String(pw);
            } else {
                val = console.readLine("%s", text);
            }
        } else {
            System.out.print(text);
            System.out.flush();
            // Created once and kept: a new BufferedReader on each call could lose input that an
            // earlier reader had already buffered.
            if (stdin == null) {
                stdin = new BufferedReader(new InputStreamReader(System.in));
            }
            val = stdin.readLine();
        }
        // An empty reply takes the default, except for secrets, which stay empty.
        if (val != null && val.length() == 0 && defaultValue != null && !secret) {
            val = defaultValue;
        }
        return val;
    }
}
