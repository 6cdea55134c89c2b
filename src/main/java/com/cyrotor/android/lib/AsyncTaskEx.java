package com.cyrotor.android.lib;

import android.os.AsyncTask;

/**
 * The AsyncTask its callers extend; they use only AsyncTask's members.
 */
public abstract class AsyncTaskEx<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
