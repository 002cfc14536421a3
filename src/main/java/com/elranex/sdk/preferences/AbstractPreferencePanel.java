package com.elranex.sdk.preferences;

import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.model.SystemExtension;
import com.elranex.sdk.resmgr.ResMgr;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 *  Base class for preference panels.
 */

public abstract class AbstractPreferencePanel extends JPanel implements PreferencePanel, SystemExtension
{
    /**
     * Class key passed to ResMgr so the fallback border title is looked up per class.
     */
    @SuppressWarnings("rawtypes")
	private static final transient Class CLASS = AbstractPreferencePanel.class;

    /**
     * Starts null and holds whatever setMetaModel gives it; transient, so it is not part of the
     * panel's serialized form.
     */
    private transient MetaModel metaModel = null;

    /**
     *  Gets the panel attribute of the AbstractPreferencePanel object
     *
     *@return    The panel value
     */
    @Override
    public Component getPanel()
    {
        // The panel is its own display component, so callers can add getPanel() directly.
        return this;
    }


    /**
     *  Gets the icon attribute of the AbstractPreferencePanel object
     *
     *@return    The icon value
     */
    @Override
    public Icon getIcon()
    {
        // No icon unless a subclass overrides this.
        return null;
    }


    /**
     *  Cancels changes; always succeeds.
     *
     *@return    true
     */
    @Override
    public boolean cancel()
    {
        return true;
    }


    /**
     *  Gets the metaModel attribute of the AbstractPreferencePanel object
     *
     *@return                 The metaModel value
     *@exception  MetaModelException   Never thrown here
     */
    @Override
    public MetaModel getMetaModel() throws MetaModelException
    {
        return metaModel;
    }


    /**
     *  Sets the metaModel attribute of the AbstractPreferencePanel object
     *
     *@param  metaModel        The new metaModel value
     *@exception  MetaModelException   Never thrown here
     */
    @Override
    public void setMetaModel(MetaModel metaModel)
        throws MetaModelException

    {
        this.metaModel = metaModel;
    }


    /**
     *  Sets the titleBorder attribute of the AbstractPreferencePanel object
     *
     *@param  title  The new titleBorder value
     */
    public void setTitleBorder(String title)
    {
        // A null title falls back to the localized "{0} Preferences" message, filled with
        // toString(), so toString() must already return the panel name here.
        if (title == null)
        {
            title =
                ResMgr.getMessage(
                    CLASS, 49848, "{0} Preferences", toString());
        }

        // Raised etched edge with a white highlight and a mid-grey shadow.
        EtchedBorder border = new EtchedBorder(
            EtchedBorder.RAISED,
            Color.white,
            new Color(142, 142, 142));

        setBorder(new TitledBorder(border, title));
    }
}
