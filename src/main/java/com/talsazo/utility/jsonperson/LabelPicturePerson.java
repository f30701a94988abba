/*
 * Holds a task's label picture region (X, Y, Width, Height) and its picture file name, path and
 * MD5. The fields are filled through the setters and turned into one JSONObject by toJson.
 */
package com.talsazo.utility.jsonperson;

import com.talsazo.utility.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The label picture of a task: its region and the uploaded picture, serialized under keys spelled
 * like the fields.
 */
public class LabelPicturePerson {

    public int Width;

    public int Height;

    public int X;

    public int Y;

    public String PictureName;

    public String PicturePath;

    public String PictureMd5;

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

    public void setPictureName(String pictureName) {
        PictureName = pictureName;
    }

    public void setPicturePath(String picturePath) {
        PicturePath = picturePath;
    }

    public void setPictureMd5(String pictureMd5) {
        PictureMd5 = pictureMd5;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Width", Width);
            jsonObject.put("Height", Height);
            jsonObject.put("X", X);
            jsonObject.put("Y", Y);
            // Android's JSONObject.put removes the key for a null value. So an unset PictureName,
            // PicturePath or PictureMd5 is left out of the JSON, while the int fields are always
            // written, as 0 when unset.
            jsonObject.put("PictureName", PictureName);
            jsonObject.put("PicturePath", PicturePath);
            // Spelled like MediaPerson's "MediaMD5".
            jsonObject.put("PictureMD5", PictureMd5);
        } catch (JSONException e) {
            // The error is logged and the object built so far is returned, never null.
            LogUtils.error(e.getMessage());
        }
        return jsonObject;
    }
}
