/*
 * Runs Python scripts in a Jython interpreter and maps Jython failures to ScriptException. The
 * constructor first starts the Jython runtime, once per JVM, and then creates a private
 * interpreter. It sends the interpreter's output and errors into the log and imports the common
 * classes. eval converts the script, executes it and then writes changed parameters back;
 * validateScript only compiles the converted text. get turns Python results into plain Java
 * objects through toJava.
 */
package com.elranex.system.sdk.model;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.model.ScriptEvaluator;
import com.elranex.sdk.model.exceptions.ScriptException;

import org.python.core.CompileMode;
import org.python.core.CompilerFlags;
import org.python.core.Py;
import org.python.core.PyException;
import org.python.core.PyObject;
import org.python.core.PySequence;
import org.python.core.PyString;
import org.python.util.PythonInterpreter;

import java.io.PrintStream;
import java.util.Properties;

/**
 * Evaluates Python scripts with a Jython interpreter. Parameters are substituted for their
 * <code>{var path}</code> references before the script runs, and primitive parameters the script
 * changed are written back afterwards; Python lists become Java arrays on the way back.
 */
public class PythonScriptEvaluator extends ScriptEvaluator
{
    /**
     * Class key passed to every IString message built here.
     */
    private static final transient Class CLASS = PythonScriptEvaluator.class;

    /**
     * Shared by all evaluators; it is read and set only inside the synchronized init, so the
     * runtime is initialized once.
     */
    private static boolean initialized = false;

    private final PythonInterpreter interpreter;

    public PythonScriptEvaluator(Log log) throws ScriptException
    {
        setLog(log);
        // Must come before the interpreter is created, because PythonInterpreter.initialize only
        // affects interpreters made after it.
        init();
        try
        {
            interpreter = new PythonInterpreter();
        }
        catch (PyException e)
        {
            throw new ScriptException(e, new IString(CLASS, -1, "The Python interpreter could not be started."));
        }
        // Autoflush is on, so each line the script prints reaches the log at once instead of
        // staying in a buffer.
        PrintStream out = new PrintStream(new DynamicJavaScriptEvaluator.LogStream(this), true);
        interpreter.setOut(out);
        // Standard output and error share one stream, so both end up in the same log.
        interpreter.setErr(out);
        for (String imp : COMMON_IMPORTS)
        {
            // Splits at the last dot, so "java.util.List" becomes the statement "from java.util
            // import List".
            int dot = imp.lastIndexOf('.');
            try
            {
                interpreter.exec("from " + imp.substring(0, dot) + " import " + imp.substring(dot + 1));
            }
            catch (PyException e)
            {
                // a class that is not available is left out
            }
        }
    }

    private static synchronized void init()
    {
        if (initialized)
            return;
        Properties post = new Properties();
        // Skipping the site import and the package cache makes startup lighter; these
        // post-properties override the system properties passed alongside.
        post.setProperty("python.import.site", "false");
        post.setProperty("python.cachedir.skip", "true");
        PythonInterpreter.initialize(System.getProperties(), post, new String[0]);
        initialized = true;
    }

    public Object eval(String script) throws ScriptException
    {
        // Parameter references are rewritten before execution, so the interpreter only ever sees
        // the converted text.
        String converted = convertParamSubstitutions(script);
        try
        {
            interpreter.exec(converted);
        }
        catch (PyException e)
        {
            throw toScriptException(e, "The script failed: {0}");
        }
        // Reached only when exec succeeded, so a failing script writes no parameters back.
        postProcessParameters();
        // Always null; script results are read afterwards through get.
        return null;
    }

    /**
     * Checks the syntax of the script without running it.
     */
    public void validateScript(String script) throws ScriptException
    {
        String converted = convertParamSubstitutions(script);
        try
        {
            // Compiles without running, so no parameter is changed; exec mode accepts whole
            // statement blocks, and "<script>" is the file name Jython puts in its messages.
            Py.compile_flags(converted, "<script>", CompileMode.exec, new CompilerFlags());
        }
        catch (PyException e)
        {
            throw toScriptException(e, "The script has a syntax error: {0}");
        }
    }

    private ScriptException toScriptException(PyException e, String text)
    {
        String msg = undoNameMangling(String.valueOf(e));
        ScriptException se = new ScriptException(e, new IString(CLASS, -1, text, msg.trim()));
        try
        {
            // Syntax errors carry lineno on the exception value; other errors fall back to the
            // line in the traceback.
            PyObject line = e.value == null ? null : e.value.__findattr__("lineno");
            if (line != null && line != Py.None)
                se.setLine(line.asInt());
            else if (e.traceback != null)
                se.setLine(e.traceback.tb_lineno);
        }
        catch (Exception ignore)
        {
            // no position known
        }
        return se;
    }

    public void put(String name, Object value)
    {
        interpreter.set(name, value);
    }

    public Object get(String name)
    {
        // Jython returns null for an undefined name, which toJava maps to null.
        PyObject o = interpreter.get(name);
        return toJava(o);
    }

    /**
     * Converts a Python object to Java: None to null, lists and tuples to Object[] (nested), the
     * rest through Jython's own conversion.
     */
    private static Object toJava(PyObject o)
    {
        if (o == null || o == Py.None)
            return null;
        // Python strings come back as Java String, not as the PyString wrapper.
        if (o instanceof PyString)
            return o.toString();
        // Only real list or tuple objects that Jython would not already turn into Object[] are
        // copied element by element; [1, [2, 3]] becomes Object[]{1, Object[]{2, 3}}.
        if (o instanceof PySequence && !(o.__tojava__(Object.class) instanceof Object[])
            && o.getType().getName().matches("list|tuple"))
        {
            PySequence seq = (PySequence) o;
            Object[] result = new Object[seq.__len__()];
            for (int i = 0; i < result.length; i++)
                result[i] = toJava(seq.__finditem__(i));
            return result;
        }
        Object j = o.__tojava__(Object.class);
        // When Jython has no Java form for the object, its string form is returned.
        return j == Py.NoConversion ? o.toString() : j;
    }
}
