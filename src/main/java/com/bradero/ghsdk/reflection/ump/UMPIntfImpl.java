/*
 * Callbacks are matched by method name alone, so one handler class serves any UMP listener
 * interface it is proxied for. Every named callback returns null, which suits their void
 * signatures.
 */
package com.bradero.ghsdk.reflection.ump;

import com.bradero.ghsdk.Logger;
import com.bradero.ghsdk.Types.ResultCode;
import com.bradero.ghsdk.reflection.Refl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Handler for proxies of UMP's listener interfaces: each of their callbacks becomes one result
 * code for the caller's lambda, a null FormError being success.
 */
public class UMPIntfImpl implements InvocationHandler {
    public interface OnResult {
        void onResult(ResultCode code);
    }

    private static final String _tag = "ump-intf-impl";
    private final OnResult _onResult;

    public UMPIntfImpl(OnResult onResult) {
        _onResult = onResult;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        final String methodName = method.getName();
        Logger.debug(_tag, "invoke: dispatching " + methodName);

        switch (methodName) {
        // This callback has no error argument, so it always maps to Success.
        case "onConsentInfoUpdateSuccess":
            _onResult.onResult(ResultCode.Success);
            return null;

        case "onConsentInfoUpdateFailure":
        case "onConsentFormDismissed":
            // A null argument, or an argument list that is null or not of length one, is treated
            // as no error and yields Success.
            Object formError = args != null && args.length == 1 ? args[0] : null;
            if (formError != null) {
                Logger.error(_tag, "invoke: " + methodName + ": " + formError);
            }
            _onResult.onResult(formError == null ? ResultCode.Success : ResultCode.Unknown);
            return null;

        default:
            // Any other method name, including the methods Object declares, goes to Refl's
            // fallback, and its value is returned.
            return Refl.invokeObjectMethod(proxy, method, args);
        }
    }
}
