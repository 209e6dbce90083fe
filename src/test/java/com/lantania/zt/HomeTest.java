package com.lantania.zt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.lantania.zt.activity.MainActivity;
import com.lantania.zt.activity.PrdListActivity;
import com.lantania.zt.param.ParamRealNameAuth;
import com.lantania.zt.request.ReqUtil;
import com.lantania.zt.widget.RedEnvelopeDialog;
import com.lantania.zt.widget.TabGroup;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Random;

/** Home, insurance and health pages, the pop-up ad and menu taps (jobs J13-J17). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private static final Random RANDOM = new Random();

    @Before
    public void setUp() throws Exception {
        Host.standIns();
    }

    // helpers shared with ProductTest

    /** Passes real-name verification for the logged-in account with a fresh valid ID number. */
    static void verifyRealName() throws Exception {
        String first17 = "110105" + (1960 + RANDOM.nextInt(40)) + "0" + (1 + RANDOM.nextInt(9)) + (10 + RANDOM.nextInt(18))
                + (100 + RANDOM.nextInt(900));
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (first17.charAt(i) - '0') * w[i];
        }
        ParamRealNameAuth p = new ParamRealNameAuth();
        p.name = "测试";
        p.cardNo = first17 + "10X98765432".charAt(sum % 11);
        assertTrue(ReqUtil.createRestAPI().requestRealNameAuth(p).execute().body().state);
    }

    /** Points the app at a closed port (true) or back at the stand-in (false). */
    static void offline(boolean off) {
        String hosts = System.getProperty("zt.hosts");
        String live = "portal.example=http://127.0.0.1:" + Host.backend.port();
        System.setProperty("zt.hosts", off ? hosts.replace(live, "portal.example=http://127.0.0.1:1")
                : hosts.replace("portal.example=http://127.0.0.1:1", live));
    }

    /** The first shown TextView with exactly this text under root, or null. */
    static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Taps the text as a finger would: the nearest view around it that listens for clicks. */
    static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull("not shown: " + text, v);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        Host.settle(800);
    }

    /** Taps a text in the dialogs now showing. */
    static void tapInDialog(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && find(d.getWindow().getDecorView(), text) != null) {
                tap(d.getWindow().getDecorView(), text);
                return;
            }
        }
        throw new AssertionError("no dialog shows " + text);
    }

    /** Forgets the activities started so far. */
    static void drain() {
        while (Host.nextStarted() != null) {
            continue;
        }
    }

    /** The one activity started since the last drain (asserting there was exactly one), as "Class url". */
    static String started() {
        Intent i = Host.nextStarted();
        assertNotNull("nothing started", i);
        assertNull("started twice", Host.nextStarted());
        String url = i.getStringExtra("url");
        return i.getComponent().getShortClassName().replaceAll(".*\\.", "") + (url == null ? "" : " " + url);
    }

    static String base() {
        return Host.backend.baseUrl();
    }

    static MainActivity main(int tab) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MainActivity.VALUE_SELECT, tab)).setup().get();
        Host.settle(1500);
        return a;
    }

    static View page(MainActivity a, String fragment) {
        return a.getSupportFragmentManager().findFragmentByTag(fragment).getView();
    }

    static int count(View root, int recyclerId) {
        return ((RecyclerView) root.findViewById(recyclerId)).getAdapter().getItemCount();
    }

    private static void tapBanner(Banner<?, ?> banner) {
        ViewPager2 vp = banner.getViewPager2();
        RecyclerView rv = (RecyclerView) vp.getChildAt(0);
        rv.findViewHolderForAdapterPosition(vp.getCurrentItem()).itemView.performClick();
        Host.settle(800);
    }

    private static RedEnvelopeDialog adDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof RedEnvelopeDialog) {
                return (RedEnvelopeDialog) shown.get(i);
            }
        }
        return null;
    }

    /** J13 home page: menus, banners, group tabs with their products, news folders; a tab loads its group. */
    @Test
    public void homeShowsIndexAndGroupTabLoadsItsProducts() {
        MainActivity a = main(0);
        View home = page(a, "HomeFragment");
        List<String> texts = Host.texts(home);
        for (String s : new String[]{"产品中心", "我的保单", "理赔服务", "智能测试",
                "精选", "健康险", "意外险", "财产险", "中端医疗险", "专业知识", "销售技巧",
                "医疗险与重疾险有什么区别", "家庭保险配置的顺序", "0张保单"}) {
            assertTrue(s, texts.contains(s));
        }
        assertFalse("only five news items", texts.contains("重疾险保额如何确定"));
        assertFalse(texts.contains("全年综合意外险"));
        assertEquals(3, count(home, R.id.ins_recyclerview));
        assertEquals(2, count(home, R.id.functionb_recyclerview)); // picture-only menus B and C
        assertEquals(1, count(home, R.id.functionc_recyclerview));
        assertEquals(2, ((Banner<?, ?>) home.findViewById(R.id.top_banner_view)).getRealCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.middle_banner_view).getVisibility());

        tap(home, "意外险");
        texts = Host.texts(home);
        assertTrue(texts.contains("全年综合意外险"));
        assertEquals(3, count(home, R.id.ins_recyclerview));
        assertFalse(texts.contains("中端医疗险"));
        // selecting a tab index that is not there leaves the shown tab current: a real tab still switches
        ((TabGroup) home.findViewById(R.id.tab_group)).setItemSeledted(9, false);
        tap(home, "健康险");
        assertTrue(Host.texts(home).contains("安心百万医疗险"));

        tap(home, "销售技巧");
        Host.settle(1000);
        assertEquals(1, ((ViewPager2) home.findViewById(R.id.viewpager_view)).getCurrentItem());
        assertTrue(Host.texts(home).contains("客户异议处理三步法"));
    }

    /** J13 failure and reload: the failure layer, reload behind the login gate, login reload, pull to refresh. */
    @Test
    public void homeFailureReloadAndPullToRefresh() throws Exception {
        offline(true);
        try {
            MainActivity a = main(0);
            View home = page(a, "HomeFragment");
            View failed = home.findViewById(R.id.loading_failed_layout);
            assertEquals(View.VISIBLE, failed.getVisibility());
            drain();
            home.findViewById(R.id.btn_reload).performClick();
            assertEquals("LoginActivity", started());

            offline(false);
            Host.signIn(Host.freshPhone()); // the login event reloads the page
            Host.settle(1000);
            assertEquals(View.GONE, failed.getVisibility());
            assertTrue(Host.texts(home).contains("产品中心"));

            offline(true);
            SmartRefreshLayout refresh = home.findViewById(R.id.refresh_layout);
            refresh.autoRefresh();
            Host.settle(2000);
            assertEquals(View.VISIBLE, failed.getVisibility());
            assertFalse(refresh.getState().isOpening);

            offline(false);
            home.findViewById(R.id.btn_reload).performClick();
            Host.settle(1000);
            assertEquals(View.GONE, failed.getVisibility());
        } finally {
            offline(false);
        }
    }

    /** J14 pop-up ad: counts down and closes by itself; a tap asks for login, or opens its link once logged in. */
    @Test
    public void popUpAdClosesAfterItsSecondsAndTapOpensLink() throws Exception {
        main(0);
        RedEnvelopeDialog ad = adDialog();
        assertTrue(ad.isShowing());
        assertTrue(((TextView) ad.findViewById(R.id.handle_tv)).getText().toString().endsWith("秒后自动关闭"));
        Host.settle(5000);
        assertFalse(ad.isShowing());

        main(0);
        ad = adDialog();
        drain();
        ad.findViewById(R.id.img_red_bg).performClick();
        assertEquals("LoginActivity", started());
        assertFalse(ad.isShowing());

        Host.signIn(Host.freshPhone());
        main(0);
        drain();
        adDialog().findViewById(R.id.img_red_bg).performClick();
        assertEquals("WebViewActivity " + base() + "/h5/activity/redpacket", started());
    }

    /** J15 menu and banner taps: open link, login gate, real-name dialog to RealNameActivity, verified link. */
    @Test
    public void menuAndBannerTapsPassLoginAndRealNameGates() throws Exception {
        MainActivity a = main(0);
        View home = page(a, "HomeFragment");
        Banner<?, ?> middle = home.findViewById(R.id.middle_banner_view);
        drain();
        tap(home, "产品中心");
        assertEquals("WebViewActivity " + base() + "/h5/products", started());
        tap(home, "我的保单");
        assertEquals("LoginActivity", started());
        tapBanner(middle);
        assertEquals("LoginActivity", started());

        Host.signIn(Host.freshPhone());
        Host.settle(1000);
        drain();
        tap(home, "理赔服务");
        assertNull(Host.nextStarted());
        tapInDialog("确定");
        assertEquals("RealNameActivity", started());

        verifyRealName();
        tap(home, "理赔服务");
        assertEquals("WebViewActivity " + base() + "/h5/claims", started());
        tapBanner(middle);
        assertEquals("WebViewActivity " + base() + "/h5/activity/invite", started());
    }

    /** J16 insurance page: groups, menus, recommended products, videos, banner; a group opens the list with its category chosen, "all" without. */
    @Test
    public void insurancePageShowsHomeAndOpensProductList() throws Exception {
        MainActivity a = main(1);
        View ins = page(a, "InsFragment");
        List<String> texts = Host.texts(ins);
        for (String s : new String[]{"健康险", "意外险", "财产险", "医疗险", "重疾险", "安心百万医疗险",
                "守护重疾险", "全年综合意外险", "家庭财产综合险", "三分钟了解医疗险"}) {
            assertTrue(s, texts.contains(s));
        }
        assertFalse("not recommended", texts.contains("少儿住院医疗险"));
        assertEquals(1, count(ins, R.id.menuc_recyclerview)); // picture-only menu B
        assertEquals(View.VISIBLE, ins.findViewById(R.id.middle_banner_view).getVisibility());

        drain();
        tap(ins, "意外险");
        assertEquals("LoginActivity", started());

        Host.signIn(Host.freshPhone());
        Host.settle(1000);
        drain();
        tap(ins, "意外险");
        Intent i = Host.nextStarted();
        assertEquals(PrdListActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("K21", i.getStringExtra("code"));
        // the list opens with the group's category chosen and shows only its products
        Activity list = Host.launch(i);
        Host.settle(1500);
        assertEquals("意外险", ((TextView) list.findViewById(R.id.insurance_conditon_tv)).getText().toString());
        RecyclerView products = list.findViewById(R.id.product_rv);
        assertEquals(2, products.getAdapter().getItemCount());
        List<String> shown = Host.texts(products);
        assertTrue(shown.toString(), shown.contains("全年综合意外险") && shown.contains("学生平安意外险"));
        ins.findViewById(R.id.all_prd_tv).performClick();
        i = Host.nextStarted();
        assertEquals(PrdListActivity.class.getName(), i.getComponent().getClassName());
        assertNull(i.getStringExtra("code"));
        ins.findViewById(R.id.iv_service).performClick();
        assertTrue(started().endsWith(".kefu.easemob.com/webim/im.html?configId=YOUR_EASEMOB_CONFIG_ID"));
    }

    /** J17 health page: menus, training, banner, news folders; a menu and a news row open their links, more courses needs login. */
    @Test
    public void healthPageShowsHomeAndOpensLinks() throws Exception {
        MainActivity a = main(2);
        View health = page(a, "HealthFragment");
        List<String> texts = Host.texts(health);
        for (String s : new String[]{"在线问诊", "体检预约", "健康测评", "健康管理入门", "慢病预防课程", "节气养生",
                "健康常识", "立夏养生：清淡饮食"}) {
            assertTrue(s, texts.contains(s));
        }
        assertEquals(View.VISIBLE, health.findViewById(R.id.health_banner_view).getVisibility());

        drain();
        tap(health, "健康测评");
        assertEquals("WebViewActivity " + base() + "/h5/assess", started());
        // a news row that is not of type "1" opens its own video page
        tap(health, "立夏养生：清淡饮食");
        assertEquals("WebViewActivity " + base() + "/h5/video/301", started());
        health.findViewById(R.id.more_health_course_tv).performClick();
        assertEquals("LoginActivity", started());

        Host.signIn(Host.freshPhone());
        Host.settle(1000);
        health.findViewById(R.id.more_health_course_tv).performClick();
        assertEquals("WebViewActivity " + base() + "/h5/training", started());
        health.findViewById(R.id.iv_service).performClick();
        assertTrue(started().endsWith(".kefu.easemob.com/webim/im.html?configId=YOUR_CONFIG_ID"));
    }
}
