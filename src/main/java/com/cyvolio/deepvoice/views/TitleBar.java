/*
 * Declares an empty public class with no fields or methods.
 */
package com.cyvolio.deepvoice.views;

public class TitleBar {
}
