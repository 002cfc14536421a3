package com.elranex.common.gui;

import com.elranex.sdk.gui.ProgressRange;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Progress window that appears only when the work takes longer than a delay (one second unless
 * given), so short operations never flash a window. It is made before the work starts, fed with
 * setProgress calls and closed when the work ends; close may be called more than once.
 * <p>
 * Progress is counted in intervals: setIntervals(n) announces n updates, and setProgress(k) means
 * k of them are done. A subrange maps the progress of a nested step into a part of the current
 * range. Without a display nothing is shown, but the progress is still counted.
 */
public class DelayedStatus implements ProgressRange
{
    private static final int DEFAULT_DELAY = 1000;

    private final Component parent;
    private final String title;
    private String message;
    private String detail;

    private int intervals = 100;
    private int progress = 0;

    /**
     * Open subranges, each {base, span} in percent of the whole, innermost first.
     */
    private final Deque<double[]> subranges = new ArrayDeque<double[]>();
    private double base = 0;
    private double span = 100;

    private JDialog dialog;
    private JLabel messageLabel;
    private JLabel detailLabel;
    private JProgressBar bar;
    private Timer timer;
    private boolean closed = false;

    public DelayedStatus(Component parent, String title, String message, String detail)
    {
        this(parent, title, message, detail, DEFAULT_DELAY);
    }

    public DelayedStatus(Component parent, String title, String message, String detail, int delayMs)
    {
        this.parent = parent;
        this.title = title;
        this.message = message;
        this.detail = detail;
        if (!GraphicsEnvironment.isHeadless()) {
            timer = new Timer(Math.max(0, delayMs), new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    showWindow();
                }
            });
            timer.setRepeats(false);
            timer.start();
        }
    }

    public synchronized void setIntervals(int updateCount)
    {
        intervals = Math.max(1, updateCount);
        update();
    }

    public synchronized void setProgress(int amount)
    {
        progress = Math.max(0, amount);
        update();
    }

    public synchronized void setProgress(String message)
    {
        this.message = message;
        update();
    }

    public synchronized void setProgress(String message, int amount)
    {
        this.message = message;
        progress = Math.max(0, amount);
        update();
    }

    public synchronized void setDetail(String detail)
    {
        this.detail = detail;
        update();
    }

    /**
     * Maps the following progress values 0..maxAmount onto the part of the current range that
     * starts at offset and ends at offset+maxAmount, in the current range's intervals.
     */
    public synchronized void beginSubrange(int offset, int maxAmount)
    {
        subranges.push(new double[] {base, span, intervals});
        double unit = span / Math.max(1, intervals);
        base = base + offset * unit;
        span = maxAmount * unit;
        intervals = Math.max(1, maxAmount);
        progress = 0;
        update();
    }

    public synchronized void endSubrange()
    {
        if (subranges.isEmpty()) return;
        double done = base + span;
        double[] outer = subranges.pop();
        base = outer[0];
        span = outer[1];
        intervals = (int)outer[2];
        // The outer range continues where the subrange ended.
        progress = (int)Math.round((done - base) / (span / Math.max(1, intervals)));
        update();
    }

    public synchronized int getActualProgressPercent()
    {
        double p = base + span * Math.min(progress, intervals) / Math.max(1, intervals);
        return (int)Math.round(Math.max(0, Math.min(100, p)));
    }

    /**
     * Stops the timer and hides the window; later calls do nothing.
     */
    public void close()
    {
        synchronized (this) {
            if (closed) return;
            closed = true;
        }
        if (timer != null) timer.stop();
        final JDialog d = dialog;
        if (d != null) {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    d.setVisible(false);
                    d.dispose();
                }
            });
        }
    }

    public synchronized boolean isClosed()
    {
        return closed;
    }

    private void update()
    {
        if (dialog == null) return;
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                refresh();
            }
        });
    }

    private synchronized void refresh()
    {
        if (dialog == null) return;
        messageLabel.setText(message == null ? "" : message);
        detailLabel.setText(detail == null ? "" : detail);
        bar.setValue(getActualProgressPercent());
    }

    /**
     * Runs on the event thread when the delay has passed without close.
     */
    private void showWindow()
    {
        synchronized (this) {
            if (closed || dialog != null) return;
        }
        Window owner = Utility.getWindow(parent);
        JDialog d;
        if (owner instanceof Dialog) d = new JDialog((Dialog)owner, title, false);
        else d = new JDialog(owner instanceof Frame ? (Frame)owner : null, title, false);
        d.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JPanel texts = new JPanel(new GridLayout(2, 1));
        messageLabel = new JLabel();
        detailLabel = new JLabel();
        texts.add(messageLabel);
        texts.add(detailLabel);
        bar = new JProgressBar(0, 100);
        bar.setStringPainted(true);
        panel.add(texts, BorderLayout.CENTER);
        panel.add(bar, BorderLayout.SOUTH);
        d.getContentPane().add(panel);

        synchronized (this) {
            if (closed) return;
            dialog = d;
        }
        refresh();
        d.pack();
        d.setSize(Math.max(300, d.getWidth()), d.getHeight());
        Utility.centerWindow(parent, d);
        d.setVisible(true);
    }
}
