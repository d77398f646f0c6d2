/*
 * Builds a file Uri for a JPEG path in the app's internal files directory, named from the current
 * milliseconds; the file itself is not created here.
 */
package com.bravador.forinstagram.files;

import android.net.Uri;

import com.bravador.forinstagram.App;

import java.io.File;

public class CaptureFiles {

    public static Uri createTempUri() {
        File outputDir =  App.getAppContext().getFilesDir();
        final File file = new File(outputDir,System.currentTimeMillis()+ "AA.JPEG");
        return Uri.fromFile(file);
    }

}
