/*
 * Returns two fixed short strings: one built from a char array, the other chosen by the sign of
 * System.nanoTime().
 */
package com.weltazo.tool;

class CodeConstants {
    static String getCodeB() {
        if (System.nanoTime() > 0) {
            return "3CoJU";
        } else {
            return "3Co";
        }
    }
    static String getCodeA() {
        char[] A2 = new char[]{'0', '1', '0', '2'};
        return new String(A2);
    }
}
