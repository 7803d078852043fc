/*
 * The id is the array index, so entry order fixes each id: 2 is onAsyncIoCallback, as
 * JsCallbackBridgeTest expects.
 */
package app.payload;

/**
 * Script callbacks by method id, as JsCallbackBridge.callJsByMethodId takes them; id 0 is unused.
 */
public class JsMethodTable {
    public static String[] methodNames = {
            "",
            "onNativeCallScript",
            "onAsyncIoCallback",
            "onNativeFunctionCodeCallback",
            "onNativeFunctionNameCallback",
    };
}
