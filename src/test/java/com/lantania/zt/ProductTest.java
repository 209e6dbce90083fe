package com.lantania.zt;

import static com.lantania.zt.HomeTest.base;
import static com.lantania.zt.HomeTest.drain;
import static com.lantania.zt.HomeTest.started;
import static com.lantania.zt.HomeTest.tap;
import static com.lantania.zt.HomeTest.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantania.tool.config.BaseConfig;
import com.lantania.zt.activity.MainActivity;
import com.lantania.zt.activity.PrdListActivity;
import com.lantania.zt.app.UserConfig;
import com.lantania.zt.param.ParamBindManager;
import com.lantania.zt.request.ReqUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;


/** Product centre and opening a product (jobs J18, J19) and the product filter rules. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {

    @Before
    public void setUp() throws Exception {
        Host.standIns();
    }

    private static Activity centre() {
        Activity a = Robolectric.buildActivity(PrdListActivity.class, new Intent()).setup().get();
        Host.settle(1500);
        return a;
    }

    /** Each row of a list, bound as the list binds it, read by f. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static <T> List<T> rows(RecyclerView rv, Function<View, T> f) {
        RecyclerView.Adapter ad = rv.getAdapter();
        List<T> out = new ArrayList<>();
        for (int i = 0; i < ad.getItemCount(); i++) {
            RecyclerView.ViewHolder h = ad.createViewHolder(rv, ad.getItemViewType(i));
            ad.bindViewHolder(h, i);
            out.add(f.apply(h.itemView));
        }
        return out;
    }

    /** The titles the rows show. */
    private static List<String> names(RecyclerView rv) {
        return rows(rv, v -> ((TextView) v.findViewById(R.id.ins_title_tv)).getText().toString());
    }

    /** Scrolls a list to the row with this title and taps the row. */
    private static void tapRow(RecyclerView rv, String name) {
        int pos = names(rv).indexOf(name);
        assertTrue(name, pos >= 0);
        rv.scrollToPosition(pos);
        Host.settle(300);
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
        Host.settle(800);
    }

    /** Taps a condition cell inside its panel, once the panel is laid out. */
    private static void pick(Activity a, int panel, String text) {
        Host.settle(300);
        tap(a.findViewById(panel), text);
    }

    /** Runs check on a centre served by a stand-in whose filter groups f has changed. */
    private static void centreWith(Consumer<JsonArray> f, Consumer<Activity> check) throws Exception {
        Host.withSeed(seed -> f.accept(seed.getAsJsonArray("conditions")), () -> check.accept(centre()));
    }

    private static void bindManager() throws Exception {
        ParamBindManager p = new ParamBindManager();
        p.jobNumber = "10001";
        assertTrue(ReqUtil.createRestAPI().requestBindManager(p).execute().body().state);
    }

    /** J18 product centre: first page, pull-up paging, then chosen company and region narrow the list. */
    @Test
    public void productCentreListsPagesAndFilters() throws Exception {
        Activity a = centre();
        RecyclerView rv = a.findViewById(R.id.product_rv);
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals("安心百万医疗险", names(rv).get(0));
        SmartRefreshLayout refresh = a.findViewById(R.id.refresh_layout);
        refresh.autoLoadMore();
        Host.settle(2000);
        assertEquals(12, rv.getAdapter().getItemCount());
        assertTrue(names(rv).contains("骑行意外险"));
        refresh.autoLoadMore(); // an empty page adds nothing
        Host.settle(2000);
        assertEquals(12, rv.getAdapter().getItemCount());

        a.findViewById(R.id.company_condition_lay).performClick();
        pick(a, R.id.company_condition_grid, "示例人寿");
        a.findViewById(R.id.make_sure_condition_tv).performClick();
        Host.settle(1000);
        assertEquals(Arrays.asList("安心百万医疗险", "老年防癌医疗险", "中端医疗险", "定期寿险"), names(rv));
        assertEquals("示例人寿", ((TextView) a.findViewById(R.id.company_condition_tv)).getText().toString());

        a.findViewById(R.id.insurance_region_lay).performClick();
        pick(a, R.id.insurance_region_grid, "广东"); // a region tap confirms at once
        Host.settle(1000);
        assertEquals(Arrays.asList("安心百万医疗险", "老年防癌医疗险", "定期寿险"), names(rv));
        assertEquals("广东", ((TextView) a.findViewById(R.id.insurance_region_tv)).getText().toString());

        // no region group (its header hides) and an age group without options: a chosen company still filters
        centreWith(c -> {
            c.set(0, JsonNull.INSTANCE);
            c.get(3).getAsJsonObject().remove("value");
        }, b -> {
            assertEquals(View.GONE, b.findViewById(R.id.insurance_region_lay).getVisibility());
            b.findViewById(R.id.company_condition_lay).performClick();
            pick(b, R.id.company_condition_grid, "示例人寿");
            b.findViewById(R.id.make_sure_condition_tv).performClick();
            Host.settle(1000);
            assertEquals(4, ((RecyclerView) b.findViewById(R.id.product_rv)).getAdapter().getItemCount());
        });
        // groups that are not four: a panel still opens and its confirm closes it
        centreWith(c -> c.remove(3), b -> {
            b.findViewById(R.id.company_condition_lay).performClick();
            b.findViewById(R.id.make_sure_condition_tv).performClick();
            Host.settle(300);
            assertEquals(View.GONE, b.findViewById(R.id.conditions_layer).getVisibility());
        });
    }

    /** Rule, product filters: category and age combine, several companies add up, reset widens, none matching shows the empty view. */
    @Test
    public void chosenConditionsFilterTheList() {
        Activity a = centre();
        RecyclerView rv = a.findViewById(R.id.product_rv);
        a.findViewById(R.id.insurance_conditon_lay).performClick();
        Host.settle(300);
        RecyclerView groups = a.findViewById(R.id.cat_condition_rec);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, groups.getChildAt(0).getLayoutParams().width);
        pick(a, R.id.cat_condition_rec, "重疾险"); // a category tap confirms at once
        Host.settle(1000);
        assertEquals(Arrays.asList("守护重疾险", "老年防癌医疗险"), names(rv));

        a.findViewById(R.id.age_conditon_lay).performClick();
        pick(a, R.id.age_condition_grid, "18-50岁");
        a.findViewById(R.id.make_sure_condition_tv).performClick();
        Host.settle(1000);
        assertEquals(Arrays.asList("守护重疾险"), names(rv));

        a.findViewById(R.id.age_conditon_lay).performClick();
        a.findViewById(R.id.clear_condition_tv).performClick();
        a.findViewById(R.id.make_sure_condition_tv).performClick();
        Host.settle(1000);
        assertEquals(Arrays.asList("守护重疾险", "老年防癌医疗险"), names(rv));

        a.findViewById(R.id.company_condition_lay).performClick();
        pick(a, R.id.company_condition_grid, "演示健康");
        a.findViewById(R.id.make_sure_condition_tv).performClick();
        Host.settle(1000);
        assertEquals(Arrays.asList("守护重疾险"), names(rv));
        a.findViewById(R.id.company_condition_lay).performClick();
        pick(a, R.id.company_condition_grid, "示例人寿");
        a.findViewById(R.id.make_sure_condition_tv).performClick();
        Host.settle(1000);
        assertEquals(Arrays.asList("守护重疾险", "老年防癌医疗险"), names(rv));

        a.findViewById(R.id.insurance_conditon_lay).performClick();
        pick(a, R.id.cat_condition_rec, "家财险");
        Host.settle(1000);
        assertEquals(View.VISIBLE, a.findViewById(R.id.product_no_lay).getVisibility());
        assertTrue(Host.texts(a.findViewById(R.id.product_no_lay)).contains("没有数据～"));
    }

    /**
     * J18 agent modes on the centre's rows: a B product shows its promotion fee only with the fee setting on (read
     * again on resume, as on return from settings); an A product shows its target note; a C product shows neither.
     */
    @Test
    public void feeShownPerSetting() {
        ActivityController<PrdListActivity> c = Robolectric.buildActivity(PrdListActivity.class, new Intent()).setup();
        Host.settle(1500);
        RecyclerView rv = c.get().findViewById(R.id.product_rv);
        List<String> names = names(rv);
        int modeB = names.indexOf("安心百万医疗险");
        int modeA = names.indexOf("守护重疾险");
        int modeC = names.indexOf("老年防癌医疗险");
        List<View> rows = rows(rv, v -> v);
        assertEquals(View.INVISIBLE, rows.get(modeB).findViewById(R.id.tg_fee_tv).getVisibility());
        assertEquals(View.VISIBLE, rows.get(modeA).findViewById(R.id.num_tv).getVisibility());
        assertEquals("本月推广已达成30%", ((TextView) rows.get(modeA).findViewById(R.id.num_tv)).getText().toString());

        UserConfig.setFeeSwitch(true);
        c.pause().resume();
        rows = rows(rv, v -> v);
        assertEquals(View.VISIBLE, rows.get(modeB).findViewById(R.id.tg_fee_tv).getVisibility());
        assertEquals("20%", ((TextView) rows.get(modeB).findViewById(R.id.tg_fee_tv)).getText().toString());
        assertEquals(View.GONE, rows.get(modeB).findViewById(R.id.num_tv).getVisibility());
        assertEquals(View.INVISIBLE, rows.get(modeA).findViewById(R.id.tg_fee_tv).getVisibility());
        assertEquals(View.GONE, rows.get(modeC).findViewById(R.id.tg_fee_tv).getVisibility());
        assertEquals(View.GONE, rows.get(modeC).findViewById(R.id.num_tv).getVisibility());

        UserConfig.setFeeSwitch(false);
        c.pause().resume();
        assertEquals(View.INVISIBLE, rows(rv, v -> v).get(modeB).findViewById(R.id.tg_fee_tv).getVisibility());

        c.recreate(); // as on a rotation: the restored centre alone fills the container
        assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.container)).getChildCount());
    }

    /** J19 open a product from the centre: login first; refused alert; message then page; viewType B page. */
    @Test
    public void openProductFromCentre() throws Exception {
        Activity a = centre();
        RecyclerView rv = a.findViewById(R.id.product_rv);
        drain();
        tapRow(rv, "安心百万医疗险");
        assertEquals("LoginActivity", started());

        Host.signIn(Host.freshPhone());
        tapRow(rv, "守护重疾险"); // open only to accounts bound to a service manager
        assertTrue(String.join("", Host.dialogTexts()).contains("您尚未开通我司工号"));
        assertNull(Host.nextStarted());
        tapInDialog("知道了");

        tapRow(rv, "少儿住院医疗险");
        assertTrue(Host.dialogTexts().contains("本产品仅限0-17岁少儿投保，请确认被保人年龄。"));
        assertNull(Host.nextStarted());
        tapInDialog("继续");
        assertEquals("WebViewActivity " + base() + "/h5/product/P1003", started());

        bindManager();
        tapRow(rv, "守护重疾险");
        assertEquals("HBJSBridgeWebViewActivity " + base() + "/h5/product/P1002", started());
    }

    /** J19 rule on the home and insurance cards: a refused product opens nothing, others open once, B gets the token. */
    @Test
    public void homeAndInsuranceCardsGateAndOpenOnce() throws Exception {
        Host.signIn(Host.freshPhone());
        MainActivity home = HomeTest.main(0);
        View homeView = HomeTest.page(home, "HomeFragment");
        tap(homeView, "健康险");
        RecyclerView homeRv = homeView.findViewById(R.id.ins_recyclerview);
        drain();
        tapRow(homeRv, "守护重疾险");
        assertTrue(String.join("", Host.dialogTexts()).contains("您尚未开通我司工号"));
        assertNull(Host.nextStarted());
        tapInDialog("知道了");
        tapRow(homeRv, "安心百万医疗险");
        assertEquals("WebViewActivity " + base() + "/h5/product/P1001", started());

        MainActivity ins = HomeTest.main(1);
        RecyclerView insRv = HomeTest.page(ins, "InsFragment").findViewById(R.id.ins_recyclerview);
        drain();
        tapRow(insRv, "守护重疾险");
        assertTrue(String.join("", Host.dialogTexts()).contains("您尚未开通我司工号"));
        assertNull(Host.nextStarted());
        tapInDialog("知道了");
        tapRow(insRv, "安心百万医疗险");
        assertEquals("WebViewActivity " + base() + "/h5/product/P1001", started());

        bindManager();
        tapRow(homeRv, "守护重疾险");
        assertEquals("HBJSBridgeWebViewActivity " + base() + "/h5/product/P1002?token=" + BaseConfig.getUserToken(),
                started());
    }
}
