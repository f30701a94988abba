/*
 * Shows a three-column grid of stored media (images, videos or both, as set by the media_type
 * extra) and returns the ids the user picks to the caller. onCreate reads and clamps the intent
 * extras. It then calls initView to set the title and button visibility, initRecyclerView to build
 * the adapter over mediaList, and bindListeners to wire clicks and pull-to-refresh. Items are
 * loaded only in initData, which runs on every onResume and on refresh, and it refills mediaList
 * in place because the adapter shows that same list object. onDestroy sets released and nulls the
 * views, adapter and list, and the loaders check released or null first.
 */
package com.talsazo.utility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talsazo.utility.adapter.MediaAdapter;
import com.talsazo.utility.base.BaseActivity;
import com.talsazo.utility.dao.MediaDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 多媒体选择和管理页面，支持选择图片和视频。
 */
public class MediasActivity extends BaseActivity implements View.OnClickListener {

    public SwipeRefreshLayout swipeLayout;
    public RecyclerView recyclerView;
    public MediaAdapter adapter;

    public List mediaList;
    public ImageView backButton;
    public ImageView addButton;
    public ImageView doneButton;
    public TextView titleView;
    /**
     * After onCreate this is 1 or 2: 1 shows only the add button, 2 shows add and done.
     */
    public int flag;
    public long mediaId;
    /**
     * After onCreate this is 1 (images), 2 (videos) or 3 (all); it chooses both the title and the
     * MediaDao query.
     */
    public int mediaType;
    /**
     * At least 1 after onCreate; it is handed to the adapter, which enforces the selection limit.
     */
    public int maxSelectCount;
    /**
     * Set in onDestroy so that loads and toasts arriving afterwards are skipped.
     */
    public boolean released = false;

    private void initRecyclerView() {
        if (released) {
            return;
        }
        // The adapter is given this exact instance, so later loads must clear and refill it rather
        // than reassign the field.
        mediaList = new ArrayList();
        // Without the application instance the activity finishes before an adapter exists, and
        // initData then returns early because adapter is null.
        if (InitApplication.getInstance() == null) {
            finish();
            return;
        }
        adapter = new MediaAdapter(InitApplication.getInstance(), mediaList, flag, maxSelectCount);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);

