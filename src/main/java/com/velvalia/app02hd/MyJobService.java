/*
 * Scheduled job service that does no real work: a only logs a message, and both a and b return
 * false.
 */
package com.velvalia.app02hd;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class MyJobService extends JobService {
    @Override
    public boolean a(JobParameters job) {
        Log.d("MyJobService", "Performing long running task in scheduled job");
        return false;
    }

    @Override
    public boolean b(JobParameters job) {
        return false;
    }
}
