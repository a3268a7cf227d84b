package com.bradero.ghsdk.reflection.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.bradero.ghsdk.Logger;
import com.bradero.ghsdk.Types.IListener;
import com.bradero.ghsdk.Types.JNIEventType;
import com.bradero.ghsdk.Types.JNIListener;
import com.bradero.ghsdk.Types.ResultCode;
import com.bradero.ghsdk.Util;
import com.bradero.ghsdk.reflection.Refl;
import com.bradero.ghsdk.reflection.ReflException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p> Implements User Messaging Platform (UMP) integration. </p>
 * <p> UMP handles the display of user-consent forms and manages the associated consent state.
 * Some logic, including handling and communicating consent state changes, is left to the
 * caller. </p>
 */
public class UMP {

    private static final String _tag = "ump";
    private static UMP _instance;
    private volatile boolean _inited = false;
    private volatile Activity _activity = null;
    private volatile Object _consentInfo = null;

    /**
     * Returns the singleton instance of this class, creating it on first use.
     *
     * @return The singleton instance.
     */
    public static synchronized UMP instance() {
        // Lazily created on first call under the class lock. The JNI entry points call this both
        // from the main thread and, for the synchronous ones, from the calling thread.
        if (_instance == null) {
            _instance = new UMP();
        }
        return _instance;
    }

    /**
     * Starts the consent flow.
     * <p> Typically this would be called on application start. If there is relevant consent
     * information to collect, a consent form will be displayed. </p>
     * <p> If the user accepts different settings, the UMP SDK manages any necessary changes
     * internally and {@link #getConsentData()} may be used to retrieve the updated state. </p>
     *
     * @param listener A {@link IListener} to be called on completion.
     * @param activity An activity to launch any forms on top of.
     */
    public void startConsentFlow(IListener listener, Activity activity) {
        // The flow runs at most once. A repeat call reports ResultCode.Unknown and leaves the
        // existing state untouched.
        if (_inited) {
            Logger.error(_tag, "startConsentFlow: already initialized");
            _invokeOnCompleted(listener, ResultCode.Unknown);
            return;
        }
        // Stored before the try block, so the activity stays set even if setup fails.
        // getConsentData and the form methods all use this activity.
        _activity = activity;
        try {
            // Setup reflection classes and constructors.
            _setupReflection();

            // Build the consent request parameters.
            Object requestParameters = _getConsentRequestParameters(false);

            // public static ConsentInformation getConsentInformation(@NonNull Context context)
            _consentInfo = Refl.getMethod(_clsUMP, "getConsentInformation", Context.class).invoke(null, _activity);

            // public void requestConsentInfoUpdate(@NonNull Activity activity,
            //    @NonNull ConsentRequestParameters params,
            //    @NonNull OnConsentInfoUpdateSuccessListener successListener,
            //    @NonNull OnConsentInfoUpdateFailureListener failureListener)
            // UMP.ConsentInformation.requestConsentInfoUpdate(
            //    this, //Activity
            //    aboveParameters,
            //    <anonymous UserMessagingPlatform.OnConsentInfoUpdateSuccessListener>,
            //    <anonymous UserMessagingPlatform.OnConsentInfoUpdateFailureListener>);

            Class<?> clsConsentRequestParams = Refl.getClass("com.google.android.ump.ConsentRequestParameters"); // UMP.ConsentRequestParameters
            // The parameter types must match the SDK signature exactly, including both listener
            // interfaces, or the method lookup fails.
            Method mdRequestConsentInfoUpdate = Refl.getMethod(_intfConsentInfo, "requestConsentInfoUpdate",
                Activity.class, clsConsentRequestParams, _intfOnConsentInfoUpdateSuccessListener, _intfOnConsentInfoUpdateFailureListener);

            // Success continues straight into loading and showing the consent form, so the
            // caller's listener fires only once that form is dismissed. Any other code completes
            // the flow immediately.
            InvocationHandler oConsentInfoUpdate_Handler = new UMPIntfImpl(code -> {
                if (code == ResultCode.Success) {
                    _loadAndShowConsentFormIfRequired(listener);
                } else {
                    _invokeOnCompleted(listener, code);
                }
            });

            // In this case it doesn't matter who will get each event since we're dealing with everything with onCompleted()
            Object oConsentInfoUpdateListener = Proxy.newProxyInstance(_intfOnConsentInfoUpdateSuccessListener.getClassLoader(), new Class[]{
                _intfOnConsentInfoUpdateSuccessListener,
                _intfOnConsentInfoUpdateFailureListener
            }, oConsentInfoUpdate_Handler);

            // The same proxy object fills both listener parameters.
            mdRequestConsentInfoUpdate.invoke(_consentInfo, _activity, requestParameters, oConsentInfoUpdateListener, oConsentInfoUpdateListener);

            // Set only after requestConsentInfoUpdate returns without throwing, so a start that
            // fails during setup can be attempted again. The other public methods refuse to run
            // until this is set.
            _inited = true;
        } catch (Exception e) {
            Logger.error(_tag, "startConsentFlow: exception caught");
            Refl.LogException(e);
            _invokeOnCompleted(listener, ResultCode.Unknown);
        }
    }

