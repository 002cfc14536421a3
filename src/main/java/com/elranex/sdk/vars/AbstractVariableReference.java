package com.elranex.sdk.vars;

import java.io.Serializable;
import java.util.Arrays;

/**
   * Defines an implementation-specific reference to a Variable element, identified
   * by its indexes.
   */
  public abstract class AbstractVariableReference implements Serializable
  {
    static final long serialVersionUID = 1L;

    private static final transient Class CLASS = AbstractVariableReference.class;


    /**
     * Constructor, for use by classes which extend this reference.
     *
     * @param indexes Indexes of the referenced element; may be null.
     */
    protected AbstractVariableReference(int[] indexes)
    {
      // init() runs during construction, so an override in a subclass runs before that subclass's
      // own field initializers.
      init(indexes);
    }


    /**
     * Stores a copy of the given indexes, or null if none are given.
     *
     * @param indexes Indexes of the referenced element.
     */
    protected void init(int[] indexes)
    {
      if (indexes != null)
      {
        // The array is copied, so later changes to the caller's array do not alter this reference.
        this.indexes = indexes.clone();
      }
      else
      {
        this.indexes = null;
      }
    }


    /**
     * Allow easy disposal of the class, clears values and releases memory.
     */
    public void dispose()
    {
      this.indexes = null;
    }


    /**
     * Return the indexes associated with this reference.
     *
    * @return Int array of indexes for this variable reference
     */
    public int[] getIndexes()
    {
      // The internal array is returned without a copy; writing to it changes this reference.
      return this.indexes;
    }


    /**
     * Return the indexes encoded as a string, or an empty string if there are none.
     */
    public String getIndexesAsString()
    {
      if (indexes == null)
      {
        // Null indexes, including after dispose(), give an empty string.
        return "";
      }
      return VariableUtil.indexesToString(indexes);
    }


    /******************************************************************************************
     * Attributes
     ******************************************************************************************/


    // Indexes for forming a reference to this variable.
    protected int[] indexes;


    /**
     * Implementation of an object hash key based on an integer array.
     * It facilitates using an int array as the key in a hash table.
     *
     */
    protected static class IndexHashKey
    {
      private int[] indexes;

      /**
       * Constructor for int array object hash key.
       *
       * @param indexes Int array to be used as a key in a hash table.
       */
      public IndexHashKey(int[] indexes)
      {
        // The array is not copied. Changing it after the key is stored in a table changes its hash
        // and breaks lookup.
        this.indexes = indexes;
      }


      /**
       * Implement Object.hashCode() as the sum of the int array entries.
       *
       * @return Hash code of key.
       */
      public int hashCode()
      {
        // The hash is the sum of the entries, with int overflow wrapping. {1,2} and {2,1} both
        // hash to 3, and null and {0} both hash to 0. Arrays that are equal always give equal
        // sums, so this agrees with equals().
        int hash = 0;
        if(indexes != null)
        {
          for (int i = 0; i < indexes.length; i++) {
            hash += indexes[i];
          }
        }
        return hash;
      }


      /**
       * Implement Object.equals() to perform a comparison between to int arrays.
       *
       * @param o Second int array to compare.
       * @return True if int arrays are logical the same, false otherwise.
       */
      public boolean equals(Object o)
      {
        IndexHashKey k2 = (IndexHashKey)o;
        // Arrays.equals treats two null arrays as equal and a null array as different from a
        // non-null one.
        return Arrays.equals(indexes, k2.indexes);
      }

      /**
       * Allow easy disposal of the class, clears values and releases memory.
       */
      public void clear()
      {
        if(indexes != null)
          indexes = null;
      }
    }
  }
