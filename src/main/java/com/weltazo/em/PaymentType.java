/*
 * Payment methods as named constants, OTHER for any not listed.
 */
package com.weltazo.em;

public enum PaymentType {
    ALIPAY, WXPAY, UNIONPAY, TENPAY, SMSPAY, APPLE, OTHER
}
