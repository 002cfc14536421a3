/*
 * Renders a visual to image bytes at a given width, height and type.
 */
package com.elranex.sdk.visual;

public interface VisualImageSupport {
    public byte[] getImage(int w, int h, String type) throws VisualException;
    public byte[] getPrintableImage(int w, int h, String type) throws VisualException;
}
