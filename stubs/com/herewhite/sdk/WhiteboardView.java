/* Stand-in for Herewhite's WhiteboardView: the WebView the whiteboard's web renderer draws in. */
package com.herewhite.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WhiteboardView extends WebView {
    public WhiteboardView(Context context) {
        super(context);
    }

    public WhiteboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
