package com.elranex.system.sdk.calc;

import com.elranex.sdk.calc.Operator;

import java.util.List;

/**
 * The parsed form of a calculation: expression nodes and statements, each with its character
 * offsets (start inclusive, end exclusive) into the text.
 */
abstract class CalcNode
{
    int start;
    int end;

    CalcNode(int start, int end)
    {
        this.start = start;
        this.end = end;
    }

    /** An integer or real literal. */
    static final class Num extends CalcNode
    {
        final boolean isInt;
        final long intValue;
        final double realValue;

        Num(CalcToken t)
        {
            super(t.start, t.end);
            isInt = t.kind == CalcToken.Kind.INT;
            intValue = isInt ? Long.parseLong(t.value) : 0;
            realValue = isInt ? intValue : Double.parseDouble(t.value);
        }
    }

    /** A string literal. */
    static final class Str extends CalcNode
    {
        final String value;

        Str(CalcToken t)
        {
            super(t.start, t.end);
            value = t.value;
        }
    }

    /** A variable (or member path, or bare constant such as pi). */
    static final class Name extends CalcNode
    {
        final CalcToken token;
        final String name;

        Name(CalcToken t)
        {
            super(t.start, t.end);
            token = t;
            name = t.value;
        }
    }

    /** A function call. */
    static final class Call extends CalcNode
    {
        final CalcToken token;
        final String name;
        final List<CalcNode> args;

        Call(CalcToken t, List<CalcNode> args, int end)
        {
            super(t.start, end);
            token = t;
            name = t.value;
            this.args = args;
        }
    }

    /** An array element: name[i, j, ...]. */
    static final class Index extends CalcNode
    {
        final Name base;
        final List<CalcNode> indexes;

        Index(Name base, List<CalcNode> indexes, int end)
        {
            super(base.start, end);
            this.base = base;
            this.indexes = indexes;
        }
    }

    /** A prefix operator applied to its operand. */
    static final class Unary extends CalcNode
    {
        final Operator op;
        final CalcToken token;
        final CalcNode operand;

        Unary(Operator op, CalcToken t, CalcNode operand)
        {
            super(t.start, operand.end);
            this.op = op;
            this.token = t;
            this.operand = operand;
        }
    }

    /** An infix operator applied to its two operands. */
    static final class Binary extends CalcNode
    {
        final Operator op;
        final CalcToken token;
        final CalcNode left;
        final CalcNode right;

        Binary(Operator op, CalcToken t, CalcNode left, CalcNode right)
        {
            super(left.start, right.end);
            this.op = op;
            this.token = t;
            this.left = left;
            this.right = right;
        }
    }

    /**
     * A statement: <code>target = rhs</code>, or a bare expression (target null). In expression
     * mode the target, if any, is only the ignored left-hand side.
     */
    static final class Stmt extends CalcNode
    {
        final CalcNode target;
        final CalcNode rhs;

        Stmt(CalcNode target, CalcNode rhs)
        {
            super(target != null ? target.start : rhs.start, rhs.end);
            this.target = target;
            this.rhs = rhs;
        }
    }
}
