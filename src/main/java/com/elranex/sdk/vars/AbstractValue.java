package com.elranex.sdk.vars;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.version.Version;

/**
 *    The AbstractValue is the base implementation of the Value interface.  This class is
 * provided as a convenience.  It is not required that clients use this class.  Clients are
 * allowed to create their own implementation of the Value class.
 * @see ScalarVariable
 */
public abstract class AbstractValue implements Value, Cloneable, Comparable
{
  /**
   * listener and metaModel are transient, so a deserialized value starts with no listeners and a
   * null metamodel.
   */
  static final long serialVersionUID = 2L;


  /**
   *    Class used to implement multiple listeners, used by the fireValueChangeEvent().
   */
  private static class ValueChangeListenerMulticaster implements ValueChangeListener
  {
    private ValueChangeListener first;
    private ValueChangeListener second;


    /**
     *    Constructor
     *
     * @param first First ValueChangeListener to regsiter.
     * @param second Second ValueChangeListener to regsiter.
     */
    ValueChangeListenerMulticaster(ValueChangeListener first, ValueChangeListener second)
    {
      this.first = first;
      this.second = second;
    }


    /**
     * Removes a ValueChangeListener.  If the listener supplied as an argument is also installed
     * as a first or second listener, it is removed.
     *
     * @param listener ValueChangeListener to remove.
     */
    protected ValueChangeListener remove(ValueChangeListener listener)
    {
      // When the listener is a direct child, the other child replaces this node, and deeper copies
      // of the same listener are not searched.
      if (listener == first)
      {
        return second;
      }

      if (listener == second)
      {
        return first;
      }

      ValueChangeListener a = removeInternal(first, listener);
      ValueChangeListener b = removeInternal(second, listener);
      // If neither subtree changed, this node is reused. Otherwise addInternal rebuilds it and
      // collapses any null side.
      if ( (a == first) && (b == second) )
      {
        return this;
      }

      return addInternal(a, b);
    }


    /**
    * Value change event that calls the first and second listeners in turn.
    *
     * @param event Event object.
     * @throws VariableException
     */
    public void valueChanged(ValueChangeEvent event)
        throws VariableException
    {
      // If first throws, second is not notified and the exception reaches fireValueChangeEvent's
      // caller.
      first.valueChanged(event);
      second.valueChanged(event);
    }


    /**
     * Adds a ValueChangeListener to existing listeners.
     *
     * @param current Current chain of ValueChangeListeners that will be the first listener
     *        if the new listener is not null.
     * @param listener ValueChangeListener to add to the chain.
     */
    static ValueChangeListener add(ValueChangeListener current, ValueChangeListener listener)
    {
      return addInternal(current, listener);
    }

    /**
     * Removes a ValueChangeListener.
     *
     * @param current Current chain of ValueChangeListeners from which to remove the new listener.
     * @param listener ValueChangeListener to remove from the ViariableChangeListener chain.
     */
    static ValueChangeListener remove(ValueChangeListener current, ValueChangeListener listener)
    {
      return removeInternal(current, listener);
    }

    /**
     * Adds a ValueChangeListener to existing listeners.
     *
     * @param a Current chain of ValueChangeListeners that will be the first listener
     *        if the new listener is not null.
     * @param b ValueChangeListener to add to the chain.
     */
    static ValueChangeListener addInternal(ValueChangeListener a, ValueChangeListener b)
    {
      // A chain with a single listener is that listener itself, not a wrapper node.
      if (a == null)
      {
        return b;
      }
      if (b == null)
      {
        return a;
      }
      return new ValueChangeListenerMulticaster(a, b);
    }


    /**
     * Removes a ValueChangeListener from an internal ValueChangeEvent listener chain.
     *
     * @param current Internal chain of ValueChangeListeners.
     * @param listener ValueChangeListener to remove.
     * @return The remaining chain, or null if nothing remains.
     */
    static ValueChangeListener removeInternal(ValueChangeListener current, ValueChangeListener listener)
    {
      // Removing the entire chain, or removing from an empty chain, leaves null.
      if ( (current == listener) || (current == null) )
      {
        return null;
      }

      if (current instanceof ValueChangeListenerMulticaster)
      {
        return ((ValueChangeListenerMulticaster)current).remove(listener);
      }
      else
      {
        // A single listener that does not match is kept as it is.
        return current;
      }
    }
  }


