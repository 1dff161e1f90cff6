/*
 * Gathers the app's shared constant values in one interface with no state and no methods. It holds
 * string keys for cached data and stored values, integer request codes, notification type and menu
 * label strings, integer menu identifiers, date patterns and tracker keys. Related values sit in
 * nested interfaces, so callers qualify them, for example Constants.Cache.TOKEN or
 * Constants.NotificationType.Fee.FEE_DUE.
 */
package com.renrira.ssms.util;

/**
 * Fields in an interface are implicitly public, static and final, and each one here is set from a
 * literal, so it is a compile-time constant. javac copies its value into every class that reads
 * it, so a changed value reaches only the classes that are recompiled.
 */
public interface Constants {
    String DEFAULT_PLATFORM = "mobile";
    int PK_NULL = -4;
    int THUMBNAIL_SIZE = 100;
    String BADGE_COUNT = "renrira_notification_badge_id";

    /**
     * These double-underscore keys, like Cache.TOKEN, are ordinary strings. A lookup must use the
     * exact spelling, because string keys compare case- and character-sensitively.
     */
    String URL = "__base_url__";
    String PLATFORM = "__platform__";
    String USER_PK_BY_NOT = "user_pk_by_notification";
    String FEE_DUE_MONTH = "fee_due_month";
    String NOTIFICATION_USER_PK = "notification_user_pk";
    String CURRENT_SESSION_NAME = "current_session_name";

    /**
     * Each cache key from here to INSTITUTE_SETTINGS has its own string value, so no two datasets
     * map to the same entry in a store keyed by these strings.
     */
    String ALBUM_IMAGES = "album_images";

    String CIRCULAR_CACHE = "circular_cache";
    String SMS_CACHE = "sms_cache";
    String LEDGER_FEE_CACHE = "session_wise_ledger_fee_cache";
    String ACHIEVEMENT_DATA = "achievement_data";
    String NEWS_DATA = "news_data";
    String GALLERY_DATA = "gallery_data";
    String FEE_TYPE = "fee_type";
    String LETTER_CACHE = "letter_cache";
    String MEDIA_DATA = "media_data";
    String DOWNLOAD_DATA = "download_data";
    String TIME_TABLE = "time_table_data";
    String VEHICLE_LIST_DATA = "vehicle_list_data";
    String FEE_RECEIPT_CACHE = "fee_receipt_cache";
    String FEE_OVERVIEW_CACHE = "fee_overview_cache";
    String FEE_STRUCTURE_CACHE = "fee_structure_cache";
    String STUDENT_360_VIEW = "student_360_view";
    String INSTITUTE_SETTINGS = "inst_settings";

    /**
     * The tab flags are consecutive ints starting at 0, so code that compares them or steps
     * through them depends on that order.
     */
    int FLAG_LEAVES_TAB = 0;
    int FLAG_HISTORY_TAB = 1;
    int FLAG_LEAVES_HISTORY_TAB = 2;

    /**
     * These are plain string keys, such as names for values passed between components. Sender and
     * receiver must use the same constant for a value to be found.
     */
    String SECTION_PK = "section_pk";
    String TERM_PK = "term_pk";
    String SUBJECT_NAME = "subject_name";
    String ASSESSMENT_PK = "assessment_pk";
    String SUBJECT_PK =  "subject_pk";

    /**
     * This code sits outside Requests but shares its int space. It must not equal any code in
     * Requests wherever both are checked by the same result handler.
     */
    int EXAM_RESULT_REQUEST_CODE = 5675;

