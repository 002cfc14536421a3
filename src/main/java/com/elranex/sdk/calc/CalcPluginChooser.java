/*
 * Shows a Swing panel where the user ticks calculation plug-ins to import into a calculation's
 * script text. On construction it loads the plug-in metamodels into `plugins`, builds a table of
 * checkbox and name beside an HTML pane that describes the selected row, and ticks the rows named
 * by import lines in the text. getText rebuilds the text with import lines for the ticked rows,
 * and showDialog wraps the panel in a modal dialog that writes the result back on OK. The
 * `plugins` list is state shared by the table model, the renderer and the selection listener, and
 * setText reorders it.
 */
package com.elranex.sdk.calc;

import com.elranex.common.gui.Utility;
import com.elranex.common.i18n.IString;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.resmgr.ResMgr;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

class CalcPluginChooser extends JPanel
{
    /**
     * Owner class passed to every ResMgr and IString message lookup in this file.
     */
    private static final transient Class CLASS = CalcPluginChooser.class;
    private Calculation calc;
    /**
     * Table rows in display order: the table model, the renderer and the selection listener all
     * use a row index directly as an index into this list, and setText moves imported plug-ins to
     * the front.
     */
    ArrayList<PluginInfo> plugins;
    /**
     * Assigned in init; setText and setValueAt fire their change events through it, so it must
     * exist before either runs.
     */
    PluginTableModel pluginTableModel;
    private JTable pluginList;
    private JTextPane pluginDesc;

    // The marker used to indicate that a function or operator overrides an existing function or operator
    private static final String OVERRIDE_MARKER = "<B color=red>*</B>";

    /**
     * One table row: isSelected is the checkbox state, and details caches the HTML description
     * after it is first built.
     */
    class PluginInfo
    {
        final MetaModel mm;
        boolean isSelected = false;
        String displayName;
        String details;

        public PluginInfo(MetaModel mm)
        {
            this.mm = mm;
            try
            {
                this.displayName = mm.getDisplayName();
            }
            catch (MetaModelException e)
            {
                // On failure the error is shown and a placeholder name is used, so the row is
                // still listed and importable by its metamodel name.
                ExceptionHandler.showError(CalcPluginChooser.this, e,
                                new IString(CLASS, 73656, "Unable to get name of MetaModel {0}: {1}", mm.getName(), e.getMessage()),
                                new IString(CLASS, 36032, "Error"));
                this.displayName = "[ERROR]";
            }
        }