  /**
   *    Class translation cache to use for localization.
   */
  private static final transient Class CLASS = AbstractValue.class;


  /**
   *    Pointer to the event object that is fired when the value changes.
   */
  private transient ValueChangeListener listener = null;


  /**
   *    MetaModel for this value.  Cached here for quicker access.
   *    May be null.
   */
  protected transient MetaModel metaModel = null;


    /**
     * Registers a " value change" event listener object.
     *
     * @param l ValueChangeListener to register.
     */
  public void addValueChangeListener(ValueChangeListener l)
  {
    // Null listeners are ignored, so the chain never holds a null entry.
    if (l == null)
    {
      return;
    }
    listener = ValueChangeListenerMulticaster.add(listener, l);
  }


  /**
   * Unregisters a " value change" event listener object.
   *
   * @param l ValueChangeListener to unregister.
   */
  public void removeValueChangeListener(ValueChangeListener l)
  {
    if (l == null)
    {
      return;
    }
    listener = ValueChangeListenerMulticaster.remove(listener, l);
  }

  /**
   * Fires a " value change" event to the registered listeners.
     *
     * @param newValue The Value object receiving a request to change its value.
     */
  protected final void fireValueChangeEvent(Value newValue)
      throws VariableException
  {
    // No event object is created when nothing is registered.
    if (listener == null)
    {
      return;
    }
    ValueChangeEvent event = new ValueChangeEvent(this, newValue);
    listener.valueChanged(event);
  }


  /**
   * Clones the implementation of the Value interface instance.
   * The listener chain is not carried over to the clone.
   *
   * @return A cloned instance of the Value reference object.
   */
  public Object clone()
      throws CloneNotSupportedException
  {
    AbstractValue clonedObj = (AbstractValue)super.clone();
    // super.clone() is shallow, so metaModel is shared with the original. The listener chain is
    // dropped so that changes to the clone do not notify the original's listeners.
    clonedObj.listener = null;
    return clonedObj;
  }


  /**
   * Maps another Value implementation instance onto this instance.
   * By default this simply assigns from the source value.
     *
     * @param sourceValObj The to be mapped from Value reference object.
     */
  public void mapFrom(Value sourceValObj)
      throws VariableException
  {
    // Subclasses that need mapping to differ from assignment override this method.
    assignFrom(sourceValObj);
  }


  // Public methods allowing access to value contents as various data types.
  //   Default implementations are provided here to simply throw
  //   UnsupportedOperation exceptions. Subclasses for specific data types
  //   these methos should be overridden appropriately.

  public long getAsInt()
      throws VarUnsupportedOperationException, VariableException
  {
    // The get/set defaults below all throw. Subclasses override only the types they support.
    throw new VarUnsupportedOperationException(new IString(
      CLASS, 32603, "Integer operation is not supported by this datatype."));
  }

  public double getAsReal()
      throws VarUnsupportedOperationException, VariableException
  {
    throw new VarUnsupportedOperationException(new IString(
        CLASS, 91840, "Real operation is not supported by this datatype."));
  }


  /**
   * Returns the stored string form of this value.
   */
  public String getAsString()
      throws VarUnsupportedOperationException, VariableException
  {
    // This goes through store(), so toString() and storeBin() use the same text.
    return this.store();
  }

  public boolean getAsBoolean()
      throws VarUnsupportedOperationException, VariableException
  {
    throw new VarUnsupportedOperationException(new IString(
        CLASS, 77503, "Boolean operation is not supported by this datatype."));
  }

  public Object getAsObject()
      throws VarUnsupportedOperationException, VariableException
  {
    throw new VarUnsupportedOperationException(new IString(
        CLASS, 38244, "Object operation is not supported by this datatype."));
  }

