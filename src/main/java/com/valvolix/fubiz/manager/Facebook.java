/*
 * Likes a post on Facebook through the legacy Session API. like checks the network and the post's
 * flag, then stores the post's URL and id in fields and opens or reuses a session asking for
 * publish_actions. The shared callback reads those fields once the session is open and starts
 * IT_LikeFacebookRequest with the URL and the access token. The context must be an Activity that
 * implements IT_LikeFacebookRequest.ListenerLikeFb, because it is cast to both.
 */
package com.valvolix.fubiz.manager;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.valvolix.fubiz.R;
import com.valvolix.fubiz.Util;
import com.valvolix.fubiz.asynctask.IT_LikeFacebookRequest;
import com.valvolix.fubiz.jsonobject.Post;

import java.util.Arrays;

public class Facebook {

    /**
     * Set by like before the session opens and read later by the callback, so a second like that
     * starts before the callback fires replaces them.
     */
    private String urlLike;
    private int postId;
    private Context context;
    private NetworkManage network;
    private String access_token;

    public Facebook(Context context_tmp) {
        context = context_tmp;
        network = new NetworkManage(context);
        access_token = null;
    }

    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            if (session.isOpened()) {
                // When publish_actions is missing, new permissions are requested. The like is
                // started only if the permission list then holds publish_actions.
                if (!session.getPermissions().contains("publish_actions")) {
                    session.requestNewPublishPermissions(new Session.NewPermissionsRequest((Activity) context, Arrays.asList("publish_actions")));
                }
                if (session.getPermissions().contains("publish_actions")) {

                    access_token = session.getAccessToken();

                    IT_LikeFacebookRequest it_likefacebookrequest = new IT_LikeFacebookRequest(context, postId, (IT_LikeFacebookRequest.ListenerLikeFb) context);
                    // From Honeycomb on, the thread pool lets the request run alongside other
                    // AsyncTasks rather than waiting in the default serial queue.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        it_likefacebookrequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlLike, access_token);
                    } else {
                        it_likefacebookrequest.execute(urlLike, access_token);
                    }
                }
            }
        }
    };

    /**
     * No network gives an error dialog and onCancelLike. A post with post_facebook equal to 1
     * gives onAlreadyLike without opening a session. Any other post starts the session flow.
     */
    public void like(Post record) {
        // SI LA CONNEXION INTERNET N'EST PAS OPERATIONELLE
        if (!network.isNetworkAvailable()) {
            Util.createDialog(context, "ERROR", context.getString(R.string.msg_do_connexion));
            ((IT_LikeFacebookRequest.ListenerLikeFb) context).onCancelLike();
        } else {
            if (record.post_facebook == 1) {
                ((IT_LikeFacebookRequest.ListenerLikeFb) context).onAlreadyLike();
            } else {
                urlLike = record.post_url;
                postId = record.post_id;
                init_facebook();
            }
        }
    }

    // Ouvre la session Facebook avec la permission de publication
    private void init_facebook() {

        // Reuses the active session unless there is none or it is closed; a new one is built with
        // the app_id resource and made active.
        Session session = Session.getActiveSession();

        if (session == null || session.getState().isClosed()) {
            session = new Session.Builder(context).setApplicationId(context.getString(R.string.app_id)).build();
            Session.setActiveSession(session);
        }

        // An unopened session is opened for publishing with friends as the audience, SSO with
        // fallback, and the shared callback. An already open one is passed to openActiveSession
        // with the same callback.
        if (!session.isOpened()) {
            Session.OpenRequest openRequest = new Session.OpenRequest((Activity) context);
            if (openRequest != null) {
                openRequest.setDefaultAudience(SessionDefaultAudience.FRIENDS);
                openRequest.setPermissions(Arrays.asList("publish_actions"));
                openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
                openRequest.setCallback(callback);
                session.openForPublish(openRequest);
            }
        } else {
            Session.openActiveSession((Activity) context, true, callback);
        }
    }


}
