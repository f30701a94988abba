/*
 * Builds the list of files to upload for one device, along with a task JSON file that describes
 * them. It loads the device and its template. It renders a label picture when "good" details
 * exist, then handles each "video" detail: videos are referenced as they are, and images are
 * converted to .lvbin files. Last it writes the task file and appends its own upload entry. The
 * entries collect in the shared static uploadFiles list, which each build clears and then returns.
 * Failures in buildTaskFiles and convertImageToLvgl record a message in lastError, and
 * taskFilePath changes only when a build completes.
 */
package com.talsazo.utility.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.talsazo.utility.bean.Device;
import com.talsazo.utility.bean.DeviceDetail;
import com.talsazo.utility.bean.Media;
import com.talsazo.utility.bean.Template;
import com.talsazo.utility.dao.DeviceDao;
import com.talsazo.utility.dao.MediaDao;
import com.talsazo.utility.dao.TemplateDao;
import com.talsazo.utility.jsonperson.LabelPicturePerson;
import com.talsazo.utility.jsonperson.MediaListPerson;
import com.talsazo.utility.jsonperson.MediaPerson;
import com.talsazo.utility.jsonperson.TaskPerson;
import com.talsazo.utility.jsonperson.UploadPerson;
import com.talsazo.utility.jsonperson.VideoListPerson;
import com.talsazo.utility.jsonperson.VideoPerson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class TaskFileUtils {

    /**
     * Holds UploadPerson entries and is shared by every call. buildTaskFiles returns this same
     * instance, so the next build empties a list a caller may still hold. Entries added before a
     * failed build stay in it until the next clear.
     */
    public static List uploadFiles = new ArrayList();
    /**
     * Remote object name of the last task file that was fully built. A failed build leaves the
     * previous value in place.
     */
    public static String taskFilePath;

    /**
     * Prefix for every remote object name. For client ID "A1" it gives "files/test/A1.jpg" and
     * "files/test/A1.js".
     */
    public static String remoteBasePath = "files/test/";
    public static String jsonExtension = ".js";

    /**
     * Returns uploadFiles in a fixed order: the label picture (if any), then one entry per
     * converted image or uploaded video, then the task file last. Returns null on any failure it
     * detects, with lastError set.
     */
    public static List buildTaskFiles(long deviceId, boolean uploadVideos) {
        // Cleared before anything else so entries from the previous build do not carry over.
        uploadFiles.clear();

        // Get device from database
        Device device = DeviceDao.getById(deviceId);
        if (device == null) {
            lastError = "Device does not exist : " + deviceId;
            LogUtils.info(lastError);
            return null;
        }
        Template template = TemplateDao.findTemplateByUuid(device.getTemplate_uuid());
        if (template == null) {
            lastError = "Template does not exist : " + device.getTemplate_uuid();
            LogUtils.info(lastError);
            return null;
        }

        // Create task JSON
        String clientId = device.getClientid();
        if (TextUtils.isEmpty(clientId)) {
            lastError = "Client ID is empty ";
            LogUtils.info(lastError);
            return null;
        }
        // Serves as both the local file name under "tasks" and the remote name, e.g. "A1" gives
        // "A1.js".
        String taskFileName = clientId + jsonExtension;

        // The id, item name and item code all carry the client ID.
        TaskPerson taskPerson = new TaskPerson();
        taskPerson.setId(clientId);
        taskPerson.setItemName(clientId);
        taskPerson.setItemCode(clientId);

        int labelWidth = template.getTag_w();
        int labelHeight = template.getTag_h();
        int labelX = template.getTag_x();
        int labelY = template.getTag_y();
        // Only "good" details produce a label picture. An empty list skips the rendering and its
        // upload entry.
        List<DeviceDetail> goodInformations = device.getDeviceDetails("good");
        if (goodInformations.size() > 0) {
            // Get label picture path
            LabelPicturePerson labelPicturePerson = new LabelPicturePerson();
            labelPicturePerson.setWidth(labelWidth);
            labelPicturePerson.setHeight(labelHeight);
            labelPicturePerson.setX(labelX);
            labelPicturePerson.setY(labelY);

            // If the picture cannot be rendered, the whole build stops, because the task JSON
            // would otherwise point at a missing picture.
            Bitmap tagBitmap = BitmapUtils.createTagBitmap(device, goodInformations, false, true);
            if (tagBitmap == null) {
                lastError = "Create Tag picture error";
                LogUtils.info(lastError);
                return null;
            }
            String labelPictureFileName = clientId + ".jpg";
            String objectName = remoteBasePath + labelPictureFileName;
            // An empty result means the save failed. The error message that follows reports the
            // remote object name, not the local path.
            String fullLabelPictureFileName = FileUtils.saveBitmap(tagBitmap, labelPictureFileName);
            if (TextUtils.isEmpty(fullLabelPictureFileName)) {
                lastError = "Tag picture does not exist : " + objectName;
                LogUtils.info(lastError);
                return null;
            }
            // The hash and size are read from the saved file, so the upload entry and the task
            // JSON describe the bytes that actually get uploaded.
            String labelPictureMd5 = FileUtils.getFileMd5(fullLabelPictureFileName);
            long labelPictureSize = FileUtils.getFileSize(fullLabelPictureFileName);

            // Add label picture path to upload files
            UploadPerson uploadPerson = new UploadPerson("image");
            uploadPerson.setObjectName(objectName);
            uploadPerson.setFileSize(labelPictureSize);
            uploadPerson.setMd5(labelPictureMd5);
            uploadPerson.setLocalPath(fullLabelPictureFileName);
            uploadFiles.add(uploadPerson);

            labelPicturePerson.setPictureName(labelPictureFileName);
            labelPicturePerson.setPicturePath(objectName);
            labelPicturePerson.setPictureMd5(labelPictureMd5);
            // Add label picture json to task json
            taskPerson.setLabelPicture(labelPicturePerson.toJson());
        } else {
            LabelPicturePerson labelPicturePerson = new LabelPicturePerson();
            labelPicturePerson.setWidth(0);
            labelPicturePerson.setHeight(0);
            labelPicturePerson.setX(0);
            labelPicturePerson.setY(0);
            labelPicturePerson.setPictureName("");
            labelPicturePerson.setPicturePath("");
            labelPicturePerson.setPictureMd5("");
        }

        // Get label video path
        List<DeviceDetail> goodVideoTags = device.getDeviceDetails("video");
        // Both holders receive the same geometry. Only one reaches the task: the video list in
        // standard mode, the media list when slideshow is enabled.
        VideoListPerson videoListPerson = new VideoListPerson();
        MediaListPerson mediaListPerson = new MediaListPerson();

        if (goodVideoTags.size() > 0) {
            // These template values place the media and also set the target size for image
            // conversion.
            int videoWidth = template.getVedio_w();
            int videoHeight = template.getVedio_h();
            int videoX = template.getVedio_x();
            int videoY = template.getVedio_y();
            videoListPerson.setWidth(videoWidth);
            videoListPerson.setHeight(videoHeight);
            videoListPerson.setX(videoX);
            videoListPerson.setY(videoY);
            mediaListPerson.setWidth(videoWidth);
            mediaListPerson.setHeight(videoHeight);
            mediaListPerson.setX(videoX);
            mediaListPerson.setY(videoY);

            JSONArray videoArray = new JSONArray();

            // Numbers the entries that are handled. Every branch that goes on increments it, and
            // every other branch returns null, so it stays equal to i.
            int slideshowIndex = 0;
            for (int i = 0; i < goodVideoTags.size(); i++) {
                DeviceDetail videoTag = goodVideoTags.get(i);

                // For a video detail, the link ID is the media record's ID.
                long mediaId = videoTag.getLink_id();
                Media media = MediaDao.getById(mediaId);
                if (media == null) {
                    lastError = "Media does not exist : " + mediaId;
                    LogUtils.info(lastError);
                    return null;
                }

                String mediaFilename = media.getFilename();

                // Check if it's a video file or image file
                if (LvglImageConverter.isVideoFile(mediaFilename)) {
                    // Handle video file
                    String videoFile = FileUtils.getMediaFile("videos", mediaFilename);
                    if (TextUtils.isEmpty(videoFile)) {
                        lastError = "Media file does not exist : " + media.getName();
                        LogUtils.info(lastError);
                        return null;
                    }
                    // Failures inside addVideoEntry are only logged, so the counter still advances
                    // even when no entry was added.
                    addVideoEntry(clientId, i, videoFile, uploadVideos, device,
                            videoArray, slideshowIndex, uploadFiles);
                    slideshowIndex++;
                } else if (LvglImageConverter.isImageFile(mediaFilename)) {
                    // Handle image file (convert to LVGL format)
                    String imageFile = FileUtils.getMediaFile("images", mediaFilename);
                    if (TextUtils.isEmpty(imageFile)) {
                        lastError = "Media file does not exist : " + media.getName();
                        LogUtils.info(lastError);
                        return null;
                    }
                    // Images are converted to the template's video width and height. In standard
                    // mode, convertImageToLvgl uploads the .lvbin file but adds no JSON entry, so
                    // images show up only in uploadFiles.
                    if (!convertImageToLvgl(clientId, i, imageFile, mediaFilename, videoWidth, videoHeight,
                            device, videoArray, slideshowIndex, uploadFiles)) {
                        return null; // Error already set in lastError
                    }
                    slideshowIndex++;
                } else {
                    lastError = "Unsupported media type: " + mediaFilename;
                    LogUtils.info(lastError);
                    return null;
                }
            }

            // Slideshow mode decides which task key receives the collected entries.
            if (!device.isSlideshowEnabled()) {
                videoListPerson.setVideoList(videoArray);
                LogUtils.info("videoListPerson json = " + videoListPerson.toJson().toString());
                taskPerson.setLabelVideo(videoListPerson.toJson());
            } else {
                mediaListPerson.setMediaList(videoArray);
                LogUtils.info("mediaListPerson json = " + mediaListPerson.toJson().toString());
                taskPerson.setMedia(mediaListPerson.toJson());
            }
        } else {
            // With no video details, an empty list with zero geometry is still written, so the
            // task JSON carries the key either way.
            if (!device.isSlideshowEnabled()) {
                videoListPerson.setWidth(0);
                videoListPerson.setHeight(0);
                videoListPerson.setX(0);
                videoListPerson.setY(0);
                videoListPerson.setVideoList(new JSONArray());
                taskPerson.setLabelVideo(videoListPerson.toJson());
            } else {
                mediaListPerson.setWidth(0);
                mediaListPerson.setHeight(0);
                mediaListPerson.setX(0);
                mediaListPerson.setY(0);
                mediaListPerson.setMediaList(new JSONArray());
                taskPerson.setMedia(mediaListPerson.toJson());
            }
        }

        // Create Task File

        String taskJson = taskPerson.toJson().toString();
        // org.json escapes "/" as "\/". The task file gets it unescaped, with every other escape
        // (a quote or backslash in a name) kept, while the log shows both forms.
        String unescapedJson = taskJson.replace("\\/", "/");
        LogUtils.info("taskJson json = " + taskJson);
        LogUtils.info("taskJson unescapedJson = " + unescapedJson);
        // The unescaped text is what gets saved, so the hash computed below covers that form.
        FileUtils.saveTaskFile(unescapedJson, taskFileName);

        // Add Task File to Upload Files

        String taskObjectName = remoteBasePath + taskFileName;
        // Looks up the file saved just above. An empty path means the save did not produce it, and
        // the build stops.
        String taskFullFileName = FileUtils.getMediaFile("tasks", taskFileName);
        if (TextUtils.isEmpty(taskFullFileName)) {
            lastError = "Json file does not exist : " + taskFileName;
            LogUtils.info(lastError);
            return null;
        }
        long taskSize = FileUtils.getFileSize(taskFullFileName);
        // Hashes the saved file's content, which is what the upload will send.
        String taskMd5 = FileUtils.getFileMd5(taskFullFileName);

        UploadPerson uploadTaskPerson = new UploadPerson("task");
        uploadTaskPerson.setObjectName(taskObjectName);
        uploadTaskPerson.setFileSize(taskSize);
        uploadTaskPerson.setMd5(taskMd5);
        uploadTaskPerson.setLocalPath(taskFullFileName);
        // Added after all media entries, so the task file is always the last item in the list.
        uploadFiles.add(uploadTaskPerson);
        // Set only here, on a completed build.
        taskFilePath = taskObjectName;
        return uploadFiles;
    }

    /**
     * Returns null until a build has completed.
     */
    public static String getTaskFilePath() {
        return taskFilePath;
    }

    /**
     * Set on failure by buildTaskFiles and convertImageToLvgl. Nothing clears it on success, so it
     * can still hold an older message after a later build succeeds.
     */
    public static String lastError;

    /**
     * Convert image file to LVGL format and add to upload files
     *
     * @param clientId      Client ID
     * @param index         Media index
     * @param imageFile     Image file path
     * @param mediaFilename Original filename
     * @param width         Target width
     * @param height        Target height
     * @param device        Device object
     * @param videoArray    JSON array to add media entry
     * @param slideshowIndex Slideshow index
     * @param uploadFiles   List to add upload file entries
     * @return true if successful, false otherwise
     */
    public static boolean convertImageToLvgl(String clientId, int index, String imageFile,
                                             String mediaFilename, int width, int height,
                                             Device device, JSONArray videoArray,
                                             int slideshowIndex, List uploadFiles) {
        // Any exception becomes a false return, with its message recorded in lastError.
        try {
            // Build lvbin filename from client ID and image name without extension
            String lvbinFilename = clientId + "_" + LvglImageConverter.stripExtension(mediaFilename) + ".lvbin";
            String objectName = remoteBasePath + lvbinFilename;

            // Output directory for converted files
            String lvbinDir = FileUtils.getStoragePath("/lvbin", "");
            File lvbinDirFile = new File(lvbinDir);
            if (!lvbinDirFile.exists()) {
                lvbinDirFile.mkdirs();
            }
            String fullLvbinFileName = lvbinDir + "/" + lvbinFilename;

            // Convert image to LVGL format
            boolean success = LvglImageConverter.convertImageFile(
                    imageFile,
                    fullLvbinFileName,
                    width,
                    height,
                    5,
                    0
            );

            if (!success) {
                lastError = "Failed to convert image to LVGL format: " + mediaFilename;
                LogUtils.info(lastError);
                return false;
            }

            // Calculate MD5 and size
            String lvglMd5 = FileUtils.getFileMd5(fullLvbinFileName);
            long lvglSize = FileUtils.getFileSize(fullLvbinFileName);

            // Add to upload files
            UploadPerson uploadPerson = new UploadPerson("lvbin");
            uploadPerson.setObjectName(objectName);
            uploadPerson.setFileSize(lvglSize);
            uploadPerson.setMd5(lvglMd5);
            uploadPerson.setLocalPath(fullLvbinFileName);
            uploadFiles.add(uploadPerson);

            // Add media json entry (slideshow mode only)
            if (device.isSlideshowEnabled()) {
                MediaPerson mediaPerson = new MediaPerson();
                // The media number is 1-based and taken from the slideshow counter, e.g. counter 0
                // gives mediaNo 1.
                mediaPerson.setMediaNo(slideshowIndex + 1);
                mediaPerson.setMediaName(lvbinFilename);
                mediaPerson.setMediaPath(objectName);
                mediaPerson.setMediaMd5(lvglMd5);
                videoArray.put(mediaPerson.toJson());
            }

            return true;
        } catch (Exception e) {
            LogUtils.errorWithStack(e);
            lastError = "Handle image file error: " + e.getMessage();
            return false;
        }
    }

    /**
     * Adds one video's JSON entry, and adds its upload entry only when uploadVideos is true. Any
     * exception is logged but not reported, so the caller still counts the entry and advances its
     * counter.
     */
    public static void addVideoEntry(String clientId, int index, String videoFile,
                                     boolean uploadVideos, Device device, JSONArray videoArray,
                                     int slideshowIndex, List uploadFiles) {
        try {
            // Named from the loop index, e.g. client "A1" with index 2 gives "A1_2.mp4". The local
            // file keeps its own name, and only the remote object name changes.
            String videoFileName = clientId + "_" + index + ".mp4";
            String objectName = remoteBasePath + videoFileName;
            // The hash and size are computed even when videos are not uploaded, because the JSON
            // entry still carries the hash.
            String md5 = FileUtils.getFileMd5(videoFile);
            long fileSize = FileUtils.getFileSize(videoFile);

            // Add to upload files if requested
            if (uploadVideos) {
                UploadPerson uploadPerson = new UploadPerson("video");
                uploadPerson.setObjectName(objectName);
                uploadPerson.setFileSize(fileSize);
                uploadPerson.setMd5(md5);
                uploadPerson.setLocalPath(videoFile);
                uploadFiles.add(uploadPerson);
            }

            // Add to video array JSON
            if (!device.isSlideshowEnabled()) {
                // Standard playback mode
                VideoPerson videoPerson = new VideoPerson();
                // Standard mode numbers entries by index + 1, while slideshow mode below uses
                // slideshowIndex + 1.
                videoPerson.setVideoNo(index + 1);
                videoPerson.setVideoName(videoFileName);
                videoPerson.setVideoPath(objectName);
                videoPerson.setVideoMd5(md5);
                videoArray.put(videoPerson.toJson());
            } else {
                // Slideshow mode
                MediaPerson mediaPerson = new MediaPerson();
                mediaPerson.setMediaNo(slideshowIndex + 1);
                mediaPerson.setMediaName(videoFileName);
                mediaPerson.setMediaPath(objectName);
                mediaPerson.setMediaMd5(md5);
                videoArray.put(mediaPerson.toJson());
            }
        } catch (Exception e) {
            // lastError stays unchanged. An exception thrown after the upload entry is added
            // leaves that entry in the list with no matching JSON entry.
            LogUtils.errorWithStack(e);
        }
    }
}
