/*
 * Exercises Calculation through its public API. Multi-statement text is evaluated, creating
 * variables, or scanned into token events. Single expressions are evaluated over given variables.
 * Further tests cover error positions, the exceptional-value option, renaming, formatting, loop
 * conditions, validation against a component and built-in lookups. Recorder is a CalcListener that
 * records each event as a string and returns true, and the tests compare those lists. Logon
 * happens once for the class.
 */
package com.elranex.system.sdk.calc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elranex.sdk.calc.CalcException;
import com.elranex.sdk.calc.CalcExceptionalValueException;
import com.elranex.sdk.calc.CalcListener;
import com.elranex.sdk.calc.Calculation;
import com.elranex.sdk.calc.Operator;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.server.Logon;
import com.elranex.sdk.validation.ValidationResult;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.Variable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The calculation engine through Calculation's API: evaluation, expressions, scan events and the
 * text utilities.
 */
class CalcImplTest
{
    /**
     * Holds a # comment line, two statements on one line separated by ';', a // end-of-line
     * comment and a quoted name with a space. Scan offsets count into this string: the comment is
     * 11 characters, so after its newline x sits at 12.
     */
    static final String SAMPLE = "# A comment\nx = 3; y = 4\nz = x * y //comment on end of line\n'hy pot' = sqrt(x ^ 2 + y ^ 2)";
    static final String REAL = "com.elranex.datatype.Real";
    static final String INT = "com.elranex.datatype.Integer";

    @BeforeAll
    static void logon() throws Exception
    {
        Logon.initStandalone();
    }

    static ScalarVariable real(String name, double v) throws Exception
    {
        ScalarVariable s = DtModelManager.createScalarVariable(name, REAL, Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, null);
        s.getValueObj().setValue(v);
        return s;
    }

    /**
     * Makes a one-dimensional Real array sized by the number of values given, for example
     * reals("b", 1, 2, 3) has size 3.
     */
    static ArrayVariable reals(String name, double... v) throws Exception
    {
        ArrayVariable a = DtModelManager.createArrayVariable(name, REAL, Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, new int[] {v.length});
        for (int i = 0; i < v.length; i++)
            a.getValueObj(i).setValue(v[i]);
        return a;
    }

    /**
     * Casts to ScalarVariable, so it only works for scalar names.
     */
    static Value value(Calculation c, String name) throws Exception
    {
        return ((ScalarVariable) c.getVariable(name)).getValueObj();
    }

    /** Records the events of a scan or an evaluation as text. */
    static class Recorder extends CalcListener
    {
        final List<String> events = new ArrayList<String>();

        @Override
        public boolean tokenEvent(SymType symType, int start, int stop, String text)
        {
            events.add(symType + " " + text + " " + start + "," + stop);
            return true;
        }

        @Override
        public boolean createVarEvent(String name, int mode, int structure, String type, int[] size, Variable var)
        {
            // Keeps only the type's last dotted part, for example "Integer".
            events.add("create " + name + " " + mode + " " + structure + " " + type.substring(type.lastIndexOf('.') + 1));
            return true;
        }

        @Override
        public boolean assignEvent(Variable v, int start, int stop)
        {
            events.add("assign " + v.getName());
            return true;
        }

        @Override
        public boolean errorEvent(CalcException e)
        {
            events.add("error " + e.getStart() + "," + e.getEnd());
            return true;
        }
    }

    @Test
    void sampleEvaluatesWithNewVariablesOfTheValueType() throws Exception
    {
        // No variables are given, so each assignment creates its variable; evaluate with a
        // listener returns null here.
        Calculation c = Calculation.create(false, SAMPLE, null);
        Recorder r = new Recorder();
        assertNull(c.evaluate(r));
        assertEquals(Arrays.asList("assign x", "assign y", "assign z", "assign hy pot"), r.events);
        assertEquals(3, value(c, "x").getAsInt());
        // New variables take the type of their value: z = x * y of integers is Integer, and the
        // sqrt result is Real. Lookups ignore case ("Z", "HY POT").
        assertEquals(INT, c.getVariable("Z").getType());
        assertEquals(12, value(c, "z").getAsInt());
        assertEquals(REAL, c.getVariable("hy pot").getType());
        assertEquals(5.0, value(c, "HY POT").getAsReal());
        // Names come in creation order, with the quotes removed from 'hy pot'.
        assertEquals(Arrays.asList("x", "y", "z", "hy pot"), new ArrayList<String>(c.getVarNames()));
    }

