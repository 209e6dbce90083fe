package com.lantania.zt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lantania.zt.activity.LoginActivity;
import com.lantania.zt.activity.SearchActivity;
import com.lantania.zt.activity.WebViewActivity;
import com.lantania.zt.db.DBManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private static final int ANY_TYPE = SearchActivity.SEARCH_TYPE_INS_NEWS;

    @Before
    public void setUp() throws Exception {
        Host.standIns();
        // frames on the clock (not at once), as on a device, so the looper can settle between them
        ShadowChoreographer.setPaused(true);
        // DBManager is a singleton made once per JVM (on a device, once per process), so its database outlives
        // the fresh Application each test gets: start from an empty history
        DBManager.getInstance().deleteAllRecords(0, false);
    }

    /** J20 search: hot words, starred products, a typed search with products and news, rows open their pages. */
    @Test
    public void searchShowsHotWordsStarredProductsAndResults() throws Exception {
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class, new Intent()).setup().get();
        Host.settle(1000);
        assertEquals(Arrays.asList("医疗险", "重疾", "意外", "家财", "少儿"), Host.texts(a.findViewById(R.id.flowlayout_hot)));
        assertEquals(View.GONE, a.findViewById(R.id.ll_search_history).getVisibility());
        List<String> stars = Host.texts(a.findViewById(R.id.starsprd_container));
        assertTrue(stars.toString(), stars.containsAll(Arrays.asList("精选", "中端医疗险", "健康险", "安心百万医疗险",
                "守护重疾险", "意外险", "全年综合意外险", "财产险", "家庭财产综合险")));
        // a starred product asks a logged-out user to log in first
        RecyclerView starList = a.findViewById(R.id.starsprd_container).findViewById(R.id.prd_recyclerview);
        starList.getChildAt(0).performClick();
        assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());

        search(a, "医疗");
        RecyclerView results = a.findViewById(R.id.rv_search_result);
        List<String> shown = Host.texts(results);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("保险产品", "安心百万医疗险", "少儿住院医疗险",
                "老年防癌医疗险", "中端医疗险")));
        assertFalse(shown.contains("守护重疾险"));
        assertEquals(View.GONE, a.findViewById(R.id.v_search_nodata).getVisibility());
        assertEquals(Arrays.asList("医疗"), DBManager.getInstance().getSearchRecord("", ANY_TYPE, false));
        // below the products, the news
        results.scrollToPosition(1);
        Host.settle(300);
        shown = Host.texts(results);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("资讯", "医疗险与重疾险有什么区别",
                "百万医疗险的续保条款怎么看", "如何向客户介绍医疗险")));
        // a news row opens its detail page
        row(a, 1, 0).performClick();
        assertEquals(Host.backend.baseUrl() + "/h5/news/101", opened(WebViewActivity.class).getStringExtra("url"));

        // a word only a video matches: the news section comes first, and the video row opens its video
        search(a, "异议");
        assertEquals(Arrays.asList("资讯", "客户异议处理三步法", "视频", "120"), Host.texts(a.findViewById(R.id.rv_search_result)));
        row(a, 0, 0).performClick();
        assertEquals(Host.backend.baseUrl() + "/h5/video/202", opened(WebViewActivity.class).getStringExtra("url"));

        // a word nothing matches shows the empty view
        search(a, "火星");
        assertEquals(View.VISIBLE, a.findViewById(R.id.v_search_nodata).getVisibility());

        // a product's reply that comes after the screen was left opens nothing
        search(a, "医疗");
        HomeTest.drain();
        row(a, 0, 0).performClick();
        a.finish();
        Host.settle(1000);
        assertNull(Host.nextStarted());
    }

    /** J20 search history: words show newest first, a tapped word searches again and moves up, blank is skipped, clear all. */
    @Test
    public void historyTagsSearchAgainAndClearAll() throws Exception {
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class, new Intent()).setup().get();
        Host.settle(800);
        search(a, "重疾");
        search(a, "意外");
        // a blank search (spaces and quotes only) stores nothing and stays on the first page
        a.onBackPressed();
        Host.settle(300);
        search(a, " '' ");
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_search_history).getVisibility());
        ViewGroup history = a.findViewById(R.id.flowlayout);
        assertEquals(Arrays.asList("意外", "重疾"), Host.texts(history));

        // tapping the older word searches it again and moves it to the front
        history.getChildAt(1).performClick();
        Host.settle(1000);
        assertEquals("重疾", ((EditText) a.findViewById(R.id.et_search_input)).getText().toString());
        assertTrue(Host.texts(a.findViewById(R.id.rv_search_result)).contains("守护重疾险"));
        assertEquals(Arrays.asList("重疾", "意外"), Host.texts(history));

        // back to the first page, clear all after confirming
        a.onBackPressed();
        Host.settle(300);
        a.findViewById(R.id.iv_delete_record).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(Host.dialogTexts().contains("确定删除全部历史记录?"));
        confirm.findViewById(R.id.yes).performClick();
        Host.settle(300);
        assertEquals(View.GONE, a.findViewById(R.id.ll_search_history).getVisibility());
        assertTrue(DBManager.getInstance().getSearchRecord("", ANY_TYPE, false).isEmpty());
    }

    /** DBManager history rules: every type is type 4, a repeated word is kept once at the front, the trim keeps the newest 15, clear all deletes. */
    @Test
    public void historyRulesOfDbManager() throws Exception {
        DBManager db = DBManager.getInstance();
        List<String> words = new ArrayList<>();
        for (int i = 1; i <= 18; i++) {
            words.add(0, "w" + i);
            // written under any search type; all of them land in the one history
            db.updateSearchRecord("w" + i, i % 7 - 1, i % 2 == 0);
            tick();
        }
        db.updateSearchRecord("", 0, false);
        // reading shows at most the newest 15, newest first
        assertEquals(words.subList(0, 15), new ArrayList<>(db.getSearchRecord("", 0, false)));
        // the word filter looks only at those 15: w1 is left out
        assertEquals(words.subList(0, 9), new ArrayList<>(db.getSearchRecord("w1", 5, true)));
        assertEquals(18, storedRows());
        // another account's copy of an old word
        database().execSQL("insert into table_user_search_type values ('13900000000', 'w1', 4, 0)");

        // the trim (SearchActivity does it when it closes) drops the three oldest, of this user only
        Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra(SearchActivity.SEARCH_TYPE,
                SearchActivity.SEARCH_TYPE_INS_PRODUCT)).setup().pause().stop().destroy();
        assertEquals(words.subList(0, 15), new ArrayList<>(db.getSearchRecord("", 0, false)));
        assertEquals(15, storedRows());
        assertEquals(1, rows("table_user_search_type where user = '13900000000'"));

        // a word searched again is stored once and moves to the front, so the next trim spares it
        db.updateSearchRecord("w4", 1, false);
        tick();
        db.updateSearchRecord("w4", 3, false);
        tick();
        assertEquals(15, storedRows());
        db.updateSearchRecord("w19", 0, false);
        db.limitRecordsCount(0, true);
        List<String> now = new ArrayList<>(db.getSearchRecord("", 0, false));
        assertEquals(Arrays.asList("w19", "w4", "w18"), now.subList(0, 3));
        assertEquals("w6", now.get(14));
        assertEquals(15, storedRows());

        // clear all, asked with any type
        db.deleteAllRecords(0, false);
        assertTrue(db.getSearchRecord("", 2, true).isEmpty());

        // the untyped and the company history also keep a repeated word once
        db.updateSearchRecord("w4");
        db.updateSearchRecord("w4");
        db.updateCompanySearchRecord("w4");
        db.updateCompanySearchRecord("w4");
        assertEquals(1, rows("table_user_search where record = 'w4'"));
        assertEquals(1, rows("table_company_search where record = 'w4'"));
    }

    /** Rows a logged-out user has in the search history table, as type 4. */
    private static int storedRows() throws Exception {
        return rows("table_user_search_type where user = '10000000000' and type = 4");
    }

    /** Counts the rows of `from` (a table and its where clause) in the app's database. */
    private static int rows(String from) throws Exception {
        SQLiteDatabase d = database();
        try (Cursor c = d.rawQuery("select count(*) from " + from, null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            d.close();
        }
    }

    /** The app's database, as DBManager opens it (DBManager closes it again after each call). */
    private static SQLiteDatabase database() throws Exception {
        Field helper = DBManager.class.getDeclaredField("mHelper");
        helper.setAccessible(true);
        return ((SQLiteOpenHelper) helper.get(DBManager.getInstance())).getWritableDatabase();
    }

    /** Types a word and presses the keyboard's search key, then lets the stand-in answer. */
    private static void search(SearchActivity a, String word) {
        EditText edit = a.findViewById(R.id.et_search_input);
        edit.setText(word);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.settle(1000);
        tick();
    }

    /** Item `item` of the result section in row `section`. */
    private static View row(SearchActivity a, int section, int item) {
        RecyclerView outer = a.findViewById(R.id.rv_search_result);
        RecyclerView inner = outer.getLayoutManager().findViewByPosition(section).findViewById(R.id.child_recycler);
        return inner.getLayoutManager().findViewByPosition(item);
    }

    private static Intent opened(Class<?> cls) {
        Intent next = Host.nextStarted();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Lets the clock move on, so the next stored word is newer. */
    private static void tick() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        try {
            Thread.sleep(3);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
