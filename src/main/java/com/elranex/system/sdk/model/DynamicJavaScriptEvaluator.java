/*
 * Runs Java-syntax scripts in a BeanShell interpreter on behalf of the ScriptEvaluator base class.
 * The constructor builds one interpreter per evaluator, sends its standard and error output
 * through LogStream into the evaluator's log, and pre-imports the common packages. Both eval and
 * validateScript first rewrite parameter references with convertParamSubstitutions; eval then
 * calls postProcessParameters after a successful run. put and get move values into and out of the
 * interpreter's namespace, and unwrap turns BeanShell primitives into plain Java values. The
 * interpreter persists, so variables set by put or by one eval stay visible to later evals.
 */
package com.elranex.system.sdk.model;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.model.ScriptEvaluator;
import com.elranex.sdk.model.exceptions.ScriptException;

import bsh.EvalError;
import bsh.Interpreter;
import bsh.ParseException;
import bsh.Parser;
import bsh.Primitive;
import bsh.TargetError;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;

/**
 * Evaluates scripts written in Java syntax ("DynamicJava") with a BeanShell interpreter.
 * Parameters are substituted for their <code>{var path}</code> references before the script runs,
 * and primitive parameters the script changed are written back afterwards.
 */
public class DynamicJavaScriptEvaluator extends ScriptEvaluator
{
    private static final transient Class CLASS = DynamicJavaScriptEvaluator.class;

    private final Interpreter interpreter;

    public DynamicJavaScriptEvaluator(Log log) throws ScriptException
    {
        setLog(log);
        interpreter = new Interpreter();
        // Autoflush is on, so each println reaches LogStream at once; out and err share this
        // stream, so error output is logged at info level like normal output.
        PrintStream out = new PrintStream(new LogStream(this), true);
        interpreter.setOut(out);
        interpreter.setErr(out);
        // Scripts resolve classes through the loader that loaded this class, so they see the same
        // application classes it does.
        interpreter.setClassLoader(DynamicJavaScriptEvaluator.class.getClassLoader());
        // Each import is evaluated on its own, so one unavailable class fails alone and the other
        // imports still take effect.
        for (String imp : COMMON_IMPORTS)
        {
            try
            {
                interpreter.eval("import " + imp + ";");
            }
            catch (EvalError e)
            {
                // a class that is not available is left out
            }
        }
    }

    public Object eval(String script) throws ScriptException
    {
        String converted = convertParamSubstitutions(script);
        Object result;
        try
        {
            // unwrap maps a void or null result to null and a Primitive to its boxed value, e.g. a
            // script ending in 1 + 2 yields the Integer 3.
            result = unwrap(interpreter.eval(converted));
        }
        catch (TargetError e)
        {
            // TargetError wraps an exception thrown by the script's own code, so the target is
            // reported instead of the wrapper; it is caught before EvalError because it is a
            // subclass of it.
            throw new ScriptException(e.getTarget(), new IString(CLASS, -1,
                "The script failed: {0}", undoNameMangling(String.valueOf(e.getTarget())))).setLine(e.getErrorLineNumber());
        }
        catch (EvalError e)
        {
            throw new ScriptException(e, new IString(CLASS, -1,
                "The script failed: {0}", undoNameMangling(e.getMessage()))).setLine(e.getErrorLineNumber());
        }
        // Reached only when the script ran without error, so parameters are not written back after
        // a failure.
        postProcessParameters();
        return result;
    }

    /**
     * Checks the syntax of the script without running it.
     */
    public void validateScript(String script) throws ScriptException
    {
        String converted = convertParamSubstitutions(script);
        // The converted text is parsed, so parameter references are checked in the form eval would
        // run them.
        Parser parser = new Parser(new StringReader(converted));
        try
        {
            // Parser.Line returns true at end of input, so each pass parses one statement until
            // the end; a syntax error surfaces as ParseException.
            while (!parser.Line())
            {
                // parse statement by statement up to the end
            }
        }
        catch (ParseException e)
        {
            throw new ScriptException(e, new IString(CLASS, -1,
                "The script has a syntax error: {0}", undoNameMangling(e.getMessage()))).setLine(e.getErrorLineNumber());
        }
    }

    public void put(String name, Object value)
    {
        try
        {
            // A failing set is logged as a warning and not thrown, so the caller goes on with the
            // variable unset.
            interpreter.set(name, value);
        }
        catch (EvalError e)
        {
            getLog().logWarn(new IString(CLASS, -1, "Cannot set script variable \"{0}\": {1}", name, e.getMessage()));
        }
    }

    public Object get(String name)
    {
        try
        {
            // An undefined name and a lookup error both give null.
            return unwrap(interpreter.get(name));
        }
        catch (EvalError e)
        {
            return null;
        }
    }

    private static Object unwrap(Object o)
    {
        if (o == null || o == Primitive.VOID || o == Primitive.NULL)
            return null;
        if (o instanceof Primitive)
            return ((Primitive) o).getValue();
        return o;
    }

    /**
     * Sends what the script prints to the log, line by line.
     */
    static final class LogStream extends OutputStream
    {
        /**
         * The evaluator whose log receives each line; the log is fetched per line, so a later
         * setLog on the owner takes effect for later output.
         */
        private final com.elranex.sdk.model.ScriptEvaluator owner;
        private final StringBuilder line = new StringBuilder();

        LogStream(com.elranex.sdk.model.ScriptEvaluator owner)
        {
            this.owner = owner;
        }

        public synchronized void write(int b)
        {
            // A newline emits the buffered line and a carriage return is dropped, so both \n and
            // \r\n endings give one log entry per line; each byte is appended as one char.
            if (b == '\n')
                flushLine();
            else if (b != '\r')
                line.append((char) b);
        }

        public synchronized void write(byte[] b, int off, int len)
        {
            // The bytes are decoded with the platform default charset before being split into
            // lines.
            String s = new String(b, off, len);
            for (int i = 0; i < s.length(); i++)
            {
                char c = s.charAt(i);
                if (c == '\n')
                    flushLine();
                else if (c != '\r')
                    line.append(c);
            }
        }

        /**
         * Flushing emits nothing; buffered text is logged only when a newline arrives.
         */
        public synchronized void flush()
        {
        }

        private void flushLine()
        {
            owner.getLog().logInfo(line.toString());
            // Clearing the buffer starts the next line empty.
            line.setLength(0);
        }
    }
}
