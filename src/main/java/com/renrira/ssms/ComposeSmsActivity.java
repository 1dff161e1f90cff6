/*
 * Lets the user pick recipients on a contact screen, write a subject and message or fill them from
 * a template, and post them to the server. onCreate wires every listener. fetchTemplates loads
 * templates in the background into templatesList, and the template toggle reads that array each
 * time it opens the list. The recipient selection lives in dataHolder: it is handed to
 * ContactBookCommunicationActivity, replaced from that screen's result in onActivityResult, and
 * joined into the names shown in contactList. The send action runs validate first, then turns the
 * three recipient lists into JSON array strings for AppService.sendSms.
 */
package com.renrira.ssms;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renrira.ssms.adapters.SmsTemplatesArrayAdapter;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.model.AppSetting;
import com.renrira.ssms.model.ClassSection;
import com.renrira.ssms.model.SmsTemplate;
import com.renrira.ssms.model.Student;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.CallbackHandler;
import com.renrira.ssms.util.Constants;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen for composing an SMS to students, class sections and staff chosen in ContactBookCommunicationActivity,
 * and queuing it on the server through AppService.sendSms.
 */
public class ComposeSmsActivity extends BaseActivity {
    /**
     * Tracks whether the template list is shown. Every path that shows or hides the list also sets
     * this flag and the arrow icon on templateAction, so the three stay in step.
     */
    private boolean isTemplateListOpen = false;
    /**
     * Starts true and is cleared only when fetchTemplates gets an empty array. Once it is false,
     * templateAction is hidden and taps on the subject or message no longer touch the list.
     */
    private boolean hasTemplates = true;

    /**
     * Fallback limit, used when no AppSetting is stored or its maximum is zero or negative.
     */
    private final int MAX_MESSAGE_LENGTH = 2000;

    private TextView sendAction;

    private TextView contactList;

    private TextView contactIcon;

    private TextInputLayout messageTextInput;

    /**
     * The current recipient selection of students, class sections and staff users. It is sent to
     * the contact screen, replaced by that screen's result, and read when sending.
     */
    private ContactDataHolder dataHolder;

    /**
     * Read from the intent extra "staff_sms", with true as the default when the extra is absent.
     * It is passed on to the contact screen.
     */
    private boolean staffSms;

    /**
     * Starts as an empty array, so the template list can be opened before a fetch succeeds, or
     * when none does.
     */
    private SmsTemplate[] templatesList = new SmsTemplate[0];

    private TextView templateAction;

    private TextInputEditText smsContent;

    private EditText smsSubject;

