/*
 * Drives the calculation editor's Swing window. One case starts the editor through main, finds the
 * shown frame by its title, clicks Calculate and compares the status text with the sample's
 * values. The other builds a Calculation that imports a package that is not installed and checks
 * that the plug-in chooser keeps that import. Both are skipped when the display is headless.
 */
package com.elranex.sdk.calc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * The calculation editor window as its main() builds it. Needs a display: run under xvfb-run
 * with java.awt.headless=false.
 */
class CalculationEditorTest
{
    /**
     * Depth-first search through nested containers that returns the first component of the given
     * type accepted by the predicate, or null.
     */
    private static <T extends Component> T find(Container c, Class<T> type, java.util.function.Predicate<T> which)
    {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k) && which.test(type.cast(k)))
                return type.cast(k);
            if (k instanceof Container) {
                T t = find((Container)k, type, which);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    @Test
    void calculateShowsTheValuesOfTheSample() throws Exception
    {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
        CalculationEditor.main(new String[0]);
        JFrame frame = null;
        // Picks the showing frame with the editor's title from all of the process's frames; a
        // later match replaces an earlier one.
        for (Frame f : Frame.getFrames())
            if (f.isShowing() && "Test CalculationEditor".equals(f.getTitle()))
                frame = (JFrame)f;
        assertNotNull(frame);
        try {
            Container content = frame.getContentPane();
            assertNotNull(find(content, CalculationField.class, f -> true));
            assertNotNull(find(content, FunctionPanel.class, f -> true));
            String[] status = new String[1];
            // The click and the read run together on the event dispatch thread, and the status
            // field is the one whose text contains " = ".
            SwingUtilities.invokeAndWait(() -> {
                find(content, JButton.class, b -> "Calculate".equals(b.getText())).doClick();
                status[0] = find(content, JTextField.class, t -> t.getText().contains(" = ")).getText();
            });
            assertEquals("x = 3; y = 4; z = 12; hy pot = 5", status[0]);
        } finally {
            // Disposed in finally so the window does not outlive a failed assertion.
            frame.dispose();
        }
    }

    @Test
    void pluginChooserKeepsImportsItDoesNotList() throws Exception
    {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
        Calculation calc = Calculation.create(true, "#import com.elranex.test.NotInstalled\nx = 1", null);
        // The chooser's text keeps the unlisted import and separates the import block from the
        // body with a blank line.
        assertEquals("#import com.elranex.test.NotInstalled\n\nx = 1", new CalcPluginChooser(calc).getText());
    }
}
