/*
 * Stand-in for the host platform: localized texts. There is one language, so the text is the
 * given default, returned unformatted.
 */
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String defaultText, String resourceKey, String projectName, Object... args) {
        return defaultText;
    }
}
