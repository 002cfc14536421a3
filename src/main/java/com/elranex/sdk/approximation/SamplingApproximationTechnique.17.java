package com.elranex.sdk.approximation;

import com.elranex.common.gui.ECheckBox;
import com.elranex.common.gui.ETextArea;
import com.elranex.common.i18n.IString;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.gui.EWizardException;
import com.elranex.sdk.gui.ProgressRange;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.model.DtPlugin;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.sdk.vars.VariableException;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import javax.swing.JPanel;

public abstract class SamplingApproximationTechnique extends AbstractApproximationTechnique {
   private static final transient Class CLASS;
   protected int nPoints = 0;
   protected long randomSeed = 0L;
   protected long crossValSeed = 0L;
   protected String errorDataFileName = "";
   protected int errorDataFileType = 0;
   protected AssocList inputParms = null;
   protected AssocList expandedInputParms = null;
   protected AssocList outputParms = null;
   protected AssocList expandedOutputParms = null;
   protected long errorAnalysisMethodOption = 0L;
   protected long nCrossValidationPoints = 0L;
   protected boolean storeCoeffDataRuntimeOption = false;
   protected String storeCoeffDataFileParmName = "";

   // Converts sampling and error point arrays of older models into their string-based storage.
   public void modelLoaded(ProgressRange range, AssocList inputs, AssocList outputs, DtPlugin model) throws SDKException {
      try {
         // The two property lookups are cast straight to AggregateVariable, so each must resolve
         // to an aggregate. Each old array member is rewritten and then removed, so a later load
         // finds no old member and skips the conversion.
         AggregateVariable samplingPoint = (AggregateVariable)model.getPropertyByTag("SamplingPoints");
         ArrayVariable vals;
         if (samplingPoint.hasMember("InputValues")) {
            vals = samplingPoint.getArrayMember("InputValues");
            // The copy length comes from dimension 1, and values are read by flat index from 0.
            double[] vData = new double[vals.getDimSize1(1)];

            for(int i = 0; i < vData.length; ++i) {
               vData[i] = vals.getValueObj(i).getAsReal();
            }

            // The string form is stored before the old member is removed. If storing throws, the
            // removal is skipped and the old array stays in place.
            this.storeSamplingVals(vData, samplingPoint, "InputValsAsString");
            samplingPoint.removeMember("InputValues");
         }

         if (samplingPoint.hasMember("OutputValues")) {
            vals = samplingPoint.getArrayMember("OutputValues");
            double[] vData = new double[vals.getDimSize1(1)];

            for(int i = 0; i < vData.length; ++i) {
               vData[i] = vals.getValueObj(i).getAsReal();
            }

            this.storeSamplingVals(vData, samplingPoint, "OutputValsAsString");
            samplingPoint.removeMember("OutputValues");
         }

         // Error points carry a third array, ApproxValues, which sampling points do not have.
         AggregateVariable idp = (AggregateVariable)model.getPropertyByTag("ErrorPoints");
         if (idp.hasMember("InputValues")) {
            vals = idp.getArrayMember("InputValues");
            double[] vData = new double[vals.getDimSize1(1)];

            for(int i = 0; i < vData.length; ++i) {
               vData[i] = vals.getValueObj(i).getAsReal();
            }

            this.storeSamplingVals(vData, idp, "InputValsAsString");
            idp.removeMember("InputValues");
         }

         if (idp.hasMember("OutputValues")) {
            vals = idp.getArrayMember("OutputValues");
            double[] vData = new double[vals.getDimSize1(1)];

            for(int i = 0; i < vData.length; ++i) {
               vData[i] = vals.getValueObj(i).getAsReal();
            }

            this.storeSamplingVals(vData, idp, "OutputValsAsString");
            idp.removeMember("OutputValues");
         }

         if (idp.hasMember("ApproxValues")) {
            vals = idp.getArrayMember("ApproxValues");
            double[] vData = new double[vals.getDimSize1(1)];

            for(int i = 0; i < vData.length; ++i) {
               vData[i] = vals.getValueObj(i).getAsReal();
            }

            this.storeSamplingVals(vData, idp, "ApproxValsAsString");
            idp.removeMember("ApproxValues");
         }

      } catch (VariableException e) {
         // Both exception types are wrapped with the same message, so callers cannot tell which
         // step failed.
         throw new SDKException(e, new IString(CLASS, 28981, "Failed to upgrade approximation data into new format"));
      } catch (DtModelException e) {
         throw new SDKException(e, new IString(CLASS, 28981, "Failed to upgrade approximation data into new format"));
      }
   }

