/*
 * Lets the user view, edit, save, delete and export one price-tag display template together with
 * its list of detail rows. onCreate reads the template id and add flag from the Intent, then
 * builds views, the adapter and the listeners, and loads data in that order. Every edit path
 * (click rows, list popups, the shared edit dialog, colour pickers, adapter callbacks and picker
 * results) writes into the shared template and details fields and then calls updateView(true).
 * updateView redraws the preview and sets dataModified, which controls the save button and the
 * exit prompt. Saving writes both to LitePal; the more menu offers delete and a QR-code PNG
 * export.
 */
package com.talsazo.utility;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jrummyapps.android.colorpicker.ColorPanelView;
import com.jrummyapps.android.colorpicker.ColorPickerDialog;
import com.jrummyapps.android.colorpicker.ColorPickerDialogListener;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.talsazo.utility.adapter.RecyclerAdapter;
import com.talsazo.utility.adapter.TemplateDetailAdapter;
import com.talsazo.utility.base.BaseActivity;
import com.talsazo.utility.bean.Media;
import com.talsazo.utility.bean.Template;
import com.talsazo.utility.bean.TemplateDetail;
import com.talsazo.utility.dao.GoodsDao;
import com.talsazo.utility.dao.TemplateDao;
import com.talsazo.utility.dao.TemplateDetailDao;
import com.talsazo.utility.dialog.SingleEditDialog;
import com.talsazo.utility.utils.BitmapUtils;
import com.talsazo.utility.utils.GZipUtils;
import com.talsazo.utility.utils.LogUtils;
import com.talsazo.utility.utils.MyLitepalGson;
import com.talsazo.utility.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * 模板详情
 */
public class TemplateDetailActivity extends BaseActivity implements View.OnClickListener {

    // ===========================================================
    // Constants
    // ===========================================================
    private static final String TAG = "TemplateDetailActivity";
    /**
     * Sent as the "flag" extra whenever MediasActivity is started for a picture, for both the
     * background image and an image detail row.
     */
    private static final int FROM_IMAGE_GALLERY = 2;
    // ===========================================================
    // Fields
    // ===========================================================
    public LinearLayout layoutName, layoutDesc, layoutScreenW, layoutScreenH, layoutTagW, layoutTagH, layoutTagX, layoutTagY,
            layoutTagDirection, layoutVideoW, layoutVideoH, layoutVideoX, layoutVideoY, layoutBackgroundColor, layoutBackgroundImage,
            layoutGoodNum, layoutGoodsRows, layoutGoodsColumns, layoutInfoTitle, layoutInfoContent, layoutDetailContent;

    public TextView titleText, nameText, descText, screenWText, screenHText, tagWText, tagHText, tagXText, tagYText, tagDirectionText,
            videoWText, videoHText, videoXText, videoYText, backgroundImageText, goodNumText, goodsRowsText, goodsColumnsText, saveText;

    public ImageView templateViewImage, infoCtrlImage, backImage, moreImage;

    public RecyclerView recyclerView;
    public FloatingActionButton scrollTopButton;
    public ColorPanelView backgroundColorPanel;
    public TemplateDetailAdapter adapter;
    public ScrollView scrollView;

    public List<TemplateDetail> details;
    /**
     * Static, and set in onCreate to the application instance, so string lookups and the adapter
     * use the application context rather than this screen.
     */
    public static Context appContext;
    /**
     * Holds this instance so the anonymous listeners below can pass it to XPopup, ToastUtils and
     * startActivityForResult.
     */
    public TemplateDetailActivity activity;

    /**
     * Comes from the "templateId" extra and is -1 when the extra is absent; it is only used to
     * look up an existing template when isAdd is false.
     */
    public Long templateId;
    public Template template;

    /**
     * Row index of the detail whose colour panel was tapped; colorPickerListener reads it when the
     * detail colour dialog reports a choice.
     */
    public int colorPosition;
    /**
     * Row index last passed to editClickListener; the edit dialog save handler and the 12291
     * picker result both write into details at this index.
     */
    public int selectedPosition;
    /**
     * Set to true in initView because the info section starts open; each tap on the info title
     * flips it.
     */
    public boolean infoExpanded;
    public boolean isAdd;
    /**
     * True once any edit has gone through updateView(true) and false again after updateView(false)
     * runs from initData or saveTemplate; it gates the save click and the exit confirmation.
     */
    public boolean dataModified = false;

    public float scale = 1.0f;

