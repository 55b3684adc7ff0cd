/*
 * Downloads one page of posts as JSON and parses it into a RootObject through ParseJson, choosing
 * the video endpoint or the general one by the flag. The result stays null when the body is empty
 * or when any step throws, since every exception is swallowed.
 */
package com.valvolix.fubiz.manager;

import com.valvolix.fubiz.MyApplication;
import com.valvolix.fubiz.jsonobject.ParseJson;
import com.valvolix.fubiz.jsonobject.RootObject;

public class Api {
    public static RootObject callApi(int count, int page, boolean isFubizTv) {
        RootObject objJson = null;
        try {
            String jsonData;
            if (isFubizTv) {
                jsonData = HttpProtocol.getInstance().readDataViaGet(String.format(MyApplication.API_URL_FUBIZ_TV, count, page));
            } else {
                jsonData = HttpProtocol.getInstance().readDataViaGet(String.format(MyApplication.API_URL, count, page));
            }
            if (!jsonData.isEmpty()) {
                jsonData = jsonData.trim();
                // Keeps text from the first '{' and drops the last character, so "cb({\"a\":1})"
                // becomes "{\"a\":1}". With no '{', indexOf gives -1, substring throws, and null
                // is returned.
                jsonData = jsonData.substring(jsonData.indexOf('{'), jsonData.length() - 1);

                ParseJson pj = new ParseJson();
                objJson = pj.parseJson(jsonData);

            }
        } catch (Exception e) {
        }
        return objJson;
    }
}
