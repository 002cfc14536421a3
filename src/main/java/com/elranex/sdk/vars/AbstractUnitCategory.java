package com.elranex.sdk.vars;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.unit.UnitMgr;
import com.elranex.sdk.version.Version;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *    This is the base implementation of the UnitCategory interface.  This class is provided
 * as a convenience.  It is not required that clients use this class.  Clients are allowed
 * to create their own implementation of the UnitCategory class.
 */
public abstract class AbstractUnitCategory extends AbstractUnit implements UnitCategory
{
  /**
   * Class key passed to IString so the localized messages below are looked up for this class.
   */
  private static final transient Class CLASS = AbstractUnitCategory.class;


  /**
   *    Name of the MetaModel Param which identifies the base unit of this category.
   */
  public static final String BASEUNIT_PARAM_NAME = "base";


  /**
   *    Holds the baseline revision for which this unit category was written.
   */
  protected Version unitWritten = null;


  /**
   *    Holds the base unit for this category, once the getBaseUnit() method has been called.
   */
  private UnitProper base = null;


  /**
   *    {@inheritDoc}
   */
  public UnitProper getBaseUnit()
      throws UnitException
  {
    // The base unit is resolved once and then cached. A failed lookup leaves base null, so the
    // next call tries again instead of caching the error.
    if (base == null)
    {
      try
      {
        // The "base" property must be a ScalarVariable whose string value names a registered unit.
        // A missing property, a wrong type or an unknown name all end in the catch below.
        String baseTypeName = ((ScalarVariable)metaModel.getProperty(BASEUNIT_PARAM_NAME)).getValueObj().getAsString();
        // If the named unit is not a UnitProper, the cast fails here and is reported as a
        // UnitException like any other lookup error.
        base = (UnitProper)UnitMgr.instance().getUnit(baseTypeName);
      }
      catch (Exception ex)
      {
        throw new UnitException(ex, new IString(CLASS,
                                                819, "Unable to retrieve base unit of this category, {0}",
                                                getTypeName()));
      }
    }

    return base;
  }


  /**
   *    {@inheritDoc}
   */
  public List<UnitProper> getMemberUnits()
      throws UnitException
  {
    // A new list is built on every call by scanning the whole unit list, so the cost grows with
    // the number of registered units.
    List unitCollection = new ArrayList();
    try
    {
      for (Iterator iter = MetaModelManager.instance().getUnitList().iterator(); iter.hasNext(); )
      {
        MetaModel currentMM = (MetaModel)iter.next();
        // Type matching also accepts units whose metamodel derives from this category's metamodel.
        if (currentMM.isOfType(metaModel))
        {
          Unit unit = UnitMgr.instance().getUnit(currentMM);
          // Only units that UnitMgr reports as proper are collected; all others are skipped.
          if (UnitMgr.instance().isUnitProper(unit))
          {
            unitCollection.add((UnitProper)unit);
          }
        }
      }
    }
    catch (MetaModelException ex)
    {
      // Only MetaModelException is wrapped; runtime exceptions from the scan propagate unchanged.
      throw new UnitException(ex, new IString(CLASS,
                                              43875, "Failed get the master list of units"));
    }
    return unitCollection;
  }


  /**
   *    {@inheritDoc}
   */
  public boolean contains(Unit unit)
      throws UnitException
  {
    try
    {
      // Membership is decided by metamodel type alone, with no proper-unit check. A null unit
      // throws NullPointerException.
      return (unit.getMetaModel().isOfType(this.metaModel));
    }
    catch (MetaModelException ex)
    {
      throw new UnitException(ex, new IString(CLASS,
                                              79685, "Unable to determine if the unit, {0}, is of this category, {1}",
                                              unit.getTypeName(), getTypeName()));
    }
  }


  /**
     * Returns a numeric function value for UnitCategory
     */
    public int getFunction()
    {
        // 0 marks a category; AbstractUnitProper returns 1.
        return 0;
    }
}
