package com.elranex.sdk.visual.datamodel;

/**
 * The Class AVSDataBean.
 *
 */
public class AVSDataBean
{
    /** The raw data. */
    private double[][] rawData;

    /** The raw column names. */
    private String[] rawColumnNames;

    /** The grid x. */
    private double[] gridX;

    /** The grid y. */
    private double[] gridY;

    /** The z values. */
    private double[][] zValues;

    /**
     * Instantiates a new aVS data bean.
     */
    public AVSDataBean()
    {
    }

    /**
     * Sets the rawData.
     *
     * @param rawData The rawData to set.
     */
    public void setRawData(double[][] rawData)
    {
        // The array is kept by reference and not copied, so later changes by the caller show up
        // here. Null is stored as is.
        this.rawData = rawData;
    }

    /**
     * Gets the rawData.
     *
     * @return Returns the rawData.
     */
    public double[][] getRawData()
    {
        // Returns the stored array itself, so edits made through it change this bean's data.
        return rawData;
    }

    /**
     * Sets the rawColumnNames.
     *
     * @param rawColumnNames The rawColumnNames to set.
     */
    public void setRawColumnNames(String[] rawColumnNames)
    {
        this.rawColumnNames = rawColumnNames;
    }

    /**
     * Gets the rawColumnNames.
     *
     * @return Returns the rawColumnNames.
     */
    public String[] getRawColumnNames()
    {
        return rawColumnNames;
    }

    /**
     * Sets the gridX.
     *
     * @param gridX The gridX to set.
     */
    public void setGridX(double[] gridX)
    {
        this.gridX = gridX;
    }

    /**
     * Gets the gridX.
     *
     * @return Returns the gridX.
     */
    public double[] getGridX()
    {
        return gridX;
    }

    /**
     * Sets the gridY.
     *
     * @param gridY The gridY to set.
     */
    public void setGridY(double[] gridY)
    {
        this.gridY = gridY;
    }

    /**
     * Gets the gridY.
     *
     * @return Returns the gridY.
     */
    public double[] getGridY()
    {
        return gridY;
    }

    /**
     * Sets the zValues.
     *
     * @param zValues The zValues to set.
     */
    public void setSurfaceZ(double[][] zValues)
    {
        // Stored in the zValues field and read back by getSurfaceZ as the same reference. Its
        // lengths are not compared with gridX or gridY here.
        this.zValues = zValues;
    }

    /**
     * Gets the zValues.
     *
     * @return Returns the zValues.
     */
    public double[][] getSurfaceZ()
    {
        return zValues;
    }

}
