package com.elranex.sdk.vars;

import com.elranex.common.SystemViewerControl;
import com.elranex.common.Util;
import com.elranex.common.gui.DelayedStatus;
import com.elranex.common.i18n.IString;
import com.elranex.common.io.IOUtil;
import com.elranex.common.preferences.ExtensionCommand;
import com.elranex.common.preferences.FilePath;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.preferences.PreferencesMgr;
import com.elranex.sdk.pse.SysPSE;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.runtime.SysRuntime;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Static utility methods useful for manipulating or accessing FIPER file
 * resources and doing symbolic substitution within file names.
 * 
 * @see VariableUtil
 */
@SuppressWarnings("unchecked")
public class FileUtil
{
    /** Constant for internal class ID. */
    private final static transient Class CLASS = FileUtil.class;

    /** Map of user-defined root dir names to absolute paths. */
    private static HashMap<String, String> rootNameMap = null;

    /** Map of user-defined extension to launch command. */
    private static HashMap<String, String> extToCmdMap = null;

    /** Symbolic substitution start delimiter character. */
    public static final char SUB_START = '{';

    /** Symbolic substitution end delimiter character. */
    public static final char SUB_END = '}';

    /** Parameter value substitution prefix. */
    public static final String SUB_PARAM = "var ";

    /** User ID substitution string. */
    public static final String SUB_USER = SUB_START + "user" + SUB_END;

    /** Workitem ID substitution string (used in fully resolved cases). */
    public static final String SUB_WORK_ID = SUB_START + "workid" + SUB_END;

    /** Job ID substitution string (used in fully resolved cases). */
    public static final String SUB_JOB_ID = SUB_START + "jobid" + SUB_END;

    /** Root directory symbolic prefix used to resolve root directories. */
    public static final String SUB_ROOT = "root ";

    /**
     * User model top-level directory prefix symbol for specifying resource
     * file names relative to the model definition directory.
     */
    public static final String SUB_MODEL_DIR = SUB_START + "modeldir" + SUB_END;

    /**
     * Component execution (runtime local) directory prefix symbol.
     */
    public static final String SUB_RUN_DIR = SUB_START + "rundir" + SUB_END;

    /**
     * User home directory prefix symbol for specifying resource file names
     * relative to the user home directory.
     */
    public static final String SUB_HOME_DIR = SUB_START + "homedir" + SUB_END;

    /** Used to test for the existence of a variable substitution in the name. */
    public static final String SUB_PARAM_CHECK = SUB_START + SUB_PARAM;

    /** Array of constants */
    private static final String[] LINE_ENDING_STRINGS =
    {
            "default",
            "local",
            "unix",
            "windows"
    };


    /** Static utility class; not instantiable. */
    private FileUtil() {}


    /**
     * Convenience function which calls substituteSymbolics( src, null,
     * isDefaultVersion).
     * 
     * @param src
     * @param isDefaultVersion
     * @return the substituted string value
     * @throws SubstitutionException
     */
    public static String substituteSymbolics (String src, boolean isDefaultVersion)
            throws SubstitutionException
    {
        return substituteSymbolics (src, (Collection<? extends Variable>) null,
                                    isDefaultVersion);
    }


    /**
     * Convenience function which calls substituteSymbolics( src, vc,
     * isDefaultVersion, null).
     * 
     * @param src
     * @param vc
     * @param isDefaultVersion
     * @return the substituted string value
     * @throws SubstitutionException
     */
    public static String substituteSymbolics (String src,
        Collection<? extends Variable> vc, boolean isDefaultVersion)
            throws SubstitutionException
    {
        return substituteSymbolics (src, vc, null, isDefaultVersion);
    }


    /**
     * Replaces symbolic name substitution strings with appropriate values based
     * on the model runtime environment or the given variable collection. Call
     * this method at the point where a file handle is dereferenced (i.e., Java
     * I/O streams are being opened) and the actual Java representation of a
     * file name is required.
     * 
     * @param src The text (typically a file name) where symbolic substitution
     *            strings are embedded.
     * @param vc The variable collection to use for variable symbolic
     *            substitutions. Pass null to substitute from the runtime
     *            environment context or the current component.
     * @param re The runtime environment for the collection.
     * @param isDefaultVersion If true, root directory symbols ({rundir},
     *            {modeldir}, {homedir}, {root name}) and relative paths are
     *            also resolved; otherwise they are left in place.
     * @return String value of the given name with all symbolic substitutions
     *         done.
     * @exception SubstitutionException Thrown if any symbolic names are not
     *                recognized.
     */
    public static String substituteSymbolics (String src,
            Collection<? extends Variable> vc, RuntimeEnv re,
            boolean isDefaultVersion)
        throws SubstitutionException
    {
        if (src == null)
            return src;

        // Make sure there are no unrecognized substitutions.
        try
        {
            // The runtime environment resolved here is also the one later passed to
            // substituteRootDirectory. Variables and directories therefore come from the same job.
            if (re == null)
                re = SysRuntime.getRuntimeEnv();

            // A string with no '{' needs no symbol expansion. With isDefaultVersion set and a
            // runtime environment, a plain relative path still goes through root handling.
            if (src.indexOf(SUB_START) < 0)
                return isDefaultVersion && re != null ? substituteRootDirectory(src, re) : src;

            // Variables are resolved from the given collection, otherwise from
            // the runtime context, otherwise from the current component.
            VariableCollection context = null;
            // Source of variables, in order: the given collection, then the runtime context, then
            // currentComponent. With none of them, context stays null.
            if (vc == null)
            {
                if (re != null)
                {
                    context = re.getContext();
                }
                else if (currentComponent != null)
                {
                    context = currentComponent.getParameterVarCollection();
                }
            }
            else
                context = new DefaultVariableCollection(vc);

            String wid = null;
            String jid = null;
            String uid = null;
            if (re != null)
            {
                wid = re.getWorkitemId();
                jid = re.getJobId();
                uid = re.getUserId();
            }
            // When there is no runtime user id, the PSE user id is used only if the PSE is not
            // local.
            if (uid == null  &&  ! SysPSE.getPSE().isLocal())
                uid = SysPSE.getPSE().getUserId();

            VariableUtil.SymbolicValues vals =
                new VariableUtil.SymbolicValues(context, uid, wid, jid, false);
            // Variable, user, workitem and job symbols are expanded first. Only root directory
            // prefixes may be left after this step.
            src = VariableUtil.substituteBasicSymbolics(src, vals);

            // Anything left starting with '{' must be one of the root
            // directory prefixes at the very start of the string.
            int loc = src.indexOf(SUB_START);
            // After basic substitution, the only '{' allowed is one of the root prefixes at
            // position 0. Any other remaining brace is an unknown keyword.
            if (loc == 0)
            {
                // these specific strings are resolved later by the root
                // directory substitution.
                if (src.startsWith(SUB_RUN_DIR)  ||
                    src.startsWith(SUB_MODEL_DIR)  ||
                    src.startsWith(SUB_HOME_DIR)  ||
                    src.startsWith("{" + SUB_ROOT))
                {
                    // The root prefix itself is allowed, but a second '{' later in the string is
                    // not. "{rundir}/a{b}" finds loc 10 and reports character 11.
                    loc = src.indexOf(SUB_START, 1);
                }
                else
                {
                    // loc + 1 turns the zero-based index into the one-based position shown to the
                    // user.
                    throw new SubstitutionException(new IString(CLASS, 21002,
                            "Substitution starting at character {0,number} is "+
                            "not a recognized substitution keyword in \"{1}\".",
                            new Integer(loc + 1), src));
                }
            }
            if (loc > 0)
            {
                throw new SubstitutionException(new IString(CLASS, 21002,
                        "Substitution starting at character {0,number} is not a "+
                        "recognized substitution keyword in \"{1}\".",
                         new Integer(loc + 1), src));
            }
        }
        catch (SubstitutionException se)
        {
            // Rethrown as it is, so the generic handler below does not wrap the specific keyword
            // message.
            throw se;  // Use this particular message; don't bury it.
        }
        catch (Throwable t)
        {
            // Any other failure, including in runtime or PSE lookup, surfaces as one
            // SubstitutionException that carries the cause.
            throw new SubstitutionException(t, new IString(CLASS, 55462, 
                     "Failed during symbolic substitution processing in \"{0}\".",
                     src));
        }

        // Now proceed with root substitutions.
        if (isDefaultVersion)
            src = substituteRootDirectory(src, re);
        // Root prefixes and relative paths are resolved only when isDefaultVersion is true.
        // Otherwise "{rundir}" and similar prefixes are returned still in place.
        return src;
    }


