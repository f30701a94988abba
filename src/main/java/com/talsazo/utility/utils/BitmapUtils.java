/*
 * Renders preview bitmaps from templates and their detail elements, and stores scaled PNG
 * thumbnails of media, goods and templates. Device previews are built from the outside in:
 * createDeviceBitmap or createDeviceBitmapByTemplate paint a dark rounded frame, then a video
 * area, then a tag area. The tag area comes from createTagBitmap or createTagBitmapByTemplate,
 * which split it into a rows-by-columns grid and fill each cell through createGoodBitmap or
 * createTemplateBitmap. Those two renderers lay out each enabled element (image, rectangle,
 * barcode, QR code or text) at its template coordinates. The thumbnail methods pass these renders
 * or decoded files to bitmapToBytes and save the bytes on each record, while the public static
 * frame fields are read by every device preview call.
 */
package com.talsazo.utility.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.StyleSpan;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.talsazo.utility.InitApplication;
import com.talsazo.utility.R;
import com.talsazo.utility.bean.Device;
import com.talsazo.utility.bean.DeviceDetail;
import com.talsazo.utility.bean.Good;
import com.talsazo.utility.bean.GoodDetail;
import com.talsazo.utility.bean.Media;
import com.talsazo.utility.bean.Template;
import com.talsazo.utility.bean.TemplateDetail;
import com.talsazo.utility.dao.GoodsDao;
import com.talsazo.utility.dao.MediaDao;
import com.talsazo.utility.dao.TemplateDao;
import com.talsazo.utility.ui.TopAlignSuperscriptSpan;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

public class BitmapUtils {

    // Margin added around the screen area of a device preview, and the offset of the screen inside it
    public static int extraWidth = 100;
    public static int extraHeight = 100;
    /**
     * offsetX and offsetY are half of extraWidth and extraHeight, which centres the screen inside
     * the frame: a 1920 wide screen starts at x 50 in a 2020 wide bitmap, leaving 50 pixels on
     * each side.
     */
    public static int offsetX = 50;
    public static int offsetY = 50;

    /**
     * Builds the preview of one device from its template: a canvas of screen size plus the
     * margins, a dark rounded frame, then the video area and the tag area, each at its template
     * position shifted by offsetX and offsetY. Returns null when the device or its template is
     * missing, when the screen size is not positive, or when the bitmap cannot be allocated. A
     * failure while drawing the video is logged and leaves that area showing the frame colour.
     */
    public static Bitmap createDeviceBitmap(Context mContext, Device device, List<DeviceDetail> deviceDetails, List<DeviceDetail> videoDetails, boolean showBorder) {
        if (device == null) {
            LogUtils.error("createDeviceBitmap: device is null");
            return null;
        }

        Template template = device.getTemplateByUuid();
        if (template == null) {
            LogUtils.error("createDeviceBitmap: template is null");
            return null;
        }

        int t_screen_w = template.getScreen_w();
        int t_screen_h = template.getScreen_h();
        if (t_screen_w < 1 || t_screen_h < 1) {
            return null;
        }

        int vedio_w = template.getVedio_w();
        int vedio_h = template.getVedio_h();
        int vedio_x = template.getVedio_x();
        int vedio_y = template.getVedio_y();
        int tag_w  = template.getTag_w();
        int tag_h  = template.getTag_h();
        int tag_x  = template.getTag_x();
        int tag_y  = template.getTag_y();

        // Example: a 1920 by 1080 screen gives a 2020 by 1180 bitmap.
        int width = extraWidth + t_screen_w;
        int height = extraHeight + t_screen_h;

        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            LogUtils.errorWithStack("createDeviceBitmap: createBitmap failed", e);
            return null;
        }

        Canvas canvas = new Canvas(bitmap);

        RectF rect = new RectF(0F, 0F, width, height);

        Paint paint1 = new Paint();
        paint1.setColor(Color.parseColor("#303030"));
        // The frame covers the whole bitmap with 50 pixel corner radii, so the margin and any
        // screen area not covered by video or tag show this colour.
        canvas.drawRoundRect(rect, 50.0F, 50.0F, paint1);

