package com.elranex.sdk.model;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.model.exceptions.DtIllegalArgumentException;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.model.exceptions.ScriptException;
import com.elranex.system.sdk.model.DynamicJavaScriptEvaluator;
import com.elranex.system.sdk.model.PythonScriptEvaluator;

/**
 * Script object.
 * <br>
 * <br>
 * Methods named <b>getXxxxx</b> will remain unchanged as long as the <b>Xxxxx</b>
 * attribute remains part of the API.<br>
 * Methods named <b>print...</b> may be removed or changed without warning.
 */
public class Script
{
    /** Used for localization */
    private static final transient Class<?> CLASS = Script.class;
    
    /** Script language requested. */
    private final Language lang;
    
    /** The text of the actual script. */
    private String text;
    
    /** 
     * This prefix is added to a script string
     * so that the language of that script can be determined.
     */
    private static final String SCRIPT_STRING_PFX = "#!";

    /**
     * Signature of model. This string is appended with the comment
     * characters such that it won't become part of the script.
     * It also enables old models to be identified.
     */
    private static final String SCRIPT_STRING_SFX =
        "\n#\n# Isight 4.5 Script - will not run in earlier versions.\n#\n";
    /**
     * Looser terminator: a bare newline also ends the "#!" line, so strings without the full
     * signature still parse.
     */
    private static final String SCRIPT_STRING_SFX_OLD = "\n";    
    
    /**
     * Construct a new script object with provided text.
     * The language must be a known language defined in this class.
     *
     * @param lang script language 
     * @param text text of script
     * @exception DtModelException if the provided lang is null
     */
    public Script(Language lang, String text)
    throws DtModelException
    {
        //defend against null argument in subsequent steps.
        if (lang == null)
            throw new DtIllegalArgumentException(
                new IString(CLASS, 59976, "No Language provided for script."));
        
        
        // Null or whitespace-only text becomes "", so getText() and equals() never see null.
        if (text == null || text.trim().length() == 0)
            text = ""; //avoid leaving nulls around -- make it empty string instead.
        
        this.lang = lang;
        this.text = text;
    }

    
    /**
     * Construct a new script object with provided text.
     * The scriptString contains the language prefix.
     *
     * @param scriptString string with langue prefix and script text
     * @param defaultLang default language, used only if a prefix is not found in the scriptString
     * @exception DtModelException if the provided defaultLang is null, the prefix
     * names an unknown language or the prefix is not terminated.
     */
    public Script(String scriptString, Language defaultLang)
    throws DtModelException
    {
        //defend against null argument in subsequent steps.
        if (defaultLang == null)
        {
            throw new DtIllegalArgumentException(
            new IString(CLASS, 59976, "No Language provided for script."));
        }
        
        if (scriptString == null || scriptString.trim().length() == 0)
        {
            scriptString = ""; // avoid passing null around - make null into empty string
        }
        
        // Prefixed form is "#!" + language name + terminator + body. The default language is
        // ignored whenever the prefix is present.
        if (hasLanguage(scriptString))
        {
            // locate the end of the preamble
            int len1 = SCRIPT_STRING_SFX.length();
            int len2 = SCRIPT_STRING_SFX_OLD.length();
            // Search starts after "#!". ix marks where the terminator begins and six where the
            // body begins.
            int ix = scriptString.indexOf(SCRIPT_STRING_SFX, SCRIPT_STRING_PFX.length());
            int six = ix + len1;
            if (ix < 0)
            {
                //We'll be tolerant of some deviation from the signature.
                ix = scriptString.indexOf(SCRIPT_STRING_SFX_OLD, SCRIPT_STRING_PFX.length());
                // Example: "#!Jython\nprint 1" has no full signature. ix = 8, six = 9, the
                // language is "Jython" and the text is "print 1".
                six = ix + len2;
            }

            // A "#!" line with no newline at all cannot be split and is rejected.
            if (ix < 0)
            {
               throw new DtIllegalArgumentException(
               new IString(CLASS, 21066, "Script starts with an invalid prefix."));
            }

            // The name is trimmed before lookup. An unknown name throws instead of falling back to
            // defaultLang.
            this.lang = Language.find(scriptString.substring(SCRIPT_STRING_PFX.length(), ix).trim());

            // get text without preamble
            this.text = scriptString.substring(six);
        }        
        else
        {
            this.lang = defaultLang;
            this.text = scriptString;
        }
    }


    /**
     * Get the script language.
     * This is never null.
     *
     * @return script language
     */
    public Language getLanguage()
    {
        return this.lang;
    }
    
    /**
     * Get the script text.
     * This is never null but may have no lines in it
     * (ie. a zero length string.)
     *
     * @return script text
     */
    public String getText()
    {
        return this.text;
    }

