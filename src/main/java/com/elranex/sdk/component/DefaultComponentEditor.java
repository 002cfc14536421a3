package com.elranex.sdk.component;

import com.elranex.common.i18n.IString;
import com.elranex.desktop.sdk.AbstractDesktopEditor;
import com.elranex.desktop.sdk.gui.VariableBean;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.gui.ProgressRange;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.resmgr.ResMgr;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;

/**
 * User interface for viewing and editing values of Component parameters for a
 * model.
 */
public class DefaultComponentEditor extends AbstractDesktopEditor {
   private static final transient Class CLASS = DefaultComponentEditor.class;

   private GridBagLayout gridBagLayout1 = new GridBagLayout();

   private DtComponent dtComponent = null;

   private VariableBean propertiesTable = new VariableBean();
   private VariableBean parametersTable = new VariableBean();

   private JLabel lblMessage = new JLabel();

   /**
    * Default public constructor.
    */
   public DefaultComponentEditor() {
      // GUI errors are logged, not thrown, so construction always completes.
      try {
         createGUI();
      } catch (Exception e) {
         SysLog.log(Log.ERROR, e, new IString(CLASS, 46677, "Error creating Component Editor"));
      }
   }


   /**
    * Build the GUI components of this editor.
    */
   private void createGUI() throws Exception {
      this.setLayout(new BorderLayout());

      lblMessage.setText(ResMgr.getMessage(CLASS, 54045,
            "Edit the property values to configure this Component:"));
      this.add(lblMessage, BorderLayout.NORTH);
      this.add(propertiesTable, BorderLayout.CENTER);
   }
   
   public void initEditor(DtComponent dtComponent, ProgressRange progress) throws SDKException {
      this.dtComponent = dtComponent;

      try {
         // to be compatible with the old component properties, the component properties will be
         // retrieved by its tag and will be filtered based on its metamodel.
         List propListClient = dtComponent.getPropertyList();
         List propListServer = this.dtComponent.getMetaModel().getPropertyList(2);
         // Keeps component properties whose name appears in the metamodel list, in the component's
         // order. For example, component a, b, c and metamodel b, c, d show b and c.
         List propNamesServer = new Vector(0,1);
         int i = 0;
         for (i=0; i<propListServer.size(); i++) {
            propNamesServer.add(((DtVariable)propListServer.get(i)).getName());
         }
         List propListClientOld = new Vector(0,1);
         for (i=0; i<propListClient.size(); i++) {
            if (propNamesServer.contains(((DtVariable)propListClient.get(i)).getName())) {
               propListClientOld.add(propListClient.get(i));
            }
         }
         propertiesTable.setVariableList(propListClientOld);

         List params = dtComponent.getParameterList();

         parametersTable.setVariableList(params);
      } catch (Throwable t) {
         // Any Throwable, including errors, is wrapped in SDKException.
         throw new SDKException(t, new IString(CLASS, 11395, "Error initializing component editor."));
      }
   }


   /**
    * Called when Apply is clicked. Changes are applied on the fly, so this only logs.
    */
   public void apply() throws SDKException {
      // dtComponent is set only by initEditor. Before that, getName throws NullPointerException,
      // which is wrapped in SDKException.
      try {
         SysLog.log(Log.INFO, new IString(CLASS, 24065,
               "Apply was clicked: Component = {0}", dtComponent.getName()));
         // do nothing. Everything happens on the fly.
      } catch (Exception e) {
         throw new SDKException(e, "Failed to apply changes.");
      }
   }


   /**
    * Called when Cancel is clicked. This only logs.
    */
   public void cancel() throws SDKException {
      // Same as apply: initEditor must have run, or the NullPointerException is wrapped.
      try {
         SysLog.log(Log.INFO, new IString(CLASS, 55577,
               "Cancel was clicked: Component = {0}", dtComponent.getName()));
         // do nothing.
      } catch (Exception e) {
         throw new SDKException(e, new IString(CLASS, 63784, "Failed to cancel changes."));
      }
   }


   /**
    * editor is opening
    */
   public void open() throws SDKException {
      // Requires initEditor first, like apply and cancel.
      try {
         SysLog.log(Log.INFO, new IString(CLASS, 19374,
               "Editor is about to open: Component = {0}", dtComponent.getName()));
         // do nothing.
      } catch (Exception e) {
         throw new SDKException(e, new IString(CLASS, 63569, "Failed to open the edior."));
      }
   }

   /**
    * Get the metamodel used to determine which properties are displayed in the editor.
    * @return the metamodel
    */
   public MetaModel getMetaModel() throws MetaModelException {
      return metaModel;
   }

   /**
    * Set the metamodel to use in the editor.
    * @param mm the metamodel; its name is used as the view options preference key
    *           of the parameters table
    */
   public void setMetaModel(MetaModel mm) throws MetaModelException {
      // Stored even when null. Only a non-null metamodel updates the parameters table preference
      // key.
      this.metaModel = mm;
      
      if (mm == null) return;
      
      String mmName = mm.getName();
      parametersTable.setViewOptionsPreferenceKey(mmName);
   }
}
