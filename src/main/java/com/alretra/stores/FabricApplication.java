package com.alretra.stores;

import android.app.Application;

public class FabricApplication extends Application {
    static final String TAG = "Fabric";

    @Override
    public void onCreate(){
        super.onCreate();
        // Application.onCreate runs once per process, before any activity is created.
        FabricInitializer.initializeFabric(this, FabricInitializer.Caller.Android);
    }
}
