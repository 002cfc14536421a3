package com.elranex.sdk.grid;

/**
 * GridOptionsPanel.java Convenience interface for common behavior between Grid plugins that want to
 * provide controls to manipulate parameters specific to their implementation.
 */
public interface GridOptionsPanel
{
    /**
     * Binds the panel to the plugin whose options it edits. getGridPlugin returns that plugin.
     */
    public void setGridPlugin(GridPlugin gridPlugin);

    public GridPlugin getGridPlugin();

    public boolean apply();

    public void cancel();
}
