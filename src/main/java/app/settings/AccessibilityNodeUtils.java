/*
 * Searches accessibility node trees by text and dumps them as readable text for debugging.
 * findNodesByText relies on the platform's own text search, while findNodesByTextOrDesc walks the
 * tree itself through collectMatches and keeps only exact text or content-description matches.
 * printWindows and printNodeTree feed printNode, which recurses depth first, formats each node
 * with describeNode and writes indented lines to standard output. Nodes fetched during a walk
 * (children, parents, traversal neighbours) are recycled through NodeUtils once used, except
 * matched nodes, which go to the caller, and the node passed in, which stays with the caller.
 */
package app.settings;

import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import tts.NodeUtils;

public class AccessibilityNodeUtils
{
  /**
   * Computed once when the class loads, from the external storage directory; screenReaderDir
   * builds on it by appending a ScreenReader folder with the platform separator.
   */
  public static final String externalStorageRoot = Environment.getExternalStorageDirectory().toString();
  public static final String screenReaderDir = externalStorageRoot + File.separator + "ScreenReader";
  /**
   * Written after the package name and after every printed node line; it is a mutable static, so a
   * change affects every later dump.
   */
  public static String lineSeparator = "\r\n";

  // Returns the matches of the first text that finds any node
  public static List<AccessibilityNodeInfo> findNodesByText(AccessibilityNodeInfo node, String... texts)
  {
    // Stays null when texts is empty, so callers must handle a null result as well as an empty
    // list.
    List<AccessibilityNodeInfo> list = null;
    if (node == null)
      return null;
    // Texts are tried in the order given, and the first non-empty result wins; for example, with
    // "OK" then "Done", "Done" is searched only when "OK" finds nothing, otherwise the last
    // (empty) result is returned.
    for (String text : texts)
    {
      list = node.findAccessibilityNodeInfosByText(text);
      if ((list != null) && (list.size() > 0))
        break;
    }
    return list;
  }

  /**
   * Matches by whole-text equality against either the text or the content description, not by
   * substring, and includes the starting node itself when it matches; the caller owns every
   * returned node.
   */
  public static List<AccessibilityNodeInfo> findNodesByTextOrDesc(AccessibilityNodeInfo node, String text)
  {
    if (node == null)
      return null;
    ArrayList<AccessibilityNodeInfo> list = new ArrayList<>();
    if ((TextUtils.equals(text, node.getContentDescription())) || (TextUtils.equals(text, node.getText())))
      list.add(node);
    // Descendants are appended in depth-first, child-index order after the root, so a parent
    // always precedes its own matching children in the list.
    collectMatches(node, text, list);
    return list;
  }

  // Children that do not match are recycled once their subtree is searched
  private static void collectMatches(AccessibilityNodeInfo node, String text, List<AccessibilityNodeInfo> list)
  {
    int childCount = node.getChildCount();
    for (int j = 0; ; j++)
    {
      if (j >= childCount)
        return;
      // Null children are skipped without stopping the loop, so one missing child does not hide
      // its siblings.
      AccessibilityNodeInfo child = node.getChild(j);
      if (child == null)
        continue;
      boolean matched = false;
      if ((TextUtils.equals(text, child.getContentDescription())) || (TextUtils.equals(text, child.getText())))
      {
        list.add(child);
        matched = true;
      }
      // The child must still be live while its subtree is searched, so recycling waits until this
      // recursion returns.
      collectMatches(child, text, list);
      if (!matched)
        NodeUtils.recycle(child);
    }
  }

