package com.elranex.sdk.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.frapi.GenericFiperResultSet;
import com.elranex.sdk.frapi.VariableDescriptor;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.runtime.RunResultData;
import com.elranex.sdk.server.Logon;
import com.elranex.sdk.vars.AggregateVariable;

import java.util.ArrayList;
import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Component properties through DefaultComponentAPI / DefaultBeanAPI, and the default
 * post-processor's summary.
 */
public class DefaultComponentAPITest
{
    static DtComponent calc;

    @BeforeAll
    static void start() throws Exception
    {
        Logon.initStandalone();
        DtModelManager m = DtModelManager.createEmptyModel();
        DtComponent task = DtModelManager.createComponent("com.elranex.component.Task", "Task1");
        m.setRootComponent(task);
        calc = DtModelManager.createComponent("com.elranex.component.Calculator", "Calc");
        task.addComponent(calc);
    }

    @Test
    void readAndSetProperties() throws Exception
    {
        DefaultComponentAPI api = new DefaultComponentAPI();
        api.initialize(calc);
        api.set("delay", 3);
        api.setAffinity("host", "node7");
        api.setRundirectory("/tmp/run");
        api.apply();
        assertEquals(3000, ((DtScalarVariable) calc.getPropertyByTag("delay")).getValueObj().getAsInt());
        assertEquals("/tmp/run", ((DtScalarVariable) calc.getPropertyByTag("workingdir")).getValueObj().getAsString());
        assertEquals("node7", ((AggregateVariable) calc.getPropertyByTag("affinities"))
            .getScalarMemberByTag("Host").getValueObj().getAsString());

        DefaultComponentAPI again = new DefaultComponentAPI();
        again.initialize(calc);
        assertEquals(3, again.getInt("DELAY"));
        assertEquals("node7", again.getAffinity("station"));
    }

    @Test
    void errorsNameTheMethodAndCause() throws Exception
    {
        SDKException e = assertThrows(SDKException.class, () -> new DefaultBeanAPI(new StringBuilder("a")).get("nothing"));
        String msg = e.getMessage();
        assertTrue(msg.contains("nothing") && msg.contains("NoSuchMethodException"), msg);
        assertFalse(msg.contains("{"), msg);
        DefaultBeanAPI date = new DefaultBeanAPI(new Date(5000));
        date.set("time", 7000L);
        assertEquals(7000L, date.getLong("TIME"));
    }

    @Test
    void postProcessorSummary() throws Exception
    {
        String html = new DefaultComponentPostProcessor().getSummary(new RunResultData(calc,
            new GenericFiperResultSet(new ArrayList<VariableDescriptor>(), "Task1.Calc")));
        assertTrue(html.startsWith("<html><body>") && html.endsWith("</body></html>"));
        assertTrue(html.contains("Execution summary for component Calc"), html);
    }
}
