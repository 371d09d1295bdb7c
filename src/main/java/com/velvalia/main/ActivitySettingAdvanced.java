/*
 * Holds the state of an Android Activity screen for a P2P device's advanced settings. The class
 * implements IAVListener, IRecvIOCtrlListener, TimerRefresh.IUpdate and
 * SettingAdvancedHelper.OnSettingAdvancedHelperListener, so one instance can be registered as the
 * callback target for device AV events, IO-control responses, timer ticks and helper results.
 * Device settings are held as SDK objects, such as the lighting, melody, motion, timestamp, Wi-Fi,
 * email and push fields, next to the spinners, check boxes, text views and buttons of the screen.
 * Click, touch, check and selection listeners are stored in fields. Two static fields carry state
 * that outlives any single instance.
 */
package com.velvalia.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorsatec.sdk.activity.helper.SettingAdvancedHelper;
import com.lorsatec.sdk.cloud.web.JswOmgWebController;
import com.lorsatec.sdk.general.TimerRefresh;
import com.lorsatec.sdk.p2p.device.IAVListener;
import com.lorsatec.sdk.p2p.device.IRecvIOCtrlListener;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.EX_IOCTRL_APNS_SERVER_PUSH;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLEmailSetting;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLFormatExtStorageResp;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLGetMotionDetectResp;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLMotionMask;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLTimestamp;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLWifiExternSetting;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRL_LIGHTING;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRL_MelodySetting;
import com.lorsatec.sdk.p2p.device.extend.Ex_SWifiAp;
import com.lorsatec.sdk.p2p.device.extend.FWVersion;
import com.tw.switchbutton_1.SwitchButton;
import java.util.ArrayList;

