package com.elranex.sdk.server;

import com.elranex.common.SDKUtils;
import com.elranex.common.Util;
import com.elranex.common.encode.EncodingException;
import com.elranex.common.encode.Encrypt;
import com.elranex.common.gui.FailedLogonDialog;
import com.elranex.common.gui.ui.ElranexLookAndFeel;
import com.elranex.common.i18n.IString;
import com.elranex.common.io.IOUtil;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.preferences.PreferencesMgr;
import com.elranex.sdk.pse.LogonFailedException;
import com.elranex.sdk.pse.SysFiper;
import com.elranex.sdk.pse.SysPSE;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.system.sdk.server.LogonConsole;
import com.elranex.system.sdk.server.LogonController;
import com.elranex.system.sdk.server.LogonGUI;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.JFrame;

/**
 * Standard logic for the Simulia GUI logon/connect process
 */
public class Logon
{

    //
    // *	Constants
    // *****************************************************************************

    private static final transient Class<Logon> CLASS = Logon.class;

    /**
     * Prompt the user with a logon dialog.
     */
    public static final int PROMPTMODE_GUI = 0;

    /**
     * Prompt the user at the console.
     */
    public static final int PROMPTMODE_CONSOLE = 1;

    /**
     * LibServer config property that specifies the name to use for the logon
     * profile.
     */
    public static final String PROP_PROFILE = "fiper.logon.profile";

    /**
     * "no" or "false", ignoring case, turns prompting off and forces console mode. When the
     * property is missing, the default is off only after allowNoPromptLogon.
     */
    public static final String PROP_PROMPT = "fiper.logon.prompt";

    /**
     * doLogon reads the password at PROP_PREFIX + "pw" and the "secured" flag at PROP_PREFIX +
     * "secured".
     */
    public static final String PROP_PREFIX = "fiper.logon.prop.";

    /**
     * Accepted values are "console" and "gui", ignoring case; any other value logs a warning and
     * keeps the current mode.
     */
    public static final String PROP_PROMPTMODE = "fiper.logon.mode";

    public static final String PROP_PROFILETYPE = "fiper.logon.type";

    /**
     * Prefix marking an encoded password in the logon properties. A password
     * carrying this prefix is decoded before it is used; other logon
     * properties are used as is.
     */
    public static final String ENCODED_PW_PREFIX = "$decode$";

    /**
     * Exit code used when a failed logon should be retried.
     */
    public static final int RETRY_EXIT_CODE = 49;

    public static final int RESTART_EXIT_CODE = 42;

    public static final String RESTART_JVM_OUTPUT = "Restart_Exit_Code_42";

    //
    // *	Members
    // *****************************************************************************

    /**
     * Prompt Mode; Valid values are PROMPTMODE_CONSOLE and PROMPTMODE_GUI
     */
    private int promptMode = PROMPTMODE_GUI;

    /**
     * Test Connection on GUI if true
     */
    private boolean testConnection = true;

    /**
     * Number of retries to attempt in Case of connection failure
     */
    private int retries = 2;

    private int retryDelay = 0;

    /**
     * Unless setLogonProperties is called, this is the system properties object itself. Before
     * doLogon writes a decoded password, it replaces this with a copy layered over the system
     * properties, so later setProperty calls in that doLogon go into the copy.
     */
    private Properties logonProperties = System.getProperties();

    private ConnectionProfile connectionProfile = null;

    private LogonController controller = null;

    /**
     * Parent <code>AWT</code> frame for dialog boxes.
     */
    private Frame parent;

    /**
     * <code>true</code> if a promptless logon may be attempted,
     * <code>false</code> otherwise. Default is <code>false</code>.
     */
    private boolean allowNoPrompt = false;

    /**
     * <code>false</code> when logging on without prompting the user.
     */
    private boolean prompt = true;

    /**
     * Shared by all instances and set only after Util.initialize succeeds.
     */
    private static boolean initialized = false;

    //
    // *	Constructors & initialization
    // *****************************************************************************

    /**
     * Constructor for standard SIMULIA ACS usage. Retries up to 2 times using a
     * dialog box prompt, property file values
     */
    public Logon()
    {
    }

