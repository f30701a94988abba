/*
 * A LitePal row for one display template: screen, tag and video geometry, tag rotation, background
 * colour or image, goods count and grid, a thumbnail and a link to a Style. Related rows are
 * fetched on demand from stored ids: the background Media by background_image, the Style by
 * style_id and the TemplateDetail rows by template_uuid. Each of these getters queries the
 * database on every call.
 */
package com.talsazo.utility.bean;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

/**
 * 模板类: 屏幕中标签区域、视频区域、背景与商品行列
 */
public class Template extends LitePalSupport {
    private long id;
    /**
     * The key that TemplateDetail rows carry; getTemplateDetails selects by it, so details belong
     * to a template only through this value.
     */
    private String template_uuid;
    private String name;
    private String desc;
    private int screen_w, screen_h;
    private int tag_w, tag_h, tag_x, tag_y;
    private int tag_direction;//标签旋转角度 0 或 180
    private int vedio_w, vedio_h, vedio_x, vedio_y;
    private int background_color;
    private long background_image;//背景图片的媒体id, 0为无
    private int goodsnum;
    private int rows;
    private int columns;
    private long style_id;//风格布局的id
    private byte[] thumbnail;
    /**
     * Only a holder: getTemplateDetails overwrites it with a fresh query each time.
     */
    private List<TemplateDetail> templateDetails = new ArrayList<>();//一个模板含有多个detail对象

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTemplate_uuid() {
        return template_uuid;
    }

    public void setTemplate_uuid(String template_uuid) {
        this.template_uuid = template_uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getScreen_w() {
        return screen_w;
    }

    public void setScreen_w(int screen_w) {
        this.screen_w = screen_w;
    }

    public int getScreen_h() {
        return screen_h;
    }

    public void setScreen_h(int screen_h) {
        this.screen_h = screen_h;
    }

    public int getTag_w() {
        return tag_w;
    }

    public void setTag_w(int tag_w) {
        this.tag_w = tag_w;
    }

    public int getTag_h() {
        return tag_h;
    }

    public void setTag_h(int tag_h) {
        this.tag_h = tag_h;
    }

    public int getTag_x() {
        return tag_x;
    }

    public void setTag_x(int tag_x) {
        this.tag_x = tag_x;
    }

    public int getTag_y() {
        return tag_y;
    }

    public void setTag_y(int tag_y) {
        this.tag_y = tag_y;
    }

    public int getTag_direction() {
        return tag_direction;
    }

    public void setTag_direction(int tag_direction) {
        this.tag_direction = tag_direction;
    }

    public int getVedio_w() {
        return vedio_w;
    }

    public void setVedio_w(int vedio_w) {
        this.vedio_w = vedio_w;
    }

    public int getVedio_h() {
        return vedio_h;
    }

    public void setVedio_h(int vedio_h) {
        this.vedio_h = vedio_h;
    }

    public int getVedio_x() {
        return vedio_x;
    }

    public void setVedio_x(int vedio_x) {
        this.vedio_x = vedio_x;
    }

    public int getVedio_y() {
        return vedio_y;
    }

    public void setVedio_y(int vedio_y) {
        this.vedio_y = vedio_y;
    }

    public int getBackground_color() {
        return background_color;
    }

    public void setBackground_color(int background_color) {
        this.background_color = background_color;
    }

    public void setBackground_image(long background_image) {
        this.background_image = background_image;
    }

    //背景图片, 没有时为null
    public Media getMedia() {
        // An id of 0 returns null without a query; a nonzero id whose Media row was deleted also
        // gives null, because LitePal.find returns null for a missing id.
        return background_image == 0 ? null : LitePal.find(Media.class, background_image);
    }

    public int getGoodsnum() {
        return goodsnum;
    }

    public void setGoodsnum(int goodsnum) {
        this.goodsnum = goodsnum;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    //通过style_id取得风格布局
    public Style getStyle() {
        // Queried even for style_id 0; a Style id with no row, such as 0 or a deleted one, gives
        // null from LitePal.find.
        return LitePal.find(Style.class, style_id);
    }

    public byte[] getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }

    //通过template_uuid取得该模板的detail对象
    public List<TemplateDetail> getTemplateDetails() {
        // Runs a new query on each call, so unsaved changes to a list returned earlier are not
        // seen, and a list passed to setTemplateDetails is replaced.
        templateDetails = LitePal.where("template_uuid = ?", String.valueOf(template_uuid))
                .find(TemplateDetail.class);
        return templateDetails;
    }

    public void setTemplateDetails(List<TemplateDetail> templateDetails) {
        // Stored in the field only; the getter above does not return it.
        this.templateDetails = templateDetails;
    }

    /**
     * No-argument constructor that LitePal uses when it loads rows.
     */
    public Template() {
    }

    /**
     * tagDirection is the tag's rotation (0 or 180), and style_id the id of the template's Style.
     */
    public Template(String name, String desc, int tagDirection, int background_color, int goodsnum, int rows, int columns, int style_id) {
        // Geometry, template_uuid, background_image and thumbnail stay 0 or null until set;
        // style_id is widened from int to long.
        this.name = name;
        this.desc = desc;
        this.tag_direction = tagDirection;
        this.background_color = background_color;
        this.goodsnum = goodsnum;
        this.rows = rows;
        this.columns = columns;
        this.style_id = style_id;
    }
}
