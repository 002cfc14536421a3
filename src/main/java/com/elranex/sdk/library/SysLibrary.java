package com.elranex.sdk.library;

import com.elranex.common.Util;
import com.elranex.common.VersionInfo;
import com.elranex.common.gui.Utility;
import com.elranex.common.i18n.IString;
import com.elranex.library.common.LibraryUtil;
import com.elranex.library.exception.LibraryException;
import com.elranex.library.exception.LibraryObjectNotFoundException;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.gui.ProgressRange;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.pse.SysFiper;
import com.elranex.sdk.resmgr.IconMgr;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.server.ConnectionProfile;
import com.elranex.sdk.server.ServerDescriptor;
import com.elranex.sdk.version.Version;
import com.elranex.system.sdk.library.EJBLibraryImpl;
import com.elranex.system.sdk.library.FileSysLibraryImpl;

import java.awt.Component;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * This is a helper class for library management
 *
 */
public class SysLibrary {

    private static final transient Class<SysLibrary> CLASS = SysLibrary.class;
    
    private static final transient String AUTHOR_UNKNOWN = "Author unknown";
    
    /*
     * Current library
     */
    private static Library currentLibrary = null;
    private static String defaultAuthor = null;
    
    /**
     * Publish actions
     */
    public static enum PublishAction {
        Publish, Exit};
            
    /**
     * Gets the current library
     *
     * @return Library
     * @throws LibraryException
     */
    public synchronized static Library getLibrary()
        throws LibraryException 
    {
        // Outside the server the library must first be set with setLibrary. Inside the server a
        // default profile is created on first use.
        if (currentLibrary == null) {
            if (SysFiper.getFiperConfig().isInServer() == false) {
                throw new LibraryException(
                    new IString(CLASS, 59572, "Library interface is not initialized."));
            } else {
                try {
                    // create default connection
                    ConnectionProfile prof = new ConnectionProfile();
                    ServerDescriptor desc =  new ServerDescriptor(null);
                    prof.setDescriptor(desc);
                    setLibrary(prof);                    
                } catch (IException e) {
                    throw new LibraryException(e, new IString(CLASS, 69642, "Failed to create in-server connection profile."));
                }     
            }
        }
        
        return currentLibrary;        
    }
    
    /**
     * Sets the current library
     *
     * @param curLibInfo
     * @throws LibraryException
     */
    @Deprecated
    public static void setLibrary(final ConnectionProfile curLibInfo) 
        throws LibraryException 
    {
        // A local profile gets a file-system library and any other profile an EJB-backed one.
        // Either way this replaces any library already set.
        if (curLibInfo.isLocal()) {
            currentLibrary = new FileSysLibraryImpl(curLibInfo);
        } else {
            currentLibrary = new EJBLibraryImpl(curLibInfo);
        }
    }
    
    /**
     * Returns default author name from the user name system property
     * @return the default author name
     */
    public static String getDefaultAuthor() {
        // The name is looked up once and cached. A missing property, or an exception such as a
        // SecurityException, falls back to AUTHOR_UNKNOWN.
        if (defaultAuthor == null) {
            try {
                defaultAuthor = System.getProperty("user.name");
            } catch (Exception ex) {
                // ignore all exceptions
            }
            if (defaultAuthor == null) {
                defaultAuthor = AUTHOR_UNKNOWN;
            }
        }
        return defaultAuthor;
    }

    public static boolean isLocalLibrary() {
        // Returns false while no library has been set.
        return (currentLibrary instanceof FileSysLibraryImpl);
    }
    
    /** Check library and publish components if needed.
     * See other overload of this method for details.
     * @param owner
     */
    public static boolean checkLibraryForPublishAll(Component owner){
    	// Runs without progress reporting.
    	return checkLibraryForPublishAll(owner, null);
    }
    
