/*
 * Table component base that builds a right-click popup menu from several sources: the popup
 * interaction, the visual parent, the component's own items and, outside template mode, run
 * exclude/restore and apply-filters items bound to the visual container. getPopupMenu collects all
 * entries in one list and then turns each into menu content according to its type.
 * buildExcludeRunsPopupMenuItem builds the run submenus and asks
 * buildRestoreRunFromExcludeListMenuItem for an optional extra entry, which is left out when the
 * result provider fails.
 */
package com.elranex.sdk.visual;

import com.elranex.common.gui.helpers.ApplyFiltersToPostProcessingMenuItem;
import com.elranex.common.gui.helpers.ExcludeRunMenuItem;
import com.elranex.common.gui.helpers.RestoreRunMenuItem;
import com.elranex.common.i18n.IString;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.resmgr.ResMgr;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

/**
 * Binds base class CoreVisualComponent to Table capabilities.
 */
public abstract class AbstractCoreTableComponent extends AbstractCoreVisualComponent implements VisualTableComponent {
	private static final transient Class CLASS = AbstractCoreTableComponent.class;

	public AbstractCoreTableComponent(javax.swing.JComponent vui, 
					  VisualOptions vopts, 
					  VisualDataModel vdm)
		throws VisualException {
		super(vui, vopts, vdm);
	}

	/**
	 * Builds the popup menu for this table, or returns null if it would be empty.
	 * @param ve - VisualEvent can give context for the popup menu
	 */
	public javax.swing.JPopupMenu getPopupMenu(VisualEvent ve) throws VisualException {
		List guis = new ArrayList();
		if (this.getVisualPopupMenuInteraction() != null) {
			guis.addAll(getVisualPopupMenuInteraction().getPopupMenuItems(ve));
		}
		
		// Parent and own items are added only when isValid() is true; items from the popup
		// interaction above are added either way.
		if(isValid()) {
			if(getVisualParent() != null) {
				if (getVisualParent() instanceof VisualPopupMenuInteraction) {
					guis.addAll(((VisualPopupMenuInteraction)getVisualParent()).getPopupMenuItems(ve));
				}
			}
			guis.addAll(getPopupMenuItems(ve));
		}
		
		// Run exclusion entries are skipped in template mode and when no visual container is set.
		if (isTemplateMode() == false) {
			VisualContainer vc = getVisualContainer();
			if (vc != null) {
				guis.addAll(buildExcludeRunsPopupMenuItem(vc));
			}
		}
		
		JPopupMenu pmenu = new JPopupMenu();
		Iterator iter = guis.iterator();
		while(iter.hasNext()) {
			Object gui = iter.next();
			if (gui instanceof JMenuItem) {
				pmenu.add((JMenuItem) gui);
			}
			// JSeparator must be tested before Component because a separator is itself a
			// Component; this branch adds a new separator through addSeparator rather than the
			// collected instance.
			if (gui instanceof JSeparator) {
				pmenu.addSeparator();
			} 
			else if (gui instanceof Component) {
				pmenu.add((Component) gui);
			} 
			else if (gui instanceof Action) {
				pmenu.add((Action) gui);
			}
			else if (gui instanceof String) {
				pmenu.add((String) gui);
			}
		}
		// An empty menu yields null, so callers must handle a missing menu.
		if(pmenu.getComponentCount() == 0) {
			return null;
		}

		return pmenu;	
	}

	/**
	 * Build Exclude & Restore RunMenuItems
	 */
	private List buildExcludeRunsPopupMenuItem(final VisualContainer vc) throws VisualException 
	{
		List guis = new ArrayList();
		// Both exclude items get the same selected points array and differ only in their boolean
		// argument, false then true.
		long[] pointsToExclude = vc.getSelectionPoints();
		
		final ExcludeRunMenuItem excludeRunMenuItem = 
			new ExcludeRunMenuItem(pointsToExclude, vc, false);
		final ExcludeRunMenuItem excludeRunForAllDisciplinesMenuItem = 
			new ExcludeRunMenuItem(pointsToExclude, vc, true);
		JMenu excludeMenu = 
			new JMenu(ResMgr.getMessage(CLASS, 99119, "Exclude"));
			
		excludeMenu.add(excludeRunMenuItem);
		excludeMenu.add(excludeRunForAllDisciplinesMenuItem);
		
		
		JMenu restoreMenu = new JMenu(ResMgr.getMessage(CLASS, 54928, "Restore Runs"));
		
		final JComponent visui = getVisualUI();
		// The restore items are told apart by their first argument: 0 and 1 here, and 2 in
		// buildRestoreRunFromExcludeListMenuItem.
		final RestoreRunMenuItem restoreRunMenuItem = 
			new RestoreRunMenuItem(0, vc, visui);
		final RestoreRunMenuItem restoreAllRunsMenuItem = 
			new RestoreRunMenuItem(1, vc, visui);
		final RestoreRunMenuItem restoreRunFromExcludeListMenuItem = 
			buildRestoreRunFromExcludeListMenuItem(vc, visui);
			
		// The resulting order is separator, Exclude submenu, Restore Runs submenu, separator, then
		// the apply-filters item.
		guis.add(new JSeparator());
		guis.add(excludeMenu);
		
		guis.add(restoreMenu);
		restoreMenu.add(restoreRunMenuItem);
		restoreMenu.add(restoreAllRunsMenuItem);
		// The item is null when getting the result provider threw ResultException; the Restore
		// Runs submenu then holds only two entries.
		if (restoreRunFromExcludeListMenuItem != null) {
			restoreMenu.add(restoreRunFromExcludeListMenuItem);
		}
		
		AbstractVisual parent = (AbstractVisual)this.getVisualParent();
		
		// 'Apply Filters to Post Processing' is always offered, after a separator.
		ApplyFiltersToPostProcessingMenuItem applyFiltersToPostProcessingMenuItem = 
							new ApplyFiltersToPostProcessingMenuItem(vc);
		guis.add(new JSeparator());
		guis.add(applyFiltersToPostProcessingMenuItem);
		
		return guis;
	}
	
	/**
	 * Build Restore Run From Exclude List menu item
	 */
	private RestoreRunMenuItem buildRestoreRunFromExcludeListMenuItem(final VisualContainer vc, final JComponent vui) 
	{
		RestoreRunMenuItem restoreRunMenuItem = null;
		
		try 
		{
			restoreRunMenuItem =
				new RestoreRunMenuItem(2, vc, vui, 
					vc.getComponentPath(), this.getVisualDataModel().getResultProvider());
		}
		catch (ResultException re) 
		{	
			// The error is logged and null returned instead of thrown, so the rest of the popup
			// menu is still built.
			SysLog.log(Log.ERROR, 
				new IString(CLASS, 99854, 
					"Error getting result set object from visual model. Restore from selected exclude list will not be available."));
		}
		
		return restoreRunMenuItem;
	}
	
}
