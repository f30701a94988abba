/*
 * Gathers a task's lookup id, item code and name, and optional picture, video and media-switching
 * objects. toJson nests these as-is into a single JSONObject for sending or storing.
 */
package com.talsazo.utility.jsonperson;

import com.talsazo.utility.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskPerson {

    public String Id;  // 用于查询的临时id

    public String ItemCode;
    public String ItemName;

    // 图片标签要换的图片对象
    public JSONObject LabelPicture;

    // 视频标签要更换的视频对象
    public JSONObject LabelVideo;

    // 视频的切换策略
    public JSONObject Media;

    /**
     * 创建的 TaskJson 的 toJson
     * @return jsonObject
     */
    public JSONObject toJson(){

        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("Id",this.Id);
            jsonObject.put("ItemCode",this.ItemCode);
            jsonObject.put("ItemName",this.ItemName);
            // The picture object is nested by reference. If it is null, org.json drops the key.
            jsonObject.put("LabelPicture",this.LabelPicture);
            // LabelVideo and Media are added only when set, so consumers must treat both keys as
            // optional.
            if (this.LabelVideo!=null){
                jsonObject.put("LabelVideo",this.LabelVideo);
            }
            if (this.Media!=null){
                jsonObject.put("Media",this.Media);
            }
        } catch (JSONException e) {
            // Logs the full stack. The partly filled object is still returned rather than null.
            LogUtils.errorWithStack(e);
        }
        return jsonObject;

    }


    public void setId(String id) {
        Id = id;
    }


    public void setItemCode(String itemCode) {
        ItemCode = itemCode;
    }


    public void setItemName(String itemName) {
        ItemName = itemName;
    }


    public void setLabelPicture(JSONObject labelPicture) {
        LabelPicture = labelPicture;
    }


    public void setLabelVideo(JSONObject labelVideo) {
        LabelVideo = labelVideo;
    }


    public void setMedia(JSONObject media) {
        Media = media;
    }
}
