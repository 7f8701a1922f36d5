/*
 * Builds the JSON request bodies that the app sends for its payment operations, one method per
 * operation, each returning a new JSONObject and keeping no state between calls. Callers get the
 * shared instance from getInstance, call the method that matches the operation, and pass the
 * result to their networking code; mobileVersion and addBoundInfo are static and need no instance.
 * Many bodies carry a serviceFunction key naming the operation, and several fix sysType, appType
 * or businessSource to constant values. Amount arguments are replaced by what
 * StringUtil.multiply100 returns for them, and some password arguments by what MD5.get32MD5Twince
 * returns for them with one fixed salt string.
 */
package com.elmera.payment.android.common.net;

import android.content.Context;
import android.os.Build;

import com.elmera.payment.android.common.util.MD5;
import com.elmera.payment.android.common.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * app网络请求接口
 */
public class MobileService {

    /**
     * The single shared instance, created on the first getInstance call. Every builder reads only
     * its own arguments, so one instance can serve all callers.
     */
    private static MobileService instance;

    /**
     * The constructor is private, so getInstance is the only way to obtain an object of this
     * class.
     */
    private MobileService() {
    }

    public static MobileService getInstance(Context ctx) {
        // Creates the instance on the first call and returns that same object on every later call.
        // The ctx argument is not read.
        if (instance == null) {
            instance = new MobileService();
        }
        return instance;
    }

