package com.elranex.sdk.visual.graphs;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.frapi.FiperDataSet;
import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.frapi.event.ResultEvent;
import com.elranex.sdk.frapi.event.ResultListener;
import com.elranex.sdk.frapi.event.ResultStatusEvent;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.path.RuntimePathDescriptor;
import com.elranex.sdk.preferences.PreferencesMgr;
import com.elranex.sdk.vars.VarElementNotFoundException;
import com.elranex.sdk.visual.Visual;
import com.elranex.sdk.visual.VisualException;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Keeps a visual's displayed provider in step with a ResultProvider. It listens for result events
 * and rebuilds the provider on a background thread. Subclasses build the data and display it.
 */
public abstract class AbstractPostProcessorProviderHelper
{

//=============================Private Static Fields=============================

	/** CLASS */
	private static final transient Class			CLASS = AbstractPostProcessorProviderHelper.class;
	
	/**
	 * A single worker thread is shared by every helper instance, so rebuilds from all visuals run
	 * one at a time, in the order they were submitted.
	 */
	private static ThreadPoolExecutor updateThreadPool = 
		(ThreadPoolExecutor) Executors.newFixedThreadPool(1);

//==============================Private Fields===================================
	
	/** Visual */
	private Visual										visual;
	
	/** ResultProvider */
	private ResultProvider								provider;
	
	/** waitForCompletion */
	private boolean										waitForCompletion;
	private boolean										includeFailedRuns;
	
	/**
	 * The last seen on/off state of applying filters to post-processing. It starts from the
	 * preference, and doNewRows compares against it to detect a toggle.
	 */
	private boolean										lastApplyPPFilter; 
	
	private ResultProvider   							emptyProvider;
	private ResultListener listener = new ResultListener()
	{
		public void resultEvent(ResultEvent event) throws ResultException
		{
			try									{ doNewRows(); }
			catch (VisualException exc)			{ throw new ResultException(exc); }			
		}

		public void resultSetStructureChanged() throws ResultException
		{
			try									{ doStructureChanged(); }
			catch (VisualException exc)			{ throw new ResultException(exc); }			
		}

		public void resultStatusEvent(ResultStatusEvent event) throws ResultException
		{
			try
			{
				switch (event.getStatus())
				{
					// Status 1 is treated as job complete and 2 as work item complete. Every other
					// status is ignored.
					case 1:
						doJobCompleteEvent();
						break;
				
					case 2:
						doWorkItemCompleteEvent(event.getJobId(), event.getRuntimePathDescriptor());
						break;
				
					default:
						break;
				}
			}
			catch (VisualException exc)			{ throw new ResultException(exc); }
		}

		public boolean isSwingListener() throws ResultException
		{ return false; }
	};
	

//==============================Constructors=====================================
	
	public AbstractPostProcessorProviderHelper(Visual visual, ResultProvider resultProvider, boolean waitForCompletion, boolean includeFailedRuns)
	throws VisualException
	{
		super();
		this.visual				= visual;
		this.provider			= resultProvider;
		this.waitForCompletion	= waitForCompletion;
		this.includeFailedRuns  = includeFailedRuns;
		// Only a preference value equal to "true", ignoring case, turns this on. Any other value
		// leaves it false.
		this.lastApplyPPFilter  = new Boolean(
				PreferencesMgr.get(
						"FIPER_DEFAULT", 
						"APPLY_FILTERS_TO_POST_PROCESSORS", 
						"false")
						).booleanValue();
	}
	
//=================================Public Methods================================
	
	/** Initialize the helper */
	public void	init(boolean skipListener, boolean attemptSanity) throws VisualException
	{ 
		// With attemptSanity set, the provider is built and shown on the caller's thread.
		// Otherwise an empty provider is shown first, the listener is registered, and a build is
		// queued only if the provider already reports complete.
		if(!attemptSanity)
		{
			try
			{
				emptyProvider = createEmptyProvider(provider);
				if (emptyProvider != null)
				{
					updateProvider(emptyProvider);
				}

				if (provider != null)
				{
					// Registration and the completeness check run under the same mutex the
					// provider uses for adding listeners, so the two happen as one step with
					// respect to it.
					synchronized(provider.getAddListenerMutex())
					{
						if (!skipListener)
						{
							provider.addResultListener(listener);
						}
						if (provider.isComplete())
						{
							// The 200 ms pause runs on the worker thread after the build and
							// before updateProvider.
							updateProviderOnAnotherThread(provider, 200, false);
							if(listener != null) {}
						}
					}
				}
			}			
			catch (ResultException exc)
			{
				throw new VisualException(exc,
										  new IString(CLASS, 11517, "Error adding listener with provider."));
			}
		}
		else
		{			
			IException th = null;
			try
			{				
				initializeProviderData(provider, true);
				updateProvider(createNewProviderFromData(provider));
			}
			catch(Exception e)
			{
				throw new VisualException(e, 
										  new IString(CLASS, 72734, "Error updating provider."));									  
			}
		}
		
	} 

