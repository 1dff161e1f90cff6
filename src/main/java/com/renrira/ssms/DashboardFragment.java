/*
 * Builds the dashboard from a server description of which widgets to show. onCreateView shows
 * progress and requests AppService.dashboard from a background task, and on success the JSON goes
 * to populateDashboard on the main thread. The response holds a "meta" object with a "widgets"
 * array of entries, each with an "id" and optional "options", plus a "data" object that every
 * widget receives. Each id is looked up in DashboardWidgetRegistry to get a SuperWidget, which
 * makes the view added to widgetContainer.
 */
package com.renrira.ssms;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renrira.ssms.base.BaseFragment;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.dashboard.widgets.SuperWidget;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.DashboardWidgetRegistry;
import com.renrira.ssms.util.Util;

import retrofit2.Response;

public class DashboardFragment extends BaseFragment {
    private LinearLayout widgetContainer;

    public static DashboardFragment newInstance() {
        return new DashboardFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes instead of recreating it.
        this.setRetainInstance(true);
        setTitle("Dashboard");
    }

    /**
     * Must run on the main thread, because it removes and adds views.
     */
    final void populateDashboard(JsonObject response) {
        JsonObject meta = response.getAsJsonObject("meta");
        JsonObject data = response.getAsJsonObject("data");
        // A response without meta or data returns before the container is cleared, so the widgets
        // already shown stay.
        if (meta == null || data == null) {
            return;
        }
        JsonArray widgets = meta.getAsJsonArray("widgets");
        int widgetsSize = widgets.size();
        // Cleared first, so a repeated call replaces the widgets instead of adding a second set.
        widgetContainer.removeAllViews();
        for (int i = 0; i < widgetsSize; i++) {
            JsonObject widgetInfo = widgets.get(i).getAsJsonObject();
            String widgetId = widgetInfo.get("id").getAsString();
            // Views follow the order of the widgets array. An id the registry doesn't know falls
            // through to the log line and is skipped.
            SuperWidget widget = DashboardWidgetRegistry.get(widgetId);
            if (widget != null) {
                widget.setData(data);
                JsonElement options = widgetInfo.get("options");
                // Options are applied only when the value is a JSON object. A missing value or one
                // of another kind leaves the widget's options unchanged.
                if (options != null && options.isJsonObject()) {
                    widget.setOptions(options.getAsJsonObject());
                }

                // A widget can decline to appear after it has seen the data and options. It is
                // then configured but not added.
                if (widget.shouldShowWidget()) {
                    View view = widget.getView(widgetContainer, getValidContext(), widgetInfo, data);
                    widgetContainer.addView(view);
                }
                continue;
            }
            Log.e("dashboardWidget", "Widget not found for id:" + widgetId);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View dashboardView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        widgetContainer = dashboardView.findViewById(R.id.widget_container);

        init(dashboardView);
        setHideableView(dashboardView.findViewById(R.id.scroll_view));
        showProgress(true);
        // The request is set up on a background executor, using the context that
        // runOnParentContext supplies. Whichever callback runs hides the progress indicator shown
        // above.
        AsyncTask.execute(() -> runOnParentContext(context -> {
            User user = Util.getUser(context);
            ServiceLoader.createService(AppService.class)
                    .dashboard("mobile", user.getToken())
                    .enqueue(new CallbackHandlerImpl<JsonObject>(context, true, true, JsonObject.class) {
                        @Override
                        protected void failure(Throwable exception) {
                            DashboardFragment.this.showProgress(false);
                        }

                        @Override
                        protected void failure(Response<ZResponse> response) {
                            DashboardFragment.this.showProgress(false);
                        }

                        @Override
                        protected void success(JsonObject response) {
                            // success posts to the main looper before it touches views, while the
                            // two failure callbacks hide progress directly.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                DashboardFragment.this.showProgress(false);
                                populateDashboard(response);
                            });
                        }
                    });
        }));

        return dashboardView;
    }

    /**
     * Returns the same text as the title set in onCreate.
     */
    @Override
    public String getTitle() {
        return "Dashboard";
    }
}