    /**
     * Apply an algorithm designed to be called when the caller is likely to be
     * about to open a local file, launch a local process, or use it in some
     * other way which the PSE or server needs to resolve to a file on the
     * execution machine (e.g., in a model component working directory).
     * Non-trival applications of this method require a non-null runtime
     * environment or a current runtime environment on the SysRuntime.
     * 
     * @param src the string that may have root directory symbols
     * @return the file
     * @throws SubstitutionException
     */
    public static String substituteRootDirectory (String src)
        throws SubstitutionException
    {
        return substituteRootDirectory (src, (RuntimeEnv) null);
    }


    /**
     * Apply an algorithm designed to be called when the caller is likely to be
     * about to open a local file, launch a local process, or use it in some
     * other way which the PSE or server needs to resolve to a file on the
     * execution machine (e.g., in a model component working directory).
     * Non-trival applications of this method require a non-null runtime
     * environment or a current runtime environment on the SysRuntime.
     * 
     * @param src the string that may have root directory symbols
     * @param re the runtime environment
     * @return the file
     */
    public static String substituteRootDirectory (String src, RuntimeEnv re)
        throws SubstitutionException
    {
        if (src == null)
            return src;

        try
        {
            // Use the passed in runtime environment, otherwise the current
            // one on the runtime interface.  If none is set, the model
            // directory comes from the current component, if any.
            File runtimeLocalDir = null;
            File modelDir = null;
            RuntimeEnv currentRE = re;

            if (currentRE == null)
                currentRE = SysRuntime.getRuntimeEnv();

            // The local directory is fetched only for {rundir} or a relative path. For absolute
            // paths and other prefixes, workingDir stays null.
            if (currentRE != null)
            {
                modelDir = currentRE.getModelDir();
                // Here {rundir} is matched without regard to case. The three-argument overload
                // matches it exactly.
                if (src.toLowerCase().startsWith(SUB_RUN_DIR))
                {
                    runtimeLocalDir = currentRE.getLocalDir();
                }
                else if (! (src.startsWith("/") ||
                            src.startsWith("\\") ||
                            (src.length() > 1 && src.charAt(1) == ':')))
                {
                    // path is relative to working dir
                    runtimeLocalDir = currentRE.getLocalDir();
                }
            }
            else
            {
                // With no runtime environment, only the model directory can be known. {rundir} and
                // relative paths then fail in the overload below.
                DtComponent comp = currentComponent;
                if (comp != null)
                {
                    DtModelManager mm = comp.getModelManager();
                    if (mm != null)
                    {
                        modelDir = mm.getModelDirectory();
                    }
                }
            }

            return substituteRootDirectory (src, runtimeLocalDir, modelDir);
        }
        catch (Throwable t)
        {
            throw new SubstitutionException(t, new IString(CLASS, 39230,
                    "Failed during root directory substitution on \"{0}\".", src));
        }
    }


    /**
     * Convenience/overloaded substitution method which also handles prefixed
     * directory strings like model directory, home directory, and user-defined
     * symbolic root directories.
     * 
     * @param src the string that may need substitutions
     * @param workingDir the working directory for the job
     * @param modelDir the base directory for the model
     * @return the substituted String
     */
    public static String substituteRootDirectory (String src, File workingDir,
                                                  File modelDir)
        throws SubstitutionException
    {
        if (src == null)
            return src;

        // Backslashes become '/' before any prefix test on non-Windows platforms. "{rundir}\a\b"
        // therefore resolves like "{rundir}/a/b", and "\x" is treated as absolute.
        if (! Util.isWindowsPlatform()  &&  src.indexOf('\\') >= 0)
            src = src.replace('\\', '/');

        try
        {
            if (src.startsWith(SUB_RUN_DIR))
            {
                if (workingDir == null)
                {
                    throw new SubstitutionException(new IString(CLASS, 94243,
                            "Cannot resolve runtime directory name substitution.  "+
                            "There is no runtime environment."));
                }
                src = substitutePrefix(src, SUB_RUN_DIR.length(), workingDir);
            }

            else if (src.startsWith(SUB_MODEL_DIR))
            {
                src = substituteModelDir(src, modelDir);
            }

            else if (src.startsWith(SUB_HOME_DIR))
            {
                src = substituteHomeDir(src);
            }

            else if (src.startsWith("{" + SUB_ROOT))
            {
                // The root syntax is "{root NAME}rest", and the first '}' ends the name.
                int end = src.indexOf("}");
                // SUB_ROOT.length() + 1 is 6, so end must be past index 6 and the name cannot be
                // empty. "{root }" also gets the missing-bracket message.
                if (end > SUB_ROOT.length() + 1)
                {
                    // Example: "{root data}/in.txt" has end 10, so the name is "data" and the rest
                    // starts at 11.
                    String symName = src.substring(SUB_ROOT.length() + 1, end);
                    String symValue = getSymbolicRoot(symName);
                    if (symValue == null)
                    {
                        throw new SymbolicRootNotFoundException(symName,
                            new IString(CLASS, 51910, 
                                "Symbolic root directory name \"{0}\" is not defined.",
                                symName));
                    }
                    // The value from getSymbolicRoot is used as a directory, and the rest of the
                    // path is attached to it.
                    src = substitutePrefix(src, end + 1, new File(symValue));
                }
                else
                {
                    throw new SubstitutionException(new IString(CLASS, 91541, 
                              "Invalid substitution syntax (missing ending bracket) in \"{0}\".",
                              src));
                }
            }

            else if (src.startsWith("/") ||
                     src.startsWith("\\") ||
                     (src.length() > 1 && src.charAt(1) == ':'))
            {
                // path is absolute
            }
            else
            {
                // path is relative to working dir
                if (workingDir != null)
                {
                    // Relative paths are joined to workingDir and made canonical, which removes
                    // "." and "..". If that fails, the absolute form is used.
                    File temp = new File(workingDir, src);
                    try
                    {
                        src = temp.getCanonicalPath();
                    }
                    catch (IOException e)
                    {
                        // If can't get cano. path, just use whatever we have
                        src = temp.getAbsolutePath();
                    }
                }
                else
                {
                    // A relative path with no working directory cannot be resolved, so it gets the
                    // same error as {rundir}.
                    throw new SubstitutionException(new IString(CLASS, 94243, 
                        "Cannot resolve runtime directory name substitution.  "+
                        "There is no runtime environment."));
                }
            }

            return src;
        }
        catch (SubstitutionException se)
        {
            throw se;
        }
        catch (Throwable t)
        {
            throw new SubstitutionException(t, new IString(CLASS, 39230,
                    "Failed during root directory substitution on \"{0}\".", 
                    src));
        }
    }


