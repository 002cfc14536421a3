package com.elranex.frameworks.designdriver.gui;

import com.elranex.sdk.designdriver.techniques.DesignTechnique;

import java.awt.BorderLayout;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Shows the description of a technique, with its image unless that is switched off.
 */
public class DescriptionViewer extends JPanel
{
	private static final transient Class CLASS = DescriptionViewer.class;

	private final JEditorPane text = new JEditorPane("text/html", "");
	private final JLabel image = new JLabel();
	private boolean showImage = true;

	public DescriptionViewer()
	{
		super(new BorderLayout(5, 5));
		text.setEditable(false);
		add(image, BorderLayout.WEST);
		add(new JScrollPane(text), BorderLayout.CENTER);
	}

	/**
	 * Shows or hides the technique image.
	 */
	public void showImage(boolean show)
	{
		showImage = show;
		image.setVisible(show && image.getIcon() != null);
	}

	/**
	 * Shows the description and image of the technique; null clears the viewer.
	 */
	public void setTechnique(DesignTechnique technique)
	{
		if (technique == null) {
			text.setText("");
			image.setIcon(null);
		} else {
			String desc = technique.getDescription();
			text.setText("<html><body><b>" + technique.getDisplayName() + "</b><br>" + (desc == null ? "" : desc)
				+ "</body></html>");
			image.setIcon(technique.getImage());
		}
		image.setVisible(showImage && image.getIcon() != null);
	}

	/**
	 * Returns the shown text.
	 */
	public String getText()
	{
		return text.getText();
	}
}
