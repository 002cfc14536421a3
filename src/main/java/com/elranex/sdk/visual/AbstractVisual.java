package com.elranex.sdk.visual;

import com.elranex.common.frapi.xml.ResultRequestPersistor;
import com.elranex.common.gui.Utility;
import com.elranex.common.i18n.IString;
import com.elranex.common.xml.XMLHelper;
import com.elranex.common.xml.XMLStore;
import com.elranex.common.xml.exception.XMLException;
import com.elranex.sdk.frapi.FiperDataSet;
import com.elranex.sdk.frapi.FiperResultSet;
import com.elranex.sdk.frapi.GenericResultProvider;
import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.frapi.ResultRequestMgr;
import com.elranex.sdk.frapi.ResultRequestMgrFactory;
import com.elranex.sdk.frapi.VariableDescriptor;
import com.elranex.sdk.frapi.VariableDescriptorCorrector;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelEvent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtUtils;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.model.path.DtComponentPathDescriptor;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.version.Version;
import com.elranex.sdk.visual.graphs.AbstractPostProcessorProviderHelper;

import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * AbstractVisual represents the contract for a Visual that must be 
 * implemented by all Visual extending components.
 *
 */
public abstract class AbstractVisual implements Visual, 
                                                VisualImageSupport,
                                                VisualComponentInitialized,
                                                VisualPopupMenuInteraction,
                                                XMLStore
{
	private final static transient Class CLASS = AbstractVisual.class;
	public final static String XML_ROOT_ELEM = "Visual";
	public final static String XML_PROCESS_VIEW_ELEM = "ProcessView";
	public final static String XML_ATTR_VERSION = "version";
	public final static String XML_ATTR_ISVALID = "isValid";
	public final static String XML_BOUNDS_ELEM = "Bounds";
	public final static String XML_X_POS_ATTR = "xPos";
	public final static String XML_Y_POS_ATTR = "yPos";
	public final static String XML_WIDTH_ATTR = "width";
	public final static String XML_HEIGHT_ATTR = "height";
	
	private boolean synchronous = false;
    private boolean isDisposed = false;

    /**
     * Non-null only in post-processor mode after setResultProvider. Each call disposes the
     * previous helper and creates a new one.
     */
    private PostProcessorHelper   subflowHelper = null;
	
	//=================================================================
	// POST-PROCESSOR HELPER CLASS
	//=================================================================
	class PostProcessorHelper extends AbstractPostProcessorProviderHelper {

        PostProcessorHelper(Visual viz, ResultProvider parentRP,
                boolean waitForCompletion, boolean postProcessDesignsWithFailedRuns) throws VisualException {
		    super(viz, parentRP, waitForCompletion, postProcessDesignsWithFailedRuns);
		}
		
        public ResultProvider createEmptyProvider(ResultProvider viewRP) {
            // After dispose() no subclass hook runs and no provider is created.
            return isDisposed ? null : createPostProcessorProvider(viewRP,true);
		}

        public ResultProvider createNewProviderFromData(ResultProvider viewRP) {
            return isDisposed ? null : createPostProcessorProvider(viewRP,false);
        }

		public void initializeProviderData(ResultProvider prototype, boolean markAsEmpty) {
            if (!isDisposed)
                initializePostProcessor(prototype, markAsEmpty);
		}

        public void updateProvider(ResultProvider postProcessorRP) {
            try {
                // Goes to setResultProviderImpl rather than setResultProvider, since the latter
                // would dispose this helper and build a new one while it is still calling back.
                if (!isDisposed)
                    setResultProviderImpl(postProcessorRP);
            }
            catch (VisualException e) {
                // Failures are only printed. The helper that called sees no exception.
                e.printStackTrace();
            }
        }
	}

	//
	// protected members - VISIBLE TO SUBCLASSES
	protected DtComponent               comp;    // subclass needs to know the component associated with this visual
												 // - can be accessed by using the getComponent() method on the Visual interface.
		
	// configuration of the visual's parameters, set via setVisualConfig().
	protected VisualConfigEditor        vizConfig;
        
	//
	// set of private members
	//
	private String                      vizTypeName = ResMgr.getMessage(CLASS, 46666, "Visual"); // Name of the type of visual
	/**
	 * -1 until setIndexOnPage is called.
	 */
	private int                         indexOnPage = -1; // indicates his position in list.

	private MetaModel                   metaModel;		// needed to create copies of this Visual Implementation
	
	private ResultProvider              resultProvider;   // contains Result Data that the subclass needs to display, passed to the VizDataModel.
	private Rectangle                   mBounds;          // used to store Visual size and also the persisted
	                                                      // information during restore()/store().
	
    private boolean                     mIsProcessView = false;
	private Visual                      parentVisual = null;
    private boolean                     isValid = true;

	private VisualComponent             vizComp; 
	private VisualDataModel             vizModel;
	private VisualOptions               vizOptions;	 // VisualComponent wizard uses getVisualOptions() set by setVisualOptions
	private VisualContainer             vizContainer;// Container that houses this Visual
		
	/**
	 * Invariant: pending XML and a built vizComp do not both carry state. validateVisualUI
	 * consumes the XML, and setVisualComponentXML refuses when either is set.
	 */
	private String vizCompXML = null; // cache XML representation of visual while we wait to build component
	
	// indicates whether this visual is in template mode
	private boolean                     templateMode = true;
	
	/**
	 * This allows this visual to accept previously stored (via store())
	 * information about its VisualComponent so the Component can be rebuilt during
	 * initialize();
	 * 
	 * @param xml
	 * @throws VisualException
	 */
	public void setVisualComponentXML(String xml) throws VisualException
	{
		// Accepted only once, before the component is built and while no XML is pending.
		if (vizComp != null || vizCompXML != null)
		{
			throw new VisualException(new IString(CLASS, 72881, "Unable to set XML for later construction of the Visual Component "));
		}
		
		vizCompXML = xml;
	}
	
	/**
	 * Releases the visual component, helper and result provider.
	 */
	public void dispose() throws VisualException {
        // Set first so that helper callbacks arriving while the rest of disposal runs become
        // no-ops.
        isDisposed = true;
		// A visual may serve as its own VisualComponent. The vizComp != this guard, repeated
		// throughout the class, stops a delegated call from landing back on this same method.
		if ( vizComp != null && vizComp != this) {
			vizComp.dispose();
			vizComp = null;
		}
		vizCompXML = null;
		
		if ( subflowHelper != null )
		{
			subflowHelper.dispose();
			subflowHelper = null;
		}
		
		vizModel = null;		
		vizOptions = null;
		vizConfig = null;
		vizContainer = null;
		
		// On a dispose failure the field keeps its reference, and the lines below are not reached.
		if ( resultProvider != null )
		{
			try {
				resultProvider.dispose();
				resultProvider = null;
			} catch (ResultException re) {
				throw new VisualException(re, new IString(CLASS, 2489, "Error releasing resultProvider."));
			}
		}
		parentVisual = null;
	}
   
   /**
    * Runs on the clone before it receives its provider.
    */
   protected void egraphCloneStep() throws VisualException
   {
       // do nothing by default. Derived classes can clone their ResultProviders here.
   }
   
   public Object clone()
   {
       AbstractVisual clonedAV;
       try
       {
           clonedAV = (AbstractVisual) super.clone();
           // The clone builds its own component and data model lazily.
           clonedAV.vizComp=null;       // lazy view construction allows for a deferred copy;
           clonedAV.vizCompXML=null;    //  only store XML representation from original.
           clonedAV.vizModel=null;      // as above, defer this creation.
           clonedAV.parentVisual=null;  // the clone does not share the parent.
           // Cleared before setResultProvider below because the shallow copy still points at the
           // original's helper, and setResultProvider disposes whatever helper it finds.
           clonedAV.subflowHelper = null;
           
           ResultProvider newRP, currentRP = resultProvider;
           // For a non-generic provider the chain is not walked and currentRP is the provider
           // itself.
           if (resultProvider instanceof GenericResultProvider)
           {
               for (; currentRP != null && currentRP instanceof GenericResultProvider; 
            	   currentRP = ((GenericResultProvider)currentRP).getParentResultProvider())
               {
            	   // no code block required
               }
           }
           
           // The provider cloned is the first one in the parent chain that is not a
           // GenericResultProvider, not the possibly wrapped one this visual holds.
           newRP = (ResultRequestMgr) ResultRequestMgrFactory.createInstanceClone(currentRP);
           clonedAV.egraphCloneStep();
           clonedAV.setResultProvider(newRP);
           
           if (vizOptions!=null)
           {
               // The clone gets its own options object, so edits on one visual do not follow the
               // other.
               clonedAV.vizOptions = (VisualOptions)vizOptions.clone();
           }
       } catch (CloneNotSupportedException e)
       {
           // clone() declares no checked exceptions, so every failure becomes unchecked.
           throw new RuntimeException("Error cloning AbstractVisual.");
       } 
       catch (ResultException e) 
       {
           throw new RuntimeException("Error cloning resultProvider.");
       }
       catch (VisualException e) 
       {
           throw new RuntimeException("Error cloning resultProvider.");
       }
       return clonedAV;
   }
	
	/**
	 * createVisualOptions() runs during this constructor, before subclass fields are initialised,
	 * so implementations must not depend on them.
	 */
	public AbstractVisual(DtComponent comp, String vizTypeName) throws VisualException
	{
		this.comp = comp;
		this.vizTypeName = vizTypeName;
		this.vizOptions = createVisualOptions();
	}
		
	/**
	 * Never returns null: a visual without a parent is its own parent.
	 */
	public Visual getParentVisual(){
		if ( parentVisual != null ) 
		{
			return parentVisual;
		}
		else 
		{
			return this;
		}
	}


	public Visual createChildOfVisual() throws VisualException 
	{
		try {
			if ( parentVisual == null ) 
			{
				parentVisual = this;
			}
			// create a new Visual instance for a chart based on template chart, but we need a new 
			// VisualDataModel / ResultRequestMgr and VisualComponent.
			AbstractVisual childViz = (AbstractVisual)parentVisual.clone();
			// The child points at the visual it was created from, which is not necessarily the
			// template it was cloned from.
			childViz.parentVisual = this;
			// clone() cleared the pending XML, so the child takes this visual's copy back.
			childViz.vizCompXML = this.vizCompXML;  // remember previously stored component info.
					
			return childViz;
		}
		catch ( Throwable t )
		{
			// pass any exception from clone() on unchanged
			throw rethrowUnchecked(t);
		}
	}
	
	/**
	 * Throws the given throwable without requiring it to be declared.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		// T is inferred as RuntimeException at the call site, so this unchecked cast is erased and
		// the original throwable, checked or not, propagates unchanged. The declared return type
		// only lets callers write "throw rethrowUnchecked(t)"; nothing is ever returned.
		throw (T) thrown;
	}
	
	/**
	 * The parent is built once. Later calls return the existing one. It is its own parentVisual,
	 * so getParentVisual() on it returns itself and createChildOfVisual() on it does not replace
	 * it.
	 */
	public Visual createParentOfVisual() throws VisualException 
	{
		try {
			if ( parentVisual == null ) 
			{
				// Object-level clone rather than this.clone(), so the current provider is not
				// copied. A fresh request is created below with no jobs and the current variable
				// descriptors.
				AbstractVisual parent = (AbstractVisual)super.clone();
				parent.templateMode = true;
				
				parent.vizComp = null;      // lazy view construction allows for a deferred copy;
				parent.vizCompXML = null;   // only store XML representation from original.
				parent.subflowHelper = null; // the shallow copy must not share this visual's helper.
				parent.vizModel = null;		// as above, defer this creation.

				// if this visual has already been made, persist the version specific 
				// information to the parent.
				if ( vizComp != null ) 
				{
					// A component that is already built holds newer state than any pending XML, so
					// its freshly stored form seeds the parent. An empty result is ignored.
					String vizCompXML = vizComp.store();
					if (vizCompXML != null && vizCompXML.length() > 0) {
						parent.vizCompXML = vizCompXML;
					}
				}
				
				// Needs a non-null resultProvider. Otherwise the resulting exception surfaces as
				// the wrapped "Unable to create parent Visual." error.
				parent.setResultProvider(
						ResultRequestMgrFactory.createInstanceWithVarDesc(
								new ArrayList(),
								new DtComponentPathDescriptor(comp),
								resultProvider.getResultRequest().getComponentDescriptor().getVariableDescriptorList(),
								resultProvider.getResultRequest().isSubflow()));
				
				// clone the vizOptions of the current viz to create the new parent viz
				if ( vizOptions != null ) {
				    parent.vizOptions = (VisualOptions)vizOptions.clone();
				}
				parent.parentVisual = parent; 
				parentVisual = parent;
			}
			
		} 
	    catch ( VisualException ve )
	    {
			throw ve;
		}
		catch ( Exception e) {
			throw new VisualException(e, new IString(CLASS, 66425, "Unable to create parent Visual."));
		}
		
		
		return parentVisual;
	}
	
    /**
     * Set the MetaModel to which this Visual instance is attached. All
     * Visuals are associated 1-to-1 with MetaModel instances.
     * 
     * @param model
     */
    public void setMetaModel(MetaModel model)
    {
        this.metaModel = model;
    }
    
	/**
  	 * Get the MetaModel to which this Visual instance is attached. All
  	 * Visuals are associated 1-to-1 with MetaModel instances.
  	 * 
  	 * @return instance to the parent MetaModel.
  	 */	
	public MetaModel getMetaModel()
	{
		return this.metaModel;
	}
	
	/**
	 *  Returns the DtComponent linked to this Visual.
	 */
	public DtComponent getComponent()
	{
		return comp;
	}
	
	/**
	 * Returns null rather than throwing for a null descriptor, for this visual's own component, or
	 * for a component of another type when the metamodel does not list the generic Visual plugin
	 * type.
	 */
	public Visual createCopyForComponent(DtComponentPathDescriptor compDescriptor) throws VisualException
	{
	    try
	    {
	        if ( compDescriptor == null )
	        {
	            return null;
	        }
	        DtComponent  otherComp = compDescriptor.getLastPathComponent();
	    
	        if ( otherComp == this.comp ) // no copy for self
	            return null;
	    
	        // verify 
	        if (!metaModel.getPluginTypeNameList().contains("com.elranex.system.component.Component.Visual") 
			        && !otherComp.getType().equals(this.comp.getType()) )
	        {
	            return null;
	        }
	        
	        // Use the "template" mode VisualEditorWizard to create the visual of the correct type based on the 
	        // current XML in the current visual.
	        VisualEditorWizard wizard = (VisualEditorWizard)metaModel.getEditorClassInstance(VisualEditorWizard.class);
	        // Template mode makes the wizard rebuild the visual from this visual's stored XML.
	        wizard.setTemplateMode(true);            
	        
	        // create a visual from the saved information.
			Visual  clonedVisual = wizard.restoreVisual(this.comp, this.store(), null, compDescriptor,
					comp.getModelManager());
			
	        // all Visuals should have a hold on the MetaModel.
	        clonedVisual.setMetaModel(this.metaModel);
	        return clonedVisual;
	    }
	    catch ( VisualException ve ) {
	        throw ve;
	    }
	    catch ( Exception e )
	    {
	        throw new VisualException(e, new IString(CLASS, 4917, "Unable to copy Visual for component."));
	    }
	}

	public ResultProvider getResultProvider()
	{
		return resultProvider;
	}
	
	public void initialize() throws VisualException
	{
		validateVisualUI();
		
		if ( vizComp != null && vizComp != this ) 
		{
			vizComp.initialize();
		}
	}
	/**
     * get title by asking viztconfig objects about title 
     **/     
	public String getTitle()
	{
		if ( vizConfig == null ) {
			return vizTypeName;
		}
		try {
			return vizConfig.getTitle();
		} catch (VisualException e)
		{
		    return vizTypeName;  // fall back to default title
		}
	}
    
    /**
     * get index on page
     **/     
    public int getIndexOnPage()
    {
        return indexOnPage;
    }

    /**
     * set  index on page
     **/     
    public void setIndexOnPage(int indexOnPage)
    {
        this.indexOnPage = indexOnPage;
    }

	public String store() throws VisualException
	{
	    try
	    {
            Document doc = new DocumentImpl();
            Element elemStanza = doc.createElement(getStanzaName());
            
	        store(doc, elemStanza);
	        doc.appendChild(elemStanza);
	        return XMLHelper.elementToString( elemStanza );
	    }
	    catch ( XMLException xe )
	    {
	        throw new VisualException(xe, new IString(CLASS, 61437, "AbstractVisual.store unexpected exception converting elementToString"));
	    }
	    
	}
	
    public String getStanzaName() throws XMLException
    {
        return XML_ROOT_ELEM;
    }
    
	public Node store(Document doc, Node elem) throws XMLException
	{
	    try
	    {
            String mmName = null;
            Version mmVersion = Version.LATEST;
	        
	        
	        // Without a metamodel, neither the name nor the version attribute is written.
	        if ( metaModel != null )
	        {
	            try 
	            {
	                mmName = metaModel.getName();
	                mmVersion = metaModel.getVersion();
	                
	                XMLHelper.addAttribute( doc, elem, "name", mmName );
	                XMLHelper.addAttribute( doc, elem, XML_ATTR_VERSION, mmVersion.toString() );
	            }
	            catch (MetaModelException e)
	            {
	                throw new XMLException(e, new IString(CLASS, 86105, "Can''t get MetaModel name or version, visual discarded"));
	            }
	        }
            
            // store our isValid status.
            XMLHelper.addAttribute(doc, elem, XML_ATTR_ISVALID, Boolean.toString(this.isValid));

            // note that the viz was isProcessView, if currently is.
            if ( this.isProcessView() )
                elem.appendChild(doc.createElement(XML_PROCESS_VIEW_ELEM));
            
            if ( vizConfig != null )
            {
                // The configuration must implement XMLStore. Otherwise the whole store fails
                // rather than omitting it.
                if (!(vizConfig instanceof XMLStore))
                {
                    throw new XMLException(new IString(CLASS, 98581, "Error persisting config record for visual"));
                }
                XMLStore vizConfigXS = (XMLStore)vizConfig;
                
                // append Visual's config object 
                Element vizConfigElem = doc.createElement(vizConfigXS.getStanzaName());
                vizConfigXS.store( doc, vizConfigElem );
                elem.appendChild(vizConfigElem);
            }
            
            // append Visual's options object 
            VisualOptions options = getVisualOptions();
            if ( options != null )
            {
            	// Options are written either by their own XMLStore or by parsing their string
            	// form. An empty string adds nothing.
            	if ( options instanceof XMLStore )
            	{
            		XMLStore xStore = (XMLStore)options;
            		Element optElem = doc.createElement(xStore.getStanzaName());
            		xStore.store(doc, optElem);
            		elem.appendChild(optElem);
            	}
            	else 
            	{
	                String optionsXML = options.store();
	                if ( optionsXML != null && optionsXML.length() != 0 )
	                    elem.appendChild( XMLHelper.stringToElement(optionsXML, doc));
            	}
            }
		                    
            // Only one level is stepped up here, unlike clone(). If that direct parent is null, no
            // result request is written.
            ResultProvider prov = resultProvider;
            if ( resultProvider != null && resultProvider instanceof GenericResultProvider )
            {
            	prov = ((GenericResultProvider)resultProvider).getParentResultProvider();
            }
            
            // persist the ResultRequest of the (parent) provider, if any.
            if ( prov != null ) { 
                try {
                	ResultRequestPersistor.store(doc, elem, prov.getResultRequest(), true);
                }
                catch (ResultException rxe)
                {
                    throw new XMLException(rxe, new IString(CLASS, 13033, "Error persisting result request for visual"));
                }
            }
            
            if ( vizComp != null  )
            {
            	if ( vizComp != this && vizComp instanceof XMLStore )
            	{
            		XMLStore xStore = (XMLStore)vizComp;
            		Element optElem = doc.createElement(xStore.getStanzaName());
            		xStore.store(doc, optElem);
            		elem.appendChild(optElem);
            		
            	} else if ( vizComp != this )
                {
	                String vizCompXML = vizComp.store();
	                if ( vizCompXML != null && vizCompXML.length() != 0) {
	                    elem.appendChild(XMLHelper.stringToElement(vizCompXML, doc));
	                }
            	}
            }
            else if ( vizCompXML != null && vizCompXML.length() != 0 )
            {
                elem.appendChild(XMLHelper.stringToElement(vizCompXML, doc));
            }
            
            // Bounds fall back in turn to the stored rectangle, the bounds of the UI's parent
            // container, and then 100x100 at the origin. The result is cached so later stores
            // write the same values.
            Rectangle bounds = getBoundsForRestore();
            if ( bounds == null )
            {
                // as we always only return a non-null ref for VisualComponent we know that 
                // the visualUI's parent container holds the VisualComponent.
                JComponent ui = getVisualUI();
                if ( ui != null )
                {
                    Container parent = ui.getParent();
                    if ( parent != null )
                    {
                        bounds = parent.getBounds();
                    }   
                }
                
                // if bounds are still not set, then make up a non-null value to write out.
                if ( bounds == null )
                    bounds = new Rectangle(0, 0, 100, 100);
                
                // now we can set for the next time around...
                setBoundsForRestore(bounds);
            }
            
            Element  journalElem = doc.createElement(XML_BOUNDS_ELEM);
            elem.appendChild(journalElem);
            
            // add the journal entry to the elem
            XMLHelper.addAttribute(doc, journalElem, XML_X_POS_ATTR, 
                    String.valueOf( bounds.getX() ) );
            XMLHelper.addAttribute(doc, journalElem, XML_Y_POS_ATTR, 
                    String.valueOf( bounds.getY() ) );
            XMLHelper.addAttribute(doc, journalElem, XML_WIDTH_ATTR, 
                    String.valueOf( bounds.getWidth() ) );
            XMLHelper.addAttribute(doc, journalElem, XML_HEIGHT_ATTR, 
                    String.valueOf( bounds.getHeight() ) );

            return elem;
	    }
	    catch ( VisualException ve )
	    {
	        throw new XMLException(ve, new IString(CLASS, 65663, "store exception"));
	    }
	}
	
	
	/**
	 * Only the VisualComponent child is restored. Other children of the stored element are ignored
	 * here.
	 */
	public void restore(String xml) throws VisualException
	{
	    try {
	        Element vizElem = XMLHelper.stringToElement(xml, new DocumentImpl());			
	        Element vizCompElem = XMLHelper.getFirstChildElementByName(vizElem, "VisualComponent");
	        if ( vizCompElem != null )
	        {
	            // The component is built first, which may already apply pending XML, before the
	            // stored state is restored onto it.
	            validateVisualUI();
	            String vizCompXML = XMLHelper.elementToString(vizCompElem);
	            
	            if ( vizComp != this )
	    		    vizComp.restore(vizCompXML);
	        }
	    }
	    catch ( XMLException xe )
	    {
	        throw new VisualException(xe, new IString(CLASS, 92580, "can't restore VisualComponent Info from Visual"));
	    }
	}
	
	/**
     * return the Visual configuration objects
	 **/     
    public VisualConfigEditor getVisualConfig() throws VisualException
    {
    	return vizConfig;
    }
    
    public void setVisualConfig(VisualConfigEditor config) throws VisualException 
    {
        this.vizConfig = config;
	}
	
	public void setResultProvider(ResultProvider resultProvider) throws VisualException
	{
        
        // In post-processor mode the resultProvider field is not assigned here. It changes only
        // when the helper calls updateProvider.
        if ( usePostProcessorProvider() )
        {
            if ( subflowHelper != null )
                subflowHelper.dispose();
            
            // walk up to the top-most provider that has no parent
            ResultProvider parentRP = resultProvider;
            // Keeps the last non-null provider in the chain. A null argument stays null and is
            // handed to the helper as is.
            while (parentRP instanceof GenericResultProvider)
            {
                ResultProvider nextRP = ((GenericResultProvider)parentRP).getParentResultProvider();
                if (nextRP == null)
                    break;
                parentRP = nextRP;
            }
            
            subflowHelper = new PostProcessorHelper(this, parentRP, postProcessorWaitForCompletion(), postProcessorIncludeFailedRuns());
            // The synchronous flag is passed to the new helper only here, so changing it later
            // affects only helpers created afterwards.
            subflowHelper.init(this.isTemplateMode(), synchronous);
        }
        else
            setResultProviderImpl(resultProvider);
	}
    
    private final void setResultProviderImpl(ResultProvider resultProvider) throws VisualException
    {
        // remember specified RP in case we lazy create later
        this.resultProvider = resultProvider;
        
        // In template mode, or before the component exists, the provider is only remembered.
        // validateVisualUI hands it over later.
        if ( vizComp != null && vizComp != this && !isTemplateMode() )
        {
            vizComp.getVisualDataModel().setResultProvider(resultProvider);
        }
        else if (vizCompXML != null)
        {
            try
            {
				isValid = checkValidity(vizConfig, resultProvider.getResultRequest().isSubflow());
            }
            catch (ResultException re)
            {
                throw new VisualException(re);
            }
        }
    }
	
	public void setDataSetFilter ( FiperDataSet filter, boolean dataSetPopupFilter) throws VisualException
	{
        if ( resultProvider != null )
		{
			try {
			    // Post-processor visuals ignore a null filter.
			    if ( usePostProcessorProvider() && filter == null )
			        return;
			    
			    // For other visuals a popup filter request always clears the filter, whatever
			    // filter was passed.
			    if ( !usePostProcessorProvider() && dataSetPopupFilter )
			    {
                    resultProvider.setResultSetSnapShotDataSetFilter(null);
			        return;
			    }
			    
				FiperDataSet  oldFilter = resultProvider.getResultSetSnapShotDataSetFilter();
				
				
				// True only when exactly one side is null or both are non-null and unequal. The
				// provider and helper are touched only on a real change.
				if ( !(oldFilter == null && filter == null) && 
				        !( oldFilter != null && filter != null && oldFilter.equals(filter) ) )
				{
					resultProvider.setResultSetSnapShotDataSetFilter(filter);

					if ( subflowHelper != null )
					{
                        // Forces the helper to refresh after the filter changed.
                        subflowHelper.update(true);
					}
				}
				
			} catch(ResultException e) {
				throw new VisualException(e, new IString(CLASS, 47931, "Error setting DataSet Filter."));
			}

		}
	}
	
	/**
     * Whether post-processing includes designs with failed runs.
     **/     
	protected boolean postProcessorIncludeFailedRuns()
	{
	    return false;
	}
	
	/**
	 * Indicates whether the post-processor waits for the completion of an ongoing update.
	 **/     
	protected boolean postProcessorWaitForCompletion()
	{
	    return true;
	}
	
    /**
     * AbstractVisual and all derived classes support the ability to optionally 
     * post-process results through a post-processor provider.  Derived classes 
     * return true to enable it; disabled by default.
     **/     
	protected boolean usePostProcessorProvider()
	{
	    return false;
	}
	    
    /**
     * Asks the post-processor helper, if any, to update its provider.
	 * @throws VisualException 
     **/     
    protected void updatePostProcessorProvider() throws VisualException
    {
       if ( subflowHelper != null )
       {
           subflowHelper.update();
       }
    }
    
    /**
     * Derived classes that enable post-processing initialize the provider data here.
     **/     
    protected synchronized void initializePostProcessor(ResultProvider provider, boolean isNew)
    {
       throw new RuntimeException("Visuals that enable usePostProcessorProvider() must override the initializePostProcessor() method.");
    }
    
    /**
	 * Derived classes that enable post-processing create their provider here.
	 */
	protected ResultProvider createPostProcessorProvider(ResultProvider viewResultProvider, boolean checkValidity)
	{
       throw new RuntimeException("Visuals that enable usePostProcessorProvider() must override the createPostProcessorProvider() method.");
	}
	
	/**
	 * Assumes a provider has been set.
	 */
	public FiperResultSet getResultSet() throws VisualException
	{
	    try {
    	    return resultProvider.getResultSetSnapShot(); 
	    }
	    catch (ResultException rxe)
	    {
	        throw new VisualException(rxe);
	    }
	}
    
    /**
     * Mark a visual as being an initial visual for a given Model viewer.
     **/     
    public void setProcessView(boolean isProcessView) throws VisualException
    {
        mIsProcessView = isProcessView;
    }
    
    /**
     * returns whether the visual has been marked as the initial Visual for a Model Viewer.
     **/     
    public boolean isProcessView() throws VisualException
    {
        return mIsProcessView;
    }

    /**
     * Return if maximization of the visual is locked in the GUI.  Derived classes can be 
     * updated to lock maximization dynamically if desired.
     * @return boolean indicating whether the Visual allows maximization.
     */
    public boolean isLocked() throws VisualException
    {
    	return false;
    }	
    
    public void setBoundsForRestore(Rectangle rect)
    {
        mBounds = rect;
    }
    
    public Rectangle getBoundsForRestore()
    {
        return mBounds;
    }
    
    public boolean hasJobsToDisplay() throws VisualException
    {
        boolean rc = false;
        try {
        	// This never builds the component. It is false until the visual is valid, has a
        	// provider, and has a built component outside template mode.
        	if (isValid() && resultProvider != null && vizComp != null && !vizComp.isTemplateMode())
			{ 
        		rc =  resultProvider.isProvidingDataForJobs();
			}
        }
        catch (Exception e )
        {
            // Any exception, runtime ones included, is wrapped.
            throw new VisualException(e);
        }
        return rc;
    }
    
    public void setJobsToDisplay(Collection jobDescriptors, DtComponentPathDescriptor descriptor) throws VisualException
    {
    	// Invalid visuals ignore job changes and stay in template mode.
    	if (isValid())
    	{

    		if (isTemplateMode())
    		{
        		// Template mode must be left before setResultProvider runs: setResultProviderImpl
        		// pushes the new provider into a built component only outside template mode.
        		setTemplateMode(false);
    		}
    		
    		try {
    			if ( resultProvider != null )
    			{
    				setResultProvider(resultProvider.provideDataForJobs(jobDescriptors, descriptor));

					// Only the model set through setVisualDataModel is marked. A built component's
					// own model is not.
					if ( vizModel != null )
						vizModel.markAsDirty();    				
    			}
    		}
    		catch (ResultException e ) {
    			throw new VisualException(e);
    		}
    	}
    }
    
    //==
    //== Visual Component / Visual UI support
    //==
    
    /**
     * Subclass should instantiate a default VisualOptions object.
     * 
     * @return VisualOptions - can be null.
     */
    protected abstract VisualOptions createVisualOptions() throws VisualException;

    /**
     * Subclass MUST implement this method to return a populated VisualComponent.
     */
    protected abstract VisualComponent createVisualUI() throws VisualException;
    
    /**
     * Hook for initializing a newly created VisualComponent; does nothing by default.
     * @param component
     * @throws VisualException
     */
    protected void setupVisualUI(VisualComponent component) throws VisualException
    {
        
    }
    
    /**
     * Called when the underlying VisualComponent has been created.
     */
	public void visualComponentInitialized(VisualComponent component) throws VisualException
	{
	    setupVisualUI(component);
	}
	
    /**
     * set this visual's data model.
     * @param model
     */
    protected final void setVisualDataModel( VisualDataModel model ) throws VisualException
    {
        // should only be set once
        if ( vizModel != null && vizModel != model )
        {
            throw new VisualException(new IString(CLASS, 7482, "AbstractVisual: Can't reset visual data model once set"));
        }
        
        vizModel = model;

        if ( vizOptions != null )
        {
            vizModel.setVisualOptions(vizOptions);
        }
    }
    
    /**
     * Returns the dataModel currently bound within this Visual.
     */
    public final VisualDataModel getVisualDataModel() throws VisualException
    {
        // This does not build the component. Before it exists, the locally set model is returned.
        if ( vizComp != null && vizComp != this )
            return vizComp.getVisualDataModel();
        else
            return vizModel;
    }
    
    /**
     * @see com.elranex.sdk.visual.Visual#setVisualOptions
     */
    public void setVisualOptions(VisualOptions options) throws VisualException
    {
    	try {
    		if ( options == null )
    		{	
    			vizOptions = null;
    		}
    		else 
    		{
        		// A copy is stored, so later changes to the caller's object have no effect here.
        		vizOptions = (VisualOptions)options.clone();
        	}
    	} 
    	catch (CloneNotSupportedException cne) 
    	{
 			throw new VisualException(cne, new IString(CLASS, 67869, "method AbstractVisual.setVisualOptions: Could not clone VisualOptions parameter object"));
    	}
        
        if ( vizComp != null && vizComp != this )
        {
            vizComp.setVisualOptions(vizOptions);
        }
    }
	
    /**
     * @see com.elranex.sdk.visual.Visual#getVisualContainer
     */
    public VisualContainer getVisualContainer() throws VisualException
    {
        if ( vizComp != null && vizComp != this )
            return vizComp.getVisualContainer();
        else
            return vizContainer;
    }
    
    /**
     * @see com.elranex.sdk.visual.Visual#setVisualContainer
     */
    public void setVisualContainer(VisualContainer container) throws VisualException
    {
        vizContainer = container;
        
        if ( vizComp != null && vizComp != this )
        {
            vizComp.setVisualContainer(container);
        }
    }
    
    /**
     * @see com.elranex.sdk.visual.Visual#getVisualOptions
     */
    public VisualOptions getVisualOptions() throws VisualException
    {
        // Every call returns a fresh copy. Edits to it take effect only through setVisualOptions.
        if ( vizComp != null && vizComp != this )
			try {
	            VisualOptions options = vizComp.getVisualOptions();
	            return (options==null)? null : (VisualOptions) options.clone( );
	        } 
	        catch (CloneNotSupportedException e) {
	 			throw new VisualException(e, new IString(CLASS, 58596, "method AbstractVisual.getVisualOptions: Could not clone VisualOptions object"));
	        }
	    else
	    	try {
	            return (vizOptions==null)? null : (VisualOptions) vizOptions.clone( );
	        } 
	        catch (CloneNotSupportedException e) {
	 			throw new VisualException(e, new IString(CLASS, 58596, "method AbstractVisual.getVisualOptions: Could not clone VisualOptions object"));
	        }	    
    }
    
    /**
     * Lazily creates the visual component if it has not been created yet.
     * 
     * @throws VisualException
     */
    private final synchronized void validateVisualUI() throws VisualException
    {
        if ( vizComp == null )
        {
            vizComp = createVisualUI();
            
            // VisualComponents can be created that manage their own options.
            if ( vizOptions != null && vizComp.getVisualOptions() != vizOptions )
            {
        	    vizComp.setVisualOptions(vizOptions);
        	}

            if ( vizComp instanceof VisualParentage )
            {
                ((VisualParentage)vizComp).setVisualParent(this);
            }
        	
        	vizComp.setTemplateMode(templateMode);
        	if ( vizCompXML != null )
        	{
        	    // restore populates VisualComponent based on previous
        	    // saved state.
        	    vizComp.restore(vizCompXML);
        	    // The pending XML is consumed once. After this point store() takes the component's
        	    // own state.
        	    vizCompXML = null;
        	}
        	
        	// The same rule as setResultProviderImpl: a component in template mode is not given
        	// the provider.
        	if (vizComp != this && !isTemplateMode())
        	    vizComp.getVisualDataModel().setResultProvider(this.resultProvider);
        }
        
    }

    /**
     * Returns the underlying Visual Component associated with this Visual.
     * 
     * @return The underlying VisualComponent
     * @throws VisualException
     */
    public final VisualComponent getVisualComponent() throws VisualException
	{
            validateVisualUI();
	    return vizComp;
	}
    
    /**
     * Return the JComponent that represents the GUI of the underlying VisualComponent.
     * Null will be returned if the VisualComponent is that same as 'this'.  This is 
     * for those Visuals that do not create a separate VisualComponent.
     */
    public JComponent getVisualUI() throws VisualException
    {
        validateVisualUI();
        if ( vizComp != null && vizComp != this ) {
        	return vizComp.getVisualUI();
        }
        return null;
    }
    
    public byte[] getImage(int width, int height,  String mimeType) throws VisualException
    {
        validateVisualUI();
        // Null when the component has no image support.
        if ( vizComp instanceof VisualImageSupport )
        {
            return ((VisualImageSupport)vizComp).getImage(width, height, mimeType);
        }
        return null;
    }

    public byte[] getPrintableImage(int width, int height,  String mimeType) throws VisualException
    {
        validateVisualUI();
        if ( vizComp instanceof VisualImageSupport )
        {
            return ((VisualImageSupport)vizComp).getPrintableImage(width, height, mimeType);
        }
        return null;
    }

	public void setBatchMode( boolean mode ) throws VisualException
	{
		validateVisualUI();
		// These delegating methods rely on createVisualUI() never returning null.
		vizComp.setBatchMode(mode);
	}

	public int getInteractionMode() throws VisualException {
		validateVisualUI();
		return vizComp.getInteractionMode();
	}

    /**
     * Updates the visual to reflect a change in the model; events of type 13 are ignored.
     */
    public void modelChanged(DtModelEvent event) throws DtModelException, VariableException
    {
        try {
            // Events of type 13 and events after comp was cleared are ignored.
            if ( comp != null && event.getEventType() != DtModelEvent.MODEL_INTERFACE_CHANGED )
            {
                modelChanged(event, new DtComponentPathDescriptor(comp));
            }
        }
        catch ( DtModelException me )
        {
            throw me;
        }
        catch ( Exception e )
        {
            // Any other failure is reported as a DtModelException naming the component.
            throw new DtModelException(e,
                new IString(CLASS, 90550, "Unable to update visual in component \"{0}\" to reflect change.",
                comp.getName()));
        }
    }

    /**
     * The descriptor is built once from comp before dispatch, so every accumulated event is
     * handled with it even if an earlier one rebinds or clears comp.
     */
    private void modelChanged(DtModelEvent event, DtComponentPathDescriptor descriptor)
        throws DtModelException, VariableException
    {
        switch ( event.getEventType() )
        {
            case DtModelEvent.ELEMENT_ADDED:
            case DtModelEvent.ELEMENT_REMOVED:
            case DtModelEvent.ELEMENT_CHANGED:
            {
                int sourceType = event.getSourceType();
                // Component events go to componentChanged. Variable events count only for this
                // visual's component and role 1.
                if ( sourceType == DtModelEvent.SOURCE_COMPONENT )
                {
                    componentChanged(event, descriptor);
                    break;
                }
                // only variables of this visual's component are of interest
                if ( sourceType == DtModelEvent.SOURCE_VARIABLE && event.getParentCompForEvent() == comp )
                {
                    DtVariable var = (DtVariable)event.getModelElement();
                    if ( var.getRole() == Variable.ROLE_PARAMETER )
                    {
                        variableChanged(event, var, descriptor);
                    }
                }
                break;
            }
            case DtModelEvent.MODEL_UPDATED:
                // accumulated events are processed one by one
                for ( DtModelEvent accumulatedEvent : event.getAccumulatedEvents() )
                {
                    modelChanged(accumulatedEvent, descriptor);
                }
                break;
            case DtModelEvent.MODEL_PROPERTY_CHANGED:
                // Only change type 17 on a type 12 event rebuilds the provider.
                if ( resultProvider != null && event.getChangeType() == DtModelEvent.CHANGED_MODEL_NAME )
                {
                    try {
                        setResultProvider(resultProvider.modelChanged(descriptor, null));
                    }
                    catch ( Exception e )
                    {
                        throw new DtModelException(e,
                            new IString(CLASS, 98760, "Unable to update visual changing model name from \"{0}\" to \"{1}\".",
                            event.getOldValue(), comp.getModelManager().getModelProperties().getModelName()));
                    }
                }
                break;
            default:
                break;
        }
    }

    private void componentChanged(DtModelEvent event, DtComponentPathDescriptor descriptor) throws DtModelException
    {
        if ( resultProvider != null )
        {
            DtComponent changedComp = (DtComponent)event.getModelElement();
            switch ( event.getEventType() )
            {
                case DtModelEvent.ELEMENT_ADDED:
                    if ( changedComp.hasVisual(this) )
                    {
                        try {
                            setResultProvider(resultProvider.modelChanged(descriptor, null));
                        }
                        catch ( Exception e )
                        {
                            throw new DtModelException(e,
                                new IString(CLASS, 69952, "Unable to update visual changing component name from \"{0}\" to \"{1}\".",
                                event.getOldValue(), changedComp.getName()));
                        }
                        // Rebinding happens only after the provider update succeeded, so on
                        // failure the old comp stays.
                        this.comp = changedComp;
                    }
                    break;
                // Once comp is cleared, modelChanged ignores every later event.
                case DtModelEvent.ELEMENT_REMOVED:
                    if ( changedComp == this.comp )
                    {
                        this.comp = null;
                    }
                    break;
                case DtModelEvent.ELEMENT_CHANGED:
                    switch ( event.getChangeType() )
                    {
                        case DtModelEvent.CHANGED_COMPNAME:
                            // only react if the changed component is this component or one of its ancestors
                            for ( DtComponent ancestor = this.comp; ancestor != changedComp; ancestor = ancestor.getParentComponent() )
                            {
                                if ( ancestor == null )
                                {
                                    return;
                                }
                            }
                            try {
                                setResultProvider(resultProvider.modelChanged(descriptor, null));
                            }
                            catch ( Exception e )
                            {
                                throw new DtModelException(e,
                                    new IString(CLASS, 69952, "Unable to update visual changing component name from \"{0}\" to \"{1}\".",
                                    event.getOldValue(), changedComp.getName()));
                            }
                            break;
                        case DtModelEvent.CHANGED_VISUAL_ADDED_TO_PAGE:
                            // The change must name this visual and move it to another component
                            // that holds it.
                            if ( event.getChangeDetails() == this && changedComp != this.comp
                                    && changedComp.hasVisual(this) )
                            {
                                try {
                                    setResultProvider(resultProvider.modelChanged(new DtComponentPathDescriptor(changedComp), null));
                                }
                                catch ( Exception e )
                                {
                                    throw new DtModelException(e,
                                        new IString(CLASS, 69952, "Unable to update visual changing component name from \"{0}\" to \"{1}\".",
                                        event.getOldValue(), changedComp.getName()));
                                }
                                this.comp = changedComp;
                            }
                            break;
                        case DtModelEvent.CHANGED_VISUAL_REMOVED_FROM_PAGE:
                            if ( event.getChangeDetails() == this && changedComp == this.comp )
                            {
                                this.comp = null;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void variableChanged(DtModelEvent event, DtVariable var, DtComponentPathDescriptor descriptor)
        throws DtModelException
    {
        try {
            boolean isSubflow = resultProvider.getResultRequest().isSubflow();
            VariableDescriptorCorrector correctr = null;
            switch ( event.getEventType() )
            {
                case DtModelEvent.ELEMENT_REMOVED:
                    // A variable still attached to a component is corrected as type 3 with the old
                    // value. Otherwise it is corrected as type 2.
                    if ( var.getParentComponent() != null )
                    {
                        // Correction types are passed through to VariableDescriptorCorrector
                        // unchanged.
                        correctr = makeVariableDescriptorCorrector(VariableDescriptorCorrector.VDC_MOVED, event.getOldValue(), var, isSubflow);
                        break;
                    }
                    correctr = makeVariableDescriptorCorrector(VariableDescriptorCorrector.VDC_DELETED, null, var, isSubflow);
                    break;
                case DtModelEvent.ELEMENT_CHANGED:
                    switch ( event.getChangeType() )
                    {
                        case DtModelEvent.CHANGED_VARNAME:
                            correctr = makeVariableDescriptorCorrector(VariableDescriptorCorrector.VDC_RENAMED, event.getOldValue(), var, isSubflow);
                            break;
                        case DtModelEvent.CHANGED_MODE:
                        case DtModelEvent.CHANGED_TYPE:
                            // Only top-level variables are corrected for these change types.
                            if ( var.getParentVariable() == null )
                            {
                                correctr = makeVariableDescriptorCorrector(VariableDescriptorCorrector.VDC_CHANGED, null, var, isSubflow);
                            }
                            break;
                        case DtModelEvent.CHANGED_DISPLAYNAME:
                            correctr = makeVariableDescriptorCorrector(VariableDescriptorCorrector.VDC_CHANGED, null, var, isSubflow);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            if ( correctr != null )
            {
                applyVariableChanges(descriptor, correctr);
            }
        }
        catch ( Exception e )
        {
            // Every failure, including one in the provider lookup above, surfaces as this
            // DtModelException.
            throw new DtModelException(e, new IString(CLASS, 91301, "Unable to apply variable changes to Visual."));
        }
    }

    public void setSelectionPoints( long[] idList ) throws VisualException
    {
        validateVisualUI();
        vizComp.setSelectionPoints(idList);
    }
    
    
    
    public void setHoverPoints(long[] pointIdList) throws VisualException 
    {
    	validateVisualUI(); 
    	vizComp.setHoverPoints(pointIdList);
    }
    
    public void setPaintPoints(long[] pointIdList) throws VisualException 
    {
    	validateVisualUI(); 
    	vizComp.setPaintPoints(pointIdList);
    }
    
    public void setSelectedComponent() throws VisualException 
    {
    	validateVisualUI();
    	vizComp.setSelectedComponent();
    }

    public VisualRotationFeedback getVisualRotationFeedback() throws VisualException 
    {
        validateVisualUI();
    	return vizComp.getVisualRotationFeedback();
    }
    
    public VisualSelectionFeedback getVisualSelectionFeedback() throws VisualException 
    {
    	validateVisualUI();
    	return vizComp.getVisualSelectionFeedback();
    }

    public VisualHoverFeedback getVisualHoverFeedback() throws VisualException 
    {
        validateVisualUI();
        return vizComp.getVisualHoverFeedback();
    }

    public VisualTooltipFeedback getVisualTooltipFeedback() throws VisualException 
    {
    	validateVisualUI();
    	return vizComp.getVisualTooltipFeedback();
    }

    public VisualPaintFeedback getVisualPaintFeedback() throws VisualException 
	{
	    validateVisualUI();
	    return vizComp.getVisualPaintFeedback();
	}

    public VisualInteractionModeFeedback getVisualInteractionModeFeedback() throws VisualException
    {
        validateVisualUI();
        return vizComp.getVisualInteractionModeFeedback();
    }

	public VisualPopupMenuInteraction getVisualPopupMenuInteraction() throws VisualException {
		validateVisualUI();
		return vizComp.getVisualPopupMenuInteraction();
	}
    
    /**
     * set VisualComponent's tooltip feedback.
     **/     
    public void setVisualTooltipFeedback(VisualTooltipFeedback VisualComponent) throws VisualException
    {
        validateVisualUI();
        // The guard is needed here because delegating to this would call this same method again.
        if ( this != vizComp)
        {
            vizComp.setVisualTooltipFeedback(VisualComponent);
        }
    }
	public void setVisualPopupMenuInteraction(VisualPopupMenuInteraction component) throws VisualException {
        validateVisualUI();
        if ( this != vizComp)
        {
            vizComp.setVisualPopupMenuInteraction(component);
        }
	}

    /**
     * set VisualComponent's selection listener.
     **/     
    public void setVisualSelectionFeedback(VisualSelectionFeedback component) throws VisualException
    {
        validateVisualUI();
    	vizComp.setVisualSelectionFeedback(component);
    }

    /**
     * set VisualComponent's hover listener.
     **/     
    public void setVisualHoverFeedback(VisualHoverFeedback component) throws VisualException
    {
        validateVisualUI();
        vizComp.setVisualHoverFeedback(component);
    }

    /**
     * set VisualComponent's paint listener.
     **/     
    public void setVisualPaintFeedback(VisualPaintFeedback component) throws VisualException
    {
        validateVisualUI();
		vizComp.setVisualPaintFeedback(component);
	}

    /**
     * set VisualComponent's interaction listener.
     **/     
    public void setVisualInteractionModeFeedback(VisualInteractionModeFeedback component) throws VisualException
    {
        validateVisualUI();
		vizComp.setVisualInteractionModeFeedback(component);
	}

    /**
     * set VisualComponent's rotation listener.
     **/     
    public void setVisualRotationFeedback(VisualRotationFeedback component) throws VisualException
    {
        validateVisualUI();
		vizComp.setVisualRotationFeedback(component);
	}
    
	//
	// used within getPopupMenuItems to collect the list
	// 
	private class VisualJMenuItem extends JMenuItem implements ActionListener 
	{
	    protected VisualEvent ev;
	    
		VisualJMenuItem(String lbl, VisualEvent ev) 
		{
			super( lbl );
			this.ev = ev;
			// Each item listens to itself. The base handler reports a missing override as an
			// error.
			this.addActionListener(this);
		}
		/**
		 * Allows for subclasses to override here - omitting is a programmic exception/error
		 */
        public void actionPerformed(ActionEvent e) 
        {
			ExceptionHandler.showSystemError(this, 
				new VisualException(
					new IString(CLASS, 8170, "A class which extends \"VisualJMenuItem\" does not override the method \"actionPerformed()\".")), 
					new IString(CLASS, 27249, "Implementation Error"));
        }
	}
	
	/**
	 * Default implementation is to allow access to the VisualOptionsEditor -    
	 * 
	 * return java.util.List of JMenuItems (e.g. VisualJMenuItem) subclass
	 */
	public List getPopupMenuItems(VisualEvent ev) throws VisualException 
	{
	    // The list is empty when there are no options or no editor. Each getVisualOptions() call
	    // returns a separate copy.
	    List menuItems = new ArrayList( );

	    // for this implementation, allow access to options editor (aka "configuration" editor)
	    // if options and their editor are non-null.
        if ( getVisualOptions() != null && getVisualOptions().getEditor() != null) { 
	    	menuItems.add( new VisualJMenuItem(
	    		ResMgr.getMessage(CLASS, 73344, "Edit Options"), ev) {
	    			/**
	    			 * open the options editor.
	    			 **/     
	    			public void actionPerformed(ActionEvent e) {
	    				try { doPopupEditor( e.getSource() ); } 
	    				catch ( Throwable ve ) { 
	    		 			ExceptionHandler.showSystemError(null, 
	    		 				ve,
	    		 				new IString( 
	    		                	CLASS, 
	    		                	44377, 
	    		                	"popup Editor raised exception"), 
	    		
	                        new IString(CLASS, 16267,
	                            "AbstractVisual error"));
	             }
	    
	    			}
	    		});
	    }
		return menuItems;
	}
	
	/**
     * display popup editor using the visual UI's top level ancestor as the parent
     * of the dialog.
     **/     
	private void doPopupEditor( Object source ) throws VisualException {
		
		VisualOptions options = getVisualOptions();
		VisualOptionsEditor editor = options.getEditor();
		if ( editor == null ) 
		{
            final JComponent uiComponent = getVisualUI();
            JOptionPane.showMessageDialog(uiComponent, 
                ResMgr.getMessage(CLASS, 95551, "This visual does not provide an options editor"),
                ResMgr.getMessage(CLASS, 3492, "Editor not available"),
                JOptionPane.ERROR_MESSAGE);
            return;
		}

		editor.displayCompactly( true );
		VisualOptionsEditor visualEditor = options.getEditor();
		JComponent visualUI = getVisualUI();
		
		if ( visualUI == null )
		{
		    throw new VisualException(new IString(CLASS, 82378, "doPopupEditor can't getVisualUI - returned null"));
		}

		String wizTitle = ResMgr.getMessage(CLASS, 4272, "Options Editor");
		VisualEditorDialog dlg = null;
		boolean bFirstDlg = false;
		
		if ( dlg == null ) 
		{
			bFirstDlg = true;
			
			// note that if the parent is not a frame or a dialog, a generic swing dialog is
			// put up with some indication of what component is not properly serving as the 
			// parent.
			
			if ( visualUI.getTopLevelAncestor() instanceof JFrame )
			{
				// The dialog needs a JFrame or JDialog as its top-level ancestor. For any other
				// parent an error message is shown and no editor opens.
				dlg = new VisualEditorDialog((JFrame)visualUI.getTopLevelAncestor(),wizTitle,true);
			}
			else if ( visualUI.getTopLevelAncestor() instanceof JDialog )
			{
				dlg = new VisualEditorDialog((JDialog)visualUI.getTopLevelAncestor(),wizTitle,true);
			}
			else 
			{
				String parentClassName = visualUI.getTopLevelAncestor().getClass().getName();
				JOptionPane.showMessageDialog(visualUI,
						ResMgr.getMessage(CLASS, 61837, "Component not proper ancestor type = {0} expecting JDialog or JFrame",
							parentClassName),
					ResMgr.getMessage(CLASS, 91320, "Abstract Visual Error"),
					JOptionPane.ERROR_MESSAGE);
				return;							
			}

		}

		// clear the current wizard and reset it for the instance.
		dlg.initialize(this, visualEditor);
		
		try {
		    // the editor works on a copy of the options.
			visualEditor.setVisualOptions( (VisualOptions)options.clone() );
		}
		catch ( CloneNotSupportedException cne )
		{
		    // in practice this should never happen
		    JOptionPane.showMessageDialog(getVisualUI(),
		                                  ResMgr.getMessage(CLASS, 10699, "Unable to clone the options object which it necessary for the editor object"),
		                                  ResMgr.getMessage(CLASS, 17306, "Clone Error"),
		                                  JOptionPane.ERROR_MESSAGE);
		    return;
		}
		dlg.pack( );
		
		if ( bFirstDlg ) { 
				
			Utility.centerWindow(visualUI, dlg);
			
			// need to adjust in the event the X-location will be up against or pass
			// the left side of the screen
			Point visualUIScreenCoord = getVisualUI().getLocationOnScreen();
			Rectangle wizBounds = dlg.getBounds();
			// Puts the dialog's right edge at the visual's left edge on screen, clamped to 0. For
			// example, a visual at x=300 with a dialog 400 wide gives -100, which becomes 0. y
			// keeps the centered value.
			wizBounds.x = visualUIScreenCoord.x - wizBounds.width;
			if ( wizBounds.x < 0 ) { 
			    wizBounds.x = 0;
			}
						
			dlg.setLocation(wizBounds.x, wizBounds.y);
		}
		
		// The dialog is modal, so compact display is reset only after it closes.
		dlg.setVisible( true );  // ..... and now we block....
		visualEditor.displayCompactly( false );

		options.getEditor();
	}
	
    //-------------------------------------------------------------------
    //
    // Visual exchange data support
    //
    //-------------------------------------------------------------------
    public void addVisualExchangeDataListener( VisualExchangeDataListener listener ) throws VisualException
    {
        validateVisualUI();
        vizComp.addVisualExchangeDataListener(listener);
    }
	
    public void removeVisualExchangeDataListener( VisualExchangeDataListener listener ) throws VisualException
    {
        validateVisualUI();
        vizComp.removeVisualExchangeDataListener(listener);
    }
    
	public Object getVisualExchangeData(String name) throws VisualException
    {
        validateVisualUI();
        return vizComp.getVisualExchangeData(name);
    }

	public void setVisualExchangeData(String name, Object data) throws VisualException
    {
        validateVisualUI();
        vizComp.setVisualExchangeData(name, data);
    }
	
	public boolean isTemplateMode()
	{
		return templateMode;
	}
	
	/**
	 * Leaving template mode here does not hand the provider to the component. setJobsToDisplay
	 * does that through setResultProvider.
	 */
	public void setTemplateMode(boolean mode) throws VisualException 
	{
		this.templateMode = mode;
		if ( vizComp != null ) 
		{
			vizComp.setTemplateMode(mode);
		}
	}
    
    public boolean isValid()
    {
        return this.isValid;
    }

    /**
     * @param isValid the isValid to set
     */
    public void setIsValid(boolean isValid)
    {
        this.isValid = isValid;
    }
    

	/**
	 * Dimensions are checked from last to first, and the first failure returns false. Zero
	 * dimensions are valid. For example, with two dimensions where dimension 1 is empty, false is
	 * returned without looking at dimension 0. vizConfig must be non-null.
	 */
	public boolean checkValidity(VisualConfigEditor vizConfig, boolean isSubflow) throws VisualException
	{
		int numDims = vizConfig.getNumDimensions();
		while (--numDims >= 0)
		{
		    VariableDescriptor varDesc;
		    List dimVarList  = vizConfig.getParameterList(numDims);
		    
		    // first check the size of the dimension
		    if ( !isValidDimSize(numDims, dimVarList.size() ) )
		    {
		        return false;
		    }
		    
		    Iterator dimVarIt = dimVarList.iterator();
		    while (dimVarIt.hasNext())
		    {
		        varDesc = (VariableDescriptor)dimVarIt.next();
		        
		        if (!isValidDimType(numDims, varDesc))
		        {
		            return false;
		        }
		        if (!isValidDimMode(numDims, varDesc, isSubflow))
		        {
		            return false;
		        }
		    }
		}
		return true;
	}

	/**
	 * default - empty dimensions are invalid
	 **/     
	protected boolean isValidDimSize(int dimIndex, int size)
	{
	    // With this default, any dimension with no parameters makes the visual invalid.
	    return size > 0;
	}

    /**
     * validation routine, returns true by default. Overridden in subclasses.
     **/     
     protected boolean isValidDimType(int dimIndex, VariableDescriptor varDesc)
    {
        return true;
    }
    
    /**
     * default - every mode is valid
     **/     
    protected boolean isValidDimMode(int dimIndex, VariableDescriptor varDesc, boolean isSubflow)
    {
        return true;
    }

    
    /**
     * Used to create a VariableDescriptorCorrector; derived classes may override
     * to instantiate their own corrector class.
     **/     
	public VariableDescriptorCorrector makeVariableDescriptorCorrector(int correctionType, Object correctionDetails, Variable var, boolean isSubflow ) throws VariableException
	{
	    return new VariableDescriptorCorrector(correctionType, correctionDetails, var, isSubflow);
	}
	
	public void replaceParameterIDs(DtModelManager modelMgr, HashMap updatedVarIds) throws DtModelException
	{
	    try {
            VariableDescriptorCorrector correctr = 
                new VariableDescriptorCorrector(modelMgr, updatedVarIds);
            // Uses the same correction path as model events, with a corrector built from the ID
            // map.
            DtComponentPathDescriptor compPathDesc = new DtComponentPathDescriptor(comp);
            applyVariableChanges(compPathDesc, correctr);
	    }
        catch (Exception e)
        {
            throw new DtModelException(e,
                new IString( CLASS, 35458, "Unable to update variable IDs in visual for component \"{0}\".",
                comp.getName()));
        }
	}
	
    /**
     * Utility method to all derived classes to consolidate functionality
     * @param descriptor
     * @param correctr
     */
    private void applyVariableChanges(DtComponentPathDescriptor descriptor, VariableDescriptorCorrector correctr)
    	throws DtModelException, VariableException, VisualException, ResultException
    {
	    // The provider is updated first so the corrector can record what changed. It must be
	    // non-null.
	    ResultProvider updatedProvider = resultProvider.modelChanged(descriptor, correctr);
	    
	    if (correctr.anyCorrectionsMade())
        {
            // this ordering of code is critical. If we move the removal ahead of the 
            // correct() call, the correct() call doesn't see the full parameter list
            // and the removal removes the wrong parameters.  We try to fix the potential
            // for issues here by doing removes and then adds, rather than trying to
            // update each entry individually (a potential source of failure in any case).
            
	        int numDims = vizConfig.getNumDimensions();
            
	        // iterate over every dimension in this plot and remove parameters from each
	        // list that are present in the vector, and add in corrected versions of param.
            while (--numDims >= 0)
            {
                // Make a copy of the parameter list for dimension "i"
            	List origDimVarList = vizConfig.getParameterList(numDims);
            	// Work on a copy so the removals below do not iterate the list the configuration
            	// returned.
            	List dimVarList = new ArrayList(origDimVarList);
            	List newDimVarList = correctr.correct(dimVarList);
                
                if (correctr.anyCorrectionsMade())
                {
	                // if any corrections were made, the corrector
	                // has to order removes followed by adds.
	                Iterator itor = dimVarList.iterator();
	                while (itor.hasNext())
	                {
	                    vizConfig.removeParameter((VariableDescriptor)itor.next(), numDims);
	                }
	                itor = newDimVarList.iterator();
	                while (itor.hasNext())
	                {
	                    vizConfig.addParameter((VariableDescriptor)itor.next(), numDims);
	                }
	            }
            }

			correctVisualVariables(correctr);
				
            // check for variable name changes in the visual's title field
            String oldTitle = vizConfig.getTitle();
        	// Variable names embedded in the title are renamed by the same corrector.
        	vizConfig.setTitle(correctr.correct(oldTitle));
	            
			setResultProvider(updatedProvider);
			
            // Validity is re-evaluated against the corrected configuration after the new provider
            // is installed.
            this.setIsValid(
                this.checkValidity(vizConfig, resultProvider.getResultRequest().isSubflow()));
            
            if ( vizComp != null )
            {
                // Assumes any built component here is an AbstractCoreVisualComponent. Another type
                // fails with a ClassCastException.
                this.initialize();
                ((AbstractCoreVisualComponent)vizComp).redrawVisualComponent();
            }
        }
    }
    
	/**
	 * Any non-GUI-specific variable adjustments should be performed here.
     * Can be overridden to add extra functionality to variable descriptor corrections.  
	 * @throws VariableException 
	 * @throws ResultException 
     **/     
	protected void correctVisualVariables(VariableDescriptorCorrector correctr) throws DtModelException, VariableException, ResultException
	{
	}
	
	protected Value doubleToValue ( Double value ) throws VisualException {	
		// value must not be null.
		return doubleToValue(value.doubleValue());
	}
	
	protected Value doubleToValue ( double value ) throws VisualException {
		Version warVersion = null;
		try {
			 warVersion = Version.LATEST;
			 // A Real value at the latest datatype version.
			 Value rc = DtUtils.createValueObject("com.elranex.datatype.Real", warVersion);
			 rc.setValue (value);
			 return rc;
		} catch ( VariableException ve )
		{
			throw new VisualException(ve, new IString(CLASS, 73155, "Error in doubleToValue setting value"));
		}
	}
	
	protected Value integerToValue ( Integer value ) throws VisualException {	
		return integerToValue(value.intValue());
	}
	protected Value integerToValue ( int value ) throws VisualException {
			Version warVersion = null;
		try {
			 warVersion = Version.LATEST;
			 // An Integer value at the latest datatype version.
			 Value rc = DtUtils.createValueObject("com.elranex.datatype.Integer", warVersion);
			 rc.setValue (value);
			 return rc;
		} catch ( VariableException ve )
		{
			throw new VisualException(ve, new IString(CLASS, 63167, "Error in integerToValue setting value"));
		}
	}
    /**
     * Routine to convert a string to a Value object
     */
    protected Value stringToValue ( String value ) throws VisualException
    {
		Version warVersion = null;
		try {
			 warVersion = Version.LATEST;
			 Value rc = DtUtils.createValueObject("com.elranex.datatype.String", warVersion);
		     // A null string becomes an empty String value.
		     if (value != null)
		     {
			     rc.setValue (value);
		     }
		     else
		     {
		         rc.setValue("");
		     }
			 return rc;
		} catch ( VariableException ve )
		{
			throw new VisualException(ve, new IString(CLASS, 57121, "Error in stringToValue setting value"));
		}
    }
    
    /* (non-Javadoc)
     * @see com.elranex.sdk.visual.Visual#isSynchronous()
     */
    public boolean isSynchronous()
    {
        return synchronous;
    }

    /* (non-Javadoc)
     * @see com.elranex.sdk.visual.Visual#setSynchronous(boolean)
     */
    public void setSynchronous(boolean synchronous)
    {
        this.synchronous = synchronous;
    }
    
    public boolean isPostProcessor()
    {
        return usePostProcessorProvider();
    }
}
