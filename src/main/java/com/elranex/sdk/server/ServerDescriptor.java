/*
 * Reads descriptor.xml from a given directory, then loads the support class it names and forwards
 * every ServerSupport call to that object. The constructor parses the XML with the inner
 * TagHandler, which collects the description, the support class name and JAR, and the provider
 * directories. It then appends the JAR through SysLoader and creates the class with that loader. A
 * null directory gives a generated descriptor with no support object, whose getters fall back to
 * empty lists, an empty name or a default InitialContext. Equality goes by support directory,
 * while ordering goes by description.
 */
package com.elranex.sdk.server;

import com.elranex.common.SysLoader;
import com.elranex.common.i18n.IString;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.pse.PSEException;
import com.elranex.sdk.pse.SysFiper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * ServerDescriptor reads a given server description in the server home directory
 * and is responsible for loading the corresponding instance of ServerSupport.
 * It also has a generic getInitialContext method used to return pre-defined
 * JMS providers that do not have a server JAR file.
 */
public class ServerDescriptor implements ServerSupport, Comparable
{
	
	private static final transient Class CLASS = ServerDescriptor.class;

	
	/**
	 * Stays null for a generated descriptor, so each delegating getter checks it before
	 * forwarding.
	 */
	private ServerSupport serverSupport;
	private String description;
	private File serverSupportDir;
	/**
	 * Starts true, so the constructor appends the support JAR. The no-argument getInitialContext()
	 * clears it after appending every JAR in the directory, so that step runs at most once per
	 * descriptor.
	 */
	private boolean loadJars = true;
	
	
	public ServerDescriptor(File serverSupportDir) throws IException
	{
		
		
		// A null directory skips parsing and class loading, leaving both serverSupport and
		// serverSupportDir null.
		if (serverSupportDir == null) {
			description = "Generated Server Descriptor";
			return;
		}
		
		
		
		this.serverSupportDir = serverSupportDir;

		File descriptorFile = new File(this.serverSupportDir, "descriptor.xml" );

		
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(descriptorFile);
    	} catch (FileNotFoundException e) {
    		// A missing file is reported with its absolute path, so the message shows exactly
    		// where the lookup went.
    		throw new IException(new IString(CLASS, 39899, "Server descriptor file \"{0}\" not found.", descriptorFile.getAbsolutePath()));
    	}
		
		InputSource source = new InputSource(fis);
		TagHandler tagHandler = new TagHandler();
		try {
			SAXParser parser = new SAXParser();
			// Do not resolve external entities or load external DTDs
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			parser.setContentHandler(tagHandler);
			parser.parse(source);
			// Reached only after endDocument found both the server and supportclass tags, so
			// description is non-null and non-blank here.
			description = tagHandler.getDescription();

		} catch (Exception e) {
			// Every parse failure ends up here, including the SAXExceptions that TagHandler raises
			// for missing tags or attributes; each is wrapped as the cause of one IException.
			throw new IException(e, new IString(CLASS, 28547, "Unable to read server descriptor."));
		} finally {
			try {
				// fis is non-null here because a failed open has already thrown; close errors are
				// swallowed so they cannot replace the parse result or exception.
				fis.close();
			} catch (Exception e) {}
		}
		
