/*
 * Runs collection routines in the background on request. startRoutine puts a method id into an
 * intent extra and starts the service. onStartCommand hands each intent carrying that extra to a
 * RoutineTask, which reads the id off the main thread and calls RoutineManager.start. Tasks share
 * AsyncTask.SERIAL_EXECUTOR, so routines run one at a time in the order they were requested.
 */
package com.raltatia.datacollection;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.raltatia.datacollection.routines.RoutineManager;
import com.raltatia.datacollection.storage.AppUtils;

import java.lang.ref.WeakReference;

public class CollectionRoutinesService extends Service {

    static void startRoutine(Context context, int methodId) {
        Intent intent = new Intent(context, CollectionRoutinesService.class);
        intent.putExtra("collection_routine_method", methodId);

        try {
            // If the platform refuses the start with an IllegalStateException, the request is
            // dropped and the caller sees no error.
            context.startService(intent);
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set here as well as in onCreate, so the shared context is in place before any routine
        // runs.
        DataCollectionApp.context = getApplicationContext();

        if (intent != null) {

            boolean isStartRoutine = intent.hasExtra("collection_routine_method");

            if (isStartRoutine) {
                RoutineTask task = new RoutineTask(this);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, intent.getExtras());
                } else {
                    task.execute(intent.getExtras());
                }
            }
        }

        // START_NOT_STICKY: if the process is killed, the system does not restart the service to
        // redeliver this request.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not a bindable service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        (DataCollectionApp.context) = getApplicationContext();

        AppUtils.initCrashReporter();

        getApplicationContext();
    }

    private static class RoutineTask extends AsyncTask<Bundle, Void, Void> {

        private final WeakReference<Context> contextRef;

        RoutineTask(Context context) {
            // The weak reference keeps a pending task from holding the service alive; if the
            // service has been collected, the task does nothing.
            this.contextRef = new WeakReference<Context>(context);
        }

        @Override
        protected Void doInBackground(Bundle... params) {
            Bundle extras = params[0];
            Context context = contextRef.get();

            if (extras != null && context != null) {
                // -1 is the fallback used when the extra is missing or is not an int.
                int id = extras.getInt("collection_routine_method", -1);
                RoutineManager.getInstance().start(context, id);
            }

            return null;
        }
    }
}
