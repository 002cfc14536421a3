package com.elranex.sdk.model;

import com.elranex.common.Util;

import java.util.EventObject;
import java.util.List;

/**
 * Represents an event in the context of a DT <strong>DtComponent</strong> Model.
 */
public class DtModelEvent extends EventObject {

	/**
	 * Indicates that a Model Element has been added to a Model.
	 */
	public static final int ELEMENT_ADDED = 1;

	/**
	 * Indicates that a Model Element has been removed from a Model.
	 */
	public static final int ELEMENT_REMOVED = 2;

	/**
	 * Indicates that the properties of a Model Element have been changed.
	 */
	public static final int ELEMENT_CHANGED = 3;

	/**
	 * Indicates that a Parameter Group has been added to a Model.
	 */
	public static final int PARAMETER_GROUP_ADDED = 4;

	/**
	 * Indicates that a Parameter Group has been removed from a Model.
	 */
	public static final int PARAMETER_GROUP_REMOVED = 5;

	/**
	 * Indicates that a Parameter Group has been modified, such as its
	 * name or description.
	 */
	public static final int PARAMETER_GROUP_CHANGED = 6;

	/**
	 * Indicates that an member in a Parameter Group has been added.
	 */
	public static final int PARAMETER_GROUP_MEMBER_ADDED = 7;

	/**
	 * Indicates that an member in a Parameter Group has been removed.
	 */
	public static final int PARAMETER_GROUP_MEMBER_REMOVED = 8;

	/**
	 * A single conglomerate event from multiple sources. This event carries
	 * multiple individual events to optimize visual updates.
	 */
	public static final int MODEL_UPDATED = 10;

	/**
	 * Indicates that properties of the Model itself have changed.
	 */
	public static final int MODEL_PROPERTY_CHANGED = 12;

	/**
	 * The interface of the model has changed.
	 */
	public static final int MODEL_INTERFACE_CHANGED = 13;

	/**
	 * The underlying model has been unloaded.
	 */
	public static final int MODEL_UNLOADED = 40;

	/**
	 * The source of the model event does not match any predefined categories.
	 */
	public static final int SOURCE_OTHER = 0;

	/**
	 * The source of the model event is a Component.
	 */
	public static final int SOURCE_COMPONENT = 1;

	/**
	 * The source of the model event is a Variable.
	 */
	public static final int SOURCE_VARIABLE = 2;

	/**
	 * The source of the model event is a Data Flow.
	 */
	public static final int SOURCE_DATAFLOW = 3;

	/**
	 * The source of the model event is a Control Flow.
	 */
	public static final int SOURCE_CONTROLFLOW = 4;

	/**
	 * The source of the model event are Model Properties.
	 */
	public static final int SOURCE_MODEL_PROPERTIES = 5;

	/**
	 * The source of the model event are parameter group specific properties.
	 */
	public static final int SOURCE_PARAMETER_GROUP = 6;

	/**
	 * Only the viewing location data has been changed.
	 */
	public static final int CHANGED_VIEWDATA = 1;

	/**
	 * The name of an element has been modified.
	 */
	public static final int CHANGED_VARNAME = 2;

	/**
	 * The value of an element has been modified.
	 */
	public static final int CHANGED_VALUE = 3;

	/**
	 * The mode of an element has been modified.
	 */
	public static final int CHANGED_MODE = 4;

	/**
	 * The role of an element has been modified.
	 */
	public static final int CHANGED_ROLE = 5;

	/**
	 * The type of an element has been modified.
	 */
	public static final int CHANGED_TYPE = 6;

	/**
	 * The description of an element has been modified.
	 */
	public static final int CHANGED_DESC = 7;

	/**
	 * The name of a component has been modified.
	 */
	public static final int CHANGED_COMPNAME = 8;

	/**
	 * The arrays size of a variable has been modified.
	 */
	public static final int CHANGED_ARRAYSIZE = 9;

	/**
	 * The units type of a variable has been modified.
	 */
	public static final int CHANGED_UNITTYPE = 10;

	/**
	 * The limit type of a variable has been modified.
	 */
	public static final int CHANGED_LIMITTYPE = 50;

	/**
	 * The limit of a variable has been modified.
	 */
	public static final int CHANGED_LIMIT = 11;

	/**
	 * Flow-specific: The condition of a flow has been modified.
	 */
	public static final int CHANGED_FLOW_CONDITION = 12;

