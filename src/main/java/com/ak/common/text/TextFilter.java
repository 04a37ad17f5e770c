/*
 * Passes a string through only when every character is allowed; otherwise the whole string is
 * replaced by an empty one, and nothing is stripped.
 */
package com.ak.common.text;

public final class TextFilter {

    private TextFilter() {
    }

    /**
     * Returns s when it is non-empty and made only of letters, digits, '-' and '.'; otherwise "".
     */
    public static String filter(String s) {
        if (s == null || s.isEmpty()) {
            return "";
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // isLetterOrDigit accepts any Unicode letter or digit, not only ASCII; for example,
            // "v1.2-b" passes and "v1_2" is rejected.
            if (!Character.isLetterOrDigit(c) && c != '-' && c != '.') {
                return "";
            }
        }
        return s;
    }
}