    @Test
    void scanGivesTheTokensOfTheSampleWithOffsets()
    {
        Calculation c = Calculation.create(false, SAMPLE, null);
        Recorder r = new Recorder();
        // In a strict scan the first use of a name is UNKNOWN_VARIABLE followed by a create event;
        // later uses are VARIABLE. Stop offsets are exclusive, for example x at 12,13.
        c.scan(true, r);
        assertEquals(Arrays.asList(
            "COMMENT # A comment 0,11",
            "UNKNOWN_VARIABLE x 12,13", "create x 2 1 Integer", "OPERATOR = 14,15", "INT 3 16,17", "PUNCTUATION ; 17,18",
            "UNKNOWN_VARIABLE y 19,20", "create y 2 1 Integer", "OPERATOR = 21,22", "INT 4 23,24",
            "UNKNOWN_VARIABLE z 25,26", "create z 2 1 Integer", "OPERATOR = 27,28", "VARIABLE x 29,30", "OPERATOR * 31,32",
            "VARIABLE y 33,34", "COMMENT //comment on end of line 35,59",
            "UNKNOWN_VARIABLE hy pot 60,68", "create hy pot 2 1 Real", "OPERATOR = 69,70", "FUNCTION sqrt 71,75",
            "PUNCTUATION ( 75,76", "VARIABLE x 76,77", "OPERATOR ^ 78,79", "INT 2 80,81", "OPERATOR + 82,83", "VARIABLE y 84,85",
            "OPERATOR ^ 86,87", "INT 2 88,89", "PUNCTUATION ) 89,90"), r.events);
        // While typing (not strict) nothing is created and every use of a new name is unknown.
        Recorder typing = new Recorder();
        c.scan(false, typing);
        assertFalse(typing.events.stream().anyMatch(e -> e.startsWith("create")));
        assertTrue(typing.events.contains("UNKNOWN_VARIABLE x 29,30"));
    }

    @Test
    void expressionsOnGivenVariables() throws Exception
    {
        List<Variable> vars = new ArrayList<Variable>(Arrays.asList(real("a", 2.5), reals("b", 1, 2, 3)));
        // a = 2.5, so a > 2 holds and min(a, 1) is 1.
        assertTrue(Calculation.evalScalar("a > 2 && min(a, 1) == 1", vars).getAsBoolean());
        // The left-hand side of an expression is ignored.
        assertEquals(6.0, Calculation.evalScalar("y = a * 2 + 1", vars).getAsReal());
        // 7 % 10 is 7 and 2 ^ 3 is 8, so 7 + 8 - 8 = 7.
        assertEquals(7.0, Calculation.evalScalar("7 % 10 + 2 ^ 3 - 8", vars).getAsReal());
        assertEquals(INT, Calculation.evalExpr("size(b) * 2", vars).getType());
        assertEquals("v=2.5", Calculation.evalScalar("\"v=\" + a", vars).getAsString());
        assertEquals(1.0, Calculation.evalScalar("if(a < 0, ln(-1), cos(0))", vars).getAsReal());
        // Indices start at 0: the largest element 3 of b is at index 2, and b[1] is 2.
        assertEquals(2L, Calculation.evalScalar("maxIdx(b)", vars).getAsInt());
        assertEquals(2.0, Calculation.evalScalar("b[1]", vars).getAsReal());
        // modulus(9, 5) is 4.
        assertEquals(4L, Calculation.evalScalar("modulus(9, 5)", vars).getAsInt());
        // Arrays element by element, scalars broadcast.
        ArrayVariable r = (ArrayVariable) Calculation.evalExpr("b * a + b", vars);
        // Each element gives b * 2.5 + b: 1 gives 3.5 and 3 gives 10.5.
        assertEquals(3.5, r.getValueObj(0).getAsReal());
        assertEquals(10.5, r.getValueObj(2).getAsReal());
        // sum adds all elements and arguments: 1 + 2 + 3 + 5 + 1 = 12.
        assertEquals(12.0, Calculation.evalScalar("sum(b, a * 2, 1)", vars).getAsReal());
        // Expression mode never gives null: errors are thrown.
        assertThrows(CalcException.class, () -> Calculation.evalExpr("", vars));
        CalcException e = assertThrows(CalcException.class, () -> Calculation.evalExpr("a + nosuch * 2", vars));
        // "a + " is 4 characters and "nosuch" is 6, so the error spans 4 to 10.
        assertEquals(4, e.getStart());
        assertEquals(10, e.getEnd());
        assertThrows(CalcException.class, () -> Calculation.evalExpr("b + reals(1)", vars));
    }

