/*
 * The home screen of a payment app. On every resume, if a member is logged in, it fills in the
 * member's name, phone and head photo and starts two background requests, one for the latest trade
 * and one for new offer and message counts. Both replies go to one shared MyResultCallback, which
 * tells them apart by task id and fills in the trade row and the badge tags. When no member is
 * logged in, the screen is reset to a logged-out state. The click handlers decide where to go by
 * checking two things: whether a member is logged in, and whether that member has passed real-name
 * authentication.
 */
package com.elmera.payment.android.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.elmera.payment.android.AppContext;
import com.elmera.payment.android.R;
import com.elmera.payment.android.activity.BankCardActivity_;
import com.elmera.payment.android.activity.FavorableActivity_;
import com.elmera.payment.android.activity.LoginActivity_;
import com.elmera.payment.android.activity.MessageActivity_;
import com.elmera.payment.android.activity.MipcaActivityCapture;
import com.elmera.payment.android.activity.RealNameAuthActivity_;
import com.elmera.payment.android.activity.TradeRecordActivity_;
import com.elmera.payment.android.activity.TransferActivity_;
import com.elmera.payment.android.activity.UserInfoActivity_;
import com.elmera.payment.android.activity.UserQRCodeActivity_;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MobileService;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.SharedPreferencesUtil;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.entity.TradeInfo;
import com.elmera.payment.android.widget.ChooseDialogFragment;
import com.elmera.payment.android.widget.CircleImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.Touch;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EFragment(R.layout.fragment_home)
public class HomeFragment extends Fragment {

	@ViewById
	CircleImageView ivHeadPhoto;
	@ViewById
	Button btMore;
	@ViewById
	TextView txUserName;
	@ViewById
	TextView txPhoneNum;
	@ViewById
	ImageView ivFastPay;
	@ViewById
	LinearLayout linFastPay;
	@ViewById
	Button btRichScan;
	@ViewById
	Button btQrCode;
	@ViewById
	TextView txStatus;
	@ViewById
	TextView txDate;
	@ViewById
	TextView txBusiness;
	@ViewById
	TextView txAmount;
	@ViewById
	LinearLayout linUserInfo;
	@ViewById
	RelativeLayout linTrade; // 交易记录
	@ViewById
	RelativeLayout relTransfer; // 转账
	@ViewById
	RelativeLayout relRecharge;
	@ViewById
	RelativeLayout relFavorable;
	@ViewById
	RelativeLayout relMessage;
	@ViewById
	TextView tvFavorableTag;
	@ViewById
	TextView tvMessageTag;
	/**
	 * Tracks whether linFastPay is showing. Every handler that hides the panel also sets this back
	 * to false, so the next ivFastPay tap opens the panel instead of trying to close it.
	 */
	boolean openFastPay = false;
	AppContext appContext;
	MobileService service;
	MyResultCallback callback;
	/**
	 * Holds the newest trade from the last reply. Null means no trade is known, and btMore and
	 * linTrade then do nothing. It is cleared on logout.
	 */
	TradeInfo tradeInfo;
	/**
	 * Read from shared preferences on each resume, with "" when nothing is stored, and sent with
	 * the offer and message query.
	 */
	String lastDate;

	/**
	 * AndroidAnnotations runs this once the views are bound, which is before onResume. initView
	 * therefore relies on appContext, service and callback being set here.
	 */
	@AfterViews
	void initData() {
		appContext = (AppContext) getActivity().getApplication();
		service = MobileService.getInstance(getActivity());
		callback = new MyResultCallback();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to this screen, so a login or logout done in another activity shows
		// up here.
		initView();
	}

	void initView() {
		if (appContext.getPersonMember() != null) {
			lastDate = (String) SharedPreferencesUtil.getData(getActivity(),
					"lastDate", "");
			tradeQuery();
			marketingActivityAndMessage();
			// An empty memberName shows the "not real-name authenticated" text in its place.
			txUserName.setText(appContext.getPersonMember().memberName
					.isEmpty() ? "未实名认证" : appContext.getPersonMember().memberName);
			txPhoneNum.setText(appContext.getPersonMember().mobile);
			// The photo URL is the release base URL string, then a fixed path, then headAddress,
			// then ".jpg". The placeholder image is shown while the photo loads.
			String photoUrl = getString(R.string.url_release)
					+ "/preprocess/mobile/mobileHeadImage/"
					+ appContext.getPersonMember().headAddress + ".jpg";
			Picasso picasso = Picasso.with(getActivity());
			picasso.load(photoUrl).placeholder(R.drawable.home_ic_head)
					.into(ivHeadPhoto);
			// Shows btMore at once only if an earlier reply left a trade in tradeInfo. Otherwise
			// the callback shows it when a row arrives.
			if (tradeInfo != null) {
				btMore.setVisibility(View.VISIBLE);
			}
		}
		// Logged-out state: "no bills" text, and the more button hidden but still taking up layout
		// space; the previous member's trade row, name, photo and tags are cleared.
		if (appContext.getPersonMember() == null) {
			btMore.setVisibility(View.INVISIBLE);
			txBusiness.setText("暂无账单");
			tradeInfo = null;
			txAmount.setText("");
			txDate.setText("");
			txStatus.setText("");
			txUserName.setText(R.string.login);
			txPhoneNum.setText("");
			ivHeadPhoto.setImageResource(R.drawable.home_ic_head);
			tvFavorableTag.setText("");
			tvMessageTag.setText("");
		}

	}

