/*
 * Keeps one shared HTTP client with 30-second connect and read timeouts and uses it to read text
 * by GET or POST, download bitmaps, and fill a splash-screen progress bar while images are saved
 * to the SD card. Both read methods sleep 400 ms after every request and return the body lines
 * joined as one string. downloadAndSaveListImg uses downloadBitmap and SdCard, posting progress to
 * the UI thread. universalLoad hands display to the application's Universal Image Loader and only
 * switches scale types around loading.
 */
package com.valvolix.fubiz.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.valvolix.fubiz.MyApplication;
import com.valvolix.fubiz.R;
import com.valvolix.fubiz.customview.CustomLoadingSplashscreenView;
import com.valvolix.fubiz.jsonobject.Post;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;

public final class HttpProtocol {

    private static HttpProtocol instance = null;
    private HttpClient httpclient;
    /**
     * Both timeouts are in milliseconds: 30000 is 30 seconds.
     */
    private int timeoutConnectServer = 30000;
    private int timeoutResponse = 30000;
    /**
     * Milliseconds slept after each readDataViaGet or readDataViaPost call, which spaces out
     * consecutive requests from one thread.
     */
    private int timeRequest = 400;
    /**
     * Progress value shared by downloadAndSaveListImg calls on the single instance.
     */
    private float iPourcent = 0;

