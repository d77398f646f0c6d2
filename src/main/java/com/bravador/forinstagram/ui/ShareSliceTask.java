/*
 * Runs on the UI thread and passes the saved slice's position to FinalActivity.shareToInstagram,
 * printing any exception.
 */
package com.bravador.forinstagram.ui;

class ShareSliceTask implements Runnable {
    final SaveSliceTask task;

    ShareSliceTask(SaveSliceTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.activity.shareToInstagram(task.position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
