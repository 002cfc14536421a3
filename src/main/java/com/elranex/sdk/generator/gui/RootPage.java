/*
 * Abstract opening page showing an HTML description above an image. It starts with default text,
 * and the first loadData replaces that with the metamodel's long description and icon when the
 * presenter and model are available. saveData does nothing and getModelProperties returns null.
 */
package com.elranex.sdk.generator.gui;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.resmgr.ResMgr;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class RootPage extends AbstractPage
{
    private final static transient Class CLASS = RootPage.class;

    protected JPanel myUI = new JPanel();

    /**
     * A JEditorPane rather than a label so the description can render HTML.
     */
    protected JEditorPane lblDescription = new JEditorPane();

    JLabel image = new JLabel();

    protected String descriptionText = ResMgr
            .getMessage(
                    CLASS,
                    53888,
                    "<html>Create a component/plug-in to Isight</html>");

    /** Set when the model data that this page depends on has been loaded. */
    private boolean loaded = false;

    /**
     * Constructor
     */
    public RootPage()
    {
        init();
    }

    private void init()
    {
        myUI.setLayout(new GridBagLayout());

        // The content type is set before setText so the markup renders instead of showing as plain
        // text.
        lblDescription.setContentType("text/html");
        lblDescription.setEditable(false);
        // Read-only and with the panel's background, the pane reads like a label.
        lblDescription.setBackground(myUI.getBackground());
        lblDescription.setText(descriptionText);

        Insets insets = new Insets(5, 5, 5, 5);

        myUI.add(lblDescription, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 0,
                0));

        // weightx 0 with vertical fill keeps the image centered at its own width.
        myUI.add(image, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, insets,
                0, 0));
    }

    public Object getUI()
    {

        return myUI;
    }

    public int[] getModelProperties()
    {
        return null;
    }

    public void saveData()
    {
    }

    /**
     * Load up information from the model.
     */
    protected void loadData()
    {
        // Data already loaded
        if (loaded)
            return;

        try
        {
            if (presenter != null)
            {
                MetaModel model = presenter.getMetaModel();
                if (model != null)
                {
                    String desc = model.getLongDescription();

                    // A null description clears the default text rather than keeping it.
                    if (desc == null)
                        desc = "";

                    lblDescription.setText(desc);

                    // The icon is requested twice, once for the null test and once to set it.
                    if (model.getIcon(200) != null)
                        image.setIcon(model.getIcon(200));
                }
            }
        }
        catch (Exception e)
        {
            // Any exception while reading the model is shown as a system error with the panel as
            // parent.
            ExceptionHandler.showSystemError(
                    myUI, 
                    e, 
                    new IString(CLASS, 13413,
                    "Error creating approx error root page"));
        }
        // Set outside the try, so a failed load or a missing presenter still counts as loaded and
        // later calls never retry.
        loaded = true;
    }
}