    @Test
    void assignmentsConvertAndArraysGrowOrIterate() throws Exception
    {
        ScalarVariable n = DtModelManager.createScalarVariable("n", INT, Variable.ROLE_PARAMETER, Variable.MODE_OUTPUT, null, null);
        List<Variable> vars = new ArrayList<Variable>(Arrays.asList(n, reals("b", 1, 2, 3)));
        // N matches the given n regardless of case. d[2] creates d with 3 elements, and e[i] runs
        // over b's indices 0..2. The return statement's value, c[2] > 5, is what evaluate()
        // returns.
        Calculation c = Calculation.create(false, "N = 7.6 / 2\nc = b * 2; d[2] = 5\ne[i] = b[i] + i\nreturn = c[2] > 5", vars);
        Variable ret = c.evaluate();
        assertTrue(((ScalarVariable) ret).getValueObj().getAsBoolean());
        // The given variable is written in place, converted to its type.
        assertEquals(4L, n.getValueObj().getAsInt());
        ArrayVariable cv = (ArrayVariable) c.getVariable("c");
        assertEquals(6.0, cv.getValueObj(2).getAsReal());
        ArrayVariable d = (ArrayVariable) c.getVariable("d");
        assertEquals(3, d.getDimSize()[0]);
        assertEquals(INT, d.getType());
        ArrayVariable e = (ArrayVariable) c.getVariable("e");
        assertEquals(3, e.getDimSize()[0]);
        // e[2] = b[2] + 2 = 3 + 2 = 5.
        assertEquals(5.0, e.getValueObj(2).getAsReal());

        CalcException x = assertThrows(CalcException.class, () -> Calculation.evaluate("q = 1\nr = q + unknown", vars));
        // "q = 1\n" is 6 characters and "r = q + " is 8 more, so "unknown" starts at 14.
        assertEquals(14, x.getStart());
        // Index 5 is past the given 3-element b, and this assignment throws.
        assertThrows(CalcException.class, () -> Calculation.evaluate("b[5] = 1", vars));
    }

    @Test
    void errorsAreReportedAtTheirPlace() throws Exception
    {
        // In this text the space after "+" is at 14, the '$' at 22 and the stray "1" at 24.
        Calculation c = Calculation.create(false, "x = 3\ny = (x + \nz = 2 $ 1", null);
        Recorder r = new Recorder();
        c.scan(false, r);
        // "y = (x + " ends early; '$' is no token; "2 1" lacks an operator.
        assertEquals(Arrays.asList("error 14,15", "error 22,23", "error 24,25"), r.events.subList(r.events.size() - 3, r.events.size()));
        // With a listener the evaluation goes on after an error and runs the good statements.
        Recorder e = new Recorder();
        assertNull(c.evaluate(e));
        // The three errors come first, and only the good statement x = 3 is assigned.
        assertEquals(Arrays.asList("error 14,15", "error 22,23", "error 24,25", "assign x"), e.events);
    }

    @Test
    void exceptionalValuesNeedTheOption() throws Exception
    {
        Calculation c = Calculation.create(true, "1 / 0", null);
        // 1 / 0 throws until the option is switched on.
        assertThrows(CalcExceptionalValueException.class, () -> c.evaluate());
        c.setAllowExceptionalValue(true);
        // Switching the option on puts ALLOW_EXCEPTION_COMMENT in a line before the text; 1 / 0
        // then gives infinity.
        assertEquals(Calculation.ALLOW_EXCEPTION_COMMENT + "\n1 / 0", c.getText());
        assertTrue(Double.isInfinite(((ScalarVariable) c.evaluate()).getValueObj().getAsReal()));
        c.setText(c.getText());
        // The option is read back from the comment line when the text is set again.
        assertTrue(c.isAllowExceptionalValue());
        c.setAllowExceptionalValue(false);
        assertEquals("1 / 0", c.getText());
        c.setText("\n1 / 0");
        c.setAllowExceptionalValue(true);
        c.setAllowExceptionalValue(false);
        // Switching on and then off again gives back text that already began with a newline
        // unchanged.
        assertEquals("\n1 / 0", c.getText());
    }

