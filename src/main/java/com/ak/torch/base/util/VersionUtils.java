/*
 * Compares dotted numeric version strings, one component at a time.
 */
package com.ak.torch.base.util;

public final class VersionUtils {

    /** 比较两个版本号，返回较高者；相同返回"-1"，格式错误返回"-2" */
    public static String compareVersion(String base, String newversion) {
        String[] baseversion = base.split("\\.");
        String[] newver = newversion.split("\\.");
        int limit = baseversion.length < newver.length ? baseversion.length : newver.length;
        try {
            // Stops at the first component that differs: "1.10" against "1.9" returns "1.10"
            // because 10 > 9. Later parts are never parsed, so "2.x" against "1.y" returns "2.x".
            for (int i = 0; i < limit; i++) {
                if (Integer.valueOf(baseversion[i]) > Integer.valueOf(newver[i])) {
                    return base;
                } else if (Integer.valueOf(baseversion[i]) < Integer.valueOf(newver[i])) {
                    return newversion;
                }
            }

            if (baseversion.length == newver.length) {
                return "-1";
            }

            // Extra trailing components count only if one of them is above zero, so "1.2.0"
            // against "1.2" gives "-1".
            if (baseversion.length > newver.length) {
                for (int i = limit; i < baseversion.length; i++) {
                    if (Integer.valueOf(baseversion[i]) > 0) {
                        return base;
                    }
                }
            } else {
                for (int i = limit; i < newver.length; i++) {
                    if (Integer.valueOf(newver[i]) > 0) {
                        return newversion;
                    }
                }
            }

            return "-1";
        } catch (NumberFormatException ex) {
            // Any non-numeric component that is reached, including an empty one, yields "-2".
            return "-2";
        }
    }
}
