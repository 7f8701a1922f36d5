/*
 * Checks the Home and Account tabs, the password hub reached from Account, and the payment-limit
 * screen, each by tapping through real screens and then reading both the screens and the harness's
 * store. Stored passwords are compared as hashes made by SignInTest.hash. fromAccountTab and
 * loginPassword are the shared steps, and most prompts and results are found by their text through
 * SignInTest.dialog. Where a refusal is needed, a test overrides one backend service with
 * backend.on.
 */
package com.elmera.payment.android;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.elmera.payment.android.activity.GestureSetupActivity_;
import com.elmera.payment.android.activity.LoginActivity_;
import com.elmera.payment.android.activity.PasswordTokenActivity_;
import com.elmera.payment.android.common.util.SharedPreferencesUtil;
import com.elmera.payment.backend.MockBackend;
import com.elmera.payment.backend.SmsGateway;
import com.elmera.payment.backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.elmera.payment.android.SignInTest.click;
import static com.elmera.payment.android.SignInTest.dialog;
import static com.elmera.payment.android.SignInTest.hash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home and Account with a member, the password hub, the payment limits. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest extends AppHarness {

	/** Signed in, then the Account tab's row `row` opens its screen. */
	FragmentActivity fromAccountTab(Store.Member m, int row) throws Exception {
		FragmentActivity main = startSignedIn(m);
		click(main, R.id.rbAccount);
		// pass(100) gives the Account tab time to show before its row is tapped.
		pass(100);
		click(main, row);
		return follow(main);
	}

	/** Answers the hub's login-password prompt. */
	static void loginPassword(FragmentActivity hub, String pwd) throws Exception {
		// Finds the hub's dialog by its prompt text, so the prompt must already be showing.
		Dialog d = dialog(hub, "请输入登录密码");
		((EditText) d.findViewById(R.id.editText)).setText(pwd);
		d.findViewById(R.id.tvConfirm).performClick();
	}

	@Test
	public void homeShowsTheNewestTradeAndWhatIsNewAndAccountTheBalanceAndCards() throws Exception {
		Store.Member m = member("13700000001", "abc123", "135790");
		// 123456 hundredths shows later as 1234.56 yuan.
		m.balance = 123456;
		backend.store.addTrade(m, "充值", "银行卡", 5000, true, "");
		// The later trade, an expense of 1200, is the newest and shows on Home as -12.00.
		backend.store.addTrade(m, "转账", "张三", 1200, false, "");
		backend.store.addMessage(m, "您有一笔转账");
		Store.Offer offer = new Store.Offer();
		// An offer starting now makes Home show the New tag.
		offer.activityBeginDate = Store.now();
		backend.store.offers.add(offer);
		// One bank card and no other cards give the two counts checked on Account.
		backend.store.addBankCard(m, "工商银行", "6222020012345678");
		FragmentActivity main = startSignedIn(m);
		// Waits for both the newest trade and the single message's count.
		waitUntil(() -> text(main, R.id.txBusiness).equals("支出 | 转账") && text(main, R.id.tvMessageTag).equals("1"));
		assertEquals("-12.00 元", text(main, R.id.txAmount));
		assertEquals("New", text(main, R.id.tvFavorableTag));
		assertEquals("13700000001", text(main, R.id.txPhoneNum));
		// The splash logged in by itself with the stored password hash.
		waitUntil(() -> !m.lastLoginDate.isEmpty());
		click(main, R.id.rbAccount);
		pass(100);
		waitUntil(() -> text(main, R.id.tvAccountAmount).equals("余额1234.56元"));
		assertEquals("已关联1张银行卡", text(main, R.id.tvBankCardNum));
		assertEquals("已关联0张富通卡", text(main, R.id.tvFutongCardNum));
	}

	@Test
	public void homeDropsTheTradeOfAMemberLoggedOutBehindIt() throws Exception {
		Store.Member m = member("13700000008", "abc123", "135790");
		backend.store.addTrade(m, "转账", "张三", 1200, false, "");
		// A stored pattern under the member's key makes the gesture lock appear on start, which
		// follow then returns.
		SharedPreferencesUtil.saveData(RuntimeEnvironment.getApplication(), "lockPattern_" + m.memberNo, "1235");
		FragmentActivity main = startSignedIn(m);
		waitUntil(() -> text(main, R.id.txAmount).equals("-12.00 元"));
		// The gesture lock's "other account" logs out; back from the login screen returns to Home.
		FragmentActivity lock = follow(main);
		click(lock, R.id.tvOtherAccount);
		click(follow(lock), R.id.ivBack);
		// Finds main's controller among the screens the harness started and pauses and resumes it,
		// so Home reloads as on returning to it.
		started.stream().filter(c -> c.get() == main).findFirst().get().pause().resume();
		assertEquals("", text(main, R.id.txAmount));
		assertEquals("登录", text(main, R.id.txUserName));
		click(main, R.id.linTrade);
		// With no member, tapping the trade row opens nothing.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void passwordHubTurnsTheGestureLockOffAndOnBehindTheLoginPassword() throws Exception {
		Store.Member m = member("13700000002", "abc123", "135790");
		String key = "lockPattern_" + m.memberNo;
		// The stored pattern is what the switch changes: a wrong login password keeps it, the
		// right one replaces it with "off".
		SharedPreferencesUtil.saveData(RuntimeEnvironment.getApplication(), key, "1235");
		AppContext.isGestureValidity = true;
		FragmentActivity hub = fromAccountTab(m, R.id.relPwdManger);
		click(hub, R.id.lockswitch);
		// A wrong login password is refused, and the pattern is kept.
		loginPassword(hub, "abc124");
		dialog(hub, "手机号或登录密码错误").findViewById(R.id.tvConfirm).performClick();
		assertEquals("1235", SharedPreferencesUtil.getData(hub, key, ""));
		click(hub, R.id.lockswitch);
		loginPassword(hub, "abc123");
		// The right password turns the lock off, stored as "off" under the same key.
		waitUntil(() -> "off".equals(SharedPreferencesUtil.getData(hub, key, "")));
		click(hub, R.id.lockswitch);
		loginPassword(hub, "abc123");
		// Turning it on again leads to the gesture setup screen.
		assertTrue(next(hub) instanceof GestureSetupActivity_);
	}

	@Test
	public void changeTheLoginPasswordThenLogInAgain() throws Exception {
		Store.Member m = member("13700000003", "abc123", "135790");
		FragmentActivity hub = fromAccountTab(m, R.id.relPwdManger);
		click(hub, R.id.modifyloginpswd);
		FragmentActivity modify = follow(hub);
		type(modify, R.id.etPassword, "abc124");
		type(modify, R.id.etNewPassword, "xyz789");
		click(modify, R.id.btNext);
		// A wrong current password is refused before any change is made.
		dialog(modify, "原登录密码错误").findViewById(R.id.tvConfirm).performClick();
		type(modify, R.id.etPassword, "abc123");
		click(modify, R.id.btNext);
		dialog(modify, "更改成功").findViewById(R.id.tvConfirm).performClick();
		// Success signs the member out: the login screen opens and the app holds no member.
		assertTrue(next(modify) instanceof LoginActivity_);
		// The store keeps the new password only as its hash.
		assertEquals(hash("xyz789"), m.pwd);
		assertNull(((AppContext) modify.getApplication()).getPersonMember());
	}

	@Test
	public void changeThePaymentPassword() throws Exception {
		Store.Member m = member("13700000004", "abc123", "135790");
		FragmentActivity hub = fromAccountTab(m, R.id.relPwdManger);
		click(hub, R.id.modifypaypswd);
		FragmentActivity modify = follow(hub);
		// Current payment password first, then the new one.
		type(modify, R.id.editText, "135790");
		type(modify, R.id.editText2, "246810");
		click(modify, R.id.btNext);
		dialog(modify, "支付密码修改成功！").findViewById(R.id.tvConfirm).performClick();
		assertTrue(modify.isFinishing());
		assertEquals(hash("246810"), m.payPwd);
	}

	@Test
	public void findThePaymentPasswordAfterTheIdCardAndAnSmsCode() throws Exception {
		Store.Member m = member("13700000005", "abc123", "135790");
		m.nameAuthentication = true;
		m.certNo = "110101199001011234";
		FragmentActivity hub = fromAccountTab(m, R.id.relPwdManger);
		click(hub, R.id.findpaypswd);
		FragmentActivity idCard = follow(hub);
		// The check takes six characters matching the end of certNo: "011235" differs in one digit
		// from "011234" and fails.
		type(idCard, R.id.editText, "011235");
		click(idCard, R.id.btNext);
		dialog(idCard, "身份证号码校验失败").findViewById(R.id.tvConfirm).performClick();
		type(idCard, R.id.editText, "011234");
		click(idCard, R.id.btNext);
		FragmentActivity verify = follow(idCard);
		click(verify, R.id.btSendSms);
		dialog(verify, "已向13700000005").findViewById(R.id.tvConfirm).performClick();
		// The code the SMS gateway last sent to that number is typed back.
		type(verify, R.id.etSmsCode, SmsGateway.lastCode("13700000005"));
		click(verify, R.id.btNext);
		FragmentActivity reset = next(verify);
		type(reset, R.id.editText, "246810");
		click(reset, R.id.btNext);
		// The result dialog shows the new password itself.
		dialog(reset, "新的支付密码：246810");
		assertEquals(hash("246810"), m.payPwd);
	}

	@Test
	public void phoneTokenShowsASixDigitCodeAndItsSeconds() throws Exception {
		FragmentActivity hub = fromAccountTab(member("13700000006", "abc123", "135790"), R.id.relPwdManger);
		click(hub, R.id.passwordToken);
		ActivityController<PasswordTokenActivity_> token = Robolectric.buildActivity(PasswordTokenActivity_.class,
				shadowOf(hub).getNextStartedActivity()).setup();
		// Six digits separated by single spaces.
		waitUntil(() -> text(token.get(), R.id.tvPwdToken).matches("\\d( \\d){5}"));
		assertTrue(text(token.get(), R.id.tvPwdTokenTime).matches("手机宝令 \\d+ 秒更新一次"));
		// Closes the screen (as the harness does with the ones it started), so its countdown
		// touches no window after the test.
		token.pause().stop().destroy();
	}

	@Test
	public void paymentLimitsSwitchPasswordFreePaymentsOn() throws Exception {
		Store.Member m = member("13700000007", "abc123", "135790");
		FragmentActivity limits = fromAccountTab(m, R.id.relPaymentLimit);
		// 200.00 yuan is the password-free limit shown before the switch is turned on.
		assertEquals("单笔200.00元以下免密支付", text(limits, R.id.tvNoPwdLimit));
		click(limits, R.id.ivNoPwdSwitch);
		dialog(limits, "小额免密支付 开启").findViewById(R.id.tvConfirm).performClick();
		assertTrue(m.noPswLimitOn);
		// The change reaches both the store and the app's cached member.
		assertTrue(((AppContext) limits.getApplication()).getPersonMember().noPswLimitOn);
		// A refused change leaves the switch on.
		backend.on("personalInfoService", call -> {
			throw new MockBackend.Refused("系统繁忙");
		});
		// The tap now meets the overridden personalInfoService, which refuses it, so the refusal
		// is shown and the cached member keeps noPswLimitOn.
		click(limits, R.id.ivNoPwdSwitch);
		dialog(limits, "系统繁忙");
		assertTrue(((AppContext) limits.getApplication()).getPersonMember().noPswLimitOn);
	}
}
