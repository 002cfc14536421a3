/*
 * Base for visual components that connects feedback sources, a container and a data model to one
 * Swing component. Each feedback setter moves a listener from the old source to the new one. Each
 * listener calls an update hook (abstract for selection, hover, paint and rotation) and shows any
 * failure through ExceptionHandler rather than letting it propagate. Options and model are shared
 * state: setVisualOptions pushes the options into the model and may mark it dirty, and initialize
 * hands the container to the model, so the container should be set before initialize. Exchange
 * data is kept in one map and announced either to client listeners or to visual-side listeners,
 * depending on a flag, while nested batch calls reach setBatchModeImpl only at the outermost
 * level.
 */
package com.elranex.sdk.visual;

import com.elranex.common.i18n.IString;
import com.elranex.common.xml.XMLHelper;
import com.elranex.common.xml.XMLStore;
import com.elranex.common.xml.exception.XMLException;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.visual.options.AbstractVisualGraphOptions;
import com.elranex.sdk.visual.options.OptionNotSetException;

import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base class for visual components.
 * 
 * It wires the selection, hover, paint, filter, interaction mode and rotation
 * feedbacks to the component, keeps the visual annotators, handles nested
 * batch mode and provides the exchange data support, so that specific data
 * can be sent to / received from the visual.
 */
public abstract class AbstractCoreVisualComponent implements VisualComponent, VisualParentage, VisualAnnotatable, XMLStore
{
	/**
	 * Passed to every IString so each message is keyed to this class.
	 */
	private static final transient Class CLASS = AbstractCoreVisualComponent.class;
	/**
	 * Subclasses redraw here when the selection feedback announces a change. It is called from
	 * selectionListener, so an exception ends up in an error dialog instead of reaching the
	 * feedback source.
	 */
	protected abstract void updateSelectionFeedback() throws VisualException;	
	protected abstract void updateHoverFeedback() throws VisualException;		
	protected abstract void updatePaintFeedback() throws VisualException;		
	protected abstract void updateRotation() throws VisualException;
	/**
	 * Called by setBatchMode only on entering the outermost batch (true) and on leaving it
	 * (false), never for nested levels.
	 */
	protected abstract void setBatchModeImpl(boolean batch);		
	
	public abstract List getPopupMenuItems(VisualEvent event);
	public abstract JPopupMenu getPopupMenu(VisualEvent event) throws VisualException;	

	public static final String XML_ROOT_ELEM = "VisualComponent";
	
	/**
	 * Upper bound on the loop index in getDisplayableString, which limits how many characters are
	 * kept before the dots.
	 */
	private static final int MAX_STR_LENGTH = 25;

	/**
	 * Registered in the constructor on the visual-side list, so every setVisualExchangeData call
	 * (send false) reaches do_ExchangeDataChanged.
	 */
	private VisualExchangeDataListener exchangeListener = new VisualExchangeDataListener() {
		public void exchangeDataChanged(String id) throws Exception {
			do_ExchangeDataChanged(id);
		}
	};
	/**
	 * The six listeners below share one pattern: the source calls feedbackChange, the matching
	 * update method runs, and any Throwable is shown against comp with a localized message instead
	 * of being thrown back into the source's notification.
	 */
	private VisualFeedbackListener selectionListener = new VisualFeedbackListener()
	{
		public void feedbackChange()
		{
			try
			{
				updateSelectionFeedback();				
			}
			catch(java.lang.Throwable t)
			{
				ExceptionHandler.showSystemError
					(
						comp, t, 
						new IString(CLASS,75121,"updateSelectionFeedback raised exception"), 
						new IString(CLASS,11206,"AbstractCoreVisual error")
					);			
			}
		}
	};
	
	private VisualFeedbackListener hoverListener = new VisualFeedbackListener()
	{
		public void feedbackChange()
		{
		
			try
			{
				updateHoverFeedback();
			}
			catch(java.lang.Throwable t)
			{
				ExceptionHandler.showSystemError
				(
						comp, t, 
						new IString(CLASS,75121,"updateSelectionFeedback raised exception"), 
						new IString(CLASS,11206,"AbstractCoreVisual error")
				);			
			}
		}	
	};
	