    /**
     * Replaces {modeldir} symbolic used to prefix a path along with any
     * additional path information. If no modeldir symbolic is found, the
     * original string is returned.
     * 
     * @param src The text where {modeldir} is to be replaced
     * @param modelDir the model directory
     * @return Substituted model directory String
     * @exception SubstitutionException Can not be substituted since there is no
     *                model directory.
     */
    public static String substituteModelDir (String src, File modelDir)
        throws SubstitutionException
    {
        if (src == null  ||  src.indexOf(SUB_START) < 0)
            return src;

        if (! src.startsWith(SUB_MODEL_DIR))
            return src;

        // A missing model directory is an error only when the string actually starts with
        // {modeldir}.
        if (modelDir == null)
        {
            throw new SubstitutionException(new IString(CLASS, 38122, 
                    "Cannot resolve model directory name substitution ({modeldir}).  "+
                    "Model directory is not defined."));
        }

        // If we get here, resolve it!
        try
        {
            return substitutePrefix(src, SUB_MODEL_DIR.length(), modelDir);
        }
        catch (Exception e)
        {
            throw new SubstitutionException(e, new IString(CLASS, 86125, 
                "Error substituting modeldir ({modeldir})."));
        }
    }


    /**
     * Replaces {homedir} symbolic used to prefix a path along with any
     * additional path information. If no homedir symbolic is found, the
     * original string is returned.
     * 
     * @param src The text where {homedir} is to be replaced
     * @return Substituted file object
     * @exception SubstitutionException Can not be substituted since there is no
     *                home directory.
     */
    public static String substituteHomeDir (String src)
        throws SubstitutionException
    {
        if (src == null  ||  src.indexOf(SUB_START) < 0)
            return src;

        if (! src.startsWith(SUB_HOME_DIR))
            return src;

        // The home directory must exist on disk, not just have a name.
        File homeDir = new File(IOUtil.getUserHomeDirectoryName());
        if (! homeDir.exists())
        {
            throw new SubstitutionException(new IString(CLASS, 53023, 
                    "Cannot resolve home directory name substitution ({homedir}).  "+
                    "Home directory is not defined."));
        }

        // If we get here, resolve it!
        try
        {
            // This literal has the same length as SUB_HOME_DIR.
            return substitutePrefix(src, "{homedir}".length(), homeDir);
        }
        catch (Exception e)
        {
            throw new SubstitutionException(e, new IString(CLASS, 46781, 
                "Error substituting homedir ({homedir})."));
        }
    }


    /**
     * Shared by all callers, which already know whether they are resolving
     * a root name, modeldir, rundir or homedir, and thus use a known prefix
     * length.
     * 
     * @param src
     * @param start
     * @param rootDir
     * @return the file
     * @throws IOException
     */
    private static String substitutePrefix (String src, int start, File rootDir)
        throws IOException
    {
        // Starting after the prefix, skip past any slashes.
        String rest = src.substring(start);
        // Only one leading separator is removed. "{modeldir}//a" still keeps one slash.
        if (rest.startsWith("/")  ||  rest.startsWith("\\"))
            rest = rest.substring(1);

        // Any remaining path?  If so, attach it.
        File f;
        // The rest is trimmed, so a prefix followed only by a separator or spaces resolves to
        // rootDir itself.
        rest = rest.trim();
        if (rest.length() > 0)
            f = new File(rootDir, rest);
        else
            f = rootDir;

        // Always absolute. Example: "{modeldir}/data/x.csv" with model dir "/m" gives
        // "/m/data/x.csv".
        return f.getAbsolutePath();
    }


    /**
     * Searches for var substitutions within this string and returns each
     * parameter that is substituted in.
     * 
     * @param src The string that may use parameter substitution
     * @return A collection of Strings that contains all (including duplicates)
     *         of the parameters between the form {var param}; empty if there
     *         are none.
     */
    public static Collection<String> getSubstitutedParameters (String src)
    {
        if (src == null  ||  src.indexOf(SUB_PARAM_CHECK) < 0)
            return Collections.emptySet();

        Collection<String> list = new ArrayList<String>(2);
        StringBuilder sb;
        int start;
        int end;

        // Find all instances of substitution in the name, from the last one
        // backwards, replacing each one found to prevent duplicate searches.
        while ((start = src.lastIndexOf(SUB_PARAM_CHECK)) >= 0)
        {
            // The closing brace is searched for from the start of this "{var ", not from the end
            // of the string. An unclosed last expression (end == -1) falls under the check below.
            end = src.indexOf(SUB_END, start);
            // Stopping here drops this expression and every earlier one. "{var }" still passes the
            // check and yields an empty name.
            if (end < start + SUB_PARAM_CHECK.length())
            {
                // incomplete expression.
                break;
            }

            // Because the search runs from the end, names come out in reverse order of appearance.
            // "{var a}_{var b}" gives ["b", "a"].
            list.add(src.substring(start + SUB_PARAM_CHECK.length(), end));

            // Replace param string with "0", which will guarantee every
            // substitution is unique:
            sb = new StringBuilder(src);
            // The whole "{var ...}" is replaced with "0", so lastIndexOf cannot find it again and
            // the loop ends. Example: "{var a}_{var b}" becomes "{var a}_0" after the first pass.
            sb.replace(start, end+1, "0");
            src = sb.toString();
        }

        return list;
    }


    /**
     * Searches for var substitutions within this file and returns each
     * parameter that is substituted in.
     * 
     * @param fvt The file variable object.
     * @return A collection of Strings that contains all (including duplicates)
     *         of the parameters between the form {var param} in either the
     *         local file name or the resource name.
     */
    public static Collection<String> getSubstitutedParameters (FileValueType fvt)
        throws VariableException
    {
        // Look at local file name first
        Collection<String> result = getSubstitutedParameters(fvt.getRawFileName());

        // Look at resource name next:
        DataHandler dh = fvt.getHandler();
        if (dh != null)
        {
            Collection<String> result2 =
                getSubstitutedParameters(dh.getResourceName());
            if (result2.size() > 0)
            {
                // Put these in the result
                if (result.size() == 0)
                {
                    // Only option...
                    result = result2;
                }
                else
                {
                    // Concatenate them
                    Collection<String> ar =
                        new ArrayList<String>(result.size() + result2.size());
                    ar.addAll(result);
                    ar.addAll(result2);
                    result = ar;
                }
            }
        }

        return result;
    }


    /**
     * Make sure the name used for remote resource is within the job directory
     * and safe.
     * 
     * @param sName
     * @return true if the FIPER resource name could be safely used remotely.
     */
    public static boolean isSafeResourceName(String sName)
    {
        // Empty name is always safe
        if (sName == null)
            return true;

        // Names within the workitem or run directory are safe
        if (sName.indexOf(SUB_WORK_ID) >= 0)
            return true;
        // For resource names these symbols may appear anywhere in the string. A null name is the
        // only other accepted case.
        if (sName.indexOf(SUB_RUN_DIR) >= 0)
            return true;

        return false;
    }


    /**
     * Make sure the name used for local or remote resource is not outside the
     * job directory and safe.
     * 
     * @param sName
     * @return true if the FIPER file name could be safely used locally or
     *         remotely.
     */
    public static boolean isSafeFileName(String sName)
    {
        // Empty name is always safe
        if (sName == null  ||  sName.trim().length() == 0)
            return true;

        // Anything under {rundir} is always safe
        if (sName.startsWith(SUB_RUN_DIR))
            return true;

        // Names within the workitem directory are safe
        if (sName.indexOf(SUB_WORK_ID) >= 0)
            return true;

        // Three spaces of padding let charAt(1) below work on one-character names. The trim check
        // above already rules out empty names.
        String testStr = sName + "   ";
        if (testStr.startsWith("{" + SUB_ROOT) ||
            testStr.startsWith(SUB_MODEL_DIR) ||
            testStr.startsWith(SUB_HOME_DIR))
            return false;

        // Absolute paths and drive-letter paths can reach outside the job directory, so they are
        // rejected.
        if (testStr.charAt(0) == '/')
            return false;

        if (testStr.charAt(0) == '\\')
            return false;

        // A second character of ':' is taken as a drive letter, for example "C:...".
        if (testStr.charAt(1) == ':')
            return false;

        // Parent-directory segments can lead outside the job directory.
        for (String part : sName.split("[/\\\\]"))
        {
            if (part.equals(".."))
                return false;
        }

        // Accept everything else
        return true;
    }


