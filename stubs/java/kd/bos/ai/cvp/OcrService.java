/*
 * Stand-in for the platform's image recognition service. It is asked whether its licence is on;
 * no licence is held here, so the answer is always no.
 */
package kd.bos.ai.cvp;

public class OcrService {
    public boolean checkCVPLicense() {
        return false;
    }
}
