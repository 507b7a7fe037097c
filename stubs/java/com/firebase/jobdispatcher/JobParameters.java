// Stand-in for Firebase JobDispatcher's JobParameters (the library is not served here): the app
// reads none of a job's parameters, so it has no members.
package com.firebase.jobdispatcher;

public interface JobParameters {
}