    /**
     * Every code in this interface is distinct, which a handler that switches on them depends on.
     * Android's activity-result and permission APIs accept only codes that fit in the lower 16
     * bits, and all the values here do. A new code must avoid the existing values, including the
     * out-of-sequence 102 at the end and 291.
     */
    interface Requests {
        int READ_PHONE_STATE_WRITE_EXTERNAL_STORAGE = 100;
        int LOCATION_PERMISSION_REQUEST_CODE = 101;
        int CONTACT_LIST = 201;
        int SEARCH_STUDENT = 202;
        int EDIT_ADDRESS = 203;
        int STUDENT_PROFILE = 204;
        int ADD_NEW_THOUGHT = 205;
        int EDIT_THOUGHT = 206;
        int EDIT_IMAGE = 207;
        int COMPOSE_SMS = 208;
        int PIC_CROP = 209;
        int ADD_GALLERY_IMAGES = 210;
        int ADD_NEW_CIRCULAR = 211;
        int CLASSES_LIST = 212;
        int EDIT_CIRCULAR = 213;
        int ADD_NEW_EVENT = 214;
        int DEPARTMENTS_LIST = 215;
        int EVENT_DETAIL = 216;
        int SUBMIT_ATTENDANCE = 217;
        int FEE_DUE_FILTERS = 218;
        int ACCOUNTS = 219;
        int SELECT_ACCOUNT = 220;
        int SECTION_LIST = 221;
        int STUDENT_LIST = 222;
        int DEPARTMENT_CATEGORIES_LIST = 223;
        int ATTACHMENTS = 224;
        int REQUEST_PERMISSIONS = 291;
        int ATOM_PAYMENT_GATEWAY_RESPONSE = 102;
    }

    /**
     * These keys name cached or stored entries. They are distinct within this interface, and their
     * value styles differ (snake_case, upper case, CamelCase), so each must be used exactly as
     * written.
     */
    interface Cache {
        String SELECTED_USER_PK = "selected_user_list";
        String EXAM_RESULT = "exam_result";
        String TERM_RESULT = "term_result";
        String STUDENTS = "students";
        /**
         * The value here, like SELECTED_STUDENT_USER_PK, is in upper case to match the constant
         * name, unlike the lowercase keys around it. Keep the case unchanged, or existing stored
         * entries will no longer match.
         */
        String FCM_TOKEN = "FCM_TOKEN";
        String SELECTED_STUDENT_USER_PK = "SELECTED_STUDENT_USER_PK";
        String STUDENT_PERFORMANCE = "student_performance";
        /**
         * HOMEWORK and ATTENDANCE have the same strings as NotificationType.HOMEWORK and
         * NotificationType.ATTENDANCE. Because they live in different interfaces, callers always
         * reach them through the qualifying interface name.
         */
        String HOMEWORK = "Homework";
        String ATTENDANCE = "Attendance";
        String DASHBOARD = "dashboard_data";
        String TOKEN = "__token__";
        String USER_LIST = "user_list";
        String EVENT_CALENDAR = "EventCalendar";
    }

    interface Notification {
        String SENDER_ID = "YOUR_SENDER_ID";
    }

    /**
     * Contact.Mobile holds the same string as DEFAULT_PLATFORM, but the two are separate
     * constants, so changing one leaves the other as it is.
     */
    interface Contact {
        String Mobile = "mobile";
        String Name = "name";
    }

    /**
     * The values are snake_case identifiers, used as names for fee figures rather than as display
     * text.
     */
    interface FeeType {
        String TOTAL_FEE = "total_fee";
        String FEE_STRUCTURE = "total_fee";
        String FEE_PAID = "paid_fee";
        String FEE_DUE = "next_installment";
        String BALANCE_FEE = "balance_fee";
        String DISCOUNT = "discount";
        String OPENING_BALANCE_FEE = "opening_balance_fee";
        String TOTAL_STUDENT_FEE = "total_student_fee";
    }