  /**
   * Builds one line of class name, hash, parent hash, view id, traversal neighbours, bounds, child
   * count, text, description and a fixed series of state flags, followed by optional action, state
   * and collection details; for example, a list item ends with "(CollectionItemInfo: ColumnIndex:
   * 0, RowIndex:3, ColumnSpan: 1, RowSpan: 1)".
   */
  private static String describeNode(AccessibilityNodeInfo node)
  {
    if (node == null)
      return "Node is null.";
    StringBuilder builder = new StringBuilder();
    Rect rect = new Rect();
    node.getBoundsInScreen(rect);
    builder.append(node.getClassName());
    builder.append("@");
    builder.append(Integer.toHexString(node.hashCode()));
    // The parent and traversal neighbours are fetched only so that their hashes can be printed, so
    // each one is recycled right after it is read.
    AccessibilityNodeInfo parent = node.getParent();
    builder.append('(');
    if (parent != null)
    {
      builder.append("(Parent: @");
      builder.append(Integer.toHexString(parent.hashCode()));
      NodeUtils.recycle(parent);
    }
    else
    {
      builder.append("(Parent: null");
    }
    builder.append(')');
    builder.append('(');
    if (node.getViewIdResourceName() != null)
      builder.append(node.getViewIdResourceName());
    builder.append(')');
    AccessibilityNodeInfo traversalBefore = node.getTraversalBefore();
    AccessibilityNodeInfo traversalAfter = node.getTraversalAfter();
    builder.append('[');
    if (traversalBefore != null)
    {
      builder.append("traversalBefore: @");
      builder.append(Integer.toHexString(traversalBefore.hashCode()));
      builder.append(", ");
      NodeUtils.recycle(traversalBefore);
    }
    if (traversalAfter != null)
    {
      builder.append("traversalAfter: @");
      builder.append(Integer.toHexString(traversalAfter.hashCode()));
      NodeUtils.recycle(traversalAfter);
    }
    builder.append(']');
    builder.append('[');
    builder.append(rect);
    builder.append(']');
    builder.append(" Children: ");
    builder.append(node.getChildCount());
    builder.append('(');
    if (node.getText() != null)
    {
      builder.append("Text: ");
      builder.append(node.getText());
    }
    builder.append(')');
    builder.append('(');
    if (node.getContentDescription() != null)
    {
      builder.append("ContentDescription: ");
      builder.append(node.getContentDescription());
    }
    builder.append(')');
    int sdkInt = Build.VERSION.SDK_INT;
    // The role description is read from the node extras under this key and is printed only when
    // present.
    CharSequence roleDescription = node.getExtras().getCharSequence("AccessibilityNodeInfo.roleDescription");
    if (roleDescription != null)
    {
      builder.append('(');
      builder.append("roleDescription: ");
      builder.append(roleDescription);
      builder.append(')');
    }
    builder.append('(');
    builder.append("isEnabled: " + node.isEnabled());
    builder.append(')');
    builder.append('(');
    builder.append("isFocusable: " + node.isFocusable());
    builder.append(')');
    builder.append('(');
    builder.append("isFocused: " + node.isFocused());
    builder.append(')');
    builder.append('(');
    builder.append("isAccessibilityFocusable: " + NodeUtils.hasFlag(AccessibilityNodeInfoCompat.wrap(node), 64));
    builder.append(')');
    builder.append('(');
    builder.append("isAccessibilityFocused: " + node.isAccessibilityFocused());
    builder.append(')');
    builder.append('(');
    builder.append("isScreenReaderFocusable: " + node.isScreenReaderFocusable());
    builder.append(')');
    builder.append('(');
    builder.append("isClickable: " + node.isClickable());
    builder.append(')');
    builder.append('(');
    builder.append("isLongClickable: " + NodeUtils.hasLongClickAction(AccessibilityNodeInfoCompat.wrap(node)));
    builder.append(')');
    builder.append('(');
    builder.append("isCheckable: " + node.isCheckable());
    builder.append(')');
    builder.append('(');
    builder.append("isChecked: " + node.isChecked());
    builder.append(')');
    builder.append('(');
    builder.append("isSelected: " + node.isSelected());
    builder.append(')');
    builder.append('(');
    builder.append("isEditable: " + node.isEditable());
    builder.append(')');
    builder.append('(');
    builder.append("isScrollable: " + node.isScrollable());
    builder.append(')');
    builder.append('(');
    builder.append("isVisibleToUser: " + node.isVisibleToUser());
    builder.append(')');
    builder.append('(');
    builder.append("isHeading: " + node.isHeading());
    builder.append(')');
    List<AccessibilityNodeInfo.AccessibilityAction> actionList = node.getActionList();
    if ((actionList != null) && (actionList.size() > 0))
    {
      builder.append("(ActionList: ");
      builder.append(actionList.toString());
      builder.append(')');
    }
    // The state description is printed only on SDK 30 and later, and only when it is non-empty.
    if ((sdkInt >= 30) && (!TextUtils.isEmpty(node.getStateDescription())))
    {
      builder.append("(StateDescription: ");
      builder.append(node.getStateDescription());
      builder.append(')');
    }
    AccessibilityNodeInfo.CollectionInfo collectionInfo = node.getCollectionInfo();
    if (collectionInfo != null)
    {
      builder.append("(CollectionInfo: ");
      builder.append(String.format("ColumnCount: %d, RowCount:%d", new Object[] { Integer.valueOf(collectionInfo.getColumnCount()), Integer.valueOf(collectionInfo.getRowCount()) }));
      builder.append(')');
    }
    AccessibilityNodeInfo.CollectionItemInfo collectionItemInfo = node.getCollectionItemInfo();
    if (collectionItemInfo != null)
    {
      builder.append("(CollectionItemInfo: ");
      builder.append(String.format("ColumnIndex: %d, RowIndex:%d, ColumnSpan: %d, RowSpan: %d", new Object[] { Integer.valueOf(collectionItemInfo.getColumnIndex()), Integer.valueOf(collectionItemInfo.getRowIndex()), Integer.valueOf(collectionItemInfo.getColumnSpan()), Integer.valueOf(collectionItemInfo.getRowSpan()) }));
      builder.append(')');
    }
    return builder.toString();
  }

