/*
 * Sends one multipart HTTP POST off the main thread and hands the response text back through
 * AsyncTaskCallback. execute takes five arguments in order: task id, service name, JSON object,
 * optional file-path array and optional extras. doInBackground adds the stored token to the JSON
 * and picks the plain or upload endpoint by whether file paths were given. It then posts fixed
 * form fields together with a digest of the JSON and timestamp. All instances share one lazily
 * built, pooled HttpClient.
 */
package com.elmera.payment.android.common.net;

import android.content.Context;
import android.os.AsyncTask;

import com.elmera.payment.android.AppContext;
import com.elmera.payment.android.R;
import com.elmera.payment.android.common.util.DeviceUuidFactory;
import com.elmera.payment.android.common.util.MD5;
import com.elmera.payment.android.common.util.SharedPreferencesUtil;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: MutiTask 
 * @Description:  异步请求，支持传递文件
 */
public class MutiTask extends
		AsyncTask<Object, Object, Object> {
	/**
	 * Shared by every task and built once, on first use, by getHttpClient.
	 */
	private static HttpClient httpClient = null;
	private Context context;
	private AsyncTaskCallback resultCallback;
	/**
	 * taskId and extras are written on the worker thread and read in onPostExecute, and AsyncTask
	 * makes those writes visible there.
	 */
	private int taskId;
	/**
	 * Stays null when the fifth argument is null.
	 */
	private Object extras;
	private static final int DEFAULT_HOST_CONNECTIONS = 5;
	private static final int DEFAULT_MAX_CONNECTIONS = 10;
	/**
	 * Milliseconds: 10 s without data on an open socket, and 15 s to establish a connection.
	 */
	private static final int DEFAULT_SOCKET_TIMEOUT = 10000;
	private static final int DEFAULT_CONNECTION_TIMEOUT = 15000;

	/**
	 * 构造函数
	 * @param context 上下文
	 * @param resultCallback 请求回调
	 */
	public MutiTask(Context context, AsyncTaskCallback resultCallback) {
		this.context = context;
		this.resultCallback = resultCallback;
	}

	/**
	 * 请求参数：
	 * @param taskId 任务编号
	 * @param serviceName 服务名
	 * @param json json数据
	 * @param filePaths 文件地址数组
	 * @param extras 附加参数
	 * @return
	 */
	@Override
	protected Object doInBackground(Object... params) {
		String result = null;
		// params must have at least five elements, because indexes 3 and 4 are read
		// unconditionally; fewer throws ArrayIndexOutOfBoundsException.
		this.taskId = (Integer) params[0];
		String serviceName = (String) params[1];
		String signature = "YOUR_SIGNATURE";
		// Current time in milliseconds; it is sent as a field and also fed into the digest below.
		String timestamp = System.currentTimeMillis() + "";
		String terminalId = new DeviceUuidFactory(context).getDeviceUuid()
				.toString();
		// The caller's JSONObject itself is modified when the token is added.
		JSONObject json = (JSONObject) params[2];
		String[] filePaths = null;
		
		String token = (String) SharedPreferencesUtil.getData(context,
				"token", AppContext.token);
		// The token field is added only when the stored token is non-empty.
		if (!token.isEmpty()) {
			try {
				json.put("token", token);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (params[3] != null)
			filePaths = (String[]) params[3];
		if (params[4] != null)
		extras = params[4];
		String url = null;
		// Any non-null array, even an empty one, selects the upload endpoint; only null selects
		// the plain service.
		if (filePaths == null)
			url = context.getString(R.string.url_release)
					+ "/preprocess/mobile/mobileService";
		else
			url = context.getString(R.string.url_release)
					+ "/preprocess/mobile/mobileUploadService";
		HttpClient client = getHttpClient();
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity entity = new MultipartEntity();
		try {
			entity.addPart("serviceName", new StringBody(
					serviceName));
			entity.addPart("signature", new StringBody(signature));
			entity.addPart("timestamp", new StringBody(timestamp));
			entity.addPart("terminalId", new StringBody(
					terminalId));
			// The JSON text is sent explicitly as UTF-8 so non-ASCII values arrive intact.
			entity.addPart("json", new StringBody(json.toString(),
					Charset.forName("utf-8")));
			// json is not changed between the two toString calls, so the digest is computed over
			// exactly the text sent in the json part.
			entity.addPart("encrptyedJson", new StringBody(MD5
					.get32MD5Twince(json.toString(), timestamp)));
			if (filePaths != null)
				for (int i = 0; i < filePaths.length; i++) {
					// Every file is sent under the same part name, uploadFile, in array order.
					entity.addPart("uploadFile", new FileBody(new File(filePaths[i])));
				}
			httpPost.setEntity(entity);
			HttpResponse httpResponse;
			// Blocks the worker thread for the whole exchange, bounded by the connection and
			// socket timeouts.
			httpResponse = client.execute(httpPost);
			int resCode = httpResponse.getStatusLine().getStatusCode();
			// Non-200 responses and any exception leave result null, and the callback then
			// receives null. A non-200 body is still read off so the pooled connection is released.
			if (resCode == HttpStatus.SC_OK) {
				HttpEntity httpEntity = httpResponse.getEntity();
				result = EntityUtils.toString(httpEntity);
			} else if (httpResponse.getEntity() != null) {
				httpResponse.getEntity().consumeContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// Runs on the main thread, so the callback can update views directly.
		resultCallback.resultOperate(taskId, (String) result, extras);
	}

	/**
	 * 获取共享的HttpClient，首次调用时创建
	 * 
	 * @return
	 */
	private synchronized static HttpClient getHttpClient() {
		// synchronized on the class, so concurrent first requests build only one client.
		if (httpClient == null) {
			final HttpParams httpParams = new BasicHttpParams();
			// Waits up to 1000 ms for a free pooled connection. With 5 per route, a sixth
			// simultaneous request to one host that is still waiting after that time throws; the
			// exception is caught, and the result is null.
			ConnManagerParams.setTimeout(httpParams, 1000);
			HttpConnectionParams.setConnectionTimeout(httpParams,
					DEFAULT_CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, DEFAULT_SOCKET_TIMEOUT);
			ConnManagerParams.setMaxConnectionsPerRoute(httpParams,
					new ConnPerRouteBean(DEFAULT_HOST_CONNECTIONS));
			ConnManagerParams.setMaxTotalConnections(httpParams,
					DEFAULT_MAX_CONNECTIONS);
			// Expect-continue lets the server refuse a request before a large multipart body is
			// sent.
			HttpProtocolParams.setUseExpectContinue(httpParams, true);
			HttpConnectionParams.setTcpNoDelay(httpParams, true);
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));
			ClientConnectionManager manager = new ThreadSafeClientConnManager(
					httpParams, schemeRegistry);
			// The thread-safe connection manager is what lets concurrent tasks share this single
			// client.
			httpClient = new DefaultHttpClient(manager, httpParams);
		}
		return httpClient;
	}

}
