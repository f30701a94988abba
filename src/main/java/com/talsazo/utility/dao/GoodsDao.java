/*
 * Creates and queries product rows through LitePal, using strings from the application context for
 * their names and descriptions. It can insert one product bound to a template uuid and return its
 * new id, and it can rebuild four default products with template ids 1, 2, 2 and 3. resetGoods
 * removes the table's entry in sqlite_sequence before saving, so the default rows get ids from 1
 * upward, provided the table is already empty.
 */
package com.talsazo.utility.dao;

import android.content.Context;

import com.talsazo.utility.InitApplication;
import com.talsazo.utility.R;
import com.talsazo.utility.bean.Good;
import com.talsazo.utility.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class GoodsDao {
    /**
     * Set once when the class is loaded, so every string lookup here uses the application context.
     */
    public static Context context;

    static {
        context = InitApplication.getInstance();
    }

    /**
     * 根据默认模板id10, 得到新的商品
     *
     * @param template_uuid
     * @return
     */
    public static long insertTemplateGood10(String template_uuid) {
        Good good = new Good();
        good.setTemplate_uuid(template_uuid);
        good.setName(context.getString(R.string.data_template_name_10));
        good.setDesc("");

        // save() gives the object its row id, which is why getId is read only after this call.
        good.save();
        return good.getId();
    }

    /**
     * 根据默认模板id9, 得到新的商品
     *
     * @param template_uuid
     * @return
     */
    public static long insertTemplateGood9(String template_uuid) {
        Good good = new Good();
        good.setTemplate_uuid(template_uuid);
        good.setName(context.getString(R.string.data_template_name_9));
        good.setDesc("");

        good.save();
        return good.getId();
    }


    /**
     * 获取商品记录总数
     *
     * @return
     */
    public static int getCount() {

        int count = LitePal.count(Good.class);
        // Logs the count at verbose level under the tag "db1".
        LogUtils.verbose("db1", count + "");
        return count;
    }

    /**
     * 获取全部商品
     *
     * @return
     */
    public static List getAll() {

        return LitePal.findAll(Good.class);
    }

    /**
     * 根据模板uuid获取商品
     *
     * @return
     */
    public static List getByTemplateUuid(String template_uuid) {

        // String.valueOf on a null uuid yields the text "null", so a null argument matches rows
        // whose uuid is that literal text.
        return LitePal.where("template_uuid = ?", String.valueOf(template_uuid)).find(Good.class);
    }

    /**
     * 通过id获取商品
     *
     * @param id
     * @return
     */
    public static Good getById(long id) {
        return LitePal.find(Good.class, id);
    }


    public static void resetGoods() {
        // 恢复到4个默认商品, 并复位自增id
        String[] desc = {context.getString(R.string.data_image_name_1), context.getString(R.string.data_image_name_2), context.getString(R.string.data_image_name_3), context.getString(R.string.data_image_name_5)};
        // Index i of this array and of desc together form the i-th default product, so both arrays
        // must keep four entries in step.
        int[] template_id = {1, 2, 2, 3};

        Good good;
        List<Good> list = new ArrayList<>();

        for (int i = 0; i < 4; i++) {
            good = new Good(template_id[i], desc[i], desc[i]);
            list.add(good);
        }
        // Removing the sequence entry lets the next ids restart, but SQLite then continues after
        // the largest existing id, so the table must be emptied first to get ids 1 to 4.
        String sql = "DELETE FROM sqlite_sequence WHERE name = 'good'";
        LitePal.getDatabase().execSQL(sql);
        LitePal.saveAll(list);
    }


}
