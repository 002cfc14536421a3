package com.elranex.system.sdk.frapi;

import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.frapi.exception.ResultException;

/**
 * Helpers of the results API that need the system classes; called by name from
 * ResultRequestMgrFactory.
 */
public class FRAPISystemUtils {

    private static final transient Class CLASS = FRAPISystemUtils.class;

    /**
     * Gives the copy of a result provider the completion state of the original.
     */
    public static void syncIsComplete(ResultProvider ptrResultProvider,
            ResultProvider ptrResultProviderCopy) throws ResultException {
        if (ptrResultProviderCopy instanceof ResultRequestMgrImpl) {
            ((ResultRequestMgrImpl)ptrResultProviderCopy).setComplete(ptrResultProvider.isComplete());
        }
    }
}