    /**
     * The values mix CamelCase, words with spaces and one upper snake value (STAFF_LEAVE).
     * String.equals and switch on strings compare exactly, so an incoming type matches only when
     * case, spaces and spelling are identical.
     */
    interface NotificationType {
        String ASSESSMENT_RESULT = "AssessmentResult";
        String NEW_LETTER_RECEIVED = "NewLetterReceived";
        String LIBRARY_BOOKS_HISTORY = "Library Books History";
        String LIBRARY_BOOK_ISSUE = "Library Book Issue";
        String PARENT_ANNIVERSARY_WISH = "Parent Anniversary wish";
        String REPORT_CARD = "ReportCard";
        String NEW_EVENT = "NewEvent";
        String ATTENDANCE = "Attendance";
        String FEE_REMINDER = "Fee Reminder";
        String FEE = "Fee";
        String Birthdaywish = "Birthday wish";
        String MOTHER_BIRTHDAY_WISH = "Mother Birthday wish";
        String FATHER_BIRTHDAY_WISH = "Father Birthday wish";
        String STAFF_LEAVES = "STAFF_LEAVE";
        String COMPETITION_TEST = "CompetitionTest";
        String DOWNLOADS = "Downloads";
        String ALL_DOWNLOADS = "All Downloads";
        String TEACHERBIRTHDAYWISH = "Teacher Birthday Wish";
        String HOMEWORK = "Homework";
        String CLASSWORK = "Classwork";
        String CIRCULAR = "Circular";
        String NEW_GALLERY = "NewGallery";
        String MEDIA_GALLERY = "NewMediaGallery";
        String SMS = "SMS";
        String THOUGHT = "Thought";
        String NEWS = "News";
        String VIDEO_GALLERY = "NewVideoGallery";
        String ACHIEVEMENTS = "Achievements";
        String LEAVE_REQUEST = "LeaveRequest";
        String SMS_INBOX = "SMSInbox";
        String WEEKLY_TEST_RESULT = "WeeklyTestResult";
        String EXAM_RESULT = "ExamResult";
        String NEW_GATE_PASS = "NewGatePass";
        String COMMUNICATION = "Communication";
        String LETTER_DIARY = "Letter Diary";
        String WEEKLY_TESTS = "WeeklyTests";
        String WEEKLY_UPCOMING_TEST = "WeeklyUpcomingTest";
        String CLASSSYLLABUS = "ClassSyllabus";

        /**
         * The second group of types, down to ROUTE_ATTENDANCE, follows the same exact-match rule.
         * A new type needs a value that no other field in this interface already uses, or two
         * handlers would claim the same string.
         */
        String TODAY_STAFF_BIRTHDAY = "TodayStaffBirthday";
        String TODAY_STUDENT_BIRTHDAY = "TodayStudentBirthday";
        String TODAY_HOMEWORK_NOT_UPLOADED = "TodayHomeworkNotUploaded";
        String TODAY_ATTENDANCE_NOT_UPLOADED = "TodayAttendanceNotUploaded";
        String SEND_STUCKOFF_NOTIFICATION = "SendStuckOffNotification";
        String ROUTE_ATTENDANCE = "RouteAttendance";

        String STAFF_ATTENDANCE_UPDATE = "StaffAttendanceUpdate";
        String TIMETABLE = "Timetable";
        String STAFF_LEAVE_UPDATE = "StaffLeaveUpdate";
        String STUDENT_LEAVE_REQUEST = "StudentLeaveRequest";
        String STUDENTDMC = "Student Dmc";


        /**
         * The nested interfaces are reached as NotificationType.StaffLeave and
         * NotificationType.Fee. NotificationType.Fee (a type) and NotificationType.FEE (a String
         * field) can coexist because Java keeps type names and field names apart.
         */
        interface StaffLeave {
            String STAFF_LEAVE_CANCELLED = "StaffLeaveRequestCancelled";
            String STAFF_LEAVE_REQUEST = "StaffLeaveRequest";
        }

        interface Fee {
            String FEE_COLLECTED = "FeeCollected";
            String FEE_DUE = "FeeDue";
        }

    }

