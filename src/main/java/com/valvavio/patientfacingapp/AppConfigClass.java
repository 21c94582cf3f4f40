/*
 * Gathers the address every network call is built on, the signed-in session that all screens
 * share, the keys of the app's preference file, and local JSON tables that map server menu items
 * and record categories to icons and screens. The session fields and base address are static and
 * so shared across the process, while the keys, tables and URLs are instance fields read through
 * an AppConfigClass object. Each URL field is computed from baseUrl when the object is created, so
 * a baseUrl changed afterwards reaches only objects created later. For example, a server menu item
 * with id 3 takes the ic_files icon and opens RecordsActivity.
 */
package com.valvavio.patientfacingapp;

/**
 * App-wide settings. Every backend URL is the one base URL plus the endpoint's name, with no query
 * part: callers append "?a=b" or "/id". The static fields hold the signed-in session; the rest are
 * the preference keys and the local tables that the server's menu and record categories are
 * matched against.
 */
public class AppConfigClass {
    /**
     * The backend's address (this machine; the system property patientapp.baseUrl may point it at
     * another port); each URL field below is built from it when the object is made.
     */
    public static String baseUrl = System.getProperty("patientapp.baseUrl", "http://127.0.0.1:8089/");

    // Signed-in session, shared by every screen. An empty token means a guest.
    public static String loginToken = "";
    /**
     * Static like the token, so every screen sees one value; it starts at 0 and, like any static
     * field, returns to that default when the process is recreated.
     */
    public static int patientId = 0;
    /**
     * The doctor id shared the same way; 0 is its value before any screen assigns one.
     */
    public static int doctorId = 0;
    /**
     * Starts empty; being a plain static field, it lasts only for the life of the process.
     */
    public static String chatId = "";

    /** Name of the SharedPreferences file. */
    public static String appSharedPref = "PatientAppPref";

    /** This app's interface id, sent as App-Origin and interface_id. */
    public String appOrigin = "1";
    /** Client token of the assistant (api.ai) agent. */
    public String aiClientId = "patient-assistant";

    // Preference keys
    public String docId = "DocId";
    /**
     * Each key is the name a value is stored under in the appSharedPref file; changing one of
     * these strings leaves values already saved on a device under the old name, where reads with
     * the new key no longer find them.
     */
    public String docName = "DocName";
    public String playerId = "PlayerId";
    public String signUpName = "SignUpName";
    public String signUpEmail = "SignUpEmail";
    public String signUpPhone = "SignUpPhone";
    /**
     * Named with a Str suffix because the class also has a signUpOTP field, the URL of that
     * endpoint, and two fields cannot share a name.
     */
    public String signUpOTPStr = "SignUpOTP";
    /**
     * Except for signUpOTPStr, each key is its field name with a capital first letter, so a search
     * for stored data should use the string, for example "IsDocList".
     */
    public String isDocList = "IsDocList";
    public String isSpecList = "IsSpecList";

    /**
     * Local side of the home menu, matched by id with the server's interface_menu.id. icon and
     * actionIcon are R.drawable names; activityName is a class of this package that a row opens.
     * "Library" (id 5) is a tab of MainActivity, not a row.
     */
    public String menuItemJSON = "{\"dashlist\":["
            + "{\"id\":1,\"name\":\"Appointments\",\"icon\":\"ic_menu_appointment\",\"actionButtonName\":\"Book\",\"actionIcon\":\"ic_add_circle\",\"activityName\":\"AppointmentActivity\"},"
            + "{\"id\":2,\"name\":\"Chats\",\"icon\":\"ic_chat\",\"actionButtonName\":\"Subscribe\",\"actionIcon\":\"ic_arrow_right\",\"activityName\":\"ChatListActivity\"},"
            + "{\"id\":3,\"name\":\"Records\",\"icon\":\"ic_files\",\"actionButtonName\":\"Add\",\"actionIcon\":\"ic_add\",\"activityName\":\"RecordsActivity\"},"
            + "{\"id\":4,\"name\":\"Medicine Orders\",\"icon\":\"ic_menu_medicine\",\"actionButtonName\":\"Order\",\"actionIcon\":\"ic_cart\",\"activityName\":\"MedicineOrderActivity\"},"
            + "{\"id\":5,\"name\":\"Library\",\"icon\":\"ic_text_note\",\"actionButtonName\":\"Add\",\"actionIcon\":\"ic_add\",\"activityName\":\"LibraryTabActivity\"},"
            + "{\"id\":6,\"name\":\"Action List\",\"icon\":\"ic_menu_action_list\",\"actionButtonName\":\"Add\",\"actionIcon\":\"ic_add\",\"activityName\":\"ActionListActivity\"},"
            + "{\"id\":7,\"name\":\"Lab Orders\",\"icon\":\"ic_menu_lab\",\"actionButtonName\":\"Order\",\"actionIcon\":\"ic_cart\",\"activityName\":\"PathologyOrderViewActivity\"},"
            + "{\"id\":8,\"name\":\"Health\",\"icon\":\"ic_menu_health\",\"actionButtonName\":\"Calculate\",\"actionIcon\":\"ic_calculate_cal\",\"activityName\":\"HealthMatrixActivity\"}"
            + "]}";