   public ApproximationPanel getRuntimeOptionsPanel() throws EWizardException {
      return new RuntimeOptionsPanel();
   }

   public String getErrorAnalysisDatafileName() {
      return this.errorDataFileName;
   }

   public void setErrorAnalysisDatafileName(String errorDataFileName) {
      this.errorDataFileName = errorDataFileName;
   }

   public int getErrorAnalysisType() {
      // The field is a long but is exposed as an int. Values set through the int setter round-trip
      // unchanged, while wider values stored elsewhere are truncated here.
      return (int)this.errorAnalysisMethodOption;
   }

   public void setErrorAnalysisType(int errorAnalysisType) {
      this.errorAnalysisMethodOption = (long)errorAnalysisType;
   }

   public int getErrorAnalysisDataFileStorageType() {
      return this.errorDataFileType;
   }

   public void setErrorAnalysisDataFileStorageType(int fileStorageType) {
      this.errorDataFileType = fileStorageType;
   }

   public int getNumberCrossValidationPoints() {
      // Same narrowing as the error analysis type.
      return (int)this.nCrossValidationPoints;
   }

   public void setNumberCrossValidationPoints(int n) {
      this.nCrossValidationPoints = (long)n;
   }

   public long getCrossValidationRandomSeed() {
      return this.crossValSeed;
   }

   public void setCrossValidationRandomSeed(long seed) {
      this.crossValSeed = seed;
   }

   public int getNumberRandomSamplingPoints() {
      return this.nPoints;
   }

   public void setNumberRandomSamplingPoints(int n) {
      this.nPoints = n;
   }

   public long getRandomSamplingSeed() {
      return this.randomSeed;
   }

   public void setRandomSamplingSeed(long rSeed) {
      this.randomSeed = rSeed;
   }

   public void updateInputOutputLists() throws EWizardException {
      try {
         // The expanded lists are rebuilt only when the selection changed, so otherwise they keep
         // their earlier contents. When it did change, inputParms and outputParms must be
         // non-null.
         if (this.inputOutputSelectionChanged()) {
            this.expandedInputParms = this.inputParms.expandArrays();
            this.expandedOutputParms = this.outputParms.expandArrays();
         }

      } catch (IException e) {
         throw new EWizardException(e);
      }
   }

   public boolean canExportToExcel() {
      return false;
   }

   public VariableCollection getPluginProperties() throws SDKException {
      try {
         // The runtime environment takes precedence over the design-time plugin. With neither set,
         // this returns null.
         if (this.runtimeEnv != null) {
            return this.runtimeEnv.getPropertyVarList();
         } else {
            return this.plugin == null ? null : this.plugin.getPropertyVarCollection();
         }
      } catch (IException e) {
         throw new SDKException(e);
      }
   }

