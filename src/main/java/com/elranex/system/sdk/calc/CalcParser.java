package com.elranex.system.sdk.calc;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.calc.CalcException;
import com.elranex.sdk.calc.Operator;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the tokens of a calculation into statements, by precedence climbing over the live
 * operator table (built-in and plug-in operators).
 * <p>
 * Calculation mode: statements separated by <code>;</code> or line ends. Expression mode: one
 * expression, with an optional <code>lhs =</code> in front that is kept but not evaluated. A
 * statement with a syntax error is reported and skipped up to the next separator.
 */
final class CalcParser
{
    private static final transient Class CLASS = CalcParser.class;

    /**
     * Looks up operators by symbol and type.
     */
    interface OperatorTable
    {
        Operator getOperator(String symbol, Operator.OpType type);
    }

    /**
     * Thrown inside the parser to abandon a statement.
     */
    private static final class SyntaxError extends RuntimeException
    {
        final CalcException ce;

        SyntaxError(CalcException ce)
        {
            super(null, null, false, false);
            this.ce = ce;
        }
    }

    private final String text;
    private final boolean isExpr;
    private final OperatorTable ops;
    private final List<CalcToken> tokens = new ArrayList<CalcToken>();
    private final List<CalcNode.Stmt> statements = new ArrayList<CalcNode.Stmt>();
    private final List<CalcException> errors = new ArrayList<CalcException>();
    private int pos = 0;

    /**
     * @param text The text the tokens come from
     * @param allTokens All tokens of the lexer (comments and directives are skipped here)
     * @param isExpr Whether the text is an expression
     * @param ops The operator table
     */
    CalcParser(String text, List<CalcToken> allTokens, boolean isExpr, OperatorTable ops)
    {
        this.text = text;
        this.isExpr = isExpr;
        this.ops = ops;
        for (CalcToken t : allTokens)
        {
            if (t.kind == CalcToken.Kind.COMMENT || t.kind == CalcToken.Kind.IMPORT || t.kind == CalcToken.Kind.OPTION)
                continue;
            // An expression may run over several lines.
            if (isExpr && t.kind == CalcToken.Kind.NEWLINE)
                continue;
            tokens.add(t);
        }
        parse();
    }

    List<CalcNode.Stmt> getStatements()
    {
        return statements;
    }

    List<CalcException> getErrors()
    {
        return errors;
    }

    private CalcToken peek()
    {
        return tokens.get(pos);
    }

    private CalcToken next()
    {
        CalcToken t = peek();
        if (t.kind != CalcToken.Kind.EOF)
            pos++;
        return t;
    }

    private SyntaxError error(CalcToken t, IString msg)
    {
        int s = t.start;
        int e = t.end;
        if (t.kind == CalcToken.Kind.EOF || t.kind == CalcToken.Kind.NEWLINE)
        {
            // Mark the character before the end of the line.
            s = Math.max(0, t.start - 1);
            e = Math.max(s + 1, t.start);
        }
        return new SyntaxError(new CalcException(msg, text.substring(Math.min(s, text.length()), Math.min(e, text.length())), s, e));
    }

    private void parse()
    {
        while (true)
        {
            CalcToken t = peek();
            if (t.kind == CalcToken.Kind.EOF)
                break;
            if (isExpr && (t.kind == CalcToken.Kind.SEMI || !statements.isEmpty()))
            {
                // Trailing semicolons do no harm.
                int p = pos;
                while (tokens.get(p).kind == CalcToken.Kind.SEMI)
                    p++;
                if (tokens.get(p).kind == CalcToken.Kind.EOF)
                    break;
                // Everything after the one expression is marked.
                int end = text.stripTrailing().length();
                errors.add(new CalcException(new IString(CLASS, -1, "An expression cannot hold more than one statement."),
                    text.substring(t.start, Math.max(t.end, end)), t.start, Math.max(t.end, end)));
                break;
            }
            if (t.kind == CalcToken.Kind.SEMI || t.kind == CalcToken.Kind.NEWLINE)
            {
                next();
                continue;
            }
            try
            {
                CalcNode.Stmt st = statement();
                CalcToken after = peek();
                if (!after.isSeparator())
                    throw error(after, new IString(CLASS, -1, "Unexpected ''{0}''; expected the end of the statement.", after.raw));
                statements.add(st);
            }
            catch (SyntaxError se)
            {
                errors.add(se.ce);
                if (isExpr)
                    break;
                // Skip to the end of this statement.
                while (!tokens.get(pos).isSeparator())
                    pos++;
            }
        }
    }

