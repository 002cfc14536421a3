package com.elranex.sdk.vars;

import com.elranex.common.i18n.IString;

/**
 *    This is the base implementation of the UnitProper interface.  This class is provided
 * as a convenience.  It is not required that clients use this class.  Clients are allowed
 * to create their own implementation of the UnitProper class.
 */
public abstract class AbstractUnitProper extends AbstractUnit implements UnitProper
{
  private static final transient Class CLASS = AbstractUnitProper.class;


  /**
   *    Name of the MetaModel Param which identifies the legacy abbreviation of this unit.
   **/
  public static final String LEGACY_ABBREVIATION_PARAM_NAME = "abbreviation";

  /**
   *    Name of the MetaModel Param which identifies the abbreviation of this unit.
   */
  public static final String SYMBOL_PARAM_NAME = "symbol";

  /**
   * Name of the MetaModel Param whick indicates special characteristics of unit
   */
  public static final String UNIT_TAGS_PARAM_NAME = "tags";


  /**
   *    Holds the validated symbol this unit, once the getSymbol() method has been called.
   */
  private String symbol = null;
  
  /**
   * Holds validated unit tags this unit
   */
  private String [] unitTags = null;

  /**
   *    {@inheritDoc}
   */
  public String getAbbreviation()
      throws UnitException
  {
    return getSymbol();
  }


  /**
   *    {@inheritDoc}
   */
  public String getSymbol()
      throws UnitException
  {
    // The symbol is cached after the first successful lookup. A failure leaves it null, so the
    // lookup is retried.
    if (symbol == null)
    {
      try
      {
        String unitAbbrev = null;
        
        // some models have the legacy abbreviation property instead of symbol
        if ( metaModel.hasProperty(SYMBOL_PARAM_NAME) )
        { //prefer symbol
          unitAbbrev = ((ScalarVariable)metaModel.getProperty(SYMBOL_PARAM_NAME)).getValueObj().getAsString();
        }
        else
        { //fallback to legacy abbreviation property name
          unitAbbrev = ((ScalarVariable)metaModel.getProperty(LEGACY_ABBREVIATION_PARAM_NAME)).getValueObj().getAsString();
        }
        
        symbol = unitAbbrev;
        // The marker may appear anywhere in the string. Every "i18n:" is removed and the rest is
        // used as the bundle key, so "i18n:unit.m" looks up "unit.m". The cached symbol is the
        // localized text.
        if(symbol.contains("i18n:")){
          String sKey = symbol.replaceAll("i18n:", "");
          symbol = metaModel.getResourceBundle().getString(sKey);
        }
      }
      catch (Exception ex)
      {
        symbol = null;
        throw new UnitException(ex, new IString(CLASS,
                                                11933, "Unable to retrieve the abbreviation of this unit, {0}",
                                                getTypeName()));
      }
    }

    return symbol;
  }
  
  
  /**
   * 
   * {@inheritDoc}
   */
  public String [] getTags() throws UnitException
  {
    // The cached array itself is returned, so changes a caller makes to it are seen by every later
    // call.
    if (unitTags == null)
    {
      try
      {
        String tags = ((ScalarVariable)metaModel.getProperty(UNIT_TAGS_PARAM_NAME)).getValueObj().getAsString();
        if (tags.contains("i18n:")) {
          tags = tags.replaceAll("i18n:", "");
          tags = metaModel.getResourceBundle().getString(tags);
        }
        // split drops trailing empty strings, so "a, b ,c," yields {"a","b","c"}. An empty value
        // yields one empty tag.
        unitTags = tags.split(",");
        for (int ndx=0; ndx<unitTags.length; ++ndx)
        {
          unitTags[ndx] = unitTags[ndx].trim();
        }
      }
      catch (Throwable ex)
      {
        throw new UnitException(ex , new IString(CLASS, 99984, "Unable to get the system from the unit's metamodel"));
      }
    }
    return unitTags;
  }

  
  /**
     * Returns a numeric function value for UnitProper
     */
    public int getFunction()
    {
        // 1 marks a proper unit; AbstractUnitCategory returns 0.
        return 1;
    }

}
