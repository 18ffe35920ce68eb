package com.landevan.duihuaedit.main;

import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.landevan.duihuaedit.TestSupport;
import com.landevan.duihuaedit.main.bean.NovelObject;
import com.paiba.app000005.common.http.HttpPostRequest;

import java.util.ArrayList;
import java.util.List;

import server.Store;

/** Novels in the stand-in server, and a finger dragging a grid to its end. */
public final class Grids {
    /** Adds published novels owned by ownerId, the last one newest; returns their titles, newest first. */
    public static List<String> addNovels(String ownerId, String prefix, int count, String tag) {
        Store store = TestSupport.server().store();
        List<String> titles = new ArrayList<>();
        // Adds all novels and their ticks under the store's lock as one step.
        synchronized (store) {
            for (int i = 0; i < count; i++) {
                Store.Novel n = new Store.Novel();
                n.id = store.newId();
                n.owner = ownerId;
                n.title = prefix + i;
                // Later ticks are newer, so the last novel added is the newest.
                n.updated = store.tick();
                if (tag != null) n.tags.add(tag);
                store.novels.put(n.id, n);
                // Inserted at the front, newest first: prefix "p" and count 3 give ["p2", "p1",
                // "p0"].
                titles.add(0, n.title);
            }
        }
        return titles;
    }

    public static List<String> titles(List<? extends NovelObject> list) {
        return list.stream().map(n -> n.title).collect(java.util.stream.Collectors.toList());
    }

    /** Waits until no request is running and its answer has reached the screen. */
    public static void settle() {
        // Also runs the looper once more so the answer's posted callbacks reach the views.
        TestSupport.await(() -> HttpPostRequest.CLIENT.dispatcher().runningCallsCount() == 0);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Drags the grid to its end and lets go without a fling: it goes idle after scrolling down. */
    public static void dragToEnd(RecyclerView grid) {
        long t = SystemClock.uptimeMillis();
        // Starts at the bottom edge so the whole drag stays inside the grid.
        float x = grid.getWidth() / 2f, y = grid.getHeight() - 1;
        // 33 events: a down, 31 moves and an up, 150 ms apart. y rises 200 px per step up to 6000
        // px at i = 30. The last steps stand still, so the release has no speed to fling with.
        for (int i = 0; i <= 32; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 32 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 150, action, x, y - Math.min(i, 30) * 200, 0));
        }
        // Ends any scroll still running so the grid is idle.
        grid.stopScroll();
    }
}
