/*
 * Error reports enter through showError or showSystemError, which pass a log level and a default
 * title to report. report logs first, so the log line is written even when no box can be shown. It
 * then gathers the title, the box text from messageText, the stack trace for the details and the
 * owner, and hands showDialog to the event dispatch thread. showDialog builds a modal option pane
 * whose Details toggle shows or hides a scrolled trace and repacks the dialog. The only state is
 * mainFrame, read when a report names no owner.
 */
package com.elranex.system.sdk.gui;

import com.elranex.common.ChainableException;
import com.elranex.common.i18n.IString;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.resmgr.IStringIfc;
import com.elranex.sdk.resmgr.ResMgr;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

/**
 * The program's error reporting, loaded by name by sdk.gui.ExceptionHandler. Every report is
 * logged (errors at level 3, system errors at level 4). Where there is a display the user also gets
 * a message box with the message, the error's own text and a "Details" button that shows the cause
 * chain; without a display the log line is all there is.
 */
public class ExceptionHandlerImpl implements ExceptionHandler.ExceptionHandlerProxy
{
    private static final transient Class CLASS = ExceptionHandlerImpl.class;

    private JFrame mainFrame = null;

    public ExceptionHandlerImpl()
    {
    }

    /**
     * The frame that owns the message boxes of reports without an owner.
     */
    public void setMainFrame(JFrame frame)
    {
        mainFrame = frame;
    }

    public void showSystemError(Component owner, Throwable error, IStringIfc message, IStringIfc typeOfError)
    {
        report(4, owner, error, message, typeOfError,
               ResMgr.getMessage(CLASS, -1, "System Error"));
    }

    public void showError(Component owner, Throwable error, IStringIfc message, IStringIfc typeOfError)
    {
        report(3, owner, error, message, typeOfError,
               ResMgr.getMessage(CLASS, -1, "Error"));
    }

    private void report(int level, Component owner, Throwable error, IStringIfc message,
                        IStringIfc typeOfError, String defaultTitle)
    {
        // The log line reads "type: message", like the title and text of the message box.
        String text = message != null ? message.getMessage()
            : error == null ? defaultTitle : String.valueOf(error.getMessage());
        IStringIfc logged = typeOfError == null ? new IString(CLASS, -1, "{0}", text)
            : new IString(CLASS, -1, "{0}: {1}", typeOfError.getMessage(), text);
        SysLog.log(level, error, logged);

        // The log line above is already written, so a headless run loses nothing but the box.
        if (GraphicsEnvironment.isHeadless()) return;

        final String title = typeOfError != null ? typeOfError.getMessage() : defaultTitle;
        final String boxText = messageText(message, error);
        final String details = error == null ? null : ChainableException.getStringStackTrace(error);
        // mainFrame is whatever setMainFrame last stored, and may still be null.
        final Component parent = owner != null ? owner : mainFrame;
        Runnable show = new Runnable()
        {
            public void run()
            {
                showDialog(parent, title, boxText, details);
            }
        };
        // Swing components must be built on the event dispatch thread. From any other thread the
        // box is queued and report returns at once. On that thread the call blocks until the modal
        // dialog is closed.
        if (SwingUtilities.isEventDispatchThread()) show.run();
        else SwingUtilities.invokeLater(show);
    }

    /**
     * The message, followed by the error's own text when it adds something.
     */
    static String messageText(IStringIfc message, Throwable error)
    {
        String text = message == null ? null : message.getMessage();
        String errorText = error == null ? null : error.getMessage();
        // A blank error message is replaced by the class name, e.g. a NullPointerException without
        // text becomes java.lang.NullPointerException.
        if (error != null && (errorText == null || errorText.length() == 0)) errorText = error.getClass().getName();
        if (text == null || text.length() == 0) return errorText == null ? "" : errorText;
        // The error text is dropped when the message already holds it, e.g. message "Open failed:
        // disk full" with error "disk full" yields only the message; otherwise the two go on
        // separate lines.
        if (errorText == null || text.contains(errorText)) return text;
        return text + "\n" + errorText;
    }

    private static void showDialog(Component parent, String title, String text, String details)
    {
        JPanel panel = new JPanel(new BorderLayout(0, 8));
        JTextArea message = new JTextArea(text);
        message.setEditable(false);
        message.setOpaque(false);
        message.setLineWrap(true);
        message.setWrapStyleWord(true);
        message.setColumns(40);
        panel.add(message, BorderLayout.NORTH);

        Object[] options;
        final JOptionPane pane;
        if (details != null) {
            final JTextArea detailArea = new JTextArea(details);
            detailArea.setEditable(false);
            // Caret at 0 so the scroll pane opens at the top of the trace, not its end.
            detailArea.setCaretPosition(0);
            final JScrollPane scroll = new JScrollPane(detailArea);
            scroll.setPreferredSize(new Dimension(550, 220));
            // Hidden until the toggle is selected, so the box starts small.
            scroll.setVisible(false);
            panel.add(scroll, BorderLayout.CENTER);
            final JToggleButton detailButton = new JToggleButton(ResMgr.getMessage(CLASS, -1, "Details"));
            detailButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    scroll.setVisible(detailButton.isSelected());
                    JDialog d = (JDialog)SwingUtilities.getWindowAncestor(detailButton);
                    // Repacking lets the dialog grow to fit the shown trace and shrink back when
                    // it is hidden.
                    if (d != null) d.pack();
                }
            });
            // Components among the options are added to the pane as they are, so pressing the
            // toggle only switches the details and does not close the dialog.
            options = new Object[] {ResMgr.getMessage(CLASS, -1, "OK"), detailButton};
        } else {
            options = new Object[] {ResMgr.getMessage(CLASS, -1, "OK")};
        }
        // options[0], the OK text, is the initial value, so it is the default button.
        pane = new JOptionPane(panel, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options, options[0]);
        JDialog dialog = pane.createDialog(parent, title);
        dialog.setResizable(true);
        dialog.setVisible(true);
        // The modal dialog has returned by now; dispose frees its window resources.
        dialog.dispose();
    }
}
