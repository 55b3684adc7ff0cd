/*
 * Stand-in for the Facebook SDK's Session, a sign-in service that is not rebuilt here. Opening a
 * session signs in at once with the requested permissions and a fresh access token, then calls
 * the callback.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Signs in without any login screen: opening a session adds the requested permissions, makes a
 * token from the application id and a random UUID, marks the session OPENED and calls the callback
 * at once, whereas the SDK finishes sign-in later through onActivityResult.
 */
public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;

    private final String applicationId;
    private SessionState state = SessionState.CREATED;
    private final List<String> permissions = new ArrayList<String>();
    private String accessToken;

    private Session(String applicationId) {
        this.applicationId = applicationId;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        if (activeSession == null || !activeSession.isOpened()) {
            setActiveSession(new Builder(activity).build());
            activeSession.open(new ArrayList<String>());
        }
        callback.call(activeSession, activeSession.state, null);
        return activeSession;
    }

    public void openForPublish(OpenRequest request) {
        open(request.permissions);
        request.callback.call(this, state, null);
    }

    private void open(List<String> requested) {
        permissions.addAll(requested);
        accessToken = applicationId + "|" + UUID.randomUUID();
        state = SessionState.OPENED;
    }

    /**
     * Permissions are added at once, with no prompt and no callback.
     */
    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        permissions.addAll(request.permissions);
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return isOpened();
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public SessionState getState() {
        return state;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public static class Builder {
        private String applicationId;

        public Builder(Context context) {
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Session build() {
            return new Session(applicationId);
        }
    }

    public static class OpenRequest {
        private List<String> permissions = new ArrayList<String>();
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        /**
         * The audience and the login behavior are ignored in this stub.
         */
        public OpenRequest setDefaultAudience(SessionDefaultAudience audience) {
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }

        public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static class NewPermissionsRequest {
        private final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }
    }
}
