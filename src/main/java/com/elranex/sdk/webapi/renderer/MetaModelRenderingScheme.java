/*
 * Rendering scheme carrying a read-only flag and an optional MetaModel; when AbstractWebRenderer
 * renders with one, the model's resource bundle entries become elements under an I18N element.
 */
package com.elranex.sdk.webapi.renderer;

import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.webapi.exception.RenderingException;

import javax.servlet.http.HttpServletRequest;

/** A rendering scheme that is based on a MetaModel.  This rendered
  * contains the relevent metamodel object.
  */
public class MetaModelRenderingScheme
extends HttpRenderingScheme {

  private MetaModel metaModel;
  private boolean readOnly;
  
  
  /**
   * Copies from an existing scheme: the request goes to HttpRenderingScheme, which works out the
   * client type again, and the context is then taken over by reference.
   */
  public MetaModelRenderingScheme(HttpRenderingScheme scheme, boolean readOnly)
  throws RenderingException {
    super(scheme.getRequestObject());
    this.readOnly = readOnly;
    this.renderingContext = scheme.getContext();
  }

  public MetaModelRenderingScheme(HttpServletRequest request, boolean readOnly)
  throws RenderingException {
    super(request);
    this.readOnly = readOnly;
  }
  
  public MetaModelRenderingScheme(boolean readOnly)
  throws RenderingException {
    this.readOnly = readOnly;
  }
  
  public MetaModel getMetaModel() {
    return metaModel;
  }

  public boolean isReadOnly() {
    return this.readOnly;
  }

  public void setMetaModel(MetaModel model) {
    metaModel = model;    
  }
}
