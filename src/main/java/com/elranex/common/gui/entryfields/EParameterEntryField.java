package com.elranex.common.gui.entryfields;

import com.elranex.common.gui.ETextField;
import com.elranex.common.gui.event.EditingFinishedEvent;
import com.elranex.common.gui.event.EditingFinishedListener;
import com.elranex.common.gui.event.ParameterMappedEvent;
import com.elranex.common.gui.event.ParameterMappedListener;
import com.elranex.common.i18n.IString;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * Entry field whose value can either be typed or be taken from a parameter. While it is mapped,
 * the field shows the parameter's name, cannot be edited, and its context menu offers to remove
 * the mapping. Mapping changes are reported to ParameterMappedListeners.
 */
public class EParameterEntryField extends JPanel
{
    private static final transient Class CLASS = EParameterEntryField.class;

    private static final Color MAPPED_COLOR = new Color(0, 0, 160);

    /**
     * When true the mapped parameter is shown by its full path, otherwise by its name.
     */
    protected boolean showFullPathName = true;

    /**
     * The entry component; a subclass may replace it (removing the old one from this panel).
     */
    protected JTextField entry;

    /**
     * Shows the context menu of the entry. A replacement entry must get it too.
     */
    protected MouseListener entryMouseAdapter = new MouseAdapter()
    {
        public void mousePressed(MouseEvent e)
        {
            maybeShowPopup(e);
        }

        public void mouseReleased(MouseEvent e)
        {
            maybeShowPopup(e);
        }
    };

    private boolean mappingEnabled = true;
    private String defaultParameterType = "com.elranex.datatype.String";
    private String initialParameterName = null;
    private VariableReference parameter = null;
    /**
     * Text typed before the field was mapped, restored when the mapping is removed.
     */
    private String unmappedText = "";

    private Vector<ParameterMappedListener> mappedListeners = new Vector<ParameterMappedListener>();
    private Vector<EditingFinishedListener> editingListeners = null;

    public EParameterEntryField()
    {
        this(new ETextField());
    }

    /**
     * @param entryComponent the entry, normally a JTextField or one of the number fields; any
     *        other component is replaced by a plain text field
     */
    public EParameterEntryField(Component entryComponent)
    {
        super(new BorderLayout());
        entry = entryComponent instanceof JTextField ? (JTextField)entryComponent : new ETextField();
        entry.addMouseListener(entryMouseAdapter);
        add(entry, BorderLayout.CENTER);
    }

    public void setDefaultParameterType(String type)
    {
        defaultParameterType = type;
    }

    public String getDefaultParameterType()
    {
        return defaultParameterType;
    }

    /**
     * Name offered for a parameter made from this field.
     */
    public void setInitialParameterName(String name)
    {
        initialParameterName = name;
        if (parameter == null) entry.setToolTipText(name);
    }

    public String getInitialParameterName()
    {
        return initialParameterName;
    }

    /**
     * Whether the field may be mapped at all. Switching mapping off removes a present mapping.
     */
    public void setMappingEnabled(boolean enabled)
    {
        mappingEnabled = enabled;
        if (!enabled && parameter != null) unmap();
    }

    public boolean isMappingEnabled()
    {
        return mappingEnabled;
    }

    /**
     * Shows the field as mapped to varRef (null resets it). Listeners are not told: this shows an
     * existing mapping.
     */
    public void setParameter(VariableReference varRef) throws VariableException
    {
        if (varRef == null) {
            resetEntry();
            return;
        }
        String name;
        try {
            name = showFullPathName ? varRef.getFullPathName() : varRef.getName();
        } catch (DtModelException ex) {
            throw new VariableException(ex, new IString(CLASS, -1, "Cannot get the name of the mapped parameter"));
        }
        if (parameter == null) unmappedText = entry.getText();
        parameter = varRef;
        entry.setText(name);
        entry.setEditable(false);
        entry.setForeground(MAPPED_COLOR);
        entry.setToolTipText(ResMgr.getMessage(CLASS, -1, "Mapped to parameter {0}", name));
    }

    public VariableReference getParameter()
    {
        return parameter;
    }

    public boolean isMapped()
    {
        return parameter != null;
    }

    /**
     * Shows the field unmapped and editable again, with the text typed before the mapping.
     */
    public void resetEntry()
    {
        if (parameter != null) entry.setText(unmappedText);
        parameter = null;
        entry.setEditable(true);
        entry.setForeground(UIManager.getColor("TextField.foreground"));
        entry.setToolTipText(initialParameterName);
    }

    /**
     * Removes the mapping and tells the listeners (with a null reference).
     */
    protected void unmap()
    {
        resetEntry();
        fireParameterMapped(null);
    }

    /**
     * Maps the field to varRef and tells the listeners.
     */
    protected void map(VariableReference varRef) throws VariableException
    {
        setParameter(varRef);
        fireParameterMapped(varRef);
    }

    public void addParameterMappedListener(ParameterMappedListener l)
    {
        if (l != null && !mappedListeners.contains(l)) mappedListeners.add(l);
    }

    public void removeParameterMappedListener(ParameterMappedListener l)
    {
        mappedListeners.remove(l);
    }

    protected void fireParameterMapped(VariableReference varRef)
    {
        ParameterMappedEvent event = new ParameterMappedEvent(this, varRef);
        for (ParameterMappedListener l : new Vector<ParameterMappedListener>(mappedListeners)) {
            l.parameterMapped(event);
        }
    }

    public String getText()
    {
        return entry.getText();
    }

    public void setText(String text)
    {
        entry.setText(text);
    }

    public JTextField getTextField()
    {
        return entry;
    }

    /**
     * A number entry reports editing-finished itself; for a plain text entry this field reports it
     * on Enter and when the focus leaves.
     */
    public void addEditingFinishedListener(EditingFinishedListener l)
    {
        if (entry instanceof NumberTextField) {
            ((NumberTextField)entry).addEditingFinishedListener(l);
            return;
        }
        if (editingListeners == null) {
            editingListeners = new Vector<EditingFinishedListener>();
            entry.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    fireEditingFinished();
                }
            });
            entry.addFocusListener(new FocusAdapter()
            {
                public void focusLost(FocusEvent e)
                {
                    if (!e.isTemporary()) fireEditingFinished();
                }
            });
        }
        if (!editingListeners.contains(l)) editingListeners.add(l);
    }

    public void removeEditingFinishedListener(EditingFinishedListener l)
    {
        if (entry instanceof NumberTextField) ((NumberTextField)entry).removeEditingFinishedListener(l);
        if (editingListeners != null) editingListeners.remove(l);
    }

    private void fireEditingFinished()
    {
        if (editingListeners == null || parameter != null) return;
        EditingFinishedEvent event = new EditingFinishedEvent(this, getText());
        for (EditingFinishedListener l : new Vector<EditingFinishedListener>(editingListeners)) {
            l.editingFinished(event);
        }
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        entry.setEnabled(enabled);
    }

    private void maybeShowPopup(MouseEvent e)
    {
        if (!e.isPopupTrigger() || !mappingEnabled || parameter == null || !isEnabled()) return;

        JPopupMenu popup = new JPopupMenu();
        JMenuItem unmapItem = new JMenuItem(ResMgr.getMessage(CLASS, -1, "Remove Mapping"));
        unmapItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                try {
                    unmap();
                } catch (RuntimeException ex) {
                    SysLog.log(Log.ERROR, ex, new IString(CLASS, -1, "Error removing the mapping"));
                }
            }
        });
        popup.add(unmapItem);
        popup.show(e.getComponent(), e.getX(), e.getY());
    }
}
