/*
 * Lists the goods whose template uuid matches the "templateUuid" extra and lets the user pick one,
 * which is returned under "goodsResult". onCreate reads the extras, builds the views and the list,
 * attaches listeners, and loads the data. GoodSelectAdapter receives the flag extra, shares the
 * goods list, and keeps the selection in selectedId, which the done button reads. Swipe-to-refresh
 * reloads the list, and a scroll-to-top button appears while the first row is off screen.
 */
package com.talsazo.utility;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.talsazo.utility.adapter.GoodSelectAdapter;
import com.talsazo.utility.base.BaseActivity;
import com.talsazo.utility.bean.Good;
import com.talsazo.utility.dao.GoodsDao;
import com.talsazo.utility.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class GoodsActivity extends BaseActivity implements View.OnClickListener {

    public long checkId;
    public int flag;
    /**
     * Shared with the adapter, so it is refilled in place instead of replaced.
     */
    public List goods;

    public SwipeRefreshLayout refreshLayout;
    public RecyclerView goodsList;
    public ImageView backButton;
    public ImageView doneButton;
    public FloatingActionButton scrollTopButton;
    public GoodSelectAdapter adapter;
    public String logTag = GoodsActivity.class.getSimpleName();
    public String templateUuid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods);
        Intent intent = getIntent();
        // Defaults to 1 when no flag is passed; it is handed straight to the adapter.
        flag = intent.getIntExtra("flag", 1);
        checkId = intent.getLongExtra("checkId", 0);
        templateUuid = intent.getStringExtra("templateUuid");

        initView();
        setupList();
        setListeners();
        initData();
    }

    private void initData() {
        // Clears and refills the shared list, then notifies the adapter; this runs both at start
        // and on each swipe refresh.
        goods.clear();
        List<Good> sGoods = GoodsDao.getByTemplateUuid(templateUuid);
        for (int i = 0; i < sGoods.size(); i++) {
            goods.add(sGoods.get(i));
        }
        adapter.notifyDataSetChanged();
    }

    private void initView() {
        refreshLayout = findViewById(R.id.swipe_layout);
        goodsList = findViewById(R.id.recyclerView);
        backButton = findViewById(R.id.iv_goods_back);
        doneButton = findViewById(R.id.iv_goods_done);
        scrollTopButton = findViewById(R.id.fb_scroll_top);
        // Starts hidden; the scroll listener shows it only once row 0 is no longer laid out.
        scrollTopButton.setVisibility(View.INVISIBLE);
    }

    private void setupList() {
        goods = new ArrayList<>();
        adapter = new GoodSelectAdapter(InitApplication.getInstance(), goods, flag);
        goodsList.setLayoutManager(new LinearLayoutManager(InitApplication.getInstance(), LinearLayoutManager.VERTICAL, false));
        goodsList.getItemAnimator().setChangeDuration(300);
        goodsList.getItemAnimator().setMoveDuration(300);
        goodsList.setAdapter(adapter);
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        scrollTopButton.setOnClickListener(this);
        goodsList.addOnScrollListener(scrollListener);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stops before the synchronous reload below.
                refreshLayout.setRefreshing(false);
                initData();
            }
        });
    }

    /**
     * Runs only when scrolling stops. If row 0 has a laid-out view, the top is in reach and the
     * button hides; if findViewByPosition returns null, the button shows.
     */
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int state) {
            // The button is updated only once scrolling stops.
            if (state == RecyclerView.SCROLL_STATE_IDLE) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                View firstRowView = layoutManager.findViewByPosition(0);
                if (firstRowView != null) {
                    int visibility = scrollTopButton.getVisibility();
                    if(visibility == View.VISIBLE)  scrollTopButton.setVisibility(View.INVISIBLE);
                } else {
                    int visibility = scrollTopButton.getVisibility();
                    if(visibility == View.INVISIBLE)  scrollTopButton.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_goods_back:
                finish();
                break;
            case R.id.iv_goods_done:
                LogUtils.verbose("data0", "" + adapter.selectedId);
                // Only a positive selection is returned; otherwise the screen closes without
                // setting a result.
                if (adapter.selectedId > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("goodsResult", adapter.selectedId);
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
            case R.id.fb_scroll_top:
                // Scrolls smoothly back to row 0 and hides the button right away.
                goodsList.smoothScrollToPosition(0);
                scrollTopButton.setVisibility(View.INVISIBLE);
                break;
        }
    }

}
