/*
 * Draws a full-screen circular menu whose items fill equal pie sectors around a central hub, and
 * turns a touch or hover gesture over it into a choice reported to a RotorListener. setFunction
 * fixes the item count and sector angle. A down or hover-enter event builds the sector paths and
 * hit regions, and move events map the pointer to a sector index. The hub, or any point beyond the
 * outer radius, means cancel (index -1). Each change of selection redraws the wheel and gives
 * sound, optional vibration and spoken feedback. Lifting or leaving hover posts a 100 ms delayed
 * message that reports the item or the cancel, and a new touch or activate() before then withdraws
 * it.
 */
package rotor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.content.ContextCompat;

import app.rotor.RotorItem;
import app.screenreader.SpeechHelper;
import app.settings.PreferenceSettings;

import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import java.util.ArrayList;
import java.util.List;

public class RotorView extends View {

    private ScreenReaderService service;
    private Paint paint;
    /**
     * Canvas kept from the most recent onDraw; the drawing helpers and clearCanvas draw on it, so
     * they only work after the view has been drawn once.
     */
    private Canvas canvas;
    /**
     * Degrees per sector, 360 divided by the item count, e.g. 90 for four items.
     */
    private float angleStep;
    private int circumference;
    private int innerRadius, radius;
    private int centerX, centerY;
    private RectF bounds;
    private int textSize;
    private final int startIndex = 0;
    private int itemCount = 2;
    /**
     * Last sector that findSectorAt actually hit; a miss leaves it unchanged rather than resetting
     * it.
     */
    private int hoveredIndex = -1;
    /**
     * Current choice: 0..itemCount-1 is a sector, -1 means the pointer is on the hub or outside
     * the wheel, which is reported as a cancel.
     */
    private int selectedIndex = 0;
    private Handler handler;
    private boolean active = false;
    private RotorListener listener;
    /**
     * Keeps the spoken cancel hint from repeating while the pointer stays in cancel state; drawing
     * a selected wheel sets it again.
     */
    private boolean showCancelHint = true;
    private Vibrator vibrator;
    private boolean vibrateEnabled;
    /**
     * spokeEndX, spokeEndY, sectorRegions and paths are parallel lists indexed by sector and
     * refilled together by buildSectors.
     */
    private ArrayList<Float> spokeEndX = new ArrayList<>();
    private ArrayList<Float> spokeEndY = new ArrayList<>();
    private ArrayList<Region> sectorRegions = new ArrayList<>();
    private List<RotorItem> function = new ArrayList<>();
    private ArrayList<Path> paths = new ArrayList<>();

    private int colorActive, colorRing, colorItem;

