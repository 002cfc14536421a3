package com.elranex.common.gui.helpers;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.preferences.PreferencesMgr;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualContainer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

/**
 * Check menu item that says whether excluded runs and the global filters also apply to the
 * post-processing. The choice is given to the container and kept as the preference
 * FIPER_DEFAULT / APPLY_FILTERS_TO_POST_PROCESSORS, which the post-processing helpers read.
 */
public class ApplyFiltersToPostProcessingMenuItem extends JCheckBoxMenuItem
{
    private static final transient Class CLASS = ApplyFiltersToPostProcessingMenuItem.class;

    private final VisualContainer container;

    public ApplyFiltersToPostProcessingMenuItem(VisualContainer vc)
    {
        super(ResMgr.getMessage(CLASS, -1, "Apply Filters to Post Processing"));
        this.container = vc;
        setSelected(Boolean.parseBoolean(PreferencesMgr.get(PreferencesMgr.FIPER_VIEW_NAME,
            PreferencesMgr.APPLY_FILTERS_TO_POST_PROCESSORS, "false")));
        addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                apply(isSelected());
            }
        });
    }

    void apply(boolean applyFilters)
    {
        try {
            container.setApplyFiltersToPostProcessing(applyFilters);
            PreferencesMgr.put(PreferencesMgr.FIPER_VIEW_NAME,
                PreferencesMgr.APPLY_FILTERS_TO_POST_PROCESSORS, Boolean.toString(applyFilters));
        } catch (Exception ex) {
            ExceptionHandler.showSystemError(this, ex,
                new IString(CLASS, -1, "Could not change the post-processing filter setting"));
        }
    }
}
