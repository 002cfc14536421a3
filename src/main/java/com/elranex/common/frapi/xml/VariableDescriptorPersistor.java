/*
 * Converts a variable descriptor to one VariableDescriptor element and back. store writes kind, ID
 * and role for model descriptors, then name, mode, type, an optional index list, one Path child
 * per path segment and the meta data's display name. restore reads the same attributes, fills in
 * defaults for absent ones, builds a generic or a request descriptor, and then copies the path and
 * display name into its meta data. The package-private helpers indexesToString, parseIndexes and
 * parseInt are also used by ResultRequestPersistor for its evalTypes and maxRows attributes. Bad
 * numbers become a ResultException instead of a NumberFormatException.
 */
package com.elranex.common.frapi.xml;

import com.elranex.common.i18n.IString;
import com.elranex.common.xml.XMLHelper;
import com.elranex.sdk.frapi.GenericVariableDescriptor;
import com.elranex.sdk.frapi.ModelVariableDescriptor;
import com.elranex.sdk.frapi.RequestVariableDescriptor;
import com.elranex.sdk.frapi.VariableDescriptor;
import com.elranex.sdk.frapi.VariableMetaData;
import com.elranex.sdk.frapi.exception.ResultException;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes a variable descriptor as XML and reads it back:
 * <pre>
 *   &lt;VariableDescriptor kind="request" name="x" id=".." mode="1" role="1" type="com.elranex.datatype.Real"
 *       indexes="1,2" displayName="x[1,2]"&gt;&lt;Path name="Task1"/&gt;&lt;Path name="x"/&gt;&lt;/VariableDescriptor&gt;
 * </pre>
 * Model descriptors (request descriptors and the like) keep their variable ID
 * and come back as RequestVariableDescriptors; generic descriptors (a name
 * only) come back as GenericVariableDescriptors. The variable path and the
 * display name of the descriptor's meta data are kept too.
 */
public class VariableDescriptorPersistor
{
    /**
     * Passed as the owning class of each IString error message built below.
     */
    private static final transient Class CLASS = VariableDescriptorPersistor.class;

    public static final String XML_ELEM = "VariableDescriptor";
    /**
     * Values of the kind attribute; restore treats anything but KIND_GENERIC, including a missing
     * kind, as a request descriptor.
     */
    public static final String KIND_REQUEST = "request";
    public static final String KIND_GENERIC = "generic";

    private VariableDescriptorPersistor()
    {
    }

    /**
     * Appends a VariableDescriptor element for the descriptor to the parent.
     *
     * @return the element written
     */
    public static Node store(Document doc, Node parent, VariableDescriptor vd) throws ResultException
    {
        Element e = doc.createElement(XML_ELEM);
        // Any ModelVariableDescriptor is written as kind request with its ID, so restore gives
        // back a RequestVariableDescriptor even if the stored object was another model subtype.
        if (vd instanceof ModelVariableDescriptor)
        {
            XMLHelper.addAttribute(doc, e, "kind", KIND_REQUEST);
            XMLHelper.addAttribute(doc, e, "id", ((ModelVariableDescriptor) vd).getId());
            // Only a RequestVariableDescriptor has a role; other model descriptors are stored with
            // role 1, the same value restore uses when the attribute is absent.
            int role = vd instanceof RequestVariableDescriptor ? ((RequestVariableDescriptor) vd).getRole() : 1;
            XMLHelper.addAttribute(doc, e, "role", String.valueOf(role));
        }
        else
        {
            XMLHelper.addAttribute(doc, e, "kind", KIND_GENERIC);
        }
        // The base name is stored, and the indexes are written separately; restore rebuilds the
        // descriptor from both.
        XMLHelper.addAttribute(doc, e, "name", vd.getBaseName());
        XMLHelper.addAttribute(doc, e, "mode", String.valueOf(vd.getMode()));
        XMLHelper.addAttribute(doc, e, "type", vd.getType());
        // A null index list writes no attribute and restores as null; indexes {1, 2} are written
        // as "1,2".
        if (vd.getIndexes() != null)
            XMLHelper.addAttribute(doc, e, "indexes", indexesToString(vd.getIndexes()));
        VariableMetaData md = vd.getVariableMetaData();
        if (md != null)
        {
            String[] path = md.getVariablePath();
            if (path != null)
            {
                // Each segment gets its own Path child in order, so segment names need no
                // separator escaping.
                for (String p : path)
                {
                    Element pe = doc.createElement("Path");
                    XMLHelper.addAttribute(doc, pe, "name", p);
                    e.appendChild(pe);
                }
            }
            // the display name falls back to the path or the name, so it is always there
            try
            {
                XMLHelper.addAttribute(doc, e, "displayName", md.getDisplayName());
            }
            catch (ResultException noName)
            {
                // neither display name nor path: the name alone is restored
            }
        }
        // The element is attached to the parent only once its attributes and children are
        // complete.
        parent.appendChild(e);
        return e;
    }

