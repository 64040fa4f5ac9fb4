/*
 * Runs the Xinhu startup once, when the application process is created.
 */
package com.valvivia.xinhuoanew;

import android.app.Application;

import com.valvivia.xinhuoa.Xinhu;

public class XinhuApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Xinhu.start(this);
    }
}