    /**
     * <p> Indicates whether or not the privacy options form (see {@link
     * #showPrivacyOptionsForm(IListener)}) should be shown to the user. </p>
     * <p> This is used to dynamically enable or hide access to the user's privacy options. </p>
     * <p> MUST be called after {@link #startConsentFlow(IListener, Activity)}. </p>
     *
     * @return True if the privacy options form should be shown; false otherwise.
     */
    public boolean isPrivacyOptionsFormRequired() {
        // _consentInfo and the reflected classes are only populated by startConsentFlow, so this
        // guard stops calls on null references.
        if (!_inited) {
            Logger.error(_tag, "isPrivacyOptionsFormRequired: must be called after 'startConsentFlow()'");
            return false;
        }
        try {
            // Call UserMessagingPlatform.ConsentInformation.getPrivacyOptionsRequirementStatus();
            Method mdGetPrivacyOptionsRequirementStatus = Refl.getMethod(_intfConsentInfo, "getPrivacyOptionsRequirementStatus");
            Object privacyOptionsRequirementStatus = mdGetPrivacyOptionsRequirementStatus.invoke(_consentInfo);

            Logger.debug(_tag, "isPrivacyOptionsFormRequired: privacyOptionsRequirementStatus = " + privacyOptionsRequirementStatus);

            // Only "REQUIRED" counts; any other status means the form is not required.
            Class<?> clsPrivacyOptionsRequirementStatus = Refl.getClass("com.google.android.ump.ConsentInformation$PrivacyOptionsRequirementStatus");
            Object requiredEnum = clsPrivacyOptionsRequirementStatus.getField("REQUIRED").get(null);
            // A null status makes this equals call throw, and the catch block then answers false.
            return privacyOptionsRequirementStatus.equals(requiredEnum);
        } catch (Exception e) {
            Logger.error(_tag, "isPrivacyOptionsFormRequired: exception caught");
            Refl.LogException(e);
            return false;
        }
    }

