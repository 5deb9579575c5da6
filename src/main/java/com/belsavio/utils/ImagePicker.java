/*
 * Carries one image from pick to upload. requestStoragePermission opens the picker sheet, which is
 * handed this picker, and launchGallery and launchCamera start the system screens. Their result is
 * forwarded through onActivityResult, where it is decoded, previewed and compressed. UploadTask
 * posts it off the main thread, and its reply sets uploadedImageUrl and calls the callback. Each
 * new image cancels the previous task first, so only the latest pick can report a result. The
 * progress dialog is shown when an upload starts and dismissed on its reply or on cancelTask.
 */
package com.belsavio.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.api.callback.ImageCallback;
import app.api.model.StringResponse;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Lets the user pick an image from the gallery or take one with the camera, shows it in the
 * preview, uploads it to the backend ({@code ApiUrls.API + "uploads"}, multipart field "image",
 * header "auth") and hands the returned address to the ImageCallback. The host activity forwards
 * its onActivityResult here.
 */
public class ImagePicker {

    /**
     * The three request codes are distinct so forwarded results can be told apart. A host request
     * that reused one of them would be read as a pick.
     */
    private static final int GALLERY_REQUEST = 301;
    private static final int CAMERA_REQUEST = 302;
    private static final int STORAGE_PERMISSION_REQUEST = 303;

    private final Activity activity;
    private final ImageView preview;
    private final Dialog progressDialog;
    private final ImageCallback callback;
    private String uploadedImageUrl;
    private UploadTask uploadTask;

    public ImagePicker(Activity activity, ImageView preview, Dialog progressDialog, ImageCallback callback) {
        this.activity = activity;
        this.preview = preview;
        this.progressDialog = progressDialog;
        this.callback = callback;
    }

    /**
     * With the storage permission granted the gallery/camera sheet opens; otherwise the permission
     * is asked for, and the next call opens the sheet.
     */
    public void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            BottomSheetDialogs.showGalleryPicker(activity, this);
        } else {
            // The grant is not handled here. Once the user allows it, the caller must call this
            // method again to open the sheet.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST);
        }
    }

    public void launchGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, GALLERY_REQUEST);
    }

    public void launchCamera() {
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
    }

    /**
     * Results of other requests, cancelled picks and unreadable images are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null)
            return;
        Bitmap bitmap = null;
        try {
            // The gallery returns a content Uri. decodeStream returns null for data it cannot
            // decode, which leaves bitmap null and ends the method below.
            if (requestCode == GALLERY_REQUEST && data.getData() != null) {
                InputStream in = activity.getContentResolver().openInputStream(data.getData());
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } else if (requestCode == CAMERA_REQUEST && data.getExtras() != null) {
                // Without an output file the camera returns a thumbnail under "data".
                bitmap = (Bitmap) data.getExtras().get("data");
            }
        } catch (Exception ex) {
            // Any read error is logged and leaves bitmap null, so no preview and no upload follow.
            AppUtils.logCrash(ex);
        }
        if (bitmap == null)
            return;
        // The preview shows the local image at once, before the upload has succeeded or failed.
        preview.setImageBitmap(bitmap);
        upload(bitmap);
    }

    /**
     * Null until an upload has succeeded, and again while a newer image is uploading.
     */
    public String getUploadedImageUrl() {
        return uploadedImageUrl;
    }

    public void cancelTask() {
        if (uploadTask != null)
            uploadTask.cancel(true);
        AppUtils.dismissSafely(progressDialog);
    }

    private void upload(Bitmap bitmap) {
        // Cancelling with AsyncTask keeps the older task's onPostExecute from running, so its late
        // reply cannot overwrite the address of this newer image.
        cancelTask();
        uploadedImageUrl = null;
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Quality 90 of 100. The camera thumbnail and the decoded gallery image are both sent as
        // JPEG.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        AppUtils.showDialogSafely(progressDialog);
        // The auth key is read here on the main thread, when the upload starts, and handed to the
        // task.
        uploadTask = new UploadTask(SessionPrefs.getInstance().getAuthKey());
        uploadTask.execute(jpeg.toByteArray());
    }

    /**
     * Posts the JPEG as multipart/form-data and parses the reply envelope; its data is the image
     * address.
     */
    private class UploadTask extends AsyncTask<byte[], Void, StringResponse> {

        private final String authKey;

        UploadTask(String authKey) {
            this.authKey = authKey;
        }

        @Override
        protected StringResponse doInBackground(byte[]... images) {
            HttpURLConnection connection = null;
            try {
                // A time-based boundary keeps the separator unique per request. The same string
                // must open the part and close the body.
                String boundary = "ImagePicker" + System.currentTimeMillis();
                connection = (HttpURLConnection) new URL(ApiUrls.API + "uploads").openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("auth", "" + authKey);
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                OutputStream out = connection.getOutputStream();
                out.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"image\"; filename=\"image.jpg\"\r\n"
                        + "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
                out.write(images[0]);
                // The closing delimiter is the boundary followed by "--", which ends the multipart
                // body.
                out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
                out.close();

                // For status 400 and above the error stream is read instead, so the server's error
                // envelope is still parsed and its message can be shown.
                InputStream in = connection.getResponseCode() < 400
                        ? connection.getInputStream() : connection.getErrorStream();
                // The "\A" delimiter makes the whole stream a single token. An empty body yields
                // "", which Gson turns into null, and that is reported as a failed upload.
                Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
                String body = scanner.hasNext() ? scanner.next() : "";
                scanner.close();
                return new Gson().fromJson(body, StringResponse.class);
            } catch (Exception ex) {
                // Any network or parsing failure returns null, which onPostExecute reports with
                // the fallback text.
                AppUtils.logCrash(ex);
                return null;
            } finally {
                if (connection != null)
                    connection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(StringResponse response) {
            AppUtils.dismissSafely(progressDialog);
            // Success needs the reply's success flag and a non-null data field. Anything else
            // leaves uploadedImageUrl null.
            if (response != null && response.isSuccess() && response.getData() != null) {
                uploadedImageUrl = response.getData();
                callback.showImage(uploadedImageUrl);
            } else {
                // Shows the server's message when a reply was parsed, otherwise the fixed fallback
                // text.
                AppUtils.showLongToast(response != null ? response.getMessage() : "Image upload failed");
            }
        }
    }
}
