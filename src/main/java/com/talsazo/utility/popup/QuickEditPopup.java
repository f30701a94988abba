/*
 * Centered popup that lists a good's quick-editable detail rows and writes the edits back to the
 * database. onCreate fixes the order: views are found first, because the save button and the
 * adapter use them. The adapter must exist before loadGood, which refills the shared goodDetails
 * list and notifies the adapter. Inline text edits change the GoodDetail objects in memory, and
 * image rows open MediasActivity for a result. Only the save button persists the rows, sets saved
 * and dismisses.
 */
package com.talsazo.utility.popup;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.talsazo.utility.InitApplication;
import com.talsazo.utility.MediasActivity;
import com.talsazo.utility.R;
import com.talsazo.utility.adapter.GoodQuickEditAdapter;
import com.talsazo.utility.adapter.RecyclerAdapter;
import com.talsazo.utility.bean.Good;
import com.talsazo.utility.bean.GoodDetail;
import com.talsazo.utility.bean.Template;
import com.talsazo.utility.bean.TemplateDetail;
import com.talsazo.utility.dao.GoodsDao;

import java.util.ArrayList;
import java.util.List;

public class QuickEditPopup extends CenterPopupView {

    public RecyclerView recyclerView;
    public TextView nameText;
    public TextView saveSyncButton;


    /**
     * The adapter holds this same list instance, and loadGood clears and refills it in place.
     * Replacing the list after initAdapter would stop the adapter from showing new data.
     */
    public List<GoodDetail> goodDetails;
    public GoodQuickEditAdapter adapter;
    /**
     * Still null when the adapter is built; loadGood fills it in and passes it on through
     * setTemplateUuid.
     */
    public String templateUuid;
    /**
     * 是否真的已经保存内容了，不发生取消，并保存到数据库中。
     */
    public boolean saved = false;


    /**
     * 点击的视图对象的下标。
     */
    public int clickedIndex;

    /**
     * 商品信息
     */
    public Good good;
    public long goodId;

    public  QuickEditPopup(@NonNull Context context, long goodId){
        super(context);
        this.goodId = goodId;
    }


