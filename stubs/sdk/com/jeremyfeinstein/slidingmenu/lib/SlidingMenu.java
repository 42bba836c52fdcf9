/*
 * Stand-in for the SlidingMenu library (not served by any registry here). The app only names it
 * as a field type, so it is an empty class.
 */
package com.jeremyfeinstein.slidingmenu.lib;

/**
 * No members here, unlike the library's SlidingMenu.
 */
public class SlidingMenu {
}