	/** Update the provider */
	public void	update() throws VisualException
	{
		update(false);
	} 
	
	/** Update the provider */
	public void	update(boolean dataSetChange) throws VisualException
	{
		if(!waitForCompletion)
		{
			updateProviderOnAnotherThread(provider, 0, dataSetChange);
		}
		else // Only want to update the chart when all the data in the dataset is complete.
		{
			try
			{
				if (provider.isComplete())
				{
					updateProviderOnAnotherThread(provider, 0, dataSetChange);
				}
			}
			catch (ResultException exc)
			{
				throw new VisualException(exc,
										  new IString(CLASS, 55465, "Error asking provider.isComplete()."));
			}
		}
	}
	
	
	/** Dispose */
	public void dispose() throws VisualException
	{ 
		try
		{			
			// The listener is cleared after removal, so a second dispose does nothing.
			if(listener != null)
			{
				provider.removeResultListener(listener);
				listener = null;
			}
		}
		catch(ResultException e)
		{
			throw new VisualException(e, new IString(CLASS, 33512, "Error removing listener from provider."));
		}
	}
	
	/** Intialize the data to be plotted on the visual.
	 * 
	 * @param _provider - the provider.
	 * @param wantSelectCall - indicates the caller needs this method to call the provider select methods.
	 */
	public abstract void		initializeProviderData(ResultProvider _provider, boolean wantSelectCall);
	
	
	/** Create a provider from the data of the given provider.
	 * 
	 * @param providerToReduce - the provider with the data.
	 */
	public abstract ResultProvider 	createNewProviderFromData(ResultProvider providerToReduce);
	
	
	/** Create an "empty" ResultProvider.  This may be used by the implementer for initial setup while data is written to the provider.
	 */
	public abstract ResultProvider	createEmptyProvider(ResultProvider providerToCopy);

//===========================Public Abstract Methods=============================
	
	/**
	 * Called with the provider the implementer should display.
	 */
	public abstract void updateProvider(final ResultProvider _provider);
	
//==============================Private Methods==================================

	/** Perform actions in response to a job complete event */
	private void	doJobCompleteEvent() throws VisualException
	{
		updateProviderOnAnotherThread(provider, 0, true);
	}
	
	
	/** Perform actions in response to a job update event */
	private void	doWorkItemCompleteEvent(String jobID, RuntimePathDescriptor runtimePathDesc) throws VisualException
	{
		boolean changeDataSet = false;
		try
		{
			if(runtimePathDesc == null)
			{
				throw new VisualException(new IString(CLASS, 24531, "RuntimePathDesc may not be null."));
			}

			// Set the data set filter to the data set of the completed work item.
			FiperDataSet currentFilter = provider.getResultSetSnapShotDataSetFilter();

			FiperDataSet dataSet = provider.getDataSet(jobID, runtimePathDesc);

			// A select call is forced only when an existing filter differs from the new data set.
			// Setting the first filter, when the current one is null, does not force it.
			if(currentFilter != null && dataSet !=null && !currentFilter.equals(dataSet))
			{
				changeDataSet = true;
			}

			// The filter is replaced even when getDataSet returns null.
			provider.setResultSetSnapShotDataSetFilter(dataSet);
		}
		catch (ResultException exc) 						
		{
			throw new VisualException(exc,
									  new IString(CLASS, 88894, "Exception while setting provider filter."));
		}
		
		updateProviderOnAnotherThread(provider, 0, changeDataSet);
	}
	
	
	/** Perform actions in response to a new rows added to the result set event */
	private void			doNewRows() throws VisualException
	{
		if(!waitForCompletion)
		{
			updateProviderOnAnotherThread(provider, 0, false);
		}
		else
		{
			try
			{				
				if (provider.isComplete())  // The results are only up-to-date when the provider says it is complete.
				{
					boolean currentApplyPPFilter = provider.getResultsDataFilter().isApplyFiltersToPostProcessing();
					
					// Update when filtering is on or its on/off state has changed.
					if (currentApplyPPFilter || (currentApplyPPFilter != lastApplyPPFilter))
					{
						updateProviderOnAnotherThread(provider, 0, true);
					}
					// The state is recorded even when no update was queued, so a toggle triggers
					// only one update.
					lastApplyPPFilter = currentApplyPPFilter;
				}
			}
			catch(ResultException e)
			{
				throw new VisualException(e,
										  new IString(CLASS, 55465, "Error asking provider.isComplete()."));
				
			}
		}
	}
	