    /**
     * Get root directory name mapping for prefixed user variables.
     * 
     * @param rootName
     * @return the symbolic root name.
     */
    public static String getSymbolicRoot(String rootName)
    {
        // Returns null for an undefined name. The lookup is case-sensitive.
        return getRootNameMap().get(rootName);
    }


    /**
     * Set the root directory name map.
     * 
     * @param newMap
     */
    public static void setRootNameMap(HashMap<String, String> newMap)
    {
        // Let any values defined in fiper.file.root.* be overridden by the
        // entries of the given map:

        rootNameMap = new HashMap<String, String> ();

        // Start with the system properties
        addSystemProperties(rootNameMap);

        // Now add entries established by the caller
        rootNameMap.putAll(newMap);
    }


    /**
     * Set the root directory names from stored preferences variable.
     */
    public static void setRootNameMapFromPref ()
    {
        HashMap<String, String> newMap = new HashMap<String, String>();
        String rootMappings =
            PreferencesMgr.get ("Fiper_Local", "FIPER_FILE_MAPPING");

        if (rootMappings != null)
        {
            // Stored mappings are joined by "@@". Each part is restored separately.
            String[] mappings = rootMappings.split("@@");
            for (int i = 0; i < mappings.length; i++)
            {
                try
                {
                    FilePath m = FilePath.restore (mappings[i]);
                    // Incomplete entries are skipped without an error.
                    if (m.isComplete ())
                    {
                        newMap.put (m.getName (), m.getValue ());
                    }
                }
                catch (Throwable t)
                {
                    // A bad entry is only printed, so the remaining mappings still load.
                    t.printStackTrace ();
                }
            }
        }

        // setRootNameMap rebuilds the map from system properties first and then applies these
        // entries. Preference values win on duplicate names, and removed entries disappear.
        setRootNameMap(newMap);
    }


    /**
     * @return the map of user-defined root dir names to absolute paths.
     */
    public static HashMap<String, String> getRootNameMap()
    {
        // Loaded from preferences once, on first use. Later preference changes take effect only
        // through setRootNameMap or setRootNameMapFromPref.
        if (rootNameMap == null)
        {
            setRootNameMapFromPref();
        }
        return rootNameMap;
    }


    /**
     * Get the user command for this extension. Returns null in not found.
     * 
     * @param suffix
     * @return the user-defined launch command.
     */
    public static String getCommand(String suffix)
    {
        return getExtensionCommandsNameMap().get(suffix);
    }


    /**
     * Get the extension commands from stored preferences variable.
     */
    public static void setExtensionCommandsFromPref ()
    {
        HashMap<String, String> newMap = new HashMap<String, String>();
        String extCmdMappings =
            PreferencesMgr.get ("Fiper_Local", "FIPER_FILE_COMMAND");
        if (extCmdMappings != null)
        {
            String[] mappings = extCmdMappings.split("@@");
            for (int i = 0; i < mappings.length; i++)
            {
                try
                {
                    ExtensionCommand m = ExtensionCommand.restore(mappings[i]);
                    if (m.isComplete ())
                    {
                        newMap.put (m.getName (), m.getValue ());
                    }
                }
                catch (Throwable t)
                {
                    t.printStackTrace ();
                }
            }
        }

        // A new map replaces the old one, and preference entries override any key also added by
        // addSystemProperties.
        extToCmdMap = new HashMap<String, String>();
        // Start with the system properties
        addSystemProperties(extToCmdMap);
        // Add the prefs entries taking precedence
        extToCmdMap.putAll(newMap);
    }


    /**
     * @return a map of user-defined extensions to launch commands.
     */
    public static HashMap<String, String> getExtensionCommandsNameMap()
    {
        // Loaded from preferences once, on first use.
        if (extToCmdMap == null)
        {
            setExtensionCommandsFromPref();
        }
        return extToCmdMap;
    }


    /**
     * Strip the root (UNC host, leading separator or drive) from a path.
     * Useful when making remote copy
     *
     * @param src - absolute PathName
     * @return the path without its root
     */
    public static String removeRootDir(String src)
    {
        if (src == null)
        {
            return src;
        }
        String newStr = src;
        // UNC path: the host name is dropped and the rest is kept. "\\host\share\a" gives
        // "\share\a", and "\\host" gives "host".
        if (newStr.startsWith("\\\\") && newStr.length() > 2)
        {
            // this is a unc path, use value following the machine name as drive
            if (newStr.indexOf("\\", 2) >= 0)
            {
                newStr = newStr.substring(newStr.indexOf("\\", 2));
            }
            else
            {
                newStr = newStr.substring(2);
            }
        }
        else if (newStr.startsWith(File.separator) && newStr.length() > 1)
        {
            // path starting with the separator, use value following the first separator as drive
            if (newStr.indexOf(File.separator, 1) >= 0)
            {
                // The first path component is removed along with the root. With '/' as separator,
                // "/usr/a" gives "/a".
                newStr = newStr.substring(newStr.indexOf(File.separator, 1));
            }
            else
            {
                // A single component after the separator loses only the separator. "/usr" gives
                // "usr".
                newStr = newStr.substring(1);
            }
        }
        else if (newStr.length() > 3)
        {
            // Any other string longer than three characters loses its first three, on the
            // assumption of a "C:\" style prefix. "C:\a\b" gives "a\b".
            newStr = newStr.substring(3);
        }
        else
        {
            // Strings of three characters or fewer, such as "C:\", give "".
            newStr = "";
        }

        return newStr;
    }

    
    /**
     * Copies every "fiper.file.root.NAME" system property into the map under key NAME, with
     * surrounding whitespace trimmed.
     */
    private static void addSystemProperties(HashMap map)
    {
        Object entry;
        String key;
        Iterator it = System.getProperties().entrySet().iterator();
        while (it.hasNext())
        {
            entry = it.next();
            key = (String)((Map.Entry)entry).getKey();
            if (key.startsWith("fiper.file.root."))
            {
                key = (key + " ");  // Makes it right-paddable if "". 
                // Example: "fiper.file.root.data" gives key "data". The bare prefix gives key "".
                key = key.substring(("fiper.file.root.").length());
                key = key.trim();
                map.put(key, ((Map.Entry)entry).getValue());
            }
        }
    }


    /**
     * Guess the encoding value of the file data.
     * 
     * @param fvt
     * @return the best guess
     */
    public static String guessFileEncoding (FileValueType fvt)
    {
        // The file value is not consulted; the result is always the local encoding.
        String encoding;

        // For a transfer, we need to base it on the local encoding
        encoding = IOUtil.getLocalEncoding();

        return encoding;
    }


