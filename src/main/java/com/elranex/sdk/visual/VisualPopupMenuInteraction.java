/*
 * Supplies popup menu items for a given visual event, as an untyped List.
 */
package com.elranex.sdk.visual;

import java.util.List;

public interface VisualPopupMenuInteraction {
    public List getPopupMenuItems(VisualEvent ve) throws VisualException;
}
