/*
 * Runs on a worker thread and saves one grid slice through FinalActivity.saveFirstBitmap, printing
 * any failure. It then posts ShareSliceTask to the UI thread, so sharing is attempted even when
 * saving failed.
 */
package com.bravador.forinstagram.ui;

import android.graphics.Bitmap;

class SaveSliceTask implements Runnable {
    final FinalActivity activity;
    final Bitmap bitmap;
    final int position;

    SaveSliceTask(FinalActivity activity, Bitmap bitmap, int position) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.position = position;
    }

    @Override
    public void run() {
        try {
            activity.saveFirstBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.runOnUiThread(new ShareSliceTask(SaveSliceTask.this));
    }
}