	void tradeQuery() {
		String serviceName = "tradeQueryService";
		// Asks for this member's trades. The callback only ever reads the first row of the reply.
		JSONObject params = service.tradeQuery(
				appContext.getPersonMember().memberNo, 0, 1);
		MutiTask task = new MutiTask(getActivity(), callback);
		// The id 0 sends the reply to the trade branch of MyResultCallback.
		task.execute(0, serviceName, params, null, null);

	}

	void marketingActivityAndMessage() {
		String serviceName = "messageMsgService";
		JSONObject params = service
				.marketingActivityAndMessage(lastDate, appContext
						.getPersonMember().createDate, appContext
						.getPersonMember().memberNo);
		MutiTask task = new MutiTask(getActivity(), callback);
		// The id 1 sends the reply to the counts branch. Both tasks share one callback, so the two
		// replies can arrive in either order.
		task.execute(1, serviceName, params, null, null);
	}

	@Click
	void linUserInfo() {
		if (appContext.getPersonMember() == null) {
			startActivity(new Intent(getActivity(), LoginActivity_.class));
		} else {
			if (!appContext.getPersonMember().nameAuthentication) {
				startActivity(new Intent(getActivity(),
						RealNameAuthActivity_.class));
			} else {
				startActivity(new Intent(getActivity(), UserInfoActivity_.class));
			}
		}
	}

	@Click
	void ivFastPay() {
		if (appContext.getPersonMember() == null) {
			startActivity(new Intent(getActivity(), LoginActivity_.class));
		} else if (!appContext.getPersonMember().nameAuthentication) {
			goRealNameAuth();
		} else {
			// Opens or closes the quick-pay panel, then flips the flag to match.
			if (openFastPay) {
				linFastPay.setVisibility(View.GONE);
			} else {
				linFastPay.setVisibility(View.VISIBLE);
			}
			openFastPay = !openFastPay;
		}
	}

	/**
	 * Touching the panel itself closes it and resets the flag.
	 */
	@Touch
	void linFastPay() {
		linFastPay.setVisibility(View.GONE);
		openFastPay = false;
	}

	@Click
	void btRichScan() {
		Intent openCameraIntent = new Intent(getActivity(),
				MipcaActivityCapture.class);
		// Request code 0. The panel closes right after the scanner starts.
		startActivityForResult(openCameraIntent, 0);
		linFastPay.setVisibility(View.GONE);
		openFastPay = false;
	}

	@Click
	void btQrCode() {
		startActivity(new Intent(getActivity(), UserQRCodeActivity_.class));
		linFastPay.setVisibility(View.GONE);
		openFastPay = false;
	}

	@Click
	void btMore() {
		// btMore is only visible once a trade is held, and this check also stops navigation when
		// there is none.
		if (tradeInfo != null) {
			startActivity(new Intent(getActivity(), TradeRecordActivity_.class));
		}
	}

	@Click
	void linTrade() {
		if (tradeInfo != null) {
			startActivity(new Intent(getActivity(), TradeRecordActivity_.class));
		}
	}

	@Click
	void relTransfer() {
		if (appContext.getPersonMember() == null) {
			startActivity(new Intent(getActivity(), LoginActivity_.class));
		} else if (!appContext.getPersonMember().nameAuthentication) {
			goRealNameAuth();
		} else {
			startActivity(new Intent(getActivity(), TransferActivity_.class));
		}
	}

	@Click
	void ivHeadPhoto() {
		// Unlike linUserInfo, a logged-in member goes to user info without an authentication
		// check.
		if (appContext.getPersonMember() == null) {
			startActivity(new Intent(getActivity(), LoginActivity_.class));
		} else {
			startActivity(new Intent(getActivity(), UserInfoActivity_.class));
		}
	}

