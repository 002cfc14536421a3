package com.elranex.sdk.calc;

import com.elranex.sdk.vars.Variable;

/**
 * This class is used to listen to events that occur when evaluating
 * an expression using a parser.  Every method of the base implementation
 * returns true.
 */
public abstract class CalcListener {

    /**
     * Codes indicating the type of symbols that parser can return.
     */
    public enum SymType {

        /** Token type indicating a comment, with the associated text, start, and stop. */
        COMMENT,

        /** Token associated with a variable */
        VARIABLE,
        
        /**
         * Token indicating that the user is trying to use a variable that hasn't been created
         * yet.
         */
        UNKNOWN_VARIABLE, 

        /** Token associated with a function  name. */
        FUNCTION, 

        /**  Token associated with a calculator operator.  */
        OPERATOR,

        /** Token associated with a puncuation character.  */
        PUNCTUATION, 

        /** Token indicating that there was a string in the equation, with the value. */
        STRING,

        /** Token indicating that there was an integer in the equation, with the value. */
        INT,

        /** Token indicating that there was a floating point number in the equation, with the value. */
        REAL,
        
        /** Token indicating that there is an import command. */
        IMPORT,

        /** Token indicating that there is an option command. */
        OPTION

    }

    /**
     * Called each time parser generates a token.
     *
     * @param symType type of token
     * @param start index position of first character of the token
     * @param stop index position of last character of the token
     * @param text the text representation of the token
     *
     * @return true if processing should continue
     */
    public boolean tokenEvent ( SymType symType, int start, int stop, String text ) {
        // By default processing continues after every token; an override can return false to ask
        // the parser to stop.
        return true;
    }
    /**
     * Called each time a variable is modified (through values or
     * members).  This can be used to determine which variables were affected
     * at what locations.
     *
     * @param name contains the name of the variable that was being modified
     * @param start contains the start character location of the modification
     * @param stop contains the stop character location of the modification
     *
     * @return true if processing should continue
     */
    public boolean variableModified ( String name, int start, int stop ) {
        // By default modifications are ignored and processing continues.
        return true;
    }
    /**
     * Called each time an error is detected.
     *
     * @param exception details about the error that occured
     *
     * @return true if processing should continue
     */
    public boolean errorEvent ( CalcException exception ) {
        // Returning true lets evaluation continue past errors; an override that returns false asks
        // for processing to stop at the first error.
        return true;
    }
    /**
     * Called each time a rhs is assigned to a variable.
     *
     * @param rhs contains the rhs value that was assigned.
     * @param start contains the start character location of the assignment
     * @param stop contains the stop character location of the assignment
     *
     * @return true if processing should continue
     */
    public boolean assignEvent ( Variable rhs, int start, int stop ) {
        // By default assignments are ignored; rhs is the value that was assigned, not the target
        // variable.
        return true;
    }
    /**
     * Called each time a new variable is created.
     *
     * @param name contains the variable being created.
     * @param start contains the starting character location for the variable
     * @param stop contains the end character location for the variable
     * @param structure the structure of the variable
     * @param size the size value(s) of the variable
     * @param var a place holder variable for the created variable.
     *
     * @return true if processing should continue
     */
    public boolean createVarEvent (String name, int start, int stop, String structure, int[] size, Variable var ) {
        // By default every creation is accepted; var is only a placeholder for the variable being
        // created.
        return true;
    }
    /**
     * Allows an existing variable to be modified.
     *
     * @param existingVar -- the variable that is to be changed.
     * @param start - the starting location of the creation of the new variable
     * @param stop - the ending location of the creation of the new variable
     * @param structure - the structure of the variable
     * @param size - the size value(s) of the variable
     *
     * @return true if processing should continue
     */ 
    public boolean fixVar(Variable existingVar, int start, int stop, String structure, int[] size) {
        // By default existingVar is left unchanged and processing continues.
        return true;
    }
}
