/*
 * Holds a visual configuration as a title plus four lists of variable descriptors, one per axis
 * index, and writes it as XML through XMLStore. The numDimensions value fixed at construction
 * decides two things: whether the Z axis accepts descriptors (checkAxis allows it from three
 * dimensions up), and which Dimension elements store always writes. Adding and removing go through
 * checkAxis, while the read methods return an empty list or -1 for an axis index outside the four.
 * clone gives the copy its own axis lists, so changing one configuration's lists does not reach
 * the other, though both refer to the same descriptor objects.
 */
package com.elranex.system.sdk.visual;

import com.elranex.common.frapi.xml.VariableDescriptorPersistor;
import com.elranex.common.i18n.IString;
import com.elranex.common.xml.XMLHelper;
import com.elranex.common.xml.XMLStore;
import com.elranex.common.xml.exception.XMLException;
import com.elranex.sdk.frapi.VariableDescriptor;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualConfig3D;
import com.elranex.sdk.visual.VisualException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The visual configuration: a title and, per axis (VisualConfig.X, Y, Z and
 * Y2), the list of variable descriptors shown on it. One class serves the
 * one, two and three dimensional configurations; they differ in
 * getNumDimensions. It is stored as
 * <pre>
 *   &lt;VisualConfig&gt;&lt;Title name=".."/&gt;&lt;Dimension index="0"&gt;&lt;VariableDescriptor .../&gt;...&lt;/Dimension&gt;...&lt;/VisualConfig&gt;
 * </pre>
 * which the visual editors read back through extractVisualConfig.
 */
public class VisualConfigImpl implements VisualConfig3D, XMLStore, Cloneable
{
    private static final transient Class CLASS = VisualConfigImpl.class;

    public static final String XML_ROOT_ELEM = "VisualConfig";
    public static final String XML_TITLE_ELEM = "Title";
    public static final String XML_DIMENSION_ELEM = "Dimension";

    /** X, Y, Z and Y2 */
    private static final int NUM_AXES = 4;

    /**
     * Fixed for the life of the object: no setter changes it and clone keeps it.
     */
    private final int numDimensions;
    /**
     * Never null, because it starts empty and setTitle turns null into an empty string.
     */
    private String title = "";
    /**
     * Off by default, so a descriptor already on an axis is not added to it again; it governs only
     * repeats within one axis, not the same descriptor on two axes.
     */
    private boolean allowDuplicates = false;
    /**
     * Always holds exactly NUM_AXES lists, indexed by the axis value; the constructor fills them
     * and clone replaces them with copies.
     */
    private List<List<VariableDescriptor>> axes = new ArrayList<List<VariableDescriptor>>();

    /**
     * @param numDimensions 1, 2 or 3
     */
    public VisualConfigImpl(int numDimensions)
    {
        this.numDimensions = numDimensions;
        for (int i = 0; i < NUM_AXES; i++)
            axes.add(new ArrayList<VariableDescriptor>());
    }

    public String getTitle() throws VisualException
    {
        return title;
    }

    public void setTitle(String title) throws VisualException
    {
        this.title = title == null ? "" : title;
    }

    public int getNumDimensions() throws VisualException
    {
        return numDimensions;
    }

    /**
     * Returns a copy of the descriptors of an axis; an axis this configuration
     * does not have is empty.
     */
    public List<VariableDescriptor> getParameterList(int dimension) throws VisualException
    {
        // An index outside the four axes gives an empty list instead of an exception; the Z list
        // of a one or two dimensional configuration is returned too, and is empty because
        // addParameter refuses Z there.
        if (dimension < 0 || dimension >= NUM_AXES)
            return new ArrayList<VariableDescriptor>();
        // A fresh list, so the caller can change it without touching the configuration.
        return new ArrayList<VariableDescriptor>(axes.get(dimension));
    }

    /**
     * Every descriptor of the configuration once, in axis order.
     */
    public Set getParameterSet() throws VisualException
    {
        // The LinkedHashSet keeps a descriptor that sits on several axes only at its first
        // appearance, with lower axis indexes first; descriptors are compared with their equals.
        Set<VariableDescriptor> set = new LinkedHashSet<VariableDescriptor>();
        for (List<VariableDescriptor> axis : axes)
            set.addAll(axis);
        return set;
    }

    public int indexOf(VariableDescriptor var, int dim) throws VisualException
    {
        // Null or an unknown axis gives -1, as for a descriptor that is not there; when duplicates
        // are allowed, List.indexOf returns the first position.
        if (var == null || dim < 0 || dim >= NUM_AXES)
            return -1;
        return axes.get(dim).indexOf(var);
    }

    public void addParameter(VariableDescriptor varDescriptor, int dim) throws VisualException
    {
        // The axis is checked before the null test, so a bad axis is reported even for a null
        // descriptor.
        checkAxis(dim);
        if (varDescriptor == null)
            throw new VisualException(new IString(CLASS, -1, "A null variable cannot be added to a visual configuration."));
        List<VariableDescriptor> axis = axes.get(dim);
        // the same variable twice on one axis only when duplicates are allowed
        if (!allowDuplicates && axis.contains(varDescriptor))
            return;
        axis.add(varDescriptor);
    }

    public void removeParameter(VariableDescriptor varDescriptor, int dim) throws VisualException
    {
        checkAxis(dim);
        // A null descriptor is ignored; List.remove drops only the first equal entry, so with
        // duplicates allowed one call removes one copy.
        if (varDescriptor != null)
            axes.get(dim).remove(varDescriptor);
    }

