/*
 * Holds one video's sequence number, name, path and MD5, and toJson turns them into one JSONObject
 * entry.
 */
package com.talsazo.utility.jsonperson;

import com.talsazo.utility.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One video of a task's video list, like MediaPerson.
 */
public class VideoPerson {

    public int VideoNo;
    public String VideoName;
    public String VideoPath;
    public String VideoMd5;

    public void setVideoNo(int videoNo) {
        this.VideoNo = videoNo;
    }

    public void setVideoName(String videoName) {
        this.VideoName = videoName;
    }

    public void setVideoPath(String videoPath) {
        this.VideoPath = videoPath;
    }

    public void setVideoMd5(String videoMd5) {
        this.VideoMd5 = videoMd5;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // VideoNo is always written, as 0 when unset. A null name, path or MD5 is left out,
            // because JSONObject.put removes a key for null.
            jsonObject.put("VideoNo", this.VideoNo);
            jsonObject.put("VideoName", this.VideoName);
            jsonObject.put("VideoPath", this.VideoPath);
            // Spelled like MediaPerson's "MediaMD5".
            jsonObject.put("VideoMD5", this.VideoMd5);
        } catch (JSONException e) {
            // Logged; the object built so far is returned.
            LogUtils.error(e.getMessage());
        }
        return jsonObject;
    }
}
