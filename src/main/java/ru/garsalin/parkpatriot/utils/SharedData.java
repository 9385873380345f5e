/*
 * Holds app-wide constants: a folder on external storage, computed when the class is first used,
 * and the drawable ids of the business section images.
 */
package ru.garsalin.parkpatriot.utils;

import android.os.Environment;

import java.io.File;

import ru.garsalin.parkpatriot.R;

public class SharedData {
    /**
     * The app's folder on the external storage, created if missing, with a trailing separator.
     */
    public static final String EXTERNAL_DIR = externalDir();

    /**
     * Images of business sections 1, 2, ... by number minus one.
     */
    public static final int[] BUSINESS_SECTION_IMAGE_RESOURCES = {
            R.drawable.business_section01, R.drawable.business_section02
    };

    /**
     * Runs once while the class initializes; mkdirs leaves an existing folder alone, and its
     * result is ignored.
     */
    private static String externalDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "ParkGuide");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
