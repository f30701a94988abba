/*
 * Creates, seeds, queries and migrates Template rows through LitePal's static API, reading display
 * strings from a shared application context. Each preset save method builds one fixed-size layout
 * and saves it at once, while createDefaultTemplate only returns an unsaved object.
 * saveDefaultTemplates resets the template id sequence before its batch insert. The two update
 * methods rewrite stored rows in place: one derives grid rows and columns from goodsnum; the other
 * stamps fixed uuids on the first seven rows, copies geometry from each row's Style, and pushes
 * each uuid to the Device, Good and TemplateDetail rows that share its template_id.
 */
package com.talsazo.utility.dao;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;

import com.talsazo.utility.InitApplication;
import com.talsazo.utility.R;
import com.talsazo.utility.bean.Device;
import com.talsazo.utility.bean.Good;
import com.talsazo.utility.bean.Style;
import com.talsazo.utility.bean.Template;
import com.talsazo.utility.bean.TemplateDetail;
import com.talsazo.utility.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.litepal.LitePal;

/**
 * 模板数据库操作类
 */
public class TemplateDao {
    /**
     * Application context, used here only to load name and desc strings. It is read once when the
     * class initializes, so InitApplication must already hold an instance before any method here
     * runs.
     */
    public static Context context = InitApplication.getInstance();

    /**
     * Saves a 1920x1080 layout whose tag area covers the whole screen and whose video area has
     * zero size, with one good in a 1x1 grid. The uuid is stored as given, with no check for
     * duplicates.
     */
    public static void saveFullScreenLandscapeTemplate(String uuid) {
        Template template = new Template();
        template.setTemplate_uuid(uuid);
        template.setName(context.getString(R.string.data_template_name_10));
        template.setDesc(context.getString(R.string.data_template_desc_10));
        template.setScreen_w(1920);
        template.setScreen_h(1080);
        template.setTag_w(1920);
        template.setTag_h(1080);
        template.setTag_x(0);
        template.setTag_y(0);
        template.setVedio_w(0);
        template.setVedio_h(0);
        template.setVedio_x(0);
        template.setVedio_y(0);
        template.setBackground_color(Color.WHITE);
        template.setGoodsnum(1);
        template.setRows(1);
        template.setColumns(1);
        template.save();

    }

    /**
     * Same shape as the full-screen preset but at 1280x800: the tag area again fills the screen,
     * and name and desc come from resource set 9.
     */
    public static void saveLandscape1280Template(String uuid) {
        Template template = new Template();
        template.setTemplate_uuid(uuid);
        template.setName(context.getString(R.string.data_template_name_9));
        template.setDesc(context.getString(R.string.data_template_desc_9));
        template.setScreen_w(1280);
        template.setScreen_h(800);
        template.setTag_w(1280);
        template.setTag_h(800);
        template.setTag_x(0);
        template.setTag_y(0);
        template.setVedio_w(0);
        template.setVedio_h(0);
        template.setVedio_x(0);
        template.setVedio_y(0);
        template.setBackground_color(Color.WHITE);
        template.setGoodsnum(1);
        template.setRows(1);
        template.setColumns(1);
        template.save();

    }

    /**
     * Portrait counterpart of the full-screen preset: the screen and tag area are both 1080x1920,
     * with no video area and one good.
     */
    public static void savePortraitTemplate(String uuid) {
        Template template = new Template();
        template.setTemplate_uuid(uuid);
        template.setName(context.getString(R.string.data_template_name_11));
        template.setDesc(context.getString(R.string.data_template_desc_11));
        template.setScreen_w(1080);
        template.setScreen_h(1920);
        template.setTag_w(1080);
        template.setTag_h(1920);
        template.setTag_x(0);
        template.setTag_y(0);
        template.setVedio_w(0);
        template.setVedio_h(0);
        template.setVedio_x(0);
        template.setVedio_y(0);
        template.setBackground_color(Color.WHITE);
        template.setGoodsnum(1);
        template.setRows(1);
        template.setColumns(1);
        template.save();
    }