	/**
	 * Flow-specific: The label of a flow has been modified.
	 */
	public static final int CHANGED_FLOW_LABEL = 13;

	/**
	 * Flow-specific: The target of a flow has been modified.
	 */
	public static final int CHANGED_FLOW_TO = 14;

	/**
	 * Flow-specific: The source of a flow has been modified.
	 */
	public static final int CHANGED_FLOW_FROM = 15;

	/**
	 * The display name of an element has been modified
	 */
	public static final int CHANGED_DISPLAYNAME = 16;

	/**
	 * Parent model event: The name of the model has been modified.
	 */
	public static final int CHANGED_MODEL_NAME = 17;

	/**
	 * Parent model event: The version of the model has been modified.
	 */
	public static final int CHANGED_MODEL_VERSION = 18;

	/**
	 * Parent model event: The icon of the model has been modified.
	 */
	public static final int CHANGED_MODEL_ICON = 19;

	/**
	 * Parent model event: The description of the model has been modified.
	 */
	public static final int CHANGED_MODEL_DESCRIPTION = 20;

	/**
	 * Parent model event: The currently active model approximation has been
	 * modified
	 */
	public static final int CHANGED_ACTIVE_APPROX = 21;

	/**
	 * Composite (parent model event): The currently selected vendor or subflow
	 * approximation has been modified.
	 */
	public static final int CHANGED_ACTIVE_SUBFLOW_APPROX = 22;

	/**
	 * For subflow components: The reference file location has been modified.
	 */
	public static final int CHANGED_REFERENCE_LOCATION = 23;

	/**
	 * The reference file has been reloaded externally and its internal
	 * variables have changed.
	 */
	public static final int CHANGED_REFERENCE_LOADED = 24;

	/**
	 * The approximation on the model interface has been changed.
	 */
	public static final int CHANGED_APPROXIMATION_NAME = 25;

	/**
	 * Whether the array size of a variable is sizable has been modified.
	 */
	public static final int CHANGED_ARRAYISSIZABLE = 26;

	/**
	 * The model run folder has been modified.
	 */
	public static final int CHANGED_MODEL_RUN_DIR = 27;

	/**
	 * Indicates the is sub dirs enable/disable change event.
	 */
	public static final int CHANGED_MODEL_IS_SUB_DIRS_ENABLED = 28;

	/**
	 * The random number seed has been modified.
	 */
	public static final int CHANGED_MODEL_SEEDVALUE = 29;

	/**
	 * The random number seeding mode has been modified.
	 */
	public static final int CHANGED_MODEL_USE_FIXEDSEED = 30;

	/**
	 * The database lookup mode of the model has been modified.
	 */
	public static final int CHANGED_MODEL_DBLOOKUP_MODE = 31;

	/**
	 * A parameter group's name has been changed.
	 */
	public static final int CHANGED_PARAMETER_GROUP_NAME = 32;

	/**
	 * A parameter group's description has been changed.
	 */
	public static final int CHANGED_PARAMETER_GROUP_DESCRIPTION = 33;
	
	/**
	 * A Visual Page was added.
	 */
	public static final int CHANGED_VISUAL_PAGE_ADDED = 34;
	
	/**
	 * A Visual Page was removed.
	 */
	public static final int CHANGED_VISUAL_PAGE_REMOVED = 35;
	
	/**
	 * A Visual Page was renamed.
	 */
	public static final int CHANGED_VISUAL_PAGE_RENAMED = 36;
	
	/**
	 * A Visual Page was moved.
	 */
	public static final int CHANGED_VISUAL_PAGE_MOVED = 37;

	/**
	 * A visual was added to a page.
	 */
	public static final int CHANGED_VISUAL_ADDED_TO_PAGE = 38;	

	/**
	 * A visual was removed from a page.
	 */
	public static final int CHANGED_VISUAL_REMOVED_FROM_PAGE = 39;

	/**
	 * A visual was selected on a page.
	 */
	public static final int CHANGED_VISUAL_SELECTED_ON_PAGE = 40;

	/**
	 * The generate HTML report option of a model has been modified
	 */
	public static final int CHANGED_MODEL_GENERATE_REPORT = 41;

	/**
	 * The save results to local disk option of a model has been modified.
	 */
	public static final int CHANGED_MODEL_SAVE_RESULTS_TO_DISK = 42;

