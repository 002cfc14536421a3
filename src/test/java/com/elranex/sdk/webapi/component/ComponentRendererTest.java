/*
 * Tests a component renderer that builds an XML tree of a component's scalar parameters, and the
 * two post-processors that rewrite rendered HTML. The test's ParamsRenderer only fills the tree.
 * render() turns it into HTML using the scheme's context (context root, user name), and the first
 * test checks the resulting form piece by piece. The other tests feed HTML strings straight into
 * ComponentRenderingPostProcessor and ValueRenderingPostProcessor. They check the renamed inputs,
 * rewritten image sources, the original-to-new name map and the added onchange hooks.
 */
package com.elranex.sdk.webapi.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elranex.common.xml.XMLHelper;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.server.Logon;
import com.elranex.sdk.vars.EsiTypes;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.webapi.exception.RenderingException;
import com.elranex.sdk.webapi.renderer.RenderingContext;
import com.elranex.sdk.webapi.value.ValueRenderingPostProcessor;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A web renderer of a component (the caller's: it writes the component's scalar parameters, and
 * html.xsl beside it turns them into a form), and the post-processors behind it.
 */
class ComponentRendererTest
{
    /** The renderer: one Parameter element per scalar parameter of the component. */
    public static class ParamsRenderer extends AbstractWebComponentRenderer
    {
        /**
         * A single property page, named "Parameters".
         */
        public String[] getPropertyPageNames()
        {
            return new String[] {"Parameters"};
        }

        /**
         * Appends one Component element carrying the component's name and a fixed icon, then one
         * Parameter child per DtScalarVariable parameter. Parameters of any other kind are
         * skipped. Any exception while building, including from getAsString, is wrapped in
         * RenderingException, so render() sees a single failure type.
         */
        protected void appendContent(Document doc, Node root) throws RenderingException
        {
            try {
                Element comp = doc.createElement("Component");
                XMLHelper.addAttribute(doc, comp, "name", mComponent.getName());
                XMLHelper.addAttribute(doc, comp, "icon", "calc.gif");
                root.appendChild(comp);
                for (DtVariable v : mComponent.getParameterList()) {
                    if (v instanceof DtScalarVariable) {
                        Element p = doc.createElement("Parameter");
                        XMLHelper.addAttribute(doc, p, "name", v.getName());
                        XMLHelper.addAttribute(doc, p, "value", ((DtScalarVariable)v).getValueObj().getAsString());
                        comp.appendChild(p);
                    }
                }
            }
            catch (Exception e) {
                throw new RenderingException(e);
            }
        }
    }

    @Test
    void rendersTheComponentThroughItsXsl() throws Exception
    {
        Logon.initStandalone();
        DtComponent calc = DtModelManager.createComponent("com.elranex.component.Calculator", "Calc1");
        for (String name : new String[] {"x", "y"}) {
            DtScalarVariable v = DtModelManager.createScalarVariable(name, EsiTypes.REAL, Variable.ROLE_PARAMETER,
                Variable.MODE_INPUT, null, null);
            // x gets 2.5 and y gets 4.0; the assertions below expect exactly the strings "2.5" and
            // "4.0" in the value attributes.
            v.getValueObj().setValue(name.equals("x") ? 2.5 : 4.0);
            calc.addParameter(v);
        }
        RenderingContext ctx = new RenderingContext();
        // The context root "/web" and user "ann" both reach the output: the image URL starts with
        // /web/sys/fiper-fetch and the heading reads "Calc1 (ann)".
        ctx.setContextRoot("/web");
        ctx.setLocale(Locale.ENGLISH);
        ctx.setUserName("ann");
        // The scheme is built with a null request, which this test never needs.
        ComponentEditorScheme scheme = new ComponentEditorScheme((HttpServletRequest)null, false, 0);
        scheme.setContext(ctx);

        ParamsRenderer r = new ParamsRenderer();
        r.setRenderingScheme(scheme);
        r.setComponent(calc);
        String html = r.render();

        assertEquals("text/html", r.getMimeType());
        // The fixed icon "calc.gif" from appendContent comes back as a fetch URL under the context
        // root with store=crv and res=calc.gif; the id that follows is not checked.
        assertTrue(html.startsWith("<form><img src=\"/web/sys/fiper-fetch?store=crv&res=calc.gif&id="), html);
        assertTrue(html.contains("\"/><b>Calc1</b> (ann)<br/>"), html);
        // Every parameter input is expected to end with this hook, and its name to carry the
        // fiperparm- prefix.
        String hook = " onchange=\"javascript:fiperParmChanged(this)\"/><br/>";
        assertTrue(html.contains("x: <input type=\"text\" name=\"fiperparm-x\" value=\"2.5\"" + hook), html);
        assertTrue(html.contains("y: <input type=\"text\" name=\"fiperparm-y\" value=\"4.0\"" + hook), html);
        assertTrue(html.endsWith("</form>"), html);
    }