	private VisualFeedbackListener paintListener = new VisualFeedbackListener()
	{
		public void feedbackChange()
		{
			try
			{
				updatePaintFeedback();
			}
			catch(java.lang.Throwable t)
			{
				ExceptionHandler.showSystemError
				(
						comp, t, 
						new IString(CLASS,25945,"updatePaintFeedback raised exception"), 
						new IString(CLASS,11206,"AbstractCoreVisual error")
				);			
			}
		}
	};
	
	/**
	 * Attached to the container, not to a feedback object, by setVisualContainer.
	 */
	private VisualFeedbackListener filterListener = new VisualFeedbackListener()
	{
		public void feedbackChange()
		{
			try
			{
				updateFilterFeedback();
			}
			catch(java.lang.Throwable t)
			{
				ExceptionHandler.showSystemError
					(
						comp, t,
						new IString(CLASS,51812,"updateFilterFeedback raised exception"), 
						new IString(CLASS,11206,"AbstractCoreVisual error")
					);			
			}
		}
	};
	
	private VisualFeedbackListener interactionModeListener = new VisualFeedbackListener()
	{
		public void feedbackChange()
		{
			try
			{
				updateInteractionMode();
			}
			catch(java.lang.Throwable t)
			{
				ExceptionHandler.showSystemError
				(
					comp, t, 
					new IString(CLASS,10687,"updateInteractionMode raised exception"), 
					new IString(CLASS, 11206,"AbstractCoreVisual error")
				);				
			}
		}
	};
	
	private VisualFeedbackListener rotationListener = new VisualFeedbackListener()
	{
		public void feedbackChange()
		{
			try
			{
				updateRotation();
			}
			catch(java.lang.Throwable t)
			{
				ExceptionHandler.showSystemError
				(
					comp, 
					t, 
					new IString(CLASS,11651,"updateRotation raised exception"), 
					new IString(CLASS,11206,"AbstractCoreVisual error")
				);							
			}
		}
	};
	
	/**
	 * Annotators in insertion order without duplicates; getVisualAnnotators hands out a shallow
	 * copy, so callers cannot change this list through it.
	 */
	private ArrayList annotatorList = new ArrayList();
	
	private boolean processKeyboardEvents = true;	
	private boolean processSelectionEvents = true;
	private boolean processHoverEvents = false;
	private boolean processPaintEvents = true;

	/**
	 * Cached interaction mode, refreshed only when interactionModeListener fires; it is 0 until
	 * then.
	 */
	private int mode;
	private JComponent comp;
	
	private boolean isTemplateMode = false;

	private VisualTooltipFeedback visualTooltipFeedback;	
	private VisualContainer visualContainer;
	private VisualPopupMenuInteraction visualPopupMenuInteraction;
	
	private VisualSelectionFeedback visualSelectionFeedback;
	private VisualHoverFeedback visualHoverFeedback;
	private VisualPaintFeedback visualPaintFeedback;
	private VisualInteractionModeFeedback visualInteractionModeFeedback;
	
	private VisualRotationFeedback visualRotationFeedback;
	
	private VisualOptions visualOptions;
	private Visual visual;
	
	private VisualDataModel model;
	private ArrayList exchangeDataListenerList = new ArrayList();		// eg. visual --> client
	private ArrayList exchangeDataVisualListenerList = new ArrayList();	// eg. client --> visual
	/**
	 * Latest value per id: put replaces older data for the same id, and lookups of unknown ids
	 * return null.
	 */
	private HashMap exchangeDataMap = new HashMap();

 	/**
 	 * Default filter reaction: clears the container's selection points with an empty array and
 	 * marks the model dirty so it is recomputed. It needs a non-null model, since markAsDirty is
 	 * called without a check.
 	 */
 	protected void updateFilterFeedback() throws VisualException
	{
		VisualContainer container = getVisualContainer();
		if (container != null)
		{
			container.setSelectionPoints(new long[0]);
		}
		model.markAsDirty();
	}
 	
