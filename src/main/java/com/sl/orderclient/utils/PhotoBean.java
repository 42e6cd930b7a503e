/*
 * Lets the user choose a profile photo from the gallery or take one with the front camera, then
 * loads and shrinks the chosen image. showSelfieDialog starts the gallery or the camera for a
 * result under GALLERY_REQUEST_CODE or CAMERA_REQUEST_CODE, and asks for the camera permission
 * first when it is missing. The hosting activity receives those results. It can then turn the
 * returned Uri into a Bitmap with getBitmapFromUri and limit its size with getResizedBitmap.
 */
package com.sl.orderclient.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.sl.orderclient.R;
import com.sl.orderclient.repository.CustomerRepository;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.io.InputStream;

@EBean
public class PhotoBean {
    private static final String LOG_TAG = PhotoBean.class.getSimpleName();

    public static final int CAMERA_REQUEST_CODE = 100;
    public static final int GALLERY_REQUEST_CODE = 200;

    /**
     * The upper limit, in pixels, for the longer side of a resized photo.
     */
    private static final int MAX_PHOTO_SIZE = 800;

    @RootContext
    protected Activity activity;

    @Bean
    protected CustomerRepository customerRepository;

    @Bean
    protected PermissionHelper permissionHelper;

    public void showSelfieDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dialog_capture_title);

        builder.setPositiveButton(R.string.gallery, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                activity.startActivityForResult(galleryIntent, GALLERY_REQUEST_CODE);
            }
        });

        builder.setNegativeButton(R.string.camera, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without the camera permission, the request is made under code 130 and the camera
                // is not started on this tap.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!permissionHelper.checkCameraPermissions()) {
                        permissionHelper.requestCameraPermission(activity, 130);
                        return;
                    }
                }
                startCamera();
            }
        });

        builder.show();
    }

    public void startCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The key of the front-lens extra differs by API level; both keys ask for the front
        // camera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            cameraIntent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
        } else {
            cameraIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        }

        activity.startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
    }

    /**
     * The aspect ratio is computed in float, so the shorter side keeps the photo's proportions.
     * Example: 1600x1200 gives 1.333, so the height becomes 800 / 1.333 = 600, and the result is
     * 800x600.
     */
    public Bitmap getResizedBitmap(Bitmap originalImage) {
        float aspectRatio = Float.valueOf(originalImage.getWidth()) / Float.valueOf(originalImage.getHeight());
        int scaledWidth = originalImage.getWidth();
        int scaledHeight = originalImage.getHeight();

        if ((originalImage.getWidth() > originalImage.getHeight()) && (originalImage.getWidth() > MAX_PHOTO_SIZE)) {
            scaledHeight = Float.valueOf(MAX_PHOTO_SIZE / aspectRatio).intValue();
            scaledWidth = MAX_PHOTO_SIZE;
        } else if ((originalImage.getHeight() > originalImage.getWidth()) && (originalImage.getHeight() > MAX_PHOTO_SIZE)){
            scaledHeight = MAX_PHOTO_SIZE;
            scaledWidth = Float.valueOf(MAX_PHOTO_SIZE * aspectRatio).intValue();
        }

        // Scaling is always called, even when the size stays the same. Filtering is off, which is
        // faster but gives rougher edges.
        return Bitmap.createScaledBitmap(originalImage, scaledWidth, scaledHeight, false);
    }

    /**
     * Returns null when the stream cannot be opened or read. The try-with-resources block closes
     * the stream on both paths.
     */
    public Bitmap getBitmapFromUri(Uri imageUri) {
        try (InputStream input = activity.getContentResolver().openInputStream(imageUri)) {
            return BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            return null;
        }
    }

}
