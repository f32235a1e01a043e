/*
 * Stand-in for the AlertView library's item listener (com.bigkoo.alertview), written from its
 * callers: told which button of an AlertViewCustom was chosen.
 */
package com.bigkoo.alertview;

public interface OnItemClickListener1 {
    /**
     * source is the dialog, position the chosen entry of its "destructive" list (0-based), info the
     * text of its title field (what the user typed when the title was editable).
     */
    void onItemClick(Object source, int position, String info);
}
