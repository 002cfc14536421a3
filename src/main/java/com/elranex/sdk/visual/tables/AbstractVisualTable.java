package com.elranex.sdk.visual.tables;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.AbstractVisual;
import com.elranex.sdk.visual.VisualException;

/**
 * Abstract implementation of Visual Table.
 *
 */
public abstract class AbstractVisualTable extends AbstractVisual
{

   private static final transient Class CLASS = AbstractVisualTable.class;

   /**
    * Constructor for AbstractVisual.
    * @param   comp   component this visual refers to
    * @throws VisualException
    */
   public AbstractVisualTable(DtComponent comp)  throws VisualException
   {
      // The general table name is resolved from resources at construction. Subclasses that need
      // another name use the protected constructor.
      super(comp,
         ResMgr.getMessage(CLASS, 87448, "Table"));
   }

   /**
    * This constructor, which is invoked only by subclasses, allows
    * for visual types to be assigned names specific to the visual,
    * instead of the general table name that we would assign.
    *
    * If you invoke this constructor, make sure you override the
    * createVisualUI and createVisualOptions methods to create the
    * UI and Options that match your new type.
    *
    * @param   comp   component this visual refers to
    * @param   vizTypeName The name that the viz type should be as
    * defined by resources in the res mgr.
    * @throws VisualException
    */
   protected AbstractVisualTable(DtComponent comp, String vizTypeName )
      throws VisualException
   {
      super(comp, vizTypeName);
   }

   @Override
   public Object clone()
   {
      // This only narrows the declared type; the cast fails only if super.clone returns something
      // that is not an AbstractVisualTable.
      return (AbstractVisualTable)super.clone();
   }
}
