/*
 * Runs a logon through a modal Swing dialog and reports the outcome in three fields that the
 * dialog writes and the getters read. doLogon chooses the profile to preselect, shows the dialog
 * on the event dispatch thread and waits until it is disposed, then saves the accepted profile as
 * a preference. The inner dialog rebuilds its value fields whenever the selected profile changes.
 * On OK it copies the entered texts into the server's PropertyInfo objects and, for non-local
 * profiles when asked, tests the connection, counting each failed test against the retry budget.
 * Each doLogon call resets the shared fields first, so the getters describe only the last call.
 */
package com.elranex.system.sdk.server;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.preferences.PreferencesMgr;
import com.elranex.sdk.pse.SysFiper;
import com.elranex.sdk.pse.SysPSE;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.server.ConnectionProfile;
import com.elranex.sdk.server.Logon;
import com.elranex.sdk.server.PropertyInfo;
import com.elranex.sdk.server.ServerDescriptor;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Logs on through a dialog: the user picks a connection profile and enters the logon values of
 * its server (user, password, ...). A connection to a server is tested before the dialog closes;
 * a failed test keeps the dialog open for another try while retries remain.
 */
public class LogonGUI implements LogonController
{
    /**
     * Identifies this class to IString and ResMgr, together with each message number.
     */
    private static final transient Class CLASS = LogonGUI.class;

    private final Frame parent;

    /**
     * Set by the Cancel button or by closing the window; reset at the start of each doLogon.
     */
    private boolean cancelled = false;

    /**
     * Set only when the connection test fails on the last allowed try.
     */
    private boolean retry = false;

    /**
     * Set by the dialog's onOk when a profile is accepted; stays null on cancel or when the tries
     * run out.
     */
    private ConnectionProfile result = null;

    /**
     * @param parent owner of the dialog, may be null
     */
    public LogonGUI(Frame parent)
    {
        this.parent = parent;
    }

    public boolean isCancelled()
    {
        return cancelled;
    }

    public boolean shouldRetry()
    {
        return retry;
    }

    public ConnectionProfile doLogon(final boolean testConnection, final int retries, final int retryDelay,
            final Properties props, final String profileName, final boolean force)
    {
        // The outcome fields are reset so that an earlier call's outcome cannot carry over; the
        // dialog only ever sets them, never clears them.
        cancelled = false;
        retry = false;
        result = null;
        final ArrayList<ConnectionProfile> profiles;
        ConnectionProfile initial = null;
        try {
            profiles = Logon.getExistingProfiles();
            String name = (props == null) ? null : props.getProperty(Logon.PROP_PROFILE);
            // A given profileName wins when force is set or the properties name no profile. E.g.
            // properties profile "A", profileName "B": force false keeps "A", force true picks
            // "B".
            if (profileName != null && (force || name == null)) {
                name = profileName;
            }
            // When neither source names a profile, the value saved at the end of the last accepted
            // logon is tried.
            if (name == null) {
                name = PreferencesMgr.get("fiper", "Last_Connection_Profile", null);
            }
            if (name != null) {
                initial = Logon.getProfileByName(name, profiles);
            }
        } catch (Exception e) {
            // Any failure while listing profiles or resolving the name ends the logon with null
            // before a dialog is shown; cancelled and retry stay false.
            SysLog.log(Log.ERROR, e, new IString(CLASS, 52701, "Could not list the connection profiles."));
            return null;
        }
        // With no profiles there is nothing to select, so the logon ends without a dialog.
        if (profiles.isEmpty()) {
            SysLog.log(Log.ERROR, new IString(CLASS, 52702, "No connection profiles were found."));
            return null;
        }
        // When no named profile was resolved, the first listed profile is preselected.
        final ConnectionProfile first = (initial != null) ? initial : profiles.get(0);
        Runnable show = new Runnable() {
            public void run()
            {
                // The dialog is modal, so setVisible returns only after it is disposed, when
                // result, cancelled and retry already hold the outcome.
                new LogonDialog(profiles, first, props, testConnection, retries, retryDelay).setVisible(true);
            }
        };
        try {
            // On the event dispatch thread the dialog is shown directly, because invokeAndWait
            // must not be called from that thread; elsewhere invokeAndWait blocks the caller until
            // the modal dialog closes.
            if (SwingUtilities.isEventDispatchThread()) {
                show.run();
            } else {
                SwingUtilities.invokeAndWait(show);
            }
        } catch (Exception e) {
            SysLog.log(Log.ERROR, e, new IString(CLASS, 52703, "The logon dialog failed."));
            return null;
        }
        // Only an accepted profile is remembered; its toString form is the name read back at the
        // start of the next doLogon.
        if (result != null) {
            try {
                PreferencesMgr.put("fiper", "Last_Connection_Profile", result.toString());
            } catch (Throwable t) {
                // the preference only speeds up the next logon
            }
        }
        return result;
    }

