package com.elranex.common;

/**
 * Product information of the installation.
 * <p>
 * The product name comes from the system property
 * fiper.system.productname; without it the name is "elranex".
 */
public class VersionInfo {

    /** The system property naming the product. */
    public static final String PROP_PRODUCT_NAME = "fiper.system.productname";

    private static VersionInfo instance = null;

    private final String productName;

    private VersionInfo() {
        String name = System.getProperty(PROP_PRODUCT_NAME);
        productName = (name == null || name.trim().length() == 0 ? "elranex" : name.trim());
    }

    /**
     * @return the shared instance, created on first use.
     */
    public static synchronized VersionInfo instance() {
        if (instance == null)
            instance = new VersionInfo();
        return instance;
    }

    /**
     * @return the product name shown to the user.
     */
    public String getProductName() {
        return productName;
    }

    /**
     * @return the release of this build, for example "1.0.0".
     */
    public String getVersion() {
        return new BuildInfo().getVersionString();
    }
}