    /**
     * Guess the MIME type of the file data.
     * 
     * @param fvt
     * @return the best guess
     */
    public static String guessFileType(FileValueType fvt)
        throws VariableException
    {
        String type = null;

        String fileName = null;
        int optionVal = fvt.getToOption();
        // For to-options 5 and 6 the resource name is preferred. For all others the raw file name
        // comes first.
        if (optionVal == FileValueType.INPUT_OPTION_AUTO  ||  optionVal == FileValueType.INPUT_OPTION_FIXED_FILENAME)
        {
            // Base it on the resource name if there is a handler
            DataHandler dh = fvt.getHandler();
            if (dh != null)
            {
                fileName = dh.getResourceName();
            }
            else
            {
                fileName = fvt.getRawFileName();
            }
        }
        else
        {
            // Base it on the file name first
            fileName = fvt.getRawFileName();
            // The resource name is used only if there is no raw file name.
            if (fileName == null)
            {
                DataHandler dh = fvt.getHandler();
                if (dh != null)
                {
                    fileName = dh.getResourceName();
                }
            }
        }

        // With neither name known, the data is treated as binary.
        if (fileName == null)
        {
            // Nothing we can base this on, make it binary
            return "application/octet-stream";
        }

        // The name is upper-cased before both the extension test and the content-type lookup.
        String suffix = fileName.toUpperCase ();
        if (Util.fileNameHasAnyExtension(suffix, new String[] 
            {
                "desc", "py", "jav", "java", "csv", "db", "prop",
                "properties", "log", "dat", "txt"
            }))
        {
            type = "text/plain";
        }

        if (type == null)
        {
            // Names outside the fixed list are looked up in the JDK file name map.
            type = URLConnection.getFileNameMap ().getContentTypeFor (suffix);
        }
        if (type == null)
        {
            type = "application/octet-stream";
        }
        // XML is treated as plain text.
        if (type.startsWith("application/xml"))
        {
            type = "text/plain";
        }

        // Only two results are possible: every text/ type becomes "text/plain", and everything
        // else becomes "application/octet-stream".
        if (type.startsWith ("text/"))
        {
            return "text/plain";
        }

        return "application/octet-stream";
    }


    /**
     * Convenience method which calls setPathToModelDir(fvt,
     * requireModeldirPref, false, null).
     * 
     * @param fvt
     * @param requireModeldirPref
     * @throws VariableException
     */
    public static void setPathToModelDir (
        FileValueType fvt, boolean requireModeldirPref)
            throws VariableException
    {
        setPathToModelDir(fvt, requireModeldirPref, false, null);
    }


    /**
     * This method will convert data file object to use {modeldir} relative
     * paths
     * 
     * @param fvt
     * @param requireModeldirPref false if you always want to set to
     *        {modeldir}/...}, true if only when the useModelDir preference
     *        is set
     */
    public static void setPathToModelDir (
        FileValueType fvt, boolean requireModeldirPref, boolean requirePrefix,
        File modelDir)
            throws VariableException
    {
        // If preference is requiring this but it is turned off, return the
        // original value
        if (requireModeldirPref
            && !PreferencesMgr.getBoolean("Fiper_Local", "useModelDir", false))
        {
            return;
        }

        // The file value must have a handler here; only its resource name is converted.
        DataHandler handler = fvt.getHandler ();
        String orgPath = handler.getResourceName ();
        String modelDirPath = setPathToModelDir(orgPath, requireModeldirPref,
                                                requirePrefix, modelDir);
        // An unchanged path is not written back.
        if (modelDirPath.equals(orgPath))
            return;

        // The resource name and the original file name are kept in step.
        handler.setResourceName (modelDirPath);
        handler.setOriginalFileName (modelDirPath);

        return;
    }


    /**
     * This method converts file object to use {modeldir} relative paths, if so
     * configured.
     * 
     * @param inPath - file path (absolute path or just filename)
     * @param requireModeldirPref - false if you always want to set to
     *        {modeldir}/...}, true if only when the useModelDir preference
     *        is set
     * @param requirePrefix - true if inPath must be prefixed by modelDir to
     *        make a substitution, false if any inPath value is substituted
     * @param modelDir - the model dir
     * @return the modified file path.
     */
    public static String setPathToModelDir (String inPath, 
        boolean requireModeldirPref, boolean requirePrefix, File modelDir)
            throws VariableException
    {
        // Some quick outs
        if ((modelDir == null  &&  requirePrefix)  ||  
             inPath.startsWith(SUB_MODEL_DIR))
            return inPath;

        // If preference is requiring this but it is turned off, return the
        // original value
        if (requireModeldirPref
            && !PreferencesMgr.getBoolean("Fiper_Local", "useModelDir", false))
        {
            // The preference is checked again here, so this overload is also safe to call
            // directly.
            return inPath;
        }

        String dataFileName = inPath;
        String altFileName = null;
        // By default only the last name component is kept. Without modelDir, or for a path outside
        // it, "/other/b.txt" becomes "{modeldir}/b.txt".
        File file = new File (dataFileName);
        altFileName = file.getName ();
        String modelDirPath = null;
        if (modelDir != null)
            modelDirPath = modelDir.getAbsolutePath ();

        // This prefix test ignores case, but the trimming below does not. A path that differs only
        // in case passes here and keeps just its file name.
        if (requirePrefix  &&  modelDirPath != null)
        {
            // check if inPath starts with modelDir
            if (!dataFileName.toLowerCase().startsWith(modelDirPath.toLowerCase())
                || (dataFileName.length () > modelDirPath.length ()
                    && !modelDirPath.endsWith (File.separator)
                    && "/\\".indexOf (dataFileName.charAt (modelDirPath.length ())) < 0))
                return inPath;
        }

        if (modelDirPath != null)
        {
            // The model directory itself maps to the bare symbol, with no trailing separator.
            if (modelDirPath.equals(inPath))
                return SUB_MODEL_DIR;

            // skip removes the separator after the model directory, unless the model path already
            // ends with one.
            int skip = 1;
            // recognize model dir with or without "/" on end
            if (modelDirPath.endsWith (File.separator))
                skip = 0;
            if (inPath.startsWith (modelDirPath)
                && (skip == 0
                    || (inPath.length () > modelDirPath.length ()
                        && "/\\".indexOf (inPath.charAt (modelDirPath.length ())) >= 0)))
                altFileName = inPath.substring (modelDirPath.length () + skip);
        }

        // Example: model dir "/m" and "/m/sub/a.txt" give "{modeldir}/sub/a.txt".
        String modelDirPath2 = SUB_MODEL_DIR + File.separator + altFileName;

        return modelDirPath2;
    }


    /**
     * Get the data from the Runtime FiperFile and save to it a location
     * choosed by the user.
     * 
     * @param parent
     * @param fvt
     */
    public static void invokeSaveAs (Component parent, FileValueType fvt)
    {
        if (fvt != null)
        {
            try
            {
                boolean isOut = false;
                // Always uses the TO form of the variable, not the me form.
                switch (fvt.getToOption())
                {
                    case FileValueType.INPUT_OPTION_AUTO:
                    case FileValueType.INPUT_OPTION_FIXED_FILENAME:
                    {
                        isOut = false;
                    }
                    break;

                    default:
                    {
                        isOut = true;
                    }
                    break;
                }
                // Both branches use the handler when there is one. Only when there is no handler
                // do options 5 and 6 stop, while the others fall back to the resolved file name.
                if (! isOut)
                {
                    DataHandler dh = fvt.getHandler();
                    if (dh != null)
                    {
                        invokeSaveAs(dh, null, parent);
                    }
                    else
                    {
                        JOptionPane.showMessageDialog(
                            parent, ResMgr.getMessage(CLASS, 69760,
                                      "The file is not configured, and is " + 
                                      "not mapped from any prior component " +
                                      "in the workflow."), 
                                      ResMgr.getMessage(CLASS, 10567, 
                                                        "No data to read"),
                            JOptionPane.ERROR_MESSAGE);
                    }
                }
                else
                {
                    String fName = null;
                    DataHandler dh = fvt.getHandler();
                    if (dh != null)
                    {
                        invokeSaveAs(dh, null, parent);
                    }
                    else
                    {
                        try
                        {
                            // Set up the resource name
                            fName = fvt.getResolvedFileName();
                            if (fName == null)
                            {
                                JOptionPane.showMessageDialog(
                                    parent, ResMgr.getMessage(CLASS, 69760,
                                    "The file is not configured, and is not " +
                                    "mapped from any prior component in the " + 
                                    "workflow."), 
                                    ResMgr.getMessage(CLASS, 10567, 
                                                      "No data to read"),
                                                      JOptionPane.ERROR_MESSAGE);
                            }
                            else
                            {
                                // Root symbols and relative paths are resolved against the current
                                // runtime environment before the file is opened locally.
                                fName = FileUtil.substituteRootDirectory (fName);
                                invokeSaveAs (null, fName, parent);
                            }
                        }
                        catch (SubstitutionException se)
                        {
                            JOptionPane.showMessageDialog(parent,
                                ResMgr.getMessage(CLASS, 99173, 
                                          "The file name cannot be resolved on " +
                                          "this sytem for the following reason:" +
                                          "\n\n{0}",
                                          se.getMessage()),
                                          ResMgr.getMessage(CLASS, 81777, 
                                                            "Cannot resolve file name"),
                                          JOptionPane.ERROR_MESSAGE);
                        }
                        catch (Throwable t)
                        {
                            ExceptionHandler.showError(parent, t, 
                                new IString(CLASS, 5865,
                                    "Failed to resolve file name."), null);
                        }
                    }
                }
            }
            catch (Throwable e)
            {
                ExceptionHandler.showSystemError(parent, e, 
                    new IString(CLASS, 42951, "Unexpected error while getting file data."), 
                    null);
            }
        }
        else
        {
            JOptionPane.showMessageDialog(parent, 
                         ResMgr.getMessage(CLASS, 78182, 
                                   "No data to display (null object)."), 
                         ResMgr.getMessage(CLASS, 37029, "No data"),
                         JOptionPane.ERROR_MESSAGE);
        }
    }


