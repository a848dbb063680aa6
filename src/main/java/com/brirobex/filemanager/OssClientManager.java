/*
 * Wraps one process-wide OSS client that reads, writes, appends and deletes objects in a single
 * fixed bucket. The client is built in initClient with a federation credential provider. That
 * provider fetches temporary keys by posting the stored user secret to the STS URL kept in
 * preferences. Most operations rebuild the client if it is null, then build a request for the
 * given key and hand it to a blocking or asynchronous SDK call. The static URL helpers only join a
 * fixed host with the key and need no client.
 */
package com.brirobex.filemanager;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.utils.IOUtils;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.AppendObjectRequest;
import com.alibaba.sdk.android.oss.model.AppendObjectResult;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;
import org.lanvavo.dingoa.DingHandlerThread;

import xtom.frame.error.ChainedException;
import xtom.frame.error.WrappedException;
import xtom.frame.util.PrefsUtil;
import xtom.frame.NetConfig;

/**
 * 阿里云OSS上传下载工具类
 */
public class OssClientManager
{
	private static OssClientManager instance;
	private Context context;
	private OSS ossClient;
	private OSSCredentialProvider credentialProvider;

	/**
	 * The first call creates the instance and keeps its Context for the life of the process. Later
	 * calls ignore their context argument and return that same instance.
	 */
	public static OssClientManager getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new OssClientManager(context);
		}
		return instance;
	}

	private OssClientManager(Context context)
	{
		this.context = context;
		initClient();
	}

	public void initClient()
	{
		// The provider is built once and reused on later initClient calls, so only the OSSClient
		// itself is rebuilt.
		if (credentialProvider == null)
		{
			credentialProvider = new OSSFederationCredentialProvider()
			{
				@Override
				public OSSFederationToken getFederationToken()
				{
					// Stays null whenever the STS call fails, so a non-200 reply, a network error
					// or a malformed JSON body all give the SDK a null token.
					OSSFederationToken token = null;
					try
					{
						String sts_server = PrefsUtil.getString2(context, "sts_url");
						String user_secret = PrefsUtil.getString2(context, "user_secret");
						// The body is the single form field user_secret=<value>, and its byte
						// length is sent as Content-Length below.
						byte[] postData = ("user_secret=" + user_secret).getBytes();
						URL stsUrl = new URL(sts_server);
						HttpURLConnection conn = (HttpURLConnection) stsUrl.openConnection();
						conn.setConnectTimeout(NetConfig.connectTimeout);
						conn.setReadTimeout(NetConfig.connectTimeout);
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setUseCaches(false);
						conn.setRequestProperty("Charset", NetConfig.charset);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						conn.setRequestProperty("Content-Length", String.valueOf(postData.length));
						DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
						outStream.write(postData);
						outStream.flush();
						// The body must be written and the stream closed before getResponseCode,
						// which sends the request and waits for the reply.
						outStream.close();
						if (conn.getResponseCode() == 200)
						{
							String jsonText = IOUtils.readStreamAsString(conn.getInputStream(), NetConfig.charset);
							// Expects the credentials at infor[0].Credentials in the reply. A
							// missing array, element or field throws JSONException, which the
							// catch below turns into a null token.
							JSONObject jsonObjs = new JSONObject(jsonText).getJSONArray("infor").getJSONObject(0);
							JSONObject jsonObj = jsonObjs.getJSONObject("Credentials");
							// 重新成返回值
							String ak = jsonObj.getString("AccessKeyId");
							String sk = jsonObj.getString("AccessKeySecret");
							String token2 = jsonObj.getString("SecurityToken");
							String expiration = jsonObj.getString("Expiration");
							token = new OSSFederationToken(ak, sk, token2, expiration);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					return token;
				}
			};
		}
		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
		conf.setSocketTimeout(15 * 1000); // socket超时15秒
		conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
		conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
		// Each initClient call builds a new client on the shared provider and replaces the
		// previous one for all later calls.
		ossClient = new OSSClient(context, "http://oss-cn-hangzhou.aliyuncs.com", credentialProvider, conf);
	}

	// 下载为stream
	public InputStream downloadStream(String objectKey, String xOssProcess)
	{
		// Returns null when objectKey is the text "null" or when either SDK exception is caught,
		// so callers must check the result before reading.
		InputStream inputStream = null;
		if (ossClient == null) initClient();
		// Compares against the four-letter text "null", not a null reference, so a null objectKey
		// passes this check and goes into the request.
		if (!"null".equals(objectKey))
		{
			GetObjectRequest get = new GetObjectRequest("dx-dingding", objectKey);
			if (!TextUtils.isEmpty(xOssProcess)) // 图片处理
			{
				get.setxOssProcess(xOssProcess);
			}
			try
			{
				// getObject blocks on the network until the reply arrives. The returned stream is
				// open and belongs to the caller, who must close it.
				inputStream = ossClient.getObject(get).getObjectContent();
			}
			catch (ClientException e)
			{
				e.printStackTrace();
			}
			catch (ServiceException e)
			{
				// Service 异常
				Log.e("RequestId", e.getRequestId());
				Log.e("ErrorCode", e.getErrorCode());
				Log.e("HostId", e.getHostId());
				Log.e("RawMessage", e.getRawMessage());
				// Service errors are also appended to the local log file through
				// DingHandlerThread.write_file, prefixed with a start marker.
				DingHandlerThread.write_file("-- start -- \n" + "ErrorCode :" + e.getErrorCode() + "\nRawMessage :"
						+ e.getRawMessage() + "\n");
			}
		}
		return inputStream;
	}

	// 异步下载
	public OSSAsyncTask asyncDownload(String objectKey, String xOssProcess,
			OSSCompletedCallback<GetObjectRequest, GetObjectResult> callback)
	{
		OSSAsyncTask task = null;
		if (ossClient == null) initClient();
		final GetObjectRequest get = new GetObjectRequest("dx-dingding", objectKey);
		// A key equal to the text "null" is reported through callback.onFailure at once with both
		// exceptions null, and null is returned instead of a task. Callbacks therefore have to
		// handle null exceptions and callers a null task.
		if ("null".equals(objectKey))
		{
			callback.onFailure(get, null, null);
			return task;
		}
		if (!TextUtils.isEmpty(xOssProcess)) // 图片处理
		{
			get.setxOssProcess(xOssProcess);
		}
		// 异步下载,可以取消请求 task.cancel();
		task = ossClient.asyncGetObject(get, callback);
		return task;
	}

	/**
	 * Works the same as the overload above, but never sets an image processing parameter.
	 */
	public OSSAsyncTask asyncDownload(String objectKey, OSSCompletedCallback<GetObjectRequest, GetObjectResult> callback)
	{
		OSSAsyncTask task = null;
		if (ossClient == null) initClient();
		final GetObjectRequest get = new GetObjectRequest("dx-dingding", objectKey);
		if ("null".equals(objectKey))
		{
			callback.onFailure(get, null, null);
			return task;
		}
		// 异步下载,可以取消请求 task.cancel();
		task = ossClient.asyncGetObject(get, callback);
		return task;
	}

	// 异步上传
	public OSSAsyncTask asyncUpload(String srcPath, String objectKey,
			OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback)
	{
		if (ossClient == null) initClient();
		// srcPath is a local file path that the SDK reads when the request runs, so the file must
		// still exist after this method returns.
		PutObjectRequest put = new PutObjectRequest("dx-dingding", objectKey, srcPath);
		OSSAsyncTask task = ossClient.asyncPutObject(put, callback);
		return task;
	}

	/**
	 * 异步文件上传
	 * 
	 * @param srcPath String
	 *            本地文件路径
	 * @param objectKey String
	 *            Object Key
	 * @param params Map
	 *            上传请求额外参数
	 * @param vars Map
	 *            用于提供自定义的callback中变量的值，Key为自定义变量名，Value为自定义变量数值
	 * @param callback OSSCompletedCallback
	 *            实现OSSCompletedCallback接口
	 * @param progressCallback OSSProgressCallback
	 *            实现OSSProgressCallback接口
	 * @param metadata ObjectMetadata
	 *            实现ObjectMetadata类
	 * @return OSSAsyncTask
	 */
	public OSSAsyncTask asyncUploadWithOptions(String srcPath, String objectKey, Map<String, String> params,
			Map<String, String> vars, OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback,
			OSSProgressCallback<PutObjectRequest> progressCallback, ObjectMetadata metadata)
	{
		if (ossClient == null) initClient();
		PutObjectRequest put = new PutObjectRequest("dx-dingding", objectKey, srcPath);
		// 设置上传过程回调
		put.setProgressCallback(progressCallback);
		// 设置文件类型
		if (metadata != null)
		{
			put.setMetadata(metadata);
		}
		// 设置上传参数
		if (params != null)
		{
			put.setCallbackParam(params);
		}
		// Callback variables fill custom placeholders in the callback parameters. Like params and
		// metadata, they are only set when not null, so a null argument leaves the SDK default in
		// place.
		if (vars != null)
		{
			put.setCallbackVars(vars);
		}
		OSSAsyncTask task = ossClient.asyncPutObject(put, callback);
		return task;
	}

	// 上传
	public boolean upload(String srcPath, String objectKey) throws WrappedException, ChainedException
	{
		// Blocks until the put finishes and returns true on success. Failure is never signalled by
		// false: client-side errors throw ChainedException and service errors throw
		// WrappedException.
		if (ossClient == null) initClient();
		PutObjectRequest put = new PutObjectRequest("dx-dingding", objectKey, srcPath);
		try
		{
			PutObjectResult putResult = ossClient.putObject(put);
			Log.d("PutObject", "UploadSuccess");
			// Each result field is checked before logging because Log.d throws on a null message.
			if (putResult != null && putResult.getETag() != null)
			{
				Log.d("ETag", putResult.getETag());
			}
			if (putResult != null && putResult.getRequestId() != null)
			{
				Log.d("RequestId", putResult.getRequestId());
			}
		}
		catch (ClientException e)
		{
			// 本地异常如网络异常等
			e.printStackTrace();
			throw new ChainedException(e);
		}
		catch (ServiceException e)
		{
			// 服务异常
			Log.e("RequestId", e.getRequestId());
			Log.e("ErrorCode", e.getErrorCode());
			Log.e("HostId", e.getHostId());
			Log.e("RawMessage", e.getRawMessage());
			DingHandlerThread.write_file("-- start -- \n" + "ErrorCode :" + e.getErrorCode() + "\nRawMessage :"
					+ e.getRawMessage() + "\n");
			throw new WrappedException(e);
		}
		return true;
	}

	// 获取URI
	public static Uri getFileUri(String objectKey)
	{
		// Only joins the fixed host and the key, without encoding the key, so any reserved
		// characters in it reach the URI as given.
		return Uri.parse("https://oss-files.example/" + objectKey);
	}

	// 获取URL
	public static String getFileUrl(String objectKey)
	{
		return "https://oss-files.example/" + objectKey;
	}

	public static String getStyledUrl(String objectKey)
	{
		// Appends an x-oss-process query that applies the server-side image style named h5100 to
		// the plain file URL.
		return getFileUrl(objectKey) + "?x-oss-process=style/h5100";
	}

	public OSS getOssClient()
	{
		// Exposes the underlying client for SDK calls this class does not wrap.
		if (ossClient == null) initClient();
		return ossClient;
	}

	// 追加 异步
	public void appendObject(byte[] bytes, String objectKey, long position,
			OSSCompletedCallback<AppendObjectRequest, AppendObjectResult> callback)
	{
		// Does not call initClient, so it relies on the client the constructor built. For OSS
		// appends, position must equal the object's current length, and returning void leaves the
		// caller no task to cancel.
		AppendObjectRequest append = new AppendObjectRequest("dx-dingding", objectKey, bytes);
		// 设置文件类型
		ObjectMetadata metadata = new ObjectMetadata();
		metadata.setContentType("application/octet-stream");
		append.setMetadata(metadata);
		// 设置追加位置
		append.setPosition(position);
		// 设置进度回调
		append.setProgressCallback(new OSSProgressCallback()
		{
			@Override
			public void onProgress(Object request, long currentSize, long totalSize)
			{
				// The callback is a raw type, so the SDK passes the request as Object. The cast
				// holds because this callback is attached only to this AppendObjectRequest.
				showProgress((AppendObjectRequest) request, currentSize, totalSize);
			}

			public void showProgress(AppendObjectRequest request, long currentSize, long totalSize)
			{
				Log.d("AppendObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
			}
		});
		ossClient.asyncAppendObject(append, callback);
	}

	// 删除 异步
	public OSSAsyncTask asyncDeleteObject(String objectKey,
			OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult> callback)
	{
		DeleteObjectRequest delete = new DeleteObjectRequest("dx-dingding", objectKey);
		// When callback is null, a callback that only logs is used instead, so the delete still
		// runs and its outcome goes only to logcat.
		return ossClient.asyncDeleteObject(delete, callback == null ? new OSSCompletedCallback()
		{
			@Override
			public void onFailure(OSSRequest request, ClientException clientException, ServiceException serviceException)
			{
				logFailure((DeleteObjectRequest) request, clientException, serviceException);
			}

			@Override
			public void onSuccess(OSSRequest request, OSSResult result)
			{
				logSuccess((DeleteObjectRequest) request, (DeleteObjectResult) result);
			}

			public void logSuccess(DeleteObjectRequest request, DeleteObjectResult result)
			{
				Log.d("asyncCopyAndDelObject", "success!");
			}

			public void logFailure(DeleteObjectRequest request, ClientException clientException,
					ServiceException serviceException)
			{
				// Either exception may be null on failure, so each one is checked on its own.
				if (clientException != null)
				{
					// 本地异常如网络异常等
					clientException.printStackTrace();
				}
				if (serviceException != null)
				{
					// 服务异常
					Log.e("ErrorCode", serviceException.getErrorCode());
					Log.e("RequestId", serviceException.getRequestId());
					Log.e("HostId", serviceException.getHostId());
					Log.e("RawMessage", serviceException.getRawMessage());
				}
			}
		}
		: callback);
	}
}
