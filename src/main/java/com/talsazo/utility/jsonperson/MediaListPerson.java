/*
 * Mutable holder for a media region's size, its X/Y position and its list of media objects. toJson
 * turns these into one JSONObject whose keys match the field names.
 */
package com.talsazo.utility.jsonperson;

import com.talsazo.utility.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaListPerson {

    public int Height;

    public int Width;

    public int X;

    public int Y;

    // 多个媒体的集合，每个元素是一个媒体的 JSONObject，保存在 jsonarray 中
    public JSONArray MediaList;

    public void setHeight(int height) {
        Height = height;
    }

    public void setMediaList(JSONArray mediaList) {
        MediaList = mediaList;
    }

    public JSONObject toJson(){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("Height",Height);
            jsonObject.put("Width",Width);
            jsonObject.put("X",X);
            jsonObject.put("Y",Y);
            // The array is stored by reference, not copied. If MediaList is null, org.json's put
            // removes the key, so "MediaList" is then left out.
            jsonObject.put("MediaList",MediaList);
        } catch (JSONException e) {
            // On failure only the message is logged, and the object is returned with whatever keys
            // were already added.
            LogUtils.error(e.getMessage());
        }
        return jsonObject;
    }

    public void setWidth(int width) {
        Width = width;
    }

    public void setX(int x) {
        X = x;
    }

    public void setY(int y) {
        Y = y;
    }
}
