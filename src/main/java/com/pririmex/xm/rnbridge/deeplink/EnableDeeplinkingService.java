package com.pririmex.xm.rnbridge.deeplink;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * Attempt to re-enable the deeplinking.
 */
public class EnableDeeplinkingService extends JobService {
    /**
     * Called on the main thread. The setting change finishes inside this call, before it returns.
     */
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // Enable the deeplinking after openning external web urls.
        DeeplinkingState.setDeeplinkingEnabled(
                getApplicationContext(),
                true
        );

        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning true asks the scheduler to reschedule the job if it is stopped early.
        return true;
    }
}
