/*
 * Defines the contract that pages and presenters use to reach one SDK object's model. Through it
 * they get the description XML, jar, descriptor, model element, save state and location, templates
 * and runtime gateway, and they register validation and change listeners. As an SDKChangeListener,
 * a controller also receives change events.
 */
package com.elranex.sdk.generator.controllers;

import com.elranex.common.gui.helpers.RuntimeGateway;
import com.elranex.sdk.generator.SDKChangeListener;
import com.elranex.sdk.generator.SDKDescription;
import com.elranex.sdk.generator.SDKGeneratorException;
import com.elranex.sdk.generator.validation.SDKValidationListener;
import com.elranex.sdk.model.DtModelElement;

import java.io.File;
import java.net.URL;
import java.util.List;

import org.w3c.dom.Document;

public interface SDKController extends SDKChangeListener
{
    /**
     * As an interface constant, jarPath is fixed at null for every implementer.
     */
    public final static String jarPath = null;

    public Document getXml() throws SDKGeneratorException;

    public File getJar() throws SDKGeneratorException;

    public void setJar(File jarFile) throws SDKGeneratorException;

    /**
     * gets the describing element for the controller
     */
    public SDKDescription getDescriptor();

    public void setDescriptor(SDKDescription desc) throws SDKGeneratorException;

    public void addValidationListener(SDKValidationListener listener);

    public void addChangeListener(SDKChangeListener listener);

    public void removeValidationListener(SDKValidationListener listener);

    /**
     * In PluginController, the returned error list is also fired to validation listeners.
     */
    public List validateModel();

    public boolean isSaveNeeded();

    public void setSaveNeeded(boolean flag);

    public void setSaveLocation(File file);

    public File getSaveLocation();

    public DtModelElement getModelElement();

    public void setModelElement(DtModelElement element);

    public URL getTemplate(String name);

    public RuntimeGateway getRtGateway();
    public void setRtGateway(RuntimeGateway rtgtwy);
}
