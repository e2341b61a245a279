// Stand-in for Firebase JobDispatcher: the description of a job handed to JobService.
package com.firebase.jobdispatcher;

/**
 * Empty here; JobDispatcher's JobParameters has getTag and getExtras.
 */
public interface JobParameters {
}
