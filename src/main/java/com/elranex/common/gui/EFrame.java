package com.elranex.common.gui;

import com.elranex.sdk.resmgr.IconMgr;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * Top-level frame of the widget layer. It carries the program's frame icon.
 */
public class EFrame extends JFrame
{
    private static final transient Class CLASS = EFrame.class;

    public EFrame()
    {
        super();
        initIcon();
    }

    public EFrame(String title)
    {
        super(title);
        initIcon();
    }

    /**
     * The icon is the branded frameicon.gif; IconMgr answers its blank placeholder when it is not
     * installed.
     */
    private void initIcon()
    {
        ImageIcon icon = IconMgr.getIcon(CLASS, "frameicon.gif");
        if (icon != null) {
            Image img = icon.getImage();
            if (img != null) setIconImage(img);
        }
    }
}
