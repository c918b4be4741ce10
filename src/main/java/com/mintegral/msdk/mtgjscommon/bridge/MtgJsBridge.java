/*
 * Subclass of the JS bridge base that adds only a log tag.
 */
package com.mintegral.msdk.mtgjscommon.bridge;

import com.mintegral.msdk.mtgjscommon.windvane.JsBridgeBase;

public class MtgJsBridge extends JsBridgeBase {

    private static final String TAG = "com.mintegral.msdk.mtgjscommon.b.a.a";

}
