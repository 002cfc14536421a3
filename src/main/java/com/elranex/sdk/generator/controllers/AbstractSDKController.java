package com.elranex.sdk.generator.controllers;

import com.elranex.common.Util;
import com.elranex.common.generator.models.SDKJarFile;
import com.elranex.common.gui.helpers.RuntimeGateway;
import com.elranex.common.i18n.IString;
import com.elranex.common.io.IOUtil;
import com.elranex.common.utils.StreamUtils;
import com.elranex.common.xml.XMLHelper;
import com.elranex.library.common.LibraryUtil;
import com.elranex.sdk.generator.SDKChangeEvent;
import com.elranex.sdk.generator.SDKChangeListener;
import com.elranex.sdk.generator.SDKDescription;
import com.elranex.sdk.generator.SDKGeneratorException;
import com.elranex.sdk.generator.SourceFile;
import com.elranex.sdk.generator.validation.SDKError;
import com.elranex.sdk.generator.validation.SDKValidationEvent;
import com.elranex.sdk.generator.validation.SDKValidationListener;
import com.elranex.sdk.metamodel.MMReference;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.model.DtExecutable;
import com.elranex.sdk.model.DtModelElement;
import com.elranex.sdk.model.DtUtils;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.VariableException;
import com.elranex.system.sdk.metamodel.MetaModelImpl;
import com.elranex.system.sdk.metamodel.MetaModelLibraryLoader;
import com.elranex.system.sdk.metamodel.MetaModelSAXHandler;
import com.elranex.system.station.CompManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Abstract class that provides some basic functionality related to
 * the SDKController
 */
public abstract class  AbstractSDKController implements SDKController {

    private static final transient Class CLASS = AbstractSDKController.class;

    /**
     * The jar file opened by the SDKController
     */
    protected File jar = null;

    /*
     * A List of SDKValidationListeners
     */
    protected List<SDKValidationListener> valListenerList = null;

    /*
     * A List of SDKChangeListeners
     */
    protected List<SDKChangeListener> changeListenerList = null;

    /*
     * The location the jar will be saved
     */
    public static File saveLocation = null;

    /*
     * flag indicating whether the model needs to be saved (new or modified)
     */
    protected boolean saveNeeded = false;

    /*
     * The SDKDescription associated with the controller
     */
    protected SDKDescription descriptor = null;

    /*
     * The ModelElement associated with the controller
     */
    protected DtModelElement modelElement = null;

    /*
     * The RuntimeGateway used by the controller
     */
    protected RuntimeGateway rtGateway = null;

    /**
     * @see SDKController#addValidationListener(SDKValidationListener)
     */
    public void addValidationListener(SDKValidationListener listener) {
        // The list is created on first add, and a listener already present (by equals) is not
        // added twice.
        if (valListenerList == null)
            valListenerList = new ArrayList<SDKValidationListener>();

        if (!valListenerList.contains(listener))
            valListenerList.add(listener);
    }

    /**
     * @see SDKController#removeValidationListener(com.elranex.sdk.generator.validation.SDKValidationListener)
     */
    public void removeValidationListener(SDKValidationListener listener) {
        if (valListenerList != null)
            valListenerList.remove(listener);
    }

    /**
     * Fires an event to each of the Listeners registered with this controller.
     * @param errList list of SDKErrors
     */
    protected void fireValidationEvent(List<SDKError> errList) {

        if (valListenerList != null) {
            for (SDKValidationListener l : valListenerList) {
                if (l != null) {
                    // getErrorListOnProperties never returns null, so every non-null listener gets
                    // an event. The event carries an empty list when none of that listener's
                    // properties has errors.
                    List<SDKError> list = getErrorListOnProperties(errList, l.
                            getModelProperties());
                    if (list != null)
                        l.sdkValidationEventOccured(new SDKValidationEvent(list));
                }
            }
        }
    }

    /**
     * @see com.elranex.sdk.generator.controllers.SDKController#addChangeListener(com.elranex.sdk.generator.SDKChangeListener)
     */
    public void addChangeListener(SDKChangeListener listener) {
        if (changeListenerList == null)
            changeListenerList = new ArrayList<SDKChangeListener>();

        if (!changeListenerList.contains(listener))
            changeListenerList.add(listener);
    }

    /**
     * @see com.elranex.sdk.generator.controllers.SDKController#removeChangeListener(com.elranex.sdk.generator.SDKChangeListener)
     */
    public void removeChangeListener(SDKChangeListener listener) {
        if (changeListenerList != null)
            changeListenerList.remove(listener);
    }

    /**
     * Fires an event to each of the Listeners registered with this controller
     * @param event
     */
    protected void fireSDKChangeEvent(SDKChangeEvent event) {
        if (changeListenerList != null) {
            for (SDKChangeListener l : changeListenerList) {
                if (l != null) {
                    l.sdkPropertyChanged(event);
                }
            }
        }
    }

    /**
     * Receives SDKChangeEvents when the SDKDescription properties
     * change
     */
    public void sdkPropertyChanged(SDKChangeEvent event) {
        // Validation runs and the controller is marked as needing a save before the event is
        // passed on, so its own listeners see the updated state. The model element is cleared
        // explicitly because setSaveNeeded clears it only when the flag goes from false to true.
        validateModel();
        // we always want to set save needed to true when a property changes
        setSaveNeeded(true);
        setModelElement(null);
        fireSDKChangeEvent(event);
    }

    /*
     * Returns a List of SDKErrors that have propertyIds in the passed
     * in array
     */
    private List<SDKError> getErrorListOnProperties(List<SDKError> list,
                                                          int[] ids) {
        ArrayList<SDKError> ret = new ArrayList<SDKError>();

        if (list != null) {
            for (SDKError err : list) {
                // Null errors are skipped, and a null id array matches nothing.
                if (err != null && valueInArray(err.getPropertyId(), ids))
                    ret.add(err);
            }
        }

        return ret;
    }

