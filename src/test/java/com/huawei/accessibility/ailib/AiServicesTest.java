/*
 * Starts the AI layer's services, activities and content providers the way outside callers do,
 * then checks their effects on the preview cache, secure settings, spoken text, dialogs, toasts
 * and logs. A camera preview travels as a binder-held PreviewImageProvider inside a
 * CameraPreviewService intent. askCamera chains RequestPreviewService messages, the preview
 * delivery and a question heard through AsrRecognizer into an answer that is spoken from a local
 * VqaServer. Model downloads run through DownloadService with a preset result and are read back
 * from Settings.Secure, and the providers are called from a separate thread through the
 * ContentResolver.
 */
package com.huawei.accessibility.ailib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import app.feature.cache.PreviewCache;

import com.huawei.accessibility.ailib.service.CameraPreviewService;
import com.huawei.accessibility.ailib.service.DownloadService;
import com.huawei.accessibility.ailib.service.RequestPreviewService;
import com.huawei.accessibility.ailib.ui.AgreementActivity;
import com.huawei.accessibility.ailib.ui.PermissionActivity;
import com.huawei.accessibility.telrozo.interfaces.AiAbilityCenter;
import com.huawei.accessibility.telrozo.provider.LanbeTorProvider;
import com.huawei.accessibility.telrozo.provider.SwitchSettingReporterProvider;
import com.huawei.hiai.asr.AsrRecognizer;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.internal.HwVisionManagerPlugin;

import lanbetor.LanbeTorFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import preview.PreviewImageProvider;
import telrozo.util.SharePreferenceUtils;
import vqaserver.VqaServer;