	/**
	 * The options and model are stored before the graph flags are read, and the model gets the
	 * options at once. When the options are AbstractVisualGraphOptions, an unset option makes
	 * construction fail with VisualException.
	 */
	public AbstractCoreVisualComponent(JComponent comp, VisualOptions visualOptions, VisualDataModel model) 
				throws VisualException
	{
		this.comp=comp;
		this.visualOptions=visualOptions;
		this.model = model;
		if (model != null)
			model.setVisualOptions(visualOptions);
		
		if (this.visualOptions != null)
		{
			try {
				if (this.visualOptions instanceof AbstractVisualGraphOptions) {
					AbstractVisualGraphOptions av = (AbstractVisualGraphOptions) this.visualOptions;
					setFastHighlightingEnabled(av.isFastHighlightingEnabled());
					setHoverEventsEnabled(av.isHoverEventsEnabled());
				}
			} catch (OptionNotSetException e) {
				throw new VisualException (e, new IString (CLASS, 6629, "VisualOption not set"));
			}
		}
		// Done last, so the visual-side exchange list holds exchangeListener from the start.
		this.addExchangeDataListener(exchangeListener);
	}
	
	/**
	 * Teardown order: the container's selection is released first while visualContainer is still
	 * set. Then each feedback setter runs with null so the listeners leave their sources, and the
	 * model and options are disposed. Afterwards most getters return null.
	 */
	public void dispose() throws VisualException
	{
		// The selection is cleared only when this component is the container's selected object.
		if((visualContainer != null) && visualContainer.getSelectedObject() == this)
			visualContainer.setSelectedComponent(null, null);
		
		// remove the listeners and all references that could use it
		this.setVisualSelectionFeedback(null);
		this.setVisualHoverFeedback(null);
		this.setVisualPaintFeedback(null);		
		this.setVisualInteractionModeFeedback(null);
		this.setVisualRotationFeedback(null);		
		
		selectionListener = null;
		paintListener = null;
		interactionModeListener = null;
		rotationListener = null;
		
		if (annotatorList != null)
		{
			annotatorList.clear();
			annotatorList=null;
		}
		if (model != null)
		{
			model.dispose();
			model=null;
		}
		if (visualOptions != null)
		{
			visualOptions.dispose();
			visualOptions=null;
		}
		comp = null;
		visualTooltipFeedback = null;
		// Going through the setter rather than assigning directly also removes filterListener from
		// the container.
		this.setVisualContainer(null);
		visualPopupMenuInteraction = null;
	}

	/**
	 * Lets the parent visual react if it implements VisualComponentInitialized, then gives the
	 * container to the model both as global filter and as container; a null container is passed on
	 * as is.
	 */
	public void initialize() throws VisualException
	{
		if (visual != null && visual instanceof VisualComponentInitialized)
		{
			((VisualComponentInitialized) visual).visualComponentInitialized(this);
		}
		
		if (model != null)
		{
			model.setVisualGlobalFilter(visualContainer);
			model.setVisualContainer(visualContainer);			
		}
	}
	
	public boolean isTemplateMode() {
		return isTemplateMode;
	}
	
	public void setTemplateMode(boolean templateMode) throws VisualException
	{
		this.isTemplateMode = templateMode;
	}
	
	/**
	 * Delegates to the parent visual; without a parent the component counts as valid.
	 */
	public boolean isValid() {
		if (visual != null)
			return visual.isValid();
		return true;
	}
	
	protected void setEnableKeyboardEvents(boolean processKeyboardEvents) 
				throws VisualException 
	{
		this.processKeyboardEvents = processKeyboardEvents;
	}
	
	protected boolean getProcessKeyboardEvents()
	{
		return processKeyboardEvents;
	}
	
	protected void setEnableSelectionEvents(boolean processSelectionEvents) 
	{
		this.processSelectionEvents = processSelectionEvents;
	}
	
	protected boolean getProcessSelectionEvents()
	{
		return processSelectionEvents;
	}

	protected void setHoverEventsEnabled(boolean processHoverEvents) 
			throws VisualException
	{
		this.processHoverEvents = processHoverEvents;
	}
	
	protected boolean isHoverEventsEnabled()
	{
		return processHoverEvents;
	}
			
