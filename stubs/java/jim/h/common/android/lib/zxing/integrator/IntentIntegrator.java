/*
 * Stand-in for the zxing integration library's IntentIntegrator (not served; the camera scanner
 * is a device). initiateScan asks for a scan with request code 30825; parseActivityResult reads
 * the "SCAN_RESULT" extra of that request's result.
 */
package jim.h.common.android.lib.zxing.integrator;

import android.app.Activity;
import android.content.Intent;

import jim.h.common.android.lib.zxing.config.ZXingLibConfig;

public class IntentIntegrator {
    public static final int REQUEST_CODE = 30825;
    public static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";

    public static void initiateScan(Activity activity, ZXingLibConfig config) {
        Intent intent = new Intent(ACTION_SCAN);
        intent.putExtra("config", config);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE)
            return null;
        return new IntentResult(resultCode == Activity.RESULT_OK && intent != null
                ? intent.getStringExtra("SCAN_RESULT") : null);
    }
}
