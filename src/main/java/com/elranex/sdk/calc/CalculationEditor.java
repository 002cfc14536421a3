/*
 * Provides a Swing panel that edits the text of a Calculation model, colours it token by token and
 * reports parse and evaluation messages in a status bar. Each insert or remove in the styled text
 * pane pushes the text into calc and restarts a 250 ms one-shot timer. When the timer fires,
 * doHighlight resets all styling and runs calc.scan with the inner listener, which restyles
 * tokens, records messages and creates or adjusts variables before the parameter list of the
 * current mode is refreshed. apply, checkErrors and evaluate run a strict scan and then summarise
 * the shared messages list through showErrors. configureUI rebuilds the centre for compact or
 * expanded mode around one reused text pane, and the constructor must build the status bar and
 * timer before init because configureUI and doHighlight use them. The suppressDocEvents and
 * suppressTimerFire flags stop programmatic text changes and nested highlighting from feeding back
 * into calc or rescheduling the timer.
 */
package com.elranex.sdk.calc;

import com.elranex.common.gui.MoreLessButton;
import com.elranex.common.gui.Utility;
import com.elranex.common.gui.helpers.VariableBeanFilter;
import com.elranex.common.gui.ui.ElranexLookAndFeel;
import com.elranex.common.i18n.IString;
import com.elranex.common.i18n.NumberUtils;
import com.elranex.desktop.sdk.gui.VariableChooserAddBean;
import com.elranex.desktop.sdk.gui.VariableContainer;
import com.elranex.desktop.sdk.gui.VariableReferenceSelector;
import com.elranex.desktop.sdk.gui.events.VariableListEvent;
import com.elranex.desktop.sdk.gui.events.VariableListListener;
import com.elranex.desktop.sdk.gui.events.VariableSelectionEvent;
import com.elranex.desktop.sdk.gui.events.VariableSelectionListener;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.model.DtArrayVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.IconMgr;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.server.Logon;
import com.elranex.sdk.validation.ValidationResult;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Element;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

/**
 * Provides a GUI means to edit an Elranex
 * Array/Matrix-oriented Expression or
 * conditional expression, a {@link Calculation} object.
 * <br>To start using this editor (once you have all the pieces together to build your calculation),
 * create a CalculationEditor instance, use the {@link #setText} method to set up your initial text,
 * and use {@link #setCreateVariables}(false); if only variables that already exist may be used
 * (by default, unknown variables are created when you press 'Calculate' or 'OK').
 * <br>Add it to your GUI.  Define an ActionListener, and when your component is notified, call
 * {@link #apply()}.  If that returns true, then use {@link #getCalculation()} to access
 * the functional calculation object.
 *
 * <br><br>
 * <b>Extended Example Usage:</b>
 *
 * <blockquote><pre>
 * public boolean launchCalculationDialog(...)
 * {
 *    final JDialog dialog = new JDialog( isModeless );
 *    ...
 *    final CalculationEditor editor = new CalculationEditor();
 *    editor.setText( initialExpressionToEdit );
 *    editor.setCreateVariables( true );
 *    dialog.getContentPane().add( editor );
 *    ...
 *    JButton cancelButton = new JButton("Cancel");
 *    cancelButton.addActionListener(new ActionListener(){
 *                                              public void actionPerformed(ActionEvent e) {
 *                                                  editor.close();
 *                                                  dialog.dispose();
 *                                              }});
 *    ...
 *    JButton okButton = new JButton("Ok");
 *    okButton.addActionListener(new ActionListener(){
 *                                              public void actionPerformed(ActionEvent e) {
 *                                                  // check for valid editor contents:
 *                                                  if ( editor.apply() )
 *                                                  {
 *                                                     // get the edited text to pass to saveCalculation()
 *                                                     String text = editor.getCalculation().getText();
 *                                                     saveCalculation( text );
 *                                                     // cleanup:
 *                                                     editor.close();
 *                                                     dialog.dispose();
 *                                                  }
 *                                              }});
 *    ...
 *    dialog.show();
 * }
 * </pre>
 * </blockquote>
 *
 */
public class CalculationEditor extends JPanel implements ActionListener {
    /**
     * Attribute key stored in text styles. getToolTipText reads it back, and its value may be a
     * String, a CalcException, a Variable or a Function.
     */
    protected static final String TOOL_TIP = "toolTip";
    /**
     * Class used as the lookup key for every ResMgr message and IconMgr icon in this editor.
     */
    private static final transient Class<?> CLASS = CalculationEditor.class;
    /**
     * The single model behind the editor. All text, variables, plugins and the exceptional-value
     * flag are read from and written to it.
     */
    protected final Calculation calc;
    /**
     * Read by the scan listener each time a token is processed, so a change takes effect at the
     * next scan. checkErrors turns it off for the duration of one apply.
     */
    protected boolean isCreateVariables = true;
    /**
     * Levels passed to setMessage, which maps them to status bar backgrounds: NOTICE white,
     * WARNING yellow, ERROR pink.
     */
    protected static final int NOTICE = 0;
    protected static final int WARNING = 1;
    protected static final int ERROR = 2;

    private static final Icon addIcon = IconMgr.getIcon(CLASS,
            "/com/elranex/sdk/resources/add.gif");
    private static final Icon popupIcon = IconMgr.getIcon(CLASS,
            "com/elranex/common/gui/images/popupTrigger_horizontal.gif");

    /**
     * Rebuilt by opMenuInit and shown directly below opButton when that button is pressed.
     */
    private final JPopupMenu opMenu = new JPopupMenu();
    private final JButton opButton = new JButton(ResMgr.getMessage(CLASS, 35475, "Operators"), popupIcon);

    private final JPopupMenu funcMenu = new JPopupMenu();
    private final JButton funcButton = new JButton(ResMgr.getMessage(CLASS, 51689, "Functions"), popupIcon);
    /**
     * Label of the last item in both the operator and function menus. That item opens the plugin
     * chooser.
     */
    static final String IMPORT_BUTTON_TEXT = ResMgr.getMessage(CLASS, 73416, "Import ...");
    /**
     * Soft length limit for formatted values. Once the builder passes 100 characters, the
     * formatters append "..." and stop, so the output can run slightly past the limit.
     */
    private static final int MAX_VALUE_SIZE = 100;

    /**
     * Copy of calc's plugin list. setText compares it with the current list and rebuilds the
     * plugin menus only when they differ.
     */
    private final List<MetaModel> pluginMMs = new ArrayList<MetaModel>();

    /**
     * Created eagerly, unlike the other parts of the compact bar. configureUI uses it to carry the
     * selected variable across mode switches even before the compact bar has been built.
     */
    final VariableChooserAddBean compactParmChooser = new VariableChooserAddBean();

    private JTextPane textPane;
    private JScrollPane textScrollPane;
    private JLabel topLabel = new JLabel("", JLabel.LEADING);
    private JPanel centerPanel = new JPanel(new BorderLayout());
    private JTextField statusText;
    private JCheckBox allowExceptionalCheckBox;
    private JPanel statusPanel;
    private JButton statusDialogButton;
    private JList statusList;
    /**
     * Backs statusList. It is filled by setMessages from a snapshot of messages.
     */
    private ArrayListModel statusModel = new ArrayListModel();
    private MoreLessButton moreButton;
    private JPopupMenu textPopup;
    /**
     * True while doHighlight runs. The timer callback, informVarChange and doDocumentEvent check
     * it, so changes made by the scan itself do not schedule another pass.
     */
    private boolean suppressTimerFire = false;
    /**
     * Set around programmatic text changes so doDocumentEvent neither writes the text back into
     * calc nor restarts the timer. Callers save and restore the old value, which lets the guards
     * nest.
     */
    private boolean suppressDocEvents = false;
    private JMenuItem cutMenuItem;
    private JMenuItem copyMenuItem;
    private JMenuItem pasteMenuItem;
    private JMenuItem commentSlashMenuItem;
    private JMenuItem commentPoundMenuItem;
    // saved panels which can be shown/hidden:
    private JPanel compactButtonBar;
    private JPanel expandedButtonBar;
    /**
     * Styled document of textPane. It is assigned once in createTextScrollPane, and every style
     * and highlight is applied to it.
     */
    private StyledDocument doc;
    /**
     * One-shot timer that delays highlighting until typing pauses. It is created by
     * createHighlightTimer.
     */
    private Timer highlightTimer;
    private Style styleComment;
    private Style styleDefault;
    private Style styleString;
    private Style styleVar;
    private Style styleVarUndef;
    private Style styleFunc;
    private Style styleNumber;
    private Style styleError;
    private Style styleImport;
    private Style styleOption;
    /**
     * Errors and warnings from the current scan or evaluation. doHighlight clears the list first.
     * CalcWarning instances count as warnings and every other CalcException counts as an error.
     */
    private ArrayList<CalcException> messages = new ArrayList<CalcException>();
    /**
     * Starts true, so the first configureUI call from the constructor builds the expanded layout.
     */
    private boolean isExpanded = true;
    /**
     * Divider position of the expanded split pane. -1 means unset, and only positive values are
     * applied.
     */
    private int expandedSplitPaneLocation = -1;
    /**
     * Default preferred sizes for each mode. saveDimensions and setConfigString replace them.
     */
    private Dimension expandedPreferredSize = new Dimension(640, 400);
    private Dimension compactPreferredSize = new Dimension(580, 200);
    private JDialog statusDialog;
    private CalcPluginChooser importChooser;
    private ParameterListPane expandedParmPanel;
    private JSplitPane expandedSplitPane;
    private FunctionPanel funcPanel;
    /** May be null, used for filtering the parameters.  Component where parameter editing is happening. */
    private DtComponent  owner;
    /**
     * Variables the user picked through the parameter chooser. getInUseParameters merges them with
     * the ones used in the text, and init clears them.
     */
    private HashSet<Variable> manuallyCreatedParameters = new HashSet<Variable>();
    /**
     * Raised by informVarChange while it pushes a variable into the chooser. List events fired by
     * that push must not loop back into doVariableAdded.
     */
    private boolean flagSuppressDoVariableAdded = false;

    /** Instantiates a Calculation Editor with an initial empty expression
     * and no initial parameters.
     * Note: it is important to configure {@link #setCreateVariables(boolean)} and {@link #setOwner(DtComponent)} after
     * instantiating this class.
     */
    public CalculationEditor() {
        // Delegates with expressionMode false, which gives assignment-statement mode.
        this( false );
    }

    /** Instantiates a Calculation Editor with an initial empty expression
     * and no initial parameters.
     *
     * Note: it is important to configure {@link #setCreateVariables(boolean)} and {@link #setOwner(DtComponent)} after
     * instantiating this class.
     *
     * @param expressionMode if True, a single conditional expression is edited instead of
     * assignment statements.
     */
    public CalculationEditor(final boolean expressionMode) {
        // The model is created here and owned by this editor from then on.
        this(Calculation.create( expressionMode ) );
    }

