package com.elvaren.base.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler on the main thread; views subclass it to post delayed messages such as a long press.
 */
public class BaseHandler extends Handler {
    public BaseHandler() {
        // Bound to the main looper, so messages run on the main thread whichever thread creates
        // the handler.
        super(Looper.getMainLooper());
    }
}
