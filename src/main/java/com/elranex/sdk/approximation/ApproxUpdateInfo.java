package com.elranex.sdk.approximation;

import com.elranex.sdk.vars.VariableCollection;

/**
 * The ApproxUpdateInfo interface is used to get information about an
 * approximation that has been updated.
 */
public interface ApproxUpdateInfo
{
  /**
   *
   * @return the id of the component that the approximation is attached to.
   */
  public String getComponentId();

  /**
   *
   * @return the id of the approximation
   */
  public String getApproxId();

  /**
   * Get a VariableCollection containing the data for the approximation.
   * The VariableCollection has its kind property set to its (var) element
   * is used to hold each (par) element.  Inside each (par) element is a
   * (dtparamset) element which stores the results for that parameter.
   * a (dtparamset) element contains (dt) elements that store string
   * attributes.  Here is a sample of the information for two parameters:
   * <br>
   * &lt;vars name="Approximation Data" kind="dtparamset">
   * <br>&nbsp;&lt;var name="MM_45" kind="dtparamset">
   * <br>&nbsp;&nbsp;&lt;dt id="81" name="dtparamset"
   * <br>&nbsp;&nbsp;&nbsp;paramName="Resistance"
   * <br>&nbsp;&nbsp;&nbsp;paramInstValue="0.15070483870967742"
   * <br>&nbsp;&nbsp;&nbsp;paramError="0.18911387514945355"
   * <br>&nbsp;&nbsp;&nbsp;paramAcceptableError="0.2"
   * <br>&nbsp;&nbsp;&nbsp;isAccurate="true"
   * <br>&nbsp;&nbsp;&nbsp;category="dependent." /&gt;
   * <br>&nbsp;&lt;/var&gt;
   * <br>&nbsp;&lt;var name="MM_47" kind="dtparamset"&gt;
   * <br>&nbsp;&nbsp;&lt;dt id="15" name="dtparamset"
   * <br>&nbsp;&nbsp;&nbsp;paramName="Voltage"
   * <br>&nbsp;&nbsp;&nbsp;paramInstValue="0.27"
   * <br>&nbsp;&nbsp;&nbsp;paramError="0.18911387514945355"
   * <br>&nbsp;&nbsp;&nbsp;paramAcceptableError="0.2"
   * <br>&nbsp;&nbsp;&nbsp;isAccurate="true"
   * <br>&nbsp;&nbsp;&nbsp;category="independent." /&gt;
   * <br>&nbsp;&lt;/var&gt;
   * <br>&lt;/vars&gt;
   * 
   * @return VariableCollection containing parameter data
   */
  public VariableCollection getApproxData();
}
