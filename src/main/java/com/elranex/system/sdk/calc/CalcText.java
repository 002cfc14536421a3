package com.elranex.system.sdk.calc;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.calc.CalcException;
import com.elranex.sdk.calc.Calculation;

import java.util.ArrayList;
import java.util.List;

/**
 * Text utilities over the tokens of a calculation: layout, renaming a variable, and the
 * conversion of a condition into loop-condition entries.
 */
final class CalcText
{
    private static final transient Class CLASS = CalcText.class;

    private CalcText()
    {
    }

    /**
     * Lays the text out: one blank around infix operators and <code>=</code>, one after commas
     * and semicolons, one before an end-of-line comment, none inside parentheses and brackets,
     * no trailing blanks. Line breaks and comments are kept.
     */
    static String format(List<CalcToken> tokens)
    {
        StringBuilder sb = new StringBuilder();
        CalcToken prev = null;
        boolean prevIsPrefix = false;
        for (CalcToken t : tokens)
        {
            if (t.kind == CalcToken.Kind.EOF)
                break;
            if (t.kind == CalcToken.Kind.NEWLINE)
            {
                trimEnd(sb);
                sb.append('\n');
                prev = null;
                prevIsPrefix = false;
                continue;
            }
            boolean isPrefix = t.kind == CalcToken.Kind.OP && isPrefix(prev);
            if (prev != null && spaceBefore(t, prev, prevIsPrefix))
                sb.append(' ');
            sb.append(t.raw);
            prev = t;
            prevIsPrefix = isPrefix;
        }
        trimEnd(sb);
        return sb.toString();
    }

    private static void trimEnd(StringBuilder sb)
    {
        while (sb.length() > 0 && sb.charAt(sb.length() - 1) == ' ')
            sb.setLength(sb.length() - 1);
    }

    /**
     * @return true if an operator token is a prefix operator, judged by the token before it
     */
    private static boolean isPrefix(CalcToken prev)
    {
        if (prev == null)
            return true;
        switch (prev.kind)
        {
            case OP:
            case ASSIGN:
            case LPAREN:
            case LBRACKET:
            case COMMA:
            case SEMI:
            case NEWLINE:
                return true;
            default:
                return false;
        }
    }

    private static boolean spaceBefore(CalcToken t, CalcToken prev, boolean prevIsPrefix)
    {
        switch (t.kind)
        {
            case RPAREN:
            case RBRACKET:
            case COMMA:
            case SEMI:
            case LBRACKET:
                return false;
            case LPAREN:
                if (prev.kind == CalcToken.Kind.NAME)
                    return false;
                break;
            default:
                break;
        }
        switch (prev.kind)
        {
            case LPAREN:
            case LBRACKET:
                return false;
            case OP:
                // No blank between a prefix operator and its operand.
                return !prevIsPrefix;
            default:
                return true;
        }
    }

    /**
     * Renames a variable: every name token equal to oldName, or starting with oldName and a dot
     * (a member of it), gets newName in its place, quoted where needed. Function names are left.
     *
     * @return The new text, or null if nothing was renamed
     */
    static String rename(String text, List<CalcToken> tokens, String oldName, String newName)
    {
        String oldLower = oldName.toLowerCase();
        StringBuilder sb = new StringBuilder(text);
        boolean changed = false;
        for (int i = tokens.size() - 1; i >= 0; i--)
        {
            CalcToken t = tokens.get(i);
            if (t.kind != CalcToken.Kind.NAME)
                continue;
            if (i + 1 < tokens.size() && tokens.get(i + 1).kind == CalcToken.Kind.LPAREN)
                continue;
            String v = t.value;
            String lower = v.toLowerCase();
            String replacement;
            if (lower.equals(oldLower))
                replacement = Calculation.quoteVarname(newName);
            else if (lower.startsWith(oldLower + "."))
                replacement = Calculation.quoteVarname(newName + v.substring(oldName.length()));
            else
                continue;
            sb.replace(t.start, t.end, replacement);
            changed = true;
        }
        return changed ? sb.toString() : null;
    }

    /**
     * Converts a condition into loop-condition entries: the terms joined by <code>&amp;&amp;</code>
     * at the top level, each a comparison (operator, left text, right text) or a single variable.
     */
    static List<String[]> toLoopCondition(String text, CalcNode expr) throws CalcException
    {
        List<String[]> rv = new ArrayList<String[]>();
        addTerms(text, expr, rv);
        return rv;
    }

    private static String src(String text, CalcNode n)
    {
        return text.substring(n.start, n.end).trim();
    }

    private static void addTerms(String text, CalcNode n, List<String[]> rv) throws CalcException
    {
        if (n instanceof CalcNode.Binary)
        {
            CalcNode.Binary b = (CalcNode.Binary) n;
            String sym = b.op.getSymbol();
            if (b.op.getFunction() == Builtins.AND)
            {
                addTerms(text, b.left, rv);
                addTerms(text, b.right, rv);
                return;
            }
            if (sym.equals("==") || sym.equals("!=") || sym.equals("<") || sym.equals("<=") || sym.equals(">") || sym.equals(">="))
            {
                rv.add(new String[] {sym, src(text, b.left), src(text, b.right)});
                return;
            }
        }
        else if (n instanceof CalcNode.Name || n instanceof CalcNode.Index)
        {
            rv.add(new String[] {src(text, n)});
            return;
        }
        throw new CalcException(new IString(CLASS, -1, "\"{0}\" is not a comparison or a variable, so it cannot be a loop condition.",
            src(text, n)), src(text, n), n.start, n.end);
    }
}