   public Collection<Variable> getFileList(RuntimeEnv re, VariableCollection props) throws SDKException {
      // The list may be returned empty when neither condition below adds a file.
      ArrayList files = new ArrayList();

      try {
         // The coefficient file parameter is added only when the runtime option is true. Its tag
         // is resolved in the run context, not in the properties.
         if (props.getScalar("StoreCoeffDataRuntimeOption").getValueObj().getAsBoolean()) {
            String fParmTag = props.getScalar("StoreCoeffDataFileParmTag").getValueObj().getAsString();
            files.add(re.getContext().getScalarByTag(fParmTag));
         }

         String dataFileParm;
         switch ((int)props.getScalarByTag("Sampling Method").getValueObj().getAsInt()) {
            case 1:
            case 3:
               dataFileParm = props.getScalarByTag("DataFileParmTag").getValueObj().getAsString();
               int selectedOption = (int)props.getScalarByTag("DataFileType").getValueObj().getAsInt();
               // A data file is added only for sampling methods 1 or 3 combined with data file
               // type 2.
               if (selectedOption == 2) {
                  files.add(re.getContext().getScalarByTag(dataFileParm));
               }
               break;
            default:
               break;
         }

         return files;
      } catch (Throwable e) {
         throw new SDKException(e, new IString(CLASS, 97421, "Failed to build approximation file list."));
      }
   }

   public abstract HashMap<String, Object> getTechniqueOptions() throws SDKException;

   public abstract void setTechniqueOptions(HashMap<String, Object> options) throws SDKException;

   static {
      CLASS = SamplingApproximationTechnique.class;
   }

   public class RuntimeOptionsPanel extends AbstractApproximationTechnique.AbstractApproxPanel {
      private ECheckBox chkBoxStoreCoeffDataOption;

      public String getTitle() throws EWizardException {
         return ResMgr.getMessage(SamplingApproximationTechnique.CLASS, 54600, "Runtime Options");
      }

      public RuntimeOptionsPanel() {
         this.setLayout(new GridBagLayout());
         ETextArea surrogateInfo = new ETextArea(ResMgr.getMessage(SamplingApproximationTechnique.CLASS, 8103, "If the approximation is initialized or updated (re-initialized) at run time and the coefficient data is needed for custom postprocessing or for preserving in the database you can use the following option to store coefficient data every time when the approximation is initialized."));
         surrogateInfo.setLabelMode();
         // The parameter name is formatted into the label once, at construction, so a later change
         // to the name is not shown.
         this.chkBoxStoreCoeffDataOption = new ECheckBox(ResMgr.getMessage(SamplingApproximationTechnique.CLASS, 542, "Store coefficient data in file parameter named \"{0}\"", new Object[]{SamplingApproximationTechnique.this.storeCoeffDataFileParmName}));
         // Anchor 12 is NORTHEAST and fill 2 is HORIZONTAL.
         this.add(surrogateInfo, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 12, 2, new Insets(25, 10, 0, 10), 0, 0));
         this.add(this.chkBoxStoreCoeffDataOption, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, 12, 2, new Insets(15, 20, 0, 10), 0, 0));
         // This empty panel takes all the extra space through weights of 1.0, which keeps the two
         // rows above pinned to the top.
         this.add(new JPanel(), new GridBagConstraints(0, 2, 1, 1, 1.0D, 1.0D, 12, 1, new Insets(0, 0, 0, 0), 0, 0));
      }

      /**
       * This is a final page: the wizard can finish here but cannot advance.
       */
      public boolean isNextable() throws EWizardException {
         return false;
      }

      public boolean isFinishable() throws EWizardException {
         return true;
      }

      public void update() throws EWizardException {
         this.chkBoxStoreCoeffDataOption.setSelected(SamplingApproximationTechnique.this.storeCoeffDataRuntimeOption);
      }

      public boolean applyChanges() throws EWizardException {
         // The changesMade flag is set only when the checkbox differs from the stored option, so
         // an untouched page does not mark the model changed. The superclass apply always runs.
         if (this.chkBoxStoreCoeffDataOption.isSelected() != SamplingApproximationTechnique.this.storeCoeffDataRuntimeOption) {
            SamplingApproximationTechnique.this.storeCoeffDataRuntimeOption = this.chkBoxStoreCoeffDataOption.isSelected();
            this.changesMade = true;
         }

         return super.applyChanges();
      }
   }
}