    /** Instantiates a Calculation Editor with an initial calculation to edit.
     *
     * Note: it is important to configure {@link #setCreateVariables(boolean)} and {@link #setOwner(DtComponent)} after
     * instantiating this class.
     *
     * @param calc the pre-built Calculation object.
     */
    public CalculationEditor(final Calculation calc) {
        // Layout: instruction label at the top, editing area in the centre, status bar at the
        // bottom.
        super(new BorderLayout());
        this.calc = calc;

        // The instruction text depends on whether the model holds one conditional expression or a
        // list of assignments.
        if (calc.isExpressionMode()) {
            topLabel.setText(ResMgr.getMessage(CLASS, 24896, "Enter a single conditional expression, such as: " +
                                                           "x > 10 || min(a, b) > 1.0"));
        } else {
            topLabel.setText(ResMgr.getMessage(CLASS, 49577, "Enter one or more assignment statements: " +
                                                                " y = x + 1; a[i] = b[j] * 50.0"));
        }
        topLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // The status bar must exist before init, because configureUI reads
        // allowExceptionalCheckBox and moreButton, which it creates.
        add(createStatusBar(), BorderLayout.SOUTH);
        add(topLabel, BorderLayout.NORTH);
        add(centerPanel, BorderLayout.CENTER);
        // The timer must exist before init, because doHighlight stops it as its first step.
        createHighlightTimer();
        // Builds the layout for the default expanded mode, creates the text pane and loads calc's
        // text into it.
        init();
    }

    /** Initialize the text and variables list.
     * Clears the edited field.
     * @param text initial text in the editor window, or null or empty string.
     * @param parameters Variables to use as parameters in this calculation (may be null or empty).
     */
    public void init(final String text, final Collection<? extends Variable> parameters) {
        // setText pushes the text into calc and highlights it. calc then receives the new
        // parameter set, and its edited flag is cleared so loading does not count as a user edit.
        // init then redraws everything with those variables.
        setText(text);
        calc.setVariables(parameters);
        calc.clearEdited();
        init();
    }
    public void init() {
        // configureUI creates the text pane on its first call, so it must run before textPane is
        // used below.
        manuallyCreatedParameters.clear();
    	configureUI();
        // Loading the model's text must not fire doDocumentEvent, which would write it back into
        // calc and schedule a redundant highlight.
        boolean oldSuppressDocEvents = suppressDocEvents;
        suppressDocEvents = true;
        try {
            textPane.setText(calc.getText());
        } finally {
            suppressDocEvents = oldSuppressDocEvents;
        }
        // Places the caret after the last character so typing continues the loaded text.
        textPane.getCaret().setDot(textPane.getDocument().getLength());
        // Non-strict pass: only colouring and messages are refreshed.
        doHighlight(false);
    }

    /** Sets the text for the top-most label.
     *
     * @param text this text will appear above the code highlighting text editor widget.
     */
    public void setTopLabelText(final String text) {
    	topLabel.setText(text);
    }

    /**
     * @return the Calculation object represented by this calculation expression editor.  This object
     *         can be modified, at your own risk and responsibility.
     */
    public Calculation getCalculation() {
        return calc;
    }

    /**
     * @return the text representing the current calculation expression.
     */
    public String getText() {
        return textPane.getText();
    }

    /** Sets the text containing the expression to be edited.
     *
     * @param newText the expression text
     */
    public void setText(final String newText) {
    	// Guards the whole update so none of the pane changes below are echoed back into calc. The
    	// old value is restored in finally.
    	boolean oldSuppressDocEvents = suppressDocEvents;
    	suppressDocEvents = true;
    	try {
        	// calc may reformat what it is given, so the pane shows calc.getText() rather than
        	// newText.
        	calc.setText(newText);
        	String text = calc.getText();
        	textPane.setText(text);
        	// Syncs the checkbox to the flag carried by the model, which may have changed along
        	// with the text.
        	if (calc.isAllowExceptionalValue() != allowExceptionalCheckBox.isSelected())
        		allowExceptionalCheckBox.setSelected(calc.isAllowExceptionalValue());

        	// Plugin menus are rebuilt only when compactButtonBar exists, because the menus are
        	// first populated when that bar is built. funcPanel is updated only once the expanded
        	// bar has created it.
        	List plugins = calc.getPlugins();
            if (!pluginMMs.equals(plugins)) {
                pluginMMs.clear();
                pluginMMs.addAll(plugins);
                if (compactButtonBar != null) {
                    opMenuInit();
                    funcMenuInit();
                }
                if (funcPanel != null) {
                    funcPanel.setPluginFunctionLists(plugins);
                }
            }
            // Runs inside the suppression block, so the pane rewrite that doHighlight may perform
            // is not echoed through doDocumentEvent.
            doHighlight(false);
        } finally {
            suppressDocEvents = oldSuppressDocEvents;
        }
    }

    /** When the dialog is in "compact mode", a horizontal row of commands are provided.
     * When it is in "expanded mode", then various other fields are exposed to simplify
     * the entry of operations, functions, and other terms.
     * @return True if in "expanded" mode, otherwise in "compact" mode.
     */
    public boolean isExpanded() { return isExpanded; }

    /** @param isExpanded True for the display mode to be "expanded",
     * False for the display mode to be "compact".
     */
    public void setExpanded(final boolean isExpanded) {
    	if (isExpanded == this.isExpanded) {
    	}
        // Records the size and divider position of the mode being left before the flag changes.
        // configureUI then applies the preferred size of the new mode.
        saveDimensions();
        this.isExpanded = isExpanded;
        configureUI();
    }

    /**
     * @return true if calculation has been edited.
     */
    public boolean isEdited() { return calc.isEdited(); }
    /**
     * Clears the Edit status such that {@link #isEdited()} will return False.
     */
    public void clearEdited()      { calc.clearEdited(); }

    /** @return True if the editor will attempt to create new variables if they do not already exist.
         */
    public boolean isCreateVariables() { return isCreateVariables; }
    /** When Set to false, user cant create new variables in Calculation Editor.
     *  User can edit variables existing in Calculation Editor.
     * @param isCreateVariables set to false if variables cannot be created, True if they can be created.
     */
    public void setCreateVariables(final boolean isCreateVariables) {
        if (this.isCreateVariables == isCreateVariables) {
        }
        // The chooser's add, new and edit buttons follow the flag. The scan listener reads the
        // field at the next scan.
        this.isCreateVariables = isCreateVariables;
        compactParmChooser.showAddButton( isCreateVariables );
        compactParmChooser.showNewButton( isCreateVariables );
        compactParmChooser.showEditButton( isCreateVariables );
    }

    /**
     * When set to NULL, all variables are shown.  Otherwise, only variables which are allowed by the component
     * are provided as choices for the variable chooser.
     * @param owner
     */
    public void setOwner(final DtComponent owner)
    {
        // DtModelException from owner.getName is ignored, which leaves the chooser unfiltered.
        // Parts built later read owner themselves when they are created.
        this.owner = owner;
        if (this.compactParmChooser != null)
            if (owner == null)
                this.compactParmChooser.getVariableBean().setActiveParameterComponent(null);
            else
                try {
                    this.compactParmChooser.getVariableBean().setActiveParameterComponent(owner.getName());
                    this.compactParmChooser.getVariableBean().setViewOptionComponent(owner);
                } catch (DtModelException ex) {
                    // not fatal
                }
        if (this.expandedParmPanel != null)
            this.expandedParmPanel.setComponent(owner);
    }

    /** Persistent state of preferences is capture here for reuse
     * later with {@link #setConfigString(String)}.
     */
    public String getConfigString() {
        // Format is version, mode flag, compact width and height, expanded width and height, and
        // divider position. Example: a never-shown editor keeps its defaults, because
        // saveDimensions skips zero sizes, and yields "1;true;580;200;640;400;-1".
        saveDimensions();
        return "1;" + this.isExpanded() + ';' + compactPreferredSize.width + ';' + compactPreferredSize.height + ';' +
               expandedPreferredSize.width + ';' + expandedPreferredSize.height + ';' + expandedSplitPaneLocation;
    }
    /** Sets 'compact' or 'expanded' mode
     * and the preferred sizes, as saved into the configString all at once.
     * @param s a string from a call to {@link #getConfigString()}.
     */
    public void setConfigString(final String s) {
        // Null or blank input leaves the current settings untouched.
        if (s == null || s.trim().length() == 0)
            return;
        final String t = s.trim();
        // Only version-1 strings are parsed. Anything else is logged as a warning and ignored.
        if (t.startsWith("1;")) {
            final StringTokenizer tokenizer = new StringTokenizer(t, ";");
            // version ID:
            tokenizer.nextToken();
            // expanded/compact mode flag:
            final String s1 = tokenizer.nextToken();
            // The mode is applied before the sizes are parsed, so the rebuild uses the sizes
            // current at that moment. The parsed sizes are stored afterwards and take effect at
            // the next configureUI. A missing field or non-numeric value throws from nextToken or
            // parseInt.
            setExpanded(Boolean.parseBoolean(s1));
            // compact mode settings:
            compactPreferredSize = new Dimension(Integer.parseInt(tokenizer.nextToken()),
                                                 Integer.parseInt(tokenizer.nextToken()));
            // expanded mode settings:
            expandedPreferredSize = new Dimension(Integer.parseInt(tokenizer.nextToken()),
                                                 Integer.parseInt(tokenizer.nextToken()));
            // The divider position is optional. A six-field string resets it to -1 so the split
            // pane keeps its own layout.
            if (tokenizer.hasMoreTokens())
                expandedSplitPaneLocation = Integer.parseInt(tokenizer.nextToken());
            else
                expandedSplitPaneLocation = -1;
        } else {
            SysLog.log(Log.WARNING, new IString(CLASS, 95922, "Unrecognized format of Calculation Configuration, ignored: {0}", t));
        }
    }

    /** Scrolls to the selected {@link ValidationResult}
     * and highlights the error location in the text editor,
     * further showing a tooltip describing the error.
     * @param result most likely from a validate call.
     */
    public void navigateTo(final ValidationResult result) {
        // Re-highlights first so that only the selected result's error is marked over a fresh
        // colouring.
        doHighlight(false);
        Object markerInfo = result.getMarkerInfo();
        if (markerInfo instanceof CalcException) {
            CalcException ce = (CalcException) markerInfo;
            // An end offset of 0 means the exception carries no text range, so only its message is
            // shown.
            if (ce.getEnd() > 0) {
                final int start, end;

                // Clamps the range into the document. Example: with length 10, start 12 becomes 9,
                // and an end of 9 or less becomes start + 1 = 10.
                start = ce.getStart() < 0 ? 0
                                      : ce.getStart() >= doc.getLength() ? doc.getLength() - 1
                                      : ce.getStart();
                end = ce.getEnd() <= start ? start + 1
                                      : ce.getEnd();

                // Uses replace=false, so the pink background merges into the token's existing
                // colour instead of erasing it.
                doc.setCharacterAttributes(start, end - start, styleError, false);
            }

            // The bar turns pink. setMessage also disables the details button, since the message
            // list is not refreshed here.
            setMessage(ce.getMessage(), ERROR);
        }
        textPane.requestFocusInWindow();
    }

