package com.renrira.ssms.common.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Constants;
import com.renrira.ssms.model.AppSetting;

import java.util.List;

/**
 * The signed-in user as the login answer gives it; stored by Util as JSON.
 */
public class User {

    private long pk;
    private String name;
    private String role;
    private String token;
    private School school;
    private List<Menu> menus;
    private AppSetting settings;

    public long getPk() {
        return pk;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }

    public String getToken() {
        return token;
    }

    public School getSchool() {
        return school;
    }

    public List<Menu> getMenus() {
        return menus;
    }

    public AppSetting getSettings() {
        return settings;
    }

    /**
     * Tells the server that the user's notifications of these types are seen, then sends the local
     * "<package>.Notification" broadcast carrying the count still unseen (Constants.BADGE_COUNT).
     */
    public void updateNotificationStatus(Context context, String... types) {
        Context app = context.getApplicationContext();
        ServiceLoader.createService(AppService.class)
                .updateNotificationStatus(Constants.DEFAULT_PLATFORM, token, TextUtils.join(",", types))
                .enqueue(new CallbackHandlerImpl<JsonObject>(app, false, false, JsonObject.class) {
                    @Override
                    protected void success(JsonObject data) {
                        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(app.getPackageName() + ".Notification")
                                .putExtra(Constants.BADGE_COUNT, data.get("unseen").getAsInt()));
                    }
                });
    }

    public static class School {
        private long id;
        private String name;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * A menu the server grants the user: a Constants.MenuIdentifier id, its name and optional
     * options JSON.
     */
    public static class Menu {
        private int id;
        private String name;
        private JsonElement options;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getOptions() {
            return options == null || options.isJsonNull() ? null : options.toString();
        }
    }
}
