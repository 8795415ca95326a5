/*
 * Plain holder for a single TextView: the setter stores it, the getter returns it, and the field
 * stays null until set.
 */
package com.pelmevex.android.ui.activity.adapter.holder;

import android.widget.TextView;

public class RegLoginAdapterHolder {
    private TextView mcForumEmailSelectionText;

    public TextView getMcForumEmailSelectionText() {
        return mcForumEmailSelectionText;
    }

    public void setMcForumEmailSelectionText(TextView mcForumEmailSelectionText) {
        this.mcForumEmailSelectionText = mcForumEmailSelectionText;
    }

}
