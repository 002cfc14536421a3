package com.elranex.system.sdk.vschema;

import com.elranex.sdk.exception.IException;
import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Thrown when a variable value asked of a query result is not part of it, or when
 * the values of a query result do not fit the variables of the model.
 */
public class SchemaException extends IException {

    static final long serialVersionUID = 1L;

    public SchemaException() {
        super();
    }

    public SchemaException(Throwable original) {
        super(original);
    }

    public SchemaException(IStringIfc id) {
        super(id);
    }

    public SchemaException(Throwable original, IStringIfc id) {
        super(original, id);
    }
}
