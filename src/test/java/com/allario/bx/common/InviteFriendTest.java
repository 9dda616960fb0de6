/*
 * Drives the invite-a-friend screen through the app against the test server. The helper logs in
 * and opens the screen from the left menu. One test sends a valid invitation and checks that the
 * server recorded the typed text for that address; the other walks through the refusals in the
 * order the screen checks them.
 */
package com.allario.bx.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.allario.bx.AppTestBase;
import com.allario.bx.R;

import org.junit.Test;

public class InviteFriendTest extends AppTestBase {

	/** 张三 logs in and opens 邀请好友 from the left menu. */
	private static Activity invite() throws Exception {
		Activity home = login("13800000001", "zs123456");
		click(home, R.id.left_ivent_img);
		Activity invite = next(home);
		assertTrue(invite instanceof InviteFriendActivity);
		return invite;
	}

	@Test
	public void invitationIsMailedToTheFriend() throws Exception {
		Activity invite = invite();
		type(invite, R.id.et_email, "friend@example.com");
		type(invite, R.id.et_content, "一起来用报销吧");
		click(invite, R.id.btn_sure);
		// The success toast is polled for, because it appears only after the server answers; the
		// refusals below are read at once.
		SettingTest.waitForToast("邀请好友发送成功");
		assertTrue(invite.isFinishing());
		assertEquals("一起来用报销吧", server.lastMail("friend@example.com"));
	}

	@Test
	public void emptyContentOrEmailAndAddressWithoutAtAreRefused() throws Exception {
		Activity invite = invite();
		click(invite, R.id.btn_sure);
		assertEquals("请输入邀请内容", toast());
		type(invite, R.id.et_content, "一起来用报销吧");
		// Whitespace counts as no address: the content check already passes, so this toast shows
		// that a blank email is caught before the format check.
		type(invite, R.id.et_email, "  ");
		click(invite, R.id.btn_sure);
		assertEquals("请输入好友邮箱", toast());
		type(invite, R.id.et_email, "friend.example.com");
		click(invite, R.id.btn_sure);
		assertEquals("邮箱格式不正确", toast());
		// No mail is recorded for the malformed address, so the refusal happens before anything is
		// sent.
		assertNull(server.lastMail("friend.example.com"));
	}
}
