package com.elranex.sdk.pse;

import com.elranex.sdk.resmgr.IStringIfc;

import java.util.Comparator;
import java.util.Date;

/**
 * <p>Compares JobLogValues.<p>
 * <HR>
 * 
 */
public class JobLogComparator implements Comparator
{
	/**
	 * Codes run contiguously from 1 to 6. setCompareProperty's range check depends on that, so a
	 * new code must extend PROPERTY_SOURCE's bound.
	 */
	public final static int PROPERTY_SEVERITY          = 1;
	public final static int PROPERTY_LOGGING_TIME      = 2;
	public final static int PROPERTY_MESSAGE           = 3;
	public final static int PROPERTY_WORKITEM_ID       = 4;
	public final static int PROPERTY_COMPONENT_PATH    = 5;
	public final static int PROPERTY_SOURCE            = 6;

	/**
	 * compare multiplies its result by the direction, so only 1 and -1 are meaningful.
	 */
	public final static int DIRECTION_ASCENDING        = 1;
	public final static int DIRECTION_DESCENDING       = -1;

	private int compareProperty = PROPERTY_LOGGING_TIME;
	private int direction       = DIRECTION_ASCENDING;

	public JobLogComparator()
	{
	}

	/**
	 * Returns property to be compared.
	 * 
	 * @return int property to be compared.
	 */
	public int getCompareProperty()
	{
		return compareProperty;
	}

	/**
	 * Sets the property to be compared.  If value is out of range, the property
	 * defaults to <code>PROPERTY_LOGGING_TIME</code>.
	 * 
	 * @param property int integer constant value for the property
	 */
	public void setCompareProperty(int property)
	{
		// For example, 0 or 7 falls back to logging time rather than being rejected.
		if(property < PROPERTY_SEVERITY || property > PROPERTY_SOURCE){
			property = PROPERTY_LOGGING_TIME;
		}
		compareProperty = property;
	}

	/**
	 * 
	 * @return int direction of record sorting
	 */
	public int getDirection()
	{
		return direction;
	}

	/**
	 * Sets direction of record sorting.  Invalid values default to
	 * <code>DIRECTION_ASCENDING</code>.
	 */
	public void setDirection(int newDirection)
	{
		// Any other value, such as 0 or 2, becomes ascending.
		if(newDirection != DIRECTION_ASCENDING && newDirection != DIRECTION_DESCENDING){
			newDirection = DIRECTION_ASCENDING;
		}
		
		direction = newDirection;
	}

	/**
	 * @see java.util.Comparator#compare(Object, Object)
	 */
	public int compare(Object a, Object b)
	{
		int ret = 0;
		JobLogValue valA = null;
		JobLogValue valB = null;

		// Non-JobLogValue arguments, including null, are treated as missing and sort before any
		// log value when ascending.
		if(a instanceof JobLogValue){
			valA = (JobLogValue)a;
		}
		
		if(b instanceof JobLogValue){
			valB = (JobLogValue)b;
		}		
		
		if(valA != null){
			if(valB != null){
				ret = compareUs(valA, valB);
			}
			else{
				ret = 1;
			}
		}
		else{
			if(valB != null){
				ret = -1;
			}
			else{
				ret = 0;
			}
		}

		// Descending negates every result, including where missing values land, so they move to
		// the end.
		return ret * direction;
	}
	
	/**
	 * Compare routine that does all the work.
	 * 
	 * @param valA  JobLogValue to compare
	 * @param valB  JobLogValue to compare against
	 * 
	 * @return int negative if valA is less than, positive if valA is greater than, 0 if equal
	 */
	private int compareUs(JobLogValue valA, JobLogValue valB){
		int i;
		Date dateA;
		Date dateB;
		String strA;
		String strB;

		// In each string and date case, a null value sorts before a non-null one, and two nulls
		// are equal.
		switch(compareProperty){
			case PROPERTY_COMPONENT_PATH:
				strA = valA.getFullCompPathName();
				strB = valB.getFullCompPathName();
				
				if(strA != null){
					if(strB != null){
						i = strA.compareTo(strB);
					}
					else{
						i = 1;
					}
				}
				else{
					if(strB != null){
						i = -1;
					}
					else{
						i = 0;
					}
				}				
				
				// positive if valA after valB -- valB less than
				// valA.  negative if valA before ValB -- valA less than valB
				return i;
			case PROPERTY_LOGGING_TIME:
				dateA = valA.getLoggingTime();
				dateB = valB.getLoggingTime();

				if(dateA != null){
					if(dateB != null){
						i = dateA.compareTo(dateB);
					}
					else{
						i = 1;
					}
				}
				else{
					if(dateB != null){
						i = -1;
					}
					else{
						i = 0;
					}
				}
					
				// positive if valA after valB -- valB less than
				// valA.  negative if valA before valB -- valA less than valB
				return i;
			// Compares the resolved message text, so a null message object and a null text both
			// count as null.
			case PROPERTY_MESSAGE:
				IStringIfc strIfcA = valA.getMsg();
				IStringIfc strIfcB = valB.getMsg();
				
				strA = null;
				strB = null;

				if(strIfcA != null){
					strA = strIfcA.getMessage();
				}
				
				if(strIfcB != null){
					strB = strIfcB.getMessage();
				}
				
				if(strA != null){
					if(strB != null){
						// String.compareTo orders by character code and is case-sensitive, so "Z"
						// sorts before "a".
						i = strA.compareTo(strB);
					}
					else{
						i = 1;
					}
				}
				else{
					if(strB != null){
						i = -1;
					}
					else{
						i = 0;
					}
				}				
				
				// positive if valA after valB -- valB less than
				// valA.  negative if valA before ValB -- valA less than valB
				return i;
			case PROPERTY_SEVERITY:
				// The sign of the difference decides order; for example, 3 - 1 = 2 puts severity 3
				// after 1.
				return valA.getSeverity() - valB.getSeverity();
			case PROPERTY_WORKITEM_ID:
				strA = valA.getWorkItemID();
				strB = valB.getWorkItemID();
				
				if(strA != null){
					if(strB != null){
						i = strA.compareTo(strB);
					}
					else{
						i = 1;
					}
				}
				else{
					if(strB != null){
						i = -1;
					}
					else{
						i = 0;
					}
				}				
				
				// positive if valA after valB -- valB less than
				// valA.  negative if valA before ValB -- valA less than valB
				return i;				
			case PROPERTY_SOURCE:
				strA = valA.getSource();
				strB = valB.getSource();

				if(strA != null){
					if(strB != null){
						i = strA.compareTo(strB);
					}
					else{
						i = 1;
					}
				}
				else{
					if(strB != null){
						i = -1;
					}
					else{
						i = 0;
					}
				}
				
				return i;
			// The setter keeps the property within 1 to 6, so this branch matches
			// PROPERTY_LOGGING_TIME's behaviour.
			default:
                dateA = valA.getLoggingTime();
                dateB = valB.getLoggingTime();

                if(dateA != null){
                     if(dateB != null){
                          i = dateA.compareTo(dateB);
                     }
                     else{
                          i = 1;
                     }
                }
                else{
                     if(dateB != null){
                          i = -1;
                     }
                     else{
                     	  i = 0;
                     }
                }

                // positive if valA after valB -- valB less than
                // valA.  negative if valA before ValB -- valA less than valB
                return i;			
		}
	}
}
