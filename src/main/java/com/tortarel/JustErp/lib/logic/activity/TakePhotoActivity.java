/*
 * Screen with no layout of its own that starts the system camera for one photo and relays the
 * outcome to its caller. The target file goes in the app's files directory and is handed to the
 * camera through the FileProvider authority. The file is saved across re-creation, so the result
 * can still find it.
 */
package com.tortarel.JustErp.lib.logic.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.tortarel.JustErp.lib.logic.BaseActivity;

import java.io.File;

/**
 * Takes one photo with the system camera app into a file of the app. On success it returns
 * RESULT_OK with the file's Uri as data and its path in extra "imageUrl"; otherwise RESULT_CANCELED.
 */
public class TakePhotoActivity extends BaseActivity {
    private static final int REQUEST_CAMERA = 1;
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When re-created while the camera was open, only the file is restored and no second
        // capture starts; the pending result still arrives in onActivityResult.
        if (savedInstanceState != null) {
            photoFile = (File) savedInstanceState.getSerializable("photoFile");
            return;
        }
        // The name is photo_ plus the current millisecond time plus .jpg, so each capture writes a
        // new file.
        photoFile = new File(getFilesDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        Uri output = FileProvider.getUriForFile(this, "com.tortarel.JustErp.fileProvider", photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // The camera app can write the file only through these grants on the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, the file would be lost if the system destroyed this screen while the
        // camera was in front.
        outState.putSerializable("photoFile", photoFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // RESULT_OK alone is not enough; the file must also exist.
        if (resultCode == RESULT_OK && photoFile.exists()) {
            Intent result = new Intent();
            // Returned as a file Uri, not the content Uri given to the camera.
            result.setData(Uri.fromFile(photoFile));
            result.putExtra("imageUrl", photoFile.getAbsolutePath());
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
