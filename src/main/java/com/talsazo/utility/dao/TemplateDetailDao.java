/*
 * Creates and queries the boxes (TemplateDetail rows) that make up each template's layout. Every
 * save method follows one path: look up the Template by id or uuid, build its boxes through box(),
 * which turns a flags bitmask and a style into the row's boolean fields, then store the list with
 * one LitePal.saveAll call. The shared static context supplies captions and sample texts. The
 * Template rows must already exist, since box() reads the template's uuid and id and throws on a
 * null template. assignUuidsToTemplateDetails and upgradeTemplateDetailsToVersion7 rewrite rows
 * already stored, and the two finders read boxes back by template uuid.
 */
package com.talsazo.utility.dao;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.talsazo.utility.InitApplication;
import com.talsazo.utility.R;
import com.talsazo.utility.bean.Template;
import com.talsazo.utility.bean.TemplateDetail;
import com.talsazo.utility.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * 模板详情(文本框)数据库操作类
 * Boxes are placed inside one good's cell: the tag area divided by the template's rows and columns.
 */
public class TemplateDetailDao {
    /**
     * Application instance captured once when the class loads; box() and every save method read
     * their captions and sample texts through it.
     */
    public static Context context = InitApplication.getInstance();

    // Flags of box(): caption shown, strikethrough, raised decimals, quick edit, not in use
    private static final int CAPTION = 1, STRIKE = 2, SUPERSCRIPT = 4, QUICK = 8, UNUSED = 16;

    /**
     * Builds one box of template t; order follows no, and bold follows the style.
     */
    private static TemplateDetail box(Template t, int no, int caption, String type, String text, int length, int size, int color, int align, int style, int flags, int x, int y, int w, int h) {
        // no fills the first two constructor slots, so order starts equal to no, the same rule
        // upgradeTemplateDetailsToVersion7 applies. Flags decode bit by bit: SUPERSCRIPT | QUICK
        // is 4 | 8 = 12, giving superscript and quick edit true and strike and caption false, and
        // because bit 16 is clear the in-use argument is true. Bold is true for Typeface.BOLD (1)
        // and BOLD_ITALIC (3), false for ITALIC (2). box takes x, y, w, h but hands them to the
        // constructor as w, h, x, y.
        TemplateDetail detail = new TemplateDetail(no, no, context.getString(caption), (flags & CAPTION) != 0, type, text, length, size, color, align,
                (style & Typeface.BOLD) != 0, style, (flags & STRIKE) != 0, false, (flags & SUPERSCRIPT) != 0, w, h, x, y, (flags & UNUSED) == 0, (flags & QUICK) != 0, t.getTemplate_uuid(), t);
        // template_id ties the box to the template's row id; assignUuidsToTemplateDetails matches
        // on this column when copying uuids.
        detail.setTemplate_id(t.getId());
        return detail;
    }

    /**
     * 计算表中的记录数
     */
    public static int getCount() {
        // Counts the boxes of all templates together, not one template's.
        int count = LitePal.count(TemplateDetail.class);
        // Logs the count at verbose level under the tag db1 before returning it.
        LogUtils.verbose("db1", count + "");
        return count;
    }

