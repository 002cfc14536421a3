package com.elranex.sdk.visual.graphs;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.gui.EWizardException;
import com.elranex.sdk.gui.WizardPage;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;
import com.elranex.sdk.visual.wizardpages.ArrayGraphParameterChooserPage;

public abstract class AbstractArrayGraphEditor extends AbstractVisual2DEditor {

	/**
	 * The default constructor. Provides a default name.
	 */
	public AbstractArrayGraphEditor() {
		this(ResMgr.getMessage(CLASS, 86576, "Array"));
	}

	/**
	 * Constructor for client plugin.
	 * 
	 * @param name
	 *            the display name
	 */
	protected AbstractArrayGraphEditor(String name) {
		super(name);
	}

	@Override
	protected VisualOptions createVisualOptions() throws VisualException {
		return VisualOptionsFactory.createLineOptions();
	}

	@Override
	protected WizardPage createChooserPage() {
		// The anonymous page builds the visual config list as the user leaves the chooser step.
		ArrayGraphParameterChooserPage p = new ArrayGraphParameterChooserPage(
				PARM_CHOOSER_PAGE, this) {

			@Override
			public boolean goingToNext() throws EWizardException {
				// The base step runs first, then the config list is built. A false result
				// or an EWizardException from either call stops the page from advancing.
				return super.goingToNext() && localCreateVisualConfigList();
			}

		};
		// Only numeric parameters are offered on this page.
		p.setNumericsOnly(true);
		// Overlay is switched off for the first variable bean only.
		p.getVariableBean(0).setEnableOverlay(false);
		return p;
	}

    /**
     * This creates the list of DtVisualConfig objects. This method wraps a
     * user overridden createVisualConfigList.
     * 
     * @return ok to go next flag
     */
	protected boolean localCreateVisualConfigList() throws EWizardException {
		return createVisualConfigList();
	}
	
	@Override
	protected boolean createVisualConfigList() throws EWizardException {
		// The default always throws, so a subclass must override createVisualConfigList. Otherwise
		// leaving the chooser page fails with this message, which names the concrete class.
		throw new EWizardException(new IString(
				CLASS,
				62444,
				"AbstractArrayViewerEditor subclass {0} is required to override the createVisualConfigList() method.",
				this.getClass().getName()));
	}

	private static final transient Class CLASS = AbstractArrayGraphEditor.class;

}
