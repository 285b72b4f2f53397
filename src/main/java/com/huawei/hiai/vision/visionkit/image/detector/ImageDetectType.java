package com.huawei.hiai.vision.visionkit.image.detector;

/**
 * define detect type
 */
public class ImageDetectType {
    /**
     * Label detection
     */
    public static final int TYPE_IMAGE_DETECT_LABEL = 131073;

    /**
     * Aesthetics detect
     */
    public static final int TYPE_IMAGE_DETECT_AESTHETICS_SCORE = 131074;

    /**
     * Multiplexing
     */
    public static final int TYPE_IMAGE_DETECT_MULTI = 131075;

    /**
     * Image super resolution
     */
    public static final int TYPE_IMAGE_DETECT_IMAGE_SUPER_RESOLUTION = 131080;

    /**
     * Scene detection
     */
    public static final int TYPE_IMAGE_DETECT_SCENE = 131081;

    /**
     * Document correction enhancement and detection
     */
    public static final int TYPE_IMAGE_DOC_REFINE_DETECT_RESOLUTION = 131082;

    /**
     * document detection
     */
    public static final int TYPE_DOC_DETECT_RESOLUTION = 131083;

    /**
     * Document correction enhancement detection
     */
    public static final int TYPE_DOC_REFINE_RESOLUTION = 131084;

    /**
     * Text superresolution.
     */
    public static final int TYPE_IMAGE_DETECT_TXTIMAGE_SUPER_RESOLUTION = 131085;

    /**
     * Semantic segmentation.
     */
    public static final int TYPE_IMAGE_SEM_SEGMENTATION = 131086;

    /**
     * Landmark detection.
     */
    public static final int TYPE_IMAGE_LANDMARK = 131087;

    /**
     * Portrait segmentation.
     */
    public static final int TYPE_IMAGE_PORTRAIT_SEGMENTATION = 131088;

    /**
     * face parsing.
     */
    public static final int TYPE_FACE_PARSING = 131089;

    /**
     * face attributes.
     */
    public static final int TYPE_FACE_ATTRIBUTES = 131090;

    /**
     * Label detection with object detection.
     */
    public static final int TYPE_IMAGE_DETECT_LABEL_OBJECT = 131091;

    /**
     * Video aesthetic scoring.
     */
    public static final int TYPE_IMAGE_DETECT_VIDEO_AESTHETICS_SCORE = 131092;

    /**
     * Static frame cover acquisition.
     */
    public static final int TYPE_IMAGE_GET_VIDEO_STATIC_COVER = 131093;

    /**
     * Wonderful moment cover acquisition.
     */
    public static final int TYPE_IMAGE_GET_VIDEO_LIVE_COVER = 131094;

    /**
     * Video summary.
     */
    public static final int TYPE_IMAGE_GET_VIDEO_SUMMERIZATION = 131095;

    /**
     * Stop video detection.
     */
    public static final int TYPE_IMAGE_STOP_VIDEO_DETECT = 131096;

    /**
     * Place detection.
     */
    public static final int TYPE_IMAGE_DETECT_PLACE_LANDMARK = 131097;

    /**
     * Shop sign detection.
     */
    public static final int TYPE_IMAGE_DETECT_SHOP_SIGN = 131098;

    /**
     * Portrait segmentation for video stream.
     */
    public static final int TYPE_IMAGE_PORTRAIT_SEGMENTATION_VIDEO = 131099;

    /**
     * Label detection.
     */
    public static final int TYPE_IMAGE_DETECT_LABEL_280_CLASS = 131100;

    /**
     * Object detection which get the saliency target.
     */
    public static final int TYPE_IMAGE_DETECT_SALIENCY = 131101;

    /**
     * Pose estimation detect.
     */
    public static final int TYPE_IMAGE_DETECT_POSE_ESTIMATION = 131102;

    /**
     * Image card rectify detect.
     */
    public static final int TYPE_IMAGE_DETECT_CARD_RECTIFY = 131105;

    /**
     * Plate detect.
     */
    public static final int TYPE_IMAGE_PLATE_DETECT = 131106;

    /**
     * Multi detect car.
     */
    public static final int TYPE_IMAGE_DETECT_CAR_MULTI = 131107;

    /**
     * Image privacy protection detect.
     */
    public static final int TYPE_IMAGE_PRIVACY_PROTECT_DETECT = 131108;

    /**
     * Human attributes detect.
     */
    public static final int TYPE_HUMAN_ATTRIBUTES = 131104;

    /**
     * Holds only int constants, so the constructor is private to stop instances. Values are not
     * contiguous: no constant uses 131076 to 131079 or 131103. TYPE_HUMAN_ATTRIBUTES is 131104
     * even though it is listed last, after 131108. TYPE_IMAGE_DETECT_LABEL (131073) and
     * TYPE_IMAGE_DETECT_LABEL_280_CLASS (131100) share the label-detection description but are
     * distinct codes. Every value is a plain int, so nothing here checks a type a caller passes. A
     * new constant needs a value that no existing constant holds.
     */
    private ImageDetectType() {
    }
}
