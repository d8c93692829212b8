// Stand-in for a Pollfish callback (the survey service is not rebuilt): nothing calls it unless a
// test calls the activity's callback itself.
package com.pollfish.interfaces;

public interface PollfishSurveyReceivedListener {
    void onPollfishSurveyReceived(boolean received);
}