    /**
     * 默认模板1-4的文本框, 并复位自增id. 模板4只有视频, 没有文本框
     */
    public static void saveDefaultTemplateDetails() {
        // Sample name, description and currency symbol are read once and shared by templates 1 and
        // 2; template 3 writes its own literal texts.
        String name = context.getString(R.string.data_good_detail_name1);
        String desc = context.getString(R.string.data_good_detail_desc1);
        String currency = context.getString(R.string.data_template_detail_currency_symbols);
        List<TemplateDetail> list = new ArrayList<>();

        // 模板1: 一个商品, 800x640, 图片在左
        Template t = TemplateDao.findTemplateById(1);
        // The landscape methods fill an image box's text with the id MediaDao.getIdByFilename
        // returns; here a fixed value is written. Every template 1 box fits 800x640, e.g. the QR
        // code ends at 660 + 120 = 780 across and 500 + 120 = 620 down.
        list.add(box(t, 1, R.string.data_template_detail_caption_image, "image", "1", 50, 0, Color.BLACK, 0, 0, 0, 20, 20, 360, 360));
        list.add(box(t, 2, R.string.data_template_detail_caption_barcode, "barcode", "1234567890", 20, 0, Color.BLACK, 0, 0, 0, 20, 400, 360, 110));
        list.add(box(t, 3, R.string.data_template_detail_caption_qrcode, "qrcode", "hello world!", 200, 0, Color.BLACK, 0, 0, 0, 660, 500, 120, 120));
        list.add(box(t, 4, R.string.data_template_detail_caption_name, "text", name, 50, 44, Color.BLACK, 0, Typeface.BOLD, QUICK, 400, 20, 380, 60));
        list.add(box(t, 5, R.string.data_template_detail_caption_desc, "textMultiLine", desc, 200, 26, Color.DKGRAY, 0, 0, 0, 400, 90, 380, 110));
        // The currency box ends where the price begins, 400 + 40 = 440, the price box's x; every
        // layout in this class keeps that seam, e.g. 70 + 40 = 110 in template 2.
        list.add(box(t, 6, R.string.data_template_detail_caption_currency, "text", currency, 5, 44, Color.RED, 0, Typeface.BOLD, 0, 400, 230, 40, 60));
        // Only price boxes carry SUPERSCRIPT, and in every layout here the name, price, old price
        // and member price are the boxes with QUICK.
        list.add(box(t, 7, R.string.data_template_detail_caption_price, "numberDecimal", "18.99", 10, 100, Color.RED, 0, Typeface.BOLD, SUPERSCRIPT | QUICK, 440, 210, 340, 120));
        list.add(box(t, 8, R.string.data_template_detail_caption_old_price, "numberDecimal", "20.00", 10, 34, Color.GRAY, 0, 0, STRIKE | QUICK, 400, 350, 380, 44));
        // CAPTION appears only on member-price boxes, so in these layouts it is the one box whose
        // caption is shown.
        list.add(box(t, 9, R.string.data_template_detail_caption_member_price, "numberDecimal", "18.99", 10, 30, Color.BLACK, 0, 0, CAPTION | QUICK, 400, 400, 380, 40));

        // 模板2: 两个商品并排, 每格400x640, 居中竖排
        t = TemplateDao.findTemplateById(2);
        // Template 2 boxes stay inside a 400-wide cell: the name spans 20 to 20 + 360 = 380, and
        // the QR code ends at 290 + 90 = 380 across and 530 + 90 = 620 down.
        list.add(box(t, 1, R.string.data_template_detail_caption_image, "image", "1", 50, 0, Color.BLACK, 0, 0, 0, 100, 20, 200, 200));
        list.add(box(t, 2, R.string.data_template_detail_caption_barcode, "barcode", "1234567890", 20, 0, Color.BLACK, 0, 0, 0, 20, 545, 250, 75));
        list.add(box(t, 3, R.string.data_template_detail_caption_qrcode, "qrcode", "hello world!", 200, 0, Color.BLACK, 0, 0, 0, 290, 530, 90, 90));
        list.add(box(t, 4, R.string.data_template_detail_caption_name, "text", name, 50, 34, Color.BLACK, 1, Typeface.BOLD, QUICK, 20, 230, 360, 50));
        list.add(box(t, 5, R.string.data_template_detail_caption_desc, "textMultiLine", desc, 200, 22, Color.DKGRAY, 1, 0, 0, 20, 285, 360, 80));
        list.add(box(t, 6, R.string.data_template_detail_caption_currency, "text", currency, 5, 36, Color.RED, 0, Typeface.BOLD, 0, 70, 385, 40, 50));
        list.add(box(t, 7, R.string.data_template_detail_caption_price, "numberDecimal", "18.99", 10, 72, Color.RED, 0, Typeface.BOLD, SUPERSCRIPT | QUICK, 110, 370, 270, 85));
        list.add(box(t, 8, R.string.data_template_detail_caption_old_price, "numberDecimal", "20.00", 10, 28, Color.GRAY, 1, 0, STRIKE | QUICK, 20, 460, 360, 36));
        list.add(box(t, 9, R.string.data_template_detail_caption_member_price, "numberDecimal", "18.99", 10, 24, Color.BLACK, 1, 0, CAPTION | QUICK, 20, 500, 360, 32));

        // 模板3: 一个商品占满800x1280, 海报式; 条码和价格不使用
        t = TemplateDao.findTemplateById(3);
        list.add(box(t, 1, R.string.data_template_detail_caption_image, "image", "5", 50, 0, Color.BLACK, 0, 0, 0, 100, 60, 600, 600));
        // UNUSED is bit 16, so the barcode is saved with the in-use argument false while still
        // keeping its position and size.
        list.add(box(t, 2, R.string.data_template_detail_caption_barcode, "barcode", "1234567890", 20, 0, Color.BLACK, 0, 0, UNUSED, 40, 1010, 240, 100));
        // The QR code is the only code box left in use on this template, spanning 300 to 500
        // across and 1000 to 1200 down.
        list.add(box(t, 3, R.string.data_template_detail_caption_qrcode, "qrcode", "hello world!", 200, 0, Color.BLACK, 0, 0, 0, 300, 1000, 200, 200));
        list.add(box(t, 4, R.string.data_template_detail_caption_name, "text", "Happy new year!", 50, 72, Color.RED, 1, Typeface.BOLD, QUICK, 40, 700, 720, 100));
        list.add(box(t, 5, R.string.data_template_detail_caption_desc, "textMultiLine", "Tel:1234567890\nhttp://www.abc.com", 200, 36, Color.DKGRAY, 1, 0, 0, 40, 830, 720, 120));
        list.add(box(t, 6, R.string.data_template_detail_caption_currency, "text", currency, 5, 40, Color.RED, 0, Typeface.BOLD, UNUSED, 520, 1015, 40, 50));
        // Flags 4 + 8 + 16 = 28: the price keeps its superscript and quick-edit settings while
        // marked not in use.
        list.add(box(t, 7, R.string.data_template_detail_caption_price, "numberDecimal", "18.99", 10, 60, Color.RED, 0, Typeface.BOLD, SUPERSCRIPT | QUICK | UNUSED, 560, 1000, 220, 70));
        list.add(box(t, 8, R.string.data_template_detail_caption_old_price, "numberDecimal", "20.00", 10, 30, Color.GRAY, 0, 0, STRIKE | QUICK | UNUSED, 520, 1080, 260, 40));
        list.add(box(t, 9, R.string.data_template_detail_caption_member_price, "numberDecimal", "18.99", 10, 26, Color.BLACK, 0, 0, CAPTION | QUICK | UNUSED, 520, 1130, 260, 36));

        // Runs before saveAll: deleting the templatedetail entry from sqlite_sequence makes SQLite
        // number new rows from one past the largest id still in the table, so on an empty table
        // the default boxes get ids from 1 upward.
        LitePal.getDatabase().execSQL("DELETE FROM sqlite_sequence WHERE name = 'templatedetail'");
        // All 27 boxes of templates 1 to 3, nine each, are stored in one call.
        LitePal.saveAll(list);
    }