	/**
	 * Changed problem info comment
	 */
	public static final int CHANGED_PROBLEM_INFO = 43;
	/**
	 * The approximation state of the model has changed.
	 */
	public static final int CHANGED_MODEL_APPROX_STATE = 44;
	
	/**
	 * The component variables ignore file display for solver has been modified.
	 */
	public static final int CHANGED_MODEL_DBLOOKUP_IGNORE_FILES = 45;

	/**
	 * Only the viewing location data for component view has been changed.
	 */
	public static final int CHANGED_JOB_VIEWDATA = 46;
	
	/**
	 * Part of list of activated dataflow suppressions has been changed.
	 */
	public static final int CHANGED_DATAFLOW_SUPPRESSION_LIST = 47;

	/**
	 * The parameter order is changed
	 */
	public static final int CHANGED_PARAMETER_ORDER = 48;
	
	/**
	 * The variable has moved to another location in the model.
	 */
	public static final int CHANGED_VAR_MOVED = 49;
	
	// DtComponent Model Event Accessors

	/**
	 * The type of the event.
	 */
	protected int eventType;

	/**
	 * The type of the source of the action.
	 */
	protected int sourceType;

	/**
	 * A sub-type indicating what has changed.
	 */
	protected int changeType;

	/**
	 * The old value of the changed property.
	 */
	protected Object oldValue;

	/**
	 * Additional cases may want to supply further details of the event.
	 */
	protected Object changeDetails;

	/**
	 * List of events accumulated under this event, may be null.
	 */
	protected List<DtModelEvent> mAccumulatedEvents;

	/**
	 * ModelMgr where this event is valid.
	 */
	protected DtModelManager mModelMgr = null;

    /** Containing parent component of the event. */
    protected DtComponent mParentCompForEvent;
	
	/**
	 * Creates a new instance of <code>DtModelEvent</code> for the given source
	 * with no sub-type.
	 */
	public DtModelEvent( DtModelElement source, int type ) {
		// Change type 0 matches no CHANGED_XXX constant (the lowest is CHANGED_VIEWDATA = 1), so
		// getChangeType() returns 0 for events built this way.
		this( source, type, 0, null, null );
	}

	/**
	 * Creates a new instance of <code>DtModelEvent</code> for the given source
	 * with no sub-type.
	 * @param source event source
	 * @param type type of event
	 * @param modelMgr the <code>DtModelManager</code> where this
	 * event is valid
	 */
	public DtModelEvent( DtModelElement source, int type, DtModelManager modelMgr ) {
		// The manager is set after delegating, so the one passed in replaces whatever the base
		// constructor took from the source, even when that is null.
		this( source, type );
		setModelMgr( modelMgr );
	}
	
	/**
	 * Creates a new instance of <code>DtModelEvent</code> for the given source
	 * and details provided
	 *
	 * @param source event source
	 * @param type type of event
	 * @param changeType the area in the model that has changed
	 * @param oldValue portion of the old value assosciated with the event
	 * @param changeDetails additional details about the change
	 * @param modelMgr the <code>DtModelManager</code> where this
	 * event is valid
	 */
	public DtModelEvent( DtModelElement source, int type, int changeType, Object oldValue, Object changeDetails, DtModelManager modelMgr ) {
		// Same order as above: the explicit manager is applied last and wins over the source's own
		// manager.
		this(source, type, changeType, oldValue, changeDetails );
		setModelMgr( modelMgr );				
	}

