/*
 * Asks the server, through DeleteNotificationAuthToken, to delete notifications of one type for
 * one VIN, showing a progress dialog while it runs. doInBackground builds the request from the
 * cached login token and the constructor's arguments, and records the outcome in isFailed,
 * isExpired and errorMessage. onPostExecute reads those fields on the main thread and logs the
 * user out through the activity when a failed reply says the session has ended. The result string
 * is always null and is not used.
 */
package id.co.ai.awo.dev1.service;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.Constan;
import com.cyrotor.android.lib.Utility;

import id.co.ai.awo.dev1.service.activity.Astra_Service;

import org.json.JSONObject;

public class TaskDeleteNotification extends AsyncTask<Void, Void, String> {

    protected ProgressDialog dialog;
    protected Astra_Service activity;
    /**
     * Declared volatile because onCancelled clears it on the main thread while doInBackground
     * reads it on the worker thread.
     */
    private volatile boolean running = true;
    private boolean isFailed=false;
    private boolean isExpired=false;
    private String errorMessage;
    private int totalDeleted=0;
    private String typeNotification="";
    private String vin="";
    private int totalNotif= Constan.getTotalServiceNotif();
    public TaskDeleteNotification(Astra_Service activitya,int totalDeleted,String typeNotification,String vin) {
        activity = activitya;
        this.totalDeleted=totalDeleted;
        this.typeNotification=typeNotification;
        this.vin=vin;
        // This replaces the initial value from Constan with the activity's current totalCount.
        this.totalNotif=Astra_Service.totalCount;
    }

    @Override
    protected void onCancelled() {
        isExpired=true;
        running=false;
        dialog.dismiss();
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(final String success) {
        super.onPostExecute(success);
        dialog.dismiss();
        // forceLogout runs when a "Failed" reply tells that the session has ended, as in
        // TaskService. isExpired, from an exception or cancellation, logs nobody out.
        if (isFailed && errorMessage.contains("Session has ended.")) {
            activity.forceLogout(errorMessage);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Create a progress dialog
        dialog = new ProgressDialog(activity);
        dialog.setMessage("please wait...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        // The dialog was made non-cancellable just above, so this listener runs only if the dialog
        // is cancelled from code. It then cancels the task, which leads to onCancelled.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel(true);
            }
        });
        // Display the progress dialog
        dialog.show();
    }

    @Override
    protected String doInBackground(Void... arg0) {
        // Although written as a loop, the body runs at most once: each path either sets running to
        // false and breaks, or reaches the break at the end.
        while (running) {
            if (isCancelled()) {
                break;
            }

            try {
                // The request waits one second first. An interrupt, such as one from cancel(true),
                // ends the wait early, and the request is still sent.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }

            try {
                final JSONObject j = new JSONObject();
                j.put("tokenLogin", Utility.getTokenLoginToCache(activity));
                j.put("totalDeleted",totalDeleted);
                j.put("typeNotification",typeNotification);
                j.put("vin",vin);
                Log.i(getClass().getName(), "TaskDeleteNotification. RequestJSONObject. totalDeleted:"+totalDeleted);
                Log.i(getClass().getName(), "TaskDeleteNotification. RequestJSONObject. typeNotification:"+typeNotification);
                Log.i(getClass().getName(), "TaskDeleteNotification. RequestJSONObject. vin:"+vin);
                CallJSON ws = new CallJSON();
                Log.i(getClass().getName(), "TaskDeleteNotification. URL: " + ws.getURL()+"/DeleteNotificationAuthToken");
                final JSONObject jsonReturnRes = ws.getResponseAsObjAfter_dWcf(ws.getURL() + "/DeleteNotificationAuthToken", j);
                // getString throws if either key is missing. That goes to the catch below and sets
                // isExpired.
                String message=jsonReturnRes.getString("message");
                errorMessage=jsonReturnRes.getString("errorMessage");
                // Any message other than "Failed", ignoring case, counts as success, and only then
                // are the request and reply logged.
                if(!message.equalsIgnoreCase("Failed")) {
                    // the login token is left out of the logged JSON
                    JSONObject loggedRequest = new JSONObject(j.toString());
                    loggedRequest.remove("tokenLogin");
                    JSONObject loggedResponse = new JSONObject(jsonReturnRes.toString());
                    loggedResponse.remove("tokenLogin");
                    Log.i(getClass().getName(),"request for DeleteNotificationAuthToken: "+loggedRequest.toString());
                    Log.i(getClass().getName(),"response for DeleteNotificationAuthToken: "+loggedResponse.toString());

                    running = false;
                } else {
                    // onPostExecute reads isFailed together with the errorMessage stored just
                    // above from the reply.
                    isFailed=true;
                    running=false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(getClass().getName(),"TaskDeleteNotification. ViewServiceHistoryAuthToken. Fail!!!");
                isExpired=true;
                running = false;
                break;
            }
            break;
        }

        return null;
    }
}
