package com.elranex.common.frapi.xml;

import com.elranex.common.i18n.IString;
import com.elranex.common.xml.XMLHelper;
import com.elranex.sdk.frapi.ComponentDescriptor;
import com.elranex.sdk.frapi.JobRetrievalDescriptor;
import com.elranex.sdk.frapi.ResultRequest;
import com.elranex.sdk.frapi.VariableDescriptor;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.path.DtComponentPathDescriptor;
import com.elranex.sdk.model.path.PathDescriptor;
import com.elranex.sdk.pse.SysPSE;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Keeps a result request with a visual in the model:
 * <pre>
 *   &lt;ResultRequest modelId=".." modelName=".." userId=".." subflow="false" maxRows="0"&gt;
 *     &lt;Job id="LOCAL_1"/&gt;...
 *     &lt;Component path="Task1.Calc1" compId=".." isProcess="false" evalTypes="0"&gt;
 *       &lt;VariableDescriptor .../&gt;...
 *     &lt;/Component&gt;
 *   &lt;/ResultRequest&gt;
 * </pre>
 * A restored request is itself a ResultRequest, so it goes straight to
 * ResultRequestMgrFactory.createInstance. It asks for the stored jobs and
 * variables of the component the visual is restored on, in the model given.
 */
public class ResultRequestPersistor extends ResultRequest
{
    private static final transient Class CLASS = ResultRequestPersistor.class;

    public static final String XML_ROOT_ELEM = "ResultRequest";
    public static final String XML_JOB_ELEM = "Job";
    public static final String XML_COMPONENT_ELEM = "Component";

    private ResultRequestPersistor(JobRetrievalDescriptor jobs, ComponentDescriptor comp, String modelId,
                                   String modelName, String userId, boolean subflow)
        throws ResultException
    {
        super(jobs, comp, modelId, modelName, userId, subflow);
    }

    /**
     * Appends a ResultRequest element for the request to the parent.
     *
     * @param includeJobs false leaves the job list out, so the restored request
     *        asks for no job (a template)
     * @return the element written
     */
    public static Node store(Document doc, Node parent, ResultRequest request, boolean includeJobs)
        throws ResultException
    {
        if (request == null)
            throw new ResultException(new IString(CLASS, -1, "There is no result request to store."));
        Element root = doc.createElement(XML_ROOT_ELEM);
        XMLHelper.addAttribute(doc, root, "modelId", request.getModelId());
        XMLHelper.addAttribute(doc, root, "modelName", request.getModelName());
        XMLHelper.addAttribute(doc, root, "userId", request.getUserId());
        XMLHelper.addAttribute(doc, root, "subflow", String.valueOf(request.isSubflow()));
        XMLHelper.addAttribute(doc, root, "maxRows", String.valueOf(request.getMaxRowsPerDataSet()));

        if (includeJobs && request.getJobDescriptor() != null)
        {
            for (String jobId : request.getJobDescriptor().getJobIdList())
            {
                Element job = doc.createElement(XML_JOB_ELEM);
                XMLHelper.addAttribute(doc, job, "id", jobId);
                root.appendChild(job);
            }
        }

        ComponentDescriptor cd = request.getComponentDescriptor();
        Element comp = doc.createElement(XML_COMPONENT_ELEM);
        XMLHelper.addAttribute(doc, comp, "path", cd.getPathDescriptor().getNamePathString());
        XMLHelper.addAttribute(doc, comp, "compId", cd.getComponentId());
        XMLHelper.addAttribute(doc, comp, "isProcess", String.valueOf(cd.isProcessComponent()));
        if (cd.getRunTypeFilter() != null)
            XMLHelper.addAttribute(doc, comp, "evalTypes", VariableDescriptorPersistor.indexesToString(cd.getRunTypeFilter()));
        for (VariableDescriptor vd : cd.getVariableDescriptorList())
            VariableDescriptorPersistor.store(doc, comp, vd);
        root.appendChild(comp);

        parent.appendChild(root);
        return root;
    }