	/**
	 * Creates a new instance of <code>DtModelEvent</code> for the given source
	 * and details provided
	 * @param source event source
	 * @param type type of event
	 * @param changeType the area in the model that has changed
	 * @param oldValue portion of the old value assosciated with the event
	 * @param changeDetails additional details about the change
	 */
	public DtModelEvent( DtModelElement source, int type, int changeType, Object oldValue, Object changeDetails ) {
		// EventObject rejects a null source with IllegalArgumentException, so source is never null
		// in the code below.
		super( source );
		this.eventType = type;
		this.changeType = changeType;
		this.oldValue = oldValue;
		this.changeDetails = changeDetails;
		// Any failure while asking the source for its manager is swallowed, and mModelMgr stays
		// null. Callers of getModelMgr() must allow for null.
		try {
			setModelMgr( source.getModelManager() );
		} catch (Exception e) {			
		}
		
		// SOURCE_OTHER is the fallback for a source that matches none of the checks below.
		sourceType = SOURCE_OTHER;

		// Model-level events use the model properties source type
		if (type==MODEL_PROPERTY_CHANGED || type==MODEL_INTERFACE_CHANGED) {
			// sourceType then holds SOURCE_MODEL_PROPERTIES.
			sourceType = SOURCE_MODEL_PROPERTIES;
		} else {
			// Checks run in this order and the first match wins. A source that is both a
			// DtVariable and a DtComponent is reported as SOURCE_VARIABLE. SOURCE_MODEL_PROPERTIES
			// and SOURCE_PARAMETER_GROUP are never assigned here.
			if (source instanceof DtVariable) {
				sourceType = SOURCE_VARIABLE;
			} else if (source instanceof DtDataFlow) {
				sourceType = SOURCE_DATAFLOW;
			} else if (source instanceof DtControlFlow) {
				sourceType = SOURCE_CONTROLFLOW;
			} else if (source instanceof DtComponent) {
				sourceType = SOURCE_COMPONENT;
			}
		}
	}


	// End DtComponent Model Event Accessors

	/**
	 * Returns the type of the event covered by this action. 
	 * 
	 * @return the type of the event
	 */
	public int getEventType() {
		return eventType;
	}

	/**
	 * Returns the object for which this event was created.
	 *
	 * @return the event source
	 * @throws IllegalStateException if the event type does not carry a
	 * model element.
	 */
	public DtModelElement getModelElement() {
		// Every event type constant of this class is listed, so the exception is thrown only for a
		// type value outside those constants. Adding a new event type needs a case here if it
		// carries an element.
		switch ( eventType ) {
		case ELEMENT_ADDED:
		case ELEMENT_REMOVED:
		case ELEMENT_CHANGED:
		case PARAMETER_GROUP_ADDED:
		case PARAMETER_GROUP_REMOVED:
		case PARAMETER_GROUP_CHANGED:
		case PARAMETER_GROUP_MEMBER_ADDED:
		case PARAMETER_GROUP_MEMBER_REMOVED:
		case MODEL_UPDATED:
		case MODEL_PROPERTY_CHANGED:
		case MODEL_INTERFACE_CHANGED:
		case MODEL_UNLOADED:
			// Cannot fail, since the constructor only accepts a DtModelElement as source.
			return (DtModelElement)source;
		default:
			throw new IllegalStateException( "No element available for non-element event." );
		}
	}

	/**
	 * Returns the {@link DtModelEvent} event source type assigned to this event.
	 * 
	 * @return The value of a <code>SOURCE_XXX</code>.
	 */
	public int getSourceType() {
		return sourceType;
	}

	/**
	 * Returns the {@link DtModelEvent} vent change type assigned to this
	 * event.
	 * 
	 * @return The value of a <code>CHANGED_XXX</code>.
	 */
	public int getChangeType() {
		return changeType;
	} // public DtMdelEvent.getChangeType()


	/**
	 * Returns the old value set as part of this event.
	 *
	 * @return old Value
	 */
	public Object getOldValue() {
		return oldValue;
	} // public DtMdelEvent.getOldValue()

	/**
	 * Returns the details of the event.
	 *
	 * @return change details
	 */
	public Object getChangeDetails() {
		return changeDetails;
	} // public DtMdelEvent.getChangeDetails()