    /**
     * Package-private, so code in this package can still create instances besides the one held by
     * getInstance.
     */
    HttpProtocol() {
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnectServer);
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutResponse);
        httpclient = new DefaultHttpClient(httpParameters);
        ClientConnectionManager mgr = httpclient.getConnectionManager();
        HttpParams params = httpclient.getParams();
        // Rebuilt on a ThreadSafeClientConnManager with the default scheme registry and the timeout
        // params, so the single instance can serve several threads at once.
        httpclient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);
    }

    // Design pattern singleton
    public synchronized static HttpProtocol getInstance() {
        // Synchronized, so two threads calling at once still get one instance.
        if (instance == null) {
            instance = new HttpProtocol();
        }
        return instance;
    }

    /**
     * Throws so that cloning cannot make a second instance.
     */
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * Shows scaleTypePreloadImg while an image loads and scaleType once it completes, fails or is
     * cancelled. An OutOfMemoryError clears the loader's memory cache, stops it and requests
     * garbage collection; any other exception is ignored.
     */
    public void universalLoad(String uri, final ImageView imageview,
                              DisplayImageOptions options,
                              final ImageView.ScaleType scaleTypePreloadImg, final ImageView.ScaleType scaleType) {

        try {
            MyApplication.imageLoader.displayImage(uri, imageview,
                    options, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri,
                                                     View view) {
                            imageview.setScaleType(scaleTypePreloadImg);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri,
                                                    View view, FailReason failReason) {
                            imageview.setScaleType(scaleType);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {

                            imageview.setScaleType(scaleType);
                            imageview.setImageBitmap(loadedImage);
                            imageview.invalidate();

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri,
                                                       View view) {
                            imageview.setScaleType(scaleType);
                        }

                    });
        } catch (OutOfMemoryError e) {
            MyApplication.imageLoader.clearMemoryCache();
            MyApplication.imageLoader.stop();
            System.gc();
        } catch (Exception e) {
        }
    }

    public void downloadAndSaveListImg(final Context context,
                                       List<Post> posts) {
        // On met a jour la progressBar du dialog de synchronisation
        final float pourcentForDownloadImg = 70;
        // The 70 points of the bar are split across the posts, after a start of 20. An empty list
        // gives infinity, but then the loop never runs.
        final float pourcentForOneimg = pourcentForDownloadImg / posts
                .size();
        iPourcent = 20;

        try {
            // Only main attachments are downloaded, and only when no file named after the URL's
            // hashCode exists under fullPath.
            for (Post mypost : posts) {
                if (mypost.post_mainAttachment != null
                        && !SdCard
                        .isFileExisting(MyApplication.fullPath
                                + mypost.post_mainAttachment.attachment_url
                                .hashCode())) {
                    Bitmap mediumBitmap = downloadBitmap(mypost.post_mainAttachment.attachment_url);
                    if (mediumBitmap != null) {
                        // Saved under the name the disc cache looks up for this URL.
                        SdCard.saveBitmap(mediumBitmap, mypost.post_mainAttachment.attachment_url);
                        // The decoded bitmap is not used after saving, so it is recycled to free
                        // its pixels.
                        mediumBitmap.recycle();
                    }
                }

                // On appelle la methode qui met a jour la progressbar de la
                // boite de dialogue
                final float pourcent = iPourcent;
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (((Activity) context)
                                .findViewById(R.id.progressbar_splashscreen) != null) {
                            ((CustomLoadingSplashscreenView) ((Activity) context)
                                    .findViewById(R.id.progressbar_splashscreen))
                                    .set_pourcent(pourcent);
                        }
                    }
                });

                // Mets a jour la valeur de la progressbar
                iPourcent += pourcentForOneimg;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns null for a non-200 status, a null entity, data BitmapFactory cannot decode, or any
     * exception. Aborting the request and consuming the entity in finally release the connection
     * for reuse.
     */
    public Bitmap downloadBitmap(String url) {
        HttpGet getRequest = new HttpGet(url);
        try {
            HttpResponse response = httpclient.execute(getRequest);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                getRequest.abort();
                return null;
            }

            HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream inputStream = null;
                try {
                    inputStream = entity.getContent();
                    return BitmapFactory.decodeStream(inputStream, null, null);
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    entity.consumeContent();
                }
            }
        } catch (Exception e) {
            getRequest.abort();
        }
        return null;
    }

    /**
     * Network and protocol errors reach the caller as exceptions. The body comes back as a string,
     * empty when the status was neither 200 nor 400.
     */
    public String readDataViaPost(String url,
                                  UrlEncodedFormEntity urlEncodedForm)
            throws SocketTimeoutException, ClientProtocolException, IOException,
            IllegalStateException, ConnectTimeoutException {

        InputStream content = null;
        StringBuilder builder = new StringBuilder();
        HttpPost httppost = new HttpPost(url);
        httppost.setEntity(urlEncodedForm);

        HttpResponse response = httpclient.execute(httppost,
                new BasicHttpContext());
        StatusLine statusLine = response.getStatusLine();
        int statusCode = statusLine.getStatusCode();

        // A 400 body is read as well as a 200 one. Any other status's body is discarded, which
        // frees the connection, and an empty string, not null, is returned.
        if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_BAD_REQUEST) { // le serveur retourne des
            // données exploitables
            HttpEntity entity = response.getEntity();
            content = entity.getContent();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(content));
            String line;
            // readLine drops line breaks, so the lines are joined with no separator, read in the
            // platform default charset.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } else if (response.getEntity() != null) {
            response.getEntity().consumeContent();
        }

        // An interrupt during the pause returns null instead of the body already read.
        try {
            Thread.sleep(timeRequest);
        } catch (InterruptedException e) {
            return null;
        }
        return builder.toString();
    }

    /**
     * Same flow as readDataViaPost but with GET, accepting only 200. In Api.callApi a null from an
     * interrupt makes isEmpty throw, which that method's catch turns into a null result.
     */
    public String readDataViaGet(String str_url)
            throws SocketTimeoutException, ClientProtocolException, IOException,
            IllegalStateException, ConnectTimeoutException {

        InputStream content = null;
        StringBuilder builder = new StringBuilder();
        HttpGet httpGet = new HttpGet(str_url);
        HttpResponse response = httpclient.execute(httpGet,
                new BasicHttpContext());
        StatusLine statusLine = response.getStatusLine();

        int statusCode = statusLine.getStatusCode();
        // Only a 200 body is read here. Any other status's body is discarded, which frees the
        // connection, and an empty string is returned, which callers can test with isEmpty.
        if (statusCode == HttpStatus.SC_OK) { // le serveur retourne des données exploitables
            HttpEntity entity = response.getEntity();
            content = entity.getContent();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(content));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } else if (response.getEntity() != null) {
            response.getEntity().consumeContent();
        }

        try {
            Thread.sleep(timeRequest);
        } catch (InterruptedException e) {
            return null;
        }
        return builder.toString();
    }


}
