/*
 * Shows the shared payment-confirmation dialog. onCreateDialog reads a PayInfo and an optional
 * comeFrom from the fragment arguments, shows the amount, and uses the member's no-password
 * setting and limit to decide whether a password is asked for. onClick hashes the password, or
 * leaves it null for no-password payment, and then picks one of six request methods by comeFrom.
 * Each method builds a JSON body through MobileService and runs it in a MutiTask with its own task
 * id from 0 to 5. MyResultCallback makes the button clickable again and uses that id to choose the
 * success dialog and the AppManager.removeActivity call. After a transfer, the receiver is saved
 * on a worker thread and myHandler then acts on the transfer screens.
 */
package com.elmera.payment.android.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.android.AppContext;
import com.elmera.payment.android.AppManager;
import com.elmera.payment.android.R;
import com.elmera.payment.android.activity.RedPacketDistributionActivity_;
import com.elmera.payment.android.activity.WalletStepActivity_;
import com.elmera.payment.android.common.db.DBProvider;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MobileService;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.MD5;
import com.elmera.payment.android.common.util.SharedPreferencesUtil;
import com.elmera.payment.android.common.util.StringUtil;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.entity.CurrentPayReceiverInfo;
import com.elmera.payment.android.entity.PayInfo;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 共用支付界面(转账、提现、扫码支付、红包充值、话费充值、钱包充值等)
 * 用于付款的弹出页面，分无密码和有密码两种情况
 */
public class PayConfirmFragment extends DialogFragment implements View.OnClickListener{
	/**
	 * Static, so each newInstance call overwrites it for all instances; onCreateDialog shows the
	 * value from the most recent call.
	 */
	static String mReceiveName;
	/**
	 * Static and set by newInstance; the most recent call's listener replaces any earlier one.
	 */
	static DialogClickListener mListener;
	Button btNext;
	AppContext context;
	CellEditView etPayPwd;
	TextView txNoPwdNote;
	MobileService service;
	/**
	 * Copied from the member profile in onCreateDialog. Together with isValidNoPswLimit and
	 * comeFrom it decides the no-password path both there and in onClick, so the shown UI and the
	 * sent password agree.
	 */
	boolean noPswLimitOn = false;
	boolean isValidNoPswLimit = false; //是否是小额支付限制
	/**
	 * Read from context.params in onCreateDialog and compared with payAmt scaled by 100.
	 */
	long payLimit = 0; //无密码支付，金额限制
	/**
	 * Set only from the "comeFrom" argument and stays null when that key is absent; a null value
	 * matches no branch in onClick.
	 */
	String comeFrom; //转账的类型，提现，扫码支付，转账，其他等

	/** 以下是可能需要用到的支付参数，特此说明  */
	float payAmt; //转账，扫码支付，话费充值的金额
	private String receiverName; //收款人的昵称
	private String receiverMobile; //收款人的电话
	private String receiverHeadAddress; //收款人的头像地址
	private String receiverNo; //收款人的编号
	private String leaveMsg;  //转账点对点的时候，收款人所留言
	/**
	 * What it holds depends on comeFrom: the bank card id for withdraw, the option id for
	 * mobileRecharge, the trade id for walletrecharge and redpacketrecharge, and the merchant
	 * member number for businesspay.
	 */
	private String other; //提现所选银行卡id，充值的字段（暂且这样命名），支付笨笨的交易id， 商家交易id(orderId)
	
	//保存常用收款人完成后发给myHandler的消息
	private static final int DBEXCTOR_SAVE_CURRENT_PAYRECEIVER = 0; 

