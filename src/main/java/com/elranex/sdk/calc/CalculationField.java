package com.elranex.sdk.calc;

import com.elranex.common.gui.Utility;
import com.elranex.common.gui.event.EditingFinishedEvent;
import com.elranex.common.gui.event.EditingFinishedListener;
import com.elranex.common.i18n.IString;
import com.elranex.sdk.resmgr.IconMgr;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * A GUI component displaying a Calculation to the user.
 *
 * CalculationField may be in expression mode or statement mode.  The mode is configured when CalculationField is
 * constructed and cannot be changed.  See {@link Calculation} for further discussion of mode.
 */
@SuppressWarnings( "serial" )
public class CalculationField extends JPanel
{
   /**
    * Owning class handed to ResMgr, IconMgr and IString to look up this component's messages and
    * icon.
    */
   private static final transient Class CLASS = CalculationField.class;

   private JTextField  textField;
   private JButton     editButton;
   private JButton     calculateButton;

   /**
    * Shared model. The text field can run ahead of it, so every method that reads or exposes the
    * calculation first copies the field text into it.
    */
   protected final Calculation calc;

   // Window in which to open the editor.
   private JDialog                  dialog;
   /**
    * Set only when the dialog is first built, then reused for every later opening.
    */
   private CalculationEditor        editor;
   /**
    * Handed to the editor each time the dialog opens; replaced only when the user presses OK.
    */
   private String                   dialogConfig = "";
   /**
    * Written by the dialog's button listener and read once the modal dialog returns.
    */
   private boolean                  dialogApply  = false;
   private boolean                  isCreateVariables = true;

   /**
    * At most one listener is held; addEditingFinishedListener rejects a second.
    */
   EditingFinishedListener          editFinishedListener;

   /** Constructs a Calculation Field in expression mode. */
   public CalculationField()
   {
      this(true);
   }

   /**
    * Constructs a Calculation Field.
    *
    * @param expressionMode true for expression mode; false for statement mode.
    */
   public CalculationField(boolean expressionMode)
   {
      this(Calculation.create(expressionMode));
   }

   /**
    * Constructs a Calculation Field.
    * @param calc  the Calculation that defines parsing, evaluation, and mode
    */
   public CalculationField(Calculation calc)
   {
      this.calc = calc;

      init();
   }

   /**
    * Gets the expression in this field in a format that can be used in a Calculation.
    * The <b><br></b> character sequences are replaced by \n.
    *
    * @return The expression text.
    */
   public String getText()
   {
      // The single-line field shows newlines as <br>, so "a=1<br>b=2" comes back as "a=1\nb=2".
      return textField.getText().replace( "<br>", "\n" );
   }

   /**
    * Sets the value of the expression.  Usually this should be Calculation.getText() format.
    * The \n character is replaced with <b><br></b> to allow newlines in expressions.
    *
    * @param text
    */
   public void setText( String text )
   {
      // Let the Calculation parse the text first and then display its text, so the field shows any
      // reformatting it applies.
      calc.setText( text );
      text = calc.getText();   //To capture reformatting
      if( text.indexOf('\n') >= 0 )
      {
         text = text.replace( "\n", "<br>" );
      }
      textField.setText( text );
   }

   /**
    * Returns the shared Calculation after syncing it with whatever is typed in the field.
    */
   public Calculation getCalculation()
   {
      //Set to pick up any changes to the field directly
      calc.setText(getText());
      return calc;
   }

   public void setEditable( boolean isEdit )
   {
      textField.setEditable( isEdit );
      // A non-editable field takes this panel's background so it looks read-only.
      textField.setBackground( isEdit ? Color.WHITE : this.getBackground() );
   }

   @Override
   public void setEnabled( boolean isEnabled )
   {
      // Enables the panel and both buttons; the text field's own enabled state is left as it is.
      super.setEnabled( isEnabled );
      editButton.setEnabled( isEnabled );
      calculateButton.setEnabled( isEnabled );
   }

   public boolean isEditable()
   {
      return textField.isEditable();
   }

   /**
    * Attaches an EditingFinishedListener to this widget.  Can only add one listener.
    * @param listener
    */
   public void addEditingFinishedListener( EditingFinishedListener listener )
   {
      // Any second add throws IllegalStateException, even when it passes the same listener again.
      if ( editFinishedListener == null )
      {
         editFinishedListener = listener;
      }
      else
      {
         throw new IllegalStateException(
               "Tried to register two editing finished listeners on a CalculationField." );
      }
   }

   /**
    * Remove an EditingFinishedListener from this widget.
    * @param listener
    */
   public void removeEditingFinishedListener( EditingFinishedListener listener )
   {
      // Clears only when the given listener is the registered one; any other listener is ignored.
      if ( editFinishedListener == listener )
      {
         editFinishedListener = null;
      }
   }

   /**
    * Tells listeners the editing has finished.
    */
   protected void fireEditingFinished()
   {
      //Set to pick up any changes to the field directly
      calc.setText(getText());
      // Runs on every focus loss and after OK in the editor, whether or not the text changed. The
      // event carries the text with <br> already turned into newlines.
      if ( editFinishedListener != null )
      {
         editFinishedListener.editingFinished( new EditingFinishedEvent( getText() ) );
      }
   }