    /**
     * Either a data handler or a file_name_string can be passed in, but
     * generally only one will not be null.
     * 
     * @param h - data handler or null
     * @param fName - file name or null
     * @param parent - the parent comp
     * @return true if saved, false if aborted
     */
    private static boolean invokeSaveAs (DataHandler h, String fName, 
                                         Component parent)
    {
        if (h == null  &&  fName == null)
        {
            ExceptionHandler.showSystemError(parent, null,
                new IString(CLASS, 13145,
                    "Attempt to save data when no data was sucessfully loaded."));
            return false;
        }

        // The suggested name is taken from fName, then the original file name, then the resource
        // name.
        String resourceName = getBestFilePath (h, fName);

        // The dialog opens in the last directory used, with the suggested file name preselected.
        File initFile = IOUtil.getLastOpenDir ();
        if (resourceName != null)
        {
            String fileNameOnly = IOUtil.extractFileNamePart (resourceName, false);
            initFile = new File (initFile, fileNameOnly);
        }
        JFileChooser fc = new JFileChooser ();
        fc.setSelectedFile (initFile);

        if (fc.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION)
        {
            // Remember this parent directory for next browse:
            IOUtil.setLastOpenDir(fc.getSelectedFile());

            String msg0 = ResMgr.getMessage(CLASS, 59068, "Saving");
            String msg1 = ResMgr.getMessage(CLASS, 41530, "Saving data...");
            String msg2 = ResMgr.getMessage(CLASS, 54373, "Please wait.");

            DelayedStatus emd =
                new DelayedStatus (parent, msg0, msg1, msg2, 2000);
            InputStream input;
            try
            {
                // Get the stream for the source data
                if (h != null)
                {
                    try
                    {
                        input = h.getInputStream();
                    }
                    catch (Throwable t)
                    {
                        // The status display is closed before the error dialog. The finally block
                        // closes it again, so close is called twice on these paths.
                        emd.close ();
                        ExceptionHandler.showError (parent, t, 
                            new IString(CLASS, 17230, 
                                "Failed to read from source."), null);
                        return false;
                    }
                }
                else
                {
                    try
                    {
                        input = new FileInputStream(fName);
                    }
                    catch (FileNotFoundException fnfe)
                    {
                        emd.close ();
                        ExceptionHandler.showError (parent, fnfe, 
                            new IString(CLASS, 50128, 
                                "Source file \"{0}\" not found.", fName), null);
                        return false;
                    }
                    catch (Throwable t)
                    {
                        emd.close ();
                        ExceptionHandler.showError (parent, t, 
                            new IString(CLASS, 17230, 
                                        "Failed to read from source."), null);
                        return false;
                    }
                }

                // Get the output for the destination file
                try
                {
                    File outFile = fc.getSelectedFile();
                    FileOutputStream output = new FileOutputStream(outFile);

                    // Copy the data
                    IOUtil.copyStream(input, output);
                }
                catch (Throwable t)
                {
                    emd.close ();
                    ExceptionHandler.showError (parent, t, 
                        new IString(CLASS, 55784,
                                    "Failed to copy data from source to target file."), null);
                    return false;
                }
            }
            finally
            {
                emd.close();
            }

            // True only when the user approved and the copy finished without a throwable.
            return true;
        }
        return false;
    }


    /**
     * Given either a data handler or a file_name_string, one of which is
     * expected to not be null, return the most likely source string to use for
     * this file, but do NOT overwrite the original variable with the choice. The
     * returned value may be null.
     * 
     * @param h - the data handler
     * @param fName - the file name string
     * @return the most likely string to use for this file
     */
    public static String getBestFilePath (DataHandler h, String fName)
    {
        String resourceName = null;
        // Past this check, h is non-null whenever fName is null.
        if (fName == null  &&  h == null)
            return null;

        if (fName != null)
        {
            resourceName = fName;
        }
        if (resourceName == null)
        {
            try
            {
                // A VariableException here means the file is not configured; the resource name is
                // tried next.
                resourceName = h.getOriginalFileName();
            }
            catch (VariableException ve)
            {
                // Ignore, this throws a big exception if the file is not
                // configured.
            }
        }
        if (resourceName == null)
        {
            resourceName = h.getResourceName();
        }

        return resourceName;
    }