    /**
     * Display the form to modify consent settings.
     *
     * @param listener A {@link IListener} to be called on completion.
     */
    public void showPrivacyOptionsForm(IListener listener) {
        if (!_inited) {
            Logger.error(_tag, "showPrivacyOptionsForm: must be called after 'startConsentFlow()'");
            _invokeOnCompleted(listener, ResultCode.Unknown);
            return;
        }
        try {
            // Looked up on each call from the classes cached by _setupReflection, which is why
            // _inited is required first.
            Method mdShowPrivacyOptionsForm = Refl.getMethod(_clsUMP, "showPrivacyOptionsForm", Activity.class, _intfOnConsentFormDismissedListener);

            InvocationHandler oGetDismissedListener_Handler = new UMPIntfImpl(code -> _invokeOnCompleted(listener, code));

            Object oDismissedListener = Proxy.newProxyInstance(_intfOnConsentFormDismissedListener.getClassLoader(), new Class[]{
                _intfOnConsentFormDismissedListener
            }, oGetDismissedListener_Handler);

            // A static SDK method, hence the null receiver. It uses the activity stored by
            // startConsentFlow.
            mdShowPrivacyOptionsForm.invoke(null, _activity, oDismissedListener);

        } catch (Exception e) {
            Logger.error(_tag, "showPrivacyOptionsForm: exception caught");
            Refl.LogException(e);
            _invokeOnCompleted(listener, ResultCode.Unknown);
        }
    }

    /**
     * <p> Retrieve user consent data from shared preferences. </p>
     *
     * @return A JSON object string holding all "IABTCF_" preferences.
     */
    public String getConsentData() {
        // Reads the default shared preferences through the activity stored by startConsentFlow, or
        // the SDK's main activity when the flow has not run yet.
        Map<String, Object> dataMap = new HashMap<>();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_activity != null ? _activity : Util.getMainActivity());