  /**
   * Prints the package name line, if any, then the whole tree starting at depth 0; an IOException
   * is reported as a stack trace rather than thrown.
   */
  public static void printNodeTree(AccessibilityNodeInfo node)
  {
    try
    {
      BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(System.out));
      // The tree writer wraps the package-name writer, so its flush pushes the tree text and the
      // earlier package name out in order.
      BufferedWriter treeWriter = new BufferedWriter(writer);
      if (node.getPackageName() != null)
      {
        writer.write(node.getPackageName().toString());
        writer.write(lineSeparator);
      }
      printNode(node, 0, treeWriter);
      // Flush only, closing would also close System.out
      treeWriter.flush();
      return;
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Each non-null window is framed by start and end marker lines, even when it has no root; the
   * root is recycled afterwards, and any exception that raises is swallowed so the remaining
   * windows still print.
   */
  public static void printWindows(List<AccessibilityWindowInfo> windows)
  {
    if (windows == null)
      return;
    for (AccessibilityWindowInfo window : windows)
    {
      if (window == null)
        continue;
      System.out.println("----Print Window Start----");
      System.out.println(window.toString());
      AccessibilityNodeInfo root = window.getRoot();
      if (root == null)
      {
        System.out.println("----Print Window End----");
        continue;
      }
      printNodeTree(root);
      System.out.println("----Print Window End----");
      try
      {
        root.recycle();
      }
      catch (Exception e)
      {
      }
    }
  }

  /**
   * Indents by two spaces per level before a "|--" marker, so a node at depth 2 starts with four
   * spaces and then "|--"; the root line has neither. Any exception silently ends the rest of this
   * subtree.
   */
  private static void printNode(AccessibilityNodeInfo node, int depth, BufferedWriter writer)
  {
    try
    {
      if (depth != 0)
      {
        writer.write(repeatChar(' ', 2 * depth));
        writer.write("|--");
      }
      if (node == null)
      {
        writer.write("Node is null");
        writer.write(lineSeparator);
        return;
      }
      writer.write(describeNode(node));
      writer.write(lineSeparator);
      int childCount = node.getChildCount();
      for (int j = 0; ; j++)
      {
        if (j >= childCount)
          return;
        // A null child still produces a "Node is null" line, so the sibling positions stay visible
        // in the dump.
        AccessibilityNodeInfo child = node.getChild(j);
        printNode(child, depth + 1, writer);
        // Each child is recycled only after its whole subtree has been printed.
        if (child != null)
          NodeUtils.recycle(child);
      }
    }
    catch (Exception e)
    {
    }
  }

  private static String repeatChar(char c, int count)
  {
    StringBuilder builder = new StringBuilder(count);
    for (int i = 0; i < count; i++)
      builder.append(c);
    return builder.toString();
  }
}