   /**
    * Sets the configuration string passed to the editor dialog.
    * @param configString
    */
   public void setConfig( String configString )
   {
      dialogConfig = configString;
   }

   /**
    *
    * @return The configuration string like it might be used in setConfig().
    */
   public String getConfig()
   {
      return dialogConfig;
   }

   public boolean isCreateVariables()
   {
      return isCreateVariables;
   }

   public void setCreateVariables(boolean value)
   {
      isCreateVariables = value;
   }

   /**
    * Shows the editor dialog.
    */
   protected void showDialog()
   {
      // The dialog is lazy-loaded, so make sure it exists.
      getDialog();

      // Prepare.
      String textBk = getText();
      // The editor is reused between openings, so its text, config and create-variables flag are
      // reset every time.
      editor.setText( textBk );
      editor.setConfigString( dialogConfig );
      editor.setCreateVariables(isCreateVariables());

      // Show the dialog and wait for user to select button
      Utility.centerWindow( this, dialog );
      // Reset before showing. The modal setVisible blocks until OK or Cancel hides the dialog, and
      // closing it from the window frame leaves this false, which counts as Cancel.
      dialogApply = false;
      dialog.setVisible( true );

      if ( dialogApply )
      {
         // Order matters: apply the editor, take its trimmed text into the field and model, keep
         // its config, and only then notify the listener.
         editor.apply();
         setText( editor.getText().trim() );
         dialogConfig = editor.getConfigString();
         fireEditingFinished();
      }
      else
      {
         //To also pick up any changes to the field itself
         setText(textBk);
      }
      // Only releases window resources; the dialog and editor stay referenced and are shown again
      // on the next call.
      dialog.dispose();

      textField.requestFocusInWindow();
   }

   /**
    * Evaluates the current text and shows either the result or an error in a message box;
    * CalcException and VariableException are not passed to the caller.
    */
   protected void showValue()
   {
      //The field allows things to be changed without the model being updated.
      //Pick up changes here if any.
      calc.setText( getText() );
      try
      {
         if( calc.isExpressionMode() )
         {
            Variable value = null;
            // An empty expression is not evaluated and, like a null result, is reported as an
            // error.
            if ( ! calc.getText().isEmpty() )    { value = calc.evaluate(); }
            if( value == null )
            {
               throw new CalcException( new IString( CLASS, 76276, "Expression did not return a value." ) );
            }
            JOptionPane.showMessageDialog( this,
                                           ResMgr.getMessage( CLASS, 58349, "The expression value is: {0}", CalculationEditor.variableToString(value)),
                                           ResMgr.getMessage( CLASS, 19259, "Expression Evaluation" ),
                                           JOptionPane.INFORMATION_MESSAGE );
         }
         else
         {
            // Gather the returns from the statements.
            final ArrayList<Variable> results = new ArrayList<Variable>();
            final ArrayList<CalcException> errors = new ArrayList<CalcException>();
            CalcListener listener = new CalcListener()
            {
               @Override
               public boolean assignEvent( Variable value, int type, int index )
               {
                  // Collects each assigned value in order for the summary; returning true lets
                  // evaluation go on.
                  results.add( value );
                  return true;
               }

               @Override
               public boolean errorEvent( CalcException exp )
               {
                  errors.add( exp );
                  // Only the first collected error is reported below.
                  return false;
               }
            };

            calc.evaluate( listener );

            // Show results.
            if( errors.size() > 0 )
            {
               // Rethrown so that the CalcException handler below displays it.
               throw errors.get( 0 );
            }
            else
            {
               StringBuilder msg = new StringBuilder( ResMgr.getMessage( CLASS, 12004, "Values assigned by the Statements:\n" ) );
               for( Variable var: results )
               {
                  // One indented line per assignment, in the form "path = value".
                  msg.append( "    " ).append( VariableUtil.getVariablePathAsString(var ) ).append( " = " );
                  msg.append( CalculationEditor.variableToString(var)  ).append( '\n' );
               }

               JOptionPane.showMessageDialog( this, msg.toString(), ResMgr.getMessage( CLASS, 68240, "Message" ), JOptionPane.INFORMATION_MESSAGE );
            }
         }
      }
      catch( VariableException vex )
      {
         JOptionPane.showMessageDialog( this,
                                        ResMgr.getMessage( CLASS, 48784, "Error getting value of expression:\n{0}", vex.getMessage() ),
                                        ResMgr.getMessage( CLASS, 36032, "Error" ),
                                        JOptionPane.ERROR_MESSAGE );
      }
      catch( CalcException cex )
      {
         JOptionPane.showMessageDialog( this,
                                        ResMgr.getMessage( CLASS, 38789, "Error evaluating expression:\n{0}", cex.getMessage() ),
                                        ResMgr.getMessage( CLASS, 36032, "Error" ),
                                        JOptionPane.ERROR_MESSAGE );
      }
   }