    /**
     * These are display labels with spaces and an apostrophe. Several equal values in
     * NotificationType ("Homework", "Downloads", "All Downloads"), so a string from one set
     * compares equal to the matching string in the other.
     */
    interface StudentMenu {
        String WEEKLY_TEST_MENU = "Weekly Tests";
        String DOWNLOADS_MENU = "Downloads";
        String ALL_DOWNLOADS_MENU = "All Downloads";
        String BUS_LOCATION_MENU = "Bus Location";
        String HOMEWORK_MENU = "Homework";
        String CHANGE_PWD_MENU = "Change Password";
        String ACHIEVEMENTS_MENU = "Achievements";
        String SYLLABUS_MENU = "Syllabus";
        String CLASSWORK_MENU = "Classwork";
        String CIRCULAR_MENU = "Circulars";
        String CIRCULAR_DETAIL_MENU = "Circular";
        String ATTENDANCE_MENU = "Attendance";
        String MEDIA_GALLERY_MENU = "Media Gallery";
        String COMMUNICATION_MENU = "Communication";
        String NOTICE_BOARD_MENU = "Notice Board";
        String TRANSPORT_MENU = "Transport";
        String TODAYS_THOUGHT_MENU = "Today's Thoughts";
        String LIBRARY_MENU = "Library";
        String MY_CLASSMATES_MENU = "Classmates";
        String VIDEO_GALLERY_MENU = "Video Gallery";
        String VIDEO_GALLERY_CATEGORY_MENU = "Video Gallery Category";
        String EVENT_CALENDAR_MENU = "Event Calendar";
        String HELP_DESK_MENU = "Help Desk";
        String PROFILE_MENU = "Profile";
        String GALLERY_CATEGORY_MENU = "Gallery Category";
        String GALLERY_MENU = "Gallery";
        String NEWS_MENU = "News";
        String ADMISSION_ENQUIRY = "Admission Enquiry";
        String BUS_TRACKING_MENU = "Bus Tracking";
        String WEBSITE_MENU = "Website";
        String FEES_MENU = "Fees";
        String EXAMINATION_MENU = "Exam Result";
        String TIME_TABLE_MENU = "Time Table";
        String FACEBOOK_MENU = "Facebook";
        String YOUTUBE_MENU = "YouTube";
        String INSTAGRAM_MENU = "Instagram";
        String ENQUIRY_MENU = "Enquiry";
        String WEB_LINK = "WebLink";
        String LEAVES_MENU = "Leaves";
        String PAY_FEE_ONLINE_MENU = "Pay Fee Online";
        String LEDGER_FEE_MENU = "Ledger";
        String REPORT_CARD_MENU = "Report Card";
        String MY_LIBRARY_BOOKS_MENU = "Library";
        String GATE_PASS_MENU = "Gate Pass";
        String COMPETITION_TEST_MENU = "Competition Test";
        String COMPETITION_SCORE_CARD_MENU = "Score Card";
        String STUDENT_ATTENDANCE_MENU = "Student Attendance";
        String SMS_INBOX_MENU = "SMS Inbox";
        String STAFF_ON_LEAVE_MENU = "Staff On Leave";
        String STUDENT_PERFORMANCE_MENU = "Student Performance";
        String ONLINE_FEE_PAY_MENU = "Online Fee Pay";
        String PAY_FEE_CHALLAN_MENU = "Fee Challan";
    }

    /**
     * Each identifier here has a unique int value. Most fall into blocks of ten by area, while
     * MANAGE_USER and ADD_USER are negative and fall outside those blocks. A new entry must not
     * reuse any existing value, or a switch on these ids would no longer compile.
     */
    interface MenuIdentifier {

        int STUDENT_LIST = 11;
        int MANAGE_USER = -2;
        int ADD_USER = -3;

        int DASHBOARD = 1;
        int MY_PROFILE = 2;
        int MY_ATTENDANCE = 3;
        int MY_LEAVE_REQUESTS = 4;
        int THOUGHTS_OF_THE_DAY = 5;
        int COMMUNICATION = 6;
        int MY_TIME_TABLE = 7;
        int STUDENT_ATTENDANCE = 12;
        int STUDENT_LEAVES = 14;
        int STUDENT_BIRTHDAYS = 15;
        int CLASS_TIME_TABLE = 16;
        int STUDENT_SUMMARY = 17;

        int STAFF_LIST = 21;
        int STAFF_ATTENDANCE_MENU = 22;
        int STAFF_DAILY_ATTENDANCE = 23;
        int STAFF_ON_LEAVE = 24;
        int STAFF_BIRTHDAY = 25;
        int STAFF_LEAVE_REQUESTS = 26;
        int STAFF_TIME_TABLE = 27;
        int HOMEWORK = 31;
        int CLASSWORK = 32;
        int CLASS_TEST = 33;
        int DOWNLOADS = 34;
        int SYLLABUS = 35;
        int WEEKLY_TESTS = 36;
        /**
         * CLASS_ATTENDANCE belongs with the 11–17 block even though it is declared after 36. Keep
         * it in mind when choosing free numbers in that range.
         */
        int CLASS_ATTENDANCE = 13;

        int FEE = 41;
        int SCHOOL_FEE = 42;
        int STUDENT_FEE = 43;
        int FEE_COLLECTION = 44;
        int FEE_DUE = 45;
        int FEE_CONCESSION = 46;
        int FEE_DISCOUNT = 47;
        int ACTIVE_FEE_SUMMARY = 48;
        int CLASS_FEE_SUMMARY = 49;

