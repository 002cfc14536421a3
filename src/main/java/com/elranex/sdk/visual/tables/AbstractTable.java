package com.elranex.sdk.visual.tables;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.visual.VisualComponent;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.VisualTableFactory;
import com.elranex.sdk.visual.datamodel.TableVisualModel;
import com.elranex.sdk.visual.datamodel.VisualModelFactory;
import com.elranex.sdk.visual.options.TableVisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

/**
 * Abstract implementation of Table.
 *
 */
public abstract class AbstractTable extends AbstractVisualTable
{

   private static final transient Class CLASS = AbstractTable.class;

   /**
    * Constructor for Table processor.
    *
    * @param   comp   component this processor refers to
    * @throws VisualException
    */
   public AbstractTable(DtComponent comp) throws VisualException
   {
      super(comp);
   }

   /**
    * Constructor for Visual Table component, explicitly passing in the
    * name of the visual type.
    *
    * @param   comp   component this processor refers to
    * @param   vizTypeName name of the visual type
    */
   protected AbstractTable( DtComponent comp, String vizTypeName )
      throws VisualException
   {
      super(comp, vizTypeName);
   }

   /**
    * Creates the VisualModel and the VisualComponent attached to that
    * model.
    * @return  The created VisualComponent.
    */
   @Override
   protected VisualComponent createVisualUI() throws VisualException
   {
      // The model is built from the result provider and the visual config of this visual before
      // any options are read.
      TableVisualModel tbvm =
         VisualModelFactory.
            createTableModel(
            this.getResultProvider(),
            this.getVisualConfig());

      // The model is registered on this visual before the UI is built, so the visual and the table
      // component refer to the same model object.
      setVisualDataModel(tbvm);
      // The cast throws ClassCastException unless the options object is a TableVisualOptions.
      TableVisualOptions opts =  (TableVisualOptions)this.getVisualOptions();
      return VisualTableFactory.createVisualTable(tbvm, opts);
   }

   /**
    * Create a VisualOptions object suitable for this type of visual.
    *
    * @return The VisualOptions implementation for this type of visual.
    */
   @Override
   protected VisualOptions createVisualOptions() throws VisualException
   {
      // Table options are returned as the general VisualOptions type the base class expects.
      return (VisualOptions)VisualOptionsFactory.createTableOptions();
   }


}
