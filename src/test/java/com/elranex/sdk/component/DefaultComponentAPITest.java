/*
 * Checks that component and plug-in properties round-trip through DefaultComponentAPI,
 * DefaultBeanAPI and a PluginAPI, and that DefaultComponentPostProcessor summarizes a finished job
 * as HTML. The start method logs on standalone, publishes a descriptor jar for a test plug-in and
 * builds a model with a Calculator component under a Task. That Calculator is held in the static
 * calc and shared by the first three tests, so property and plug-in changes made by one test stay
 * on it for later tests. Each API test writes values, calls apply, and then reads them back from
 * the component or through a fresh API instance.
 */
package com.elranex.sdk.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elranex.library.common.DescriptorJar;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.frapi.ResultRequestMgr;
import com.elranex.sdk.frapi.ResultRequestMgrFactory;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtPlugin;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.path.DtComponentPathDescriptor;
import com.elranex.sdk.pse.SysPSE;
import com.elranex.sdk.runtime.RunInfo;
import com.elranex.sdk.runtime.RunResultData;
import com.elranex.sdk.server.Logon;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.system.sdk.runtime.RunModel;

import java.io.File;
import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Component properties through DefaultComponentAPI / DefaultBeanAPI, and the default
 * post-processor's summary.
 */
public class DefaultComponentAPITest
{
    /**
     * Meta-model name written into the published descriptor and used again to look the meta-model
     * up when the plug-in is created.
     */
    static final String PLUGIN = "com.elranex.test.component.Limited";

    /**
     * Created once in start and changed by the tests: readAndSetProperties sets its delay, working
     * directory and affinity, and pluginAPIReadsAndSetsThePlugin adds a plug-in to it.
     */
    static DtComponent calc;

    /** The API of the test plug-in: its "limit" property as a bean property. */
    public static class LimitAPI extends DefaultPluginAPI
    {
        /**
         * Read through the bean property "limit"; the tests use "LIMIT", so the API must match
         * property names without regard to case. Returns long although the stored value is read as
         * an int.
         */
        public long getLimit() throws Exception
        {
            // The cast holds because the descriptor declares "limit" as a single Integer property;
            // plugin is inherited from DefaultPluginAPI.
            return ((DtScalarVariable) plugin.getPropertyByTag("limit")).getValueObj().getAsInt();
        }

        /**
         * Writes straight into the plug-in's value object, so the new value is on the plug-in once
         * apply has run.
         */
        public void setLimit(int limit) throws Exception
        {
            ((DtScalarVariable) plugin.getPropertyByTag("limit")).getValueObj().setValue(limit);
        }
    }

    @BeforeAll
    static void start(@TempDir File tmp) throws Exception
    {
        Logon.initStandalone();
        // The Runtime element names LimitAPI as the plug-in's PluginAPI class, which is why getAPI
        // returns a LimitAPI; the Value element gives "limit" its default of 5.
        DescriptorJar.publish(new File(tmp, "limited.jar"), "test/Limited.xml", "<MetaModel name=\"" + PLUGIN
            + "\" version=\"1.0.0\" supername=\"com.elranex.system.component.Plugin\" superversion=\"1.*\">"
            + "<Runtime type=\"com.elranex.sdk.component.PluginAPI\">" + LimitAPI.class.getName() + "</Runtime><Variables>"
            + "<Variable name=\"limit\" tag=\"limit\" type=\"com.elranex.datatype.Integer\" role=\"property\" mode=\"input\">"
            + "<Value>5</Value></Variable></Variables></MetaModel>");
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
        // Worked example: 3 is written here and read back as 3000 from the "delay" property after
        // apply, then as 3 through getInt, so the API scales by 1000 in both directions.
        api.set("delay", 3);
        api.setAffinity("host", "node7");
        api.setRundirectory("/tmp/run");
        // The assertions that follow read the component itself, so the values must be written by
        // apply and not held only in the API.
        api.apply();
        assertEquals(3000, ((DtScalarVariable) calc.getPropertyByTag("delay")).getValueObj().getAsInt());
        assertEquals("/tmp/run", ((DtScalarVariable) calc.getPropertyByTag("workingdir")).getValueObj().getAsString());
        // The "host" affinity is stored as the "Host" member of the aggregate "affinities"
        // property.
        assertEquals("node7", ((AggregateVariable) calc.getPropertyByTag("affinities"))
            .getScalarMemberByTag("Host").getValueObj().getAsString());

        // A second instance over the same component shows the values come from the component, not
        // from state kept in the first API.
        DefaultComponentAPI again = new DefaultComponentAPI();
        again.initialize(calc);
        assertEquals(3, again.getInt("DELAY"));
        // The test expects a lookup under "station" to return the value set under "host".
        assertEquals("node7", again.getAffinity("station"));
    }