    /**
     * Rebuilt each time the list opens. The item click handler reads the chosen template from it
     * by position.
     */
    private SmsTemplatesArrayAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose_sms);
        this.staffSms = getIntent().getBooleanExtra("staff_sms", true);
        messageTextInput = findViewById(R.id.message_text_input);
        templateAction = findViewById(R.id.template_action);
        smsContent = findViewById(R.id.sms_content);
        smsSubject = findViewById(R.id.sms_subject);
        sendAction = findViewById(R.id.ok_action);
        contactList = findViewById(R.id.contact_list);
        contactIcon = findViewById(R.id.contact_icon);

        ListView templateList = findViewById(R.id.list_templates);

        AppSetting appSetting = Util.getAppSetting(this);
        // One limit drives both the counter and the input filter. Example: a stored maximum of 160
        // shows the counter out of 160 and drops typed or pasted text past 160 characters, while a
        // stored 0 falls back to 2000.
        if (appSetting == null || appSetting.getMaxMessageLength() <= 0) {
            messageTextInput.setCounterMaxLength(MAX_MESSAGE_LENGTH);
            smsContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_MESSAGE_LENGTH)});
        } else {
            messageTextInput.setCounterMaxLength(appSetting.getMaxMessageLength());
            smsContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(appSetting.getMaxMessageLength())});
        }
        // Tapping the subject or message field closes an open template list so the field can be
        // edited.
        smsSubject.setOnClickListener(v -> {
            if (hasTemplates) {
                templateAction.setText(R.string.ssms_icon_down_dir);
                templateList.setVisibility(View.GONE);
                isTemplateListOpen = false;
            }
        });
        sendAction.setText(R.string.send);
        templateList.setVisibility(View.GONE);
        smsContent.setOnClickListener(v -> {
            if (hasTemplates) {
                templateAction.setText(R.string.ssms_icon_down_dir);
                templateList.setVisibility(View.GONE);
                isTemplateListOpen = false;
            }
        });

        // Picking a template overwrites the subject with the template name and the body with its
        // text, then closes the list.
        templateList.setOnItemClickListener((parent, view, position, id) -> {
            SmsTemplate _template = adapter.getItem(position);
            smsSubject.setText(_template.getName());
            smsContent.setText(_template.getTemplate());
            templateAction.setText(R.string.ssms_icon_down_dir);
            templateList.setVisibility(View.GONE);
            isTemplateListOpen = false;
        });

        // Templates load asynchronously. Until success runs, opening the list shows the initial
        // empty array.
        fetchTemplates();
        setupGenericToolbar(getString(R.string.sms));
        // In a fresh onCreate this field is always null, so an empty holder is created. The null
        // check in the send handler matters only if onActivityResult later stores a null extra.
        if (dataHolder == null) {
            dataHolder = new ContactDataHolder();
        }
        sendAction.setOnClickListener(v -> {
            if (validate()) {
                if (dataHolder == null) {
                    return;
                }

                // Each recipient becomes a map holding only "name" and "pk". Gson turns each list
                // into an array of such objects, sent as a string parameter, and an empty
                // selection gives "[]".
                List<Map> studentsMap = new ArrayList<>();
                for (Student student : dataHolder.getStudents()) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("name", student.getName());
                    data.put("pk", student.getPk());
                    studentsMap.add(data);
                }

                List<Map> classesMap = new ArrayList<>();
                for (ClassSection classSection : dataHolder.getClassSections()) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("name", classSection.getName());
                    data.put("pk", classSection.getPk());
                    classesMap.add(data);
                }

                List<Map> usersMap = new ArrayList<>();
                for (User user : dataHolder.getUserList()) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("name", user.getName());
                    data.put("pk", user.getPk());
                    usersMap.add(data);
                }

                Gson gson = new GsonBuilder().create();

                JsonArray studentsJson = gson.toJsonTree(studentsMap).getAsJsonArray();
                JsonArray classesJson = gson.toJsonTree(classesMap).getAsJsonArray();
                JsonArray usersJson = gson.toJsonTree(usersMap).getAsJsonArray();

                // Without a stored user the token is sent as null, and the request still goes out.
                User user = Util.getUser(getBaseContext());
                Call<JsonObject> call = ServiceLoader.createService(AppService.class)
                        .sendSms("mobile", user != null ? user.getToken() : null,
                                String.valueOf(smsSubject.getText()),
                                String.valueOf(smsContent.getText()),
                                studentsJson.toString(),
                                classesJson.toString(),
                                usersJson.toString());
                showProgress(true);
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> smsCall, Response<JsonObject> response) {
                        showProgress(false);
                        // Any non-2xx status counts as failure, and the body is not inspected.
                        if (response.isSuccessful()) {
                            Toast.makeText(ComposeSmsActivity.this, "SMS has been queued for processing", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(ComposeSmsActivity.this, "Failed to queue SMS for Processing", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> smsCall, Throwable exception) {
                        showProgress(false);
                        Toast.makeText(ComposeSmsActivity.this, "Failed to queue SMS for Processing", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        // Hides the soft keyboard first, then toggles the list. On open the adapter is rebuilt
        // from the latest templatesList, so templates that arrived after the previous open also
        // appear.
        templateAction.setOnClickListener(v -> {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            if (!isTemplateListOpen) {
                templateList.setVisibility(View.VISIBLE);

                adapter = new SmsTemplatesArrayAdapter(this, Arrays.asList(templatesList));
                templateList.setAdapter(adapter);
                templateAction.setText(R.string.ssms_icon_up_dir);
                isTemplateListOpen = true;
            } else {
                templateAction.setText(R.string.ssms_icon_down_dir);
                templateList.setVisibility(View.GONE);
                isTemplateListOpen = false;
            }
        });
        // Sends the current selection so the contact screen starts from it. The reply arrives in
        // onActivityResult.
        contactIcon.setOnClickListener(v -> {
            Intent intent = new Intent(this, ContactBookCommunicationActivity.class);
            intent.putExtra("contacts", dataHolder);
            intent.putExtra("staff_sms", staffSms);
            startActivityForResult(intent, Constants.Requests.CONTACT_LIST);
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The CallbackHandler is given SmsTemplate[].class to parse the body, and each of its three
     * outcomes hides the progress indicator. On either failure, templatesList keeps its value and
     * templateAction stays visible.
     */
    private void fetchTemplates() {
        User user = Util.getUser(getBaseContext());
        Call<ResponseBody> call = ServiceLoader.createService(AppService.class)
                .fetchTemplates("mobile",
                        user != null ? user.getToken() : null);
        showProgress(true);
        call.enqueue(new CallbackHandler<SmsTemplate[]>(this, true, SmsTemplate[].class) {
            @Override
            protected void failure(Throwable exception) {
                ComposeSmsActivity.this.showProgress(false);
            }

            @Override
            protected void failure(Response<ResponseBody> response) {
                ComposeSmsActivity.this.showProgress(false);
            }

            @Override
            protected void success(SmsTemplate[] response) {
                ComposeSmsActivity.this.showProgress(false);
                templatesList = response;
                if (templatesList.length == 0) {
                    templateAction.setVisibility(View.GONE);
                    hasTemplates = false;
                }
            }
        });
    }

    /**
     * Returns false when the recipient text or the message is empty, and marks each empty field
     * with the required-field error. When both are empty the message field gets focus, because it
     * is checked second.
     */
    private boolean validate() {
        boolean cancel = false;
        View focusView = null;

        // Reset errors.
        contactList.setError(null);
        smsContent.setError(null);

        String recipient = contactList.getText().toString();
        String content = smsContent.getText().toString();

        if (TextUtils.isEmpty(recipient)) {
            contactList.setError(getString(R.string.error_field_required));
            focusView = contactList;
            cancel = true;
        }

        if (TextUtils.isEmpty(content)) {
            smsContent.setError(getString(R.string.error_field_required));
            focusView = smsContent;
            cancel = true;
        }

        if (cancel) {
            // Focus the last field with an error.
            focusView.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        InputConnection conn = super.onCreateInputConnection(editorInfo);
        // Clears IME_FLAG_NO_ENTER_ACTION from the options the superclass filled in, so the
        // options no longer ask the input method to suppress its enter action.
        editorInfo.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        return conn;
    }

    /*
     * Read the Data from Contact Book Activity
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This compares the result code, not the request code. ContactBookCommunicationActivity
        // finishes with result code CONTACT_LIST when its OK action is tapped.
        if (resultCode == Constants.Requests.CONTACT_LIST) {
            // The returned holder replaces the previous selection as a whole.
            dataHolder = data.getParcelableExtra("contacts");
            if (dataHolder != null) {
                List<User> users = dataHolder.getUserList();
                List<ClassSection> classSections = dataHolder.getClassSections();
                List<Student> students = dataHolder.getStudents();
                // Names are joined with ", " in the order staff, class sections, students, and the
                // trailing separator is cut off. Example: staff [A] and class [B] build "A, B, ",
                // which becomes "A, B".
                StringBuilder stringBuilder = new StringBuilder();
                // Clears any earlier required-field error now that a selection has come back.
                contactList.setError(null);
                for (User user : users) {
                    stringBuilder.append(user.getName());
                    if (!stringBuilder.toString().equals(""))
                        stringBuilder.append(", ");
                }
                for (ClassSection classSection : classSections) {
                    stringBuilder.append(classSection.getName());
                    if (!stringBuilder.toString().equals(""))
                        stringBuilder.append(", ");
                }
                for (Student student : students) {
                    stringBuilder.append(student.getName());
                    if (!stringBuilder.toString().equals(""))
                        stringBuilder.append(", ");
                }
                // With nothing selected, the placeholder "Recipient" is shown in the hint colour:
                // the field is left empty and shows it as its hint, so validation refuses the send.
                if (stringBuilder.toString().length() == 0)
                    stringBuilder.append("Recipient");
                if (!stringBuilder.toString().equals("Recipient") && stringBuilder.length() > 0)
                    stringBuilder = new StringBuilder(stringBuilder.substring(0, stringBuilder.length() - 2));
                contactList.setText(users.isEmpty() && classSections.isEmpty() && students.isEmpty() ? "" : stringBuilder.toString());
                contactList.setTextColor(stringBuilder.toString().equals("Recipient") ? contactList.getHintTextColors().getDefaultColor() : Color.BLACK);
            }
        }
    }
}