   /**
    * Builds the modal editor dialog once; later calls return the same instance.
    */
   private JDialog getDialog()
   {
      if (dialog == null)
      {
         // Build the dialog;
         editor = calc.getCalculationEditor();
         // The owner is the nearest enclosing Frame, otherwise the nearest Dialog, otherwise none,
         // so the modal dialog belongs to the window that holds this field.
         Frame frame = (Frame)SwingUtilities.getAncestorOfClass( Frame.class, this );
         if (frame == null)
         {
            Dialog mydialog =  (Dialog)SwingUtilities.getAncestorOfClass( Dialog.class, this );
            if (mydialog == null)
            {
               dialog = new JDialog( (Frame)null, true );
            }
            else
            {
               dialog = new JDialog(mydialog, true);
            }

         }
         else
         {
            dialog = new JDialog( frame, true );
         }
         dialog.setTitle( ResMgr.getMessage( CLASS, 92378, "Sim-flow Condition Expression" ) );

         JButton btnOK = new JButton( ResMgr.getMessage( CLASS, 80932, "OK" ) );
         JButton btnCancel = new JButton( ResMgr.getMessage( CLASS, 65618, "Cancel" ) );

         ActionListener btnListener = new ActionListener()
         {
            @Override
            public void actionPerformed( ActionEvent ev )
            {
               // OK and Cancel share this listener. Only OK sets dialogApply, and either button
               // hides the dialog, which releases the blocked setVisible in showDialog.
               dialogApply = (ev.getSource() == btnOK);
               dialog.setVisible( false );
            }
         };
         btnOK.addActionListener( btnListener );
         btnCancel.addActionListener( btnListener );

         Utility.sizeButtons( new JButton[] { btnOK, btnCancel } );

         JPanel buttonPanel = new JPanel();
         buttonPanel.add( btnOK );
         buttonPanel.add( btnCancel );

         JPanel content = new JPanel( new BorderLayout() );
         content.add( editor, BorderLayout.CENTER );
         content.add( buttonPanel, BorderLayout.SOUTH );

         dialog.getContentPane().add( content );
         dialog.pack();
      }
      return dialog;
   }

   /**
    * Builds the GUI.
    */
   private void init()
   {
      //Establish the GUI components
      textField = new JTextField();
      textField.setBorder( BorderFactory.createEmptyBorder( 4, 4, 4, 4 ) );
      // Every focus loss reports editing finished, so text typed straight into the field reaches
      // the model and the listener.
      textField.addFocusListener( new FocusListener()
      {
         @Override
         public void focusGained( FocusEvent e )
         {
         }

         @Override
         public void focusLost( FocusEvent e )
         {
            fireEditingFinished();
         }
      } );

      editButton = new JButton( ResMgr.getMessage( CLASS, 15979, "..." ) );
      editButton.setMargin( new Insets( 2, 4, 2, 4 ) );
      Dimension bs = new Dimension( editButton.getPreferredSize().width, textField.getHeight() - 2 );
      editButton.setMinimumSize( bs );
      editButton.setMaximumSize( bs );
      editButton.setPreferredSize( bs );
      editButton.setToolTipText(  calc.isExpressionMode()
                                ? ResMgr.getMessage( CLASS, 87542, "Edit the Expression using the Calculator Editor." )
                                : ResMgr.getMessage( CLASS, 95657, "Edit the statements using the Calculator Editor." ));
      editButton.addActionListener( new ActionListener()
      {
         @Override
         public void actionPerformed( ActionEvent ev )
         {
            showDialog();
            textField.requestFocusInWindow();
         }
      } );

      calculateButton = new JButton( IconMgr.getIcon( CLASS, "calculator16.gif" ) );
      calculateButton.setMargin( new Insets( 2, 4, 2, 4 ) );
      // Gets the same fixed size as the edit button so the two buttons line up.
      calculateButton.setMinimumSize( bs );
      calculateButton.setMaximumSize( bs );
      calculateButton.setPreferredSize( bs );
      calculateButton.setToolTipText( calc.isExpressionMode()
                                    ? ResMgr.getMessage( CLASS, 72579, "Evaluate the Expression and display the value." )
                                    : ResMgr.getMessage( CLASS, 93026, "Evaluate the Statements and display their values." ) );
      calculateButton.addActionListener( new ActionListener()
      {
         @Override
         public void actionPerformed( ActionEvent ev )
         {
            showValue();
            textField.requestFocusInWindow();
         }
      } );

      setBorder( BorderFactory.createLineBorder( Color.BLACK ) );
      setLayout( new GridBagLayout() );

      // Only the text field has horizontal weight, so it takes all extra width; the buttons keep
      // their fixed width in columns 1 and 2.
      this.add( textField,   new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
      this.add( editButton,  new GridBagConstraints( 1, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets( 1, 1, 1, 1 ), 0, 0 ) );
      this.add( calculateButton, new GridBagConstraints( 2, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets( 1, 1, 1, 1 ), 0, 0 ) );
   }

}