    /** R.drawable icon of each record category the app knows, by the server's category id. */
    public String recordCategoryJSON = "{\"recordcatlist\":["
            + "{\"categoryId\":\"2\",\"icon\":\"ic_record_immunization\"},"
            + "{\"categoryId\":\"4\",\"icon\":\"ic_record_procedure\"},"
            + "{\"categoryId\":\"5\",\"icon\":\"ic_record_investigation\"},"
            + "{\"categoryId\":\"14\",\"icon\":\"ic_record_problem\"},"
            + "{\"categoryId\":\"21\",\"icon\":\"ic_files\"},"
            + "{\"categoryId\":\"30\",\"icon\":\"ic_menu_action_list\"},"
            + "{\"categoryId\":\"48\",\"icon\":\"ic_bmi\"},"
            + "{\"categoryId\":\"49\",\"icon\":\"ic_bmr\"},"
            + "{\"categoryId\":\"50\",\"icon\":\"ic_record_claim\"},"
            + "{\"categoryId\":\"51\",\"icon\":\"ic_menu_health\"},"
            + "{\"categoryId\":\"52\",\"icon\":\"ic_bmi\"}"
            + "]}";

    // Backend URLs, one per endpoint
    public String addNewRecord = baseUrl + "addNewRecord";
    /**
     * Concatenation adds no separator, so baseUrl must end in "/"; without it the port and the
     * endpoint name would run together. Each field's text is exactly its own field name, and the
     * fields run in name order, so a new endpoint is one line at its sorted place.
     */
    public String addPathologyNewAddress = baseUrl + "addPathologyNewAddress";
    public String addProfile = baseUrl + "addProfile";
    public String addUserAddress = baseUrl + "addUserAddress";
    public String aiHelp = baseUrl + "aiHelp";
    public String aiQueryLink = baseUrl + "aiQueryLink";
    public String aiRouter = baseUrl + "aiRouter";
    public String applyCoupon = baseUrl + "applyCoupon";
    public String bookAppointment = baseUrl + "bookAppointment";
    public String bookClinicAppointment = baseUrl + "bookClinicAppointment";
    public String cancelAppointment = baseUrl + "cancelAppointment";
    public String cancelMedOrder = baseUrl + "cancelMedOrder";
    public String changeLanguagePreferrence = baseUrl + "changeLanguagePreferrence";
    public String changePassword = baseUrl + "changePassword";
    public String checkDoc = baseUrl + "checkDoc";
    public String checkHomeCollectionAvailability = baseUrl + "checkHomeCollectionAvailability";
    public String checkNewAppVersion = baseUrl + "checkNewAppVersion";
    public String deleteRecord = baseUrl + "deleteRecord";
    public String deleteRecordCategory = baseUrl + "deleteRecordCategory";
    public String enableShortcutPref = baseUrl + "enableShortcutPref";
    public String forgotPassOTP = baseUrl + "forgotPassOTP";
    public String forgotPassUpdate = baseUrl + "forgotPassUpdate";
    public String getActiveChats = baseUrl + "getActiveChats";
    public String getAllEncounterHistory = baseUrl + "getAllEncounterHistory";
    public String getAppointmentList = baseUrl + "getAppointmentList";
    public String getArticleContent = baseUrl + "getArticleContent";
    public String getArticleImage = baseUrl + "getArticleImage";
    public String getArticleLibrary = baseUrl + "getArticleLibrary";
    /**
     * A caller fetching attachment 42 in path form sends getAttachment + "/42", giving the base
     * followed by "getAttachment/42".
     */
    public String getAttachment = baseUrl + "getAttachment";
    public String getChatData = baseUrl + "getChatData";
    public String getCities = baseUrl + "getCities";
    public String getClientId = baseUrl + "getClientId";
    public String getConsultantData = baseUrl + "getConsultantData";
    public String getDocDetail = baseUrl + "getDocDetail";
    public String getDocList = baseUrl + "getDocList";
    public String getEncounterData = baseUrl + "getEncounterData";
    public String getEncounterDocList = baseUrl + "getEncounterDocList";
    public String getEncounterList = baseUrl + "getEncounterList";
    public String getEvaluationData = baseUrl + "getEvaluationData";
    public String getFreeSlots = baseUrl + "getFreeSlots";
    public String getHealthMetricDetails = baseUrl + "getHealthMetricDetails";
    public String getIdCardDetails = baseUrl + "getIdCardDetails";
    public String getInterfaceData = baseUrl + "getInterfaceData";
    public String getMedOrderDetail = baseUrl + "getMedOrderDetail";
    public String getMedOrderList = baseUrl + "getMedOrderList";
    public String getMenuData = baseUrl + "getMenuData";
    public String getObservationData = baseUrl + "getObservationData";
    public String getPastChats = baseUrl + "getPastChats";
    public String getPastReminders = baseUrl + "getPastReminders";
    public String getPathoOrderDetails = baseUrl + "getPathoOrderDetails";
    public String getPathologyClientCenters = baseUrl + "getPathologyClientCenters";
    public String getPathologyLabTests = baseUrl + "getPathologyLabTests";
    public String getPathologyOrderView = baseUrl + "getPathologyOrderView";
    public String getPathologyOrderViewCancel = baseUrl + "getPathologyOrderViewCancel";
    public String getPathologyTaxData = baseUrl + "getPathologyTaxData";
    public String getPatientDetail = baseUrl + "getPatientDetail";
    public String getPatientSampleAddress = baseUrl + "getPatientSampleAddress";
    public String getPinCode = baseUrl + "getPinCode";
    public String getPolicy = baseUrl + "getPolicy";
    public String getRecordCategoryTypes = baseUrl + "getRecordCategoryTypes";
    public String getRecordFormStructure = baseUrl + "getRecordFormStructure";
    public String getRecordOverview = baseUrl + "getRecordOverview";
    public String getReminderSummary = baseUrl + "getReminderSummary";
    public String getRequestTimeout = baseUrl + "getRequestTimeout";
    public String getRules = baseUrl + "getRules";
    public String getSavedAddress = baseUrl + "getSavedAddress";
    public String getSharedDocRecordList = baseUrl + "getSharedDocRecordList";
    public String getSharedRecordOverview = baseUrl + "getSharedRecordOverview";
    public String getShortcutPref = baseUrl + "getShortcutPref";
    public String getSingleRecordData = baseUrl + "getSingleRecordData";
    public String getSwitchProfileList = baseUrl + "getSwitchProfileList";
    public String getTreatmentData = baseUrl + "getTreatmentData";
    public String getUpcomingReminders = baseUrl + "getUpcomingReminders";
    public String getVideoSession = baseUrl + "getVideoSession";
    public String getYouTubeInfo = baseUrl + "getYouTubeInfo";
    public String imageSlider = baseUrl + "imageSlider";
    public String insertNotiPlayerId = baseUrl + "insertNotiPlayerId";
    public String instantVDocResponse = baseUrl + "instantVDocResponse";
    public String instantVKookooValue = baseUrl + "instantVKookooValue";
    public String instantVSendKookoValue = baseUrl + "instantVSendKookoValue";
    public String instantVideoCheckDocAvailability = baseUrl + "instantVideoCheckDocAvailability";
    public String interfaceCategory = baseUrl + "interfaceCategory";
    /**
     * The only field ending in Url, but it is built like the rest; the trailing "Url" is part of
     * the endpoint name sent to the server.
     */
    public String loginUrl = baseUrl + "loginUrl";
    public String logout = baseUrl + "logout";
    public String paymentCancel = baseUrl + "paymentCancel";
    public String paymentFailure = baseUrl + "paymentFailure";
    public String paymentSuccess = baseUrl + "paymentSuccess";
    public String pinCodeBaseCity = baseUrl + "pinCodeBaseCity";
    public String placeMedOrder = baseUrl + "placeMedOrder";
    public String placePathologyOrder = baseUrl + "placePathologyOrder";
    public String rescheduleAppointment = baseUrl + "rescheduleAppointment";
    public String saveChatRecords = baseUrl + "saveChatRecords";
    public String sendChatMsg = baseUrl + "sendChatMsg";
    public String sendErrorEmail = baseUrl + "sendErrorEmail";
    public String setShortcutPref = baseUrl + "setShortcutPref";
    public String shareChatRecords = baseUrl + "shareChatRecords";
    public String shareRecord = baseUrl + "shareRecord";
    public String shareRecordCategory = baseUrl + "shareRecordCategory";
    public String signUp = baseUrl + "signUp";
    public String signUpCheckUser = baseUrl + "signUpCheckUser";
    public String signUpOTP = baseUrl + "signUpOTP";
    public String switchProfile = baseUrl + "switchProfile";
    public String updateDefaultAddress = baseUrl + "updateDefaultAddress";
    public String updatePatientDetails = baseUrl + "updatePatientDetails";
    public String updatePatientDetials = baseUrl + "updatePatientDetials";
    public String updateReminder = baseUrl + "updateReminder";
    public String uploadRecordImage = baseUrl + "uploadRecordImage";
}
