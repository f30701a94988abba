/*
 * Product record stored through LitePal that names the template it is laid out with and owns a
 * list of detail rows. Details can be read two ways: getGoodDetails runs a query on this good's id
 * and caches the result in the field, while getGoodDetails_local returns the field as it stands.
 * Template lookups go through the DAOs by template_uuid.
 */
package com.talsazo.utility.bean;

import com.talsazo.utility.dao.TemplateDao;
import com.talsazo.utility.dao.TemplateDetailDao;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

/**
 * 商品类
 */
public class Good extends LitePalSupport {
    private long id;
    private String name;
    private String desc;
    private long template_id;
    private String template_uuid;
    /**
     * Selection state, false until set.
     */
    private boolean checked;//选择状态
    private List<GoodDetail> goodDetails = new ArrayList<>();//一个商品含有多个detail对象
    private byte[] thumbnail;


    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    //通过host与dao的关系取得该detail对象
    public List<GoodDetail> getGoodDetails() {
        // Replaces the cached field with the query result on each call, so a list given to
        // setGoodDetails is overwritten by what is stored for this id.
        goodDetails = LitePal.where("good_id = ?",
                String.valueOf(id))
                .find(GoodDetail.class);
        return goodDetails;
    }

    /**
     * Returns the list last set or fetched without touching the database; it starts as an empty
     * list.
     */
    public List<GoodDetail> getGoodDetails_local() {
        return goodDetails;
    }

    public void setGoodDetails(List<GoodDetail> goodDetails) {
        this.goodDetails = goodDetails;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    //通过host与dao的关系取得该template对象
    public Template getTemplateByUuid() {
        return TemplateDao.findTemplateByUuid(template_uuid);
    }

    public TemplateDetail getTemplateDetailByNo(int no) {
        // Finds box number no in this good's template by uuid; the three-argument constructor sets
        // template_id but not template_uuid, so the uuid has to be set for this to match.
        return TemplateDetailDao.findTemplateDetailByNo(template_uuid, no);
    }

    public long getTemplate_id() {
        return template_id;
    }

    public void setTemplate_id(long template_id) {
        this.template_id = template_id;
    }

    public String getTemplate_uuid() {
        return template_uuid;
    }

    public void setTemplate_uuid(String template_uuid) {
        this.template_uuid = template_uuid;
    }

    public byte[] getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Good() {
    }

    public Good(long template_id, String name, String desc) {
        this.template_id = template_id;
        this.name = name;
        this.desc = desc;
    }
}