        /**
         * Builds the description once and caches it. If a metamodel call fails part way, the text
         * written so far plus an error note is cached, so the error dialog appears once per
         * plug-in rather than on each reselection.
         */
        public String getDetails()
        {
            if (details == null)
            {
                StringWriter writer = new StringWriter(1000);
                    try
                    {
                        writer.write(ResMgr.getMessage(CLASS, 3204, "<HTML><BODY>Name: <B>{0}</B><BR>\n" +
                        "Description: <B>{1}</B><BR>\n" +
                    "Library name: <B>{2}</B><BR>\n" +
                            "Library version: <B>{3}</B>\n", mm.getDisplayName(), mm.getDescription(),
                            mm.getName(), mm.getVersion().toString()));
                        // Instantiates the plug-in's runtime class to read the functions and
                        // operators it contributes.
                        CalculationPlugin cp = (CalculationPlugin) mm.getRuntimeClassInstance(CalculationPlugin.class);
                        Collection<Function> functions = cp.getFunctions();
                        Collection<Operator> operators = cp.getOperators();

                        boolean hasOverride = false;
                        // A fresh calculation used only for lookups: an operator or function it
                        // already resolves is flagged with the override marker.
                        Calculation myCalc = Calculation.create(false);

                        if (operators != null && operators.size() > 0)
                        {
                            writer.write(ResMgr.getMessage(CLASS, 75747, "<P>Operators:<BR>"));
                            for (Operator op : operators)
                            {
                                Function fx = op.getFunction();
                                // afx is null for functions that are not AbstractFunction; those
                                // show their name, and AbstractFunctions with a blank description
                                // fall back to their name too.
                                AbstractFunction afx = (fx instanceof AbstractFunction) ? (AbstractFunction) fx : null;
                                String desc;
                                if (afx != null)
                                {
                                    desc = afx.getDescription();
                                    if (desc == null || desc.trim().length() == 0)
                                        desc = afx.getName();
                                }
                                else
                                    desc = fx.getName();

                                String example;
                                // Builds a usage sample with x, y and z as operands. For an INFIX
                                // operator with symbol "+", the sample is "x <B><TTY>+</TTY></B>
                                // y"; for TRINARY both symbols are placed between three operands.
                                switch (op.getType())
                                {
                                    case INFIX:
                                        example = ResMgr.getMessage(CLASS, 52470, "x <B><TTY>{0}</TTY></B> y", op.getSymbol());
                                        break;

                                    case PREFIX:
                                        example = ResMgr.getMessage(CLASS, 7991, "<B><TTY>{0}</TTY></B>y", op.getSymbol());
                                        break;

                                    case POSTFIX:
                                        example = ResMgr.getMessage(CLASS, 72470, "x<B><TTY>{0}</TTY></B>", op.getSymbol());
                                        break;

                                    case TRINARY:
                                        example = ResMgr.getMessage(CLASS, 81953, "x <B><TTY>{0}</TTY></B> y <B><TTY>{1}</TTY></B> z", op.getSymbol(), op.getSymbol2());
                                        break;

                                    case INDEXING:
                                        // A negative argument count selects the list form "y1, y2,
                                        // ..." between the two symbols; otherwise a single operand
                                        // is shown.
                                        if (afx != null && afx.getNargs() < 0)
                                            example = ResMgr.getMessage(CLASS, 85500, "x<B><TTY>{0}</TTY></B>y1, y2, ...<B><TTY>{1}</TTY></B>", op.getSymbol(), op.getSymbol2());
                                        else
                                            example = ResMgr.getMessage(CLASS, 81842, "x<B><TTY>{0}</TTY></B>y<B><TTY>{1}</TTY></B>", op.getSymbol(), op.getSymbol2());
                                        break;

                                    case GROUPING:
                                        if (afx != null && afx.getNargs() < 0)
                                            example = ResMgr.getMessage(CLASS, 67231, "<B><TTY>{0}</TTY></B>x1, x2, ...<B><TTY>{1}</TTY></B>", op.getSymbol(), op.getSymbol2());
                                        else
                                            example = ResMgr.getMessage(CLASS, 51405, "<B><TTY>{0}</TTY></B>x<B><TTY>{1}</TTY></B>", op.getSymbol(), op.getSymbol2());
                                        break;

                                    default:
                                        example = ResMgr.getMessage(CLASS, 76298, "? <B><TTY>{0}</TTY></B> ?", op.getSymbol());
                                        break;

                                }

                                String override = " ";
                                // The lookup uses both symbol and type, so an operator that reuses
                                // an existing symbol with a different type is not flagged.
                                if (myCalc.getOperator(op.getSymbol(), op.getType()) != null)
                                {
                                    hasOverride = true;
                                    override = OVERRIDE_MARKER;
                                }

                                // Placeholder {2} is the marker or a space, so each line reads
                                // marker, sample, then description.
                                writer.write(ResMgr.getMessage(CLASS, 18479, "&nbsp;{2}&nbsp;{0} - {1}<BR>", example, desc, override));
                            }
                        }
                        // Written even when there are no operators, separating the sections.
                        writer.write("<BR>");

                        if (functions != null && functions.size() > 0)
                        {
                            writer.write(ResMgr.getMessage(CLASS, 84161, "Functions:<BR>"));
                            for (Function fx : functions)
                            {
                                String override = " ";
                                // Functions are matched by name alone.
                                if (myCalc.getFunction(fx.getName()) != null)
                                {
                                    hasOverride = true;
                                    override = OVERRIDE_MARKER;
                                }

                                if (fx instanceof AbstractFunction)
                                {
                                    AbstractFunction afx = (AbstractFunction) fx;
                                    writer.write(ResMgr.getMessage(CLASS, 38782, "&nbsp;{2}&nbsp;<B>{0}</B> - {1}<BR>", afx.getName(), afx.getDescription(), override));
                                }
                                else
                                    writer.write(ResMgr.getMessage(CLASS, 62249, "&nbsp;{1}&nbsp;<B>{0}</B><BR>", fx.getName(), override));
                            }
                            writer.write("<BR>");
                        }

                        // The footnote explaining the marker appears only when at least one entry
                        // was flagged.
                        if (hasOverride)
                            writer.write(ResMgr.getMessage(CLASS, 38842, "{0} - These Operators or Functions override existing functions.  This is allowed, but may change the results of existing expressions.", OVERRIDE_MARKER));
                    }
                catch (MetaModelException e)
           {
                        // Reports the error, then appends a note after whatever part of the
                        // description was already written.
                        ExceptionHandler.showError(CalcPluginChooser.this, e,
                            new IString(CLASS, 97436, "Unable to get description of MetaModel {0}: {1}", mm.getName(), e.getMessage()),
                            new IString(CLASS, 36032, "Error"));
                        writer.write(ResMgr.getMessage(CLASS, 98492, "<BR>No information Available: {0}", e.getMessage()));
            }

                // Reached on both the success and the failure path, so the cache is always filled
                // after the first call.
                details = writer.toString();
            }
            return details;
        }
    }


