/*
 * Hosts a VisualOptionsEditor above an OK/Apply/Cancel button row and pushes the edited options
 * into a Visual. The constructors build the button row through jbInit. The package-level
 * initialize must then attach the visual and editor before any button is useful; until then
 * doApply throws. Apply checks the editor's state, clones its options and sets the clone on the
 * visual. OK applies and hides the dialog only if that succeeded, and Cancel just hides it. Each
 * button handler routes any Throwable to an error dialog instead of letting it escape the event
 * thread.
 */
package com.elranex.sdk.visual;

import com.elranex.common.gui.Utility;
import com.elranex.common.i18n.IString;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.resmgr.ResMgr;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * A Visual Editor Dialog class associates with a Visual and its options
 * editor. On OK or Apply, the edited options are validated, cloned and
 * applied to the Visual; Cancel hides the dialog.
 */
public class VisualEditorDialog extends JDialog
  {
  /**
   * The owner class passed to IString and ResMgr for message lookups.
   */
  private static final transient Class CLASS=VisualEditorDialog.class;

  /**
   * The listener fields exist before jbInit registers them, because field initializers run before
   * the constructor body; dispose detaches them and nulls them.
   */
  private ActionListener okListener = new ActionListener()
    {
    public void actionPerformed( ActionEvent ev )
      {
      try
        {
        doOk();
        }catch( Throwable t )
        {
        ExceptionHandler.showSystemError( VisualEditorDialog.this, t,
                                          new IString(CLASS, 92707,"okListener raised exception"),
                                          new IString(CLASS, 10589,"VisualEditorDialog error") );
        }
      }
    };
  private ActionListener cancelListener = new ActionListener()
    {
    public void actionPerformed( ActionEvent ev )
      {
      try
        {
        doCancel();
        }catch( Throwable t )
        {
        ExceptionHandler.showSystemError( VisualEditorDialog.this, t,
                                          new IString(CLASS, 92707,"okListener raised exception"),
                                          new IString(CLASS, 10589,"VisualEditorDialog error") );
        }
      }
    };
  private ActionListener applyListener = new ActionListener()
    {
    public void actionPerformed( ActionEvent ev )
      {
      try
        {
        doApply();
        }catch( Throwable t )
        {
        ExceptionHandler.showSystemError( VisualEditorDialog.this, t,
                                          new IString(CLASS, 92707,"okListener raised exception"),
                                          new IString(CLASS, 10589,"VisualEditorDialog error") );
        }
      }
    };
  private JPanel buttonPanel = new JPanel();
  private JButton applyButton = new JButton();
  private JButton cancelButton = new JButton();
  private JButton okButton = new JButton();

  private Visual visual;
  private VisualOptionsEditor editor;

  public VisualEditorDialog( JFrame frame, String title, boolean modal )
    {
    super( frame, title, modal );
    jbInit();
    }


  public VisualEditorDialog( JDialog dlg, String title, boolean modal )
    {
    super( dlg, title, modal );
    jbInit();
    }


  void initialize( Visual vis, VisualOptionsEditor optionsEditor )
  throws VisualException
    {
    // The old editor is removed first because adding a second one to the content pane's default
    // center slot would leave the old component in the container. The editor must also be a
    // JComponent, or the cast fails.
    if( editor != null ) getContentPane().remove( (JComponent)editor );
    visual = vis;
    editor = optionsEditor;
    getContentPane().add( (JComponent)editor );
    }


  void doOk() throws VisualException
    {
    // OK hides the dialog only when doApply reports success, so an invalid editor state leaves the
    // dialog open for correction.
    if( doApply() ) doCancel();
    }


  void doCancel() throws VisualException
    {
    setVisible(false);
    }


  boolean doApply() throws VisualException
    {
    try
      {
      // Catches use before initialize or after dispose, both of which leave these fields null.
      if( visual == null || editor == null )
        {
        throw new VisualException( new IString(CLASS, 25202,"Misconfigured VisualEditorDialog - visual or editor object is null") );
        }

      // When the editor reports an invalid state, nothing is applied and the method falls through
      // to return false.
      if(editor.isValidState())
        {

        // The visual is given the result of clone, not the editor's options reference; a
        // CloneNotSupportedException is rethrown below as a VisualException.
        VisualOptions options = (VisualOptions)editor.getVisualOptions().clone( );

        if( options == null )
          {
          throw new VisualException(new IString(CLASS, 59984,"VisualEditorDialog editor.getVisualOptions returned invalid object - options object is null"));
          }

        visual.setVisualOptions( options );
        return true;
        }
      }
    catch( CloneNotSupportedException cexc )
      {
      throw new VisualException( cexc, new IString(CLASS, 25386,"VisualEditorDialog - options not cloneable exception") );
      }
      return false;
    }


  /**
   * Detaches each listener once and nulls it, so a repeated dispose skips it. It then disposes the
   * editor and reports any failure in a dialog rather than throwing. Finally it drops both
   * references before the window itself is disposed.
   */
  public void dispose()
    {
    if(applyListener != null)
      {
      applyButton.removeActionListener(applyListener);
      applyListener = null;
      }

    if(cancelListener != null)
      {
      cancelButton.removeActionListener(cancelListener);
      cancelListener = null;
      }

    if(okListener != null)
      {
      okButton.removeActionListener(okListener);
      okListener = null;
      }

    try
      {
      if( editor != null ) editor.dispose();
      }catch( VisualException vexc )
      {
      ExceptionHandler.showSystemError( this, vexc,
                                        new IString(CLASS, 61834,"dispose editor raised exception"),
                                        new IString(CLASS, 10589,"VisualEditorDialog error") );
      }
    editor = null;
    visual = null;
    super.dispose();
    }


  /**
   * Labels come from ResMgr with English fallbacks. The buttons are added in the order OK, Apply,
   * Cancel and sized together, and the row is docked at the bottom of the content pane.
   */
  private void jbInit()
    {
    applyButton.setText(ResMgr.getMessage(CLASS, 10423, "Apply"));
    cancelButton.setText(ResMgr.getMessage(CLASS, 99915, "Cancel"));
    okButton.setText(ResMgr.getMessage(CLASS, 82093, "OK"));
    applyButton.addActionListener(applyListener);
    cancelButton.addActionListener(cancelListener);
    okButton.addActionListener(okListener);
    buttonPanel.add(okButton, null);
    buttonPanel.add(applyButton, null);
    buttonPanel.add(cancelButton, null);
    Utility.sizeButtons( new JButton[] { okButton, cancelButton, applyButton } );
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }
  }
