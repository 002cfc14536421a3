/*
 * Maps job states to status icons, imports job result archives into the PSE, and saves and
 * restores frame geometry in preferences. The icons are loaded once as static fields, and the
 * static block then gives each one a readable description. Both importJob overloads and the
 * one-argument importJobs feed into importJobs(File[], boolean), which checks every file first and
 * then imports each one through a LocalPSE or through the system PSE. storeGUIPreferences writes
 * size, location and a maximized flag under keys built from a prefix, and restoreGUIPreferences
 * reads the same keys back, so callers must pass the same prefix to both.
 */
package com.elranex.sdk.gui;

import com.elranex.common.ScaledNumber;
import com.elranex.common.VersionInfo;
import com.elranex.common.gui.Utility;
import com.elranex.common.i18n.IString;
import com.elranex.common.io.IOUtil;
import com.elranex.sdk.preferences.PreferencesMgr;
import com.elranex.sdk.pse.DisplayPSEException;
import com.elranex.sdk.pse.ImportOptions;
import com.elranex.sdk.pse.JobInfoValue;
import com.elranex.sdk.pse.PSE;
import com.elranex.sdk.pse.PSEException;
import com.elranex.sdk.pse.PSEUtils;
import com.elranex.sdk.pse.SysPSE;
import com.elranex.sdk.resmgr.IconMgr;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.system.sdk.runtime.LocalPSE;

