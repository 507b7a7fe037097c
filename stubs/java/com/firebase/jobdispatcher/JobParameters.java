// Stand-in for Firebase JobDispatcher's JobParameters (the library is not served here).
package com.firebase.jobdispatcher;

public interface JobParameters {
    String getTag();
}