	/**
	 * Writes the same flag as setHoverEventsEnabled; the constructor and setVisualOptions call
	 * this one first, so the hover option's value is the one that remains.
	 */
	protected void setFastHighlightingEnabled(boolean processHoverEvents) 
		throws VisualException
	{
		this.processHoverEvents = processHoverEvents;		
	}
	
	protected boolean isFastHighlightingEnabled()
	{
		return false;
	}
	protected void setEnablePaintEvents(boolean processPaintEvents)
	{
		this.processPaintEvents = processPaintEvents;
	}
	
	protected boolean getProcessPaintEvents()
	{
		return processPaintEvents;
	}	

	/**
	 * Copies the mode from the interaction-mode feedback; with no feedback attached, mode keeps
	 * its last value. Exceptions are handled by interactionModeListener.
	 */
	protected void updateInteractionMode() throws VisualException
	{
		// let this throw an exception if it wants to.	  
		if(visualInteractionModeFeedback != null)
		{
			mode = visualInteractionModeFeedback.getInteractionMode();
		}
	}
	
	public VisualDataModel getVisualDataModel()
	{
		return model;
	}
	
	public JComponent getVisualUI()
	{
		return comp;
	}
	
	public int getInteractionMode()
	{
		return mode;
	}
	
	/**
	 * Ignored when no container is attached; hover and paint points behave the same way.
	 */
	public void setSelectionPoints(long[] points)
	{
		// visual container may or may not be available...
		if(visualContainer != null)
		{
			visualContainer.setSelectionPoints(points);
		}
	}
	
	public void setHoverPoints(long[] points)
	{
		if(visualContainer != null)
		{
			visualContainer.setHoverPoints(points);
		}
	}	
	
	public void setPaintPoints(long[] points)
	{
		// visual container may or may not be available...
		if(visualContainer != null)
		{
			visualContainer.setPaintPoints(points);
		}
	}
	
	/**
	 * Registers this component and its Swing component as the container's current selection.
	 */
	public void setSelectedComponent()
	{
		if(visualContainer != null)
		{
			visualContainer.setSelectedComponent(this, getVisualUI());
		}
	}

	public VisualOptions getVisualOptions()
	{
		return visualOptions;
	}
	
	/**
	 * Re-reads the graph flags, pushes the options into the model and, unless in template mode or
	 * with an invalid parent, marks the model dirty so it recomputes. redrawVisualComponent calls
	 * this with the current options to force that refresh. A null argument skips the flag read,
	 * since instanceof is false for null.
	 */
	public void setVisualOptions(VisualOptions visualOptions) throws VisualException
	{
		this.visualOptions = visualOptions;
		try {
			if (this.visualOptions instanceof AbstractVisualGraphOptions) {
				AbstractVisualGraphOptions av = (AbstractVisualGraphOptions) this.visualOptions;
				setFastHighlightingEnabled(av.isFastHighlightingEnabled());
				setHoverEventsEnabled(av.isHoverEventsEnabled());
			}
		} catch (OptionNotSetException e) {
			throw new VisualException (e, new IString (CLASS, 6629, "VisualOption not set"));
		}	
		if (model != null)
			model.setVisualOptions(visualOptions);
		if ((!isTemplateMode) && isValid() && model != null)
			model.markAsDirty();
	}
	
	public VisualTooltipFeedback getVisualTooltipFeedback()
	{
		return visualTooltipFeedback;		
	}
	
	public VisualContainer getVisualContainer()
	{
		return visualContainer;
	}
	
	public VisualPopupMenuInteraction getVisualPopupMenuInteraction()
	{
		return visualPopupMenuInteraction;
	}
	
	public VisualSelectionFeedback getVisualSelectionFeedback()
	{
		return visualSelectionFeedback;
	}
	
	public VisualHoverFeedback getVisualHoverFeedback()
	{
		return visualHoverFeedback;
	}	
	
	public VisualPaintFeedback getVisualPaintFeedback()
	{
		return visualPaintFeedback;
	}
	
	public VisualInteractionModeFeedback getVisualInteractionModeFeedback()
	{
		return visualInteractionModeFeedback;
	}
	
