/*
 * Stand-in for the zxing integration library's ZXingLibConfig (not served; the camera scanner is a
 * device): the scan options the app sets.
 */
package jim.h.common.android.lib.zxing.config;

import java.io.Serializable;

public class ZXingLibConfig implements Serializable {
    public boolean vibrateOnDecoded;
    public boolean playBeepOnDecoded;
}
