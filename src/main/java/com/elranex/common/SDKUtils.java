package com.elranex.common;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.frapi.RequestVariableDescriptor;
import com.elranex.sdk.frapi.VariableMetaData;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.BuildLevel;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.ModelProperties;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.pse.SysPSE;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.system.sdk.model.DtVariableImpl;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

/**
 * Helpers of the SDK layer that need the model, the results API or the
 * execution environment.
 */
public class SDKUtils {

    private static final transient Class CLASS = SDKUtils.class;

    /** View data category and key of a component's exact database lookup mode. */
    public static final String LOOKUP_VIEW = "fiper";
    public static final String LOOKUP_KEY = "dbLookupMode";

    private SDKUtils() {
    }

    /**
     * Builds the key under which a requested variable is registered with
     * the local run monitor: the component display path and the variable
     * name, separated by a comma.
     *
     * @param desc the requested variable.
     * @param useDisplayName true for the variable's display name, false for
     * its model name.
     */
    public static String getVariableKey(RequestVariableDescriptor desc, boolean useDisplayName)
            throws ResultException {
        String componentPath = "";
        String varName = desc.getName();
        VariableMetaData vmd = desc.getVariableMetaData();
        if (vmd != null) {
            String[] path = vmd.getVariablePath();
            if (path != null && path.length > 1) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < path.length - 1; i++) {
                    if (i > 0)
                        sb.append('.');
                    sb.append(path[i]);
                }
                componentPath = sb.toString();
            }
            if (useDisplayName)
                varName = vmd.getDisplayName();
        }
        return componentPath + "," + varName;
    }

    /**
     * Checks that the execution server runs the same major and minor
     * release as this client. On a mismatch the user is told (when a
     * display is available) and false is returned.
     *
     * @param parent the owner of the message dialog; may be null.
     */
    public static boolean verifyACSBuildLevel(Frame parent) {
        BuildLevel server;
        try {
            server = SysPSE.getPSE().getBuildLevel();
        } catch (Exception e) {
            SysLog.log(Log.ERROR, e, new IString(CLASS, -1, "Unable to get the build level of the server."));
            return false;
        }
        BuildInfo client = new BuildInfo();
        if (server == null)
            return true;
        if (server.getMajorVersion() == client.getMajorVersion()
                && server.getMinorVersion() == client.getMinorVersion())
            return true;

        String msg = ResMgr.getMessage(CLASS, -1,
                "The server runs release {0}, but this client is release {1}. They cannot work together.",
                server.getVersionString(), client.getVersionString());
        SysLog.logError(new IString(CLASS, -1, "{0}", msg));
        if (!GraphicsEnvironment.isHeadless())
            JOptionPane.showMessageDialog(parent, msg,
                    ResMgr.getMessage(CLASS, -1, "Release Mismatch"), JOptionPane.ERROR_MESSAGE);
        return false;
    }

    /**
     * Sets the exact database lookup mode of the component, one of the
     * ModelProperties.MODEL_DBLUMODE_ constants; MODEL_DBLUMODE_UNSET
     * removes the component's own setting.
     */
    public static void setExactLookupFilterMode(DtComponent component, int mode)
            throws DtModelException {
        if (mode == ModelProperties.MODEL_DBLUMODE_UNSET)
            component.unsetViewData(LOOKUP_VIEW, LOOKUP_KEY);
        else
            component.setViewData(LOOKUP_VIEW, LOOKUP_KEY, Integer.toString(mode));
    }

    /**
     * @return the exact database lookup mode set on the component, or
     * ModelProperties.MODEL_DBLUMODE_UNSET if it has none.
     */
    public static int getExactLookupFilterMode(DtComponent component) throws DtModelException {
        String s = component.getViewData(LOOKUP_VIEW, LOOKUP_KEY);
        if (s == null || s.trim().length() == 0)
            return ModelProperties.MODEL_DBLUMODE_UNSET;
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return ModelProperties.MODEL_DBLUMODE_UNSET;
        }
    }

    /**
     * Clones the variable and gives the copy, and each member of an
     * aggregate copy, the ID of its original.
     */
    public static Variable cloneVariableAndID(Variable var)
            throws CloneNotSupportedException, DtModelException {
        Variable copy = (Variable) var.clone();
        try {
            copyIDs(var, copy);
        } catch (VariableException e) {
            throw new DtModelException(e, new IString(CLASS, -1,
                    "Unable to copy the ID of variable {0}", var.getName()));
        }
        return copy;
    }

    private static void copyIDs(Variable source, Variable target) throws VariableException {
        if (target instanceof DtVariableImpl && source.getID() != null)
            ((DtVariableImpl) target).setID(source.getID());
        if (source instanceof DtAggregateVariable && target instanceof DtAggregateVariable) {
            DtAggregateVariable targetAgg = (DtAggregateVariable) target;
            for (DtVariable member : ((DtAggregateVariable) source).getMemberList()) {
                DtVariable targetMember = targetAgg.getDtMember(member.getName());
                if (targetMember != null)
                    copyIDs(member, targetMember);
            }
        }
    }
}
