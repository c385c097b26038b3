/*
 * Runnable base that, on each run, builds an SDK configuration from ConfigFactory defaults and
 * DefaultConfigSource, initialises the SDK with it, and only then hands control to the subclass
 * through onSetupComplete.
 */
package com.raltatia.datacollection.routines;

import android.content.Context;

import com.raltatia.datacollection.config.DefaultConfigSource;
import com.raltatia.datacollection.config.SdkConfig;
import com.raltatia.datacollection.config.SdkInitializer;
import com.raltatia.datacollection.configfactory.ConfigFactory;
import com.raltatia.datacollection.configfactory.ConfigOptions;

/**
 * Initialises the SDK configuration before running the routine task
 */
abstract class BaseRoutineTask implements Runnable {

    private Context context;

    BaseRoutineTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {

        Context mContext = context;

        SdkConfig config = new SdkConfig(mContext,
                ConfigFactory.create(new ConfigOptions()),
                new DefaultConfigSource());

        new SdkInitializer(mContext.getApplicationContext(), config).initialize();

        // Reached only after SdkInitializer.initialize() has returned normally, so subclass work
        // sees an initialised SDK.
        onSetupComplete();
    }

    abstract void onSetupComplete();
}
