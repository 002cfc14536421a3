/*
 * Turns calculation text into a flat token list in one pass, run from the constructor, and
 * collects lexical errors alongside it instead of stopping at the first one. The lex loop
 * dispatches on the current character: newlines become tokens, other whitespace is dropped,
 * comments and directives take the rest of the line, and numbers, names and strings go to helper
 * readers that advance the shared cursor. Any other character is matched against the operator
 * symbols; one that matches nothing is reported and skipped. The list always ends with an EOF
 * token, and callers read tokens and errors through the getters.
 */
package com.elranex.system.sdk.calc;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.calc.CalcException;
import com.elranex.sdk.calc.Calculation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Splits the text of a calculation into tokens.
 * <p>
 * Comments run from <code>#</code> or <code>//</code> to the end of the line; a line that starts
 * with {@link Calculation#IMPORT_STRING} or <code>#option</code> is a directive. Names are
 * identifiers or single-quoted text (with <code>''</code> for a quote), joined by dots into paths.
 * Strings are double-quoted. Operator symbols are matched longest first against the operators
 * known to the calculation; <code>=</code> on its own is the assignment.
 */
final class CalcLexer
{
    /**
     * Passed to each error message built here as its owning class.
     */
    private static final transient Class CLASS = CalcLexer.class;

    /**
     * Matched only as a whole word: "#option" alone or followed by a space, so "#options" is an
     * ordinary comment.
     */
    private static final String OPTION_STRING = "#option";

    private final String text;
    private final List<String> symbols;
    private final List<CalcToken> tokens = new ArrayList<CalcToken>();
    private final List<CalcException> errors = new ArrayList<CalcException>();
    /**
     * Shared cursor that lex and the lexNumber, lexName and lexString helpers each move past what
     * they consume; every branch of the loop must advance it or the loop never ends.
     */
    private int pos = 0;

    /**
     * @param text The calculation text
     * @param opSymbols The symbols of every operator in use
     */
    CalcLexer(String text, Collection<String> opSymbols)
    {
        // A null text lexes like an empty one and yields only the EOF token.
        this.text = text == null ? "" : text;
        // Longest symbols first, so that "<=" wins over "<".
        symbols = new ArrayList<String>(opSymbols);
        symbols.sort((a, b) -> b.length() - a.length());
        // Lexing runs eagerly, so the getters return complete results right after construction.
        lex();
    }

    /**
     * @return All tokens, comments and directives included, ending with an EOF token
     */
    List<CalcToken> getTokens()
    {
        // Returns the internal list itself, not a copy.
        return tokens;
    }

    /**
     * @return The lexical errors, in text order
     */
    List<CalcException> getErrors()
    {
        return errors;
    }

    private void add(CalcToken.Kind kind, int start, int end, String value)
    {
        // Each token keeps its raw slice of the text, its interpreted value and its offsets, start
        // inclusive and end exclusive.
        tokens.add(new CalcToken(kind, text.substring(start, end), value, start, end));
    }

    private void error(int start, int end, IString msg)
    {
        errors.add(new CalcException(msg, text.substring(start, end), start, end));
    }

    /**
     * True when only whitespace lies between p and the previous newline or the start of the text;
     * in "y = 1 #option x" the '#' is not at line start, so that text is a comment.
     */
    private boolean atLineStart(int p)
    {
        for (int i = p - 1; i >= 0; i--)
        {
            char c = text.charAt(i);
            if (c == '\n')
                return true;
            if (!Character.isWhitespace(c))
                return false;
        }
        return true;
    }

    /**
     * The newline itself is excluded, so the main loop later emits it as a NEWLINE token.
     */
    private int lineEnd(int p)
    {
        int e = text.indexOf('\n', p);
        return e < 0 ? text.length() : e;
    }

    private void lex()
    {
        final int len = text.length();
        while (pos < len)
        {
            char c = text.charAt(pos);
            int start = pos;
            if (c == '\n')
            {
                pos++;
                // Emitted because in calculation mode the parser treats line ends as statement
                // separators.
                add(CalcToken.Kind.NEWLINE, start, pos, "\n");
            }
            else if (Character.isWhitespace(c))
            {
                // This also drops a '\r', so CRLF line ends produce a single NEWLINE.
                pos++;
            }
            else if (c == '#')
            {
                pos = lineEnd(pos);
                // Trailing blanks (and a '\r') are not part of the comment or directive.
                int end = pos;
                while (end > start && Character.isWhitespace(text.charAt(end - 1)))
                    end--;
                String line = text.substring(start, end);
                // A directive must be the first non-blank text on its line; its value is the text
                // after the prefix, trimmed.
                if (atLineStart(start) && line.startsWith(Calculation.IMPORT_STRING))
                    add(CalcToken.Kind.IMPORT, start, end, line.substring(Calculation.IMPORT_STRING.length()).trim());
                else if (atLineStart(start) && (line.equals(OPTION_STRING) || line.startsWith(OPTION_STRING + " ")))
                    add(CalcToken.Kind.OPTION, start, end, line.substring(OPTION_STRING.length()).trim());
                else
                    add(CalcToken.Kind.COMMENT, start, end, line);
            }
            else if (c == '/' && pos + 1 < len && text.charAt(pos + 1) == '/')
            {
                pos = lineEnd(pos);
                int end = pos;
                while (end > start && Character.isWhitespace(text.charAt(end - 1)))
                    end--;
                add(CalcToken.Kind.COMMENT, start, end, text.substring(start, end));
            }
            else if (Character.isDigit(c) || (c == '.' && pos + 1 < len && Character.isDigit(text.charAt(pos + 1))))
            {
                // A leading dot counts only before a digit, so ".5" is a number while a lone '.'
                // falls through to the operator match.
                lexNumber();
            }
            else if (isNameStart(c) || c == '\'')
            {
                // A single quote opens a quoted name segment.
                lexName();
            }
            else if (c == '"')
            {
                lexString();
            }
            else if (c == '(')
            {
                pos++;
                add(CalcToken.Kind.LPAREN, start, pos, "(");
            }
            else if (c == ')')
            {
                pos++;
                add(CalcToken.Kind.RPAREN, start, pos, ")");
            }
            else if (c == '[')
            {
                pos++;
                add(CalcToken.Kind.LBRACKET, start, pos, "[");
            }
            else if (c == ']')
            {
                pos++;
                add(CalcToken.Kind.RBRACKET, start, pos, "]");
            }
            else if (c == ',')
            {
                pos++;
                add(CalcToken.Kind.COMMA, start, pos, ",");
            }
            else if (c == ';')
            {
                pos++;
                add(CalcToken.Kind.SEMI, start, pos, ";");
            }
            else
            {
                // Because symbols are sorted longest first, the first match is the longest symbol
                // at this position.
                String sym = null;
                for (String s : symbols)
                {
                    if (text.startsWith(s, pos))
                    {
                        sym = s;
                        break;
                    }
                }
                // "=" is never an operator token, even when an operator uses it, but longer
                // symbols still win: "a==b" gives OP "==", while "a=b" gives ASSIGN.
                if (sym != null && !sym.equals("="))
                {
                    pos += sym.length();
                    add(CalcToken.Kind.OP, start, pos, sym);
                }
                else if (c == '=')
                {
                    pos++;
                    add(CalcToken.Kind.ASSIGN, start, pos, "=");
                }
                else
                {
                    pos++;
                    // The bad character is consumed so that lexing can continue.
                    error(start, pos, new IString(CLASS, -1, "Unexpected character ''{0}''.", String.valueOf(c)));
                }
            }
        }
        // The zero-width EOF at the text length lets the parser peek past the last token without
        // running off the list.
        tokens.add(new CalcToken(CalcToken.Kind.EOF, "", "", len, len));
    }

    /**
     * Names start as {@link Calculation#quoteVarname} expects (or with '_').
     */
    private static boolean isNameStart(char c)
    {
        return Character.isUnicodeIdentifierStart(c) || c == '_';
    }

    private static boolean isNamePart(char c)
    {
        // Excludes ignorable format characters that Java otherwise accepts inside identifiers.
        return Character.isUnicodeIdentifierPart(c) && !Character.isIdentifierIgnorable(c);
    }

    /**
     * An exponent is taken only when digits follow it: "1.5e-3" is REAL, "1." is REAL, and in "2e"
     * only "2" is read as an INT, leaving 'e' to be read as a name.
     */
    private void lexNumber()
    {
        final int len = text.length();
        int start = pos;
        boolean isReal = false;
        while (pos < len && Character.isDigit(text.charAt(pos)))
            pos++;
        if (pos < len && text.charAt(pos) == '.')
        {
            isReal = true;
            pos++;
            while (pos < len && Character.isDigit(text.charAt(pos)))
                pos++;
        }
        if (pos < len && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E'))
        {
            int p = pos + 1;
            if (p < len && (text.charAt(p) == '+' || text.charAt(p) == '-'))
                p++;
            if (p < len && Character.isDigit(text.charAt(p)))
            {
                isReal = true;
                pos = p;
                while (pos < len && Character.isDigit(text.charAt(pos)))
                    pos++;
            }
        }
        String s = text.substring(start, pos);
        if (!isReal)
        {
            try
            {
                // Used only as an overflow check: "9223372036854775808" fails here and becomes a
                // REAL token.
                Long.parseLong(s);
            }
            catch (NumberFormatException e)
            {
                // Too large for an integer: read it as a real.
                isReal = true;
            }
        }
        add(isReal ? CalcToken.Kind.REAL : CalcToken.Kind.INT, start, pos, s);
    }

    /**
     * Reads a name: segments (identifiers or quoted text) joined by dots.
     */
    private void lexName()
    {
        // Segments are concatenated into one value, so "a.'b c'.d" yields "a.b c.d" and a doubled
        // quote inside quotes yields a single quote.
        final int len = text.length();
        int start = pos;
        StringBuilder value = new StringBuilder();
        while (true)
        {
            // pos is in range here, both on entry and after a dot, because the join below requires
            // pos + 1 < len.
            char c = text.charAt(pos);
            if (c == '\'')
            {
                int segStart = pos;
                pos++;
                boolean closed = false;
                while (pos < len)
                {
                    char q = text.charAt(pos);
                    // A quoted segment cannot span lines; reaching a newline leaves it unclosed.
                    if (q == '\n')
                        break;
                    if (q == '\'')
                    {
                        if (pos + 1 < len && text.charAt(pos + 1) == '\'')
                        {
                            value.append('\'');
                            pos += 2;
                            continue;
                        }
                        pos++;
                        closed = true;
                        break;
                    }
                    value.append(q);
                    pos++;
                }
                if (!closed)
                {
                    error(segStart, pos, new IString(CLASS, -1, "The quoted name is not closed."));
                    // An unclosed, empty segment adds no token; pos is already past the quote, so
                    // the main loop resumes there. A segment with text still yields a NAME holding
                    // what was read.
                    if (value.length() == 0)
                        return;
                }
            }
            else
            {
                while (pos < len && isNamePart(text.charAt(pos)))
                    value.append(text.charAt(pos++));
            }
            // Another segment follows a dot directly.
            if (pos + 1 < len && text.charAt(pos) == '.'
                && (isNameStart(text.charAt(pos + 1)) || text.charAt(pos + 1) == '\''))
            {
                // Only a dot followed by a name start or a quote joins segments, so in "a." the
                // dot is left for the main loop.
                value.append('.');
                pos++;
                continue;
            }
            break;
        }
        add(CalcToken.Kind.NAME, start, pos, value.toString());
    }

    private void lexString()
    {
        final int len = text.length();
        int start = pos;
        pos++;
        StringBuilder value = new StringBuilder();
        while (pos < len)
        {
            char c = text.charAt(pos);
            if (c == '\n')
                break;
            if (c == '"')
            {
                pos++;
                add(CalcToken.Kind.STRING, start, pos, value.toString());
                return;
            }
            // \n, \t and \r map to control characters, and any other escaped character is taken
            // literally, so \" gives a quote; a backslash as the last character is kept as itself.
            if (c == '\\' && pos + 1 < len)
            {
                char n = text.charAt(pos + 1);
                switch (n)
                {
                    case 'n': value.append('\n'); break;
                    case 't': value.append('\t'); break;
                    case 'r': value.append('\r'); break;
                    default: value.append(n); break;
                }
                pos += 2;
                continue;
            }
            value.append(c);
            pos++;
        }
        // The unclosed string is reported but still emitted with what was read, up to the newline
        // or the end of the text, so the parser still sees an operand.
        error(start, pos, new IString(CLASS, -1, "The string is not closed."));
        add(CalcToken.Kind.STRING, start, pos, value.toString());
    }
}