	/**
	 * Gets a string representation of this event object.
	 *
	 * @return the string representation
	 */
	@Override
	public String toString() {

		StringBuffer back = new StringBuffer();

		back.append( "DtModelEvent: [element=" );
		back.append( Util.toStr( source ) );
		back.append( "] [eventType=");

		// Only five event types are named. Parameter group, interface and unload events print
		// <UNKNOWN> even though they are valid.
		switch ( eventType ) {
		case ELEMENT_ADDED:
			back.append( "ELEMENT_ADDED" );
			break;
		case ELEMENT_REMOVED:
			back.append( "ELEMENT_REMOVED" );
			break;
		case ELEMENT_CHANGED:
			back.append( "ELEMENT_CHANGED" );
			break;
		case MODEL_UPDATED:
			back.append( "MODEL_UPDATED" );
			break;
		case MODEL_PROPERTY_CHANGED:
			back.append( "MODEL_PROPERTY_CHANGED" );
			break;
		default:
			back.append( "<UNKNOWN>" );
			break;
		}

		back.append( "] [sourceType=" );

		// SOURCE_PARAMETER_GROUP has no case and prints <UNKNOWN>.
		switch ( sourceType ) {
		case SOURCE_OTHER:
			back.append( "SOURCE_OTHER" );
			break;
		case SOURCE_COMPONENT:
			back.append( "SOURCE_COMPONENT" );
			break;
		case SOURCE_VARIABLE:
			back.append( "SOURCE_VARIABLE" );
			break;
		case SOURCE_DATAFLOW:
			back.append( "SOURCE_DATAFLOW" );
			break;
		case SOURCE_CONTROLFLOW:
			back.append( "SOURCE_CONTROLFLOW" );
			break;
		case SOURCE_MODEL_PROPERTIES:
			back.append( "SOURCE_MODEL_PROPERTIES" );
			break;
		default:
			back.append( "<UNKNOWN>" );
			break;
		}

		back.append("]");

		// Change type, old value and details are printed only for these two event types. For all
		// others they are left out of the string.
		if ( eventType == ELEMENT_CHANGED || eventType == MODEL_PROPERTY_CHANGED ) {
			back.append( " [changeType=" );

			// There is no default case. An unlisted change type appends nothing, giving
			// "[changeType=]". Example: CHANGED_FLOW_TO (14) or CHANGED_VAR_MOVED (49).
			switch ( changeType ) {

			case CHANGED_VIEWDATA:
				back.append( "CHANGED_VIEWDATA" );
				break;
			case CHANGED_VARNAME:
				back.append( "CHANGED_VARNAME" );
				break;
			case CHANGED_VALUE:
				back.append( "CHANGED_VALUE" );
				break;
			case CHANGED_MODE:
				back.append( "CHANGED_MODE" );
				break;
			case CHANGED_ROLE:
				back.append( "CHANGED_ROLE" );
				break;
			case CHANGED_TYPE:
				back.append( "CHANGED_TYPE" );
				break;
			case CHANGED_DESC:
				back.append( "CHANGED_DESC" );
				break;
			case CHANGED_COMPNAME:
				back.append( "CHANGED_COMPNAME" );
				break;
			case CHANGED_ARRAYSIZE:
				back.append( "CHANGED_ARRAYSIZE" );
				break;
			case CHANGED_UNITTYPE:
				back.append( "CHANGED_UNITTYPE" );
				break;
			case CHANGED_LIMITTYPE:
				back.append( "CHANGED_LIMITTYPE" );
				break;
			case CHANGED_LIMIT:
				back.append( "CHANGED_LIMIT" );
				break;
			case CHANGED_FLOW_CONDITION:
				back.append( "CHANGED_FLOW_CONDITION" );
				break;
			case CHANGED_FLOW_LABEL:
				back.append( "CHANGED_FLOW_LABEL" );
				break;
			case CHANGED_MODEL_NAME:
				back.append( "CHANGED_MODEL_NAME" );
				break;
			case CHANGED_MODEL_VERSION:
				back.append( "CHANGED_MODEL_VERSION" );
				break;
			case CHANGED_MODEL_ICON:
				back.append( "CHANGED_MODEL_ICON" );
				break;
			case CHANGED_MODEL_DESCRIPTION:
				back.append( "CHANGED_MODEL_DESCRIPTION" );
				break;
			case CHANGED_ACTIVE_APPROX:
				back.append( "CHANGED_ACTIVE_APPROX" );
				break;
			case CHANGED_ACTIVE_SUBFLOW_APPROX:
				back.append( "CHANGED_ACTIVE_SUBFLOW_APPROX" );
				break;
			case CHANGED_REFERENCE_LOCATION:
				back.append( "CHANGED_REFERENCE_LOCATION" );
				break;
			case CHANGED_REFERENCE_LOADED:
				back.append( "CHANGED_REFERENCE_LOADED" );
				break;
			case CHANGED_APPROXIMATION_NAME:
				back.append( "CHANGED_APPROXIMATION_NAME" );
				break;
			case CHANGED_ARRAYISSIZABLE:
				back.append( "CHANGED_ARRAYISSIZABLE" );
				break;
			case CHANGED_MODEL_RUN_DIR:
				// The printed label differs from the constant name CHANGED_MODEL_RUN_DIR. Search
				// logs for this text, not the constant.
				back.append( "CHANGED_RUN_MODEL_DIR" );
				break;
			case CHANGED_MODEL_IS_SUB_DIRS_ENABLED:
				back.append( "CHANGED_MODEL_IS_SUB_DIRS_ENABLED" );
				break;
			case CHANGED_MODEL_SEEDVALUE:
				// The printed label differs from the constant name CHANGED_MODEL_SEEDVALUE.
				back.append( "CHANGED_MODEL_RANDOMSEED" );
				break;
			case CHANGED_MODEL_DBLOOKUP_MODE:
				back.append( "CHANGED_MODEL_DBLOOKUP_MODE" );
				break;
			case CHANGED_VISUAL_PAGE_ADDED:
				back.append( "CHANGED_VISUAL_PAGE_ADDED" );
				break;
			case CHANGED_VISUAL_PAGE_REMOVED:
				back.append( "CHANGED_VISUAL_PAGE_REMOVED" );
				break;
			case CHANGED_VISUAL_PAGE_RENAMED:
				back.append( "CHANGED_VISUAL_PAGE_RENAMED" );
				break;
			case CHANGED_VISUAL_PAGE_MOVED:
				back.append( "CHANGED_VISUAL_PAGE_MOVED" );
				break;
			case CHANGED_VISUAL_ADDED_TO_PAGE:
				back.append( "CHANGED_VISUAL_ADDED_TO_PAGE" );
				break;
			case CHANGED_VISUAL_REMOVED_FROM_PAGE:
				back.append( "CHANGED_VISUAL_REMOVED_FROM_PAGE" );
				break;
			case CHANGED_VISUAL_SELECTED_ON_PAGE:
				back.append( "CHANGED_VISUAL_SELECTED_ON_PAGE" );
				break;
			case CHANGED_MODEL_GENERATE_REPORT:
				back.append( "CHANGED_MODEL_GENERATE_REPORT" );
				break;
			case CHANGED_MODEL_SAVE_RESULTS_TO_DISK:
				back.append( "CHANGED_MODEL_SAVE_RESULTS_TO_DISK" );
				break;
            case CHANGED_PROBLEM_INFO:
                back.append( "CHANGED_PROBLEM_INFO" );
                break;
			}

			back.append("] [oldValue=");            
			back.append(Util.toStr(oldValue));
            
			back.append("] [details=");    		
			back.append(Util.toStr(changeDetails));			

			back.append("]");
		}

		return back.toString();

	} // public DtMdelEvent.toString()