	/**
	 * 创建实例
	 *@param receiveName 收款人(包括对公和对私)
	 */
	public static PayConfirmFragment newInstance(String receiveName,DialogClickListener listener) {
		// newInstance does not set arguments. The caller must still call setArguments with a
		// "payinfo" PayInfo, and optionally "comeFrom", before the dialog is created, or
		// onCreateDialog fails.
		PayConfirmFragment frag = new PayConfirmFragment();
		// Back presses and outside touches do not close it, so ivCancel with its confirmation
		// prompt is the way out.
		frag.setCancelable(false);

		mReceiveName = receiveName;
		mListener = listener;

		return frag;
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = new Dialog(getActivity(), R.style.DialogPayStyle);

		LayoutInflater li = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.dialog_payconfirm, null);
		// service and context are assigned here and used by the request methods, so onClick
		// depends on onCreateDialog having run.
		service = MobileService.getInstance(getActivity());

		// 装饰该界面的一些页面
		ImageView ivCancel = (ImageView) view.findViewById(R.id.ivCancel);
		ivCancel.setOnClickListener(this);
		TextView tvReceiveName = (TextView) view.findViewById(R.id.tvReceiveName);
		tvReceiveName.setText(mReceiveName);

		TextView txNoPwdNote = (TextView) view.findViewById(R.id.txNoPwdNote);

		btNext = (Button) view.findViewById(R.id.btNext);
		btNext.setOnClickListener(this);
		
		// getArguments must not be null. A missing "payinfo" entry makes info null, and reading
		// its fields then throws.
		Bundle bundle = getArguments();
		if(bundle.containsKey("comeFrom")){
			comeFrom = bundle.getString("comeFrom");
		}
		PayInfo info = (PayInfo) getArguments().getSerializable("payinfo");
		receiverName = info.receiverName;
		receiverMobile = info.receiverMobile;
		receiverHeadAddress = info.receiverHeadAddress;
		receiverNo = info.receiverNo;
		payAmt = info.payAmt;
		other = info.other;
		
		
		etPayPwd = (CellEditView) view.findViewById(R.id.etPayPwd);
		EditText editText = (EditText) view.findViewById(R.id.editText);
		// Links the cell-style password display to the hidden EditText and to btNext.
		etPayPwd.bindEditText(editText, btNext);

		TextView comment=(TextView) view.findViewById(R.id.comment);
		
		leaveMsg=info.leaveMsg;
		if(leaveMsg!=null){
			comment.setText(leaveMsg);
		}
		TextView tvAmount = (TextView) view.findViewById(R.id.tvAmount);
		// Formats to two decimals, e.g. a payAmt of 12.5 shows as ￥12.50.
		tvAmount.setText("￥"+new DecimalFormat("0.00").format(payAmt));

		// 一个金额，用来判断无密码支付的小额度
		context = (AppContext) getActivity().getApplication();
		noPswLimitOn = context.getPersonMember().noPswLimitOn;
		payLimit = context.params.getNoPswAmountLimit();
		// payAmt is multiplied by 100 before the comparison, e.g. 12.5 becomes "1250.0". The
		// no-password path is open only when StringUtil.isGreatThan returns false for that string
		// against payLimit.
		isValidNoPswLimit = !StringUtil.isGreatThan(String.valueOf(payAmt*100), String.valueOf(payLimit)); // 支付的金额小于限制

