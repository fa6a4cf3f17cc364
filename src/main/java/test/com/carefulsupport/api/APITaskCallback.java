package test.com.carefulsupport.api;

/**
 * Stages of an APITask, in order: start, raw result, completion, or cancel instead of completion.
 */
public interface APITaskCallback
{
    void onStartAPITask();
    void onGetActionResultString(String strResult);
    void onCancelAPITask();
    void onCompletion(String result); // Called on the UI thread after the request has finished.
}
