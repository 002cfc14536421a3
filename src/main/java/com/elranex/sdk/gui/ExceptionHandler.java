/*
 * Sends GUI error reports to one handler object that is created on first use and holds a proxy.
 * The constructor loads the proxy class by name through reflection and falls back to a handler
 * that only logs if that fails. The static overloads wrap plain strings as IString values and
 * forward everything to the proxy. The fallback ignores the owner component, the main frame and
 * the error type, and logs only the throwable and message.
 */
package com.elranex.sdk.gui;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.resmgr.IStringIfc;

import java.awt.Component;

import javax.swing.JFrame;

/** ExceptionHandler
 * Encapsulates internal exception handling behavior from AppManager and other
 * places.  Subject to scrutiny: The purpose of this class is to allow creation
 * of a GUI exception handler for *internal* exceptions and for defining the behavior
 * once the exception occurs.
 *
 *
 */

public  class ExceptionHandler {

    /**
     * Class token passed to every IString and log message built here.
     */
    private static final transient Class<ExceptionHandler> CLASS = ExceptionHandler.class;
    private static ExceptionHandler instance;

    private ExceptionHandlerProxy proxy;


    private ExceptionHandler() {
        String proxyClassName = "com.elranex.system.sdk.gui.ExceptionHandlerImpl";
        try {
            // Class.forName followed by newInstance needs a public no-argument constructor; a
            // failed lookup, instantiation or cast goes to the catch below.
            proxy = (ExceptionHandlerProxy) Class.forName(proxyClassName).newInstance();
        } catch (Exception ex) {
            //classNotFound, classcast, illegalaccess, instantiationexception
            SysLog.log(Log.SYS_ERROR, ex, new IString(CLASS, 11406, "Error creating ExceptionHandler implementation class: {0}", ex.getMessage()));
            // Any Exception from the reflective load ends here, so the proxy is set whenever
            // construction completes.
            proxy = new LoggingExceptionHandler();
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one handler and one proxy; the
     * reflective load happens on the first static call.
     */
    private synchronized static ExceptionHandler instance() {
        if (instance == null) {
            instance = new ExceptionHandler();
        }
        return instance;
    }

    public static void setMainFrame(JFrame frame) {
        // With the logging fallback this call has no effect.
        instance().proxy.setMainFrame(frame);
    }

    //////////////////////////////////////////////////////////////////////////////////////
    //
    //    System errors
    //
    //////////////////////////////////////////////////////////////////////////////////////


    public static void showSystemError(Component owner, Throwable error, IStringIfc message) {
        // The cast picks the IStringIfc four-argument overload, because a bare null would also
        // match the String one and be ambiguous.
        showSystemError(owner, error, message, (IStringIfc)null);
    }


    public static void showSystemError(Component owner, Throwable error, String message) {
        // Wraps the raw text as the only argument of a "{0}" pattern with id -1 so it fits the
        // IStringIfc signature.
        showSystemError(owner, error, new IString(CLASS, -1, "{0}", message), null );
    }


    public static void showSystemError(Component owner, Throwable error, IStringIfc message, IStringIfc typeOfError) {
        instance().proxy.showSystemError(owner, error, message, typeOfError);
    }


    public static void showSystemError(Component owner, Throwable error, String message, String typeOfError) {
        // The type is wrapped even when it is null, so the proxy gets an IString object rather
        // than null.
        showSystemError(owner, error, new IString(CLASS, -1, "{0}", message), new IString(CLASS, -1, "{0}", typeOfError) );
    }


    //////////////////////////////////////////////////////////////////////////////////////
    //
    //    Exceptions not involving system errors
    //
    //////////////////////////////////////////////////////////////////////////////////////

    public static void showError(Component owner, Throwable error, IStringIfc message, IStringIfc typeOfError) {
        instance().proxy.showError(owner,error, message, typeOfError);
    }


    public static void showError(Component owner, Throwable error, String message, String typeOfError) {
        showError(owner, error, new IString(CLASS, -1, "{0}", message), new IString(CLASS, -1, "{0}", typeOfError) );
    }

//=================================================================================
//
//                             Default partial implementation
//
//=================================================================================

    static class LoggingExceptionHandler implements ExceptionHandlerProxy {

        public void setMainFrame(JFrame frame) {
            //do nothing        
        }

        public void showError(Component owner, Throwable error, IStringIfc message, IStringIfc typeOfError) {
            // Ordinary errors log at Log.ERROR, and system errors below log at Log.SYS_ERROR.
            SysLog.log(Log.ERROR, error, message);
        }

        public void showSystemError(Component owner, Throwable error, IStringIfc message, IStringIfc typeOfError) {
            SysLog.log(Log.SYS_ERROR, error, message);
        }

}

//=================================================================================
//
//                             Proxy Interface
//
//=================================================================================


    public static interface ExceptionHandlerProxy {

        public void setMainFrame(JFrame frame);
        public void showSystemError(Component owner, Throwable error, IStringIfc message, IStringIfc typeOfError);
        public void showError(Component owner, Throwable error, IStringIfc message, IStringIfc typeOfError);

    }

}
