/*
 * One value of a good for one numbered box of its template, stored through LitePal and tied to the
 * good by good_id. Lookups run on demand: getGood loads the owning good, getMedia reads text as a
 * Media row id, and getTemplateDetail goes from good to template uuid and box number to reach the
 * matching layout entry.
 */
package com.talsazo.utility.bean;

import android.text.TextUtils;

import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

public class GoodDetail extends LitePalSupport {
    private long id;
    private int no;//第几个文本框
    private String text;
    private long good_id;
    private Good good;//与Good的relation

    //通过good与dao的关系取得该good
    public Good getGood() {
        // Loads by good_id, not from the good field, so it reflects whatever id is set.
        return LitePal.find(Good.class,good_id);
    }

    public void setGood(Good good) {
        this.good = good;
    }
    public long getGood_id() {
        return good_id;
    }

    public void setGood_id(long good_id) {
        this.good_id = good_id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    //若类型是media char型转int,调用dao得到该媒体资源
    public Media getMedia() {
        if(TextUtils.isEmpty(text)) return null;
        try{
            // Empty or non-numeric text gives null; for text "12" the Media row with id 12 is
            // loaded.
            return LitePal.find(Media.class,Integer.parseInt(text));
        }catch (NumberFormatException e){
            return null;
        }
    }

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public TemplateDetail getTemplateDetail(){
        //通过good与dao的关系取得该good，然后在good中取得所引用的template，再根据detail的no取得该框
        List<TemplateDetail> td = LitePal.where("template_uuid = ? AND no = ?",
                String.valueOf(LitePal.find(Good.class,good_id).getTemplate_uuid()),
                String.valueOf(no))
                .find(TemplateDetail.class);
        // Takes the first matching row; if none match, get(0) throws IndexOutOfBoundsException.
        return td.get(0);
    }
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public GoodDetail() {
    }

    /**
     * Sets the good object but leaves good_id at 0, and getGood and getTemplateDetail read
     * good_id.
     */
    public GoodDetail(int no, String text, Good good){

        this.no = no;
        this.text = text;
        this.good = good;
    }
}
