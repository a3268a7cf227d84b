package com.bradero.ghsdk;

public class Types {
    /**
     * The native side's HTTP method numbers; any other number is kHttpUnsupported.
     */
    public enum HttpMethod {
        kHttpGet,
        kHttpPost,
        kHttpHead,
        kHttpUnsupported;

        public static HttpMethod fromInt(int value) {
            // Ordinals 0, 1 and 2 map to Get, Post and Head. Negatives and 3 or more map to
            // kHttpUnsupported, e.g. fromInt(5).
            return value >= 0 && value < kHttpUnsupported.ordinal() ? values()[value] : kHttpUnsupported;
        }
    }

    /**
     * Ordinals cross to native code, so reordering these constants changes what the native side
     * receives.
     */
    public enum ResultCode {
        Success,
        Unknown,
        NoFill,
        CapReached,
        NetworkError
    }

    public interface IListener {
        void onCompleted(ResultCode resultCode, String message);
    }

    /**
     * Sent to native code by ordinal, so the order of these constants must not change.
     */
    public enum JNIEventType {
        RC_Initialized,
        RC_FetchedAndActivated,
        UMP_ConsentFlowFinished,
        UMP_PrivacyOptionsFormDismissed
    }

    /**
     * Hands a result back to the native object that asked for it, identified by its handles, with
     * the event that completed as the result code and the outcome as the error code.
     */
    public static class JNIListener implements IListener {
        private final long _factoryHelperNative;
        private final long _instanceNative;
        private final JNIEventType _eventType;

        public JNIListener(long factoryHelperNative, long instanceNative, JNIEventType eventType) {
            _factoryHelperNative = factoryHelperNative;
            _instanceNative = instanceNative;
            _eventType = eventType;
        }

        @Override
        public void onCompleted(ResultCode resultCode, String message) {
            // If the native library is not loaded, the result is dropped.
            if (BradeRoSdkLib.isNativeLibLoaded()) {
                BradeRoSdkLib.JNIOnCompleted(_factoryHelperNative, _instanceNative, _eventType.ordinal(), resultCode.ordinal(), message);
            }
        }
    }
}
