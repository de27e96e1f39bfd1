/*
 * A Robolectric test of the home screen's hot list. It checks the row count, checks that a pause,
 * stop, restart and resume cycle leaves the second row at the same top offset, and checks that
 * clicking the second row's text starts the record screen with its lid and category.
 */
package com.valdaria.localism.fragment.home;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.valdaria.localism.Launcher;
import com.valdaria.localism.App;
import com.valdaria.localism.R;
import com.valdaria.localism.activity.MainActivity;
import com.valdaria.localism.activity.SelectActivityTest;
import com.valdaria.localism.activity.record.NewRecordActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Rule
    public final App.Servers servers = new App.Servers();

    @Test
    public void openAHotLocalism() throws Exception {
        ActivityController<MainActivity> main = SelectActivityTest.startMain("dave", "secret4");
        RecyclerView hot = (RecyclerView) main.get().findViewById(R.id.home_hot);
        // The looper must run before reading the adapter and children, so that the list has been
        // filled and laid out.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, hot.getAdapter().getItemCount());
        // The second row's top offset reflects the spacing above it, and is compared again after
        // the restart.
        int secondRowTop = hot.getChildAt(1).getTop();

        // The page restarts (another screen came and went): the rows keep their spacing.
        main.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(secondRowTop, hot.getChildAt(1).getTop());

        TextView second = (TextView) hot.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.localism_txt);
        assertEquals("谢谢", second.getText().toString());
        second.performClick();
        Intent record = Launcher.nextScreen(5000);
        assertEquals(NewRecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals(1121L, record.getLongExtra("lid", 0));
        // The click on the text view itself, not the whole row, has to start the screen with lid
        // 1121 and category 12.
        assertEquals(12, record.getIntExtra("category", 0));
    }
}
