/*
 * Sets text on a TextView or Button as spannable and colors one or more ranges of its characters.
 * Named colors are resolved through ABMInfoResource and the context's resources.
 */
package com.pelmevex.android.util;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

public class MCColorUtil {
    
    /**
     * Colors the characters from startPostion up to but not including endPostion. For "Hello
     * world" with 0 and 5, only "Hello" is colored. When endPostion is not greater than
     * startPostion, the text is set with no color.
     */
    public static void setTextViewPart(Context context, TextView textView, String s, int startPostion, int endPostion,
            String colorName) {
        textView.setText(s, TextView.BufferType.SPANNABLE);
        if (endPostion > startPostion) {
            ABMInfoResource forumResource = ABMInfoResource.getInstance(context);
            Spannable sp = (Spannable) textView.getText();
            sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(forumResource
                    .getColorId(colorName))), startPostion, endPostion,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
    
    public static void setTextViewPart(TextView textView, String s, int startPostion, int endPostion,
            int color) {
        textView.setText(s, TextView.BufferType.SPANNABLE);
        if (endPostion > startPostion) {
            Spannable sp = (Spannable) textView.getText();
            // SPAN_EXCLUSIVE_EXCLUSIVE leaves text that is later inserted at either edge of the
            // range uncolored.
            sp.setSpan(new ForegroundColorSpan(color), startPostion, endPostion,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
    
    public static void setButtonPart(Context context, Button button, String s,
            List<Integer> startPostion, List<Integer> endPostion, List<String> colorName) {
        button.setText(s, TextView.BufferType.SPANNABLE);
        // The three lists are read by the same index and the loop count comes from startPostion,
        // so endPostion and colorName need at least as many entries. Each pair whose end is above
        // its start gets its own span.
        int size = startPostion.size();
        for (int i = 0; i < size; i++) {
            if (endPostion.get(i) > startPostion.get(i)) {
                ABMInfoResource forumResource = ABMInfoResource.getInstance(context);
                Spannable sp = (Spannable) button.getText();
                sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(forumResource
                        .getColorId(colorName.get(i)))), startPostion.get(i), endPostion.get(i),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
