package com.bradero.ghsdk.reflection.tasks;

/**
 * What OnCompleteListenerImpl hands a completed Task to: its success, its result and its
 * exception.
 */
public interface IOnCompleteListener {
    <T> void onComplete(boolean successful, T result, Exception exception);
}
