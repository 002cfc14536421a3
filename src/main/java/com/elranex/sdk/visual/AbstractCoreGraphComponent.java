package com.elranex.sdk.visual;

import com.elranex.common.gui.export.ExportDataDescriptor;
import com.elranex.common.i18n.IString;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.visual.options.AbstractVisualGraphOptions;
import com.elranex.sdk.visual.options.OptionNotSetException;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Binds base class CoreVisualComponent to Graph capabilities.
 */
public abstract class AbstractCoreGraphComponent extends AbstractCoreVisualComponent implements VisualGraphComponent {
	private static final transient Class CLASS = AbstractCoreGraphComponent.class;


    /**
     * Cached option values. Null means not yet read from the visual options; setVisualOptions
     * clears them so the next getter reads the new options.
     */
    private Boolean showLegendEnabled = null;
    private Boolean showParameterOnXAxisEnabled = null;
    private Boolean showParameterOnYAxisEnabled = null;
    private Boolean showValueOnAxesEnabled = null;
    private Boolean qualifiedNameRequired = null;
    private boolean forceLegendVisible = false;
	
    /**
     * Set each time this component's popup paints and cleared when it is about to hide;
     * isFastDrawAllowed reads it.
     */
    private boolean jPopupMenuIsVisible = false; // flag indicating whether JPopupMenu is currently displayed

	abstract public int getGraphType() throws VisualException;
	abstract public ExportDataDescriptor getExportDataDescriptor() throws VisualException;
	abstract public void setGraphType(int type) throws VisualException;
	
	public AbstractCoreGraphComponent(javax.swing.JComponent vui, 
					      VisualOptions vopts, 
					      VisualDataModel vdm)
		throws VisualException {
		super(vui, vopts, vdm);
	}
    /**
     * Overridden to reset fields based on graph-specific options whenever
	 * the visual options are changed.
     */
	public void setVisualOptions(VisualOptions vo) throws VisualException {
		// reset the fields so that they will be updated on next request
		showLegendEnabled = null;
		showParameterOnXAxisEnabled = null;
		showParameterOnYAxisEnabled = null;
		showValueOnAxesEnabled = null;
		qualifiedNameRequired = null;
		
		super.setVisualOptions(vo);
	}

    /**
     * Graph specific placement of the legend; must be overridden in subclasses.
     */
	public void placeLegend() throws VisualException {
		String msg = "AbstractCoreGraphComponent.placeLegend() called should have been overridden in subclass";
		// Always throws, so every subclass that can show a legend must override this.
		throw new VisualException(new IString(CLASS, 30317, msg));
	}

    /**
     * Check to see if the ShowParameterOnXAxis option is enabled.
     *
     * @return true if the option's value is true else false.
     */
    public boolean isShowParameterOnXAxisEnabled() {
		// Read lazily. The cast requires graph options; any other VisualOptions type throws
		// ClassCastException.
		if (this.showParameterOnXAxisEnabled == null) {
			AbstractVisualGraphOptions voptions = (AbstractVisualGraphOptions)getVisualOptions();
			try {
				this.showParameterOnXAxisEnabled = new Boolean(voptions.getShowParameterOnXAxis());
			} catch (OptionNotSetException one) {
				String msg = "AbstractGraph option showParameterOnXAxisEnabled not set";
				SysLog.log(Log.WARNING, one, new IString(CLASS, 16193, msg));
				// An unset option is reported as false but not cached, so every later call retries
				// and logs again.
				return false;
			}
		}
		return this.showParameterOnXAxisEnabled.booleanValue();
	}

    /**
     * Check to see if the ShowParameterOnYAxis option is enabled.
     *
     * @return true if the option's value is true else false.
     */
    public boolean isShowParameterOnYAxisEnabled() {
		// Same lazy caching and unset handling as isShowParameterOnXAxisEnabled.
		if (this.showParameterOnYAxisEnabled == null) {
			AbstractVisualGraphOptions voptions = (AbstractVisualGraphOptions)getVisualOptions();
			try {
				this.showParameterOnYAxisEnabled = new Boolean(voptions.getShowParameterOnYAxis());
			} catch (OptionNotSetException one) {
				String msg = "AbstractGraph option showParameterOnYAxisEnabled not set";
				SysLog.log(Log.WARNING, one, new IString(CLASS, 65811, msg));
				return false;
			}
		}
		return this.showParameterOnYAxisEnabled.booleanValue();
	}

    /**
     * Check to see if the ShowValuesOnAxes option is enabled.
     *
     * @return true if the option's value is true else false.
     */
    public boolean isShowValueOnAxesEnabled() {
		// Same lazy caching and unset handling as isShowParameterOnXAxisEnabled.
		if (this.showValueOnAxesEnabled == null) {
			AbstractVisualGraphOptions voptions = (AbstractVisualGraphOptions)getVisualOptions();
			try {
				this.showValueOnAxesEnabled = new Boolean(voptions.getShowValuesOnAxes());
			} catch (OptionNotSetException one) {
				String msg = "AbstractGraph option showValueOnAxesEnabled not set";
				SysLog.log(Log.WARNING, one, new IString(CLASS, 45450, msg));
				return false;
			}
		}
		return this.showValueOnAxesEnabled.booleanValue();
	}

