/*
 * Drives a preference screen that turns three screen recognition features on and off, image
 * description, text recognition and question answering, and writes each choice to system settings.
 * Switching image description on leads to a dialog that starts DownloadService to fetch the
 * plugins it needs. Two content observers watch the secure settings that report download progress
 * and result, and turn each change into a message for the handler, which updates the switch and a
 * download-failure entry on the UI thread. The observers are registered in onActivityCreated and
 * removed in onDestroyView, while initPreferences must run before any handler message touches the
 * preference fields.
 */
package lanbetor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;
import androidx.preference.TwoStatePreference;
import androidx.preference.PreferenceFragmentCompat;

import com.huawei.accessibility.ailib.R;
import com.huawei.accessibility.ailib.hiai.FaceDetectProcessor;
import com.huawei.accessibility.ailib.hiai.HiAiControl;
import com.huawei.accessibility.ailib.hiai.IconDetectProcessor;
import com.huawei.accessibility.ailib.hiai.ImageCaptionProcessor;
import com.huawei.accessibility.ailib.hiai.OcrDetectProcessor;
import com.huawei.accessibility.ailib.service.DownloadService;
import com.huawei.accessibility.ailib.ui.DownloadFailPreference;
import com.huawei.accessibility.ailib.ui.SwitchDownloadPreference;

import java.util.ArrayList;
import java.util.List;

import telrozo.util.CommonUtils;
import telrozo.util.JsonDataBuilder;
import telrozo.util.ReporterUtils;
import telrozo.util.SafeUtils;
import telrozo.util.TextStyleUtils;

/**
 * Screen recognition class
 *
 */
public class LanbeTorFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {
    private static final String TAG = "LanbeTorFragment";

    /**
     * The two system codes come from resultObserver (the final download result); the two launcher
     * codes come from downloadingObserver (whether a download is in progress).
     */
    private static final int MSG_SYSTEM_DOWNLOAD_FAIL = 100;
    private static final int MSG_SYSTEM_DOWNLOAD_SUCCESS = 101;
    private static final int MSG_LAUNCHER_DOWNLOAD_SUCCESS = 102;
    private static final int MSG_LAUNCHER_DOWNLOAD_FAIL = 103;

    /**
     * 1000 * 60 * 5 = 300000 ms, the time resultObserver waits for a result before it treats the
     * download as failed.
     */
    private static final long FIVE_MINUTE_MILLS = 1000 * 60 * 5;

    public PreferenceScreen preferenceScreen;
    public SwitchDownloadPreference downloadSwitch;
    public SwitchPreference textRecognitionSwitch;
    public SwitchPreference asrSwitch;
    public Preference summaryPreference;
    public DownloadFailPreference downloadFailPreference;
    /**
     * Volatile because startDownloadService writes it on the UI thread while resultObserver reads
     * and resets it in its own callback; 0 means no download has been started from this screen.
     */
    public volatile long downloadStartTime = 0;

    /**
     * Holds the network state the current failure entry was built for: 1 when connected, 0 when
     * not, -1 before any failure has been shown.
     */
    public int downloadFailState = -1;

