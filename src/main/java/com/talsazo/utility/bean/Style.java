/*
 * A LitePal row describing one screen layout: the overall screen size plus the size and position
 * of a tag area and a video area. Rows have getters only, so values come from the constructor or
 * from LitePal when loading. Template points at one through style_id.
 */
package com.talsazo.utility.bean;

import org.litepal.crud.LitePalSupport;

/**
 * 风格布局类: 屏幕中标签区域与视频区域的尺寸和位置
 */
public class Style extends LitePalSupport {
    private long id;
    private String name;
    private String desc;
    /**
     * The screen size that the tag_ and vedio_ areas below belong to.
     */
    private int screen_w, screen_h;
    private int tag_w, tag_h, tag_x, tag_y;
    private int vedio_w, vedio_h, vedio_x, vedio_y;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public int getScreen_w() {
        return screen_w;
    }

    public int getScreen_h() {
        return screen_h;
    }

    public int getTag_w() {
        return tag_w;
    }

    public int getTag_h() {
        return tag_h;
    }

    public int getTag_x() {
        return tag_x;
    }

    public int getTag_y() {
        return tag_y;
    }

    public int getVedio_w() {
        return vedio_w;
    }

    public int getVedio_h() {
        return vedio_h;
    }

    public int getVedio_x() {
        return vedio_x;
    }

    public int getVedio_y() {
        return vedio_y;
    }

    /**
     * No-argument constructor that LitePal uses when it loads rows.
     */
    public Style() {
    }

    /**
     * Heights come before widths, in the order of the rows of StyleDao.styleParams.
     */
    public Style(String name, String desc, int screen_w, int screen_h, int tag_h, int tag_w, int tag_x, int tag_y, int vedio_h, int vedio_w, int vedio_x, int vedio_y) {
        // Each parameter is assigned to the field of the same name, so swapping a height and a
        // width at a call site goes unnoticed by the compiler.
        this.name = name;
        this.desc = desc;
        this.screen_w = screen_w;
        this.screen_h = screen_h;
        this.tag_h = tag_h;
        this.tag_w = tag_w;
        this.tag_x = tag_x;
        this.tag_y = tag_y;
        this.vedio_h = vedio_h;
        this.vedio_w = vedio_w;
        this.vedio_x = vedio_x;
        this.vedio_y = vedio_y;
    }
}
