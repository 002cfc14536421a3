/*
 * Builds a Swing panel whose rows come from the editable-options map of the options it is given: a
 * check box for each boolean entry, and a label and text field for each other entry, in the map's
 * order. The panel keeps its own copy of the options. setVisualOptions replaces that copy and
 * loads each widget from the copy's value or default. getVisualOptions clones the copy again and
 * writes every widget's value into the clone. Every edit notifies the single change listener
 * except while loading, and getValidationReason parses the numeric fields so a caller can check
 * them before reading the options.
 */
package com.elranex.system.sdk.visual.options;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.VisualOptionsEditor;
import com.elranex.sdk.visual.options.OptionNotSetException;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The options editor of a visual: a check box for every yes/no option and a
 * field for every number or text option that its kind of options offers.
 * setVisualOptions shows a copy of the options; getVisualOptions returns that
 * copy with the values of the fields. A field that does not hold a number
 * makes the state invalid, and the reason names it.
 */
public class VisualOptionsEditorPanel extends JPanel implements VisualOptionsEditor
{
    private static final transient Class CLASS = VisualOptionsEditorPanel.class;

    /**
     * Private copy of the options being edited, set by setVisualOptions and cleared by dispose;
     * while it is null getVisualOptions returns null and the state is invalid.
     */
    private VisualOptionsImpl options;
    private ChangeListener changeListener;
    /**
     * Maps each option key to its widget, in row order; every loop over the widgets follows this
     * order, and so does the choice of which error getValidationReason reports first.
     */
    private final Map<String, JComponent> fields = new LinkedHashMap<String, JComponent>();
    private final JPanel fieldPanel = new JPanel(new GridBagLayout());
    /**
     * True while setVisualOptions writes into the widgets, so the document events that setText
     * raises are not passed on as user edits.
     */
    private boolean loading = false;

