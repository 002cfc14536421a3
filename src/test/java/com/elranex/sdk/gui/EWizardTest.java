/*
 * Drives EWizard through its Next, Back, Finish and Cancel buttons and checks which page is
 * current and what each page was told. Page records every callback in calls, can refuse Next once
 * through refuseNext, and can decline to be shown through skip. show builds a non-modal wizard on
 * the event thread and adds the pages; click finds a button by its text and presses it on the
 * event thread. Every test is skipped when there is no display.
 */
package com.elranex.sdk.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * The wizard framework: two pages, driven by the wizard's buttons.
 */
class EWizardTest {

    /** Records what the wizard tells it; the second page refuses Next once. */
    static class Page extends AbstractWizardPage {
        /**
         * Callbacks in the order the wizard made them, which the tests compare as whole lists.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * One-shot: goingToNext clears it when it refuses, so the next attempt passes.
         */
        boolean refuseNext;
        /**
         * When true, entering returns false and the page declines to be shown.
         */
        boolean skip;

        Page(String name) {
            super(name);
        }

        /**
         * The tests expect direction 0 for the first showing and EWizard.BACKWARD when the page is
         * reached by Back.
         */
        public boolean entering(int direction) {
            calls.add("entering " + direction);
            return !skip;
        }

        public boolean goingToNext() {
            calls.add("next");
            if (refuseNext) {
                refuseNext = false;
                return false;
            }
            return true;
        }

        public void goingToFinish() {
            calls.add("finish");
        }
    }

    /**
     * invokeAndWait runs the click on the event thread and returns only after its handlers have
     * run, so the assertions that follow see the result.
     */
    private static void click(EWizard w, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> find(w.getContentPane(), text).doClick());
    }

    /**
     * Searches nested containers depth-first and returns the first button whose text matches, or
     * null; click then fails on a null button.
     */
    private static AbstractButton find(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton)child).getText())) return (AbstractButton)child;
            if (child instanceof Container) {
                AbstractButton b = find((Container)child, text);
                if (b != null) return b;
            }
        }
        return null;
    }

    /** A non-modal wizard with the pages, shown. */
    private static EWizard show(String title, WizardPage... pages) throws Exception {
        // A one-element array lets the lambda hand the wizard it built back to this thread.
        EWizard[] holder = new EWizard[1];
        SwingUtilities.invokeAndWait(() -> {
            holder[0] = new EWizard((JFrame)null, title);
            // Non-modal, so setVisible returns and the test thread can keep clicking.
            holder[0].setModal(false);
        });
        EWizard w = holder[0];
        w.addPage(pages);
        SwingUtilities.invokeAndWait(() -> w.setVisible(true));
        return w;
    }

    @Test
    void nextBackFinishAndCancel() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");

        Page one = new Page("one");
        Page two = new Page("two");
        EWizard w = show("Test Wizard", one, two);
        assertEquals(one, w.getCurrentPage());
        assertEquals(List.of("entering 0"), one.calls);

        click(w, "Next");
        assertEquals(two, w.getCurrentPage());
        click(w, "Back");
        assertEquals(one, w.getCurrentPage());
        // Back re-enters page one with BACKWARD and does not call goingToNext; the "next" entry
        // comes from the earlier Next.
        assertEquals(List.of("entering 0", "next", "entering " + EWizard.BACKWARD), one.calls);
        click(w, "Next");

        // The last page refuses once: the wizard stays open on it.
        two.refuseNext = true;
        click(w, "Finish");
        assertFalse(w.isCancelled());
        assertTrue(w.isVisible());
        assertEquals(two, w.getCurrentPage());
        // refuseNext was cleared by the refusal, so this Finish is accepted and goingToFinish
        // reaches both pages, not just the shown one.
        click(w, "Finish");
        assertTrue(w.isFinished());
        assertFalse(w.isCancelled());
        assertFalse(w.isVisible());
        assertTrue(one.calls.contains("finish") && two.calls.contains("finish"));

        Page three = new Page("three");
        EWizard c = show("Cancelled Wizard", three, new Page("four"));
        // Cancel must end the wizard without telling any page to finish.
        click(c, "Cancel");
        assertTrue(c.isCancelled());
        assertFalse(c.isFinished());
        assertFalse(three.calls.contains("finish"));
        SwingUtilities.invokeAndWait(() -> { w.dispose(); c.dispose(); });
    }

    @Test
    void pagesAddedOrRemovedBeforeTheShownPageKeepItCurrent() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");

        Page one = new Page("one");
        Page two = new Page("two");
        Page zero = new Page("zero");
        EWizard w = show("Test Wizard", one, two);
        click(w, "Next");
        // Adding zero while two is shown must not change the current page.
        w.addPage(null, new WizardPage[] {zero});
        assertEquals(two, w.getCurrentPage());
        w.removePage(zero);
        assertEquals(two, w.getCurrentPage());
        // Removing the shown page makes the page before it, one, current.
        w.removePage(two);
        assertEquals(one, w.getCurrentPage());
        SwingUtilities.invokeAndWait(() -> w.dispose());
    }

    @Test
    void skippedPagesLeaveTheShownPageCurrent() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");

        Page one = new Page("one");
        Page two = new Page("two");
        Page three = new Page("three");
        two.skip = true;
        // With both flags set, the first Next is vetoed; since refuseNext is one-shot, the second
        // Next gets past two and lands on three.
        two.refuseNext = true;
        EWizard w = show("Test Wizard", one, two, three);
        // the skipped page vetoes: the wizard stays on the first page
        click(w, "Next");
        assertEquals(one, w.getCurrentPage());
        click(w, "Next");
        assertEquals(three, w.getCurrentPage());
        // no earlier page accepts: the wizard stays on the last page
        one.skip = true;
        click(w, "Back");
        assertEquals(three, w.getCurrentPage());
        SwingUtilities.invokeAndWait(() -> w.dispose());
    }
}
