// Stand-in for the AppsFlyer SDK (com.appsflyer): holder of the invite-link response callback.
package com.appsflyer;

public class CreateOneLinkHttpTask {

    private CreateOneLinkHttpTask() {
    }

    public interface ResponseListener {
        void onResponse(String link);

        void onResponseError(String error);
    }
}