    /**
     * Do parsing and syntax highlighting.  Invoked by timer.
     * @param strict
     */
    protected void doHighlight(final boolean strict) {
        // Set for the whole pass and cleared in finally. Document and variable changes made during
        // the scan therefore do not restart the timer.
        suppressTimerFire = true;
        try {
            // cancel pending timer event:
            highlightTimer.stop();
            // Cleared before scanning so the list holds only messages from this pass. apply,
            // evaluate and the status dialog all read it.
            messages.clear();
            int docLen = doc.getLength();
            // An empty editor records a severity-1 hint through the listener and returns before
            // any restyling, scanning or parameter refresh. The hint has end 0, so nothing is
            // marked in the text.
            if (docLen == 0) {
                // don't show errors for blank editor:
                if (calc.isExpressionMode()) {
                    listener.errorEvent(new CalcWarning(1, new IString(CLASS, 68733, "Enter an expression."), 0, 0));
                } else {
                    listener.errorEvent(new CalcWarning(1, new IString(CLASS, 99202, "Enter one or more assignment statements."), 0, 0));
                }

                return;
            }
            // Resets every character to the default style with replace=true, removing stale token
            // and error styling before the listener restyles from scratch.
            doc.setCharacterAttributes(0, docLen, styleDefault, true);
            // send the editor text to the underlying Calculation model and do the parsing/scanning:
            final String text = textPane.getText();
            // If calc normalised the text, the pane is rewritten to match. The document events
            // this fires only push the same text back, because suppressTimerFire blocks another
            // timer start.
            this.calc.setText(text);
            if (!text.equals(this.calc.getText())) {
                textPane.setText(this.calc.getText());
            }

            // do parsing/scanning of expression syntax
            this.calc.scan(strict, listener);
            // populate the parameters lists
            if (isExpanded()) {
                // Only the parameter view of the current mode is filled. configureUI empties the
                // other one when modes switch.
                this.expandedParmPanel.setParameters(this.calc.getVariables());
            } else {
                this.compactParmChooser.setVariableList(new ArrayList<Variable>(this.calc.getVariables()));
            }
        } finally {
            suppressTimerFire = false;
        }
    }