    /**
     * Video-only preset: the video area fills the 1920x1080 screen and the tag area has zero size.
     * goodsnum, rows and columns are all 0, so findSellableTemplates leaves this row out.
     */
    public static void saveLandscapeVideoTemplate(String uuid) {
        Template template = new Template();
        template.setTemplate_uuid(uuid);
        template.setName(context.getString(R.string.data_template_name_12));
        template.setDesc(context.getString(R.string.data_template_desc_12));
        template.setScreen_w(1920);
        template.setScreen_h(1080);
        template.setTag_w(0);
        template.setTag_h(0);
        template.setTag_x(0);
        template.setTag_y(0);
        template.setVedio_w(1920);
        template.setVedio_h(1080);
        template.setVedio_x(0);
        template.setVedio_y(0);
        template.setBackground_color(Color.WHITE);
        template.setGoodsnum(0);
        template.setRows(0);
        template.setColumns(0);
        template.save();
    }

    /**
     * Portrait video-only preset at 1080x1920. Like the landscape one, it saves goodsnum 0 and is
     * excluded by the goodsnum > 0 query.
     */
    public static void savePortraitVideoTemplate(String uuid) {
        Template template = new Template();
        template.setTemplate_uuid(uuid);
        template.setName(context.getString(R.string.data_template_name_13));
        template.setDesc(context.getString(R.string.data_template_desc_13));
        template.setScreen_w(1080);
        template.setScreen_h(1920);
        template.setTag_w(0);
        template.setTag_h(0);
        template.setTag_x(0);
        template.setTag_y(0);
        template.setVedio_w(1080);
        template.setVedio_h(1920);
        template.setVedio_x(0);
        template.setVedio_y(0);
        template.setBackground_color(Color.WHITE);
        template.setGoodsnum(0);
        template.setRows(0);
        template.setColumns(0);
        template.save();
    }

    /**
     * 计算表中的记录数
     *
     * @return 记录数
     */
    public static int countTemplates() {
        // Counts every Template row and logs the number at verbose level under the tag db1 before
        // returning it.
        int count = LitePal.count(Template.class);
        LogUtils.verbose("db1", count + "");
        return count;
    }

    /**
     * 获取表中所有记录
     *
     * @return 所有记录集合
     */
    public static List findAllTemplates() {
        // Returns a raw List of Template objects, so callers cast each element, as
        // findTemplateById and assignUuidsToTemplates do.
        return LitePal.findAll(Template.class);
    }

    /**
     * 获取表中商品数大于0的记录
     *
     * @return 商品数大于0的记录集合
     */
    public static List findSellableTemplates() {
        // Raw SQL condition with no bound arguments; rows saved with goodsnum 0, such as the
        // video-only presets, are filtered out.
        return LitePal.where("goodsnum > 0").find(Template.class);
    }


    /**
     * 创建默认模板对象
     *
     * @return 模板对象
     */
    public static Template createDefaultTemplate() {
        // A random UUID string keeps each default template distinct. The object is returned
        // unsaved, so the caller decides whether to persist it.
        String uuid = UUID.randomUUID().toString();

        Template template = new Template();
        template.setTemplate_uuid(uuid);
        // Portrait 800x1280 screen split in half: video on top (y 0 to 640) and tag area below (y
        // 640 to 1280), each 800x640.
        template.setScreen_w(800);
        template.setScreen_h(1280);

        template.setTag_w(800);
        template.setTag_h(640);
        template.setTag_x(0);
        template.setTag_y(640);

        template.setVedio_w(800);
        template.setVedio_h(640);
        template.setVedio_x(0);
        template.setVedio_y(0);

        template.setBackground_color(Color.WHITE);
        template.setGoodsnum(1);
        template.setRows(1);
        template.setColumns(1);

        return template;
    }

