/*
 * Runs one HTTP request off the main thread and reports each stage to an APITaskCallback.
 * onStartAPITask fires before the work starts. onGetActionResultString gets the raw reply on the
 * worker thread, then onCompletion gets the same string on the UI thread, or onCancelAPITask fires
 * if the task is cancelled. The reply is null whenever the request threw.
 */
package test.com.carefulsupport.api;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;

public class APITask extends AsyncTask<Void, Void, Void> {

    private Context mContext;
    private String actionAddress="";
    private HashMap params;
    private APITaskCallback apiCallback = null;
    private String strResult=null;
    private boolean bGetMethod = false;

    /**
     * apicallback must not be null, since every lifecycle hook calls it without a check.
     */
    public APITask(Context context, String _actionAddress,boolean isGetMethod, HashMap param, APITaskCallback apicallback) {
        this.mContext = context;
        this.params = param;
        this.apiCallback = apicallback;
        this.bGetMethod = isGetMethod;
        this.actionAddress = _actionAddress;
    }

    /**
     * This only takes effect if called before execute, because the parameters are read in
     * doInBackground.
     */
    public void SetParams(HashMap param){
        this.params = param;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        apiCallback.onStartAPITask();
    }

    @Override
    protected Void doInBackground(Void... para) {
        try {
            if(bGetMethod)
                strResult = Transfer.GetHttpSendResponse(actionAddress, params);
            else
                strResult = Transfer.HttpSend(actionAddress, params);
        } catch (Exception e) {
            e.printStackTrace();
            strResult = null;
        }
        apiCallback.onGetActionResultString(strResult);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPreExecute();
        apiCallback.onCompletion(strResult);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        apiCallback.onCancelAPITask();
    }
}