    /**
     * 示例模板5的文本框: 800x640, 价格突出, 顶部留给附加的标题栏
     */
    public static void saveSampleTemplate5Details() {
        String currency = context.getString(R.string.data_template_detail_currency_symbols);
        List<TemplateDetail> list = new ArrayList<>();
        Template t = TemplateDao.findTemplateById(5);
        // No box of template 5 starts above y 90, leaving the top free for the 70-high bar that
        // saveSampleTemplate5ExtraDetails places at y 0.
        list.add(box(t, 1, R.string.data_template_detail_caption_image, "image", "1", 50, 0, Color.BLACK, 0, 0, 0, 500, 90, 280, 280));
        list.add(box(t, 2, R.string.data_template_detail_caption_barcode, "barcode", "1234567890", 20, 0, Color.BLACK, 0, 0, 0, 20, 530, 400, 90));
        list.add(box(t, 3, R.string.data_template_detail_caption_qrcode, "qrcode", "hello world!", 200, 0, Color.BLACK, 0, 0, 0, 660, 500, 120, 120));
        list.add(box(t, 4, R.string.data_template_detail_caption_name, "text", context.getString(R.string.data_good_detail_name1), 50, 44, Color.BLACK, 0, Typeface.BOLD, QUICK, 20, 90, 460, 60));
        list.add(box(t, 5, R.string.data_template_detail_caption_desc, "textMultiLine", context.getString(R.string.data_good_detail_desc1), 200, 26, Color.DKGRAY, 0, 0, 0, 20, 160, 460, 100));
        list.add(box(t, 6, R.string.data_template_detail_caption_currency, "text", currency, 5, 60, Color.RED, 0, Typeface.BOLD, 0, 20, 300, 60, 80));
        list.add(box(t, 7, R.string.data_template_detail_caption_price, "numberDecimal", "18.99", 10, 130, Color.RED, 0, Typeface.BOLD, SUPERSCRIPT | QUICK, 80, 270, 400, 140));
        list.add(box(t, 8, R.string.data_template_detail_caption_old_price, "numberDecimal", "20.00", 10, 34, Color.GRAY, 0, 0, STRIKE | QUICK, 20, 420, 460, 44));
        list.add(box(t, 9, R.string.data_template_detail_caption_member_price, "numberDecimal", "18.99", 10, 30, Color.BLACK, 0, 0, CAPTION | QUICK, 20, 470, 460, 40));
        LitePal.saveAll(list);
    }

