/*
 * Holds the default style records as two static tables filled when the class loads: one with
 * resource names and descriptions, one with numeric parameters. resetStyles pairs row i of both
 * tables into a Style and saves all eight. It clears the style sequence entry first, so on an
 * empty table the rows get ids 1 to 8 in table order.
 */
package com.talsazo.utility.dao;

import android.content.Context;

import com.talsazo.utility.InitApplication;
import com.talsazo.utility.R;
import com.talsazo.utility.bean.Style;
import com.talsazo.utility.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * 默认风格布局记录的数据访问
 */
public class StyleDao {

    public static Context context;
    /**
     * One name and description pair per style, read from resources once at class load, so a later
     * locale change does not alter these strings.
     */
    public static String[][] styleNameDescs;
    /**
     * Must have as many rows as styleNameDescs, because resetStyles indexes both with the same i.
     */
    public static int[][] styleParams;

    static {
        context = InitApplication.getInstance();

        styleNameDescs = new String[][]{
                {context.getString(R.string.data_style_name_1), context.getString(R.string.data_style_desc_1)},
                {context.getString(R.string.data_style_name_2), context.getString(R.string.data_style_desc_2)},
                {context.getString(R.string.data_style_name_3), context.getString(R.string.data_style_desc_3)},
                {context.getString(R.string.data_style_name_4), context.getString(R.string.data_style_desc_4)},
                {context.getString(R.string.data_style_name_5), context.getString(R.string.data_style_desc_5)},
                {context.getString(R.string.data_style_name_6), context.getString(R.string.data_style_desc_6)},
                {context.getString(R.string.data_style_name_7), context.getString(R.string.data_style_desc_7)},
                {context.getString(R.string.data_style_name_8), context.getString(R.string.data_style_desc_8)},
        };
        styleParams = new int[][]{
                // 每行首位为序号, 其后十个值依次传入Style的构造参数
                {1, 800, 1280, 640, 800, 0, 640, 640, 800, 0, 0},
                {2, 800, 1280, 426, 800, 0, 854, 854, 800, 0, 0},
                {3, 800, 1280, 854, 800, 0, 426, 426, 800, 0, 0},
                {4, 800, 1280, 640, 800, 0, 0, 640, 800, 0, 640},
                {5, 800, 1280, 426, 800, 0, 0, 854, 800, 0, 426},
                {6, 800, 1280, 854, 800, 0, 0, 426, 800, 0, 854},
                {7, 800, 1280, 0, 0, 0, 0, 1280, 800, 0, 0},
                {8, 800, 1280, 1280, 800, 0, 0, 0, 0, 0, 0}
        };
    }

    /**
     * 获取记录总数
     *
     * @return
     */
    public static int getCount() {

        int count = LitePal.count(Style.class);
        // Logs the count at verbose level under the tag "db1".
        LogUtils.verbose("db1", count + "");
        return count;
    }


    public static void resetStyles() {
        // 恢复到默认风格记录, 并复位自增id
        Style style;
        List<Style> list = new ArrayList<>();

        // Runs over all eight rows. Column 0 is never passed on, and columns 1 to 10 go to the
        // constructor in order, so each row needs eleven values.
        for (int i = 0; i <= styleParams.length - 1; i++) {
            style = new Style(styleNameDescs[i][0], styleNameDescs[i][1], styleParams[i][1], styleParams[i][2], styleParams[i][3], styleParams[i][4], styleParams[i][5], styleParams[i][6], styleParams[i][7], styleParams[i][8], styleParams[i][9], styleParams[i][10]);
            list.add(style);
        }
        // Ids restart only when the style table is already empty; otherwise SQLite goes on after
        // the largest existing id.
        String sql = "DELETE FROM sqlite_sequence WHERE name = 'style'";
        LitePal.getDatabase().execSQL(sql);
        LitePal.saveAll(list);
    }

}
