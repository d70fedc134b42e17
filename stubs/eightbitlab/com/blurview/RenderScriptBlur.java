// Stand-in for BlurView (eightbitlab.com.blurview): the blur algorithm handed to BlurView; it blurs nothing.
package eightbitlab.com.blurview;

import android.content.Context;

public class RenderScriptBlur {
    /**
     * The context is ignored; the library's version creates RenderScript from it.
     */
    public RenderScriptBlur(Context context) {
    }
}
