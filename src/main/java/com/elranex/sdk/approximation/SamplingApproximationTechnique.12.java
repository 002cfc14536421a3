package com.elranex.sdk.approximation;
import com.elranex.common.gui.ETextArea;
import com.elranex.common.gui.beans.AssocParmTable;
import com.elranex.common.gui.beans.AttributeChangeEvent;
import com.elranex.common.gui.beans.AttributeChangeEventListener;
import com.elranex.common.i18n.IString;
import com.elranex.common.math.NumberRounder;
import com.elranex.frameworks.designdriver.gui.doe.DesignMatrixViewer;
import com.elranex.frameworks.designdriver.gui.doe.FactorsPanel;
import com.elranex.sdk.designdriver.parameters.DesignParameterChangeEvent;
import com.elranex.sdk.designdriver.parameters.DesignParameterChangeListener;
import com.elranex.sdk.designdriver.parameters.Factor;
import com.elranex.sdk.designdriver.plan.DOEPlan;
import com.elranex.sdk.designdriver.plan.PlanChangeEvent;
import com.elranex.sdk.designdriver.plan.PlanChangeListener;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.gui.EWizardException;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.model.AssocParm;
import com.elranex.sdk.model.Attr;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.validation.ValidationResult;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.sdk.vars.VariableUtil;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

public abstract class SamplingApproximationTechnique extends AbstractApproximationTechnique  {
   private static final transient Class CLASS = SamplingApproximationTechnique.class;   // Internationalization


   protected AssocList inputParms = null;
   /**
    * True samples within absolute Lower/Upper bounds, false samples relative to each parameter's
    * baseline. The radio buttons keep it in sync.
    */
   protected boolean randomUseRangeForSampling = true;
   /**
    * Mirrors the baseline checkbox.
    */
   protected boolean updateBaselines = true;
   protected long errorAnalysisMethodOption = 0;


   /**
    * Allows the user to set the attributes for the input parameters.
    */
   public class RandomInputParametersPanel extends AbstractApproxPanel {
      private AssocParmTable inputTable;
      private AssocList inputList = null;

      private java.util.Collection attributesBaseline = null;
      private java.util.Collection attributesRange = null;

      private JCheckBox checkbox = new JCheckBox(ResMgr.getMessage(CLASS, 44168, "Update baseline values to the current parameter values before initialization"));
      private JRadioButton rangeRadio = new JRadioButton(ResMgr.getMessage(CLASS, 20028, "Absolute Values"));
      private JRadioButton baselineRadio = new JRadioButton(ResMgr.getMessage(CLASS, 9315, "Relative to Baseline"));
      private ETextArea text1 = new ETextArea(ResMgr.getMessage(CLASS,98317, "Sampling range will be defined by specifying absolute bounds (Lower/Upper) for each input parameter"));
      private ETextArea text2 = new ETextArea(ResMgr.getMessage(CLASS,7957, "Sampling range will be defined by adding/subtracting a fraction (%) or a fixed value to/from the baseline"));
      private NumberRounder nr = new NumberRounder(3);
      private boolean isNextable = true;
      private boolean isFinishable = false;
      private boolean isValid = true;