	/**
	 * Each feedback setter swaps the same way: detach the listener from the old source, store the
	 * new one, attach to it. Passing null only detaches, and passing the current source removes
	 * and then re-adds the listener.
	 */
	public void setVisualInteractionModeFeedback(VisualInteractionModeFeedback visualInteractionModeFeedback)
	{
		if (this.visualInteractionModeFeedback != null)
		{
			this.visualInteractionModeFeedback.removeInteractionModeFeedbackListener(interactionModeListener);
		}
		
		this.visualInteractionModeFeedback = visualInteractionModeFeedback;
		
		if (this.visualInteractionModeFeedback != null)
		{
			this.visualInteractionModeFeedback.addInteractionModeFeedbackListener(interactionModeListener);
		}
	}
	
	public void setVisualRotationFeedback(VisualRotationFeedback visualRotationFeedback)
	{
		if (this.visualRotationFeedback != null)
		{
			this.visualRotationFeedback.removeRotationFeedbackListener(rotationListener);		
		}
		
		this.visualRotationFeedback = visualRotationFeedback;
		
		if (this.visualRotationFeedback != null)
		{
			this.visualRotationFeedback.addRotationFeedbackListener(rotationListener);		
		}
	}
	
	public void setVisualSelectionFeedback(VisualSelectionFeedback visualSelectionFeedback)
	{
		if (this.visualSelectionFeedback != null)
		{
			this.visualSelectionFeedback.removeSelectionFeedbackListener(selectionListener);
		}
		
		this.visualSelectionFeedback = visualSelectionFeedback;
		
		if (this.visualSelectionFeedback != null)
		{
			this.visualSelectionFeedback.addSelectionFeedbackListener(selectionListener);
		}
	}
	
	
	public void setVisualHoverFeedback(VisualHoverFeedback visualHoverFeedback)
	{
		if(this.visualHoverFeedback != null)
		{
			this.visualHoverFeedback.removeHoverFeedbackListener(hoverListener);
		}
		
		this.visualHoverFeedback = visualHoverFeedback;
		
		if(this.visualHoverFeedback != null)
		{
			this.visualHoverFeedback.addHoverFeedbackListener(hoverListener);
		}
	}
	
	public void setVisualPaintFeedback(VisualPaintFeedback visualPaintFeedback)
	{
		if (this.visualPaintFeedback != null)
		{
			this.visualPaintFeedback.removePaintFeedbackListener(paintListener);
		}
		
		this.visualPaintFeedback = visualPaintFeedback;
		
		if (this.visualPaintFeedback != null)
		{
			this.visualPaintFeedback.addPaintFeedbackListener(paintListener);
		}
	}
	
	public VisualRotationFeedback getVisualRotationFeedback()
	{
		return visualRotationFeedback;
	}
	
	public void setVisualTooltipFeedback(VisualTooltipFeedback visualTooltipFeedback)
	{
		this.visualTooltipFeedback = visualTooltipFeedback;
	}
	
	/**
	 * Same swap pattern, applied to filterListener on the container.
	 */
	public void setVisualContainer(VisualContainer visualContainer)
	{	
		if(this.visualContainer != null)
		{
			this.visualContainer.removeFilterFeedbackListener(filterListener);	
		}
		
		this.visualContainer = visualContainer;		
		
		if(this.visualContainer != null)
		{
			this.visualContainer.addFilterFeedbackListener(filterListener);
		}
	}
	
	public void setVisualPopupMenuInteraction(VisualPopupMenuInteraction visualPopupMenuInteraction)
	{
		this.visualPopupMenuInteraction =  visualPopupMenuInteraction;
	}

	/**
	 * Builds a fresh DOM document, creates a root element named by getStanzaName, lets
	 * store(Document, Node) fill it and serializes only that element. XML failures become
	 * VisualException.
	 */
	public String store() throws VisualException
	{
		try
		{
		    Document document = new DocumentImpl();
		    Element rootElement = document.createElement(getStanzaName());
		    store(document, rootElement);
		    return XMLHelper.elementToString(rootElement);
		}
		catch (XMLException e)
	    {
	        throw new VisualException(e, new IString(CLASS, 50757, "error storing AbstractVisualOptionsImpl"));
	    }
	}

    public void restore(String stanza) throws VisualException 
    {   
        // No implementation required
    }
    
