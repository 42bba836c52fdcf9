/*
 * Makes AsyncTask's protected publishProgress public so code outside a subclass can report
 * progress.
 */
package com.cyvolio.deepvoice.utils;

import android.os.AsyncTask;

public abstract class AsyncTaskExt<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    public void publishProgressExt(Progress[] updateProgress) {
        super.publishProgress(updateProgress);
    }
}
