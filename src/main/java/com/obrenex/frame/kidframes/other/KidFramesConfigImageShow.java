package com.obrenex.frame.kidframes.other;

import android.app.Application;
import android.content.Context;

import c.c.a.b.d;
import c.c.a.b.e;
import c.c.a.b.j.g;

public class KidFramesConfigImageShow extends Application {
    public static void initImageLoader(Context context) {
        e.b_2 builder = new e.b_2(context);
        builder.A(3);
        builder.w();
        builder.x(new c.c.a.a.a.e.c_2());
        builder.z(g.LIFO);
        builder.B();
        e config = builder.v();
        // Initialize ImageLoader with configuration.
        d.e().f(config);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process, after super.onCreate(), passing the application-wide context
        // rather than an activity's context.
        initImageLoader(getApplicationContext());
    }
}
