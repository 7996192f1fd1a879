/*
 * Stand-in for the maker's helper library (qvlib): the shared click filter. filter() is true (drop
 * the click) when it comes within 500 ms of the last accepted click anywhere in the app.
 */
package com.taltalia.qvlib.util;

public class ClickFilter {

    private static final QvClickFilter shared = new QvClickFilter(500);

    public static boolean filter() {
        return shared.filter();
    }
}
