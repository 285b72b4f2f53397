/*
 * Buffers copies of accessibility events in arrival order and keeps a per-type count of pending
 * events next to the list. offer copies and appends an event, raises its type's count, then
 * prunes. Pruning drops the oldest queued events of any type whose count exceeds two, until that
 * count is back to two. next takes events from the head and lowers the count.
 */
package accessibility.focus;

import android.util.SparseIntArray;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.accessibility.AccessibilityEventCompat;

import java.util.ArrayList;
import java.util.Iterator;

import tts.EventTextUtil;

/**
 * 辅助功能事件队列类。
 * 此类的目的是在接收到事件时对事件进行缓冲处理，优化事件的输出方式。例如在接收到短时间内重复的事件时丢弃部分事件，避免反馈的重复；
 */
public class EventQueue { // 事件队列类
    // 存放所有在优化窗口中的辅助功能事件
    private final ArrayList<AccessibilityEvent> mEvents = new ArrayList<>(); // 事件列表
    // 存放每个事件类型的事件数量
    private final SparseIntArray mPendingEventCounts = new SparseIntArray(); // 事件类型计数映射

    /** 清理部分其重复次数超过阈值的事件 */
    private void pruneEvents() {
        // 事件屏蔽掩码
        int eventsToIgnore = 0;

        // Find out which events' counts exceeded threshhold
        for (int i = 0; i < mPendingEventCounts.size(); i++) {
            int eventType = mPendingEventCounts.keyAt(i); // 事件类型(事件本身)
            int eventCount = mPendingEventCounts.valueAt(i); // 事件个数

            // Example: offering a third scroll event while two are pending makes the count 3. That
            // type's bit joins the mask, and the oldest scroll event is removed, which brings the
            // count back to 2.
            boolean exceededThreshold = eventCount > 2;

            if (exceededThreshold) {
                // Event types are single bits, so OR-ing them builds one mask that covers every
                // type over the limit.
                eventsToIgnore |= eventType;
            }
        }

        // Prune all events in threshhold violation.
        for(Iterator<AccessibilityEvent> iterator = mEvents.iterator();
            iterator.hasNext() && eventsToIgnore != 0; ) {

            AccessibilityEvent event = iterator.next();

            if (EventTextUtil.matchesEventMask(event, eventsToIgnore)) {
                int eventType = event.getEventType(); // 事件类型(事件本身)
                // Each removal lowers the count. Once it is back to two, the type's bit is
                // cleared, and the loop stops as soon as the mask is empty.
                int eventCount = mPendingEventCounts.get(eventType, 0) - 1;
                mPendingEventCounts.put(eventType, eventCount);

                iterator.remove();

                if (eventCount <= 2)
                    eventsToIgnore &= ~eventType;
            }
        }
    }

    /** 获取事件列表中的下一个辅助功能事件 */
    public AccessibilityEvent next() {
        if (mEvents.isEmpty())
            return null;

        AccessibilityEvent event = mEvents.remove(0);

        if (event == null)
            return null;

        if (EventTextUtil.matchesEventMask(event, AccessibilityEventCompat.TYPES_ALL_MASK)) {
            int eventType = event.getEventType();
            int oldCount = mPendingEventCounts.get(eventType, 0);
            mPendingEventCounts.put(eventType, oldCount - 1);
        }

        return event;
    }

    /** 将一个辅助功能事件添加到队列并执行必要的更新操作 */
    public void offer(AccessibilityEvent event) {
        // 复制事件
        event = AccessibilityEvent.obtain(event);

        // 事件类型(事件本身)
        int eventType = event.getEventType();
        // The new event is counted before pruning, so it is part of the tally. Pruning walks from
        // the front, so older events of that type go first.
        if (EventTextUtil.matchesEventMask(event, AccessibilityEventCompat.TYPES_ALL_MASK)) {
            // 事件个数
            int eventCount = mPendingEventCounts.get(eventType, 0) + 1;
            // 事件类型 -> 事件个数
            mPendingEventCounts.put(eventType, eventCount);
        }

        // 事件添加到队列
        mEvents.add(event);
        // 清理事件
        pruneEvents();
    }

    /** 判断事件列表是否为空 */
    public boolean isEmpty() {
        // 是否存在事件
        return mEvents.isEmpty();
    }
}
