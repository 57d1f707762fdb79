/*
 * Declares Shop in the IAP package; it has no fields or methods.
 */
package com.daldavel.module.hiveiap;

public class Shop {
}