    /**
     * The one edit dialog in use; each showEditDialog or showCheckEditDialog call replaces it, and
     * dialogClickListener reads the id and text of whichever dialog was created last.
     */
    public SingleEditDialog editDialog;

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_detail);

        // The order that follows matters: initView reads isAdd for the title, initAdapter creates
        // the details list that loadDetails fills inside initData, and bindListeners needs the
        // views from initView.
        appContext = InitApplication.getInstance();
        activity = this;

        Intent intent = getIntent();
        // A missing "isAdd" extra counts as editing an existing template.
        templateId = intent.getLongExtra("templateId", -1);
        isAdd = intent.getBooleanExtra("isAdd", false);

        initView();
        initAdapter();
        bindListeners();
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of zero limits this to the first key-down event, so holding Back does not
        // stack several exit prompts.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 按下Android回退物理键 回调退出程序方法
            confirmExit();
        }
        // Returning false reports the key as not consumed here; leaving the screen goes through
        // confirmExit.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one that returns no Intent, leaves the template untouched and
        // does not mark it as modified.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                long mediaId = 0;
                // requestCode及resultCode必须与请求startActivityForResult()传入的参数对应
                switch (requestCode) {
                    // Answer to the background image picker started from the background image row;
                    // the returned media id, or 0 if the extra is missing, becomes the template's
                    // background image.
                    case 12290: {
                        mediaId = data.getLongExtra("mediaResult",0);
                        template.setBackground_image(mediaId);
                        break;
                    }
                    // Answer to the picker started for an image detail row; the media id is stored
                    // as the row's text, as a decimal string, in the row chosen by
                    // selectedPosition.
                    case 12291: {
                        mediaId = data.getLongExtra("mediaResult",0);
                        TemplateDetail item = details.get(selectedPosition);
                        item.setText(String.valueOf(mediaId));
                        LogUtils.info(TAG, String.valueOf(mediaId));
                        break;
                    }
                }
                //refresh view
                updateView(true);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Every view registered in bindListeners goes to this method; rows for free-form values
        // open the shared edit dialog, and rows with fixed choices open an XPopup list.
        int viewId = view.getId();

        if (viewId == R.id.iv_template_detail_back) {
            confirmExit();
        } else if (viewId == R.id.iv_template_detail_more) {
            showMoreMenu(view);
        } else if (viewId == R.id.tv_template_detail_save) {
            // Saving only happens when something has changed; before the first edit the save text
            // is hidden by updateView(false) anyway.
            if(dataModified)
                saveTemplate();
        } else if (viewId == R.id.ll_template_info_title) {
            int contentVisibility;
            int imgIconId;
            // When the section is open it is hidden and a down arrow is shown; when closed it is
            // shown with an up arrow. infoExpanded is flipped only after the views change.
            if (infoExpanded) {
                contentVisibility = View.GONE;
                imgIconId = R.drawable.ic_ll_down;
            } else {
                contentVisibility = View.VISIBLE;
                imgIconId = R.drawable.ic_ll_up;
            }
            layoutInfoContent.setVisibility(contentVisibility);
            infoCtrlImage.setImageResource(imgIconId);
            infoExpanded = !infoExpanded;
        } else if (viewId == R.id.ll_template_name) {
            // The clicked row's id is passed on as the dialog's view id, and dialogClickListener
            // uses it to decide which field gets the entered text.
            showEditDialog(view.getId(), InputType.TYPE_CLASS_TEXT, 20, appContext.getString(R.string.dialog_title_template_name), template.getName());
        } else if (viewId == R.id.ll_template_desc) {
                showEditDialog(view.getId(), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, 50, appContext.getString(R.string.dialog_title_template_desc), template.getDesc());
        } else if (viewId == R.id.ll_template_screen_w) {
            // Numeric fields allow at most 9 digits, so any input fits in an int when it is parsed
            // later (999,999,999 is below 2,147,483,647).
            showEditDialog(view.getId(), InputType.TYPE_CLASS_NUMBER, 9, appContext.getString(R.string.item_title_screen_width), String.valueOf(template.getScreen_w()));
        } else if (viewId == R.id.ll_template_screen_h) {
            showEditDialog(view.getId(), InputType.TYPE_CLASS_NUMBER, 9, appContext.getString(R.string.item_title_screen_height), String.valueOf(template.getScreen_h()));
        } else if (viewId == R.id.ll_template_tag_w) {
            showEditDialog(view.getId(), InputType.TYPE_CLASS_NUMBER, 9, appContext.getString(R.string.item_title_tag_width), String.valueOf(template.getTag_w()));
        } else if (viewId == R.id.ll_template_tag_h) {
            showEditDialog(view.getId(), InputType.TYPE_CLASS_NUMBER, 9, appContext.getString(R.string.item_title_tag_height), String.valueOf(template.getTag_h()));
        } else if (viewId == R.id.ll_template_tag_x) {
            showEditDialog(view.getId(), InputType.TYPE_CLASS_NUMBER, 9, appContext.getString(R.string.item_title_tag_abscissa), String.valueOf(template.getTag_x()));
        } else if (viewId == R.id.ll_template_tag_y) {
            showEditDialog(view.getId(), InputType.TYPE_CLASS_NUMBER, 9, appContext.getString(R.string.item_title_tag_ordinate), String.valueOf(template.getTag_y()));
        } else if (viewId == R.id.ll_template_tag_direction) {
            // The popup labels line up by index with the values array below: position 0 stores 0
            // and position 1 stores 180, which updateView maps back to the normal and handstand
            // labels.
            new XPopup.Builder(activity).asCenterList(getString(R.string.dialog_title_select_direction), new String[]{getString(R.string.tag_direction_normal), getString(R.string.tag_direction_handstand)}, new OnSelectListener() {
                @Override
                public void onSelect(int position, String text) {
                    int[] values = {0, 180};
                    template.setTag_direction(values[position]);
                    //refresh view
                    updateView(true);
                }
            }).show();
        } else if (viewId == R.id.ll_template_video_w) {
            showEditDialog(view.getId(), InputType.TYPE_CLASS_NUMBER, 9, appContext.getString(R.string.item_title_video_width), String.valueOf(template.getVedio_w()));
        } else if (viewId == R.id.ll_template_video_h) {
            showEditDialog(view.getId(), InputType.TYPE_CLASS_NUMBER, 9, appContext.getString(R.string.item_title_video_height), String.valueOf(template.getVedio_h()));
        } else if (viewId == R.id.ll_template_video_x) {
            showEditDialog(view.getId(), InputType.TYPE_CLASS_NUMBER, 9, appContext.getString(R.string.item_title_video_abscissa), String.valueOf(template.getVedio_x()));
        } else if (viewId == R.id.ll_template_video_y) {
            showEditDialog(view.getId(), InputType.TYPE_CLASS_NUMBER, 9, appContext.getString(R.string.item_title_video_ordinate), String.valueOf(template.getVedio_y()));
        } else if (viewId == R.id.ll_template_background_color) {
            //show color picker dialog
            int eColor = backgroundColorPanel.getColor();
            // The dialog id is the background panel's view id, which is how colorPickerListener
            // tells this dialog apart from a detail-row colour dialog; the dialog starts from the
            // panel's current colour and allows alpha.
            ColorPickerDialog dialog = ColorPickerDialog.newBuilder().setColor(eColor).setDialogType(0).setShowAlphaSlider(true).setDialogId(R.id.cpv_template_background_color).setAllowPresets(false).create();
            dialog.setColorPickerDialogListener(colorPickerListener);
            dialog.show(getFragmentManager(), "color-picker-dialog");
        } else if (viewId == R.id.ll_template_background_image) {
            // Request code 12290 must match the background image case in onActivityResult.
            Intent intent = new Intent(appContext, MediasActivity.class);
            intent.putExtra("flag", FROM_IMAGE_GALLERY);
            activity.startActivityForResult(intent, 12290);
        } else if (viewId == R.id.ll_template_good_num) {
            // The stored count is parsed from the chosen label text rather than taken from the
            // position, so these labels have to stay plain integers; picking "4" stores 4 even
            // though it is at position 3.
            new XPopup.Builder(activity).asCenterList(appContext.getString(R.string.dialog_title_select_goodsnum), new String[]{"0", "1", "2", "4", "8"}, new OnSelectListener() {
                @Override
                public void onSelect(int position, String text) {
                    template.setGoodsnum(Integer.parseInt(text));
                    //refresh view
                    updateView(true);
                }
            }).show();
        } else if (viewId == R.id.ll_template_goods_rows) {
            // Rows are chosen the same way, from 0 to 8, and parsed from the label text.
            new XPopup.Builder(activity).asCenterList(appContext.getString(R.string.dialog_title_select_goodsnum), new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8"}, new OnSelectListener() {
                @Override
                public void onSelect(int position, String text) {
                    template.setRows(Integer.parseInt(text));
                    //refresh view
                    updateView(true);
                }
            }).show();
        } else if (viewId == R.id.ll_template_goods_columns) {
            // Columns are limited to 0, 1 or 2 and are parsed from the label text.
            new XPopup.Builder(activity).asCenterList(appContext.getString(R.string.dialog_title_select_goodsnum), new String[]{"0", "1", "2"}, new OnSelectListener() {
                @Override
                public void onSelect(int position, String text) {
                    template.setColumns(Integer.parseInt(text));
                    //refresh view
                    updateView(true);
                }
            }).show();
        } else if (viewId == R.id.fb_scroll_top) {
            // Jumps to the top and hides the button; touchListener will show it again once the
            // user drags more than 50 pixels down.
            scrollView.fullScroll(ScrollView.FOCUS_UP);
            scrollTopButton.setVisibility(View.GONE);
        }
    }

    /**
     * Handles taps on the fields inside a detail row; it records the row in selectedPosition
     * first, so a dialog's later save or picker result is written into the same row.
     */
    public RecyclerAdapter.OnEditClickListener editClickListener = new RecyclerAdapter.OnEditClickListener() {
        @Override
        public void onEditClick(View view, Object item, final int position) {
            selectedPosition = position;
            // The kind of value is taken from the item's toString and decides how the text field
            // is edited: "image" opens the media picker, "textMultiLine" and "numberDecimal"
            // change the keyboard, and anything else uses plain text.
            String type = item.toString();
            int viewId = view.getId();
            if (viewId == R.id.ll_template_detail_x) {
                // Coordinates and sizes of a row allow 8 digits, while length and font size allow
                // 5; the values are written back in dialogClickListener under the same ids.
                showEditDialog(view.getId(), InputType.TYPE_CLASS_NUMBER, 8, appContext.getString(R.string.item_title_abscissa), String.valueOf(details.get(position).getX()));
            } else if (viewId == R.id.ll_template_detail_y) {
                showEditDialog(view.getId(), InputType.TYPE_CLASS_NUMBER, 8, appContext.getString(R.string.item_title_ordinate), String.valueOf(details.get(position).getY()));
            } else if (viewId == R.id.ll_template_detail_w) {
                showEditDialog(view.getId(), InputType.TYPE_CLASS_NUMBER, 8, appContext.getString(R.string.item_title_width), String.valueOf(details.get(position).getW()));
            } else if (viewId == R.id.ll_template_detail_h) {
                showEditDialog(view.getId(), InputType.TYPE_CLASS_NUMBER, 8, appContext.getString(R.string.item_title_height), String.valueOf(details.get(position).getH()));
            } else if (viewId == R.id.ll_template_detail_caption) {
                showEditDialog(view.getId(), InputType.TYPE_CLASS_TEXT, 50, appContext.getString(R.string.item_title_caption), details.get(position).getCaption());
            } else if (viewId == R.id.ll_template_detail_length) {
                showEditDialog(view.getId(), InputType.TYPE_CLASS_NUMBER, 5, appContext.getString(R.string.item_title_length), String.valueOf(details.get(position).getLength()));
            } else if (viewId == R.id.ll_template_detail_align) {
                // Alignment is stored as the index of the chosen entry in the align string array,
                // so reordering that array changes what stored values mean.
                String[] alignArray = getResources().getStringArray(R.array.align);
                new XPopup.Builder(activity).asCenterList(appContext.getString(R.string.dialog_title_text_algnment), alignArray, new OnSelectListener() {
                    @Override
                    public void onSelect(int pos, String text) {
                        details.get(position).setAlign(pos);
                        updateView(true);
                    }
                }).show();
            } else if (viewId == R.id.ll_template_detail_size) {
                showEditDialog(view.getId(), InputType.TYPE_CLASS_NUMBER, 5, appContext.getString(R.string.item_title_font_size), String.valueOf(details.get(position).getSize()));
            } else if (viewId == R.id.ll_template_detail_text) {
                // isThousands stays false unless the row is "numberDecimal", in which case the
                // dialog's checkbox starts from the row's current thousands flag.
                boolean isThousands = false;
                if (type.equals("image")){
                    Intent intent = new Intent(appContext, MediasActivity.class);
                    intent.putExtra("flag", FROM_IMAGE_GALLERY);
                    // Request code 12291 must match the image-row case in onActivityResult, which
                    // writes the media id into details at selectedPosition.
                    activity.startActivityForResult(intent, 12291);
                } else {
                    int inputType = InputType.TYPE_CLASS_TEXT;
                    switch (type) {
                        case "textMultiLine":
                            inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT;
                            break;
                        case "numberDecimal":
                            inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                            isThousands = details.get(position).isThousands();
                            break;
                    }
                    // The row's own length setting becomes the dialog's maximum input length, so a
                    // row with length 5 cannot take a default text longer than 5 characters.
                    showCheckEditDialog(view.getId(), inputType, details.get(position).getLength(), appContext.getString(R.string.item_title_default_text), details.get(position).getText(), isThousands);
                }
            } else if (viewId == R.id.ll_template_detail_style) {
                Resources res = getResources();
                // Style choices depend on getType: the three text kinds share the text style list,
                // "rectangle" has its own list, and any other type shows no popup. The stored
                // style is the chosen index.
                switch (details.get(position).getType()) {
                    case "text":
                    case "textMultiLine":
                    case "numberDecimal": {
                        String[] styleText = res.getStringArray(R.array.style_text);
                        new XPopup.Builder(activity).asCenterList(appContext.getString(R.string.dialog_title_text_style), styleText, new OnSelectListener() {
                            @Override
                            public void onSelect(int pos, String text) {
                                details.get(position).setStyle(pos);
                                updateView(true);
                            }
                        }).show();
                        break;
                    }
                    case "rectangle": {
                        String[] styleText = res.getStringArray(R.array.style_rectangle);
                        new XPopup.Builder(activity).asCenterList(appContext.getString(R.string.dialog_title_rectangle_style), styleText, new OnSelectListener() {
                            @Override
                            public void onSelect(int pos, String text) {
                                details.get(position).setStyle(pos);
                                updateView(true);
                            }
                        }).show();
                        break;
                    }
                }

            }
        }
    };

    /**
     * CompoundButton选中状态改变监听
     */
    public RecyclerAdapter.OnCompoundBtnCheckedChangeListener compoundCheckListener = new RecyclerAdapter.OnCompoundBtnCheckedChangeListener() {
        // Applies a checkbox or switch change from a detail row to the matching TemplateDetail
        // field, identified by the button's view id.
        @Override
        public void onCheckedChanged(CompoundButton view, boolean isChecked, int position) {
            // Each case records whether the new state differs from the stored one, so a callback
            // that reports the value already held does not mark the template modified or redraw
            // it.
            boolean changed = false;
            int viewId = view.getId();
            switch (viewId) {
                case R.id.sw_temlate_detail_isuse: {
                    boolean isUse = details.get(position).isIsuse();
                    changed = (isUse != isChecked);
                    details.get(position).setIsuse(isChecked);
                    break;
                }
                case R.id.cb_template_detail_underline: {
                    boolean isUnderline = details.get(position).isUnderline();
                    changed = (isUnderline != isChecked);
                    details.get(position).setUnderline(isChecked);
                    break;
                }
                case R.id.cb_template_detail_strikethrough: {
                    boolean isStrikethrough = details.get(position).isStrikethrough();
                    changed = (isStrikethrough != isChecked);
                    details.get(position).setStrikethrough(isChecked);
                    break;
                }
                case R.id.cb_template_detail_superscript: {
                    boolean isDecimal = details.get(position).isSuperscript_decimal();
                    changed = (isDecimal != isChecked);
                    details.get(position).setSuperscript_decimal(isChecked);
                    break;
                }
                case R.id.cb_template_detail_thousands: {
                    boolean isThousands = details.get(position).isThousands();
                    changed = (isThousands != isChecked);
                    details.get(position).setThousands(isChecked);
                    break;
                }
                case R.id.cb_template_caption_isshow: {
                    boolean isShowcaption = details.get(position).isShowcaption();
                    changed = (isShowcaption != isChecked);
                    details.get(position).setShowcaption(isChecked);
                    break;
                }
                case R.id.cb_template_quickedit: {
                    boolean isQuickedit = details.get(position).isQuickedit();
                    changed = (isQuickedit != isChecked);
                    details.get(position).setQuickedit(isChecked);
                    break;
                }
            }
            // A view id not listed above leaves changed false, so nothing is redrawn.
            if (changed) {
                //refresh view
                updateView(true);
            }
        }
    };

    /**
     * 颜色选择器监听
     */
    public RecyclerAdapter.OnColorPanelViewClickListener colorPanelListener = new RecyclerAdapter.OnColorPanelViewClickListener() {
        // Opens the colour picker for one detail row's colour panel.
        @Override
        public void onColorPanelViewClick(ColorPanelView view, int position) {
            //show color picker dialog
            int eColor = view.getColor();
            // Remembered so that onColorSelected knows which row to recolour, because the dialog
            // only reports its dialog id and the colour.
            colorPosition = position;
            ColorPickerDialog dialog = ColorPickerDialog.newBuilder().setColor(eColor).setDialogType(0).setShowAlphaSlider(true).setDialogId(R.id.cpv_template_detail_color).setAllowPresets(false).create();
            dialog.setColorPickerDialogListener(colorPickerListener);
            dialog.show(getFragmentManager(), "color-picker-dialog");
        }
    };

    /**
     * 对话框中Button的Click事件
     */
    public View.OnClickListener dialogClickListener = new View.OnClickListener() {
        // Serves the save and cancel buttons of the shared edit dialog created by showEditDialog
        // and showCheckEditDialog.
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_dialog_single_save:
                    // This id is the row id given to showEditDialog or showCheckEditDialog, so
                    // each case below matches one of the click handlers above.
                    int dialogId = editDialog.getViewId();
                    String text = editDialog.editText.getText().toString().trim();
                    // Input that is empty after trimming is ignored: the dialog stays open and
                    // nothing is marked modified.
                    if (!text.isEmpty()) {
                        switch (dialogId) {
                            case R.id.ll_template_name:
                                template.setName(text);
                                break;
                            case R.id.ll_template_desc:
                                template.setDesc(text);
                                break;
                            case R.id.ll_template_screen_w:
                                // Screen width and height must not be zero; after the error toast,
                                // the return keeps the dialog open so the user can enter another
                                // value.
                                if (Integer.parseInt(text) == 0) {
                                    ToastUtils.showError(editDialog.getContext(), "", getString(R.string.msg_cannot_be_zero));
                                    return;
                                }
                                template.setScreen_w(Integer.parseInt(text));
                                break;
                            case R.id.ll_template_screen_h:
                                if (Integer.parseInt(text) == 0) {
                                    ToastUtils.showError(editDialog.getContext(), "", getString(R.string.msg_cannot_be_zero));
                                    return;
                                }
                                template.setScreen_h(Integer.parseInt(text));
                                break;
                            case R.id.ll_template_tag_w:
                                // A tag (or video) size larger than the matching screen size is
                                // rejected with the limit shown in brackets; for example, with
                                // screen width 296, entering 300 shows the message followed by
                                // "[296]" and keeps the dialog open.
                                if (Integer.parseInt(text) > template.getScreen_w()) {
                                    ToastUtils.showError(editDialog.getContext(), "", String.format(getString(R.string.msg_greater_screen_width) + "[%s]", template.getScreen_w()));
                                    return;
                                }
                                template.setTag_w(Integer.parseInt(text));
                                break;
                            case R.id.ll_template_tag_h:
                                if (Integer.parseInt(text) > template.getScreen_h()) {
                                    ToastUtils.showError(editDialog.getContext(), "", String.format(getString(R.string.msg_greater_screen_height) + "[%s]", template.getScreen_h()));
                                    return;
                                }
                                template.setTag_h(Integer.parseInt(text));
                                break;
                            // Positions have no range check here; the input type restricts them to
                            // digits.
                            case R.id.ll_template_tag_x:
                                template.setTag_x(Integer.parseInt(text));
                                break;
                            case R.id.ll_template_tag_y:
                                template.setTag_y(Integer.parseInt(text));
                                break;
                            case R.id.ll_template_video_w:
                                if (Integer.parseInt(text) > template.getScreen_w()) {
                                    ToastUtils.showError(editDialog.getContext(), "", String.format(getString(R.string.msg_greater_screen_width) + "[%s]", template.getScreen_w()));
                                    return;
                                }
                                template.setVedio_w(Integer.parseInt(text));
                                break;
                            case R.id.ll_template_video_h:
                                if (Integer.parseInt(text) > template.getScreen_h()) {
                                    ToastUtils.showError(editDialog.getContext(), "", String.format(getString(R.string.msg_greater_screen_height) + "[%s]", template.getScreen_h()));
                                    return;
                                }
                                template.setVedio_h(Integer.parseInt(text));
                                break;
                            case R.id.ll_template_video_x:
                                template.setVedio_x(Integer.parseInt(text));
                                break;
                            case R.id.ll_template_video_y:
                                template.setVedio_y(Integer.parseInt(text));
                                break;
                            // Detail row fields are written into the row that editClickListener
                            // recorded in selectedPosition.
                            case R.id.ll_template_detail_x:
                                details.get(selectedPosition).setX(Integer.parseInt(text));
                                break;
                            case R.id.ll_template_detail_y:
                                details.get(selectedPosition).setY(Integer.parseInt(text));
                                break;
                            case R.id.ll_template_detail_w:
                                details.get(selectedPosition).setW(Integer.parseInt(text));
                                break;
                            case R.id.ll_template_detail_h:
                                details.get(selectedPosition).setH(Integer.parseInt(text));
                                break;
                            case R.id.ll_template_detail_caption:
                                details.get(selectedPosition).setCaption(text);
                                break;
                            case R.id.ll_template_detail_length:
                                details.get(selectedPosition).setLength(Integer.parseInt(text));
                                break;
                            case R.id.ll_template_detail_text:
                                details.get(selectedPosition).setText(text);
                                break;
                            case R.id.ll_template_detail_size:
                                details.get(selectedPosition).setSize(Integer.parseInt(text));
                                break;
                        }

                        // The dialog closes only after a value has been accepted, and only then is
                        // the template redrawn and marked modified.
                        editDialog.dismiss();
                        //refresh view
                        updateView(true);
                    }
                    break;
                // Cancel closes the dialog without changing anything or marking the template
                // modified.
                case R.id.btn_dialog_single_cancel:
                    editDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 颜色选择器事件
     */
    public ColorPickerDialogListener colorPickerListener = new ColorPickerDialogListener() {

        @Override
        public void onColorSelected(int dialogId, int color) {

            // The dialog id shows which picker answered: the background panel's id updates the
            // template background, and the detail panel id recolours the row at colorPosition.
            switch (dialogId) {
                case R.id.cpv_template_background_color:
                    backgroundColorPanel.setColor(color);
                    template.setBackground_color(color);
                    break;
                case R.id.cpv_template_detail_color:
                    details.get(colorPosition).setColor(color);
                    adapter.notifyDataSetChanged();
                    break;
            }

            //refresh view
            updateView(true);

        }

        @Override
        public void onDialogDismissed(int dialogId) {

        }
    };

    /**
     * scrollview
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Controls when the scroll-to-top button is shown while the user drags the ScrollView; it
        // only reacts to move events.
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                //滚动的距离
                int scrollY = scrollView.getScrollY();
                //可见区域的高度
                int viewHeight = scrollView.getHeight();
                // The button appears once the content has scrolled more than 50 pixels.
                if (scrollY > 50) {
                    scrollTopButton.setVisibility(View.VISIBLE);
                } else {
                    scrollTopButton.setVisibility(View.INVISIBLE);
                }
                //通过这两个属性的值，可以算出是否滑到了scrollview的底部
                int scrollViewMeasuredHeight = scrollView.getChildAt(0).getMeasuredHeight();
                // Content height minus the scroll offset is what is left from the top of the
                // visible area to the end; for example, with 2000 pixels of content, a scroll of
                // 1190 leaves 810.
                int scrollHeight = scrollViewMeasuredHeight - scrollY;
                // Within 20 pixels of the bottom the button is hidden again; with the numbers
                // above, 810 <= 800 + 20 for an 800-pixel view, so it hides.
                if (scrollHeight <= viewHeight + 20) {
                    scrollTopButton.setVisibility(View.INVISIBLE);
                }
            }
            // Returning false lets the ScrollView still get the event and scroll normally.
            return false;
        }
    };

    // ===========================================================
    // Methods
    // ===========================================================

    /**
     * 初始化View
     */
    private void initView() {
        // Only looks up views; listeners are attached later in bindListeners, and field values are
        // filled in by updateView.
        scrollView = findViewById(R.id.sv_template_detail);
        recyclerView = findViewById(R.id.rv_template_detail);

        layoutInfoTitle = findViewById(R.id.ll_template_info_title);
        layoutInfoContent = findViewById(R.id.ll_template_info_content);
        infoCtrlImage = findViewById(R.id.iv_template_info_ctrl);
        layoutDetailContent = findViewById(R.id.ll_template_detail_conent);
        layoutName = findViewById(R.id.ll_template_name);
        layoutDesc = findViewById(R.id.ll_template_desc);
        layoutScreenW = findViewById(R.id.ll_template_screen_w);
        layoutScreenH = findViewById(R.id.ll_template_screen_h);
        layoutTagW = findViewById(R.id.ll_template_tag_w);
        layoutTagH = findViewById(R.id.ll_template_tag_h);
        layoutTagX = findViewById(R.id.ll_template_tag_x);
        layoutTagY = findViewById(R.id.ll_template_tag_y);
        layoutTagDirection = findViewById(R.id.ll_template_tag_direction);
        layoutVideoW = findViewById(R.id.ll_template_video_w);
        layoutVideoH = findViewById(R.id.ll_template_video_h);
        layoutVideoX = findViewById(R.id.ll_template_video_x);
        layoutVideoY = findViewById(R.id.ll_template_video_y);
        layoutBackgroundColor = findViewById(R.id.ll_template_background_color);
        layoutBackgroundImage = findViewById(R.id.ll_template_background_image);
        layoutGoodNum = findViewById(R.id.ll_template_good_num);
        layoutGoodsRows = findViewById(R.id.ll_template_goods_rows);
        layoutGoodsColumns = findViewById(R.id.ll_template_goods_columns);

        titleText = findViewById(R.id.tv_template_titel);
        nameText = findViewById(R.id.tv_template_name);
        descText = findViewById(R.id.tv_template_desc);
        screenWText = findViewById(R.id.tv_template_screen_w);
        screenHText = findViewById(R.id.tv_template_screen_h);
        tagWText = findViewById(R.id.tv_template_tag_w);
        tagHText = findViewById(R.id.tv_template_tag_h);
        tagXText = findViewById(R.id.tv_template_tag_x);
        tagYText = findViewById(R.id.tv_template_tag_y);
        tagDirectionText = findViewById(R.id.tv_template_tag_direction);
        videoWText = findViewById(R.id.tv_template_video_w);
        videoHText = findViewById(R.id.tv_template_video_h);
        videoXText = findViewById(R.id.tv_template_video_x);
        videoYText = findViewById(R.id.tv_template_video_y);
        backgroundColorPanel = findViewById(R.id.cpv_template_background_color);
        backgroundImageText = findViewById(R.id.tv_template_background_image);
        goodNumText = findViewById(R.id.tv_template_good_num);
        goodsRowsText = findViewById(R.id.tv_template_goods_rows);
        goodsColumnsText = findViewById(R.id.tv_template_goods_columns);

        scrollTopButton = findViewById(R.id.fb_scroll_top);
        // The button starts fully gone; touchListener later switches it between visible and
        // invisible.
        scrollTopButton.setVisibility(View.GONE);

        backImage = findViewById(R.id.iv_template_detail_back);
        moreImage = findViewById(R.id.iv_template_detail_more);
        saveText = findViewById(R.id.tv_template_detail_save);

        templateViewImage = findViewById(R.id.iv_template_view);

        // Matches the layout starting with the info section open, so the first tap on the title
        // collapses it.
        infoExpanded = true;

        // The title is set here for both modes; for an existing template updateView later replaces
        // it with the template name.
        if (isAdd) {
            titleText.setText(appContext.getString(R.string.title_add_template));
        } else
            titleText.setText(appContext.getString(R.string.title_template_detail));
    }

    private void initData() {
        if (isAdd) {
            // A new template starts from the DAO's default; otherwise it is looked up by
            // templateId, and loadDetails returns early if that lookup gives null.
            template = TemplateDao.createDefaultTemplate();
        } else {
            template = TemplateDao.findTemplateById(templateId);
        }
        // The details are loaded before the first refresh so the first preview includes them;
        // updateView(false) then shows the data as unmodified.
        loadDetails(template.getTemplate_uuid());
        //refresh view
        updateView(false);
    }

    /**
     * initialize adapter
     */
    private void initAdapter() {
        // This list is the same object that the adapter holds, so later code refills it in place
        // rather than replacing it.
        details = new ArrayList<>();
        // The three listeners set here carry checkbox changes, colour panel taps and field taps
        // from each row back to this screen.
        adapter = new TemplateDetailAdapter(appContext, details);
        adapter.setOnCheckedChangeListener(compoundCheckListener);
        adapter.setOnColorPanelClickListener(colorPanelListener);
        adapter.setOnEditClickListener(editClickListener);

        LinearLayoutManager manager = new LinearLayoutManager(appContext, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        // Change and move animations of the detail list run for 300 ms.
        recyclerView.getItemAnimator().setChangeDuration(300);
        recyclerView.getItemAnimator().setMoveDuration(300);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Every row and button points to this activity's onClick, which tells them apart by view id;
     * the ScrollView gets touchListener for the scroll-to-top button.
     */
    private void bindListeners() {
        layoutInfoTitle.setOnClickListener(this);
        layoutName.setOnClickListener(this);
        layoutDesc.setOnClickListener(this);
        layoutScreenW.setOnClickListener(this);
        layoutScreenH.setOnClickListener(this);
        layoutTagW.setOnClickListener(this);
        layoutTagH.setOnClickListener(this);
        layoutTagX.setOnClickListener(this);
        layoutTagY.setOnClickListener(this);
        layoutTagDirection.setOnClickListener(this);
        layoutVideoW.setOnClickListener(this);
        layoutVideoH.setOnClickListener(this);
        layoutVideoX.setOnClickListener(this);
        layoutVideoY.setOnClickListener(this);
        layoutBackgroundColor.setOnClickListener(this);
        layoutBackgroundImage.setOnClickListener(this);
        layoutGoodNum.setOnClickListener(this);
        layoutGoodsRows.setOnClickListener(this);
        layoutGoodsColumns.setOnClickListener(this);

        scrollView.setOnTouchListener(this.touchListener);
        scrollTopButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        moreImage.setOnClickListener(this);
        saveText.setOnClickListener(this);
    }

    /**
     * 弹出编辑框
     *
     * @param text     editbox's text
     * @param viewId   layout's id
     * @param inputFlag input type (InputType flags)
     * @param maxLen   max length
     */
    public void showEditDialog(int viewId, int inputFlag, int maxLen, String title, String text) {
        // The result is stored in editDialog so that dialogClickListener can read its view id and
        // text when save is pressed.
        editDialog = new SingleEditDialog(dialogClickListener, viewId, inputFlag, maxLen, title, text);
        editDialog.show(getSupportFragmentManager(), "myDialog2");
    }

    /**
     * 弹出编辑框
     *
     * @param text     editbox's text
     * @param viewId   layout's id
     * @param inputFlag input type (InputType flags)
     * @param maxLen   max length
     */
    public void showCheckEditDialog(int viewId, int inputFlag, int maxLen, String title, String text, boolean isChecked) {
        // Same as showEditDialog, with a checkbox that starts in the isChecked state; it is used
        // for a detail row's default text.
        editDialog = new SingleEditDialog(dialogClickListener, viewId, inputFlag, maxLen, title, text, isChecked);
        editDialog.show(getSupportFragmentManager(), "myDialog2");
    }

    /**
     * 刷新界面数据，并记录数据是否有改动
     */
    private void updateView(boolean isChanged) {
        // Returns before anything is touched when no template is loaded, such as when the id
        // lookup in initData found nothing; in that case dataModified is not changed either.
        if (template == null) {
            return;
        }

        // Passing true marks unsaved changes and passing false clears them; each edit handler
        // passes true, while initData and saveTemplate pass false.
        dataModified = isChanged;

        // With changes the save text replaces the more menu, and without them the more menu comes
        // back. A new template is titled by its mode and always hides the more menu, so delete and
        // export are never offered while isAdd is true.
        if (isChanged) {
            saveText.setVisibility(View.VISIBLE);
            moreImage.setVisibility(View.GONE);
        } else {
            saveText.setVisibility(View.GONE);
            moreImage.setVisibility(View.VISIBLE);
        }
        //模板名称
        if (!isAdd) titleText.setText(template.getName());
        else moreImage.setVisibility(View.GONE);

        nameText.setText(template.getName());
        descText.setText(template.getDesc());
        screenWText.setText(String.valueOf(template.getScreen_w()));
        screenHText.setText(String.valueOf(template.getScreen_h()));
        tagWText.setText(String.valueOf(template.getTag_w()));
        tagHText.setText(String.valueOf(template.getTag_h()));
        tagXText.setText(String.valueOf(template.getTag_x()));
        tagYText.setText(String.valueOf(template.getTag_y()));
        String directionLabel = getString(R.string.tag_direction_normal);
        // Only 0 and 180 have their own labels; any other stored direction falls back to the
        // normal label set before the switch.
        switch (template.getTag_direction()) {
            case 0: {
                directionLabel = getString(R.string.tag_direction_normal);
                break;
            }
            case 180: {
                directionLabel = getString(R.string.tag_direction_handstand);
                break;
            }
        }
        tagDirectionText.setText(directionLabel);
        videoWText.setText(String.valueOf(template.getVedio_w()));
        videoHText.setText(String.valueOf(template.getVedio_h()));
        videoXText.setText(String.valueOf(template.getVedio_x()));
        videoYText.setText(String.valueOf(template.getVedio_y()));
        //背景颜色
        backgroundColorPanel.setColor(template.getBackground_color());
        // With no linked media the background image text is cleared, so a label from an earlier
        // state is not left behind.
        Media media = template.getMedia();
        if (media != null)
            backgroundImageText.setText(media.getName());
        else
            backgroundImageText.setText("");
        // A tag with zero width or height forces the goods count to 0 before it is displayed,
        // which hides the detail section below.
        if (template.getTag_w() == 0 || template.getTag_h() == 0) {
            template.setGoodsnum(0);
        }

        // The preview is rebuilt from the template and all detail rows on every refresh, so each
        // edit shows at once.
        Bitmap templateImage = BitmapUtils.createDeviceBitmapByTemplate(appContext, template, details, true);
        if (templateImage != null) {
            // Glide loads the bitmap with a 10% sized thumbnail first and then the full image.
            Glide.with(appContext).load(templateImage).thumbnail(0.1f).into(templateViewImage);
            // The refreshed preview is also stored as the template thumbnail, which
            // saveTemplateImage later draws under the QR code.
            byte[] bytes = BitmapUtils.bitmapToBytes(templateImage, 300);
            if(bytes != null && template != null)
                template.setThumbnail(bytes);
        }
        //商品数量
        goodNumText.setText(String.valueOf(template.getGoodsnum()));
        goodsRowsText.setText(String.valueOf(template.getRows()));
        goodsColumnsText.setText(String.valueOf(template.getColumns()));
        // The detail list is shown only when at least one goods item is set; a count of 0 hides
        // it.
        if (template.getGoodsnum() < 1) {
            layoutDetailContent.setVisibility(View.GONE);
        } else {
            layoutDetailContent.setVisibility(View.VISIBLE);
        }

        // Rebinds every row so the list shows the current details after any edit.
        adapter.notifyDataSetChanged();
    }

    /**
     * Template数据保存到数据库后更新界面数据
     */
    private void saveTemplate() {
        // A template without a name is not saved; the warning leaves dataModified true, so the
        // save text stays visible.
        if (TextUtils.isEmpty(template.getName())) {
            ToastUtils.showWarning(activity, "", appContext.getString(R.string.warning_no_name_set));
            return;
        }

        // The details are attached to the template and then saved by themselves in one batch after
        // the template row is written.
        template.setTemplateDetails(details);
        template.save();
        LitePal.saveAll(details);
        ToastUtils.showSuccess(activity, "", appContext.getString(R.string.msg_save_successful));

        //refresh view
        updateView(false);
    }

    /**
     * 根据模板UUID加载模板明细
     */
    public final void loadDetails(String templateUuid) {
        // Returns with details untouched when no template was loaded.
        if (template == null)
            return;

        // Clearing and refilling keeps the list the adapter was built with, so the adapter does
        // not need a new list.
        details.clear();
        List<TemplateDetail> result;
        // A new template takes its rows from the detail DAO by UUID, while an existing template
        // uses the rows linked to it.
        if (isAdd) {
            result = TemplateDetailDao.findByTemplateUuid(templateUuid);
            for (int i = 0; i < result.size(); i++) {
                details.add(result.get(i));
            }
        } else {
            result = template.getTemplateDetails();
            for (int i = 0; i < result.size(); i++) {
                details.add(result.get(i));
            }
        }
    }

    /**
     * Refuses to delete a template whose UUID any goods record still uses, and shows a warning
     * instead of the confirmation.
     */
    public void deleteTemplate() {
        if (GoodsDao.getByTemplateUuid(template.getTemplate_uuid()).size() > 0) {
            ToastUtils.showWarning(activity, "", String.format(appContext.getString(R.string.warning_not_delete), appContext.getString(R.string.item_title_template)));
            return;
        }

        confirmDelete();

    }

    private void confirmDelete() {
        // Nothing is deleted until the user confirms in this dialog; cancel only closes it.
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(appContext.getString(R.string.msg_ask_delete))
                .setContentText("")
                .setConfirmText(appContext.getString(R.string.caption_btn_confirm))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        // Deletes the template row by its id and then closes this screen.
                        LitePal.delete(Template.class, template.getId());
                        finish();
                    }
                })
                .setCancelButton(appContext.getString(R.string.caption_btn_cancel), new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                });
        pDialog.show();
    }

    /**
     * confirm exit :cancal or exit
     */
    public void confirmExit() {
        // Without unsaved changes the screen closes at once.
        if (dataModified) {
            SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(appContext.getString(R.string.msg_data_has_modified))
                    .setContentText("")
                    .setConfirmText(appContext.getString(R.string.caption_btn_cancel))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        // The confirm button is labelled cancel and only closes the prompt,
                        // leaving the user on this screen with their edits.
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                        }
                    })
                    .setCancelButton(appContext.getString(R.string.caption_btn_exit), new SweetAlertDialog.OnSweetClickListener() {
                        // The cancel button is labelled exit and closes the screen, discarding the
                        // unsaved changes.
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                            finish();
                        }
                    });
            pDialog.show();
        } else
            finish();
    }

     public void showMoreMenu(View view) {
        new XPopup.Builder(activity).atView(view)  // 依附于所点击的View
                .asAttachList(new String[]{appContext.getString(R.string.menu_delete_template), getString(R.string.menu_save_qrcode_template)},
                        new int[]{R.drawable.ic_menu_del, R.drawable.ic_save_qrcode},
                        new OnSelectListener() {
                            @Override
                            public void onSelect(int position, String text) {
                                // Positions follow the order of the two labels above: 0 is delete
                                // and 1 is the QR-code export.
                                switch (position) {
                                    case 0:
                                        deleteTemplate();
                                        break;
                                    case 1:
                                        exportTemplate();
                                        break;
                                }
                            }
                        }).setContentGravity(Gravity.LEFT).show();

    }

    /**
     * Export template's qrcode image
     */
    public final void exportTemplate() {
        //保存图片到SD卡
        saveTemplateImage();
    }

    /**
     * 保存QRCODE图片到SD卡
     */
    public final void saveTemplateImage() {
        // The file name includes the template UUID, so exporting the same template again uses the
        // same name.
        String title = "template_" + template.getTemplate_uuid() + ".png";
        // The folder is a "PriceTag" subfolder of the public Downloads directory; the same
        // relative path is used for the MediaStore entry below.
        String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/PriceTag";
        File appDir = new File(dir);
        // An exception from mkdirs is logged and reported, but the export still goes on to the
        // next steps.
        if (!appDir.exists()) {
            try {
                appDir.mkdirs();
            } catch (Exception e) {
                LogUtils.error(e.getMessage());
                ToastUtils.showError(appContext, appContext.getString(R.string.msg_export_failed), appContext.getString(R.string.msg_mkdir_failed) + ": " + e.getMessage());
            }
        }
        Uri uri;
        // On Android 10 and newer the image is written through a new MediaStore Downloads entry;
        // on older versions a file Uri in the folder above is used directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, title);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/PriceTag");
            uri = activity.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
        } else {
            uri = Uri.fromFile(new File(dir, title));
        }


        // The export image is 800 by 1200 pixels with a white background: the QR code fills the
        // top part and the template thumbnail is drawn under it.
        int bgColor = Color.WHITE;
        int width = 800;
        int height = 1200;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(bgColor);

        // The details returned by getTemplateDetails are set back onto the template before it is
        // serialised.
        template.setTemplateDetails(template.getTemplateDetails());
        // The template is turned into JSON with MyLitepalGson, the JSON is compressed with
        // GZipUtils, and the compressed string is what the QR code encodes. Both lengths are
        // logged.
        String templateJson = new MyLitepalGson().toJson(template);
        LogUtils.info("111=" + templateJson.length(), templateJson);
        //压缩
        String dataStr = GZipUtils.compress(templateJson);
        LogUtils.info("222=" + dataStr.length(), dataStr);

        //获取二维码图片
        Bitmap qrCode = QRCodeEncoder.syncEncodeQRCode(dataStr, 600);
        // The 600 pixel code is drawn at (100, 100), so it covers 100 to 700 in both directions; a
        // null result leaves the area white.
        if (qrCode != null) {
            canvas.drawBitmap(qrCode, 100, 100, null);
        }
        //获取模板缩略图
        byte[] thumbnail = template.getThumbnail();
        // The thumbnail is drawn only if one exists; it starts at y = 700, just under the QR code,
        // and is centred across the width. For example, a 300 pixel wide thumbnail starts at x =
        // (800 - 300) / 2 = 250.
        if (thumbnail != null) {
            Bitmap thumbIcon = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
            canvas.drawBitmap(thumbIcon, (bitmap.getWidth() - thumbIcon.getWidth()) / 2, 700, null);
        }

        canvas.save();
        canvas.restore();
        // Writes the image as PNG through the content resolver, so the same code handles both the
        // MediaStore Uri and the file Uri; on either exception a failure toast is shown and the
        // method returns before the success toast.
        try {
            OutputStream newOutStream = activity.getContentResolver().openOutputStream(uri);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, newOutStream);
            newOutStream.flush();
            newOutStream.close();
        } catch (FileNotFoundException e) {
            LogUtils.error(e.getMessage());
            ToastUtils.showError(activity, appContext.getString(R.string.msg_export_failed), "FileNotFoundException: " + e.getMessage());
            return;
        } catch (IOException e) {
            LogUtils.error(e.getMessage());
            ToastUtils.showError(activity, appContext.getString(R.string.msg_export_failed), "IOException: " + e.getMessage());
            return;
        }
        // The success message shows the folder path and file name built above.
        ToastUtils.showSuccess(activity, appContext.getString(R.string.msg_export_successful), dir + "/" + title);

        // 最后通知图库更新
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The scan broadcast is sent with the Uri that was written, so the media store picks up
        // the new image.
        mediaScanIntent.setData(uri);
        activity.sendBroadcast(mediaScanIntent);
    }

}
