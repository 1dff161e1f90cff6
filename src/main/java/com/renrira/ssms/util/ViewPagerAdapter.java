/*
 * Supplies ViewPager pages, one per Notification in the given list. A notification with a birthday
 * alert inflates the alert's own layout and shows the alert drawable, the ward's photo and the
 * name. Any other notification uses notification_item and shows its banner. Each page view is
 * added to the container and returned as its own key, which destroyItem and isViewFromObject rely
 * on.
 */
package com.renrira.ssms.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.renrira.ssms.R;
import com.renrira.ssms.model.BirthdayAlert;
import com.renrira.ssms.model.Notification;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    private Context mContext;
    /**
     * May be null, in which case getCount reports zero pages.
     */
    private List<Notification> notifications;

    public ViewPagerAdapter(Context context, List<Notification> notifications) {
        this.mContext = context;
        this.notifications = notifications;
    }

    @Override
    public int getCount() {
        return (notifications == null ? 0 : notifications.size());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Notification notification = notifications.get(position);
        // The birthday alert supplies its own layout resource, and the same view ids are looked up
        // whichever layout is inflated.
        View view = LayoutInflater.from(mContext).inflate((notification.getBirthdayAlert() != null ? notification.getBirthdayAlert().getLayout() : R.layout.notification_item), container, false);
        ImageView imageView = view.findViewById(R.id.img_pager_item);
        ImageView wardImage = view.findViewById(R.id.ward_image);
        TextView wardName = view.findViewById(R.id.name);

        if (notification.getBirthdayAlert() != null){
            BirthdayAlert birthdayAlert = notification.getBirthdayAlert();
            Glide.with(mContext)
                    .load(birthdayAlert.getDrawable())
                    .placeholder(R.drawable.logo)
                    .into(imageView);
            // The name is only set when the inflated layout contains that view.
            if (wardName != null) {
                wardName.setText(notification.getName());
            }

            Glide.with(mContext)
                    .load(notification.getImage())
                    .placeholder(R.drawable.default_student)
                    .into(wardImage);
        } else {
            String image_url = notification.getBanner();
            Glide.with(mContext)
                    .load(image_url)
                    .placeholder(R.drawable.logo)
                    .into(imageView);
        }

        // The page must be attached here, and destroyItem removes it again.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check is enough because instantiateItem returns the view itself as the key.
        return view == object;
    }
}
