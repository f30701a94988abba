/*
 * One media entry with its index, name, path, MD5 and switch interval. toJson builds the matching
 * JSONObject.
 */
package com.talsazo.utility.jsonperson;

import com.talsazo.utility.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaPerson {

    public int MediaNo;    // 索引号
    public String MediaName;   // 视频名称
    public String MediaPath;   // 视频地址
    public String MediaMd5;         // md5
    /**
     * Has no setter, so the default of 5 holds unless the public field is assigned directly.
     */
    public int SwitchTime = 5; // 切换频率


    public void setMediaMd5(String mediaMd5) {
        this.MediaMd5 = mediaMd5;
    }


    public void setMediaName(String mediaName) {
        this.MediaName = mediaName;
    }


    public void setMediaNo(int mediaNo) {
        this.MediaNo = mediaNo;
    }


    public void setMediaPath(String mediaPath) {
        this.MediaPath = mediaPath;
    }


    public JSONObject toJson(){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("MediaNo",this.MediaNo);
            // A null name or path is left out of the JSON, because org.json's put with null
            // removes the key.
            jsonObject.put("MediaName",this.MediaName);
            jsonObject.put("MediaPath",this.MediaPath);
            // The key is spelled "MediaMD5", unlike the field name. Readers of this JSON must use
            // that exact key.
            jsonObject.put("MediaMD5",this.MediaMd5);
            jsonObject.put("SwitchTime",this.SwitchTime);
        } catch (JSONException e) {
            LogUtils.error(e.getMessage());
        }
        return jsonObject;
    }
}
