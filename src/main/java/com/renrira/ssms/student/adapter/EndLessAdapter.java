/*
 * Builds one homework page per ViewPager position, and each page fetches its own day's homework
 * from the server, filling the inflated views when the response arrives. instantiateItem inflates
 * the page and enables or disables the arrow buttons based on the page's distance from the last
 * page. It then enqueues a request through HomeworkActivity, and the success callback passes the
 * captured views to updateHomework. updateHomework lists the subjects and builds attachment rows
 * with image previews and open or download buttons. The progress indicator on the shared
 * BaseActivity is shown before each request and hidden on every callback path.
 */
package com.renrira.ssms.student.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.android.material.button.MaterialButton;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renrira.ssms.R;
import com.renrira.ssms.ScrollableGalleryViewActivity;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.extended.DownloadClickListener;
import com.renrira.ssms.model.Album;
import com.renrira.ssms.model.AlbumImage;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.student.HomeworkActivity;
import com.renrira.ssms.student.model.Homework;
import com.renrira.ssms.student.model.HomeworkAttachment;
import com.renrira.ssms.student.model.SubjectHomework;
import com.renrira.ssms.util.FileFinder;
import com.renrira.ssms.util.PageChangeListener;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EndLessAdapter extends PagerAdapter {

    private BaseActivity context;
    private int count;
    private ViewPager pager;

    /**
     * Badge backgrounds cycled across subject rows in updateHomework; taking the index modulo the
     * array length lets any number of subjects be shown.
     */
    private int[] backgrounds;

    /**
     * count fixes the number of pages, and the arrow buttons use pager to change the shown page.
     */
    public EndLessAdapter(BaseActivity context, int count, ViewPager pager) {
        backgrounds = new int[]{R.drawable.text_bg_cyan, R.drawable.text_bg_green, R.drawable.text_bg_indigo, R.drawable.text_bg_red, R.drawable.text_bg_purple, R.drawable.text_bg_brown};
        this.context = context;
        this.count = count;
        this.pager = pager;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.day_homework_fragment, collection, false);
        // The page is attached before any data arrives; the callback later fills views captured
        // from it.
        collection.addView(itemView);
        LinearLayout attachmentLayout = itemView.findViewById(R.id.attachments_layout);
        LinearLayout homeworkLayout = itemView.findViewById(R.id.homework_list);
        TextView label = itemView.findViewById(R.id.homework_date);
        // absPos counts pages back from the last one: with count 7, position 6 gives 0 and
        // position 0 gives 6. It is also the value this page passes to getServiceCall.
        int absPos = Math.abs(position - (count - 1));
        TextView rightArrow = itemView.findViewById(R.id.right_arrow);
        TextView leftArrow = itemView.findViewById(R.id.left_arrow);
        // The right arrow moves to the next item, so it is disabled on the last page, where absPos
        // is 0.
        if (absPos > 0) {
            rightArrow.setEnabled(true);
            rightArrow.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            rightArrow.setEnabled(false);
            rightArrow.setTextColor(context.getResources().getColor(R.color.gray));
        }
        // The left arrow moves to the previous item, so it is disabled on the first page, where
        // absPos equals count - 1.
        if (absPos < (count - 1)) {
            leftArrow.setEnabled(true);
            leftArrow.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            leftArrow.setEnabled(false);
            leftArrow.setTextColor(context.getResources().getColor(R.color.gray));
        }
        User user = Util.getUser(context);
        AppService appService = ServiceLoader.createService(AppService.class);
        // Without a user, or outside HomeworkActivity, no request is made and the page keeps its
        // empty inflated layout, though the arrows are still wired.
        if (user != null && context instanceof HomeworkActivity) {
            HomeworkActivity activity = (HomeworkActivity) context;
            Call<ZResponse> call = activity.getServiceCall(appService, user, absPos, 1, true);
            // Each page the pager shows or preloads triggers its own request and progress call,
            // and each is matched by one hideProgress in the callback below.
            context.showProgress("Loading..");
            Callback<ZResponse> callback = new CallbackHandlerImpl<Homework>(context, true, true, Homework.class) {
                @Override
                protected void failure(Throwable t) {
                    EndLessAdapter.this.context.hideProgress();
                    Util.showToast(EndLessAdapter.this.context, "Something went wrong: " + t.getMessage());
                }

                @Override
                protected void failure(Response<ZResponse> response) {
                    EndLessAdapter.this.context.hideProgress();
                    Util.showToast(EndLessAdapter.this.context, "Something went wrong.");
                }

                @Override
                protected void success(Homework data) {
                    // The finally block keeps the progress indicator from staying up if rendering
                    // the homework throws.
                    try {
                        updateHomework(collection.getContext(), data, homeworkLayout, attachmentLayout, label);
                    } finally {
                        EndLessAdapter.this.context.hideProgress();
                    }
                }
            };
            call.enqueue(callback);
        }
        // The arrows move relative to the pager's current item, not to this page's position.
        rightArrow.setOnClickListener(view -> pager.setCurrentItem(pager.getCurrentItem() + 1));
        leftArrow.setOnClickListener(view -> pager.setCurrentItem(pager.getCurrentItem() - 1));
        return itemView;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added, since the page view is the item object.
        container.removeView((View) object);
    }

    /**
     * Fills a page from a Homework response: the label gets the date, the homework list is rebuilt
     * from scratch, and the attachment rows are rebuilt only when the response has attachments.
     */
    private void updateHomework(Context context, Homework homework, LinearLayout layout, LinearLayout attachmentLayout, TextView label) {
        label.setText(homework.getDate());
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Cleared first so that filling the same page again does not stack rows.
        layout.removeAllViews();
        int bgIndex = 0;
        for (SubjectHomework subjectHomework : homework.getHomework_subjects()) {
            View subjectHomeworkView = inflater.inflate(R.layout.s_homework_item, layout, false);
            TextView label_homework_subject = subjectHomeworkView.findViewById(R.id.homework_subject);
            TextView textView_homework_assigned = subjectHomeworkView.findViewById(R.id.homework_assigned);
            label_homework_subject.setText(subjectHomework.getSubject());
            textView_homework_assigned.setMovementMethod(LinkMovementMethod.getInstance());
            textView_homework_assigned.setText(subjectHomework.getHomework());
            String subject = subjectHomework.getSubject();
            TextView subjectIconView = subjectHomeworkView.findViewById(R.id.subject_icon);
            // Requires a non-empty subject name, because the badge shows its first character in
            // upper case.
            subjectIconView.setText(String.valueOf(subject.toUpperCase().charAt(0)));
            // The pre-increment starts at index 1: with six backgrounds, subjects get indexes 1,
            // 2, 3, 4, 5, 0, 1 and so on.
            subjectIconView.setBackgroundResource(backgrounds[(++bgIndex) % backgrounds.length]);
            layout.addView(subjectHomeworkView);
        }

        // With no attachments the method returns before touching attachmentLayout.
        if (CollectionUtils.isEmpty(homework.getAttachments())) {
            return;
        }
        List<HomeworkAttachment> attachments = homework.getAttachments();
        // album and images are shared by every image's click listener. The list keeps growing
        // through the loop and setImages runs only at click time, so the gallery receives all the
        // images.
        final Album album = new Album();

        List<AlbumImage> images = new ArrayList<>();
        int imgIndex = 0;
        attachmentLayout.removeAllViews();
        for (HomeworkAttachment attachment : attachments) {
            final View attachmentView = inflater.inflate(R.layout.add_homework_attachment, attachmentLayout, false);
            ImageView imageView = attachmentView.findViewById(R.id.image);
            TextView fileNameView = attachmentView.findViewById(R.id.file_name);
            TextView mime_type = attachmentView.findViewById(R.id.mime_type_icon);
            ImageButton downloadButton = attachmentView.findViewById(R.id.download_button);
            MaterialButton button_open = attachmentView.findViewById(R.id.button_open);

            // Each attachment's raw value is read as a JSON object with ctype, pk,
            // original_file_name and url keys; only ctype is checked for absence.
            final JsonObject jsonObject = Util.convert(attachment.getAttachment(), JsonObject.class);
            JsonElement ctype = jsonObject.get("ctype");
            // A missing or JSON-null ctype becomes an empty string, which never matches "image",
            // so no preview is shown.
            String contentType = (ctype != null && !ctype.isJsonNull()) ? ctype.getAsString() : "";
            long fpk = jsonObject.get("pk").getAsInt();
            String fileName = jsonObject.get("original_file_name").getAsString();
            String attachmentName = "";
            if (!TextUtils.isEmpty(attachment.getTitle())) {
                attachmentName = attachment.getTitle();
            }
            String url = jsonObject.get("url").getAsString();

            Util.setIconByMimeType(context, mime_type, contentType);

            if (contentType.contains("image")) {
                imageView.setVisibility(View.VISIBLE);
                // The gallery index counts only image attachments: for attachments pdf, image,
                // image, the two images get 0 and 1.
                final int finalImgIndex = imgIndex;
                imageView.setOnClickListener(view -> {
                    if (images.size() > 0) {
                        album.setImages(images);
                        Intent intent = new Intent(context, ScrollableGalleryViewActivity.class);
                        intent.putExtra("index", finalImgIndex);
                        intent.putExtra("album", album);
                        intent.putExtra("editable", false);
                        context.startActivity(intent);
                    }
                });
                AlbumImage image = new AlbumImage();
                image.setImage(url);
                image.setImage_type(contentType);
                image.setPk(fpk);
                image.setTitle(fileName);
                image.setIndex(imgIndex);
                imgIndex++;
                images.add(image);
                Glide.with(context).load(jsonObject.get("url").getAsString()).fitCenter().placeholder(R.drawable.placeholder_image).into(imageView);
            } else {
                imageView.setVisibility(View.GONE);
            }

            String folderName = "Homework_files";
            // A file already found locally in Homework_files gets the open button; otherwise it
            // gets the download button. Both buttons use the same DownloadClickListener arguments,
            // and the hidden button's listener is cleared.
            if (FileFinder.findFile(context, fileName, contentType, fpk, folderName)) {
                button_open.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.GONE);
                button_open.setOnClickListener(new DownloadClickListener(context, fileName, contentType, fpk, folderName, url));
                downloadButton.setOnClickListener(null);
            } else {
                button_open.setOnClickListener(null);
                button_open.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setOnClickListener(new DownloadClickListener(context, fileName, contentType, fpk, folderName, url));
            }
            // A non-empty attachment title takes priority over the original file name.
            fileNameView.setText(TextUtils.isEmpty(attachmentName) ? fileName : attachmentName);
            attachmentLayout.addView(attachmentView);
        }
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager restores no adapter state.
        return null;
    }

    /**
     * Exposed to callers through the getter and setter; the adapter itself never calls it.
     */
    private PageChangeListener<Integer> pageChangeListener;

    public PageChangeListener<Integer> getPageChangeListener() {
        return pageChangeListener;
    }

    public void setPageChangeListener(PageChangeListener<Integer> pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }
}
