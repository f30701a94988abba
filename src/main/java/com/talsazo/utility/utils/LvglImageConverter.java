/*
 * Turns an image file into a binary blob: a 4-byte little-endian packed header followed by raw
 * pixels, either 4 bytes each in B,G,R,A order or 2 bytes each as RGB565. convertImageFile drives
 * the flow. decodeScaledBitmap reads the bounds, picks a size per scaleMode, decodes with a
 * power-of-two sample size from calculateInSampleSize, then rescales and may centre-crop. The
 * header is then built from the final bitmap size and the format value, and the pixels are
 * converted, appended and written. The empty ScaleMode and ColorFormat classes carry no values, so
 * modes and formats travel as plain ints. Name-based file-type helpers follow.
 */
package com.talsazo.utility.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * LVGL 图片转换工具类
 * 将普通图片转换为LVGL支持的格式
 */


public class LvglImageConverter {
    /** 图片缩放模式 */
    public static class ScaleMode {}

    /** LVGL色彩格式 */
    public static class ColorFormat {}

    /** LVGL图片头结构 */
    public static class LvImgHeader {
        /**
         * toBytes keeps only the low 11 bits of width and height, so 2048 packs as 0.
         */
        public int width;
        public int height;
        public int colorFormat;
        public int flags;
        public int extraFlags;

        /**
         * flags and extraFlags start at zero and are packed as such.
         */
        public LvImgHeader(int width, int height, int colorFormat) {
            this.width = width;
            this.height = height;
            this.colorFormat = colorFormat;
            this.flags = 0;
            this.extraFlags = 0;
        }

        /**
         * 转换为LVGL图片头字节数组（little-endian）
         */
        public byte[] toBytes() {
            // 位域打包（从低位起）：
            // colorFormat: 5 bits，起始位 0
            // flags: 5 bits，起始位 5
            // extraFlags: 3 bits，起始位 8
            // width: 11 bits，起始位 10
            // height: 11 bits，起始位 21
            int packed = (colorFormat & 0x1F)
                    | ((flags & 0x1F) << 5)
                    | ((extraFlags & 0x07) << 8)
                    | ((width & 0x7FF) << 10)       // 11 bits
                    | ((height & 0x7FF) << 21);     // 11 bits

            // For width 320, height 240, format 5 the packed value is 0x1E050005, written as bytes
            // 05 00 05 1E.
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(packed);

            return buffer.array();
        }
    }

    /**
     * 转换图片为ARGB8888格式（4字节，含alpha通道）
     */
    public static byte[] toArgbBytes(Bitmap bitmap) {
        // Android pixel ints are 0xAARRGGBB, so taking the lowest byte first yields the blue,
        // green, red, alpha order.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = width * height;
        ByteBuffer buffer = ByteBuffer.allocate(size * 4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        int[] pixels = new int[size];
        // A stride equal to width packs the rows back to back, row-major from the top-left pixel.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int i = 0; i < size; i++) {
            int pixel = pixels[i];
            // 字节顺序为 Blue, Green, Red, Alpha
            buffer.put((byte) (pixel & 0xFF));         // Blue
            buffer.put((byte) ((pixel >> 8) & 0xFF));  // Green
            buffer.put((byte) ((pixel >> 16) & 0xFF)); // Red
            buffer.put((byte) ((pixel >> 24) & 0xFF)); // Alpha
        }

        return buffer.array();
    }

    /**
     * 转换图片为RGB565格式（2字节，小端序）
     */
    public static byte[] toRgb565Bytes(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = width * height;
        ByteBuffer buffer = ByteBuffer.allocate(size * 2);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        int[] pixels = new int[size];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int i = 0; i < size; i++) {
            int pixel = pixels[i];
            int r = (pixel >> 16) & 0xFF;  // 红色 8位 → 5位
            int g = (pixel >> 8) & 0xFF;   // 绿色 8位 → 6位
            int b = pixel & 0xFF;          // 蓝色 8位 → 5位

            // The low bits of each channel are dropped: orange 0xFFFF8000 gives 0xF800 | 0x0400 |
            // 0 = 0xFC00. Alpha is discarded.
            int rgb565 = ((r & 0xF8) << 8) |  // 红色占高5位
                    ((g & 0xFC) << 3) |  // 绿色占中间6位
                    ((b & 0xF8) >> 3);   // 蓝色占低5位
            // With little-endian order, 0xFC00 is written as bytes 00 FC.
            buffer.putShort((short) rgb565);
        }

