/*
 * Checks MintegralSdkImpl's init state and listener, the static initParams it fills, SdkContext
 * keeping the context it was first given, and the ReflectUtils wrappers for class lookup and
 * method calls. A failing init shows up as a logged throwable with the state unchanged. Reflection
 * failures come back as wrapped exceptions, which failure() turns into "Outer of Cause" strings
 * for exact comparison.
 */
package com.mintegral.msdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.mintegral.msdk.MintegralSdk;
import com.mintegral.msdk.base.core.SdkContext;
import com.mintegral.msdk.mtgjscommon.reflect.ReflectUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MintegralSdkImplTest {
    final Application app = RuntimeEnvironment.getApplication();
    final MintegralSdkImpl sdk = new MintegralSdkImpl();
    final StringBuilder heard = new StringBuilder();

    @Test
    public void initializingWithAnApplicationOrAContextCompletesAndTellsTheListener() {
        sdk.setListener(() -> heard.append(" ready"));
        // setListener is called only on sdk, yet heard ends with two tokens, so the listener set
        // on the first instance also hears the second instance's completion.
        sdk.initialize(sdk.buildParams("118690", "7c22942b"), app);
        assertEquals(MintegralSdk.InitState.COMPLETED, sdk.getInitState());
        // initParams is static, so its contents can be read after initialize without an instance;
        // it holds "1" under this key.
        assertEquals("1", MintegralSdkImpl.initParams.get("mintegral_appstartupcarsh"));
        MintegralSdkImpl other = new MintegralSdkImpl();
        other.initialize(sdk.buildParams("118690", "7c22942b"), (Context) new ContextWrapper(app));
        assertEquals(MintegralSdk.InitState.COMPLETED, other.getInitState());
        assertEquals(" ready ready", heard.toString());
    }

    @Test
    public void aFailingCoreLeavesTheStateAndLogs() {
        // An empty parameter map makes the core throw IllegalArgumentException, which is logged
        // under the SDK's package tag instead of being thrown, and the state stays INITIAL.
        sdk.initialize(new HashMap<>(), (Context) app);
        assertEquals(MintegralSdk.InitState.INITIAL, sdk.getInitState());
        assertTrue(ShadowLog.getLogsForTag("com.mintegral.msdk").get(0).throwable instanceof IllegalArgumentException);
    }

    @Test
    public void configureKeepsTheFirstContext() {
        Context first = new ContextWrapper(app);
        // The second configure passes a different context and number, but SdkContext keeps the
        // wrapper it received first.
        sdk.configure(first, "118690", 1);
        sdk.configure(app, "118690", 2);
        assertSame(first, SdkContext.getInstance().getContext());
    }

    /**
     * With a null method, looks up the no-argument method methodName on className; otherwise
     * invokes method statically with "x". Returns "none" on success, else the thrown class's
     * simple name followed by its cause's, such as "ReflectException of ClassNotFoundException".
     */
    static String failure(ReflectUtils.MethodWrapper method, String className, String methodName) {
        try {
            if (method == null) ReflectUtils.findClass(ClassLoader.getSystemClassLoader(), className).getMethod(methodName);
            else method.invoke(null, "x");
            return "none";
        } catch (Throwable e) {
            return e.getClass().getSimpleName() + " of " + e.getCause().getClass().getSimpleName();
        }
    }

    @Test
    public void reflectUtilsInvokesTheMethodItFindsAndThrowsWhatFails() throws Throwable {
        ReflectUtils.MethodWrapper parse = ReflectUtils.findClass(ClassLoader.getSystemClassLoader(), "java.lang.Integer")
                .getMethod("parseInt", String.class);
        // Invoking parseInt with "42" returns the boxed 42; with "x" the parse error comes back as
        // InvocationTargetException wrapping NumberFormatException.
        assertEquals(42, parse.invoke(null, "42"));
        assertEquals("InvocationTargetException of NumberFormatException", failure(parse, null, null));
        // A class that can't be found and a method that can't be found both surface as
        // ReflectException, with the reflection error as the cause.
        assertEquals("ReflectException of ClassNotFoundException", failure(null, "no.Such", "x"));
        assertEquals("ReflectException of NoSuchMethodException", failure(null, "java.lang.Integer", "x"));
        // A ClassWrapper around null still yields a method wrapper, and invoking it returns null
        // instead of throwing.
        assertNull(new ReflectUtils.ClassWrapper<>(null).getMethod("x").invoke(null));
    }
}
