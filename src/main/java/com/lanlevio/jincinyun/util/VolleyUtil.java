/*
 * Runs HTTP GET and form POST requests synchronously and returns the response body as a
 * JSONObject, or JsonUtil's error object when the call fails. The singleton owns one RequestQueue
 * with no cache and one network thread, so requests go out one at a time. send blocks its caller
 * on a RequestFuture until the response arrives or TIMEOUT_SECONDS pass, then cancels the request
 * on any failure.
 */
package com.lanlevio.jincinyun.util;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ExecutorDelivery;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.RequestFuture;
import com.lanlevio.jincinyun.constant.ConstantUtil;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 同步的http请求（GET / POST表单），返回JSON。
 * 结果在Volley的网络线程上直接交付（不经过主线程），所以任何线程（包括主线程）都可以等待结果。
 */
public class VolleyUtil {

	/** 等待结果的最长时间（秒） */
	public static final int TIMEOUT_SECONDS = 15;

	private static VolleyUtil instance = null;

	private RequestQueue mQueue = null;

	private VolleyUtil() {
		// 在交付线程上直接执行，不使用主线程的Looper
		Executor directExecutor = new Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		};
		// With a pool size of 1, a request queued behind another spends its wait inside the
		// caller's 15-second limit; NoCache sends every call to the network.
		mQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), 1,
				new ExecutorDelivery(directExecutor));
		// start launches the dispatcher threads; requests added before this would not run.
		mQueue.start();
	}

	public static synchronized VolleyUtil getInstance() {
		if (instance == null) {
			instance = new VolleyUtil();
		}
		return instance;
	}

	/**
	 * GET请求
	 * @param url
	 * @return 返回的JSON；失败时 {"code":99999,"msg":...}
	 */
	public JSONObject sendRequest(String url) {
		return send(Request.Method.GET, url, null);
	}

	/**
	 * POST表单请求
	 * @param url
	 * @param params 表单参数
	 * @return 返回的JSON；失败时 {"code":99999,"msg":...}
	 */
	public JSONObject sendRequest(String url, Map<String, String> params) {
		return send(Request.Method.POST, url, params);
	}

	private JSONObject send(int method, String url, Map<String, String> params) {
		RequestFuture<JSONObject> future = RequestFuture.newFuture();
		// The future is both the listener and the error listener: success completes it with the
		// JSON, and an error makes get throw an ExecutionException that wraps the VolleyError.
		JsonFormRequest request = new JsonFormRequest(method, url, params, future, future);
		// Linking the request lets a cancelled future cancel the request as well.
		future.setRequest(request);
		// No retries and a socket timeout equal to the wait: each call makes one attempt, e.g. 15
		// * 1000 = 15000 ms.
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_SECONDS * 1000, 0, 1f));
		mQueue.add(request);
		try {
			// A timeout throws TimeoutException, which the generic catch handles, so it ends in
			// the network-error result.
			return future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			// 服务器返回了错误状态或无法解析的内容
			if (e.getCause() instanceof VolleyError && ((VolleyError) e.getCause()).networkResponse != null) {
				return JsonUtil.getReturn(ConstantUtil.DATA_NET_ERROR, ConstantUtil.HTTP_SVR_ERROR);
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag so that the calling thread still sees it after it
			// receives the network-error result.
			Thread.currentThread().interrupt();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached on every failure except the server-error case; cancelling keeps a request that
		// is queued or in flight from being delivered later.
		request.cancel();
		return JsonUtil.getReturn(ConstantUtil.DATA_NET_ERROR, ConstantUtil.HTTP_NET_ERROR);
	}

	/**
	 * 表单参数（getParams）+ JSON 结果的请求
	 */
	private static class JsonFormRequest extends Request<JSONObject> {

		private Map<String, String> params;
		private Response.Listener<JSONObject> listener;

		public JsonFormRequest(int method, String url, Map<String, String> params,
				Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
			super(method, url, errorListener);
			this.params = params;
			this.listener = listener;
		}

		@Override
		protected Map<String, String> getParams() {
			// Null for GET; Volley then sends no body.
			return params;
		}

		@Override
		protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
			try {
				// The charset comes from the Content-Type header and falls back to UTF-8 when the
				// header names none.
				String strJson = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
				return Response.success(new JSONObject(strJson), HttpHeaderParser.parseCacheHeaders(response));
			} catch (Exception e) {
				// 不是JSON，算作服务器错误
				return Response.error(new ParseError(response));
			}
		}

		@Override
		protected void deliverResponse(JSONObject response) {
			listener.onResponse(response);
		}
	}

}
