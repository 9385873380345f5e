/*
 * Stand-in for the zxing integration library's IntentResult: the scanned text, null when the
 * scan was cancelled.
 */
package jim.h.common.android.lib.zxing.integrator;

public class IntentResult {
    private final String mContents;

    IntentResult(String contents) {
        mContents = contents;
    }

    public String getContents() {
        return mContents;
    }
}