    @Test
    void errorsNameTheMethodAndCause() throws Exception
    {
        // StringBuilder has no "nothing" property, so get fails; the message must name the
        // property and the NoSuchMethodException cause and contain no brace character.
        SDKException e = assertThrows(SDKException.class, () -> new DefaultBeanAPI(new StringBuilder("a")).get("nothing"));
        String msg = e.getMessage();
        assertTrue(msg.contains("nothing") && msg.contains("NoSuchMethodException"), msg);
        assertFalse(msg.contains("{"), msg);
        DefaultBeanAPI date = new DefaultBeanAPI(new Date(5000));
        // A plain Date works as a bean: "time" maps to setTime/getTime, and the long 7000 survives
        // the round trip.
        date.set("time", 7000L);
        assertEquals(7000L, date.getLong("TIME"));
    }

    @Test
    void pluginAPIReadsAndSetsThePlugin() throws Exception
    {
        // The meta-model is found because start published its jar.
        DtPlugin p = DtModelManager.createPlugin(MetaModelManager.instance().lookupMetaModel(PLUGIN), "Limited");
        calc.addPlugin(p);
        PluginAPI api = p.getAPI();
        assertInstanceOf(LimitAPI.class, api);
        // 5 is the default from the descriptor's Value element.
        assertEquals(5, api.getInt("LIMIT"));
        api.set("limit", 9);
        api.apply();
        // The plug-in is fetched again from calc under the name it was created with, which shows
        // apply wrote to the attached plug-in.
        assertEquals(9, ((DtScalarVariable) calc.getPlugin("Limited").getPropertyByTag("limit")).getValueObj().getAsInt());
    }

    @Test
    void postProcessorSummaryOfAJob() throws Exception
    {
        DtModelManager m = DtModelManager.createEmptyModel();
        DtComponent task = DtModelManager.createComponent("com.elranex.component.Task", "Job");
        m.setRootComponent(task);
        // One real input parameter "x"; the job input below sets it to 4.0.
        task.addParameter(DtModelManager.createScalarVariable("x", "com.elranex.datatype.Real", Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, null));
        RunInfo ri = new RunInfo();
        ri.setModel(m);
        ri.addJobInputVariable("x", 4.0);
        String id = SysPSE.getPSE().createJob(ri).getId();
        SysPSE.getPSE().runJob(id);
        // Waits up to 60000 for the job to end; false on timeout fails the test before any result
        // is read.
        assertTrue(RunModel.getInstance(id).waitForEnd(60000));
        // Requests every variable of the task's path; getSynchronousResults blocks until they
        // arrive, so the snapshot taken next is complete.
        ResultRequestMgr mgr = ResultRequestMgrFactory.createInstanceWithAllVariables(id, new DtComponentPathDescriptor(task));
        mgr.getSynchronousResults();
        RunResultData data = new RunResultData(task, mgr.getResultSetSnapShot());
        // One run of the job gives one row, whose "x" value is the 4.0 passed as input.
        assertEquals(1, data.getNumRows());
        assertEquals(4.0, data.getValueList(task.getParameter("x"))[0].getAsReal());
        // The summary must be a full HTML document that names the component, here "Job".
        String html = new DefaultComponentPostProcessor().getSummary(data);
        assertTrue(html.startsWith("<html><body>") && html.endsWith("</body></html>"));
        assertTrue(html.contains("Execution summary for component Job"), html);
    }
}
