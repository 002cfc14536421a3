/*
 * Swing entry field that shows an Attribute's value or lets the user map that attribute to a
 * parameter variable. setAttribute is the hub: it turns mapping on, registers the shared listener,
 * may swap the inner text field for one that matches the attribute type, and then calls
 * updateEntryField to show the mapped variable or clear the entry. When a mapping event arrives,
 * the listener stores the reference on the attribute and copies the attribute's limit onto the
 * mapped variable. attrType is fixed once, by the Component constructor or by the first attribute.
 */
package com.elranex.sdk.designdriver.gui;

import com.elranex.common.gui.ETextField;
import com.elranex.common.gui.entryfields.EParameterEntryField;
import com.elranex.common.gui.entryfields.IntegerTextField;
import com.elranex.common.gui.entryfields.NumberTextField;
import com.elranex.common.gui.entryfields.RealNumberTextField;
import com.elranex.common.gui.event.EditingFinishedListener;
import com.elranex.common.gui.event.ParameterMappedEvent;
import com.elranex.common.gui.event.ParameterMappedListener;
import com.elranex.common.i18n.IString;
import com.elranex.sdk.designdriver.parameters.Attribute;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.vars.Limit;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JTextField;

/**
 * Entry field for an attribute that can be mapped to a parameter.
 */
public class AttributeEntryField extends EParameterEntryField {


  private static final transient Class CLASS = AttributeEntryField.class;
  private Attribute myAttribute = null;

  private String attrType = null;

  /**
   * Shared listener that setAttribute adds for a non-null attribute and removes when the attribute
   * is cleared. Any failure while mapping is shown to the user as a system error and is not
   * rethrown.
   */
  private ParameterMappedListener paramMapListener =
      new ParameterMappedListener() {
      public void parameterMapped(ParameterMappedEvent e) {
    	try {
	      VariableReference varRef = e.getVariableReference();
	      myAttribute.setMappedVariableReference(varRef,true);
	      if(varRef != null){
	      	  // A null reference means the attribute was unmapped, so the limit is copied only for
	      	  // a real mapping. The cast assumes a scalar attribute variable, and a failed cast
	      	  // ends up in the catch below. The LIMITLESS marker is never copied.
	      	  Limit givenLimit = ((ScalarVariable)myAttribute.getVariable()).getLimit();
	          // Copy the attribute's limit to the mapped variable
	              if(givenLimit != null && givenLimit != VariableUtil.LIMITLESS){
	              	((DtVariable)varRef.getVariable()).setLimit((Limit)givenLimit.clone());
	          }
	      }
	      
      }
      catch (Exception ex) {
        ExceptionHandler.showSystemError(AttributeEntryField.this, ex,
            new IString(CLASS, 93830, "Error mapping {0}", myAttribute.getDisplayName()));
      }
    }
  };

  public AttributeEntryField() {
	  showFullPathName = false;
  }

  public AttributeEntryField(Attribute attr) {
	  showFullPathName = false;
	  setAttribute(attr);
  }

  public AttributeEntryField(JTextField entryField) {
    this(null, entryField);
  }

  /**
   * The kind of the component fixes the default type. A real field gives Real and an integer field
   * gives Integer. Any other component gives String but leaves attrType null, so setAttribute can
   * still replace the entry.
   */
  public AttributeEntryField(Attribute attr, Component entryField) {
    super(entryField);
    showFullPathName = false;

    if ( entryField instanceof RealNumberTextField) {
        attrType = "com.elranex.datatype.Real";
        super.setDefaultParameterType(attrType);
    }
    else if (entryField instanceof IntegerTextField) {
        attrType = "com.elranex.datatype.Integer";
        super.setDefaultParameterType(attrType);

    }
    else {
      super.setDefaultParameterType("com.elranex.datatype.String");
    }

    setAttribute(attr);
  }

  public void setAttribute(Attribute attr) {
    myAttribute = attr;
    if (attr == null) {
      setMappingEnabled(false);
      resetEntry();
      removeParameterMappedListener(paramMapListener);
    }
    else {
        setMappingEnabled(true);
        setInitialParameterName(myAttribute.getDisplayName());
        String type = myAttribute.getType();
        // The swap runs only while attrType is null. For example, a Real attribute on a plain
        // field becomes a five-column RealNumberTextField, an Integer attribute becomes an
        // IntegerTextField, and any other type keeps an ETextField.
        if (attrType == null) {
        	super.setDefaultParameterType(type);
        	attrType = type;
            if (entry != null) {
              // Replace the entry with the appropriate one
              JTextField jt = new ETextField();
              if (type.equals("com.elranex.datatype.Real")){
                jt = new RealNumberTextField(5);
              }
              else if (type.equals("com.elranex.datatype.Integer")){
                  jt = new IntegerTextField(5);
              }
              // Listeners are moved before the swap so the new field keeps the mouse handler and
              // the editing-finished callbacks of the old one.
              transferListeners(entry, jt);
              
              super.remove(entry);
              this.entry = jt;
              super.add(entry, BorderLayout.CENTER);
            }
        }

        addParameterMappedListener(paramMapListener);

    }
    // This runs in both branches. With a null attribute it does nothing, because resetEntry has
    // already cleared the field above.
    updateEntryField();
  }

  public void removeAttribute(){
	  setAttribute(null);
  }


  /**
   * A mapped attribute shows its variable reference; otherwise the entry is cleared. A
   * VariableException is shown as an error dialog anchored on the entry.
   */
  public void updateEntryField() {
    if (myAttribute != null) {
      if (myAttribute.isMapped()) {
    	try{
        setParameter(myAttribute.getMappedVariableReference());
    	}
    	catch (VariableException ex){
    		ExceptionHandler.showError(entry, ex, new IString(CLASS,8173,
    		"Could not set mapped parameter"),
    		new IString(CLASS,83890, "Error"));     
    	}
      }
      else {
        resetEntry();
      }
    }
  }

  protected void unmap() {
    super.unmap();
  }
  
  
  /* Moves the mouse listener and the editing finished listeners from the
     old entry field to the new one. */
  
  private void transferListeners(JTextField oldEntry, JTextField newEntry){
	  newEntry.addMouseListener(entryMouseAdapter); 
	  // The mouse listener is added in every case, but editing-finished listeners move only when
	  // both fields are NumberTextFields. The loop walks a cloned list because it removes each
	  // listener from the old field as it goes.
	  if(oldEntry instanceof NumberTextField && newEntry instanceof NumberTextField){
		  Vector editingFinishedListenerList = 
			  ((NumberTextField) oldEntry).getEditingFinishedListenerList();
		  
		  if(editingFinishedListenerList != null){
			  
			  Iterator iterator = 
				  ((Vector)editingFinishedListenerList.clone()).iterator();
			  
			  while(iterator.hasNext()){
				  EditingFinishedListener editingFinishedListener = 
					  (EditingFinishedListener) iterator.next();
				  ((NumberTextField) newEntry).addEditingFinishedListener(editingFinishedListener);
				  ((NumberTextField) oldEntry).removeEditingFinishedListener(editingFinishedListener);
				  
			  }
		  }
	  }
  }
  
}