    /**
     * batchDepth tracks nesting: the calls true, true, false, false give depths 1, 2, 1, 0, so
     * setBatchModeImpl(true) runs on the first call and setBatchModeImpl(false) only on the last.
     */
    private int batchDepth = 0;
    private int batchCount = 0;
    public void setBatchMode(boolean batch)
    {
    	if (batch)
    	{
    		batchDepth++;
    		batchCount++;
    		if (batchDepth == 1)
    			setBatchModeImpl(batch);
    	}
    	else
    	{
    		batchDepth--;
    		if (batchDepth == 0)
    			setBatchModeImpl(batch);
    	}
    }
    
	/**
	 * The parent is stored before the check so that redrawVisualComponent can read its config. A
	 * redraw happens only when the parent reports itself invalid, and any exception from it is
	 * ignored. The argument must be non-null, since isValid is called on it.
	 */
	public void setVisualParent(Visual visual) {
		this.visual = visual;
		if (!this.visual.isValid()) {
			try {
				redrawVisualComponent();
			}
			catch(Exception ex) {
			}
		}
	}

	public Visual getVisualParent() {
		return visual;
	}
	
	/**
	 * contains compares with equals, so an annotator equal to one already present is not added
	 * again.
	 */
	public void addVisualAnnotator(VisualAnnotator annotator) {
		if (!annotatorList.contains(annotator)) {
			annotatorList.add(annotator);
		}
	}
	
	public List getVisualAnnotators() {
		return (List) annotatorList.clone();
	}
	
	public void clearVisualAnnotators() {
		annotatorList.clear();
	}
	
	public void removeVisualAnnotators(VisualAnnotator annotator)
	{
		annotatorList.remove(annotator);
	}

	/**
	 * Root element name used by store(); subclasses may override it.
	 */
	public String getStanzaName() throws XMLException 
	{
        return XML_ROOT_ELEM;
    }

    /**
     * The default writes nothing and returns parent, so store() yields an empty root element
     * unless a subclass overrides this.
     */
    public Node store( Document document, Node parent ) throws XMLException 
    {
       
        // No implementation required
    	return parent;
    }
    
    /**
     * Given a string, a {@link FontMetrics} and a maximum width, this method returns the longest prefix
     * of the string (at most 25 (MAX_STR_LENGTH) characters) that fits into the given width. If the original
     * string has to be truncated, three dots (...) are appended.
     * 
     * @param txt	the original text which should be shortened to fit into the given width
     * @param fm	the FontMetrics used to measure the string
     * @param baseWidth the available width; the width reserved for the index button is subtracted automatically
     * 
     * @return a string which fits into the desired width
     */
    public String getDisplayableString(String txt, FontMetrics fm, int baseWidth) {
    	boolean needToConcatDots = false;
    
    	int newWidth = 0;
		
		// width reserved for the index button
		int indexBtnWidth = 8;
		
    	// width of the trailing dots
    	int strWidth = fm.stringWidth("...");
    	// txt must be non-empty, because the first prefix is taken with substring(0, 1).
    	String buffStr = txt.substring( 0, 1); 
    	
    	// copy the string char by char until I get my threshold
    	int j = 1;
    	// Grows the prefix one character at a time and stops at the first length whose width, plus
    	// 8 for the index button and the dots, exceeds baseWidth. If every prefix fits, j ends at
    	// the text length or at 25, whichever is smaller.
    	for (; j < MAX_STR_LENGTH && j < txt.length(); j++) {
    		buffStr = txt.substring( 0, j);
    		int strW = fm.stringWidth(buffStr);
    		newWidth = strW + indexBtnWidth + strWidth;
    		// the current substring plus the dots no longer fits into the available width
    		if (newWidth > baseWidth) {
    			needToConcatDots = true;
    			break;
    		}
    	}
    	
    	// Reaching the cap also counts as cutting. For example, a 25-character text that fits ends
    	// here with j at 25 and comes back as its first 23 characters plus dots.
    	if (j == MAX_STR_LENGTH) {
    		needToConcatDots = true;
    	}
    	
    	// The loop stopped at the first prefix that was too wide, or at the cap, so two characters
    	// are dropped to make room. An overflow at j=6 gives a 4-character prefix, and at j=2 only
    	// one is dropped so that one character remains.
    	if (needToConcatDots && j > 2) {
    		j-=2;
    	}
    	else if (needToConcatDots && j == 2) {
    		j--;
    	}
    		
    	buffStr = txt.substring(0, j);
    	
    	// The dots are added whenever the text was cut. When everything fit, j equals the length
    	// and the text comes back unchanged, e.g. a 1-character text skips the loop and is
    	// returned as is.
    	if (j != txt.length()) {
    		buffStr = buffStr + "...";
    	}
    	
    	return buffStr;
    }
    
