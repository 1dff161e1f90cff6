package com.renrira.ssms.model;

import com.renrira.ssms.R;
import com.renrira.ssms.util.Constants;

/**
 * The page style of a wish notification: its own layout and picture.
 */
public enum BirthdayAlert {
    BIRTHDAY(R.layout.notification_birthday, R.drawable.birthday_wish),
    ANNIVERSARY(R.layout.notification_birthday, R.drawable.anniversary_wish);

    private final int layout;
    private final int drawable;

    BirthdayAlert(int layout, int drawable) {
        this.layout = layout;
        this.drawable = drawable;
    }

    /**
     * The alert for a notification type, or null when the type is no wish.
     */
    public static BirthdayAlert forType(String type) {
        if (type == null) return null;
        switch (type) {
            case Constants.NotificationType.Birthdaywish:
            case Constants.NotificationType.MOTHER_BIRTHDAY_WISH:
            case Constants.NotificationType.FATHER_BIRTHDAY_WISH:
            case Constants.NotificationType.TEACHERBIRTHDAYWISH:
                return BIRTHDAY;
            case Constants.NotificationType.PARENT_ANNIVERSARY_WISH:
                return ANNIVERSARY;
            default:
                return null;
        }
    }

    public int getLayout() {
        return layout;
    }

    public int getDrawable() {
        return drawable;
    }
}
