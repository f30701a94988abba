/*
 * Robolectric shadow of MediaMetadataRetriever that keeps the path given to setDataSource and,
 * when the base shadow has no frame, has a host ffmpeg process write one frame at the asked time
 * to a temporary PNG and decodes that.
 */
package com.talsazo.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * The phone's video decoder (registered in robolectric.properties): MediaMetadataRetriever reads a
 * frame of a video file with the system's ffmpeg program, where Robolectric alone has no frames.
 */
@Implements(MediaMetadataRetriever.class)
public class VideoFrameShadow extends ShadowMediaMetadataRetriever {
    /**
     * Set only through the String overload below; other data sources leave it null, and then only
     * the base shadow's frame is returned.
     */
    private String path;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        super.setDataSource(path);
        this.path = path;
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        Bitmap frame = super.getFrameAtTime(timeUs, option);
        if (frame != null || path == null) {
            return frame;
        }
        try {
            File png = File.createTempFile("frame", ".png");
            // timeUs becomes seconds for -ss, e.g. 2500000 gives 2.5 and a negative time gives
            // 0.0; -y lets ffmpeg overwrite the empty temp file.
            Process p = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-ss", String.valueOf(Math.max(0, timeUs) / 1e6),
                    "-i", path, "-frames:v", "1", png.getPath()).redirectErrorStream(true).start();
            // Drained so ffmpeg cannot stall on a full pipe before waitFor returns.
            p.getInputStream().transferTo(OutputStream.nullOutputStream());
            frame = p.waitFor() == 0 ? BitmapFactory.decodeFile(png.getPath()) : null;
            png.delete();
            return frame;
        } catch (Exception e) {
            return null;
        }
    }
}
