// Stand-in for firebase-jobdispatcher's JobService (not served as a jar): starting the service
// runs the job; a(JobParameters) is onStartJob, b(JobParameters) onStopJob.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    public abstract boolean a(JobParameters job);

    public abstract boolean b(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // false: the job is done, nothing is left running
        if (!a(new JobParameters() {
        })) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