  // Public methods allowing setting of value contents as various data types.
  //   Default implementations are provided here to simply throw
  //   UnsupportedOperation exceptions. Subclasses for specific data types
  //   these methos should be overridden appropriately.

  public void setValue(long value)
      throws VarUnsupportedOperationException, VariableException
  {
    throw new VarUnsupportedOperationException(new IString( CLASS,
        58364, "Long value is not supported by this datatype."));
  }


  public void setValue(double value)
      throws VarUnsupportedOperationException, VariableException
  {
    throw new VarUnsupportedOperationException(new IString( CLASS,
        69906, "Double value is not supported by this datatype."));
  }

  public void setValue(String value)
      throws VarUnsupportedOperationException, VariableException
  {
    throw new VarUnsupportedOperationException(new IString( CLASS,
        5073, "String value is not supported by this datatype."));
  }


  public void setValue(boolean value)
      throws VarUnsupportedOperationException, VariableException
  {
    throw new VarUnsupportedOperationException(new IString( CLASS,
        58416, "Boolean value is not supported by this datatype."));
  }

  public void setValue(Object value)
      throws VarUnsupportedOperationException, VariableException
  {
        throw new VarUnsupportedOperationException(new IString( CLASS,
        48650, "Object value is not supported by this datatype."));
  }


  /**
   * Returns the binary form of this value: a one-element array holding
   * the stored string form.
   *
   * @return Array of Java Values
        *
   * @exception VariableException Variable exception.
   */
  public Object[] storeBin()
      throws VariableException
  {
    // This is exactly the one-element String form that restoreBin() accepts.
    String value = this.store();
    return new Object[] { value };
  }


  /**
   * Restores this value from its binary form, which must be a one-element
   * array holding a String.
     *
     * @param ref Version of the archived information.
     * @param binary Array of archived data.
     * @throws VariableException
   */
  public void restoreBin(Version ref, Object[] binary)
      throws VariableException
  {
    // Shape checks run in order (null, empty, more than one element, element type), so each bad
    // input gets its own message before binary[0] is used.
    if (binary == null){
      throw new VariableException(new IString(CLASS,
        8574, "Null restoreBin() value not allowed."));
    }
    if (binary.length == 0){
      throw new VariableException(new IString(CLASS,
        88127, "Empty array restoreBin() value not allowed."));
    }
    if (binary.length != 1)
    {
      throw new VariableException(new IString(CLASS,
          49973, "Too large array restoreBin() value not allowed."));
    }
    if (!(binary[0] instanceof String)){
      throw new VariableException(new IString(CLASS,
        12086, "Invalid data type {0} restoreBin() value not allowed.",
        (binary[0] == null ? "null" : binary[0].getClass().getName())));
    }
    // The version is passed unchanged to restore().
    restore(ref, (String)binary[0]);
  }


  /**
   *    Sets a flag which determines if this variable will save it's value in persistent storage.
   * Used to override a variables DB save flag.
   *
   * @param saveToDB Flag that determines if this value will save it's value in persistent storage.
   * @throws VariableException
   */
  public void setSaveToDB(boolean saveToDB)
      throws VariableException
  {
    // not supported by default, override to implement this feature
  }

  /**
   * Returns metamodel of this value.
     *
     * @return The MetaModel object used by this Value object.
   */
  public MetaModel getMetaModel()
      throws MetaModelException
  {
    // This may be null, including after deserialization, because the field is transient.
    return this.metaModel;
  }


  /**
     * Sets metamodel of this value.
     *
     * @param model The MetaModel to use for this value.
     * @throws MetaModelException
     */
  public void setMetaModel(MetaModel model)
      throws MetaModelException
  {
    this.metaModel = model;
  }


  /**
   * String representation of this object.
   *
   * @return String representation of this object.
   */
  public String toString()
  {
    try
    {
      // Any Exception from getAsString() or store() falls back to Object's class@hash form, so
      // toString() does not throw it.
      return this.getAsString();
    }
    catch (Exception ex)
    {
      return super.toString();
    }
  }

}