    /**
     * Checks the Library and publishes components if needed.
     * (If the Library already contains components from the up-level Isight,
     * nothing happens.).
     * (If the Library simply matches a down-level Isight installation, a
     * warning is passed to the user.)
     * (If Library does not contain components from latest patch, the
     * components from the patch are installed.)
     * <p>
     * Does not return until complete, but does update progress range during
     * the operation.
     * 
     * @param owner parent Component for message boxes
     * @param pr call-back object for setting the progress display or null
     * @return true if the program should be terminated (exited)
     */
    public static boolean checkLibraryForPublishAll(Component owner, ProgressRange pr) {
    	final ProgressRange pr_final = pr;
        final Component owner_final = owner;
        // Progress updates go through the event dispatch thread. The subrange opened here is
        // closed by the endSubrange at the end of this method.
        if (null!=pr) try {
        	Utility.runOnEDT( new Runnable() {
                public void run() {
                	pr_final.beginSubrange(0, 10);
                	pr_final.setProgress(ResMgr.getMessage(CLASS, 64624, "Checking Library Status"), 5);
                }
        	});
    	}
    	catch(Exception ex){
            ExceptionHandler.showSystemError(owner, ex, 
            		ResMgr.getMessage(CLASS, 3091, "Thread responsible for publishing the components has had a critical error."));
    	}
		int action = -1; 	// action code to publish with
		//		  0           empty (nothing published)	=publish all
		//		  1           no library (or no access)	=publish all
		//		  2           out of date                	=warning 
		//        3           missing patch (or out of date setup)			=warning about and ask
        
        File libdir = null;	// the library on local machine, or null
        if(isLocalLibrary()){
        	try{
        		libdir = getResolvedLocalLibraryDir(currentLibrary.getConnectionProfile());
        	}
        	catch(LibraryException le){
        		// unable to get local library path
        	}
        }
        
        if(null!=libdir){
        	// for the local library we can easily check to see if anything is published
        	File[] listfiles = libdir.listFiles();
        	// A null listing, or a directory with at most one entry, counts as empty and gives
        	// action 0 without querying the library.
        	if(null==listfiles || listfiles.length <= 1){
        		// empty library
        		action = 0;
        	}
        }
        
        LibraryRecord record = null;
        // Each check runs only while no action has been chosen, so the first condition found wins.
        // The order is: empty local library, then missing base components, then a newer installed
        // component.jar, then an unpublished patch.
        if(action<0){
        	// the local library (if one) has something published
	        try{
	        	// check to see if it contains the SIMULIA components
	        	record = currentLibrary.fetch("com.elranex.system.component.Component", Version.LATEST, false);
	        }
	        catch(LibraryObjectNotFoundException lonfex){
	        	// contains nothing
	        	action = 1;
	        }
	        catch(LibraryException lex){
	        	// A not-found may arrive wrapped in a general LibraryException, and both forms
	        	// mean action 1. Any other failure is reported but leaves action at -1, so the
	        	// patch check below still runs.
	        	if(lex.containsType(LibraryObjectNotFoundException.class)){
		        	// contains nothing
		        	action = 1;
	        	}
	        	else{
	        		// library access failure
	        		ExceptionHandler.showSystemError(owner, lex, 
	        				new IString(CLASS, 29282, "Failed while checking contents of Library"));
	        	}
	        }
        }	// (action<0)
        
        // check whether the installed component.jar is newer than the published components
        File compdir = new File(SysFiper.getFiperConfig().getFiperHome(), 
        		"lib/components");
        // Only a local library is compared against the installed file's date, and the record's
        // creation date stands for the publish time.
        if(action<0 && null!=record && isLocalLibrary()){
        	try{
        		Date recdate = record.getCreateDate();
        		File localcomp = new File(compdir, "component.jar");
        		// Any exception here, such as a missing create date, just skips this check.
        		if(localcomp.exists() && localcomp.lastModified()>recdate.getTime()){
        			// the component.jar of the local install is more recent than the published components
        			action = 2;
        		}
        	}
        	catch(Exception ex){
        		// ignored
        	}
        }
        	
        // check whether the latest patch has been published
        File update_pub = getLatestUpdatePubFile(compdir);
        if(action<0 && null!=update_pub && update_pub.isFile()){
        	PublishInfo pub_info = LibraryUtil.getFirstPublishCommand(update_pub);
        	if(null!=pub_info && null!=pub_info.name && null!=pub_info.filename){
        		try{
        			// The record is replaced here and is only used for the version comparison
        			// below.
        			record = currentLibrary.fetch(pub_info.name, Version.LATEST, false);
        			PublishInfo pi = new PublishInfo();
        			LibraryUtil.getMetaModelInformation(new File(compdir, pub_info.filename), pi);
		        	// Only a strictly newer patch version gives action 3; an equal version does
		        	// not.
		        	if(pi.version.compareTo(record.getVersion())>0){
		        		// if the public patch version is more recent than the version in the library,
		        		// then publish
		            	SysLog.logDebug( 
		            		new IString(CLASS, -1, 
		            			"Publishing because {0} version {1} is less than expected version {2}", pub_info.name,
		            			record.getVersion(), pi.version));
		        		action = 3;
		        	}
        		}
        		catch(LibraryObjectNotFoundException lonfex){
    	        	// contains nothing
    	        	action = 3;
    	        }
		        catch(LibraryException lex){
		        	// As above, a wrapped not-found means the patched component was never
		        	// published.
		        	if(lex.containsType(LibraryObjectNotFoundException.class)){
		        		// not present
		        		action = 3;
		        	}
		        	else{
			        	// library access failure
		        		ExceptionHandler.showSystemError(owner, lex, 
	        				new IString(CLASS, 29282, "Failed while checking contents of Library"));
		        	}
		        }
        	}
        }
        
        boolean bActionTaken = false; // whether action was taken or not
        
        // Only local libraries are published from here. For any other library the user is only
        // warned and may be told to exit.
        if( action >= 0 ) {
        	// An action was called for
        	if (isLocalLibrary()) {         
        		// Action 3 publishes just the latest update file; actions 0 to 2 publish all
        		// installed components.
        		if( 3==action ) {
        			bActionTaken = publishPatch(owner, pr, compdir, libdir);
        		} else {
        			bActionTaken = publishComponents(owner, pr, libdir, action);
        		}        		

        	} 
        	else {
        		bActionTaken = warnACSLibraryError(owner, pr, action);
        	} // if ACS library
        }
        
        // This runs whatever the outcome, so the subrange opened above is always closed.
        if(null!=pr) try{
        	Utility.runOnEDT(new Runnable() {
        		public void run() {
        		pr.endSubrange();
        	}});
        } catch(Exception ex) {
            ExceptionHandler.showSystemError(owner_final, ex, 
        			ResMgr.getMessage(CLASS, 3091,"Thread responsible for publishing the components has had a critical error."));
        }
        
        return bActionTaken;
	}
    
