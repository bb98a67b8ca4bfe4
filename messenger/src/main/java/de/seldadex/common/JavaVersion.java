package de.seldadex.common;

/**
 * Attempts to automatically detect what the major version number of the current JRE or JSDK is.
 */
public class JavaVersion {
    private final static String DOT = ".";

    public static float _cache = -1;

    /**
     * The major version relative to Sun.  For the JDK 1.2.1, returns 1.2f.  For JDK 1.3.0, returns 1.3f, etc.
     *
     * @return The major JDK version.
     */
    public static float getMajorVersion() {
        // -1 marks "not yet computed"; once a version is stored, the system property is never read
        // again.
        if (_cache == -1) {
            String versionStr = System.getProperty("java.version");
            int idx1stDot = -1;
            int idx2ndDot = -1;
            idx1stDot = versionStr.indexOf(DOT);
            if (idx1stDot != -1) {
                // Keeps only the text before the second dot: "1.8.0_292" becomes "1.8" (1.8f),
                // "11.0.2" becomes "11.0" (11.0f). A value with no dot, such as "17", is parsed
                // whole as 17f.
                idx2ndDot = versionStr.indexOf(DOT, idx1stDot + 1);
                if (idx2ndDot != -1)
                    versionStr = versionStr.substring(0, idx2ndDot);
            }

            // Stored before parsing so that unparsable text leaves 1.2f cached, not -1.
            _cache = 1.2f;       // Assume oldest version if a problem arises.
            try {
                _cache = Float.parseFloat(versionStr);
            } catch (NumberFormatException e) {
                // If we can't deduce the version number, stick with the last good value.
            }
        }

        return _cache;
    }
}
