/*
 * Robolectric tests of the index tab and of LabelList. The first test opens the index tab as a
 * signed-in user and checks that the list mixes letter labels with localisms. It then drags a
 * finger down the MySideBar to see which letters it offers and where the list jumps, and clicks a
 * row to check the started NewRecordActivity intent. The second test builds a LabelList directly
 * and checks that a second updateList replaces the labels of the first. touch builds one
 * MotionEvent at the horizontal centre of a view and dispatches it.
 */
package com.valdaria.localism.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valdaria.localism.App;
import com.valdaria.localism.Launcher;
import com.valdaria.localism.R;
import com.valdaria.localism.activity.MainActivity;
import com.valdaria.localism.activity.record.NewRecordActivity;
import com.valdaria.localism.bean.NewLocalism;
import com.valdaria.localism.common.LabelList;
import com.valdaria.localism.widget.MySideBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IndexFragmentTest {

    @Rule
    public final App.Servers servers = new App.Servers();

    @Test
    public void browseTheIndexAndJumpByLetter() throws Exception {
        MainActivity main = App.startSignedIn("erin", "secret5");
        App.click(main, R.id.tab_index);
        // Idling a second of looper time lets the tab load and lay out its list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = (RecyclerView) main.findViewById(R.id.index_recycler);
        MySideBar side = (MySideBar) main.findViewById(R.id.index_side_bar);
        TextView bubble = (TextView) main.findViewById(R.id.index_side_dialog);
        // The 23 rows count labels and localisms together: position 0 is the B label and position
        // 1 its first localism.
        assertEquals(23, list.getAdapter().getItemCount());
        assertEquals("B", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.label_txt)).getText().toString());
        assertEquals("不知道", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.localism_txt)).getText().toString());

        // Drag a finger down the side bar until H shows: the letters passed are the sections only.
        side.draw(new Canvas(Bitmap.createBitmap(side.getWidth(), side.getHeight(), Bitmap.Config.ARGB_8888)));
        List<String> letters = new ArrayList<>();
        // y grows one pixel per move and has no upper bound, so the loop ends only when H shows;
        // each new bubble text is kept once, in the order met.
        for (int y = 0; !letters.contains("H"); y++) {
            touch(side, MotionEvent.ACTION_MOVE, y);
            String shown = bubble.getVisibility() == View.VISIBLE ? bubble.getText().toString() : null;
            if (shown != null && !letters.contains(shown)) {
                letters.add(shown);
            }
        }
        // Only letters that have sections appear, so E and F are skipped between D and G.
        assertEquals(Arrays.asList("B", "C", "D", "G", "H"), letters);
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // Jumping to H leaves position 8 as the first visible row.
        assertEquals(8, layout.findFirstVisibleItemPosition());
        touch(side, MotionEvent.ACTION_UP, 0);
        assertEquals(View.INVISIBLE, bubble.getVisibility());

        // Below the last letter there is no section: nothing shows and the list stays.
        touch(side, MotionEvent.ACTION_DOWN, side.getHeight() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, bubble.getVisibility());
        assertEquals(8, layout.findFirstVisibleItemPosition());

        // Row 9, just below position 8, opens lid 1312.
        list.findViewHolderForAdapterPosition(9).itemView.performClick();
        Intent record = Launcher.nextScreen(5000);
        assertEquals(NewRecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals(1312L, record.getLongExtra("lid", 0));
    }

    @Test
    public void labelsFollowANewList() {
        LabelList labels = new LabelList();
        labels.updateList(Arrays.asList(localism(1, "A"), localism(2, "B")), 0);
        labels.updateList(Arrays.asList(localism(3, "C")), 0);
        // The second call drops A and B: only C remains, and it maps to index 0.
        assertArrayEquals(new String[]{"C"}, labels.getLabels());
        assertEquals(0, (int) labels.getLabelMap().get("C"));
    }

    private static NewLocalism localism(long id, String label) {
        NewLocalism item = new NewLocalism();
        item.setId(id);
        item.setMand_label(label);
        return item;
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are both now and the meta state is 0; x stays at the view's
        // centre, so only y varies between calls.
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0);
        view.dispatchTouchEvent(event);
        // The event is returned to the pool once dispatched.
        event.recycle();
    }
}
