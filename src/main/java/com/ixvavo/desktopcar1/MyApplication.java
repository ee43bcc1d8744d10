/*
 * Keeps one mutable string on the Application object, shared process-wide; it stays null until
 * setString is first called.
 */
package com.ixvavo.desktopcar1;

import android.app.Application;

/**
 * Holds the app-wide string that MainActivity reads while it is created.
 */
public class MyApplication extends Application {
    private String string;

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }
}