    private CalcNode.Stmt statement()
    {
        CalcNode first = expression(Operator.PREC_MIN);
        if (peek().kind == CalcToken.Kind.ASSIGN)
        {
            CalcToken eq = next();
            if (!(first instanceof CalcNode.Name) && !(first instanceof CalcNode.Index))
                throw error(eq, new IString(CLASS, -1, "Only a variable or an array element can be assigned."));
            CalcNode rhs = expression(Operator.PREC_MIN);
            return new CalcNode.Stmt(first, rhs);
        }
        if (!isExpr)
            throw new SyntaxError(new CalcException(new IString(CLASS, -1, "A statement must be an assignment, such as y = x + 1."),
                text.substring(first.start, first.end), first.start, first.end));
        return new CalcNode.Stmt(null, first);
    }

    /**
     * Precedence climbing: parses operands joined by infix operators of at least minPrec.
     */
    private CalcNode expression(int minPrec)
    {
        CalcNode left = unary();
        while (true)
        {
            CalcToken t = peek();
            if (t.kind != CalcToken.Kind.OP)
                break;
            Operator op = ops.getOperator(t.value, Operator.OpType.INFIX);
            if (op == null)
                throw error(t, new IString(CLASS, -1, "''{0}'' is not an infix operator.", t.value));
            if (op.getPrecedence() < minPrec)
                break;
            next();
            int nextMin = op.getAssoc() == Operator.OpAssoc.RIGHT ? op.getPrecedence() : op.getPrecedence() + 1;
            CalcNode right = expression(nextMin);
            left = new CalcNode.Binary(op, t, left, right);
        }
        return left;
    }

    private CalcNode unary()
    {
        CalcToken t = peek();
        if (t.kind == CalcToken.Kind.OP)
        {
            Operator op = ops.getOperator(t.value, Operator.OpType.PREFIX);
            if (op == null)
                throw error(t, new IString(CLASS, -1, "''{0}'' is not a prefix operator.", t.value));
            next();
            // Infix operators that bind tighter than the prefix one belong to its operand, so
            // -x^2 is -(x^2) while -x*y is (-x)*y.
            CalcNode operand = expression(op.getPrecedence() + 1);
            return new CalcNode.Unary(op, t, operand);
        }
        return primary();
    }

    private CalcNode primary()
    {
        CalcToken t = peek();
        // A separator is left for the statement loop, so that the next statement is read.
        if (t.isSeparator())
            throw error(t, new IString(CLASS, -1, "The expression is incomplete."));
        next();
        switch (t.kind)
        {
            case INT:
            case REAL:
                return new CalcNode.Num(t);
            case STRING:
                return new CalcNode.Str(t);
            case LPAREN:
            {
                CalcNode inner = expression(Operator.PREC_MIN);
                CalcToken close = peek();
                if (close.kind != CalcToken.Kind.RPAREN)
                    throw error(close, new IString(CLASS, -1, "Missing ')'."));
                next();
                inner.start = t.start;
                inner.end = close.end;
                return inner;
            }
            case NAME:
            {
                CalcToken n = peek();
                if (n.kind == CalcToken.Kind.LPAREN)
                    return call(t);
                CalcNode.Name name = new CalcNode.Name(t);
                if (n.kind == CalcToken.Kind.LBRACKET)
                    return index(name);
                return name;
            }
            default:
                throw error(t, new IString(CLASS, -1, "Unexpected ''{0}''.", t.raw));
        }
    }

    private CalcNode call(CalcToken nameTok)
    {
        next(); // (
        List<CalcNode> args = new ArrayList<CalcNode>();
        if (peek().kind != CalcToken.Kind.RPAREN)
        {
            while (true)
            {
                args.add(expression(Operator.PREC_MIN));
                CalcToken t = peek();
                if (t.kind == CalcToken.Kind.COMMA)
                {
                    next();
                    continue;
                }
                if (t.kind == CalcToken.Kind.RPAREN)
                    break;
                throw error(t, new IString(CLASS, -1, "Expected '','' or '')'' in the call of {0}.", nameTok.value));
            }
        }
        CalcToken close = next();
        return new CalcNode.Call(nameTok, args, close.end);
    }

    private CalcNode index(CalcNode.Name base)
    {
        next(); // [
        List<CalcNode> idx = new ArrayList<CalcNode>();
        while (true)
        {
            idx.add(expression(Operator.PREC_MIN));
            CalcToken t = peek();
            if (t.kind == CalcToken.Kind.COMMA)
            {
                next();
                continue;
            }
            if (t.kind == CalcToken.Kind.RBRACKET)
                break;
            throw error(t, new IString(CLASS, -1, "Expected '','' or '']'' in the index of {0}.", base.name));
        }
        CalcToken close = next();
        return new CalcNode.Index(base, idx, close.end);
    }
}
