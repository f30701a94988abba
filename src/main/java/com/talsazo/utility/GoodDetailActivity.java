/*
 * Edits one good, either a new one (isAdd) or an existing one loaded by goodId, showing its name,
 * description, template, thumbnail and a list of detail fields drawn by GoodDetailAdapter.
 * onCreate reads the intent extras, then builds the views, the list and the listeners, and then
 * calls initData, which loads the good and its details and draws the form. Edits arrive in two
 * ways: through SingleEditDialog for the name, the description and text details, or through child
 * activities for the template and image details, whose answers come back in onActivityResult.
 * Every accepted edit calls refreshUi(true), which sets hasChanges and swaps the more button for
 * the save button. saveGood writes the good and its details, and confirmExit asks before leaving
 * when hasChanges is set; detailPosition and pendingIndex remember which row an open dialog or
 * picker belongs to.
 */
package com.talsazo.utility;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.talsazo.utility.adapter.GoodDetailAdapter;
import com.talsazo.utility.adapter.RecyclerAdapter;
import com.talsazo.utility.base.BaseActivity;
import com.talsazo.utility.bean.Good;
import com.talsazo.utility.bean.GoodDetail;
import com.talsazo.utility.bean.Media;
import com.talsazo.utility.bean.Template;
import com.talsazo.utility.bean.TemplateDetail;
import com.talsazo.utility.dao.DeviceDetailDao;
import com.talsazo.utility.dao.GoodsDao;
import com.talsazo.utility.dao.MediaDao;
import com.talsazo.utility.dao.TemplateDao;
import com.talsazo.utility.dialog.SingleEditDialog;
import com.talsazo.utility.utils.BitmapUtils;
import com.talsazo.utility.utils.FileUtils;
import com.talsazo.utility.utils.ToastUtils;
import com.xuexiang.xutil.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class GoodDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Points to this instance, so the anonymous listeners and dialogs can use it as their context
     * and call its methods.
     */
    public GoodDetailActivity activity;
    /**
     * Holds -1 when the intent has no id; it is only read when isAdd is false.
     */
    public long goodId;
    public Good good;
    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled in place
     * rather than replaced, which lets the adapter see the new rows.
     */
    public List details;
    /**
     * Row of the detail last clicked; the dialog listener reads it when a dialog with id 10999 is
     * saved.
     */
    public int detailPosition;
    public boolean isAdd;

    /**
     * Tracks whether the info section is open; the info title click reads it to choose the next
     * state, then flips it.
     */
    public boolean infoExpanded;
    /**
     * Mirrors the enableSave argument of the last refreshUi call; confirmExit and the save click
     * both check it.
     */
    public boolean hasChanges;
    /**
     * Row waiting for an image from the media picker, or -1 when no pick is pending.
     */
    public int pendingIndex = -1;

    public ScrollView scrollView;
    public RecyclerView detailList;
    public LinearLayout contentLayout;
    public LinearLayout infoTitleLayout;
    public LinearLayout infoDetailLayout;
    public LinearLayout contentTitleLayout;
    public LinearLayout contentDetailLayout;
    public LinearLayout nameLayout;
    public LinearLayout descLayout;
    public LinearLayout templateLayout;

    public TextView titleText;
    public TextView nameText;
    public TextView descText;
    public TextView templateText;
    public TextView saveButton;

    public ImageView backButton;
    public ImageView moreButton;
    public ImageView thumbnailView;
    public ImageView infoCtrlIcon;

    public FloatingActionButton scrollTopButton;
    public GoodDetailAdapter adapter;
    public SingleEditDialog editDialog;

    /**
     * Stays null until refreshUi or a template pick resolves the good's template.
     */
    public String templateUuid;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat check keeps a held back key from opening the exit prompt more than once.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            confirmExit();
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_detail);

        activity = this;
        Intent intent = getIntent();
        // Defaults to -1 when no id was passed.
        goodId = intent.getLongExtra("goodId", -1);
        isAdd = intent.getBooleanExtra("isAdd", false);

        // The order matters: the views must exist before the list is set up, and the adapter and
        // details list must exist before initData fills and redraws them.
        initView();
        setupRecycler();
        setListeners();

        initData();
    }

    private void initView() {
        scrollView = findViewById(R.id.sv_good_detail);
        detailList = findViewById(R.id.rv_good_detail);

        contentLayout = findViewById(R.id.ll_good_detail_conent);
        infoTitleLayout = findViewById(R.id.ll_btn_good_detail_info_title);
        infoDetailLayout = findViewById(R.id.ll_btn_good_detail_info_detail);
        contentTitleLayout = findViewById(R.id.ll_btn_good_detail_content_title);
        contentDetailLayout = findViewById(R.id.ll_btn_good_detail_content_detail);

        nameLayout = findViewById(R.id.ll_btn_good_detail_name);
        descLayout = findViewById(R.id.ll_btn_good_detail_desc);
        templateLayout = findViewById(R.id.ll_btn_good_detail_template);

        titleText = findViewById(R.id.tv_good_name);
        nameText = findViewById(R.id.tv_good_detail_name);
        descText = findViewById(R.id.tv_good_detail_desc);
        templateText = findViewById(R.id.tv_good_detail_template);

        backButton = findViewById(R.id.iv_good_detail_back);

        moreButton = findViewById(R.id.iv_good_detail_more);
        saveButton = findViewById(R.id.tv_good_detail_save);
        thumbnailView = findViewById(R.id.iv_good_view);
        infoCtrlIcon = findViewById(R.id.iv_good_detail_info_ctrl);
        scrollTopButton = findViewById(R.id.fb_scroll_top);
        // Hidden until the scroll touch listener shows it.
        scrollTopButton.setVisibility(View.GONE);

        // The info section starts open, which matches infoExpanded being true.
        infoDetailLayout.setVisibility(View.VISIBLE);
        infoExpanded = true;

        if (isAdd) {
            titleText.setText(InitApplication.getInstance().getString(R.string.title_add_good));
        } else {
            titleText.setText(InitApplication.getInstance().getString(R.string.title_good_details));
        }
    }

    private void setupRecycler() {
        details = new ArrayList<>();
        // templateUuid is still null here; refreshUi later passes the real value with
        // setTemplateUuid.
        adapter = new GoodDetailAdapter(InitApplication.getInstance(), details, templateUuid);
        adapter.setOnItemClickListener(itemClickListener);
        detailList.setLayoutManager(new LinearLayoutManager(InitApplication.getInstance(), LinearLayoutManager.VERTICAL, false));
        detailList.addItemDecoration(new DividerItemDecoration(InitApplication.getInstance(), DividerItemDecoration.VERTICAL));
        detailList.getItemAnimator().setChangeDuration(300);
        detailList.getItemAnimator().setMoveDuration(300);
        detailList.setAdapter(adapter);
    }

    private void setListeners() {
        infoTitleLayout.setOnClickListener(this);
        infoDetailLayout.setOnClickListener(this);
        contentTitleLayout.setOnClickListener(this);
        contentDetailLayout.setOnClickListener(this);

        nameLayout.setOnClickListener(this);
        descLayout.setOnClickListener(this);
        templateLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // The scroll position is checked from touch events, which scrollTouchListener handles.
        scrollView.setOnTouchListener(scrollTouchListener);
        scrollTopButton.setOnClickListener(this);
    }

    private void initData() {
        if (isAdd) {
            // A new good has no template yet, so loadDetails and the template part of refreshUi do
            // nothing until a template is picked.
            good = new Good();
        } else {
            // The lookup may return null; loadDetails and refreshUi both return early in that
            // case.
            good = GoodsDao.getById(goodId);
        }
        loadDetails();
        refreshUi(false);
    }

    /**
     * Redraws the form from good and sets hasChanges to enableSave: it gets true after each edit
     * and false after loading or saving. With changes, save shows and more hides; without them,
     * the opposite.
     */
    private void refreshUi(boolean enableSave) {
        if (good == null) {
            return;
        }

        hasChanges = enableSave;
        if (enableSave) {
            saveButton.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.GONE);
        } else {
            saveButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.VISIBLE);
        }
        // For an existing good the header shows its name; in add mode the header keeps its add
        // title and the more menu stays hidden, so a good that was never saved offers no delete.
        if (!isAdd) {
            titleText.setText(good.getName());
        } else {
            moreButton.setVisibility(View.GONE);
        }
        nameText.setText(good.getName());
        descText.setText(good.getDesc());

        Template myGoodTemplate = good.getTemplateByUuid();
        // The template text, the adapter's uuid and the thumbnail are updated only when the good's
        // template resolves.
        if (myGoodTemplate != null) {
            templateText.setText(myGoodTemplate.getName());
            templateUuid = myGoodTemplate.getTemplate_uuid();
            adapter.setTemplateUuid(templateUuid);
            // Rebinds every row so they pick up the uuid that was just set.
            adapter.notifyDataSetChanged();
            // thumbnail
            Bitmap goodBitmap = BitmapUtils.createGoodBitmap(good, details,
                    myGoodTemplate.getTag_w(),
                    myGoodTemplate.getTag_h(),
                    false);
            if (goodBitmap != null) {
                Glide.with(InitApplication.getInstance()).load(goodBitmap).into(thumbnailView);
                // The bitmap is compressed with 300 as the argument and stored on the good in
                // memory; it reaches storage only when saveGood runs.
                byte[] thumbnailBytes = BitmapUtils.bitmapToBytes(goodBitmap, 300);
                if (thumbnailBytes != null && good != null) {
                    good.setThumbnail(thumbnailBytes);
                }
            }
        }
    }

    /**
     * Rebuilds details in place from the good's template. In add mode it makes one new GoodDetail
     * per template detail, copying its no and default text. Otherwise it keeps only the stored
     * details whose template detail, found by no, exists and is in use. For example, template
     * details 1, 2 and 3 with 2 not in use show only 1 and 3. With no template the list is left
     * untouched, not even cleared.
     */
    public final void loadDetails() {
        if (good == null) {
            return;
        }

        Template myGoodTemplate = good.getTemplateByUuid();
        if (myGoodTemplate != null) {
            details.clear();
            // In add mode a template change replaces any rows typed so far with fresh template
            // defaults.
            if (isAdd) {
                List<TemplateDetail> templateDetails = myGoodTemplate.getTemplateDetails();
                for (int i = 0; i < templateDetails.size(); i++) {
                    TemplateDetail templateDetail = templateDetails.get(i);
                    GoodDetail newGoodDetail = new GoodDetail();
                    newGoodDetail.setGood(good);
                    newGoodDetail.setNo(templateDetail.getNo());
                    newGoodDetail.setText(templateDetail.getText());
                    details.add(newGoodDetail);
                }
            } else {
                List<GoodDetail> goodDetails = good.getGoodDetails();
                for (int i = 0; i < goodDetails.size(); i++) {
                    TemplateDetail templateDetail = good.getTemplateDetailByNo(goodDetails.get(i).getNo());
                    if (templateDetail != null && templateDetail.isIsuse()) {
                        details.add(goodDetails.get(i));
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_btn_good_detail_info_title:
                // Both values come from the current state before it flips: when the section is
                // open it gets GONE and the down icon, and infoExpanded becomes false.
                int visibility = infoExpanded ? View.GONE : View.VISIBLE;
                int iconRes = infoExpanded ? R.drawable.ic_ll_down : R.drawable.ic_ll_up;
                infoDetailLayout.setVisibility(visibility);
                infoCtrlIcon.setImageResource(iconRes);
                infoExpanded = !infoExpanded;
                break;
            case R.id.ll_btn_good_detail_name:
                // The name is capped at 100 characters and the description at 200, through the
                // dialog's maxLen.
                showEditDialog(view.getId(),
                        InputType.TYPE_CLASS_TEXT,
                        100,
                        InitApplication.getInstance().getString(R.string.item_title_name),
                        good.getName(),
                        false);
                break;
            case R.id.ll_btn_good_detail_desc:
                showEditDialog(view.getId(),
                        InputType.TYPE_CLASS_TEXT,
                        200,
                        InitApplication.getInstance().getString(R.string.item_title_desc),
                        good.getDesc(),
                        false);
                break;
            case R.id.ll_btn_good_detail_template:
                // onActivityResult handles request 4097 by applying the chosen template.
                Intent intent = new Intent(InitApplication.getInstance(), TemplatesActivity.class);
                intent.putExtra("flag", 2);
                intent.putExtra("novideo", 1);
                activity.startActivityForResult(intent, 4097);
                break;
            case R.id.iv_good_detail_back:
                confirmExit();
                break;
            case R.id.iv_good_detail_more:
                showMoreMenu(view);
                break;
            case R.id.tv_good_detail_save:
                // The button is only visible when hasChanges is true, and this check guards the
                // click as well.
                if (hasChanges) {
                    saveGood();
                }
                break;
            case R.id.fb_scroll_top:
                // Jumps to the top and hides the button until the next drag shows it again.
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                scrollTopButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * With unsaved changes it shows a warning dialog whose confirm button, labelled cancel, only
     * closes the dialog, while its cancel button, labelled exit, leaves. Without changes it leaves
     * at once. Both exits return RESULT_OK with an empty intent.
     */
    public void confirmExit() {
        if (hasChanges) {
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE);
            sweetAlertDialog.setContentText(InitApplication.getInstance().getString(R.string.msg_data_has_modified))
                    .setTitleText("")
                    .setConfirmText(InitApplication.getInstance().getString(R.string.caption_btn_cancel))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                        }
                    })
                    .setCancelButton(InitApplication.getInstance().getString(R.string.caption_btn_exit),
                            new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                    Intent intent = new Intent();
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }).show();
        } else {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    public void showMoreMenu(View view) {
        // A one-entry popup anchored to the more button; position 0 is delete.
        new XPopup.Builder(activity)
                .atView(view)
                .asAttachList(new String[]{
                                InitApplication.getInstance().getString(R.string.menu_delete_good)},
                        new int[]{R.drawable.ic_menu_del},
                        new OnSelectListener() {
                            @Override
                            public void onSelect(int position, String text) {
                                if (position == 0) {
                                    deleteGood();
                                }
                            }
                        })
                .setContentGravity(Gravity.LEFT)
                .show();
    }

    /**
     * Refuses to delete while DeviceDetailDao returns any record for this good's id, showing a
     * warning with the goods tab name filled into its format string; otherwise it asks for
     * confirmation.
     */
    public void deleteGood() {
        List relatedPrintItems = DeviceDetailDao.getByGoodId(good.getId());
        if (relatedPrintItems.size() > 0) {
            ToastUtils.showWarning(activity, "", String.format(InitApplication.getInstance().getString(R.string.warning_not_delete),
                    InitApplication.getInstance().getString(R.string.tabs_goods)));
        } else {
            showDeleteConfirm();
        }
    }

    public final void showDeleteConfirm() {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE);
        sweetAlertDialog.setContentText(InitApplication.getInstance().getString(R.string.msg_ask_delete))
                .setTitleText("")
                .setConfirmText(InitApplication.getInstance().getString(R.string.caption_btn_confirm))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        // Removes the Good row by id and closes the screen without setting a
                        // result.
                        LitePal.delete(Good.class, good.getId());
                        finish();
                    }
                })
                .setCancelButton(InitApplication.getInstance().getString(R.string.caption_btn_cancel),
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        }).show();
    }

    /**
     * Looks up the media by id, builds its path under "images", decodes the file and stores it on
     * the good compressed with 50 as the argument. If the media is missing or the path is empty,
     * the thumbnail is left as it was. The refreshUi call that follows in onActivityResult
     * replaces it whenever a template bitmap is built.
     */
    public final void updateThumbnail(long mediaId) {
        Media media = MediaDao.getById(mediaId);
        if (media != null) {
            String thumbImage = FileUtils.getFilePath("images",
                    media.getFilename());
            if (!TextUtils.isEmpty(thumbImage)) {
                Bitmap goodBitmap = BitmapFactory.decodeFile(thumbImage);
                byte[] thumbnailBytes = BitmapUtils.bitmapToBytes(goodBitmap, 50);
                good.setThumbnail(thumbnailBytes);
            }
        }
    }

    private void saveGood() {
        // A name that is null or empty blocks saving with a warning.
        if (good.getName() == null || good.getName().isEmpty()) {
            ToastUtils.showWarning(activity, "", InitApplication.getInstance().getString(R.string.warning_no_name_set));
            return;
        }
        Template template = good.getTemplateByUuid();
        // A template is also required; without one nothing is written.
        if (template != null) {
            // The good is saved first, and then each detail row is saved one by one.
            good.setGoodDetails(details);
            good.save();
            for (int i = 0; i < details.size(); i++) {
                GoodDetail gd = (GoodDetail) details.get(i);
                gd.save();
            }

            ToastUtils.showSuccess(activity, "", InitApplication.getInstance().getString(R.string.msg_save_successful));
            // Clears hasChanges and hides save; in add mode the more menu stays hidden because
            // isAdd is never reset.
            refreshUi(false);
        } else {
            ToastUtils.showWarning(activity, "", InitApplication.getInstance().getString(R.string.warning_no_template_selected));
        }
    }

    /**
     * Creates a new dialog on each call and replaces editDialog. The id is kept in the dialog and
     * read back with getViewId when it is saved, which decides which field gets the text.
     */
    private void showEditDialog(int id, int inputType, int maxLen, String title, String text, boolean isThousand) {
        editDialog = new SingleEditDialog(dialogClickListener, id, inputType, maxLen, title, text, isThousand);
        editDialog.show(getSupportFragmentManager(), "myDialog2");
    }

    /**
     * Handles both dialog buttons. Saving trims the input and ignores an empty result, leaving the
     * dialog open: "  " trims to "" and returns, so no field can be cleared through this dialog.
     */
    public final View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_dialog_single_cancel:
                    editDialog.dismiss();
                    break;
                case R.id.btn_dialog_single_save:
                    String content = editDialog.editText.getText().toString().trim();
                    if (content.isEmpty()) {
                        return;
                    }
                    switch (editDialog.getViewId()) {
                        case R.id.ll_btn_good_detail_name:
                            good.setName(content);
                            break;
                        case R.id.ll_btn_good_detail_desc:
                            good.setDesc(content);
                            break;
                        // 10999 is the id itemClickListener passes for detail rows; detailPosition
                        // picks which row gets the text.
                        case 10999: {
                            GoodDetail detail = (GoodDetail) details.get(detailPosition);
                            detail.setText(content);
                            break;
                        }
                    }
                    editDialog.dismiss();
                    // Any accepted edit marks the form as changed.
                    refreshUi(true);
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode,
                data);
        // Results without data are ignored.
        if (resultCode == RESULT_OK && null != data) {
            switch (requestCode) {
                case 4097:
                    // Defaults to 0 when the extra is absent.
                    long templateId = data.getLongExtra("templateResult", 0);
                    Template myTemplate = TemplateDao.findTemplateById(templateId);
                    templateUuid = myTemplate.getTemplate_uuid();
                    adapter.setTemplateUuid(templateUuid);
                    // The good takes the new template and reloads its details only when
                    // StringUtils.isEmpty(templateUuid) is false. The form is marked dirty either way.
                    if (!StringUtils.isEmpty(templateUuid)) {
                        good.setTemplate_id(templateId);
                        good.setTemplate_uuid(myTemplate.getTemplate_uuid());
                        loadDetails();
                    }
                    refreshUi(true);
                    break;
                // The image pick result; without a pending row there is nothing to fill, so it is
                // ignored.
                case 12289:
                    if (pendingIndex == -1) {
                        break;
                    }

                    // A "selected_ids" list takes priority and its first id is used; otherwise the
                    // single "mediaResult" extra is read, which defaults to 0.
                    List<Long> mediaIds = (ArrayList<Long>) data.getSerializableExtra("selected_ids");
                    long mediaId = 0;
                    if (mediaIds != null && !mediaIds.isEmpty()) {
                        mediaId = mediaIds.get(0);
                    } else {
                        mediaId = data.getLongExtra("mediaResult", 0);
                    }

                    GoodDetail detail = (GoodDetail) details.get(pendingIndex);
                    // A positive id is stored as the detail's text, so media 42 becomes "42"; 0 or
                    // less clears the text.
                    if (mediaId > 0) {
                        detail.setText(String.valueOf(mediaId));
                        updateThumbnail(mediaId);
                    } else {
                        detail.setText("");
                    }
                    // Reset so that a later result with no row waiting is ignored.
                    pendingIndex = -1;
                    refreshUi(true);
                    break;
            }
        }
    }

    /**
     * Finds the row's template detail by its no and lets its type choose how to edit it. "text"
     * and unknown types use plain text, "textMultiLine" adds the multi-line flag, and
     * "numberDecimal" uses decimal number input with the thousands setting from the template.
     * "image" opens the media picker instead of a dialog.
     */
    public RecyclerAdapter.OnItemClickListener itemClickListener =
            new RecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(ViewGroup parent, View itemView, Object data, int position) {
                    // Saved so the dialog listener knows which row a 10999 result belongs to.
                    detailPosition = position;
                    TemplateDetail itemDetail = good.getTemplateDetailByNo(((GoodDetail) details.get(position)).getNo());
                    String type = itemDetail.getType();
                    int inputType;
                    boolean isThousand = false;
                    switch (type) {
                        case "text":
                            inputType = InputType.TYPE_CLASS_TEXT;
                            break;
                        case "textMultiLine":
                            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                            break;
                        case "numberDecimal":
                            inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                            isThousand = itemDetail.isThousands();
                            break;
                        case "image":
                            // Remembered for the 12289 result, which fills this row.
                            pendingIndex = position;
                            Intent intent = new Intent(InitApplication.getInstance(), MediasActivity.class);
                            intent.putExtra("flag", 2);
                            intent.putExtra("media_type", 1);
                            activity.startActivityForResult(intent, 12289);
                            // Returns here, so no text dialog opens for image rows.
                            return;
                        default:
                            inputType = InputType.TYPE_CLASS_TEXT;
                            break;
                    }
                    // The maximum length and the title come from the template detail, and the
                    // field starts with the row's current text.
                    showEditDialog(10999,
                            inputType,
                            itemDetail.getLength(),
                            itemDetail.getCaption(),
                            ((GoodDetail) details.get(position)).getText(),
                            isThousand);
                }
            };

    /**
     * On each drag it shows the button once scrolled past 50 pixels and hides it near the bottom.
     * With a 2000 pixel child, an 800 pixel view and scrollY 1190, the remaining 810 is at most
     * 820, so the button hides. Returning false leaves the touch for the ScrollView to scroll.
     */
    public View.OnTouchListener scrollTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                // 监听某个布局滑动位置
                int scrollY = scrollView.getScrollY();
                int height = scrollView.getHeight();
                if (scrollY > 50) {
                    scrollTopButton.setVisibility(View.VISIBLE);
                } else {
                    scrollTopButton.setVisibility(View.INVISIBLE);
                }
                // Height of content still below the top of the view, compared with the view's own
                // height plus a 20 pixel margin.
                int remainingHeight = scrollView.getChildAt(0).getMeasuredHeight() - scrollY;
                if (remainingHeight <= height + 20) {
                    scrollTopButton.setVisibility(View.INVISIBLE);
                }
            }
            return false;
        }
    };

}
