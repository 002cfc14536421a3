/*
 * Tests that ContextRunGrader grades a context holding one Real output y as feasible-better and as
 * the best run, with y's value 4.0 as the objective. The value and problem info are set on the
 * runtime variable placed in the context. The runtime environment is a dynamic proxy that answers
 * getPluginList with an empty map and every other call with null, so grading needs nothing else
 * running.
 */
package com.elranex.sdk.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.server.Logon;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.system.sdk.model.ProblemInfoImpl;
import com.elranex.system.sdk.runtime.ContextImpl;

import java.lang.reflect.Proxy;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

/**
 * A successful run graded from its context is feasible (the objective direction is not its
 * completion state).
 */
public class ContextRunGraderTest
{
    @Test
    void successfulContextRunIsFeasibleAndBest() throws Exception
    {
        Logon.initStandalone();
        // The runtime variable, not the model variable, is the one whose value and problem info
        // the grader reads from the context.
        Variable y = DtModelManager.createScalarVariable("y", "com.elranex.datatype.Real", Variable.ROLE_PARAMETER, Variable.MODE_OUTPUT, null, null)
            .getRuntimeVariable();
        ((ScalarVariable) y).getValueObj().setValue(4.0);
        ProblemInfoImpl pi = new ProblemInfoImpl();
        // Setting an objective type makes y the objective, so getObjective should return its 4.0.
        pi.setObjectiveType(1);
        y.setProblemInfo(pi);
        ContextImpl ctx = new ContextImpl("run");
        ctx.addMember(y);
        RuntimeEnv env = (RuntimeEnv) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { RuntimeEnv.class }, (p, m, a) -> m.getName().equals("getPluginList") ? new HashMap() : null);

        // The grader is built from the same context it grades.
        GradedRun run = new ContextRunGrader(ctx).grade(ctx, env, 0);
        assertEquals(GradeableRun.GRADE_FEASIBLE_BETTER, run.getGrade());
        assertTrue(run.isBestRun());
        assertEquals(4.0, run.getObjective(), 1e-12);
    }
}
