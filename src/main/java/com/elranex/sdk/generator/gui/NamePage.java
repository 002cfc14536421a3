/*
 * Hosts a single NameBean that fills the page; loadData hands the bean the descriptor and saveData
 * asks the bean to store its edits, so the bean owns both the fields and how they are written. The
 * constructor calls init, so a subclass overriding init runs its version before its own field
 * initializers.
 */
package com.elranex.sdk.generator.gui;

import com.elranex.sdk.generator.gui.beans.NameBean;
import com.elranex.sdk.resmgr.ResMgr;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

public class NamePage extends AbstractPage
{
    private final static transient Class CLASS = NamePage.class;

    protected JPanel myUI = new JPanel();
    
    /**
     * Created in init rather than at declaration, so it exists once the constructor returns.
     */
    protected NameBean nameBean;
    
    /**
     * Constructor 
     */
    public NamePage()
    {
        init();
    }
    
    protected String getPageName() {
        return ResMgr.getMessage( CLASS,
                                  86853,
                                  "Name");
    }

    protected void init()
    {
        nameBean = new NameBean();
        myUI.setLayout(new GridBagLayout());
        myUI.add(nameBean,
                 new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 
                                        GridBagConstraints.NORTHWEST, 
                                        GridBagConstraints.BOTH, 
                                        new Insets(5,5,5,5), 0, 0));
    }

    public Object getUI() {
        return myUI;
    }
    
    protected void loadData()
    {
        nameBean.setDescriptor(getDescriptor());
    }

    public void saveData()
    {
        nameBean.saveData();
    }

    public int[] getModelProperties()
    {
        // Returns a new three-element array on each call.
        return new int[] {10,
                          17,
                          11};
    }
    

}
