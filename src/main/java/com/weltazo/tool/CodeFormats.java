/*
 * Produces two fixed strings, one by zero-padding four integers and one by XORing five stored
 * characters with 31.
 */
package com.weltazo.tool;

class CodeFormats {
     static String getPaddedNumbers() {
        // Each %02d pads to two digits, so 5, 6, 7, 8 give 05060708.
        return String.format("%02d%02d%02d%02d", 5, 6, 7, 8);
    }
    static String getXorString() {
        // 数据
        char K6 = 'H';
        char K7 = '\'';
        char K8 = 'u';
        char K9 = 'j';
        char K10 = '\\';
        // 异或操作
        char X6 = (char) (K6 ^ 31);
        char X7 = (char) (K7 ^ 31);
        char X8 = (char) (K8 ^ 31);
        char X9 = (char) (K9 ^ 31);
        char X10 = (char) (K10 ^ 31);

        // 连接结果为字符串
        String result = new String(new char[]{X6, X7, X8, X9, X10});

        return result;
    }

}
