/*
 * Holds the video region's position and size and a JSONArray of video entries; toJson turns them
 * into one JSONObject.
 */
package com.talsazo.utility.jsonperson;

import com.talsazo.utility.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The video region of a task and its videos (VideoPerson entries), like MediaListPerson.
 */
public class VideoListPerson {

    public int Width;

    public int Height;

    public int X;

    public int Y;

    public JSONArray VideoList;

    public void setWidth(int width) {
        Width = width;
    }

    public void setHeight(int height) {
        Height = height;
    }

    public void setX(int x) {
        X = x;
    }

    public void setY(int y) {
        Y = y;
    }

    public void setVideoList(JSONArray videoList) {
        VideoList = videoList;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Height", Height);
            jsonObject.put("Width", Width);
            jsonObject.put("X", X);
            jsonObject.put("Y", Y);
            // The array is put as given. A null VideoList leaves the key out, because
            // JSONObject.put removes a key for null.
            jsonObject.put("VideoList", VideoList);
        } catch (JSONException e) {
            // Logged, and the partial object is still returned.
            LogUtils.error(e.getMessage());
        }
        return jsonObject;
    }
}