    /**
     * Check boxes report through action events, which a user click raises.
     */
    private final ActionListener actionListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            fireChange();
        }
    };

    /**
     * Any insert, removal or attribute change in a text field counts as a change, so the listener
     * hears each keystroke, not only a finished entry.
     */
    private final DocumentListener documentListener = new DocumentListener()
    {
        public void insertUpdate(DocumentEvent e)
        {
            fireChange();
        }

        public void removeUpdate(DocumentEvent e)
        {
            fireChange();
        }

        public void changedUpdate(DocumentEvent e)
        {
            fireChange();
        }
    };

    public VisualOptionsEditorPanel(VisualOptionsImpl template)
    {
        super(new BorderLayout());
        setName("VisualOptionsEditor");
        int row = 0;
        // Rows follow the order of the addEditable calls: for parallel coordinate options that is
        // the base colour-by-grade option, then the graph and two-axis options, then normalizing
        // and the page filters.
        for (Map.Entry<String, Object[]> e : template.getEditableOptions().entrySet())
        {
            String label = (String) e.getValue()[0];
            int kind = ((Integer) e.getValue()[1]).intValue();
            GridBagConstraints c = new GridBagConstraints();
            c.gridy = row++;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(2, 4, 2, 4);
            // A check box spans both columns; any other kind gets a label in column 0 and a text
            // field in column 1 that takes the spare width.
            if (kind == VisualOptionsImpl.EDIT_BOOLEAN)
            {
                JCheckBox cb = new JCheckBox(label);
                cb.setName(e.getKey());
                cb.addActionListener(actionListener);
                c.gridx = 0;
                c.gridwidth = 2;
                fieldPanel.add(cb, c);
                fields.put(e.getKey(), cb);
            }
            else
            {
                c.gridx = 0;
                fieldPanel.add(new JLabel(label), c);
                JTextField tf = new JTextField(10);
                tf.setName(e.getKey());
                tf.getDocument().addDocumentListener(documentListener);
                c.gridx = 1;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.weightx = 1.0;
                fieldPanel.add(tf, c);
                fields.put(e.getKey(), tf);
            }
        }
        add(fieldPanel, BorderLayout.NORTH);
        // Starts with the titled border; a caller can switch to the compact border later.
        displayCompactly(false);
        try
        {
            // Loads the widgets from a clone of the template, so typing never alters the template
            // itself.
            setVisualOptions(template);
        }
        catch (VisualException e)
        {
            // the template is always an options object of this kind
            throw new IllegalStateException(e);
        }
    }

    private void fireChange()
    {
        // The listener is null before setChangeListener and after dispose, and then the change is
        // dropped.
        if (!loading && changeListener != null)
            changeListener.stateChanged(new ChangeEvent(this));
    }

    private int kindOf(String key)
    {
        // Index 1 of the {label, kind} entry holds the kind; the keys come from fields, which was
        // built from the same map that the copy's map was cloned from.
        return ((Integer) options.getEditableOptions().get(key)[1]).intValue();
    }

    public VisualOptions getVisualOptions() throws VisualException
    {
        if (options == null)
            return null;
        try
        {
            // Clones the copy, so each call returns a new object and later edits do not reach one
            // already handed out; options without a row carry over unchanged.
            VisualOptionsImpl result = (VisualOptionsImpl) options.clone();
            for (Map.Entry<String, JComponent> e : fields.entrySet())
            {
                JComponent f = e.getValue();
                switch (kindOf(e.getKey()))
                {
                    case VisualOptionsImpl.EDIT_BOOLEAN:
                        result.setBoolean(e.getKey(), ((JCheckBox) f).isSelected());
                        break;
                    case VisualOptionsImpl.EDIT_INTEGER:
                        // Text is trimmed before parsing, so " 3 " gives 3, while "2.5" in an
                        // integer field throws and ends in the VisualException below.
                        result.setInt(e.getKey(), Integer.parseInt(((JTextField) f).getText().trim()));
                        break;
                    case VisualOptionsImpl.EDIT_DOUBLE:
                        result.setDouble(e.getKey(), Double.parseDouble(((JTextField) f).getText().trim()));
                        break;
                    default:
                        // String fields are stored exactly as typed, without trimming.
                        result.setGenericOption(e.getKey(), ((JTextField) f).getText());
                        break;
                }
            }
            return result;
        }
        catch (NumberFormatException nfe)
        {
            // The message reuses getValidationReason, which names the first field that fails to
            // parse.
            throw new VisualException(nfe, new IString(CLASS, -1, "An option holds no valid number: {0}", getValidationReason()));
        }
        catch (CloneNotSupportedException cne)
        {
            throw new VisualException(cne, new IString(CLASS, -1, "Cannot copy the visual options."));
        }
    }

    public void setVisualOptions(VisualOptions o) throws VisualException
    {
        // A null argument also fails this test and appears as "null" in the message.
        if (!(o instanceof VisualOptionsImpl))
            throw new VisualException(new IString(CLASS, -1, "These options cannot be edited here: {0}",
                o == null ? "null" : o.getClass().getName()));
        try
        {
            // Cloning keeps the caller's object out of reach of later edits.
            options = (VisualOptionsImpl) ((VisualOptionsImpl) o).clone();
        }
        catch (CloneNotSupportedException cne)
        {
            throw new VisualException(cne, new IString(CLASS, -1, "Cannot copy the visual options."));
        }
        loading = true;
        try
        {
            for (Map.Entry<String, JComponent> e : fields.entrySet())
            {
                String value;
                try
                {
                    // Falls back to the default; an option with neither a value nor a default
                    // shows as an empty field or an unchecked box.
                    value = options.getGenericOption(e.getKey());
                }
                catch (OptionNotSetException unset)
                {
                    value = "";
                }
                // Boolean.valueOf gives true only for "true" in any case, so any other text leaves
                // the box unchecked.
                if (e.getValue() instanceof JCheckBox)
                    ((JCheckBox) e.getValue()).setSelected(Boolean.valueOf(value).booleanValue());
                else
                    ((JTextField) e.getValue()).setText(value);
            }
        }
        finally
        {
            // Cleared in finally, so a failure part way through does not leave notifications
            // switched off.
            loading = false;
        }
    }

    public void dispose() throws VisualException
    {
        changeListener = null;
        // After this getVisualOptions returns null and isValidState reports false, though the
        // widgets stay in place.
        options = null;
    }

    public boolean isValidState() throws VisualException
    {
        // Valid only when the reason is empty; with no options being edited the reason is a
        // message, so the state is invalid.
        return getValidationReason().length() == 0;
    }

    /**
     * Names the first field that should hold a number and does not; empty when
     * every field is valid.
     */
    public String getValidationReason() throws VisualException
    {
        if (options == null)
            return ResMgr.getMessage(CLASS, -1, "No options are being edited.");
        for (Map.Entry<String, JComponent> e : fields.entrySet())
        {
            int kind = kindOf(e.getKey());
            // Only integer and double fields can be wrong; boolean and string fields are skipped.
            if (kind != VisualOptionsImpl.EDIT_INTEGER && kind != VisualOptionsImpl.EDIT_DOUBLE)
                continue;
            String text = ((JTextField) e.getValue()).getText().trim();
            try
            {
                // "NaN" and "Infinity" pass Double.parseDouble, while an empty field fails both
                // parsers.
                if (kind == VisualOptionsImpl.EDIT_INTEGER)
                    Integer.parseInt(text);
                else
                    Double.parseDouble(text);
            }
            catch (NumberFormatException nfe)
            {
                String label = (String) options.getEditableOptions().get(e.getKey())[0];
                return ResMgr.getMessage(CLASS, -1, "\"{0}\" must be a number, not \"{1}\".", label, text);
            }
        }
        return "";
    }

    public void setChangeListener(ChangeListener listener) throws VisualException
    {
        changeListener = listener;
    }

    /**
     * Compact display drops the titled border, as the options dialog of a
     * shown visual wants it.
     */
    public void displayCompactly(boolean compact)
    {
        if (compact)
            fieldPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        else
            fieldPanel.setBorder(BorderFactory.createTitledBorder(ResMgr.getMessage(CLASS, -1, "Options")));
        // Revalidates so the layout takes up the new border size.
        revalidate();
    }

    /**
     * Returns the check box or field of an option, null when it is not offered.
     */
    public JComponent getField(String key)
    {
        return fields.get(key);
    }
}