    /**
     * Constuctor for standard Simulia ACS connect using a dialog box prompt,
     * property file values
     *
     * @param parent <code>AWT</code> frame to set as dialog parent.
     */
    public Logon(Frame parent)
    {
        this.parent = parent;
    }

    /**
     * Creates a logon that uses the given properties on top of the system
     * properties.
     * 
     * @param properties Properties
     */
    public Logon(Properties properties)
    {
        setLogonProperties(properties);
    }

    //
    // *	Methods and functions
    // *****************************************************************************

    /**
     * Instructs that a no prompt logon, i.e. automatic logon, should be
     * attempted.
     */
    public void allowNoPromptLogon()
    {
        allowNoPrompt = true;
    }

    /**
     * @param promptMode The promptMode to set.
     */
    public void setPromptMode(int promptMode)
    {
        this.promptMode = promptMode;
    }

    /**
     * @param testConnection The testConnection to set.
     */
    public void setTestConnection(boolean testConnection)
    {
        this.testConnection = testConnection;
    }

    /**
     * @param retries The retries to set.
     */
    public void setRetries(int retries)
    {
        this.retries = retries;
    }

    /**
     * @param retryDelay The retryDelay to set.
     */
    public void setRetryDelay(int retryDelay)
    {
        this.retryDelay = retryDelay;
    }

    /**
     * @param properties The logonProperties to set as a SHALLOW copy, adding in
     * the system properties to the copy. This means that changes to this object
     * will not affect the system properties, but changes to the system
     * properties WILL affect the values found in this object.
     */
    public void setLogonProperties(Properties properties)
    {
        // The system properties become defaults, not entries. getProperty falls back to them,
        // while putAll copies only the given entries, and a null argument throws from putAll.
        logonProperties = new Properties(System.getProperties());
        logonProperties.putAll(properties);
    }

    /**
     * @return Returns the connectionProfile.
     */
    public ConnectionProfile getConnectionProfile()
    {
        return connectionProfile;
    }
    
    /**
     * Indicates wether logon succeeded and populated the connection profile or
     * failed i.e. profile is null.
     * <p>
     * Note: You should use the isCancelled() to reliably know wether user has cancelled.
     * 
     * @return <code>true</code> if logon succeeded, <code>false</code> otherwise.
     */
    public boolean isLogonSucessfull() {
        // connectionProfile is assigned only at the controller call in doLogon, so an early return
        // there keeps any profile from an earlier call.
        if(connectionProfile == null) {
            return false;
        }
        return true;
    }

    /**
     * Perform logon using the logon properties of this instance.
     * <p>
     * Once doLogon is called, the connectionProfile member will contain the
     * ConnectionProfile object if loggon was successful, and the isCancelled()
     * method can be used to inquire if the user clicked Cancel.
     */
    public void doLogon()
    {
        doLogon(null, true);
    }

    public void doLogon(String profileName)
    {
        doLogon(profileName, true);
    }