    @Test
    void postProcessorsKeepTagEnds()
    {
        ComponentRenderingPostProcessor cp = new ComponentRenderingPostProcessor();
        cp.setContextRoot("/c");
        cp.setId("7");
        // The input named "x" becomes "fiperparm-x" with the hook placed just before its '>'. The
        // img src "a.png" becomes a fetch URL built from the context root "/c" and id "7". Text
        // between tags and the self-closed "<br/>" are left as they were.
        assertEquals("<input name=\"fiperparm-x\" type=\"text\" onchange=\"javascript:fiperParmChanged(this)\">b<br/>c"
            + "<img src=\"/c/sys/fiper-fetch?store=crv&res=a.png&id=7\">after",
            cp.postProcessRendering("<input name=\"x\" type=\"text\">b<br/>c<img src=\"a.png\">after"));
        // The tag-id map is keyed by the original name and gives the new one.
        assertEquals("fiperparm-x", cp.getTagIdMap().get("x"));
        // Every value attribute's content is replaced by IGNORE_VALUE, whether the tag ends in
        // "/>" or ">".
        assertEquals("<input value=\"" + ComponentRenderingPostProcessor.IGNORE_VALUE + "\"/><br/><input value=\""
            + ComponentRenderingPostProcessor.IGNORE_VALUE + "\">",
            cp.postProcessValues("<input value=\"1\"/><br/><input value=\"2\">"));

        ValueRenderingPostProcessor vp = new ValueRenderingPostProcessor();
        vp.setId("ed1");
        vp.setReadOnly(true);
        // The read-only flag and indices go into the name prefix:
        // "fiperparm~readonly~v~ed1[2][3]~", followed by a part the test reads from the map rather
        // than fixing.
        vp.setIndeces(new int[] {2, 3});
        String out = vp.postProcessRendering("<input name=\"v\" /><br/><select name=\"s\">");
        String v = (String)vp.getTagIdMap().get("v");
        assertTrue(v.startsWith("fiperparm~readonly~v~ed1[2][3]~"), v);
        // For "<input name=\"v\" />" the hook is placed before "/>" after the existing space, so
        // two spaces precede onchange. The select gets the same hook, which passes this.name
        // rather than this.
        assertEquals("<input name=\"" + v + "\"  onchange=\"javascript:fiperParmChanged(this.name)\"/><br/><select name=\""
            + vp.getTagIdMap().get("s") + "\" onchange=\"javascript:fiperParmChanged(this.name)\">", out);
    }

    @Test
    void postProcessorsTakeUpperCaseImagesAndEmptyNames()
    {
        ComponentRenderingPostProcessor cp = new ComponentRenderingPostProcessor();
        cp.setContextRoot("/c");
        cp.setId("7");
        // An upper-case IMG tag is rewritten the same way as a lower-case one.
        assertEquals("<IMG src=\"/c/sys/fiper-fetch?store=crv&res=a.png&id=7\">", cp.postProcessRendering("<IMG src=\"a.png\">"));

        ValueRenderingPostProcessor vp = new ValueRenderingPostProcessor();
        vp.setId("ed1");
        String out = vp.postProcessRendering("<input name=\"\" type=\"text\">");
        // An empty name is still replaced, and the replacement is mapped under the key "".
        assertEquals("<input name=\"" + vp.getTagIdMap().get("") + "\" type=\"text\" onchange=\"javascript:fiperParmChanged(this.name)\">", out);
    }
}
