/*
 * Robolectric tests of the search screen: a query with hits, a query with none, results that
 * survive recreation, and the recent-search and recommendation lists. Each query goes through
 * search, which sets the edit text, fires the keyboard's search action and idles the main looper
 * so the results render. Each row click goes through clickRow, which waits on Launcher.nextScreen
 * for the started intent and checks that it targets NewRecordActivity. assertSavedKeys then checks
 * the server side by polling /synchroAllData with the current user's session.
 */
package com.valdaria.localism.activity.search;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.valdaria.localism.App;
import com.valdaria.localism.Launcher;
import com.valdaria.localism.R;
import com.valdaria.localism.activity.MainActivity;
import com.valdaria.localism.activity.record.NewRecordActivity;
import com.valdaria.localism.activity.search.fragment.SearchFragment;
import com.valdaria.localism.util.DataOperator;
import com.valdaria.localism.util.OKHttp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewSearchActivityTest {

    @Rule
    public final App.Servers servers = new App.Servers();

    @Test
    public void searchALocalism() throws Exception {
        MainActivity main = App.startSignedIn("frank", "secret6");
        NewSearchActivity search = openSearch(main);
        search(search, "天");
        assertEquals("在关中话中找到3条结果", text(search, R.id.search_count));
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_line).getVisibility());
        RecyclerView rows = (RecyclerView) search.findViewById(R.id.search_result);
        assertEquals(3, rows.getAdapter().getItemCount());
        // Row 1 of the three hits is 昨天, and clicking it passes lid 1212.
        assertEquals("昨天", rowText(rows, 1));
        assertEquals(1212L, clickRow(rows, 1).getLongExtra("lid", 0));
        // One search leaves a key array holding just that key.
        assertSavedKeys("[\"天\"]");
    }

    @Test
    public void resultsStayWhenTheScreenIsRecreated() throws Exception {
        App.startSignedIn("ivan", "secret9");
        // Built through a controller instead of from main, so the test can call recreate on this
        // very screen.
        ActivityController<NewSearchActivity> screen = Robolectric.buildActivity(NewSearchActivity.class).setup();
        search(screen.get(), "天");
        screen.recreate(); // e.g. the phone is turned
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation the search_fg fragment is still a SearchFragment and the count text is
        // unchanged, so the results were kept.
        assertTrue(screen.get().getSupportFragmentManager().findFragmentById(R.id.search_fg) instanceof SearchFragment);
        assertEquals("在关中话中找到3条结果", text(screen.get(), R.id.search_count));
    }

    @Test
    public void searchWithNoHit() throws Exception {
        NewSearchActivity search = openSearch(App.startSignedIn("gina", "secret7"));
        search(search, "猫");
        assertEquals("没有找到相关内容", text(search, R.id.search_count));
        assertEquals(View.GONE, search.findViewById(R.id.search_line).getVisibility());
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.search_result)).getAdapter().getItemCount());
    }

    @Test
    public void recommendationsAndRecentSearches() throws Exception {
        MainActivity main = App.startSignedIn("hank", "secret8");
        NewSearchActivity search = openSearch(main);
        // Six keys, including the no-hit 猫, searched a few milliseconds apart; the expected list
        // below is newest first, and the oldest key 你 is gone, leaving five.
        for (String key : new String[]{"你", "猫", "天", "谢", "好", "吗"}) {
            search(search, key);
            Thread.sleep(5);
        }
        assertSavedKeys("[\"吗\",\"好\",\"谢\",\"天\",\"猫\"]");

        search = openSearch(main);
        // Keys are joined newest first, each followed by one space.
        assertEquals("吗 好 谢 天 猫 ", text(search, R.id.history_tv));
        RecyclerView rows = (RecyclerView) search.findViewById(R.id.rec_recommend);
        assertEquals(10, rows.getAdapter().getItemCount());
        long lid = clickRow(rows, 0).getLongExtra("lid", 0);
        // Only a range is checked, because the first recommendation's lid is not fixed.
        assertTrue(lid > 1000 && lid < 2000);
    }

    private static NewSearchActivity openSearch(MainActivity main) throws Exception {
        App.click(main, R.id.nav_search_btn);
        NewSearchActivity search = App.open(NewSearchActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return search;
    }

    /** Types the query and presses the keyboard's search action. */
    private static void search(NewSearchActivity search, String query) {
        EditText edit = (EditText) search.findViewById(R.id.search_edit);
        edit.setText(query);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(NewSearchActivity search, int id) {
        return ((TextView) search.findViewById(id)).getText().toString();
    }

    private static String rowText(RecyclerView rows, int position) {
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.localism_txt)).getText().toString();
    }

    private static Intent clickRow(RecyclerView rows, int position) throws Exception {
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Waits for the next started intent, with 5000 as its limit.
        Intent record = Launcher.nextScreen(5000);
        assertEquals(NewRecordActivity.class.getName(), record.getComponent().getClassName());
        return record;
    }

    /** Waits until the server holds these search keys for the signed-in user (the app posts them in the background). */
    private static void assertSavedKeys(String expected) throws Exception {
        // The session id comes from the local current user, so the poll asks the server as the
        // same user the app signed in.
        Map<String, String> map = Collections.singletonMap("sessid", new DataOperator(null).getCurrentUser().getSessid());
        String keys = null;
        // Polls for up to five seconds of wall time and stops as soon as the keys match; each
        // round idles the main looper 50 ms so the app's background post can finish.
        for (long end = System.currentTimeMillis() + 5000; !expected.equals(keys) && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try (Response r = OKHttp.getPostCall("/synchroAllData", map).execute()) {
                JSONArray history = new JSONObject(r.body().string()).getJSONObject("datas").getJSONArray("searchHistory");
                // Only the first searchHistory entry's key array is compared, as JSON text; an
                // empty history becomes null, so the loop keeps waiting.
                keys = history.length() == 0 ? null : history.getJSONObject(0).getJSONArray("key").toString();
            }
            Thread.sleep(50);
        }
        assertEquals(expected, keys);
    }
}
