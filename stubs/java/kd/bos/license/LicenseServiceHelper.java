/*
 * Stand-in for the platform's licence service. No licence is held here: every request is refused.
 */
package kd.bos.license;

import kd.bos.exception.KDBizException;

public class LicenseServiceHelper {
    /** Signs licence content; always refused. */
    public static String sign(String content) {
        throw new KDBizException("licence service refused to sign: no licence");
    }

    /** Checks that the product licence covers the given persons; always refused. */
    public static void checkPersonLicense(String licenseGroup, int count) {
        throw new KDBizException("licence service refused " + licenseGroup + ": no licence");
    }
}
