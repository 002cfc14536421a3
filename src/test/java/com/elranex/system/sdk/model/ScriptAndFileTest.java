/*
 * Runs parameter-changing scripts in Python and Java syntax against a calculator built by
 * component. It then runs customization scripts through the PSE on a zipped copy of the model. It
 * also checks how file names are rewritten to and from the {modeldir} symbol and kept when a model
 * is saved and read back. The {var name} placeholders in script text refer to parameters of the
 * collection passed to eval. Each test builds its own model, and the one test that sets the static
 * FileUtil.currentComponent clears it again in a finally block.
 */
package com.elranex.system.sdk.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.DtArrayVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.ModelCustomizeInfo;
import com.elranex.sdk.model.ModelCustomizeResult;
import com.elranex.sdk.model.ModelScript;
import com.elranex.sdk.model.Script;
import com.elranex.sdk.model.ScriptEvaluator;
import com.elranex.sdk.model.exceptions.ScriptException;
import com.elranex.sdk.pse.SysPSE;
import com.elranex.sdk.server.Logon;
import com.elranex.sdk.vars.EsiTypes;
import com.elranex.sdk.vars.FileUtil;
import com.elranex.sdk.vars.FileValueType;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.sdk.vars.VariableUtil;
import com.elranex.system.sdk.runtime.RtVariableCollection;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Scripts (Python and Java syntax) that change parameters, and a file parameter whose name uses
 * the model directory symbol.
 */
public class ScriptAndFileTest
{
    @BeforeAll
    static void start() throws Exception
    {
        Logon.initStandalone();
    }

    /**
     * Builds a fresh model whose root calculator C has input x = 3.0, outputs y and label, and a
     * 3-element integer array a marked sizeable, so that a script can give it more elements.
     */
    private static DtComponent component() throws Exception
    {
        DtModelManager mgr = DtModelManager.createEmptyModel();
        DtComponent c = DtModelManager.createComponent("com.elranex.component.Calculator", "C");
        mgr.setRootComponent(c);
        DtScalarVariable x = DtModelManager.createScalarVariable("x", EsiTypes.REAL, Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, null);
        x.getValueObj().setValue(3.0);
        c.addParameter(x);
        c.addParameter(DtModelManager.createScalarVariable("y", EsiTypes.REAL, Variable.ROLE_PARAMETER, Variable.MODE_OUTPUT, null, null));
        c.addParameter(DtModelManager.createScalarVariable("label", EsiTypes.STRING, Variable.ROLE_PARAMETER, Variable.MODE_OUTPUT, null, null));
        DtArrayVariable a = DtModelManager.createArrayVariable("a", EsiTypes.INTEGER, Variable.ROLE_PARAMETER, Variable.MODE_OUTPUT, null, new int[] { 3 });
        a.setSizeable(true);
        c.addParameter(a);
        return c;
    }

    private static double value(DtComponent c, String name) throws Exception
    {
        // Used only for x and y here; a parameter that is not a scalar would fail the cast.
        return ((ScalarVariable) c.getParameter(name)).getValueObj().getAsReal();
    }

    @Test
    void pythonScriptChangesParameters() throws Exception
    {
        DtComponent c = component();
        VariableCollection params = c.getParameterVarCollection();
        // With x = 3, y becomes 6 and label becomes 'x=%g' % 3.0 = "x=3", because %g drops the
        // trailing zeros. The array a grows from 3 to 4 elements, which needs the sizeable flag
        // set in component.
        Script s = new Script(Script.Language.find("python"),
            "{var y} = {var x} * 2\n{var label} = 'x=%g' % {var x}\n{var a} = [1, 2, 3, 4]\n");
        ScriptEvaluator ev = s.createEvaluator(SysLog.getLog());
        ev.eval(s.getText(), null, params, "test");
        assertEquals(6.0, value(c, "y"));
        assertEquals("x=3", ((ScalarVariable) c.getParameter("label")).getValueObj().getAsString());
        assertArrayEquals(new int[] { 1, 2, 3, 4 }, VariableUtil.getArrayAsInt1d((DtArrayVariable) c.getParameter("a")));

        // An unclosed bracket fails validation with a ScriptException whose line number is above
        // zero.
        ScriptException bad = assertThrows(ScriptException.class,
            () -> ev.validateScript("y = (\nz = 1\n"));
        assertTrue(bad.getLine() > 0);
    }

    @Test
    void javaSyntaxScriptChangesParameters() throws Exception
    {
        DtComponent c = component();
        // The first line, #!DynamicJava, overrides the Jython language passed in; y = 3 + 5 = 8.
        Script s = new Script("#!DynamicJava\nint n = 5;\n{var y} = {var x} + n;\n", Script.Language.JYTHON);
        assertEquals(Script.Language.DYNAMICJAVA, s.getLanguage());
        ScriptEvaluator ev = s.createEvaluator(SysLog.getLog());
        ev.eval(s.getText(), null, c.getParameterVarCollection(), "test");
        assertEquals(8.0, value(c, "y"));
        // A missing expression after the = fails validation.
        assertThrows(ScriptException.class, () -> ev.validateScript("int q = ;"));
    }

