/*
 * Shows the parent photo passed in the intent and, when editing is allowed, picks an image through
 * the system chooser. The pick result arrives in onActivityResult, which calls upload. Upload
 * reads the whole image into memory and posts it as a multipart request with two text parts built
 * from the starting intent's extras. Progress is shown before the call and hidden on each outcome;
 * only success sets a result and finishes the activity.
 */
package com.renrira.ssms.ucrop;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.renrira.ssms.R;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Constants;
import com.renrira.ssms.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Response;

/**
 * Shows a parent's photo (extras image, parent_name, title) and, when "editable", lets the user
 * pick a new one from the system picker. The picked image is uploaded for the profile
 * "student_profile_pk" (father's photo when "isFatherImage", mother's otherwise); the activity
 * then finishes with result EDIT_IMAGE and the new image URL in "file".
 */
public class UpdateStudentImageActivity extends BaseActivity {

    /**
     * Request code that onActivityResult matches to tell the chooser's answer apart from other
     * results.
     */
    private static final int PICK_IMAGE = 1;

    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_student_image);
        Intent intent = getIntent();
        setupGenericToolbar(intent.getStringExtra("title"), true, true, true);
        ((TextView) findViewById(R.id.parent_name)).setText(intent.getStringExtra("parent_name"));
        imageView = findViewById(R.id.parent_image);
        Glide.with(this).load(intent.getStringExtra("image")).placeholder(R.drawable.ic_user).into(imageView);
        View chooseImage = findViewById(R.id.choose_image);
        // Without "editable" the button stays hidden, so the screen only displays the photo.
        chooseImage.setVisibility(intent.getBooleanExtra("editable", false) ? View.VISIBLE : View.GONE);
        chooseImage.setOnClickListener(v -> {
            // GET_CONTENT with an image type lets any app that offers images answer; the chooser
            // lists those apps.
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            startActivityForResult(Intent.createChooser(pick, getString(R.string.choose_image)), PICK_IMAGE);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or an answer without a URI, does nothing.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            upload(data.getData());
        }
    }

    private void upload(Uri uri) {
        byte[] bytes;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            bytes = out.toByteArray();
        } catch (IOException e) {
            Util.showToast(this, "Could not read the image", Toast.LENGTH_SHORT);
            return;
        }
        String type = getContentResolver().getType(uri);
        MediaType mediaType = MediaType.parse(type == null ? "image/*" : type);
        // The form field is "image", and the file name is the URI's last path segment.
        MultipartBody.Part image = MultipartBody.Part.createFormData("image", uri.getLastPathSegment(),
                RequestBody.create(mediaType, bytes));
        Intent intent = getIntent();
        AppService service = ServiceLoader.createService(AppService.class);
        showProgress("Uploading image");
        // The profile key defaults to 0 and isFatherImage to false, so a missing flag uploads the
        // mother's photo; both values go as plain-text parts such as "false".
        service.updateStudentImage("mobile", Util.getUser(this).getToken(),
                textPart(String.valueOf(intent.getLongExtra("student_profile_pk", 0))),
                textPart(String.valueOf(intent.getBooleanExtra("isFatherImage", false))), image)
                .enqueue(new CallbackHandlerImpl<JsonObject>(this, true, true, JsonObject.class) {
                    @Override
                    protected void failure(Throwable throwable) {
                        // Hides the progress; the activity stays open so the user can pick again.
                        hideProgress();
                    }

                    @Override
                    protected void failure(Response<ZResponse> response) {
                        hideProgress();
                    }

                    @Override
                    protected void success(JsonObject data) {
                        hideProgress();
                        // The answer's "file" path is turned into a full URL, for example
                        // "media/x.jpg" becomes the base URL followed by that path.
                        String url = Util.getUrlFromBucket(data.get("file").getAsString());
                        // The result code is EDIT_IMAGE rather than RESULT_OK, so the caller must
                        // check for that code.
                        setResult(Constants.Requests.EDIT_IMAGE, new Intent().putExtra("file", url));
                        finish();
                    }
                });
    }

    private static RequestBody textPart(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }
}
