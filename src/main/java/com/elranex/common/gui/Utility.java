package com.elranex.common.gui;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * Static helpers for windows and buttons: equal button sizes, centring and keeping windows on the
 * screen, dialogs owned by a component's window, and synchronous work on the event thread.
 */
public class Utility
{
    private Utility()
    {
    }

    /**
     * Gives every button the width and height of the largest preferred size among them, so a row
     * of OK / Cancel / Apply buttons lines up. Null entries are skipped.
     */
    public static void sizeButtons(JButton[] buttons)
    {
        if (buttons == null) return;

        int width = 0;
        int height = 0;
        for (JButton b : buttons) {
            if (b == null) continue;
            b.setPreferredSize(null);
            Dimension d = b.getPreferredSize();
            width = Math.max(width, d.width);
            height = Math.max(height, d.height);
        }
        Dimension size = new Dimension(width, height);
        for (JButton b : buttons) {
            if (b == null) continue;
            b.setPreferredSize(size);
            b.setMinimumSize(size);
            b.setMaximumSize(size);
        }
    }

    /**
     * Centres window on the screen.
     */
    public static void centerWindow(Window window)
    {
        if (window == null) return;

        Rectangle screen = getScreenBounds(window);
        Dimension size = window.getSize();
        int x = screen.x + (screen.width - size.width) / 2;
        int y = screen.y + (screen.height - size.height) / 2;
        window.setLocation(Math.max(screen.x, x), Math.max(screen.y, y));
    }

    /**
     * Centres window over parent, which may be any component inside a window; a null or hidden
     * parent centres it on the screen. The window is then moved fully onto the screen.
     */
    public static void centerWindow(Component parent, Window window)
    {
        if (window == null) return;
        if (parent == null || !parent.isShowing()) {
            centerWindow(window);
            return;
        }

        Point origin = parent.getLocationOnScreen();
        Dimension parentSize = parent.getSize();
        Dimension size = window.getSize();
        window.setLocation(origin.x + (parentSize.width - size.width) / 2,
                           origin.y + (parentSize.height - size.height) / 2);
        moveOnScreen(window);
    }

    /**
     * Moves window (and shrinks it if it is larger than the screen) so that all of it is visible.
     */
    public static void moveOnScreen(Window window)
    {
        if (window == null) return;

        Rectangle screen = getScreenBounds(window);
        Rectangle r = window.getBounds();
        if (r.width > screen.width) r.width = screen.width;
        if (r.height > screen.height) r.height = screen.height;
        if (r.x + r.width > screen.x + screen.width) r.x = screen.x + screen.width - r.width;
        if (r.y + r.height > screen.y + screen.height) r.y = screen.y + screen.height - r.height;
        if (r.x < screen.x) r.x = screen.x;
        if (r.y < screen.y) r.y = screen.y;
        window.setBounds(r);
    }

    /**
     * Usable screen area (without task bars) of the screen the window is on.
     */
    private static Rectangle getScreenBounds(Window window)
    {
        GraphicsConfiguration gc = window.getGraphicsConfiguration();
        if (gc == null) {
            gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .getDefaultConfiguration();
        }
        Rectangle bounds = gc.getBounds();
        Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
        return new Rectangle(bounds.x + insets.left, bounds.y + insets.top,
                             bounds.width - insets.left - insets.right,
                             bounds.height - insets.top - insets.bottom);
    }

    /**
     * Creates a dialog of the given class owned by the window that holds owner. The class needs a
     * public constructor taking (Frame, boolean) or (Dialog, boolean), matching the owner window;
     * without an owner window a frameless dialog is made.
     */
    public static <T extends Dialog> T createDialog(Class<T> dialogClass, Component owner, boolean modal)
    {
        Window window = getWindow(owner);
        try {
            Constructor<T> ctor;
            if (window instanceof Dialog) {
                ctor = dialogClass.getConstructor(Dialog.class, boolean.class);
                return ctor.newInstance((Dialog)window, modal);
            }
            ctor = dialogClass.getConstructor(Frame.class, boolean.class);
            return ctor.newInstance(window instanceof Frame ? (Frame)window : null, modal);
        } catch (InvocationTargetException ex) {
            Throwable cause = ex.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException)cause;
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException(dialogClass.getName(), ex);
        }
    }

    /**
     * The window that holds c, c itself when it is a window, or null.
     */
    public static Window getWindow(Component c)
    {
        if (c == null) return null;
        if (c instanceof Window) return (Window)c;
        return SwingUtilities.getWindowAncestor(c);
    }

    /**
     * Runs r on the event dispatch thread and waits for it to end; on the event thread it runs at
     * once. An exception thrown by r is rethrown here.
     */
    public static void runOnEDT(Runnable r) throws Exception
    {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (InvocationTargetException ex) {
            Throwable cause = ex.getCause();
            if (cause instanceof Exception) throw (Exception)cause;
            if (cause instanceof Error) throw (Error)cause;
            throw ex;
        }
    }
}
