/*
 * Checks LvglImageConverter.convertImageFile by writing a 4 × 2 red PNG to a temp folder and
 * reading back the size and 4-byte header of the file it writes, once with last argument 0 and
 * once with 1, the crop mode.
 */
package com.talsazo.utility.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LvglImageConverterTest {

    @Test
    public void convertsPictureToLvglBinScaledToScreen() throws Exception {
        File dir = Files.createTempDirectory("lvgl").toFile();
        File png = new File(dir, "red.png");
        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File bin = new File(dir, "red.lvbin");

        assertTrue(LvglImageConverter.convertImageFile(png.getPath(), bin.getPath(), 8, 4, 5, 0));

        byte[] data = Files.readAllBytes(bin.toPath());
        // The output is sized to the 8 × 4 screen, not the 4 × 2 picture: 4 header bytes + 8 × 4
        // pixels × 4 bytes = 132.
        assertEquals(4 + 8 * 4 * 4, data.length);
        assertArrayEquals(new LvglImageConverter.LvImgHeader(8, 4, 5).toBytes(), new byte[] {data[0], data[1], data[2], data[3]});

        // Crop mode, the picture already as high as the screen but wider: cut to the screen.
        assertTrue(LvglImageConverter.convertImageFile(png.getPath(), bin.getPath(), 2, 2, 5, 1));
        // The same file is overwritten: 4 + 2 × 2 × 4 = 20 bytes, the 2 × 2 screen size.
        assertEquals(4 + 2 * 2 * 4, Files.size(bin.toPath()));
    }
}
