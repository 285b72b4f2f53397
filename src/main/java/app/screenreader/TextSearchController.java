package app.screenreader;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.screenreader.labeling.LabelManager;

import java.util.ArrayList;
import java.util.List;

import overlay.SimpleOverlay;
import traversal.NodeTraversal;
import tts.EventHandler;
import tts.AccessibilityFocusFinder;
import tts.NodeActions;
import util.NodeRef;
import tts.NodeUtils;
import tts.SdkCheck;

/**
 * Incremental search over the accessibility tree: typed text filters nodes by label, the match
 * gets accessibility focus, and a translucent overlay shows the typed text.
 */
@SuppressWarnings("TryFinallyCanBeTryWithResources")
public class TextSearchController {
  /**
   * A filter that returns true excludes the node from matching.
   */
  public interface NodeFilter {
    boolean accept(AccessibilityNodeInfoCompat node);
  }

  /**
   * Supplies the overlay's text size and maps the typed text before it is drawn.
   */
  public interface TextProvider {
    float getFontSize();

    String translate(String text);
  }

  private final StringBuilder typedText = new StringBuilder();
  private final NodeRef nodeStack = new NodeRef();
  private final List<NodeFilter> filters = new ArrayList<>();
  private final AccessibilityService service;
  private final LabelManager labeler;
  private final OverlayDialog overlay;

  /**
   * Draws directly on its surface inside invalidate(); holder is set only between surfaceCreated
   * and surfaceDestroyed.
   */
  private static class OverlayView extends SurfaceView {
    private final TextProvider textProvider;
    private final SurfaceHolder.Callback surfaceCallback =
        new SurfaceHolder.Callback() {
          @Override
          public void surfaceChanged(
              SurfaceHolder holder, int format, int width, int height) {
            // Repaint after a size change so the text stays centred.
            invalidate();
          }

          @Override
          public void surfaceCreated(SurfaceHolder holder) {
            OverlayView.this.holder = holder;
          }

          @Override
          public void surfaceDestroyed(SurfaceHolder holder) {
            OverlayView.this.holder = null;
          }
        };

    private SurfaceHolder holder;
    private final StringBuilder text;
    private final GradientDrawable background;

    /**
     * The text builder is shared with the controller, so its edits appear on the next redraw.
     */
    public OverlayView(Context context, StringBuilder text, TextProvider provider) {
      super(context);
      this.text = text;

      this.textProvider = provider;

      SurfaceHolder holder = getHolder();
      // A translucent format lets the cleared areas and the half-transparent background show what
      // lies underneath.
      holder.setFormat(PixelFormat.TRANSLUCENT);
      holder.addCallback(surfaceCallback);

      // Prepare the background.
      background =
          new GradientDrawable(
              GradientDrawable.Orientation.TOP_BOTTOM,
              new int[] {0x77000000, 0x77000000});
      // Both stops are the same semi-transparent black (alpha 0x77), so the fill is flat despite
      // the gradient type.
      background.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    @Override
    public void invalidate() {
      super.invalidate();

      // Paint the overlay view on the surface.
      SurfaceHolder holder = this.holder;

      // There is nothing to draw on before the surface exists or after it is destroyed.
      if (holder == null) {
        return;
      }

      Canvas canvas = holder.lockCanvas();

      if (canvas == null) {
        return;
      }

      // Clear each frame first so earlier text does not remain under the new text.
      canvas.drawColor(0, PorterDuff.Mode.CLEAR);

      int visibility = getVisibility();

      // When hidden, the cleared canvas is still posted, so no stale text stays on screen.
      if (visibility != VISIBLE) {
        holder.unlockCanvasAndPost(canvas);
        return;
      }

      int width = getWidth();
      int height = getHeight();

      background.setBounds(0, 0, width, height);

      background.draw(canvas);

      // Write text to center of a view.
      Paint textPaint = new Paint();
      textPaint.setColor(Color.WHITE);
      textPaint.setStyle(Paint.Style.FILL);
      textPaint.setTextAlign(Paint.Align.CENTER);
      textPaint.setTextSize(textProvider.getFontSize());
      // Align.CENTER centres on x, and y is the baseline; a 400x200 view draws at (200, 100).
      canvas.drawText(
          textProvider.translate(text.toString()),
          (float) (width / 2.0),
          (float) (height / 2.0),
          textPaint);

      holder.unlockCanvasAndPost(canvas);
    }

    public void redraw() {
      invalidate();
    }
  }

  private static class OverlayDialog extends SimpleOverlay
      implements DialogInterface {
    private final OverlayView view;

    public OverlayDialog(
        Context context, StringBuilder text, TextProvider provider) {
      super(context);
      this.view = new OverlayView(context, text, provider);

      WindowManager.LayoutParams winParams = getLayoutParams();
      if (SdkCheck.isAccessibilityOverlaySupported()) {
        winParams.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
      } else {
        winParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
      }
      updateLayoutParams(winParams);
      setContent(view);
    }

    /**
     * Cancel and dismiss only hide the overlay, so it can be shown again later.
     */
    @Override
    public void cancel() {
      dismiss();
    }

    @Override
    public void dismiss() {
      hide();
    }

    @Override
    protected void onShow() {
      // Repaint on each show so that text changed while hidden appears.
      this.view.redraw();
    }

    public void refreshView() {
      view.invalidate();
    }
  }