    /**
     * 根据id找模板
     *
     * @param id id
     * @return 模板对象
     */
    public static Template findTemplateById(long id) {
        // Binds id as a string argument and returns the first matching row, or null when there is
        // none.
        List list = LitePal.where("id = ?", String.valueOf(id)).find(Template.class);
        if (list.size() > 0) {
            return (Template) list.get(0);
        }
        return null;
    }

    public static Template findTemplateByUuid(String uuid) {
        // Same lookup by template_uuid. If several rows share a uuid, only the first one found is
        // returned; null means no match.
        List list = LitePal.where("template_uuid = ?", String.valueOf(uuid)).find(Template.class);
        if (list.size() > 0) {
            return (Template) list.get(0);
        }
        return null;
    }

    /**
     * Seeds four templates from parallel arrays indexed by i, so each array needs at least four
     * entries. styleIds holds six values, and its last two are never read here.
     */
    public static void saveDefaultTemplates() {

        int[] tagDirection = {0, 0, 0, 0};
        int[] backgroundColor = {Color.WHITE,Color.WHITE,Color.WHITE,Color.WHITE};
        int[] goodsNum = {1, 2, 1, 0};
        int[] rows = {1, 1, 1, 0};
        int[] columns = {1, 2, 1, 0};
        int[] styleIds = {1, 1, 8,7,1,1};

        String[] names = {context.getString(R.string.data_template_name_1),
                context.getString(R.string.data_template_name_2),
                context.getString(R.string.data_template_name_3),
                context.getString(R.string.data_template_name_4)};

        String[] descs = {context.getString(R.string.data_template_desc_1),
                context.getString(R.string.data_template_desc_2),
                context.getString(R.string.data_template_desc_3),
                context.getString(R.string.data_template_desc_4)};

        // Builds all four objects first so they can be inserted in a single saveAll batch.
        List list = new ArrayList<>();
        for (int i = 0; i < 4; i++) {

            Template template = new Template(names[i], descs[i], tagDirection[i], backgroundColor[i],
                    goodsNum[i], rows[i], columns[i], styleIds[i]);
            list.add(template);
        }

        // 重置模板表的自增序列
        LitePal.getDatabase().execSQL("DELETE FROM sqlite_sequence WHERE name = 'template'");
        // Runs after the sequence row is deleted, so SQLite assigns new ids from the table's
        // current largest id plus one, starting at 1 when the table is empty.
        LitePal.saveAll(list);
    }

    /**
     * Adds one template from resource set 5, with one good in a 1x1 grid and style id 1. The
     * single-element arrays and loop follow the same pattern as saveDefaultTemplates.
     */
    public static void saveSampleTemplate5() {

        int[] tagDirection = {0};
        int[] backgroundColor = {Color.WHITE};
        int[] goodsNum = {1};
        int[] rows = {1};
        int[] columns = {1};
        int[] styleIds = {1};

        String[] names = {context.getString(R.string.data_template_name_5)};

        String[] descs = {context.getString(R.string.data_template_desc_5)};

        List list = new ArrayList<>();
        for (int i = 0; i < 1; i++) {

            Template template = new Template(names[i], descs[i], tagDirection[i], backgroundColor[i],
                    goodsNum[i], rows[i], columns[i], styleIds[i]);
            list.add(template);
        }
        LitePal.saveAll(list);
    }

    /**
     * Same as saveSampleTemplate5 except that name and desc come from resource set 6.
     */
    public static void saveSampleTemplate6() {

        int[] tagDirection = {0};
        int[] backgroundColor = {Color.WHITE};
        int[] goodsNum = {1};
        int[] rows = {1};
        int[] columns = {1};
        int[] styleIds = {1};

        String[] names = {context.getString(R.string.data_template_name_6)};

        String[] descs = {context.getString(R.string.data_template_desc_6)};

        List list = new ArrayList<>();
        for (int i = 0; i < 1; i++) {

            Template template = new Template(names[i], descs[i], tagDirection[i], backgroundColor[i],
                    goodsNum[i], rows[i], columns[i], styleIds[i]);
            list.add(template);
        }
        LitePal.saveAll(list);
    }

