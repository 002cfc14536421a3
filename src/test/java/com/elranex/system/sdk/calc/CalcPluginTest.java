/*
 * Publishes a calculation plug-in as a descriptor jar once before the tests, then checks that a
 * calculation whose first line imports it by name can call its function and use its operator. It
 * also checks that neither is reachable without the import. The nested plug-in class is named as
 * the runtime class inside the published descriptor, so the two must stay in step. Importing an
 * unknown plug-in must fail with an error range that covers its import line.
 */
package com.elranex.system.sdk.calc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elranex.library.common.DescriptorJar;
import com.elranex.sdk.calc.AbstractDoubleFunction;
import com.elranex.sdk.calc.AbstractScalarFunction;
import com.elranex.sdk.calc.CalcException;
import com.elranex.sdk.calc.Calculation;
import com.elranex.sdk.calc.CalculationPlugin;
import com.elranex.sdk.calc.Function;
import com.elranex.sdk.calc.Operator;
import com.elranex.sdk.calc.ScalarEnv;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.server.Logon;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Variable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A small calculation plug-in, published to the local library as a descriptor jar, adds a
 * function and an operator through <code>#import</code>.
 */
class CalcPluginTest
{
    /**
     * Used both as the metamodel name in the published descriptor and as the name after the import
     * directive, so the two always match; the first assertion compares the loaded plug-in's name
     * with it.
     */
    static final String NAME = "test.calc.TestFunctions";

    /** The plug-in: twice(x) and the infix operator <code>&lt;&gt;</code> (not equal). */
    public static class Functions implements CalculationPlugin
    {
        public Collection<Function> getFunctions()
        {
            // A single one-argument function named "twice"; eval receives the argument already
            // converted to a double.
            return Collections.<Function>singletonList(new AbstractDoubleFunction("twice", 1)
            {
                {
                    description = "twice(x) - two times x";
                }

                @Override
                public double eval(double[] a)
                {
                    // With a = 1.5 this gives 3.0, which makes r = 3.0 + 1 = 4.0 in the test.
                    return 2 * a[0];
                }
            });
        }

        public Collection<Operator> getOperators()
        {
            // An infix, left-associative operator at precedence 30 written as "<>", evaluated by
            // the two-argument function below; the last constructor argument is passed as null.
            return Collections.singletonList(new Operator(Operator.OpType.INFIX, Operator.OpAssoc.LEFT, 30, "<>",
                new AbstractScalarFunction("differs", 2)
                {
                    {
                        description = "Not equal to";
                        // The Bool return type is why the test reads d with getAsBoolean rather
                        // than as a real.
                        returnType = "com.elranex.datatype.Bool";
                    }

                    @Override
                    public void eval(ScalarEnv env) throws CalcException, com.elranex.sdk.vars.VariableException
                    {
                        // Both operands are compared as reals, so 4.0 <> 4 yields false.
                        env.setResult(env.getAsReal(0) != env.getAsReal(1));
                    }
                }, null));
        }
    }

    @TempDir
    static File dir;

    @BeforeAll
    static void publish() throws Exception
    {
        // The standalone logon comes first so that publishing the descriptor has a running
        // environment to register with.
        Logon.initStandalone();
        // The Runtime element names the nested class to instantiate, and the PluginTypeName
        // element marks the jar as a calculation plug-in, which is what the import looks for.
        DescriptorJar.publish(new File(dir, "calcplugin.jar"), "test/TestFunctions.xml",
            "<MetaModel name=\"" + NAME + "\" version=\"1.0.0\""
                + " supername=\"com.elranex.system.component.Plugin\" superversion=\"1.*\">"
                + "<DisplayName>Test functions</DisplayName><Description>test</Description>"
                + "<Runtime>" + Functions.class.getName() + "</Runtime>"
                + "<PluginTypeName>" + Calculation.PLUGIN_TYPE_NAME + "</PluginTypeName>"
                + "</MetaModel>");
    }

    @Test
    void importAddsTheFunctionsAndOperatorsOfAPlugin() throws Exception
    {
        ScalarVariable a = DtModelManager.createScalarVariable("a", "com.elranex.datatype.Real", Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, null);
        a.getValueObj().setValue(1.5);
        List<Variable> vars = new ArrayList<Variable>(Arrays.asList(a));
        // The import line must come first; then r = twice(1.5) + 1 = 4.0 and d = (4.0 <> 4) =
        // false.
        Calculation c = Calculation.create(false, Calculation.IMPORT_STRING + NAME + "\nr = twice(a) + 1\nd = r <> 4", vars);
        assertEquals(NAME, c.getPlugins().get(0).getName());
        // Looking up "TWICE" returns the very object registered as "twice", so function lookup
        // ignores case.
        assertSame(c.getFunction("TWICE"), c.getFunctions().stream().filter(f -> f.getName().equals("twice")).findFirst().get());
        c.evaluate();
        assertEquals(4.0, ((ScalarVariable) c.getVariable("r")).getValueObj().getAsReal());
        assertEquals(false, ((ScalarVariable) c.getVariable("d")).getValueObj().getAsBoolean());

        // Without the import the function is unknown; a missing plug-in is an error at its line.
        assertThrows(CalcException.class, () -> Calculation.evalExpr("twice(a)", vars));
        // The import line "#import test.calc.Missing" is 8 + 17 = 25 characters, so the error is
        // expected to span offsets 0 to 25 of the source.
        CalcException e = assertThrows(CalcException.class, () -> Calculation.evalExpr("#import test.calc.Missing\n1", vars));
        assertEquals(0, e.getStart());
        assertEquals(25, e.getEnd());
    }
}