    /**
     * Reads a descriptor written by store.
     */
    public static VariableDescriptor restore(Document doc, Node node) throws ResultException
    {
        // Anything other than an Element named VariableDescriptor is rejected before any attribute
        // is read.
        if (!(node instanceof Element) || !XML_ELEM.equals(((Element) node).getTagName()))
            throw new ResultException(new IString(CLASS, -1, "The node is not a {0} element.", XML_ELEM));
        Element e = (Element) node;
        String name = XMLHelper.getAttribute(e, "name");
        if (name == null)
            throw new ResultException(new IString(CLASS, -1, "A stored variable descriptor has no name."));
        String kind = XMLHelper.getAttribute(e, "kind");
        // Absent attributes fall back to mode 4, type Real and null indexes, but a mode that is
        // present and not an integer throws instead of defaulting.
        int mode = parseInt(XMLHelper.getAttribute(e, "mode"), 4);
        String type = XMLHelper.getAttribute(e, "type");
        if (type == null)
            type = "com.elranex.datatype.Real";
        int[] indexes = parseIndexes(XMLHelper.getAttribute(e, "indexes"));

        VariableDescriptor vd;
        // A missing kind falls through to the request branch, which then requires an id attribute.
        if (KIND_GENERIC.equals(kind))
        {
            vd = new GenericVariableDescriptor(name, mode, type, indexes);
        }
        else
        {
            String id = XMLHelper.getAttribute(e, "id");
            if (id == null)
                throw new ResultException(new IString(CLASS, -1, "The stored variable descriptor {0} has no variable ID.", name));
            // Role defaults to 1, matching what store writes for model descriptors that have no
            // role.
            int role = parseInt(XMLHelper.getAttribute(e, "role"), 1);
            vd = new RequestVariableDescriptor(name, id, mode, role, type, indexes);
        }

        // Path children are read in document order; with none, the meta data keeps the path the
        // constructor gave it.
        List<String> path = new ArrayList<String>();
        for (Element pe : XMLHelper.getNodeListByName(e, "Path"))
            path.add(XMLHelper.getAttribute(pe, "name"));
        VariableMetaData md = vd.getVariableMetaData();
        if (!path.isEmpty())
            md.setVariablePath(path.toArray(new String[path.size()]));
        // The display name is set only when stored; otherwise the meta data keeps its own.
        String displayName = XMLHelper.getAttribute(e, "displayName");
        if (displayName != null)
            md.setDisplayName(displayName);
        return vd;
    }

    /**
     * Joins with commas and no spaces: {1, 2} gives "1,2", and an empty array gives the empty
     * string.
     */
    static String indexesToString(int[] idx)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < idx.length; i++)
        {
            if (i > 0)
                sb.append(',');
            sb.append(idx[i]);
        }
        return sb.toString();
    }

    /**
     * Inverse of indexesToString: null stays null, blank text gives an empty array, and " 3, 4"
     * gives {3, 4} because each part is trimmed. An empty inner part, as in "1,,2", or a
     * non-integer part fails the whole list with a ResultException that quotes the text.
     */
    static int[] parseIndexes(String s) throws ResultException
    {
        if (s == null)
            return null;
        if (s.trim().length() == 0)
            return new int[0];
        String[] parts = s.split(",");
        int[] r = new int[parts.length];
        try
        {
            for (int i = 0; i < parts.length; i++)
                r[i] = Integer.parseInt(parts[i].trim());
        }
        catch (NumberFormatException nfe)
        {
            throw new ResultException(nfe, new IString(CLASS, -1, "Bad index list \"{0}\" in a stored variable descriptor.", s));
        }
        return r;
    }

    /**
     * The default applies only when the text is null; " 7" gives 7 after trimming, but an empty or
     * non-integer string throws a ResultException.
     */
    static int parseInt(String s, int dflt) throws ResultException
    {
        if (s == null)
            return dflt;
        try
        {
            return Integer.parseInt(s.trim());
        }
        catch (NumberFormatException nfe)
        {
            throw new ResultException(nfe, new IString(CLASS, -1, "Bad number \"{0}\" in a stored variable descriptor.", s));
        }
    }
}
