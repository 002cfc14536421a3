/*
 * Base type for serializable runtime messages; getType returns one of the int codes 1 through 6
 * declared below.
 */
package com.elranex.sdk.runtime;

import java.io.Serializable;

public interface RuntimeMessage extends Serializable {
    
    int TYPE_JOBCANCELLED 		= 1;
    int TYPE_TIMEOUT      		= 2;
    int TYPE_JOEENDED     		= 3;
    int TYPE_RESUME       		= 4;
    int TYPE_JOBPAUSED    		= 5;
    int TYPE_JOBRESUMED   		= 6;
        
    int getType();
}
