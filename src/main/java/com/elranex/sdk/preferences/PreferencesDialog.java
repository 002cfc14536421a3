/*
 * Builds and runs a modal dialog that wraps one preference panel above a centered OK/Cancel button
 * row. The panel comes either from the caller or from a model, which falls back to a default panel
 * when the model supplies none. OK asks the panel to apply its values; only on success does it
 * hide the dialog and persist all preferences through PreferencesMgr. Cancel only hides the
 * dialog. Each constructor sets the panel before jbInit, because the layout adds that panel.
 */
package com.elranex.sdk.preferences;

import com.elranex.common.gui.EButton;
import com.elranex.common.gui.EDialog;
import com.elranex.common.gui.Utility;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.server.Logon;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class PreferencesDialog extends EDialog
{
    /**
     * Owner class for the numbered ResMgr message lookups, each of which also carries fallback
     * text.
     */
    private static final transient Class CLASS = PreferencesDialog.class;

    /**
     * Set once in a constructor; supplies both the displayed component and the apply() check used
     * by OK.
     */
    private PreferencePanel prefPanel;

    /**
     * Constructs a PreferencesDialog.
     *
     * @param model the <code>MetaModel</code> to create the
     *              dialog for.
     */
    public PreferencesDialog(MetaModel model)
    {
        // Any exception here is only printed, so the caller still receives a dialog instance.
        try
        {
            prefPanel = getComponentPrefPanel(model);
            setModal(true);
            // A null parent means the dialog is not centered on a frame.
            jbInit(null);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    public PreferencesDialog(PreferencePanel prefPanel)
    {
        // Passes a null parent, so this form of the dialog is never centered.
        this(null, prefPanel);
    }


    /**
     * Constructs a modal PreferencesDialog with the passed in preference panel.
     *
     * @param parent the frame the dialog is centered on, may be null
     * @param prefPanel the PreferencePanel that should be added to the dialog
     */
    public PreferencesDialog(JFrame parent, PreferencePanel prefPanel)
    {
        super(parent);

        try
        {
        	this.prefPanel = prefPanel;
            setModal(true);
            jbInit(parent);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /** for test only */
    public static void main(String[] args)
    {

        try
        {
	    	Logon.initStandalone();
        	
            MetaModel model =
                MetaModelManager.instance().lookupMetaModel("com.elranex.component.Excel");
            PreferencesDialog pd = new PreferencesDialog(model);
            // Blocks until OK or Cancel hides the dialog, since the dialog is modal.
            pd.show();
            // OK and Cancel only hide the modal dialog; disposing it lets the program end
            pd.dispose();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private void jbInit(JFrame parent) throws Exception
    {

        // The content pane has two rows: the preference panel in row 0 and the button panel in row
        // 1.
        this.getContentPane().setLayout(new GridBagLayout());

        EButton btnOK = new EButton();
        EButton btnCancel = new EButton();

        btnOK.setText(
            ResMgr.getMessage(
                CLASS,
                50315,
                "OK"));
        btnOK.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    btnOK_actionPerformed(e);
                }
            });

        btnCancel.setText(
            ResMgr.getMessage(
                CLASS,
                81133,
                "Cancel"));
        btnCancel.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    btnCancel_actionPerformed(e);
                }
            });

        Utility.sizeButtons(new JButton[] { btnOK, btnCancel });

        JPanel buttonPanel = new JPanel(new GridBagLayout());

        // OK has a 5-pixel inset on every side; Cancel has a 0 left inset, so the gap between the
        // two buttons is exactly 5 pixels.
        buttonPanel.add(
        		btnOK,
            new GridBagConstraints(
                0,
                0,
                1,
                1,
                0,
                0,
                GridBagConstraints.CENTER,
                GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5),
                0,
                0));

        buttonPanel.add(
            btnCancel,
            new GridBagConstraints(
                1,
                0,
                1,
                1,
                0,
                0,
                GridBagConstraints.CENTER,
                GridBagConstraints.NONE,
                new Insets(5, 0, 5, 5),
                0,
                0));

        // Weights of 1,1 with BOTH fill give this panel all extra space when the dialog is
        // resized.
        getContentPane().add(
        		prefPanel.getPanel(),
            new GridBagConstraints(
                0,
                0,
                1,
                1,
                1,
                1,
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                new Insets(10, 10, 0, 10),
                0,
                0));

        // A weighty of 0 keeps the button row at its preferred height, while a weightx of 1
        // stretches it across the width. The buttons' own zero weights keep them grouped in the
        // middle.
        getContentPane().add(
            buttonPanel,
            new GridBagConstraints(
                0,
                1,
                1,
                1,
                1,
                0,
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0),
                0,
                0));

        // Runs after every component is added, so the packed size covers the panel and the button
        // row.
        pack();

        // Runs after pack so the dialog already has its final size when it is positioned.
        if (parent != null)
        {
            // Center the dialog on the calling frame
            Utility.centerWindow(parent, this);
        }
    }

    private void btnOK_actionPerformed(ActionEvent e)
    {
    	// A false result from apply() keeps the dialog open, and nothing is saved.
    	if (!prefPanel.apply())
    	{
    		return;
    	}
    	// Hiding the dialog first releases the modal show() call. The save that follows writes
    	// every subsystem's preferences, not only this panel's.
    	setVisible(false);
        PreferencesMgr.savePreferences();
    }

    private void btnCancel_actionPerformed(ActionEvent e)
    {
        // Neither apply() nor a save happens here.
        setVisible(false);
    }

    /**
     * Returns the model's own preference panel when it supplies one. A null instance
     * falls back to the default panel silently. An exception is logged at level 3 and reported in
     * a message box before the same fallback.
     */
    private PreferencePanel getComponentPrefPanel(MetaModel model)
        throws MetaModelException
    {

        try
        {
            // The constructor calls this before jbInit, so the error box below is parented to a
            // dialog that is not yet laid out.
            PreferencePanel panel = (PreferencePanel) model.getPreferencesPanelClassInstance(PreferencePanel.class);
            if(panel != null)
            	return panel;
        }
        catch (Exception ex)
        {
            SysLog.log(Log.ERROR, ex);

            JOptionPane.showMessageDialog(
                this,
                ResMgr.getMessage(
                    CLASS,
                    5491,
                    "Error creating custom preferences panel." + "\n"
                        + "Default preference panel will be used." + "\n\n"
                        + "See log for details"),
                ResMgr.getMessage(CLASS, 2294, "Preferences Error"),
                JOptionPane.ERROR_MESSAGE);
        }

        // No custom panel available: fall back to the default one
        return new DefaultPreferencesPanel(model);
    }
}