        Map<String, ?> prefsMap = pref.getAll();
        for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
            String key = entry.getKey();
            // The match is case-sensitive on the key prefix. The preference values are copied
            // unchanged, whatever their types.
            if (key.startsWith("IABTCF_")) {
                dataMap.put(key, entry.getValue());
            }
        }

        // Only IABTCF values are retrieved.
        return new JSONObject(dataMap).toString();
    }

    /**
     * These two fields are package-private and the rest are private. All five stay null until
     * _setupReflection runs.
     */
    Class<?> _clsUMP;
    Class<?> _intfOnConsentFormDismissedListener;

    private Class<?> _intfConsentInfo;
    private Class<?> _intfOnConsentInfoUpdateSuccessListener;
    private Class<?> _intfOnConsentInfoUpdateFailureListener;

    /**
     * Throws on the first class that cannot be found, which can leave the fields before it set and
     * the ones after it null.
     */
    private void _setupReflection() throws ReflException {
        _clsUMP = Refl.getClass("com.google.android.ump.UserMessagingPlatform");
        _intfConsentInfo = Refl.getClass("com.google.android.ump.ConsentInformation");
        _intfOnConsentInfoUpdateSuccessListener = Refl.getClass("com.google.android.ump.ConsentInformation$OnConsentInfoUpdateSuccessListener");
        _intfOnConsentInfoUpdateFailureListener = Refl.getClass("com.google.android.ump.ConsentInformation$OnConsentInfoUpdateFailureListener");
        _intfOnConsentFormDismissedListener = Refl.getClass("com.google.android.ump.ConsentForm$OnConsentFormDismissedListener");
    }

    /**
     * The only caller passes false.
     */
    private Object _getConsentRequestParameters(boolean isUnderAgeOfConsent) throws ReflException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException {

        Class<?> clsConsentRequestParamsBuilder = Refl.getClass("com.google.android.ump.ConsentRequestParameters$Builder");
        Constructor<?> constructorBuilder = clsConsentRequestParamsBuilder.getConstructor();
        Object oConstructorBuilder = constructorBuilder.newInstance();

        Method mdSetTagForUnderAgeOfConsent = Refl.getMethod(clsConsentRequestParamsBuilder, "setTagForUnderAgeOfConsent", boolean.class);
        // The setter returns the builder, so build is invoked on that returned object.
        Object oSetTagForUnderAgeOfConsent = mdSetTagForUnderAgeOfConsent.invoke(oConstructorBuilder, isUnderAgeOfConsent);

        Method mdBuild = Refl.getMethod(clsConsentRequestParamsBuilder, "build");
        return mdBuild.invoke(oSetTagForUnderAgeOfConsent);
    }

    /**
     * A null listener is skipped. Listener exceptions are logged and swallowed, and the message is
     * always empty.
     */
    private void _invokeOnCompleted(IListener listener, ResultCode resultCode) {
        if (listener != null) {
            try {
                listener.onCompleted(resultCode, "");
            } catch (Exception e) {
                Logger.error(_tag, "_invokeOnCompleted: exception caught");
                Refl.LogException(e);
            }
        }
    }

    private void _loadAndShowConsentFormIfRequired(IListener listener) {

        try {
            Method mdLoadAndShowConsentFormIfRequired = Refl.getMethod(_clsUMP, "loadAndShowConsentFormIfRequired", Activity.class, _intfOnConsentFormDismissedListener);

            // The dismissal code goes straight to the caller's listener, so this callback is what
            // ends the consent flow.
            InvocationHandler oGetDismissedListener_Handler = new UMPIntfImpl(code -> _invokeOnCompleted(listener, code));

            Object oDismissedListener = Proxy.newProxyInstance(_intfOnConsentFormDismissedListener.getClassLoader(), new Class[]{
                _intfOnConsentFormDismissedListener
            }, oGetDismissedListener_Handler);

            // Any exception while starting the form reports Unknown to the listener, so the flow
            // still completes.
            mdLoadAndShowConsentFormIfRequired.invoke(null, _activity, oDismissedListener);

        } catch (Exception e) {
            Logger.error(_tag, "_loadAndShowConsentFormIfRequired: exception caught");
            Refl.LogException(e);
            _invokeOnCompleted(listener, ResultCode.Unknown);
        }
    }

    /**
     * JNI interface for triggering {@link #startConsentFlow(IListener, Activity)}.
     */
    private static void _startConsentFlowFromJNI(
        long nativeCallback,
        long cookie,
        Activity activity
    ) {
        Logger.debug(_tag, "_startConsentFlowFromJNI: called");
        // Both the listener and the flow are created on the main thread, and this method returns
        // before the flow starts.
        new Handler(Looper.getMainLooper()).post(() -> {
            Logger.debug(_tag, "_startConsentFlowFromJNI: main thread");
            IListener listener = new JNIListener(
                nativeCallback, cookie, JNIEventType.UMP_ConsentFlowFinished);
            instance().startConsentFlow(listener, activity);
        });
    }

    /**
     * JNI interface for triggering {@link #isPrivacyOptionsFormRequired()}.
     */
    private static boolean _isPrivacyOptionsFormRequiredFromJNI() {
        Logger.debug(_tag, "_isPrivacyOptionsFormRequiredFromJNI: called");
        // Runs synchronously on the calling thread, unlike the posted entry points, because it
        // returns a value.
        return instance().isPrivacyOptionsFormRequired();
    }

    /**
     * JNI interface for triggering {@link #showPrivacyOptionsForm(IListener)}.
     */
    private static void _showPrivacyOptionsFormFromJNI(
        long nativeCallback,
        long cookie
    ) {
        Logger.debug(_tag, "_showPrivacyOptionsFormFromJNI: called");
        // Posted to the main thread, matching _startConsentFlowFromJNI, and the method returns
        // right away.
        new Handler(Looper.getMainLooper()).post(() -> {
            Logger.debug(_tag, "_showPrivacyOptionsFormFromJNI: main thread");
            IListener listener = new JNIListener(
                nativeCallback, cookie, JNIEventType.UMP_PrivacyOptionsFormDismissed);
            instance().showPrivacyOptionsForm(listener);
        });
    }

    /**
     * JNI interface for triggering {@link #getConsentData()}.
     */
    private static String _getConsentDataFromJNI() {
        Logger.debug(_tag, "_getConsentDataFromJNI: called");
        // Runs synchronously on the calling thread and reads the activity stored by
        // startConsentFlow, or the main activity before that.
        return instance().getConsentData();
    }
}
