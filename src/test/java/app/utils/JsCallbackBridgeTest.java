/*
 * Checks the exact script text JsCallbackBridge sends, read back through Scripts. Each call is
 * guarded by a window lookup. callJsByMethodId quotes its second value, while callJsByName passes
 * its code as a number. The JSON callbacks pass the serialized object unquoted.
 */
package app.utils;

import static org.junit.Assert.assertEquals;

import com.cyvovia.game.AppActivity;
import com.cyvovia.game.Scripts;
import com.cyvovia.lib.common.JsonBeans;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsCallbackBridgeTest {

    /**
     * The expected JSON keeps the fields in declaration order and leaves the angle brackets
     * unescaped.
     */
    static class Order extends JsonBeans {
        String item = "<sword>";
        int count = 2;
    }

    private AppActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void callbacksReachTheScript() {
        JsCallbackBridge.callJsByMethodId(activity, 2, 7, "done");
        JsCallbackBridge.callJsByName(activity, "onPay", 0, "paid");
        JsCallbackBridge.sendJsonCodeCallback(activity, 5, new Order());
        JsCallbackBridge.sendJsonNameCallback(activity, "onOrder", Map.of("id", 9));

        assertEquals(List.of(
                "if(window['onAsyncIoCallback']){window['onAsyncIoCallback']('7','done')}",
                "if(window['onPay']){window['onPay'](0,'paid')}",
                "if(window['onNativeFunctionCodeCallback']){window['onNativeFunctionCodeCallback'](5,{\"item\":\"<sword>\",\"count\":2})}",
                "if(window['onNativeFunctionNameCallback']){window['onNativeFunctionNameCallback']('onOrder',{\"id\":9})}"),
                Scripts.all());
    }

    @Test
    public void dataIsEscapedForASingleQuotedString() {
        // Single and double quotes, backslash, \n, \r and U+2028 all become backslash escapes, in
        // the function name as well as in the data.
        JsCallbackBridge.callJsByName(activity, "it's", 1, "a'b\"c\\d\ne\rf\u2028g");
        // Through callJsByMethodId a newline becomes a dash instead of \n, while the quote is
        // still escaped.
        JsCallbackBridge.callJsByMethodId(activity, 1, 1, "x\ny'z");

        assertEquals(List.of(
                "if(window['it\\'s']){window['it\\'s'](1,'a\\'b\\\"c\\\\d\\ne\\rf\\u2028g')}",
                "if(window['onNativeCallScript']){window['onNativeCallScript']('1','x-y\\'z')}"),
                Scripts.all());
    }

    @Test
    public void unknownMethodIdsCallNothing() {
        // Ids 0, 5 (one past the table's last index) and -1 all produce no script.
        JsCallbackBridge.callJsByMethodId(activity, 0, 1, "x");
        JsCallbackBridge.callJsByMethodId(activity, 5, 1, "x");
        JsCallbackBridge.callJsByMethodId(activity, -1, 1, "x");

        assertEquals(List.of(), Scripts.all());
    }
}
