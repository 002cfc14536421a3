package com.elranex.common.gui.entryfields;

import com.elranex.common.gui.ETextField;
import com.elranex.common.gui.event.EditingFinishedEvent;
import com.elranex.common.gui.event.EditingFinishedListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Base of the number entry fields. Its document refuses any edit after which the text would no
 * longer be a valid beginning of a number (subclasses say which texts those are), and it tells
 * EditingFinishedListeners when the user presses Enter or leaves the field.
 */
public abstract class NumberTextField extends ETextField
{
    private Vector<EditingFinishedListener> editingFinishedListeners = null;

    protected NumberTextField(int columns)
    {
        super(columns);
        setDocument(new NumberDocument());
        setHorizontalAlignment(RIGHT);
        addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                fireEditingFinished();
            }
        });
        addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent e)
            {
                // A temporary loss (menu opened, window switch) does not end the editing.
                if (!e.isTemporary()) fireEditingFinished();
            }
        });
    }

    /**
     * Whether text, the whole field content after an edit, may stand in the field. The empty text
     * is always allowed.
     */
    protected abstract boolean isAllowedText(String text);

    public void addEditingFinishedListener(EditingFinishedListener l)
    {
        if (l == null) return;
        if (editingFinishedListeners == null) editingFinishedListeners = new Vector<EditingFinishedListener>();
        if (!editingFinishedListeners.contains(l)) editingFinishedListeners.add(l);
    }

    public void removeEditingFinishedListener(EditingFinishedListener l)
    {
        if (editingFinishedListeners == null) return;
        editingFinishedListeners.remove(l);
    }

    /**
     * The registered listeners (the live list), or null when none was ever added.
     */
    public Vector getEditingFinishedListenerList()
    {
        return editingFinishedListeners;
    }

    protected void fireEditingFinished()
    {
        if (editingFinishedListeners == null || editingFinishedListeners.isEmpty()) return;
        EditingFinishedEvent event = new EditingFinishedEvent(this, getText());
        // A copy, so listeners may add or remove listeners while being told.
        for (EditingFinishedListener l : new Vector<EditingFinishedListener>(editingFinishedListeners)) {
            l.editingFinished(event);
        }
    }

    /**
     * Document that applies isAllowedText to every insert and removal.
     */
    private class NumberDocument extends PlainDocument
    {
        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
        {
            if (str == null || str.length() == 0) return;
            String old = getText(0, getLength());
            String text = old.substring(0, offs) + str + old.substring(offs);
            if (!isAllowedText(text)) {
                java.awt.Toolkit tk = java.awt.Toolkit.getDefaultToolkit();
                if (!java.awt.GraphicsEnvironment.isHeadless()) tk.beep();
                return;
            }
            super.insertString(offs, str, a);
        }

        public void remove(int offs, int len) throws BadLocationException
        {
            String old = getText(0, getLength());
            String text = old.substring(0, offs) + old.substring(offs + len);
            // Removing everything is always allowed, so a field can be emptied.
            if (text.length() > 0 && !isAllowedText(text)) return;
            super.remove(offs, len);
        }
    }
}
