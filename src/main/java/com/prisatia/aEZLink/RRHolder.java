/*
 * A singleton created once per process. Its public mutable fields are shared across screens, and
 * MainActivity sets helpPageToShow. clone throws, so no second instance can be made.
 */
package com.prisatia.aEZLink;

public class RRHolder {
    private static RRHolder ourInstance = new RRHolder();

    public static RRHolder getInstance() {
        return ourInstance;
    }

    private RRHolder() {
    }

    public int iRowClicked = 0;
    public int addTranRowClicked = 0;
    public String addTranClicked = "";
    public String helpPageToShow = "";

    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
}
