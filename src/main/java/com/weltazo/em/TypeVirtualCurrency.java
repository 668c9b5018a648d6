/*
 * Four ISO 4217 currency codes, held as named constants.
 */
package com.weltazo.em;

public enum TypeVirtualCurrency {
    CNY, USD, GBP, EUR
}
