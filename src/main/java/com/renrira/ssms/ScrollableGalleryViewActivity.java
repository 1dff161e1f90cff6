/*
 * Reads a serialized Album from the intent and builds a ViewPager whose adapter creates one
 * Glide-loaded ImageView per album image. The page listener keeps the caption in step with the
 * selected page. The images field is shared by the adapter and showCaption, so both index the
 * album in the same order. The starting page comes from the index extra, defaulting to 0.
 */
package com.renrira.ssms;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.model.Album;
import com.renrira.ssms.model.AlbumImage;

import java.util.List;

/**
 * Pages through the images of the "album" extra, starting at "index"; the caption names the
 * image and its place.
 */
public class ScrollableGalleryViewActivity extends BaseActivity {

    private List<AlbumImage> images;
    private TextView caption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrollable_gallery);
        setupGenericToolbar("Gallery");
        images = ((Album) getIntent().getSerializableExtra("album")).getImages();
        caption = findViewById(R.id.image_caption);
        ViewPager pager = findViewById(R.id.gallery_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // One page per album image.
                return images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the ImageView itself as the page key, so comparing
                // identities is enough.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setContentDescription(images.get(position).getTitle());
                Glide.with(container.getContext()).load(images.get(position).getImage()).fitCenter()
                        .placeholder(R.drawable.placeholder_image).into(imageView);
                // The adapter must attach the view itself; destroyItem removes the same object
                // once the page leaves the pager's retained range.
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCaption(position);
            }
        });
        int index = getIntent().getIntExtra("index", 0);
        // setCurrentItem does not call onPageSelected when the page does not change (index 0 is
        // already current), so the caption is set directly below.
        pager.setCurrentItem(index);
        showCaption(index);
    }

    private void showCaption(int position) {
        // Positions are 0-based, so the count starts at 1: position 2 of 5 images reads as the
        // title followed by "(3 / 5)".
        caption.setText(images.get(position).getTitle() + "  (" + (position + 1) + " / " + images.size() + ")");
    }
}