    /**
     * @param owner
     * @param action	action code 0..3
     * @return	returns true if the program should be terminated, false if it should continue
     */
    private static boolean warnACSLibraryError(
    		final Component owner, final ProgressRange pr, final int action )
    {
    	String msg;
    	String title;
    	int msgType;
    	int result;
    	// Actions 0, 1 and 2 always return true; only action 3 can let the program continue.
    	switch( action ) {
    		case 2:
    			msg = ResMgr.getMessage(CLASS, 29637, 
    					"The Library contains components that are out of date with respect to this Isight installation.\n\nThe administrator should use the PUBLISHALL utility from the installation to\npopulate the Library with updated component versions if appropriate.\n\nThis version of Isight is not compatible with the components published in the Library.");
    			title = ResMgr.getMessage(CLASS, 17854, "{0} Library Out of Date", "SIMULIA Execution Engine");
    			msgType = JOptionPane.ERROR_MESSAGE;
    			showMessageDialog(owner, msg, title, msgType);
    			return true;
    		case 3:
    			msg = ResMgr.getMessage(CLASS, 45634, 
    					"The {0} Library has not been updated with the SIMULIA components from the latest patch.\nThe administrator should use the PUBLISHALL utility from the installation to\nupdate the library with the new components.\n\nDo you want to continue anyway?\n\n(Selecting \"No\" will exit this program.  Selecting \"yes\" may cause unexpected behavior.)",
    					"SIMULIA Execution Engine");
    			title = ResMgr.getMessage(CLASS, 6901, "{0} Library is missing a Patch", "SIMULIA Execution Engine");
    			result = showConfirmDialog(owner, msg, title, JOptionPane.YES_NO_OPTION);
    			// Any answer other than Yes exits, including a closed dialog or one that could not
    			// be shown (-1).
    			return (result!=JOptionPane.YES_OPTION);
    		case 0:
    		case 1:
    		default:
    			msg = ResMgr.getMessage(CLASS, 28984, 
    					"The Library is empty or does not contain required SIMULIA components.\n\nThe administrator should use the PUBLISHALL utility from the installation to populate the Library.\n\nExecution cannot proceed until required components are published in the Library.");
    			title = ResMgr.getMessage(CLASS, 998, "Empty {0} Library", "SIMULIA Execution Engine");
    			msgType = JOptionPane.ERROR_MESSAGE;
    			showMessageDialog(owner, msg, title, msgType);
    			return true;
    	}
    }
    