    /**
     * 初始化数据表，需要进行一次。
     */
    public final void initAdapter() {
        // Calling this again would replace both the list and the adapter, detaching any earlier
        // references.
        goodDetails = new ArrayList<>();
        adapter = new GoodQuickEditAdapter(InitApplication.getInstance(), goodDetails, templateUuid);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setAfterTextChangedListener(afterTextChangedListener);

        LinearLayoutManager layoutManager = new LinearLayoutManager(InitApplication.getInstance(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.getItemAnimator().setChangeDuration(300);
        recyclerView.getItemAnimator().setMoveDuration(300);
        recyclerView.setAdapter(adapter);

    }

    public final void loadGood() {
        // When no good has this id, the popup keeps an empty list and its name text is never set.
        good = GoodsDao.getById(goodId);
        if (good == null) {
            return;
        }
        nameText.setText(good.getName());

        // Without a template, the list is neither cleared nor refilled and templateUuid is
        // unchanged, yet the adapter is still notified below.
        Template template = good.getTemplateByUuid();
        if (template != null) {
            templateUuid = template.getTemplate_uuid();
            goodDetails.clear();
            List<GoodDetail> allDetails = good.getGoodDetails();

            // A row is kept only if its matching template detail exists, is in use and allows
            // quick edit. For example, five details with two passing give a two-row list.
            for (int i = 0; i < allDetails.size(); i++) {
                TemplateDetail templateDetail = good.getTemplateDetailByNo(allDetails.get(i).getNo());
                if (templateDetail != null && templateDetail.isIsuse() && templateDetail.isQuickedit()) {
                    goodDetails.add(allDetails.get(i));
                }
            }
        }
        adapter.setTemplateUuid(templateUuid);
        adapter.notifyDataSetChanged();
    }


    /**
     * pos indexes the filtered goodDetails list, not the good's full detail list.
     */
    public RecyclerAdapter.OnItemClickListener itemClickListener = new RecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(ViewGroup parent, View view, Object obj, int pos) {

            clickedIndex = pos;
            TemplateDetail templateDetail = good.getTemplateDetailByNo(goodDetails.get(pos).getNo());
            // Text-like types are edited inline, so tapping them does nothing. Types not listed
            // here are ignored.
            switch (templateDetail.getType()) {
                case "text":
                case "textMultiLine":
                case "numberDecimal":
                case "barcode":
                case "qrcode":

                    break;
                case "image":
                    // Opens the media picker with flag 2 and request code 12289; clickedIndex
                    // records the tapped row.
                    Intent intent = new Intent(InitApplication.getInstance(), MediasActivity.class);
                    intent.putExtra("flag", 2);
                    // 文本中保存的是媒体 id，无法解析时传 0
                    long mediaId;
                    try {
                        // For example, "42" gives 42. Empty, non-numeric or null text throws
                        // NumberFormatException and falls back to 0.
                        mediaId = Long.parseLong(goodDetails.get(pos).getText());
                    } catch (NumberFormatException e) {
                        mediaId = 0L;
                    }
                    intent.putExtra("media_id", mediaId);
                    getActivity().startActivityForResult(intent, 12289);

                    break;
            }
         }
    };

    public RecyclerAdapter.OnTextChangedListener textChangedListener = new RecyclerAdapter.OnTextChangedListener() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count, int pos) {
            clickedIndex = pos;
            TemplateDetail templateDetail = good.getTemplateDetailByNo(goodDetails.get(pos).getNo());
            switch (templateDetail.getType()) {
                case "text":
                case "textMultiLine":
                case "numberDecimal":
                case "barcode":
                case "qrcode":
                    goodDetails.get(pos).setText(s.toString());
                    break;
            }
         }
    };
    /**
     * This is the listener that initAdapter registers. Edits stay in memory until the save button
     * writes them.
     */
    public RecyclerAdapter.OnAfterTextChanged afterTextChangedListener = new RecyclerAdapter.OnAfterTextChanged() {
        @Override
        public void onAfterTextChanged(String s, int pos) {
            clickedIndex = pos;
            TemplateDetail templateDetail = good.getTemplateDetailByNo(goodDetails.get(pos).getNo());
            switch (templateDetail.getType()) {
                case "text":
                case "textMultiLine":
                case "numberDecimal":
                case "barcode":
                case "qrcode":

                    // Image rows are not changed here; their text holds a media id instead.
                    goodDetails.get(pos).setText(s.toString());

                     break;
            }
         }
    };

    @Override
    public int getMaxHeight() {
        // Caps the popup at 85% of the screen height, truncated to an int. For example, a 2000 px
        // screen gives 1700.
        return (int) (XPopupUtils.getScreenHeight(getContext()) * .85f);
    }

    /**
     * 只用绑定保存到数据库的按钮的点击事件
     */
    public final void bindSaveButton(){
        // 点击保存到数据库，然后关闭此视图。
        saveSyncButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 逐个更新
                for (int i = 0; i < goodDetails.size(); i++) {
                    // Each listed row is updated by its own id, so details filtered out by
                    // loadGood are not written.
                    goodDetails.get(i).update(goodDetails.get(i).getId());
                }
                // Set only after every row is written. Dismissing the popup any other way leaves
                // saved false.
                saved = true;
                dismiss();
            }
        });

    }

    @Override
    public void onCreate() {
        super.onCreate();

        // bindViews must come first, since the other calls dereference recyclerView, nameText and
        // saveSyncButton.
        bindViews();
        bindSaveButton();
        initAdapter();
        loadGood();
    }

    public final void bindViews() {
        recyclerView = findViewById(R.id.rv_good_detail);
        nameText = findViewById(R.id.tv_quick_goods_name);
        saveSyncButton = findViewById(R.id.tv_quick_save_sync);
    }

    @Override
    public int getImplLayoutId() {
        // This layout must contain the three ids that bindViews looks up.
        return R.layout.activity_good_quickedit;
    }

}