    /**
     * 示例模板5的附加文本框: 顶部色条和其上的标语
     */
    public static void saveSampleTemplate5ExtraDetails() {
        List<TemplateDetail> list = new ArrayList<>();
        Template t = TemplateDao.findTemplateById(5);
        // Numbered 10 and 11 to follow boxes 1 to 9 of saveSampleTemplate5Details, so
        // findTemplateDetailByNo can tell them apart; the rectangle spans the full 800 width and
        // heights 0 to 70.
        list.add(box(t, 10, R.string.data_template_detail_caption_rectangle, "rectangle", "1", 10, 0, Color.RED, 0, 0, 0, 0, 0, 800, 70));
        // The white slogan sits at y 10 with height 50, ending at 60 inside the bar's 70; it
        // carries no QUICK flag.
        list.add(box(t, 11, R.string.data_template_detail_caption_slogan, "text", context.getString(R.string.data_template_detail_text_slogan), 50, 40, Color.WHITE, 1, Typeface.BOLD, 0, 20, 10, 760, 50));
        LitePal.saveAll(list);
    }

    /**
     * 示例模板6的文本框: 800x640, 名称居中在上, 图片在左, 价格在右
     */
    public static void saveSampleTemplate6Details() {
        String currency = context.getString(R.string.data_template_detail_currency_symbols);
        List<TemplateDetail> list = new ArrayList<>();
        Template t = TemplateDao.findTemplateById(6);
        // Template 6 puts the name across the full width, 20 to 20 + 760 = 780, above the image at
        // y 170 and a price column running from x 380 to 780.
        list.add(box(t, 1, R.string.data_template_detail_caption_image, "image", "1", 50, 0, Color.BLACK, 0, 0, 0, 40, 170, 300, 300));
        list.add(box(t, 2, R.string.data_template_detail_caption_barcode, "barcode", "1234567890", 20, 0, Color.BLACK, 0, 0, 0, 40, 500, 400, 110));
        list.add(box(t, 3, R.string.data_template_detail_caption_qrcode, "qrcode", "hello world!", 200, 0, Color.BLACK, 0, 0, 0, 660, 490, 120, 120));
        list.add(box(t, 4, R.string.data_template_detail_caption_name, "text", context.getString(R.string.data_good_detail_name1), 50, 48, Color.BLACK, 1, Typeface.BOLD, QUICK, 20, 20, 760, 60));
        list.add(box(t, 5, R.string.data_template_detail_caption_desc, "textMultiLine", context.getString(R.string.data_good_detail_desc1), 200, 26, Color.DKGRAY, 1, 0, 0, 20, 85, 760, 70));
        list.add(box(t, 6, R.string.data_template_detail_caption_currency, "text", currency, 5, 56, Color.RED, 0, Typeface.BOLD, 0, 380, 230, 60, 70));
        list.add(box(t, 7, R.string.data_template_detail_caption_price, "numberDecimal", "18.99", 10, 120, Color.RED, 0, Typeface.BOLD, SUPERSCRIPT | QUICK, 440, 200, 340, 130));
        list.add(box(t, 8, R.string.data_template_detail_caption_old_price, "numberDecimal", "20.00", 10, 34, Color.GRAY, 0, 0, STRIKE | QUICK, 380, 340, 400, 44));
        list.add(box(t, 9, R.string.data_template_detail_caption_member_price, "numberDecimal", "18.99", 10, 30, Color.BLACK, 0, 0, CAPTION | QUICK, 380, 390, 400, 40));
        LitePal.saveAll(list);
    }

