/*
 * Stand-in for an FFmpeg library on Android (none is named by the code and none is served): runs
 * the ffmpeg program of the system (Debian's /usr/bin/ffmpeg here) and reports its progress.
 * Where no ffmpeg program exists, execute fails with a non-zero code.
 */
package com.ffmpeg;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpeg {
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern OUT_TIME = Pattern.compile("out_time_us=(\\d+)");

    public interface ProgressListener {
        /**
         * @param doneMs  media time written so far
         * @param totalMs length of the input, 0 when unknown
         */
        void onProgress(long doneMs, long totalMs);
    }

    /**
     * Runs ffmpeg with these arguments (without the program name) and waits for it.
     * Returns the exit code, -1 when the program cannot be started.
     */
    public static int execute(String[] args, ProgressListener listener) {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-nostats", "-progress", "pipe:1"));
        cmd.addAll(Arrays.asList(args));
        try {
            Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            long totalMs = 0;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    Matcher d = DURATION.matcher(line);
                    if (totalMs == 0 && d.find()) {
                        totalMs = (long) ((Integer.parseInt(d.group(1)) * 3600 + Integer.parseInt(d.group(2)) * 60
                                + Double.parseDouble(d.group(3))) * 1000);
                    }
                    Matcher t = OUT_TIME.matcher(line);
                    if (t.find() && listener != null) {
                        listener.onProgress(Long.parseLong(t.group(1)) / 1000, totalMs);
                    }
                }
            }
            return process.waitFor();
        } catch (Exception e) {
            return -1;
        }
    }
}
