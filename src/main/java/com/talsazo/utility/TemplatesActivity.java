/*
 * Lists templates from TemplateDao in a RecyclerView, in one of two modes set by the caller's
 * extras. In browsing mode rows open TemplateDetailActivity and the add button creates a template.
 * In picking mode TemplateAdapter tracks the chosen id and the done button returns it. The list is
 * reloaded on every onResume and on pull-to-refresh, refilling the same list object the adapter
 * holds.
 */
package com.talsazo.utility;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talsazo.utility.adapter.TemplateAdapter;
import com.talsazo.utility.base.BaseActivity;
import com.talsazo.utility.bean.Template;
import com.talsazo.utility.dao.TemplateDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The templates. With flag 2 one is picked and its id returned as "templateResult"; otherwise a
 * click opens it in TemplateDetailActivity and the add button makes a new one. With novideo 1 only
 * templates that show goods are listed.
 */
public class TemplatesActivity extends BaseActivity implements View.OnClickListener {

    public int flag;
    public int novideo;
    public List<Template> templates = new ArrayList<>();

    public SwipeRefreshLayout refreshLayout;
    public RecyclerView templateList;
    public ImageView backButton;
    public ImageView addButton;
    public ImageView doneButton;
    public TemplateAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_templates);
        // A missing extra means flag 1 (browse) and novideo 0 (all templates).
        flag = getIntent().getIntExtra("flag", 1);
        novideo = getIntent().getIntExtra("novideo", 0);

        refreshLayout = findViewById(R.id.swipe_layout);
        templateList = findViewById(R.id.recyclerView);
        backButton = findViewById(R.id.iv_templates_back);
        addButton = findViewById(R.id.iv_templates_add);
        doneButton = findViewById(R.id.iv_templates_done);
        // Picking mode shows only the done button; browsing shows only the add button.
        addButton.setVisibility(flag == 2 ? View.GONE : View.VISIBLE);
        doneButton.setVisibility(flag == 2 ? View.VISIBLE : View.GONE);

        // The adapter keeps this list object, so initData must clear and refill it in place rather
        // than assign a new list.
        adapter = new TemplateAdapter(InitApplication.getInstance(), templates, flag);
        templateList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        templateList.setAdapter(adapter);

        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(() -> {
            // The spinner is stopped straight away because initData reloads within this call, on
            // this thread.
            refreshLayout.setRefreshing(false);
            initData();
        });
    }

    /**
     * Reloaded on every return, so templates saved or deleted in the detail screen show.
     */
    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    private void initData() {
        templates.clear();
        templates.addAll(novideo == 1 ? TemplateDao.findSellableTemplates() : TemplateDao.findAllTemplates());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_templates_back:
                finish();
                break;
            case R.id.iv_templates_add:
                // Id 0 with isAdd true opens the detail screen for a new template.
                startActivity(new Intent(this, TemplateDetailActivity.class)
                        .putExtra("templateId", 0L)
                        .putExtra("isAdd", true));
                break;
            case R.id.iv_templates_done:
                // Without a selection the caller gets RESULT_CANCELED.
                if (adapter.selectedId > 0) {
                    // selectedId starts at -2 in the adapter, so it is above 0 only after a row
                    // was tapped; for example, tapping template 7 returns 7.
                    setResult(RESULT_OK, new Intent().putExtra("templateResult", adapter.selectedId));
                }
                finish();
                break;
        }
    }
}
