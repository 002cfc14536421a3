package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

/**
 * Base class for matrix surface graph editors.
 *
 * @see AbstractVisual3DMatrixEditor
 * @see com.elranex.sdk.visual.VisualEditor
 * @see com.elranex.sdk.visual.GraphEditor
 * @see com.elranex.sdk.gui.ComponentEditorWizard
 */
public abstract class AbstractMatrixSurfaceGraphEditor
extends AbstractVisual3DMatrixEditor
{
  /**
   * ResMgr message numbers in this class are looked up under this class key.
   */
  private static final transient Class CLASS = AbstractMatrixSurfaceGraphEditor.class;

  /**
   * Creates a new MatrixSurface graph visual editor with the default
   * wizard page titled 'MatrixSurface'.
   */
  public AbstractMatrixSurfaceGraphEditor()
  {
    // The literal is the default text given with message 41103, and it becomes the wizard page
    // title.
    this(ResMgr.getMessage(CLASS, 41103, "MatrixSurface"));
  }

  /**
   * Creates a new MatrixSurface graph visual editor with the
   * given visualization type name.
   *
   * @param vizTypeName  the title of this MatrixSurface graph
   */
  protected AbstractMatrixSurfaceGraphEditor(String vizTypeName)
  {
    super(vizTypeName);
  }

  /**
   * Returns a default instance of <code>VisualOptions</code> customized
   * for a Matrix Surface Graph.
   *
   * @return the options customized for a Matrix Surface Graph
   * @throws VisualException if the options could not be created
   */
  protected VisualOptions createVisualOptions()
    throws VisualException
  {
    // Overriding this makes the inherited 3D matrix editor start from matrix surface defaults and
    // not from generic ones.
    return VisualOptionsFactory.createMatrixSurfaceOptions();
  }
}
