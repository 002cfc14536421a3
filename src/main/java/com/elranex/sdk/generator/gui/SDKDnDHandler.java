/*
 * Combines the drop-target, drag-source and drag-gesture listener callbacks into one type, which
 * Presenter.setDnDHandler accepts.
 */
package com.elranex.sdk.generator.gui;

import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetListener;

public interface SDKDnDHandler
    extends DropTargetListener, DragSourceListener, DragGestureListener
{

}