public class ActivitySettingAdvanced extends Activity implements IAVListener,
        IRecvIOCtrlListener, TimerRefresh.IUpdate,
        SettingAdvancedHelper.OnSettingAdvancedHelperListener {
    /**
     * Static, so one list is shared by every instance of this Activity and lives as long as the
     * class is loaded. Entries added while one screen is open are still there when the next
     * instance is created.
     */
    private static ArrayList<Ex_SWifiAp> wifiApList = new ArrayList<>();
    /**
     * Public and static, so any class can read or set this flag. It starts false once per process,
     * not once per screen, and a value set by one instance is seen by the next.
     */
    public static boolean settingsChanged = false;
    private Spinner notificationLanguageSpinner;
    private Ex_IOCTRL_LIGHTING lightingSetting;
    private Spinner melodyTrackSpinner;
    private JswOmgWebController webController;
    private Spinner melodyVolumeSpinner;
    private Ex_IOCTRLMotionMask motionMask;
    private CountdownDialog countdownDialog;
    private Spinner sirenVolumeSpinner;
    private Ex_IOCTRLTimestamp timestampSetting;
    private int selectedIndex;
    private Spinner sirenDurationSpinner;
    private Spinner doorbellSpeakerVolumeSpinner;
    private Ex_IOCTRLGetMotionDetectResp motionDetectResp;
    private Spinner lockModeSpinner;
    private Ex_IOCTRL_MelodySetting melodySetting;
    private Spinner unlockDuration1Spinner;
    private Spinner unlockDuration2Spinner;
    private Spinner lightingAutoModeSpinner;
    private Spinner lightingSensitivitySpinner;
    private Spinner lightingDurationSpinner;
    private TextView cameraTitleText;
    private TextView deviceTypeText;
    private TextView deviceModelText;
    private TextView deviceSerialText;
    private TextView deviceUidText;
    private String[] timeZoneNames;
    private TextView mcuVersionText;
    private TextView wifiSsidText;
    private TextView wifiStatusText;
    private TextView cloudStatusText;
    private CheckBox daylightSavingCheckBox;
    /**
     * Public and with no initializer, so it stays null until some code assigns it. Callers must
     * check for null before reading its length.
     */
    public byte[] fileBytes;
    private CheckBox autoDeleteCheckBox;
    private CheckBox emailAlertCheckBox;
    private CheckBox outdoorDoorbellCheckBox;
    private CheckBox indoorDoorbellCheckBox;
    private CheckBox doorSensorAlertCheckBox;
    private LinearLayout formatSdCardLayout;
    private Button backButton;
    private LinearLayout autoLoginLayout;
    private FirmwareProgressTask firmwareTask;
    private Button saveButton;
    private LinearLayout firmwareUpgradeLayout;
    private Button adminPasswordButton;
    private LinearLayout sunScheduleLayout;
    private Button updateFirmwareButton;
    private LinearLayout lightingScheduleLayout;
    private Button formatSdCardButton;
    private LinearLayout doorbellLayout;
    public String deviceNameInput;
    private Button signOutButton;
    private LinearLayout melodyLayout;
    private RelativeLayout mcuVersionLayout;
    public String cameraUid;
    private Button autoLoginCancelButton;
    private TextView cloudAccountText;
    private EditText cameraNameEditText;
    private Button lightingScheduleModifyButton;
    private TextView deviceLocationTitleText;
    private Button wifiSettingButton;
    private TextView deviceLocationText;
    private Button emailSettingButton;
    private TextView deviceLocaleSunriseTitleText;
    private Button timeZoneButton;
    private TextView deviceLocaleSunsetTitleText;
    private Button melodySettingButton;
    private TextView deviceLocaleSunriseText;
    private Button motionMaskButton;
    private TextView deviceLocaleSunsetText;
    private Button sunScheduleButton;
    private TextView motionDetectionDayText;
    private Button cloudSettingButton;
    private TextView motionDetectionNightText;
    private Button deviceInfoButton;
    private TextView lightingOnText;
    private Spinner videoQualitySpinner;
    private TextView lightingOffText;
    private Spinner videoFlipSpinner;
    private SeekBar motionDetectionDaySeekBar;
    private Spinner environmentModeSpinner;
    private SeekBar motionDetectionNightSeekBar;
    private Spinner videoBrightnessSpinner;
    private Spinner timeZoneSpinner;
    private Ex_IOCTRLWifiExternSetting wifiExternSetting;
    private Spinner motionDetectionModeSpinner;
    private Ex_IOCTRLEmailSetting emailSetting;
    private Spinner detectModeSpinner;
    private LinearLayout motionMaskLayout;
    private EX_IOCTRL_APNS_SERVER_PUSH apnsServerPush;
    private Spinner cloudReserveSpinner;
    /**
     * Starts false for every new instance; Java gives no other initial value to a fresh Activity
     * object.
     */
    private boolean busy = false;
    private String devicePassword = "";
    private String adminPassword = "";
    private boolean settingsLoaded = false;
    /**
     * Starts at -1, a value no list or array index can take. Using it as an index before a real
     * index is assigned throws an out-of-bounds exception.
     */
    private int cameraIndex = -1;
    /**
     * Package-private and null at first. Any method call on it before assignment throws
     * NullPointerException, so its uses must come after it is set.
     */
    P2PDev device = null;
    /**
     * Created eagerly, so this field is never null, even before any format response is handled.
     */
    Ex_IOCTRLFormatExtStorageResp formatResult = new Ex_IOCTRLFormatExtStorageResp();
    /**
     * As a byte, -1 has every bit set (0xFF when read unsigned). That makes it distinct from 0 and
     * from every positive byte value.
     */
    byte lockState = -1;
    PollingThread pollingThread = null;
    /**
     * Plain per-instance ints that start at 3 and 2. They get those starting values again only
     * when a new instance is constructed.
     */
    int firstTimeoutCount = 3;
    int secondTimeoutCount = 2;
    /**
     * Both flags start false on each new instance and are independent of each other.
     */
    boolean lockModeReceived = false;
    boolean unlockDelayReceived = false;
    /**
     * Both start at 0, the Java default for int, so they hold 0 until assigned.
     */
    int dayMotionValue = 0;
    int nightMotionValue = 0;
    /**
     * The first adapter holds CharSequence items and the others hold String items. All four are
     * null until created, so setting one on a spinner must wait until it is built.
     */
    ArrayAdapter<CharSequence> videoQualityAdapter = null;
    ArrayAdapter<String> timeZoneAdapter = null;
    ArrayAdapter<String> melodyAdapter = null;
    ArrayAdapter<String> languageAdapter = null;
    public String firmwarePath;
    public int bindingId;
    private int jumpIndex;
    FWVersion deviceFwVersion;
    /**
     * Both fields are final and have no initializer. Every constructor must therefore assign each
     * one exactly once, or the class does not compile, and neither can be replaced later.
     */
    private final FWVersion currentFirmwareVersion;
    private final FWVersion minimumFirmwareVersion;
    private ProgressDialog progressDialog;
    FirmwareWaitDialog firmwareWaitDialog;
    public String cloudUid;
    public String deviceVersion;
    public String bindingCode;
    public Button confirmButton;
    public CountdownDialog waitDialog;
    public int userIndex;
    /**
     * These time fields and the lighting values below default to 0 until assigned, so an unset
     * schedule reads as 0 hours and 0 minutes.
     */
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;
    private int lightingOnValue;
    private int lightingOffValue;
    /**
     * Public and uninitialized, so it is false for a new instance until code sets it.
     */
    public boolean isRunning;
    public SwitchButton hardwareDecodeSwitch;
    MoreMenuDialog moreMenuDialog;
    private SettingAdvancedHelper settingHelper;
    /**
     * Like the other listener fields, this one is null until it is assigned. Passing it to a view
     * before then registers no listener.
     */
    private View.OnClickListener jumpClickListener;
    private View.OnClickListener outdoorBellUnlockClickListener;
    private View.OnClickListener autoLoginCancelClickListener;
    private View.OnClickListener signOutClickListener;
    /**
     * These four listeners are package-private, unlike the private click listeners around them, so
     * other classes in com.velvalia.main can reach them.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener;
    View.OnTouchListener outdoorBellTouchListener;
    View.OnTouchListener spinnerTouchListener;
    AdapterView.OnItemSelectedListener spinnerItemSelectedListener;
    private View.OnClickListener saveClickListener;
    private View.OnClickListener backClickListener;
    private View.OnClickListener updateFirmwareClickListener;
    private View.OnClickListener formatSdCardClickListener;
    private View.OnClickListener adminPasswordClickListener;
    private View.OnClickListener wifiSettingClickListener;
    private View.OnClickListener emailSettingClickListener;
    private View.OnClickListener timeZoneClickListener;
    private View.OnClickListener melodySettingClickListener;
    private View.OnClickListener motionMaskClickListener;
    private View.OnClickListener sunScheduleClickListener;
    private View.OnClickListener lightingScheduleClickListener;
    private View.OnClickListener cloudSettingClickListener;
    private View.OnClickListener deviceInfoClickListener;
    private View.OnClickListener shareClickListener;
    private View.OnClickListener renameClickListener;
    private View.OnClickListener alarmSettingClickListener;
    private View.OnClickListener doorbellSettingClickListener;
    private View.OnClickListener lockSettingClickListener;
    private View.OnClickListener notificationClickListener;
    private View.OnClickListener aboutClickListener;
    /**
     * An android.os.Handler runs posted messages and Runnables on the thread whose Looper it is
     * bound to. It is the usual way for callback threads to hand work back to that thread.
     */
    private Handler messageHandler;
}
