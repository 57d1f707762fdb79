/*
 * Holds version parts and renders them only when toString is called.
 */
package com.daldavel.module.util;

/**
 * "major.minor.build", then "-status" when there is a status and ".revision" when it is above 0.
 */
public class VersionEx {
    private final int major;
    private final int minor;
    private final int build;
    private final String status;
    private final int revision;

    public VersionEx(int major, int minor, int build, String status, int revision) {
        this.major = major;
        this.minor = minor;
        this.build = build;
        this.status = status;
        this.revision = revision;
    }

    @Override
    public String toString() {
        String version = major + "." + minor + "." + build;
        // For (1, 2, 3, "beta", 4) this gives 1.2.3-beta.4. For (1, 0, 0, null, 0) it gives just
        // 1.0.0, since an empty status and a revision of 0 or below are dropped.
        if (status != null && !status.isEmpty()) {
            version += "-" + status;
        }
        if (revision > 0) {
            version += "." + revision;
        }
        return version;
    }
}