	@Click
	void relRecharge() {
		if (appContext.getPersonMember() == null) {
			startActivity(new Intent(getActivity(), LoginActivity_.class));
		} else if (!appContext.getPersonMember().nameAuthentication) {
			goRealNameAuth();
		} else {
			Intent intent = new Intent(getActivity(), BankCardActivity_.class);
			// Marks this launch with comeFrom set to "recharge".
			intent.putExtra("comeFrom", "recharge");
			startActivity(intent);
		}
	}

	@Click
	void relFavorable() {
		// This opens without checking whether a member is logged in.
		startActivity(new Intent(getActivity(), FavorableActivity_.class));
	}

	@Click
	void relMessage() {
		if (appContext.getPersonMember() == null) {
			startActivity(new Intent(getActivity(), LoginActivity_.class));
		} else {
			startActivity(new Intent(getActivity(), MessageActivity_.class));
		}
	}

	void goRealNameAuth() {
		// The dialog shows the real-name hint and a go-to-auth button. The positive button opens
		// auth and then dismisses the dialog; the negative button only dismisses it.
		ViewUtil.showChoosetDialog(getActivity(), "",
				getString(R.string.realname_hint), "",
				getString(R.string.home_goauth),
				new ChooseDialogFragment.DialogClickListener() {
					@Override
					public void doPositiveClick(ChooseDialogFragment dialog) {
						startActivity(new Intent(getActivity(),
								RealNameAuthActivity_.class));
						dialog.dismiss();
					}

					@Override
					public void doNegativeClick(ChooseDialogFragment dialog) {
						dialog.dismiss();
					}
				});
	}

	class MyResultCallback implements AsyncTaskCallback {
		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			// A reply can come back after the fragment has been detached. In that state
			// getResources and getString would fail, so the reply is dropped.
			if (isAdded()) {
				if (result != null) {
					try {
						JSONObject jo = new JSONObject(result);
						// When the result flag is false, the server's errorInfo is shown in a
						// dialog.
						if (jo.getBoolean("result")) {
							// JSONObject.NULL equals null, so a JSON null returnObj skips both
							// branches and changes nothing on screen.
							if (!jo.get("returnObj").equals(null)) {
								JSONObject object = jo
										.getJSONObject("returnObj");
								if (taskId == 0) {
									JSONArray array = (JSONArray) object
											.get("rows");
									// An empty list only sets the "no bills" text. Any earlier
									// tradeInfo and btMore visibility are left as they were.
									if (array.length() == 0) {
										txBusiness.setText("暂无账单");
									} else {
										Gson gson = new Gson();
										tradeInfo = gson.fromJson(
												array.get(0).toString(),
												TradeInfo.class);
										btMore.setVisibility(View.VISIBLE);
										String flag = "";
										String mark = "";
										// Income shows in orange with a "+" sign and expense in
										// green with "-". For example, an expense with amt "50.00"
										// shows "-50.00", and the business text reads "支出 | "
										// followed by the type name.
										if (tradeInfo.isInFlag()) {
											flag = "收入 | ";
											mark = "+";
											txAmount.setTextColor(getResources()
													.getColor(R.color.orange));
										} else {
											flag = "支出 | ";
											mark = "-";
											txAmount.setTextColor(getResources()
													.getColor(R.color.green));
										}
										txBusiness
												.setText(flag
														+ tradeInfo
																.getBusinessTypeName());
										txAmount.setText(mark
												+ tradeInfo.getAmt());
										txDate.setText(tradeInfo
												.getTradeTime());
										txStatus.setText(tradeInfo
												.getBusinessStatusName());
									}

								} else if (taskId == 1) {
									int newmarketnum = object
											.getInt("newMarketingActivityNumber");
									int newmsgnum = object
											.getInt("newMessageCount");
									// The offer tag shows "New" when the count is above zero. The
									// message tag shows the count itself, so 3 shows "3" and 0
									// clears the tag.
									tvFavorableTag.setText(newmarketnum > 0 ? "New"
											: "");
									tvMessageTag.setText(newmsgnum > 0 ? newmsgnum
											+ ""
											: "");
								}
							}
						} else {
							String errorInfo = jo.getString("errorInfo");
							ViewUtil.showResultDialog(getActivity(), "",
									errorInfo, "", null);
						}
					} catch (Exception e) {
						// Any exception, such as a missing key or rows not being an array, ends in
						// the JSON error toast.
						e.printStackTrace();
						ViewUtil.showShortToast(getActivity(),
								getString(R.string.json_exception));
					}
				} else {
					// A null result is reported with the HTTP error toast.
					ViewUtil.showShortToast(getActivity(),
							getString(R.string.http_exception));
				}
			}
		}
	}
}
