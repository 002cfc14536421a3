/*
 * Shows HTML help in a read-only JEditorPane inside a scroll pane, with a Close button at the
 * bottom. Both constructors run the same init. Clicking a link loads the linked page into the same
 * pane through showPage. A page that fails to load is logged, and an HTML message naming the page
 * takes its place.
 */
package com.elranex.common.gui.wizard;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.resmgr.ResMgr;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Dialog that shows an HTML help page. Links inside the page are followed in the same dialog.
 */
public class HelpDialog extends JDialog
{
    private static final transient Class CLASS = HelpDialog.class;

    private final JEditorPane pane = new JEditorPane();

    public HelpDialog(Frame owner, String title, boolean modal)
    {
        super(owner, title, modal);
        init();
    }

    public HelpDialog(Dialog owner, String title, boolean modal)
    {
        super(owner, title, modal);
        init();
    }

    private void init()
    {
        pane.setEditable(false);
        // Set before any page loads, so text put into the pane is rendered as HTML.
        pane.setContentType("text/html");
        pane.addHyperlinkListener(new HyperlinkListener()
        {
            public void hyperlinkUpdate(HyperlinkEvent e)
            {
                // Reacts to clicks only, not to hovering; a link event with no URL is ignored.
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null) {
                    showPage(e.getURL());
                }
            }
        });

        JButton close = new JButton(ResMgr.getMessage(CLASS, -1, "Close"));
        close.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Hides the dialog and then releases it, the same end as closing the window.
                setVisible(false);
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(close);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(pane), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Closing the window disposes the dialog, just as the Close button does.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /**
     * Loads url into the dialog; a page that cannot be read shows the reason instead.
     */
    public void showPage(URL url)
    {
        try {
            pane.setPage(url);
        } catch (IOException ex) {
            SysLog.log(Log.ERROR, ex, new IString(CLASS, -1, "Cannot show help page {0}", url));
            // The HTML type is set again before the message is written, so the message renders as
            // HTML whatever the failed load left behind.
            pane.setContentType("text/html");
            // String.valueOf puts "null" in the message when no URL was given.
            pane.setText("<html><body><p>" + ResMgr.getMessage(CLASS, -1, "The help page {0} cannot be read.", String.valueOf(url)) + "</p></body></html>");
        }
    }

    public URL getPage()
    {
        return pane.getPage();
    }
}
