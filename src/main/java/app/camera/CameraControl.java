/*
 * Drives camera-mode accessibility guidance. A single background loop pulls detection frames from
 * a shared queue and decides whether anything worth announcing has changed. It then fetches a
 * preview bitmap and speaks where faces, people, cats or dogs sit in the view, or falls back to an
 * image caption and OCR text when none of those are found. enterCamera or onVqaStateChanged(true)
 * sets inCamera and launches previewProcess once through startPreviewThread; each pass runs
 * shouldInterrupt, skips frames while the device has moved within the last second, then calls
 * requestAndWaitPreview and analyzeAndAnnounce. getPreview blocks on previewLatch until
 * onPreviewAdded stores the bitmap, and lastResult, hasEnvironmentResult (guarded by
 * environmentLock) and inCamera/cameraConnected (guarded by connectLock) are the state the steps
 * share. exitCamera clears inCamera, which ends the loop at its next check.
 */
package app.camera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.SensorEvent;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Log;
import android.view.OrientationEventListener;

import com.huawei.accessibility.ailib.R;
import com.huawei.accessibility.ailib.hiai.FaceDetectProcessor;
import com.huawei.accessibility.ailib.hiai.ImageCaptionProcessor;
import com.huawei.accessibility.ailib.hiai.OcrDetectProcessor;
import com.huawei.accessibility.ailib.hiai.asr.AsrHelper;
import com.huawei.accessibility.telrozo.interfaces.IAiContentSpeaker;
import com.huawei.accessibility.telrozo.interfaces.IAiSwitchChangeListener;
import com.huawei.accessibility.ailib.service.RequestPreviewService;
import com.huawei.hiai.vision.visionkit.common.BoundingBox;
import com.huawei.hiai.vision.visionkit.face.Face;

import telrozo.util.CommonUtils;
import telrozo.util.ReporterUtils;
import telrozo.util.ThreadPoolHelper;

import aihelper.AnnounceHelper;
import aihelper.CoverShowHelper;
import aihelper.ScreenReaderStatusHelper;

import app.feature.cache.FeaturesCache;
import cache.FrameData;
import app.feature.cache.FrameQueue;
import app.feature.cache.PreviewCache;

import app.motion.MovementDetector;

import detection.DetectedObject;

import location.NinePartLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Registered as a listener in three places by the constructor: preview-added callbacks from
 * PreviewCache, caption and OCR switch changes, and camera connect/disconnect from
 * RequestPreviewService. Each of these callbacks runs on whatever thread the caller uses, while
 * the guidance loop runs on a pool thread, which is why the state they touch is volatile or
 * lock-guarded.
 */