    @Test
    void renameFormatAndLoopCondition() throws Exception
    {
        // As DtUtils renames a component in a control-flow condition.
        Calculation c = Calculation.create(true, "Task1.x > 3 && task1.y<=sqrt(Task10.z)", null);
        // Both Task1 and task1 prefixes are renamed, but Task10 is not; the new name has a space,
        // so it is quoted.
        assertTrue(c.renameVar("Task1", "Task 2"));
        assertEquals("'Task 2.x' > 3 && 'Task 2.y'<=sqrt(Task10.z)", c.getText());
        // A function name is not a variable, so renaming sqrt returns false.
        assertFalse(c.renameVar("sqrt", "root"));
        assertEquals("'Task 2.x' > 3 && 'Task 2.y' <= sqrt(Task10.z)", c.format(true));
        // Splits on && into two entries of [operator, left, right].
        List<String[]> lc = c.convertToLoopCondition();
        assertEquals(2, lc.size());
        assertEquals(Arrays.asList("<=", "'Task 2.y'", "sqrt(Task10.z)"), Arrays.asList(lc.get(1)));
        // A condition joined with || cannot be converted and throws.
        assertThrows(CalcException.class, () -> Calculation.create(true, "a || b", null).convertToLoopCondition());

        Calculation f = Calculation.create(false, "a=-b*(c+ 2)  # note\nd [ 1 , 2 ]=f( a,-1 );e=!a", null);
        // format(true) normalises spacing around operators, commas, brackets and ';' and keeps the
        // comment.
        assertEquals("a = -b * (c + 2) # note\nd[1, 2] = f(a, -1); e = !a", f.format(true));
    }

    @Test
    void validateNamesTheUnknownParametersOfTheHost() throws Exception
    {
        DtModelManager model = DtModelManager.createEmptyModel();
        DtComponent task = DtModelManager.createComponent("com.elranex.component.Task", "Task1");
        model.setRootComponent(task);
        DtComponent calc = DtModelManager.createComponent("com.elranex.component.Calculator", "Calc1");
        task.addComponent(calc);
        calc.addParameter(DtModelManager.createScalarVariable("x", REAL, Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, null));
        task.addParameter(DtModelManager.createScalarVariable("t", REAL, Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, null));
        List<ValidationResult> messages = new ArrayList<ValidationResult>();
        // Calc1.x and Task1.t resolve against the component and its parent. q is unknown at 8, y
        // at 30 and the function sqr at 34.
        Calculation.create(false, "x = 2 * q + Calc1.x + Task1.t\ny = sqr(x)", null).validate(calc, messages);
        List<String> where = new ArrayList<String>();
        for (ValidationResult r : messages)
        {
            CalcException e = (CalcException) r.getMarkerInfo();
            where.add(e.getText() + " " + e.getStart());
        }
        // Messages come in this order: the unknown function first, then q, then y.
        assertEquals(Arrays.asList("sqr 34", "q 8", "y 30"), where);
    }

    @Test
    void builtInsAndOperatorsAreLive()
    {
        // A calculation with no text still has the built-in functions and operators.
        Calculation c = Calculation.create(false);
        assertNotNull(c.getFunction("sqrt"));
        assertNotNull(c.getFunction("absmaxIdx"));
        assertNotNull(c.getOperator("+", Operator.OpType.INFIX));
        assertNotNull(c.getOperator("-", Operator.OpType.PREFIX));
        // "!" exists only as a prefix operator, so an infix lookup finds nothing.
        assertNull(c.getOperator("!", Operator.OpType.INFIX));
        assertTrue(c.getPlugins().isEmpty());
    }
}