import de.schlichtherle.io.ArchiveDetector;
import de.schlichtherle.io.DefaultArchiveDetector;
import de.schlichtherle.io.archive.zip.JarDriver;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class Utils {
	
	/**
	 * Anchor class for every icon and localized-message lookup in this class.
	 */
	private static final transient Class<Utils> CLASS = Utils.class;

	
	public static final ImageIcon ICON_OK =
		IconMgr.getIcon(CLASS, "sdk/resources/checkeredFlag_16.gif");
	public static final ImageIcon ICON_CANCELLED =
			IconMgr.getIcon(CLASS, "sdk/resources/cancelled.gif");
	public static final ImageIcon ICON_FAILED =
			IconMgr.getIcon(CLASS, "sdk/resources/error.gif");
	public static final ImageIcon ICON_SYSERROR =
			IconMgr.getIcon(CLASS, "sdk/resources/sysError.gif");
	
	public static final ImageIcon ICON_PAUSED =
			IconMgr.getIcon(CLASS, "sdk/resources/paused.gif");
	public static final ImageIcon ICON_RUNNING =
			IconMgr.getIcon(CLASS, "sdk/resources/running.gif");
	public static final ImageIcon ICON_INIT =
			IconMgr.getIcon(CLASS, "sdk/resources/init.gif");
	public static final ImageIcon ICON_CREATED =
			IconMgr.getIcon(CLASS, "sdk/resources/created.gif");
	public static final ImageIcon ICON_UNKNOWN_STATUS =
			IconMgr.getIcon(CLASS, "sdk/resources/unknown.gif");
	/**
	 * Uses the same image as ICON_UNKNOWN_STATUS and is returned for a finished job whose
	 * completion code matches none of the known codes.
	 */
	public static final ImageIcon ICON_UNKNOWN_CC =
			IconMgr.getIcon(CLASS, "sdk/resources/unknown.gif");
	
	public static final ImageIcon ICON_IMPORTING =
			IconMgr.getIcon(CLASS, "sdk/resources/importJob.gif");
	
	public static final ImageIcon ICON_STOPPING =
			IconMgr.getIcon(CLASS, "sdk/resources/stopping.gif");
	public static final ImageIcon ICON_QUEUED =
			IconMgr.getIcon(CLASS, "sdk/resources/queued.gif");
	
	static {
		// Runs after all icon fields above are initialized, because static initializers execute in
		// textual order, so the icons already exist when they are labelled.
		setIconDescription(ICON_OK, 3, 10);
		setIconDescription(ICON_CANCELLED, 3,
				20);
		setIconDescription(ICON_FAILED, 3, 40);
		setIconDescription(ICON_SYSERROR, 3, 50);
		
		setIconDescription(ICON_PAUSED, 5, 0);
		setIconDescription(ICON_RUNNING, 2, 0);
		setIconDescription(ICON_INIT, 0, 0);
		setIconDescription(ICON_CREATED, 7, 0);
		setIconDescription(ICON_UNKNOWN_STATUS, -1, 0);
		setIconDescription(ICON_UNKNOWN_CC, 3, -1);
		
		setIconDescription(ICON_IMPORTING, 6, 10);
		setIconDescription(ICON_STOPPING, 4, 20);
		setIconDescription(ICON_QUEUED, 8, 0);
	}

	/**
	 * A job with an unknown status gets ICON_UNKNOWN_STATUS. A finished job is resolved a second
	 * time by its completion code, with ICON_UNKNOWN_CC as the fallback. STARTING and RUNNING
	 * share ICON_RUNNING.
	 */
	public static ImageIcon getIconForJobStatus(JobInfoValue job) {
		
		ImageIcon status = null;
		
		switch(job.getStatus()) {
		case PSEUtils.JOB_STATUS_INIT:
			status = ICON_INIT;
			break;
		case PSEUtils.JOB_STATUS_STARTING:
		case PSEUtils.JOB_STATUS_RUNNING:
			status = ICON_RUNNING;
			break;
		case PSEUtils.JOB_STATUS_PAUSED:
			status = ICON_PAUSED;
			break;
		case PSEUtils.JOB_STATUS_STOPPING:
			status = ICON_STOPPING;
			break;
		case PSEUtils.JOB_STATUS_DONE:
			switch (job.getCc()) {
			case PSEUtils.CC_OK:
				status = ICON_OK;
				break;
			case PSEUtils.CC_CANCELLED:
				status = ICON_CANCELLED;
				break;
			case PSEUtils.CC_FAILED:
				status = ICON_FAILED;
				break;
			case PSEUtils.CC_SYSERROR:
				status = ICON_SYSERROR;
				break;
			default:
				status = ICON_UNKNOWN_CC;
				break;
			}
			break;
		case PSEUtils.JOB_STATUS_CREATED:
			status = ICON_CREATED;
			break;
		case PSEUtils.JOB_STATUS_IMPORTING:
			status = ICON_IMPORTING;
			break;
		case PSEUtils.JOB_STATUS_QUEUED:
			status = ICON_QUEUED;
			break;
		default:
			status = ICON_UNKNOWN_STATUS;
			break;
		}
		return status;
	}
	
	/**
	 * Sets the description to the status name. Only when status equals PSEUtils.JOB_STATUS_DONE,
	 * it appends " - " and the completion-code name, or the localized "Unknown" text when cc is
	 * -1. A null icon is skipped silently.
	 */
	private static void setIconDescription(
			ImageIcon icon,
			int status,
			int cc)
	{
		if (null != icon) {
			icon.setDescription(PSEUtils.jobStatusName(status));
			// Finished jobs also show their completion code
			if (status == PSEUtils.JOB_STATUS_DONE) {
				if (cc != -1) {
					icon.setDescription(icon.getDescription()
							+ " - " + PSEUtils.jobCcName(cc));
				} else {
					icon.setDescription(icon.getDescription() + " - "
							+ ResMgr.getMessage(
									CLASS, 69619, "Unknown" //$NON-NLS-1$
							));
				}
			}
		}
	}
	
	/**
	 * Import a single job, return the job info if succesful
	 */
	public static JobInfoValue importJob(File job)
	throws PSEException, FileNotFoundException, IOException {
		return importJob(job, true);
	}
	/**
	 * Import a single job, return null if no job was imported
	 */
	public static JobInfoValue importJob(File job, boolean makePermanent)
	throws PSEException, FileNotFoundException, IOException {
		JobInfoValue jobInfo = null;

		// Wraps the file in a one-element array and returns the first result, or null if no result
		// array or an empty one comes back.
		JobInfoValue[] jobs = importJobs(new File[]{job}, makePermanent);
		if (jobs != null && jobs.length > 0) {
			jobInfo = jobs[0];
		}
		return jobInfo;
	}

	public static JobInfoValue[] importJobs(File[] jobs)
	throws PSEException, FileNotFoundException, IOException {
		return importJobs(jobs, true);
	}
	
	/**
	 * Import multiple jobs
	 */
	public static JobInfoValue[] importJobs(File[] jobs, boolean makePermanent)
	throws PSEException, FileNotFoundException, IOException {
		JobInfoValue[] jobInfos = null;
		
		boolean permanent = makePermanent;
		
		// Checks every file before any import starts, so a single missing or wrongly named file
		// aborts the whole batch and nothing is imported.
		for (int i = 0; i < jobs.length; i++) {
			
			String filename = jobs[i].getName();
			if (!jobs[i].exists()) {
				throw new DisplayPSEException(new IString(
						CLASS, 93795, "Error importing the job results. " + //$NON-NLS-1$
						"\nThe file {0} does not exist.", filename)); //$NON-NLS-1$
			}
			// The check ignores case, so "Run.ZRF" passes, and it only tests that the name ends in
			// "zrf".
			if (!filename.toLowerCase().endsWith("zrf")) { //$NON-NLS-1$
				String name = VersionInfo.instance().getProductName();
				throw new DisplayPSEException(new IString(
						CLASS, 62424, "Error importing the job results. " + //$NON-NLS-1$
						"\nThe file {0} is not a proper {1} job results file.", filename, name)); //$NON-NLS-1$
			}
		}
		
		if (jobs.length > 0) {
			// Records the first file with IOUtil.setLastOpenDir.
			IOUtil.setLastOpenDir(jobs[0]);
		}

		FileInputStream inputStream = null;
		ImportOptions options = null;
		PSE pse = SysPSE.getPSE();
		if (null != jobs && jobs.length > 0) {
			jobInfos = new JobInfoValue[jobs.length];

			for (int i = 0; i < jobs.length; i++) {
				
				File jobFile = jobs[i];

				// Get file input stream
				inputStream = null;
				try {
					// A new stream is opened for each file, and both import branches below close
					// it.
					inputStream = new FileInputStream(jobFile);
				} catch (FileNotFoundException e) {
					throw new DisplayPSEException(new IString(
							CLASS, 83463, "File {0} not found.", jobFile));
				}
				
				boolean includeFiperFiles = true;
				boolean noGui=false;
				// Boolean.parseBoolean accepts "true" in any letter case. Any other value, or an
				// absent property, leaves the size check and dialog enabled.
				String nogui = System.getProperty("fiper.command.nogui", null);
				if (null != nogui) {
					noGui = Boolean.parseBoolean(nogui);
				}

				// checks if there are file params can be extracted,
				// and their size.
				if(!noGui)
				{
					// Treats a ".zrf" file as a JAR archive, so the path built below refers to the
					// FiperFiles.zip entry inside it rather than a file on disk.
					DefaultArchiveDetector ppp = 
							new DefaultArchiveDetector(
									de.schlichtherle.io.ArchiveDetector.NULL, 
									new Object[] { "zrf", new JarDriver() } ); //$NON-NLS-1$
					String newPath = jobFile.getAbsolutePath() + 
							java.io.File.separator + "FiperFiles.zip"; //$NON-NLS-1$

					de.schlichtherle.io.File zf = 
							new de.schlichtherle.io.File(newPath, ppp);
					// Uses decimal megabytes, giving a threshold of 100,000,000 bytes. For
					// example, a 150,000,000-byte entry triggers the prompt, but only for a
					// non-permanent import.
					long megaByte = 1000*1000; // Kilo * Kilo
					long lengthThreshold = 100 * megaByte;
					long length = 0;
					if(zf.exists()) {
						length = zf.length();
					}
					if(!permanent && !noGui && length > lengthThreshold) {

						String str=ScaledNumber.toString(length, 2, "B");

						int option = JOptionPane.showConfirmDialog(
								null,
								ResMgr.getMessage(
										CLASS, 4730,
										"You have chosen to open a zrf file that contains {0} of file parameter data.\n"  +//$NON-NLS-1$
										"This may be very time consuming to extract. If you do not intend to examine the\n" +//$NON-NLS-1$
										"contents of any of the file data you should skip the extraction of the file data.\n\n" +//$NON-NLS-1$
										"Do you want to load the file data?",  //$NON-NLS-1$
										str),
										ResMgr.getMessage(
												CLASS, 72010, "Load ZRF file data"), //$NON-NLS-1$
												JOptionPane.YES_NO_OPTION,
												JOptionPane.QUESTION_MESSAGE);
						// Only an explicit No drops the file data. Closing the dialog returns
						// CLOSED_OPTION and keeps includeFiperFiles true.
						if(JOptionPane.NO_OPTION==option) {
							includeFiperFiles=false;
						}
					}
				}


				options = new ImportOptions();
				options.setIncludeFiperFiles(includeFiperFiles);
				options.setMakePermanent(permanent);

				// Start the import
				JobInfoValue jobInfo = null;

				// 1. If make permanent is unchecked, use local import
				// 2. If local PSE is the GUI PSE, use local import.
				if (!permanent || pse instanceof LocalPSE) {
					// The local path imports by File, not by stream, so the stream is closed
					// before the call.
					inputStream.close();
					LocalPSE localPse;
					if (pse instanceof LocalPSE) {
						localPse = (LocalPSE) pse;
					}
					else {
						// When the system PSE is not local, a temporary LocalPSE is built from
						// that PSE's connection profile.
						localPse = new LocalPSE(
								SysPSE.getPSE().getConnectionProfile()
						);
					}
					jobInfo = localPse.importJob(jobFile, options, false);
				}
				else {
					// The remote import reads from the open stream. The finally block closes it
					// even if the import throws.
					try {
						jobInfo = pse.importJob(inputStream, options);
					} finally {
						inputStream.close();
					}
				}

				// Results keep the order of the input array, and index i holds the result for
				// jobs[i].
				jobInfos[i] = jobInfo;

			}
		}

		// Return the jobInfo
		//
		return jobInfos;
	}
	
	public static void restoreGUIPreferences(
			JFrame frame,
			String prefix)
	{
		// 900x700 serves as the fallback size and as the size used when a saved window would not
		// fit on screen.
		Dimension minimumSize = new Dimension(900, 700);
		
		Dimension size = PreferencesMgr.getDimension("fiper", prefix + "DesktopSize");
		Point location = PreferencesMgr.getPoint("fiper", prefix + "DesktopLocation");
		
		boolean maximized = PreferencesMgr.getBoolean(
				"fiper", prefix + "DesktopMaximzed", false);
		
		// Describes the primary screen, placed at the origin.
		Rectangle desktopBounds = new Rectangle(new Point(0, 0),
				Toolkit.getDefaultToolkit().getScreenSize());
		
		// chosenBounds are where we should place things, which depends on
		// the number of monitors we have
		Rectangle chosenBounds = null;
		
		// Other monitors are searched only when a saved location lies off the primary screen and
		// more than one device exists. The first screen whose bounds contain the point wins.
		if (location != null && desktopBounds.contains(location) == false) {
			// Look for other monitors
			GraphicsEnvironment env = GraphicsEnvironment
					.getLocalGraphicsEnvironment();
			GraphicsDevice[] screenDevices = env.getScreenDevices();
			if (screenDevices.length > 1) {
				for (GraphicsDevice screen : screenDevices) {
					GraphicsConfiguration gc = screen
							.getDefaultConfiguration();
					Rectangle bounds = gc.getBounds();
					if (location != null && chosenBounds == null && bounds.contains(location)) {
						chosenBounds = bounds;
					}
				}
			}			
		}
		
		if (chosenBounds == null) {
			chosenBounds = desktopBounds;
		}
		
		boolean centerIt = false;

		Dimension currentSize = frame.getSize();
		
		if (size == null) {
			// If there was no size provided, use the current size
			if (null == currentSize) {
				size = minimumSize;
			} else {
				size = currentSize;
			}
		}

		if (location == null) {
			
			// Centers within the chosen bounds. For example, 1920x1080 bounds and a 900x700 size
			// give the point (510, 190).
			location = new Point(chosenBounds.width/2 - size.width/2, chosenBounds.height/2 - size.height/2);
		}

		// make sure the window is entirely in the visible area
		Rectangle sizeAndLocation = new Rectangle(location, size);
		// If any part of the window falls outside the chosen bounds, the size drops to 900x700 and
		// the saved location is ignored in favour of Utility.centerWindow.
		if (!chosenBounds.contains(sizeAndLocation)) {
			centerIt = true;
			
			size = minimumSize;
		}
		
		if (maximized && Toolkit.getDefaultToolkit().isFrameStateSupported(
				Frame.MAXIMIZED_BOTH)) {
			// Gives the frame a normal-state size and location before it is switched to maximized.
			frame.setSize(minimumSize);
			frame.setLocation(location);
			
			frame.setExtendedState(Frame.MAXIMIZED_BOTH);
		} else {
			if (size != null) {
				frame.setSize(size);
			}
			
			if (centerIt) {
				Utility.centerWindow(frame);
			} else {
				frame.setLocation(location);
			}
		}
	}
	
	public static void storeGUIPreferences(
			JFrame frame,
			String prefix)
	{
		Dimension size = frame.getSize();
		Point desktopLocation = frame.getLocation();
		// Equality means only a state of exactly MAXIMIZED_BOTH counts as maximized, so a state
		// that also has other bits set records false.
		boolean maximized = (frame.getExtendedState() == Frame.MAXIMIZED_BOTH);
		
		// If the user resizes the window to less than 200 pixels we
		// won't store the size of the window into preferences.
		if ((size.getWidth() > 200) && (size.getHeight() > 200)) {
			PreferencesMgr.putDimension("fiper", prefix + "DesktopSize", size);
		}
		
		// Offset the stored location when the window is maximized
		//
		desktopLocation.x += (maximized ? 10 : 0);
		desktopLocation.y += (maximized ? 10 : 0);
		
		PreferencesMgr.putPoint("fiper", prefix + "DesktopLocation", desktopLocation);
		PreferencesMgr.putBoolean("fiper", prefix + "DesktopMaximzed", maximized);
		
		// The put calls above only stage the values, and this call persists them.
		PreferencesMgr.savePreferences();
	}

}