    private void createHighlightTimer() {
        // Non-repeating 250 ms timer. Each restart from doDocumentEvent pushes the deadline back,
        // so highlighting runs 250 ms after the last edit.
        highlightTimer = new Timer(250, new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
            // Skips the pass if a highlight is already in progress on this thread.
            if (!suppressTimerFire) {
                doHighlight(false);
            }
        }});
        // A new Timer is not running, so this stop only ensures nothing fires until the first
        // restart.
        highlightTimer.stop();
        highlightTimer.setRepeats(false);
    }

    /**
     * Attaches to the Calculation model to image the expression in the JTextPane.
     */
    private CalcListener listener = new CalcListener() {
        // Maps each scanned token to a style and applies it over [start, end) with replace=true.
        // Variables and functions get a style named after the token that stores the Variable or
        // Function object as tooltip, so hovering shows its current value or description.
        public boolean tokenEvent(final CalcListener.SymType type, final int start, final int end, final String token) {
            Style style;
            switch (type) {
            case COMMENT: style = styleComment; break;
            case OPTION: style = styleOption; break;
            case IMPORT: style = styleImport; break;
            case VARIABLE:
                style = doc.addStyle("var " + token, styleVar);
                final Variable var = calc.getVariable(token);
                // Falls back to a plain "Variable name" text when calc has no variable by that
                // name.
                style.addAttribute(TOOL_TIP, var != null ? (Object) var :
                        ResMgr.getMessage(CLASS, 38813, "Variable {0}", token));
                break;
            case UNKNOWN_VARIABLE:
                // When variable creation is off, an unknown name becomes an error over the token
                // and keeps whatever style it already had. When creation is on, it gets the
                // underlined style to show it will be created.
                if (!isCreateVariables()) {
                    errorEvent(new CalcException(new IString(CLASS, 19935, "Variable {0} does not exist.", token), token, start, end));
                    return true;
                }
                style = styleVarUndef; break;
            case OPERATOR: style = styleDefault; break;
            case FUNCTION:
                style = doc.addStyle("func " + token, styleFunc);
                final Function f = calc.getFunction(token);
                if (f != null)
                    style.addAttribute(TOOL_TIP, f);
                else
                    style.addAttribute(TOOL_TIP, ResMgr.getMessage(CLASS, 69124, "Function {0}", token));
                break;
            // Integer and real literals share the number style.
            case INT:
            case REAL: style = styleNumber; break;
            case STRING: style = styleString; break;
            default: style = styleDefault; break;
            }
            doc.setCharacterAttributes(start, end - start, style, true);
            return true;
        }
        // Records every reported problem in messages. Only exceptions with a positive end are
        // marked in the text, using the same clamping as navigateTo. Returning true lets the scan
        // continue past the error.
        public boolean errorEvent(final CalcException args) {
            // record the error for the status messages
            messages.add(args);
            if (args.getEnd() > 0) {
                final int start, end;
                start = args.getStart() < 0 ? 0
                                      : args.getStart() >= doc.getLength() ? doc.getLength() - 1
                                      : args.getStart();
                end = args.getEnd() <= start ? start + 1
                                      : args.getEnd();

                // The style is named after the message and carries the exception as its tooltip,
                // so hovering shows that specific error. replace=false keeps the token's
                // foreground under the pink background.
                Style style = doc.addStyle("error" + args.getMessage(), styleError);
                style.addAttribute(TOOL_TIP, args);
                StyleConstants.setBackground(style, Color.PINK);
                doc.setCharacterAttributes(start, end - start, style, false);
            }
            return true;
        }
        // Replaces the named variable in calc with a clone whose mode has been adjusted. The
        // returned clone is not used here.
        public boolean variableModified(final String name, final int start, final int end) {
            final Variable token = calc.getVariable(name);
            cloneAndFixMode(token);
            return true;
        }
        // Works on a clone of the root variable, so member variables are handled through their
        // top-level container. The path to the member is recorded first and resolved again inside
        // the clone, and the clone is stored into calc. The result is null for a null or
        // non-DtVariable token and for any of the three caught exceptions. When the variable has
        // no parent component, the token itself is returned unchanged.
        private DtVariable cloneAndFixMode(Variable token) {
            if (token != null && token instanceof DtVariable) {
                try {
                    DtComponent dtComp = ((DtVariable) token).getParentComponent();
                    if (dtComp != null) {
                        String[] path = null;
                        if (token.getParentVariable() != null) {
                            path = VariableUtil.getVariablePathAsStringArray(token);
                            token = VariableUtil.getRootVariable(token);
                        }
                        DtVariable var = (DtVariable) token.clone();
                        // reverse the mode of variables belonging to another component
                        if (owner != null && dtComp != owner && dtComp != owner.getParentComponent()) {
                            try {
                                var.setMode(VariableUtil.reverseMode(token.getMode()));
                            } catch (VariableException ve) {
                                // fail silently
                            }
                        }
                        calc.setVariable(var);
                        if (path != null) {
                            token = VariableUtil.resolveMemberPath(var, path);
                        } else {
                            token = var;
                        }
                    }
                } catch (DtModelException ex) {
                    return null;
                } catch (CloneNotSupportedException ex) {
                    return null;
                } catch (VariableException ex) {
                    return null;
                }
                return (DtVariable) token;
            }
            return null;
        }
        // Records each assignment as a severity-0 CalcWarning reading "path = value" over the
        // statement's range. evaluate later joins these warnings into the status line. A
        // formatting failure is reported as an error instead, and that call's result is returned.
        public boolean assignEvent(final Variable token, final int start, final int end) {
            try {
                    messages.add(new CalcWarning(0,
                                             VariableUtil.getVariablePathAsString(token) + " = " +
                                                         variableToString(token),
                                             start, end));
                    return true;
            } catch (VariableException e) {
                    return errorEvent(new CalcException(e, new IString(CLASS, 81603, "Unable to report assignment: {0}",
                                e.getMessage())));
            }
        }
        // Does nothing when creation is off. Variables that calc.createVar returns without a
        // parent are registered in calc. A failure is recorded as an error and the scan still
        // continues.
        public boolean createVarEvent(final String token, final int start, final int end, final String typeId, final int[] dimensions, Variable parent) {
            if (!isCreateVariables()) {
                return true;
            }
            try {
                Variable var;
                var = calc.createVar(token, start, end, typeId, dimensions, CalculationEditor.this, parent);
                if (var != null && var.getParentVariable() == null) {
                    calc.setVariable(var);
                }
            } catch (VariableException e) {
                errorEvent(new CalcException(new IString(CLASS, 16740, "Unable to create variable {0}: {1}",
                                                                 token, e.getMessage())));
            }
            return true;
        }
        // Adjusts the clone that cloneAndFixMode stored in calc, never the caller's token. Its
        // mode is combined through mergeModes, and an array only ever has its dimensions grown
        // through mergeDims. Exceptions leave the clone as far as it got, and true is returned in
        // every case.
        public boolean fixVar(Variable token, final int start, final int end, final String typeId, final int[] dimensions) {
            if (!isCreateVariables()) {
                return true;
            }
            DtVariable var = cloneAndFixMode(token);
            if (var == null)
                return true;
            try {
                int m = mergeModes(var.getMode(), start);
                if (var.getMode() != m)
                    var.setMode(m);
                if (var.getStructure() == Variable.STRUCT_ARRAY) {
                    DtArrayVariable aryVar = (DtArrayVariable) var;
                    int[] ourDimSize = aryVar.getDimSize();
                    int[] dims = mergeDims(ourDimSize,
                                       dimensions);
                    if (!Arrays.equals(dims, ourDimSize)) {
                        aryVar.setDimSize(dims);
                    }
                }
            } catch (VariableException e) {
                // fail silently
            } catch (DtModelException ex) {
                // fail silently
            }
            return true;
        }
        // Combines modes by their numeric values. A current value of 1 or 4 takes the script
        // value. A current value of 2 becomes 3 when the script value is 3 or 1. Any other case
        // keeps the current value. Example: current 2 with script 1 gives 3, while current 3 stays
        // 3.
        private int mergeModes(int current, int script) {
            int merged = current;
            switch (current) {
            case 1:
            case 4:
                merged = script;
                break;
            case 2:
                if (script == 3 || script == 1)
                    merged = 3;
                break;
            default:
                break;
            }
            return merged;
        }
        // Takes the element-wise maximum when both arrays have the same rank. A null or
        // rank-mismatched request keeps the current sizes. Example: current [3, 4] with requested
        // [5, 2] gives [5, 4]. The copy is made so the variable's own array is untouched until
        // setDimSize.
        private int[] mergeDims(int[] ourDimSize, int[] dimensions) {
            if (dimensions == null || dimensions.length != ourDimSize.length)
                return ourDimSize;
            int[] rv = ourDimSize.clone();
            for (int i = 0; i < rv.length; i++) {
                if (dimensions[i] > rv[i])
                    rv[i] = dimensions[i];
            }
            return rv;
        }
    };

    /**
     * Pushes a new or replaced variable into the parameter view of the current mode. A top-level
     * variable replaces oldVar in the list. A member is reported to its parent as an addition to
     * that aggregate. The flag stops list events from the chooser from re-entering
     * doVariableAdded, and it is restored in finally.
     */
    void informVarChange(Variable var, Variable oldVar) {
        boolean oldFlag = flagSuppressDoVariableAdded;
        flagSuppressDoVariableAdded = true;
        try {
            Variable rootVar;
            try {
                // Despite its name, rootVar holds the direct parent. A VariableException is
                // treated as no parent, which takes the top-level branch.
                rootVar = var.getParentVariable();
            } catch (VariableException ex) {
                rootVar = null;
            }
            if (rootVar == null) {
                // add top-level variable (entire array)
                if (isExpanded() && expandedParmPanel != null) {
                    if (oldVar != null && oldVar instanceof DtVariable)
                        this.expandedParmPanel.removeParameter((DtVariable) oldVar);
                    expandedParmPanel.addParameter(var);
                }
                if (!isExpanded() && compactParmChooser != null) {
                    if (oldVar != null && oldVar instanceof DtVariable)
                        compactParmChooser.getVariableBean().removeVariable((DtVariable) oldVar);
                    compactParmChooser.getVariableBean().addVariable(VariableReference.create(var));
                }
            } else {
                // add contained variable (array elements)
                if (isExpanded() && expandedParmPanel != null)
                    expandedParmPanel.variableAddedToAggregate(VariableReference.create(rootVar), (DtVariable) var);
                if (!isExpanded() && compactParmChooser != null)
                    compactParmChooser.getVariableBean().variableAddedToAggregate(VariableReference.create(rootVar), (DtVariable) var);
            }
            // Schedules a re-highlight so the text reflects the new variable, unless this call
            // comes from within a highlight pass.
            if (!suppressTimerFire)
                highlightTimer.restart();
        } finally {
            flagSuppressDoVariableAdded = oldFlag;
        }
    }

    /** Call this method to cause a parameter scan to occur, followed by all error reporting
     * deemed possible. (validations of aggregates not possible without the aggregate)
     *
     * @return True if all validation tests returned with no error messages, false otherwise.
     */
    public boolean apply() {
        // A strict scan followed by a summary. The result is true when messages holds no errors,
        // and warnings alone still count as success.
        doHighlight(true);
        return !showErrors();
    }

    /** Call this method to cause a parameter scan to occur, followed by all error reporting
     * deemed possible. (validations of aggregates not possible without the aggregate) This
     * method will not perform auto-creation of parameters not already existing (even if so configured
     * via {@link #setCreateVariables(boolean)}), and will report those as errors for the end user
     * to resolve.
     *
     * @return True if all validation tests returned with no error messages, false otherwise.
     */
    public boolean checkErrors() {
        // Unknown variables are reported as errors instead of being created. The old setting comes
        // back in finally even if apply throws.
        boolean oldIsCreateVariables = isCreateVariables;
        isCreateVariables = false;
        try {
            return apply();
        } finally {
            isCreateVariables = oldIsCreateVariables;
        }
    }

    /**
     * Call this method prior to disposal in order
     * to allow this component (or its Dialog parent)
     * to be disposed.  If the dialog is shown again,
     * then init(text, parameters) should be called again.
     */
    public void close() {
        // Clearing the pane also pushes empty text into calc through the document listener, so
        // read the calculation text before calling close.
        textPane.setText("");
        if (expandedParmPanel != null)
            expandedParmPanel.setParameters(Collections.<Variable> emptySet());
        if (compactParmChooser != null)
            compactParmChooser.getVariableBean().setVariableList(Collections.<Variable> emptySet());
        // The dialog is disposed and forgotten, so doOpenStatusDialog builds a new one. A null
        // statusList makes setMessages skip clearing the selection.
        if (statusDialog != null) {
            statusDialog.dispose();
            statusDialog = null;
            statusList = null;
        }
        messages.clear();
        // A null NOTICE message blanks the bar and resets it to white.
        setMessage(null, NOTICE);
    }

    /**
     * Summarises messages into the status bar and returns true if any non-warning is present. A
     * single message is shown verbatim. Several messages are counted, for example 3 messages with
     * 1 warning give "There were 2 errors and 1 warnings." in pink. With no messages the bar is
     * left as it was.
     */
    private boolean showErrors() {
        boolean hasErrors = false;
        if (!messages.isEmpty()) {
            int warnings = 0;
            for (CalcException ce : messages) {
                if (ce instanceof CalcWarning) {
                    ++warnings;
                } else {
                    hasErrors = true;
                }
            }
            if (messages.size() == 1)
                // there was but one error or warning:
                setMessage(messages.get(0).getMessage(), messages.size() == warnings ? WARNING : ERROR);
            else if (messages.size() == warnings)
                // all are warnings:
                setMessage(ResMgr.getMessage(CLASS, 37187, "There were {0} warnings.", new Integer(warnings)), WARNING);
            else if (warnings > 0)
                // there were both warnings and errors:
                setMessage(ResMgr.getMessage(CLASS, 15827, "There were {0} errors and {1} warnings.", new Integer(messages.size() - warnings), new Integer(warnings)), ERROR);
            else
                // all were errors
                setMessage(ResMgr.getMessage(CLASS, 3968, "There were {0} errors.", new Integer(messages.size())), ERROR);
            // Must come after setMessage, which disables the details button that setMessages
            // enables again.
            setMessages();
        }
        return hasErrors;
    }
    /** Call this method to cause a parameter scan to occur, followed by all error reporting
     * deemed possible. (validations of aggregates not possible without the aggregate)
     * This method also updates the 'Message' status bar,
     * and resets the new values for each variable to reflect the new
     * results of the expression.  A simple conditional expression
     * is allowed in this mode.
     *
     * @return True if the calculation succeeded without errors, false otherwise.
     */
    public boolean evaluate() {
        // Runs only when the strict scan found no errors. Expression mode shows the single result.
        // Statement mode collects the assignment reports added during evaluation; since messages
        // is not cleared first, earlier scan warnings are included in the same line.
        doHighlight(true);
        boolean hasErrors = showErrors();

        if (!hasErrors) {
            try {
                if (calc.isExpressionMode()) {
                    final Variable var = calc.evaluate();
                    setMessage(ResMgr.getMessage(CLASS, 85692, "Result is {0}", variableToString(var)), NOTICE);
                    // The result is only in the status bar, not in the message list, so the
                    // details button is turned off.
                    statusDialogButton.setEnabled(false);
                } else {
                    calc.evaluate(listener);
                    final StringBuilder sb = new StringBuilder(100);
                    for (CalcException ex : messages) {
                        if (ex instanceof CalcWarning) {
                            // Warnings are joined with "; ". Any non-warning added during
                            // evaluation turns the line pink and makes the method return false.
                            if (sb.length() > 0)
                                sb.append("; ");
                            sb.append(ex.getMessage());
                        } else
                            hasErrors = true;
                    }
                    setMessage(sb.toString(), hasErrors ? ERROR : NOTICE);
                    setMessages();
                }
            } catch (CalcException ce) {
                // make sure an error is fired for the listener:
                listener.errorEvent(ce);

                // The listener call above adds the exception to messages and marks its range. The
                // bar then shows it, and setMessages publishes the list.
                setMessage(ce.getMessage(), ERROR);
                setMessages();
                hasErrors = true;
            } catch (VariableException ve) {
                // A VariableException is shown only in the status bar and is not added to
                // messages.
                setMessage(ve.getMessage(), ERROR);
                hasErrors = true;
            }
        }

        return !hasErrors;
    }

    /**
     * Updates the status list in the dialog
     */
    protected void setMessages() {
        // Publishes a snapshot array, so later changes to messages are not seen until the next
        // call. Clearing the selection stops a stale row from navigating the text.
        statusModel.setMsgs(messages.toArray(new CalcException[messages.size()]));
        if (statusList != null) {
            statusList.clearSelection();
        }
        statusDialogButton.setEnabled(true);
    }

    /**
     * Formats the value of a variable for display.
     */
    protected static String variableToString(final Variable var) throws VariableException {
            // Formats by structure. Real scalars go through NumberUtils.doubleToString and other
            // scalars through getAsString. Arrays are delegated to formatArray, which receives a
            // copy of the size array to use as its index buffer. Aggregates render as "{ a=1; b=2
            // }" with members sorted.
            switch (var.getStructure()) {
            case Variable.STRUCT_SCALAR:
                if ("com.elranex.datatype.Real".equals(var.getType()))
                    return NumberUtils.doubleToString(((ScalarVariable) var).getValueObj().getAsReal());
                else
                    return ((ScalarVariable) var).getValueObj().getAsString();
            case Variable.STRUCT_ARRAY:
                final ArrayVariable av = (ArrayVariable) var;
                final StringBuilder sb = new StringBuilder();
                formatArray(sb, av, av.getDimSize().clone(), 0);
                return sb.toString();
            case Variable.STRUCT_AGGREGATE:
                final AggregateVariable agg = (AggregateVariable) var;
                // Collections.sort needs the members to be mutually Comparable, or it throws
                // ClassCastException.
                ArrayList l = new ArrayList(agg.getMemberList());
                Collections.sort(l);
                StringBuilder buf = new StringBuilder();
                for (Variable member : (ArrayList<Variable>) l) {
                    if (buf.length() != 0)
                        buf.append("; ");
                    else
                        buf.append("{ ");
                    // The check runs after the separator is written and before the next member. An
                    // overlong aggregate therefore ends "; ... }" and omits the remaining members.
                    if (buf.length() > MAX_VALUE_SIZE) {
                            buf.append("...");
                            break;
                    }
                    buf.append(member.getName());
                    buf.append("=");
                    buf.append(variableToString(member));
                }
                buf.append(" }");
                return buf.toString();
            default:
                return ResMgr.getMessage(CLASS, 94946, "Error: unknown variable type.");
            }
        }

    /**
     * Writes one bracket level per dimension, recursing until the last dimension prints values.
     * placeHolder is the zero-based dimension being walked, and getDimSize1 receives that number
     * plus one. Example: a 2x3 array prints "[ [ 1, 2, 3 ], [ 4, 5, 6 ] ]". indices must have one
     * slot per dimension and is overwritten as a scratch buffer.
     */
    private static void formatArray(final StringBuilder sb, final ArrayVariable av, final int[] indices, final int placeHolder) throws VariableException {
            sb.append("[ ");
            if (placeHolder == indices.length - 1) {
                // final dimension, draw the vector
                for (int d = 0; d < av.getDimSize1(placeHolder + 1); ++d) {
                    if (d > 0)
                        sb.append(", ");
                    indices[placeHolder] = d;
                    // The length check follows the separator, so a truncated vector ends ", ...".
                    if (sb.length() > MAX_VALUE_SIZE) {
                            sb.append("...");
                            break;
                    }
                    if ("com.elranex.datatype.Real".equals(av.getType()))
                        sb.append(NumberUtils.doubleToString(av.getValueObj(indices).getAsReal()));
                    else
                        sb.append(av.getValueObj(indices).getAsString());
                }
            } else {
                // non-final dimension, iterate over dimensions on this level
                for (int d = 0; d < av.getDimSize1(placeHolder + 1); ++d) {
                    if (d > 0)
                        sb.append(", ");
                    if (sb.length() > MAX_VALUE_SIZE) {
                            sb.append("...");
                            break;
                    }
                    // The trailing indices are zeroed before recursing so each sub-vector starts
                    // at element 0 rather than where the previous one stopped.
                    indices[placeHolder] = d;
                    // make sure the indices beyond are 0, don't expose indices from previous loop
                    for (int i = placeHolder + 1; i < indices.length; ++i) {
                        indices[i] = 0;
                    }
                    // recurse
                    formatArray(sb, av, indices, placeHolder+1);
                }
            }
            sb.append(" ]");
        }

    /**
     * Rebuilds the center panel for the current compact or expanded mode.
     */
    protected void configureUI() {
    	// Rebuilds the centre for the current mode. The selected variable is taken from the view
    	// being left and handed to the new one, and the old view is emptied. The single text
    	// scroll pane is reused, so text, caret and styles survive the switch. In loop mode the
    	// preferred size and window packing are left alone.
    	allowExceptionalCheckBox.setSelected(calc.isAllowExceptionalValue());
        centerPanel.removeAll();
        moreButton.setSelected(isExpanded());
        VariableReference selectedVariable = null;
        if (isExpanded()) {
            if (compactParmChooser != null) {
                selectedVariable = compactParmChooser.getSelectedVariable();
                compactParmChooser.setVariableList(Collections.<Variable>emptyList());
            }
            // In this branch createExpandedButtonBar runs before expandedParmPanel is used below,
            // so the panel is never null there.
            expandedSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, createTextScrollPane(), createExpandedButtonBar());
            // A weight of 1.0 gives all extra height to the text area, keeping the button bar at
            // its preferred height.
            expandedSplitPane.setResizeWeight(1.0);
            // Keeps a minimum slice of text visible when the divider is dragged down.
            expandedSplitPane.getTopComponent().setMinimumSize(new Dimension(50, 45));
            centerPanel.add(expandedSplitPane, BorderLayout.CENTER);
            if (!this.isLoopMode) {
                setPreferredSize(expandedPreferredSize);
            }
            // Restores a divider position saved earlier or read from a config string.
            if (expandedSplitPaneLocation > 0)
                expandedSplitPane.setDividerLocation(expandedSplitPaneLocation);
            expandedParmPanel.setParameters(calc.getVariables());
            expandedParmPanel.setSelectedVariable(selectedVariable);
        } else {
            if (expandedParmPanel != null) {
                selectedVariable  = expandedParmPanel.getSelectedVariable();
                expandedParmPanel.setParameters(Collections.<Variable>emptyList());
            }
            centerPanel.add(createTextScrollPane(), BorderLayout.CENTER);
            centerPanel.add(createCompactButtonBar(), BorderLayout.SOUTH);
            if (!this.isLoopMode) {
                setPreferredSize(compactPreferredSize);
            }
            // The chooser receives a copy of calc's variables, which leaves calc's own collection
            // alone.
            compactParmChooser.setVariableList(new ArrayList<Variable>(calc.getVariables()));
            compactParmChooser.clearSelection();
            compactParmChooser.setSelectedVariable(selectedVariable);
        }
        if (!this.isLoopMode) {
            // Packs the enclosing window so it fits the new set of components.
            Component root = SwingUtilities.getRoot(this);
            if (root instanceof Window)
                ((Window) root).pack();      // size dlg for new set of components
        }
        centerPanel.validate();
        centerPanel.repaint();
    }


    /**
     * Built only once and reused by both modes. It also creates the document listener, styles,
     * popup hooks and comment shortcut.
     */
    private JScrollPane createTextScrollPane() {
        if (textScrollPane == null) {
            textPane = new JTextPane() {
                // Looks up the character under the mouse and reads the TOOL_TIP attribute of its
                // style. Strings are shown as they are. Errors get an "Error:" prefix. Variables
                // show their current value. Functions show their name and, for AbstractFunction,
                // their description.
                public String getToolTipText(final MouseEvent event) {
                    Object tipObj = null;
                    Element ele = doc.getCharacterElement(textPane.viewToModel(event.getPoint()));
                    if (ele != null) {
                        tipObj = ele.getAttributes().getAttribute(TOOL_TIP);
                        if (tipObj != null) {
                            if (tipObj instanceof String) {
                                return (String) tipObj;
                            } else if (tipObj instanceof CalcException) {
                                return ResMgr.getMessage(CLASS, 93623, "Error: {0}", ((CalcException) tipObj).getMessage());
                            } else if (tipObj instanceof Variable) {
                                final Variable var = (Variable) tipObj;
                                try {
                                    String val = variableToString(var);
                                    return ResMgr.getMessage(CLASS, 96051, "Parameter {0} = {1}", var.getName(), val);
                                } catch (VariableException ce) {
                                    // If the value cannot be formatted, the variable's toString is
                                    // shown instead.
                                    return var.toString();
                                }
                            } else if (tipObj instanceof AbstractFunction) {
                               AbstractFunction f = (AbstractFunction) tipObj;
                               return ResMgr.getMessage(CLASS, 39400, "Function {0} - {1}", f.getName(), f.getDescription());
                            } else if (tipObj instanceof Function) {
                                return ResMgr.getMessage(CLASS, 69124, "Function {0}", ((Function) tipObj).getName());
                            }
                        }
                    }
                    return super.getToolTipText(event);
                }
            };
            textPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            textPane.setPreferredSize(new Dimension(400, 200));
            textPane.setEditable(true);
            // Uses the fixed-width font registered in UIManager under this key.
            textPane.setFont(UIManager.getFont("ESIFont.fixed"));
            textPane.setOpaque(true);
            doc = textPane.getStyledDocument();
            // Newline is the document's line separator.
            doc.putProperty(DefaultEditorKit.EndOfLineStringProperty, "\n");
            doc.addDocumentListener(new DocumentListener() {
            // Attribute changes from highlighting arrive as changedUpdate. Ignoring them stops
            // restyling from triggering another highlight.
            public void changedUpdate(DocumentEvent e) {}
            public void insertUpdate(DocumentEvent e) { doDocumentEvent(e); }
            public void removeUpdate(DocumentEvent e) { doDocumentEvent(e); }});
            // Styles are added to doc, so they can only be created after doc is assigned.
            createStyles();
            // The popup trigger arrives on press, release or click depending on the platform, so
            // all three are checked.
            textPane.addMouseListener(new MouseAdapter() {
            public void mouseClicked(final MouseEvent e) { maybeShowTextPopup(e); }
            public void mousePressed(final MouseEvent e) { maybeShowTextPopup(e); }
            public void mouseReleased(final MouseEvent e) { maybeShowTextPopup(e); }});
            textPane.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // Ctrl+/ toggles "//" comments and Ctrl with the '#' character toggles "#"
                // comments on the selected lines.
                if ((e.getKeyCode() == KeyEvent.VK_SLASH || e.getKeyChar() == '#') &&
                    e.isControlDown()) {
                    String s = "//";
                    if (e.getKeyChar() == '#')
                        s = "#";
                    addBlockComment(s);
                }
            }});
            // Registration makes ToolTipManager query the overridden getToolTipText, since the
            // pane has no tooltip text of its own.
            ToolTipManager.sharedInstance().registerComponent(textPane);
            // No horizontal scroll bar, so long lines wrap at the viewport width.
            textScrollPane = new JScrollPane(textPane,
                                             ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                                             ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        }
        return textScrollPane;
    }

    /**
     * Toggles the prefix s on every line from the selection start up to the selection end. The
     * first line decides the direction: if it lacks s, s is added to every line that lacks it, and
     * otherwise s is removed from every line that has it. Example: with "a\nb" selected and s
     * "//", the result is "//a\n//b".
     */
    void addBlockComment(String s) {
        int newLineAdded = 0;
        int start = textPane.getSelectionStart();
        int end = textPane.getSelectionEnd();
        boolean addComments;
        try {
            // ensure last line has a newline - if not, we can't comment it out
            doc.insertString(doc.getLength(), "\n", null);
            // Set only after the temporary newline is really inserted, so finally removes it only
            // in that case.
            newLineAdded = 1;
            Element para = doc.getParagraphElement(start);
            int lineStart = para.getStartOffset();
            // Compares the first s.length() characters of the first line with the prefix.
            addComments = !textPane.getText(lineStart, s.length()).equals(s);
            do {
                lineStart = para.getStartOffset();
                if (!textPane.getText(lineStart, s.length()).equals(s)) {   // not restoring a comment, adding a comment
                    if (addComments) {
                        textPane.setSelectionStart(lineStart);
                        textPane.setSelectionEnd(lineStart);
                        textPane.replaceSelection(s);
                        // Each insertion shifts the rest of the text, so end moves with it and the
                        // loop bound keeps tracking the original selection.
                        end += s.length();
                    }
                } else {
                    if (!addComments) {
                        textPane.setSelectionStart(lineStart);
                        textPane.setSelectionEnd(lineStart + s.length());
                        textPane.replaceSelection("");
                        // Each removal shifts the text back by the prefix length.
                        end -= s.length();
                    }
                }
                // Looks up the paragraph containing the offset one past the current paragraph's
                // end offset.
                para = doc.getParagraphElement(para.getEndOffset() + 1);
            } while (para != null && para.getStartOffset() < end);
        } catch (BadLocationException ex) {
            // should never occur - ghost paragraph at end is handled by newLineAdded
        } finally {
            if (newLineAdded != 0) {
                try {
                    // Removes the temporary final newline. All edits happen at line starts before
                    // it, so it is still the last character.
                    doc.remove(doc.getLength()-1, 1);
                } catch (BadLocationException ex) {
                    // don't worry if it can't be reverted
                }
            }
        }
    }

    /**
     * Builds the popup on first use. Cut and copy are enabled only with a non-empty selection, and
     * paste only when the system clipboard offers text.
     */
    protected void maybeShowTextPopup(final MouseEvent e) {
        if (!e.isPopupTrigger()) return;

        if (textPopup == null) {
            ImageIcon cutIcon = IconMgr.getIcon(CLASS, "/com/elranex/sdk/resources/cut.gif");
            ImageIcon copyIcon = IconMgr.getIcon(CLASS, "/com/elranex/sdk/resources/copy.gif");
            ImageIcon pasteIcon = IconMgr.getIcon(CLASS, "/com/elranex/sdk/resources/paste.gif");
            cutMenuItem = new JMenuItem(ResMgr.getMessage(CLASS, 36493, "Cut"), cutIcon);
            cutMenuItem.addActionListener(popupActionListener);
            cutMenuItem.setActionCommand("cut");
            cutMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
            copyMenuItem = new JMenuItem(ResMgr.getMessage(CLASS, 63510, "Copy"), copyIcon);
            copyMenuItem.addActionListener(popupActionListener);
            copyMenuItem.setActionCommand("copy");
            copyMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
            pasteMenuItem = new JMenuItem(ResMgr.getMessage(CLASS, 52204, "Paste"), pasteIcon);
            pasteMenuItem.addActionListener(popupActionListener);
            pasteMenuItem.setActionCommand("paste");
            pasteMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
            commentSlashMenuItem = new JMenuItem(ResMgr.getMessage(CLASS, 2280, "Toggle // comment"));
            commentSlashMenuItem.addActionListener(popupActionListener);
            commentSlashMenuItem.setActionCommand("//");
            commentSlashMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, InputEvent.CTRL_MASK));
            commentPoundMenuItem = new JMenuItem(ResMgr.getMessage(CLASS, 81266, "Toggle # comment"));
            commentPoundMenuItem.addActionListener(popupActionListener);
            commentPoundMenuItem.setActionCommand("#");
            commentPoundMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_NUMBER_SIGN, InputEvent.CTRL_MASK));
            textPopup = new JPopupMenu();
            textPopup.add(cutMenuItem);
            textPopup.add(copyMenuItem);
            textPopup.add(pasteMenuItem);
            textPopup.add(commentSlashMenuItem);
            textPopup.add(commentPoundMenuItem);
        }
        boolean isSelection = textPane.getSelectionStart() != textPane.getSelectionEnd();
        // Queries the system clipboard every time the popup opens, so paste reflects the current
        // clipboard contents.
        boolean isContent = Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(DataFlavor.stringFlavor);
        cutMenuItem.setEnabled(isSelection);
        copyMenuItem.setEnabled(isSelection);
        pasteMenuItem.setEnabled(isContent);

        textPopup.show(e.getComponent(), e.getX(), e.getY());
    }

    /**
     * Dispatches on the action command. The comment commands are the prefixes themselves, so they
     * are passed straight to addBlockComment.
     */
    private ActionListener popupActionListener = new ActionListener() {
        public void actionPerformed(final ActionEvent event) {
            String cmd = event.getActionCommand();
            if (cmd.equals("cut")) textPane.cut();
            else if (cmd.equals("copy")) textPane.copy();
            else if (cmd.equals("paste")) textPane.paste();
            else if (cmd.equals("#") || cmd.equals("//")) {
                addBlockComment(cmd);
            }
        }};
	/**
	 * When true, configureUI leaves the preferred size and enclosing window untouched. setLoopMode
	 * also flips moreButton.
	 */
	private boolean isLoopMode;


    /**
     * Keeps calc's text current on every insert or remove, so calc matches the pane between
     * highlight passes. Programmatic loads skip this through suppressDocEvents.
     */
    protected void doDocumentEvent(final DocumentEvent event) {
        if (suppressDocEvents)
            return;
        calc.setText(textPane.getText());
        if (!suppressTimerFire)
            highlightTimer.restart();
    }

    /**
     * Built once and cached. Building it also fills the operator and function menus, which is why
     * setText rebuilds those menus only after the bar exists.
     */
    private JPanel createCompactButtonBar() {
        if (compactButtonBar != null) return compactButtonBar;

        // Compact buttons:
        compactButtonBar = new JPanel(new BorderLayout());
        JPanel panUp = new JPanel(new FlowLayout());
        JPanel panDown = new JPanel(new FlowLayout());
        JButton calcButton = new JButton(ResMgr.getMessage(CLASS, 39101, "Calculate"));
        calcButton.addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
            evaluate();
        }});

        final JButton addButton = new JButton(addIcon);
        // Every list change except a removal is treated as a variable the user added.
        compactParmChooser.addVariableListListener(new VariableListListener() {
            public void variableListChanged(VariableListEvent event) {
                if (event.getEventType() != VariableListEvent.VARIABLE_REMOVED) {
                    doVariableAdded(event.getVariable());
                }
            }});
        compactParmChooser.addVariableSelectionListener(new VariableSelectionListener() {
            public void variableSelectionChanged(VariableSelectionEvent event) {
                // The add button is enabled only while a variable is selected.
                addButton.setEnabled(event.getVariable() != null);
            }});
        compactParmChooser.setPromptOnEnter(true);
        compactParmChooser.getVariableBean().setViewOptionsPreferenceKey("com.elranex.component.Calculator");
        compactParmChooser.getVariableBean().setViewOptionsEnable(true);
        compactParmChooser.getVariableBean().enableContextMenu(true);
        compactParmChooser.setViewOptionsEnable(true);
        if (owner != null)
            try {
                compactParmChooser.getVariableBean().setActiveParameterComponent(owner.getName());
                compactParmChooser.getVariableBean().setViewOptionComponent(owner);
            } catch (DtModelException ex) {
                // not fatal
            }
        compactParmChooser.setMinWidth(200);

        compactParmChooser.showAddButton( isCreateVariables );
        compactParmChooser.showNewButton( isCreateVariables );
        compactParmChooser.showEditButton( isCreateVariables );
        final VariableBeanFilter vf = new VariableBeanFilter();
        // File-typed variables are hidden from the chooser, and empty aggregates are still shown.
        vf.setDisAllowedTypes(new String[] { "com.elranex.datatype.File" });
        vf.setShowEmptyAggregates( true );
        compactParmChooser.getVariableBean().setVariableFilter(vf);
        compactParmChooser.getVariableBean().setVariableSelector(new VariableReferenceSelector() {
            // Containers can never be picked. An array variable is rejected only when the
            // reference is a slice, and everything else can be picked.
            public boolean isSelectable(final VariableContainer vc) { return false; }
            public boolean isSelectable(final VariableReference vr, final VariableContainer vc) {
                if (vr.getVariable() instanceof ArrayVariable) {
                    if (vr.isSlice())
                        return false;
                    else
                        return true;
                }
                return true;
            }});
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                // Inserts the selected variable's name at the caret.
                insertParameter(compactParmChooser.getSelectedVariable());
            }});
        addButton.setToolTipText(ResMgr.getMessage(CLASS, 776, "Add parameter to calculation"));
        addButton.setEnabled(false);

        // "Operators" popup button
        opButton.addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent event){
            opMenu.show(opButton, 0, opButton.getHeight());
        }});
        opButton.setToolTipText(ResMgr.getMessage(CLASS, 13635, "Add an operator to the calculation"));
        opButton.setHorizontalTextPosition(SwingConstants.LEADING);
        opMenuInit();

        // "Functions" popup button
        funcButton.addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent event){
            funcMenu.show(funcButton, 0, funcButton.getHeight());
        }});
        funcButton.setToolTipText(ResMgr.getMessage(CLASS, 27425, "Add a function to the calculation"));
        funcButton.setHorizontalTextPosition(SwingConstants.LEADING);
        funcMenuInit();

        // make n buttons line up
        Insets ins = new Insets(1, 5, 1, 5);
        calcButton.setMargin(ins);
        opButton.setMargin(ins);
        funcButton.setMargin(ins);
        moreButton.setMargin(ins);
        compactParmChooser.setBorder( BorderFactory.createEmptyBorder( 5, 0, 5, 0 ) );
        // ensure consistent button size:
        Dimension opB = opButton.getPreferredSize();
        Dimension fnB = funcButton.getPreferredSize();
        Dimension addB = addButton.getPreferredSize();
        Dimension cB = calcButton.getPreferredSize();
        Dimension d = new Dimension(Math.max(opB.width, fnB.width),
            Math.max(addB.height, Math.max(opB.height, Math.max(fnB.height, cB.height))));
        opButton.setPreferredSize(d);
        funcButton.setPreferredSize(d);
        calcButton.setPreferredSize(new Dimension(cB.width, d.height));
        compactParmChooser.setPreferredSize(new Dimension(200, d.height));
        compactParmChooser.setMinimumSize(new Dimension(50, d.height));

        // Layout: the Calculate button and label on the left, the chooser stretching in the
        // centre, and the add, operator and function buttons on the right.
        panUp.add(calcButton);
        panUp.add(new JLabel(ResMgr.getMessage(CLASS, 53215, "Parameter: ")));

        compactButtonBar.add(panUp, BorderLayout.WEST);
        compactButtonBar.add(compactParmChooser, BorderLayout.CENTER);

        panDown.add(addButton);
        panDown.add(opButton);
        panDown.add(funcButton);
        compactButtonBar.add(panDown, BorderLayout.EAST);

        return compactButtonBar;
    }

    /**
     * Registers the chosen variable's root in calc and shows it in the current view. The exact
     * reference the user picked, which may be a member, is remembered for getInUseParameters.
     * Calls made while informVarChange is pushing a variable are ignored. A DtModelException is
     * rethrown as an Error.
     */
    protected void doVariableAdded(final VariableReference ref) {
        if (flagSuppressDoVariableAdded)
            return;
        try {
            Variable var = ref.getRootVariable();
            calc.setVariable(var);
            informVarChange(var, null);
            manuallyCreatedParameters.add(ref.getVariable());
        } catch (DtModelException ex) {
            // should never occur
            throw new Error("Internal error in FIPER API", ex);
        }
    }

    /**
     * Each item's action command is the exact text to insert, which actionPerformed passes to
     * insert. Plugins that have no operators or fail to load are skipped. The import item is
     * always added last.
     */
    private void opMenuInit() {
        opMenu.removeAll();
        newItem(opMenu, ResMgr.getMessage(CLASS, 46332, "=  Assignment"), "=");
        JMenu arithMenu = newCategory(opMenu, ResMgr.getMessage(CLASS, 25406, "Arithmetic"));
        newItem(arithMenu, ResMgr.getMessage(CLASS, 2759, "+  Add"), "+");
        newItem(arithMenu, ResMgr.getMessage(CLASS, 7845, "-  Subtract"), "-");
        newItem(arithMenu, ResMgr.getMessage(CLASS, 10400, "*  Multiply"), "*");
        newItem(arithMenu, ResMgr.getMessage(CLASS, 55242, "/  Divide"), "/");
        newItem(arithMenu, ResMgr.getMessage(CLASS, 77920, "%  Modulus"), "%");
        newItem(arithMenu, ResMgr.getMessage(CLASS, 48057, "^  Exponentiation"), "^");
        JMenu compMenu = newCategory(opMenu, ResMgr.getMessage(CLASS, 76239, "Comparison"));
        newItem(compMenu, ResMgr.getMessage(CLASS, 55165, "==  Equals"), "==");
        newItem(compMenu, ResMgr.getMessage(CLASS, 76737, "!=  Not Equals"), "!=");
        newItem(compMenu, ResMgr.getMessage(CLASS, 60815, "<   Less Than"), "<");
        newItem(compMenu, ResMgr.getMessage(CLASS, 54326, "<=  Less Than or Equals"), "<=");
        newItem(compMenu, ResMgr.getMessage(CLASS, 49515, ">   Greater Than"), "> ");

        newItem(compMenu, ResMgr.getMessage(CLASS, 41952, ">=  Greater Than or Equals"), ">=");
        JMenu logiMenu = newCategory(opMenu, ResMgr.getMessage(CLASS, 75871, "Logical"));
        newItem(logiMenu, ResMgr.getMessage(CLASS, 43583, "&&  And"), "&&");
        newItem(logiMenu, ResMgr.getMessage(CLASS, 93294, "||  Or"), "||");
        newItem(logiMenu, ResMgr.getMessage(CLASS, 74967, "!   Not"), "!");
        for (MetaModel mm : pluginMMs) {
            try {
                // The plugin's runtime instance supplies its operators, and they are listed under
                // its display name.
                CalculationPlugin inst = (CalculationPlugin) mm.getRuntimeClassInstance(CalculationPlugin.class);
                final Collection<Operator> ops = inst.getOperators();
                if (ops == null || ops.size() <= 0)
                    continue;
                JMenu submenu = newCategory(opMenu, mm.getDisplayName());
                for (Operator op : ops) {
                    newItem(submenu, op.getMenuForm(), op.getSymbol());
                }
            } catch (MetaModelException e) {
                // just skip it - deemed non fatal
            }
        }
        final JMenuItem mi = new JMenuItem(IMPORT_BUTTON_TEXT);
        mi.addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent event) {
            doOpenPluginDialog();
        }});
        opMenu.add(mi);
    }

    /**
     * Built-in function groups come first, using each function's prototype as the inserted text.
     * Plugin functions follow in one submenu per plugin, and plugins without functions or that
     * fail to load are skipped.
     */
    private void funcMenuInit() {
        funcMenu.removeAll();

        for (FunctionInfo.GroupInfo gr : FunctionInfo.getAllFunctions()) {
            JMenu submenu = newCategory(funcMenu, gr.groupName);
            for (FunctionInfo fn : gr.functions) {
                newItem(submenu, fn.desc, fn.prototype);
            }
        }

        for (MetaModel mm : pluginMMs) {
            try {
                CalculationPlugin inst = (CalculationPlugin) mm.getRuntimeClassInstance(CalculationPlugin.class);
                final Collection<Function> funcs = inst.getFunctions();
                if (funcs == null || funcs.size() <= 0)
                    continue;
                JMenu submenu = newCategory(funcMenu, mm.getDisplayName());
                for (Function fn : funcs) {
                    if (fn instanceof AbstractFunction) {
                        AbstractFunction fn2 = (AbstractFunction) fn;
                        // AbstractFunction entries insert name plus prototype. Other functions
                        // insert name plus "( )", and insert uses that "( " to place the caret
                        // inside the parentheses.
                        newItem(submenu, fn2.getMenuForm(), fn2.getName() + fn2.getPrototype());
                    } else
                        newItem(submenu, fn.getName(), fn.getName() + "( )");
                }
            } catch (MetaModelException e) {
                // just skip it - deemed non fatal
            }
        }

        final JMenuItem mi = new JMenuItem(IMPORT_BUTTON_TEXT);
        mi.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                doOpenPluginDialog();
            }});
        funcMenu.add(mi);
    }

    /**
     * Adds a submenu to the given menu or popup and returns it so items can be added under it.
     */
    private JMenu newCategory(final JComponent pm, final String sLabel) {
        JMenu item = new JMenu(sLabel);
        pm.add(item);
        return item;
    }

    /**
     * The editor itself is the listener, so choosing the item inserts sCmd at the caret.
     */
    private void newItem(final JComponent pm, final String sLabel, final String sCmd) {
        JMenuItem item = new JMenuItem(sLabel);
        item.setActionCommand(sCmd);
        item.addActionListener(this);
        pm.add(item);
    }

    /** Provides the ActionListener functionality for the pop-up
     * menu items.
     */
    public void actionPerformed(final ActionEvent e) {
        // Inserts the chosen menu item's action command at the caret.
        insert(e.getActionCommand());
    }

    /**
     * Inserts the name of the given parameter at the caret.
     */
    protected void insertParameter(final VariableReference ref) {
        // A null reference is ignored. A failure to get the name is rethrown as an Error.
        if (ref == null)
            return;
        String var = null;
        try {
            var = ref.getFullPathName();
        } catch (IException ce) {
            throw new Error("Unable to get name of Parameter: " + ce.getMessage(), ce);
        }
        // A subscripted name is split so that only the base name is quoted. The subscript gets a
        // space after each comma. Example: "m[1,2]" inserts quoteVarname("m") followed by "[1,
        // 2]".
        final int nsub = var.indexOf('[');
        if (nsub >= 0) {
            // [ ] is used for subscripting
            String arname = var.substring(0, nsub);
            String subs = var.substring(nsub);
            insert(Calculation.quoteVarname(arname));
            if (subs.indexOf(',') >= 0)
                subs = subs.replaceAll(",", ", ");
            insert(subs);
        } else {
            insert(Calculation.quoteVarname(var));
        }
    }

    protected void insert(final String var) {
        // The caret position is read before the selection is replaced. If the text contains "( ",
        // the caret is then placed just after "(". Example: inserting "sqrt( )" at 10 gives opPt
        // 4, so the caret goes to 15, between the parentheses.
        final int insertionPt = textPane.getCaret().getDot();
        textPane.replaceSelection(var);
        // put the focus on the argument or parenthesis in the insertion var:
        int opPt = var.indexOf("( ");
        if (opPt >= 0)
            textPane.setCaretPosition(insertionPt + opPt + 1);
        textPane.requestFocus();
    }

    protected void clearText() {
        // Goes through the document listener, so calc's text is cleared as well.
        textPane.setText("");
    }

    /**
     * Built once. It holds the exceptional-values checkbox, the read-only message field, the
     * details button and the mode toggle.
     */
    private JComponent createStatusBar() {
        if (statusPanel == null) {
            statusText = new JTextField();
            statusText.setEditable(false);
            statusText.setOpaque(true);
            statusText.setText(" ");
            statusText.setBackground(Color.WHITE);
            statusText.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK), BorderFactory.createEmptyBorder(1, 5, 1, 5)));
            allowExceptionalCheckBox = new JCheckBox(ResMgr.getMessage(CLASS, 5199, "Allow exceptional values (NaN, Infinity)"));
            allowExceptionalCheckBox.setToolTipText(ResMgr.getMessage(CLASS, 13211, "When checked, expressions are allowed to return IEEE Floating Point Exceptional values (Infinity, NaN).\nWhen not checked (the default), exceptional values cause an immediate error."));
            allowExceptionalCheckBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // Stores the flag in calc, then reloads calc's text through setText so the
                    // pane, checkbox and highlighting are refreshed with the new setting.
                    calc.setAllowExceptionalValue(allowExceptionalCheckBox.isSelected());
                    setText(calc.getText());
                }});
            statusDialogButton = new JButton(ResMgr.getMessage(CLASS, 15979, "..."));
            statusDialogButton.setMargin(new Insets(1, 5, 1, 5));
            statusDialogButton.setToolTipText(ResMgr.getMessage(CLASS, 79186, "Show message details"));
            // Disabled until setMessages publishes a message list.
            statusDialogButton.setEnabled(false);
            statusDialogButton.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent e) {
                doOpenStatusDialog();
            }});
            moreButton = new MoreLessButton( 1 );
            moreButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Switches mode to match the toggle, saving the current size first.
                setExpanded(moreButton.isSelected());
            }});
            moreButton.setToolTipText(ResMgr.getMessage(CLASS, 78496, "Switch between collapsed and expanded mode of the editor."));
            statusPanel = new JPanel(new BorderLayout());
            statusPanel.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
            statusPanel.add(allowExceptionalCheckBox, BorderLayout.NORTH);
            statusPanel.add(statusText, BorderLayout.CENTER);
            final JPanel rightPanel = new JPanel(new BorderLayout());
            rightPanel.add(statusDialogButton, BorderLayout.WEST);
            rightPanel.add(moreButton, BorderLayout.EAST);
            rightPanel.setBorder(null);
            statusPanel.add(rightPanel, BorderLayout.EAST);
        }
        return (statusPanel);
    }

    /**
     * Creates a non-modal dialog on first use. Selecting a message jumps to its text range once
     * the selection settles. The dialog opens 5 pixels to the right of the editor's window and is
     * moved fully onto the screen. The editor must be inside a window.
     */
    protected void doOpenStatusDialog() {
        if (statusDialog == null) {
            statusDialog = Utility.createDialog(JDialog.class, this, false);
            statusDialog.setTitle(ResMgr.getMessage(CLASS, 84916, "Calculation Messages"));
            statusDialog.setSize(300, 250);
            final JScrollPane sp = new JScrollPane();
            statusList = new JList(statusModel);
            statusList.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            statusList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            statusList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {    // message selected
                if (!e.getValueIsAdjusting())
                    doMessageSelected(statusList.getSelectedValue());
            }});
            statusList.setCellRenderer(new DefaultListCellRenderer() {

            public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
                // Rows show the message text on a pink background for errors. Warnings are
                // coloured by severity: 0 white, 1 yellow, 64 pink, any other value white.
                // Selected rows keep the list's selection colours.
                Component r = super.getListCellRendererComponent(list, ((CalcException) value).getMessage(), index, isSelected, cellHasFocus);
                Color bg = Color.pink;
                if (value instanceof CalcWarning) {
                    switch (((CalcWarning) value).getSeverity()) {
                    case 0:
                        bg = Color.WHITE;
                        break;
                    case 1:
                        bg = Color.YELLOW;
                        break;
                    case 64:
                        bg = Color.PINK;
                        break;
                    default:
                        bg = Color.WHITE;
                    }
                }
                if (!isSelected)
                    r.setBackground(bg);
                return r;
            }});
            sp.getViewport().add(statusList);

            // Closing only disposes the dialog. The field keeps it, so the next open shows the
            // same dialog again.
            statusDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            statusDialog.getContentPane().setLayout(new BorderLayout());
            statusDialog.getContentPane().add(sp, BorderLayout.CENTER);
            final JPanel southPanel = new JPanel();
            final JButton okButton = new JButton(ResMgr.getMessage(CLASS, 42250, "Ok"));
            okButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                statusDialog.dispose();
            }});
            southPanel.add(okButton);
            statusDialog.getContentPane().add(southPanel, BorderLayout.SOUTH);
        }
        Component root = SwingUtilities.getWindowAncestor(CalculationEditor.this);
        final int rX = root.getX() + root.getWidth() + 5;
        final int rY = root.getY();
        statusDialog.setLocation(rX, rY);
        Utility.moveOnScreen(statusDialog);
        statusDialog.setVisible(true);
    }

    protected void doOpenPluginDialog() {
        if (importChooser == null) {
            // Created once and bound to calc.
            importChooser = new CalcPluginChooser(calc);
        }
        importChooser.showDialog(this);
        // The chooser works on calc, so its text and plugin list are reloaded into the pane and
        // menus, and another highlight is scheduled.
        setText(calc.getText());
        highlightTimer.restart();
    }

    protected void doMessageSelected(final Object selection) {
        if (selection == null)
            return;
        final CalcException msg = (CalcException) selection;
        // Messages with an end of 0 have no text range and are ignored. Otherwise the range is
        // selected and scrolled into view.
        if (msg.getEnd() > 0) {
            textPane.select(msg.getStart(), msg.getEnd());
            try {
                Rectangle r2d = textPane.modelToView(msg.getStart());
                textPane.scrollRectToVisible(r2d);
            } catch (BadLocationException ble) {
                // shouldn't happen
            }
            textPane.requestFocus();
        }
    }

    /**
     * Read-only list model over an array that is replaced wholesale. Each replacement reports one
     * contents-changed interval from 0 to Integer.MAX_VALUE, which tells the list that every row
     * may have changed.
     */
    static class ArrayListModel extends AbstractListModel {
        private CalcException[] msgs = new CalcException[0];
        public void setMsgs(final CalcException[] msgs) {
            this.msgs = msgs;
            fireContentsChanged(this, 0, Integer.MAX_VALUE);
        }
        public Object getElementAt(final int index) {
            return msgs[index];
        }
        public int getSize() {
            return msgs.length;
        }
    }

    /**
     * Sets the text and colour: NOTICE white, WARNING yellow, ERROR pink, and white for unknown
     * levels. It always disables the details button, so callers that publish a message list must
     * call setMessages afterwards.
     */
    protected void setMessage(final String s, final int level) {
        statusText.setText(s);
        Color errorColor;
        switch (level) {
        case NOTICE: errorColor = Color.WHITE; break;
        case WARNING: errorColor = Color.YELLOW; break;
        case ERROR: errorColor = Color.PINK; break;
        default: errorColor = Color.white; break;
        }
        statusText.setBackground(errorColor);
        statusDialogButton.setEnabled(false);
    }

    /**
     * Every style derives from the document's default style except the unknown-variable style,
     * which derives from the variable style and adds an underline. Each style carries a generic
     * TOOL_TIP text, which per-token styles override with a specific object.
     */
    private void createStyles() {
        styleDefault = doc.getStyle(StyleContext.DEFAULT_STYLE);
        styleComment = doc.addStyle("comment", styleDefault);
        StyleConstants.setForeground(styleComment, Color.GREEN.darker().darker());
        styleComment.addAttribute(TOOL_TIP, ResMgr.getMessage(CLASS, 44810, "Comment"));
        styleImport = doc.addStyle("import", styleDefault);
        StyleConstants.setForeground(styleImport, Color.GREEN.darker().darker().darker());
        StyleConstants.setItalic(styleImport, true);
        styleImport.addAttribute(TOOL_TIP, ResMgr.getMessage(CLASS, 28442, "import function plug-in"));
        styleOption = doc.addStyle("option", styleDefault);
        StyleConstants.setForeground(styleOption, Color.GREEN.darker().darker().darker());
        StyleConstants.setItalic(styleOption, true);
        styleOption.addAttribute(TOOL_TIP, ResMgr.getMessage(CLASS, 71858, "option setting"));
        styleString = doc.addStyle("string", styleDefault);
        StyleConstants.setForeground(styleString, Color.RED);
        styleString.addAttribute(TOOL_TIP, ResMgr.getMessage(CLASS, 84251, "String constant"));
        styleVar = doc.addStyle("var", styleDefault);
        StyleConstants.setForeground(styleVar, Color.BLUE);
        styleVar.addAttribute(TOOL_TIP, ResMgr.getMessage(CLASS, 1418, "Defined Variable"));
        styleVarUndef = doc.addStyle("undef", styleVar);
        StyleConstants.setForeground(styleVarUndef, Color.BLUE);
        StyleConstants.setUnderline(styleVarUndef, true);
        styleVarUndef.addAttribute(TOOL_TIP, ResMgr.getMessage(CLASS, 8239, "Unknown Variable - will be defined when you press 'Calculate'."));
        styleFunc = doc.addStyle("func", styleDefault);
        StyleConstants.setForeground(styleFunc, Color.BLACK);
        styleFunc.addAttribute(TOOL_TIP, ResMgr.getMessage(CLASS, 77527, "Function"));
        styleNumber = doc.addStyle("number", styleDefault);
        StyleConstants.setForeground(styleNumber, Color.RED);
        styleNumber.addAttribute(TOOL_TIP, ResMgr.getMessage(CLASS, 74309, "Numeric constant"));
        styleError = doc.addStyle("error", styleDefault);
        StyleConstants.setBackground(styleError, Color.PINK);
        styleError.addAttribute(TOOL_TIP, ResMgr.getMessage(CLASS, 36032, "Error"));
    }

    /**
     * Built once, with the parameter list, operator buttons and function panel in three columns.
     * The two lists share extra width equally, and the button column keeps its preferred size,
     * anchored at the top.
     */
    private JPanel createExpandedButtonBar() {
        if (expandedButtonBar == null) {
            expandedButtonBar = new JPanel(new GridBagLayout());
            // Gets the owner filter here if setOwner was called before the panel existed.
            expandedParmPanel = new ParameterListPane(CalculationEditor.this);
            if (owner != null)
                expandedParmPanel.setComponent(owner);
            ButtonPanel buttonPanel = new ButtonPanel(CalculationEditor.this);
            funcPanel = new FunctionPanel(CalculationEditor.this);
            final Insets insets = new Insets(1, 1, 1, 1);
            expandedButtonBar.add(expandedParmPanel, new GridBagConstraints(0, 0, 1, 1, 0.5, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 0, 0));
            expandedButtonBar.add(buttonPanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, insets, 0, 0));
            expandedButtonBar.add(funcPanel, new GridBagConstraints(2, 0, 1, 1, 0.5, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 0, 0));
        }
        return expandedButtonBar;
    }

    /**
     * Does nothing before the panel has been laid out and has a positive size. Otherwise it stores
     * the size for the current mode, and in expanded mode also the divider position.
     */
    protected void saveDimensions() {
        Dimension curSize = getSize();
        if (curSize == null || curSize.width <= 0 || curSize.height <= 0)
            return;

        if (isExpanded()) {
            expandedPreferredSize = curSize;
            expandedSplitPaneLocation = expandedSplitPane.getDividerLocation();
        } else {
            compactPreferredSize = curSize;
        }
    }

    /** Reports the parameters which are used in the calculation, together with
     * parameters added manually through the parameter chooser.
     *
     * @return a list of parameters which are used by the calculation.
     */
    public Collection<Variable> getInUseParameters() {
        // With no manually added parameters, calc's collection is returned directly. Otherwise
        // calc's parameters are added into manuallyCreatedParameters and that same set is
        // returned, so the added entries stay in it until init clears it.
        Collection<Variable> rv = calc.getInUseParameters();
        if (manuallyCreatedParameters.isEmpty())
            return rv;
        manuallyCreatedParameters.addAll(rv);
        return manuallyCreatedParameters;
    }

    /**
     * In loop mode the preferred size and window packing are left alone, and the mode toggle is
     * drawn upside down.
     */
    public void setLoopMode(boolean isLoop) {
		this.isLoopMode = isLoop;
		moreButton.setUpsideDown( isLoop );
	}

    /**
     * Stand-alone launcher. A leading "-e" selects expression mode, and the next argument replaces
     * the sample text. It sets up the look and feel and a stand-alone logon before building the
     * model, its editor and a CalculationField in a frame. Any Throwable is printed.
     */
    public static void main(String[] args) {
        try {
            String initialText = "# A comment\nx = 3; y = 4\nz = x * y //comment on end of line\n'hy pot' = sqrt(x ^ 2 + y ^ 2)";
            boolean isExpressionMode;
            int arg = 0;
            if (args.length > arg && "-e".equals(args[arg])) {
                isExpressionMode = true;
                ++arg;
            } else {
                isExpressionMode = false;
            }
            if (args.length > arg) {
                initialText = args[arg];
            }
            // initialize the look and feel:
            ElranexLookAndFeel.initLookAndFeel();
            Logon.initStandalone();
            Calculation c = Calculation.create(isExpressionMode);
            c.setText(initialText);
            c.clearEdited();
            // The editor comes from the model itself rather than from one of this class's
            // constructors.
            CalculationEditor ce = c.getCalculationEditor();
            ce.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            CalculationField cf = new CalculationField();
            JPanel pnl = new JPanel(new BorderLayout());
            pnl.add(new JLabel("Expression: "), BorderLayout.WEST);
            pnl.add(cf, BorderLayout.CENTER);
            pnl.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            JPanel mainPanel = new JPanel(new BorderLayout());
            mainPanel.add(pnl, BorderLayout.NORTH);
            mainPanel.add(ce, BorderLayout.CENTER);
            JFrame of = new JFrame("Test CalculationEditor");
            of.getContentPane().add(mainPanel);
            of.pack();
            of.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            of.setVisible(true);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
