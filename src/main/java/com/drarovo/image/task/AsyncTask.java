package com.drarovo.image.task;

/**
 * Background task base of the app: doInBackground runs off the main thread, onPreExecute and
 * onPostExecute on it.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
