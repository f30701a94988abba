/*
 * A LitePal row for one stored image or video file: its display name and description, type, file
 * name, size, pixel size and an optional thumbnail. DeviceDetail and Template refer to it by id.
 */
package com.talsazo.utility.bean;

import org.litepal.crud.LitePalSupport;

/**
 * 媒体类: 存储目录 images/ 或 videos/ 中的一个图片或视频文件
 */
public class Media extends LitePalSupport {
    /**
     * Primary key, set by LitePal when the row is saved.
     */
    private long id;
    private String name;
    private String desc;
    private String type;//"image" 或 "video"
    private String filename;//存储目录中的文件名
    private long size;//文件大小(字节)
    /**
     * Pixel dimensions of the image or video; 0 until set.
     */
    private int width;
    private int height;
    private byte[] thumbnail;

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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public byte[] getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * No-argument constructor that LitePal uses when it loads rows.
     */
    public Media() {
    }

    /**
     * Size, width and height stay 0 and thumbnail stays null until set.
     */
    public Media(String name, String desc, String type, String filename) {
        this.name = name;
        this.desc = desc;
        this.type = type;
        this.filename = filename;
    }
}
