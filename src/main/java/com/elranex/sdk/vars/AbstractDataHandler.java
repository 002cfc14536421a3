package com.elranex.sdk.vars;

import com.elranex.common.Util;
import com.elranex.common.i18n.IString;
import com.elranex.common.io.IOUtil;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.version.Version;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Vector;

/**
 * A partial implementation of the DataHandler interface.  This
 * class provides implementation of the methods dealing with life-cycle
 * and those dealing with basic resource configuration info that is
 * common among several sub-classes.  Because DataHandler objects are JavaBeans,
 * sub-classes should also follow JavaBean specification to ensure they can be
 * reconstructed using Object serialization.
 */
public abstract class AbstractDataHandler implements DataHandler
{
	private static final transient Class CLASS = AbstractDataHandler.class;

	/**
	 * Do not change this value unless there is a change in the serialized data structure
	 * such that reading this class serialized to media that supports versioning fails.
	 */
	static final long serialVersionUID	= 5L;      
	
	/**
	 * listenerList is a list of observers wishing to be notified when the
	 * resource configuration changes.
	 */
	private transient Vector listenerList	= null;             
	
	/**
	 * Empty counts as set: getOriginalFileName returns "" rather than deriving a name or using the
	 * fallback.
	 */
	protected String  originalFileName		= "";
	protected boolean persistedAfterJob    = true;
    /**
     * 0 means no signature. getConfig writes no tag for 0, and setConfig and setResourceHint reset
     * it to 0.
     */
    protected int   digitalSignature;
	
    protected static final String TAG_SIGNATURE = "<SigEnc>";
    protected static final String ETAG_SIGNATURE = "</SigEnc>";
	protected static final String TAG_ID = "<origFname>";
	protected static final String ETAG_ID = "</origFname>";

	/**
	 * The metamodel with which this object is associated.
	 */
	private transient MetaModel  metaModel = null;
	
	/**
	 * The below serialMetaModel* attributes help the handling of metamodel.
     *
     * During serialization, store these metamodel attributes to the fields below.
	 * During deserialization, retrieve the desired metamodel from the metamodel
	 * architecture.
	 */
	private String serialMetaModelName = null;
	private Version serialMetaModelVer = null;

	public void addChangeListener(ChangeListener l)
	{
		// Created on first use. Being transient, it is null again after deserialization and clone.
		if (listenerList == null)
			listenerList = new Vector(2);

		// Duplicates are kept, so a listener added twice is notified twice.
		listenerList.add(l);
	}

	/**
	 * Removes a listener that was previously added with addChangeListener() method.
	 */
	public void removeChangeListener(ChangeListener l)
	{
		if (listenerList == null)
			return;

		// Removes only the first occurrence of a duplicated listener.
		listenerList.removeElement(l);
	}
	
	/**
	 * Notify registered listeners that the resource configuration has changed.
	 */
	protected void fireChangeEvent() throws VariableException
	{
		// -1 is passed when no specific change type applies.
		fireChangeEvent(-1);
	}
	
	/**
	 * Notify registered listeners that the resource configuration has changed.
	 */
	protected void fireChangeEvent(int changeType) throws VariableException
	{
		if (listenerList == null)
			return;

		Vector v;
		// Listeners are notified from a copy, so adding or removing listeners during a
		// notification does not affect the current pass. An exception from one listener stops the
		// loop, and the rest are not told.
		synchronized (this) {
			v = (Vector)listenerList.clone();
		}

		for (int i = 0; i < v.size(); ++i) {
			ChangeListener l = (ChangeListener)v.elementAt(i);
			l.dataHandlerConfigChanged(changeType);
		}
	}
	
	public Object clone() throws CloneNotSupportedException
	{
		AbstractDataHandler dh;

        dh = (AbstractDataHandler)super.clone();
		// The clone starts with no observers, so its changes never notify the original's
		// listeners.
		dh.listenerList = null;
        
        // metaModel is not cloned; the original and its clone share it.

        // Copy member variable values
		dh.originalFileName = originalFileName;

		return dh;
	}
	
	public void setResourceHint(String resourceName)
		throws VariableException
	{
		setResourceName(resourceName);

		// A new resource makes the old signature meaningless.
		digitalSignature = 0;
	}
	
	public abstract long getFileSize()
		throws VariableException, VarUnsupportedOperationException;
	
	public void setConfig(String configInfo)
		throws VariableException
	{
		// Reset first so a config without a signature tag leaves 0. Null or empty config returns
		// before originalFileName is touched.
		this.digitalSignature = 0;
		if ( configInfo == null || configInfo.length() == 0) {
			return;
		}
		String sTemp = Util.getTag(TAG_ID, ETAG_ID, configInfo);
		// Replaced with whatever getTag yields, even when the config has no name tag.
		originalFileName = sTemp;

		sTemp = Util.getTag(TAG_SIGNATURE, ETAG_SIGNATURE, configInfo);
		if (sTemp != null)
			digitalSignature = Integer.parseInt(sTemp);
	}
	
	public void getConfig(StringBuffer configInfo)
		throws VariableException
	{
		// Output matches what setConfig parses. For example, name "a.txt" with signature 42 gives
		// <origFname>a.txt</origFname><SigEnc>42</SigEnc>.
		if ( originalFileName != null ) {
			configInfo.append(TAG_ID);
			configInfo.append(originalFileName);
			configInfo.append(ETAG_ID);
		}
		if (digitalSignature != 0) {
			configInfo.append(TAG_SIGNATURE);
			configInfo.append(digitalSignature);
			configInfo.append(ETAG_SIGNATURE);
		}
	}
	