    /**
     * Perform logon using the logon properties of this instance.
     * <p>
     * Once doLogon is called, the connectionProfile member will contain the
     * ConnectionProfile object if loggon was successful, and the isCancelled()
     * method can be used to inquire if the user clicked Cancel.
     *
     * @param profileName the name of the connection profile that should be chosen automatically; this parameter
     * overides any previous profile specification
     * @param force should a supplied promptless profile name be forced?
     */
    public void doLogon(String profileName, boolean force)
    {

        // Ensure that logonProperties object is initialized.
        if ( logonProperties == null )
            logonProperties = new Properties(System.getProperties());

        // Handle decoding of password here. The password is decoded if it
        // carries the encoded prefix or if the "secured" property is set.

        String pwKey = PROP_PREFIX + "pw"; // fiper.logon.prop.pw
        String pw = logonProperties.getProperty(pwKey);
        if ( pw != null )
        {
            // get value of "secured" property, but don't consume it; default is "false"
            boolean secured = Boolean.parseBoolean(logonProperties.getProperty(PROP_PREFIX + "secured", "false"));

            // A prefixed password is always decoded, whatever "secured" says. Without the prefix
            // it is decoded only when "secured" parses as true. For example, "$decode$abc" decodes
            // "abc", while "abc" with "secured" unset is kept unchanged.
            boolean pwIsEncrypted = pw.startsWith(ENCODED_PW_PREFIX);
            if ( pwIsEncrypted )
            {
                // If the prefix IS present, strip it out and set the secured property to true.
                pw = pw.substring(ENCODED_PW_PREFIX.length());
                secured = true;
            }
            
            if ( secured )
            {
                if ( logonProperties == System.getProperties() )
                    logonProperties = new Properties(logonProperties);
                try
                {
                    logonProperties.setProperty(pwKey, Encrypt.decode(pw));
                }
                catch ( EncodingException e )
                {
                    // promptMode here is still the field value from the constructor or
                    // setPromptMode; the fiper.logon.mode property and the promptless handling are
                    // only applied further down.
                    if ( promptMode == PROMPTMODE_CONSOLE )
                    {
                        SysLog.log(Log.ERROR, e, new IString(CLASS, 67142,
                                                         " An improperly encoded password was specified. The application will terminate."));
                    }
                    else if ( promptMode == PROMPTMODE_GUI )
                    {
                        ExceptionHandler.showSystemError(null, e,
                                                         ResMgr.getMessage(CLASS, 67142,
                                                                           " An improperly encoded password was specified. The application will terminate."));
                    }

                    // Returning here leaves controller and connectionProfile as they were, so on a
                    // fresh instance isCancelled reports true and isLogonSucessfull reports false.
                    return;
                }
            }
        }

        boolean isLocalServerDefined = false;
        ConnectionProfile localServerProfile = null;
        if ( this.allowNoPrompt )
        {
            // get value of "prompt" property, but don't consume it; default is "no"
            String prompt = logonProperties.getProperty(PROP_PROMPT, "NO");
            if ( prompt.equalsIgnoreCase("no") || prompt.equalsIgnoreCase("false") )
            {
                try
                {
                    String profile = logonProperties.getProperty(PROP_PROFILE, "");
                    // Discovery runs only when no profile property is given, so a named profile
                    // never takes this promptless path.
                    if ( profile.length() < 1 )
                    {
                        // Ok they didn't specify a profile, let's see if we can find some profiles
                        ArrayList profiles = getExistingProfiles();
                        // A single discovered profile is used only if it is local. With zero or
                        // several profiles, the last used profile is taken only when the
                        // PROMPTLESS_CONNECTION preference is on and a profile's toString equals
                        // the saved name.
                        if ( profiles.size() == 1 )
                        {
                            localServerProfile = (ConnectionProfile) profiles.get(0);
                            isLocalServerDefined = localServerProfile.isLocal();
                        }
                        else
                        {
                            if ( PreferencesMgr.getBoolean("fiper", "PROMPTLESS_CONNECTION", false) )
                            {
                                // use the last connection profile, if it is still present
                                String lastProfile = 
                                    PreferencesMgr.get("fiper", 
                                                       "Last_Connection_Profile", 
                                                       null);
                                Iterator it = profiles.iterator();
                                ConnectionProfile nextProfile;
                                if ( lastProfile != null )
                                {
                                    while ( it.hasNext() )
                                    {
                                        nextProfile = (ConnectionProfile) it.next();
                                        if ( lastProfile.equals(nextProfile.toString()) )
                                        {
                                            localServerProfile = nextProfile;
                                            isLocalServerDefined = localServerProfile.isLocal();
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // If the profile it not a local server or if they
                    // supplied a profile, we do not force promptless mode.
                }
                catch ( Throwable t )
                {
                    // Any failure during discovery is logged and the logon carries on as if no
                    // local server were found.
                    SysLog.log(Log.ERROR, t);
                }
            }
        }
        
        // A local profile overrides both setPromptMode and the fiper.logon.mode property. The
        // logon then runs at the console without prompting, and the profile property is set to the
        // file the profile was loaded from.
        if ( isLocalServerDefined )
        {
            this.prompt = false;
            promptMode = PROMPTMODE_CONSOLE;
            logonProperties.setProperty(PROP_PROFILE, localServerProfile.getLoadedFrom().getAbsolutePath());
        }
        else
        {
            // Here a missing prompt property counts as "YES"; only "no" or "false", in any case,
            // turn prompting off and force the console.
            String prompt = logonProperties.getProperty(PROP_PROMPT, "YES");
            if ( prompt.equalsIgnoreCase("no") || prompt.equalsIgnoreCase("false") )
            {
                this.prompt = false;
                promptMode = PROMPTMODE_CONSOLE;
            }
            else
            {
                // This local variable shadows the field, hence this.promptMode in the branches
                // below. An unrecognized value only logs a warning and keeps the current mode.
                String promptMode = logonProperties.getProperty(PROP_PROMPTMODE);
                if ( promptMode != null )
                { // don't consume
                    if ( promptMode.equalsIgnoreCase("console") )
                    {
                        this.promptMode = PROMPTMODE_CONSOLE;
                    }
                    else
                    {
                        if ( promptMode.equalsIgnoreCase("gui") )
                        {
                            this.promptMode = PROMPTMODE_GUI;
                        }
                        else
                        {
                            SysLog.logWarn(new IString(CLASS,
                                                       89892,
                                                       "Logon property \"{0}\" is \"{1}\".  Must be CONSOLE or GUI.",
                                                       PROP_PROMPTMODE,
                                                       promptMode));
                        }
                    }
                }
            }
        }
        
        // The flag is static, so Util.initialize runs once per JVM across all Logon instances.
        // After a failure the flag stays false and the next doLogon tries again.
        if ( initialized == false )
        {
            // Perform one time initialization
            try
            {
                Util.initialize();
                initialized = true;
            }
            catch ( Throwable t )
            {
                // Unlike the password check above, this check sees the prompt mode as resolved
                // from the properties.
                if ( promptMode == PROMPTMODE_CONSOLE )
                {
                    SysLog.log(Log.ERROR, t, new IString(CLASS, 19190,
                                                     "Unable to load and initialize esicommon library. The application will terminate."));
                }
                else if ( promptMode == PROMPTMODE_GUI )
                {
                    ExceptionHandler.showSystemError(null, t,
                                                     ResMgr.getMessage(CLASS, 49306,
                                                                       " Unable to load and initialize esicommon library. The application will terminate."));
                }

                return;
            }
        }
        
        // Create the Logon experience
        switch ( promptMode )
        {
            case PROMPTMODE_CONSOLE:
                SysLog.logDebug("Using CONSOLE prompt mode.");
                controller = new LogonConsole(prompt);
                break;
            case PROMPTMODE_GUI:
                try
                {
                    SysLog.logDebug("Using GUI prompt mode.");
                    ElranexLookAndFeel.initLookAndFeel();
                }
                catch ( Exception e )
                {
                    // ignored; the default look and feel is used
                }
                controller = new LogonGUI(parent);
                break;
            default:
                break;
        }

        SysLog.logDebug("Invoking logon controller.");
        // suppress all output from establishing a connection
        // any errors will be thrown
        PrintStream oldErr = System.err;
        // System.err is JVM-wide, so while the controller runs, stderr output from every thread is
        // discarded, not just output from this logon. The old stream is saved first and restored
        // in the finally block even when the controller throws.
        System.setErr(new PrintStream(new OutputStream()
        {
            @Override
            public void write(int b) throws IOException
            {
                // do nothing
            }
        }));
        try
        {
            // The profile name and force flag are passed through unchanged; doLogon() and
            // doLogon(String) pass force as true.
            connectionProfile = controller.doLogon(testConnection, retries, retryDelay, logonProperties, profileName, force);
        }
        finally
        {
            System.setErr(oldErr);
        }
    }

    /**
     * If no logon controller was created, the logon counts as cancelled.
     * @return true if user canceled logon dialog.
     */
    public boolean isCancelled()
    {

        // This also covers a doLogon on a fresh instance that returned early on a badly encoded
        // password or a failed library initialization.
        if ( controller == null )
        {
            return true;
        }

        return controller.isCancelled();
    }
    
    /**
     * Tells whether a failed logon might benefit from one more try.
     * @return false if the logon is connected, is cancelled or was done without
     * prompting; true means the logon failed for some other reason,
     * e.g. Invalid credential, server down etc..
     */
    public boolean needsRetry() {
        // A connected logon is never retried, even if the controller also reports it as cancelled.
        if(isLogonSucessfull()) {
            return false;
        }
        if(isCancelled()) {
            return false;
        }
        // prompt is only ever cleared by doLogon and never set back to true, so after one
        // promptless run this instance stays promptless.
        if(!prompt) { // no retry for a logon without prompting
            return false;
        }
        return true;
    }
    
    /**
     * Retrieves the value of the retry property.
     * @return boolean <code>true</code> if the control used for logon let the 
     * possibility of retrying the operation, <code>false</code> otherwise.
     */
    public boolean shouldRetry(){
        // With no controller, for example after an early return from doLogon, there is nothing to
        // retry.
        if ( controller == null ) { 
            return false;
        }
        return controller.shouldRetry();
    }

    /**
     * Logs on in standalone mode using the standalone connection profile.
     *
     * @return the Logon that was performed
     * @throws LogonFailedException if the standalone logon fails or is cancelled
     */
    public static Logon initStandalone() throws LogonFailedException
    {
        return initStandalone(null);
    }

    /**
     * Logs on in standalone mode using the standalone connection profile.
     * @param profileName name of profile; not used
     * @return the Logon that was performed
     * @throws LogonFailedException if the standalone logon fails or is cancelled
     */
    public static Logon initStandalone(String profileName) throws LogonFailedException
    {
        Properties propObj = new Properties();
        SysFiper.getFiperConfig().loadPropertiesFromJVM();
        // In standalone mode we always default to building the ServerDef from
        // a connection profile. Otherwise this won't work.
        // get installation directory
        File installDir = SysFiper.getFiperConfig().getFiperHome();
        // getFiperHome is read after loadPropertiesFromJVM, so a JVM setting takes precedence and
        // FIPER_HOME is only the fallback.
        if ( installDir == null )
        {
            // not available in JVM params, try env variable
            final String envHome = System.getenv( "FIPER_HOME" );
            if ( envHome == null )
            {
                throw new LogonFailedException(new IString(CLASS, 97437,
                                                           "Installation directory not found in JVM properties (fiper.system.esihome) nor environment variable (FIPER_HOME)."));
            }
            // env val found, set new property
            SysFiper.getFiperConfig().setProperty( "fiper.system.esihome", envHome );
            // The environment value is also stored in the config as fiper.system.esihome before it
            // is used.
            installDir = new File( envHome );
        }
        // A directory counts as an installation only if it contains the file sdk/sdk.jar.
        if ( !installDir.isDirectory() ||
            !( new File( installDir, "sdk/sdk.jar" ) ).isFile() )
        {
            throw new LogonFailedException(new IString(CLASS, 48319,
                                                       "The directory specified as FIPER_HOME ({0})does not appear to be a proper installation directory",
                                                       installDir.getAbsolutePath()));
        }
        // load standalone profile
        File standaloneCPR = new File(installDir, "standalone.cpr");

        // standalone.cpr must exist even when a "profile" config property names a different file;
        // that other file is not checked here.
        if ( !standaloneCPR.exists() )
        {
            throw new LogonFailedException(new IString(CLASS, 73405,
                                                       "standalone.cpr file not found in installation directory \"{0}\"",
                                                       installDir.getAbsolutePath()));
        }

        // Allow the profile to be specified for standalone mode
        String profile = SysFiper.getFiperConfig().getProperty("profile", standaloneCPR.getAbsolutePath());
        propObj.setProperty(PROP_PROFILE, profile);

        // since we're standalone, prevent displaying a dialog to the user to
        // get logon info
        propObj.setProperty(Logon.PROP_PROMPT, "NO");
        // it's standalone, so use the commandline
        propObj.setProperty(Logon.PROP_PROMPTMODE, "CONSOLE");
        // Disable Retry
        Logon logon = new Logon(propObj);
        // With no retries and no prompt, a single failed attempt ends in LogonFailedException.
        logon.setRetries(0);
        logon.doLogon();
        ConnectionProfile connectionProfile = logon.getConnectionProfile();
        if ( connectionProfile != null )
        {
            try
            {
                SysFiper.defaultInit(connectionProfile);
                // Standalone uses notification mode 2 with no parent frame; logonFiper and
                // initLogon use mode 1, and only when a parent is given.
                SysFiper.setConnectionNotificationMode(2, null);
            }
            catch ( Throwable t )
            {
                throw new LogonFailedException(t, new IString(CLASS, 55803, "Standalone initialization failed"));
            }
        }
        else
        {
            throw new LogonFailedException(new IString(CLASS, 92865, "Fiper Login cancelled or failed."));
        }

        return logon;
    }

    /**
     * Standard GUI client logon method. Exits on failure.
     * @param parent Frame that the logon dialog should treat as its parent frame
     * @param profileName name of profile, this is not necessarily filename of profile
     */
    public static void logonFiper(Frame parent, String profileName)
    {
        SysFiper.getFiperConfig().loadPropertiesFromJVM();
        Logon logon = new Logon(parent);
        logon.allowNoPromptLogon();
        // GUI logons get three retries, against the default of two and none for standalone.
        logon.setRetries(3);
        logon.doLogon(profileName); // normal and promptless mode
        ConnectionProfile cp = logon.getConnectionProfile();
        // The exit status is 0 when cancelled, RETRY_EXIT_CODE (49) when another attempt may help,
        // and 1 otherwise. Preferences are saved before 49 and 1 but not before 0.
        if ( cp == null )
        {
            // failed or canceled
            if ( logon.isCancelled() )
            {
                System.exit(0); // normal exit
            }
            else if ( logon.needsRetry() )
            {
                PreferencesMgr.savePreferences();
                System.exit( RETRY_EXIT_CODE );
            }
            else
            {
                // save the last captured preferences before exiting,
                // they are loaded in the next run.
                PreferencesMgr.savePreferences();
                System.exit( 1 );
            }
        }
        else
        {
            // check build level against ACS server
            try
            {
                SysFiper.defaultInit(cp);
                // The build-level check applies only to a non-local PSE. A failed check exits with
                // status 1 without showing FailedLogonDialog.
                if ( !SysPSE.getPSE().isLocal() && !SDKUtils.verifyACSBuildLevel(parent) )
                {
                    System.exit(1);
                }
                if ( parent != null )
                {
                    SysFiper.setConnectionNotificationMode(1, parent);
                }
            }
            catch ( Throwable t )
            {
                FailedLogonDialog.show(parent, t);

                System.exit(1);
            }
        }
    }

    /**
     * @param parent <code>JFrame</code> that should be used as dialog box
     * parent.
     * @throws LogonFailedException if the logon or configuration fails
     * @return the <code>Logon</code>, or <code>null</code> if cancelled
     */
    @Deprecated
    public static Logon initLogon(JFrame parent) throws LogonFailedException
    {
    	return initLogon(parent, null);
    }
    
    /**
     * @param parent <code>JFrame</code> that should be used as dialog box
     * parent.
     * @param profileName name of profile, this is not necessarily filename of profile
     * @throws LogonFailedException if the logon or configuration fails
     * @return the <code>Logon</code>, or <code>null</code> if cancelled
     */
    @Deprecated
    public static Logon initLogon(JFrame parent, String profileName) throws LogonFailedException
    {
        // Neither parent nor profileName reaches this logon; it runs with default settings and the
        // system properties. Each retry starts a fresh Logon through initLogon(parent).
        Logon logon = new Logon();
        logon.doLogon(); // should be completed by now
        if ( !logon.isLogonSucessfull() )
        {
            if ( logon.isCancelled() )
            {
                return null;
            }
            else
            {
                if ( logon.needsRetry() )
                {
                    // just launch logon window again
                    return initLogon(parent);
                }
                else
                { // error
                    throw new LogonFailedException(new IString(CLASS, 59280, "Fiper Login failed."));
                }
            }
        }
        else
        {
            ConnectionProfile cp = logon.getConnectionProfile();
            if ( cp != null )
            {
                try
                {
                    SysFiper.defaultInit(cp);
                    if ( parent != null )
                    {
                        SysFiper.setConnectionNotificationMode(1,
                                                               parent);
                    }
                }
                catch ( IException e )
                {
                    throw new LogonFailedException(e,
                                                   new IString(CLASS, 98609, "{0} configuration failed",
                                                               "SIMULIA Execution Engine"));
                }
            }
            else
            {
                throw new LogonFailedException(new IString(CLASS, 92865, "Fiper Login cancelled or failed."));
            }
        }

        return logon;
    }

    /**
     * Looks up the named ConnectionProfile in the list of loaded profiles and returns it if found.
     * @param name name of the ConnectionProfile to search for
     * @param profiles list of profiles to search through
     * @return the ConnectionProfile with the given name, or null if not found or not unique
     * @throws Exception if an absolute profile path is missing, a directory, unreadable
     * or of an invalid server type
     */
    static public ConnectionProfile getProfileByName(String name, ArrayList<ConnectionProfile> profiles) throws Exception {
        if (name == null || name.trim().length() == 0) {
            return null;
        }
        // We want to check if this is an absolute profile, i.e. full path
        ConnectionProfile connProfile = null;
        // An absolute path must name an existing, readable, non-directory file, or IException is
        // thrown. A match among loaded profiles uses File.equals on the path, so the same file
        // reached by another path is loaded again.
        File profileFile = new File(name);
        // Only want to check for full path, if it is only a relative path then we ignore 
        // because this mean it is looking of a profile name within the matrix of profiles 
        // loaded from our default path.
        if (profileFile.isAbsolute()) {

            // Check if profile actually exists
            if (!profileFile.exists()) {
                throw new IException(new IString(CLASS, 1347, "There is no connection profile named \"{0}\".", name));
            }
            // Check if this is a directory
            if (profileFile.isDirectory()) {
                throw new IException(new IString(CLASS, 24754, "The file \"{0}\" is a directory.", name));
            }
            // Lets check to make sure we have permission to read the file
            if (!profileFile.canRead()) {
                throw new IException(new IString(CLASS, 64825, "The connection profile named \"{0}\" is not readable.", name));
            }
            // Lets check if we have already loaded a profile with this filename, if so we return that and don't
            // look any further.
            for (ConnectionProfile cp : profiles) {
                if ( cp.getLoadedFrom().equals( profileFile ) ) {
                    return cp;
                }
            }
            // We didn't find an already loaded profile file, so we load this specific one.
            ConnectionProfile found = new ConnectionProfile(profileFile);
            // Final check of server type
            if ( validateProfileServerType(found)) {
                // A newly loaded file is appended to the caller's list, so later lookups in that
                // list find it. A file whose server type does not match is not added and raises
                // IException.
                profiles.add(found);
                return found;
            } 
            throw new IException(new IString(CLASS, 61014, "The connection profile named \"{0}\" specified an invalid server type.", name));
        }
        // A relative name ending in .cpr, in any case, is matched by file name only. For
        // "sub/Prod.cpr", any loaded profile whose file is named "prod.CPR" matches, whatever its
        // directory. Otherwise "Prod.cpr" is looked for in user.dir with "sub" dropped, and the
        // absolute branch then throws if it is not there.
        if ( name.toUpperCase().endsWith(".CPR") ) {
            String findName = profileFile.getName();
            for(ConnectionProfile cp : profiles) {
                if ( cp.getLoadedFrom().getName().equalsIgnoreCase(findName)) {
                    return cp;
                }
            }
            // Now lets try to bring it up now we are trying relative to our current working directory
            String workingDir = System.getProperty("user.dir");
            File workingDirProfile = new File(workingDir, findName);
            return getProfileByName(workingDirProfile.getAbsolutePath(), profiles);
        }
        
        // The "name" passed in might not be the filename but the full name
        // stored in a profile, or a part of it.
        int count = 0;
        // Other names are matched against toString, ignoring case. An exact match returns at once;
        // otherwise exactly one substring match is required. With "Prod A" and "Prod B" loaded,
        // "prod a" returns the first, "prod" matches both and returns null, and "xyz" returns
        // null.
        String findName = name.toUpperCase();
        
        for(ConnectionProfile cp : profiles) {
            String profileName = cp.toString().toUpperCase();
            if ( profileName.equals(findName)) {
                // We don't need to look any further
                return cp;
            }
            if ( profileName.indexOf(findName) >= 0 ) {
                count++;
                connProfile = cp;
            }
        }
        // We have only one match so take it
        if (count == 1) {
            return connProfile;
        }       
        return null;
    }
    
    /**
     * Returns an ArrayList of the loaded ConnectionProfiles.
     * @return an ArrayList of the loaded ConnectionProfiles.
     * @throws Exception if an error occurs
     */
    public static ArrayList<ConnectionProfile> getExistingProfiles() throws Exception
    {
        ArrayList<String> profilePaths = new ArrayList<String>(3);
        // Profiles are searched in fiper.system.esihome, taken from the system properties, and in
        // the user home directory. An empty or unset value skips that directory.
        String esiHome = System.getProperty( "fiper.system.esihome" );
        if(esiHome != null && esiHome.length() > 0) {
            profilePaths.add(esiHome);
        }
        
        String userHomeFolder = IOUtil.getUserHomeDirectoryName();
        if ( userHomeFolder.length() > 0 )
        {
            profilePaths.add(userHomeFolder);
        }

        // List the cpr files found in the installation and user home directories
        File[] cprList = IOUtil.listFiles(profilePaths, 
                                          new CPRFilenameFilter());
        ArrayList<ConnectionProfile> existingProfiles = new ArrayList<ConnectionProfile>();
        // Now we read each file we find.
        if (cprList != null)
        {
            for (int h = 0; h < cprList.length; h++)
            {
                try 
                {
                    Properties pushCPR = new Properties();

                    FileInputStream fis = new FileInputStream(cprList[h]);

                    try
                    {
                        pushCPR.load(fis);
                    }
                    finally
                    {
                        fis.close();
                    }

                    String tempStr = pushCPR.getProperty("Sys_ProfileDescription");
                    String libraryType = pushCPR.getProperty("Sys_LibraryType");

                    // A file lacking either Sys_ProfileDescription or Sys_LibraryType is logged at
                    // level 1 and skipped, not treated as an error.
                    if (tempStr == null || libraryType == null)
                    { 
                        SysLog.log(Log.INFO,
                                   new IString(CLASS,
                                               85993,
                                               "Did not load the empty connection profile {0}",
                                               cprList[h]));
                        // NOTE: do not add to the drop down yet.
                        continue;
                    }
                    // Now we created our ConnectionProfile
                    ConnectionProfile profile = new ConnectionProfile(cprList[h]);
                    // Final check of server type
                    if ( validateProfileServerType(profile)) {
                        // Profiles of a non-matching server type are dropped here without any log
                        // entry.
                        existingProfiles.add(profile);
                    } 
                } 
                catch (IException smce) 
                {
                    // Log the error and continue with the next profile
                    SysLog.log(Log.WARNING,
                               new IString(CLASS,
                                           55118,
                                           "Failed to load connection profile {0}: {1}",
                                           cprList[h],
                                           smce.getMessage()));
                    continue;
                }
                catch (Exception e)
                {
                    // Any other exception, such as an IOException while reading, aborts the whole
                    // scan, and no list is returned.
                    throw new IException(new IString(CLASS,
                                                         55118,
                                                         "Failed to load connection profile {0}: {1}",
                                                         cprList[h],
                                                         e.getMessage()));
                }
            }
        }
        return existingProfiles;
    }
    
    /**
     * Checks if the server support directory for the profile matches the current server type property
     * @param profile profile to evaluate
     * @return <code>false</code> if the server type property is set and does not match the the 
     * server support directory of the profile, <code>true</code> otherwise.
     */
    private static boolean validateProfileServerType(ConnectionProfile profile) {
        // The server type comes from the system property fiper.server.type, not from the logon
        // properties.
        String defaultType = System.getProperty("fiper.server.type");
        // no server type or "All": accept every profile
        if ( defaultType == null || defaultType.equalsIgnoreCase("All") ) {
            return true;
        }
        // named type, accept profiles that specify the same server type or none
        String configServerSupportDir = profile.getServerSupportDir();
        // The support directory is compared case-sensitively, and an empty one matches any type.
        // With type "X", profiles with "X" or "" pass, while "x" is rejected.
        if ( configServerSupportDir.equals( defaultType ) ||
             configServerSupportDir.equals( "" ) )
        {
            return true;
        }
        return false;
    }
    
    /**
     * Name filter used to identify valid connection profiles.
     * <p>
     * Only files with a .cpr extension are recognized by the filter.
     * <p>
     * The filter is only used by {@link com.elranex.sdk.server.Logon#getExistingProfiles()}
     * method.
     *
     */
    private static final class CPRFilenameFilter implements FilenameFilter {

        @Override
        public boolean accept(File inDir, String inName) {
            
            // The extension test ignores case, so "a.cpr" and "A.CPR" both pass, while "a.cpr.bak"
            // does not.
            return (inName.toUpperCase().endsWith(".CPR")); //$NON-NLS-1$
        }
    }    
}
