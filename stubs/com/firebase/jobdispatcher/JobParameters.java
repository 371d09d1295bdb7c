// Stand-in for firebase-jobdispatcher's JobParameters (not served as a jar): the job being run.
package com.firebase.jobdispatcher;

public interface JobParameters {
}
