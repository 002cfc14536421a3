/*
 * A JPanel laid out with BorderLayout, so StandardSummaryPage can put its scroll pane at CENTER
 * and its options panel at SOUTH.
 */
package com.elranex.sdk.visual.wizardpages;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class SummaryPanel extends JPanel {

    //
    // Members
    //
    private BorderLayout borderLayout1 = new BorderLayout();

    //
    // Constructor
    //
    public SummaryPanel() {
        jbInit();
    }

    //
    // Initialization code
    //
    private void jbInit() {
        this.setLayout(borderLayout1);
    }
}
