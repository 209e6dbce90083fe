/*
 * Robolectric tests that drive the manager-binding, message-centre and feedback screens by real
 * clicks, then check both the views and the account state that Host.backend records. Each test
 * signs in a new phone number, so counts such as unread messages or sent feedback start from a new
 * account. Host.nextStarted picks up the intent a screen started and Host.launch opens it, so each
 * flow moves from screen to screen in click order. Host.settle is called after every action that
 * reaches the backend, before anything is asserted.
 */
package com.lantania.zt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantania.zt.activity.BindManagerActivity;
import com.lantania.zt.activity.FeedbackActivity;
import com.lantania.zt.activity.ManagerInfoActivity;
import com.lantania.zt.activity.MsgCenterActivity;
import com.lantania.zt.activity.MsgCenterListActivity;
import com.lantania.zt.activity.MsgDetailActivity;
import com.lantania.zt.activity.PersonalInfoActivity;
import com.lantania.zt.adapter.MyReplyAdapter;
import com.lantania.zt.param.ParamFanKui;
import com.lantania.zt.request.ReqUtil;
import com.lantania.zt.widget.BDTTitleView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Service manager, messages and feedback (J24-J26). */
@RunWith(RobolectricTestRunner.class)
public class MineServicesTest {

    @Before
    public void setUp() throws Exception {
        Host.standIns();
    }

    /**
     * J24 service manager: PersonalInfoActivity's manager row leads to binding while none is bound (an unknown job
     * number is refused), and to ManagerInfoActivity once one is.
     */
    @Test
    public void bindManagerByJobNumberAndShowIt() throws Exception {
        // No manager is bound on a new account, so the manager row must lead to
        // BindManagerActivity.
        String phone = Host.signIn(Host.freshPhone());
        Robolectric.buildActivity(PersonalInfoActivity.class).setup().get().findViewById(R.id.manager_tv).performClick();
        BindManagerActivity bind = Host.launch(Host.nextStarted());
        EditText num = bind.findViewById(R.id.num_edt);
        View next = bind.findViewById(R.id.next_btn);
        // The backend does not know 99999, so the bind is refused with a toast and the screen
        // stays open for another try.
        num.setText("99999");
        next.performClick();
        Host.settle(600);
        assertEquals("工号不存在，请核实", ShadowToast.getTextOfLatestToast());
        assertFalse(bind.isFinishing());
        // Clearing the field disables the next button and shows error_tv, and both are checked
        // together.
        num.setText("");
        assertFalse(next.isEnabled());
        assertEquals(View.VISIBLE, bind.findViewById(R.id.error_tv).getVisibility());
        // The backend accepts 10001: it stores the number as managerJob, and the bind screen
        // finishes.
        num.setText("10001");
        next.performClick();
        Host.settle(600);
        assertEquals("10001", Host.backend.user(phone).get("managerJob").getAsString());
        assertTrue(bind.isFinishing());
        // Binding starts a fresh PersonalInfoActivity, which should now show the bound manager.
        PersonalInfoActivity me = Host.launch(Host.nextStarted());
        Host.settle(600);
        // The row masks the name's middle character, so 王经理 becomes 王*理. ManagerInfoActivity below
        // shows the full name.
        assertEquals("王*理", ((TextView) me.findViewById(R.id.manager_tv)).getText().toString());

        // With a manager bound, the same row now opens ManagerInfoActivity instead of the bind
        // screen.
        me.findViewById(R.id.manager_tv).performClick();
        ManagerInfoActivity info = Host.launch(Host.nextStarted());
        Host.settle(600);
        assertEquals("王经理", ((TextView) info.findViewById(R.id.name_edt)).getText().toString());
        assertEquals("11010519491231002X", ((TextView) info.findViewById(R.id.idno_edt)).getText().toString());
        assertEquals("13900000001", ((TextView) info.findViewById(R.id.phone_edt)).getText().toString());
        assertEquals("10001", ((TextView) info.findViewById(R.id.work_num_edt)).getText().toString());
    }