    /**
     * 将每个模板的uuid复制到其文本框的template_uuid
     */
    public static void assignUuidsToTemplateDetails() {
        // Loads every template and issues one bulk update per template, so boxes are matched by
        // template_id instead of being loaded one by one.
        List<Template> templates = LitePal.findAll(Template.class);
        for (Template template : templates) {
            // TextUtils.isEmpty is true for a null or zero-length uuid, so such templates leave
            // their boxes' template_uuid as it was.
            if (TextUtils.isEmpty(template.getTemplate_uuid())) continue;
            ContentValues values = new ContentValues();
            values.put("template_uuid", template.getTemplate_uuid());
            // A template with no boxes simply updates zero rows.
            LitePal.updateAll(TemplateDetail.class, values, "template_id = ?", String.valueOf(template.getId()));
        }
    }

    /**
     * 版本7: 给旧记录补上后来加入的字段. order取no, 样式取自bold, 千位分隔符取默认值true
     */
    public static void upgradeTemplateDetailsToVersion7() {
        // Loads every box, patches it in memory and writes each back by its own id, one update per
        // row.
        List<TemplateDetail> details = LitePal.findAll(TemplateDetail.class);
        for (TemplateDetail detail : details) {
            // Order 0 marks a row that predates the field: a box with no 3 gets order 3, while a
            // row with a nonzero order keeps it, so a second run changes nothing here.
            if (detail.getOrder() == 0) detail.setOrder(detail.getNo());
            // Only rows with bold true and style 0 become style BOLD (1); a bold row with style 2
            // stays 2.
            if (detail.isBold() && detail.getStyle() == 0) detail.setStyle(Typeface.BOLD);
            // thousands is set true on every row, whatever it held before.
            detail.setThousands(true);
            detail.update(detail.getId());
        }
    }

    /**
     * 1280x800横屏模板的文本框. 1号框是右侧底色块, 其余同默认模板后移一位
     */
    public static void saveLandscape1280TemplateDetails(String uuid) {
        // The image box text is the id of the media named bluebackup.png, fetched once and turned
        // into text before the boxes are built.
        String image = String.valueOf(MediaDao.getIdByFilename("bluebackup.png"));
        List<TemplateDetail> list = new ArrayList<>();
        // Found by uuid, so the template row with this uuid must already be stored, or box() fails
        // on the null template.
        Template t = TemplateDao.findTemplateByUuid(uuid);
        // Box 1 is a light-gray block from x 680 to 680 + 600 = 1280 over the full 800 height, so
        // the text boxes at x 720 sit on it; each later box number is one higher than in the
        // default templates.
        list.add(box(t, 1, R.string.data_template_detail_caption_rectangle, "rectangle", "1", 10, 0, Color.LTGRAY, 0, 0, 0, 680, 0, 600, 800));
        list.add(box(t, 2, R.string.data_template_detail_caption_image, "image", image, 50, 0, Color.BLACK, 0, 0, 0, 40, 100, 600, 600));
        list.add(box(t, 3, R.string.data_template_detail_caption_barcode, "barcode", "1234567890", 20, 0, Color.BLACK, 0, 0, 0, 720, 630, 340, 130));
        list.add(box(t, 4, R.string.data_template_detail_caption_qrcode, "qrcode", "hello world!", 200, 0, Color.BLACK, 0, 0, 0, 1090, 630, 150, 150));
        list.add(box(t, 5, R.string.data_template_detail_caption_name, "text", context.getString(R.string.data_good_detail_name9), 50, 64, Color.BLACK, 0, Typeface.BOLD, QUICK, 720, 40, 520, 80));
        list.add(box(t, 6, R.string.data_template_detail_caption_desc, "textMultiLine", context.getString(R.string.data_good_detail_desc9), 200, 34, Color.DKGRAY, 0, 0, 0, 720, 140, 520, 150));
        list.add(box(t, 7, R.string.data_template_detail_caption_currency, "text", context.getString(R.string.data_template_detail_currency_symbols), 5, 72, Color.RED, 0, Typeface.BOLD, 0, 720, 330, 80, 100));
        // The price box fills 800 to 800 + 440 = 1240, leaving 40 to the 1280 edge.
        list.add(box(t, 8, R.string.data_template_detail_caption_price, "numberDecimal", "9.99", 10, 150, Color.RED, 0, Typeface.BOLD, SUPERSCRIPT | QUICK, 800, 300, 440, 160));
        list.add(box(t, 9, R.string.data_template_detail_caption_old_price, "numberDecimal", "9.99", 10, 44, Color.GRAY, 0, 0, STRIKE | QUICK, 720, 480, 520, 56));
        list.add(box(t, 10, R.string.data_template_detail_caption_member_price, "numberDecimal", "9.99", 10, 38, Color.BLACK, 0, 0, CAPTION | QUICK, 720, 545, 520, 50));
        LitePal.saveAll(list);
    }