      protected RandomInputParametersPanel() {
         text1.setLabelMode();
         text2.setLabelMode();

         inputTable = new AssocParmTable(true /* attribute editing */);
         try {
            inputTable.showSelectionColumn(false);
         } catch (IException e) {
            // ignored
         }
         inputTable.setViewOptionsEnable(false);
         inputTable.addAttributeChangeEventListener(new AttributeChangeEventListener() {
            public ValidationResult attributeValueChanged(AttributeChangeEvent event) {
               changesMade = true;
               try {
                  String attrName = event.getAttr().getName();

                  //                     checking for validity of From/To
                  if (attrName.equals("From") ||
                      attrName.equals("To")) {
                     // From/To pairs return before updateParmRange, because the Range text does
                     // not depend on them.
                     if (event.getAssocParm().getAttr("From").getAsReal() >=
                         event.getAssocParm().getAttr("To").getAsReal()) {
                        // The state event fires only when validity flips, so repeated invalid
                        // edits do not re-notify the wizard.
                        if (isValid) {
                           isValid = false;
                           fireApproxPanelStateChangedEvent(new ApproxPanelStateChangedEvent(RandomInputParametersPanel.this));
                        }
                        return new ValidationResult(
                              3,
                              null,
                              new IString(CLASS, 81771, "\"Lower\" value must be below \"Upper\" value")
                        );
                     } else {
                        if (!isValid) {
                           isValid = true;
                           fireApproxPanelStateChangedEvent(new ApproxPanelStateChangedEvent(RandomInputParametersPanel.this));
                        }
                     }
                     return null;
                  }

                  //                     checking for validity of Lower/Upper
                  if (attrName.equals("Lower")  ||
                      attrName.equals("Upper")) {
                     if (event.getAssocParm().getAttr("Lower").getAsReal() >=
                         event.getAssocParm().getAttr("Upper").getAsReal()) {
                        if (isValid) {
                           isValid = false;
                           fireApproxPanelStateChangedEvent(new ApproxPanelStateChangedEvent(RandomInputParametersPanel.this));
                        }
                        // An invalid Lower/Upper pair returns before updateParmRange, so Range
                        // keeps its last valid text.
                        return new ValidationResult(
                              3,
                              null,
                              new IString(CLASS, 81771, "\"Lower\" value must be below \"Upper\" value")
                        );
                     } else {
                        if (!isValid) {
                           isValid = true;
                           fireApproxPanelStateChangedEvent(new ApproxPanelStateChangedEvent(RandomInputParametersPanel.this));
                        }
                     }
                  }

                  updateParmRange(event.getAssocParm());
               } catch (Exception e) {
                  ExceptionHandler.showSystemError(RandomInputParametersPanel.this, e, new IString(CLASS, 45619, "Failed in attribute validation"));
               }

               return null;
            }
         });

         try {
            attributesBaseline = getAttributes("RandomAttributesBaseline");
            attributesRange = getAttributes("RandomAttributesRange");
         } catch (Exception e) {
            ExceptionHandler.showSystemError(this, e, new IString(CLASS, 114, "Could not get input attributes"));
         }

         ButtonGroup group = new ButtonGroup();
         group.add(baselineRadio);
         group.add(rangeRadio);
         baselineRadio.setFont(text1.getFont());
         rangeRadio.setFont(text1.getFont());

         baselineRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               // updateAttributes reads the radio selection, not randomUseRangeForSampling, so the
               // flag may be set after it.
               updateAttributes();
               randomUseRangeForSampling = false;
               changesMade = true;
            }
         });
         rangeRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               updateAttributes();
               randomUseRangeForSampling = true;
               changesMade = true;
            }
         });
         checkbox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               updateBaselines = checkbox.isSelected();
               changesMade = true;
            }
         });

         inputTable.getTable().getColumnModel().getColumn(0).setPreferredWidth(200);
         inputTable.getTable().getColumnModel().getColumn(0).setMinWidth(100);

         setLayout(new GridBagLayout());
         JPanel radioPanel = new JPanel(new GridBagLayout());
         radioPanel.add(rangeRadio, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
         radioPanel.add(text1, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(4, 10, 0, 0), 0, 0));

         radioPanel.add(baselineRadio, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
         radioPanel.add(text2, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(4, 10, 0, 0), 0, 5));
         add(radioPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
         add(inputTable, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));
      }

      public RandomInputParametersPanel(boolean showLabel) {
         this();
         // If a label has been requested, add it and the asociated table
         if (showLabel) {
            // Drops the radio panel and text so that only a label and the table remain. The label
            // takes row 0 in its place.
            removeAll();
            add(new JLabel(ResMgr.getMessage(CLASS, 58817, "Set bounds of the sampling range for each input parameter:")), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(20, 10, 0, 10), 0, 0));
            add(inputTable, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 0, 10), 0, 0));
         }
      }

      public RandomInputParametersPanel(boolean showLabel, boolean isNextable) {
         this(showLabel);
         this.isNextable = isNextable;
         isFinishable = !isNextable;
      }

      /**
       * Next is blocked while any edited bound pair is invalid.
       */
      public boolean isNextable() {
         return isValid;
      }

      public boolean isFinishable() {
         return false;
      }

      public String getTitle() throws EWizardException {
         return ResMgr.getMessage(CLASS, 90765, "Sampling Range");
      }

      /**
       * Swaps the table's attribute set to match the selected radio button. The baseline checkbox
       * is shown only in relative-to-baseline mode and is removed again in absolute mode.
       */
      private void updateAttributes() {
         try {
            if (rangeRadio.isSelected()) {
               inputTable.setAttributes(attributesRange);
               inputTable.allowAttributeCreation(false);
               remove(checkbox);

            } else {
               inputTable.setAttributes(attributesBaseline);
               inputTable.allowAttributeCreation(false);

               //                  force Range column to not be editable
               inputTable.setColumnEditable(inputTable.getTable().getColumn("Range"), false);
               inputTable.getTable().getColumn("Range").setPreferredWidth(150);
               inputTable.getTable().getColumn("Relation").setPreferredWidth(50);
               // Row 3 places the checkbox below the table in row 2.
               add(checkbox, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 10, 0, 10), 0, 0));
            }
         } catch (Exception e) {
            ExceptionHandler.showSystemError(this, e,new IString(CLASS, 27344, "Failed to set attributes in the table"));
         }
      }

      /**
       * Recomputes the read-only "Range" text from Baseline, Lower, Upper and Relation. All five
       * attributes must already exist on the parameter, so applyAttributes has to run first.
       */
      private void updateParmRange(AssocParm inputParm) throws IException {
         double baseline = inputParm.getAttr("Baseline").getAsReal();
         double lower = inputParm.getAttr("Lower").getAsReal();
         double upper = inputParm.getAttr("Upper").getAsReal();
         String relationType = inputParm.getAttr("Relation").getAsString();
         String range = "";
         // With a zero baseline the Lower/Upper values are shown unchanged as absolute bounds,
         // whatever the relation. Otherwise "%" scales by the baseline: baseline 50, Lower -10,
         // Upper 10 gives "50 ... 55" after Lower becomes 45. Any other relation adds fixed
         // offsets: baseline 50, Lower -5, Upper 5 gives "45 ... 55".
         if (baseline != 0.0) {
            if (relationType.equals("%")) {
               lower = baseline + baseline*lower/100.0;
               upper = baseline + baseline*upper/100.0;
            } else {
               lower = baseline + lower;
               upper = baseline + upper;
            }
         }
         range = nr.format(lower) + " ... " + nr.format(upper);
         inputParm.getAttr("Range").setValue(range);
      }

      /**
       * Adds each baseline-mode and range-mode attribute that is missing or has a different type.
       * Existing attributes of the right type keep their values, so user edits survive repeated
       * updates.
       */
      private void applyAttributes(AssocParm inputParm) throws IException {
         java.util.Collection attributes = new ArrayList(attributesBaseline);
         attributes.addAll(attributesRange);
         if (attributes.size() == 0) {
            return;
         }
         // The baseline is the parameter's current value. Failing that, it is the first entry of
         // the variable's value list, and otherwise 0.
         double baseline = 0;
         if (inputParm.getParameterRef().getValueObj() != null) {
            baseline = inputParm.getParameterRef().getValueObj().getAsReal();
         } else if (inputParm.getParameterRef().getVariable().getValueList().size()>0 ){
            baseline = ((Value)inputParm.getParameterRef().getVariable().getValueList().toArray()[0]).getAsReal();
         }

         for (Iterator iter = attributes.iterator(); iter.hasNext();) {
            try {
               Attr attr = (Attr)iter.next();
               Attr oldAttr = inputParm.getAttr(attr.getName());
               if (oldAttr == null || !oldAttr.getType().equals(attr.getType())) {
                  inputParm.addAttr((Attr)attr.clone());
                  if (attr.getName().equals("Baseline")) {
                     inputParm.getAttr("Baseline").setValue(baseline);

                  } else if (attr.getName().equals("From")) {
                     // The default From/To spread is 10% of the absolute baseline, or 1 when the
                     // baseline is 0. Baseline 20 gives 18..22, baseline -20 gives -22..-18, and
                     // baseline 0 gives -1..1.
                     double value = Math.abs(baseline*0.1);
                     if (value == 0.0) {
                        value = 1.0;
                     }
                     inputParm.getAttr("From").setValue(baseline - value);
                  } else if (attr.getName().equals("To")) {
                     double value = Math.abs(baseline*0.1);
                     if (value == 0.0) {
                        value = 1.0;
                     }
                     inputParm.getAttr("To").setValue(baseline + value);
                  }
               }
            } catch (Exception e) {
               throw new IException(e, new IString(CLASS, 59364, "Could not add attribute"));
            }
         }
      }

      public void update() throws EWizardException {
         try {
            // applyAttributes must run before updateParmRange for every parameter, since the range
            // text reads attributes that it may have to create.
            inputTable.setDesignParameters(inputParms);

            HashSet varList = new HashSet();
            for (Iterator iter = inputParms.iterator(); iter.hasNext();) {
               AssocParm inputParm = (AssocParm)iter.next();
               applyAttributes(inputParm);
               updateParmRange(inputParm);
               // Root variables are collected in a set, so parameters sharing a root variable list
               // it once.
               varList.add(VariableUtil.getRootVariable(inputParm.getParameterRef().getVariable()));
            }
            inputTable.setVariableList(varList);

            inputTable.expandAll();
            checkbox.setSelected(updateBaselines);
            // Setting the radio selection from code does not fire its ActionListener, so
            // updateAttributes is called explicitly afterwards.
            rangeRadio.setSelected(randomUseRangeForSampling);
            baselineRadio.setSelected(!randomUseRangeForSampling);
            updateAttributes();

            // Reset after loading, so that filling the table is not counted as a user change.
            changesMade = false;

         } catch (IException e) {
            throw new EWizardException(e);
         }
      }

      public boolean applyChanges() throws EWizardException {
         // Commits a cell that is still being edited, so the typed value is included before
         // changes are applied.
         if (inputTable.getTable().isEditing()) {
            inputTable.getTable().getCellEditor().stopCellEditing();
         }
         return super.applyChanges();
      }
   }


   /**
    * Allows the user to configure the DOE factor attributes for the input parameters.
    */
   class DoeInputParametersPanel extends AbstractApproxPanel implements DesignParameterChangeListener {
      private JLabel description = new JLabel(ResMgr.getMessage(CLASS,19124,"Configure DOE factor attributes for your selected approximation inputs:"));
      private FactorsPanel factorsPanel;
      private DOEPlan myDoePlan;
      private String myTitle;
      private boolean finishable;


      protected DoeInputParametersPanel(String name, DOEPlan plan, boolean finish) {
         myDoePlan = plan;
         myTitle = name;
         finishable = finish;

         factorsPanel = new FactorsPanel();
         factorsPanel.getFactorsTable().showSelectionColumn(false);
         factorsPanel.getFactorsTable().setShowActionsPanel(false);
         factorsPanel.getFactorsTable().allowAttributeMapping(false);
         description.setHorizontalAlignment(SwingConstants.CENTER);

         setLayout(new GridBagLayout());
         add(description, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(20, 10, 10, 10), 0, 0));
         add(factorsPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));

      }

      public String getTitle() throws EWizardException {
         return myTitle;
      }

      public void designParameterChanged(DesignParameterChangeEvent designparameterchangeevent) {
         changesMade = true;
      }

      public void setDoePlan(DOEPlan plan) {
         myDoePlan = plan;
      }

      public void update() throws EWizardException {
         ArrayList variableList = new ArrayList();
         ArrayList parmList = new ArrayList();
         try {
            factorsPanel.setPlan(myDoePlan);
            for (Iterator iter = inputParms.iterator(); iter.hasNext();) {
               AssocParm inputParm = (AssocParm)iter.next();
               // Variables are de-duplicated while keeping their first-seen order. Every
               // parameter's full path is still listed.
               if (!variableList.contains(inputParm.getParameterRef().getVariable())) {
                  variableList.add(inputParm.getParameterRef().getVariable());
               }
               parmList.add(inputParm.getParameterRef().getFullPathName());
            }
            factorsPanel.getFactorsTable().setVariableList(variableList);
            factorsPanel.getFactorsTable().showNames(parmList);

            // A listener is registered on each factor here and removed in applyChanges. Any edit
            // to a factor then marks the panel as changed.
            for (Iterator iter = myDoePlan.getFactors().iterator(); iter.hasNext();) {
               Factor factor = (Factor)iter.next();
               factor.addDesignParameterChangeListener(this);
            }
            changesMade = false;

         } catch (IException e) {
            throw new EWizardException(e);
         }

      }

      public boolean applyChanges() throws EWizardException {
         // Undoes the per-factor registration made in update.
         for (Iterator iter=myDoePlan.getFactors().iterator(); iter.hasNext();) {
            Factor factor = (Factor)iter.next();
            factor.removeDesignParameterChangeListener(this);
         }
         return super.applyChanges();
      }

      public boolean isNextable() throws EWizardException {
         return true;
      }

      public boolean isFinishable() throws EWizardException {
         return false;
      }
   }



   class DoeMatrixPanel extends AbstractApproxPanel implements PlanChangeListener {
      private DesignMatrixViewer matrixViewer = new DesignMatrixViewer();
      private DOEPlan myDoePlan;
      private String myTitle;
      private boolean finishable;


      protected DoeMatrixPanel(String name, DOEPlan plan, boolean finish) {
         myDoePlan = plan;
         myTitle = name;
         finishable = finish;

         setLayout(new GridBagLayout());

         add(matrixViewer, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
      }

      public String getTitle() throws EWizardException {
         return myTitle;
      }

      public void update() throws EWizardException {
         try {
            // Paired with the removal in applyChanges, so plan changes mark the panel as changed
            // only while it is shown.
            myDoePlan.addPlanChangeListener(this);
            matrixViewer.setPlan(myDoePlan);
            changesMade = false;
         } catch (IException e) {
            throw new EWizardException(e);
         }
      }

      public boolean applyChanges() throws EWizardException {
         myDoePlan.removePlanChangeListener(this);
         return super.applyChanges();
      }

      public boolean isNextable() throws EWizardException {
         return true;
      }

      public boolean isFinishable() throws EWizardException {
         return false;
      }

      public void planChanged(PlanChangeEvent eve) {
         changesMade = true;
      }
   }

   public ApproximationPanel getErrorSamplingOptionsPanel() throws EWizardException {
      // Option 3 returns no panel, so callers must handle null. Option 2 gives cross-validation
      // options, and every other value gives error-sampling options.
      if (errorAnalysisMethodOption == 3L) {
         return null;
      } else if (errorAnalysisMethodOption == 2L) {
         return new CrossValidationOptionsPanel();
      }

      return new ErrorSamplingOptionsPanel();
   }

   public String getDisplayCoeffData(AssocList inputlist, AssocList outputlist,
                                     VariableCollection varcoll) throws SDKException {
      String coeffData = "Sampling data points:";

      try {
         double[] inputdata = restoreSamplingVals("SamplingPoints", "InputValsAsString");
         double[] outputdata = restoreSamplingVals("SamplingPoints", "OutputValsAsString");
         // No stored samples yields an empty string rather than the header alone.
         if (inputdata.length == 0) {
            return "";
         }
         coeffData += "\n\n# ";
         int inputCount = inputlist.size();
         int outputCount = outputlist.size();

         for (Iterator inputIter = inputlist.iterator(); inputIter.hasNext();) {
            coeffData += ((AssocParm)inputIter.next()).getParameterRef().getName() + " ";
         }

         for (Iterator outputIter = outputlist.iterator(); outputIter.hasNext();) {
            coeffData += ((AssocParm)outputIter.next()).getParameterRef().getName() + " ";
         }

         coeffData += "\n";

         // Stored values are flattened row by row, inputCount per sample, and the sample count
         // comes from the input array. With 2 inputs, 1 output and 6 input values there are 3
         // samples, and row i reads inputdata[2i], inputdata[2i+1] and outputdata[i]. The list
         // order must match the order the values were stored in.
         int nSamples = inputdata.length / inputCount;
         for (int i = 0; i < nSamples; i++) {
            coeffData += String.valueOf(i + 1) + ": ";
            for (int j = 0; j < inputCount; j++) {
               coeffData += inputdata[i * inputCount + j] + " ";
            }

            for (int j = 0; j < outputCount; j++) {
               coeffData += outputdata[i * outputCount + j] + " ";
            }

            coeffData += "\n";
         }

         return coeffData;
      } catch (IException e) {
         throw new SDKException(e, new IString(CLASS,69278,"Could not get coeff data from plug-in property"));
      }

   }

}
