/*
 * Provides a titled Swing panel that puts a VariableBean in the centre, a CardLayout strip above
 * it (an overlay check box or a blank filler label) and a VariableSelectorBean below it. The
 * constructor lays everything out through jbInit before setting the bean's edit mode.
 * setVariableList and setContainerList hand their list to the VariableBean, then flatten it into
 * Variables and enable the selector's file check box only if a File-typed variable is in scope.
 * disposeNow clears the selector, so it must be the last call on this panel.
 */
package com.elranex.sdk.visual.wizardpages;

import com.elranex.common.Disposable;
import com.elranex.common.i18n.IString;
import com.elranex.desktop.sdk.gui.VariableBean;
import com.elranex.desktop.sdk.gui.VariableContainer;
import com.elranex.desktop.sdk.gui.VariableSelectorBean;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class VisualVariableBean extends JPanel implements Disposable {
    /**
     * Owner class passed to ResMgr and IString to look up this panel's localized messages.
     */
    private static final transient Class CLASS = VisualVariableBean.class;

    // Private static Fields -------------------------
    private static final String OVERLAY = "OVERLAY";
    private static final String FILLER = "FILLER";

    // Components ------------------------
    private BorderLayout borderLayout1 = new BorderLayout();
    private JPanel topPanel = new JPanel();
    private JPanel bottomPanel = new JPanel();
    private JLabel fillerLabel = new JLabel();
    private CardLayout cardLayout = new CardLayout();
    private JCheckBox overlayCheckBox = new JCheckBox();
    private JPanel overlayPanel = new JPanel();
    private VariableBean variableBean = new VariableBean();
    /**
     * Linked to variableBean in jbInit, and its file check box is enabled or disabled by the list
     * setters.
     */
    private VariableSelectorBean selectButton = new VariableSelectorBean();
    private Border border1;
    /**
     * Wraps border1 and is the panel's own border; setBorderTitle edits its text.
     */
    private TitledBorder titledBorder1;
    GridBagLayout gridBagLayout1 = new GridBagLayout();

    public VisualVariableBean() {
        super();
        jbInit();
        variableBean.setEditMode(1);
    }

    /**
     * The null check makes a second call do nothing instead of disposing the selector twice.
     */
    public void disposeNow() {
        if (selectButton != null) {
            selectButton.dispose();
            selectButton = null;
        }
    }

    /**
     * The scope filter works like this: if list flattens to variables a (String type) and b (File
     * type) and available holds only a reference to a, b is skipped and the file check box stays
     * disabled. With available null or empty, both count. If flattening throws, the error is
     * logged and the check box is disabled.
     */
    public void setVariableList(Collection list, List available) {
        variableBean.setVariableList(list);
        
        boolean fileType = false;
        
        // Convert the list of VariableReferences to a set of Variables.
        HashSet varsAvailableInScope = new HashSet();
        if (available != null) {
            for (Iterator i = available.iterator(); i.hasNext();) {
                VariableReference varRef = (VariableReference) i.next();
                varsAvailableInScope.add(varRef.getVariable());
            }
        }
        // An empty set is turned into null, meaning no filter, so an empty available list leaves
        // every variable in scope.
        if (varsAvailableInScope.size() == 0)
            varsAvailableInScope = null;
        
        List varList = null;
        try {
            varList = VariableUtil.flattenVariableCollection(list);
            // Check for the file type in each member.
            for (Iterator i = varList.iterator(); i.hasNext();) {
                Variable var = (Variable)i.next();
                // is the variable in the scope of the VB?
                if (varsAvailableInScope == null || varsAvailableInScope.contains(var)) {
                    // Exact type-name match; the break stops at the first in-scope File variable
                    // because one is enough to enable the check box.
                    if (var.getType().equals("com.elranex.datatype.File")) {
                        fileType = true;
                        break;
                    }
                } 
            }
        } catch (VariableException e) {
            SysLog.log(Log.ERROR, e, new IString(CLASS, 57725,
                    "Error getting metamodel type or flattening variable list."));
        }
        
        // Set the enable state of the File Button.
        selectButton.setEnableFileCheckBox(fileType);
    }
    
    /**
     * Same scope and File-type check as setVariableList, but the list may hold VariableContainers,
     * which are expanded recursively.
     */
    public void setContainerList(List list, List available) {
        variableBean.setContainerList(list);
        
        boolean fileType = false;
        
        // Convert the list of VariableReferences to a set of Variables.
        HashSet varsAvailableInScope = new HashSet();
        if (available != null) {
            for (Iterator i = available.iterator(); i.hasNext();) {
                VariableReference varRef = (VariableReference) i.next();
                varsAvailableInScope.add(varRef.getVariable());
            }
        }
        if (varsAvailableInScope.size() == 0)
            varsAvailableInScope = null;
        
        List varList = null;
        try {
            // flattenContainerList logs its own VariableException, so after a failure varList may
            // be only partly filled and the scan below still runs on what it holds. The catch here
            // only sees errors from getType.
            varList = new ArrayList();
            flattenContainerList(list, varList);
            // Check for the file type in each member.
            for (Iterator i = varList.iterator(); i.hasNext();) {
                Variable var = (Variable)i.next();
                // is the variable in the scope of the VB?
                if (varsAvailableInScope == null || varsAvailableInScope.contains(var)) {
                    if (var.getType().equals("com.elranex.datatype.File")) {
                        fileType = true;
                        break;
                    }
                } 
            }
        } catch (VariableException e) {
            SysLog.log(Log.ERROR, e, new IString(CLASS, 57725,
                    "Error getting metamodel type or flattening variable list."));
        }
        
        // Set the enable state of the File Button.
        selectButton.setEnableFileCheckBox(fileType);        
    }
    
    /**
     * Each Variable is expanded into its VariableReferences and their Variables are appended to
     * result. Each VariableContainer is recursed into, and any other object is skipped. An
     * exception ends only the current level, since each recursive call catches its own.
     */
    private void flattenContainerList(List list, List result) {
        try {
            Variable tempVar = null;
            for (Iterator i = list.iterator(); i.hasNext();) {
                Object o = i.next();
                if (o instanceof Variable) {
                    List vrlist = VariableUtil.flattenVariableToVariableReferenceList (
                            (Variable)o, false);
                    for (Iterator i2 = vrlist.iterator(); i2.hasNext();) {
                        tempVar = ((VariableReference) i2.next()).getVariable();
                        result.add(tempVar);
                    }
                } else if (o instanceof VariableContainer) {
                    VariableContainer vc = (VariableContainer) o;
                    flattenContainerList(vc.getContainedList(), result);
                }
            }
        } catch (VariableException e) {
            SysLog.log(Log.ERROR, e, new IString(CLASS, 57725,
                    "Error getting metamodel type or flattening variable list."));
        }        
    }

    public VariableBean getVariableBean() {
        return variableBean;
    }

    public void setOverlaySelected(boolean state) {
        overlayCheckBox.setSelected(state);
    }

    public boolean isOverlaySelected() {
        return overlayCheckBox.isSelected();
    }

    /**
     * Hiding the top panel also clears the check box, so isOverlaySelected returns false while it
     * is hidden.
     */
    public void setShowOverlay(boolean show) {
        topPanel.setVisible(show);
        overlayCheckBox.setSelected(false);
    }

    public void setOverlayText(String text) {
        overlayCheckBox.setText(text);
    }

    public void setOverlayToolTipText(String text) {
        overlayCheckBox.setToolTipText(text);
    }

    public void addOverlayActionListener(ActionListener listener) {
        overlayCheckBox.addActionListener(listener);
    }

    public void removeOverlayActionListener(ActionListener listener) {
        overlayCheckBox.removeActionListener(listener);
    }

    /**
     * Both branches set the enabled state and clear the selection. The filler card only replaces
     * the check box, and CardLayout sizes topPanel to its largest card, so the strip's height does
     * not change.
     */
    public void setEnableOverlay(boolean enable) {
        if (enable) {
            overlayCheckBox.setEnabled(enable);
            overlayCheckBox.setSelected(false);
            cardLayout.show(topPanel, OVERLAY);
        } else {
            overlayCheckBox.setEnabled(enable);
            overlayCheckBox.setSelected(false);
            cardLayout.show(topPanel, FILLER);
        }
    }

    public void setShowFiller(boolean show) {
        fillerLabel.setVisible(show);
    }

    /**
     * A null title removes the border from the panel. A non-null title only changes
     * titledBorder1's text.
     */
    public void setBorderTitle(String title) {
        if (title == null) {
            setBorder(null);
        } else {
            titledBorder1.setTitle(title);
        }
    }

    /**
     * Shows or hides the bottom panel that holds the selector button.
     */
    public void setSelectAll(boolean selectAll) {
        bottomPanel.setVisible(selectAll);
    }

    /**
     * Builds the component tree. topPanel holds both cards keyed by OVERLAY and FILLER, and the
     * panel uses BorderLayout with topPanel north, variableBean in the centre and bottomPanel
     * south.
     */
    private void jbInit() {
        overlayPanel.setLayout(gridBagLayout1);
        overlayPanel.add(overlayCheckBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0),
                0, 0));
        topPanel.setLayout(cardLayout);
        topPanel.add(overlayPanel, OVERLAY);
        topPanel.add(fillerLabel, FILLER);
        fillerLabel.setText("");
        // titledBorder1 is created here and then set on the panel, so setBorderTitle can only be
        // called after jbInit has run.
        border1 = new EtchedBorder(0, Color.white, new Color(148, 145, 140));
        titledBorder1 = new TitledBorder(border1, "Title"); //$NON-NLS-1$
        this.setLayout(borderLayout1);
        overlayCheckBox.setText(ResMgr.getMessage(CLASS, 17308, "Overlay (Multi-line)")); //$NON-NLS-1$
        // Connects the selector to the same VariableBean shown in the centre.
        selectButton.setVariableBean(variableBean);
        this.setBorder(titledBorder1);
        bottomPanel.add(selectButton, null);
        this.add(topPanel, BorderLayout.NORTH);
        this.add(variableBean, BorderLayout.CENTER);
        this.add(bottomPanel, BorderLayout.SOUTH);
        
        // Default the File button to not visible.
        selectButton.setShowFileCheckbox(false);
    }

    /**
     * Passes straight through to the selector. jbInit hides the file check box by default, so
     * callers must show it explicitly.
     */
    public void setShowFileCheckbox(boolean show) {
        selectButton.setShowFileCheckbox(show);
    }

    /**
     * Passes the flag straight through to the selector button.
     */
    public void setSimpleMode(boolean simpleMode) {
        selectButton.setSimpleMode(simpleMode);
    }
}