    /**
     * Constructor.
     *
     * @param calc The calculation to edit
     *
     * @throws HeadlessException Cannot display the GUI
     */
    public CalcPluginChooser(Calculation calc) throws HeadlessException
    {
        // Order matters: plugins must be loaded before init because the table model reads them,
        // and setText runs last because it uses pluginList and pluginTableModel created in init.
        this.calc = calc;
        getCalculationPlugins();
        init();
        setText(calc.getText());
    }

    private void init()
    {
        // Assigns pluginTableModel in the same statement that creates the table.
        pluginList = new JTable(pluginTableModel = new PluginTableModel());
        pluginList.createDefaultColumnsFromModel();
        pluginList.setCellSelectionEnabled(false);
        pluginList.setRowSelectionAllowed(true);
        pluginList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Column 0 is the checkbox column, kept between 25 and 50 pixels wide.
        pluginList.getColumnModel().getColumn(0).setMinWidth(25);
        pluginList.getColumnModel().getColumn(0).setMaxWidth(50);
        pluginList.getColumnModel().getColumn(0).setPreferredWidth(25);
        pluginList.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        pluginList.setShowHorizontalLines(true);
        // Column 1 gets the renderer that colours ticked rows.
        pluginList.getColumnModel().getColumn(1).setCellRenderer(new NameCellRender());

        pluginDesc = new JTextPane();
        pluginDesc.setContentType("text/html");
        pluginDesc.setEditable(false);
        pluginDesc.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        final JScrollPane descPane = new JScrollPane(pluginDesc);
        pluginList.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // The bounds check makes a cleared selection (row -1) leave the description
                // unchanged.
                if (pluginList.getSelectedRow() >= 0 && pluginList.getSelectedRow() < plugins.size())
                {
                    pluginDesc.setText(plugins.get(pluginList.getSelectedRow()).getDetails());
                    // Moves the caret and the scroll bar to the top so each new description starts
                    // at its beginning.
                    pluginDesc.select(0,0);
                    JScrollBar bar = descPane.getVerticalScrollBar();
                    if (bar != null)
                        bar.setValue(bar.getMinimum());
                }
            }
        });

        pluginList.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        JScrollPane scroll = new JScrollPane(pluginList);
        scroll.getViewport().setBackground(Color.white);

        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scroll, descPane);
        // The list takes 180 pixels on the left of a 650 by 300 panel; the description pane gets
        // the rest.
        split.setDividerLocation(180);
        split.setPreferredSize(new Dimension(650, 300));

        setLayout(new BorderLayout());
        add(split, BorderLayout.CENTER);

    }

    public String getText()
    {
        // The base is the calculation's current text, not what the dialog last wrote. All existing
        // import lines are dropped and one is written per ticked row, in row order, then one per
        // import that matches no listed plug-in, then a blank line, then the trimmed body.
        // Example: ticked p1 and p2 with body "x = 1" gives "#import p1\n#import p2\n\nx = 1".
        // With nothing ticked and no unlisted imports, the result is just the trimmed body.
        String text = calc.getText();
        ArrayList<String> imports = getPluginNames(text);
        text = removePluginNames(text).trim();
        StringBuilder sb = new StringBuilder();
        for (PluginInfo info : plugins)
        {
            // Removes every occurrence of a listed plug-in's name, so duplicate imports of it
            // collapse into at most one line and unticked listed plug-ins are dropped; names match
            // case-sensitively.
            imports.removeAll(Collections.singleton(info.mm.getName()));
            if (info.isSelected == false)
                continue;

            sb.append(Calculation.IMPORT_STRING);
            sb.append(info.mm.getName());
            sb.append('\n');
        }
        // Imports naming no listed plug-in are kept, in their original order, after the ticked
        // ones.
        for (String name : imports)
        {
            sb.append(Calculation.IMPORT_STRING);
            sb.append(name);
            sb.append('\n');
        }
        // The blank separator is added only when at least one import line was written.
        if (sb.length() > 0)
            sb.append('\n');

        sb.append(text);

        return sb.toString();
    }

    /**
     * Resyncs the ticks from the text: every row is unticked, then each imported name that matches
     * a row exactly is ticked and moved to the next front position. With rows [a, b, c] and
     * imports c then a, the rows become [c, a, b] with c and a ticked; names with no row are
     * ignored here.
     */
    public void setText(String text)
    {
        // Clear the list
        for (PluginInfo info : plugins)
        {
            info.isSelected = false;
        }

        // Select the imported plug-ins and move them to the front
        ArrayList<String> imports = getPluginNames(text);
        int pos = 0;
        for (String name : imports)
        {
            int i = 0;
            while (i < plugins.size() && !plugins.get(i).mm.getName().equals(name))
                i++;

            if (i < plugins.size())
            {
                PluginInfo info = plugins.remove(i);
                info.isSelected = true;
                plugins.add(pos, info);
                pos++;
            }
        }

        // The selection is cleared because row order may have changed, then the whole table is
        // refreshed.
        pluginList.clearSelection();
        pluginTableModel.fireTableDataChanged();
    }

    /**
     * Returns the names from import lines. Lines are trimmed before the prefix test, so indented
     * imports count, and the rest of the line is trimmed: "  #import foo  " gives "foo".
     */
    private ArrayList<String> getPluginNames(String text)
    {
        ArrayList<String> list = new ArrayList<String>();
        BufferedReader rdr = new BufferedReader(new StringReader(text));
        try
        {
            String line;
            while ((line = rdr.readLine()) != null)
            {
                line = line.trim();
                if (line.startsWith(Calculation.IMPORT_STRING))
                {
                    list.add(line.substring(Calculation.IMPORT_STRING.length()).trim());
                }
            }
            rdr.close();
        }
        catch (IOException e)
        {
            // Reading from a StringReader is not expected to fail, so any IOException is rethrown
            // unchecked as an Error.
            throw new Error(e);
        }

        return list;
    }


    private String removePluginNames(String text)
    {
        // Deletes from each IMPORT_STRING occurrence through the next newline or the end of the
        // text. IMPORT_STRING is used here as a regular expression, so it must contain no regex
        // metacharacters.
        return text.replaceAll(Calculation.IMPORT_STRING + ".*(\n|$)", "");
    }


    /**
     * On failure the error is shown and plugins stays an empty list, leaving the table empty but
     * usable.
     */
    private void getCalculationPlugins()
    {
        plugins = new ArrayList<PluginInfo>();
        List metamodels;

        try
        {
            metamodels = MetaModelManager.instance().browseComponentPluginByTypeName(Calculation.PLUGIN_TYPE_NAME, null);
        }
        catch (MetaModelException e)
        {
            ExceptionHandler.showSystemError(this, e, ResMgr.getMessage(CLASS, 97381, "Unable to get the list of Calculation Plug-ins"));
            return;
        }

        for (Iterator it = metamodels.iterator(); it.hasNext();)
        {
            MetaModel mm = (MetaModel) it.next();

            // Exclude the internal Matrix Functions.
            if (mm.getName().equalsIgnoreCase("com.elranex.plugin.calculation.MatrixFunctions"))
                continue;

                // Each PluginInfo may show its own error dialog if its display name cannot be
                // read.
                plugins.add(new PluginInfo(mm));
        }
    }

    /**
     * Reads plugins live on every call, so row i is always plugins.get(i) in the list's current
     * order.
     */
    class PluginTableModel extends AbstractTableModel
    {
        @Override
        public Class<?> getColumnClass(int columnIndex)
        {
            // Declaring Boolean makes JTable use its checkbox renderer and editor for column 0.
            if (columnIndex == 0)
                return Boolean.class;

            return super.getColumnClass(columnIndex);
        }

        @Override
        public String getColumnName(int column)
        {
            if (column == 0)
                return ResMgr.getMessage(CLASS, 61159, "  ");

            return ResMgr.getMessage(CLASS, 83138, "Functions to Import");
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            // Only the checkbox column is editable; the superclass returns false for the name
            // column.
            if (columnIndex == 0)
                return true;

            return super.isCellEditable(rowIndex, columnIndex);
        }

        public int getColumnCount()
        {
            return 2;
        }

        public int getRowCount()
        {
            return plugins.size();
        }

        public Object getValueAt(int rowIndex, int columnIndex)
        {
            PluginInfo info = plugins.get(rowIndex);
            if (columnIndex == 0)
                return info.isSelected;

            return info.displayName;
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex)
        {
            if (columnIndex == 0)
            {
                // Stores the tick, then repaints the name cell in column 1 so its background
                // colour follows the new state.
                plugins.get(rowIndex).isSelected = (Boolean) aValue;
                pluginTableModel.fireTableCellUpdated(rowIndex, 1);
            }
        }
    }

    /**
     * Colours an unselected row's name cell bright green when ticked and the table background
     * otherwise; selected rows keep the default selection colours.
     */
    class NameCellRender extends DefaultTableCellRenderer
    {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            Component p = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            if (!isSelected)
            {
                if (row >= 0 && row < plugins.size() && plugins.get(row).isSelected)
                    p.setBackground(Color.GREEN.brighter());
                else
                p.setBackground(pluginList.getBackground());
            }

            return p;
        }

        @Override
        public boolean isOpaque()
        {
            return true;
        }
    };

    /**
     * Resyncs the ticks from the calculation's text each time, discarding unsaved ticks from an
     * earlier showing. The modal setVisible(true) blocks until a button hides the dialog, and the
     * dialog is then disposed.
     */
    public void showDialog(JComponent owner)
    {
        setText(calc.getText());
        final JDialog d = Utility.createDialog(JDialog.class, owner, true);
        d.setTitle(ResMgr.getMessage(CLASS, 98974, "Import Additional Functions"));
        JButton btnOK = new JButton(ResMgr.getMessage(CLASS, 80932, "OK"));
        JButton btnCancel = new JButton(ResMgr.getMessage(CLASS, 65618, "Cancel"));
        ActionListener act = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Only OK writes back; Cancel just hides the dialog. Calculation.setText marks the
                // calculation edited when the trimmed text changes.
                if (e.getSource() == btnOK)
                {
                    calc.setText(getText());
                }
                d.setVisible(false);
            }
        };
        btnOK.addActionListener(act);
        btnCancel.addActionListener(act);
        Utility.sizeButtons(new JButton[] {btnOK, btnCancel});
        JPanel p2 = new JPanel();
        p2.add(btnOK);
        p2.add(btnCancel);
        Container contentPane = d.getContentPane();
        contentPane.setLayout(new BorderLayout());
        // This panel becomes the dialog's main content, with the buttons below.
        contentPane.add(this, BorderLayout.CENTER);
        contentPane.add(p2, BorderLayout.SOUTH);
        d.pack();
        // Centres the dialog on its owner and then keeps it on screen.
        Utility.centerWindow(owner, d);
        Utility.moveOnScreen(d);
        d.setVisible(true);
        d.dispose();
    }
}
