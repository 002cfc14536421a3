/*
 * Swing page that shows and edits a PluginDescription's plug-in sub-type names and its executor
 * class file. The constructor builds the layout once. loadData copies the descriptor into a
 * comma-separated text field and a SourceFileBean, and saveData parses them back and writes only
 * what changed. getDescriptor may return null, and both methods then do nothing.
 * getModelProperties reports the executor ID as the property the page shows.
 */
package com.elranex.common.generator.gui;

import com.elranex.common.gui.ETextArea;
import com.elranex.sdk.generator.SourceFile;
import com.elranex.sdk.generator.plugin.PluginDescription;
import com.elranex.sdk.generator.plugin.PluginPage;
import com.elranex.sdk.resmgr.ResMgr;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Plug-in page for what only a plug-in has: the runtime (executor) class that the system
 * instantiates, and the plug-in type names under which the plug-in is found. Edits are written
 * to the descriptor by saveData.
 */
public class PluginRuntimePage extends PluginPage
{
    /**
     * Owning class for the ResMgr messages of this page.
     */
    private final static transient Class CLASS = PluginRuntimePage.class;

    /**
     * Root panel returned by getUI; init lays every widget out in it on a two-column grid.
     */
    private JPanel myUI = new JPanel(new GridBagLayout());

    private ETextArea lblDescription = new ETextArea();

    /**
     * Holds the sub-type names as one comma-separated string; saveData splits it on commas.
     */
    private JTextField txtTypes = new JTextField();

    /**
     * Editor for the source file stored under PluginDescription.ID_EXECUTOR; getModelProperties
     * reports the same ID.
     */
    private SourceFileBean executorBean = new SourceFileBean(PluginDescription.ID_EXECUTOR);

    /**
     * Constructor
     */
    public PluginRuntimePage()
    {
        init();
    }

    private void init()
    {
        lblDescription.setLabelMode();
        lblDescription.setText(ResMgr.getMessage(CLASS, -1,
            "Specify the compiled runtime class of your plug-in (a .class file below its package "
            + "directories) and the plug-in type names, separated by commas, under which it is offered."));
        executorBean.setBorder(BorderFactory.createTitledBorder(
            ResMgr.getMessage(CLASS, -1, "Runtime Class")));

        Insets insets = new Insets(5, 5, 5, 5);
        myUI.add(lblDescription, new GridBagConstraints(0, 0, 2, 1, 1, 0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        myUI.add(new JLabel(ResMgr.getMessage(CLASS, -1, "Plug-in Types")),
            new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, insets, 0, 0));
        myUI.add(txtTypes, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL, insets, 0, 0));
        myUI.add(executorBean, new GridBagConstraints(0, 2, 2, 1, 1, 0, GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL, insets, 0, 0));
        // Empty filler in the last row takes all extra vertical space (weighty 1), keeping the
        // rows above packed at the top.
        myUI.add(new JLabel(), new GridBagConstraints(0, 3, 2, 1, 1, 1, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, insets, 0, 0));
    }

    public Object getUI()
    {
        return myUI;
    }

    /**
     * Page name, localized through ResMgr.
     */
    protected String getPageName()
    {
        return ResMgr.getMessage(CLASS, -1, "Plug-in");
    }

    /**
     * Shows the executor class and the plug-in type names of the descriptor.
     */
    protected void loadData()
    {
        PluginDescription desc = (PluginDescription)getDescriptor();
        if (desc == null)
            return;
        // Joins sub-types with ", ", so [a, b] shows "a, b"; saveData trims each part, so the
        // spaces do not come back into the names.
        StringBuffer types = new StringBuffer();
        for (Iterator iter = desc.getPluginSubTypes().iterator(); iter.hasNext();)
        {
            if (types.length() > 0)
                types.append(", ");
            types.append(iter.next());
        }
        txtTypes.setText(types.toString());
        SourceFile executor = desc.getExecutorClass();
        executorBean.setSourceFile(executor);
    }

    /**
     * Writes the plug-in type names and the executor class into the descriptor.
     */
    public void saveData()
    {
        PluginDescription desc = (PluginDescription)getDescriptor();
        if (desc == null)
            return;

        // Blank parts, the plug-in's own main type and repeated names are dropped, and each first
        // occurrence keeps its place: "A, B, A,, Main" with main type Main gives [A, B].
        List types = new ArrayList();
        String[] names = txtTypes.getText().split(",");
        for (int i = 0; i < names.length; i++)
        {
            String name = names[i].trim();
            if (name.length() > 0 && !name.equals(desc.getPluginType()) && !types.contains(name))
                types.add(name);
        }
        // The descriptor's list is rebuilt and a save flagged only when this comparison finds a
        // difference.
        if (!types.equals(desc.getPluginSubTypes()))
        {
            // Cleared and refilled in place, so the descriptor keeps the same collection object.
            desc.getPluginSubTypes().clear();
            for (Iterator iter = types.iterator(); iter.hasNext();)
                desc.addPluginSubType((String)iter.next());
            // the list is changed in place, which fires no event
            controller.setSaveNeeded(true);
        }

        SourceFile old = desc.getExecutorClass();
        SourceFile executor = executorBean.getSourceFile();
        // A null file from the bean is replaced by an empty SourceFile with the executor ID, so
        // setExecutorClass is never handed null.
        if (executor == null)
        {
            // no class file: the descriptor gets no Runtime element
            executor = new SourceFile(PluginDescription.ID_EXECUTOR);
        }
        // When the bean's file equals the old one, nothing is written and the old object stays.
        if (!executor.equals(old))
        {
            // the new file keeps the attributes (the runtime type) of the old one
            HashMap atts = (old == null) ? null : old.getAttributes();
            if (atts != null)
            {
                // Each key and value of the old file's attributes is added to the new file before
                // the new file is set on the descriptor.
                for (Iterator iter = atts.keySet().iterator(); iter.hasNext();)
                {
                    String key = (String)iter.next();
                    executor.addAttribute(key, (String)atts.get(key));
                }
            }
            desc.setExecutorClass(executor);
        }
    }

    /**
     * The page shows the executor class.
     */
    public int[] getModelProperties()
    {
        // One entry only: the executor ID, which is the same ID executorBean was created with.
        return new int[] {PluginDescription.ID_EXECUTOR};
    }
}