	public File getFile()
		throws VariableException
	{
		return null;
	}
	
	public String getOriginalFileName()
		throws VariableException
	{
		String rtn = null;
		
		if ( originalFileName != null )
			rtn = originalFileName;
      else {
            // Derived from the resource name only when originalFileName is null. A name that
            // scrubs to empty falls through to the fixed default.
            rtn = IOUtil.extractFileNamePart(getResourceName(), false);
            rtn = IOUtil.scrubFileName(rtn);
            if ( rtn.length() < 1 )
                rtn = null;
         }
		
		if ( rtn == null)
			rtn = "FIPER.internal";   // use this if unknown!

		return( rtn );
	}
	
	/**
	 * Establishes the base name of the original resource from which
	 * this one came. A prime example is when a file is read and
	 * written to some temp file. The call to this method must then
	 * provide the name of the original resource, which could be used
	 * later by an applet to provide the name for the file when the
	 * temp file is downloaded to the applet.
	 *
	 * This method strips the path portion leaving only the simple
	 * file name and any extension.
	 */
	public void setOriginalFileName(String resource)
		throws VariableException
	{
		String rtn = resource; // just in case
		if ( resource != null ) {
			// Strip off the path (if any) to leave only the file name part
			int nIdx = resource.lastIndexOf(File.separator);
			if ( nIdx == -1 )
				nIdx = resource.lastIndexOf("/");
			if ( nIdx != -1 && resource.length() > nIdx + 1 )
				rtn = resource.substring(nIdx + 1);
		}
		originalFileName = rtn;
	}
	
	public void setSaveToDB(boolean flag) throws VariableException
	{
		persistedAfterJob = flag;
	}
	
	public boolean isSaveToDB() throws VariableException
	{
		return persistedAfterJob;
	}

	public int getDigitalSignature() throws VariableException
	{
		return digitalSignature;
	}

	protected void setDigitalSignature(int code) throws VariableException
	{
		this.digitalSignature = code;
	}

	/* ******************************************************************************
	 * Begin methods supporting direct access to metamodel.
	 * ****************************************************************************** */
	
	public void setMetaModel(MetaModel metaModel)
	{
		this.metaModel = metaModel;
	}

	public MetaModel getMetaModel()
	{
		return metaModel;
	}

	/* ******************************************************************************
	 * End methods supporting direct access to metamodel.
	 * ****************************************************************************** */

	public Collection<String> getUsedParameters() throws VariableException
	{
	    return FileUtil.getSubstitutedParameters(getResourceName());
	}

	/* ******************************************************************************
	 * Custom serialization. The metamodel field is transient, so only its
	 * identifying information (name and version) is saved, and the MetaModel is
	 * looked up again through the MetaModelManager instance at deserialization time.
	 * ****************************************************************************** */

	private void writeObject(ObjectOutputStream out)
		throws java.io.IOException
	{
		try {
			// Save the important metamodel attributes into serialization only fields
			serialMetaModelName = metaModel.getName();
			serialMetaModelVer = metaModel.getVersion();
		}
		catch (MetaModelException ex) {
			// writeObject may only throw IOException, so the metamodel failure is wrapped, with
			// the original as cause.
			IOException ioex = new IOException(
				ResMgr.getMessage(CLASS, 34448,
						"Failed to serialized AbstractDataHandler."));
			ioex.initCause(ex);
			throw ioex;
		}

		out.defaultWriteObject();
	}

	private void readObject(ObjectInputStream in)
		throws java.io.IOException, ClassNotFoundException
	{
		// Fields must be read before the name and version can be used for the lookup. They are
		// cleared afterwards since only metaModel is used from then on.
		in.defaultReadObject();
		
		try {
			metaModel = MetaModelManager.instance().lookupMetaModel(serialMetaModelName, serialMetaModelVer);
			serialMetaModelName = null;
			serialMetaModelVer = null;
		}
		catch (MetaModelException ex) {
			IOException ioex = new IOException(
				ResMgr.getMessage(CLASS, 58992,
						"Failed to deserialize AbstractDataHandler."));
			ioex.initCause(ex);
			throw ioex;
		}
	}
	
	/* ******************************************************************************
	 * End custom serialization implementation.
	 * ****************************************************************************** */
	
	/**
	 * Tells the handler that the vars data was edited and may have changed.
	 * Generally the handler should not do any expensive evaluations, but merely
	 * note that a request for data should result in the data possibly being
	 * re-evaluated.
	 */
	public void dataChanged()
		throws VariableException
	{
		fireChangeEvent();
	}
	
	/**
	 * Perform symbolic substitution of the name if necessary. Should not
	 * be called often  because this is the sort of thing that needs to be
	 * cached away.
	 * @param name
	 * @return The name with all symbolics substituted
	 * @throws VariableException
	 * @throws SubstitutionException
	 */
	protected String substituteSymbolics(String name, boolean nullOK)
		throws VariableException, SubstitutionException
	{
		// A second call on this object while a substitution is still running is reported as a
		// self-reference. The finally block clears the flag even when substitution throws.
		if (amResolvingThisName)
			throw new VariableException(new IString(CLASS, 18529,
					"Error resolving name \"{0}\".  The string refers to itself.",name));
		amResolvingThisName = true;
		try {
			return FileUtil.substituteSymbolics(name, nullOK);
		}
		finally {
			amResolvingThisName = false;
		}
	}
	
	/**
	 * Transient, so it is false again after deserialization.
	 */
	private transient boolean amResolvingThisName = false;
}
