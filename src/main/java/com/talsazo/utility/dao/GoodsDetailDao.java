/*
 * Builds sets of detail rows for products and saves each set in one saveAll batch. The two insert
 * methods attach ten details to a single product, numbered 1 to 10. Detail 2 holds the database id
 * of the registered bluebackup.png media as text. resetDetails rebuilds nine details for each of
 * the default products 1 to 4, looking each product up through GoodsDao.getById. It therefore
 * depends on those products already existing, for example after GoodsDao.resetGoods has run.
 * Before saving, it clears the gooddetail sequence entry.
 */
package com.talsazo.utility.dao;

import android.content.Context;

import com.talsazo.utility.InitApplication;
import com.talsazo.utility.R;
import com.talsazo.utility.bean.GoodDetail;
import com.talsazo.utility.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class GoodsDetailDao {
    public static Context context;

    static {
        context = InitApplication.getInstance();
    }


    /**
     * 为新商品添加默认详情
     *
     * @param good_id
     */
    public static void insertSampleDetails(long good_id) {


        // getIdByFilename returns 0 when the file is not registered, so detail 2 would then hold
        // "0"; MediaDao.insertDefaultMedia must run before this for a real id.
        long mediaId = MediaDao.getIdByFilename("bluebackup.png");
        List<GoodDetail> goodDetails = new ArrayList<>();


        // Each detail receives a product looked up by id, so good_id must refer to a saved
        // product.
        goodDetails.add(new GoodDetail(1, "1", GoodsDao.getById(good_id)));
        goodDetails.add(new GoodDetail(2, "" + mediaId, GoodsDao.getById(good_id)));
        goodDetails.add(new GoodDetail(3, "1234567890", GoodsDao.getById(good_id)));
        goodDetails.add(new GoodDetail(4, "hello world!", GoodsDao.getById(good_id)));

        goodDetails.add(new GoodDetail(5, context.getString(R.string.data_good_detail_name9), GoodsDao.getById(good_id)));
        goodDetails.add(new GoodDetail(6, context.getString(R.string.data_good_detail_desc9), GoodsDao.getById(good_id)));
        goodDetails.add(new GoodDetail(7, context.getString(R.string.data_template_detail_currency_symbols), GoodsDao.getById(good_id)));
        goodDetails.add(new GoodDetail(8, "9.99", GoodsDao.getById(good_id)));
        goodDetails.add(new GoodDetail(9, "9.99", GoodsDao.getById(good_id)));
        goodDetails.add(new GoodDetail(10, "9.99", GoodsDao.getById(good_id)));

        // All ten details are saved together in one call, after every one has been built.
        LitePal.saveAll(goodDetails);
    }

    /**
     * 为新商品添加默认详情
     */

    public static void insertSampleDetailsAlt(long good_id) {
        // Builds the same ten details with the same values as insertSampleDetails, including the
        // media id lookup for detail 2.
        long mediaId = MediaDao.getIdByFilename("bluebackup.png");
        List<GoodDetail> details = new ArrayList<>();
        details.add(new GoodDetail(1, "1", GoodsDao.getById(good_id)));
        details.add(new GoodDetail(2, "" + mediaId, GoodsDao.getById(good_id)));
        details.add(new GoodDetail(3, "1234567890", GoodsDao.getById(good_id)));
        details.add(new GoodDetail(4, "hello world!", GoodsDao.getById(good_id)));
        details.add(new GoodDetail(5, context.getString(R.string.data_good_detail_name9), GoodsDao.getById(good_id)));
        details.add(new GoodDetail(6, context.getString(R.string.data_good_detail_desc9), GoodsDao.getById(good_id)));
        details.add(new GoodDetail(7, context.getString(R.string.data_template_detail_currency_symbols), GoodsDao.getById(good_id)));
        details.add(new GoodDetail(8, "9.99", GoodsDao.getById(good_id)));
        details.add(new GoodDetail(9, "9.99", GoodsDao.getById(good_id)));
        details.add(new GoodDetail(10, "9.99", GoodsDao.getById(good_id)));
        LitePal.saveAll(details);
    }


    /**
     * 获取商品详情记录总数
     *
     * @return
     */
    public static int getCount() {

        int count = LitePal.count(GoodDetail.class);
        // Logs the count at verbose level under the tag "db1".
        LogUtils.verbose("db1", count + "");
        return count;
    }

    /**
     * 根据text获取商品详情
     *
     * @return
     */
    public static List getByText(long text) {
        // The long is turned into decimal text, so only details whose text equals that exact
        // string match; for example 12 matches "12" but not "012".
        return LitePal.where("text = ?", String.valueOf(text)).find(GoodDetail.class);
    }


    public static void resetDetails() {
        // 恢复到4个默认商品的详情, 并复位自增id
        List<GoodDetail> list = new ArrayList<>();

        // Products 1 to 4 are looked up by fixed id, so they must already be saved with exactly
        // these ids.
        long good_id = 1;
        // 添加商品1的详情
        list.add(new GoodDetail(1, "1", GoodsDao.getById(good_id)));
        list.add(new GoodDetail(2, "1234567890", GoodsDao.getById(good_id)));
        list.add(new GoodDetail(3, "hello world!", GoodsDao.getById(good_id)));
        list.add(new GoodDetail(4, context.getString(R.string.data_good_detail_name1), GoodsDao.getById(good_id)));
        list.add(new GoodDetail(5, context.getString(R.string.data_good_detail_desc1), GoodsDao.getById(good_id)));
        list.add(new GoodDetail(6, context.getString(R.string.data_template_detail_currency_symbols), GoodsDao.getById(good_id)));
        list.add(new GoodDetail(7, "18.99", GoodsDao.getById(good_id)));
        list.add(new GoodDetail(8, "20.00", GoodsDao.getById(good_id)));
        list.add(new GoodDetail(9, "18.99", GoodsDao.getById(good_id)));

        // 添加商品2的详情
        good_id = 2;
        // Product 2 follows the same nine-slot layout as product 1, with its own first value,
        // resource strings and three prices.
        list.add(new GoodDetail(1, "2", GoodsDao.getById(good_id)));
        list.add(new GoodDetail(2, "1234567890", GoodsDao.getById(good_id)));
        list.add(new GoodDetail(3, "hello world!", GoodsDao.getById(good_id)));
        list.add(new GoodDetail(4, context.getString(R.string.data_good_detail_name2), GoodsDao.getById(good_id)));
        list.add(new GoodDetail(5, context.getString(R.string.data_good_detail_desc2), GoodsDao.getById(good_id)));
        list.add(new GoodDetail(6, context.getString(R.string.data_template_detail_currency_symbols), GoodsDao.getById(good_id)));
        list.add(new GoodDetail(7, "8.99", GoodsDao.getById(good_id)));
        list.add(new GoodDetail(8, "10.00", GoodsDao.getById(good_id)));
        list.add(new GoodDetail(9, "8.99", GoodsDao.getById(good_id)));

        // 添加商品3的详情
        good_id = 3;
        list.add(new GoodDetail(1, "3", GoodsDao.getById(good_id)));
        list.add(new GoodDetail(2, "1234567890", GoodsDao.getById(good_id)));
        list.add(new GoodDetail(3, "hello world!", GoodsDao.getById(good_id)));
        list.add(new GoodDetail(4, context.getString(R.string.data_good_detail_name3), GoodsDao.getById(good_id)));
        list.add(new GoodDetail(5, context.getString(R.string.data_good_detail_desc3), GoodsDao.getById(good_id)));
        list.add(new GoodDetail(6, context.getString(R.string.data_template_detail_currency_symbols), GoodsDao.getById(good_id)));
        list.add(new GoodDetail(7, "5.99", GoodsDao.getById(good_id)));
        list.add(new GoodDetail(8, "7.00", GoodsDao.getById(good_id)));
        list.add(new GoodDetail(9, "5.99", GoodsDao.getById(good_id)));


        // 添加商品4的详情
        good_id = 4;
        // Product 4 uses different values in several slots and leaves slots 2 and 6 to 9 empty
        // instead of using the layout of products 1 to 3.
        list.add(new GoodDetail(1, "5", GoodsDao.getById(good_id)));
        list.add(new GoodDetail(2, "", GoodsDao.getById(good_id)));
        list.add(new GoodDetail(3, "hello world!", GoodsDao.getById(good_id)));
        list.add(new GoodDetail(4, "Happy new year!", GoodsDao.getById(good_id)));
        list.add(new GoodDetail(5, "Tel:1234567890\nhttp://www.abc.com", GoodsDao.getById(good_id)));
        list.add(new GoodDetail(6, "", GoodsDao.getById(good_id)));
        list.add(new GoodDetail(7, "", GoodsDao.getById(good_id)));
        list.add(new GoodDetail(8, "", GoodsDao.getById(good_id)));
        list.add(new GoodDetail(9, "", GoodsDao.getById(good_id)));

        // Ids restart only if the gooddetail table is already empty, because SQLite otherwise goes
        // on after the largest existing id.
        String sql = "DELETE FROM sqlite_sequence WHERE name = 'gooddetail'";
        LitePal.getDatabase().execSQL(sql);
        LitePal.saveAll(list);
    }
}
