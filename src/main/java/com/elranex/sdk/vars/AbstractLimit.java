package com.elranex.sdk.vars;

import com.elranex.common.i18n.IString;
import com.elranex.common.io.ExternalizableUtil;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.model.AbstractSystemExtension;
import com.elranex.sdk.model.DtUtils;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.version.Version;
import com.elranex.sdk.version.VersionException;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Base for limits on a variable's values. A limit is persisted two ways: as tagged text through
 * store/restore, and as a binary stream through readExternal/writeExternal. Neither form carries
 * the listeners, and store never writes the display list.
 */
abstract public class AbstractLimit extends AbstractSystemExtension implements Limit, Externalizable {
	static final long serialVersionUID = 6L;
	
	private static final transient Class CLASS = AbstractLimit.class; 
	
    protected static final String TAG_TYPE = "vType";
    protected static final String TAG_LIST = "vList";
    protected static final String TAG_DISP_LIST = "dispList";
    protected static final String TAG_VERSION = "vVer";

    protected String valueType;
    protected ArrayList valueList = new ArrayList();
    protected ArrayList displayValueList = new ArrayList();
    protected int category = 0;
    protected Version valueVersion = Version.LATEST;

    /**
     * Cached map of metamodels used by this limit. This map is shared across
     * all AbstractLimit instances.
     */
    private static HashMap valueMetaModels = new HashMap();

    //
    // Event support
    //
    protected transient Vector limitListenerList;
    protected boolean fireEvents = true;

    /** Return whether the limit is continuous or discrete.
     */
    @Override
    public int getCategory() {
        return category;
    }

    /** Add a LimitChangeListener
     */
    @Override
    public void addLimitChangeListener(LimitChangeListener listener) {
        // The listener list is created lazily, and adding a listener that is already registered
        // has no effect.
        if (limitListenerList == null) {
            limitListenerList = new Vector(1, 1);
        }
        if (!limitListenerList.contains(listener)) {
          limitListenerList.add(listener);
        }
    }

    /** Remove a LimitChangeListener, if it is on the list.
     */
    @Override
    public void removeLimitChangeListener(LimitChangeListener listener) {
        if (limitListenerList == null) {
            return;
        }
        limitListenerList.removeElement(listener);
        // The list is dropped when it becomes empty, so fireLimitChangeEvent can return early on a
        // null check.
        if (limitListenerList.size() == 0) {
            limitListenerList = null;
        }
    }

    @Override
    public void removeAllListeners() {
        // Only this limit's reference is cleared. Anything holding the old Vector is not affected.
        limitListenerList = null;
    }

    /** Notify the listeners for this Limit that the Limit has changed.
     */
    protected void fireLimitChangeEvent(LimitChangeEvent e) throws VariableException, DtModelException {
        // Listeners are called in registration order. An exception from one listener propagates
        // and skips the rest.
        if (!fireEvents || limitListenerList == null) return;

        Vector v = null;
        // Listeners run against a snapshot, so a listener that adds or removes listeners during
        // the callback does not disturb this loop.
        synchronized (this) {
            v = (Vector)limitListenerList.clone();
        }

        for (int i=0; i < v.size(); i++) {
            LimitChangeListener l = (LimitChangeListener)v.elementAt(i);
            l.limitChanged(e);
        }
    }

    @Override
    public String store() throws VariableException {
        // Without a value type nothing is written, and restore of the empty string finds no type
        // tag.
        if (valueType == null) return "";

        StringBuffer buf = new StringBuffer(50);
        
        // Store Value Type Information
        buf.append("<");
        buf.append(TAG_TYPE);
        buf.append(">");
        buf.append(valueType);
        buf.append("</");
        buf.append(TAG_TYPE);
        buf.append(">");

        // Store Value Version Information
        if( valueVersion != null )
        {
            buf.append("<");
            buf.append(TAG_VERSION);
            buf.append(">");
            buf.append(valueVersion.toString());
            buf.append("</");
            buf.append(TAG_VERSION);
            buf.append(">");
        }

        // Store a list of values.
        for (Iterator it = valueList.iterator(); it.hasNext(); )
        {
            Value value = (Value)it.next();
            buf.append("<");
            buf.append(TAG_LIST);
            buf.append(">");
            if (value != null) {
                buf.append(value.store());
            }
            buf.append("</");
            buf.append(TAG_LIST);
            buf.append(">");
        }

        // Display lists are not written out.

        return buf.toString();
    }