    //VisualExchangeDataable----------------------------------------------------------------------
    public void addVisualExchangeDataListener(VisualExchangeDataListener listener) throws VisualException {
    	if (!exchangeDataListenerList.contains(listener))
    		exchangeDataListenerList.add(listener);
    }
    public void removeVisualExchangeDataListener(VisualExchangeDataListener listener) throws VisualException {
    	if (exchangeDataListenerList.contains(listener))
    		exchangeDataListenerList.remove(listener);
    }
    /**
     * Visual-side listeners, notified when send is false; the constructor registers
     * exchangeListener here.
     */
    protected void addExchangeDataListener(VisualExchangeDataListener listener) throws VisualException {
    	if (!exchangeDataVisualListenerList.contains(listener))
    		exchangeDataVisualListenerList.add(listener);
    }
    protected void removeExchangeDataListener(VisualExchangeDataListener listener) throws VisualException {
    	if (exchangeDataVisualListenerList.contains(listener))
    		exchangeDataVisualListenerList.remove(listener);
    }
    public Object getVisualExchangeData(String key) throws VisualException
    {
    	return exchangeDataMap.get(key);
    }
    /**
     * Stores the data and notifies the visual-side listeners, so a client calling this reaches
     * do_ExchangeDataChanged in the component.
     */
    public void setVisualExchangeData(String id, Object data) throws VisualException {
    	setVisualExchangeDataImpl(id, data, false);
    }
    /**
     * The data is stored before anyone is notified, so a listener reading getVisualExchangeData
     * during the event sees the new value. With send true the client listeners are notified,
     * otherwise the visual-side ones.
     */
    public void setVisualExchangeDataImpl(String id, Object data, boolean send) 
    	throws VisualException
    {
    	exchangeDataMap.put(id, data);
    	
    	if (send)
    		fireToClientExchangeDataEvent(id);
    	else
    		fireToVisualsExchangeDataEvent(id);
    }
    private void fireToVisualsExchangeDataEvent(String id) throws VisualException {
    	try {
    		// Looping over a copy lets a listener add or remove listeners during the event without
    		// disturbing the loop. The first listener exception stops the rest and is wrapped in
    		// VisualException.
    		ArrayList list = (ArrayList) exchangeDataVisualListenerList.clone();
	    	for (int i = 0; i<list.size(); i++) {
	    		((VisualExchangeDataListener) list.get(i)).exchangeDataChanged(id);
	    	}
    	}
    	catch(Exception ex) {
    		throw new VisualException(ex);
    	}
    }
    private void fireToClientExchangeDataEvent(String id) throws VisualException {
    	try {
    		ArrayList list = (ArrayList) exchangeDataListenerList.clone();
	    	for (int i = 0; i<list.size(); i++) {
	    		((VisualExchangeDataListener) list.get(i)).exchangeDataChanged(id);
	    	}
    	}
    	catch(Exception ex) {
    		throw new VisualException(ex);
    	}
    }
    /**
     * Hook for subclasses that react to data set through setVisualExchangeData; empty by default.
     */
    protected void do_ExchangeDataChanged(String id) throws Exception {		
	}
    
    /**
     * Names the Swing component after the parent visual's config title, re-applies the current
     * options (which marks the model dirty when allowed) and repaints. Both visual and comp must
     * be set.
     */
    public void redrawVisualComponent() throws VisualException {
    	getVisualUI().setName(visual.getVisualConfig().getTitle());
		setVisualOptions(visualOptions);
		getVisualUI().repaint();
    }
}