    /**
     * Gets the input stream for the given file variable data and invokes the
     * viewer action appropriate for the variable contents.
     * 
     * @param fvt - The file data to show.
     * @param parent - parent component. may be null if modal dialog not
     *        desired.
     * @return True if the viewer could be launched.
     */
    public static boolean invokeExternalViewer (Component parent, FileValueType fvt)
    {
        if (fvt != null)
        {
           try
            {
                // Work on a local copy of the value.
                FileValueType fvtMine = (FileValueType) fvt.clone();

                // The content type is read from the clone and passed on; the viewer overload does
                // not use it.
                boolean isBinaryPref =
                    fvtMine.getDataType().equals("application/octet-stream");

                boolean isOut = false;
                // Always uses the TO form of the variable, not the me form.
                switch (fvtMine.getToOption())
                {
                    case FileValueType.INPUT_OPTION_AUTO:
                    case FileValueType.INPUT_OPTION_FIXED_FILENAME:
                    {
                        isOut = false;
                    }
                    break;

                    default:
                    {
                        isOut = true;
                    }
                    break;
                }
                // Same split as in invokeSaveAs: without a handler, options 5 and 6 stop with a
                // message, and the others view the resolved file name.
                if (! isOut)
                {
                    DataHandler dh = fvtMine.getHandler();
                    if (dh != null)
                    {
                        invokeExternalViewer (dh, null, parent, isBinaryPref);
                    }
                    else
                    {
                        JOptionPane.showMessageDialog(
                            parent, ResMgr.getMessage(CLASS, 69760,
                                    "The file is not configured, and is not " + 
                                    "mapped from any prior component in the workflow."), 
                                     ResMgr.getMessage(CLASS, 50229, 
                                                       "No data to view"),
                            JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                }
                else
                {
                    String fName = null;
                    DataHandler dh = fvtMine.getHandler();
                    if (dh != null)
                    {
                        invokeExternalViewer (dh, null, parent, isBinaryPref);
                    }
                    else
                    {
                        try
                        {
                            // Set up the resource name
                            fName = fvtMine.getResolvedFileName();
                            if (fName == null)
                            {
                                JOptionPane.showMessageDialog(
                                    parent, ResMgr.getMessage(CLASS, 69760,
                                    "The file is not configured, and is not " +
                                    "mapped from any prior component " +
                                    "in the workflow."), 
                                    ResMgr.getMessage(CLASS, 50229, 
                                                      "No data to view"),
                                                      JOptionPane.ERROR_MESSAGE);
                                return false;
                            }

                            fName = FileUtil.substituteRootDirectory(fName);
                            invokeExternalViewer (null, fName, parent, isBinaryPref);
                        }
                        catch (SubstitutionException se)
                        {
                            JOptionPane.showMessageDialog(parent,
                                ResMgr.getMessage(CLASS, 99173, 
                                                  "The file name cannot be " +
                                                  "resolved on this sytem for " +
                                                  "the following reason:\n\n{0}",
                                                  se.getMessage()),
                                                  ResMgr.getMessage(CLASS, 81777, 
                                                                    "Cannot resolve file name"),
                                                                    JOptionPane.ERROR_MESSAGE);
                            return false;
                        }
                        catch (Throwable t)
                        {
                            ExceptionHandler.showError(parent, t, 
                                new IString(CLASS, 5865, 
                                         "Failed to resolve file name."), null);
                            return false;
                        }
                    }
                }
            }
            catch (Throwable t)
            {
                ExceptionHandler.showSystemError (parent, t, 
                    new IString(CLASS, 42951, 
                                "Unexpected error while getting file data."), 
                    null);
                return false;
            }
        }
        else
        {
            JOptionPane.showMessageDialog(parent, 
                ResMgr.getMessage(CLASS, 50746, 
                                  "No data to view (null object)."), 
                                  ResMgr.getMessage(CLASS, 37029, "No data"),
                JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // True once a viewer attempt is handed off. Failures inside the private overload are
        // reported only by dialog.
        return true;
    }


    /**
     * Either a data handler or a file_name_string can be passed in, but
     * generally only one will not be null.
     * 
     * @param h - data handler or null
     * @param fName - file name or null
     * @param parent - the parent comp
     * @param isBinary - whether the data is binary (currently unused)
     */
    private static void invokeExternalViewer (DataHandler h, String fName,
        Component parent, boolean isBinary)
    {
        String fileNameForShowing = null;
        InputStream input = null;
        FileOutputStream fileOut = null;
        try
        {
            // Get the input stream for the location
            if (fName != null)
            {
                // A file name is shown in place; no temporary copy is made.
                fileNameForShowing = fName;
            }
            else if (h != null)
            {
                try
                {
                    input = h.getInputStream();
                }
                catch (VariableException ve)
                {
                    // A configure error is recognized by its message suffix;
                    // anything else is reported as a missing file.
                    String errMsg = ve.getMessage();
                    // A configure error is shown without its marker suffix. Execution then falls
                    // through with input null, so no viewer is launched.
                    if (errMsg.endsWith("--CONFIGURE ERROR"))
                    {
                        JOptionPane.showMessageDialog(null, 
                            errMsg.substring(0, errMsg.indexOf("--CONFIGURE ERROR")), 
                            ResMgr.getMessage(CLASS, 78601, "File configure error"), 
                            JOptionPane.ERROR_MESSAGE);
                    }
                    else
                    {
                        String resourceName = h.getResourceName();
                        try
                        {
                        	// The handler's file path, when available, replaces the resource name
                        	// in the message.
                        	File file = h.getFile();
                        	resourceName = file.getAbsolutePath();
                        }
                        catch (Exception e)
                        {
                        	// Intentionally blank
                        }
                        if (resourceName == null)
                        {
                            JOptionPane.showMessageDialog(parent, 
                                ResMgr.getMessage(CLASS, 99663, 
                                    "The file location is not specified.\n" + 
                                    "Possibly due to not loading file parameters.\n"), 
                                    ResMgr.getMessage(CLASS, 72759, "File not found"), 
                                    JOptionPane.WARNING_MESSAGE);
                        }
                        else
                        {
                            JOptionPane.showMessageDialog(parent,
                                ResMgr.getMessage(CLASS, 35394,
                                    "The file location you have specified ({0}) does not exist.\n" +
                                    "Verify that the path and file name is correct.",
                                    resourceName),
                                    ResMgr.getMessage(CLASS, 72759, "File not found"),
                                    JOptionPane.WARNING_MESSAGE);
                        }
                        // don't continue after first failure
                        return;
                    }
                }
            }
            else
            {
                ExceptionHandler.showSystemError(parent, null,
                    new IString(CLASS, 13145, 
                                "Attempt to save data when no data was sucessfully loaded."));
                return;
            }

            if (input != null)
            {
                // Create a temp file to write to, named after the resolved
                // file name.
                String shortName;
                // The temporary file is named after the handler's best name, not the data content.
                String temp = getBestFilePath(h, null);
                try
                {
                    // false keeps root prefixes in place; only variable and id symbols are
                    // expanded for the name.
                    temp = substituteSymbolics(temp, false);
                }
                catch (SubstitutionException se)
                {
                    JOptionPane.showMessageDialog(parent,
                        ResMgr.getMessage(CLASS, 12602,
                              "The file name contains substitutions which " +
                              "could not be resolved."),
                              ResMgr.getMessage(CLASS, 23397, "Error viewing file"),
                              JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // With no usable name, a fixed base name is used.
                if (temp != null  &&  temp.trim().length() != 0)
                {
                	shortName = IOUtil.scrubFileName(IOUtil.extractFileNamePart(temp, false));
                }
                else
                {
                    shortName = "fiperdata3";
                }

                // If it doesn't already have an extension, try and add
                // something useful from the original file name.
                if (shortName.indexOf(".") == -1)
                {
                    // h is non-null here because input came from it. The original name supplies an
                    // extension, as in "results" plus "out.csv" giving "results_out.csv".
                    String tempFileName = h.getOriginalFileName();

                    // The internal placeholder name carries no useful extension, so it is not
                    // appended.
                    if (tempFileName != null  &&  !tempFileName.equals("FIPER.internal"))
                    {
                    	temp = IOUtil.scrubFileName(IOUtil.extractFileNamePart(tempFileName, false));
                        shortName = shortName + "_" + temp.trim();
                    }
                }

                // A non-applied substitution may have been left behind in the
                // filename; such a name is not viewed.
                if (shortName.indexOf(SUB_START) < 0)
                {
                    // I need to extract the suffix so it's not a different
                    // part of the temp name.
                    String suffix = IOUtil.extractFileExtensionPart(shortName);
                    // The suffix is passed separately so the unique-name part is not inserted into
                    // the extension.
                    File tempFile =
                        IOUtil.createUniqueLocalTempFile(shortName, suffix);

                    fileOut = new FileOutputStream(tempFile);
                    IOUtil.copyStream(input, fileOut);
                    // The copy is made read-only before the viewer opens it.
                    tempFile.setReadOnly();
                    fileNameForShowing = tempFile.getCanonicalPath();
                }
                else
                {
                    JOptionPane.showMessageDialog(parent,
                        ResMgr.getMessage(CLASS, 45416,
                          "The file location you have specified contains unsubstituted "+
                          "symbols, thus cannot be viewed."),
                          ResMgr.getMessage(CLASS, 72759, "File not found"),
                          JOptionPane.WARNING_MESSAGE);
                }
            }
        }
        catch (IOException ioe)
        {
            ExceptionHandler.showError(parent, ioe, 
                new IString(CLASS, 64582,
                            "Failed to create temp file for viewer."), null);
        }
        catch (VariableException ve)
        {
            ExceptionHandler.showError(parent, ve, 
                new IString(CLASS, 94052, 
                        "Failed to get file data from file variable."), null);
        }

        // Reached after both the direct-file and the temporary-copy paths. A null name means an
        // earlier step already reported the problem.
        if (fileNameForShowing != null)
        {
            // Launch the viewer on the file.
            try
            {
                SystemViewerControl.instance().displayFile(
                    new File(fileNameForShowing));
            }
            catch (Throwable t)
            {
                ExceptionHandler.showError(parent, t,
                    new IString(CLASS, 8208,
                                "Cannot launch external viewer."), null);
            }
        }
    }


    /**
     * Fallback when there is no runtime environment: it supplies variables in substituteSymbolics
     * and the model directory in substituteRootDirectory. getModelResultsDir sets it only for the
     * length of one call.
     */
    public static DtComponent currentComponent = null;

    /**
     * Get the directory in which model results should be saved, using the files
     * dir defined in the model properties.
     * 
     * @param model
     * @return the model results directory or null.
     */
    public static String getModelResultsDir(DtComponent model)
    {
        String results = null;
        try
        {
            DtModelManager mm = model.getModelManager();
            String resultsFiles = mm.getModelProperties().getSaveResultsToDisk();

            if (resultsFiles != null  &&  resultsFiles.length() > 0)
            {
                // The model is made current so its variables and model directory can be used in
                // the substitution.
                currentComponent = model;
                try
                {
                    // true also resolves root prefixes and relative paths. A relative setting with
                    // no runtime environment throws, is logged, and yields null.
                    resultsFiles =
                        FileUtil.substituteSymbolics(resultsFiles, true);
                }
                finally
                {
                    // Cleared in finally so a failed substitution does not leave this model
                    // current.
                    currentComponent = null;
                }

                // Now create the timestamped directory:
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                // Only the path is built; no directory is created. The name follows the local time
                // to the second, so two calls in the same second return the same path.
                File f = new File(resultsFiles, "Results_" + sdf.format(new java.util.Date()));
                results = f.getAbsolutePath();
            }
        }
        catch (Exception e)
        {
            // Any failure is only logged, and the method returns null.
            SysLog.log(Log.WARNING, e, 
                new IString(CLASS, 75748, 
                            "Error getting results directory from model properties."));
        }
        return results;
    }

    /**
     * Get the line separator for a given text line ending type.
     * @param theType the line ending type: 2 for unix, 3 for DOS, anything
     *     else for the local line separator.
     * @return the line separator.
     */
    public static String getLineSeparator(int theType)
    {
        String sep;
        switch (theType)
        {
            // Matches lineStringToInt("unix"), which is 2.
            case 2:
            {
                sep = "\n";
                break;
            }
            // Matches lineStringToInt("windows"), which is 3. "default", "local" and unknown
            // values all fall to the local separator.
            case 3:
            {
                sep = "\r\n";
                break;
            }
            default:
            {
                // Anything else uses the local line separator.
                sep = System.getProperty("line.separator");
            }
        }
        return sep;
    }

    
    /**
     * Get the numeric value for line_ending_type given a string version of it.
     * @param line_ending_type_str
     * @return the numeric value (index in "default", "local", "unix",
     *     "windows"), or 0 if the string is not recognized.
     */
    public static int lineStringToInt(String line_ending_type_str)
    {
        // The position in LINE_ENDING_STRINGS is the stored value, so changing the order changes
        // what stored values mean.
        int numberOfTypes = LINE_ENDING_STRINGS.length;

        // Default 0
        int value = 0;
        for (int i = 0; i < numberOfTypes; i++)
        {
            if (LINE_ENDING_STRINGS[i].equalsIgnoreCase(line_ending_type_str))
            {
                value = i;
                break;
            }
        }

        // Unknown strings and null both give 0, the same as "default".
        return value;
    }


    /**
     * Get the string for the line ending type
     * @param line_ending_type index into "default", "local", "unix",
     *     "windows"
     * @return the equivalent string
     */
    public static String intToLineString(int line_ending_type)
    {
        // Only 0 to 3 are valid; any other value throws ArrayIndexOutOfBoundsException.
        return LINE_ENDING_STRINGS[line_ending_type];
    }

    
    /**
     * Create a new FIPER file value with default settings.
     * @return a new instance with default settings.
     * @throws VariableException
     */
    public static FileValueType createFileValue()
        throws VariableException
    {
        return (FileValueType)
            DtModelManager.createScalarVariable("*dummy*",
                                                "com.elranex.datatype.File",
                                                Variable.ROLE_PARAMETER, Variable.MODE_LOCAL, null, null).getValueObj();
    }

    
    /**
     * Takes a FIPER file value whose raw file name or resource name is to be
     * adjusted if it contains the specified variable name in symbolic
     * notation, as needed when a variable is renamed.
     * 
     * @param fvt an instance to update in-place
     * @param oldVarName not null
     * @param newVarName not null
     * @throws VariableException
     */
    public static void renameParameterInSubstitution (FileValueType fvt,
                            String oldVarName, String newVarName)
        throws VariableException
    {
        if (fvt == null)
            return;

        String newName = renameParameterInSubstitution(fvt.getRawFileName(),
                                                       oldVarName, newVarName);
        // Only a name that was actually rewritten is written back.
        if (newName != null)
            fvt.setRawFileName(newName);

        DataHandler dh = fvt.getHandler();
        if (dh != null)
        {
            newName = renameParameterInSubstitution(dh.getResourceName(),
                                                    oldVarName, newVarName);
            if (newName != null)
                dh.setResourceName(newName);
        }
    }


    /**
     * Run from renameParameterInSubstitution().  The variable names must not
     * be null.
     * 
     * @param inVal the string to change, may be null
     * @param varNameOld not null
     * @param varNameNew not null
     * @return the new name, or null if no changes were made
     */
    public static String renameParameterInSubstitution (String inVal,
                            String varNameOld, String varNameNew)
    {
        // Strings without "{var " cannot refer to a variable, so they report "no change" at once.
        if (inVal == null  ||  inVal.indexOf(SUB_PARAM_CHECK) < 0)
            return null;

        // A plain search and replace could also hit other variables whose
        // names begin with the old name, so the match must be followed by a
        // delimiter.
        String desired = null;
        // The scan runs backwards from the end of the string. Each edit is applied to sb from
        // right to left, so every position found in inVal still points at the same text in sb. A
        // longer or shorter new name only shifts characters that were already handled.
        int lastIndex = inVal.length() + 1;
        int index = 0;
        StringBuilder sb = new StringBuilder(inVal);
        boolean varFixed = false;
        // "{var abc}", "{var x}", "{var a.b[2]}[RAD]", "{var y}.val", etc.
        while ((index = inVal.lastIndexOf(SUB_PARAM_CHECK, lastIndex - 1)) >= 0)
        {
            // lastIndex moves to this match, so the next search starts one character before it.
            // Each "{var " is examined once, even when the loop continues without replacing.
            lastIndex = index;
            // index now points to the start of the variable name
            index += SUB_PARAM_CHECK.length();
            // rp is right after the old name
            int rp = index + varNameOld.length();
            // The name comparison ignores case, so "{var AB}" counts as a match for old name "ab".
            // Only the matched name is replaced; the rest of the expression is kept as it is.
            if (! inVal.regionMatches(true, index, varNameOld, 0, varNameOld.length()))
                continue;
            // The name must be followed by a delimiter, so a longer name that starts with the old
            // one is left alone. Example: with old "ab" and new "xy", "{var ab}/{var abc}" becomes
            // "{var xy}/{var abc}", because the character after "ab" in the second expression is
            // 'c'.
            char ch = inVal.charAt(rp);
            if (ch != SUB_END  &&  ch != '.'  &&  ch != '['  &&  ch != '{')
                continue;
            // Replace the old name with the new one
            sb.replace(index, rp, varNameNew);
            // The result is non-null only if at least one expression was rewritten. Callers use
            // null to mean "leave the stored name untouched".
            varFixed = true;
        }

        if (varFixed)
            desired = sb.toString();
        return desired;
    }

}