    private static int showConfirmDialog(Component pwin,
            String message, String title, int yesNoOption){
    	return showConfirmDialog(pwin, message, title, yesNoOption, JOptionPane.QUESTION_MESSAGE, null);
    }
    
    private static int showConfirmDialog(final Component pwin,
                                        final String message,
                                        final String title,
                                        final int yesNoOption,
                                        final int informationOption,
                                        final ImageIcon icon) {
        // The value stays -1, which equals JOptionPane.CLOSED_OPTION, if the dialog could not be
        // shown, and callers treat that as a refusal.
        final IntWrapper result = new IntWrapper();
        try {
            Utility.runOnEDT(new Runnable() {
                public void run() {
                	result.set(JOptionPane.showConfirmDialog(pwin, message, 
                			title, yesNoOption, informationOption, icon));
                }
            });
        } catch(Exception exception) {
            ExceptionHandler.showSystemError(pwin, exception, 
            		ResMgr.getMessage(CLASS, 3091,"Thread responsible for publishing the components has had a critical error."));
        }
        return result.get();
    }
    private static class IntWrapper {
    	int result = -1;
    	/**
    	 * Synchronized so that the value written on the event thread is visible to the calling
    	 * thread.
    	 */
    	synchronized void set( int r ) {
    		result = r; // -1 initial
    	}
    	synchronized int get() {
    		return result;
    	}
    };
    
    private static void showMessageDialog(final Component pwin,
            final String message, final String title, final int options) {
	    try {
	    Utility.runOnEDT(new Runnable() {
	        public void run() {
	        	JOptionPane.showMessageDialog(pwin, message, 
	                    title, options);
	            }
	        });
	    } catch(Exception exception) {
	    ExceptionHandler.showSystemError(pwin, exception, 
	    		ResMgr.getMessage(CLASS, 3091,"Thread responsible for publishing the components has had a critical error."));
	    }
    }
    
