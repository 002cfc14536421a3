/*
 * Offers buttons that select many rows of a VariableBean in one step. Each selecting button walks
 * the bean's reference list and keeps the references that accepts admits for its kind. It then
 * hands the whole set to the bean at once. Clear instead asks the bean to clear its selection. The
 * file check box is read at the moment of each click, and every action does nothing while no bean
 * is attached.
 */
package com.elranex.desktop.sdk.gui;

import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.EsiTypes;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Buttons under a VariableBean that select many rows at once: all variables, only the inputs, only
 * the outputs, or none. File parameters are left out of these selections unless the "Include
 * files" box is checked. In simple mode only "Select All" and "Clear" are offered.
 */
public class VariableSelectorBean extends JPanel
{
    /**
     * Key passed to ResMgr together with the default text of each label below.
     */
    private static final transient Class CLASS = VariableSelectorBean.class;

    /**
     * Null until setVariableBean is called and again after dispose; the Clear listener and select
     * both check it before use.
     */
    private VariableBean variableBean = null;

    private final JButton allButton = new JButton(ResMgr.getMessage(CLASS, -1, "Select All"));
    private final JButton inputsButton = new JButton(ResMgr.getMessage(CLASS, -1, "Inputs"));
    private final JButton outputsButton = new JButton(ResMgr.getMessage(CLASS, -1, "Outputs"));
    private final JButton clearButton = new JButton(ResMgr.getMessage(CLASS, -1, "Clear"));
    private final JCheckBox fileCheckBox = new JCheckBox(ResMgr.getMessage(CLASS, -1, "Include files"));

    /**
     * Which variables a button selects.
     */
    private static final int ALL = 0;
    /**
     * INOUT variables count as both INPUTS and OUTPUTS. Any other value, ALL included, falls to
     * the default branch of accepts and keeps every variable that passes the structure and file
     * checks.
     */
    private static final int INPUTS = 1;
    private static final int OUTPUTS = 2;

    public VariableSelectorBean()
    {
        // A centred row with a 4-pixel gap between buttons and 2 pixels above and below.
        super(new FlowLayout(FlowLayout.CENTER, 4, 2));
        allButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                select(ALL);
            }
        });
        inputsButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                select(INPUTS);
            }
        });
        outputsButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                select(OUTPUTS);
            }
        });
        clearButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (variableBean != null) variableBean.clearSelection();
            }
        });
        add(allButton);
        add(inputsButton);
        add(outputsButton);
        add(clearButton);
        add(fileCheckBox);
    }

    public void setVariableBean(VariableBean bean)
    {
        variableBean = bean;
    }

    public VariableBean getVariableBean()
    {
        return variableBean;
    }

    public void setShowFileCheckbox(boolean show)
    {
        fileCheckBox.setVisible(show);
    }

    public void setEnableFileCheckBox(boolean enable)
    {
        fileCheckBox.setEnabled(enable);
        // Unchecking on disable means later selections leave file variables out, since the user
        // can no longer check the box back.
        if (!enable) fileCheckBox.setSelected(false);
    }

    /**
     * Simple mode offers only "Select All" and "Clear".
     */
    public void setSimpleMode(boolean simple)
    {
        // The buttons are hidden, not removed, so leaving simple mode shows them again in their
        // old place.
        inputsButton.setVisible(!simple);
        outputsButton.setVisible(!simple);
    }

    /**
     * Lets go of the bean; the selector does nothing afterwards.
     */
    public void dispose()
    {
        variableBean = null;
        // After this the panel is empty and is not rebuilt, so calling setVariableBean again does
        // not bring the buttons back.
        removeAll();
    }

    /**
     * Selects every listed variable of the kind that the selector of the bean allows.
     */
    void select(int kind)
    {
        if (variableBean == null) return;
        // A new set is built on each click, so it holds only this click's matches. For example,
        // Inputs after Outputs yields only input and in-out variables.
        Set<VariableReference> set = new HashSet<VariableReference>();
        for (Object o : variableBean.getVariableReferenceList()) {
            // Each list element is cast to VariableReference, so the list must hold only
            // references.
            VariableReference ref = (VariableReference)o;
            if (accepts(ref, kind)) set.add(ref);
        }
        variableBean.setSelectedVariableSet(set);
    }

    private boolean accepts(VariableReference ref, int kind)
    {
        Variable v = ref.getVariable();
        try {
            int struct = v.getStructure();
            // Aggregates and arrays of aggregates are never picked, whatever the kind.
            if (struct == Variable.STRUCT_AGGREGATE || struct == Variable.STRUCT_ARRAY_AGGREGATE) return false;
            // The file test runs before the mode test, so with the box unchecked a file input is
            // excluded even under Inputs.
            if (EsiTypes.FILE.equals(v.getType()) && !fileCheckBox.isSelected()) return false;
            int mode = v.getMode();
            switch (kind) {
            case INPUTS:
                return mode == Variable.MODE_INPUT || mode == Variable.MODE_INOUT;
            case OUTPUTS:
                return mode == Variable.MODE_OUTPUT || mode == Variable.MODE_INOUT;
            default:
                return true;
            }
        } catch (VariableException ex) {
            // A variable whose structure, type or mode cannot be read is left out rather than
            // stopping the whole selection.
            return false;
        }
    }
}