public class CameraControl implements PreviewCache.PreviewListener, IAiSwitchChangeListener,
        RequestPreviewService.PreviewStateListener {
    private static final String TAG = "CameraControl";

    // class ids of the detected objects
    private static final int PERSON = 1;
    private static final int CAT = 2;
    private static final int DOG = 3;
    private static final int CAT_HEAD = 22;
    private static final int DOG_HEAD = 23;
    /**
     * FACE is also a detector class id, since getFaceRects and groupIndicesByClass match it
     * against DetectedObject.getClassId.
     */
    private static final int FACE = 9999;
    /**
     * ANIMAL and DEFAULT_CLASS_TYPE are only produced by classifyResult as grouped categories.
     * ANIMAL stands for any mix of cats, dogs and their heads, and DEFAULT_CLASS_TYPE means none
     * of the handled classes were found, which sends analyzeAndAnnounce to describeEnvironment.
     */
    private static final int ANIMAL = 10000;
    private static final int DEFAULT_CLASS_TYPE = 10001;

    private static final String TYPE = "type";
    /**
     * Event ids for ReporterUtils. 200 is reported when at least one face name was recognized, 201
     * carries the guide category under the TYPE key, and 203 is reported when OCR returns text.
     */
    private static final int EVENT_ID_FACE = 200;
    private static final int EVENT_ID_GUIDE_TYPE = 201;
    private static final int EVENT_ID_OCR = 203;

    public Context context;
    public IAiContentSpeaker speaker = null;

    public CameraManager cameraManager;
    /**
     * Filled by collectCameraIds. initCameraIds falls back to "0" for rear and "1" for front when
     * a list stays empty. availabilityCallback only uses them to map a camera id onto the
     * availability flags below.
     */
    public List<String> rearCameraIds = new ArrayList<>();
    public List<String> frontCameraIds = new ArrayList<>();
    /**
     * Static flags flipped by availabilityCallback; they start true, so a camera counts as
     * available until the system reports otherwise. frontCameraAvailable gates OCR in
     * describeEnvironment.
     */
    public static boolean rearCameraAvailable = true;
    public static boolean frontCameraAvailable = true;

    /**
     * Frame chosen by notInterruptable for analyzeAndAnnounce to read. null means no usable
     * objects, and analyzeAndAnnounce then describes the environment instead.
     */
    public FrameData currentData;
    public FrameQueue frameDataSource;
    /**
     * Last LocationList that was announced. analyzeAndAnnounce returns without speaking when the
     * new result equals it, and the interrupt checks compare against it. previewProcess clears it
     * after motion so the same scene can be announced again.
     */
    public LocationList lastResult;

    /**
     * GUIDE_INTERVAL is the 1000 ms sleep and timeout used by the interrupt logic. DETECT_INTERVAL
     * is the 50 ms polling step of waitForDifferentResult. WAIT_PREVIEW_INTERVAL is both the
     * start-up delay of previewProcess and the longest getPreview waits for a bitmap.
     */
    private static final int GUIDE_INTERVAL = 1000;
    private static final int DETECT_INTERVAL = 50;
    private static final int WAIT_PREVIEW_INTERVAL = 1000;
    /**
     * Above three objects the spoken text switches to a "few" form without per-object locations,
     * and interruptOrNot no longer lets a changed scene interrupt.
     */
    private static final int MAX_ANNOUNCE_OBJECTS = 3;

    /**
     * previewLatch is recreated by every getPreview call and counted down by onPreviewAdded.
     * interruptLatch is created by interruptOrNot and counted down by waitForDifferentResult on
     * another pool thread, so both are volatile.
     */
    public volatile CountDownLatch previewLatch = null;
    public volatile CountDownLatch interruptLatch = null;

    public LocationList pendingResult;

    /**
     * FRAME_OVERLAY_RATIO is an intersection-over-union threshold from overlapRatio used to match
     * face rectangles. The other two ratios are compared against faceLocator.widthRatio in
     * announceSinglePerson to pick a too-close or too-far tip.
     */
    private static final float FRAME_OVERLAY_RATIO = 0.8f;
    private static final float TOO_CLOSE_RATIO = 0.7f;
    private static final float TOO_FAR_RATIO = 0.3f;

    private static final int TWO_LOCATIONS = 2;

    /**
     * faceLocator places FACE entries and the focus tip; objectLocator places people, cats and
     * dogs. Both turn a rectangle plus frame width, height and rotation into a NinePartLocation.
     */
    public DirectLocator faceLocator = new DirectLocator();
    public SwappedLocator objectLocator = new SwappedLocator();
    /**
     * Initialised from system settings in the constructor and then updated by the switch
     * callbacks. They are volatile because the guidance loop reads them on its own thread.
     */
    public volatile boolean imageCaptionEnabled;
    public volatile boolean ocrEnabled;
    /**
     * Regenerated as "Guide_" plus the current time before each announcement.
     * setStateOfAnnouncement clears the speaking state only when a finished utterance carries this
     * id or is "EndSpeak".
     */
    public volatile String utteranceId;
    /**
     * Set after a caption or OCR text has been spoken so describeEnvironment does not repeat it.
     * It is cleared by motion, by camera connect or disconnect and by enterCamera. Always read and
     * written under environmentLock.
     */
    public volatile boolean hasEnvironmentResult = false;
    public final Object environmentLock = new Object();
    public String lastCaption = "";

    /**
     * cameraConnected follows onVqaStateChanged; inCamera is set by enterCamera or a connect and
     * cleared by exitCamera or a disconnect. Both change under connectLock so that sensor
     * start/stop and loop launch happen at most once per transition.
     */
    public volatile boolean cameraConnected = false;
    public volatile boolean inCamera = false;
    public final Object connectLock = new Object();
    /**
     * Keeps startPreviewThread from launching a second loop. interruptible chooses which change
     * check shouldInterrupt runs.
     */
    public volatile boolean previewThreadRunning = false;
    public boolean interruptible = false;

    public OrientationListener orientationListener;
    private static final int DEFAULT_ROTATION_VALUE = 0;
    private static final int ROTATION_90_VALUE = 90;
    private static final int ROTATION_180_VALUE = 180;
    private static final int ROTATION_270_VALUE = 270;

    /**
     * Display rotation quantised to 0, 90, 180 or 270 by OrientationListener. It is passed to OCR
     * so text is read in the right orientation.
     */
    public int rotation = DEFAULT_ROTATION_VALUE;
    private static final long MOVEMENT_INTERVAL = 1000;
    /**
     * Set on every motion event; previewProcess ignores frames until MOVEMENT_INTERVAL ms have
     * passed since this time.
     */
    public long lastMotionTime = 0;

    /**
     * Timestamp of the current preview request. It is sent with the request and used to take the
     * matching bitmap from PreviewCache, and it is reset to 0 whenever no preview could be used.
     */
    public volatile long previewRequestTime = 0;
    /**
     * null until onPreviewAdded stores a bitmap; requestAndWaitPreview nulls it before each
     * request so a stale frame is never captioned. The boxToRectRot methods divide by its size, so
     * they need it non-null.
     */
    public volatile Bitmap previewBitmap = null;

    public static volatile CameraControl instance = null;

    /**
     * Uses the application context for everything it keeps, so the singleton does not hold an
     * Activity. Registration with PreviewCache, RequestPreviewService and MovementDetector happens
     * here, so a second instance would receive every callback twice.
     */
    public CameraControl(Context context) {
        this.context = context.getApplicationContext();
        orientationListener = new OrientationListener(context);
        PreviewCache.getInstance().addListener(this);
        RequestPreviewService.addPreviewListener(this);
        MovementDetector.getInstance(context)
                .addListener((event, f) -> CameraControl.this.onMotionEvent(event, f));
        // Shared frame queue; the loop polls it, peeks at it and clears it.
        frameDataSource = FrameQueue.getInstance();
        imageCaptionEnabled = CommonUtils.isSettingEnabled(this.context,
                "accessibility_image_description_enabled", 1, 0);
        ocrEnabled = CommonUtils.isSettingEnabled(this.context, "accessibility_ocr_enabled", 1, 0);
        Object object = this.context.getSystemService(Context.CAMERA_SERVICE);
        if (object instanceof CameraManager) {
            cameraManager = (CameraManager) object;
            // Field initialisers run before the constructor body, so availabilityCallback is
            // already assigned here. A null Handler makes CameraManager deliver callbacks on the
            // calling thread's looper.
            if (availabilityCallback != null) {
                cameraManager.registerAvailabilityCallback(availabilityCallback, null);
            }
        }
        // Runs after the callback registration, so availability events that arrive before the ids
        // are collected match nothing in the lists.
        initCameraIds();
    }

    /**
     * Body of the pool task submitted by startPreviewThread.
     */
    private void runPreviewProcess() {
        previewProcess();
    }

    /**
     * getInstance - instance
     *
     * @param context context
     * @return CameraControl Object
     */
    public static CameraControl getInstance(Context context) {
        // Double-checked locking; instance is volatile so a thread that sees it non-null also sees
        // a fully built object. Only the first caller's context is used, and later contexts are
        // ignored.
        if (instance == null) {
            synchronized (CameraControl.class) {
                if (instance == null) {
                    instance = new CameraControl(context);
                }
            }
        }
        return instance;
    }

    /**
     * Any motion both restarts the one-second quiet period checked by previewProcess and allows
     * the environment to be described again once the device settles.
     */
    private void onMotionEvent(SensorEvent event, float f) {
        lastMotionTime = System.currentTimeMillis();
        resetAnnouncing();
    }

    /**
     * Appends the frame index to the list for its class, creating the list on first use, so each
     * list keeps frame order and no empty lists are ever stored.
     */
    public final void addIndexToMap(Map<Integer, List<Integer>> map, int index, int classType) {
        if (map.get(classType) == null) {
            List<Integer> indices = new ArrayList<>();
            indices.add(index);
            map.put(classType, indices);
        } else {
            map.get(classType).add(index);
        }
    }

    /**
     * Strictly above 50, so a confidence of exactly 50 is not counted. Face code uses this as the
     * smile test through countCloseFaces and the single-face branches.
     */
    public final boolean isHighConfidence(DetectedObject detectedObject) {
        return detectedObject.getConfidence() > 50;
    }

    /**
     * With more than three rectangles only the count text and caption are spoken. Otherwise
     * selectBestIndex picks one detected object whose location fills a focus tip placed between
     * the face text and the caption. A null object at that index ends the call without speaking.
     */
    public final void announcePeople(List<Rect> faceRects, Map<Integer, String> nameMap,
                                     FrameData frameData, FrameData tutorialPageView) {
        Log.i(TAG, "peopleAnnounce");
        // countCloseFaces counts every object in the frame above the confidence threshold, and the
        // result feeds the smile wording in buildFaceText.
        int happyCount = countCloseFaces(frameData);
        utteranceId = "Guide_" + System.currentTimeMillis();
        String caption = getImageCaption();
        StringBuilder sb = new StringBuilder();
        if (faceRects.size() > MAX_ANNOUNCE_OBJECTS) {
            sb.append(buildFaceText(faceRects, nameMap, happyCount));
            sb.append(caption);
        } else {
            int centerIndex = faceLocator.selectBestIndex(frameData);
            if (centerIndex >= 0 && centerIndex < frameData.getObjects().size()) {
                DetectedObject guideData = frameData.getObjects().get(centerIndex);
                if (guideData == null) {
                    Log.w(TAG, "guideData is null");
                    return;
                }
                // tutorialPageView carries the same width, height and rotation as the frame, so
                // the location is computed in frame coordinates.
                NinePartLocation center = faceLocator.calcLocation(guideData.getRect(),
                        tutorialPageView.getWidth(),
                        tutorialPageView.getHeight(),
                        tutorialPageView.getRotation());
                // get center location name
                String centerName = LocationCalculator.getLocationName(context, center);
                String focus = context.getString(R.string.focus_tip, centerName, "");
                sb.append(buildFaceText(faceRects, nameMap, happyCount));
                sb.append(focus);
                sb.append(caption);
            }
        }
        // The face event is reported only when at least one name was recognised.
        if (nameMap != null && nameMap.size() > 0) {
            Map<String, Object> map = ReporterUtils.createParamMap(TYPE, 1);
            ReporterUtils.reportEventWithContent(context, EVENT_ID_FACE, map);
        }
        AnnounceHelper.getInstance().speak(sb.toString(), utteranceId, false);
    }

    /**
     * Maps a box from bitmap coordinates into the frame for a 180 degree rotation by mirroring
     * both axes. Example with a 1000x800 bitmap, a 500x400 frame and a box at left 100, top 80,
     * size 200x160: bottom is 400-40=360, right is 500-50=450, the size scales to 100x80, so top
     * is 280 and left is 350.
     */
    public final Rect boxToRectRot180(BoundingBox box, FrameData tutorialPageView) {
        Rect rect = new Rect();
        rect.bottom = tutorialPageView.getHeight()
                - (int) (box.getTop() / (float) previewBitmap.getHeight()
                *  tutorialPageView.getHeight());
        rect.right = tutorialPageView.getWidth()
                - (int) (box.getLeft() / (float) previewBitmap.getWidth()
                *  tutorialPageView.getWidth());
        int preViewWidth = (int) (box.getWidth() / (float) previewBitmap.getWidth()
                *  tutorialPageView.getWidth());
        int preViewHeight = (int) (box.getHeight() / (float) previewBitmap.getHeight()
                *  tutorialPageView.getHeight());
        rect.top = rect.bottom - preViewHeight;
        rect.left = rect.right - preViewWidth;
        return rect;
    }

    /**
     * Called from buildPeopleText only when there is more than one person. With two or three
     * indices it returns location text built by twoLocationText or threeLocationText; otherwise it
     * returns an empty string.
     */
    public final String buildPeopleLocationText(List<Integer> peopleIndices, FrameData metaData) {
        List<DetectedObject> guideDatas = metaData.getObjects();
        if (guideDatas == null) {
            Log.w(TAG, "guideDatas is null");
            return "";
        }
        int firstIndex = 0;
        int secondIndex;
        // With two or three people the first two indices are read. With more than three,
        // secondIndex is set to 0, the location names stay null and the method reaches the final
        // empty return.
        if (peopleIndices.size() <= MAX_ANNOUNCE_OBJECTS) {
            firstIndex = peopleIndices.get(0);
            secondIndex = peopleIndices.get(1);
        } else {
            secondIndex = 0;
        }
        String nameOne = null;
        String nameTwo = null;
        // Only the first two indices are range-checked; if either is out of range the names stay
        // null, and twoLocationText or threeLocationText then return an empty string.
        if (peopleIndices.size() <= MAX_ANNOUNCE_OBJECTS && firstIndex < guideDatas.size()
                && secondIndex < guideDatas.size()) {
            DetectedObject obj1 = guideDatas.get(firstIndex);
            DetectedObject obj2 = guideDatas.get(secondIndex);
            NinePartLocation guideData1 = objectLocator.calcLocation(obj1.getRect(),
                    metaData.getWidth(),
                    metaData.getHeight(),
                    metaData.getRotation());
            NinePartLocation guideData2 = objectLocator.calcLocation(obj2.getRect(),
                    metaData.getWidth(),
                    metaData.getHeight(),
                    metaData.getRotation());
            nameOne = LocationCalculator.getLocationName(context, guideData1);
            nameTwo = LocationCalculator.getLocationName(context, guideData2);
        }
        if (peopleIndices.size() == TWO_LOCATIONS) {
            return twoLocationText(nameOne, nameTwo);
        }
        // Reached only with exactly three indices, because two returned above and more than three
        // fail this test.
        if (peopleIndices.size() <= MAX_ANNOUNCE_OBJECTS) {
            DetectedObject obj3 = guideDatas.get(peopleIndices.get(2));
            NinePartLocation guideData3 = objectLocator.calcLocation(obj3.getRect(),
                    metaData.getWidth(),
                    metaData.getHeight(),
                    metaData.getRotation());
            return threeLocationText(nameOne, nameTwo, LocationCalculator.getLocationName(context, guideData3));
        }
        Log.i(TAG, "peopleIndices.size() is bigger than 3");
        return "";
    }

    /**
     * Returns the recognised names in the order CommonUtils.sortByName gives, each followed by a
     * comma, the last one included. Two names therefore give "first,second,", and null or empty
     * input gives "".
     */
    public final String joinNames(Map<Integer, String> nameMap) {
        Log.i(TAG, "getNameFromMap");
        if (nameMap == null || nameMap.size() == 0) {
            return "";
        }
        List<String> names = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (String name : nameMap.values()) {
            names.add(name);
        }
        List<String> sortedNames = CommonUtils.sortByName(names);
        for (String name : sortedNames) {
            sb.append(name + ",");
        }
        return sb.toString();
    }

    /**
     * Same classification as analyzeAndAnnounce but with no announcing and no state change. It
     * returns null for a null frame or one with none of the handled classes, so the interrupt
     * checks can compare a frame against lastResult cheaply.
     */
    public final LocationList calcMetaResult(FrameData frame) {
        if (frame != null) {
            Map<Integer, List<Integer>> indices = groupIndicesByClass(frame);
            int classType = classifyResult(indices);
            Log.d(TAG, "calcResultOfMetaData: classification=" + classType);
            if (classType != DEFAULT_CLASS_TYPE) {
                return buildGuideResult(frame, indices, classType);
            }
        }
        return null;
    }

    /**
     * synchronized on the same monitor as requestAndWaitPreview, so a VQA preview request from
     * another thread cannot run in the middle of an analysis. currentData is copied to a local
     * first because notInterruptable can replace it.
     */
    public final synchronized void analyzeAndAnnounce() {
        Log.i(TAG, "analyzeAndAnnounce");
        FrameData frame = currentData;
        if (frame != null) {
            Log.d(TAG, "analyzeAndAnnounce: data is not null");
            Map<Integer, List<Integer>> indices = groupIndicesByClass(frame);
            int classType = classifyResult(indices);
            Log.i(TAG, "analyzeAndAnnounce: classification=" + classType);
            // An unchanged scene returns silently. A changed one is stored before speaking, so the
            // next frame of the same scene is already treated as a repeat.
            if (classType != DEFAULT_CLASS_TYPE) {
                LocationList result = buildGuideResult(frame, indices, classType);
                // 如果与上次识别的目标结果一样，则直接返回不做播报
                if (lastResult == null || !lastResult.equals(result)) {
                    lastResult = result;
                } else {
                    return;
                }
            }
            if (classType == PERSON) {
                announcePeopleGuide(frame, indices);
                return;
            } else if (classType == FACE) {
                // classifyResult returns FACE only when the FACE key is present, so this list is
                // never null.
                int faceCount = indices.get(FACE).size();
                faceGuideWithNameAnnounce(frame, faceCount);
                return;
            } else if (classType == ANIMAL) {
                // Drops either the body or the head list for each species before announcing, so a
                // cat is not counted once as a body and again as a head.
                indices = removeDuplicateIndices(indices);
                announceAnimals(frame, indices);
                return;
            }
        }
        // Reached when there is no frame or no handled class. describeEnvironment speaks at most
        // once until hasEnvironmentResult is reset.
        describeEnvironment();
    }

    /**
     * request preview image
     *
     * @param timestamp timestamp
     */
    public void requestPreview(long timestamp) {
        Log.i(TAG, "requestPreview, timestamp = " + timestamp);
        RequestPreviewService.requestCameraPreview(timestamp);
    }

    /**
     * Announce without preview.
     */
    public final void announceWithoutPreview(FrameData metaData, int faceCount) {
        List<DetectedObject> guideDatas = metaData.getObjects();
        FrameData tutorialPageView = new FrameData(metaData.getWidth(),
                metaData.getHeight(),
                metaData.getRotation(),
                metaData.isFrontFacing());
        if (faceCount == 1) {
            DetectedObject guideData = guideDatas.get(0);
            boolean isHappy = isHighConfidence(guideData);
            announceSinglePerson(guideData.getRect(), null, tutorialPageView, isHappy);
        } else {
            // With null faces and nameMap, buildFaceRects returns the FACE rectangles of the frame
            // unchanged.
            announcePeople(buildFaceRects(faceCount, metaData, null, null, tutorialPageView),
                    null, metaData, tutorialPageView);
        }
    }

    /**
     * Reports the PERSON category, then speaks the people count and locations followed by any
     * image caption.
     */
    public final void announcePeopleGuide(FrameData frameData, Map<Integer, List<Integer>> indices) {
        Log.i(TAG, "peopleGuide");
        Map<String, Object> map = ReporterUtils.createParamMap(TYPE, PERSON);
        ReporterUtils.reportEventWithContent(context, EVENT_ID_GUIDE_TYPE, map);
        utteranceId = "Guide_" + System.currentTimeMillis();
        String text = buildPeopleText(indices.get(PERSON), frameData);
        String caption = getImageCaption();
        AnnounceHelper.getInstance().speak(text + caption, utteranceId, false);
    }

    /**
     * Marks speaking before handing the text to the external speaker. Any exception, including a
     * NullPointerException when no speaker was set yet, clears the speaking state again so the
     * loop is not stuck waiting for an utterance that never started.
     */
    public final void speak(String text) {
        Log.i(TAG, "speak");
        try {
            Log.d(TAG, "speak: text is empty --> " + CommonUtils.isEmpty(text));
            AnnounceHelper.getInstance().setSpeaking(true);
            speaker.speak(text, utteranceId);
        } catch (Exception e) {
            Log.e(TAG, "speak: exception raised");
            AnnounceHelper.getInstance().setSpeaking(false);
        }
    }

    /**
     * Maps a bitmap box into the frame for a 270 degree rotation, where bitmap x runs down the
     * frame and bitmap y runs right to left. Example with a 1000x800 bitmap, a 500x400 frame and a
     * box at left 100, top 80, size 200x160: right is 500-50=450, top is 40, the box width becomes
     * a height of 80 and its height a width of 100, giving bottom 120 and left 350.
     */
    public final Rect boxToRectRot270(BoundingBox box, FrameData tutorialPageView) {
        Rect rect = new Rect();
        rect.right = tutorialPageView.getWidth()
                - (int) (box.getTop() / (float) previewBitmap.getHeight()
                *  tutorialPageView.getWidth());
        rect.top = (int) (box.getLeft() / (float) previewBitmap.getWidth()
                *  tutorialPageView.getHeight());
        int preViewWidth = (int) (box.getWidth() / (float) previewBitmap.getWidth()
                *  tutorialPageView.getHeight());
        int preViewHeight = (int) (box.getHeight() / (float) previewBitmap.getHeight()
                *  tutorialPageView.getWidth());
        rect.bottom = rect.top + preViewWidth;
        rect.left = rect.right - preViewHeight;
        return rect;
    }

    /**
     * Returns the rectangles of FACE objects in frame order; other classes are skipped.
     */
    public final List<Rect> getFaceRects(FrameData frameData) {
        List<Rect> faceRects = new ArrayList<>();
        for (DetectedObject guideData : frameData.getObjects()) {
            if (guideData.getClassId() == FACE) {
                faceRects.add(guideData.getRect());
            }
        }
        return faceRects;
    }

    /**
     * Appends each frame face rectangle whose IoU with every rectangle already in the list is at
     * most 0.8. It mutates and returns the given list, and rectangles appended here also count
     * against later ones.
     */
    public final List<Rect> mergeRects(List<Rect> faceRects, FrameData frameData) {
        List<Rect> normalFaceRects = getFaceRects(frameData);
        for (Rect hasNameRect : normalFaceRects) {
            boolean needPut = true;
            for (Rect addedNameRect : faceRects) {
                float overlapRatio = overlapRatio(hasNameRect, addedNameRect);
                if (overlapRatio > FRAME_OVERLAY_RATIO) {
                    needPut = false;
                    break;
                }
            }
            if (needPut) {
                faceRects.add(hasNameRect);
            }
        }
        return faceRects;
    }

    /**
     * Mutates and returns the same map. A missing list counts as size 0, and for each species the
     * head list is kept only when it is strictly larger. Example: 1 cat and 2 cat heads leaves
     * only CAT_HEAD; 2 dogs and 2 dog heads leaves only DOG.
     */
    public final Map<Integer, List<Integer>> removeDuplicateIndices(Map<Integer, List<Integer>> indices) {
        List<Integer> cats = indices.get(CAT);
        List<Integer> catHeads = indices.get(CAT_HEAD);
        List<Integer> dogs = indices.get(DOG);
        List<Integer> dogHeads = indices.get(DOG_HEAD);
        boolean notNullCat = cats != null && cats.size() > 0;
        boolean notNullCatHead = catHeads != null && catHeads.size() > 0;
        boolean notNullDog = dogs != null && dogs.size() > 0;
        boolean notNullDogHead = dogHeads != null && dogHeads.size() > 0;
        int catSize = notNullCat ? cats.size() : 0;
        int catHeadSize = notNullCatHead ? catHeads.size() : 0;
        int dogSize = notNullDog ? dogs.size() : 0;
        int dogHeadSize = notNullDogHead ? dogHeads.size() : 0;
        if (catHeadSize > catSize) {
            indices.remove(CAT);
        }
        // keep whichever of body and head was detected more often
        indices.remove(catHeadSize <= catSize ? CAT_HEAD : CAT);
        indices.remove(dogHeadSize <= dogSize ? DOG_HEAD : DOG);
        return indices;
    }

    /**
     * Body of the single guidance thread. It waits a second before the first pass and then loops
     * while inCamera holds. A VQA request in progress breaks the loop, and the flag is cleared on
     * every exit so startPreviewThread can launch a new loop later.
     */
    public final void previewProcess() {
        previewThreadRunning = true;
        Log.i(TAG, "cameraPreviewProcess: mIsInCamera" + inCamera);
        try {
            Thread.sleep(WAIT_PREVIEW_INTERVAL);
        } catch (InterruptedException e) {
            Log.e(TAG, "cameraPreviewProcess: interrupted.");
        }
        while (inCamera) {
            if (AnnounceHelper.getInstance().isVqaProcessing()) {
                break;
            }
            // false means nothing new to announce; the loop goes straight to its next pass and
            // re-checks inCamera.
            if (!shouldInterrupt()) {
                continue;
            }
            // While the device is moving, queued frames are dropped and lastResult is forgotten,
            // so the first frame after the device settles is announced even if the scene looks the
            // same.
            if (System.currentTimeMillis() - lastMotionTime <= MOVEMENT_INTERVAL) {
                Log.d(TAG, "cameraPreviewProcess: isMoving, do nothing.");
                lastResult = null;
                frameDataSource.clear();
                continue;
            }
            // The preview is fetched before analysis because captions, OCR and name matching all
            // read previewBitmap.
            requestAndWaitPreview();
            analyzeAndAnnounce();
        }
        Log.i(TAG, "cameraPreviewProcess: exit");
        previewThreadRunning = false;
    }

    /**
     * Name matching is tried only when stored face features exist, the processor reports face
     * detection support and image captions are on. It also needs a preview; without one the
     * request time is reset and faces are announced without names.
     */
    public final void faceGuideWithNameAnnounce(FrameData metaData, int faceCount) {
        Log.i(TAG, "faceGuideWithNameAnnounce");
        Map<String, Object> map = ReporterUtils.createParamMap(TYPE, FACE);
        ReporterUtils.reportEventWithContent(context, EVENT_ID_GUIDE_TYPE, map);
        List<?> centerFeatures = FeaturesCache.getInstance(context).getEntries();
        FaceDetectProcessor processor = FaceDetectProcessor.getInstance(context);
        if (centerFeatures.size() != 0 && processor.calcSupportFaceDetect(null)
                && imageCaptionEnabled) {
            Log.d(TAG,
                    "faceGuideWithNameAnnounce: size of centerFeatures=" + centerFeatures.size());
            if (previewBitmap != null) {
                Log.d(TAG, "faceGuideWithNameAnnounce: get preview successfully from camera");
                announceFacesWithPreview(metaData, faceCount);
            } else {
                Log.w(TAG, "faceGuideWithNameAnnounce: get preview failed from camera "
                        + previewRequestTime);
                previewRequestTime = 0;
                announceWithoutPreview(metaData, faceCount);
            }
        } else {
            Log.d(TAG, "faceGuideWithNameAnnounce: centerFeatures from gallery, size="
                    + centerFeatures.size());
            announceWithoutPreview(metaData, faceCount);
        }
    }

    /**
     * Maps a bitmap box into the frame for a 90 degree rotation, where bitmap y runs left to right
     * and bitmap x runs up the frame. Example with a 1000x800 bitmap, a 500x400 frame and a box at
     * left 100, top 80, size 200x160: left is 50, bottom is 400-40=360, the width becomes a height
     * of 80 and the height a width of 100, giving top 280 and right 150.
     */
    public final Rect boxToRectRot90(BoundingBox box, FrameData tutorialPageView) {
        Rect rect = new Rect();
        rect.left = (int) (box.getTop() / (float) previewBitmap.getHeight()
                *  tutorialPageView.getWidth());
        rect.bottom = tutorialPageView.getHeight()
                - (int) (box.getLeft() / (float) previewBitmap.getWidth()
                *  tutorialPageView.getHeight());
        int preViewWidth = (int) (box.getWidth() / (float) previewBitmap.getWidth()
                *  tutorialPageView.getHeight());
        int preViewHeight = (int) (box.getHeight() / (float) previewBitmap.getHeight()
                *  tutorialPageView.getWidth());
        rect.top = rect.bottom - preViewWidth;
        rect.right = rect.left + preViewHeight;
        return rect;
    }

    /**
     * Keeps only the six handled class ids, each mapped to its frame indices in order. A class
     * with no objects has no key, and classifyResult relies on that through its null checks.
     */
    public final Map<Integer, List<Integer>> groupIndicesByClass(FrameData frameData) {
        Map<Integer, List<Integer>> indices = new HashMap<>();
        List<DetectedObject> guideDatas = frameData.getObjects();
        for (int index = 0; index < guideDatas.size(); index++) {
            int classId = guideDatas.get(index).getClassId();
            switch (classId) {
                case FACE:
                case CAT:
                case CAT_HEAD:
                case DOG:
                case DOG_HEAD:
                case PERSON:
                    addIndexToMap(indices, index, classId);
                    break;
                default:
                    Log.d(TAG, "getIndicesOfEachClass: ignore other kinds");
                    break;
            }
        }
        return indices;
    }

    /**
     * Runs on a pool thread started by interruptOrNot while an announcement is playing. Every 50
     * ms it peeks at the queue head for up to one second. It discards frames whose result equals
     * lastResult; on a different non-empty result it releases interruptOrNot and leaves that frame
     * in the queue. Frames with no handled objects are re-peeked rather than removed.
     */
    public final void waitForDifferentResult() {
        long startTime = System.currentTimeMillis();
        while (true) {
            try {
                Thread.sleep(DETECT_INTERVAL);
            } catch (InterruptedException e) {
                Log.w(TAG, "clearCacheUntilDifferent: interrupted");
            }
            FrameData metaData = frameDataSource.peek();
            // The timeout is checked after each sleep, so at most about twenty frames are examined
            // before giving up.
            if (System.currentTimeMillis() - startTime >= GUIDE_INTERVAL) {
                Log.d(TAG, "clearCacheUntilDifferent: 1s timeout");
                return;
            }
            if (metaData == null) {
                continue;
            }
            LocationList result = calcMetaResult(metaData);
            if (result == null) {
                Log.d(TAG, "clearCacheUntilDifferent: no objects interested");
                continue;
            }
            if (!result.equals(lastResult)) {
                Log.d(TAG, "clearCacheUntilDifferent: objects diff");
                interruptLatch.countDown();
                pendingResult = result;
                break;
            }
            frameDataSource.poll();
        }
    }

    /**
     * Describes the scene at most once until hasEnvironmentResult is reset. Without a preview it
     * clears the speaking state and sleeps 500 ms, which slows the loop while previews fail. The
     * caption comes first, then OCR text prefixed with the detect_text string and separated by a
     * space; OCR runs only when enabled and the front camera is available.
     */
    public final void describeEnvironment() {
        Log.i(TAG, "environmentCaptionAndOcr.");
        synchronized (environmentLock) {
            if (hasEnvironmentResult) {
                Log.d(TAG, "environmentCaptionAndOcr: has recognized environment, do nothing");
                AnnounceHelper.getInstance().setSpeaking(false);
                return;
            }
        }
        if (previewBitmap == null) {
            Log.e(TAG, "environmentCaptionAndOcr: get preview failed. " + previewRequestTime);
            previewRequestTime = 0;
            AnnounceHelper.getInstance().setSpeaking(false);
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                Log.e(TAG, "environmentCaptionAndOcr: InterruptedException raised");
            }
            return;
        }
        StringBuilder sb = new StringBuilder();
        if (imageCaptionEnabled) {
            String caption = ImageCaptionProcessor.getInstance(context)
                    .getImageCaptionContent(previewBitmap);
            sb.append(caption);
        }
        if (ocrEnabled && frontCameraAvailable) {
            String ocrResult = OcrDetectProcessor.getInstance(context)
                    .getOcrDetectText(previewBitmap, rotation);
            if (!CommonUtils.isEmpty(ocrResult)) {
                Log.i(TAG, "environmentCaptionAndOcr: text detected");
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append(context.getString(R.string.detect_text));
                sb.append(ocrResult);
                ReporterUtils.reportEvent(context, EVENT_ID_OCR);
            }
        }
        if (sb.length() > 0) {
            utteranceId = "Guide_" + System.currentTimeMillis();
            lastCaption = sb.toString();
            speak(sb.toString());
            // Set only after something was spoken, so an empty caption and OCR result lets the
            // next pass try again.
            synchronized (environmentLock) {
                hasEnvironmentResult = true;
            }
        } else {
            Log.e(TAG, "environmentCaptionAndOcr: no text detected");
            AnnounceHelper.getInstance().setSpeaking(false);
        }
    }

    /**
     * Exit camera.
     */
    public void exitCamera() {
        Log.i(TAG, "exitCamera : " + inCamera);
        AnnounceHelper.getInstance().setSpeaking(false);
        exitVqa();
        previewRequestTime = 0;
        previewBitmap = null;
        synchronized (connectLock) {
            inCamera = false;
            AnnounceHelper.getInstance().setInCamera(false);
            if (cameraConnected) {
                MovementDetector.getInstance(context).stop();
                orientationListener.disable();
            }
        }
    }

    /**
     * Does nothing unless the VQA setting is on. Otherwise it tears down speech recognition, the
     * answering flag and the cover view.
     */
    public final void exitVqa() {
        Log.i(TAG, "exitVqa");
        if (!ScreenReaderStatusHelper.isVqaEnabled(context)) {
            Log.i(TAG, "exitVqa: not in vqa");
            return;
        }
        AsrHelper.getInstance(context).destroyAsrEngine();
        AnnounceHelper.getInstance().setAnswering(false);
        CoverShowHelper.getInstance().destroyCoverView();
    }

    /**
     * Returns an empty string when there is no preview or captions are off, and in that case also
     * resets previewRequestTime. The caption call runs synchronously on the caller's thread.
     */
    public final String getImageCaption() {
        Log.i(TAG, "getImageCaption");
        String caption = "";
        if (previewBitmap != null && imageCaptionEnabled) {
            Log.d(TAG, "getImageCaption: begin at " + System.currentTimeMillis());
            caption = ImageCaptionProcessor.getInstance(context)
                    .getImageCaptionContent(previewBitmap);
            Log.d(TAG, "getImageCaption: end at " + System.currentTimeMillis());
        } else {
            previewRequestTime = 0;
        }
        return caption;
    }

    /**
     * The latch is created before the request so an early onPreviewAdded still finds it. During
     * VQA processing the method returns without waiting. Otherwise it waits at most one second,
     * and on timeout previewBitmap stays null.
     */
    public final void getPreview() {
        previewLatch = new CountDownLatch(1);
        requestPreview(previewRequestTime);
        if (AnnounceHelper.getInstance().isVqaProcessing()) {
            Log.d(TAG, "getPreview: is in vqa");
            return;
        }
        try {
            previewLatch.await(WAIT_PREVIEW_INTERVAL, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, "cameraPreviewProcess: interrupted.");
        }
    }

    @Override
    public void onPreviewAdded(long timestamp) {
        if (AnnounceHelper.getInstance().isVqaProcessing()) {
            Log.i(TAG, "onPreviewAvailable: not get preview in long click");
            return;
        }
        Log.i(TAG, "onPreviewAvailable, timestamp = " + timestamp);
        previewBitmap = PreviewCache.getInstance().takePreview(previewRequestTime);
        previewLatch.countDown();
    }

    @Override
    public void onVqaStateChanged(boolean isConnected) {
        Log.i(TAG, "onCameraConnectChange, connected=" + isConnected);
        resetAnnouncing();
        synchronized (connectLock) {
            if (isConnected) {
                cameraConnected = true;
                inCamera = true;
                MovementDetector.getInstance(context).start();
                orientationListener.enable();
                startPreviewThread();
            } else {
                if (cameraConnected) {
                    MovementDetector.getInstance(context).stop();
                    orientationListener.disable();
                }
                cameraConnected = false;
                inCamera = false;
                AsrHelper.getInstance(context).stopAsr();
            }
        }
    }

    /**
     * Skips the capture when no objects were found and the environment was already described,
     * since nothing in that pass would read the bitmap.
     */
    public final void waitForPreview() {
        synchronized (environmentLock) {
            if (currentData == null && hasEnvironmentResult) {
                Log.d(TAG, "requestAndWaitPreview: no need to capture preview");
                return;
            }
        }
        getPreview();
    }

    /**
     * Failures while querying cameras are only logged. Whatever the outcome, each list ends with
     * at least one id, "1" for front and "0" for rear.
     */
    public final void initCameraIds() {
        if (cameraManager != null) {
            try {
                collectCameraIds();
            } catch (CameraAccessException e) {
                Log.e(TAG, "initCameraIds failed due to CameraAccessException");
            } catch (Exception e) {
                Log.e(TAG, "initCameraIds failed due to Exception");
            }
        }
        if (frontCameraIds.size() == 0) {
            frontCameraIds.add("1");
        }
        if (rearCameraIds.size() == 0) {
            rearCameraIds.add("0");
        }
    }

    /**
     * Lets describeEnvironment speak again on the next pass with no objects.
     */
    public final void resetAnnouncing() {
        synchronized (environmentLock) {
            hasEnvironmentResult = false;
        }
    }

    /**
     * Returns intersection over union, from 0 for no overlap to 1 for identical rectangles.
     * Example: (0,0,10,10) and (5,0,15,10) intersect in 5x10=50, the union is 100+100-50=150,
     * giving about 0.33. Rectangles that only touch at an edge give 0.
     */
    public final float overlapRatio(Rect rectA, Rect rectB) {
        final int left = Math.max(rectA.left, rectB.left);
        final int right = Math.min(rectA.right, rectB.right);
        final int top = Math.max(rectA.top, rectB.top);
        final int bottom = Math.min(rectA.bottom, rectB.bottom);
        if (left < right && bottom > top) {
            int areaA = rectA.width() * rectA.height();
            int areaB = rectB.width() * rectB.height();
            float intersection = (float) ((right - left) * (bottom - top));
            return intersection / (areaA + areaB - intersection);
        }
        return 0.0f;
    }

    /**
     * Does nothing while a loop runs. The flag is set here before the loop is launched.
     */
    public final void startPreviewThread() {
        // enterCamera and onVqaStateChanged already hold connectLock when they call this; Java
        // monitors are reentrant, so the nested lock does not block.
        synchronized (connectLock) {
            Log.i(TAG, "initPreviewThread: mThreadIsRunning=" + previewThreadRunning);
            if (previewThreadRunning) {
                return;
            }
            previewThreadRunning = true;
            // previewProcess sets the flag again and clears it when it ends, which lets a later
            // call launch a new loop.
            ThreadPoolHelper.execute(() -> CameraControl.this.runPreviewProcess());
        }
    }

    /**
     * Counts every object in the frame with confidence above 50, whatever its class.
     */
    public final int countCloseFaces(FrameData frameData) {
        int count = 0;
        for (DetectedObject guideData : frameData.getObjects()) {
            if (isHighConfidence(guideData)) {
                count++;
            }
        }
        return count;
    }

    /**
     * true means go on to capture and announce; false means the loop skips this pass.
     */
    public final boolean shouldInterrupt() {
        if (interruptible) {
            return interruptOrNot();
        } else {
            return notInterruptable();
        }
    }

    /**
     * Priority is FACE, then any cat, dog or head, then PERSON. A frame with a person and a dog is
     * therefore classed ANIMAL, and one with a face and a cat is classed FACE.
     */
    public final int classifyResult(Map<Integer, List<Integer>> indices) {
        if (indices.get(FACE) != null) {
            return FACE;
        } else if (indices.get(CAT) != null || indices.get(DOG) != null
                || indices.get(CAT_HEAD) != null || indices.get(DOG_HEAD) != null) {
            return ANIMAL;
        } else if (indices.get(PERSON) != null) {
            return PERSON;
        } else {
            return DEFAULT_CLASS_TYPE;
        }
    }

    /**
     * Polls one frame. With nothing of interest and no speech playing it returns true, which leads
     * to an environment description. While speaking it waits up to one second for
     * waitForDifferentResult to see a changed scene. A changed result interrupts only when the
     * previous announcement covered three or fewer objects or there was none; an unchanged one
     * never does.
     */
    public final boolean interruptOrNot() {
        LocationList result = calcMetaResult(frameDataSource.poll());
        if (result == null) {
            if (AnnounceHelper.getInstance().isSpeaking()) {
                Log.d(TAG, "interruptOrNot: no objects detected but is announcing");
                interruptLatch = new CountDownLatch(1);
                ThreadPoolHelper.execute(new Runnable() {
                    @Override
                    public void run() {
                        waitForDifferentResult();
                    }
                });
                try {
                    interruptLatch.await(GUIDE_INTERVAL, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    Log.w(TAG, "interruptOrNot: interrupted");
                }
                // The latch starts at 1, so a count other than 1 means waitForDifferentResult
                // counted it down before the wait timed out.
                return interruptLatch.getCount() != 1;
            } else {
                Log.d(TAG, "interruptOrNot: no objects detected and not announcing");
                return true;
            }
        }
        if (result.equals(lastResult)) {
            Log.d(TAG, "interruptOrNot: objectinfo is the same, no interrupt");
            return false;
        }
        Log.d(TAG, "interruptOrNot: objectinfo is different, so interrupt");
        return lastResult == null || lastResult.count() <= MAX_ANNOUNCE_OBJECTS;
    }

    /**
     * Maps a bitmap box into the frame without rotation by scaling each axis. Example with a
     * 1000x800 bitmap, a 500x400 frame and a box at left 100, top 80, size 200x160: top 40, left
     * 50, size 100x80, so bottom 120 and right 150.
     */
    public final Rect boxToRectRot0(BoundingBox box, FrameData tutorialPageView) {
        Rect rect = new Rect();
        rect.top = (int) (box.getTop() / (float) previewBitmap.getHeight()
                *  tutorialPageView.getHeight());
        rect.left = (int) (box.getLeft() / (float) previewBitmap.getWidth()
                *  tutorialPageView.getWidth());
        int preViewWidth = (int) (box.getWidth() / (float) previewBitmap.getWidth()
                *  tutorialPageView.getWidth());
        int preViewHeight = (int) (box.getHeight() / (float) previewBitmap.getHeight()
                *  tutorialPageView.getHeight());
        rect.bottom = rect.top + preViewHeight;
        rect.right = rect.left + preViewWidth;
        return rect;
    }

    /**
     * whether is Announcing
     *
     * @return boolean isAnnouncing
     */
    public boolean isAnnouncing() {
        return AnnounceHelper.getInstance().isSpeaking();
    }

    /**
     * Chooses the mapping from the frame rotation. Any value other than 0, 90, 180 or 270 gives an
     * empty Rect.
     */
    public final Rect faceToRect(Face face, FrameData tutorialPageView) {
        BoundingBox faceRect = face.getFaceRect();
        switch (tutorialPageView.getRotation()) {
            case DEFAULT_ROTATION_VALUE:
                return boxToRectRot0(faceRect, tutorialPageView);
            case ROTATION_90_VALUE:
                return boxToRectRot90(faceRect, tutorialPageView);
            case ROTATION_180_VALUE:
                return boxToRectRot180(faceRect, tutorialPageView);
            case ROTATION_270_VALUE:
                return boxToRectRot270(faceRect, tutorialPageView);
            default:
                return new Rect();
        }
    }

    /**
     * Lists the cat indices first, then the dog indices, and locates the first objectNum of them.
     * It needs at least two objects, and three when objectNum is not 2.
     */
    public final String buildObjectText(FrameData metaData, List<Integer> cats, List<Integer> dogs,
                                        int objectNum) {
        List<DetectedObject> guideDatas = metaData.getObjects();
        List<DetectedObject> objects = new ArrayList<>();
        if (cats != null) {
            for (int i = 0; i < cats.size(); i++) {
                objects.add(guideDatas.get(cats.get(i)));
            }
        }
        if (dogs != null) {
            for (int i = 0; i < dogs.size(); i++) {
                objects.add(guideDatas.get(dogs.get(i)));
            }
        }
        DetectedObject obj1 = objects.get(0);
        DetectedObject obj2 = objects.get(1);
        NinePartLocation guideData1 = objectLocator.calcLocation(obj1.getRect(),
                metaData.getWidth(),
                metaData.getHeight(),
                metaData.getRotation());
        NinePartLocation guideData2 = objectLocator.calcLocation(obj2.getRect(),
                metaData.getWidth(),
                metaData.getHeight(),
                metaData.getRotation());
        String objectNameOne = LocationCalculator.getLocationName(context, guideData1);
        String objectNameTwo = LocationCalculator.getLocationName(context, guideData2);
        String text;
        if (objectNum == TWO_LOCATIONS) {
            text = twoLocationText(objectNameOne, objectNameTwo);
        } else {
            DetectedObject obj3 = objects.get(2);
            NinePartLocation guideData3 = objectLocator.calcLocation(obj3.getRect(),
                    metaData.getWidth(),
                    metaData.getHeight(),
                    metaData.getRotation());
            String objectNameThree = LocationCalculator.getLocationName(context, guideData3);
            text = threeLocationText(objectNameOne, objectNameTwo, objectNameThree);
        }
        return text;
    }

    /**
     * While speaking, it waits a second, drops queued frames and returns false. Otherwise it polls
     * a frame into currentData. With no result it waits a second and polls again. A second empty
     * frame leaves currentData null and returns true, which leads to the environment. A second
     * frame equal to lastResult returns false, and a different one becomes currentData and returns
     * true.
     */
    public final boolean notInterruptable() {
        if (AnnounceHelper.getInstance().isSpeaking()) {
            Log.d(TAG, "notInterruptable: isAnnouncing, do nothing.");
            try {
                Thread.sleep(GUIDE_INTERVAL);
                frameDataSource.clear();
            } catch (InterruptedException e) {
                Log.w(TAG, "notInterruptable: interrupted");
            }
            return false;
        }
        currentData = frameDataSource.poll();
        LocationList result = calcMetaResult(currentData);
        if (result == null) {
            Log.d(TAG, "notInterruptable: result == null");
            try {
                Thread.sleep(GUIDE_INTERVAL);
            } catch (InterruptedException e) {
                Log.w(TAG, "interruptOrNot: interrupted");
            }
            FrameData frameData = frameDataSource.poll();
            result = calcMetaResult(frameData);
            if (result == null) {
                Log.d(TAG, "notInterruptable: no objects detected");
                frameData = null;
            } else if (result.equals(lastResult)) {
                Log.d(TAG, "notInterruptable: objects same with before detected");
                return false;
            } else {
                Log.d(TAG, "notInterruptable: different objects before detected");
            }
            currentData = frameData;
            return true;
        } else if (result.equals(lastResult)) {
            Log.d(TAG, "notInterruptable: objects same with before detected");
            return false;
        } else {
            Log.d(TAG, "notInterruptable: different objects before detected");
            return true;
        }
    }

    /**
     * Two equal names collapse to the one_location string, for example A and A gives
     * one_location(A). A null name gives "".
     */
    public final String twoLocationText(String nameOne, String nameTwo) {
        if (nameOne == null || nameTwo == null) {
            return "";
        } else {
            boolean isSame = nameOne.equals(nameTwo);
            if (!isSame) {
                return context.getString(R.string.two_locations,
                        nameOne, nameTwo, "");
            } else {
                return context.getString(R.string.one_location,
                        nameOne, "");
            }
        }
    }

    /**
     * Stamps the request time and clears the old bitmap before asking for a new one. During VQA
     * processing it always calls getPreview, which then does not wait; otherwise waitForPreview
     * may skip the capture.
     */
    public final synchronized void requestAndWaitPreview() {
        Log.i(TAG, "requestAndWaitPreview");
        previewRequestTime = System.currentTimeMillis();
        previewBitmap = null;
        if (AnnounceHelper.getInstance().isVqaProcessing()) {
            Log.d(TAG, "requestAndWaitPreview: getPreview in long click");
            getPreview();
        } else {
            waitForPreview();
        }
    }

    /**
     * Collapses repeated names so each distinct place is spoken once, with the shared name first.
     * Examples: A,A,B gives two_locations(A,B); A,B,B gives (B,A); A,B,A gives (A,B); three equal
     * names give one_location(A). Any null name gives "".
     */
    public final String threeLocationText(String nameOne, String nameTwo, String nameThree) {
        if (nameOne != null && nameTwo != null && nameThree != null) {
            boolean isSameOneAndTwo = nameOne.equals(nameTwo);
            boolean isSameOneAndThree = nameOne.equals(nameThree);
            boolean isSameTwoAndThree = nameTwo.equals(nameThree);
            if (isSameOneAndTwo && isSameOneAndThree) {
                return context.getString(R.string.one_location,
                        nameOne, "");
            } else if (isSameOneAndTwo && !isSameOneAndThree) {
                return context.getString(R.string.two_locations,
                        nameOne, nameThree, "");
            } else if (isSameTwoAndThree && !isSameOneAndTwo) {
                return context.getString(R.string.two_locations,
                        nameTwo, nameOne, "");
            } else if (isSameOneAndThree && !isSameOneAndTwo) {
                return context.getString(R.string.two_locations,
                        nameThree, nameTwo, "");
            } else {
                return context.getString(R.string.three_locations,
                        nameOne, nameTwo, nameThree, "");
            }
        } else {
            return "";
        }
    }

    /**
     * request preview in long click for vqa.
     */
    public void requestVqaPreview() {
        // Only acts when AnnounceHelper reports camera mode. After the preview it clears
        // previewThreadRunning so restartPreview can launch a loop again.
        if (AnnounceHelper.getInstance().isInCamera()) {
            Log.i(TAG, "requestVqaPreview in long click");
            requestAndWaitPreview();
            previewThreadRunning = false;
        }
    }

    /**
     * One person gives a count of 1 plus a full location description, and an out-of-range index
     * gives "". Two or three people give a plural count plus the place names from
     * buildPeopleLocationText. More than three give the few_people string, after which
     * buildPeopleLocationText adds nothing.
     */
    public final String buildPeopleText(List<Integer> peopleIndices, FrameData metaData) {
        StringBuilder text = new StringBuilder();
        String locationString;
        List<DetectedObject> guideDatas = metaData.getObjects();
        if (peopleIndices.size() == 1) {
            int index = peopleIndices.get(0);
            if (index < 0 || index >= guideDatas.size()) {
                return "";
            }
            DetectedObject guideData = guideDatas.get(index);
            NinePartLocation locationInfo = objectLocator.calcLocation(guideData.getRect(),
                    metaData.getWidth(),
                    metaData.getHeight(),
                    metaData.getRotation());
            String readText = context.getResources().getQuantityString(
                    R.plurals.detect_people, 1, 1, "");
            locationString = LocationCalculator.getLocationDescription(context, locationInfo);
            text.append(readText);
        } else {
            String readText;
            if (peopleIndices.size() <= MAX_ANNOUNCE_OBJECTS) {
                readText = context.getResources().getQuantityString(
                        R.plurals.detect_people, peopleIndices.size(),
                        peopleIndices.size(), "");
            } else {
                readText = context.getString(R.string.few_people_detected, "");
            }
            text.append(readText);
            locationString = buildPeopleLocationText(peopleIndices, metaData);
        }
        text.append(locationString);
        return text.toString();
    }

    /**
     * Clears the answering state and starts the loop if none is running.
     */
    public final void restartPreview() {
        AnnounceHelper.getInstance().setAnswering(false);
        startPreviewThread();
    }

    /**
     * Picks the wording for cats only, dogs only or both, switching to a "few" string above three
     * in each case. Example: 2 cats and 1 dog give a total of 3, so detect_dogs_cats is chosen
     * with quantity 3 and filled with the cat and dog count strings. The chosen category is
     * reported as 201.
     */
    public final String buildAnimalText(List<Integer> cats, List<Integer> dogs) {
        String readText;
        int classId;
        boolean hasCats = cats != null && cats.size() > 0;
        boolean hasDogs = dogs != null && dogs.size() > 0;
        if (hasCats && !hasDogs) {
            // only find cats
            if (cats.size() <= MAX_ANNOUNCE_OBJECTS) {
                String catString = context.getResources()
                        .getQuantityString(R.plurals.cats, cats.size(), cats.size());
                readText = context.getString(R.string.detect_objects,
                        catString, "");
            } else {
                String catString = context.getString(R.string.few_cats);
                readText = context.getString(R.string.detect_objects,
                        catString, "");
            }
            classId = CAT;
        } else if (!hasCats && hasDogs) { // only find dogs
            if (dogs.size() <= MAX_ANNOUNCE_OBJECTS) {
                String dogString = context.getResources()
                        .getQuantityString(R.plurals.dogs, dogs.size(), dogs.size());
                readText = context.getString(R.string.detect_objects,
                        dogString, "");
            } else {
                String dogString = context.getString(R.string.few_dogs);
                readText = context.getString(R.string.detect_objects,
                        dogString, "");
            }
            classId = DOG;
        } else {
            // Reached when both lists have items, or when neither does; in the latter case
            // cats.size() or dogs.size() is called on a possibly null list.
            int total = cats.size() + dogs.size();
            if (total <= MAX_ANNOUNCE_OBJECTS) {
                String cat = context.getResources()
                        .getQuantityString(R.plurals.cats, cats.size(), cats.size());
                String dog = context.getResources()
                        .getQuantityString(R.plurals.dogs, dogs.size(), dogs.size());
                readText = context.getResources().getQuantityString(R.plurals.detect_dogs_cats,
                        total, total, cat, dog);
            } else {
                String text = context.getString(R.string.few_cats_dogs);
                readText = context.getString(R.string.detect_objects, text, "");
            }
            classId = ANIMAL;
        }
        Map<String, Object> map = ReporterUtils.createParamMap(TYPE, classId);
        ReporterUtils.reportEventWithContent(context, EVENT_ID_GUIDE_TYPE, map);
        return readText;
    }

    public final void startVqaAfterTips() {
        // Needs a connected camera. Outside VQA it only restarts the guidance loop; in VQA it
        // fetches a preview through the singleton and then starts speech recognition.
        if (!cameraConnected) {
            Log.i(TAG, "startVqaAfterTips: unbind camera");
            return;
        }
        if (!AnnounceHelper.getInstance().isInVqa()) {
            Log.i(TAG, "startVqaAfterTips: not in vqa");
            restartPreview();
            return;
        }
        instance.requestVqaPreview();
        AsrHelper.getInstance(context).startAsr();
    }

    /**
     * More than three rectangles give the few_faces string. Otherwise the resource is chosen by
     * whether names exist and by happyCount: 0 means no smiles, fewer than the rectangle count
     * means some, and otherwise all. Example: 3 faces, no names, happyCount 1 selects
     * detect_faces_smile with quantity 3 and the "1 smiling" text.
     */
    public final String buildFaceText(List<Rect> faceRects, Map<Integer, String> nameMap,
                                      int happyCount) {
        String readText;
        if (faceRects.size() > MAX_ANNOUNCE_OBJECTS) {
            readText = context.getString(R.string.few_faces_detected, "");
        } else {
            if (nameMap == null || nameMap.size() == 0) {
                if (happyCount == 0) {
                    readText = context.getResources().getQuantityString(R.plurals.detect_faces,
                            faceRects.size(), faceRects.size(), "");
                } else if (happyCount < faceRects.size()) {
                    String desc = context.getResources()
                            .getQuantityString(R.plurals.smile_faces, happyCount, happyCount);
                    readText = context.getResources().getQuantityString(
                            R.plurals.detect_faces_smile, faceRects.size(),
                            desc, faceRects.size(), "");
                } else {
                    String desc = context.getResources()
                            .getQuantityString(R.plurals.smile_faces, happyCount, happyCount);
                    readText = context.getString(R.string.detect_objects, desc, "");
                }
            } else {
                String names = joinNames(nameMap);
                if (happyCount == 0) {
                    readText = context.getResources().getQuantityString(
                            R.plurals.detect_faces_with_names, faceRects.size(),
                            names, faceRects.size(), "");
                } else if (happyCount < faceRects.size()) {
                    String desc = context.getResources().getQuantityString(
                            R.plurals.smile_faces, happyCount, happyCount);
                    readText = context.getResources().getQuantityString(
                            R.plurals.detect_faces_with_names_smile, faceRects.size(),
                            names, desc, faceRects.size(), "");
                } else {
                    readText = context.getResources().getQuantityString(
                            R.plurals.detect_faces_with_names_all_smile, happyCount,
                            names, happyCount, "");
                }
            }
        }
        return readText;
    }

    /**
     * Without names the frame face rectangles are returned. With names, each name key is an index
     * into faces, and each must be smaller than faces.size(). Named faces are mapped first, then
     * unnamed ones, and the detector face count is then reconciled with the number of faces found
     * on the bitmap.
     */
    public final List<Rect> buildFaceRects(int faceCount, FrameData frameData,
                                           List<Face> faces,
                                           Map<Integer, String> nameMap,
                                           FrameData tutorialPageView) {
        List<Rect> faceRects;
        Set<Integer> keys = null;
        if (nameMap != null) {
            keys = nameMap.keySet();
        }
        if (keys == null || keys.size() == 0) {
            faceRects = getFaceRects(frameData);
            return faceRects;
        }
        // nCopies fills every slot with one shared empty Rect; each slot is later replaced through
        // set, so the shared instance is never changed.
        faceRects = new ArrayList<>(Collections.nCopies(faces.size(), new Rect()));
        for (int index : keys) {
            Face face = faces.get(index);
            Rect rect = faceToRect(face, tutorialPageView);
            faceRects.set(index, rect);
        }
        if (faces.size() == faceRects.size() && faceCount == faces.size()) {
            return faceRects;
        }
        // Fills the slots of faces without names so every bitmap face has a frame rectangle.
        for (int i = 0; i < faces.size(); i++) {
            if (!keys.contains(i)) {
                Rect rect = faceToRect(faces.get(i), tutorialPageView);
                faceRects.set(i, rect);
            }
        }
        if (faceCount == faces.size()) {
            return faceRects;
        } else if (faceCount > faces.size()) {
            // 记录有名字和脸的框
            faceRects = mergeRects(faceRects, frameData);
        } else { // 元数据中的人脸少于检测到的人脸：移除未匹配框的人名
            faceRects = pruneUnmatched(faceRects, frameData, nameMap);
        }
        return faceRects;
    }

    @Override
    public void onImageCaptionSwitchChange(boolean enabled) {
        Log.d(TAG, "onImageCaptionSwitchChange : " + enabled);
        imageCaptionEnabled = enabled;
    }

    @Override
    public void onOcrSwitchChange(boolean enabled) {
        Log.d(TAG, "onOcrSwitchChange : " + enabled);
        ocrEnabled = enabled;
    }

    /**
     * Removes from nameMap every index whose rectangle has no frame face with IoU above 0.8. It
     * returns the frame face rectangles, not the list it was given.
     */
    public final List<Rect> pruneUnmatched(List<Rect> faceRects, FrameData frameData,
                                           Map<Integer, String> nameMap) {
        List<Rect> normalFaceRects = getFaceRects(frameData);
        for (int i = 0; i < faceRects.size(); i++) {
            Rect rect = faceRects.get(i);
            boolean matched = false;
            for (Rect normalFaceRect : normalFaceRects) {
                if (overlapRatio(rect, normalFaceRect) > FRAME_OVERLAY_RATIO) {
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                nameMap.remove(i);
            }
        }
        return normalFaceRects;
    }

    /**
     * The same faces list goes to detectFaces and getFeature and is then read by the caller.
     * retCode starts at 1, so an exception in detectFaces counts as a failure. Any failure yields
     * an empty name map, though getFeature is still called.
     */
    public final Map<Integer, String> getNamesThroughBitmap(List<Face> faces) {
        FaceDetectProcessor processor = FaceDetectProcessor.getInstance(context);
        int retCode = 1;
        try {
            retCode = processor.detectFaces(previewBitmap, faces);
            if (retCode != 0) {
                Log.e(TAG, "getNamesThroughFeatures: detectFaces retCode = " + retCode);
            }
        } catch (Exception e) {
            Log.e(TAG, "getNamesThroughFeatures: exception raised");
        }
        List centerFeatures = processor.getFeature(previewBitmap, faces);
        Map<Integer, String> nameMap;
        if (retCode == 0) {
            nameMap = processor.matchNameByFaceFeature(centerFeatures);
        } else {
            nameMap = new HashMap<>();
        }
        return nameMap;
    }

    /**
     * Returns null only for DEFAULT_CLASS_TYPE. For ANIMAL only the CAT and DOG indices enter, so
     * a frame with only heads gives an empty LocationList. FACE entries are placed with
     * faceLocator, and all other classes with objectLocator.
     */
    public final LocationList buildGuideResult(FrameData frameData, Map<Integer, List<Integer>> indices,
                                              int classType) {
        if (classType == DEFAULT_CLASS_TYPE) {
            return null;
        }
        List<Integer> objectIndices;
        // For FACE and PERSON the list comes straight from the grouping; classifyResult only
        // returns those types when the key exists.
        if (classType != ANIMAL) {
            objectIndices = indices.get(classType);
        } else {
            objectIndices = new ArrayList<>();
            if (indices.get(CAT) != null) {
                objectIndices.addAll(indices.get(CAT));
            }
            if (indices.get(DOG) != null) {
                objectIndices.addAll(indices.get(DOG));
            }
        }
        List<DetectedObject> guideDatas = frameData.getObjects();
        LocationList result = new LocationList();
        for (Integer index : objectIndices) {
            DetectedObject guideData = guideDatas.get(index);
            NinePartLocation locationInfo = classType == FACE
                    ? faceLocator.calcLocation(guideData.getRect(), frameData.getWidth(),
                    frameData.getHeight(), frameData.getRotation())
                    : objectLocator.calcLocation(guideData.getRect(), frameData.getWidth(),
                    frameData.getHeight(), frameData.getRotation());
            result.addSorted(new LocationList.ScoredLocation(guideData.getClassId(), locationInfo,
                    guideData.getConfidence()));
        }
        return result;
    }

    /**
     * Adds each camera id to the front or rear list by its LENS_FACING value; ids with neither
     * value are ignored. The lists are appended to, and CameraAccessException propagates to
     * initCameraIds.
     */
    public final void collectCameraIds() throws CameraAccessException {
        for (String cameraId : cameraManager.getCameraIdList()) {
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
            if (characteristics != null) {
                Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (lensFacing != null && lensFacing.equals(CameraCharacteristics.LENS_FACING_FRONT)) {
                    frontCameraIds.add(cameraId);
                    Log.i(TAG, "addCameraData FRONT_CAMERA = " + cameraId);
                }
                if (lensFacing != null && lensFacing.equals(CameraCharacteristics.LENS_FACING_BACK)) {
                    rearCameraIds.add(cameraId);
                    Log.i(TAG, "addCameraData REAR_CAMERA = " + cameraId);
                }
            }
        }
    }

    /**
     * A width ratio above 0.7 adds the too-close tip. Below 0.3 on a rear-facing frame the too-far
     * tip replaces it, so ratio 0.25 gives too_far on the rear camera and no tip on the front. A
     * name switches to the named wording and reports event 200. The text is spoken as count,
     * location, distance tip, then caption.
     */
    public final void announceSinglePerson(Rect rect, String personName,
                                           FrameData tutorialPageView, boolean isHappy) {
        Log.i(TAG, "singlePersonAnnounce");
        utteranceId = "Guide_" + System.currentTimeMillis();
        float ratio = faceLocator.widthRatio(rect, tutorialPageView.getWidth(), tutorialPageView.getHeight());
        Log.d(TAG, "singlePersonAnnounce: ratio=" + ratio + " rect=" + rect + " width="
                + tutorialPageView.getWidth() + " height=" + tutorialPageView.getHeight());
        String distanceTip = ratio > TOO_CLOSE_RATIO ? context.getString(R.string.too_close_tip, "") : "";
        if (ratio < TOO_FAR_RATIO && !tutorialPageView.isFrontFacing()) {
            distanceTip = context.getString(R.string.too_far_tip, "");
        }
        String readText;
        if (personName == null) {
            Resources resources = context.getResources();
            if (!isHappy) {
                readText = resources.getQuantityString(R.plurals.detect_faces, 1, 1, "");
            } else {
                String smileText = resources.getQuantityString(R.plurals.smile_faces, 1, 1);
                readText = context.getString(R.string.detect_objects, smileText, "");
            }
        } else {
            Map<String, Object> map = ReporterUtils.createParamMap(TYPE, 1);
            ReporterUtils.reportEventWithContent(context, EVENT_ID_FACE, map);
            readText = !isHappy
                    ? context.getResources().getQuantityString(
                    R.plurals.detect_faces_with_names, 1, personName, 1, "")
                    : context.getResources().getQuantityString(
                    R.plurals.detect_faces_with_names_all_smile, 1, personName, 1, "");
        }
        NinePartLocation locationInfo = faceLocator.calcLocation(rect, tutorialPageView.getWidth(),
                tutorialPageView.getHeight(), tutorialPageView.getRotation());
        String locationText = LocationCalculator.getLocationDescription(context, locationInfo);
        String caption = getImageCaption();
        AnnounceHelper.getInstance().speak(readText + locationText + distanceTip + caption,
                utteranceId, false);
    }

    void setStateOfAnnouncementPlaceholderNeverUsed() {
    }

    /**
     * personName is set only when exactly one name was recognised. A single face is placed using
     * the first frame object's rectangle, not the bitmap face; several faces go through
     * buildFaceRects and announcePeople with the name map.
     */
    public final void announceFacesWithPreview(FrameData frameData, int faceCount) {
        List<Face> faces = new ArrayList<>();
        Map<Integer, String> nameMap = getNamesThroughBitmap(faces);
        List<DetectedObject> guideDatas = frameData.getObjects();
        FrameData tutorialPageView = new FrameData(frameData.getWidth(),
                frameData.getHeight(),
                frameData.getRotation(),
                frameData.isFrontFacing());
        String personName = null;
        if (nameMap.size() == 1) {
            for (Map.Entry<Integer, String> entry : nameMap.entrySet()) {
                personName = entry.getValue();
            }
        }
        if (faceCount == 1) {
            DetectedObject guideData = guideDatas.get(0);
            boolean isHappy = isHighConfidence(guideData);
            announceSinglePerson(guideData.getRect(), personName, tutorialPageView, isHappy);
        } else {
            List<Rect> faceRects = buildFaceRects(
                    faceCount, frameData, faces, nameMap, tutorialPageView);
            announcePeople(faceRects, nameMap, frameData, tutorialPageView);
        }
    }

    /**
     * After removeDuplicateIndices, head lists replace body lists when present. One animal gets a
     * full location description, preferring a single dog. Two or three get place names from
     * buildObjectText, and more get no location text. The caption is appended last.
     */
    public final void announceAnimals(FrameData metaData, Map<Integer, List<Integer>> indices) {
        Log.i(TAG, "animalsGuide");
        utteranceId = "Guide_" + System.currentTimeMillis();
        List<Integer> cats = indices.get(CAT);
        List<Integer> catHeads = indices.get(CAT_HEAD);
        List<Integer> dogs = indices.get(DOG);
        List<Integer> dogHeads = indices.get(DOG_HEAD);
        boolean notNullCat = cats != null && cats.size() > 0;
        boolean notNullCatHead = catHeads != null && catHeads.size() > 0;
        boolean notNullDog = dogs != null && dogs.size() > 0;
        boolean notNullDogHead = dogHeads != null && dogHeads.size() > 0;
        Log.i(
                TAG, "animalsGuide:hasCat-hasCatHead-hasDog-hasDogHead:"
                        + notNullCat + "-" + notNullCatHead + "-" + notNullDog + "-"
                        + notNullDogHead);
        // Example: two dog heads and no dog bodies make dogs the head list, so buildAnimalText
        // counts 2 dogs and buildObjectText locates both heads.
        if (notNullCatHead) {
            cats = catHeads;
        }
        if (notNullDogHead) {
            dogs = dogHeads;
        }
        StringBuilder sb = new StringBuilder(buildAnimalText(cats, dogs));
        int catSize = notNullCat ? cats.size() : 0;
        int catHeadSize = notNullCatHead ? catHeads.size() : 0;
        int dogSize = notNullDog ? dogs.size() : 0;
        int dogHeadSize = notNullDogHead ? dogHeads.size() : 0;
        int total = catSize + catHeadSize + dogSize + dogHeadSize;
        String text;
        if (total == 1) {
            DetectedObject guideData = null;
            List<DetectedObject> guideDatas = metaData.getObjects();
            int index;
            if (dogs != null && dogs.size() == 1) {
                index = dogs.get(0);
                guideData = guideDatas.get(index);
            } else if (cats != null && cats.get(0) < guideDatas.size()) {
                index = cats.get(0);
                guideData = guideDatas.get(index);
            } else {
                Log.e(TAG, "animalsGuide : not possible");
            }
            if (guideData != null) {
                NinePartLocation locationInfo = objectLocator.calcLocation(guideData.getRect(),
                        metaData.getWidth(),
                        metaData.getHeight(),
                        metaData.getRotation());
                text = LocationCalculator.getLocationDescription(context, locationInfo);
            } else {
                text = "";
            }
        } else if (total <= MAX_ANNOUNCE_OBJECTS) {
            text = buildObjectText(metaData, cats, dogs, total);
        } else {
            text = "";
        }
        sb.append(text);
        String caption = getImageCaption();
        sb.append(caption);
        AnnounceHelper.getInstance().speak(sb.toString(), utteranceId, false);
    }

    /**
     * The speaker is given to AnnounceHelper and also kept for speak(). ASR starts only when both
     * VQA and the screen reader are enabled, and the cover view is initialised once. If the camera
     * is already connected the sensors and loop start now; otherwise onVqaStateChanged(true)
     * starts them later.
     */
    public void enterCamera(IAiContentSpeaker contentSpeaker) {
        Log.i(TAG, "enterCamera");
        AnnounceHelper.getInstance().setSpeaker(contentSpeaker);
        if (ScreenReaderStatusHelper.isVqaAndScreenReaderEnabled(context)) {
            Log.d(TAG, "enterCamera: isVqaAndScreenReaderEnable");
            AsrHelper.getInstance(context).initAsrEngine();
        }
        if (!CoverShowHelper.getInstance().isInitialized()) {
            CoverShowHelper.getInstance().initCoverView(context);
        }
        synchronized (connectLock) {
            inCamera = true;
            AnnounceHelper.getInstance().setInCamera(true);
            speaker = contentSpeaker;
            if (cameraConnected) {
                MovementDetector.getInstance(context).start();
                orientationListener.enable();
                startPreviewThread();
            }
        }
        resetAnnouncing();
    }

    /**
     * Handles utterance status ids. "ScreenReaderUnbind" only hides covers. The current
     * utteranceId or "EndSpeak" clears the speaking state. "VqaFirstTips" deactivates
     * AnnounceHelper and starts VQA; otherwise, while an answer is active, the guidance loop is
     * restarted.
     */
    public void setStateOfAnnouncement(String id) {
        Log.i(TAG, "setStateOfAnnouncement: utteranceId=" + id);
        if (Objects.equals(id, "ScreenReaderUnbind")) {
            Log.i(TAG, "setStateOfAnnouncement: ScreenReader unbind");
            CoverShowHelper.getInstance().hideCovers();
            return;
        }
        if (Objects.equals(utteranceId, id)
                || "EndSpeak".equals(id)) {
            AnnounceHelper.getInstance().setSpeaking(false);
        }
        if (Objects.equals(id, "VqaFirstTips")) {
            AnnounceHelper.getInstance().setActive(false);
            startVqaAfterTips();
        } else if (AnnounceHelper.getInstance().isAnswering()) {
            restartPreview();
        }
    }

    /**
     * Flips the static availability flags for ids in the rear or front lists; an id in both lists
     * changes both flags, and unknown ids change nothing.
     */
    public CameraManager.AvailabilityCallback availabilityCallback =
            new CameraManager.AvailabilityCallback() {
                @Override
                public void onCameraAvailable(String cameraId) {
                    if (cameraId == null) {
                        Log.e(TAG, "onCameraAvailable cameraId null");
                        return;
                    }
                    Log.w(TAG, "onCameraAvailable " + cameraId);
                    if (rearCameraIds.contains(cameraId)) {
                        rearCameraAvailable = true;
                    }
                    if (frontCameraIds.contains(cameraId)) {
                        frontCameraAvailable = true;
                    }
                    Log.i(TAG, "onCameraAvailable: rear=" + rearCameraAvailable + " front="
                            + frontCameraAvailable);
                }

                @Override
                public void onCameraUnavailable(String cameraId) {
                    if (cameraId == null) {
                        Log.e(TAG, "onCameraUnavailable cameraId null");
                        return;
                    }
                    Log.w(TAG, "onCameraUnavailable " + cameraId);
                    if (rearCameraIds.contains(cameraId)) {
                        rearCameraAvailable = false;
                    }
                    if (frontCameraIds.contains(cameraId)) {
                        frontCameraAvailable = false;
                    }
                    Log.i(TAG, "onCameraUnavailable: rear=" + rearCameraAvailable + " front="
                            + frontCameraAvailable);
                }
            };

    /**
     * Forwards the raw device orientation to PreviewCache and quantises it into the rotation
     * field. Examples: 100 gives 90, 200 gives 180, 300 gives 270, and 330 or 30 gives 0. The
     * quantised value is also sent to PreviewCache.
     */
    public class OrientationListener extends OrientationEventListener {
        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            PreviewCache.getInstance().setDeviceOrientation(orientation);
            int tmpRotation;
            if (orientation > 315 || orientation <= 45) {
                tmpRotation = DEFAULT_ROTATION_VALUE;
            } else if (orientation > 45 && orientation <= 135) {
                tmpRotation = ROTATION_90_VALUE;
            } else if (orientation > 135 && orientation <= 225) {
                tmpRotation = ROTATION_180_VALUE;
            } else if (orientation > 225 && orientation <= 315) {
                tmpRotation = ROTATION_270_VALUE;
            } else {
                return;
            }
            rotation = tmpRotation;
            PreviewCache.getInstance().setDisplayRotation(rotation);
        }
    }
}