    /**
     * @param owner
     * @param pr
     * @param libdir
     * @param action action code 0..2 controlling which dialog is shown
     * @return <b>true if a new or empty library publish is cancelled, or publishing
     * a new library fails</b>, and otherwise, false
     */
    private static boolean publishComponents(final Component owner, final ProgressRange pr,
    		final File libdir, final int action) {

    	// Starting at NO_OPTION means an action with no dialog is treated as declined.
    	int result = JOptionPane.NO_OPTION;	// default
    	String simulia = VersionInfo.instance().getProductName();
    	// presently Isight shows no status messages until the actual publish is to happen
        boolean rc = false;
        boolean bNew = false;
        switch( action ) {
    		case 2:
    			{
	            	String msg = ResMgr.getMessage(CLASS, 2070, "The {0} Library contains SIMULIA components that appear to be older than those in your current installation.\nDo you want to publish the newer versions of these SIMULIA components?\n\n(Selecting \"No\" may lead to unexpected behavior and is not recommended)", simulia); 
	            	String title = ResMgr.getMessage(CLASS, 17854, "{0} Library Out of Date", simulia);
	                result = showConfirmDialog(owner, msg, title, JOptionPane.YES_NO_OPTION);
    			}
    			break;
    		case 1:
    		case 0:
    			{
    				String msg;
    				String title;
		        	if(0==action){
		        		bNew = true;
			            msg = ResMgr.getMessage(CLASS, 54184, "The {0} Library specified for this profile does not yet exist.\n(Library location = {1})\n\nA new {0} Library will be created and populated with SIMULIA components.\n\n(Click \"Cancel\" to exit this program)", simulia, libdir.getAbsolutePath());
			            title = ResMgr.getMessage(CLASS, 69684, "New {0} Library", simulia); 
			            result = showConfirmDialog(owner, msg, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, 
				                  IconMgr.getIcon(CLASS, "sdk/resources/library_16.gif", 32, 32));
			                    
		        	}
		        	else{
		        		bNew = true;
			            msg = ResMgr.getMessage(CLASS, 53165, "The {0} Library is empty or does not contain required SIMULIA components.\nThe {0} Library will now be populated with SIMULIA components.\n\n(Selecting \"Cancel\" will exit this program)", simulia);
			            title = ResMgr.getMessage(CLASS, 998, "Empty {0} Library", simulia);
			            result = showConfirmDialog(owner, msg, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null);
		        	}		        	

		        	// detect if there are other existing Libraries next to this Library
		        	if( 0==result && checkForOtherLibs(libdir.getParentFile()) ) {
		        		// other Libraries were detected
		        		msg = ResMgr.getMessage(CLASS, 1092,
		        				"Previously existing Libraries were detected.  You will need to re-publish\nany custom components or models that were published to those Libraries."); 
		        		title = ResMgr.getMessage(CLASS, 10774, "Existing Libraries Detected");
		                showMessageDialog(owner, msg, title, JOptionPane.WARNING_MESSAGE);
		        	}
    			}
    			break;
        }
        // YES_OPTION and OK_OPTION share the value 0, so this accepts Yes from the action 2 dialog
        // and OK from the action 0 and 1 dialogs.
        if( JOptionPane.OK_OPTION == result ) {
        	try {
        		if (null!=pr) {
        			pr.setProgress(ResMgr.getMessage(CLASS, 48893, "Publishing SIMULIA components"), 8);
        		}
        		LibraryUtil.publishInstalledMM();
        	}catch(Exception pe) {
        		ExceptionHandler.showSystemError(owner, pe, 
        				new IString(CLASS, 38507, "Error while publishing components"));
        		// A failed publish exits only for a new library; an existing one keeps running
        		// with what it has.
        		if(0==action){
        			rc = true;
        		}
        	}
        }
    	else{
        	// cancelled
    		if( bNew ) {
    			rc = true;
    		}
		}// if valid user entry (OK button)
		return rc;
    } // End of publishComponents

    private static boolean publishPatch(final Component owner, final ProgressRange pr, final File compdir, final File libdir) {
    	String simulia = VersionInfo.instance().getProductName();    	
        String msg = ResMgr.getMessage(CLASS, 19214, "The {0} Library does not include components from the most recent patch.\n(Library location = {1})\n\nDo you want to publish the components from the patch?\n\n(Selecting \"No\" will continue running with the old components.  This is not recommended)\n(Click \"Cancel\" to exit this program)", simulia, libdir.getAbsolutePath()); 
        String title = ResMgr.getMessage(CLASS, 46751, "Patch {0} Library", simulia);
        int yesNoCancel = JOptionPane.CANCEL_OPTION;
        yesNoCancel = showConfirmDialog(owner,
                                                    msg,
                                                    title,
                                                    JOptionPane.YES_NO_CANCEL_OPTION,
                                                    JOptionPane.WARNING_MESSAGE,
                                                    IconMgr.getIcon(CLASS, "sdk/resources/library_16.gif", 32, 32));
        // Cancel exits and No continues with the old components; any other answer goes on to
        // publish.
        if (yesNoCancel == JOptionPane.CANCEL_OPTION) {
            return true;
        }
        if (yesNoCancel == JOptionPane.NO_OPTION) {
            return false;
        }
    	
        // publish patched component
        try {
        	// The newest update file is looked up again rather than passed in. If none is found,
        	// nothing is published and the program continues.
        	File update_pub = getLatestUpdatePubFile(compdir);
            if (null!=update_pub){
        		LibraryUtil.publishFile(update_pub, null);
            }
            return false;
        }catch(LibraryException pe) {
            ExceptionHandler.showSystemError(owner, pe, 
            		new IString(CLASS, 38507, "Error while publishing components"));
            return true;
        }
    }