	/**
	 * @return the accumulatedEvents
	 */
	public List<DtModelEvent> getAccumulatedEvents() {
		// Null unless set through makeUpdateEvent or a subclass. This returns the stored list
		// itself, so callers see and cause later changes.
		return mAccumulatedEvents;
	}

	/**
	 * @param events the mAccumulatedEvents to set
	 */
	protected void setAccumulatedEvents(List<DtModelEvent> events) {
		// Keeps the caller's list reference without copying it.
		mAccumulatedEvents = events;
	}
	
	/**
	 * Gets the model manager where this event is valid.
	 * @return the modelMgr
	 */
	public DtModelManager getModelMgr() {
		return mModelMgr;
	}

	/**
	 * @param modelMgr the ModelManager to set
	 */
	public void setModelMgr(DtModelManager modelMgr) {
		// Overrides the manager the constructor took from the source, and may set it to null.
		mModelMgr = modelMgr;
	}
	
	/**
	 * Gets the parentCompForEvent.
	 * @return the parentCompForEvent
	 */
	public DtComponent getParentCompForEvent() {
		return mParentCompForEvent;
	}

	/**
	 * @param parentComp the mParentCompForEvent to set
	 */
	public void setParentCompForEvent(DtComponent parentComp) {
		mParentCompForEvent = parentComp;
	}

	/**
	 * Builds a MODEL_UPDATED event with mdl as source, so getModelElement() returns mdl.
	 * sourceType becomes SOURCE_COMPONENT unless mdl also matches an earlier instanceof check. The
	 * list is stored as given and may be null.
	 */
	public static DtModelEvent makeUpdateEvent( DtComponent mdl, List<DtModelEvent> accumulatedEvents ) {
		DtModelEvent e = new DtModelEvent( mdl, MODEL_UPDATED );
		e.setAccumulatedEvents( accumulatedEvents );
		return e;
	}
}