    /**
     * Returns the script language and script text with a language prefix up front.
     *
     * @return script LangugePrefix and text as string.
     */
    public String getScriptString()
    {
        // Always writes the full signature, so passing the result back to Script(String, Language)
        // gives the same language and text.
        return SCRIPT_STRING_PFX + this.lang.getName() + SCRIPT_STRING_SFX + this.text;
    }
    
    /**
     * Create a script evaluator capable of running this script.
     *
     * @param log log to track progress
     * @return script evaluator
     * @exception ScriptException
     *
     */
    public ScriptEvaluator createEvaluator(Log log)
    throws ScriptException
    {
        return getLanguage().createEvaluator(log);
    }
    
    /**
     * Determines if two Scripts are equivalent.
     *
     * @param script The other script to compare with.
     * @return <code>true</code> if they match, <code>false</code> if they do not.
     */
    public boolean equals(Script script)
    {
        if (script == null)
            return false;

        // Languages are compared by identity, which holds for enum constants. Text is compared
        // exactly, including whitespace.
        return (this.lang == script.lang && // both languages are the same object
                this.text.equals(script.text)); // text is the same

    }


    /**
     * Language values supported as scripting languages.<br>
     * <br>
     * Methods named <b>getXxxxx</b> will remain unchanged as long as the <b>Xxxxx</b>
     * attribute remains part of the API.<br>
     * Methods named <b>print...</b> may be removed or changed without warning.
     */
    public static enum Language
    {
        /** Jython language */
        JYTHON( "Jython",    new IString(CLASS, 46200, "Jython"))
        {
            // Each call returns a new evaluator.
            public ScriptEvaluator createEvaluator(Log log)
            throws ScriptException
            {
                return new PythonScriptEvaluator(log);
            }
        },
        /** DynamicJava language */
        DYNAMICJAVA( "DynamicJava",    new IString(CLASS, 87895, "DynamicJava"))
        {
            public ScriptEvaluator createEvaluator(Log log)
            throws ScriptException
            {
                return new DynamicJavaScriptEvaluator(log);
            }
        };
        

        /** XML identifier */
        private final String name;
        
        /** Human language displayable string */
        private final IString displayName;
        
        /**
         * name is both the XML identifier and the text written after "#!". find() matches on it,
         * so changing it breaks parsing of stored scripts.
         */
        private Language(String name, IString displayName)
        {
            this.name = name;
            this.displayName = displayName;
        }
        
        /**
         * Get the XML identifier
         *
         * @return identifier string
         */
        public String getName()
        {
            return this.name;
        }
        
        /**
         * Get the display string for the language.
         *
         * @return human language display string
         */
        public String getDisplayString()
        {
            return this.displayName.getMessage();
        }
        
        /**
         * Create an evaluator for the language.
         *
         * @param log log for evaluator to track progress
         * @return an evaluator
         * @exception ScriptException
         */
        public abstract ScriptEvaluator createEvaluator(Log log)
        throws ScriptException;
        
        /**
         * Find the language for an XML string.
         *
         * @param identifier XML string
         * @return a language
         * @exception DtIllegalArgumentException if specified string does not
         * represent a known language 
         */
        public static Language find(String identifier)
        throws DtIllegalArgumentException
        {
            Language[] langs = Language.values();
            
            // Matching ignores case, so "jython" and "JYTHON" both find JYTHON.
            for (int i = 0; i < langs.length; i++)
                if (langs[i].getName().equalsIgnoreCase(identifier))
                    return langs[i];

            // "python", in any case, is accepted as an alias for JYTHON after the real names are
            // checked.
            if ("python".equalsIgnoreCase(identifier))
                return JYTHON;

            throw new DtIllegalArgumentException(
                new IString(CLASS, 68011,
                    "Unknown scripting language XML identifier: {0}", identifier));
        }
    }
    

    /**
     * Format the supplied XPath, corresponding to a model parameter, into
     * something appropriate for the script. Using these strings in the script
     * allows automatic updating of the reference should the name of the
     * parameter or an upper level container change.
     *
     * @param path model parameter path
     * @return script reference name
     */
    public static String asParameterSubstitution(String path)
    {
        if (path == null || path.length() == 0)
            throw new IllegalArgumentException("Parameter path may not be empty.");
            
        // Example: path "a/b" becomes "{var a/b}".
        return "{" + "var" + " " + path + "}"; 
    }


    
    /**
     * True only for non-null strings starting with "#!"; null gives false.
     */
    public static boolean hasLanguage(String scriptString)
    {
        return (scriptString != null && scriptString.startsWith(SCRIPT_STRING_PFX));
    }

}
