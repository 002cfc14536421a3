/*
 * Services of a station: its log, running external commands with a timeout, the metamodel, and
 * adding or removing runtime message listeners. getStationType returns an int, with the TYPE codes
 * 0 through 4 declared here.
 */
package com.elranex.sdk.runtime;

import com.elranex.sdk.log.Log;
import com.elranex.sdk.metamodel.MetaModel;

import java.io.File;

public interface StationEnv {
    
    public static final int TYPE_LOCAL              = 0;
    public static final int TYPE_STATION            = 1;
    public static final int TYPE_SUBSTATION         = 2;
    public static final int TYPE_ACS                = 3;
    public static final int TYPE_DESIGNTIME         = 4;

    Log getStationLog();

    int runSystemCommand(String[] args, String workingDir, StringBuffer outbuf, StringBuffer errbuf, String[] env, File dir, long timeout) throws RtException;
    int runSystemCommand(String[] args, long timeout) throws RtException;

    MetaModel getMetaModel();

    void addRuntimeMessageListener(RuntimeMessageListener listener);
    public void removeRuntimeMessageListener(RuntimeMessageListener listener);
    
    int getStationType();

}