    @Test
    void customizationScriptsChangeTheModel() throws Exception
    {
        DtComponent c = component();
        DtModelManager mgr = c.getModelManager();
        // The model script copies n from the data collection into the root's x. The component
        // script writes "set by " plus the component's name into label.
        mgr.setCustomizationScript(new ModelScript(Script.Language.JYTHON,
            "model.getRootComponent().getParameter('x').getValueObj().setValue(data.getScalar('n').getValueObj().getAsReal())", true));
        c.setCustomizationScript(new ModelScript(Script.Language.DYNAMICJAVA,
            "component.getParameter(\"label\").getValueObj().setValue(\"set by \" + component.getName());", true));
        // The data collection sent with the model supplies n = 8.0 to the model script.
        RtVariableCollection data = new RtVariableCollection();
        DtScalarVariable n = DtModelManager.createScalarVariable("n", EsiTypes.REAL, Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, null);
        n.getValueObj().setValue(8.0);
        data.addMember(n);
        // Customization works on the zipped model XML and returns new model bytes, which are read
        // into a new model. The log messages become the assertion message if a script failed or
        // was not run.
        ModelCustomizeResult r = SysPSE.getPSE().customizeModel(new ModelCustomizeInfo(mgr.getZippedModelXml(), data));
        assertTrue(r.getSuccess() && r.getScriptsEvaluated(), r.getLogMessages());
        DtComponent back = DtModelManager.createModel(r.getModelBytes()).getRootComponent();
        // x now holds n = 8.0, and label reads "set by C".
        assertEquals(8.0, value(back, "x"));
        assertEquals("set by C", ((ScalarVariable) back.getParameter("label")).getValueObj().getAsString());
    }

    @Test
    void customizationScriptWithCdataEndKeepsItsTextThroughTheModelFile() throws Exception
    {
        DtModelManager mgr = component().getModelManager();
        // The text contains ]]>, the sequence that ends an XML CDATA section, inside a[b[0]]>1.
        // Saving and reading the model must give the text back unchanged.
        String text = "if a[b[0]]>1:\n    pass";
        mgr.setCustomizationScript(new ModelScript(Script.Language.JYTHON, text, true));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        mgr.saveZippedModel(out);
        assertEquals(text, DtModelManager.createModel(out.toByteArray()).getCustomizationScript().getText());
    }

    @Test
    void fileInASiblingOfTheModelDirectoryIsNotTakenAsInside(@TempDir File dir) throws Exception
    {
        // The sibling dir/m2/data.txt shares the prefix m with the model directory dir/m. With the
        // second boolean false, the name is rewritten to {modeldir} plus its file name alone. With
        // it true, the absolute path comes back as it was.
        File model = new File(dir, "m");
        String sibling = new File(new File(dir, "m2"), "data.txt").getAbsolutePath();
        assertEquals("{modeldir}" + File.separator + "data.txt", FileUtil.setPathToModelDir(sibling, false, false, model));
        assertEquals(sibling, FileUtil.setPathToModelDir(sibling, false, true, model));
    }

    @Test
    void fileValueRelativeToModelDirectory(@TempDir File dir) throws Exception
    {
        DtComponent c = component();
        DtModelManager mgr = c.getModelManager();
        // The model directory is the temp dir, and stem = "data" supplies the text that {var stem}
        // resolves to below.
        mgr.setModelDirectory(dir);
        DtScalarVariable stem = DtModelManager.createScalarVariable("stem", EsiTypes.STRING, Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, null);
        stem.getValueObj().setValue("data");
        c.addParameter(stem);
        DtScalarVariable f = DtModelManager.createScalarVariable("input", EsiTypes.FILE, Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, null);
        c.addParameter(f);
        // The file value gets a FILE_HANDLER handler whose resource name is the absolute path of
        // data.txt in the model directory.
        FileValueType fvt = (FileValueType) f.getValueObj();
        fvt.setHandlerType(EsiTypes.FILE_HANDLER);
        fvt.getHandler().setResourceName(new File(dir, "data.txt").getAbsolutePath());

        // Rewriting the value replaces the model directory with {modeldir}; substituteModelDir
        // turns the symbolic name back into the same path as new File(dir, "data.txt").
        FileUtil.setPathToModelDir(fvt, false, true, dir);
        assertEquals("{modeldir}" + File.separator + "data.txt", fvt.getHandler().getResourceName());
        assertEquals(new File(dir, "data.txt").getPath(),
            FileUtil.substituteModelDir(fvt.getHandler().getResourceName(), dir));

        // {var ...} parts come from the current component's parameters, {modeldir} from its model
        FileUtil.currentComponent = c;
        try
        {
            assertEquals(new File(dir, "data.txt").getPath(),
                FileUtil.substituteSymbolics("{modeldir}/{var stem}.txt", true));
        }
        finally
        {
            // Cleared so that later FileUtil calls do not see this test's component.
            FileUtil.currentComponent = null;
        }

        // the file parameter keeps its symbolic name through the model file
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        mgr.saveZippedModel(out);
        DtModelManager back = DtModelManager.createModel(out.toByteArray());
        // After the saved bytes are read back, the input parameter still has the {modeldir} name
        // and the FILE_HANDLER handler type.
        FileValueType read = (FileValueType) ((ScalarVariable) back.getRootComponent().getParameter("input")).getValueObj();
        assertEquals("{modeldir}" + File.separator + "data.txt", read.getHandler().getResourceName());
        assertEquals(EsiTypes.FILE_HANDLER, read.getHandlerType().getName());
    }
}