		try {
			
			// loadJars is still true at this point because nothing in the constructor changes it,
			// so this loader is always replaced by the SysLoader one.
			ClassLoader cL = getClass().getClassLoader();
			if (loadJars) {
				// The jar attribute is resolved against the support directory; for example,
				// jar="support.jar" becomes <dir>/support.jar.
				File serverSupportJar = new File(serverSupportDir, tagHandler.getSupportClassJar());
				if (!serverSupportJar.exists()) {
					throw new IException(new IString(CLASS, 18373, "Server support JAR file \"{0}\" not found.", 
							serverSupportJar.getAbsolutePath()));
				}
				SysLoader.sysAppendURL(serverSupportJar.toURL(), false);
				cL = SysLoader.getLoader();
			}
			// Passing true runs the class's static initializers, and newInstance needs an
			// accessible no-argument constructor.
			Class serverSupClass = Class.forName(tagHandler.getSupportClassName(), true, cL);
			// If the class does not implement ServerSupport, this cast throws the
			// ClassCastException handled just below.
			this.serverSupport = (ServerSupport)serverSupClass.newInstance();
		} catch (ClassCastException e) {
			throw new IException(e, new IString(CLASS, 66202, 
					"Server support class '{0}' does not implement the required ServerSupport interface.", tagHandler.getSupportClassName()));
		} catch (ClassNotFoundException e) {
			throw new IException(e, new IString(CLASS, 16268, "Server support class '{0}' not found.", new Object[] {tagHandler.getSupportClassName()}));
		} catch (InstantiationException e) {
			throw new IException(e, new IString(CLASS, 50271, "Server support class '{0}' failed in constructor.", tagHandler.getSupportClassName()));
		} catch (Exception e) {
			// Catches anything the narrower handlers miss, such as IllegalAccessException from an
			// inaccessible constructor.
			throw new IException(e, new IString(CLASS, 52728, "Failed to instantiate server support class '{0}'", tagHandler.getSupportClassName()));
		}
	}
	
	/**
	 * A SAX callback that acts only in startElement, recording attributes from server,
	 * supportclass and provider tags. It matches on localName ignoring case and ignores all other
	 * content.
	 */
	private class TagHandler implements ContentHandler
	{
		private String description;
		private String supportClassName;
		private String supportClassJar;
		/**
		 * Holds provider directories in document order; duplicates are kept.
		 */
		private ArrayList jmsProviderDirs;
		
		
		
		public TagHandler()
		{
			jmsProviderDirs = new ArrayList();
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException
		{
			
		}

		/**
		 * Runs only after the whole document has been read, so the required tags may appear in any
		 * order. A SAXException here aborts the parse.
		 */
		public void endDocument() throws SAXException
		{
			if (description == null)
				throw new SAXException("Missing required <server> tag in server descriptor.");
			if (supportClassName == null)
				throw new SAXException("Missing required <supportclass> tag in server descriptor.");
		}

		public void endElement(String uri, String localName, String name)
				throws SAXException
		{
		}

		public void setDocumentLocator(Locator locator)
		{
		}

		public void startDocument() throws SAXException
		{
		}

		public void startElement(String uri, String localName, String name,
				Attributes attrs) throws SAXException
		{	
			// A repeated server tag overwrites the earlier description, so the last one wins.
			if (localName.equalsIgnoreCase("server")) {
				description = attrs.getValue("desc");
				// The trim applies only to the check: desc="  " is rejected, but " A " is stored
				// with its spaces.
				if (description == null || description.trim().length() < 1)
					throw new SAXException("Server descriptor missing required 'desc' attribute on <server> tag.");
			}
			
			if (localName.equalsIgnoreCase("supportclass")) {
				supportClassName = attrs.getValue("name");
				if (supportClassName == null || supportClassName.trim().length() < 1)
					throw new SAXException("Server descriptor missing required 'name' attribute on <supportclass> tag.");
				// Checked only after name passes, so a tag missing both attributes reports only
				// the missing name.
				supportClassJar = attrs.getValue("jar");
				if (supportClassJar == null || supportClassJar.trim().length() < 1)
					throw new SAXException("Server descriptor missing required 'jar' attribute on <supportclass> tag.");
			}
			
			if (localName.equalsIgnoreCase("provider")) {
				String providerDir = attrs.getValue("dir");
				if (providerDir == null || providerDir.trim().length() < 1)
					throw new SAXException("Server descriptor missing required 'dir' attribute on <provider> tag.");
				// Stored exactly as written and not resolved against any directory.
				jmsProviderDirs.add(providerDir);
			}
		}

		public void endPrefixMapping(String prefix) throws SAXException
		{
			
		}

		public void ignorableWhitespace(char[] ch, int start, int length)
				throws SAXException
		{
			
		}

		public void processingInstruction(String target, String data)
				throws SAXException
		{
			
		}

		public void skippedEntity(String name) throws SAXException
		{
			
		}

		public void startPrefixMapping(String prefix, String uri)
				throws SAXException
		{
		}
		
		public String getDescription()
		{
			return description;
		}

		public ArrayList getJmsProviderDirs()
		{
			return jmsProviderDirs;
		}

		public ServerSupport getServerSupport()
		{
			// Returns the enclosing descriptor's field, which is still null while parsing runs,
			// because the constructor assigns it afterwards.
			return serverSupport;
		}

		public String getSupportClassJar()
		{
			return supportClassJar;
		}

		public String getSupportClassName()
		{
			return supportClassName;
		}
		
	}

	public String getDescription()
	{
		return description;
	}

	
	public List getConfigProperties()
	{
		if (serverSupport != null)
			return serverSupport.getConfigProperties();
		return Collections.EMPTY_LIST;
	}

	
	public List getLogonProperties()
	{
		if (serverSupport != null)
			return serverSupport.getLogonProperties();
		return Collections.EMPTY_LIST;
	}

	
	public String getServerName()
	{
		if (serverSupport != null)
			return serverSupport.getServerName();
		return "";
	}


	
	/**
	 * Without a support object, this returns a plain InitialContext built from the environment's
	 * default JNDI settings. Otherwise, on the first call it appends every JAR in the support
	 * directory, then asks the support object for a context for that directory.
	 */
	public InitialContext getInitialContext() throws PSEException
	{
		
		
		if (serverSupport == null) { 
			
			try
			{
				
				InitialContext ic = new InitialContext();
				
				return ic;
			} catch (NamingException e)
			{
				throw new PSEException(e, new IString(CLASS, 85761, "Unable to get default in-server naming context."));
			}
		}
		if (loadJars)
		{
			// Runs once per descriptor because loadJars is cleared right after.
			SysLoader.sysAppendAllJars(serverSupportDir, true, false);
			loadJars = false;
		}
		return serverSupport.getInitialContext(serverSupportDir);
	}
	

	
	/* (non-Javadoc)
	 * @see com.elranex.sdk.server.ServerSupport#getInitialContext(java.io.File)
	 */
	public InitialContext getInitialContext(File jmsConfig) throws PSEException
	{
		// Forwards the caller's directory as given; unlike the no-argument form, it loads no JARs
		// and has no default-context branch.
		return serverSupport.getInitialContext(jmsConfig);
	}

	/** Returns the server description.
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		return getDescription();
	}

	public File getServerSupportDir()
	{
		return serverSupportDir;
	}
	
	/** Return the server home directory based on the home directory
	 * 	followed by the suffix <code>server</code> (within the same directory).
	 * @return the server home directory
	 */
	public static File getServerHomeDir()
	{
		
		// With a home of /opt/h this gives /opt/h/server. With no home, the relative "server"
		// resolves against the working directory.
		File fiperHome = SysFiper.getFiperConfig().getFiperHome();
		
		File serverHome = null;
		
		if (fiperHome != null) {
			serverHome = new File(fiperHome, "server");
		} else {
			serverHome = new File("server");
		}
	
		return serverHome;
	}
	
	public static File getJMSHomeDir()
	{
		
		// Built the same way as getServerHomeDir, but under jmsprovider.
		File fiperHome = SysFiper.getFiperConfig().getFiperHome();
		
		File jmsServersHome = null;
		
		if (fiperHome != null) {
			jmsServersHome = new File(fiperHome, "jmsprovider");
		} else {
			jmsServersHome = new File("jmsprovider");
		}
	
		return jmsServersHome;
	}


	
	/**
	 * Two generated descriptors, both with a null directory, are equal to each other; descriptions
	 * are not compared.
	 */
	public boolean equals(Object comparetoThis) {
		if ((comparetoThis instanceof ServerDescriptor) && (comparetoThis != null))
			return (this.serverSupportDir == null)
					? ((ServerDescriptor)comparetoThis).getServerSupportDir() == null
					: this.serverSupportDir.equals(((ServerDescriptor)comparetoThis).getServerSupportDir());
		return false;
	}

	
	/**
	 * Orders by description with case-sensitive String comparison. Null and non-descriptor
	 * arguments both fail the instanceof test and throw ClassCastException.
	 */
	public int compareTo(Object comparetoThis) {
		
		if ((comparetoThis instanceof ServerDescriptor) && (comparetoThis != null))
			return this.getDescription().compareTo(((ServerDescriptor)comparetoThis).getDescription());
		else throw new ClassCastException("Cannot compare given type to ServerDescriptor.");
	}


	/**
	 * Copies values from the old support's properties onto same-named properties of the new one.
	 * Logon and config properties share one map, so an old config property overrides an old logon
	 * property of the same name. New properties with no old match keep their own values.
	 */
	private void assignProperties(ServerSupport oldServerSupport, ServerSupport newServerSupport)
	{
		Map oldProperties = new HashMap();
		for (Iterator i = oldServerSupport.getLogonProperties().iterator(); i.hasNext(); ) {
			PropertyInfo info = (PropertyInfo)i.next();
			oldProperties.put(info.getName(), info);
		}
		for (Iterator i = oldServerSupport.getConfigProperties().iterator(); i.hasNext(); ) {
			PropertyInfo info = (PropertyInfo)i.next();
			oldProperties.put(info.getName(), info);
		}
		
		for (Iterator i = newServerSupport.getLogonProperties().iterator(); i.hasNext(); ) {
			PropertyInfo newInfo = (PropertyInfo)i.next();
			PropertyInfo oldInfo = (PropertyInfo)oldProperties.get(newInfo.getName());
			if (oldInfo != null)
				newInfo.setValue(oldInfo.getValue());
		}
		for (Iterator i = newServerSupport.getConfigProperties().iterator(); i.hasNext(); ) {
			PropertyInfo newInfo = (PropertyInfo)i.next();
			PropertyInfo oldInfo = (PropertyInfo)oldProperties.get(newInfo.getName());
			if (oldInfo != null)
				newInfo.setValue(oldInfo.getValue());
		}
	}
}