/** The AI layer's Android parts, started as the camera app, the settings and other apps start them. */
public class AiServicesTest extends AiTestBase {
    /**
     * Its 64 by 48 size is what the cache test checks, which shows the cached bitmap is this
     * frame.
     */
    private final Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);

    /** What the camera app does when it delivers a preview: starts CameraPreviewService. */
    private void deliverPreview(long timestamp, boolean withImage) {
        Intent intent = new Intent(app, CameraPreviewService.class).putExtra("TIMESTAMP", timestamp);
        if (withImage) {
            Bundle extras = new Bundle();
            extras.putBinder("IMAGE", new PreviewImageProvider.Stub() {
                @Override
                public Bitmap getPreviewImage(long requested) {
                    // Only the timestamp this preview was delivered with gets the frame; any other
                    // request gets null.
                    return requested == timestamp ? frame : null;
                }

                @Override
                public IInterface queryLocalInterface(String descriptor) {
                    return null; // as from the camera app's process: the call goes through a parcel
                }
            });
            intent.putExtras(extras);
        }
        // Flags 0 and start id 1; the service is created and started in one go, as the system does
        // for a startService call.
        Robolectric.buildService(CameraPreviewService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void cameraPreviewGoesIntoThePreviewCache() throws InterruptedException {
        deliverPreview(42L, true);
        // The preview reaches the cache only after the service has fetched it through the binder,
        // so the test waits for the key to appear instead of checking at once.
        await(() -> PreviewCache.getInstance().previews.containsKey(42L));
        Bitmap cached = PreviewCache.getInstance().takePreview(42L);
        assertEquals(64, cached.getWidth());
        assertEquals(48, cached.getHeight());
    }

    @Test
    public void cameraPreviewWithoutImageIsDropped() {
        deliverPreview(42L, false);
        // Without the IMAGE binder nothing is cached under the timestamp, and the check runs right
        // after the start command returns.
        assertTrue(PreviewCache.getInstance().previews.isEmpty());
    }

    /** The camera app's side of RequestPreviewService: it answers preview requests (101). */
    private List<String> askCamera(String question) throws Exception {
        // The screen reader, the question-and-answer switch, the stored VQA use state and the
        // microphone permission are all set before the guide starts.
        Settings.Secure.putInt(app.getContentResolver(), "accessibility_screenreader_enabled", 1);
        Settings.Secure.putInt(app.getContentResolver(), "question_and_answer_enabled", 1);
        SharePreferenceUtils.putSharedBoolean(app, "vqa_sp_file", "vqa_use_state", true);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AsrRecognizer.setResult(question);
        // The callback may add text from another thread while the test thread polls the list,
        // which this list type allows without locking.
        List<String> spoken = new CopyOnWriteArrayList<>();
        AiAbilityCenter.getInstance(app).startGuideInCamera((text, id) -> spoken.add(text));
        // Binding is done by calling onBind directly, and the returned binder is wrapped in a
        // Messenger, as a client does.
        IBinder binder = Robolectric.buildService(RequestPreviewService.class).create().get().onBind(new Intent());
        Messenger service = new Messenger(binder);
        // Stands in for the camera app: every message it receives is answered by delivering a
        // preview with that message's TIMESTAMP.
        Messenger camera = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
            deliverPreview(msg.getData().getLong("TIMESTAMP"), true);
            return true;
        }));
        // Each message is followed by an idle, so the main-looper work it causes runs before the
        // next one is sent.
        for (int what : new int[] {100, 110}) {
            Message msg = Message.obtain(null, what);
            msg.replyTo = camera;
            service.send(msg);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The question message is only sent once a preview is in the cache.
        await(() -> !PreviewCache.getInstance().previews.isEmpty());
        Message up = Message.obtain(null, 111);
        up.replyTo = camera;
        service.send(up);
        await(() -> !spoken.isEmpty());
        // The spoken text is copied before the guide is stopped, so later callbacks cannot change
        // the returned answer.
        List<String> answer = new ArrayList<>(spoken);
        AiAbilityCenter.getInstance(app).stopGuideInCamera();
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    @Test
    public void cameraQuestionIsAnsweredByTheServer() throws Exception {
        VqaServer server = VqaServer.start(0);
        try {
            server.setAnswer("A red cup");
            Settings.Secure.putString(app.getContentResolver(), "vqa_server_url", server.url());
            // Exactly one utterance is expected, and it is the server's answer unchanged.
            assertEquals("[A red cup]", askCamera("what is this?").toString());
            // The heard "what is this?" reaches the server without its question mark, inside the
            // request's content object.
            assertEquals("what is this", server.getLastRequest().getAsJsonObject("content").get("question").getAsString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void cameraQuestionNotHeardGetsTheErrorAnnouncement() throws Exception {
        // A null ASR result makes the first utterance the VQA error announcement.
        assertEquals(app.getString(R.string.announce_vqa_mode_error), askCamera(null).get(0));
    }

    private ServiceController<DownloadService> download(int result) {
        HwVisionManagerPlugin.setDownloadResult(result);
        Intent intent = new Intent(app, DownloadService.class).putExtra("is_icon_plugin_downloaded", true);
        // Start id 7 lets each test check that the service stopped itself with the id it was
        // started with.
        return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 7);
    }

    private int setting(String key) {
        // The default -9 tells a key that was never written apart from one written as 0 or 1.
        return Settings.Secure.getInt(app.getContentResolver(), key, -9);
    }

    @Test
    public void modelDownloadEnablesImageDescription() {
        ServiceController<DownloadService> service = download(0);
        assertEquals(1, setting("accessibility_image_description_enabled"));
        // On success the result key holds 0, and the cached-download status and downloading flag
        // are also reset to 0.
        assertEquals(0, setting("is_plugin_download_result_success"));
        assertEquals(0, setting("image_cached_plugin_download_status"));
        assertEquals(0, setting("is_downloading_plugin"));
        assertEquals(7, shadowOf(service.get()).getStopSelfId());
    }

    @Test
    public void failedModelDownloadLeavesImageDescriptionOff() {
        ServiceController<DownloadService> service = download(3);
        assertEquals(0, setting("accessibility_image_description_enabled"));
        // With result 3 the result key holds 1 while image description stays 0.
        assertEquals(1, setting("is_plugin_download_result_success"));
        assertEquals(0, setting("is_downloading_plugin"));
        assertEquals(7, shadowOf(service.get()).getStopSelfId());
    }

    @Test
    public void refusedPluginRegistrationLetsTheSwitchOfferTheDownloadAgain() {
        // The base package is installed at exactly the minimum version code, so the version check
        // passes and the refused registration is what is tested.
        PackageInfo base = new PackageInfo();
        base.packageName = "com.huawei.hiai";
        base.setLongVersionCode(DownloadService.MIN_BASE_VERSION_CODE);
        shadowOf(app.getPackageManager()).installPackage(base);
        HwVisionManagerPlugin.setRegisterResult(1);
        download(0);
        // The downloading flag is cleared even though the registration was refused.
        assertEquals(0, setting("is_downloading_plugin"));

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LanbeTorFragment screen = new LanbeTorFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        // After the refused registration, tapping the download switch shows the download dialog
        // again.
        screen.downloadSwitch.performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private AgreementActivity openTerms() {
        // The device is marked as provisioned before the activity starts.
        Settings.Global.putInt(app.getContentResolver(), "device_provisioned", 1);
        Intent intent = new Intent(app, AgreementActivity.class)
                .putExtra("link-type", "key-terms").putExtra("privacy-tag", "default");
        return Robolectric.buildActivity(AgreementActivity.class, intent).setup().get();
    }

    @Test
    public void agreementScreenLoadsTheTerms() {
        AgreementActivity activity = openTerms();
        // The privacy-tag extra "default" reappears as the contenttag parameter at the end of the
        // loaded URL.
        assertEquals(app.getString(R.string.telrozo_domain) + "terms/scope/huawei/screenreader/terms.htm"
                + "?&code=CN&language=en-CN&branchid=0&contenttag=default",
                shadowOf(activity.webView).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void agreementScreenWithoutNetworkSaysSoAndCloses() {
        // With no active default network the activity shows the connection-error toast and
        // finishes instead of loading.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        AgreementActivity activity = openTerms();
        assertEquals(app.getString(R.string.error_net_connect), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionScreenAsksForTheMicrophone() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        // The microphone is the first permission in the activity's request.
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 100 matches the request the activity made on start; a grant closes the
        // screen.
        activity.onRequestPermissionsResult(100, new String[] {Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void microphoneDeniedForGoodOffersTheSettings() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        activity.onRequestPermissionsResult(100, new String[] {Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_DENIED});
        // A denial with no rationale to show counts as denied for good, so a dialog pointing to
        // the settings opens and the screen stays.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void microphoneRequestCancelledOrDeniedOnceClosesThePermissionScreen() {
        PermissionActivity cancelled = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        // Empty permission and result arrays, as delivered for a cancelled request, close the
        // screen.
        cancelled.onRequestPermissionsResult(100, new String[0], new int[0]);
        assertTrue(cancelled.isFinishing());

        // With a rationale to show the denial counts as a one-time refusal, which closes the
        // screen without a dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.RECORD_AUDIO, true);
        PermissionActivity denied = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        denied.onRequestPermissionsResult(100, new String[] {Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());
    }

    /** Calls the provider as another app does: on a binder thread, while the main thread runs. */
    private Bundle call(Class<?> provider, String method, String arg) throws Exception {
        // Each provider is registered under its class name as authority, so the URI is built from
        // that name.
        String authority = provider.getName();
        FutureTask<Bundle> call = new FutureTask<>(() ->
                app.getContentResolver().call(Uri.parse("content://" + authority), method, arg, null));
        new Thread(call).start();
        await(call::isDone);
        // get() rethrows any exception from the provider call, wrapped in an ExecutionException.
        return call.get();
    }

    @Test
    public void supportCheckProviderProbesTheEngine() throws Exception {
        Robolectric.setupContentProvider(LanbeTorProvider.class, LanbeTorProvider.class.getName());
        // A successful probe answers IS_SUPPORT true and also stores 1 under save_isSupport_key.
        assertTrue(call(LanbeTorProvider.class, "checkMenuIsSupportToShow", "menu").getBoolean("IS_SUPPORT"));
        assertEquals(1, setting("save_isSupport_key"));
    }

    @Test
    public void supportCheckProviderWithoutEngineSaysNo() throws Exception {
        Robolectric.setupContentProvider(LanbeTorProvider.class, LanbeTorProvider.class.getName());
        VisionBase.setEnginePresent(false);
        assertFalse(call(LanbeTorProvider.class, "checkResIsSupportToSearch", "res").getBoolean("IS_SUPPORT"));
    }

    private List<ShadowLog.LogItem> reportSwitches() throws Exception {
        Robolectric.setupContentProvider(SwitchSettingReporterProvider.class,
                SwitchSettingReporterProvider.class.getName());
        Settings.Secure.putInt(app.getContentResolver(), "accessibility_ocr_enabled", 1);
        // The provider confirms with IS_RECEIVED before the report has run; the report itself
        // happens later in the background.
        assertTrue(call(SwitchSettingReporterProvider.class, "notifyUploadUEEvent", null).getBoolean("IS_RECEIVED"));
        // The report runs on AsyncTask's serial executor: a task queued after it ends after it.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Returns the log entries written under the HiViewEx tag, one for each reported switch.
        return ShadowLog.getLogsForTag("HiViewEx");
    }

    @Test
    public void switchReporterProviderReportsTheThreeSwitches() throws Exception {
        List<ShadowLog.LogItem> events = reportSwitches();
        // Three switches give three events; the second is the OCR switch, set on before the call,
        // so it carries "on".
        assertEquals(3, events.size());
        assertTrue(events.get(1).msg.startsWith("990240034 com.wellelor.screenreader_huawei"));
        assertTrue(events.get(1).msg.contains("\"status\":\"on\""));
        assertTrue(events.get(1).msg.contains("accessibility_ocr_enabled"));
    }

    @Test
    public void switchReporterProviderIgnoresOtherMethods() throws Exception {
        Robolectric.setupContentProvider(SwitchSettingReporterProvider.class,
                SwitchSettingReporterProvider.class.getName());
        // A method name the provider does not handle returns a null Bundle rather than one with a
        // false flag.
        assertNull(call(SwitchSettingReporterProvider.class, "notifyUpload", null));
    }
}
