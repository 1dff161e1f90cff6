package com.renrira.ssms.model;

/**
 * An unseen notification as the server lists it. Wishes carry the person's name and photo, other
 * notifications a banner.
 */
public class Notification {
    private String type;
    private String banner;
    private String name;
    private String image;

    public String getType() {
        return type;
    }

    public String getBanner() {
        return banner;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public BirthdayAlert getBirthdayAlert() {
        return BirthdayAlert.forType(type);
    }
}