    /** Restore the Limit.
     */
    @Override
    public void restore(Version ver, String s) throws VariableException {
        restore(ver, s, null);
    }

    @Override
    public void restore(Version ver, String s, ResourceBundle i18nBundle) throws VariableException {
        ArrayList tmpValueList = new ArrayList();
        ArrayList tmpDisplayList = new ArrayList();

        // Restore value type information
        String restoredTypeName = getTag(TAG_TYPE, s);

        // The type already set on the limit takes precedence over the stored one. The stored type
        // is adopted only when none is set.
        if( valueType == null )
        {
            valueType = restoredTypeName;
        }
        // After this block, restoredTypeName is non-null only when an Integer limit is reading
        // values stored as Real. That non-null value is the signal to convert each value below. In
        // every other case it is cleared.
        if ( restoredTypeName != null && restoredTypeName.length() > 2
             && !valueType.equalsIgnoreCase( restoredTypeName ))
        {
            // Only an Integer limit restored from Real values keeps the restored type name
            if (!valueType.equals("com.elranex.datatype.Integer") || !restoredTypeName.equals("com.elranex.datatype.Real"))
            {
                restoredTypeName = null;
            }
        }
        else
        {
            restoredTypeName = null;
        }

        // If the type of the limit has already been set then use that instead of the one that
        // is saved out.
        if(valueType == null)
        {
            // With no type either set or stored, nothing is restored, and the current value and
            // display lists stay as they are.
            return;
        }
        /** Now restore version information. */
        valueVersion = null;

        // An absent or empty version tag leaves valueVersion null, and the value metamodel's
        // version is used for parsing instead.
        String oldVersionString = getTag(TAG_VERSION, s);
        if (oldVersionString != null && oldVersionString.length() > 0)
        {
            try
            {
                valueVersion = Version.create(oldVersionString, true);
            }
            catch (VersionException ex)
            {
                throw new VariableException( ex,
                            new IString( CLASS, 31382,
                            "Unable to restore version of limit value objects from string \"{0}\".",
                            oldVersionString ));            
            }
        }

        MetaModel valueModel = null;
        MetaModel realModel = null;
        Value modelValue = null;

        try {
          // Metamodel of the limit's value type
          valueModel = MetaModelManager.instance().lookupMetaModel( valueType, Version.LATEST, null );

	      if( restoredTypeName != null )
          {
               // Stored Real text is parsed with a Real value, then copied into an Integer value.
               realModel = MetaModelManager.instance().lookupMetaModel( "com.elranex.datatype.Real", Version.LATEST, null );
               modelValue = (Value)realModel.getRuntimeClassInstance(Value.class);
          }

	      if( valueVersion == null )
	      {
		    valueVersion = valueModel.getVersion();
	      }

          // Create Value objects for our limits
          int startPos = s.indexOf("<" + TAG_LIST + ">");
          int endPos = -1;
          int tagLength = TAG_LIST.length();

          // loop through string and pull out all objects that are of class VALUE
          while(startPos >= 0)
          {
            Value newObj = null;
            endPos = s.indexOf("</" + TAG_LIST + ">" , startPos);
            if(endPos > 0)
            {
                String value = s.substring(startPos + tagLength + 2, endPos);
                if (value.trim().length() == 0) {
                    // Empty entries are kept as null values only for category 2 limits
                    if (getCategory() == 2) tmpValueList.add(newObj);
                }
                else
                {
                    newObj = (Value) valueModel.getRuntimeClassInstance(Value.class);

		            // Integer limits restored from Real values
	            	if( restoredTypeName != null )
		            {
        	        	modelValue.restore( realModel.getVersion(), value );
                		Double d = new Double( modelValue.getAsReal() );
                		// Only whole numbers convert. 3.0 becomes 3, while 3.5 raises
                		// VarInvalidValueException and aborts the whole restore.
                		if( d.doubleValue() % 1.0 == 0 )
                		{
                			newObj.setValue( d.doubleValue() );
                		}
                		else
                		{
					        throw new VarInvalidValueException( new IString( CLASS, 2799,
								"Invalid integer value in limit object: \"{0}\"", value ) );
                		}
		            }
                    else
                    {
                	    // The stored version, or the metamodel version when none was stored, tells
                	    // the value how to parse its text.
                	    newObj.restore( valueVersion, value );
                    }

                    tmpValueList.add(newObj);
		        }
	        } else {
              tmpValueList.add(newObj);
            }
            // Searching resumes from the closing tag, so entries are read in document order.
            startPos = endPos < 0 ? -1 : s.indexOf("<" + TAG_LIST + ">", endPos);
          }

          // Create display names for the values
          startPos = s.indexOf("<" + TAG_DISP_LIST + ">");
          endPos = -1;
          tagLength = TAG_DISP_LIST.length();
          ResourceBundle mmRes = null;

          // only look up text resources if we're going to need them
          if (startPos >= 0)
          {
            mmRes = metaModel.getResourceBundle();
          }

          // loop through string and pull out all objects that are of class STRING
          while(startPos >= 0)
          {
            // A display entry with no closing tag is not added.
            endPos = s.indexOf("</" + TAG_DISP_LIST + ">", startPos);
            if(endPos > 0)
            {
                String value = s.substring(startPos + tagLength + 2, endPos);

                // For i18n, if a db string starts with i18n:, then the rest of the
                // string is actually the key of an entry in resource bundles.  If
                // i18n: is present, look for the remainder of the db string in the
                // metamodel's resource bundle and then in this bundle.  If neither
                // found, use the key after i18n:.  If no i18n:, leave db string unchanged.
                if (value.startsWith("i18n:") && (value.length() > 5))
                {
                    String key = value.substring(5);
                    if (mmRes != null)
                    {
                        try
                        {
                            value = (String)mmRes.getObject(key);
                        }
                        catch (MissingResourceException e)
                        {
                            // not found, just leave null and try caller-specified bundle
                            value = null;
                        }
                    }
                    if ((value == null) && (i18nBundle != null))
                    {
                        try
                        {
                            value = (String)i18nBundle.getObject(key);
                        }
                        catch (MissingResourceException e)
                        {
                            // not found, just leave null and use key below
                            value = null;
                        }
                    }
                    if (value == null)
                    {
                        // could not find key in string bundle, so use key, without prefix, as display string
                        value = key;
                    }
                }
                tmpDisplayList.add(value);
            }
            startPos = endPos < 0 ? -1 : s.indexOf("<" + TAG_DISP_LIST + ">", endPos);
          }

          // After parsing, valueVersion is the current metamodel version, not the stored one. The
          // stored version only governs how the text is read.
          valueVersion = valueModel.getVersion();
          // Lists are swapped in only after every entry parsed. On an exception the previous lists
          // remain, although valueType and valueVersion may already have changed.
          valueList = tmpValueList;
          displayValueList = tmpDisplayList;

        }
        catch (MetaModelException e)
        {
            // Only metamodel lookup failures are wrapped here. Value parsing exceptions propagate
            // unchanged.
            throw new VarInitException( e, new IString( CLASS,
                92913,                             
                "Unable to find limit metamodel {0}",
                valueType ));
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        AbstractLimit newLimit = (AbstractLimit)super.clone();
        Value value;

        // super.clone copies the listener Vector reference. Clearing it keeps the copy from
        // notifying, or adding to, the original's listeners.
        newLimit.removeAllListeners();
        newLimit.valueList = (ArrayList)valueList.clone();
        newLimit.displayValueList = (ArrayList)displayValueList.clone();

        // Values are cloned one by one, so changing a value in the copy leaves the original alone.
        // Null entries stay null. displayValueList is copied shallowly, so each limit has its own
        // list object.
        for (int i=0, size=newLimit.valueList.size(); i < size; i++) {
            value = (Value)newLimit.valueList.get(i);
            if (value != null) {
                newLimit.valueList.set(i,value.clone());
            }
        }
        return newLimit;
    }

    /**
     * Returns the text between the first <tag> and the next </tag>. The result is null when either
     * tag is missing and "" when nothing lies between them. For "<vType>X</vType>", tagLength is 7
     * and the result is "X".
     */
    protected String getTag(String tag, String document)
    {
        String retVal = null;
        int tagLength = tag.length() + 2;

        int tagStart = document.indexOf("<" + tag + ">");
        if(tagStart >= 0)
        {
            int tagEnd = document.indexOf("</" + tag + ">" , tagStart);
            if(tagEnd >= 0)
            {
                if(tagEnd > tagStart + tagLength)
                retVal = document.substring(tagStart + tagLength, tagEnd);
		else
		retVal = "";
            }
        }
        return(retVal);
    }

    @Override
    public List getAllowedValueList() {
        // Only category 1 limits have an allowed-value list. The view is read-only but reflects
        // the list held at call time. A later setAllowedValues replaces that list, and the view
        // does not follow.
        if (getCategory() != 1) throw new UnsupportedOperationException();
        return Collections.unmodifiableList(valueList);
    }

    /**
     * Returns a List of display values that correspond to allowed values
     * strings as passed to {@link #setAllowedValues(String[], String [])}.
     *
     * @return The display value list
     */
    @Override
    public List getAllowedValueDisplayList() {
        // This is the internal list itself, not a copy.
        return displayValueList;
    }

    @Override
    public void setAllowedValues(String[] vals) throws VariableException {
       setAllowedValues("com.elranex.datatype.String", Arrays.asList(vals));
    }

    @Override
    public void setAllowedValues(String[] vals, String[] displayVals) throws VariableException {
        // Display values must be set after the values, because that call resets the display list
        // to empty. The two arrays are not checked to have the same length.
        setAllowedValues(vals);
        displayValueList = new ArrayList(Arrays.asList(displayVals));
    }

    @Override
    public void setAllowedValues(int[] vals) throws VariableException {
         ArrayList list = new ArrayList();
         for(int i = 0; i < vals.length; i++) {
               list.add(new Integer(vals[i]));
         }
         setAllowedValues("com.elranex.datatype.Integer", list);
    }

    @Override
    public void setAllowedValues(double[] vals) throws VariableException {
         ArrayList list = new ArrayList();
         for(int i = 0; i < vals.length; i++) {
            list.add(new Double(vals[i]));
         }
         setAllowedValues("com.elranex.datatype.Real", list);
    }

    /**
     * Unlike the protected overload, this one applies no category check, and the Value objects are
     * stored as given rather than converted.
     */
    @Override
    public void setAllowedValues(final Value[] values) throws VariableException {

        final HashSet types = new HashSet();
        final HashSet metaModelSet = new HashSet();
        final ArrayList list = new ArrayList();

        for(int i = 0; i < values.length; i++) {
            if (values[i] == null) continue;
            types.add(values[i].getClass().getName());
            try
            {
                final MetaModel mModel = values[i].getMetaModel();
                if( mModel != null ) metaModelSet.add( mModel );
                // Once the limit has a type, every value's metamodel name must match it, ignoring
                // case.
                if( mModel != null && valueType != null )
                {
                    if( ! mModel.getName().equalsIgnoreCase( valueType ) )
                    {
                        String mModelName = null;
                        if ( mModel != null )
                        {
                            mModelName = mModel.getName();
                        }
                        throw new VariableException( new IString( CLASS, 91827,
				    "Misuse of DiscreteLimit type setAllowedValues array index {0,number}, metamodel type {1} does not match required data type {2}.",
				    new Integer( i ), mModelName, valueType ) );
                    }
                }
            }
            catch (MetaModelException e)
            {
                throw new VariableException( e );
            }
            if(values[i] != null) {
                list.add(values[i]);
            }
        }
        // All values must share one metamodel. Values without metamodels must instead share one
        // Java class.
        if( metaModelSet.size() > 1 ) {
            final Iterator iterator = metaModelSet.iterator();
            String mModel1Name = null;
            String mModel2Name = null;
            final MetaModel mModel1 = (MetaModel)iterator.next();
            final MetaModel mModel2 = (MetaModel)iterator.next();
            try
            {
                mModel1Name = mModel1.getDisplayName();
                mModel2Name = mModel2.getDisplayName();
            }
            catch (MetaModelException e)
            {
                mModel1Name = mModel1.getClass().getName();
                mModel2Name = mModel2.getClass().getName();
            }
            throw new VariableException( new IString( CLASS, 48073,
                   "Misuse of DiscreteLimit type setAllowedValues array element metamodel types do not match {0} != {1}.",
                   mModel1Name, mModel2Name ) );
        } else if( metaModelSet.size() == 1 ) {
            // The limit adopts the values' metamodel name only when it has no type yet.
            if( valueType == null )
            {
                final MetaModel mModel = (MetaModel) metaModelSet.iterator().next();
                valueType = mModel.getName();
            }
        } else if( types.size() > 1) {
            final Iterator iterator = types.iterator();
            final String type1 = (String)iterator.next();
            final String type2 = (String)iterator.next();
            throw new VariableException( new IString( CLASS, 48073,
                   "Misuse of DiscreteLimit type setAllowedValues array element metamodel types do not match {0} != {1}.",
                   type1, type2 ) );
        }
        // The new values stay in place even if a listener then fails and the exception below is
        // raised.
        valueList = list;
        displayValueList.clear();
        try
        {
            fireLimitChangeEvent( new LimitChangeEvent( this ) );
        }
        catch (Exception e) {
            throw new VariableException( e,
               new IString( CLASS, 45678,
                  "Error setting allowed values" ) );
        }
    }

    /**
     * Set the allowed values on this limit.
     * @param type The classname (metamodel) of the values 
     * @param vals A collection of values
     * @exception com.elranex.sdk.vars.VariableException if there is an Error instantiating
     * the values from the attribute value
     */
    protected void setAllowedValues(final String type, final Collection vals) throws VariableException {

        // Only category 1 limits accept allowed values.
        if( getCategory() != 1 ) {
		    throw new VariableException( new IString( CLASS, 30426, "Cannot set allowed values on non-discrete limits" ));
        }

        ArrayList vList = new ArrayList();
        ArrayList dList = new ArrayList();  // DisplayValue List.  Nothing is added to this.

        try {
            MetaModel mModel = getValueMetaModel( type );
            // This overrides any type already on the limit. valueType and valueVersion change
            // before conversion, so a failed conversion leaves them changed while the old lists
            // remain.
            valueType = mModel.getName();
            valueVersion = mModel.getVersion();
            for( Iterator ai = vals.iterator(); ai.hasNext(); ) {
                Value newValue = (Value)mModel.getRuntimeClassInstance(Value.class);
                Object val = ai.next();
                // Null entries are skipped, so the list can be shorter than the input.
                if (val == null) continue;

                // Every input is copied into a new value of the target metamodel. A Value is
                // converted through setValue(Value), and anything else through setValue(Object).
                if (val instanceof Value)
                    newValue.setValue( (Value) val );
                else
                    newValue.setValue( val );

                vList.add( newValue );
            }
            // Both lists are replaced only after all values converted. Any failure, including a
            // listener's, is wrapped in VariableException.
            valueList = vList;
            displayValueList = dList;

            // fire this event because other people should be notified that the limit has changed.
            fireLimitChangeEvent( new LimitChangeEvent( this ) );
        }
        catch (Exception e) {
            throw new VariableException( e,
				new IString( CLASS, 74506,
					 "Error setting allowed values for limit" ) );
        }
    }

    /** Get the class name of my value.
    */
    @Override
    public String getValueType() {
        return valueType;
    }

    /**
     * Set the typename of this limit.  See com.elranex.datatype.*
     * @param type
     */
    @Override
    public void setValueType(final String type) {
        // A null type is ignored. Existing values are not converted, and changeValueType exists
        // for that.
        if (type == null || type.equals(valueType)) return;
        valueType = type;
    }

    /**
     * Converts a value to the current type through its string form. It returns null for null input
     * or on any conversion failure.
     */
    protected Value changeValueType(final Value lim) {
        Value val = null;
        try {
            if (lim != null)
                val = getValueObj(lim.getAsString());
        }
        catch (Exception e) {
            // If we can't convert it, return null
        }
        return val;
    }
    /**
     * Returns the Lower bound.  Subclasses performing discrete limits
     * that do not have a lower bound will return null.
     * @return Value lower bound
     */
    @Override
    public Value getLowerBound() {
        return null;
    }
    

    /**
     * Returns the Upper bound.  Subclasses performing discrete limits
     * that do not have an upper bound will return null.
     * @return Value upper bound
     */
    @Override
    public Value getUpperBound() {
        return null;
    }
    
    /**
     * Set the real lower limit
     * @param   bound       lower bound
     */
    @Override
    public void setLowerBound(final double bound) throws VariableException {
        throw new VariableException( new IString( CLASS, 44195,  "Cannot set lower bound on non-range limits" ) );
    }
    @Override
    public void setLowerInclusive(final boolean lowerInclusive) { }

    @Override
    public void setUpperBound(final double bound) throws VariableException {
        throw new VariableException( new IString( CLASS, 80230,  "Cannot set upper bound on non-range limits" ) );
    }

    /* (non-Javadoc)
     * @see com.elranex.sdk.vars.Limit#setUpperInclusive(boolean)
     */
    @Override
    public void setUpperInclusive(final boolean upperInclusive) {
    }
    
    
    /**
     * Create a value object of this->valueType, or Real if no value type is set.
     * @param data The real number data.
     * @return The value.
     * @throws Exception If metamodel is invalid.
     */
    protected Value getValueObj( final double data) throws Exception {

       // With no value type set, the value is created as Real.
       String metaModel = "com.elranex.datatype.Real";
       if (valueType != null) {
          metaModel = valueType;
       }

       MetaModel mModel = getValueMetaModel( metaModel );
       Value newObj = (Value) mModel.getRuntimeClassInstance(Value.class);
       newObj.setValue(data);
       return newObj;
    }

	/**
	 * Create a value object of this->valueType with the specified data, aka the
	 * string value.
	 * @param data The string data.
	 * @return The value.
	 * @throws Exception If metamodel is invalid.
	 */
	protected Value getValueObj(final String data) throws Exception {
		// Unlike the double overload, there is no fallback here, so valueType must already be set.
		Value val = DtUtils.createValueObject(valueType, Version.LATEST);
		val.setValue(data);
		return val;
	}

    /**
     * Gets the metamodel for the class name.  Uses internal cache to avoid
     * repeated metamodel lookups.
     * @param className fully qualified class name, as used by Value.getClassName()
     * @return MetaModel
     */
    protected MetaModel getValueMetaModel( final String className )
        throws MetaModelException {
        // Check for metamodel in shared cache
        if( valueMetaModels.containsKey( className )) {
            return (MetaModel)valueMetaModels.get( className );
        }

        // metamodel not found, will need to look it up!
        MetaModel mm = MetaModelManager.instance().lookupMetaModel( className,
                                                               Version.LATEST,
                                                               null );

        // Cache metamodel for future lookups
        valueMetaModels.put( className, mm );

        return mm;
    }
    /**
     * Gets the Version number for the object written to persistent storage.
     * @return The version of this limit's metamodel
     * @see setWrittenVersion(Version)
     * @exception com.elranex.sdk.version.VersionException if the metamodel
     * version cannot be retrieved.
     */
    @Override
    public Version getWrittenVersion() throws VersionException {
        try {
            // This is the version of the limit's own metamodel, not valueVersion.
            return metaModel.getVersion();
        }
        catch (final MetaModelException e) {
            throw new VersionException( e, new IString( CLASS, 81267,  "Unable to get version of Limit object." ) );
        }
    }

    /**
     * Sets the Version number for the object written to persistent storage.
     * Ignored for limits.
     * @param writeVersion The Version used to determine how the file would 
     * be saved to disk.
     * @see getWrittenVersion()
     */
    @Override
    public void setWrittenVersion(final Version writeVersion) throws VersionException {
        // do nothing. The written version is not tracked for limits.
    }

    /**
     * Gets the version number for the object that was most recently
     * deserialized.  Not implemented for limits.
     * @exception com.elranex.sdk.version.VersionException always.
     */
    @Override
    public Version getLoadVersion() throws VersionException {
        throw new VersionException( new IString( CLASS, 43720,
            "Method \"getLoadVersion()\" is currently not implemented for limits." ));
    }

    /**
     * Sets the Version number for the object that has been most recently
     * created because of deserialization.  Not implemented for limits.
     * @param loadVersion The Version used to parse the file as an object
     * graph.
     * @exception com.elranex.sdk.version.VersionException always.
     */
    @Override
    public void setLoadVersion(final Version loadVersion) throws VersionException {
        throw new VersionException( new IString( CLASS, 57257, 
            "Method \"setLoadVersion()\" is currently not implemented for limits." ));
    }

    /**
     * Restore the object state in the current object from the java object
     * serialization representation.
     * @param in The stream to read.
     * @exception java.io.IOException If the stream is corrupted or IO error occurs.
     * @exception java.lang.ClassNotFoundException If java serialized object's class
     * can not be instantiated.
     */
    @Override
    public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
        // The stream layout must match writeExternal: a limitless flag, then either the category
        // alone, or the type, category, count and values. For a limitless entry only the category
        // is read, and all other fields keep their current values.
        if (in.readBoolean()) {		// Limitless, set category
            category = in.readInt();
        } else {					// not limitless, read in the values
			valueType = ExternalizableUtil.readString(in, false, true);
            category = in.readInt();
			int len = in.readInt();
			// This mirrors the writer's check. Values cannot be read without their type.
			if (valueType == null && len > 0) {
				// Log the exception before rethrowing it as an IOException.
				VariableException ve = 
					new VariableException(
					new IString(CLASS, 37590,
						"AbstractLimit: Value object deserialization error metamodel valueType may not be null."));
				SysLog.log(Log.ERROR, ve);
				IOException e = 
					new IOException(
					ResMgr.getMessage(CLASS, 37590,
						"AbstractLimit: Value object deserialization error metamodel valueType may not be null."));
				e.initCause(ve);
				throw e;
			}
			ArrayList l = new ArrayList();
			for (int i = 0; i < len; i++ ) {
				l.add(ExternalizableUtil.readValue(in, valueType));
			}
			valueList = l;
	    }
	}