    /**
     * 公共请求参数
     */
    public static JSONObject mobileVersion(String mobileVersion) {
        // Common parameters: mobileOS is always ANDROID and mobileVersion comes from the argument.
        // With org.json, putting a null value removes the key, so a null mobileVersion yields a
        // body holding mobileOS alone.
        JSONObject result = new JSONObject();
        try {
            result.put("mobileOS", "ANDROID");
            result.put("mobileVersion", mobileVersion);
        } catch (JSONException e) {
            // With literal keys and String values, org.json's put has nothing to reject here, so
            // the returned object normally holds both keys.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 绑定微信参数
     */
    public static JSONObject addBoundInfo(String appId,String channelId, String createId, String memberNo, String phoneNo, String remark, String userId) {
        // Each optional argument is tested with equals(""), so callers must pass "" rather than
        // null to leave a field out. A null argument makes equals throw NullPointerException,
        // which the JSONException catch below does not handle.
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "addBoundInfo");
            if (!appId.equals(""))
                    result.put("appId", appId);
            // sysType and appType are fixed constants. They match the values sent by
            // marketingActivityAndMessage and findMineMessageInfoPage.
            result.put("sysType", "ANDROID");
            result.put("appType", "FZF");
            if (!channelId.equals(""))
                    result.put("channelId", channelId);
            // createId is put with no empty check, so an empty string goes out as an empty value
            // instead of being dropped.
            result.put("createId", createId);
            // memberNo takes precedence over phoneNo. For memberNo "" and a non-empty phoneNo, the
            // body carries phoneNo alone; when both are empty, neither key appears. phoneNo is
            // only tested when memberNo is empty, so it may be null whenever memberNo is
            // non-empty.
            if (!memberNo.equals(""))
                    result.put("memberNo", memberNo);
                else if (!phoneNo.equals("")) {
                    result.put("phoneNo", phoneNo);
                       }

            // remark and userId are sent only when non-empty. An empty value leaves the key out
            // entirely rather than sending "".
            if (!remark.equals("")){
                    result.put("remark", remark);
            }
            if (!userId.equals("")) {
                    result.put("userId", userId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 查询交易流水获取参数
     */
    public JSONObject tradeQuery(String memberNo, int start, int limit) {
        // Paging window for the trade list. start and limit go out as JSON numbers exactly as
        // passed, with no range check.
        JSONObject result = new JSONObject();
        try {
            result.put("memberNo", memberNo);
            result.put("start", start);
            result.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 转入接口
     */
    public JSONObject transfer(String memberNo, String inMemberNo, String amt, String remark, String password) {
        // Money transfer from memberNo to inMemberNo. Only password is optional; the other fields
        // are always put.
        JSONObject result = new JSONObject();
        try {
            result.put("memberNo", memberNo);
            result.put("inMemberNo", inMemberNo);
            // The amount is not sent as entered but as the value StringUtil.multiply100 returns
            // for it. recharge, rechargeRequest, withdraw, distribute and accountPay convert their
            // amt in the same way.
            result.put("amt", StringUtil.multiply100(amt));
            result.put("remark", remark);
            // The null test comes first, so equals is never called on null. For both null and "",
            // the password key is absent from the body rather than present and empty.
            if (!(password == null || password.equals(""))) {
                result.put("password", password);
            }
            // businessSource is always ANDROID, the same constant used by the other payment bodies
            // in this class.
            result.put("businessSource", "ANDROID");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 登录接口
     */
    public JSONObject personalLogin(String mobile, String pwd) {
        JSONObject result = new JSONObject();
        try {
            result.put("mobile", mobile);
            // The key pwd does not hold the login password itself but what MD5.get32MD5Twince
            // returns for it with the fixed salt. personalRegister, authentication,
            // updatePersonMobile, resetPwd, resetPayPwd and pwdSetting pass the same salt.
            // Changing it in only one of them would make that method produce a different value for
            // the same password than the others do.
            result.put("pwd", MD5.get32MD5Twince(pwd, "salt-placeholder"));
            // The device model and Android release string come from android.os.Build, so callers
            // need not pass them.
            result.put("mobileMODEL", Build.MODEL);
            result.put("os", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 自动登录参数
     */
    public JSONObject personalAutoLogin(String mobile, String pwd) {
        // Unlike personalLogin, pwd is put exactly as passed, with no MD5 call. The caller
        // therefore decides what form the value takes. The device fields match personalLogin's.
        JSONObject result = new JSONObject();
        try {
            result.put("mobile", mobile);
            result.put("pwd", pwd);
            result.put("mobileMODEL", Build.MODEL);
            result.put("os", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 查询账户金额
     */
    public JSONObject personalAccount(String memberNo) {
        // A single memberNo key. If memberNo is null, org.json drops the key and the body is
        // empty.
        JSONObject result = new JSONObject();
        try {
            result.put("memberNo", memberNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 交易统计
     */
    public JSONObject tradeStatistics(String memberNo) {
        // The body is identical to personalAccount's. Which operation it triggers depends only on
        // where the caller sends it.
        JSONObject result = new JSONObject();
        try {
            result.put("memberNo", memberNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 获取用户信息参数
     */
    public JSONObject personalInfo(String mobileNo) {
        // Query form of personalInfo, keyed by mobileNo. The four-argument overload below is keyed
        // by memberNo instead.
        JSONObject result = new JSONObject();
        try {
            result.put("mobileNo", mobileNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 设置小额免密 免密 消息提醒
     */
    public JSONObject personalInfo(String memberNo, boolean noPswLimitOn, boolean payLimitOn, boolean noteLimitOn) {
        // Differs from the one-argument overload by carrying needUpdate set to "yes". The three
        // switches go out as JSON booleans, not strings.
        JSONObject result = new JSONObject();
        try {
            result.put("needUpdate", "yes");
            result.put("memberNo", memberNo);
            result.put("noPswLimitOn", noPswLimitOn);
            result.put("payLimitOn", payLimitOn);
            result.put("noteLimitOn", noteLimitOn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 添加赋同卡信息item
     */
    public JSONObject addFuTongCards(String cardNo, String memberNo, String signCode, String cardRemark) {
        // operatorNo is always the literal "mark" and businessSource is always ANDROID. The other
        // four fields come from the arguments without checks.
        JSONObject result = new JSONObject();
        try {
            result.put("cardNo", cardNo);
            result.put("memberNo", memberNo);
            result.put("signCode", signCode);
            result.put("businessSource", "ANDROID");
            result.put("operatorNo", "mark");
            result.put("cardRemark", cardRemark);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 查询绑定信息
     */
    public JSONObject findFuTongCards(String memberNo) {
        // A single memberNo key with no serviceFunction, like personalAccount and tradeStatistics.
        JSONObject result = new JSONObject();
        try {
            result.put("memberNo", memberNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 停挂失
     */
    public JSONObject modifyFuTongCards(String cardNo, String cardStatus) {
        // cardStatus is passed through as a string. The allowed status values are whatever the
        // caller supplies; nothing here restricts them.
        JSONObject result = new JSONObject();
        try {
            result.put("cardNo", cardNo);
            result.put("cardStatus", cardStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 修改备注
     */
    public JSONObject modifyFuTongRemark(String cardNo, String useDesc) {
        // The new remark text travels under the key useDesc. The body has the same shape as
        // modifyCardRemark's.
        JSONObject result = new JSONObject();
        try {
            result.put("cardNo", cardNo);
            result.put("useDesc", useDesc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 查询绑定的银行卡信息
     */
    public JSONObject findBankCards(String memberNo) {
        // Unlike the card-status and remark bodies, this one names its operation through
        // serviceFunction.
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "findBankCards");
            result.put("memberNo", memberNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 停用,启用银行卡
     */
    public JSONObject cardStatus(String cardNo, String cardStatus) {
        // Same two keys as modifyFuTongCards, with no serviceFunction, so the two bodies differ
        // only in where they are sent.
        JSONObject result = new JSONObject();
        try {
            result.put("cardNo", cardNo);
            result.put("cardStatus", cardStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 修改卡的备注信息
     */
    public JSONObject modifyCardRemark(String cardNo, String useDesc) {
        // Same shape as modifyFuTongRemark: cardNo plus the remark under useDesc.
        JSONObject result = new JSONObject();
        try {
            result.put("cardNo", cardNo);
            result.put("useDesc", useDesc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 删除银行卡
     */
    public JSONObject delBankCard(String memberNo, String id) {
        // Removes the card with the given id. memberNo is sent alongside it.
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "delBankCard");
            result.put("memberNo", memberNo);
            result.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * app绑卡接口：获取支持绑定卡的银行
     */
    public JSONObject findSupportBank() {
        // Takes no arguments; the body holds only the serviceFunction key.
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "findSupportBank");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * app绑银行卡
     */
    public JSONObject addBankCard(String bankcardNo, String memberNo, String bankCode, String bankName) {
        // Card number, bank code and bank name all come from the caller as plain strings, with no
        // formatting or validation.
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "addBankCard");
            result.put("bankcardNo", bankcardNo);
            result.put("memberNo", memberNo);
            result.put("bankCode", bankCode);
            result.put("bankName", bankName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 发起充值参数
     */
    public JSONObject recharge(String memberNo, String amt, String bankCode, String hardwareNo, String memberBankCardId) {
        // Shares serviceFunction "recharge" with the four-argument overload further down. The two
        // bodies are told apart only by their other keys: this one carries amt, bankCode,
        // hardwareNo and memberBankCardId, the other mobileNo and rechargeOptionId.
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "recharge");
            result.put("memberNo", memberNo);
            result.put("amt", StringUtil.multiply100(amt));
            result.put("bankCode", bankCode);
            result.put("businessSource", "ANDROID");
            result.put("hardwareNo", hardwareNo);
            result.put("memberBankCardId", memberBankCardId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * app内根据手机号判断用户是否存在接口
     */
    public JSONObject findPersonMemberExistByMobile(String mobile) {
        // Existence check by phone number. The mobile key is put before serviceFunction, but JSON
        // key order carries no meaning.
        JSONObject result = new JSONObject();
        try {
            result.put("mobile", mobile);
            result.put("serviceFunction", "findPersonMemberExistByMobile");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 发送验证码
     */
    public JSONObject smsValidationCodeSender(String mobile) {
        // The requested expiry is always 90 and goes out as a number under expireSeconds; callers
        // cannot change it.
        JSONObject result = new JSONObject();
        try {
            result.put("mobile", mobile);
            result.put("expireSeconds", 90);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 验证验证码
     */
    public JSONObject smsValidationCodeVerify(boolean processFlag, String mobile, String smsCode) {
        // processFlag goes out as a JSON boolean next to the phone number and the code the user
        // entered.
        JSONObject result = new JSONObject();
        try {
            result.put("processFlag", processFlag);
            result.put("mobile", mobile);
            result.put("smsCode", smsCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 手机注册
     */
    public JSONObject personalRegister(String mobile, String smsCode, String processCode, String pwd, String payPwd) {
        // The mobile argument is sent under the key mobileNo. The login and payment passwords pass
        // through the same MD5 call and salt, so equal passwords produce equal values.
        JSONObject result = new JSONObject();
        try {
            result.put("mobileNo", mobile);
            result.put("smsCode", smsCode);
            result.put("processCode", processCode);
            result.put("pwd", MD5.get32MD5Twince(pwd, "salt-placeholder"));
            result.put("payPwd", MD5.get32MD5Twince(payPwd, "salt-placeholder"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 工号实名认证参数
     */
    public JSONObject authenticationJobNum(String memberNo, String memberName, String jobNumFoxconn) {
        // Identity check by employee number. The three arguments go out as given, under a fixed
        // serviceFunction.
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "authenticationJobNum");
            result.put("memberNo", memberNo);
            result.put("memberName", memberName);
            result.put("jobNumFoxconn", jobNumFoxconn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 身份证实名认证参数
     */
    public JSONObject authenticationCert(String memberNo, String certNo) {
        // certTypeCode is always I_CARD, so this body only describes that one certificate type.
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "authenticationCert");
            result.put("memberNo", memberNo);
            result.put("certTypeCode", "I_CARD");
            result.put("certNo", certNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 实名认证参数
     */
    public JSONObject authentication(String memberNo, String memberName, String certTypeCode, String certNo, String jobNumFoxconn, String payPwd) {
        JSONObject result = new JSONObject();
        try {
            // Full identity check combining name, certificate number and employee number.
            // certTypeCode is fixed to I_CARD, as in authenticationCert.
            result.put("serviceFunction", "authentication");
            result.put("memberNo", memberNo);
            result.put("memberName", memberName);
            result.put("certTypeCode", "I_CARD");
            result.put("certNo", certNo);
            result.put("jobNumFoxconn", jobNumFoxconn);
            // payPwd passes through MD5 with the fixed salt, matching personalRegister, so a
            // payment password set at registration produces the same value here.
            result.put("payPwd", MD5.get32MD5Twince(payPwd, "salt-placeholder"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 最新消息，活动公告参数
     */
    public JSONObject marketingActivityAndMessage(String lastDate, String signDate, String memberNo) {
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "marketingActivityAndMessage");
            // The lastDate argument is sent under the key createDate. sysType and appType are
            // fixed like in addBoundInfo.
            result.put("createDate", lastDate);
            result.put("signDate", signDate);
            result.put("memberNo", memberNo);
            result.put("sysType", "ANDROID");
            result.put("appType", "FZF");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 活动营销-活动列表参数
     */
    public JSONObject markingQuery(int start, int limit) {
        // Paging window for the activity list, with no member or date filter.
        JSONObject result = new JSONObject();
        try {
            result.put("start", start);
            result.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 查询消息消息分页列表参数
     */
    public JSONObject findMineMessageInfoPage(String createDate, String memberNo, String phoneNo, int start, int limit) {
        // Uses the same memberNo-before-phoneNo rule as addBoundInfo: phoneNo is sent only when
        // memberNo is "". memberNo must not be null.
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "findMineMessageInfoPage");
            result.put("createDate", createDate);
            if (!memberNo.equals(""))
                result.put("memberNo", memberNo);
            else if (!phoneNo.equals("")){
                result.put("phoneNo", phoneNo);
            }
            result.put("sysType", "ANDROID");
            result.put("appType", "FZF");
            result.put("start", start);
            result.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 查询消息详情参数
     */
    public JSONObject findMessageInfo(int id, String memberNo, String phoneNo,boolean readed) {
        // id goes out as a JSON number here, while the card-related builders below send id as a
        // string. readed is a boolean sent on every call.
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "findMessageInfo");
            result.put("id", id);
            // Same precedence as findMineMessageInfoPage, written without braces: with memberNo
            // non-empty only memberNo is sent, otherwise phoneNo if non-empty, otherwise neither.
            if (!memberNo.equals(""))
                result.put("memberNo", memberNo);
            else if (!phoneNo.equals(""))
                result.put("phoneNo", phoneNo);
            result.put("readed", readed);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 上传照片接口
     */
    public JSONObject photoUpload(String memberNo) {
        // serviceFunction here is mobileUploadService, not the method name. The body holds only
        // the member number and the needUpdate flag, with no image data.
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "mobileUploadService");
            result.put("memberNo", memberNo);
            result.put("needUpdate", "yes");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 个人设置更改手机号接口
     */
    public JSONObject updatePersonMobile(String memberNo, String mobile, String payPsw) {
        // The payment password is sent under payPsw after passing through MD5 with the fixed salt.
        // The new mobile number goes out as given.
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "updatePersonMobile");
            result.put("memberNo", memberNo);
            result.put("mobile", mobile);
            result.put("payPsw", MD5.get32MD5Twince(payPsw, "salt-placeholder"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 重置登录密码接口
     */
    public JSONObject resetPwd(String mobileNo, String processCode, String newPwd, String smsCode) {
        // processCode and smsCode travel with the hashed new password, so the caller must already
        // hold both values when building this body.
        JSONObject result = new JSONObject();
        try {
            result.put("mobileNo", mobileNo);
            result.put("processCode", processCode);
            result.put("newPwd", MD5.get32MD5Twince(newPwd, "salt-placeholder"));
            result.put("smsCode", smsCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 重置支付密码接口
     */
    public JSONObject resetPayPwd(String mobile, String memberNo, String smsCode, String processCode, String newPwd) {
        // mobile is sent as mobileNo, as in personalRegister. newPwd is hashed with the same salt
        // used for the login password in resetPwd.
        JSONObject result = new JSONObject();
        try {
            result.put("mobileNo", mobile);
            result.put("memberNo", memberNo);
            result.put("smsCode", smsCode);
            result.put("processCode", processCode);
            result.put("newPwd", MD5.get32MD5Twince(newPwd, "salt-placeholder"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 修改登录密码接口 修改支付密码接口 app端设置支付密码接口
     */
    public JSONObject pwdSetting(String memberNo, String pwdType, String oldPwd, String pwd) {
        // One builder serves several password changes, which are told apart only by pwdType. The
        // old password goes out under orgPwd. Both old and new passwords pass through the same MD5
        // call and salt.
        JSONObject result = new JSONObject();
        try {
            result.put("memberNo", memberNo);
            result.put("pwdType", pwdType);
            result.put("orgPwd", MD5.get32MD5Twince(oldPwd, "salt-placeholder"));
            result.put("pwd", MD5.get32MD5Twince(pwd, "salt-placeholder"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 密保问题参数
     */
    public JSONObject findSecret(String mobile, String memberNo) {
        // Sends both mobile and memberNo; neither is checked or dropped when empty.
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "findSecret");
            result.put("mobile", mobile);
            result.put("memberNo", memberNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 手机充值档位查询参数
     */
    public JSONObject rechargeOptions(String mobileNo) {
        // Lists the top-up options available for one phone number. A chosen option's id is what
        // the four-argument recharge sends as rechargeOptionId.
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "rechargeOptions");
            result.put("mobileNo", mobileNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 手机充值参数
     */
    public JSONObject recharge(String memberNo, String mobileNo, String rechargeOptionId, String payPwd) {
        // Phone top-up form of recharge. payPwd is put as passed, without MD5, and only when it is
        // neither null nor empty.
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "recharge");
            result.put("memberNo", memberNo);
            result.put("mobileNo", mobileNo);
            result.put("rechargeOptionId", rechargeOptionId);
            if (!(payPwd == null || payPwd.equals(""))) {
                result.put("payPwd", payPwd);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 查询社区配置地址
     */
    public JSONObject findAllLotteryResource() {
        // Takes no arguments; only the serviceFunction key is sent.
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "findAllLotteryResource");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据memberNo获取社区的活动接口
     */
    public JSONObject findGpcLotteryResource(String memberNo) {
        // Same shape as generateSign and findFanso2oUrl: a serviceFunction plus memberNo.
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "findGpcLotteryResource");
            result.put("memberNo", memberNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取签名
     */
    public JSONObject generateSign(String memberNo) {
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "generateSign");
            result.put("memberNo", memberNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据会员号获取网站跳转URL
     */
    public JSONObject findFanso2oUrl(String memberNo) {
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "findFanso2oUrl");
            result.put("memberNo", memberNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 离线卡查询接口
     */
    public JSONObject findOfflineTrade(String cardNo, int dateFlag, int start, int limit) {
        // dateFlag is passed through as an integer, and start and limit form the paging window as
        // in the other list queries.
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "findOfflineTrade");
            result.put("cardNo", cardNo);
            result.put("dateFlag", dateFlag);
            result.put("start", start);
            result.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 充值请求接口
     */
    public JSONObject rechargeRequest(String cardNo, String amt, String memberNo) {
        // First step of a card recharge: it sends card, amount and member. The amount passes
        // through StringUtil.multiply100 like in transfer.
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "rechargeRequest");
            result.put("cardNo", cardNo);
            result.put("amt", StringUtil.multiply100(amt));
            result.put("memberNo", memberNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 充值支付接口
     */
    public JSONObject rechargePayment(String tradeNo, String password) {
        // Second step of a card recharge, identified by tradeNo. As in transfer, password is left
        // out when null or empty.
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "rechargePayment");
            result.put("tradeNo", tradeNo);
            if (!(password == null || password.equals(""))) {
                result.put("password", password);
            }
            result.put("businessSource", "ANDROID");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 离线卡提现接口
     */
    public JSONObject withdraw(String memberNo, String amt, String password, String memberBankCardId) {
        // Shares serviceFunction "withdraw" with the one-argument overload further down. This one
        // carries memberNo, the converted amount, an optional password and the target card id.
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "withdraw");
            result.put("memberNo", memberNo);
            result.put("amt", StringUtil.multiply100(amt));
            if (!(password == null || password.equals(""))) {
                result.put("password", password);
            }
            result.put("memberBankCardId", memberBankCardId);
            result.put("businessSource", "ANDROID");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 查询关联卡列表
     */
    public JSONObject findCardRelate(String memberNo) {
        // Lists the linked cards for a member; the entries' ids feed findCardRelateDetail,
        // deleteCardRelate, unBind, lossCard, removeLossCard and changeCard.
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "findCardRelate");
            result.put("memberNo", memberNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 查询关联卡详情
     */
    public JSONObject findCardRelateDetail(String id) {
        // id is taken as a string here and in the other linked-card builders, not as an int like
        // in findMessageInfo.
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "findCardRelateDetail");
            result.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 新增关联卡
     */
    public JSONObject addCardRelate(String memberNo, String cardNo) {
        // Links cardNo to memberNo; both go out as given.
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "addCardRelate");
            result.put("memberNo", memberNo);
            result.put("cardNo", cardNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 删除关联卡
     */
    public JSONObject deleteCardRelate(String id) {
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "deleteCardRelate");
            result.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 解绑
     */
    public JSONObject unBind(String id, String password) {
        // password is put with no empty check. With org.json a null value removes the key, while
        // "" is sent as an empty value. lossCard, removeLossCard and changeCard behave the same
        // way.
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "unBind");
            result.put("id", id);
            result.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 亲情卡申请
     */
    public JSONObject applyCard(String memberNo) {
        // A single memberNo plus serviceFunction; the application record itself is looked up
        // through findCardApply.
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "applyCard");
            result.put("memberNo", memberNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 查询申请记录分页列表
     */
    public JSONObject findCardApply(String memberNo) {
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "findCardApply");
            result.put("memberNo", memberNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 挂失
     */
    public JSONObject lossCard(String id, String password) {
        // Same id-and-password body as unBind and removeLossCard; only serviceFunction differs.
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "lossCard");
            result.put("id", id);
            result.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 解挂
     */
    public JSONObject removeLossCard(String id, String password) {
        // Mirror of lossCard under serviceFunction removeLossCard, with the same null-password
        // behaviour.
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "removeLossCard");
            result.put("id", id);
            result.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 查询可换卡列表
     */
    public JSONObject findCanChangeCard(String memberNo) {
        // Returns candidates for changeCard, whose card number the caller then passes as
        // changeCardNo.
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "findCanChangeCard");
            result.put("memberNo", memberNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 换卡
     */
    public JSONObject changeCard(String id, String password, String changeCardNo) {
        // Sends the linked-card id, the password as passed, and the replacement card number under
        // changeCardNo.
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "changeCard");
            result.put("id", id);
            result.put("password", password);
            result.put("changeCardNo", changeCardNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 月度统计查询
     */
    public JSONObject findMonthSts(String accountNo, String memberNo,int start, int limit) {
        // Filters by both accountNo and memberNo, with the usual start and limit paging.
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "findMonthSts");
            result.put("accountNo", accountNo);
            result.put("memberNo", memberNo);
            result.put("start", start);
            result.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 查询注册用户当前可用的红包个数及相关信息
     */
    public JSONObject findCurrentRePacketInfo(String memberNo){
        // A single memberNo plus serviceFunction, with no paging.
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "findCurrentRePacketInfo");
            result.put("memberNo", memberNo);
        } catch (JSONException e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 查询用户派送的红包信息列表
     */
    public JSONObject findDistributedRedPacket(String memberNo, int start, int limit){
        // Paged list of packets the member handed out. It has the same shape as
        // findReceivedRedPacket and findRedPacketWithdrawFromApp apart from serviceFunction.
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "findDistributedRedPacket");
            result.put("memberNo", memberNo);
            result.put("start", start);
            result.put("limit", limit);
        } catch (JSONException e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 查询被用户领取的红包信息列表
     */
    public JSONObject findReceivedRedPacket(String memberNo, int start, int limit){
        // Paged like findDistributedRedPacket; only serviceFunction differs.
        JSONObject result = new JSONObject();
        try{
            result.put("serviceFunction", "findReceivedRedPacket");
            result.put("memberNo", memberNo);
            result.put("start", start);
            result.put("limit", limit);
        } catch (JSONException e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据会员编号获取会员头像
     */
    public JSONObject memberHeadImage(String headMemberNo){
        JSONObject result = new JSONObject();
        try{
            // serviceFunction is headImageByMember, not the method name, and the member number
            // travels under headMemberNo.
            result.put("serviceFunction", "headImageByMember");
            result.put("headMemberNo", headMemberNo);
        } catch (JSONException e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 提现接口
     */
    public JSONObject withdraw(String accountNo){
        // Red-packet form of withdraw, keyed only by accountNo. It has no amount or password,
        // unlike the four-argument overload.
        JSONObject result = new JSONObject();
        try{
            result.put("serviceFunction", "withdraw");
            result.put("accountNo", accountNo);
            result.put("businessSource", "ANDROID");
        } catch (JSONException e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * app端分页查询红包提现记录
     */
    public JSONObject findRedPacketWithdrawFromApp(String memberNo, int start ,int limit){
        // Paged withdrawal history; start and limit are sent unchecked.
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "findRedPacketWithdrawFromApp");
            result.put("memberNo", memberNo);
            result.put("start", start);
            result.put("limit", limit);
        } catch (JSONException e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 用户红包出货接口
     */
    public JSONObject distribute(String memberNo, String totalCount, String amt, String addRemark){
        // totalCount is sent as the string passed in, not as a number. amt is converted through
        // StringUtil.multiply100 like in the other amount fields.
        JSONObject result = new JSONObject();
        try{
            result.put("serviceFunction", "distribute");
            result.put("memberNo", memberNo);
            result.put("totalCount", totalCount);
            result.put("amt", StringUtil.multiply100(amt));
            result.put("addRemark", addRemark);
        } catch (JSONException e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 红包出货支付接口
     */
    public JSONObject distributePay(String distributeId, String password){
        // distributeId is sent under the key id. The password is optional exactly as in transfer.
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "distributePay");
            result.put("id", distributeId);
            if(!(password == null || password.equals(""))) {
                result.put("password", password);
            }
            result.put("businessSource", "ANDROID");
        } catch (JSONException e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 停止出货接口
     */
    public JSONObject stopDistribute(String distributeId){
        // distributeId goes out as id, with businessSource fixed to ANDROID and no password.
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "stopDistribute");
            result.put("id", distributeId);
            result.put("businessSource", "ANDROID");
        } catch (JSONException e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 领取红包接口
     */
    public JSONObject receive(String receiveNo, String memberNo){
        // receiveNo and memberNo are both sent as given.
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "receive");
            result.put("receiveNo", receiveNo);
            result.put("memberNo", memberNo);
        } catch (JSONException e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 提交领取的红包备注或祝语接口
     */
    public JSONObject receiveRemark(String distributeId, String remark){
        // Attaches a remark to the packet identified by distributeId, which is sent under id.
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "receiveRemark");
            result.put("id", distributeId);
            result.put("remark", remark);
        } catch (JSONException e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 新用户注册完成后查询生成红包接口
     */
    public JSONObject getNewRedPacketToDistribute(String distributeId){
        // distributeId goes out under id; no member number is sent.
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "getNewRedPacketToDistribute");
            result.put("id", distributeId);
        } catch (JSONException e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 账户扣款请求接口
     */
    public JSONObject accountPay(String merchantNo, String amt, String merOrderNo, String memberNo, String password){
        // Merchant payment: merchantNo and merOrderNo identify the order, and amt passes through
        // StringUtil.multiply100. password is left out when null or empty, and businessSource is
        // fixed to ANDROID.
        JSONObject result = new JSONObject();
        try {
            result.put("serviceFunction", "accountPay");
            result.put("merchantNo", merchantNo);
            result.put("amt", StringUtil.multiply100(amt));
            result.put("merOrderNo", merOrderNo);
            result.put("memberNo", memberNo);
            if(!(password == null || password.equals(""))) {
                result.put("password", password);
            }
            result.put("businessSource", "ANDROID");
        } catch (JSONException e){
            e.printStackTrace();
        }
        return result;
    }
}
