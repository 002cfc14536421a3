package com.elranex.system.sdk.calc;

/**
 * One token of a calculation text, with its character offsets (start inclusive, end exclusive)
 * into the text.
 */
final class CalcToken
{
    /**
     * The kinds of token the lexer produces.
     */
    enum Kind
    {
        NAME, INT, REAL, STRING, OP, LPAREN, RPAREN, LBRACKET, RBRACKET, COMMA, SEMI, ASSIGN,
        NEWLINE, COMMENT, IMPORT, OPTION, EOF
    }

    final Kind kind;
    /** The text exactly as written. */
    final String raw;
    /** Names without quotes (segments joined by '.'), string contents without quotes and escapes. */
    final String value;
    final int start;
    final int end;

    CalcToken(Kind kind, String raw, String value, int start, int end)
    {
        this.kind = kind;
        this.raw = raw;
        this.value = value;
        this.start = start;
        this.end = end;
    }

    /**
     * @return true if the token ends a statement
     */
    boolean isSeparator()
    {
        return kind == Kind.SEMI || kind == Kind.NEWLINE || kind == Kind.EOF;
    }

    @Override
    public String toString()
    {
        return kind + " " + raw + "(" + start + "," + end + ")";
    }
}
