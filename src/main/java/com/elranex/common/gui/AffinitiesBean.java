/*
 * Edits a component's station affinities in one text field per aggregate member, plus a DRM mode
 * spinner. setAffinities fills the widgets from the variables with the loading flag set, so the
 * change events it triggers are not taken as edits, and then clears the pending state. Every later
 * edit reaches edited() and from there setChangesPending(true); applyChanges writes the fields
 * back into the same variables and clears the pending flag. The widgets start disabled and are
 * enabled per variable by setAffinities.
 */
package com.elranex.common.gui;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Editor of a component's station affinities: the text each affinity requires of the station that
 * runs the component (group, host, operating system and its architecture, name and version, and
 * other requirements), plus the DRM mode (-1 uses the default). Edits are kept in the fields and
 * reported through setChangesPending(true); applyChanges writes them into the variables.
 */
public class AffinitiesBean extends JPanel
{
    /**
     * Owner class for the ResMgr messages and IString log texts.
     */
    private static final transient Class CLASS = AffinitiesBean.class;

    /**
     * Member names of the affinities aggregate, in the order shown.
     */
    static final String[] MEMBERS = {"Group", "Host", "OS", "OSArch", "OSName", "OSVer", "Others"};

    /**
     * Index-aligned with MEMBERS: the constructor pairs LABELS[i] with MEMBERS[i], so both arrays
     * must keep the same length and order.
     */
    private static final String[] LABELS = {
        ResMgr.getMessage(CLASS, -1, "Group:"),
        ResMgr.getMessage(CLASS, -1, "Host:"),
        ResMgr.getMessage(CLASS, -1, "Operating system:"),
        ResMgr.getMessage(CLASS, -1, "OS architecture:"),
        ResMgr.getMessage(CLASS, -1, "OS name:"),
        ResMgr.getMessage(CLASS, -1, "OS version:"),
        ResMgr.getMessage(CLASS, -1, "Others:")
    };

    /**
     * A LinkedHashMap keeps MEMBERS order; the keys are the member names passed to getMember in
     * both setAffinities and applyChanges.
     */
    private final Map<String, JTextField> fields = new LinkedHashMap<String, JTextField>();
    /**
     * Range -1 to 99 in steps of 1, starting at -1.
     */
    private final JSpinner drmSpinner = new JSpinner(new SpinnerNumberModel(-1, -1, 99, 1));

    private DtAggregateVariable affinities = null;
    private DtScalarVariable drmMode = null;
    private boolean changesPending = false;
    /**
     * True while the fields are filled from the variables, which is not an edit.
     */
    private boolean loading = false;

    public AffinitiesBean()
    {
        super(new GridBagLayout());
        // One listener serves every field; changedUpdate is left empty, so only inserted or
        // removed text counts as an edit.
        DocumentListener edited = new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e)
            {
                edited();
            }

            public void removeUpdate(DocumentEvent e)
            {
                edited();
            }

            public void changedUpdate(DocumentEvent e)
            {
            }
        };
        // Row i holds member i; the spinner takes row 7 and a filler row 8.
        for (int i = 0; i < MEMBERS.length; i++) {
            JTextField f = new JTextField(20);
            f.getDocument().addDocumentListener(edited);
            fields.put(MEMBERS[i], f);
            addRow(i, LABELS[i], f);
        }
        drmSpinner.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                edited();
            }
        });
        drmSpinner.setToolTipText(ResMgr.getMessage(CLASS, -1, "-1 uses the default DRM mode"));
        addRow(MEMBERS.length, ResMgr.getMessage(CLASS, -1, "DRM mode:"), drmSpinner);
        // The filler takes all spare space (weights 1, 1) so the rows stay packed at the top.
        add(new JPanel(), new GridBagConstraints(0, MEMBERS.length + 1, 2, 1, 1, 1,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        // Nothing can be edited until setAffinities supplies variables.
        setFieldsEnabled(false);
    }

    private void addRow(int row, String label, java.awt.Component field)
    {
        add(new JLabel(label), new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(4, 6, 0, 6), 0, 0));
        add(field, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 6), 0, 0));
    }

    private void setFieldsEnabled(boolean enabled)
    {
        for (JTextField f : fields.values()) f.setEnabled(enabled);
        drmSpinner.setEnabled(enabled);
    }

    /**
     * Shows the given variables; either may be null, which disables its fields.
     */
    public void setAffinities(DtAggregateVariable affinities, DtScalarVariable drmMode)
    {
        this.affinities = affinities;
        this.drmMode = drmMode;
        loading = true;
        try {
            for (Map.Entry<String, JTextField> e : fields.entrySet()) {
                String text = "";
                if (affinities != null) {
                    try {
                        Variable m = affinities.getMember(e.getKey());
                        // A member that is not a ScalarVariable, null included, leaves the field
                        // empty; a VariableException is logged and also leaves it empty.
                        if (m instanceof ScalarVariable) text = ((ScalarVariable)m).getValueObj().getAsString();
                    } catch (VariableException ex) {
                        SysLog.log(Log.ERROR, ex, new IString(CLASS, -1, "Cannot read affinity {0}", e.getKey()));
                    }
                }
                e.getValue().setText(text == null ? "" : text);
                e.getValue().setEnabled(affinities != null);
            }
            int mode = -1;
            if (drmMode != null) {
                try {
                    // The variable's value is narrowed to int; a read failure is logged and the
                    // spinner shows -1.
                    mode = (int)drmMode.getValueObj().getAsInt();
                } catch (VariableException ex) {
                    SysLog.log(Log.ERROR, ex, new IString(CLASS, -1, "Cannot read the DRM mode"));
                }
            }
            // Clamped to the spinner range, e.g. a stored 150 shows as 99 and -5 as -1.
            drmSpinner.setValue(Integer.valueOf(Math.max(-1, Math.min(99, mode))));
            drmSpinner.setEnabled(drmMode != null);
        } finally {
            // Reset even if filling fails, so later edits are still reported.
            loading = false;
        }
        // Goes through the overridable setter so subclasses see the reset.
        setChangesPending(false);
    }

    /**
     * Writes the fields into the variables. Members missing from the aggregate are skipped.
     */
    public void applyChanges()
    {
        if (affinities != null) {
            for (Map.Entry<String, JTextField> e : fields.entrySet()) {
                try {
                    Variable m = affinities.getMember(e.getKey());
                    // Text is trimmed and written as a string; non-scalar members are skipped as
                    // in setAffinities.
                    if (m instanceof ScalarVariable) ((ScalarVariable)m).getValueObj().setValue(e.getValue().getText().trim());
                } catch (VariableException ex) {
                    SysLog.log(Log.ERROR, ex, new IString(CLASS, -1, "Cannot set affinity {0}", e.getKey()));
                }
            }
        }
        if (drmMode != null) {
            try {
                drmMode.getValueObj().setValue(((Number)drmSpinner.getValue()).longValue());
            } catch (VariableException ex) {
                SysLog.log(Log.ERROR, ex, new IString(CLASS, -1, "Cannot set the DRM mode"));
            }
        }
        // Assigned directly, so an override of setChangesPending is not called when changes are
        // applied.
        changesPending = false;
    }

    /**
     * Called with true on every edit; subclasses may apply at once.
     */
    public void setChangesPending(boolean pending)
    {
        changesPending = pending;
    }

    public boolean isChangesPending()
    {
        return changesPending;
    }

    private void edited()
    {
        // Change events fired while setAffinities fills the widgets are ignored.
        if (!loading) setChangesPending(true);
    }
}