    /**
     * Store the object state in the currentobject from the class representation
     * to the java object serialization representation.
     * @param out The stream to write.
     * @exception java.io.IOException If the stream is corrupted.
     */
	@Override
	public void writeExternal( ObjectOutput out ) throws IOException {
		// Limitless is decided by identity with the shared instance, not by content.
		boolean limitless = (this == VariableUtil.LIMITLESS); 
		out.writeBoolean(limitless);
		if (limitless) {
			out.writeInt(category);
		} else {
			// Neither the display list nor valueVersion is serialized.
			Value[] values = (Value[])valueList.toArray(new Value[0]);
			int len = values != null ? values.length : 0;
			if (valueType == null && len > 0) {

				// Values without a value type could not be read back.
				throw
					new IOException(
					ResMgr.getMessage(CLASS, 44328, 
						"Serialization of Limit with null valueType will result in deserialization errors."));
			}
			ExternalizableUtil.writeString(out, valueType,false);
			out.writeInt(category);
			out.writeInt(len);
			for (int i = 0; i < len; i++) {
				ExternalizableUtil.writeValue(out, values[i]);
			}
		}
    }

    /**
     * Getter for property lowerInclusive.
     * @return Value of property lowerInclusive.
     */
    @Override
    public boolean isLowerInclusive() {
        // Inclusivity is fixed at true here, and setLowerInclusive and setUpperInclusive are
        // ignored.
        return true;
    }
    
    /**
     * Getter for property upperInclusive.
     * @return Value of property upperInclusive.
     */
    @Override
    public boolean isUpperInclusive() {
        return true;
    }

}