    /** J25 messages: centre rows show the first unread of each kind; list (a pull down reloads it) -> detail marks the message read and the centre follows. */
    @Test
    public void messageCentreListAndDetailMarksRead() throws Exception {
        String phone = Host.signIn(Host.freshPhone());
        // A new account starts with three unread messages. The count is checked again after a
        // detail is opened.
        assertEquals(3, Host.backend.unreadOf(phone));
        ActivityController<MsgCenterActivity> centre = Robolectric.buildActivity(MsgCenterActivity.class).setup();
        Host.settle(800);
        RecyclerView rows = centre.get().findViewById(R.id.rv_msg_all);
        // Row 0 is the system kind and row 1 the account's own kind. Clicking row 0 is expected to
        // carry TYPE_MSG_SYS.
        View sysRow = rows.getChildAt(0);
        View myRow = rows.getChildAt(1);
        assertEquals("新产品上线", ((TextView) sysRow.findViewById(R.id.tv_msg_category_desc)).getText().toString());
        assertEquals("2024-05-02 08:00:00", ((TextView) sysRow.findViewById(R.id.tv_msg_time)).getText().toString());
        assertEquals("欢迎加入", ((TextView) myRow.findViewById(R.id.tv_msg_category_desc)).getText().toString());
        assertEquals(View.VISIBLE, myRow.findViewById(R.id.iv_msg_red_tip).getVisibility());

        sysRow.performClick();
        Intent toList = Host.nextStarted();
        assertEquals(MsgCenterActivity.TYPE_MSG_SYS, toList.getIntExtra(MsgCenterActivity.TYPE_MSG_CATEGORY, 0));
        MsgCenterListActivity list = Host.launch(toList);
        Host.settle(600);
        RecyclerView listRows = list.findViewById(R.id.rv_msg_all);
        assertEquals(2, listRows.getAdapter().getItemCount());
        assertEquals("新产品上线", ((TextView) listRows.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("系统升级通知", ((TextView) listRows.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
        // The empty-state view stays hidden while the list has rows.
        assertEquals(View.GONE, list.findViewById(R.id.view_no_msg_data).getVisibility());
        // a message sent meanwhile shows after a pull down, which reloads the first page in place of the rows shown
        Host.backend.sendMessage(phone, "1", "保单到期提醒", "您的保单将于下月到期。");
        // The true argument pulls down. The count goes from 2 to 3, not 2 + 3 = 5, so the first
        // page replaced the rows instead of being appended to them.
        Host.pull(list.findViewById(R.id.refresh_layout), true);
        assertEquals(3, listRows.getAdapter().getItemCount());
        assertEquals("保单到期提醒", ((TextView) listRows.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("新产品上线", ((TextView) listRows.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());

        // Row 1 is now 新产品上线, because the message just sent took row 0.
        listRows.getChildAt(1).performClick();
        MsgDetailActivity detail = Host.launch(Host.nextStarted());
        Host.settle(800);
        List<String> shown = Host.texts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("新产品上线"));
        assertTrue(shown.contains("安心百万医疗险已上线，欢迎了解。"));
        // Unread stays at 3: the send added one and opening 新产品上线 marked one read, so 3 + 1 − 1 =
        // 3.
        assertEquals(3, Host.backend.unreadOf(phone));

        // back on the centre, the system row moves on to the newest unread message
        centre.pause().resume();
        Host.settle(800);
        assertEquals("保单到期提醒", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_msg_category_desc)).getText().toString());

        // more than ten: a pull up at the end of the list loads the next page
        for (int i = 1; i <= 9; i++) {
            // Kind "1" is the same kind as the message sent earlier, so the system list now holds
            // 3 + 9 = 12 messages.
            Host.backend.sendMessage(phone, "1", "通知" + i, "正文");
        }
        Host.pull(list.findViewById(R.id.refresh_layout), true);
        // A page holds ten messages, so the reload shows 10 of the 12.
        assertEquals(10, listRows.getAdapter().getItemCount());
        // The list scrolls to its last loaded row so the pull up happens at the end of the list.
        listRows.scrollToPosition(9);
        Host.settle(300);
        Host.pull(list.findViewById(R.id.refresh_layout), false);
        // The pull up with false appends the second page: 10 + 2 = 12.
        assertEquals(12, listRows.getAdapter().getItemCount());
    }

    /** J26 feedback: empty content and a bad contact are refused; two sent items appear in MyReplyFragment, newest first; a pull up loads the next page. */
    @Test
    public void feedbackRefusesBadInputAndListsSentItems() throws Exception {
        String phone = Host.signIn(Host.freshPhone());
        FeedbackActivity fb = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // the reply list of a new account is empty
        ((BDTTitleView) fb.findViewById(R.id.title_layout)).rightTextClick();
        Host.settle(600);
        assertEquals(View.VISIBLE, fb.findViewById(R.id.my_reply_list_null).getVisibility());
        // Back closes the reply list and returns to the form without finishing the activity.
        fb.onBackPressed();
        assertFalse(fb.isFinishing());

        fb.tvCommit.performClick();
        assertEquals("输入的内容不能为空", ShadowToast.getTextOfLatestToast());
        fb.edtContent.setText("页面加载太慢");
        // The counter shows the content length: 页面加载太慢 has 6 characters.
        assertEquals("6", fb.edtNumInput.getText().toString());
        // qq-abc is neither a phone number, a QQ number nor an email, so it is refused and nothing
        // reaches the backend.
        fb.edtTel.setText("qq-abc");
        fb.tvCommit.performClick();
        Host.settle(300);
        assertEquals("请输入手机号、QQ或邮箱", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.backend.feedbackOf(phone).isEmpty());

        fb.edtTel.setText("user@example.com");
        fb.tvCommit.performClick();
        Host.settle(600);
        // A successful send clears the content field.
        assertEquals("", fb.edtContent.getText().toString());
        // After a send, back is needed to return to the form before the second entry.
        fb.onBackPressed();
        fb.edtContent.setText("希望增加夜间模式");
        // A plain string of digits passes the contact check.
        fb.edtTel.setText("123456789");
        fb.tvCommit.performClick();
        Host.settle(800);
        // The backend keeps feedback in sending order, while the reply list below shows the newest
        // first.
        assertEquals(Arrays.asList("页面加载太慢", "希望增加夜间模式"), Host.backend.feedbackOf(phone));
        RecyclerView replies = fb.findViewById(R.id.my_reply_list);
        assertEquals(View.GONE, fb.findViewById(R.id.my_reply_list_null).getVisibility());
        assertEquals(2, replies.getAdapter().getItemCount());
        assertTrue(Host.texts(replies.getChildAt(0)).contains("希望增加夜间模式"));
        assertTrue(Host.texts(replies.getChildAt(1)).contains("页面加载太慢"));

        // with nine more sent the list shows the first ten; a pull up adds the next page, which holds the oldest
        for (int i = 1; i <= 9; i++) {
            ParamFanKui more = new ParamFanKui();
            more.content = "建议" + i;
            // These go straight to the API without the form, so they carry content only. The
            // account now has 2 + 9 = 11 items.
            ReqUtil.createRestAPI().requestUploadFeed(more).execute();
        }
        // Leaving and reopening the reply list makes it load from the first page again.
        fb.onBackPressed();
        ((BDTTitleView) fb.findViewById(R.id.title_layout)).rightTextClick();
        Host.settle(600);
        // Only the first page of ten shows, out of 11 items.
        assertEquals(10, replies.getAdapter().getItemCount());
        replies.scrollToPosition(9);
        Host.settle(300);
        Host.pull(fb.findViewById(R.id.refresh_layout), false);
        assertEquals(11, replies.getAdapter().getItemCount());
        // Index 10 is the eleventh and oldest item, the first one sent through the form.
        assertEquals("页面加载太慢", ((MyReplyAdapter) replies.getAdapter()).getData().get(10).content);
    }
}
