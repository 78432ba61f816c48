// Stand-in for the RobotoTextView library's widget (me.arulnadhan.robototextview): a plain TextView.
package me.arulnadhan.robototextview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoTextView extends TextView {

    /**
     * Nothing here applies a Roboto typeface, unlike the library.
     */
    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
