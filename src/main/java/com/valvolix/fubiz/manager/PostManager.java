/*
 * Singleton front for background post work: loading the first page, trimming stored posts and
 * clearing all tables, each through its own AsyncTask. loadPost waits for its task, while
 * clearAdditionalPost and dropAllPost start theirs and return at once. downloadImageAndSave
 * downloads through HttpProtocol and stores the bitmap with SdCard. The listener interface lists
 * completion callbacks, and no method shown here calls them.
 */
package com.valvolix.fubiz.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;

import com.valvolix.fubiz.asynctask.IT_ClearAllTables;
import com.valvolix.fubiz.asynctask.IT_GetPage;
import com.valvolix.fubiz.asynctask.IT_KeepXPosts;
import com.valvolix.fubiz.jsonobject.Attachment;

public class PostManager {

    private static PostManager instance = null;

    public interface PostManagerListener {

        void onPostImageDownloaded();

        void onLoadMoreFinished();

        void ondropAllPostFinished();

        void onDownloadImageAndSaveSuccess(String image);

        void onDownloadImageAndSaveFailed(String image, String tag);

        void onClearAdditionalPostFinished();
    }

    private PostManager() {
    }

    // Design pattern singleton
    public static PostManager getInstance() {
        // Not synchronized, unlike HttpProtocol's getInstance.
        if (instance == null) {
            instance = new PostManager();
        }
        return instance;
    }

    /**
     * Blocks the calling thread on get until IT_GetPage finishes. Interruption, a failure inside
     * the task or cancellation cancels it and returns false.
     */
    public boolean loadPost(Context context) {
        boolean reponse = true;
        IT_GetPage it_getpage = new IT_GetPage(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The two arguments 40 and 1 go to IT_GetPage's doInBackground; the thread pool is
            // used from Honeycomb on.
            it_getpage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 40, 1);
        } else {
            it_getpage.execute(40, 1);
        }
        try {
            it_getpage.get();
        } catch (Exception e) {
            if (it_getpage != null) {
                it_getpage.cancel(true);
            }
            reponse = false;
        }
        return reponse;
    }

    /**
     * Does no work and always returns true.
     */
    public boolean loadMore(Context context) {
        boolean reponse = true;
        return reponse;
    }

    /**
     * Saves under the attachment's URL rather than the downloaded one, so the file is found by the
     * attachment's name. Returns null without saving when the download fails; the returned bitmap
     * is not recycled.
     */
    public Bitmap downloadImageAndSave(String url, Attachment attachment) {
        Bitmap bitmap = HttpProtocol.getInstance().downloadBitmap(url);
        if (bitmap != null) {
            SdCard.saveBitmap(bitmap, attachment.attachment_url);
        }
        return bitmap;
    }

    public void downloadImageAndSave(String url, Activity activity) {
    }

    public void clearQueue() {
    }

    public void clearAdditionalPost(Context context) {
        IT_KeepXPosts it_keepxposts = new IT_KeepXPosts(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Passes 100 to IT_KeepXPosts and returns without waiting for it.
            it_keepxposts.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 100);
        } else {
            it_keepxposts.execute(100);
        }
    }

    public void dropAllPost(Context context) {
        IT_ClearAllTables it_clearalltables = new IT_ClearAllTables(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Starts IT_ClearAllTables with no arguments and does not wait for it to finish.
            it_clearalltables.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            it_clearalltables.execute();
        }
    }

}
