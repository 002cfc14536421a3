/*
 * Shows a title bar above a card area where each page appears as one card keyed by its name.
 * showPage adds a page's UI the first time and merely switches to it afterwards, updating the
 * title each time. A card with the empty name holds instructions shown until the first page is
 * shown, and clear drops every card, that one included.
 */
package com.elranex.sdk.generator.gui;

import com.elranex.common.Branding;
import com.elranex.common.gui.helpers.ETitleBar;
import com.elranex.sdk.resmgr.IconMgr;
import com.elranex.sdk.resmgr.ResMgr;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class PagePanel extends JPanel
{
    private final static transient Class CLASS = PagePanel.class;

    private GridBagLayout gridLayout = new GridBagLayout();
    private CardLayout cardLayout = new CardLayout();
    private JPanel cardPanel = new JPanel(cardLayout);
    /**
     * UI components already added as cards; checked so one page's UI is not added twice.
     */
    private ArrayList pageList = new ArrayList();
    private Font titleFont = UIManager.getFont("ESIFont.titleFont");
    private ETitleBar titleBar = new ETitleBar("", getBackground(),
                                               UIManager.getColor("ESIColor.darkGray"),
                                               titleFont,
                                               Color.white, null, null);
    /**
     * Replaced in init by the branding icon when that file exists.
     */
    private ImageIcon titleIcon = IconMgr.getIcon(CLASS, "com/elranex/common/gui/images/icon_default.gif");
    private JLabel defaultLabel = new JLabel();
    
    public PagePanel()
    {
        init();
    }
    
    private void init()
    {
        setLayout(gridLayout);

        this.add(titleBar,
                 new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, 
                                        GridBagConstraints.CENTER, 
                                        GridBagConstraints.HORIZONTAL, 
                                        new Insets(0,0,0,0), 0, 0));

        this.add(cardPanel,
                 new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, 
                                        GridBagConstraints.CENTER, 
                                        GridBagConstraints.BOTH, 
                                        new Insets(10,10,10,10), 0, 0));

        //Create the default label
        defaultLabel.setHorizontalAlignment(SwingConstants.CENTER);
        defaultLabel.setText(ResMgr.getMessage( CLASS,
                                                32679,
                                                "<html><center>You need to create a new Component or load<br>" +
                                                "an existing component by using the File menu<br>" +
                                                "or the New or Load buttons on the toolbar above</center></html>"));
        
        // Add the default label card
        cardPanel.add(defaultLabel, "");
        
        //  Initialize the title bar icon
        File f = Branding.getFile("frameicon.gif");
        // Uses the branding frame icon when its file exists, otherwise the bundled default icon.
        if(f.exists())
            titleIcon = new ImageIcon(f.getAbsolutePath());
        else
            titleIcon = IconMgr.getIcon(CLASS, "com/elranex/common/gui/images/icon_default.gif");
        titleBar.setLeftIcon(titleIcon);
    }
    
    public void showPage(Page page)
    {
        // A null page is ignored and the current card stays.
        if(page != null)
        {
           JComponent pageUI = (JComponent)page.getUI();
          
              // Membership is tested by component but the card is shown by name, so pages need
              // distinct names.
              if(pageList.contains(pageUI))
                 cardLayout.show(cardPanel, page.getName());
              else
              {
                 cardPanel.add(page.getName(), pageUI);
                 pageList.add(pageUI);
                 cardLayout.show(cardPanel, page.getName());
                 // Relayout after adding so the new card is sized before it is displayed.
                 invalidate();
                 validate();
              }
           
           titleBar.setTitle(page.getName());
        }
    }
    
    /**
     * After clear even the default instruction card is gone, so the area stays empty until
     * showPage adds a page.
     */
    public void clear()
    {
       pageList.clear();
       cardPanel.removeAll();
    }
}
