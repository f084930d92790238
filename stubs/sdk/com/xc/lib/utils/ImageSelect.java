// Stand-in for the com.xc.lib utility library: starts the album or the camera for a picture;
// the result comes to the activity's onActivityResult under the given request code (the album's
// as a content Uri in the data, the camera's in the file given).
package com.xc.lib.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

public class ImageSelect {

    private final Activity activity;

    public ImageSelect(Activity activity) {
        this.activity = activity;
    }

    public void openPhotoAlbum(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        start(intent, requestCode);
    }

    public void openCamera(File out, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        start(intent, requestCode);
    }

    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Log.w("ImageSelect", "no activity for " + intent.getAction(), e);
        }
    }
}
