package com.bradero.ghsdk.reflection.tasks;

import com.bradero.ghsdk.Logger;
import com.bradero.ghsdk.reflection.Refl;
import com.bradero.ghsdk.reflection.ReflException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * <p> Allows implementing {@code com.google.android.gms.tasks.OnCompleteListener} in Java
 * by delegating to a caller-defined lambda. </p>
 * <p> Intended to be used in conjunction with {@link
 * com.bradero.ghsdk.reflection.tasks.IOnCompleteListener}. </p>
 */
public class OnCompleteListenerImpl implements InvocationHandler {
    /**
     * Tag passed to every Logger call in this class.
     */
    private static final String _tag = "on-complete-listener-impl";
    private final IOnCompleteListener _onCompleteListener;

    /**
     * Creates a new {@code OnCompleteListenerImpl} instance.
     *
     * @param onCompleteListener The lambda to invoke when the {@code OnCompleteListener}
     *                           callback is triggered.
     */
    public OnCompleteListenerImpl(IOnCompleteListener onCompleteListener) {
        _onCompleteListener = onCompleteListener;
    }

    /**
     * <p> Handles the dynamic dispatch of methods from the proxied interface. </p>
     * <p> Dispatches calls to {@code onComplete()} to
     * {@link #invokeOnComplete(Object[])} using reflection.
     * Other {@code Object} methods are forwarded using
     * {@link Refl#invokeObjectMethod(Object, Method, Object[])}.
     *
     * @param proxy  The proxy instance.
     * @param method The method being invoked.
     * @param args   The arguments of the method invocation.
     */
    @Override
    public Object invoke(
        Object proxy,
        Method method,
        Object[] args
    ) throws Throwable {
        // Dispatch is by method name alone, so any method called "onComplete" on the proxied
        // interfaces comes here whatever its parameter types; everything else goes to the
        // Object-method path.
        final String methodName = method.getName();
        Logger.debug(_tag, "invoke: dispatching " + methodName);
        if (methodName.equals("onComplete")) {
            return invokeOnComplete(args);
        }
        return Refl.invokeObjectMethod(proxy, method, args);
    }

    private Object invokeOnComplete(Object[] args) {
        Logger.debug(_tag, "invokeOnComplete: called");
        try {

            // Get the Task class and sanity check the arguments.
            Class<?> taskClass = Refl.getClass("com.google.android.gms.tasks.Task");
            // onComplete must receive exactly one Task argument; a null array, a wrong count or a
            // non-Task argument is reported to the listener as a failure through the catch block
            // below.
            if (args == null || args.length != 1 || !taskClass.isInstance(args[0])) {
                Logger.error(_tag, "invokeOnComplete: unexpected arguments");
                throw new ReflException("unexpected arguments");
            }

            // Get Task's method handles.
            Object task = args[0];
            Method mdIsSuccessful = Refl.getMethod(taskClass, "isSuccessful");
            Method mdGetResult;
            Method mdGetException;

            // Check if the task completed successfully.
            Object isSuccessful = mdIsSuccessful.invoke(task);
            // The instanceof test rejects both null and non-Boolean results before the unboxing
            // cast on the next branch.
            if (!(isSuccessful instanceof Boolean)) {
                Logger.error(_tag, "invokeOnComplete: task.isSuccessful() returned null or a non-Boolean instance");
                throw new ReflException("task.isSuccessful() returned null or a non-Boolean instance");
            }
            if ((Boolean) isSuccessful) {
                mdGetResult = Refl.getMethod(taskClass, "getResult");
                Object result = mdGetResult.invoke(task); // Can be null, and that's ok!
                safelyInvokeOnCompleteListener(true, result, null);
            } else {
                mdGetException = Refl.getMethod(taskClass, "getException");
                // A non-Exception result would throw ClassCastException here, and the catch below
                // would report that to the listener instead.
                Exception exception = (Exception) mdGetException.invoke(task);
                safelyInvokeOnCompleteListener(false, null, exception);
            }

        } catch (Exception e) {
            Logger.error(_tag, "invokeOnComplete: exception caught");
            Refl.LogException(e);
            // Report any reflection failure to the listener as an unsuccessful completion.
            safelyInvokeOnCompleteListener(false, null, e);
        }
        // The proxied onComplete returns void, so null is the only return value the proxy can
        // give.
        return null;
    }

    /**
     * Listener exceptions are logged and swallowed so they never propagate back into the Task
     * callback dispatch.
     */
    private <T> void safelyInvokeOnCompleteListener(boolean success, T result, Exception exception) {
        try {
            _onCompleteListener.onComplete(success, result, exception);
        } catch (Exception e) {
            Logger.error(_tag, "safelyInvokeOnCompleteListener: exception caught");
            Refl.LogException(e);
        }
    }

}