    /*
     * Returns true if the given value is contained within the
     * given array
     */
    private boolean valueInArray(int value, int[] array) {
        boolean ret = false;

        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (value == array[i])
                    return true;
            }
        }

        return ret;
    }

    /**
     * Default implementation returns a single property id.
     * Able to be overridden on individual controllers
     */
    public int[] getModelProperties() {
        return new int[] {0};
    }

    /**
     * @see SDKController#setSaveLocation(File)
     */
    public void setSaveLocation(File location) {
        // saveLocation is static, so setting it on one controller changes it for every controller.
        saveLocation = location;
    }

    /**
     * @see SDKController#getSaveLocation()
     */
    public File getSaveLocation() {
        return saveLocation;
    }

    /**
     * @see SDKController#setJar(File)
     */
    public void setJar(File jar) throws SDKGeneratorException {
        // The field is set before parsing, so it stays set even when parsing throws. A null jar
        // only clears the field.
        this.jar = jar;
        if (jar != null) {
            MetaModelSAXHandler mmsh = null;
            try {
                mmsh = MetaModelImpl.parseXML(jar);
            } catch (Exception e) {
                throw new SDKGeneratorException(e, new IString(CLASS, 27720,
                        "Error creating a MetaModel from the jar file."));
            }

            // A null handler is treated as a failure, just like a thrown exception.
            if (mmsh == null) {
                throw new SDKGeneratorException(new IString(CLASS, 46386,
                        "Unable to create a MetaModel from the jar file."));
            }

            populateDescriptor(jar, mmsh);
        }
    }

    /**
     * @return true if the model needs to be saved
     */
    public boolean isSaveNeeded() {
        return saveNeeded;
    }

    /**
     * @param needed - set to true if save is necessary
     */
    public void setSaveNeeded(boolean needed) {
        // if the model previously did not need to be saved, but now it does,
        // set the modelElement to null.

        if (!saveNeeded && needed)
            setModelElement(null);

        saveNeeded = needed;
    }

    /**
     * @see DtModelElement
     */
    public void setModelElement(DtModelElement element) {
        // Only the incoming element's metamodel is forgotten, and passing null just drops the
        // reference. Any exception here, including a failed cast to MetaModelLibraryLoader, is
        // ignored, so the element is stored regardless.
        try {
            if (element != null && element instanceof DtExecutable) {
                MetaModel imm = ((DtExecutable) element).getMetaModel();
                MetaModelManager mmm = MetaModelManager.instance();
                ((MetaModelLibraryLoader) mmm).forgetMetaModel(imm.getName(), imm.getVersion());
                CompManager.destroyAll();
            }
        } catch (Exception ex) {
        }

        modelElement = element;
    }

    /**
     * @see DtModelElement
     */
    public DtModelElement getModelElement() {
        return modelElement;
    }

    /*
     * Populates the controller's descriptor with data parsed from
     * the jar file.
     * @param file - the jar file to parse
     * @param mmsh - the handler holding the parsed metamodel data
     * @throws SDKGeneratorException
     */
    protected void populateDescriptor(File file, MetaModelSAXHandler mmsh)
        throws SDKGeneratorException {
        SDKDescription descriptor = getDescriptor();

        try {
            descriptor.setName(mmsh.mMetaModelName);
            descriptor.setVersion(mmsh.mMetaModelVersion.toString());
            descriptor.setSuperName(mmsh.mSupername);
            descriptor.setSuperVersion(mmsh.mSuperversion.toString());
            descriptor.setFeatureName(mmsh.mFeature);

            if (mmsh.mSystemRelease != null) {
                // A trailing "+" is stripped along with the spaces around it and selects require
                // mode 0; otherwise the mode is 1. For example, " 2.1 + " is stored as "2.1" with
                // mode 0, and "2.1" as "2.1" with mode 1.
                String releaseVersion = mmsh.mSystemRelease.trim();

                // a trailing "+" marks the release as a minimum
                if (releaseVersion.endsWith("+")) {
                    releaseVersion = releaseVersion.substring(0,
                            releaseVersion.length() - 1).trim();

                    descriptor.setSystemReleaseRequireMode(0);
                } else {
                    descriptor.setSystemReleaseRequireMode(1);
                }

                descriptor.setSystemReleaseVersion(releaseVersion);
            }

            descriptor.setLibraryRefList(mmsh.mRefs);
        } catch (Exception e) {
            throw new SDKGeneratorException(e, new IString(CLASS,
                    85839,
                    "Error extracting properties from the metamodel."));
        }

        SDKJarFile extractedFiles = null;
        try {
            extractedFiles = JarManager.extractJarFile(file, JarManager.
                    EXTRACT_DIR);
        } catch (Exception e) {
            throw new SDKGeneratorException(e, new IString(CLASS,
                    64602,
                    "Error extracting the jar file to disc."));
        }

        if (extractedFiles != null) {
            String xmlFile = extractedFiles.getXmlFile();
            descriptor.setXMLFileName(xmlFile);
            // The component XML and the manifest are dropped from the extracted list so they do
            // not come back as supporting files, since getJar writes a fresh manifest and XML. If
            // a supporting file kept the XML's jar path, it would be added first and the generated
            // XML would be skipped.
            extractedFiles.removeFile(xmlFile);
            extractedFiles.removeFile("META-INF/MANIFEST.MF");
            descriptor.setManifest("META-INF/MANIFEST.MF");

            File xmlFileObj = new File(JarManager.EXTRACT_DIR,
                    xmlFile);

            Document doc = null;
            try {
                doc = XMLHelper.getDocument(xmlFileObj);
            } catch (Exception e) {
                throw new SDKGeneratorException(e, new IString(CLASS,
                        85839,
                        "Error extracting properties from the metamodel."));
            }

            if (doc == null) {
                throw new SDKGeneratorException(new IString(CLASS,
                        8815,
                        "The xml doc is null!"));
            }

            // extractSourceFiles removes every file it claims (i18n, icon, help, editor) from
            // extractedFiles, so it must run before the loop below. Whatever is left becomes a
            // supporting file.
            extractSourceFiles(extractedFiles, doc, descriptor);

            ArrayList<SourceFile> supportingFiles = new ArrayList<SourceFile>();
            Iterator<String> i = extractedFiles.fileListIterator();

            while (i.hasNext()) {
                String next = i.next();

                if (next != null) {
                    // Each file extractSourceFiles left unclaimed becomes a supporting file
                    // located under EXTRACT_DIR.
                    SourceFile sf = new SourceFile(20);
                    sf.setLocalPath(new File(JarManager.EXTRACT_DIR,
                            next).getPath());
                    supportingFiles.add(sf);

                    String jarPath = SourceFile.generateJarPath(next);
                    sf.setJarPath(jarPath);
                }
            }

            descriptor.setSupportingFileList(supportingFiles);
        } else {
            throw new SDKGeneratorException(new IString(CLASS,
                    3693,
                    "Unable to extract the jar file properly."));
        }
    }

    /**
     * Extracts the I18N files from the jar file and stores them
     * in the SDKDescription
     * @param jar
     */
    protected void extractSourceFiles(SDKJarFile jar, Document doc,
                    SDKDescription description) {
        // need to handle call to get super version
        NodeList list = doc.getElementsByTagName("MetaModel");

        // This runs after populateDescriptor set the super version from the parsed metamodel. A
        // superversion attribute on the first MetaModel element replaces it with the raw attribute
        // text.
        if (list != null) {
            Node metaModel = list.item(0);
            if (metaModel != null) {
                NamedNodeMap nnm = metaModel.getAttributes();
                if (nnm != null) {
                    Node n = nnm.getNamedItem("superversion");
                    if (n != null)
                        description.setSuperVersion(n.getNodeValue());
                }
            }
        }

        // handle the I18N files
        list = doc.getElementsByTagName("I18N");
        if (list != null) {
            Node i18n = list.item(0);
            if (i18n != null) {
                String i18nFiles = i18n.getFirstChild().getNodeValue();
                description.setI18nBaseFileName(i18nFiles);

                // turn the xml on demand file path into a jar path for searching
                i18nFiles = i18nFiles.replace('.', '/');

                ArrayList<String> files = new ArrayList<String>();
                Iterator<String> i = jar.fileListIterator();

                while (i.hasNext()) {
                    String next = i.next();

                    if (next != null) {
                        if (next.startsWith(i18nFiles) &&
                                next.endsWith(".properties")) {
                            String locale = next.substring(i18nFiles.length(),
                                    next.indexOf(".properties"));

                            if (locale.length() == 0)
                                locale = "en";

                            if (locale.startsWith("_"))
                                locale = locale.substring(1, locale.length());

                            SourceFile source = new SourceFile(15);
                            files.add(next);
                            source.setLocalPath(new File(JarManager.EXTRACT_DIR,
                                    next).getPath());
                            source.setJarPath(next);
                            description.setI18nFile(locale, source);
                        }
                    }
                }

                // Claimed files are removed only after the walk over the jar's file list ends, so
                // that list is not changed while its iterator is in use.
                Iterator<String> i2 = files.iterator();
                while (i2.hasNext()) {
                    String key = i2.next();
                    jar.removeFile(key);
                }
            }
        }

        // handle the DisplayName
        list = doc.getElementsByTagName("DisplayName");
        // This must follow the I18N block, because handleI18n resolves "i18n:" keys through the
        // translations of the i18n files registered above.
        if (list != null) {
            Node displayName = list.item(0);
            if (displayName != null) {
                // An empty element, saved from an empty display name, has no text child.
                String name = displayName.getFirstChild() == null ? ""
                    : displayName.getFirstChild().getNodeValue();
                name = handleI18n(name, description);
                description.setDisplayName(name);
            }
        }

        // handle the Description
        list = doc.getElementsByTagName("Description");
        if (list != null) {
            Node desc = list.item(0);
            if (desc != null && desc.getFirstChild() != null) {
                String name = desc.getFirstChild().getNodeValue();
                name = handleI18n(name, description);
                description.setDescription(name);
            }
        }

        // handle the LongDescription
        list = doc.getElementsByTagName("LongDescription");
        if (list != null) {
            Node desc = list.item(0);
            if (desc != null && desc.getFirstChild() != null) {
                String name = desc.getFirstChild().getNodeValue();
                name = handleI18n(name, description);
                description.setLongDescription(name);
            }
        }

        // handle the icon file
        list = doc.getElementsByTagName("Icon");
        if (list != null) {
            Node icon = list.item(0);
            if (icon != null) {
                String iconFile = icon.getFirstChild().getNodeValue();

                if (iconFile != null) {
                    SourceFile sf = new SourceFile(18);
                    // Removed from the jar's list so the icon is not also listed as a supporting
                    // file.
                    jar.removeFile(iconFile);
                    sf.setLocalPath(new File(JarManager.EXTRACT_DIR,
                            iconFile).getPath());
                    String jarPath = SourceFile.generateJarPath(iconFile);
                    sf.setJarPath(jarPath);
                    description.setIcon(sf);
                }
            }
        }

        // handle the user help file
        list = doc.getElementsByTagName("UserHelp");
        if (list != null) {
            Node helpFile = list.item(0);
            if (helpFile != null) {
                SourceFile help = new SourceFile(19);

                NamedNodeMap nnm = helpFile.getAttributes();
                if (nnm != null) {
                    Node node = nnm.getNamedItem("type");
                    if (node != null)
                        help.addAttribute("type",
                                node.getFirstChild().getNodeValue());
                    node = nnm.getNamedItem("helpset");
                    if (node != null)
                        help.addAttribute("helpset",
                                node.getFirstChild().getNodeValue());
                } else {
                    help.setNone(true);
                }

                // The UserHelp text is the help file path. It is removed from the jar's list so it
                // is not also a supporting file.
                String helpFileStr = helpFile.getFirstChild().getNodeValue();
                jar.removeFile(helpFileStr);
                help.setLocalPath(new File(JarManager.EXTRACT_DIR,
                        helpFileStr).getPath());
                String jarPath = SourceFile.generateJarPath(helpFileStr);
                help.setJarPath(jarPath);
                description.setHelpFile(help);
            }
        }

        // handle the editor file
        SourceFile source = buildSourceFile(doc, jar, "Editor",
                12);

        // A SourceFile with no local path is marked "none". One whose jar path ends in the default
        // editor class is flagged as default.
        if (source != null) {
            if (source.getLocalPath() == null || source.getLocalPath().length() <
                    1) {
                source.setNone(true);
            } else if (source.getJarPath().endsWith("com/elranex/sdk/component/DefaultComponentEditor.class")) {
                source.setDefault(true);
            }
        }

        description.setEditorClass(source);
    }

    /*
     * Handles the case where the passed String starts with "i18n:"
     * In this case it looks up the proper translation of the string
     * and returns the translated value.
     * Otherwise, it returns the string that was passed in.
     */
    private String handleI18n(String str, SDKDescription descriptor) {
        if (str != null && str.startsWith("i18n:")) {
            str = descriptor.getI18NTranslation(str);
        }

        return str;
    }

    /**
     * Builds a SourceFile object from a node in the xml doc
     * @param doc
     * @param jar
     * @param nodeName
     * @param sourceType
     * @return the SourceFile
     */
    protected SourceFile buildSourceFile(Document doc, SDKJarFile jar,
                    String nodeName, int sourceType) {
        return buildSourceFile(doc, jar, nodeName, null, sourceType);
    }

    /**
     * Builds a SourceFile object from a node in the xml doc
     * @param doc
     * @param jar
     * @param nodeName
     * @param sourceType
     * @return the SourceFile
     */
    protected SourceFile buildSourceFile(Document doc, SDKJarFile jar,
                    String nodeName, String typeFilter,
                    int sourceType) {
        // Always returns a SourceFile, even when no element matches. Its local and jar paths are
        // then left unset, which extractSourceFiles turns into a "none" editor.
        SourceFile source = new SourceFile(sourceType);

        NodeList list = doc.getElementsByTagName(nodeName);

        if (list != null) {
            int length = list.getLength();
            // Without a filter only the first element is read (see the break below). With a filter
            // every element is visited, elements whose type attribute is missing or different are
            // skipped, and the last match sets the paths.
            for (int i = 0; i < length; i++) {
                Node node = list.item(i);

                if (node != null) {
                    NamedNodeMap nnm = node.getAttributes();
                    if (nnm != null) {
                        Node n = nnm.getNamedItem("type");
                        if (n != null) {
                            String val = n.getFirstChild().getNodeValue();

                            // With no filter, any type value is kept as an attribute.
                            if (typeFilter == null || val.equals(typeFilter))
                                source.addAttribute("type", val);
                            else
                                //continue if there is a filter
                                continue;
                        } else if (typeFilter != null) {
                            //continue if there is a filter
                            continue;
                        }
                    }

                    String name = node.getFirstChild().getNodeValue();
                    if (name != null) {
                        // Class name to class-file path: " a.b.Ed " becomes "a/b/Ed.class".
                        // Removing it from the jar's list keeps the class from also becoming a
                        // supporting file.
                        name = name.trim().replace('.', '/');
                        name = name + ".class";
                        jar.removeFile(name);

                        source.setLocalPath(new File(JarManager.
                                EXTRACT_DIR, name).getPath());
                        String jarPath = SourceFile.generateJarPath(name);
                        source.setJarPath(jarPath);
                    }
                }

                if (typeFilter == null)
                    break;
            }
        }
        return source;
    }

    /**
     * @see SDKController#getDescriptor()
     */
    public SDKDescription getDescriptor() {
        // The descriptor is created lazily, and the controller registers itself so that descriptor
        // property changes reach sdkPropertyChanged.
        if (descriptor == null) {
            descriptor = createDescriptor();
            descriptor.addSDKChangeListener(this);
        }

        return descriptor;
    }

    /**
     * @see SDKController#setDescriptor(com.elranex.sdk.generator.SDKDescription)
     */
    public void setDescriptor(SDKDescription descriptor) throws
            SDKGeneratorException {
        this.descriptor = descriptor;
        this.descriptor.addSDKChangeListener(this);
    }

    /**
     * @see SDKController#getTemplate(String)
     */
    public URL getTemplate(String type) {
        return null;
    }

    /**
     * Creates SDKDescription object appropriate for the controller
     * @return SDKDescription
     */
    protected abstract SDKDescription createDescriptor();

    /*
     * validates the model, adding errors to the passed list
     */
    protected void validateName(List<SDKError> list) {

        String name = descriptor.getName();

        // Both name errors use property id 10. For the first character, "9x" passes and "_x"
        // fails, and Character.isLetter also accepts non-ASCII letters.
        if (name == null || name.length() < 1) {
            SDKError err = new SDKError();
            err.setMessage(new IString(CLASS, 34024, "No name is provided"));
            err.setPropertyId(10);
            err.setSeverity(3);
            list.add(err);
        } else {
            //if a name has been provided make sure it begins with
            //a valid character.  Should be a letter or a number
            char c = name.charAt(0);

            // if the first character is neither a letter
            // nor a number, add an error.
            if (!Character.isLetter(c) && !Character.isDigit(c)) {
                SDKError err = new SDKError();
                err.setMessage(new IString(CLASS, 76746, "Name must begin with a letter or number"));
                err.setPropertyId(10);
                err.setSeverity(3);
                list.add(err);
            }
        }
    }

    protected void validateDisplayName(List<SDKError> list) {
        String displayName = descriptor.getDisplayName();

        if (displayName == null || displayName.length() < 1) {
            SDKError err = new SDKError();
            err.setMessage(new IString(CLASS, 77887,"Display name is empty."));
            err.setPropertyId(17);
            err.setSeverity(3);
            list.add(err);
        }
    }

    protected void validateDescription(List<SDKError> list) {
        String description = descriptor.getDescription();

        if (description == null || description.length() < 1) {
            SDKError err = new SDKError();
            err.setMessage(new IString(CLASS, 41456,"Description is empty."));
            err.setPropertyId(11);
            err.setSeverity(2);
            list.add(err);
        }
    }

    /**
     * @see SDKController#getRtGateway()
     */
    public RuntimeGateway getRtGateway() {
        return rtGateway;
    }

    /**
     * @see com.elranex.sdk.generator.controllers.SDKController#setRtGateway(com.elranex.common.gui.helpers.RuntimeGateway)
     */
    public void setRtGateway(RuntimeGateway rtGateway) {
        this.rtGateway = rtGateway;
    }

    protected void validateSuperName(List<SDKError> list) {
        String superName = descriptor.getSuperName();

        if (superName == null || superName.length() < 1) {
            SDKError err = new SDKError();
            err.setMessage(new IString(CLASS, 72228,"Super Name is empty."));
            err.setPropertyId(13);
            err.setSeverity(3);
            list.add(err);
        }
    }

    protected void validateSuperVersion(List<SDKError> list) {
        String superVersion = descriptor.getSuperVersion();

        if (superVersion == null || superVersion.length() < 1) {
            SDKError err = new SDKError();
            err.setMessage(new IString(CLASS, 17419,"Super Version is empty."));
            err.setPropertyId(14);
            err.setSeverity(3);
            list.add(err);
        }
    }

    protected void validateEditor(List<SDKError> list) {
        SourceFile editor = descriptor.getEditorClass();

        // A missing editor is reported without further checks. Otherwise its file and jar path are
        // checked.
        if (editor.isNone()) {
            SDKError err = new SDKError();
            err.setMessage(new IString(CLASS, 365,"The optional 'Editor' for the component is not defined."));
            err.setPropertyId(12);
            err.setSeverity(2);
            list.add(err);

        } else {
            validateSourceFile(list, editor, 12);
        }
    }

    protected void validateHelp(List<SDKError> list) {
        SourceFile help = descriptor.getHelpFile();

        if (help != null && !help.isNone()) {
            HashMap atts = help.getAttributes();
            // Help is validated only when it has a type attribute other than the type excluded
            // here, compared ignoring case. A help file with no type attribute is not checked. The
            // same excluded type is left out of the jar in addSourceFilesToJar.
            if (atts.containsKey("type") &&
                !((String) atts.get("type")).equalsIgnoreCase("htmlElranex")) {
                validateSourceFile(list, help, 19);
            }
        }
    }

    protected void validateSupportingFiles(List<SDKError> list) {
        List<SourceFile> files = descriptor.getSupportingFileList();

        if (files != null) {
            for (SourceFile file : files) {
                validateSourceFile(list, file, 20);
            }
        }
    }

    /**
     * Validates that a SourceFile provided has in fact been populated.
     * If not errors are added to the list passed in.
     *
     * @param list
     * @param file
     * @param propertyId the id associated with the SourceFile
     */
    protected void validateSourceFile(List<SDKError> list, SourceFile file,
                                      int propertyId) {

        String fileType = ResMgr.getMessage(CLASS, 59391, "supporting");

        // Property ids 12 and 19 name the editor and help files, and every other id is reported as
        // a supporting file. The same numbers are the SourceFile types used for the editor, help
        // and supporting files.
        if (propertyId == 12)
            fileType = ResMgr.getMessage(CLASS, 28547, "Editor");
        else if (propertyId == 19)
            fileType = ResMgr.getMessage(CLASS, 62316, "Help");

        if (file == null) {
            SDKError err = new SDKError();
            err.setMessage(new IString(CLASS, 52826,"Invalid {0} file. No file specified",
                    fileType));
            err.setPropertyId(propertyId);
            err.setSeverity(3);
            list.add(err);
        } else {
            String fileName = file.getLocalPath();

            // A null or empty local path gives "No file specified". Otherwise a missing file and a
            // missing jar path are reported separately, so one file can produce two errors.
            if (fileName != null && fileName.length() >= 1) {
                File localFile = new File(fileName);

                if (!localFile.exists()) {
                    SDKError err = new SDKError();
                    err.setMessage(new IString(CLASS, 2685,"Specified {0} file {1} does not exist.",
                            fileType, fileName));
                    err.setPropertyId(propertyId);
                    err.setSeverity(3);
                    list.add(err);
                }

                // we'll allow for missing jar paths on
                // supporting files
                if (propertyId != 20) {

                    // now make sure we have a jar path
                    String jarPath = file.getJarPath();

                    if (jarPath == null || jarPath.length() < 1) {
                        SDKError err = new SDKError();
                        err.setMessage(new IString(CLASS, 55881,
                                "No JAR path defined for {0} file. " +
                                "Local path = {1}",
                                fileType, fileName));
                        err.setPropertyId(propertyId);
                        err.setSeverity(3);
                        list.add(err);
                    }
                }
            } else {
                SDKError err = new SDKError();
                err.setMessage(new IString(CLASS, 80868,"No {0} file specified.",
                        fileType));
                err.setPropertyId(propertyId);
                err.setSeverity(3);
                list.add(err);
            }
        }
    }

    /**
     * @see SDKController#getJar()
     */
    public File getJar() throws SDKGeneratorException {

        boolean saveNeededFlag = saveNeeded;
        DtModelElement me = getModelElement();
        File jar = null;

        // Reads the field directly rather than through getDescriptor, so a descriptor must already
        // have been created or set.
        SDKDescription sdkd = descriptor;

        String name = sdkd.getName();

        // Only null is rejected here. An empty name passes and, with no XML file name set, gives
        // the XML path ".xml".
        if (name == null)
            throw new SDKGeneratorException(new IString(CLASS, 39062,"No name specified for the component"));

        String xmlFile = sdkd.getXMLFileName();
        // Derives the XML path from the component name when none was read from a jar. The last
        // segment is repeated in lower case as a package: "a.b.Comp" becomes "a/b/comp/Comp.xml".
        // A name with no dot, such as "Comp", becomes "Comp.xml".
        if (xmlFile == null) {
            String myString = name;
            int pos = myString.lastIndexOf(".");
            // We must do this to handle the case where it is a inner class
            if (pos > 0) {
                String theClass = myString.substring(pos+1, myString.length());
                myString = myString.substring(0, pos);
                myString += "." + theClass.toLowerCase()+ "." + theClass;
            }

            xmlFile = myString.replace('.', '/');
            xmlFile += "." + "xml";
        }

        File manifest = null;
        try {
            // create the manifest and write to it
            manifest = getManifest(xmlFile);
        } catch (IOException e) {
            throw new SDKGeneratorException(e, new IString(CLASS, 49032,"Error creating manifest file."));
        }

        // Probes NEW_JAR_DIR for an unused name: newJar.jar, then newJar1.jar, newJar2.jar and so
        // on. If newJar.jar and newJar1.jar exist, newJar2.jar is used.
        int i = 0;
        String jarPrefix = "newJar";
        String jarSuffix = ".jar";
        String jarName = jarPrefix + jarSuffix;
        jar = new File(JarManager.NEW_JAR_DIR, jarName);
        while (jar.exists()) {
            i++;
            jarName = jarPrefix + i + jarSuffix;

            jar = new File(JarManager.NEW_JAR_DIR, jarName);
        }
        String newJarName = jarName;

        JarOutputStream jos = null;
        try {
            // create the jar file in the temp directory and specify the manifest
            jos = JarManager.createJarFile(JarManager.NEW_JAR_DIR,
                    newJarName,
                    manifest);
        } catch (Exception e) {
            throw new SDKGeneratorException(e, new IString(CLASS, 63031,"Error creating the jar file."));
        }

        try {
        // get the XML file from the descriptor
        Document doc = getXml();
        // getXml, called just above, must run before the files are written. When the I18N base
        // name has no dot it rewrites every i18n file's jar path under the component's own path,
        // and putFilesInJar then uses those rewritten paths as entry names.
        ArrayList<String> addedFiles = new ArrayList<String>();

        // put the files in the jar
        putFilesInJar(jos, addedFiles);

        // write the new xml doc to the jar and disc
        File outFile = new File(JarManager.NEW_JAR_DIR, xmlFile);

        // The XML path usually contains directories, as in "a/b/comp/Comp.xml", and these must
        // exist under NEW_JAR_DIR before writing.
        IOUtil.mkdirs(outFile.getParentFile());

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outFile);

            OutputFormat format = new OutputFormat("xml","UTF-8",true);
            XMLSerializer ser = new XMLSerializer(fos, format);
            ser.asDOMSerializer();
            // Serialize the document
            ser.serialize(doc);
        } catch (Exception e) {
            throw new SDKGeneratorException(e, new IString(CLASS, 4057,"Error writing component xml to disc."));
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }

        // The generated XML is added last, under its own jar path, and goes through the same
        // duplicate check as every other file.
        SourceFile det = new SourceFile(20);
        det.setLocalPath(outFile.getPath());
        det.setJarPath(xmlFile);
        putSourceFileInJar(det, jos, addedFiles);
        } catch (SDKGeneratorException e) {
            try {
                jos.close();
            } catch (IOException ioe) {
            }
            throw e;
        }

        // close the jar file which writes it out to disc
        try {
            jos.close();
        } catch (Exception e) {
            throw new SDKGeneratorException(e, new IString(CLASS, 98946,"Error writing jar file to disc."));
        }

        // The save-needed flag and model element captured at the start are put back here, so
        // building the jar leaves them as the caller saw them. The flag is restored first because
        // a false-to-true change clears the model element, and restoring the element afterwards
        // undoes that. Restoring a DtExecutable also makes setModelElement forget its metamodel
        // and destroy all CompManagers.
        setSaveNeeded(saveNeededFlag);
        setModelElement(me);

        return jar;
    }

    /*
     * Adds various file flagged by the descriptor to the jar
     * represented by the passed in OutputStream
     */
    private void addSourceFilesToJar(JarOutputStream jos,
                                    ArrayList<String> addedFileList) 
        throws SDKGeneratorException {

        // Order matters because putSourceFileInJar skips any jar path already added. The i18n
        // files go in first, then the editor, the help file and the supporting files, and getJar
        // adds the component XML last. Each i18n file is rewritten to a temp file before it is
        // copied.
        HashMap i18nFiles = descriptor.getI18nFiles();
        Set keys = i18nFiles.keySet();
        Iterator iter = keys.iterator();

        while (iter.hasNext()) {
            String key = (String) iter.next();
            SourceFile sf = (SourceFile) i18nFiles.get(key);
            writeI18nFile(key, sf);
            putSourceFileInJar(sf, jos, addedFileList);
        }

        // write the editor file
        SourceFile editor = descriptor.getEditorClass();
        putSourceFileInJar(editor, jos, addedFileList);

        // write the help file
        SourceFile help = descriptor.getHelpFile();
        boolean add = true;

        if (help != null) {
            HashMap atts = help.getAttributes();
            if (atts != null && atts.containsKey("type")) {
                String type = (String) atts.get("type");

                // This help type is not packaged, matching validateHelp, which skips it too.
                if (type.equalsIgnoreCase("htmlElranex"))
                        add = false;
            }

            if (add)
                putSourceFileInJar(help, jos, addedFileList);
        }

        // add the other supporting files
        List<SourceFile> files = descriptor.getSupportingFileList();

        if (files != null) {
            for (SourceFile file : files) {
                putSourceFileInJar(file, jos, addedFileList);
            }
        }
    }

    /**
     * Writes the I18N file string data to disc.  If the file already
     * exists, its leading comment lines are kept as a header
     * @param localPath the locale key of the I18N file
     */
    private void writeI18nFile(String localPath,
                                            SourceFile sf)
        throws SDKGeneratorException {
        BufferedWriter writer = null;
        try {
            File existingFile = new File(sf.getLocalPath());
            // The rewritten file goes to a new temp file named after the locale key, for example
            // "i18n_de". The source's local path is then moved to it, so the next save takes its
            // header from that temp file.
            File outFile = IOUtil.createUniqueLocalTempFile(
                    "i18n_" + localPath, "properties");
            writer = new BufferedWriter(new
                    OutputStreamWriter(new FileOutputStream(outFile)));

            try {
                // write out header from existing file
                if (existingFile.exists()) {
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(new FileInputStream(
                                    existingFile)));

                    String line = reader.readLine();

                    // Only the leading run of lines starting with "#" is kept as a header, and the
                    // first other line, including a blank one, ends it. Any failure reading the
                    // old file is ignored, leaving the header partial or empty.
                    while (line != null && line.startsWith("#")) {
                        writer.write(line + "\n");
                        line = reader.readLine();
                    }

                    reader.close();
                }
            } catch (Exception e) {
                // not concerned about this exception
            }

            // write out the string data
            HashMap translations = descriptor.getI18NTranslations(localPath);

            // Keys are sorted so the properties file is written in the same order on every save.
            ArrayList<String> list = new ArrayList<String>(translations.keySet());
            Collections.sort(list);

            Iterator<String> iter = list.iterator();

            while (iter.hasNext()) {
                String key = iter.next();
                String val = (String) translations.get(key);

                // have to have single space in the properties file
                // cannot have just a blank string
                if (val.length() == 0)
                    val = " ";

                writer.write(key + "=" + val + "\n");
            }

            writer.close();

            // point the local path to this updated file
            sf.setLocalPath(outFile.getAbsolutePath(), false);

        } catch (Exception e) {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ioe) {
                }
            }
            throw new SDKGeneratorException(e, new IString(CLASS,
                            91234,"Error writing I18N file for {0}", localPath));
        }
    }

    /**
     * @see SDKController#getXml()
     */
    public Document getXml() throws SDKGeneratorException {
        SDKDescription descriptor = getDescriptor();
        Document doc = new DocumentImpl();

        Element root = doc.createElement("MetaModel");

        XMLHelper.addAttribute(doc, root, "name",
                Util.toStr(descriptor.getName()));
        XMLHelper.addAttribute(doc, root, "version",
                Util.toStr(descriptor.getVersion()));
        XMLHelper.addAttribute(doc, root, "supername",
                Util.toStr(descriptor.getSuperName()));
        XMLHelper.addAttribute(doc, root, "superversion",
                Util.toStr(descriptor.getSuperVersion()));

        doc.appendChild(root);

        // here we add the required system release requirement and the LibraryReferences if we have them

        String sysRel = descriptor.getSystemReleaseXml();
        boolean displaySysRel = sysRel != null && sysRel.length() > 0;

        List<MMReference> references = descriptor.getLibraryRefList();
        boolean references_exist = references != null && references.size() > 0;

        // Requires is written only when there is a system release or at least one library
        // reference.
        if (displaySysRel || references_exist) {

            Node mainNode = addNode(doc, root, "Requires",
                    (String)null);

            if (displaySysRel) {
                addNode(doc, mainNode, "SystemRelease",
                    Util.toStr(sysRel));
            }

            if (references_exist) {
                Node refNode;
                Attr attr;

                for (MMReference ref : references) {
                    refNode = doc.createElement("Reference");
                    mainNode.appendChild(refNode);

                    NamedNodeMap attrs = refNode.getAttributes();
                    attr = doc.createAttribute("name");
                    attr.setValue(ref.getPubName());
                    attrs.setNamedItem(attr);
                    attr = doc.createAttribute("version");
                    attr.setValue(ref.getRefVersion().toString());
                    attrs.setNamedItem(attr);
                    attr = doc.createAttribute("type");
                    attr.setValue(LibraryUtil.typeToName(ref.getLibraryType()));
                    attrs.setNamedItem(attr);
                    String tstr = ref.getFileName();
                    if (tstr != null && tstr.length() > 0) {
                        attr = doc.createAttribute("filename");
                        attr.setValue(tstr);
                        attrs.setNamedItem(attr);
                    }
                    tstr = ref.getLibName();
                    if (tstr != null && tstr.length() > 0) {
                        attr = doc.createAttribute("libname");
                        attr.setValue(tstr);
                        attrs.setNamedItem(attr);
                    }
                    tstr = ref.getId();
                    if (tstr != null && tstr.length() > 0) {
                        attr = doc.createAttribute("id");
                        attr.setValue(tstr);
                        attrs.setNamedItem(attr);
                    }

                    tstr = ref.getPlatforms();
                    if (tstr != null && tstr.length() > 0) {
                        attr = doc.createAttribute("platforms");
                        attr.setValue(tstr);
                        attrs.setNamedItem(attr);
                    }

                    // The attribute is written only when true; nothing is written otherwise.
                    if (ref.isSharedLoader()) {
                        attr = doc.createAttribute("sharedloader");
                        attr.setValue("true") ;
                        attrs.setNamedItem( attr );
                    }

                }
            }
        }

        addNode(doc, root, "DisplayName",
                Util.toStr(descriptor.getDisplayName()));
        addNode(doc, root, "Description",
                Util.toStr(descriptor.getDescription()));
        addNode(doc, root, "LongDescription",
                Util.toStr(descriptor.getLongDescription()));

        String featureName = descriptor.getFeatureName();

        if (featureName != null && featureName.length() > 0)
            addNode(doc, root, "Feature",
                    featureName);

        // The I18N element is written only when i18n files exist, and adjustJarPathOnI18n may
        // rewrite their jar paths as a side effect.
        boolean i18nFiles = descriptor.getI18nFiles().size() > 0;

        if (i18nFiles)
            addNode(doc, root, "I18N",
                    adjustJarPathOnI18n(
                            descriptor.getI18nBaseFileName(),
                            descriptor.getName()));

        // add a Node to the doc for the editor class
        addNode(doc, root, "Editor", descriptor.getEditorClass());

        // add a node for the user help file
        addNode(doc, root, "UserHelp", descriptor.getHelpFile());

        return doc;
    }

    /*
     * Adds the Files in lists to the specified jar
     */
    protected void putFilesInJar(JarOutputStream jos,
                                  ArrayList<String> addedFiles) 
        throws SDKGeneratorException { 
        addSourceFilesToJar(jos, addedFiles);
    }

    /*
     * Adds the specified file to the jar.
     */
    protected void putSourceFileInJar(SourceFile source, JarOutputStream jos,
                                      ArrayList<String> addedFiles) 
        throws SDKGeneratorException {
        if (source != null) {
            String jarPath = source.getJarPath();
            String localPath = source.getLocalPath();

            // only put the file in the jar if we haven't added it yet
            // this could occur in the editor case if the user defines
            // that the editor class equals the controller class.

            if (addedFiles.contains(jarPath))
                return;

            if (jarPath != null && localPath != null) {
                // add the entry for the main jar file
                ZipEntry je = new ZipEntry(jarPath);
                try {
                    jos.putNextEntry(je);

                    FileInputStream fis = new FileInputStream(localPath);
                    StreamUtils.streamCopy(fis, jos);
                    jos.closeEntry();
                    fis.close();

                } catch (FileNotFoundException e) {
                    throw new SDKGeneratorException(e, new IString(CLASS,70479,"File not found while adding source file to jar."));
                } catch (IOException e) {
                    throw new SDKGeneratorException(e, new IString(CLASS,81399,"Error while adding source file to jar."));
                }
            }

            // Every attempted jar path is recorded, even when nothing was written because a path
            // was null, so a later source with the same jar path returns early above. Zip entry
            // names must be unique, since ZipOutputStream.putNextEntry throws ZipException on a
            // duplicate. The first source to claim a path therefore wins.
            addedFiles.add(jarPath);
        }
    }

    /*
     * Creates a File containing the manifest data
     */
    private File getManifest(String xmlName) throws IOException {
        File manifest = null;
        // create the manifest
        String manifestText = "Manifest-Version: 1.0\n" +
                "Name: " + xmlName + "\n" +
                "Generator: Elranex Fiper Generator\n" +
                "Created-By: Elranex Software Inc.\n" +
                "Meta-Model: true\n";

        // write the manifest to the temp directory
        manifest = new File(JarManager.TEMP_FILES_DIR, "MANIFEST.MF");
        // This is always the same MANIFEST.MF in TEMP_FILES_DIR, overwritten on every save. Its
        // Name header carries the XML's jar path.
        IOUtil.mkdirs(manifest.getParentFile());
        manifest.createNewFile();
        FileOutputStream mos = new FileOutputStream(manifest);
        mos.write(manifestText.getBytes());
        mos.close();

        return manifest;
    }

    /**
     * Adds a node to the Document
     * @param doc
     * @param parentNode
     * @param nodeTag
     * @return the added Node
     */
    protected Node addNode(Document doc, Node parentNode, String nodeTag,
                           String content) {
        Node node = doc.createElement(nodeTag);

        // add the contents to the node if there are any
        if (content != null)
            node.appendChild(doc.createTextNode(content));

        parentNode.appendChild(node);
        return node;
    }

    /**
     * Adds a node to the Document
     * @param doc
     * @param parentNode
     * @param nodeTag
     * @return the added Node, or null if the source has no jar path
     */
    protected Node addNode(Document doc, Node parentNode, String nodeTag,
                           SourceFile source) {
        Node node = null;

        // With no source or no jar path nothing is appended and null is returned, so the Editor or
        // UserHelp element is left out of the XML.
        if (source != null && source.getJarPath() != null) {
            node = doc.createElement(nodeTag);

            // write the jar path to the xml
            String jarPath = source.getJarPath();

            if (jarPath != null) {
                // Reverses the class-name mapping, so "a/b/Ed.class" is written as "a.b.Ed". Paths
                // without ".class", such as a help file, are written unchanged.
                int index = jarPath.indexOf(".class");

                if (index > -1)
                    jarPath = jarPath.substring(0, index).replace('/', '.');

                node.appendChild(doc.createTextNode(jarPath));
            }

            // treat all of the non-required attributes as xml attributes
            HashMap atts = source.getAttributes();

            if (atts != null) {
                Set keys = atts.keySet();

                Iterator iter = keys.iterator();
                while (iter.hasNext()) {
                    String key = (String) iter.next();
                    String val = (String) atts.get(key);

                    if (val != null) {
                        Attr attr = doc.createAttribute(key);
                        attr.setValue(val);
                        node.getAttributes().setNamedItem(attr);
                    }
                }
            }

            parentNode.appendChild(node);
        }
        return node;
    }

    /**
     * Creates Nodes in for the passed in variables in the Document. The
     * Nodes are added to the passed in parent Node
     * @param doc
     * @param parentNode
     * @param vars
     */
    protected void createVariableNodes(Document doc, Node parentNode,
                                       List<DtVariable> vars)
        throws DtModelException, VariableException {

        if (vars != null) {
            List<Node> varNodes = DtUtils.variablesToXml(vars, doc);

            if (varNodes != null) {
                for (Node node : varNodes) {
                    if (node != null) {

                        adjustVariableNode(doc, node);
                        parentNode.appendChild(node);
                    }
                }
            }
        }
    }

    /*
     * Updates the passed in variable Node.  If a Node has IDs they
     * are replaced by the tag attribute
     */
    private void adjustVariableNode(Document doc, Node node) {
        // Non-element nodes have no attributes and are left unchanged.
        NamedNodeMap attrs = node.getAttributes();

        if (attrs == null)
            return;

        // The name attribute is the fallback tag. When an id is present, the text after its last
        // colon is used instead, so id "p:q:Var1" gives tag "Var1". Recursion descends only into
        // child elements named "Variable".
        Node nameNode = attrs.getNamedItem("name");
        String newName = nameNode.getNodeValue();

        Node idNode = attrs.getNamedItem("id");

        if (idNode != null) {
            //Use the ID to create the tag attribute
            String id = idNode.getNodeValue();

            if (id != null) {
                int index = id.lastIndexOf(':');

                if (index >= 0) {
                    newName = id.substring(index + 1);
                }
            }
        }

        // remove the id attribute
        attrs.removeNamedItem("id");

        // remove the parentId if necessary
        Node parentId = attrs.getNamedItem("parentId");

        if (parentId != null) {
            attrs.removeNamedItem("parentId");
        }

        // add the tag attribute
        XMLHelper.addAttribute(doc, node, "tag", newName);

        // recursively handle the children
        NodeList children = node.getChildNodes();

        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);

            if (child.getNodeName().equals("Variable")) {
                adjustVariableNode(doc, child);
            }
        }
    }
    
    public List<SDKError> validateModel() {
        return new ArrayList<SDKError>();
    }
    
    private String adjustJarPathOnI18n(String baseName, String componentName)
    {
        // A base name that already contains a dot is returned as is, and the i18n jar paths are
        // left untouched.
        if (baseName!=null && baseName.lastIndexOf(".")>-1)
            return baseName;
        
        // Otherwise every i18n file is moved under the component's path. For example, component
        // "a.B" and jar path "x/res_de.properties" give "a/b/resources/res_de.properties", and the
        // returned base is "a/b/resources/i18n".
        String jarPathBase = componentName.replace(  '.', '/').toLowerCase();
        jarPathBase = jarPathBase + "/resources";
        
        SDKDescription descriptor = getDescriptor();
        
        Collection<SourceFile> files = descriptor.getI18nFiles().values();
        for (SourceFile next : files) {
            String localPath = next.getJarPath();
            File tmp = new File(localPath);
            next.setJarPath(jarPathBase+"/"+tmp.getName());
        }
        return jarPathBase+"/i18n";
    }
}