        Bitmap bitmap_v = null;
        if (vedio_h > 0 && vedio_w > 0) {
            try {
                // With video details, only the first one is used: its stored thumbnail is
                // stretched into the video rectangle, and nothing is drawn when it has no media,
                // no thumbnail or one that cannot be decoded.
                if (videoDetails != null && videoDetails.size() > 0) {
                    DeviceDetail detail = videoDetails.get(0);
                    Media media = detail.getVideo();
                    if (media != null) {
                        byte[] thumbnail = media.getThumbnail();
                        if (thumbnail != null && thumbnail.length > 0) {
                            bitmap_v = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
                            if (isBitmapValid(bitmap_v)) {
                                // Rect takes right and bottom edges, not sizes: a video at 0,0
                                // sized 1280 by 720 lands on 50,50 to 1330,770.
                                Rect dest = new Rect(offsetX + vedio_x, offsetY + vedio_y, vedio_x + vedio_w + offsetX, vedio_h + vedio_y + offsetY);
                                canvas.drawBitmap(bitmap_v, null, dest, null);
                            }
                        }
                    }
                } else {
                    // Without video details a placeholder drawable fills the area instead; it is
                    // rendered at the video width and the full screen height so that a middle band
                    // can be cut out below.
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.bg_video);
                    bitmap_v = drawableToBitmap(drawable, vedio_w, t_screen_h);
                    if (isBitmapValid(bitmap_v)) {
                        // Takes the vertically centred slice of the placeholder: a 1080 high
                        // screen with a 600 high video gives source rows 240 to 840.
                        int start = (t_screen_h - vedio_h) / 2;
                        int end = start + vedio_h;
                        Rect src = new Rect(0, start, vedio_w, end);
                        Rect dest = new Rect(offsetX + vedio_x, offsetY + vedio_y, vedio_x + vedio_w + offsetX, vedio_h + vedio_y + offsetY);
                        canvas.drawBitmap(bitmap_v, src, dest, null);
                    }
                }
            } catch (Exception e) {
                LogUtils.errorWithStack("createDeviceBitmap: draw video failed", e);
            }
        }

        // The tag is drawn only when there are details and a positive tag size; passing isRotate
        // false keeps the tag upright, and drawBitmap ignores a null result from createTagBitmap.
        if (deviceDetails != null && deviceDetails.size() > 0 && tag_w > 0 && tag_h > 0) {
            Bitmap bitmap_t = createTagBitmap(device, deviceDetails, showBorder, false);
            drawBitmap(canvas, bitmap_t, offsetX + tag_x, offsetY + tag_y, null);
        }

        canvas.save();
        canvas.restore();

        return bitmap;
    }

    /**
     * Builds the same framed preview as createDeviceBitmap directly from a template, with no
     * device: the video area always shows the placeholder drawable, and the tag content comes from
     * the template's own detail texts. The tag is rendered through createTagBitmapByTemplate,
     * which applies the template's tag rotation, unlike the device path. Returns null for a null
     * template, a non-positive screen size or a failed allocation.
     */
    public static Bitmap createDeviceBitmapByTemplate(Context mContext, Template template, List<TemplateDetail> templateDetails, boolean showBorder) {
        if (template == null) {
            LogUtils.info("createDeviceBitmapByTemplate: template is null");
            return null;
        }

        int t_screen_w = template.getScreen_w();
        int t_screen_h = template.getScreen_h();
        if (t_screen_w < 1 || t_screen_h < 1) {
            return null;
        }

        int vedio_w = template.getVedio_w();
        int vedio_h = template.getVedio_h();
        int vedio_x = template.getVedio_x();
        int vedio_y = template.getVedio_y();
        int tag_w  = template.getTag_w();
        int tag_h  = template.getTag_h();
        int tag_x  = template.getTag_x();
        int tag_y  = template.getTag_y();

        int width = extraWidth + t_screen_w;
        int height = extraHeight + t_screen_h;

        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            LogUtils.errorWithStack("createDeviceBitmapByTemplate: createBitmap failed", e);
            return null;
        }

        Canvas canvas = new Canvas(bitmap);

        RectF rect = new RectF(0F, 0F, width, height);

        Paint paint1 = new Paint();
        paint1.setColor(Color.parseColor("#303030"));
        canvas.drawRoundRect(rect, 50.0F, 50.0F, paint1);

        if (vedio_h > 0 && vedio_w > 0) {
            try {
                // Same centred-slice placeholder as in createDeviceBitmap; a drawable that cannot
                // be rendered leaves the frame colour showing.
                Bitmap bitmap_v = drawableToBitmap(mContext.getResources().getDrawable(R.drawable.bg_video), vedio_w, t_screen_h);
                if (isBitmapValid(bitmap_v)) {
                    int start = (t_screen_h - vedio_h) / 2;
                    int end = start + vedio_h;
                    Rect src = new Rect(0, start, vedio_w, end);
                    Rect dest = new Rect(offsetX + vedio_x, offsetY + vedio_y, vedio_x + vedio_w + offsetX, vedio_h + vedio_y + offsetY);
                    canvas.drawBitmap(bitmap_v, src, dest, null);
                }
            } catch (Exception e) {
                LogUtils.errorWithStack("createDeviceBitmapByTemplate: draw video failed", e);
            }
        }

        // Unlike the device path, the tag is drawn even when templateDetails is null; each cell
        // then shows only the background colour and background image.
        if (tag_h > 0 && tag_w > 0) {
            Bitmap bitmap_t = createTagBitmapByTemplate(template, templateDetails, showBorder);
            if (isBitmapValid(bitmap_t)) {
                drawBitmap(canvas, bitmap_t, offsetX + tag_x, offsetY + tag_y, null);
            }
        }

        canvas.save();
        canvas.restore();

        return bitmap;
    }

    /**
     * Renders one good into a width by height cell. Layout comes from the good's template: each
     * good detail is matched to the template detail with the same number, which supplies type,
     * position, size, colour, font and flags, while the good detail supplies the text and the
     * image. Elements are painted in list order, so later ones overlap earlier ones. Returns null
     * for a null good, an empty or null detail list, a size under 1, a missing template or a
     * failed allocation.
     */
    public static Bitmap createGoodBitmap(Good good, List<GoodDetail> goodDetails, int width, int height, boolean showBorder) {
        if (good == null || goodDetails == null || goodDetails.size() == 0 || width < 1 || height < 1) {
            LogUtils.info("createGoodBitmap: invalid params");
            return null;
        }

        Template template = good.getTemplateByUuid();
        if (template == null) {
            LogUtils.info("template = null");
            return null;
        }

        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            LogUtils.errorWithStack("createGoodBitmap: createBitmap failed", e);
            return null;
        }

        Canvas canvas = new Canvas(bitmap);

        // Background colour first, then the template's background image stretched over the whole
        // cell when its file exists, so every element draws on top of both.
        canvas.drawColor(template.getBackground_color());

        Media media = template.getMedia();
        if (media != null) {
            String path = FileUtils.getFilePath("images", media.getFilename());
            if (path != null && new File(path).exists()) {
                Bitmap bitmap_b = fileToBitmap(path, width, height);
                drawBitmap(canvas, bitmap_b, 0, 0, null);
            }
        }

        for (GoodDetail detail : goodDetails) {
            if(detail == null) continue;
            int key = detail.getNo();
            // Details with no template detail of the same number, or whose template detail is not
            // in use, are skipped.
            TemplateDetail templateDetail = good.getTemplateDetailByNo(key);
            if(templateDetail == null) continue;
            if(!templateDetail.isIsuse()) continue;

            String type = templateDetail.getType();
            boolean showCaption = templateDetail.isShowcaption();
            int x = templateDetail.getX();
            int y = templateDetail.getY();
            int w = templateDetail.getW();
            int h = templateDetail.getH();
            String caption = templateDetail.getCaption();
            String text = detail.getText();
            int color = templateDetail.getColor();
            int size = templateDetail.getSize();
            int align = templateDetail.getAlign();
            int style = templateDetail.getStyle();
            boolean strikethrough = templateDetail.isStrikethrough();
            boolean underline = templateDetail.isUnderline();
            boolean superscriptDecimal = templateDetail.isSuperscript_decimal();

            // Every type, image and rectangle included, is skipped when the good detail has no
            // text.
            if (text == null || text.isEmpty()) continue;

            // An element is skipped only when both sides are under 10; a 5 by 40 element is still
            // drawn.
            if (w < 10 && h < 10) continue;

            switch (type) {
                case "image": {
                    Media media_i = detail.getMedia();
                    if (media_i != null) {
                        String path = FileUtils.getFilePath("images", media_i.getFilename());
                        if (path != null && new File(path).exists()) {
                            // fileToBitmap stretches the image to exactly w by h, so its aspect
                            // ratio is not kept.
                            Bitmap bitmap_i = fileToBitmap(path, w, h);
                            drawBitmap(canvas, bitmap_i, x, y, null);
                        }
                    }

                    break;
                }

                case "rectangle": {
                    RectF rect = new RectF(x, y, x + w, y + h);
                    Paint paint1 = new Paint();
                    paint1.setColor(color);
                    // Style 0 gives square corners; any other value gives 20 pixel rounded
                    // corners.
                    if (style == 0) {
                        canvas.drawRect(rect, paint1);
                    } else {
                        canvas.drawRoundRect(rect, 20.0F, 20.0F, paint1);
                    }
                    break;
                }

                case "barcode": {
                    try {
                        // Encoding errors are logged and only this element is left out; drawBitmap
                        // also skips a null result.
                        Bitmap bitmap_c = QRCodeEncoder.syncEncodeBarcode(text, w, h, 0);
                        drawBitmap(canvas, bitmap_c, x, y, null);
                    } catch (Exception e) {
                        LogUtils.errorWithStack("createGoodBitmap: barcode generation failed", e);
                    }
                    break;
                }

                case "qrcode": {
                    try {
                        // The QR code is square with side w and drawn in the element colour; h is
                        // not used.
                        Bitmap bitmap_c = QRCodeEncoder.syncEncodeQRCode(text, w, color);
                        drawBitmap(canvas, bitmap_c, x, y, null);
                    } catch (Exception e) {
                        LogUtils.errorWithStack("createGoodBitmap: qrcode generation failed", e);
                    }
                    break;
                }

                case "numberDecimal":
                case "textMultiLine":
                case "text": {
                    // The caption is prepended with no separator, so caption "Price:" and text
                    // "9.99" give "Price:9.99".
                    if (showCaption) text = caption + text;

                    try {
                        TextPaint textPaint = new TextPaint();
                        textPaint.setAntiAlias(true);
                        textPaint.setColor(color);
                        textPaint.setTextSize(size);
                        textPaint.setUnderlineText(underline);
                        textPaint.setStrikeThruText(strikethrough);

                        SpannableString ss = new SpannableString(text);
                        // style is clamped at 0 so a negative value falls back to the normal
                        // typeface style before reaching StyleSpan.
                        ss.setSpan(new StyleSpan(Math.max(0, style)), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        if (superscriptDecimal) {
                            // Raise the decimal part of a price
                            TopAlignSuperscriptSpan topAlignSuperscriptSpan = new TopAlignSuperscriptSpan(0.35F);
                            // The span runs from the first dot to the end, so "12.99" raises ".99"
                            // and text without a dot stays flat; since the caption is already
                            // prepended, a dot in the caption is found first.
                            int index = text.indexOf(".");
                            if (index > -1) {
                                ss.setSpan(topAlignSuperscriptSpan, index, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }

                        Layout.Alignment alignment;
                        // 1 centres, 2 aligns to the opposite edge (the right for left-to-right
                        // text), and any other value aligns to the start.
                        switch (align) {
                            case 1:
                                alignment = Layout.Alignment.ALIGN_CENTER;
                                break;

                            case 2:
                                alignment = Layout.Alignment.ALIGN_OPPOSITE;
                                break;

                            default:
                                alignment = Layout.Alignment.ALIGN_NORMAL;
                                break;
                        }

                        // The layout wraps at width w but is not cut at height h, so long text can
                        // run past the element onto whatever lies below.
                        StaticLayout layout = new StaticLayout(ss, textPaint, w, alignment, 1.0F, 0.0F, false);

                        if (showBorder) {
                            Paint paint_t = new Paint();
                            paint_t.setColor(Color.BLUE);
                            paint_t.setStyle(Paint.Style.STROKE);
                            // This border follows the laid-out text, so its height is the text
                            // height rather than h.
                            canvas.drawRect(x, y, layout.getWidth() + x, layout.getHeight() + y, paint_t);
                        }

                        // translate moves the layout origin to the element corner; save and
                        // restore keep that shift from moving later elements.
                        canvas.save();
                        canvas.translate(x, y);
                        layout.draw(canvas);
                        canvas.restore();
                    } catch (Exception e) {
                        LogUtils.errorWithStack("createGoodBitmap: text drawing failed", e);
                    }
                    break;
                }
            }
        }

        canvas.save();
        canvas.restore();

        return bitmap;
    }

    /**
     * Renders a device's tag area as a grid of good cells, filled row by row from deviceDetails in
     * order. Each cell is tag_w divided by columns wide and tag_h divided by rows high, with a
     * zero count treated as one. Returns null without a device, a template, a positive tag size, a
     * non-zero goodsnum or any details. When isRotate is true the result is turned by the
     * template's tag direction; otherwise the angle stays 0.
     */
    public static Bitmap createTagBitmap(Device device, List<DeviceDetail> deviceDetails, boolean showBorder, boolean isRotate) {
        if (device == null) {
            LogUtils.error("createTagBitmap: device is null");
            return null;
        }

        Template template = device.getTemplateByUuid();
        if (template == null) {
            LogUtils.error("createTagBitmap: template is null");
            return null;
        }

        int tag_w  = template.getTag_w();
        int tag_h  = template.getTag_h();
        if (tag_w < 1 || tag_h < 1) return null;
        int tag_direction = 0;
        if (isRotate) tag_direction = template.getTag_direction();

        int goodsnum = template.getGoodsnum();
        // goodsnum only gates the call here; the number of filled cells is bounded by the grid
        // size and the detail count.
        if(goodsnum == 0) return null;
        int rows = template.getRows();
        int columns = template.getColumns();
        int num = 0;
        if(deviceDetails != null) num = deviceDetails.size();
        if(num == 0) return null;

        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(tag_w, tag_h, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            LogUtils.errorWithStack("createTagBitmap: createBitmap failed", e);
            return null;
        }

        Canvas canvas = new Canvas(bitmap);

        canvas.drawColor(template.getBackground_color());

        // These locals shadow the static frame offsets, so cell positions are measured from the
        // tag's own corner.
        int offsetX = 0;
        int offsetY = 0;

        // Integer division drops the remainder: a 250 wide tag with 3 columns gives 83 wide cells
        // and leaves one column of background pixels at the right.
        int w = tag_w / (columns > 0 ? columns : 1);
        int h = tag_h / (rows > 0 ? rows : 1);

        int n1 = 0;

        int c = columns == 0 ? 1 : columns;
        int r = rows == 0 ? 1 : rows;

        for (int i = 0; i < r; i++) {
            for (int j = 0; j < c; j ++) {
                if (n1 >= num) break;

                DeviceDetail deviceDetail = deviceDetails.get(n1);
                Good good = deviceDetail.getGood();
                // The index advances before the null check, so a detail without a good leaves its
                // cell showing the background and the next good takes the next cell.
                n1 ++;
                if (good == null) continue;

                List<GoodDetail> goodDetails = good.getGoodDetails();

                Bitmap bitmap_t = createGoodBitmap(good, goodDetails, w, h, showBorder);
                if (isBitmapValid(bitmap_t)) {
                    // Row-major placement: with 2 columns of 400 by 300 cells, the third good
                    // lands at column 0, row 1, that is at 0,300.
                    offsetX = j * w;
                    offsetY = i * h;

                    canvas.drawBitmap(bitmap_t, offsetX, offsetY, null);
                }
            }
        }

        canvas.save();
        canvas.restore();

        Matrix m = new Matrix();
        // With angle 0 the matrix is the identity and the copy keeps the size; if the copy fails,
        // the unrotated bitmap is returned.
        m.postRotate(tag_direction);

        try {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        } catch (Exception e) {
            LogUtils.errorWithStack("createTagBitmap: rotate bitmap failed", e);
        }

        return bitmap;
    }

    /**
     * Template-only counterpart of createTagBitmap: the same grid is filled with goodsnum cells,
     * each a fresh render of the template with its own detail texts, so every cell shows the same
     * content. The tag direction is always applied here. Returns null without a template, a
     * positive tag size or a non-zero goodsnum, or when the bitmap cannot be allocated.
     */
    public static Bitmap createTagBitmapByTemplate(Template template, List<TemplateDetail> templateDetails, boolean showBorder) {
        if (template == null) {
            LogUtils.info("createTagBitmapByTemplate: template is null");
            return null;
        }

        int tag_w  = template.getTag_w();
        int tag_h  = template.getTag_h();
        if (tag_w < 1 || tag_h < 1) return null;

        int tag_direction = template.getTag_direction();
        int background_color = template.getBackground_color();
        int goodsnum = template.getGoodsnum();
        if(goodsnum == 0) return null;
        int rows = template.getRows();
        int columns = template.getColumns();

        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(tag_w, tag_h, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            LogUtils.errorWithStack("createTagBitmapByTemplate: createBitmap failed", e);
            return null;
        }

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(background_color);

        int n1 = 0;

        int w = tag_w / (columns > 0 ? columns : 1);
        int h = tag_h / (rows > 0 ? rows : 1);

        int c = columns == 0 ? 1 : columns;
        int r = rows == 0 ? 1 : rows;

        for (int i = 0; i < r; i++) {
            for (int j = 0; j < c; j ++) {
                // Example: goodsnum 3 on a 2 by 2 grid fills the first row and the left cell of
                // the second row, leaving one background cell.
                if (n1 >= goodsnum) break;

                Bitmap bitmap_t = createTemplateBitmap(template, templateDetails, showBorder, w, h);
                if (isBitmapValid(bitmap_t)) {
                    int offsetX = j * w;
                    int offsetY = i * h;

                    canvas.drawBitmap(bitmap_t, offsetX, offsetY, null);
                }

                // The count advances even when a cell could not be rendered, so a failed cell
                // stays empty and is not retried in the next position.
                n1++;
            }
        }

        canvas.save();
        canvas.restore();

        Matrix m = new Matrix();
        m.postRotate(tag_direction);

        try {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        } catch (Exception e) {
            LogUtils.errorWithStack("createTagBitmapByTemplate: rotate bitmap failed", e);
        }

        return bitmap;
    }

    /**
     * Renders one template cell of width by height from the template's own details, which hold
     * both layout and text, in the same way as createGoodBitmap. A null detail list gives just the
     * background colour and background image. Returns null for a null template or when the bitmap
     * cannot be allocated, which includes a width or height under 1.
     */
    public static Bitmap createTemplateBitmap(Template template, List<TemplateDetail> templateDetails, boolean showBorder, int width, int height) {
        if (template == null) {
            LogUtils.error("createTemplateBitmap: template is null");
            return null;
        }

        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            LogUtils.errorWithStack("createTemplateBitmap: createBitmap failed", e);
            return null;
        }

        Canvas canvas = new Canvas(bitmap);

        canvas.drawColor(template.getBackground_color());

        Media media = template.getMedia();
        if (media != null) {
            String path = FileUtils.getFilePath("images", media.getFilename());
            if (path != null && new File(path).exists()) {
                Bitmap bitmap_b = fileToBitmap(path, width, height);
                drawBitmap(canvas, bitmap_b, 0, 0, null);
            }
        }

        if (templateDetails != null) {
            for (TemplateDetail detail : templateDetails) {
                if (detail == null) continue;
                if (!detail.isIsuse()) continue;

                String type = detail.getType();
                boolean showCaption = detail.isShowcaption();
                int x = detail.getX();
                int y = detail.getY();
                int w = detail.getW();
                int h = detail.getH();
                String caption = detail.getCaption();
                String text = detail.getText();
                int color = detail.getColor();
                int size = detail.getSize();
                int align = detail.getAlign();
                int style = detail.getStyle();
                boolean strikethrough = detail.isStrikethrough();
                boolean underline = detail.isUnderline();
                boolean superscriptDecimal = detail.isSuperscript_decimal();

                if (text == null || text.isEmpty()) continue;

                // Here an element is skipped only when both sides are under 1, a lower bar than
                // the 10 used by createGoodBitmap.
                if (w < 1 && h < 1) continue;

                switch (type) {
                    case "image": {
                        Media media_i = detail.getMedia();
                        if (media_i != null) {
                            String path = FileUtils.getFilePath("images", media_i.getFilename());
                            if (path != null && new File(path).exists()) {
                                Bitmap bitmap_i = fileToBitmap(path, w, h);
                                drawBitmap(canvas, bitmap_i, x, y, null);
                            }
                        }

                        break;
                    }

                    case "rectangle": {
                        RectF rect = new RectF(x, y, x + w, y + h);
                        Paint paint1 = new Paint();
                        paint1.setColor(color);
                        if (style == 0) {
                            canvas.drawRect(rect, paint1);
                        } else {
                            canvas.drawRoundRect(rect, 20.0F, 20.0F, paint1);
                        }
                        break;
                    }

                    case "barcode": {
                        try {
                            Bitmap bitmap_c = QRCodeEncoder.syncEncodeBarcode(text, w, h, 0);
                            drawBitmap(canvas, bitmap_c, x, y, null);
                        } catch (Exception e) {
                            LogUtils.errorWithStack("createTemplateBitmap: barcode failed", e);
                        }
                        break;
                    }

                    case "qrcode": {
                        try {
                            Bitmap bitmap_c = QRCodeEncoder.syncEncodeQRCode(text, w, color);
                            drawBitmap(canvas, bitmap_c, x, y, null);
                        } catch (Exception e) {
                            LogUtils.errorWithStack("createTemplateBitmap: qrcode failed", e);
                        }
                        break;
                    }

                    case "numberDecimal":
                    case "textMultiLine":
                    case "text": {
                        if (showCaption) text = caption + text;

                        try {
                            TextPaint textPaint = new TextPaint();
                            textPaint.setAntiAlias(true);
                            textPaint.setColor(color);
                            textPaint.setTextSize(size);
                            textPaint.setUnderlineText(underline);
                            textPaint.setStrikeThruText(strikethrough);

                            SpannableString ss = new SpannableString(text);
                            ss.setSpan(new StyleSpan(Math.max(0, style)), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            if (superscriptDecimal) {
                                // Raise the decimal part of a price
                                TopAlignSuperscriptSpan topAlignSuperscriptSpan = new TopAlignSuperscriptSpan(0.35F);
                                int index = text.indexOf(".");
                                if (index > -1) {
                                    ss.setSpan(topAlignSuperscriptSpan, index, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }

                            Layout.Alignment alignment;
                            switch (align) {
                                case 1:
                                    alignment = Layout.Alignment.ALIGN_CENTER;
                                    break;

                                case 2:
                                    alignment = Layout.Alignment.ALIGN_OPPOSITE;
                                    break;

                                default:
                                    alignment = Layout.Alignment.ALIGN_NORMAL;
                                    break;
                            }
                            StaticLayout layout = new StaticLayout(ss, textPaint, w, alignment, 1.0F, 0.0F, false);
                            if (showBorder) {
                                Paint paint_t = new Paint();
                                paint_t.setColor(Color.BLUE);
                                paint_t.setStyle(Paint.Style.STROKE);
                                // This border outlines the element box w by h, not the laid-out
                                // text size used in createGoodBitmap.
                                canvas.drawRect(x, y, w + x, h + y, paint_t);
                            }

                            canvas.save();
                            canvas.translate(x, y);
                            layout.draw(canvas);
                            canvas.restore();
                        } catch (Exception e) {
                            LogUtils.errorWithStack("createTemplateBitmap: text failed", e);
                        }
                        break;
                    }
                }
            }
        }

        canvas.save();
        canvas.restore();

        return bitmap;
    }

    /**
     * Draws a drawable stretched to width by height into a new bitmap. An opaque drawable gets
     * RGB_565, which needs half the memory of ARGB_8888 but has no alpha; any other opacity keeps
     * ARGB_8888. Returns null for a null drawable, a size under 1, or a failure while allocating
     * or drawing.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        if (drawable == null || width < 1 || height < 1) return null;
        Bitmap.Config config;
        if (drawable.getOpacity() != PixelFormat.OPAQUE)
            config = Bitmap.Config.ARGB_8888;
        else
            config = Bitmap.Config.RGB_565;

        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, config);
            Canvas canvas = new Canvas(bitmap);
            // setBounds sets the drawn size; without it the drawable would draw at whatever bounds
            // it last had.
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        } catch (Exception e) {
            LogUtils.errorWithStack("drawableToBitmap: failed", e);
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Decodes an image file to exactly width by height. A first pass reads only the dimensions,
     * calculateInSampleSize picks a power-of-two reduction, and a second pass decodes at that
     * reduction before a final scale to the exact size. Returns null when the path is null, the
     * size is under 1, decoding fails or the file cannot be decoded as an image.
     */
    public static Bitmap fileToBitmap(String pathName, int width, int height) {
        if (pathName == null || width < 1 || height < 1) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without allocating
        // pixels.
        BitmapFactory.decodeFile(pathName, options);

        options.inSampleSize = calculateInSampleSize(options, width, height);

        options.inJustDecodeBounds = false;

        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(pathName, options);
            if (isBitmapValid(bitmap)) {
                if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
                    return bitmap;
                } else {
                    // Example: a 4000 by 3000 photo for a 500 by 400 cell decodes at sample 4 to
                    // 1000 by 750, then is stretched to 500 by 400.
                    return Bitmap.createScaledBitmap(bitmap, width, height, true);
                }
            }
        } catch (Exception e) {
            LogUtils.errorWithStack("fileToBitmap: failed", e);
        } finally {
            // The decoded bitmap is only kept when it is returned unscaled
            if(bitmap != null && (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
                // The scaled copy returned above is a separate bitmap, so recycling the
                // intermediate decode here does not affect what the caller receives.
                bitmap.recycle();
                bitmap = null;
            }
        }

        return null;
    }

    /**
     * Returns the largest power of two that keeps both decoded sides at or above the requested
     * size, or 1 when the image already fits. For 4000 by 3000 against 500 by 400 the halves are
     * 2000 and 1500; the checks at factors 1 and 2 pass, doubling to 4, and at 4 the height 1500 /
     * 4 = 375 falls below 400, so 4 is returned.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Scales a bitmap to the given height, keeping its aspect ratio, and returns it as PNG bytes;
     * the input bitmap is not recycled. Heights under 10, an invalid bitmap or any failure give
     * null. Example: 1920 by 1080 at height 300 gives scale 0.2778 and width 533.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap, int height) {
        if (!isBitmapValid(bitmap) || height < 10) return null;

        try {
            int width = bitmap.getWidth();
            int ht = bitmap.getHeight();
            if (width <= 0 || ht <= 0) return null;

            float scale = (float) height / ht;
            int newWidth = (int) (width * scale);
            // Truncation can reach 0 for very tall, narrow images, so the width is kept at least
            // 1.
            if(newWidth <= 0) newWidth = 1;

            Bitmap newImage = null;
            Canvas scaledContext = null;

            try {
                newImage = Bitmap.createBitmap(newWidth, height, bitmap.getConfig());
                scaledContext = new Canvas(newImage);

                Matrix m = new Matrix();
                // The x factor is recomputed from the truncated width so the image fills the new
                // bitmap exactly, while y uses the exact height scale.
                m.setScale((newWidth / (float) width), scale);

                Paint p = new Paint();

                scaledContext.drawBitmap(bitmap, m, p);
                scaledContext.save();
                scaledContext.restore();

                ByteArrayOutputStream output = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 does not change the output.
                newImage.compress(Bitmap.CompressFormat.PNG, 100, output);

                return output.toByteArray();
            } finally {
                // The scaled copy is recycled after the bytes have been taken; the returned array
                // does not depend on it.
                if (newImage != null && newImage != bitmap) {
                    newImage.recycle();
                }
            }
        } catch (Exception e) {
            LogUtils.errorWithStack("bitmapToBytes: failed", e);
        }

        return null;
    }

    /**
     * Regenerates the stored thumbnail of every image and video media record as a 300 pixel high
     * PNG and saves each record by its id. Images are decoded from the images folder and videos
     * give one frame from the videos folder. A record whose file cannot be decoded keeps its
     * previous thumbnail.
     */
    public static void createMediaThumbnails() {
        List<Media> images = MediaDao.getImages();
        if (images != null) {
            for (Media item : images) {
                if (item == null) continue;

                String filePath = FileUtils.getFilePath("images", item.getFilename());

                // Decoded at full resolution with no sampling, so a large image needs its whole
                // pixel buffer before being scaled down.
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                if (!isBitmapValid(bitmap)) continue;

                byte[] content = BitmapUtils.bitmapToBytes(bitmap, 300);
                if (content != null) {
                    item.setThumbnail(content);
                    item.update(item.getId());
                }
            }
        }

        List<Media> videos = MediaDao.getVideos();
        if (videos != null) {
            for (Media item : videos) {
                if (item == null) continue;

                String videoPath = FileUtils.getFilePath("videos", item.getFilename());

                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(videoPath);
                    // A negative time makes the retriever pick a representative frame rather than
                    // one at a given position.
                    Bitmap bitmap = retriever.getFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    // continue still runs the finally block, so the retriever is released for
                    // skipped videos as well.
                    if (!isBitmapValid(bitmap)) continue;

                    byte[] content = BitmapUtils.bitmapToBytes(bitmap, 300);
                    if (content != null) {
                        item.setThumbnail(content);
                        item.update(item.getId());
                    }
                } catch (Exception e) {
                    LogUtils.errorWithStack("creatMediaThumb: video thumb failed for " + videoPath, e);
                } finally {
                    try {
                        // Release errors are swallowed so that one failing video does not stop the
                        // loop over the rest.
                        retriever.release();
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    /**
     * Renders every good at its template's full tag size rather than a grid cell size, and stores
     * a 300 pixel high PNG of it as the good's thumbnail. Goods without a template, or whose
     * render is null, for example because they have no details, are skipped.
     */
    public static void createGoodThumbnails() {
        List<Good> goods = GoodsDao.getAll();
        if (goods != null) {
            for (Good good : goods) {
                if (good == null) continue;

                List<GoodDetail> goodDetails = good.getGoodDetails();

                Template template = good.getTemplateByUuid();
                if (template == null) continue;

                Bitmap bitmap = createGoodBitmap(good, goodDetails, template.getTag_w(), template.getTag_h(), false);
                if (!isBitmapValid(bitmap)) continue;

                byte[] content = BitmapUtils.bitmapToBytes(bitmap, 300);
                if (content != null) {
                    good.setThumbnail(content);
                    good.update(good.getId());
                }
            }
        }
    }

    /**
     * Stores a 300 pixel high PNG of each template's full framed preview, built by
     * createDeviceBitmapByTemplate without text borders. The application instance serves as the
     * context, since only the placeholder drawable resource is read from it.
     */
    public static void createTemplateThumbnails() {
        List<Template> templates = TemplateDao.findAllTemplates();
        if (templates != null) {
            for (Template template : templates) {
                if (template == null) continue;

                List<TemplateDetail> templateDetails = template.getTemplateDetails();

                Bitmap bitmap = createDeviceBitmapByTemplate(InitApplication.getInstance(), template, templateDetails, false);
                if (!isBitmapValid(bitmap)) continue;

                byte[] content = BitmapUtils.bitmapToBytes(bitmap, 300);
                if (content != null) {
                    template.setThumbnail(content);
                    template.update(template.getId());
                }
            }
        }
    }

    /**
     * Recycled bitmaps count as invalid because drawing them on a canvas throws.
     */
    public static boolean isBitmapValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * Null-tolerant draw, so a failed decode or encode leaves that spot empty instead of throwing.
     */
    public static void drawBitmap(Canvas canvas, Bitmap bitmap, float x, float y, Paint paint) {
        if (canvas == null) return;
        if (!isBitmapValid(bitmap)) return;
        canvas.drawBitmap(bitmap, x, y, paint);
    }
}