  public TextSearchController(
      AccessibilityService service,
      LabelManager labeler,
      TextProvider provider) {
    this.service = service;
    this.labeler = labeler;
    this.overlay = new OverlayDialog(service, typedText, provider);
  }

  /**
   * The current node is tested first; only if it fails does the search move forward.
   */
  private boolean searchFromCurrent(EventHandler.Callback callback) {
    return nodeMatchesText(nodeStack.get()) || searchNodes(1, callback);
  }

  private boolean nodeMatchesText(AccessibilityNodeInfoCompat node) {
    // An empty query accepts any node that should get focus, ignoring filters and labels.
    if (TextUtils.isEmpty(typedText)) {
      return NodeUtils.shouldFocusNode(node);
    }

    if (node == null) {
      return false;
    }

    for (NodeFilter filter : filters) {
      if (filter.accept(node)) {
        return false;
      }
    }

    CharSequence label = LabelManager.getNodeText(node, labeler);

    if (label == null) {
      return false;
    }

    // Case-insensitive substring match: "set" matches the label "Settings".
    String typed = typedText.toString().toLowerCase();
    String nodeText = label.toString().toLowerCase();
    return nodeText.contains(typed);
  }

  public boolean deleteLastChar() {
    int length = typedText.length();
    if (length > 0) {
      typedText.deleteCharAt(length - 1);
      overlay.refreshView();
      return true;
    }
    return false;
  }

  /**
   * With no saved match, the search starts from the currently focused node.
   */
  AccessibilityNodeInfoCompat currentNode() {
    if (NodeRef.isNull(nodeStack)) {
      return AccessibilityFocusFinder.getFocusedNode(service, true);
    }

    return nodeStack.get();
  }

  /**
   * Walks the traversal order from the current node and returns false when the walk runs out; on
   * success it saves the match and focuses that match's focus target.
   */
  public boolean searchNodes(int direction, EventHandler.Callback callback) {
    AccessibilityNodeInfoCompat node = null;
    NodeRef matches = new NodeRef();

    matches.reset(
        NodeTraversal.next(currentNode(), direction));
    try {
      // Advance to the next node that matches the search string
      // and has a usable focus target.
      while (matches.get() != null) {
        if (nodeMatchesText(matches.get())) {
          node = NodeUtils.getFocusTarget(matches.get());
          // A match counts only when it has a focus target for which O() is false.
          if ((node != null) && !node.O()) {
            break;
          }
        }

        matches.reset(
            NodeTraversal
                .next(matches.get(), direction));

        // A rejected target goes through g0() and is cleared, so the finally block does not pass
        // it again.
        if (node != null) {
          node.g0();
          node = null;
        }
      }

      if (node == null) {
        return false;
      }

      // The match itself is saved rather than its focus target, so the next search continues from
      // it.
      nodeStack.copyFrom(matches);

      return NodeActions.performCompatAction(
          node,
          AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS,
          callback);
    } finally {
      // Any remaining target, including a successful one, goes through g0() exactly once; matches
      // is always recycled.
      if (node != null) {
        node.g0();
      }

      matches.recycle();
    }
  }

  public void restartSearch(EventHandler.Callback callback) {
    // Before restarting the search, restore the node stack to
    // the root of the tree containing the current node on top.
    nodeStack.reset(
        NodeUtils.getRoot(nodeStack.get()));
    // Because the stack now holds the root, the root itself is tested before any forward search.
    searchFromCurrent(callback);
  }

  public void activate() {
    overlay.show();
    active = true;
  }

  /**
   * Clears the position and the query, so the next search starts from focus again.
   */
  public void reset() {
    nodeStack.clear();
    typedText.setLength(0);
    overlay.hide();
    active = false;
  }

  /**
   * Keeps the new input only if some node still matches: "ab" plus "x" with no match leaves "ab".
   */
  public boolean appendText(CharSequence input, EventHandler.Callback callback) {
    int oldEnd = typedText.length();
    typedText.append(input);

    if (searchFromCurrent(callback)) {
      overlay.refreshView();
      return true;
    }

    // Removes exactly what was appended, even when the input had several characters.
    typedText.delete(oldEnd, typedText.length());
    return false;
  }

  public String getTypedText() {
    return typedText.toString();
  }

  /**
   * True once a match has been saved; reset() clears it.
   */
  public boolean hasPendingNodes() {
    return !NodeRef.isNull(nodeStack);
  }

  private boolean active;

  public boolean isActive() {
    return active;
  }
}
