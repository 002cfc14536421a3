/*
 * Hosts a VisualOptionsEditor component as a wizard page and carries a VisualOptions object
 * between the wizard and that editor. On entry the held options are pushed into the editor. On
 * Next they are read back only if the editor reports a valid state; otherwise the page stays. The
 * editor reports edits through stateChanged, which asks the wizard to refresh its state, and
 * dispose detaches that listener and drops the editor.
 */
package com.elranex.sdk.visual.wizardpages;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.gui.AbstractWizardPage;
import com.elranex.sdk.gui.EWizard;
import com.elranex.sdk.gui.EWizardException;
import com.elranex.sdk.gui.WizardPage;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.VisualOptionsEditor;
import com.elranex.sdk.visual.VisualWizardDataModel;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class VisualOptionsEditorPage extends AbstractWizardPage implements WizardPage, ChangeListener {
    private final static transient Class CLASS =
            VisualOptionsEditorPage.class;


    /**
     * Used by getTitle only until initialize supplies a data model.
     */
    private String     title = ResMgr.getMessage(CLASS, 60233, "Options");
    private String     desc = "";
    private VisualOptionsEditor editor;
    private BorderLayout borderLayout = new BorderLayout();
    private VisualOptions visualOptions;
    private VisualWizardDataModel visWizDataModel;
    /**
     * When set, entering still loads the options into the editor but returns false.
     */
    private boolean autoNext = false;


    public VisualOptionsEditorPage(String name, VisualOptionsEditor editor)
        throws VisualException {

        super(name);
        this.editor = editor;
        this.editor.setChangeListener(this);

        jbInit();
    }

    public void dispose() {
        // A failure while detaching is ignored, so dispose always clears the editor reference.
        if (editor != null) {
            try {
                editor.setChangeListener(null);
            } catch (VisualException ignore) {
            }
            editor = null;
        }
    }

    public void stateChanged(ChangeEvent ev) {
        // Does nothing before the page has a wizard, and an EWizardException is swallowed so that
        // an editor change never throws back into the editor.
        try {
            EWizard wiz = super.getWizard();
            if (wiz != null)
                wiz.updateWizardState();
        } catch (EWizardException exception) {
        }
    }

    public void setVisualOptions(VisualOptions options) {
        visualOptions = options;
    }

    public VisualOptions getVisualOptions() {
        return visualOptions;
    }

    public String getTitle() throws EWizardException {
        // Once initialize has run, the title comes from the data model, so setTitle matters only
        // when there is no data model.
        if (visWizDataModel != null) {
            String superName = visWizDataModel.getSuperMetaModelDisplayName();
            return ResMgr.getMessage(CLASS, 65047, "{0} Options", superName);
        } else {
            return title;
        }

    }

    public void setTitle(String title) throws EWizardException {
        this.title = title;
    }

    public String getDescription() throws EWizardException {
        return desc;
    }

    public void setDescription(String desc) throws EWizardException {
        this.desc = desc;
    }

    public boolean isNextable() throws EWizardException {
        return true;
    }

    public boolean isBackable() throws EWizardException {
        return true;
    }

    public boolean isFinishable() throws EWizardException {
        // Tied to isNextable so that Finish and Next follow one rule.
        return isNextable();
    }

    public boolean entering(int fromPageIndex) throws EWizardException {
        try {
            // The editor is reloaded on every entry. Because goingToBack saves nothing, edits left
            // by going back are replaced by the held options.
            editor.setVisualOptions(visualOptions);
        } catch (VisualException exception) {
            throw new EWizardException(exception, new IString(CLASS, 13693, "setVisualOptions error"));
        }
        return !autoNext;
    }

    public void setAutoNext(boolean b) {
        autoNext = b;
    }

    public boolean goingToNext() throws EWizardException {
        try {
            // An invalid editor state keeps the page open and leaves visualOptions unchanged.
            boolean isValid = editor.isValidState();

            if (!isValid)
                return false;

            visualOptions = editor.getVisualOptions();
        } catch (VisualException exception) {
            throw new EWizardException(exception, new IString(CLASS, 31797, "getVisualOptions error"));
        }
        return true;
    }

    public void goingToBack() throws EWizardException {
    }

    public void goingToBeRemoved() throws EWizardException {
    }

    public void initialize(EWizard wizard) throws EWizardException {
        super.initialize(wizard);
        visWizDataModel = (VisualWizardDataModel)wizard.getDataModel(VisualWizardDataModel.class.getName());
    }

    public void jbInit() {
        this.setLayout(borderLayout);
        // The editor must also be a JComponent, or the constructor fails here with a
        // ClassCastException.
        this.add((JComponent)editor, BorderLayout.CENTER);
    }
}