        return buffer.array();
    }

    /**
     * 计算图片采样率（优化内存）
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // options must already hold outWidth and outHeight from a bounds-only decode.
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Gives the largest power of two that keeps both halved dimensions at or above the
            // request. For 4000x3000 into 800x600 it reaches 4, decoding at 1000x750. It returns 1
            // when the image already fits.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * 转换图片文件为LVGL格式
     * @param imagePath 输入图片路径
     * @param outputPath 输出文件路径
     * @param screenWidth 目标屏幕宽度
     * @param screenHeight 目标屏幕高度
     * @param format 目标色彩格式值（3 为 RGB565，5 为 ARGB8888，其他按 ARGB8888 输出像素）
     * @param scaleMode 缩放模式
     * @return true 成功，false 失败
     */
    public static boolean convertImageFile(
            String imagePath,
            String outputPath,
            int screenWidth,
            int screenHeight,
            int format,
            int scaleMode) {

        try {
            // 1. 解码并缩放图片
            Bitmap bitmap = decodeScaledBitmap(imagePath, screenWidth, screenHeight, scaleMode);
            if (bitmap == null) {
                return false;
            }

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // 2. 创建LVGL图片头
            LvImgHeader header = new LvImgHeader(width, height, format);
            byte[] headerBytes = header.toBytes();

            // 3. 转换像素数据
            byte[] pixelData;
            // Format 3 gives 2 bytes per pixel. Format 5 and any other value give 4, while the
            // header still records the given value.
            switch (format) {
                case 5:
                    pixelData = toArgbBytes(bitmap);
                    break;
                case 3:
                    pixelData = toRgb565Bytes(bitmap);
                    break;
                default:
                    pixelData = toArgbBytes(bitmap);
                    break;
            }

            // 4. 组合数据：头部 + 像素数据
            byte[] totalData = new byte[headerBytes.length + pixelData.length];
            System.arraycopy(headerBytes, 0, totalData, 0, headerBytes.length);
            System.arraycopy(pixelData, 0, totalData, headerBytes.length, pixelData.length);

            File file = new File(outputPath);
            // try-with-resources closes the stream even when the write fails. That failure then
            // reaches the catch and returns false.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // 5. 写入文件
                fos.write(totalData);
            }

            bitmap.recycle();

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 解码并缩放图片
     * scaleMode：0 拉伸到目标尺寸；1 等比缩放填满后居中裁剪；其他 等比缩放完整显示
     */
    public static Bitmap decodeScaledBitmap(
            String imagePath,
            int targetWidth,
            int targetHeight,
            int scaleMode) {

        try {
            // 先读取图片尺寸
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, no pixels are decoded; only outWidth and outHeight are
            // filled for the ratios below.
            BitmapFactory.decodeFile(imagePath, options);

            int originalWidth = options.outWidth;
            int originalHeight = options.outHeight;

            // 计算目标尺寸（四舍五入）
            float widthRatio = (float) targetWidth / originalWidth;
            float heightRatio = (float) targetHeight / originalHeight;

            int scaledWidth;
            int scaledHeight;


            // 将图片调整到参数指定的大小
            switch (scaleMode) {
                case 0:
                    scaledWidth = targetWidth;
                    scaledHeight = targetHeight;
                    break;

                case 1:
                    // CROP模式：使用最大缩放比例，确保填满屏幕，四舍五入
                    float maxRatio = Math.max(widthRatio, heightRatio);
                    scaledWidth = Math.round(originalWidth * maxRatio);
                    scaledHeight = Math.round(originalHeight * maxRatio);
                    break;

                default:
                    final float scaleRatio = Math.min(widthRatio, heightRatio);
                    scaledWidth = Math.round(originalWidth * scaleRatio);
                    scaledHeight = Math.round(originalHeight * scaleRatio);
                    break;
            }


            // 再解码实际图片
            options.inJustDecodeBounds = false;
            // The sample size is measured against the scaled size, not the target, so the decoded
            // bitmap is never smaller than what it is scaled to next.
            options.inSampleSize = calculateInSampleSize(
                    options,
                    scaledWidth,
                    scaledHeight);
            // ARGB_8888 keeps full 8-bit channels and alpha for the pixel converters.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            Bitmap sourceBitmap = BitmapFactory.decodeFile(imagePath, options);

            if (sourceBitmap == null) {
                return null;
            }

            // 缩放到目标尺寸
            // Crop mode enters too, so a picture already at its scaled size is still cropped; then
            // createScaledBitmap may hand back the source itself, which is not recycled.
            if (sourceBitmap.getWidth() != scaledWidth || sourceBitmap.getHeight() != scaledHeight || scaleMode == 1) {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(
                        sourceBitmap, scaledWidth, scaledHeight, true);
                // The identity check keeps the source alive when it is itself the result.
                if (scaledBitmap != sourceBitmap) sourceBitmap.recycle();

                // CROP模式：裁剪到目标尺寸
                if (scaleMode == 1 &&
                        (scaledWidth > targetWidth || scaledHeight > targetHeight)) {
                    // Centres the crop: in the 480x240 example the offset is x 80, y 0 and the
                    // result is 320x240.
                    int xOffset = Math.max(0, (scaledWidth - targetWidth) / 2);
                    int yOffset = Math.max(0, (scaledHeight - targetHeight) / 2);
                    int cropWidth = Math.min(targetWidth, scaledWidth);
                    int cropHeight = Math.min(targetHeight, scaledHeight);
                    Bitmap croppedBitmap = Bitmap.createBitmap(
                            scaledBitmap, xOffset, yOffset, cropWidth, cropHeight);
                    scaledBitmap.recycle();
                    return croppedBitmap;
                }

                return scaledBitmap;
            }

            // Reached only when the decoded size already matches and the mode is not crop.
            return sourceBitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }



    /**
     * 移除文件扩展名
     */
    public static String stripExtension(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return "";
        }
        // Only the last dot counts: "a.tar.gz" gives "a.tar", and ".hidden" gives "".
        int idx = fileName.lastIndexOf('.');
        return (idx != -1) ? fileName.substring(0, idx) : fileName;
    }

    /**
     * 判断是否为图片文件
     */
    public static boolean isImageFile(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return false;
        }
        // The check is case-insensitive and goes only by the name's suffix, never the file
        // contents.
        String lower = fileName.toLowerCase();
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                || lower.endsWith(".png") || lower.endsWith(".bmp")
                || lower.endsWith(".gif") || lower.endsWith(".webp");
    }

    /**
     * 判断是否为视频文件
     */
    public static boolean isVideoFile(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return false;
        }
        // Like isImageFile, this is a case-insensitive suffix test on the name alone.
        String lower = fileName.toLowerCase();
        return lower.endsWith(".mp4") || lower.endsWith(".avi")
                || lower.endsWith(".mov") || lower.endsWith(".mkv")
                || lower.endsWith(".flv") || lower.endsWith(".wmv");
    }
}