    /**
     * 1920x1080全屏横屏模板的文本框, 布局同1280x800模板
     */
    public static void saveFullScreenLandscapeTemplateDetails(String uuid) {
        String image = String.valueOf(MediaDao.getIdByFilename("bluebackup.png"));
        List<TemplateDetail> list = new ArrayList<>();
        Template t = TemplateDao.findTemplateByUuid(uuid);
        // Same layout at 1920x1080: the block runs from 1020 to 1020 + 900 = 1920 over the full
        // 1080 height.
        list.add(box(t, 1, R.string.data_template_detail_caption_rectangle, "rectangle", "1", 10, 0, Color.LTGRAY, 0, 0, 0, 1020, 0, 900, 1080));
        // The 800x800 image ends at 110 + 800 = 910, left of the block at 1020.
        list.add(box(t, 2, R.string.data_template_detail_caption_image, "image", image, 50, 0, Color.BLACK, 0, 0, 0, 110, 140, 800, 800));
        list.add(box(t, 3, R.string.data_template_detail_caption_barcode, "barcode", "1234567890", 20, 0, Color.BLACK, 0, 0, 0, 1080, 840, 500, 180));
        list.add(box(t, 4, R.string.data_template_detail_caption_qrcode, "qrcode", "hello world!", 200, 0, Color.BLACK, 0, 0, 0, 1660, 820, 200, 200));
        list.add(box(t, 5, R.string.data_template_detail_caption_name, "text", context.getString(R.string.data_good_detail_name9), 50, 90, Color.BLACK, 0, Typeface.BOLD, QUICK, 1080, 60, 780, 110));
        list.add(box(t, 6, R.string.data_template_detail_caption_desc, "textMultiLine", context.getString(R.string.data_good_detail_desc9), 200, 46, Color.DKGRAY, 0, 0, 0, 1080, 190, 780, 200));
        list.add(box(t, 7, R.string.data_template_detail_caption_currency, "text", context.getString(R.string.data_template_detail_currency_symbols), 5, 100, Color.RED, 0, Typeface.BOLD, 0, 1080, 450, 110, 130));
        list.add(box(t, 8, R.string.data_template_detail_caption_price, "numberDecimal", "9.99", 10, 210, Color.RED, 0, Typeface.BOLD, SUPERSCRIPT | QUICK, 1190, 410, 670, 220));
        list.add(box(t, 9, R.string.data_template_detail_caption_old_price, "numberDecimal", "9.99", 10, 60, Color.GRAY, 0, 0, STRIKE | QUICK, 1080, 650, 780, 70));
        list.add(box(t, 10, R.string.data_template_detail_caption_member_price, "numberDecimal", "9.99", 10, 52, Color.BLACK, 0, 0, CAPTION | QUICK, 1080, 730, 780, 64));
        LitePal.saveAll(list);
    }