    public RotorView(ScreenReaderService service) {
        super(service);
        this.service = service;
        colorActive = ContextCompat.getColor(getContext(), R.color.color_c1);
        colorRing = ContextCompat.getColor(getContext(), R.color.color_c2);
        colorItem = ContextCompat.getColor(getContext(), R.color.color_c3);
        initGeometry();
        // The handler is bound to the constructing thread's looper. Message 0 commits the gesture:
        // a valid selectedIndex goes to onItemSelected, -1 goes to onCancel, and an index at or
        // beyond the list size reports nothing. The canvas is wiped only when a listener is set.
        handler = new Handler() {
            public void handleMessage(Message msg) {

                if (msg.what == 0) {
                    active = false;
                    if (listener != null) {
                        if (selectedIndex >= 0 && selectedIndex < function.size()) {
                            listener.onItemSelected(function.get(selectedIndex));
                        }
                        if (selectedIndex == -1) {
                            // Cancel
                            listener.onCancel();
                        }
                        clearCanvas();
                    }

                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Rebuilds, for every item, the spoke end point and a closed triangle from the center to this
     * spoke and the next; the last sector wraps back to spoke 0. The constant converts degrees to
     * radians. The arc added after the path is stored in the list changes that same stored object,
     * so triangle plus circular segment together fill the pie wedge. Regions are clipped to the
     * wheel bounds and used for hit testing. Because Android measures angles clockwise from the
     * positive x axis, with four items sector 0 runs from the right edge to the bottom.
     */
    private void buildSectors() {
        spokeEndX.clear();
        spokeEndY.clear();
        sectorRegions.clear();
        paths.clear();
        for (int i = 0; i < itemCount; i++) {
            float sX = (float) (centerX + radius * Math.cos(angleStep* 0.01745329251994329577d * i));
            float sY = (float) (centerY + radius * Math.sin(angleStep* 0.01745329251994329577d * i));
            spokeEndX.add(sX);
            spokeEndY.add(sY);
            Path path = new Path();
            path.moveTo(centerX, centerY);
            float eX = (float) (centerX + radius * Math.cos(angleStep * 0.01745329251994329577d * (i == itemCount- 1 ? 0 : i + 1)));
            float eY = (float) (centerY + radius * Math.sin(angleStep * 0.01745329251994329577d * (i == itemCount - 1 ? 0 : i + 1)));
            path.lineTo(sX, sY);
            path.lineTo(eX, eY);
            path.close();
            paths.add(path);
            path.addArc(bounds, (angleStep) * i, (angleStep));
            Region region = new Region();
            region.setPath(path, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
            sectorRegions.add(region);
        }
    }

    private void drawSpokes() {
        paint.setStrokeWidth(5);
        for (int i = 0; i < itemCount; i++) {
            canvas.drawLine(centerX, centerY, spokeEndX.get(i), spokeEndY.get(i), paint);
        }
    }

    /**
     * Fills the wedge of one sector in the given color. The arc is appended to the stored path
     * itself, so each call adds to that path.
     */
    private void drawSelectedSector(int sector, int color) {

        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(paths.get(sector), paint);
        paths.get(sector).addArc(bounds, (angleStep) * sector, (angleStep));
        canvas.drawPath(paths.get(sector), paint);
    }

    /**
     * Above eight items, labels run along a radial line through each sector's middle angle at a
     * fixed size of 25, starting just beyond the hub. Otherwise they follow the sector's outer arc
     * at a size that grows as items get fewer.
     */
    private void drawLabels() {

        paint.setTypeface(Typeface.DEFAULT);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        float radius_x;
        float radius_y;
        if (itemCount > 8) {
            
            textSize = 25;
            for (int i = 0; i < itemCount; i++) {
                paint.setColor(selectedIndex == i ? Color.WHITE : colorActive);
                radius_x = (float) (centerX + radius * Math.cos((angleStep * i + angleStep / 2.0f) * 0.01745329251994329577d));
                radius_y = (float) (centerY + radius * Math.sin((angleStep * i + angleStep / 2.0f) * 0.01745329251994329577d));
                Path path = new Path();
                path.moveTo(centerX, centerY);
                path.lineTo(radius_x, radius_y);
                String item = function.get(i).getLabel();
                // Characters that fit between hub and rim at size 25; with radius 530 and inner
                // radius 212 that is 318/25 = 12, so a 15-character label becomes 11 characters
                // plus an ellipsis.
                int maxLength = (radius - innerRadius) / textSize;
                if (item.length() > maxLength) {
                    item = item.substring(0, maxLength - 1) + "\u2026";
                }
                paint.setTextSize(textSize);
                canvas.drawTextOnPath(item, path, (innerRadius + 10), textSize / 2, paint);
            }
        } else {
            // Four items give (int)(25 + 25*5*0.15) = 43. The vertical offset y below gives 15 +
            // 50 + 4 = 69 pixels from the arc.
            textSize = (int) (25 + 25 * (9 - itemCount) * 0.15);
            int y = (3 * (9 - itemCount) + 50 + itemCount);
            for (int i = 0; i < itemCount; i++) {
                paint.setColor(selectedIndex == i ? Color.WHITE : colorActive);
                paint.setStrokeWidth(1);
                Path path = new Path();
                path.addArc(bounds, (angleStep) * i, (angleStep));
                String item = function.get(i).getLabel();
                paint.setTextSize(textSize);
                // Arc length of one sector, with the label width roughly estimated as characters
                // times text size. With circumference 3330 and four items that is 832; a
                // 10-character label at size 43 is 430 wide and is centered with offset 201 + 21 =
                // 222.
                int angleSize = circumference / itemCount;
                int wordSize = item.length() * textSize;

                if (wordSize < angleSize) {
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawTextOnPath(item, path, (angleSize - wordSize) / 2 + textSize / 2, y, paint);
                } else {

                    int maxLength = angleSize / textSize;
                    if (item.length() > maxLength) {
                        item = item.substring(0, maxLength - 1) + "\u2026";
                    }

                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawTextOnPath(item, path, textSize, y, paint);
                }
            }
        }
    }

    /**
     * Hit-tests the regions in index order and records a hit in hoveredIndex as a side effect,
     * which onTouchEvent then reads.
     */
    private int findSectorAt(int x, int y) {
        for (int i = 0; i < itemCount; i++) {
            if (sectorRegions.get(i).contains(x, y)) {
                hoveredIndex = i;
                return i;
            }
        }
        return -1;
    }

    /**
     * Commits the gesture 100 ms later, so a new down event or activate() in that window cancels
     * the pending commit.
     */
    public void scheduleSelect() {
        Message m = new Message();
        m.what = 0;
        handler.sendMessageDelayed(m, 100);
    }

    /**
     * Wipes the stored canvas with CLEAR mode and resets hoveredIndex; any exception thrown while
     * drawing is ignored.
     */
    public void clearCanvas() {
        try {
            Paint paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPaint(paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            hoveredIndex = -1;
            invalidate();
        } catch (Exception e) {

        }
    }

    /**
     * Geometry is taken from the display size, not from the view's layout size. On a 1080x2340
     * display the radius is (1080-20)/2 = 530, the circumference (int)(2*530*π) = 3330, the hub
     * radius (int)(530/2.5) = 212, and the center (540, 1170). The vibration preference is read
     * once, here.
     */
    public void initGeometry() {
        WindowManager wm = (WindowManager) this.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        radius = (width > height ? height : width) - 20;
        radius = radius / 2;
        circumference = (int) (2 * radius * Math.PI);
        innerRadius = (int) (radius / 2.5);
        centerX = width / 2;
        centerY = height / 2;
        bounds = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        paint = new Paint();
        paint.setAntiAlias(true);
        vibrator = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);
        vibrateEnabled = PreferenceSettings.getBoolean(service, "android_gesture_vibration");
    }

    /**
     * Puts the view into cancel state and draws it: only the gray hub with the rotor title shows,
     * and the cancel hint is spoken once.
     */
    public void activate() {
        if (handler.hasMessages(0)) {
            handler.removeMessages(0);
        }
        selectedIndex = -1;
        hoveredIndex = -1;
        showCancelHint = true;
        active = true;
        invalidate();
    }

    protected void onDraw(Canvas c) {
        super.onDraw(c);
        canvas = c; // bind canvas
        if (active) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(4);

            // With a selection, draws the white disk, spokes, highlighted wedge, labels, both
            // rings and the hub. It then writes the selected label in the hub, and the label is
            // spoken on every redraw.
            if (selectedIndex != -1) {
                showCancelHint = true;
                // whole cycle
                paint.setColor(Color.WHITE);
                canvas.drawCircle(centerX, centerY, radius, paint);
                paint.setColor(colorRing);

                // cycle lines
                drawSpokes();

                //selected sector
                if (selectedIndex < itemCount) {
                    drawSelectedSector(selectedIndex, colorItem);
                }

                //sector labels
                drawLabels();

                if (selectedIndex < itemCount) {
                    showToast(function.get(selectedIndex).getLabel());
                }

                paint.setColor(colorRing);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(20);
                canvas.drawCircle(centerX, centerY, innerRadius, paint);
                paint.setStrokeWidth(10);
                canvas.drawCircle(centerX, centerY, radius, paint);
                
                paint.setStrokeWidth(1);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(colorItem);
                canvas.drawCircle(centerX, centerY, innerRadius, paint);
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(4); // letter thickness

                if (selectedIndex < itemCount) {
                    int textSize;
                    String text = function.get(selectedIndex).getLabel();
                    if (text.length() <= 2) {
                        // Short labels get a fixed size, (424 - 50)/4 = 93 for hub radius 212.
                        // Longer ones divide the hub diameter by the length, so 5 characters give
                        // 84. The x position subtracts half the estimated width to center the
                        // text.
                        textSize = (2 * innerRadius - 50) / 4;
                    } else {
                        textSize = (2 * innerRadius) / text.length();
                    }
                    paint.setTextSize(textSize);
                    canvas.drawText(text, centerX - (textSize * text.length()) / 2, centerY + textSize / 2, paint);

                } else {
                    String text = service.getString(R.string.rotor);
                    int textSize = (2 * innerRadius - 50) / 4;
                    paint.setTextSize((textSize - 10));
                    canvas.drawText(text, centerX - (textSize * text.length()) / 2, centerY + textSize / 2, paint);
                }
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.GRAY);
                paint.setStrokeWidth(4);
                canvas.drawCircle(centerX, centerY, innerRadius, paint);
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(4); // letter thickness
                String text = service.getString(R.string.rotor);
                int textSize = (2 * innerRadius - 50) / 4;
                paint.setTextSize(textSize);
                canvas.drawText(text, centerX - (textSize * text.length()) / 2, centerY + textSize / 2, paint);
                // Speaks the cancel hint only on the first cancel-state draw; clearing the flag
                // stops repeats on later invalidations.
                if(showCancelHint){
                    showToast(service.getString(R.string.cancel_button_text));
                }
                showCancelHint = false;
            }
        }
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        // Hover events from touch exploration follow the same path as touch, so hover enter, move
        // and exit act like down, move and up.
        return onTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int y = (int) event.getY();
        int x = (int) event.getX();
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_HOVER_ENTER:
                if (handler.hasMessages(0)) {
                    handler.removeMessages(0);
                }
                active = true;
                // Sectors are rebuilt at every touch start, so setFunction must have been called
                // before; an empty list builds none.
                buildSectors();
                service.getFeedbackController().playAuditory(R.raw.enter_rotor);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_HOVER_MOVE:
                // Moving from a real item into the hub plays the enter sound and speaks the hint.
                // The flag is cleared before the redraw, so onDraw does not speak it a second
                // time.
                if (isInsideInnerCircle(x, y)) {
                    if (selectedIndex >= 0 && selectedIndex < function.size()) {
                        service.getFeedbackController().playAuditory(R.raw.enter_rotor);
                        if(showCancelHint){
                            showToast(service.getString(R.string.cancel_button_text));
                        }
                        showCancelHint = false;
                    }
                    selectedIndex = -1;
                    invalidate();
                    break;
                }

                // Leaving the outer circle while an item was chosen plays the end sound; a release
                // out there commits a cancel.
                if (!isInsideRing(x, y)) {
                    if (selectedIndex != -1) {
                        service.getFeedbackController().playAuditory(R.raw.end);
                    }
                    selectedIndex = -1;
                    invalidate();
                    break;
                }
                // findSectorAt updates hoveredIndex. On a miss, for example exactly on a region
                // edge, it returns -1 and selectedIndex takes the previous hoveredIndex. On a hit
                // the inner test is always true, so a vibration of 50 ms fires when enabled.
                if (selectedIndex != findSectorAt(x, y)) {
                    if (selectedIndex != hoveredIndex) {
                        if (vibrator != null && vibrateEnabled) {
                            vibrator.vibrate(50);
                        }
                    }
                    selectedIndex = hoveredIndex;
                    service.getFeedbackController().playAuditory(R.raw.enter_rotor);
                    service.getFeedbackController().playHaptic(R.array.view_actionable_pattern);
                    AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_HOVER_EXIT:
                scheduleSelect();
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setOnRotorUp(RotorListener listener) {
        this.listener = listener;
    }

    /**
     * Lets a caller set the choice directly; hoveredIndex is set too so later moves compare
     * against it.
     */
    public void setSelectedIndex(int index) {
        hoveredIndex = index;
        selectedIndex = index;
        // Keys select without a touch, which is what builds the sectors otherwise.
        buildSectors();
        invalidate();
    }

    /**
     * Stores the list itself, not a copy. Four items give angleStep 90.
     */
    public void setFunction(List<RotorItem> function) {
        this.function = function;
        itemCount = function.size();
        this.angleStep = 360.0f / itemCount;
    }

    public List<RotorItem> getFunction() {
        return function;
    }

    /**
     * Euclidean distance of the point from the wheel center, used to tell hub, ring and outside
     * apart.
     */
    private float distanceFromCenter(int x, int y) {
        int deltaX = centerX - x;
        int deltaY = centerY - y;
        return (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
    }

    private boolean isInsideRing(int x, int y) {
        return distanceFromCenter(x, y) < radius;
    }

    private boolean isInsideInnerCircle(int x, int y) {
        return distanceFromCenter(x, y) < innerRadius;
    }

    public interface RotorListener {

        void onCancel();

        void onItemSelected(RotorItem item);
    }

    /**
     * Passes the text to SpeechHelper.speakWithMode with mode 0; nothing is displayed by this
     * method.
     */
    private void showToast(String msg) {
        SpeechHelper.speakWithMode(service, msg, 0);
    }
}
