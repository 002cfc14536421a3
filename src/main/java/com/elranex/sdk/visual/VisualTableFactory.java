package com.elranex.sdk.visual;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.visual.datamodel.TableVisualModel;
import com.elranex.sdk.visual.options.TableVisualOptions;

public class VisualTableFactory {

    private static final transient Class CLASS = VisualTableFactory.class;
    static VisualTableProxy proxy = null;
    static String proxyName = "com.elranex.common.visual.etable.version0.Version0ETableProxyImpl";

    /**
     * The class is used only through its static methods.
     */
    private VisualTableFactory() {
    }

    /**
     * On first use, loads proxyName by reflection and caches the result. The named class needs a
     * public no-argument constructor. Any failure, including a failed cast, is wrapped in
     * VisualException.
     */
    private static VisualTableProxy proxy() throws VisualException {
        synchronized (CLASS) {
            if (proxy == null) {
                try {
                    proxy = (VisualTableProxy) Class.forName(proxyName).newInstance();
                } catch (Exception e) {
                    throw new VisualException(e, new IString(CLASS, 3393,
                            "\tFailed to create instance for ETableProxy for class {0}",
                            proxyName));
                }
            }
            return proxy;
        }
    }

    /**
     * Clearing the cached proxy makes the next call load the new class name.
     */
    public static void setProxy(String pName) {
        synchronized (CLASS) {
            proxyName = pName;
            proxy = null;
        }
    }

    public static String getName() throws VisualException {
        return proxy().getName();
    }
    

    /**
     * Creates a visual table and returns the component to display it.
     * 
     * @param data
     *          The model data to use
     * @param vo
     *          The options specifically for a table
     * @return
     *          The table visual component
     * @throws VisualException
     */
    public static VisualComponent createVisualTable(TableVisualModel data,
            TableVisualOptions vo) throws VisualException {
        return proxy().createVisualTable(data, vo);
    }
}