    /**
     * 根据商品数量update模板中横纵的记录
     * 商品数量决定模板行数
     * 一般来讲，如果商品数是1或2，列数等于商品数；如果商品数是4或8，列数固定为2
     */
    public static void updateRowsAndColumnsByGoodsNum() {
        // One ContentValues object is reused, and clear() before each batch keeps only that
        // batch's rows and columns keys. Each updateAll changes every row with the given goodsnum
        // and leaves rows with other counts, such as 0 or 3, untouched.
        ContentValues values = new ContentValues();

        /**
         * 只有1个商品时，横纵都为1
         */
        values.clear();
        values.put("rows", 1);
        values.put("columns", 1);
        LitePal.updateAll(Template.class, values, "goodsnum=?", "1");

        /**
         * 有2个商品时，横为1，纵为2
         */
        values.clear();
        values.put("rows", 1);
        values.put("columns", 2);
        LitePal.updateAll(Template.class, values, "goodsnum=?", "2");

        /**
         * 有4个商品时，横为2，纵为2
         */
        values.clear();
        values.put("rows", 2);
        values.put("columns", 2);
        LitePal.updateAll(Template.class, values, "goodsnum=?", "4");

        /**
         * 有8个商品时，横为4，纵为2
         */
        values.clear();
        // For goodsnum 8 this stores rows 4 and columns 2, so rows times columns equals the goods
        // count, as it also does for 1, 2 and 4.
        values.put("rows", 4);
        values.put("columns", 2);
        LitePal.updateAll(Template.class, values, "goodsnum=?", "8");
    }

    /**
     * 给前7个模板分配固定uuid，并同步到关联的设备、商品和模板详情
     */
    public static void assignUuidsToTemplates() {
        // Uuids are assigned by position: the i-th row returned by findAllTemplates gets uuids[i].
        String[] uuids = new String[]{
                "e18475d5adcbd3d57128f0dbd31fba90",
                "cea9ff07e6eb767dca6c899a8303727a",
                "ece5a64af04c0efc973c89d81463cabc",
                "d3cccebcee67f843add870ae23addce1",
                "51d11a8e7d9b13e38d18063004e9fee3",
                "212b8cd2435b3e91a80ce929f8be1674",
                "bfe54f47aa004900a6148e3c84159df2"
        };

        List list = TemplateDao.findAllTemplates();
        // Caps the loop at the seven available uuids. With 3 rows, for example, len is 3 and only
        // the first three uuids are used.
        int len = list.size() < 7 ? list.size() : 7;

        for (int i = 0; i < len; i++) {
            // The Style linked to this template supplies the screen, tag and video values that
            // replace the template's own below.
            Style style = ((Template) list.get(i)).getStyle();

            Template template = ((Template) list.get(i));
            template.setTemplate_uuid(uuids[i]);

            // 从样式复制屏幕、标签和视频区域的尺寸与位置
            template.setScreen_w(style.getScreen_w());
            template.setScreen_h(style.getScreen_h());
            template.setTag_w(style.getTag_w());
            template.setTag_h(style.getTag_h());
            template.setTag_x(style.getTag_x());
            template.setTag_y(style.getTag_y());
            template.setVedio_w(style.getVedio_w());
            template.setVedio_h(style.getVedio_h());
            template.setVedio_x(style.getVedio_x());
            template.setVedio_y(style.getVedio_y());
            // Writes the new uuid and geometry to the row with this id before the dependent tables
            // are updated.
            template.update(template.getId());

            // Copies the new uuid to every Device, Good and TemplateDetail row whose template_id
            // is this template's id, so rows that refer to it by id and by uuid stay in step.
            ContentValues values = new ContentValues();
            values.put("template_uuid", uuids[i]);
            LitePal.updateAll(Device.class, values, "template_id=?", String.valueOf(template.getId()));
            LitePal.updateAll(Good.class, values, "template_id=?", String.valueOf(template.getId()));
            LitePal.updateAll(TemplateDetail.class, values, "template_id=?", String.valueOf(template.getId()));
        }
    }
}