        if(recyclerView != null) {
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }
    }

    private void initData() {
        // This guard makes the method a no-op before initRecyclerView has run and after onDestroy.
        if (released || adapter == null || mediaList == null) {
            return;
        }
        try {
            if (mediaList != null) {
                // Clearing first stops a refresh or a resume from appending duplicates to the
                // current items.
                mediaList.clear();
            }
            List list;
            // For example, mediaType 2 loads getVideos. Any other value yields an empty grid,
            // although onCreate keeps the value within 1 to 3.
            switch (mediaType) {
                case 1:
                    list = MediaDao.getImages();
                    break;
                case 2:
                    list = MediaDao.getVideos();
                    break;
                case 3:
                    list = MediaDao.getAll();
                    break;
                default:
                    list = new ArrayList();
                    break;
            }
            // A null result from the DAO is treated as no media, not as an error.
            if (list == null) {
                list = new ArrayList();
            }
            if (this.mediaList != null) {
                mediaList.addAll(list);
            }
            if (adapter != null) {
                // The list was mutated in place, so the adapter has to be told to rebind every
                // cell.
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // After destruction the failure is only logged, because no toast is shown once
            // released is set.
            if (!released) {
                Toast.makeText(this, "加载媒体数据失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void initView() {
        swipeLayout = findViewById(R.id.swipe_layout);
        recyclerView = findViewById(R.id.recyclerView);
        backButton = findViewById(R.id.iv_media_back);
        addButton = findViewById(R.id.iv_media_add);
        doneButton = findViewById(R.id.iv_media_done);
        titleView = findViewById(R.id.tv_media_title);

        // The title and back button are required and a missing one ends the activity; the add and
        // done buttons are optional and null-checked at each use.
        if (titleView == null || backButton == null) {
            finish();
            return;
        }

        if (InitApplication.getInstance() != null) {
            switch (mediaType) {
                case 1:
                    titleView.setText(InitApplication.getInstance().getString(R.string.item_title_picture));
                    break;
                case 2:
                    titleView.setText(InitApplication.getInstance().getString(R.string.item_title_videos));
                    break;
                case 3:
                    titleView.setText(InitApplication.getInstance().getString(R.string.item_title_all_media));
                    break;
            }
        } else {
            finish();
            return;
        }

        // Example: flag 2 leaves both add and done visible, so the user can add media and also
        // confirm a selection.
        switch (flag) {
            case 1:
                if (addButton != null) {
                    this.addButton.setVisibility(View.VISIBLE);
                }
                if (doneButton != null) {
                    this.doneButton.setVisibility(View.GONE);
                }
                break;
            case 2:
                if (addButton != null) {
                    this.addButton.setVisibility(View.VISIBLE);
                }
                if (doneButton != null) {
                    this.doneButton.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    private void bindListeners() {
        if (backButton != null) {
            this.backButton.setOnClickListener(this);
        }
        if (addButton != null) {
            this.addButton.setOnClickListener(this);
        }
        if (doneButton != null) {
            this.doneButton.setOnClickListener(this);
        }
        if (swipeLayout != null) {
            // A pull gesture runs the same reload as refreshData.
            swipeLayout.setOnRefreshListener(() -> refreshData());
        }
    }

    /**
     * 刷新列表数据。
     */
    public final void refreshData() {
        // The spinner is stopped before reloading because initData loads synchronously on this
        // thread. Selections are cleared so that picks from before the reload are not carried
        // over.
        if (this.swipeLayout != null) {
            this.swipeLayout.setRefreshing(false);
        }
        if (adapter != null) {
            adapter.clearSelection();
        }
        initData();
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;
        int id = v.getId();

        if (id == R.id.iv_media_back) {
            this.finish();
        } else if (id == R.id.iv_media_add) {
            // The add screen is opened from the application context, so FLAG_ACTIVITY_NEW_TASK is
            // needed; isAdd marks it as creating a new item of this media type.
            if (InitApplication.getInstance() == null) {
                Toast.makeText(MediasActivity.this, "应用初始化异常", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(InitApplication.getInstance(), MediaDetailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("media_type", this.mediaType);
            intent.putExtra("isAdd", true);
            try {
                InitApplication.getInstance().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(MediasActivity.this, "无法打开媒体详情", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.iv_media_done) {
            if (adapter == null) {
                finish();
                return;
            }
            Intent intent = new Intent();
            // Done returns the adapter's selection to the caller through setResult, with null
            // treated as an empty selection.
            List selected = adapter.getSelectedIds();
            if (selected == null) {
                selected = Collections.emptyList();
            }
            // A new ArrayList is built so the extra is a serializable list whatever type
            // getSelectedIds returns.
            intent.putExtra("selected_ids", new ArrayList(selected));
            // Example: a selection of [42] gives mediaResult 42, while [3, 7] or an empty
            // selection gives 0. selected_ids always carries the full list.
            if (selected.size() == 1) {
                intent.putExtra("mediaResult", (Long) selected.get(0));
            } else {
                intent.putExtra("mediaResult", 0L);
            }
            this.setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medias);

        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras default to flag 1, media_id 0, media_type 1 and max_select_count -1;
            // the clamping below then turns -1 into 1.
            flag = intent.getIntExtra("flag", 1);
            mediaId = intent.getLongExtra("media_id", 0);
            mediaType = intent.getIntExtra("media_type", 1);
            maxSelectCount = intent.getIntExtra("max_select_count", -1);
        } else {
            flag = 1;
            mediaId = 0;
            mediaType = 1;
            maxSelectCount = 1;
        }

        // Out-of-range input is coerced: flag 5 becomes 1, media_type 9 becomes 1, and a count of
        // 0 or -1 becomes 1.
        if (flag != 1 && flag != 2) {
            flag = 1;
        }
        if (mediaType != 1 && mediaType != 2 && mediaType != 3) {
            mediaType = 1;
        }
        if (maxSelectCount <= 0) {
            maxSelectCount = 1;
        }
        // The order matters: initView finds recyclerView and swipeLayout, initRecyclerView needs
        // recyclerView, and bindListeners hooks refresh onto the built adapter. Data arrives later
        // in onResume.
        initView();
        initRecyclerView();
        bindListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set first so that any callback arriving during teardown sees the activity as released.
        released = true;
        if (recyclerView != null) {
            // The RecyclerView drops its reference to the adapter before the fields are nulled.
            recyclerView.setAdapter(null);
        }
        swipeLayout = null;
        recyclerView = null;
        adapter = null;
        mediaList = null;
        backButton = null;
        addButton = null;
        doneButton = null;
        titleView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!released) {
            // Runs after onCreate and again on each return, so media added in the detail screen
            // appears when the user comes back.
            initData();
        }
    }
}
