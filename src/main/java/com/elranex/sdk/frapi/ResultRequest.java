package com.elranex.sdk.frapi;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.path.DtComponentPathDescriptor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.text.Collator;
import java.util.List;

/**
 * A class to describe the information needed to request the results of a 
 * model execution by JDAPI.
 *      
 * @see com.elranex.sdk.frapi.ResultProvider
 */
   public class ResultRequest implements Serializable, Comparable
    {
        private static final transient Class CLASS =
            ResultRequest.class;
        
        
        // for serialization compatibility
        static final long serialVersionUID = 1L;

        /** descriptor describing the jobs that should participate in result set building */
        protected JobRetrievalDescriptor jobDescriptor;
        
        /** descriptor describing variables and component contained in this result set */
        protected ComponentDescriptor componentDescriptor;
        
        /** descriptor describing the unique Id of the model*/
        protected String modelId;
        
        /** descriptor describing the name of the model*/
        protected String modelName;
        
        /** descriptor describing the UserId of the request*/
        protected String userId;
        
        /** a flag indicating whether or not the "jobs" that are to be processed 
            are for subflow data */
        protected boolean subflow;
        
        /** a number that will determine the maximum expected "size" of a dataset
        */
        protected int maxRowsPerDataSet = 0;


        /**
         * Computed in init, and again on deserialization, from the job descriptor, model ID, model
         * name, user ID, subflow flag and component descriptor. It stays 0 for a request built
         * with the no-argument constructor. Later calls to setSubflow or setMaxRowsPerDataSet
         * leave it unchanged.
         */
        private transient int hashCode = 0;

       /**
         * Constructor for serialization compatibility.
         */
        public ResultRequest() throws ResultException
        {

        }
        
        /**
         * Constructor
         * @param jobDescriptor Descriptor of jobs to include in result set
         * @param componentPath Descriptor of component to include in the result set.
         * @param variableDescriptors input, output and local variables to include in the result set.
         *        This list should have <variabledescriptor> objects of type
         *        RequestVariableDescriptor
         * @param userId The user ID which is generating the results to be placed in the result provider
         * @throws ResultException
         */
        public ResultRequest(JobRetrievalDescriptor jobDescriptor,
                             DtComponentPathDescriptor componentPath,
                             List variableDescriptors,
                             String userId)
            throws ResultException
        {
            // This creates a non-subflow request.
            this(jobDescriptor, componentPath, variableDescriptors, 
                 userId, false);
        }
        
        /**
         * Constructor
         * @param jobDescriptor
         * @param componentPath
         * @param variableDescriptors
         * @param userId
         * @param subflow A flag indicating whether the variables are in the subflow
         * @throws ResultException
         */
        public ResultRequest(JobRetrievalDescriptor jobDescriptor,
                             DtComponentPathDescriptor componentPath,
                             List variableDescriptors,
                             String userId,
                             boolean subflow)
            throws ResultException
        {
            try {
                // The model ID and model name come from the model manager of the last component on
                // the path.
                ComponentDescriptor t_cd = new ComponentDescriptor(
                    componentPath, variableDescriptors);
                DtComponent lastPathComponent =
                    componentPath.getLastPathComponent();
                this.init(jobDescriptor, t_cd,
                          lastPathComponent.getModelId(),
                          lastPathComponent.getModelManager().
                          getModelProperties().getModelName(),
                          userId, subflow);
            }
            catch (ResultException re)
            {
                // ResultExceptions pass through unchanged, and any other Throwable is wrapped as
                // the cause of a new ResultException.
                throw re;
            }
            catch (Throwable t)
            {
                throw new ResultException(t);
            }
        }

        /**
         * Constructor
         * @param jobDescriptor
         * @param componentDescriptor
         * @param modelId
         * @param modelName
         * @param userId
         * @throws ResultException
         */
        public ResultRequest(JobRetrievalDescriptor jobDescriptor,
                             ComponentDescriptor componentDescriptor,
                             String modelId,
                             String modelName,
                             String userId)
            throws ResultException
        {
            this(jobDescriptor, componentDescriptor, modelId, modelName,
                 userId, false);
        }
        
        /**
         * Constructor
         * @param jobDescriptor
         * @param componentDescriptor
         * @param modelId
         * @param modelName
         * @param userId
         * @param subflow A flag indicating whether the variables are in the subflow
         * @throws ResultException
         */
        public ResultRequest(JobRetrievalDescriptor jobDescriptor,
                             ComponentDescriptor componentDescriptor,
                             String modelId,
                             String modelName,
                             String userId,
                             boolean subflow)
            throws ResultException
        {
            this.init(jobDescriptor, componentDescriptor, 
                      modelId, modelName, userId, subflow);
        }

        /**
         * Returns the given request itself when model ID, model name and variable descriptors are
         * all unchanged. Otherwise it builds a new request with the same job descriptor, user ID
         * and subflow flag. maxRowsPerDataSet is not copied, so a new request starts at 0.
         */
        public static ResultRequest makeRequestForChangedModel(
            ResultRequest resultRequest,
            DtComponentPathDescriptor componentPathDescriptor,
            VariableDescriptorCorrector vdc)
            throws ResultException
        {
            ResultRequest returnValue = null;
            try
            {
                // stays true while the existing request can be reused
                boolean didntChange = true;
                
                String newModelId = resultRequest.modelId;
                String newModelName = resultRequest.modelName;

                // The model manager of the path's last component is preferred, and the corrector's
                // new manager is the fallback. With neither, the old model ID and name are kept.
                DtModelManager mm = componentPathDescriptor.getLastPathComponent().getModelManager();
                if (mm == null){
                    mm = vdc.getNewModelManager();
                }
                if (mm != null)
                {
                    newModelId = mm.getModelProperties().getModelId();
                    // Non-short-circuit & evaluates both sides, and a change in either ID or name
                    // forces a new request.
                    didntChange = didntChange & newModelId.equals(resultRequest.modelId);

                    newModelName = mm.getModelProperties().getModelName();
                    didntChange = didntChange & newModelName.equals(resultRequest.modelName);
                }
                
                ComponentDescriptor newComponentDescriptor = 
                    resultRequest.getComponentDescriptor();
                
                // The component descriptor is rebuilt only when the corrector reports a change.
                // Otherwise the old one, including its old component path, is carried over.
                if (vdc != null)
                {
                    //get variable descriptors
                    List originalVariableDescriptorList =
                        newComponentDescriptor.getVariableDescriptorList();
                    
                    //correct if needed
                    List correctedVariableDescriptorList =
                        vdc.correct(originalVariableDescriptorList);
                    
                    if (vdc.anyCorrectionsMade())
                    {
                        // The rebuilt descriptor takes the new path and the corrected list but
                        // keeps the original run type filter.
                        newComponentDescriptor = 
                            new ComponentDescriptor(
                                componentPathDescriptor, 
                                correctedVariableDescriptorList, 
                                newComponentDescriptor.getRunTypeFilter());
                        
                        didntChange = false;
                    }
                }
                
                if (didntChange)
                {
                    returnValue = resultRequest;
                }
                else
                {
                    returnValue = new ResultRequest(
                        resultRequest.getJobDescriptor(),
                        newComponentDescriptor,
                        newModelId,
                        newModelName,
                        resultRequest.getUserId(),
                        resultRequest.isSubflow());
                }
            }
            catch (ResultException re)
            {
                throw re;
            }
            catch (Exception e)
            {
                throw new ResultException(e);
            }
            
            return returnValue;
        }
        
        
        /**
         * Initializes this request 
         * @param jobDescriptor Descriptor of jobs to include in result set
         * @param componentDescriptor Descriptor of component to include in the result set. 
         * @param userId The unique identifier associate with the user launching the job
         * @param subflow a flag indicating whether the variables are in the subflow
         */
        private void init(JobRetrievalDescriptor jobDescriptor,
            ComponentDescriptor componentDescriptor, 
            String modelId,
            String modelName, 
            String userId, boolean subflow) 
            throws ResultException
        {
            // Each argument is checked in turn and stored as soon as it passes. The catch below
            // also wraps these ResultExceptions, so callers see them as the cause of another
            // ResultException.
            try {
                // Reject null component descriptor 
                if (componentDescriptor == null)
                {
                    throw new ResultException(new IString(CLASS,
                        47043,
                        "Component descriptor cannot be null."));
                }
                else
                {        
                    this.componentDescriptor = componentDescriptor;
                }
                
                // Reject null job descriptor 
                if (jobDescriptor == null)
                {
                    throw new ResultException(new IString(CLASS,
                        55615,
                        "Job descriptor cannot be null."));
                }
                else
                {            
                    this.jobDescriptor = jobDescriptor;
                }
               
                // Reject null model id 
                if(modelId == null)
                {
                    throw new ResultException(new IString(CLASS,
                        17521,
                        "Model ID cannot be null."));
                }
                else
                {
                    this.modelId = modelId;
                }
                
                // Reject null user ID
                if (userId == null)
                {
                    throw new ResultException(new IString(CLASS,
                        32935,
                        "User ID cannot be null."));
                }
                else
                {
                    this.userId = userId;
                }
                
                // modelName is not checked here. A null name makes the hash computation below
                // throw, which also surfaces as a ResultException.
                this.modelName = modelName;
                
                this.subflow = subflow;
                
                // compute hashcode
                
                int subflow_offset = 0;
                if (this.subflow)
                {
                    // A fixed offset is added so that subflow and non-subflow requests over the
                    // same data usually hash differently.
                    subflow_offset = 7894;
                }
                
                // This is a plain int sum, and any overflow simply wraps around.
                this.hashCode = jobDescriptor.hashCode() +
                    modelId.hashCode() + primaryHash(modelName) +
                    primaryHash(userId) + subflow_offset +
                    componentDescriptor.hashCode();
            }
            catch (Throwable t)
            {
                throw new ResultException(t);
            }
        }
        
        /**
         * Returns the maximum number of rows per data set
         */
        
        public int getMaxRowsPerDataSet()
        {
            return this.maxRowsPerDataSet;
        }
        
        /**
         * Sets the maximum number of rows per data set
         */
        
        public void setMaxRowsPerDataSet(int maxRows)
        {
            // This value is not part of hashCode or compareTo, so changing it never affects
            // equality.
            this.maxRowsPerDataSet = maxRows;
        }
        
        /**
         * Sets the maximum number of rows per data set
         */
        
        public void setMaxRowsPerDataSet(long maxRows)
        {
            //check for overflow, and if we'll overflow, set maxRows to 0
            if (maxRows > (long)Integer.MAX_VALUE)
                maxRows = 0;
                
            // Values above Integer.MAX_VALUE were turned into 0 above, e.g. 3000000000 gives 0.
            // Values within int range are kept as they are.
            this.maxRowsPerDataSet = (int)maxRows;
        }
        
        public String toString()
        {
            StringBuffer sb;
            
            try {
                // A ResultException from a getter replaces the whole text with the error message,
                // and any partial output is discarded.
                sb = new StringBuffer();
                
                sb.append("ResultRequest\n");
                
                sb.append("\tModelId =" + modelId).append("\n");
                sb.append("\tModelName =" + modelName).append("\n");
                sb.append("\tUserId =" + userId).append("\n");
                sb.append("\tIsSubflow =" + subflow).append("\n");
                sb.append("\tMaxRowsPerDataSet =" + maxRowsPerDataSet).append("\n");
                
                sb.append("\t");
                
                if (jobDescriptor != null)
                {
                    if (jobDescriptor.getJobIdList().size() == 0)
                    {
                        sb.append("Empty JobDesc.JobList");
                    }
                    else
                    {
                        List _jobList = jobDescriptor.getJobIdList();
                        
                        //output content of job list        
                        sb.append("The JobDesc.JobList contains [");
                        for (int count = 0; count < _jobList.size(); count++)
                        {
                            if (count != 0)
                            {
                                sb.append(", ");
                            }
                            
                            sb.append(_jobList.get(count));
                        }
                        sb.append("]\n");
                    }
                }
                else
                {
                    sb.append("Null JobDesc");
                }
                
                sb.append("\t").append(componentDescriptor.toString());
            }
            catch(ResultException re)
            {
                sb = new StringBuffer();
                sb.append("While trying to convert ResultRequest to String " +
                          "the following error occurred: ").append(re.getMessage());
            }
            
            return sb.toString();
        }
       
        /**
         * get the job descriptor associated with this result request object
         * @return the job descriptor
         */
        public JobRetrievalDescriptor getJobDescriptor() throws ResultException
        {
            return this.jobDescriptor;
        }
        
        /**
         * return the component descriptor for this descriptor
         * @return the descriptor
         */
        public ComponentDescriptor getComponentDescriptor() throws ResultException
        {
            return this.componentDescriptor;
        }
        
        /**
         * return the modelId for this descriptor
         * @return the modelId
         */
        public String getModelId() throws ResultException
        {
            return this.modelId;
        }
        
        /**
         * return the userId for this descriptor
         * @return the userId
         */
        public String getUserId() throws ResultException
        {
            return this.userId;
        }
        
        /**
         * return the modelName for this descriptor
         * @return the modelName
         */
        public String getModelName() throws ResultException
        {
            return this.modelName;
        }

        /**
         * return the subflow flag for this request
         * @return the subflow indicating whether this request is for a subflow
         */
        public boolean isSubflow() throws ResultException
        {
            return this.subflow;
        }
        
        /**
         * set the subflow flag for this request
         * @param subflow indicating whether this request is for a subflow
         */
        protected void setSubflow(boolean subflow) throws ResultException
        {
             //ensure descriptor is for subflow
             if (subflow)
             {
                 // Only a process component may be marked as subflow, while clearing the flag is
                 // always allowed. The stored hashCode is not recomputed.
                 if(!this.componentDescriptor.isProcessComponent())
                 {
                     throw new ResultException(
                         new IString(CLASS,
                         23806,
                         "Cannot set subflow to true for a non-process " +
                         "component."));
                 }
            }
           
            this.subflow = subflow;
        }
        
        /**
         * Returns the hashCode for this descriptor
         * @return The hashCode
         */
        public int hashCode() {
            return this.hashCode;
        }

        /**
         * Hashes a model name or user ID as compareTo compares it, by its PRIMARY-strength
         * collation key, so that requests that compare equal have equal hash codes.
         */
        private static int primaryHash(String s)
        {
            Collator collator = Collator.getInstance();
            collator.setStrength(Collator.PRIMARY);
            return collator.getCollationKey(s).hashCode();
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
        {
            in.defaultReadObject();
            // The hash is transient, so it is computed again as init computes it.
            if (jobDescriptor != null)
            {
                this.hashCode = jobDescriptor.hashCode() +
                    modelId.hashCode() + primaryHash(modelName) +
                    primaryHash(userId) + (subflow ? 7894 : 0) +
                    componentDescriptor.hashCode();
            }
        }
        
        /**
         * Compares this descriptor with another descriptor
         * @return true if the objects are equal
         */
        public boolean equals(Object obj)
        {
            boolean isEqual = false;
            // Equality is defined by compareTo, so it inherits the collator rules for model name
            // and user ID.
            if (obj instanceof ResultRequest && this.compareTo(obj) == 0)
            {
                isEqual = true;
            }
            
            return isEqual;
        }
    
        /**
         * Compare a descriptor to this descriptor
         * @param obj The object to compare this one with
         * @return 0 if the objects are identical, otherwise a non-zero value.
         */
        public int compareTo(Object obj)
        {
            // A new Collator is created per call for the default locale. At PRIMARY strength,
            // differences such as case are ignored when comparing model name and user ID, so the
            // outcome can depend on the JVM's locale.
            Collator collator = Collator.getInstance();
            collator.setStrength(Collator.PRIMARY);

            // verify we're comparing with a compatible class 
            int result = 0;
            if (obj instanceof ResultRequest)
            {
                ResultRequest t_rr = (ResultRequest)obj;
                // The ordering keys, in priority order, are: job descriptor, model ID in exact
                // String order, model name, user ID, component descriptor, then the subflow flag.
                result = this.jobDescriptor.compareTo(t_rr.jobDescriptor);
                if (result ==0) 
                {
                    result = this.modelId.compareTo(t_rr.modelId);
                    if (result ==0)
                    {
                        result = collator.compare(this.modelName, t_rr.modelName);
                        if (result ==0)
                        {
                            result = collator.compare(this.userId, t_rr.userId);
                            if (result ==0)
                            {
                                result = this.componentDescriptor.compareTo(t_rr.componentDescriptor);
                                if (result == 0)
                                {
                                    // A subflow request sorts before a non-subflow one.
                                    if (subflow && !t_rr.subflow)
                                    {
                                        result = -1;
                                    }
                                    else if(!subflow && t_rr.subflow)
                                    {
                                        result = 1;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            
            return result;
        }
    }