	/** Perform actions in response to a new column (i.e parameter or goal) added to the result set event */
	private void		  doStructureChanged() throws VisualException
	{
		if(!waitForCompletion)
		{
			updateProviderOnAnotherThread(provider, 0, true);
		}
		else // Only update once a data set filter has been set.
		{
			try
			{
				// A filter is set only by a work-item-complete event. Until one arrives, structure
				// changes are ignored here.
				if ( provider.getResultSetSnapShotDataSetFilter() != null )
				{
					updateProviderOnAnotherThread(provider, 0, true);
				}
			}
			catch(ResultException exc)
			{
				throw new VisualException(exc, 
										  new IString(CLASS, 28061, "Exception during update after structure change of post processor visual."));
			}
		}
	}
	

	
	
	/** Go ask the provider for the data doing it on another thread.
	 * @param provider
	 * @param sleepTime
	 * @param wantSelectCall
	 */
	private void	updateProviderOnAnotherThread(final ResultProvider provider, final long sleepTime, final boolean wantSelectCall) throws VisualException
	{
		// Nothing to update when the request has no jobs.
		boolean empty = false;
		try
		{
			if(provider != null)
			{
				// A request with no job ids has nothing to plot, so no task is queued.
				empty = provider.getResultRequest().getJobDescriptor().getJobIdList().size() == 0;
			}
		}
        catch (ResultException e)
        {
        	throw new VisualException(e);
        }
        
		if(empty)
		{
			return;
		}
		
        final Runnable r = new Runnable() 
        {
            public void run() 
            {
                try 
                {
                	Thread.currentThread().setName("AbstractPostProcessProviderHelper-ThreadPool");
					actualUpdateProviderMethod(provider, sleepTime, wantSelectCall);
				}
	            catch (Throwable e)
				{
	            	SysLog.log(Log.ERROR, e,
	            			   new IString(CLASS, 26742, "Error while updating postprocessor for visual."));
				}
			}
        };
        
        // If the visual isn't valid, don't bother updating it.
        if (!visual.isValid())
        {
            return;
        }
        
        // Execute this on a background thread so that the UI doesn't get
        // gummed up.
        updateThreadPool.execute(r);
	}
	
	
	private void actualUpdateProviderMethod(final ResultProvider provider, final long sleepTime, final boolean wantSelectCall)
	{
		ResultProvider _provider = null;
		try
		{
			// Locks are always taken in the order this, then provider. They stay held for every
			// retry, up to 5 attempts, each of which may sleep 200 ms.
			synchronized (this)
			{
				synchronized (provider)
				{
					// Retry a few times when building the provider fails.
					boolean done = false;
					int fails = 0;
					IException lastError = null;
					FiperDataSet currentFilter;
					final int _MAX_FAILS = 5;
					// The filter is read once, so every retry uses the same snapshot.
					currentFilter = provider.getResultSetSnapShotDataSetFilter();
					while (!done && (fails < _MAX_FAILS))
					{
						try
						{
							// With no filter, or a data set that is not yet complete, an empty
							// provider is displayed instead.
							boolean isDataSetComplete = (currentFilter != null) && provider
									.isDataSetComplete(currentFilter, includeFailedRuns);

							if (isDataSetComplete)
							{
								initializeProviderData(provider, wantSelectCall);
								_provider = createNewProviderFromData(provider);
							}
							else
							{
								_provider = createEmptyProvider(provider);
							}
							done = true;
						}
						catch (IException i)
						{
							// Only failures caused by a missing variable element wait 200 ms
							// before retrying. After 5 failures the last error is logged and
							// updateProvider is not called.
							lastError = i;
							if(i.containsType(VarElementNotFoundException.class))
							{
								try
								{
									Thread.sleep(200);
								}
								catch (Exception e)
								{
								}
							}
							fails++;
						}
					}
					if (!done)
					{
						SysLog.log(Log.ERROR, lastError, new IString(CLASS, 46761, "AbstractPostProcessorProviderHelper.UpdateProvider error initializing, creating or updating provider."));
						return;
					}
				}
			}

			// The delay runs outside both locks, so other rebuilds are not blocked during it.
			if (sleepTime > 0)
			{
				try
				{
					Thread.sleep(sleepTime);
				}
				catch (Exception e)
				{
				}
			}
			updateProvider(_provider);
		}
		catch(Throwable t)
		{
			SysLog.log(Log.ERROR, t, new IString(CLASS, 46761, "AbstractPostProcessorProviderHelper.UpdateProvider error initializing, creating or updating provider."));
		}
	}
}