        int ACHIEVEMENTS = 57;
        int NEWS = 56;
        int MEDIA_GALLERY = 55;
        int VIDEO_GALLERY = 54;
        int GALLERY = 53;
        int SCHOOL_COMMUNICATION = 52;
        int THOUGHTS = 51;
        int SMS = 58;
        int CIRCULAR = 59;
        int EVENT_CALENDAR = 60;
        int BUS_TRACKING = 61;

        int WEBSITE = 73;
        int FACEBOOK = 72;
        int RATE_US = 74;
        int CHANGE_PASSWORD = 75;
        int ABOUT = 76;
        int ABOUT_US = 71;
        int LOGOUT = 77;

        /**
         * The identifiers from 101 to 115 are declared out of order but are all distinct.
         */
        int ACCOUNT_LEDGER = 109;
        int BANK_BOOK = 106;
        int CASH_BOOK = 105;
        int INCOME_BOOK = 103;
        int EXPENSE_BOOK = 104;
        int DAY_BOOK = 107;
        int PAYMENT_REGISTER = 102;
        int RECEIPT_REGISTER = 101;
        int SMS_INBOX = 110;
        int DAY_SUMMARY = 108;
        int TRIAL_BALANCE = 113;
        int ALL_DOWNLOADS = 114;
        int LETTER_DIARY = 111;
        int DISPATCH_REGISTER = 112;
        int EXAM_RESULT = 115;
        /**
         * LEAD_LIST has the same value as Requests.CONTACT_LIST (201). Ints from different groups
         * can be equal, so ids from both groups should not be mixed in one comparison.
         */
        int LEAD_LIST = 201;
    }

    /**
     * These are SimpleDateFormat-style patterns. MM is the month as a two-digit number, MMM is the
     * short month name in the formatter's locale, and d is the day without padding while dd pads
     * it to two digits.
     */
    interface DateFormat {
        String SERVER_DEFAULT = "yyyy-MM-dd";
        String LOCAL_DEFAULT = "dd MM yyyy";
        /**
         * hh is the 12-hour clock and needs the a (AM/PM) marker to be unambiguous. The server
         * patterns below use HH, the 24-hour clock, so they need no marker.
         */
        String TRACKER_LOCAL_FORMAT = "d MMM yyyy, hh:mm a";
        String TRACKER_SMARTTRACK_SERVER = "yyyy-MM-dd'T'HH:mm:ss";
        /**
         * The quoted 'Z' is a literal character, so parsing with this pattern does not read a
         * time-zone offset. The time is taken in the formatter's own time zone unless one is set
         * on it.
         */
        String TRACKER_ONEQLICK_SERVER = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
        /**
         * Here Z is not quoted, so it parses and prints an RFC 822 offset such as +0530 after the
         * milliseconds.
         */
        String TRACKER_MILLITRACK_SERVER = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
        String TRACKER_ONEQLICK_LOCAL = "d MMM yyyy 'at' hh:mm a";
        String LOCAL_DEFAULT_2 = "d MMM yyyy";
    }

    /**
     * Each value is a distinct string key that selects a vehicle-tracking integration. A new entry
     * needs a value no other field here uses.
     */
    interface Tracker {
        String ADVANCE_VTS_TRACKER = "advance_vts_tracker";
        String ROAD_POINT_TRACKER = "roadpoint_tracker";
        String ONE_QLIK = "one_qlik";
        String LETS_TRACK ="lets_track";
        String VEHICLE_GPS_TRACKER = "vehicle_gps_tracker";
        String FLEET_HUNT_GPS_TRACKER = "fleet_hunt_gps_tracker";
        String APEX_TRACKER = "apex_gps_tracker";
        String GOLDEN_GPS_TRACKER = "golden_gps_tracker";
        String V_CONNECT_TRACKER = "v_connect_tracker";
        String ARYAN_VEHICLE_TRACKING = "aryan_tracker";
        String DIG_MY_POSITION_TRACKING = "dmp_tracker";
        String EYELINE_TRACKER = "eyeline_tracker";
        String SMARTTRACK_TRACKER = "smarttrack_tracker";
        String SPEED_TRACK_INDIA = "speed_track_india";
        String MILLITRACK_TRACKER = "millitrack_tracker";
        String SECURE_TECH_GPS_TRACKER = "secure_tech_gps_tracker";
        String GLOBE_TRACKER = "globe_tracker";

    }


}
