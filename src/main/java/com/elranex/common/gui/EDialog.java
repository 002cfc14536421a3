/*
 * Makes Escape close the dialog through the same path as the window's close box. Every constructor
 * calls initEscape after the JDialog constructor, so each dialog gets the binding, and the
 * WINDOW_CLOSING event it sends lets the default close operation and any window listeners decide
 * what happens.
 */
package com.elranex.common.gui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * Dialog of the widget layer. Escape closes it the same way as the window's close box.
 */
public class EDialog extends JDialog
{
    /**
     * The same key links the input map entry to the action map entry, so both puts must use it.
     */
    private static final String ESCAPE_ACTION = "EDialog.escape";

    public EDialog()
    {
        // The cast picks the JDialog(Frame) constructor; a bare null would match several
        // overloads.
        super((Frame)null);
        initEscape();
    }

    public EDialog(JFrame owner)
    {
        super(owner);
        initEscape();
    }

    public EDialog(Frame owner, String title, boolean modal)
    {
        super(owner, title, modal);
        initEscape();
    }

    public EDialog(Dialog owner, String title, boolean modal)
    {
        super(owner, title, modal);
        initEscape();
    }

    /**
     * Escape sends a window-closing event, so subclasses handle it like the close box.
     */
    private void initEscape()
    {
        JRootPane root = getRootPane();
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child of the dialog has the focus.
        root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
            .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), ESCAPE_ACTION);
        root.getActionMap().put(ESCAPE_ACTION, new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                dispatchEvent(new java.awt.event.WindowEvent(EDialog.this,
                    java.awt.event.WindowEvent.WINDOW_CLOSING));
            }
        });
    }
}
