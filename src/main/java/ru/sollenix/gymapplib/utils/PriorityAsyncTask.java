package ru.sollenix.gymapplib.utils;

import android.os.AsyncTask;

/**
 * An AsyncTask that tells its priority.
 */
public abstract class PriorityAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    protected abstract int getPriority();
}
