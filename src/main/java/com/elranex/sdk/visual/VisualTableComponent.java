/*
 * Controls what a visual table shows, with boolean setters for the status, run, row label, full
 * component path and header icon columns. It also exposes an export descriptor and the Swing
 * JComponent that renders the table.
 */
package com.elranex.sdk.visual;

import com.elranex.common.gui.export.ExportDataDescriptor;

import javax.swing.JComponent;

/**
 * Every method except getTableComponent declares VisualException.
 */
public interface VisualTableComponent {
    
    public void setStatusColumnShown( boolean bool ) throws VisualException;
    
    public boolean isStatusColumnShown() throws VisualException;
    
    public void setFullComponentPathShown( boolean bool ) throws VisualException;
    
    public boolean isFullComponentPathShown() throws VisualException;
    
    public void setRunColumnShown ( boolean bool ) throws VisualException;

    public void setRowLabelShown(boolean shown) throws VisualException;
    
    public boolean isRowLabelShown() throws VisualException;
    
    public void setVariableHeaderIconShown(boolean shown) throws VisualException;
    
    public boolean isVariableHeaderIconShown() throws VisualException;
    
    public ExportDataDescriptor getExportDataDescriptor() throws VisualException;
    
    /** Returns the underlying JComponent */
    public JComponent getTableComponent();

}
