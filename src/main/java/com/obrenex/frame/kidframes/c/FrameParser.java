/*
 * Downloads a page as a string and turns a JSON frame list into ImageItem objects. fetchUrl gives
 * null on any failure or on a reply other than 200. parseFrames maps null input to null, so the
 * output of fetchUrl can be passed straight to it.
 */
package com.obrenex.frame.kidframes.c;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the frame list from the web and parses it into image items.
 *
 */
public class FrameParser {
	/**
     * Parse the JSON result from web into a list of image items; returns null for a null or empty result.
     */
    public static ArrayList<ImageItem> parseFrames(String result) {
    	if (result == null || result == "")
    	{
    		return null;
    	}
    	
    	ArrayList<ImageItem> list = new ArrayList<ImageItem>();
    	try {
            JSONObject jObject = new JSONObject(result);
            // Expects a top-level result object that holds an images array; if either key is
            // missing, JSONException is thrown and an empty list is returned.
            JSONObject resultObj = jObject.getJSONObject("result");
            JSONArray images = resultObj.getJSONArray("images");

            // Build an item for every image entry
            for (int i = 0; i < images.length(); i++) {
                JSONObject obj = images.getJSONObject(i);
                
                // The fifth value comes from original_filename. If entry 3 lacks a key, entries 0
                // to 2 are kept and the rest are dropped, because the catch below returns the
                // partial list.
                list.add(new ImageItem(obj.getString("id"), obj.getString("server"), obj.getString("bucket")
                		, obj.getString("filename"), obj.getString("original_filename")));
            }
        } catch (JSONException e) {
            Log.e(e.getMessage(), result);
        }
    	
        return list;
    }
    
    public static String fetchUrl(String page) {
        HttpURLConnection httpUrl = null;
        String result = null;

        try {
            httpUrl = (HttpURLConnection) new URL(page).openConnection();
            if (httpUrl.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = httpUrl.getInputStream();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                int i;
                while ((i = is.read()) != -1) {
                    os.write(i);
                }
                // Decodes the bytes with the platform default charset.
                result = new String(os.toByteArray());
                
            }
        } catch (Exception e) {

        } finally {
        	if (httpUrl != null) {
        		httpUrl.disconnect();
        	}
        }

        return result;
    }
}
