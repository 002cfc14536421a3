package com.elranex.sdk.approximation;

import com.elranex.common.gui.ui.ElranexLookAndFeel;
import com.elranex.sdk.gui.EWizardException;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.model.DtApproximation;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.runtime.ApproximationTechnique;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * The <code>AbstractApproxPanel</code> class is an abstract
 * class that can be used as a base class for a
 * <code>ApproximationPanel</code> implementation.  It provides
 * common functionality, such as a reference to the Approximation
 * <code>DtModel</code> and <code>AssocList</code>s for the
 * approximation's inputs and outputs.  It also provides common
 * asset and state management functions.  Subclasses of this
 * class should override the <code>update</code>,
 * <code>applyChanges</code>, and <code>changesMade</code>
 * methods as appropriate.
 *
 */
public abstract class AbstractApproxPanel extends JPanel
    implements ApproximationPanel
{
  /**
   * Used as the lookup key for this class's localized messages.
   */
  private static final transient Class<AbstractApproxPanel> CLASS = AbstractApproxPanel.class;

  protected DtApproximation approxModel = null;
  protected AssocList inputs = null;
  protected AssocList outputs = null;
  protected DtComponent component = null;
  protected boolean changesMade = false;
  protected ApproximationTechnique approxTechnique = null;
  protected boolean rtGatewayMode = false;
  protected int numHistoryPoints;

  /**
   * Created on the first add and null until then, so every access checks for null first.
   */
  private Vector panelStateListeners = null;

  /**
   * Adds an <code>ApproxPanelStateChangedListener</code> to the
   * <code>ApproximationPanel</code>.
   *
   * @param listener the listener to be added
   */
  public void addApproxPanelStateChangedListener(ApproxPanelStateChangedListener listener)
  {
    if (panelStateListeners == null)
    {
      panelStateListeners = new Vector(1,1);
    }
    // Duplicates are ignored, so a listener added twice is notified once per event.
    if (!panelStateListeners.contains(listener))
    {
      panelStateListeners.add(listener);
    }
  }

  /**
   * Removes an <code>ApproxPanelStateChangedListener</code> from
   * the <code>ApproximationPanel</code>.
   *
   * @param listener the listener to be removed
   */
  public void removeApproxPanelStateChangedListener(ApproxPanelStateChangedListener listener)
  {
    if (panelStateListeners != null)
    {
      panelStateListeners.removeElement(listener);
    }
  }

  protected void fireApproxPanelStateChangedEvent(
                                                  ApproxPanelStateChangedEvent event)
  {
    // No listener was ever added, so there is nothing to notify.
    if (panelStateListeners == null) return;
    Vector l;
    synchronized(this)
    {
      // Notifies from a copy, so listeners may add or remove listeners while an event is being
      // delivered without disturbing this loop.
      l = (Vector)panelStateListeners.clone();
    }
    for (int i=0; i<l.size(); i++)
      ((ApproxPanelStateChangedListener)l.elementAt(i)).
      panelStateChanged(event);
  }

  /**
   * Sets the <code>DtApproximation</code>, and passes in the
   * <code>AssocList</code>s of input to and output from the
   * approximation (as <code>Attr</code>s).
   *
   * @param approxModel the Approximation DtModel
   * @param inputs the inputs to the approximation
   * @param outputs the outputs of the approximation
   * @exception EWizardException upon error
   */
  public void setDtApproximation(DtApproximation approxModel, AssocList inputs, AssocList outputs) throws com.elranex.sdk.gui.EWizardException
  {
    this.approxModel = approxModel;
    this.inputs = inputs;
    this.outputs = outputs;

    // initialize some common variables to keep subclasses
    // from having to always do it themselves
    try
    {
      // The three fields are assigned before this lookup, so they stay set even if it fails. The
      // parent is cast to DtComponent, and a parent of any other type throws ClassCastException,
      // which is not wrapped.
      component = (DtComponent) approxModel.getParent();
    }
    catch (DtModelException ex)
    {
      throw new EWizardException(ex);
    }
  }


  /**
   * {@inheritDoc}
   */
  public void setApproxTechnique(ApproximationTechnique technique) throws EWizardException
  {
    this.approxTechnique = technique;
  }

  /**
   * Updates the GUI state of the panel to internally reflect the
   * current <code>DtModel</code> values.
   *
   * @exception EWizardException upon error
   */
  public void update() throws com.elranex.sdk.gui.EWizardException
  {
  }

  /**
   * Returns whether or not the panel is in a "next-able" state.
   * Callers can use this to help determine the current state of
   * the panel.
   *
   * @return whether or not the panel is in a "next-able" state;
   * returns <code>true</code> as default
   * @exception EWizardException upon error
   */
  public boolean isNextable() throws com.elranex.sdk.gui.EWizardException
  {
    return true;
  }

  /**
   * Returns whether or not the panel is in a "finishable" (or
   * "done") state. Callers can use this to help determine the
   * current state of the panel.
   *
   * @return whether or not the panel is in a "finishable" state;
   * returns <code>false</code> as default
   * @exception EWizardException upon error
   */
  public boolean isFinishable() throws com.elranex.sdk.gui.EWizardException
  {
    return false;
  }

  /**
   * Applies changes made within the GUI panel to the corresponding
   * <code>DtModel</code> values.
   *
   * @return whether or not any changes were applied
   * @exception EWizardException upon error
   */
  public boolean applyChanges() throws com.elranex.sdk.gui.EWizardException
  {
    // Reading the flag clears it, so a second call with no new edits returns false.
    if (changesMade)
    {
      changesMade = false;
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * {@inheritDoc}
   */
  public String getTitle() throws com.elranex.sdk.gui.EWizardException
  {
    return null;
  }

  /**
   * Sets Rt Gateway mode to true or false.
   *
   * @param rtGatewayMode set to true if user is in Rt Gateway mode.
   * @param numHistoryPoints the number of history points
   * @exception EWizardException upon error
   */
  public void setRtGatewayMode( boolean rtGatewayMode, int numHistoryPoints ) throws com.elranex.sdk.gui.EWizardException
  {
    // The history point count is stored as given, with no range check.
    this.rtGatewayMode = rtGatewayMode;
    this.numHistoryPoints = numHistoryPoints;
  }

  /**
   * Returns whether or not the panel's data have been changed
   * from their initial state.
   *
   * @return whether or not the participants of the panel were
   * changed
   * @exception EWizardException upon error
   */
  public boolean changesMade() throws com.elranex.sdk.gui.EWizardException
  {
    return changesMade;
  }

  /**
   * Creates a <code>JPanel</code> for approx techniques, containing a
   * description of the currently selected approx technique (retrieved from
   * the metamodel's <code>techniqueoptionsdesc</code> message).
   * <p>
   *
   * @param technique the currenly selected approximation technique
   * (plugin).
   */
  public JPanel getTechniqueOptionsDescriptionPanel(ApproximationTechnique technique)
  {
    JPanel panel = new JPanel(new GridBagLayout());

    // Any failure, including a null technique or metamodel, returns the panel as it stands, which
    // may be empty.
    try
    {
      // When no description message is defined, the text comes back as the literal key checked
      // below, and an empty panel is returned.
      String techDescription =
          technique.getMetaModel().getMessage("techniqueoptionsdesc");

      // no description message is defined for this technique
      if (techDescription.equalsIgnoreCase("i18n:techniqueoptionsdesc"))
      {
        return panel;
      }

      // create description ("help") component
      JTextPane descriptionPane = new JTextPane();
      descriptionPane.setContentType("text/html");
      // Set font name
      String fontName = ElranexLookAndFeel.getFontName();
      // Wraps the description in the look-and-feel font, one size smaller than the default.
      java.lang.String txt = "<font face=\"" + fontName + "\" size=-1>\n"
          + techDescription + "\n</font>";
      descriptionPane.setText(txt);

      descriptionPane.setEditable(false);

      //
      // there will be help text within titled border on layout of this panel
      //

      panel.setBorder(BorderFactory.createTitledBorder(ResMgr.getMessage(CLASS, 20340, "Description")));

      final JScrollPane scrollPane = new JScrollPane();
      scrollPane.setHorizontalScrollBarPolicy(
          JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      scrollPane.setVerticalScrollBarPolicy(
          JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
      scrollPane.setViewportView(descriptionPane);

      JScrollBar vScrollBar = scrollPane.getVerticalScrollBar();
      // Together with the caret reset below, this opens the description at its top rather than
      // scrolled to the end.
      vScrollBar.setValue(vScrollBar.getMinimum());

      // show help text at beginning
      descriptionPane.setCaretPosition(0);

      // The scroll pane spans two columns and takes all spare space in both directions, with no
      // bottom inset.
      panel.add( scrollPane, new GridBagConstraints(
          0, 0, 2, 1, 1, 1, //grid x, grid y, grid width, grid height, weight x, weight y
          GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, //anchor, fill
          new Insets(5, 5, 0, 5), 0, 0 ) );
    }

    catch (Exception ignoreOK)
    {
      // if an exception occurs just return the panel as is
    }

    return panel;
  }

}
