package com.elmera.payment.android.common.net;

/**
 * @ClassName: AsyncTaskCallback 
 * @Description:  异步请求回调接口
 */
public interface AsyncTaskCallback {
	/**
	 * From MutiTask, result is null on failure, and taskId and extras echo the request's own
	 * values.
	 */
	public void resultOperate(int taskId, String result, Object extras);
}
