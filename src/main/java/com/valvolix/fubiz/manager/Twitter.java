/*
 * Shares a post through the installed Twitter app by sending a plain-text ACTION_SEND intent aimed
 * straight at its post activity. tweet shows an error dialog when there is no network, does
 * nothing for posts whose post_tweeter flag is 1, and shows a toast asking to install Twitter when
 * no matching activity is found.
 */
package com.valvolix.fubiz.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.Toast;

import com.valvolix.fubiz.MyApplication;
import com.valvolix.fubiz.R;
import com.valvolix.fubiz.Util;
import com.valvolix.fubiz.jsonobject.Post;

import java.util.List;

public class Twitter {

    private Context context;
    private NetworkManage network;
    /**
     * Once set to true it is never reset, so later calls on the same instance skip the install
     * toast even when no match is found.
     */
    private boolean twitter_exist = false;

    public Twitter(Context context_tmp) {
        context = context_tmp;
        network = new NetworkManage(context);
    }


    public void tweet(Post post) {

        if (!network.isNetworkAvailable()) {
            Util.createDialog(context, "ERROR", context.getString(R.string.msg_do_connexion));
        } else {
            if (post.post_tweeter != 1) {
                Intent tweetIntent = new Intent(Intent.ACTION_SEND);
                tweetIntent.setType("text/plain");
                tweetIntent.putExtra(Intent.EXTRA_SUBJECT, "Fubiz");
                // The text is the title in the current language, then the post URL and the
                // hashtag, separated by spaces.
                tweetIntent.putExtra(Intent.EXTRA_TEXT, MyApplication.getLangForKey(post.post_title_fr, post.post_title_en) + " " + post.post_url + " #Fubiz");
                // Cherche l'activite de partage de twitter pour la lancer
                List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(tweetIntent, 0);
                // Only the first activity whose class name matches is launched. The explicit
                // component bypasses the chooser, and FLAG_ACTIVITY_NEW_TASK allows starting from
                // a context that is not an Activity.
                for (ResolveInfo info : resInfo) {
                    if ("com.twitter.android.PostActivity".equals(info.activityInfo.name)) {
                        ActivityInfo activity = info.activityInfo;
                        ComponentName name = new ComponentName(activity.applicationInfo.packageName, info.activityInfo.name);
                        twitter_exist = true;
                        tweetIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        tweetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        tweetIntent.setComponent(name);
                        context.startActivity(tweetIntent);
                        break;
                    }
                }

                if (!twitter_exist) {
                    Toast.makeText(context, context.getString(R.string.install_twitter), Toast.LENGTH_LONG).show();
                }
            }

        }

    }
}
