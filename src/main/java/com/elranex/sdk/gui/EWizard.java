/*
 * Hosts a Swing dialog that walks the user through an ordered list of WizardPage components
 * stacked in a CardLayout, with Back, Next, Finish, Cancel and Help actions driving navigation.
 * Next and back move the index of the current page and offer each candidate page entering(); a
 * page that accepts is shown and ends the walk, while one that declines is passed over after its
 * goingToNext or goingToBack callback. Pages belong to named groups, their cards are keyed as
 * group@name, and each group may hold one WizardDataModel that its pages share. After every
 * change, updateWizardState recomputes which actions are enabled from the flags of the current
 * page and the pages after it.
 */
package com.elranex.sdk.gui;

import com.elranex.common.gui.Utility;
import com.elranex.common.i18n.IString;
import com.elranex.sdk.resmgr.IconMgr;
import com.elranex.sdk.resmgr.ResMgr;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class EWizard extends JDialog
{
  /**
   * Class key passed with each message id to IString, ResMgr and IconMgr to look up localized text
   * and images.
   */
  static private final transient Class CLASS = EWizard.class;

  /**
   * Base for the five button actions; each anonymous subclass below overrides actionPerformed to
   * route the click to one wizard method.
   */
  private class ButtonAction extends AbstractAction
  {
    public void actionPerformed(ActionEvent e)
    {
    }
  }

  private Action nextAction = new ButtonAction()
  {
    public void actionPerformed(ActionEvent e)
    {
      // Every action catches Throwable so that a failing page callback shows an error dialog owned
      // by this wizard instead of propagating out of the event handler.
      try {
        next();
      }
      catch(Throwable t) {
        ExceptionHandler.showSystemError(EWizard.this, 
          t, new IString(CLASS, 296, "unable to next wizard"), 
          new IString(CLASS, 82799, "EWizard Error")); //NOI18N
      }
    }
  };

  private Action backAction = new ButtonAction()
  {
    public void actionPerformed(ActionEvent e)
    {
      try {
        back();
      }
      catch(Throwable t) {
        ExceptionHandler.showSystemError(EWizard.this, t, 
        new IString(CLASS, 93230, "unable to back wizard"), 
          new IString(CLASS, 82799, "EWizard Error")); //NOI18N
      }
    }
  };

  private Action finishAction = new ButtonAction()
  {
    public void actionPerformed(ActionEvent e)
    {
      try {
        finish();
      }
      catch(Throwable t) {
        ExceptionHandler.showSystemError(EWizard.this, t, 
          new IString(CLASS, 20414, "unable to finish wizard"), 
          new IString(CLASS, 82799, "EWizard Error")); //NOI18N
      }
    }
  };

  private Action cancelAction = new ButtonAction()
  {
    public void actionPerformed(ActionEvent e)
    {
      try {
        cancel();
      }
      catch(Throwable t) {
        ExceptionHandler.showSystemError(EWizard.this, t, 
          new IString(CLASS, 13773, "unable to cancel wizard"), 
          new IString(CLASS, 82799, "EWizard Error")); //NOI18N
      }
    }
  };

  private Action helpAction = new ButtonAction()
  {
    public void actionPerformed(ActionEvent e)
    {
      try {
        help();
      }
      catch(Throwable t) {
        ExceptionHandler.showSystemError(EWizard.this, t, 
          new IString(CLASS, 59580, "unable to help wizard"), 
          new IString(CLASS, 82799, "EWizard Error")); //NOI18N
      }
    }
  };

  private GridBagLayout gridBagLayout = new GridBagLayout();
  private CardLayout cardLayout = new CardLayout();

  /**
   * Root panel laid out by gridBagLayout; it holds the icon, title, description, page area and
   * button row.
   */
  private JPanel wizardPanel = new JPanel();
  /**
   * Holds every added page as a card named by its qualified group@name, so only one page is
   * visible at a time.
   */
  private JPanel pagePanel = new JPanel();
  private JPanel buttonPanel = new JPanel();

  private JLabel iconLabel = new JLabel();
  private JLabel titleLabel = new JLabel();
  /**
   * Despite its name this is a JLabel; uiShowPage wraps plain descriptions in html tags so the
   * label renders and wraps them.
   */
  private JLabel descriptionTextArea = new JLabel();

  private JButton backButton = new JButton();
  private JButton nextButton = new JButton();
  private JButton finishButton = new JButton();
  private JButton cancelButton = new JButton();
  private JButton helpButton = new JButton();

  private java.awt.Component horizontalSeparator;
  private EWizard wizard;

  private FlowLayout flowLayout1 = new FlowLayout();

  /**
   * Direction values passed to WizardPage.entering: FORWARD from next(), BACKWARD from back(),
   * FIRST_PAGE when addPage shows the initial page or finish() returns to a vetoing page.
   */
  static final public int FORWARD = 1;
  static final public int FIRST_PAGE = 0;
  static final public int BACKWARD = -1;

  //Default group name is the empty string
  static final public String DEFAULT_GROUP_NAME = "";

  /**
   * Index into pages of the page last given to showPage; -1 means none has been shown, which
   * disables next and back and skips the finishable loop in updateWizardState.
   */
  private int currentPage = -1;
  /**
   * Raised only while entering() runs a page's entering callback; next() and back() check it to
   * refuse re-entrant navigation.
   */
  private boolean isInEntering = false;

  /**
   * Ordered wizard pages; list order is the navigation order.
   */
  private ArrayList pages = new ArrayList();

  private Icon icon = IconMgr.getIcon(CLASS, "wizardIcon.gif");//NOI18N

  /**
   * Group name to the WizardDataModel set for it; getGroupNames reports only groups present here,
   * not every group that has pages.
   */
  private HashMap dataModelByGroupNameHash = new HashMap();

  /**
   * Page to the group name given when it was added; getGroupName falls back to DEFAULT_GROUP_NAME
   * for pages missing here.
   */
  private HashMap pageToGroupNameHash = new HashMap();
  /**
   * Keyed by each page's plain getPageName(), not the qualified group@name used for cards.
   */
  private HashMap pageNameToPageHash = new HashMap();


  /**
   * isCancelled becomes true through cancel() or by closing the window before finishing; a
   * completed finish() leaves isFinished true and isCancelled false through cancelImpl(false).
   */
  private boolean isCancelled=false;
  private boolean isFinished=false;

  /**
   * When false, the icon column stays hidden even on the first page.
   */
  private boolean showIcon = true;
  /**
   * Keeps the help action enabled on pages that have no help URL.
   */
  protected boolean helpAlwaysEnabled = false;
  /**
   * Each constructor lets JDialog set up the window first and then builds the layout and initial
   * button state through init().
   */
  public EWizard()
  {
    super();
    init();
  }

  public EWizard(java.awt.Dialog owner) throws java.awt.HeadlessException
  {
    super(owner);
    init();
  }

  public EWizard(java.awt.Dialog owner, boolean modal) throws java.awt.HeadlessException
  {
    super(owner, modal);
    init();
  }

  public EWizard(java.awt.Frame owner) throws java.awt.HeadlessException
  {
    super(owner);
    init();
  }

  public EWizard(java.awt.Frame owner, boolean modal) throws java.awt.HeadlessException
  {
    super(owner, modal);
    init();
  }

  /**
   * This and the next constructor always create a modal dialog with the given title.
   */
  public EWizard(JFrame frame, String title)
  {
    super(frame, title, true);
    init();
  }

  public EWizard(JDialog dialog, String title)
  {
    super(dialog, title, true);
    init();
  }   

  private void init()
  {
    // Components and actions must exist before updateWizardState runs; with no pages yet, next and
    // back start disabled and finish starts enabled.
    jbInit();
    try {
      updateWizardState();
    }
    catch(EWizardException e) {
      // Initialization errors are reported in a dialog with no owner window.
      ExceptionHandler.showSystemError(null,
        e, new IString(CLASS, 70780, "Unable to initialize EWizard Gui"), //NOI18N
        new IString(CLASS, 82799, "EWizard Error"));//NOI18N
    }

  }

  public void next() throws EWizardException
  {
    synchronized(this) {
      // entering() holds this monitor throughout, so only its own thread can see the flag set.
      // The call is refused with an EWizardException.
      if(isInEntering) {
        throw new EWizardException(
          new IString(CLASS, 43685, "calling wizard.next() while inside entering() method is illegal")); //NOI18N
      }

    }

    // With no page shown or an empty list, next() does nothing; when the current page is the last
    // one, the loop below never runs and only goingToNext is called.
    if(currentPage >= 0 && pages.size() > 0) {
      // Remembered so a veto from a skipped page can restore the index, because showPage moves
      // currentPage to each page it tries.
      int shownPage = currentPage;
      if(!((WizardPage)pages.get(currentPage)).goingToNext())
        return;

      for(int i = currentPage + 1; i < pages.size(); i++) {
        // showPage returns false once a page accepts entering and is displayed, which ends the
        // walk.
        if(!showPage(FORWARD, (WizardPage)pages.get(i), i))
          break;

        // A skipped page that vetoes leaves the shown page current.
        if(!((WizardPage)pages.get(i)).goingToNext()) {
          currentPage = shownPage;
          return;
        }

        // Reached only when every later page was skipped and agreed to goingToNext. Example: pages
        // 0..2, current 0, pages 1 and 2 both declining entering; the loop reaches i=2 and
        // finish() runs.
        if(i >= pages.size() - 1) {
          //we are on the last page.  do a finish.
          finish();
        }
      }
    }
  }

  public void back() throws EWizardException
  {
    synchronized(this) {
      if(isInEntering) {
        throw new EWizardException(
          new IString(CLASS, 42807, "calling wizard.back() while inside entering() method is illegal")); //NOI18N
      }


    }

    if(currentPage >= 0 && pages.size() > 0) {
      int shownPage = currentPage;
      WizardPage currentPanel = ((WizardPage)pages.get( currentPage));
      // Unlike next(), the result of goingToBack is ignored, so the current page cannot veto
      // moving backwards.
      currentPanel.goingToBack();

      // Walks toward page 0; the first earlier page that accepts entering is shown and back()
      // returns, while each declining page gets goingToBack and is passed over.
      for(int i = currentPage - 1; i >= 0; i--) {
        if(!showPage(BACKWARD, (WizardPage)pages.get(i), i))
          return;

        ((WizardPage)pages.get(i)).goingToBack();
      }
      // No earlier page accepted entering, so the shown page stays current.
      currentPage = shownPage;
    }
  }

  public void finish() throws EWizardException
  {
    // Set first and cleared again on a veto, so isFinished stays true only when finish completes.
    isFinished=true;
    //every remaining page must accept goingToNext before the pages are told to finish.

    for(int i = currentPage; i < pages.size(); i++) {
      WizardPage p = (WizardPage)pages.get(i);

      // Pages after the current one receive entering(FORWARD) directly rather than through this
      // class's entering wrapper, and the return value is ignored, so even pages that would be
      // skipped must pass goingToNext.
      if(i > currentPage) {
        p.entering(FORWARD);
      }

      if(!p.goingToNext()) {
        isFinished=false;
        // The vetoing page is displayed with direction FIRST_PAGE and becomes the current page.
        showPage(FIRST_PAGE, p, i);
        return;
      }
    }

    // Reached only when every page from the current one on accepted goingToNext; then every page,
    // including earlier ones, gets goingToFinish.
    for(int i=0; i<pages.size(); i++)
    {
      WizardPage p = (WizardPage)pages.get(i);
      p.goingToFinish();
    }

    // Passing false records the wizard as finished rather than cancelled while still notifying
    // pages of removal and hiding the dialog.
    cancelImpl(false);
  }

  public void cancel() throws EWizardException
  {
    cancelImpl(true);
  }
  
  public boolean isCancelled()
  {
  	return isCancelled;
  }
  
  public boolean isFinished()
  {
  	return isFinished;
  }

  /**
   * Shared close path for finish and cancel: records the outcome, calls goingToBeRemoved on every
   * page in list order and hides the dialog; the pages stay in the wizard.
   */
  private void cancelImpl(boolean isCancelled) throws EWizardException
  {
  	this.isCancelled = isCancelled;
    for(int i=0; i<pages.size(); i++)
      ((WizardPage)pages.get(i)).goingToBeRemoved();

    hide();
  }

  public void setDataModel(WizardPage page, WizardDataModel model) throws EWizardException
  {
    String groupName = (String)pageToGroupNameHash.get(page);
    // A page absent from pageToGroupNameHash was never added or was removed, so it has no group to
    // attach a model to.
    if(groupName==null)
      throw new EWizardException(
        new IString(CLASS, 602, "setDataModel page not in the wizard {0}", page.getPageName())); //NOI18N
    else
      setDataModel(groupName, model);
  }

  /**
   * Replaces any model already set for the group; a null model is stored as given and later makes
   * getDataModel throw.
   */
  public void setDataModel(String groupName, WizardDataModel model) throws EWizardException
  {
    if(groupName==null)
      throw new EWizardException(
        new IString(CLASS, 29995, "setDataModel, null groupName is not allowed")); //NOI18N
    else
      dataModelByGroupNameHash.put(groupName, model);
  }

  /**
   * Resolves the page to its group and defers to the group lookup, so pages in one group share one
   * model.
   */
  public WizardDataModel getDataModel(WizardPage page) throws EWizardException
  {
    String groupName = (String)pageToGroupNameHash.get(page);
    if(groupName==null)
      throw new EWizardException(
        new IString(CLASS, 88371, "getDataModel page not in the wizard {0}", page.getPageName())); //NOI18N

    return getDataModel(groupName);
  }

  public WizardDataModel getDataModel(String groupName) throws EWizardException
  {
    if(groupName==null)
      throw new EWizardException(
        new IString(CLASS, 15708, "getDataModel, null groupName is not allowed")); //NOI18N

    WizardDataModel dataModel = (WizardDataModel)dataModelByGroupNameHash.get(groupName);

    // Throws rather than returning null when no model was set for the group, so callers can rely
    // on a non-null result.
    if(dataModel==null)
      throw new EWizardException(
        new IString(CLASS, 94545, "getDataModel data model for this group {0} not set in the wizard", groupName)); //NOI18N

    return dataModel;
  }

  public String getGroupName(WizardPage page) throws EWizardException
  {
    String groupName = (String)pageToGroupNameHash.get(page);
    // Unlike setDataModel and getDataModel, an unknown page is not an error here; it yields
    // DEFAULT_GROUP_NAME.
    if(groupName==null)
      return DEFAULT_GROUP_NAME;

    return groupName;
  }

  public ArrayList getGroupNames()
  {
    if(dataModelByGroupNameHash.size() == 0)
      return new ArrayList();

    // Returns a new list each call, so callers may change it without touching the wizard's map;
    // its order follows the HashMap, not page order.
    return new ArrayList(dataModelByGroupNameHash.keySet());
  }

  /**
   * Wizard-wide icon used for pages whose getIcon() returns null; it takes effect the next time a
   * page is shown.
   */
  public void setIcon(Icon icon) throws EWizardException
  {
    this.icon = icon;
  }

  public Icon getIcon() throws EWizardException
  {
    return icon;
  }

  /**
   * The addPage overloads funnel into the three-argument form: without prevPage the pages go after
   * the current last page, and without a group name they join DEFAULT_GROUP_NAME.
   */
  public void addPage(WizardPage page) throws EWizardException
  {
    addPage(new WizardPage[]{page});
  }

  public void addPage(WizardPage[] page) throws EWizardException
  {
    addPage(page, DEFAULT_GROUP_NAME);
  }

  public void addPage(WizardPage[] page, String groupName) throws EWizardException
  {
    WizardPage lastPageInList = null;
    // On an empty wizard lastPageInList stays null, which makes the pages go in at position 0.
    if(pages.size() > 0)
      lastPageInList = (WizardPage)pages.get(pages.size() - 1);

    addPage(lastPageInList, page, groupName);
  }

  public void addPage(WizardPage prevPage, WizardPage page) throws EWizardException
  {
    addPage(prevPage, new WizardPage[]{page});
  }

  public void addPage(WizardPage prevPage, WizardPage[] page) throws EWizardException
  {
    addPage(prevPage, page, DEFAULT_GROUP_NAME);
  }

  public void addPage(WizardPage prevPage, WizardPage[] page, String groupName) throws EWizardException
  {
    // Insert position is just after prevPage, or 0 when prevPage is null. Example: pages [A,B,C]
    // with prevPage B and new pages X,Y gives posToAdd 2 and [A,B,X,Y,C].
    int posToAdd = 0;
    if(prevPage != null) {
      int posOfPrevPage = pages.indexOf(prevPage);
      if(posOfPrevPage < 0)
        throw new EWizardException(
          new IString(CLASS, 60854, "page to add after is not in the wizard")); //NOI18N

      posToAdd = posOfPrevPage + 1;
    }

    for(int i = 0; i < page.length; i++)
      addPageImpl(posToAdd + i, page[i], groupName);

    // Keeps currentPage on the same page when pages go in at or before it; in the example above a
    // current index of 2 (C) becomes 4.
    if(currentPage >= posToAdd)
      currentPage += page.length;

    //displaying the first page if the current page is -1;
    if(currentPage < 0 && page.length > 0) {
      // Same skip logic as next(): the first page that accepts entering is shown; each declining
      // page gets goingToNext, whose result is ignored here, and if all decline the wizard
      // finishes.
      for(int i = 0; i < pages.size(); i++) {
        if(!showPage(FIRST_PAGE, (WizardPage)pages.get(i), i))
          break;

    		((WizardPage)pages.get(i)).goingToNext();
        if(i == pages.size() - 1) {
          //we are on the last page.  do a finish.
          finish();
        }
      }
    }

    // Runs whether or not a page was shown, so the finish check covers the new pages.
    updateWizardState();
  }

  public void removePage(WizardPage page) throws EWizardException
  {
    removePageImpl(page);
    updateWizardState();
  }

  public void removePage(String groupName) throws EWizardException
  {
    // An empty or null name returns at once, so pages in DEFAULT_GROUP_NAME cannot be removed by
    // group.
    if(groupName == null || groupName.equals(""))
      return;

    Iterator iter = pageToGroupNameHash.keySet().iterator();

    // Matches are gathered first and removed afterwards because removePageImpl deletes from
    // pageToGroupNameHash, and changing a HashMap while iterating its key set throws
    // ConcurrentModificationException.
    ArrayList pagesToRemove = new ArrayList();
    while(iter.hasNext()) {
      WizardPage page = (WizardPage)iter.next();

      String groupNameToRemove = (String)pageToGroupNameHash.get(page);
      if(groupNameToRemove.equals(groupName))
        pagesToRemove.add(page);
    }

    iter = pagesToRemove.iterator();
    while(iter.hasNext()) {
      WizardPage page = (WizardPage)iter.next();
      removePageImpl(page);
    }

    updateWizardState();
  }

  public void movePages(String fromGroupName, String afterGroupName)
  {
  }

  public void movePages(String groupName, WizardPage castlePage)
  {
  }

  public void movePage(WizardPage page, WizardPage afterPage)
  {
  }

  public void movePage(WizardPage page, String groupName)
  {
  }

  public WizardPage getPage(String qualifiedName)
  {
    // Looks up pageNameToPageHash, which addPageImpl fills under the plain page name, so the
    // argument is matched against getPageName() values; unknown names return null.
    if(pageNameToPageHash.containsKey(qualifiedName))
      return (WizardPage)pageNameToPageHash.get(qualifiedName);
    else
      return null;
  }

  public ArrayList getPages(String groupName)
  {
    ArrayList returnMe = new ArrayList();
    // Walks the ordered pages list, so the result keeps navigation order.
    Iterator iter = pages.iterator();

    while(iter.hasNext()) {
      WizardPage page = (WizardPage)iter.next();
      if(((String)pageToGroupNameHash.get(page)).equals(groupName))
        returnMe.add(page);
    }

    return returnMe;
  }

  public void updateWizardState() throws EWizardException
  {
    // Finish is enabled only if every page from the current one to the last reports isFinishable.
    // Example: pages 0..3 with current 1 and page 3 not finishable disables Finish; with no
    // current page the loop is skipped and Finish stays enabled.
    int index = currentPage;
    boolean allAfterPageFinishable = true;

    while(index>=0 && index<pages.size()) {
      if(!((WizardPage)pages.get(index)).isFinishable())
        allAfterPageFinishable = false;

      index++;
    }

    finishAction.setEnabled(allAfterPageFinishable);

    if(currentPage >= 0) {
      WizardPage page = (WizardPage)pages.get(currentPage);
      nextAction.setEnabled(page.isNextable());
      // Cancel is adjusted only while a page is current; with none it keeps its previous state.
      cancelAction.setEnabled(page.isCancelable());

      // The first page never enables Back, whatever its isBackable says.
      if(currentPage == 0) {
        backAction.setEnabled(false);
      }
      else {
        backAction.setEnabled(page.isBackable());
      }
    }
    else {
      nextAction.setEnabled(false);
      backAction.setEnabled(false);
    }

  }

  protected void help() throws EWizardException
  {
    //subclasses provide the help behaviour
  }
  private void showFiperHelp()
  {
    String id = null;
    HelpBroker hb = null;
    HelpSet hs = null;
    try
    {
      URL url = getClass().getResource("/openi_help.hs"); //NOI18N
      hs = new HelpSet(null, url);
    }
    catch(Exception e)
    {
      e.printStackTrace();
      return;
    }
    hb = hs.createHelpBroker();
    hb.initPresentation();
    Dimension dim = hb.getSize();
    Dimension scrnDim = Toolkit.getDefaultToolkit().getScreenSize();
    Point pt = new Point((scrnDim.width / 2) - (dim.width / 2), (scrnDim.height / 2) - (dim.height / 2));
    hb.setLocation(pt);
    hb.setDisplayed(true);
  }

  public void setShowHelpButton(boolean visible)
  {
    // Changes visibility only; whether the help action is enabled is decided per page in
    // uiShowPage.
    helpButton.setVisible(visible);
  }

  public void setHelpEnabledAlways(boolean isHelpEnabledAlways)
  {
    this.helpAlwaysEnabled = isHelpEnabledAlways;
    // Turning it on also shows the Help button; turning it off leaves the button's visibility
    // unchanged.
    if(helpAlwaysEnabled)
      setShowHelpButton(true);
  }

  private void addPageImpl(int position, WizardPage page, String groupName)
    throws EWizardException
  {
    // Callers pass positions from 0 to pages.size(); ArrayList.add throws
    // IndexOutOfBoundsException for anything outside that.
    pages.add(position, page);

    //save the page information
    pageToGroupNameHash.put(page, groupName);

    // Must come after the group is stored above, since getQualifiedPageName reads the group from
    // pageToGroupNameHash and would otherwise return the default group.
    String qualifiedName = getQualifiedPageName(page);
    pageNameToPageHash.put(page. getPageName(), page);

    // Pages must be JComponents; the qualified name is the card key later passed to
    // cardLayout.show.
    pagePanel.add((JComponent)page, qualifiedName);

    //initialize page to receive a callback to the wizard.
    page.initialize(this);
  }

  private void removePageImpl(WizardPage page) throws EWizardException
  {
    String groupName = getGroupName(page);
    String qualifiedName = getQualifiedPageName(page);

    //remove the page's information
    pageToGroupNameHash.remove(page);
    pageNameToPageHash.remove(page.getPageName());

    // The index is taken before removal so currentPage can shift: it drops by one when an earlier
    // page goes, or when the list shrinks to currentPage or below. Example: [A,B,C] with current
    // 2; removing C or A both leave current 1, which then points at the last page.
    int index = pages.indexOf(page);
    pages.remove(page);
    if(index >= 0 && (index < currentPage || currentPage >= pages.size()))
      currentPage--;
    pagePanel.remove((JComponent)page);
  }

  private String getQualifiedPageName(WizardPage page) throws EWizardException
  {
    // Joins group and page name with '@'; group "setup" with page "db" gives "setup@db".
    return getGroupName(page) + '@' + page.getPageName(); //NOI18N
  }

  private boolean entering(int direction, WizardPage page)
    throws EWizardException
  {
    synchronized(this) {
      try {
        // The flag is raised and cleared under this wizard's monitor, and the finally block clears
        // it even when the page throws, so later next() and back() calls are not refused.
        isInEntering = true;
        return page.entering(direction);
      }
      finally {
        isInEntering = false;
        notify();
      }
    }
  }


  private boolean showPage(int direction, WizardPage page, int pageIndex)
    throws EWizardException
  {
    // Expects a non-empty pages list, since firstPage stays null otherwise.
    WizardPage firstPage = null;
    if(pages.size() > 0)
      firstPage = (WizardPage)pages.get(0);

    // The icon column is shown only on the first page, and only when showIcon is true.
    if(firstPage.equals(page)) {//if its the first page then make the icon visible
      iconLabel.setVisible(showIcon);
    }
    else {
      iconLabel.setVisible(false);
    }

    // currentPage moves to the tried page even if it declines entering; next() and back() restore
    // it when their walk ends without showing a page.
    currentPage = pageIndex;

    return uiShowPage(direction, page, pageIndex);
  }

  public void setShowIcon(boolean value) throws EWizardException
  {
    showIcon = value;
  }

  private boolean uiShowPage(int direction, WizardPage page, int pageIndex)
    throws EWizardException
  {
    String qualifiedName = getQualifiedPageName(page);

    // Returns false when the page accepts entering and is displayed, and true when it declines so
    // the caller moves on; the loops in next(), back() and addPage rely on this inverted result.
    if(entering(direction, page)) {
      titleLabel.setText(page.getTitle());

      String description = page.getDescription();
      if(description != null && description.length() > 0) {
        // The case-insensitive check keeps descriptions already written as HTML from being wrapped
        // twice; the label needs the html tags to render markup and wrap lines.
        if(!description.toUpperCase().startsWith("<HTML>")) //NOI18N
          description = "<html>" + description + "</html>"; //NOI18N

        descriptionTextArea.setText(description);
        descriptionTextArea.setVisible(true);
      }
      else {
        descriptionTextArea.setText("");
        descriptionTextArea.setVisible(false);
      }


      if(page.getHelpURL()==null && !helpAlwaysEnabled)
        helpAction.setEnabled(false);
      else
        helpAction.setEnabled(true);

      // A page icon overrides the wizard icon for that page only; later pages without one fall
      // back to the wizard icon.
      Icon icon = page.getIcon();
      if(icon != null)
        iconLabel.setIcon( icon);
      else
        iconLabel.setIcon(this.icon);

      cardLayout.show(pagePanel, qualifiedName);

      // Refreshes the buttons for the newly current page.
      updateWizardState();
      return false;
    }

    return true;
  }

  private void jbInit()
  {
    // Closing the window counts as cancelling unless finish() already succeeded, but unlike
    // cancel() it neither notifies the pages nor calls cancelImpl.
    this.addWindowListener(new java.awt.event.WindowAdapter()
    {
      public void windowClosing(WindowEvent event)
      {
        if(!isFinished)
          isCancelled=true;
      }});
    horizontalSeparator = Box.createHorizontalStrut(8);
    wizardPanel.setLayout(gridBagLayout);
    titleLabel.setFont(new java.awt.Font("Dialog", 1, 16));
    titleLabel.setForeground(Color.darkGray);
    // Placeholder texts are replaced by uiShowPage when a page is shown.
    titleLabel.setText("Sample: Title Goes here");
    titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
    descriptionTextArea.setOpaque(false);
    descriptionTextArea.setText("Sample: Description of Page can be HTML"); //NOI18N
    pagePanel.setLayout(cardLayout);

    // Buttons take their enabled state from these actions, so updateWizardState controls them
    // through setEnabled.
    backButton.setAction(backAction);
    nextButton.setAction(nextAction);
    finishButton.setAction(finishAction);
    cancelButton.setAction(cancelAction);
    helpButton.setAction(helpAction);

    cancelButton.setMargin(new Insets(2, 2, 2, 2));
    backButton.setMargin(new Insets(2, 2, 2, 2));
    nextButton.setMargin(new Insets(2, 2, 2, 2));
    finishButton.setMargin(new Insets(2, 2, 2, 2));
    helpButton.setMargin(new Insets(2, 2, 2, 2));

    // Text and icons are set after setAction, which configures them from the action's properties
    // and would otherwise overwrite them.
    backButton.setText(ResMgr.getMessage(CLASS, 41507, "Back")); //NOI18N
    nextButton.setText(ResMgr.getMessage(CLASS, 44558, "Next")); //NOI18N
    finishButton.setText(ResMgr.getMessage(CLASS, 18574, "Finish")); //NOI18N
    cancelButton.setText(ResMgr.getMessage(CLASS, 13178, "Cancel")); //NOI18N
    helpButton.setText(ResMgr.getMessage(CLASS, 9512, "Help")); //NOI18N

    backButton.setIcon(IconMgr.getIcon(CLASS, "com/elranex/common/gui/images/back.gif")); //NOI18N
    nextButton.setIcon(IconMgr.getIcon(CLASS, "com/elranex/common/gui/images/forward.gif")); //NOI18N
    finishButton.setIcon(IconMgr.getIcon(CLASS, "com/elranex/common/gui/images/finish.gif")); //NOI18N
    cancelButton.setIcon(IconMgr.getIcon(CLASS, "com/elranex/common/gui/images/quit.gif")); //NOI18N
    helpButton.setIcon(IconMgr.getIcon(CLASS, "sdk/resources/help.gif")); //NOI18N

    buttonPanel.setLayout(flowLayout1);
    flowLayout1.setAlignment(FlowLayout.RIGHT);

    // Column 0 holds the icon across rows 0 to 2; column 1 holds title (row 0), description (row
    // 1) and the page panel (row 2), which grows with the dialog; the strut in row 3 and the
    // buttons in row 4 span two columns.
    wizardPanel.add(iconLabel, new GridBagConstraints(0, 0, 1, 3, 0.0, 1.0,
      GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,5,5,5), 0, 0));
    wizardPanel.add(titleLabel, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0,
      GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
        new Insets(0, 5,5,5), 0, 0));
    wizardPanel.add(descriptionTextArea, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0,
      GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5,0,5), 0, 0));
    wizardPanel.add(pagePanel, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0,
      GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5,5,5), 0, 0));

    wizardPanel.add(horizontalSeparator, new GridBagConstraints(0, 3, 2, 1, 1.0, 0.0,
      GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

    wizardPanel.add(buttonPanel, new GridBagConstraints(0, 4, 2, 1, 1.0, 0.0,
      GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

    buttonPanel.add(backButton, null);
    buttonPanel.add(nextButton, null);
    buttonPanel.add(finishButton, null);
    buttonPanel.add(cancelButton, null);
    buttonPanel.add(helpButton, null);

    JButton[] buttons = new JButton[] {backButton, nextButton, finishButton, cancelButton, helpButton};
    Utility.sizeButtons(buttons);

    if(icon != null)
      iconLabel.setIcon(icon);

    // Help starts hidden; setShowHelpButton or setHelpEnabledAlways(true) shows it.
    setShowHelpButton(false);

    this.getContentPane().add(wizardPanel, java.awt.BorderLayout.CENTER);
    this.setSize(550, 450);
    Utility.centerWindow(this.getParent(), this);
  }

  private void dump()
  {
    try {
      System.out.println("CurrentPage = " + currentPage); //NOI18N

      System.out.println("Pages: "); //NOI18N
      for(int index = 0; index < pages.size(); index++) {
        WizardPage page = (WizardPage)pages.get(index);
        String qualifiedName = page.getPageName();

        System.out.println("\t" + qualifiedName + " grp=" + getGroupName(page)); //NOI18N
      }
    }
    catch(Throwable t) {
      t.printStackTrace();
    }
  }

  protected WizardPage getCurrentPage()
  {
    // Returns null before any page has been shown.
    if(currentPage >= 0)
      return (WizardPage)pages.get(currentPage);
    else
      return null;
  }

  public void showCancelButton(boolean visible)
  {
    // These only change visibility; enabled state still follows updateWizardState.
    cancelButton.setVisible(visible);
  }
  
  public void showNextButton(boolean visible)
  {
  	nextButton.setVisible(visible);
  }

  public void showFinishButton(boolean visible)
  {
    finishButton.setVisible(visible);
  }

  public void showBackButton(boolean visible)
  {
  	backButton.setVisible(visible);
  }

}
