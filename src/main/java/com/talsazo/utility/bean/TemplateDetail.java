/*
 * Layout entry for one numbered box of a template, stored through LitePal. It holds the box's
 * caption, data type, text or media reference, text styling, size and position, and whether the
 * box is used. The template is linked three ways, by template_id, by template_uuid and by a
 * Template relation field, and the constructors each set a different subset of these. getMedia is
 * the only method that reads the database, treating text as a Media row id; the rest are plain
 * accessors. Each constructor adds fields that the one before it leaves at their defaults.
 */
package com.talsazo.utility.bean;

import android.text.TextUtils;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

public class TemplateDetail extends LitePalSupport {
    private long id;
    private int no;//第几个文本框
    private int order;//顺序
    /**
     * Set only through setTemplate_id; no constructor fills it.
     */
    private long template_id;
    /**
     * GoodDetail.getTemplateDetail finds entries by this uuid together with no.
     */
    private String template_uuid;
    private String caption;//标题名称
    private boolean showcaption;//显示标题
    /**
     * Plain string; getMedia does not check it and only parses text.
     */
    private String type; //数据类型
    private String text;//文本框内容或media的number
    private int length;//长度
    private int size;//字体大小
    private int color;//字体颜色
    private int align;//对齐方式
    private boolean bold;//是否加粗
    private int style;//样式
    private boolean strikethrough;//删除线
    private boolean underline;//下划线
    private boolean superscript_decimal;//小数部分上标
    private int w;//文本框宽
    private int h;//文本框高
    private int x;//文本框左上角x坐标
    private int y;//文本框左上角y坐标
    private boolean isuse;//是否使用
    /**
     * The only field with a non-false default: thousands separators stay on unless cleared.
     */
    private boolean thousands = true;//数字千位分隔符
    private boolean quickedit;//是否快速内容编辑
    /**
     * Relation object held on this instance; getTemplate returns it as set, without a query.
     */
    private Template template;//与Template的relation

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    //若类型是media char型转int,调用dao得到该媒体资源
    public Media getMedia() {
        // Blank text gives null, and text that does not parse as an int also gives null rather
        // than throwing; text "7" loads the Media row with id 7.
        if(TextUtils.isEmpty(text)) return null;
        try{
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

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * Unlike getMedia, this does no database lookup, so it is null unless set on this instance.
     */
    public Template getTemplate() {
        return template;
    }

    public void setTemplate(Template template) {
        this.template = template;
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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isIsuse() {
        return isuse;
    }

    public void setIsuse(boolean isuse) {
        this.isuse = isuse;
    }

    public boolean isQuickedit() {
        return quickedit;
    }

    public void setQuickedit(boolean quickedit) {
        this.quickedit = quickedit;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public boolean isStrikethrough() {return strikethrough;}
    public void setStrikethrough(boolean strikethrough) {this.strikethrough = strikethrough; }

    public boolean isSuperscript_decimal() {return superscript_decimal;}

    public void setSuperscript_decimal(boolean superscript_decimal) {this.superscript_decimal = superscript_decimal;}

    public boolean isThousands() {return thousands;}

    public void setThousands(boolean thousands) {this.thousands = thousands; }

    public boolean isShowcaption() {return showcaption;}

    public void setShowcaption(boolean showcaption) {this.showcaption = showcaption; }

    /**
     * Leaves all fields at their defaults: thousands true, the rest zero, false or null.
     */
    public TemplateDetail() {
    }
    /**
     * Links the template only through the relation object, leaving template_uuid, template_id,
     * order, style, strikethrough, underline and superscript_decimal at their defaults.
     */
    public TemplateDetail(int no,String caption, boolean showcaption,String type, String text, int length, int size, int color, int align, boolean bold, int w, int h, int x, int y, boolean isuse, boolean quickedit, Template template) {
        this.no = no;
        this.caption = caption;
        this.showcaption = showcaption;
        this.type = type;
        this.text = text;
        this.length = length;
        this.size = size;
        this.color = color;
        this.align = align;
        this.bold = bold;
        this.w = w;
        this.h = h;
        this.x = x;
        this.y = y;
        this.isuse = isuse;
        this.quickedit = quickedit;
        this.template = template;
    }

    /**
     * Like the previous constructor but also stores template_uuid, which uuid-based lookups such
     * as GoodDetail.getTemplateDetail match on.
     */
    public TemplateDetail(int no, String caption, boolean showcaption,String type, String text, int length, int size, int color, int align, boolean bold, int w, int h, int x, int y, boolean isuse, boolean quickedit, String template_uuid, Template template) {
        this.no = no;
        this.caption = caption;
        this.showcaption = showcaption;
        this.type = type;
        this.text = text;
        this.length = length;
        this.size = size;
        this.color = color;
        this.align = align;
        this.bold = bold;
        this.w = w;
        this.h = h;
        this.x = x;
        this.y = y;
        this.isuse = isuse;
        this.quickedit = quickedit;
        this.template_uuid = template_uuid;
        this.template = template;
    }

    /**
     * Adds style and the strikethrough, underline and decimal-superscript flags; order is still
     * left at 0.
     */
    public TemplateDetail(int no,String caption, boolean showcaption,String type, String text, int length, int size, int color, int align, boolean bold,int style, boolean strikethrough,boolean underline,boolean superscript_decimal, int w, int h, int x, int y, boolean isuse, boolean quickedit,String template_uuid, Template template) {
        this.no = no;
        this.caption = caption;
        this.showcaption = showcaption;
        this.type = type;
        this.text = text;
        this.length = length;
        this.size = size;
        this.color = color;
        this.align = align;
        this.bold = bold;
        this.style = style;
        this.strikethrough = strikethrough;
        this.underline = underline;
        this.superscript_decimal = superscript_decimal;
        this.w = w;
        this.h = h;
        this.x = x;
        this.y = y;
        this.isuse = isuse;
        this.quickedit = quickedit;
        this.template_uuid = template_uuid;
        this.template = template;
    }

    /**
     * The fullest form, adding order; thousands still comes from its field default because no
     * constructor takes it.
     */
    public TemplateDetail(int no, int order,String caption, boolean showcaption,String type, String text, int length, int size, int color, int align, boolean bold,int style, boolean strikethrough,boolean underline,boolean superscript_decimal, int w, int h, int x, int y, boolean isuse, boolean quickedit,String template_uuid, Template template) {
        this.no = no;
        this.order =order;
        this.caption = caption;
        this.showcaption = showcaption;
        this.type = type;
        this.text = text;
        this.length = length;
        this.size = size;
        this.color = color;
        this.align = align;
        this.bold = bold;
        this.style = style;
        this.strikethrough = strikethrough;
        this.underline = underline;
        this.superscript_decimal = superscript_decimal;
        this.w = w;
        this.h = h;
        this.x = x;
        this.y = y;
        this.isuse = isuse;
        this.quickedit = quickedit;
        this.template_uuid = template_uuid;
        this.template = template;
    }
}