    private void checkAxis(int dim) throws VisualException
    {
        // Valid means one of the four indexes, and Z only in a configuration of three or more
        // dimensions; for example, with numDimensions 2 the Z index throws while every other index
        // from 0 to 3 passes.
        boolean ok = dim >= 0 && dim < NUM_AXES
            && (dim != VisualConfig.Z || numDimensions >= 3);
        if (!ok)
            throw new VisualException(new IString(CLASS, -1,
                "Axis {0} does not exist in a visual configuration of {1} dimensions.",
                Integer.valueOf(dim), Integer.valueOf(numDimensions)));
    }

    public void setAllowDuplicateVariables(boolean allow) throws VisualException
    {
        allowDuplicates = allow;
    }

    public void addXParameter(VariableDescriptor varDescriptor) throws VisualException
    {
        addParameter(varDescriptor, X);
    }

    public void removeXParameter(VariableDescriptor varDescriptor) throws VisualException
    {
        removeParameter(varDescriptor, X);
    }

    public List getXParameterList() throws VisualException
    {
        return getParameterList(X);
    }

    public void addYParameter(VariableDescriptor varDescriptor) throws VisualException
    {
        addParameter(varDescriptor, Y);
    }

    public void removeYParameter(VariableDescriptor varDescriptor) throws VisualException
    {
        removeParameter(varDescriptor, Y);
    }

    public List getYParameterList() throws VisualException
    {
        return getParameterList(Y);
    }

    public void addY2Parameter(VariableDescriptor varDescriptor) throws VisualException
    {
        addParameter(varDescriptor, Y2);
    }

    public void removeY2Parameter(VariableDescriptor varDescriptor) throws VisualException
    {
        removeParameter(varDescriptor, Y2);
    }

    public List getY2ParameterList() throws VisualException
    {
        return getParameterList(Y2);
    }

    public void addZParameter(VariableDescriptor varDescriptor) throws VisualException
    {
        addParameter(varDescriptor, Z);
    }

    public void removeZParameter(VariableDescriptor varDescriptor) throws VisualException
    {
        removeParameter(varDescriptor, Z);
    }

    public List getZParameterList() throws VisualException
    {
        return getParameterList(Z);
    }

    public String getStanzaName() throws XMLException
    {
        return XML_ROOT_ELEM;
    }

    public Node store(Document doc, Node parent) throws XMLException
    {
        // The title element comes first and is written even when the title is empty.
        Element titleElem = doc.createElement(XML_TITLE_ELEM);
        XMLHelper.addAttribute(doc, titleElem, "name", title);
        parent.appendChild(titleElem);
        for (int dim = 0; dim < NUM_AXES; dim++)
        {
            List<VariableDescriptor> axis = axes.get(dim);
            // the axes of the configuration are always written, further ones only when used
            if (dim >= numDimensions && axis.isEmpty())
                continue;
            // Each Dimension element records its axis in an index attribute, and its children keep
            // the list order; with numDimensions 2, indexes 0 and 1 are written even when empty,
            // while 2 and 3 are written only when they hold a descriptor.
            Element dimElem = doc.createElement(XML_DIMENSION_ELEM);
            XMLHelper.addAttribute(doc, dimElem, "index", String.valueOf(dim));
            for (VariableDescriptor vd : axis)
            {
                try
                {
                    VariableDescriptorPersistor.store(doc, dimElem, vd);
                }
                catch (ResultException e)
                {
                    // A descriptor that cannot be written stops the whole store with an
                    // XMLException naming it, and the Dimension elements already appended stay
                    // under parent.
                    throw new XMLException(e, new IString(CLASS, -1,
                        "Cannot store variable {0} of the visual configuration.", vd.getName()));
                }
            }
            // The Dimension element is attached only after all of its descriptors were written.
            parent.appendChild(dimElem);
        }
        // Returns the given parent, to which the title and dimension elements were appended,
        // rather than a new node.
        return parent;
    }

    public Object clone()
    {
        try
        {
            // super.clone copies fields shallowly, which would share the axes list, so it is
            // replaced below with one new list per axis.
            VisualConfigImpl c = (VisualConfigImpl) super.clone();
            c.axes = new ArrayList<List<VariableDescriptor>>();
            for (List<VariableDescriptor> axis : axes)
                c.axes.add(new ArrayList<VariableDescriptor>(axis));
            return c;
        }
        catch (CloneNotSupportedException e)
        {
            // Object.clone throws this only for a class that is not Cloneable, which this class
            // is; wrapping it lets clone omit the checked exception.
            throw new RuntimeException(e);
        }
    }

    public String toString()
    {
        // Example: title "Plot" with descriptors a and b on axis 0 prints "VisualConfig[Plot,
        // 0=[a, b]]", and empty axes are left out.
        StringBuffer sb = new StringBuffer("VisualConfig[").append(title);
        for (int dim = 0; dim < NUM_AXES; dim++)
        {
            if (!axes.get(dim).isEmpty())
                sb.append(", ").append(dim).append('=').append(names(axes.get(dim)));
        }
        return sb.append(']').toString();
    }

    private static List<String> names(List<VariableDescriptor> l)
    {
        List<String> r = new ArrayList<String>();
        for (VariableDescriptor vd : l)
            r.add(vd.getName());
        // The list only supplies text for toString.
        return Collections.unmodifiableList(r);
    }
}
