package com.elranex.sdk.calc;

import com.elranex.sdk.resmgr.ResMgr;

/**
 * Calculation Operator.
 * <p/>
 * This class represents a calculation operator. Only operators of type
 * {@link OpType#PREFIX} and {@link OpType#INFIX} are currently supported.
 * Each operator has a {@link Function} that performs the operation.
 */
public class Operator {
    /**
     * Owner of the localized messages looked up in getMenuForm.
     */
    private static final transient Class CLASS = Operator.class;

    /**
     * A type of operator.
     */
    public enum OpType {
        PREFIX,
        INFIX,
        POSTFIX,
        TRINARY,
        GROUPING,
        INDEXING,
    }


    /**
     * A static convenience method to check for whitespace in a string.
     * @param s String to check
     * @return true if the string contains spaces.
     */
    private static boolean containsWhiteSpace(String s) {
        for(int i = 0; i < s.length(); ++i)
            if (Character.isWhitespace(s.charAt(i)))
                return true;
        return false;
    }

    /**
     * Operator's associativity.
     */
    public enum OpAssoc {
        LEFT,
        LEFT_ASSOCIATIVE,
        /** The operator has no associativity. */
        NONE,
        RIGHT
    }

    public static final int PREC_MIN = 1;
    public static final int PREC_MAX = 100;

    private OpType type;
    private OpAssoc associativity;
    private int precedence;

	private String symbol;

	private String symbol2;

	private Function function;

    /**
     * Create a new operator.
     * @param type A type of the operator: prefix or infix.
     * @param assoc Operator's associativity
     * @param prec Operator's precedence
     * @param symbol The operator's symbol.
     * @param function The operator's function.
     * @param symbol2 The operator's second symbol, if any.
     */
    public Operator(OpType type, OpAssoc assoc, int prec, String symbol, Function function, String symbol2) {
        this.type = type;
        this.associativity = assoc;
        this.precedence = prec;
        this.symbol = symbol;
        this.function = function;
        this.symbol2 = symbol2;

        // Only prefix and infix operators can be built. Every other type fails here, before any
        // symbol or function check runs.
        if (type != OpType.PREFIX && type != Operator.OpType.INFIX)
            throw new UnsupportedOperationException("Operator type "+type.name()+" is not supported yet.");
        // A null symbol, or one of only whitespace such as " ", is reported as missing.
        if (symbol == null || symbol.trim().length() == 0)
            throw new IllegalArgumentException("Missing symbol for operator.");
        // The first character must not be whitespace or a Java identifier character. So "+" and
        // "<=" pass, while "and", "x+" or "_op" are rejected.
        char c0 = symbol.charAt(0);
        if (Character.isWhitespace(c0) || Character.isJavaIdentifierPart(c0))
            throw new IllegalArgumentException("Operator '"+symbol+"' does not start with a punctuation mark.");
        // Whitespace anywhere in the symbol is refused. For example, "< =" fails even though it
        // starts with a punctuation mark.
        if (containsWhiteSpace(symbol))
            throw new IllegalArgumentException("Operator symbol '"+symbol+"' contains space characters.");
        if (function == null)
            throw new IllegalArgumentException("Operator "+symbol+" does not have a function.");
        if (type == OpType.INFIX || type == OpType.TRINARY) {
            // Precedence must lie between 1 and 100, inclusive. Prefix operators skip this check,
            // so their precedence may be any int.
            if (prec < PREC_MIN || prec > PREC_MAX)
                throw new IllegalArgumentException("Operator "+symbol+" has invalid precedence "+prec);
        }

        if (type == OpType.TRINARY || type == OpType.GROUPING || type == OpType.INDEXING) {
        	if (symbol2 == null || symbol2.trim().length() == 0) {
                throw new IllegalArgumentException("Operator "+symbol+" is missing the second symbol.");
            }
        }
    }
    
    /**
     * Get the operator's type.
     */
    public OpType getType() {
        return type;
    }

    /**
     * Get the operator's associativity.
     */
    public OpAssoc getAssoc() { return associativity; }

    /**
     * Get the operator's precedence.
     */
    public int getPrecedence() { return precedence; }

    /**
     * Get the operator's symbol used in infix notation.
     * @return The operator's symbol, such as "+", "-", etc.
     */
    public String getSymbol() { return symbol; }

    /**
     * Get the operator's second symbol used in infix notation.
     * @return The operator's second symbol, such as ")", "}", etc.
     */
    public String getSymbol2() { return symbol2; }
    
    /**
     * Get the operator's function.
     */
    public Function getFunction() { return function; }

    /**
     * Get a brief textual description of the operator: its type and symbol(s).
     */
    @Override
	public String toString() {
        return getType().toString()+" Op '"+getSymbol()+"'" + (getSymbol2() != null ? " '" + getSymbol2() + "'" : "");
    }

    /**
     * Builds the menu label: a pattern for the operator type with the symbol(s) filled in, then "
     * - " and a description. For an infix "+" whose description is "Addition", the default text
     * reads "x + y - Addition".
     */
    public String getMenuForm(){
        // f stays null when the function is not an AbstractFunction. In that case the argument
        // count and description are not consulted.
        AbstractFunction f = (function instanceof AbstractFunction)?(AbstractFunction)function:null;
        String opTxt = null;

        switch(type) {
            case PREFIX:
                opTxt = ResMgr.getMessage(CLASS, 86793, "{0} y", symbol);
                break;
            case INFIX:
                opTxt = ResMgr.getMessage(CLASS, 6454, "x {0} y", symbol);
                break;
            case POSTFIX:
                opTxt = ResMgr.getMessage(CLASS, 75066, "x {0}", symbol);
                break;
            case TRINARY:
                opTxt = ResMgr.getMessage(CLASS, 42043, "x {0} y {1} z", symbol, symbol2);
                break;
            case INDEXING:
                if( f != null && f.getNargs() < 0 ){ //open ended alternative
                    opTxt = ResMgr.getMessage(CLASS, 56306, "x{0}y1, y2, ...{1}", symbol, symbol2);
                }else {
                    opTxt = ResMgr.getMessage(CLASS, 9787, "x{0}y{1}", symbol, symbol2);
                }
                break;
            case GROUPING:
                if(f != null && f.getNargs() < 0) { //open ended alternative
                    opTxt = ResMgr.getMessage(CLASS, 26892, "{0}x1, x2, ...{1}", symbol, symbol2);
                } else {
                    opTxt = ResMgr.getMessage(CLASS, 69269, "{0}x{1}", symbol, symbol2);
                }
                break;
            default:
                opTxt = ResMgr.getMessage(CLASS, 97834, "? {0} ?", symbol);
                break;
        }

        //append brief function description
        String txt = null;
        // A missing or blank description falls back to the function's name, so the label ends with
        // the name instead.
        if(f == null || f.getDescription() == null || f.getDescription().trim().length() <= 0)
            txt = ResMgr.getMessage(CLASS, 91491, "{0} - {1}", opTxt, this.function.getName());
        else
            txt = ResMgr.getMessage(CLASS, 91491, "{0} - {1}", opTxt, f.getDescription());
        return txt;
    }
}
