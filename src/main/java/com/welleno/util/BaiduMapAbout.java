/*
 * Declares an empty class with no fields or methods.
 */
package com.welleno.util;

public class BaiduMapAbout {
}
