/*
 * Reports a failed logon; the class only has static use, as its constructor is private. show
 * builds a translatable message from the error's text and logs it with the error at system-error
 * level. On a headless runtime it stops there. Otherwise it shows a modal error box with the
 * message and, when there is an error, its stack trace in a scrollable, read-only area.
 */
package com.elranex.common.gui;

import com.elranex.common.ChainableException;
import com.elranex.common.i18n.IString;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.resmgr.ResMgr;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Tells the user that logging on failed and why. The reason is always logged; the message box
 * with the cause chain is shown only where there is a display.
 */
public class FailedLogonDialog
{
    private static final transient Class CLASS = FailedLogonDialog.class;

    private FailedLogonDialog()
    {
    }

    public static void show(Component parent, Throwable error)
    {
        // A null error gives an empty argument; an error whose message is null gives the text
        // "null", for example "Logon failed: null".
        IString msg = new IString(CLASS, -1, "Logon failed: {0}",
            error == null ? "" : String.valueOf(error.getMessage()));
        // Logging comes before the headless check, so a run without a display still records the
        // failure.
        SysLog.log(Log.SYS_ERROR, error, msg);

        // JOptionPane cannot open a dialog on a headless runtime and throws HeadlessException.
        if (GraphicsEnvironment.isHeadless()) return;

        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.add(new JLabel(msg.toString()), BorderLayout.NORTH);
        if (error != null) {
            JTextArea details = new JTextArea(ChainableException.getStringStackTrace(error));
            details.setEditable(false);
            // Moving the caret to the start makes the scroll pane show the top of the trace, not
            // its end.
            details.setCaretPosition(0);
            JScrollPane scroll = new JScrollPane(details);
            // Without a fixed size a long trace would grow the box to the height of the text; the
            // text scrolls in 500 by 200 pixels instead.
            scroll.setPreferredSize(new Dimension(500, 200));
            panel.add(scroll, BorderLayout.CENTER);
        }
        JOptionPane.showMessageDialog(parent, panel,
            ResMgr.getMessage(CLASS, -1, "Logon Failed"), JOptionPane.ERROR_MESSAGE);
    }
}