    /**
     * Check to see if the QualifiedNameRequired option is enabled or disabled.
     *
     * @return true if the option's value is true else false.
     */
	public boolean isQualifiedNameRequired() {
		// Same lazy caching and unset handling as isShowParameterOnXAxisEnabled.
		if (this.qualifiedNameRequired == null) {
			AbstractVisualGraphOptions voptions = (AbstractVisualGraphOptions)getVisualOptions();
			try {
				this.qualifiedNameRequired = new Boolean(voptions.getQualifiedNameRequired());
			} catch (OptionNotSetException one) {
				String msg = "AbstractGraph option qualifiedNameRequired not set";
				SysLog.log(Log.WARNING, one, new IString(CLASS, 270, msg));
				return false;
			}
		}
		return this.qualifiedNameRequired.booleanValue();
	}

    /**
     * Check to see if the ShowLegend option is enabled.
     *
     * @return true if the option's value is true else false.
     */
    public boolean isShowLegendEnabled() {
		// Same lazy caching and unset handling as isShowParameterOnXAxisEnabled.
		if (this.showLegendEnabled == null) {
			AbstractVisualGraphOptions voptions = (AbstractVisualGraphOptions)getVisualOptions();
			try {
				this.showLegendEnabled = new Boolean(voptions.getShowLegend());
			} catch (OptionNotSetException one) {
				String msg = "AbstractGraph option showLegend not set";
				SysLog.log(Log.WARNING, one, new IString(CLASS, 73424, msg));
				return false;
			}
		}
		return this.showLegendEnabled.booleanValue();
	}

    /*
     * Whether the current display state of the 
     * legend is overridden to force it visible.
     */
    public boolean isForceLegendVisible() {
    	return forceLegendVisible;
    }

    /**
     * Changes the forced state of the legend visibility for display,
     * printing and exporting.
     *
     * @param isVisible the new state of legend visibility.
     */
	protected void setForceLegendVisible(boolean isVisible) {
    	this.forceLegendVisible = isVisible;
    }


    public javax.swing.JPopupMenu getPopupMenu(VisualEvent ve) throws VisualException {
		// Items come from the interaction first, then the parent, then this component. Parent and
		// own items are included only while isValid() is true.
		List guis = new ArrayList();
		if (this.getVisualPopupMenuInteraction() != null) {
			guis.addAll(getVisualPopupMenuInteraction().getPopupMenuItems(ve));
		}
		if(isValid()) {
			if(getVisualParent() != null) {
				if (getVisualParent() instanceof VisualPopupMenuInteraction) {
					guis.addAll(((VisualPopupMenuInteraction)getVisualParent()).getPopupMenuItems(ve));
				}
			}
			guis.addAll(getPopupMenuItems(ve));
		}
		
		// Track the visibility of the popup menu while it is painted and after it is hidden
        JPopupMenu pmenu = new JPopupMenu() {

									// The flag is raised on every paint, so it becomes true once
									// the menu is actually drawn, not when it is created.
									public void paint(Graphics g) {
										setJPopupMenuIsVisible(true);
										super.paint(g);
									}
			
        };
        
        pmenu.addPopupMenuListener(new PopupMenuListener() {
									public void popupMenuWillBecomeInvisible(PopupMenuEvent pme) {
										// The graph is repainted once the menu hides, so it can
										// redraw without the popup over it.
										setJPopupMenuIsVisible(false);
										getVisualUI().repaint();
									}
                                    public void popupMenuCanceled(PopupMenuEvent pme) {
                                        // unused
                                    }
                                    public void popupMenuWillBecomeVisible(PopupMenuEvent pme) {
                                        // unused
                                    }
        });

		Iterator iter = guis.iterator();
		while(iter.hasNext()) {
			Object gui = iter.next();
			// A JMenuItem also matches the Component branch below. Adding a component that is
			// already a child moves it, so it still appears once.
			if (gui instanceof JMenuItem) {
				pmenu.add((JMenuItem) gui);
			}
			// A JSeparator element is not itself added; a new separator is added in its place. A
			// String becomes a menu item with that text, and any other type is ignored.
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
		// Callers get null rather than an empty menu and must check for it.
		if(pmenu.getComponentCount() == 0) {
			return null;
		}
		return pmenu;	
	}

	/**
	 * remember the state (true/false) of whether the Popup menu is currently displaying
	 */
	private void setJPopupMenuIsVisible(boolean isVisible) {
	    jPopupMenuIsVisible = isVisible;
	}
	
	/**
	 * Returns true if conditions are such that the graph can be drawn in a performance optimized way.
	 * This happens only when no JPopupMenu is visible over the graph.
	 */ 
	protected boolean isFastDrawAllowed() {
	    // The flag is checked first to skip the screen-coordinate lookup while this component's
	    // own popup is known to be showing.
	    if (jPopupMenuIsVisible == true)
	        return false;
	    else
	    {
            //Check whether a JPopupMenu is showing over the visual:
            javax.swing.JComponent vui = this.getVisualUI();
            Container con = vui.getTopLevelAncestor();
            // Only one point is probed: the visual's top-left corner, converted to window
            // coordinates.
            Point p = vui.getLocationOnScreen();
            SwingUtilities.convertPointFromScreen(p, con);
            Component c = SwingUtilities.getDeepestComponentAt(con, (int)p.getX(), (int)p.getY());
            // The visual counts as covered if the deepest component at that point is a popup, a
            // child of one, or a menu item.
            if (c != null && (c.getParent() instanceof JPopupMenu || c instanceof JPopupMenu || c instanceof JMenuItem))
                return false; //The "popup menu is showing" if anything under the visual is another JPopupMenu or we are hovering over a JMenuItem.
	        return true;
	    }
	}

}