    private static boolean checkForOtherLibs(File parent){
    	// returns true if another library is found, false if there are none
    	if(null==parent){return false;}
    	File[] dirs = parent.listFiles();
    	if(null==dirs){return false;}
    	FilenameFilter onlylib = new FilenameFilter(){
			@Override
			public boolean accept(File dir, String name) {
				if(name.equals("librecs.xml")){
					return true;
				}
				else{
					return false;
				}
			}
    	};
    	// Every subdirectory of the parent is checked, the library directory included, and any one
    	// holding librecs.xml counts as a library.
    	for(int i=0; i<dirs.length; i++){
    		if(dirs[i].isDirectory()){
    			File[] files = dirs[i].listFiles(onlylib);
    			if(null!=files && files.length!=0){
    				return true;
    			}
    		}
    	}
    	return false;

    }
    
    private static File getLatestUpdatePubFile(File compdir){
        // get the latest update publish command file
        String[] pubfiles = compdir.list(new Util.FileExtFilter("pub", "update", 
        		Util.FileExtFilter.MatchingMode.INCLUDE));
        // If no file matches or the directory cannot be listed, there is no patch check and no
        // patch publish.
        if(null==pubfiles || pubfiles.length==0) {
        	return null;        	
        }
        // Names are compared as plain strings, so the last one is the latest only if the names
        // sort lexically by release. For example, "update10" sorts before "update9".
        Arrays.sort(pubfiles);
        return new File(compdir, pubfiles[pubfiles.length-1]);
    }	
    
    /** Static public interface for resolving local library paths from the configuration.
     * Handles library paths containing system properties like: .../something-$PROPERTY-something/library.
     * 
     * If a property has no value, inserts $ with no substitution and issues warning in the log.
     * 
     * @param prof the local connection profile containing base directory of the library
     * @return full local path of the library
     * @throws LibraryException if the profile is null or not local
     */
    
    public static File getResolvedLocalLibraryDir(ConnectionProfile prof) throws LibraryException {
    	// A null or non-local profile throws rather than returning null.
    	if(null!=prof && prof.isLocal() ){
    		String dir = prof.getLocalLibraryDir();
    		// resolve system properties in the path
    		int nidx2 = dir.indexOf('$');	// next substitute index, or -1
    		int nidx1;	// current index
    		// A path without any '$' is returned unchanged.
    		if(nidx2<0){
    			return new File(dir);
    		}
    		else{
    			StringBuffer sbuff = new StringBuffer();
    			nidx1 = 0;
    			// Each pass copies the literal text up to a '$', then takes the property name from
    			// after the '$' up to the nearest '/' or '\\', or to the end of the string. With
    			// user.name set to "u1", "/data/$user.name/lib" becomes "/data/u1/lib". If the
    			// property is not set, the path stays "/data/$user.name/lib" and a warning is
    			// logged.
    			do{
    				sbuff.append(dir.substring(nidx1, nidx2));
    				//look for restart 
	        		int dsidx = dir.indexOf('/', nidx2);
	        		int nxt_nidx2 = dir.indexOf('\\', nidx2);
    				if( dsidx>=0 && nxt_nidx2>=0 ){
    					// restart at the next separator
    					nidx1 = Math.min(dsidx, nxt_nidx2);
    				}
    				else if(dsidx>=0){
    					nidx1 = dsidx;
    				}
    				else if(nxt_nidx2>=0){
    					nidx1 = nxt_nidx2;
    				}
    				else{
    					// no separator after $ -- restart at end
    					nidx1 = dir.length();
    				}
    				// get property name and expand it
    				String str = dir.substring(nidx2+1, nidx1);
    				String subst = System.getProperty(str);
    				if( null==subst ) {
    					// warn and keep "$str" unsubstituted
    					SysLog.logWarn(new IString(CLASS, 57613, "Property \"{0}\" in local library path not found.", str));
    					subst = "$" + str;
    				}
    				sbuff.append(subst);
    				// The next search starts at the separator that ended the name, so a '$' inside
    				// a substituted value is never expanded again.
    				nidx2 = dir.indexOf('$', nidx1);	// next substitute index, or -1
    			} while( nidx2>=0 );
    			// When the last name ran to the end of the string, nidx1 equals the length and
    			// there is no tail to add.
    			if(nidx1<dir.length()){
    				// tack on the tail
    				sbuff.append(dir.substring(nidx1));
    			}
    			String rdir = sbuff.toString();
    			return new File(rdir);
    		}
    	}
    	else{
			throw new LibraryException(new IString(CLASS, 21106, 
				"Local connection profile not provided in call to \"SysLibrary.getLocalLibraryDir()\"."));
    	}
    }

}