    /**
     * The modal logon dialog.
     */
    private class LogonDialog extends JDialog
    {
        private final JComboBox profileBox;
        private final JPanel fieldPanel = new JPanel(new GridBagLayout());
        /**
         * Maps each logon property of the selected server to its input field, in the server's
         * order, so onOk writes each text back to the right PropertyInfo.
         */
        private final Map<PropertyInfo, JTextField> fields = new LinkedHashMap<PropertyInfo, JTextField>();
        private final Properties props;
        private final boolean testConnection;
        private final int retryDelay;
        /**
         * Connection tests still allowed; decremented on each failed test.
         */
        private int triesLeft;

        LogonDialog(List<ConnectionProfile> profiles, ConnectionProfile initial, Properties props,
                boolean testConnection, int retries, int retryDelay)
        {
            super(parent, ResMgr.getMessage(CLASS, 52704, "Logon"), true);
            this.props = props;
            this.testConnection = testConnection;
            this.retryDelay = retryDelay;
            // The first try is added to the further attempts: retries 2 allows 3 tests, and a
            // negative value still allows 1.
            this.triesLeft = Math.max(0, retries) + 1;
            profileBox = new JComboBox(profiles.toArray());
            profileBox.setSelectedItem(initial);
            profileBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    buildFields();
                }
            });

            JPanel top = new JPanel(new BorderLayout(6, 6));
            top.add(new JLabel(ResMgr.getMessage(CLASS, 52705, "Connection profile:")), BorderLayout.WEST);
            top.add(profileBox, BorderLayout.CENTER);

            JButton ok = new JButton(ResMgr.getMessage(CLASS, 52706, "OK"));
            JButton cancel = new JButton(ResMgr.getMessage(CLASS, 52707, "Cancel"));
            ok.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    onOk();
                }
            });
            cancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    // Closes without setting result, so doLogon returns null and isCancelled is
                    // true.
                    cancelled = true;
                    dispose();
                }
            });
            JPanel buttons = new JPanel();
            buttons.add(ok);
            buttons.add(cancel);

            JPanel content = new JPanel(new BorderLayout(6, 6));
            content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            content.add(top, BorderLayout.NORTH);
            content.add(fieldPanel, BorderLayout.CENTER);
            content.add(buttons, BorderLayout.SOUTH);
            setContentPane(content);
            // Enter triggers OK; onOk later fetches this button again to disable it during the
            // retry delay.
            getRootPane().setDefaultButton(ok);
            // Closing the window disposes the dialog; the listener below counts that as a cancel.
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            addWindowListener(new java.awt.event.WindowAdapter() {
                public void windowClosing(java.awt.event.WindowEvent e)
                {
                    cancelled = true;
                }
            });
            // Fields for the preselected profile are built before the dialog is placed, since
            // buildFields also packs it to size.
            buildFields();
            setLocationRelativeTo(parent);
        }

        /** Shows one field for each logon value of the selected profile's server. */
        private void buildFields()
        {
            // Panel and map are cleared together, so fields of the previous server are not written
            // back after the selection changes.
            fieldPanel.removeAll();
            fields.clear();
            ConnectionProfile cp = (ConnectionProfile) profileBox.getSelectedItem();
            ServerDescriptor sd = (cp == null) ? null : cp.getDescriptor();
            GridBagConstraints gc = new GridBagConstraints();
            gc.insets = new Insets(2, 2, 2, 2);
            gc.anchor = GridBagConstraints.WEST;
            int row = 0;
            if (sd != null) {
                for (Object o : sd.getLogonProperties()) {
                    PropertyInfo pi = (PropertyInfo) o;
                    // The value comes from the props (Logon.PROP_PREFIX plus the property name)
                    // first, then the property's current value, then its default; with none of
                    // these the field stays empty.
                    String val = (props == null) ? null : props.getProperty(Logon.PROP_PREFIX + pi.getName());
                    if (val == null) {
                        val = (pi.getValue() != null) ? pi.getValue() : pi.getDefaultValue();
                    }
                    // Secret properties get a password field, whose text onOk reads through
                    // getPassword.
                    JTextField field = pi.isSecret() ? new JPasswordField(20) : new JTextField(20);
                    if (val != null) {
                        field.setText(val);
                    }
                    fields.put(pi, field);
                    gc.gridx = 0;
                    gc.gridy = row;
                    gc.fill = GridBagConstraints.NONE;
                    gc.weightx = 0;
                    fieldPanel.add(new JLabel(pi.toString() + ":"), gc);
                    gc.gridx = 1;
                    gc.fill = GridBagConstraints.HORIZONTAL;
                    gc.weightx = 1;
                    fieldPanel.add((JComponent) field, gc);
                    row++;
                }
            }
            fieldPanel.revalidate();
            // pack resizes the dialog to fit the new number of rows.
            pack();
        }

        private void onOk()
        {
            ConnectionProfile cp = (ConnectionProfile) profileBox.getSelectedItem();
            // With no selection, OK does nothing and the dialog stays open.
            if (cp == null) {
                return;
            }
            for (Map.Entry<PropertyInfo, JTextField> e : fields.entrySet()) {
                JTextField f = e.getValue();
                String text = (f instanceof JPasswordField) ? new String(((JPasswordField) f).getPassword()) : f.getText();
                // Texts are stored before the test, so the test uses them and they stay set even
                // when it fails.
                e.getKey().setValue(text);
            }
            // Local profiles, or calls without testConnection, are accepted untested.
            if (testConnection && !cp.isLocal()) {
                Throwable failure = null;
                try {
                    SysFiper.initConnection(cp);
                    // A connection set up without an exception still fails the test when the PSE
                    // reports it is not available.
                    if (!SysPSE.getPSE().isAvailable()) {
                        failure = new IllegalStateException(ResMgr.getMessage(CLASS, 52708,
                            "The server of connection profile \"{0}\" is not available.", cp.toString()));
                    }
                } catch (Throwable t) {
                    // Every throwable is caught, so a failing test shows a message instead of
                    // escaping the event handler.
                    failure = t;
                }
                if (failure != null) {
                    // E.g. with retries 1, triesLeft goes from 2 to 1 on the first failure and the
                    // dialog stays open; the second failure takes it to 0 and closes it.
                    triesLeft--;
                    SysLog.log(Log.ERROR, failure, new IString(CLASS, 52709,
                        "Connection test of profile \"{0}\" failed.", cp.toString()));
                    JOptionPane.showMessageDialog(this, failure.getMessage(),
                        ResMgr.getMessage(CLASS, 52710, "Logon failed"), JOptionPane.ERROR_MESSAGE);
                    // Out of tries: the dialog closes with result null and retry set, which the
                    // caller can tell apart from a cancel.
                    if (triesLeft <= 0) {
                        retry = true;
                        dispose();
                    } else if (retryDelay > 0) {
                        final JButton okButton = getRootPane().getDefaultButton();
                        okButton.setEnabled(false);
                        // OK is disabled for retryDelay seconds, turned into milliseconds in long
                        // arithmetic and capped at Integer.MAX_VALUE: 5 gives 5000 ms. With
                        // retryDelay 0 or less, OK stays enabled.
                        Timer timer = new Timer((int) Math.min(retryDelay * 1000L, Integer.MAX_VALUE),
                            new ActionListener() {
                                public void actionPerformed(ActionEvent ev)
                                {
                                    okButton.setEnabled(true);
                                }
                            });
                        // The timer fires once to re-enable OK; meanwhile the user can still edit
                        // values.
                        timer.setRepeats(false);
                        timer.start();
                    }
                    // Returning here leaves result unset and the dialog open for another try.
                    return;
                }
            }
            // The only place result is set: reached after a passed test or when no test is needed.
            result = cp;
            dispose();
        }
    }
}