    /**
     * Every switch and failure-entry change made in response to a download event runs here, so the
     * observers only send message codes and never touch the views themselves.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SYSTEM_DOWNLOAD_SUCCESS) {
                downloadSwitch.setDownloadingStatus(false);
                downloadSwitch.setEnabled(true);
                downloadSwitch.setChecked(true);
                if (downloadFailPreference != null) {
                    preferenceScreen.removePreference(downloadFailPreference);
                    downloadFailPreference = null;
                }
                // With a successful result stored, showDownloadDialog writes the image description
                // setting as on and returns without showing a dialog.
                showDownloadDialog();
            } else if (msg.what == MSG_SYSTEM_DOWNLOAD_FAIL) {
                Log.i(TAG, "download fail");
                downloadSwitch.setDownloadingStatus(false);
                downloadSwitch.setEnabled(true);
                downloadSwitch.setChecked(false);
                int curState = CommonUtils.isNetworkConnected(getActivity()) ? 1 : 0;
                // The failure entry shows text for one network state, so it is rebuilt when the
                // state has changed since it was created; for example, an entry built offline (0)
                // is replaced once the device is connected (1).
                if (downloadFailPreference != null && downloadFailState != curState) {
                    preferenceScreen.removePreference(downloadFailPreference);
                    downloadFailPreference = null;
                }
                if (downloadFailPreference == null && getActivity() != null) {
                    downloadFailState = curState;
                    downloadFailPreference = new DownloadFailPreference(getActivity(), downloadFailState);
                    // Order -1 sorts the entry ahead of the screen's other preferences, which have
                    // higher order values.
                    downloadFailPreference.setOrder(-1);
                    preferenceScreen.addPreference(downloadFailPreference);
                }
            } else if (msg.what == MSG_LAUNCHER_DOWNLOAD_SUCCESS) {
                downloadSwitch.setDownloadingStatus(true);
                downloadSwitch.setEnabled(false);
                downloadSwitch.setChecked(true);
            } else if (msg.what == MSG_LAUNCHER_DOWNLOAD_FAIL) {
                downloadSwitch.setDownloadingStatus(false);
                downloadSwitch.setEnabled(true);
            } else {
                Log.d(TAG, "no msg");
            }
        }
    };

    /**
     * Passing the handler makes onChange run on the handler's thread; the observer maps the
     * "is_downloading_plugin" flag to either the in-progress or the released switch state.
     */
    public ContentObserver downloadingObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            boolean isDownloading = CommonUtils.isSettingEnabled(getActivity(), "is_downloading_plugin", 1, 0);
            Log.i(TAG, "onChange for isDownloading:" + isDownloading);
            super.onChange(selfChange);
            handler.sendEmptyMessage(isDownloading ? MSG_LAUNCHER_DOWNLOAD_SUCCESS : MSG_LAUNCHER_DOWNLOAD_FAIL);
        }
    };

    /**
     * Reads the stored download result: 0 means success, any other value except -1 means failure,
     * and -1 means no result yet.
     */
    public ContentObserver resultObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            int downloadResult = CommonUtils.getPluginDownloadStatus(getActivity(), "is_plugin_download_result_success");
            Log.i(TAG, "onChange for download result:" + downloadResult);
            if (downloadResult == -1) {
                // With no result, failure is declared only after five minutes from the start of
                // the download; if downloadStartTime is still 0 the difference equals the current
                // epoch time, well above 300000, so a -1 result is then reported as a failure
                // right away.
                if (System.currentTimeMillis() - downloadStartTime > FIVE_MINUTE_MILLS) {
                    handler.sendEmptyMessage(MSG_SYSTEM_DOWNLOAD_FAIL);
                    downloadStartTime = 0;
                }
                return;
            }
            Handler handler1 = handler;
            if (downloadResult == 0) {
                handler1.sendEmptyMessage(MSG_SYSTEM_DOWNLOAD_SUCCESS);
            } else {
                handler1.sendEmptyMessage(MSG_SYSTEM_DOWNLOAD_FAIL);
            }
        }
    };

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Log.i(TAG, "onCreatePreferences");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Both observers watch their secure-settings URIs with descendants included; this
        // registration is undone in onDestroyView.
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            getActivity().getContentResolver()
                .registerContentObserver(Settings.Secure.getUriFor("is_downloading_plugin"), true, downloadingObserver);
            getActivity().getContentResolver()
                .registerContentObserver(Settings.Secure.getUriFor("is_plugin_download_result_success"), true, resultObserver);
        }
    }

    @Override
    public void onDestroyView() {
        if (getActivity() != null) {
            getActivity().getContentResolver().unregisterContentObserver(downloadingObserver);
            getActivity().getContentResolver().unregisterContentObserver(resultObserver);
        }
        // Clearing queued messages stops a pending download event from updating preferences after
        // the view is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The name must be set before the preferences are inflated so that their persisted values
        // go to this file.
        getPreferenceManager().setSharedPreferencesName("screen_recognition_settings");
        // Devices without question-answer support inflate a layout lacking the ASR switch, which
        // leaves asrSwitch null.
        addPreferencesFromResource(CommonUtils.isSupportVqa() ? R.xml.preference_screen_recognition : R.xml.preference_no_vqa);

        // The vision service is initialised only when it is not yet connected, so reopening the
        // screen does not repeat the setup.
        HiAiControl hiAi = HiAiControl.getInstance(getActivity());
        if (!hiAi.isServiceConnected()) {
            Log.i(TAG, "onCreate -> service not connect, init vision base.");
            hiAi.initVisionBase(null);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Preferences are wired up once the view exists; the storage permission check follows,
        // because the downloaded plugins need storage access.
        initPreferences();
        checkStoragePermission(getActivity());
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == null || !(newValue instanceof Boolean)) {
            Log.e(TAG, "onPreferenceChange -> preference or newValue is null or not boolean");
            return false;
        }
        Log.i(TAG, "onPreferenceChange");
        boolean isEnabled = (Boolean) newValue;
        String key = preference.getKey();
        if ("switch_image_recognition".equals(key)) {
            setImageDescriptionEnabled(isEnabled);
            return true;
        } else if ("switch_text_recognition".equals(key)) {
            setOcrEnabled(isEnabled);
            return true;
        } else if ("switch_asr_recognition".equals(key)) {
            setAsrEnabled(isEnabled);
            return true;
        }
        return false;
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Without a failure entry on screen the click is not consumed, so the default handling
        // applies.
        if(preference == null || downloadFailPreference == null) {
            Log.w(TAG, "preference is null");
            return false;
        }
        // Opening network settings from the failure entry also removes that entry, so a retry
        // after fixing the network starts from a clean screen.
        if ("key_network_settings".equals(preference.getKey())) {
            Log.d(TAG, "onPreferenceTreeClick: downloadfailPreference clicked");
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            intent.setPackage("com.android.settings");
            intent.putExtra("use_emui_ui", true);
            preferenceScreen.removePreference(downloadFailPreference);
            downloadFailPreference = null;
            SafeUtils.safeStartActivity(getActivity(), intent);
        }
        // A tap on the image switch clears the failure entry as well; the switch's own change goes
        // through onPreferenceChange.
        if ("switch_image_recognition".equals(preference.getKey())) {
            preferenceScreen.removePreference(downloadFailPreference);
            downloadFailPreference = null;
        }
        return true;
    }

    public final void initPreferences() {
        preferenceScreen = (PreferenceScreen) findPreference("main_settings");
        downloadSwitch = (SwitchDownloadPreference) findPreference("switch_image_recognition");
        summaryPreference = findPreference("switch_image_recognition_summary");
        textRecognitionSwitch = (SwitchPreference) findPreference("switch_text_recognition");
        // The ASR switch is looked up only when question answering is supported; elsewhere it
        // stays null and later code skips it.
        if (CommonUtils.isSupportVqa()) {
            asrSwitch = (SwitchPreference) findPreference("switch_asr_recognition");
        }

        Preference recognizeHelp = findPreference("screen_recognition");
        if (getActivity() != null) {
            // The format arguments 1, 2, 3 (or 1, 2 without question answering) number the
            // features listed in the help summary.
            String summary = CommonUtils.isSupportVqa()
                ? getActivity().getString(R.string.intelligent_identification_summary, 1, 2, 3)
                : getActivity().getString(R.string.intelligent_identification_summary_no_vqa, 1, 2);
            recognizeHelp.setSummary(summary);
        } else {
            Log.e(TAG, "init: context == null");
        }

        String summaryString = SafeUtils.getSafeString(getActivity(), R.string.image_description_summary_new);
        SpannableStringBuilder summary = new SpannableStringBuilder(summaryString);

        // network permission label
        String netPermission = SafeUtils.getSafeString(getActivity(), R.string.net_work);
        // The %1$s and %2$s placeholders in the image description summary are styled and filled
        // with the network and storage permission labels.
        TextStyleUtils.setPermissionStyle(getActivity(), summary, "%1$s", netPermission);
        String storagePermission = SafeUtils.getSafeString(getActivity(), R.string.storage_permission);
        TextStyleUtils.setPermissionStyle(getActivity(), summary, "%2$s", storagePermission);
        summaryPreference.setSummary(summary);

        // Runs after every field has been looked up, because it sets states and listeners on those
        // fields.
        syncPreferenceStates();
    }

    /**
     * Makes the switches match the stored settings and attaches this fragment as their change
     * listener; a download already in progress then overrides the image switch.
     */
    public final void syncPreferenceStates() {
        boolean isImageSwitchEnabled =
            CommonUtils.isSettingEnabled(getActivity(), "accessibility_image_description_enabled", 1, 0);
        boolean isOcrSwitchEnabled =
            CommonUtils.isSettingEnabled(getActivity(), "accessibility_ocr_enabled", 1, 0);
        boolean isAsrSwitchEnabled =
            CommonUtils.isSettingEnabled(getActivity(), "question_and_answer_enabled", 1, 0);
        
        Log.i(TAG, "init:Image：" + isImageSwitchEnabled + "-Ocr:" + isOcrSwitchEnabled + "-Asr:" + isAsrSwitchEnabled);

        if (downloadSwitch != null) {
            downloadSwitch.setDownloadingDescription(getResources().getString(R.string.downloading_plugin_description));
            downloadSwitch.setChecked(isImageSwitchEnabled);
            downloadSwitch.setOnPreferenceChangeListener(this);
        }

        if (textRecognitionSwitch != null) {
            textRecognitionSwitch.setChecked(isOcrSwitchEnabled);
            textRecognitionSwitch.setOnPreferenceChangeListener(this);
        }

        if (asrSwitch != null) {
            asrSwitch.setChecked(isAsrSwitchEnabled);
            asrSwitch.setOnPreferenceChangeListener(this);
        }

        // The same locked, checked, downloading state as the in-progress handler message, so
        // reopening the screen during a download shows it correctly.
        if (CommonUtils.isSettingEnabled(getActivity(), "is_downloading_plugin", 1, 0)) {
            downloadSwitch.setDownloadingStatus(true);
            downloadSwitch.setChecked(true);
            downloadSwitch.setEnabled(false);
        }
    }

    /**
     * Turning the feature on does not write its setting here: showDownloadDialog writes it only
     * once the plugin download has succeeded, or the dialog's cancel paths write it as off.
     * Turning it off writes the setting and releases the image detectors.
     */
    public final void setImageDescriptionEnabled(boolean isEnabled) {
        if (downloadSwitch != null) {
            downloadSwitch.setChecked(isEnabled);
        }
        Activity activity = getActivity();
        if (isEnabled) {
            // Each recognition feature switches the watermark setting off when it is enabled.
            CommonUtils.putAccessibilitySwitchToSettings(activity, "accessibility_watermark_enabled", false);
            showDownloadDialog();
        } else {
            CommonUtils.putAccessibilitySwitchToSettings(activity, "accessibility_image_description_enabled", false);
            saveDetectorKeys();
        }
        int isEnabledInt = isEnabled ? 1 : 0;
        // The switch change is reported as 1 for on and 0 for off.
        CommonUtils.reportAccessibilitySwitch(getActivity(), "accessibility_image_description_enabled", isEnabledInt);
    }

    public final void setOcrEnabled(boolean isEnabled) {
        if (textRecognitionSwitch != null) {
            textRecognitionSwitch.setChecked(isEnabled);
            // The OCR setting is written only when the switch exists.
            CommonUtils.putAccessibilitySwitchToSettings(getActivity(), "accessibility_ocr_enabled", isEnabled);
        }
        Activity activity = getActivity();
        if (isEnabled) {
            CommonUtils.putAccessibilitySwitchToSettings(activity, "accessibility_watermark_enabled", false);
        } else {
            // Disabling OCR releases the text detector under its own key.
            OcrDetectProcessor ocrDetector = OcrDetectProcessor.getInstance(getActivity());
            CommonUtils.destroyAiDetector(activity, "key_ai_detector_ocr", ocrDetector.getTextDetector());
        }
        int isEnabledInt = isEnabled ? 1 : 0;
        CommonUtils.reportAccessibilitySwitch(getActivity(), "accessibility_ocr_enabled", isEnabledInt);
    }

    public final void setAsrEnabled(boolean isEnabled) {
        if (asrSwitch != null) {
            asrSwitch.setChecked(isEnabled);
            // The setting is written only when the switch exists, which is only on devices with
            // question-answer support.
            CommonUtils.putAccessibilitySwitchToSettings(getActivity(), "question_and_answer_enabled", isEnabled);
        }
        reportStatus(isEnabled);
        if (isEnabled) {
            CommonUtils.putAccessibilitySwitchToSettings(getActivity(), "accessibility_watermark_enabled", false);
        }
    }

    /**
     * Releases the caption, face and icon detectors, each through CommonUtils with a key of its
     * own.
     */
    public final void saveDetectorKeys() {
        ImageCaptionProcessor imageCaptionProcessor = ImageCaptionProcessor.getInstance(getActivity());
        CommonUtils.destroyAiDetector(getActivity(), "key_ai_detector_image_description", imageCaptionProcessor.getImageDetector());
        
        FaceDetectProcessor faceDetectProcessor = FaceDetectProcessor.getInstance(getActivity());
        CommonUtils.destroyAiDetector(getActivity(), "key_ai_detector_face", faceDetectProcessor.getExtractor());
        
        IconDetectProcessor iconDetectProcessor = IconDetectProcessor.getInstance(getActivity());
        CommonUtils.destroyAiDetector(getActivity(), "key_ai_detector_icon", iconDetectProcessor.getIconDetector());
    }

    public final void reportStatus(boolean status) {
        JsonDataBuilder jsonDataBuilder = new JsonDataBuilder();
        // The status is sent as the string "true" or "false".
        jsonDataBuilder.putString("STATUS", String.valueOf(status));
        ReporterUtils.reportJsonData(getActivity(), 6, jsonDataBuilder);
    }

    public final void showDownloadDialog() {
        Log.i(TAG, "downLoadImagePlug");
        Context context = getActivity();
        if (context == null) {
            Log.i(TAG, "downLoadImagePlug..context is null");
            return;
        }
        // Status 0 is the same success value that resultObserver handles, so a finished download
        // enables the feature without asking again.
        if (CommonUtils.getPluginDownloadStatus(getActivity(), "is_plugin_download_result_success") == 0) {
            Log.i(TAG, "plugin download success");
            CommonUtils.putAccessibilitySwitchToSettings(getActivity(), "accessibility_image_description_enabled", true);
            return;
        }
        IconDetectProcessor iconProcessor = IconDetectProcessor.getInstance(context);
        // The per-plugin download flags are read before the dialog opens and passed to the
        // download service, so it knows which plugins are already present.
        boolean isIconDownloaded = iconProcessor.isIconDetectPluginDownloaded();
        ImageCaptionProcessor captionProcessor = ImageCaptionProcessor.getInstance(context);
        boolean isImageCaptionDownloaded = captionProcessor.isImageCaptionPluginDownloaded();
        Log.i(TAG, "Plug-in download status.Icon:" + isIconDownloaded + ";Image:" + isImageCaptionDownloaded);
        new AlertDialog.Builder(context)
            .setTitle(R.string.download_plugin_alert_title)
            .setMessage(R.string.download_plugin_alert_message)
            .setNegativeButton(R.string.cancel_download_plugin, (dialog, which) -> onDownloadDeclined(dialog, which))
            .setPositiveButton(R.string.do_download_plugin,
                (dialog, which) -> startDownloadService(context, isIconDownloaded, isImageCaptionDownloaded, dialog, which))
            .setOnCancelListener(dialog -> onDownloadCancelled(dialog))
            .show();
    }

    /**
     * Returns true only when a permission request was made. Example: read granted and write denied
     * gives a request for write alone, and the method returns true.
     */
    public final boolean checkStoragePermission(Activity activity) {
        if (activity == null) {
            return false;
        }
        int granted = PackageManager.PERMISSION_GRANTED;
        int writeExternalStorage = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readExternalStorage = activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Lists only the permissions still missing, so already granted ones are not asked for
        // again.
        List<String> want = new ArrayList<>(2);
        if (readExternalStorage != granted) {
            want.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (writeExternalStorage != granted) {
            want.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        Log.i(TAG, "checkStoragePermission.READ:" + (readExternalStorage == granted));
        Log.i(TAG, "checkStoragePermission.WRITE:" + (writeExternalStorage == granted));
        if (readExternalStorage != granted || writeExternalStorage != granted) {
            // Request the missing storage permissions
            activity.requestPermissions(want.toArray(new String[0]), 0);
            return true;
        }
        return false;
    }

    /**
     * Runs when the dialog is dismissed without a button press.
     */
    private void onDownloadCancelled(DialogInterface dialog) {
        downloadSwitch.setChecked(false);
        CommonUtils.putAccessibilitySwitchToSettings(getActivity(), "accessibility_image_description_enabled", false);
    }

    private void onDownloadDeclined(DialogInterface dialog, int which) {
        downloadSwitch.setChecked(false);
        CommonUtils.putAccessibilitySwitchToSettings(getActivity(), "accessibility_image_description_enabled", false);
    }

    private void startDownloadService(Context context, boolean isIconDetectPluginDownloaded, boolean isImageCaptionPluginDownloaded,
        DialogInterface dialog, int which)
    {
        // The switch stays disabled until a download event from an observer re-enables it through
        // the handler.
        downloadSwitch.setEnabled(false);
        Intent intent = new Intent(context.getApplicationContext(), DownloadService.class);
        // The package is set so the intent resolves only to this app's service.
        intent.setPackage(context.getApplicationContext().getPackageName());
        intent.putExtra("is_icon_plugin_downloaded", isIconDetectPluginDownloaded);
        intent.putExtra("is_image_plugin_downloaded", isImageCaptionPluginDownloaded);
        context.startService(intent);
        // The start time begins the five-minute window that resultObserver checks while no result
        // is stored.
        downloadStartTime = System.currentTimeMillis();
    }
}
