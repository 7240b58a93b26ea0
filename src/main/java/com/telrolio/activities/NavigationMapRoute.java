/*
 * Declares an empty public class with no fields or methods.
 */
package com.telrolio.activities;

public class NavigationMapRoute {
}
