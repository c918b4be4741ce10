package com.elvaren.aimera.camera.util;

import android.os.AsyncTask;

/**
 * Work off the main thread with its steps on the main thread, as the platform's AsyncTask runs it.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
