/*
 * Renders one scalar value through a renderer that adds nothing to AbstractWebValueRenderer, and
 * checks the HTML for a short real and for a two-line string. The helper builds the value, context
 * and ValueRendererScheme, then renders. Field names end in a hex part the test does not fix, so
 * the output is matched against regular expressions.
 */
package com.elranex.sdk.webapi.value;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.server.Logon;
import com.elranex.sdk.vars.EsiTypes;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.webapi.renderer.RenderingContext;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

/**
 * A web renderer of a value (the caller's: the base class writes the value, html.xsl beside it
 * makes a field of a short one-line value and a text area of any other).
 */
class ValueRendererTest
{
    /** The renderer: all its content comes from AbstractWebValueRenderer. */
    public static class FieldRenderer extends AbstractWebValueRenderer
    {
    }

    /**
     * Creates a variable named "v" of the given type and sets its value from text. The scheme gets
     * editor id "ed1" and the read-only flag, both of which appear in the rendered field name.
     */
    private static String render(String type, String text, boolean readOnly) throws Exception
    {
        Value v = DtModelManager.createScalarVariable("v", type, Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, null)
            .getValueObj();
        v.setValue(text);
        RenderingContext ctx = new RenderingContext();
        ctx.setContextRoot("/web");
        ctx.setLocale(Locale.ENGLISH);
        ValueRendererScheme scheme = new ValueRendererScheme((HttpServletRequest)null, "ed1", readOnly);
        scheme.setContext(ctx);
        FieldRenderer r = new FieldRenderer();
        r.setRenderingScheme(scheme);
        r.setValue(v);
        assertEquals("text/html", r.getMimeType());
        return r.render();
    }

    @Test
    void rendersTheValueThroughItsXsl() throws Exception
    {
        Logon.initStandalone();
        String field = render(EsiTypes.REAL, "2.5", false);
        // A one-line real gives a text input named fiperparm~v~ed1~ plus hex digits, with the
        // value unchanged and the this.name hook.
        assertTrue(field.matches("<input type=\"text\" name=\"fiperparm~v~ed1~[0-9a-f]+\" value=\"2.5\""
            + " onchange=\"javascript:fiperParmChanged\\(this.name\\)\"/>"), field);

        // A two-line string gives a textarea in which the newline comes out as a space; read-only
        // adds "~readonly" to the name prefix.
        String area = render(EsiTypes.STRING, "first line\nsecond line", true);
        assertTrue(area.matches("<textarea name=\"fiperparm~readonly~v~ed1~[0-9a-f]+\""
            + " onchange=\"javascript:fiperParmChanged\\(this.name\\)\">first line second line</textarea>"), area);
    }
}
