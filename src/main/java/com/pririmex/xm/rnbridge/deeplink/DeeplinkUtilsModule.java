package com.pririmex.xm.rnbridge.deeplink;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.concurrent.TimeUnit;

/**
 * Opens URLs outside the app. It can switch off this app's deeplink alias first so the alias does
 * not claim the URL, and always schedules turning it back on.
 */
public class DeeplinkUtilsModule extends ReactContextBaseJavaModule {

    /**
     * Fixed id, so scheduling again replaces the pending job instead of adding a second one.
     */
    private static final int SCHEDULE_JOB_ID = 721;

    // Delay after which deeplinking is enabled again.
    private static final long ENABLE_DEEPLINK_DELAY_MS = TimeUnit.SECONDS.toMillis(15);

    private AsyncTask<Void, Void, Void> actionExecutor;

    public DeeplinkUtilsModule(ReactApplicationContext reactContext) {
        super(reactContext);

        // Creating the module re-enables deeplinking, which clears a disable left over from an
        // earlier run.
        DeeplinkingState.setDeeplinkingEnabled(
                getReactApplicationContext(),
                true
        );
    }

    @Override
    public String getName() {
        return "XMDeeplinkUtils";
    }

    /**
     * @param url URL will be attempted to be handled by registered App
     */
    @ReactMethod
    public void openUrlExternally(
            String url,
            Boolean disableDeeplinking,
            String errorMessage
    ) {
        Log.d("XMDeeplinkUtilsModule", "Opening external URL");

        // disableDeeplinking is a boxed Boolean. A null value throws NullPointerException on
        // unboxing, which is caught below.
        try {
            // Disable the deeplinking before openning external web urls.
            if (disableDeeplinking) {
                DeeplinkingState.setDeeplinkingEnabled(
                        getReactApplicationContext(),
                        false
                );
            }

            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

            viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from an
            // application context, not an activity.
            getReactApplicationContext().startActivity(viewIntent);
        } catch (RuntimeException e) {
            // ActivityNotFoundException, raised when nothing handles the URL, is a
            // RuntimeException and lands here. The user then sees errorMessage.
            Log.e("XMDeeplinkUtilsModule", "Error occurred", e);
            Toast.makeText(getReactApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
        } finally {
            // Runs in finally, so re-enabling is scheduled even when the start fails or
            // deeplinking was never disabled.
            scheduleEnableDeeplinking();
        }
    }

    private void scheduleEnableDeeplinking() {
        // Re-enable deeplinking after a delay while the app is still running.
        scheduleAsyncTask();

        // Also schedule a job for the service to re-enable deeplinking.
        scheduleJob();
    }

    @SuppressLint("StaticFieldLeak")
    private void scheduleAsyncTask() {
        // Only the latest task is kept. A new call cancels the previous one and starts a fresh 15
        // s wait.
        if (actionExecutor != null) {
            actionExecutor.cancel(true);
        }

        actionExecutor = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Runs off the main thread, so this blocking sleep does not freeze the UI.
                SystemClock.sleep(ENABLE_DEEPLINK_DELAY_MS);
                // A task cancelled by a newer call leaves the re-enable to that call's task.
                if (isCancelled()) {
                    return null;
                }

                // Enable the deeplinking after openning external web urls.
                DeeplinkingState.setDeeplinkingEnabled(
                        getReactApplicationContext(),
                        true
                );

                return null;
            }
        };

        actionExecutor.execute();
    }

    private void scheduleJob() {
        JobInfo.Builder builder = new JobInfo.Builder(
                SCHEDULE_JOB_ID,
                new ComponentName(getReactApplicationContext(), EnableDeeplinkingService.class)
        );

        // The job runs no sooner than 15 s and no later than 45 s (3 × 15 s) after scheduling. It
        // re-enables deeplinking even if the process dies before the task finishes.
        builder.setMinimumLatency(ENABLE_DEEPLINK_DELAY_MS);
        // The deadline is the maximum amount of time to wait before the job runs no matter what.
        builder.setOverrideDeadline(3 * ENABLE_DEEPLINK_DELAY_MS);

        // Cancel any previously scheduled job before scheduling a new one.
        JobScheduler jobSchedulerService = (JobScheduler) getReactApplicationContext()
                .getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobSchedulerService.cancel(SCHEDULE_JOB_ID);

        jobSchedulerService.schedule(builder.build());
    }
}
