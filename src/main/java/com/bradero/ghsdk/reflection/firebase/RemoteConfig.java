/*
 * Wraps Firebase Remote Config, reaching every Firebase class, method and constant by name through
 * reflection and caching the lookups in fields of one lazily created singleton. initialize() runs
 * two asynchronous Firebase tasks in a chain: first setConfigSettingsAsync with a zero minimum
 * fetch interval, then, from its completion callback, setDefaultsAsync with the map stored by
 * setDefaultConfig, and only that second task's result reaches the caller's listener.
 * setDefaultConfig must come before initialize; fetchAndActivate, the typed getters and dumpConfig
 * only act once _inited is true. The private static methods at the end let native code drive the
 * same singleton.
 */
package com.bradero.ghsdk.reflection.firebase;

import android.app.Activity;

import com.bradero.ghsdk.Logger;
import com.bradero.ghsdk.Types;
import com.bradero.ghsdk.reflection.Refl;
import com.bradero.ghsdk.reflection.ReflException;
import com.bradero.ghsdk.reflection.tasks.IOnCompleteListener;
import com.bradero.ghsdk.reflection.tasks.OnCompleteListenerImpl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class RemoteConfig {
    private static final String _tag = "remote-config";

    private static RemoteConfig _instance = null;
    /**
     * Created on first call and reused afterwards; every JNI entry point below goes through this
     * accessor, so Java and native callers share one state.
     */
    public static RemoteConfig instance() {
        if (_instance == null) {
            _instance = new RemoteConfig();
        }
        return _instance;
    }

    /**
     * Set once at the end of a successful initialize; it makes setDefaultConfig refuse, and lets
     * fetchAndActivate, the getters, dumpConfig and _sourceToString proceed.
     */
    private boolean                     _inited = false;
    /**
     * Passed to addOnCompleteListener's activity-scoped overload for every task this class starts.
     */
    private Activity                    _activity = null;
    /**
     * Handed unchanged to setDefaultsAsync during initialization; an empty map means every key
     * falls back to the caller's default until a fetch supplies it.
     */
    private Map<String, Object>         _defaultConfig = new HashMap<>();
    private Object                      _firebaseRemoteConfig = null;

    // Firebase Remote Config (hereafter "RC") classes and APIs
    private Class<?>                    _clsRemoteConfig;
    /**
     * The three source codes are read from FirebaseRemoteConfig's static fields at setup, never
     * hard-coded, and compared against getSource() results.
     */
    private int                         _kVALUE_SOURCE_STATIC;
    private int                         _kVALUE_SOURCE_DEFAULT;
    private int                         _kVALUE_SOURCE_REMOTE;
    /**
     * All Method fields are filled by _setupReflection and are null until initialize has called
     * it.
     */
    private Method                      _mGetValue;
    private Class<?>                    _intfRCValue;
    private Method                      _mAsLong;
    private Method                      _mAsDouble;
    private Method                      _mAsString;
    private Method                      _mAsBoolean;
    private Method                      _mGetSource;

    /**
     * Returns false once initialized, because the defaults have already been sent to Firebase by
     * then.
     */
    public boolean setDefaultConfig(Map<String, Object> defaults) {
        if (_inited) {
            Logger.error(_tag, "setDefaultConfig: must be called before 'initialize()'");
            return false;
        }

        // Keeps the caller's map reference as it is, so entries the caller adds before
        // initialization completes are included in what setDefaultsAsync receives.
        _defaultConfig = defaults;
        return true;
    }

    public void initialize(final Types.IListener listener, Activity activity) {
        if (_inited) {
            Logger.error(_tag, "initialize: already initialized");
            // A second call still notifies its listener, with Unknown, instead of leaving it
            // waiting.
            _invokeOnCompleted(listener, Types.ResultCode.Unknown, "already initialized");
            return;
        }

        _activity = activity;

        try {
            // Must run first: every later reflective call uses the classes and methods it caches.
            // If it throws, _inited stays false, so initialize can be called again.
            _setupReflection();
            
            // get the RC instance and apply config settings
            _firebaseRemoteConfig = Refl.getMethod(_clsRemoteConfig, "getInstance").invoke(null);
            Refl.checkIsInstance(_firebaseRemoteConfig, _clsRemoteConfig);
            Object[] argsSetConfigSettingsAsync = new Object[1];
            Class<?> builderClass = Refl.getClass("com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings$Builder");
            Object builderInst = builderClass.getConstructor().newInstance();
            // The builder setter returns the builder, so the result replaces builderInst; an
            // interval of 0 lets each fetch go to the server instead of reusing a cached result.
            builderInst = Refl.getMethod(builderClass, "setMinimumFetchIntervalInSeconds", long.class).invoke(builderInst, 0L);
            argsSetConfigSettingsAsync[0] = Refl.getMethod(builderClass, "build").invoke(builderInst);
            Class<?> clsRCSettings = Refl.getClass("com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings");
            // Returns a Task; its completion drives the rest of initialization through the
            // listener attached below.
            Object setConfigSettingsTask = Refl.getMethod(_clsRemoteConfig, "setConfigSettingsAsync", clsRCSettings).invoke(_firebaseRemoteConfig, argsSetConfigSettingsAsync);
            Class<?> clsTask = Refl.getClass("com.google.android.gms.tasks.Task");
            Class<?> clsOnCompleteListener = Refl.getClass("com.google.android.gms.tasks.OnCompleteListener");
            Method methodAddOnCompleteListener = Refl.getMethod(clsTask, "addOnCompleteListener", Activity.class, clsOnCompleteListener);
            // A dynamic proxy implements the Firebase OnCompleteListener interface at runtime,
            // with OnCompleteListenerImpl as its handler forwarding completion to the anonymous
            // IOnCompleteListener.
            Object completeListener = Proxy.newProxyInstance(
                    clsOnCompleteListener.getClassLoader(),
                    new Class[] {clsOnCompleteListener},
                    new OnCompleteListenerImpl(new IOnCompleteListener() {
                        @Override
                        public <T> void onComplete(boolean successful, T result, Exception exception) {
                            // Logs the current values before reporting; _inited is already true by
                            // the time this runs, so the dump is not skipped.
                            dumpConfig();
                            if (result != null)
                            {
                                Logger.debug(_tag, "initialize:onComplete: result type is " + result.getClass().getName());
                            }
                            else
                            {
                                Logger.debug(_tag, "initialize:onComplete: result is null (its type could be Void)");
                            }

                            // On success the listener is not notified here but passed on; it fires
                            // only after the defaults task finishes, so one initialize produces
                            // one callback.
                            if (successful) {
                                _initializeAfterInvokeSetConfigSettingsAsync(listener);
                            }
                            else {
                                _invokeOnCompleted(listener, Types.ResultCode.Unknown, exception);
                            }
                        }
                    }));
            // Attaching the listener is the last Firebase call; an exception up to here is
            // reported through the catch blocks below.
            methodAddOnCompleteListener.invoke(setConfigSettingsTask, _activity, completeListener);

            // Set once the listener is attached, not when the chain finishes, so getters and
            // fetchAndActivate are accepted while the settings and defaults tasks are still
            // pending.
            _inited = true;
        } catch (ReflException ex) {
            Logger.error(_tag, "initialize: exception caught");
            Refl.LogException(ex);
            _invokeOnCompleted(listener, Types.ResultCode.Unknown, ex);
        } catch (Exception ex) {
            Logger.error(_tag, "initialize: exception caught");
            Refl.LogException(ex);
            _invokeOnCompleted(listener, Types.ResultCode.Unknown, ex);
        }
    }

    /**
     * Starts a fetch followed by activation of the fetched values; the outcome reaches the
     * listener asynchronously, or immediately if initialize has not succeeded.
     */
    public void fetchAndActivate(final Types.IListener listener) {
        if (!_inited)
        {
            Logger.error(_tag, "fetchAndActivate: not initialized");
            _invokeOnCompleted(listener, Types.ResultCode.Unknown, "not initialized");
            return;
        }

        try {
            Method methodFetchAndActivate = Refl.getMethod(_clsRemoteConfig, "fetchAndActivate");
            Object fetchAndActivateTask = methodFetchAndActivate.invoke(_firebaseRemoteConfig);
            Class<?> clsTask = Refl.getClass("com.google.android.gms.tasks.Task");
            Class<?> clsOnCompleteListener = Refl.getClass("com.google.android.gms.tasks.OnCompleteListener");
            Method methodAddOnCompleteListener = Refl.getMethod(clsTask, "addOnCompleteListener", Activity.class, clsOnCompleteListener);
            Object completeListener = Proxy.newProxyInstance(
                    clsOnCompleteListener.getClassLoader(),
                    new Class[] {clsOnCompleteListener},
                    new OnCompleteListenerImpl(new IOnCompleteListener() {
                        @Override
                        public <T> void onComplete(boolean successful, T result, Exception exception) {
                            dumpConfig();
                            if (result != null)
                            {
                                Logger.debug(_tag, "fetchAndActivate:onComplete: result type is " + result.getClass().getName());
                            }
                            else
                            {
                                Logger.debug(_tag, "fetchAndActivate:onComplete: result is null (its type could be Void)");
                            }

                            if (successful) {
                                // A Boolean result says whether activation changed the active
                                // values; it is only logged, and any non-Boolean result still
                                // counts as Success.
                                if (result instanceof Boolean)
                                {
                                    Logger.info(_tag, "fetchAndActivate:onComplete: updated = " + ((Boolean)result).booleanValue());
                                }
                                else
                                {
                                    Logger.error(_tag, "fetchAndActivate:onComplete: result is null or non-Boolean");
                                }
                                // Success carries an empty message, matching the pattern of the
                                // other success paths.
                                _invokeOnCompleted(listener, Types.ResultCode.Success, "");
                            } else {
                                _invokeOnCompleted(listener, Types.ResultCode.Unknown, exception);
                            }
                        }
                    }));
            methodAddOnCompleteListener.invoke(fetchAndActivateTask, _activity, completeListener);
        } catch (ReflException ex) {
            Logger.error(_tag, "fetchAndActivate: exception caught");
            Refl.LogException(ex);
            _invokeOnCompleted(listener, Types.ResultCode.Unknown, ex);
        } catch (Exception ex) {
            Logger.error(_tag, "fetchAndActivate: exception caught");
            Refl.LogException(ex);
            _invokeOnCompleted(listener, Types.ResultCode.Unknown, ex);
        }
    }

    /**
     * The primitive default is boxed, e.g. 5L becomes Long, which makes _getValue pick asLong and
     * return a Long that is unboxed here.
     */
    public long getLongValue(String key, long defaultValue) {
        return _getValue(key, defaultValue).longValue();
    }

    public double getDoubleValue(String key, double defaultValue) {
        return _getValue(key, defaultValue).doubleValue();
    }

    /**
     * Strings need no unboxing; a null default makes defaultValue.getClass() throw inside
     * _getValue, which is caught, so null comes back.
     */
    public String getStringValue(String key, String defaultValue) {
        return _getValue(key, defaultValue);
    }

    /**
     * A Boolean default selects asBoolean; any failure inside _getValue returns the caller's value
     * unchanged.
     */
    public boolean getBooleanValue(String key, boolean defaultValue) {
        return _getValue(key, defaultValue).booleanValue();
    }

    @SuppressWarnings("unchecked")
    public void dumpConfig() {
        if (!_inited) {
            Logger.warn(_tag, "dumpConfig: must be called after 'initialize()'");
            return;
        }

        Logger.debug(_tag, "------------------------------------------------------------------------------------------");
        try {
            Method methodGetAll = Refl.getMethod(_clsRemoteConfig , "getAll");
            Object remoteConfigValues = methodGetAll.invoke(_firebaseRemoteConfig);

            Map<String, Object> mapRemoteConfigValues = null;
            // getAll is expected to return a Map of FirebaseRemoteConfigValue objects; anything
            // else ends the dump early.
            if (remoteConfigValues instanceof Map<?, ?>)
            {
                mapRemoteConfigValues = (Map<String, Object>)remoteConfigValues;
            }
            else
            {
                Logger.warn(_tag, "dumpConfig: 'FirebaseRemoteConfig.getAll()' returned null or non-Map");
                return;
            }

            for (Map.Entry<String, Object> entry : mapRemoteConfigValues.entrySet())
            {
                Object firebaseRCValue = entry.getValue();

                // Each value is type-checked before asString is invoked; a failing check ends the
                // whole dump through the catch blocks.
                Refl.checkIsInstance(firebaseRCValue, _intfRCValue);
                String value = (String)_mAsString.invoke(firebaseRCValue);
                // An unrecognised source code makes _sourceToString throw, which also stops the
                // loop at that entry.
                int source = _getRCValueSource(firebaseRCValue);
                Logger.debug(_tag, String.format("key: '%s', value: '%s', source: '%s'", entry.getKey(), value, _sourceToString(source)));
            }
        } catch (ReflException ex) {
            Logger.error(_tag, "dumpConfig: exception caught");
            Refl.LogException(ex);
        } catch (Exception ex) {
            Logger.error(_tag, "dumpConfig: exception caught");
            Refl.LogException(ex);
        }
    }

    /**
     * getField throws NoSuchFieldException when a constant is absent and getInt throws
     * IllegalAccessException when it cannot be read; both reach initialize's generic catch.
     */
    private void _setupReflection() throws ReflException, NoSuchFieldException, IllegalAccessException {
        _clsRemoteConfig = Refl.getClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
        _mGetValue = Refl.getMethod(_clsRemoteConfig, "getValue", String.class);
        _kVALUE_SOURCE_STATIC = _clsRemoteConfig.getField("VALUE_SOURCE_STATIC").getInt(null);
        _kVALUE_SOURCE_DEFAULT = _clsRemoteConfig.getField("VALUE_SOURCE_DEFAULT").getInt(null);
        _kVALUE_SOURCE_REMOTE = _clsRemoteConfig.getField("VALUE_SOURCE_REMOTE").getInt(null);

        _intfRCValue = Refl.getClass("com.google.firebase.remoteconfig.FirebaseRemoteConfigValue");
        _mAsLong = Refl.getMethod(_intfRCValue, "asLong");
        _mAsDouble = Refl.getMethod(_intfRCValue, "asDouble");
        _mAsString = Refl.getMethod(_intfRCValue, "asString");
        _mAsBoolean = Refl.getMethod(_intfRCValue, "asBoolean");
        _mGetSource = Refl.getMethod(_intfRCValue, "getSource");
    }

    /**
     * A listener's own exception is caught and logged here, so it cannot escape into the Task
     * callback or trigger initialize's catch and a second notification.
     */
    private void _invokeOnCompleted(Types.IListener listener, Types.ResultCode resultCode, String errorMessage) {
        if (listener != null) {
            try {
                listener.onCompleted(resultCode, errorMessage);
            } catch (Exception ex) {
                Logger.error(_tag, "_invokeOnCompleted: exception caught");
                Refl.LogException(ex);
            }
        }
    }

    /**
     * The exception's message is only used for non-success codes; getMessage() may itself return
     * null, and that is passed through as is.
     */
    private void _invokeOnCompleted(Types.IListener listener, Types.ResultCode resultCode, Exception ex) {
        String errorMessage = "";
        if (resultCode != Types.ResultCode.Success && ex != null)
            errorMessage = ex.getMessage();

        _invokeOnCompleted(listener, resultCode, errorMessage);
    }

    /**
     * Second step of initialization, called only after setConfigSettingsAsync succeeded; its
     * callback is the one that reports initialize's result.
     */
    private void _initializeAfterInvokeSetConfigSettingsAsync(final Types.IListener listener) {
        try {
            // set defaults
            Method methodSetDefaultsAsync = Refl.getMethod(_clsRemoteConfig, "setDefaultsAsync", Map.class);
            // The map given to setDefaultConfig becomes Firebase's in-app defaults, so keys in it
            // report the default source until a fetch overrides them.
            Object setDefaultsTask = methodSetDefaultsAsync.invoke(_firebaseRemoteConfig, _defaultConfig);
            Class<?> clsTask = Refl.getClass("com.google.android.gms.tasks.Task");
            Class<?> clsOnCompleteListener = Refl.getClass("com.google.android.gms.tasks.OnCompleteListener");
            Method methodAddOnCompleteListener = Refl.getMethod(clsTask, "addOnCompleteListener", Activity.class, clsOnCompleteListener);
            Object completeListener = Proxy.newProxyInstance(
                    clsOnCompleteListener.getClassLoader(),
                    new Class[] {clsOnCompleteListener},
                    new OnCompleteListenerImpl(new IOnCompleteListener() {
                        @Override
                        public <T> void onComplete(boolean successful, T result, Exception exception) {
                            dumpConfig();
                            if (result != null)
                            {
                                Logger.debug(_tag, "_initializeAfterInvokeSetConfigSettingsAsync:onComplete: result type is " + result.getClass().getName());
                            }
                            else
                            {
                                Logger.debug(_tag, "_initializeAfterInvokeSetConfigSettingsAsync:onComplete: result is null (its type could be Void)");
                            }

                            if (successful) {
                                // This is the Success reported for initialize as a whole.
                                _invokeOnCompleted(listener, Types.ResultCode.Success, "");
                            } else {
                                _invokeOnCompleted(listener, Types.ResultCode.Unknown, exception);
                            }
                        }
                    }));
            methodAddOnCompleteListener.invoke(setDefaultsTask, _activity, completeListener);
        } catch (ReflException ex) {
            Logger.error(_tag, "_initializeAfterInvokeSetConfigSettingsAsync: exception caught");
            Refl.LogException(ex);
            _invokeOnCompleted(listener, Types.ResultCode.Unknown, ex);
        } catch (Exception ex) {
            Logger.error(_tag, "_initializeAfterInvokeSetConfigSettingsAsync: exception caught");
            Refl.LogException(ex);
            _invokeOnCompleted(listener, Types.ResultCode.Unknown, ex);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T _getValue(String key, T defaultValue) {
        if (!_inited) {
            Logger.warn(_tag, "_getValue: must be called after 'initialize()'");
            return defaultValue;
        }

        try {
            // getValue returns a value object even for unknown keys; the source below is what
            // tells whether the key exists.
            Object firebaseRCValue = _mGetValue.invoke(_firebaseRemoteConfig, key);
            Refl.checkIsInstance(firebaseRCValue, _intfRCValue);

            int source = _getRCValueSource(firebaseRCValue);
            // Static source means the key is in neither the defaults map nor the fetched config,
            // e.g. a key never passed to setDefaultConfig and absent on the server.
            if (source == _kVALUE_SOURCE_STATIC) {
                Logger.warn(_tag, String.format("_getValue: key '%s' not found neither in default nor in remote", key));
                return defaultValue;
            }

            // The runtime class of the boxed default chooses the conversion; a type other than
            // Long, Double, String or Boolean makes _getAsMethod throw, so the default is
            // returned.
            Class<?> type = defaultValue.getClass();
            Method mAsX = _getAsMethod(type);
            Object value = mAsX.invoke(firebaseRCValue);
            // Method.invoke boxes primitive returns, so asLong's long arrives as Long and matches
            // Long.class; a null or mismatched result falls back to the default.
            if (type.isInstance(value)) {
                Logger.debug(_tag, String.format("_getValue: read key '%s' from '%s' source", key, _sourceToString(source)));
                return (T)value;
            } else {
                Logger.error(_tag, String.format("_getValue: 'FirebaseRemoteConfigValue.%s()' returned null or non-%s", mAsX.getName(), mAsX.getReturnType().getSimpleName()));
                return defaultValue;
            }
        } catch (ReflException ex) {
            Logger.error(_tag, "_getValue: exception caught");
            Refl.LogException(ex);
        } catch (InvocationTargetException ex) {
            Logger.error(_tag, "_getValue: exception caught");
            Refl.LogException(ex);
        } catch (IllegalAccessException ex) {
            Logger.error(_tag, "_getValue: exception caught");
            Refl.LogException(ex);
        } catch (Exception ex) {
            Logger.error(_tag, "_getValue: exception caught");
            Refl.LogException(ex);
        }

        // Reached only after one of the catch blocks above has logged an exception.
        return defaultValue;
    }

    /**
     * Unboxes getSource()'s result; a null or non-Integer result is logged and turned into a
     * ReflException so callers fall back the same way as on other failures.
     */
    private int _getRCValueSource(Object rcValue) throws ReflException, InvocationTargetException, IllegalAccessException {
        Object oSource = _mGetSource.invoke(rcValue);
        int source;
        if (oSource instanceof Integer) {
            source = ((Integer)oSource).intValue();
        } else {
            Logger.error(_tag, "_getRCValueSource: 'FirebaseRemoteConfigValue.getSource()' returned null or non-Integer");
            throw new ReflException("'FirebaseRemoteConfigValue.getSource()' returned null or non-Integer");
        }
        return source;
    }

    // maps the boxed type of a default value to the matching FirebaseRemoteConfigValue getter
    private Method _getAsMethod(Class<?> type) throws ReflException {
        // Exact class comparison on boxed types, so subclasses or other numeric wrappers are not
        // accepted.
        if (type.equals(Long.class))
            return _mAsLong;
        else if (type.equals(Double.class))
            return _mAsDouble;
        else if (type.equals(String.class))
            return _mAsString;
        else if (type.equals(Boolean.class))
            return _mAsBoolean;

        throw new ReflException("unsupported type");
    }

    /**
     * Turns a source code into a log label; it throws when called before initialization and for
     * codes matching none of the three constants.
     */
    private String _sourceToString(int value) throws ReflException {
        if (!_inited) {
            throw new ReflException("not initialized");
        } else if (value == _kVALUE_SOURCE_REMOTE) {
            return "remote";
        } else if (value == _kVALUE_SOURCE_DEFAULT) {
            return "default";
        } else if (value == _kVALUE_SOURCE_STATIC) {
            return "static";
        }

        throw new ReflException("unknown source");
    }

    // methods dedicated to GameSDK JNI
    private static boolean _setDefaultConfigFromJNI(Map<String, Object> map) {
        return instance().setDefaultConfig(map);
    }

    private static void _initializeFromJNI(long manager, long instance, Activity a) {
        // The two native values and the event type are wrapped in a listener, so the asynchronous
        // result of initialize is delivered back with them.
        instance().initialize(new Types.JNIListener(manager, instance, Types.JNIEventType.RC_Initialized), a);
    }

    private static void _fetchAndActivateFromJNI(long manager, long instance) {
        // Same pattern as initialization, tagged with the fetch-and-activate event type.
        instance().fetchAndActivate(new Types.JNIListener(manager, instance, Types.JNIEventType.RC_FetchedAndActivated));
    }

    /**
     * The primitive getters pass key and default straight through, so native callers get the same
     * fallback rules as Java callers.
     */
    private static long _getLongValueFromJNI(String key, long defaultValue) {
        return instance().getLongValue(key, defaultValue);
    }

    private static double _getDoubleValueFromJNI(String key, double defaultValue) {
        return instance().getDoubleValue(key, defaultValue);
    }

    private static String _getStringValueFromJNI(String key, String defaultValue) {
        return instance().getStringValue(key, defaultValue);
    }

    private static boolean _getBooleanValueFromJNI(String key, boolean defaultValue) {
        return instance().getBooleanValue(key, defaultValue);
    }
}
