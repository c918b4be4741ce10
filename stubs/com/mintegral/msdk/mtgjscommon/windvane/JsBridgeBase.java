package com.mintegral.msdk.mtgjscommon.windvane;

/** Stand-in for the Mintegral ad SDK's JavaScript bridge base (ad service, not served here): no bridge behaviour. */
public class JsBridgeBase {
}