    /**
     * 1080x1920竖屏模板的文本框: 图片在上, 底部色块上放价格
     */
    public static void savePortraitTemplateDetails(String uuid) {
        String image = String.valueOf(MediaDao.getIdByFilename("bluebackup.png"));
        List<TemplateDetail> list = new ArrayList<>();
        Template t = TemplateDao.findTemplateByUuid(uuid);
        // The block covers the bottom, y 1100 to 1100 + 820 = 1920, across the full 1080 width;
        // the image above it ends at 120 + 800 = 920.
        list.add(box(t, 1, R.string.data_template_detail_caption_rectangle, "rectangle", "1", 10, 0, Color.LTGRAY, 0, 0, 0, 0, 1100, 1080, 820));
        list.add(box(t, 2, R.string.data_template_detail_caption_image, "image", image, 50, 0, Color.BLACK, 0, 0, 0, 140, 120, 800, 800));
        list.add(box(t, 3, R.string.data_template_detail_caption_barcode, "barcode", "1234567890", 20, 0, Color.BLACK, 0, 0, 0, 60, 1760, 660, 140));
        list.add(box(t, 4, R.string.data_template_detail_caption_qrcode, "qrcode", "hello world!", 200, 0, Color.BLACK, 0, 0, 0, 860, 1740, 160, 160));
        // The name spans y 960 to 1070, above the block's top at 1100, so unlike the landscape
        // layouts not every text box sits on the block.
        list.add(box(t, 5, R.string.data_template_detail_caption_name, "text", context.getString(R.string.data_good_detail_name9), 50, 90, Color.BLACK, 1, Typeface.BOLD, QUICK, 60, 960, 960, 110));
        list.add(box(t, 6, R.string.data_template_detail_caption_desc, "textMultiLine", context.getString(R.string.data_good_detail_desc9), 200, 46, Color.DKGRAY, 1, 0, 0, 60, 1140, 960, 180));
        list.add(box(t, 7, R.string.data_template_detail_caption_currency, "text", context.getString(R.string.data_template_detail_currency_symbols), 5, 100, Color.RED, 0, Typeface.BOLD, 0, 200, 1390, 110, 130));
        list.add(box(t, 8, R.string.data_template_detail_caption_price, "numberDecimal", "9.99", 10, 210, Color.RED, 0, Typeface.BOLD, SUPERSCRIPT | QUICK, 310, 1350, 700, 220));
        list.add(box(t, 9, R.string.data_template_detail_caption_old_price, "numberDecimal", "9.99", 10, 60, Color.GRAY, 1, 0, STRIKE | QUICK, 60, 1590, 960, 70));
        list.add(box(t, 10, R.string.data_template_detail_caption_member_price, "numberDecimal", "9.99", 10, 52, Color.BLACK, 1, 0, CAPTION | QUICK, 60, 1670, 960, 64));
        LitePal.saveAll(list);
    }

    /**
     * 横屏视频模板: 标签区0x0且商品数为0, 没有文本框
     */
    public static void saveLandscapeVideoTemplateDetails(String uuid) {
    }

    /**
     * 竖屏视频模板: 同样只有视频, 没有文本框
     */
    public static void savePortraitVideoTemplateDetails(String uuid) {
    }

    /**
     * 根据模板uuid和框序号找文本框, 找不到时返回null
     */
    public static TemplateDetail findTemplateDetailByNo(String uuid, int no) {
        // String.valueOf turns a null uuid into the text "null", so the query searches for that
        // literal instead of throwing; when several rows share uuid and no, the first in the
        // returned list wins.
        List<TemplateDetail> list = LitePal.where("template_uuid = ? and no = ?", String.valueOf(uuid), String.valueOf(no)).find(TemplateDetail.class);
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 根据模板uuid获取全部文本框
     */
    public static List<TemplateDetail> findByTemplateUuid(String uuid) {
        // Rows come back in whatever order the query yields; no sort on no or order is applied.
        return LitePal.where("template_uuid = ?", String.valueOf(uuid)).find(TemplateDetail.class);
    }
}