    /**
     * Reads a request written by store.
     *
     * @param resultName not used: the stored request names its own variables
     * @param path the component the request is now for; null keeps the stored one
     * @param modelName the model the request is now for; null keeps the stored one
     * @param modelId the ID of that model; null keeps the stored one
     * @param suppressArraySizeCheck single-run flags of the path's components
     * @param isValid false when the visual was stored invalid: its request then
     *        asks for no job, since its variables may no longer match
     */
    public static ResultRequestPersistor restore(Document doc, Element elem, String resultName, PathDescriptor path,
                                                 String modelName, String modelId,
                                                 boolean[] suppressArraySizeCheck, boolean isValid)
        throws ResultException
    {
        if (elem == null)
            throw new ResultException(new IString(CLASS, -1, "The visual holds no stored result request."));
        try
        {
            List<String> jobs = new ArrayList<String>();
            if (isValid)
            {
                for (Element job : XMLHelper.getNodeListByName(elem, XML_JOB_ELEM))
                    jobs.add(XMLHelper.getAttribute(job, "id"));
            }

            Element comp = XMLHelper.getFirstChildElementByName(elem, XML_COMPONENT_ELEM);
            if (comp == null)
                throw new ResultException(new IString(CLASS, -1, "The stored result request names no component."));
            List<VariableDescriptor> vars = new ArrayList<VariableDescriptor>();
            for (Element ve : XMLHelper.getNodeListByName(comp, VariableDescriptorPersistor.XML_ELEM))
                vars.add(VariableDescriptorPersistor.restore(doc, ve));
            int[] evalTypes = VariableDescriptorPersistor.parseIndexes(XMLHelper.getAttribute(comp, "evalTypes"));

            ComponentDescriptor cd;
            String newModelId = modelId;
            String newModelName = modelName;
            if (path instanceof DtComponentPathDescriptor && ((DtComponentPathDescriptor) path).getLastPathComponent() != null)
            {
                DtComponentPathDescriptor dtPath = (DtComponentPathDescriptor) path;
                cd = new ComponentDescriptor(dtPath, vars, evalTypes);
                DtComponent last = dtPath.getLastPathComponent();
                if (newModelId == null && last.getModelManager() != null)
                    newModelId = last.getModelId();
                if (newModelName == null && last.getModelManager() != null)
                    newModelName = last.getModelManager().getModelProperties().getModelName();
            }
            else
            {
                PathDescriptor p = path != null ? new PathDescriptor(path.getNameArray())
                                                : new PathDescriptor(XMLHelper.getAttribute(comp, "path"));
                cd = new ComponentDescriptor(Boolean.valueOf(XMLHelper.getAttribute(comp, "isProcess")).booleanValue(),
                                             XMLHelper.getAttribute(comp, "compId"), p, vars, evalTypes,
                                             suppressArraySizeCheck == null ? new boolean[0] : suppressArraySizeCheck);
            }
            if (newModelId == null)
                newModelId = XMLHelper.getAttribute(elem, "modelId");
            if (newModelName == null)
                newModelName = XMLHelper.getAttribute(elem, "modelName");

            // the request is now made by the current user; the stored one when nobody is logged on
            String userId = XMLHelper.getAttribute(elem, "userId");
            try
            {
                userId = SysPSE.getPSE().getUserId();
            }
            catch (Exception notLoggedOn)
            {
                // keep the stored user
            }

            ResultRequestPersistor r = new ResultRequestPersistor(new JobRetrievalDescriptor(jobs), cd, newModelId,
                newModelName, userId, Boolean.valueOf(XMLHelper.getAttribute(elem, "subflow")).booleanValue());
            String maxRows = XMLHelper.getAttribute(elem, "maxRows");
            if (maxRows != null)
                r.setMaxRowsPerDataSet(VariableDescriptorPersistor.parseInt(maxRows, 0));
            return r;
        }
        catch (ResultException re)
        {
            throw re;
        }
        catch (Exception e)
        {
            throw new ResultException(e, new IString(CLASS, -1, "Cannot restore the result request of a visual."));
        }
    }
}