		// Withdrawals always take the password branch, whatever the limit. btNext is enabled
		// directly because there is nothing to type.
		if (noPswLimitOn && isValidNoPswLimit && !"withdraw".equals(comeFrom)) { // 免密支付,判断小额度限制
			txNoPwdNote.setVisibility(View.VISIBLE);
			etPayPwd.setVisibility(View.GONE);
			btNext.setEnabled(true);
		} else {
			txNoPwdNote.setVisibility(View.GONE);
			etPayPwd.setVisibility(View.VISIBLE);
			// 调出键盘
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) etPayPwd
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
					timer.cancel(); // 只用一次，结束计时线程
				}
			}, 500); // 延迟500ms
		}

		dialog.setContentView(view);
		return dialog;
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (R.id.ivCancel == id) {
			// Asks before cancelling. The positive choice closes both the prompt and this payment
			// dialog; the negative choice closes only the prompt.
			ViewUtil.showChoosetDialog(getActivity(), "", "取消本次付款操作？", "",
					"", new ChooseDialogFragment.DialogClickListener() {

						@Override
						public void doPositiveClick(ChooseDialogFragment fragment) {

							fragment.dismiss();
							PayConfirmFragment.this.dismiss();
						}

						@Override
						public void doNegativeClick(ChooseDialogFragment fragment) {
							fragment.dismiss();
						}
					});
		} else if (R.id.btNext == id) {
			// Blocks repeat taps while a request runs, and MyResultCallback makes the button
			// clickable again. If comeFrom matches none of the branches below, nothing is sent and
			// the button stays unclickable.
			btNext.setClickable(false);

			String password = null;
			// Same condition as in onCreateDialog, so a null password is sent exactly when the
			// password cells were hidden.
			if (noPswLimitOn && isValidNoPswLimit && !"withdraw".equals(comeFrom)) {  // 免密支付（提现总要密码）
				password = null; // 此字段为null代表这是免密支付
			} else {
				// Hashes the entered text with get32MD5Twince and a fixed salt for every flow that
				// needs a password; the businesspay branch replaces this value below.
				password = MD5.get32MD5Twince(etPayPwd.getText(), "salt-placeholder");
			}
			
			if("internaltransfer".equals(comeFrom)||"internaltransfer2".equals(comeFrom)){//内部转账
				// The amount is sent as String.valueOf(payAmt), e.g. 12.5f becomes "12.5".
				postInternalTransfer( receiverNo, String.valueOf(payAmt), leaveMsg, password);
			}else if ("withdraw".equals(comeFrom)) { //提现  
				withdraw(String.valueOf(payAmt), password, other);
			} else if ("mobileRecharge".equals(comeFrom)) { //话费充值
				recharge(receiverMobile, other, password);
			} else if ("walletrecharge".equals(comeFrom)) { //充值到钱包
				rechargePayment(other, password);
			} else if ("redpacketrecharge".equals(comeFrom)) {//充值到红包 
				distributePay(other, password);
			} else if ("businesspay".equals(comeFrom)){ //扫码支付
				if (password != null) { // 免密支付时仍为null
					// Re-hashes from the raw entry rather than from the salted value. A null
					// password, meaning a no-password payment, stays null.
					password = MD5.get32MD5(etPayPwd.getText()); // 商家支付的密码只做一次MD5
				}
				accountPay(receiverNo, String.valueOf(payAmt), other, password);
			}
			
		}
	}

	/**
	 * 发起内部转账申请
	 *@param receiverNo 收款人的id
	 *@param payAmt  支付数目
	 *@param leaveMsg 转账点对点时的转账附言
	 *@param password 加密后的支付密码，免密支付时为null
	 */
	void postInternalTransfer(String receiverNo, String payAmt,String leaveMsg, String password) {
		// Each request method follows the same pattern: build the body through service, then run
		// it in a MutiTask whose first argument is the task id that MyResultCallback switches on.
		// This method uses id 0 and sends the logged-in member as the payer.
		String serviceName = "transferService";
		JSONObject json = service.transfer(context.getPersonMember().memberNo, receiverNo,
				payAmt, leaveMsg, password);
		AsyncTaskCallback callback = new MyResultCallback();
		MutiTask task = new MutiTask(getActivity(), callback);
		task.execute(0, serviceName, json, null, null);
	}
	
	/**
	 * 充值到钱包
	 *@param tradeNo 交易id
	 *@param password 密码  
	 */
	void rechargePayment(String tradeNo, String password) {
		String serviceName = "offlineTradeMgrService";
		// Task id 1. Only the trade id and the password are sent, with no member number.
		JSONObject json = service.rechargePayment(tradeNo, password);
		AsyncTaskCallback callback = new MyResultCallback();
		MutiTask task = new MutiTask(getActivity(), callback);
		task.execute(1, serviceName, json, null, null);
	}
	
	/**
	 * 提现
	 *@param amt 提现金额
	 *@param password 密码  
	 *@param memberBankCardId 所选银行卡id
	 */
	void withdraw(String amt, String password, String memberBankCardId) {
		String serviceName = "withdrawService";
		// Task id 2. The member number comes from the current login.
		JSONObject json = service.withdraw(context.getPersonMember().memberNo, amt,
				password, memberBankCardId);
		AsyncTaskCallback callback = new MyResultCallback();
		MutiTask task = new MutiTask(getActivity(), callback);
		task.execute(2, serviceName, json, null, null);
	}

	/**话费充值
	 *@param mobileNo  充值的手机号码
	 *@param rechargeOptionId 充值选中的金额的id选项
	 *@param payPwd 自己输入的密码 
	 */
	void recharge(String mobileNo, String rechargeOptionId, String payPwd) {
		String serviceName = "mobileFeeService";
		// Task id 3. receiverMobile arrives here as mobileNo and is saved as lastmobileNo when the
		// request succeeds.
		JSONObject json = service.recharge(context.getPersonMember().memberNo, mobileNo,
				rechargeOptionId, payPwd);
		AsyncTaskCallback callback = new MyResultCallback();
		MutiTask task = new MutiTask(getActivity(), callback);
		task.execute(3, serviceName, json, null, null);
	}

	/** 笨笨支付  充值到红包
	 *@param distributeId 红包发放的交易id
	 *@param passwd 自己输入的密码 
	 */
	void distributePay(String distributeId, String passwd) {
		String serviceName = "redPacketService";
		// Task id 4. Only the distribution id and the password are sent.
		JSONObject json = service.distributePay(distributeId, passwd);
		AsyncTaskCallback callback = new MyResultCallback();
		MutiTask task = new MutiTask(getActivity(), callback);
		task.execute(4, serviceName, json, null, null);
	}

	/**
	 * 商家支付账户
	 *@param receiverNo 收款人的id,扫码说付的都是对公账户
	 *@param payAmt  支付数目
	 *@param merchantMemberNo 收款人的会员id
	 *@param password 支付密码
	 */
	void accountPay(String receiverNo, String payAmt,String merchantMemberNo, String password) {
		//暂用时间字段当作商家的订单id
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		// The order number is the local time to the second as 14 digits, in yyyyMMddHHmmss form.
		String orderNo = sdf.format(new Date());
		String serviceName = "merchantCollectService";
		JSONObject json = service.accountPay(receiverNo, payAmt,
				orderNo, merchantMemberNo, password);
		AsyncTaskCallback callback = new MyResultCallback();
		MutiTask task = new MutiTask(getActivity(), callback);
		// Task id 5.
		task.execute(5, serviceName, json, null, null);
	}

	public void insertCurrentPayReceiverToDB(String memberNo,CurrentPayReceiverInfo c) {
		// Called from the worker thread started after a successful transfer, so the insert runs
		// off the thread that handles the UI. The message then carries the insert result to
		// myHandler.
		DBProvider dbProvider = DBProvider.getInstance();
		Message msg = new Message();
		msg.obj = dbProvider.insertCurrentPayReceiver(memberNo, c);
		msg.what = DBEXCTOR_SAVE_CURRENT_PAYRECEIVER;
		myHandler.sendMessage(msg);
	}
	
	/**
	 * Created without a Looper argument, so it is bound to the thread that constructs the fragment
	 * and handles the insert-finished message there, not on the worker thread.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DBEXCTOR_SAVE_CURRENT_PAYRECEIVER:
				// The two transfer entry points differ only in the first argument to
				// AppManager.removeActivity: 2 for internaltransfer and 1 for internaltransfer2.
				if ("internaltransfer".equals(comeFrom)) {
					AppManager.removeActivity(2, null);
				}else if ("internaltransfer2".equals(comeFrom)) {
					AppManager.removeActivity(1, null);
				}
				break;

			default:
				break;
			}
		}

	};


	/**
	 * Shared by all six request methods. The taskId passed to MutiTask.execute selects the success
	 * handling.
	 */
	private class MyResultCallback implements AsyncTaskCallback {
		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			// Made clickable again first, so a retry is possible after any outcome, including
			// errors.
			btNext.setClickable(true);
			// A null result is treated as a network failure and reported with the http_exception
			// string.
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					// A body without a boolean "result", or a false result without "errorInfo",
					// throws and ends in the json_exception toast below.
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						// The payment dialog closes before the success dialog opens.
						dismiss();
						if(taskId==0){
						ViewUtil.showResultDialog(getActivity(), "", "转账成功！","",
								new ResultDialogFragment.DialogClickListener() {
									@Override
									public void doClick(
											ResultDialogFragment fragment) {
										// The receiver is saved only when the user taps the
										// success dialog. The insert runs on a new thread, and an
										// empty receiverName is stored as 未实名.
										new Thread() {
											public void run() {
												CurrentPayReceiverInfo c = new CurrentPayReceiverInfo();
												c.imgPath = receiverHeadAddress;
												c.mobile = receiverMobile;
												c.name = receiverName.isEmpty() ? "未实名"
														: receiverName;
												insertCurrentPayReceiverToDB(
														context.getPersonMember().memberNo, c);
											}
										}.start();
							}
						});
						}else if(taskId==1){
							// Both buttons call removeActivity with 1 and differ only in the class
							// argument.
							ViewUtil.showChoosetDialog(getActivity(), "", "充值成功！", "如何圈存","知道了",new ChooseDialogFragment.DialogClickListener() {
								
								@Override
								public void doPositiveClick(ChooseDialogFragment fragment) {
									AppManager.removeActivity(1, null);
								}
								
								@Override
								public void doNegativeClick(ChooseDialogFragment fragment) {
									AppManager.removeActivity(1, WalletStepActivity_.class);
								}
							});
						}else if(taskId==2){
							ViewUtil.showResultDialog(getActivity(), "", "提现成功！","",
									new ResultDialogFragment.DialogClickListener() {
										@Override
										public void doClick(
												ResultDialogFragment fragment) {
											AppManager.removeActivity(3, null);
								}
							});
						}else if(taskId==3){
							// 记住充值的号码，下次充值时预填
							SharedPreferencesUtil.saveData(getActivity(), "lastmobileNo", receiverMobile);
							ViewUtil.showResultDialog(getActivity(), "", "充值成功！","",
									new ResultDialogFragment.DialogClickListener() {
										@Override
										public void doClick(
												ResultDialogFragment fragment) {
											AppManager.removeActivity(1, null);
								}
							});
						}else if(taskId==4){
							ViewUtil.showResultDialog(getActivity(), "", "支付成功！","",
									new ResultDialogFragment.DialogClickListener() {
										@Override
										public void doClick(
												ResultDialogFragment fragment) {
											AppManager.removeActivity(1, RedPacketDistributionActivity_.class);
								}
							});
						}else if(taskId==5){  //扫码支付
							ViewUtil.showResultDialog(getActivity(), "", "支付成功！","",
									new ResultDialogFragment.DialogClickListener() {
										@Override
										public void doClick(
												ResultDialogFragment fragment) {
											AppManager.removeActivity(1, null);
								}
							});
						}
					} else {
						// Server-reported failure: the errorInfo text is shown in a result dialog
						// given a null listener.
						String errorInfo = obj.getString("errorInfo");
						ViewUtil.showResultDialog(getActivity(), "", errorInfo, "", null);
					}
				} catch (Exception e) {
					// Any exception from parsing or from the dialog calls above ends up here.
					e.printStackTrace();
					ViewUtil.showShortToast(getActivity(),
							getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(getActivity(),
						getString(R.string.http_exception));
			}

		}

	}

	/**
	 * Two-button callback type accepted by newInstance and held in mListener.
	 */
	public interface DialogClickListener {
		void doPositiveClick();

		void doNegativeClick();
	}
}
