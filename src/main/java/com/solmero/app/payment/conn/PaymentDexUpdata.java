/*
 * Decides, on a background thread, whether the plugin dex at Payment.dexInternalStoragePath must
 * be replaced, replaces it, and then opens PaymentActivity. The constructor hashes the current
 * dex. start2 shows a dialog and starts a thread that runs run once. run calls checkUpdate, which
 * gets an expected hash either from the bundled asset or from the JSON reply to a form POST, and
 * deletes a missing or mismatched dex. run then copies the asset or downloads, in an order set by
 * updateMode, and records resultCode. setUpdateMode and setChannelCode must be called before
 * start2, because the worker thread reads both fields.
 */
package com.solmero.app.payment.conn;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.solmero.app.payment.api.Payment;
import com.solmero.app.payment.maker.PaymentActivity;
import com.solmero.app.payment.util.LoadingDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentDexUpdata implements Runnable{
	
	// 插件更新服务器地址，由系统属性 payment.update 设置
	private static final String UPDATE_URL = System.getProperty("payment.update", "http://update.example/api/sdk/isupdate");
	/**
	 * Package-visible so UpdateFailureToast can read it; also used to open assets, build the
	 * dialog and start PaymentActivity.
	 */
	Context context = null;
	/**
	 * Set true by start2 and cleared at the end of the first pass, so the loop body in run
	 * executes once.
	 */
	private boolean running;
	private String channelCode;
	private String versionCode;
	/**
	 * Hash of the dex as it was at construction; null when no file exists there, which makes
	 * checkUpdate always request a replacement.
	 */
	private String localMd5 = null;
	/**
	 * Expected hash: in mode 1 it comes from the bundled asset; otherwise, or when the asset can't
	 * be read, it comes from the server reply. It stays null if neither supplies one.
	 */
	private String remoteMd5 = null;
	/**
	 * Filled only by parseUpdateResponse; if it is still empty, new URL("") throws
	 * MalformedURLException, which downloadDex catches and reports as failure.
	 */
	private String downloadUrl = "";
	/**
	 * 1 prefers the bundled asset; every other value, including the default 0, prefers the
	 * network.
	 */
	private int updateMode;
	
	// 0: update failed, 1: updated, 2: no update needed
	public byte resultCode = -1;
	/**
	 * Denominator for progress; copyAssetToCache also overwrites it even though it reports no
	 * progress.
	 */
	private int totalBytes;
	/**
	 * Never reset, so when run falls back to a second copy in the same pass, the count continues
	 * from the first attempt's bytes.
	 */
	private int downloadedBytes;
	private int progress;
	public Payment payment = null;
	/**
	 * Receives progress percentages as message codes through sendEmptyMessage, and receives the
	 * NoOpRunnable and UpdateFailureToast posts.
	 */
	private Handler handler = new UpdateProgressHandler(this);
	private LoadingDialog progressDialog = null;
	
	/**
	 * versionCode is always sent as "0". Hashing here fixes localMd5 before any copy or download
	 * can touch the file.
	 */
	public PaymentDexUpdata(Context context , Payment payment){
		this.totalBytes = 0;
		this.downloadedBytes = 0;
		this.progress = 0;
		this.versionCode = "0";
		this.running = false;
		this.context = context;
		this.payment = payment;
		this.localMd5 = md5OfFile(Payment.dexInternalStoragePath);
	}
	
	/**
	 * Streams the file through MD5 in 1 KB chunks. BigInteger.toString(16) yields lowercase hex
	 * without leading zeros, so a digest beginning 0x0a is rendered starting "a". Returns null for
	 * a null, missing or non-regular file and on any exception.
	 */
	private String md5OfFile(File file){
		String md5StrVal = null;
		if(file != null && file.isFile()){
			byte[] buffer = new byte[1024];
			int len;
			try {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				FileInputStream in = new FileInputStream(file);
				while (( len = in.read(buffer, 0, 1024))!= -1) {
					digest.update(buffer, 0, len);
				}
				in.close();
				BigInteger bigVal = new BigInteger(1, digest.digest());
				if(bigVal != null){
					md5StrVal = bigVal.toString(16);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return md5StrVal;
	}
	
	
	/**
	 * Returns the response body only for HTTP 200. Every other outcome (encoding error, protocol
	 * or IO failure, non-200 status, unreadable body) returns "", which is why callers test the
	 * trimmed length.
	 */
	private String postForm(String url, List<? extends NameValuePair> params){
		String rehtml = "";
		HttpPost post = new HttpPost(url);
		HttpResponse httpResp = null;
		HttpClient httpClient = null;
		try {
			post.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			System.out.println("sendMessagePOST:UnsupportedEncodingException");
			return rehtml;
		}
		
		try{
			httpClient = createHttpClient(60000, 60000);
			httpResp = httpClient.execute(post);
		}catch(ClientProtocolException executeE){
			if(post !=null){
				post.abort();
			}
			executeE.printStackTrace();
			System.out.println("sendMessagePOST:ClientProtocolException");
			return rehtml;
		}catch(IOException ioe){
			if(post !=null){
				post.abort();
			}
			ioe.printStackTrace();
			System.out.println("sendMessagePOST:IOException");
			return rehtml;
		}catch(Exception e){
			if(post !=null){
				post.abort();
			}
			e.printStackTrace();
			System.out.println("sendMessagePOST:Exception");
			return rehtml;
		}
		
		if(httpResp==null){
			if(post !=null){
				post.abort();
			}
			System.out.println("sendMessagePOST:NullPointException");
		}else{
			int httpCode = httpResp.getStatusLine().getStatusCode();
			if(httpCode == HttpStatus.SC_OK){
				try {
					rehtml = EntityUtils.toString(httpResp.getEntity());
				} catch (ParseException e) {
					if(post !=null){
						post.abort();
					}
					e.printStackTrace();
					System.out.println("sendMessagePOST:ParseException");
				} catch (IOException e) {
					if(post !=null){
						post.abort();
					}
					e.printStackTrace();
					System.out.println("sendMessagePOST:IOException");
				}
			}
		}
		// Reached after both successful and failed status reads, releasing the client's
		// connections before returning.
		httpClient.getConnectionManager().shutdown();
		return rehtml;
	}
	
	/**
	 * channelCode is whatever setChannelCode stored; it is null if that was never called.
	 */
	private List<? extends NameValuePair> buildParams(){
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("channelCode",this.channelCode));
		params.add(new BasicNameValuePair("versionCode",this.versionCode));
		return params;
	}
	
	
	/**
	 * Both timeouts are in milliseconds; postForm passes 60000 for each.
	 */
	private HttpClient createHttpClient(int connectTimeout, int readTimeout){  
	       DefaultHttpClient httpClient = new DefaultHttpClient();  
	       HttpParams params = httpClient.getParams();  
	       //设置连接超时和 Socket 超时  
	       HttpConnectionParams.setConnectionTimeout(params, connectTimeout);  
	       HttpConnectionParams.setSoTimeout(params, readTimeout);  
	       return httpClient;  
	}
	
	
	/**
	 * Creates the dialog once and reuses it; dismissProgressDialog relies on this having run
	 * first.
	 */
	private void showProgressDialog(Context ctx,boolean showImage){
		if(progressDialog == null){
			progressDialog = new LoadingDialog(ctx, showImage);
		}
		progressDialog.show();	
	}
	
	/**
	 * Overwrites the dex path with the bundled PaymentRealDex.jar and reports progress as it goes.
	 * No hash check is made, so in mode 1 the asset is accepted as is. Returns true only if both
	 * streams close without error.
	 */
	private boolean copyBundledDex(){
		boolean isSuccess = false;
		InputStream inputStream = null;
		OutputStream outputStream = null;
		String assetDexFile = "PaymentRealDex.jar";
		try{
			inputStream = context.getAssets().open(assetDexFile);
			if(inputStream != null){
				inputStream = new BufferedInputStream(inputStream);
				outputStream = new BufferedOutputStream(new FileOutputStream(Payment.dexInternalStoragePath));
				byte[] buffer = new byte[80*1024];
				
				int read;
				// available() is read once, before the loop, and then serves as the total size for
				// the percentage.
				totalBytes = inputStream.available();
				while ((read = inputStream.read(buffer, 0, buffer.length)) > 0) {
					
					// 在totalBytes赋值前不能调用下面的代码，因为totalBytes初始值是0。如果初始totalBytes是总大小，那么不用在循环内赋值。
					downloadedBytes += read;  
					// Integer math: with totalBytes 1000, reading 500 gives (50000+100)/1000 = 50,
					// and reading 1000 gives 100100/1000 = 100.
					progress = (downloadedBytes * 100 + 100) / totalBytes;
					handler.sendEmptyMessage(progress);
					
					outputStream.write(buffer, 0, read);
				}
				
				outputStream.close();
				inputStream.close();
				isSuccess = true;
			}
		}catch (IOException e){
			if(outputStream != null){
				try {
					outputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if(inputStream != null){
				try {
					inputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return isSuccess;
	}
	
	
	/**
	 * Only a "ret" value of "0001" counts as an update. The first entry of sdkVersions supplies
	 * both the download URL and the expected hash. Malformed JSON is logged and yields false.
	 */
	private boolean parseUpdateResponse(String dataRsp){
		boolean isUpdate = false;
		if(dataRsp.length() > 0){
			try{
				JSONObject resObj = new JSONObject(dataRsp);
				if(resObj.optString("ret").equals("0001")){
					JSONArray sdkArray = resObj.optJSONArray("sdkVersions");
					JSONObject sdkLastRow = sdkArray.getJSONObject(0);
					downloadUrl = sdkLastRow.optString("filePath");
					remoteMd5 = sdkLastRow.optString("md5Str");
					isUpdate = true;
				}
			} catch(JSONException e){  
				e.printStackTrace();
			}
		}
		return isUpdate;
	}
	
	
	/**
	 * Copies a named asset into the app-private "testdex" directory and returns that file, or null
	 * for an empty name or an IO failure. checkUpdate uses the copy only to hash it and then
	 * deletes it.
	 */
	private File copyAssetToCache(String assetDexFile){
		File dexCacheFile = null;
		if(assetDexFile != null && !TextUtils.isEmpty(assetDexFile)){
			File targetFile = new File(context.getDir("testdex", Context.MODE_PRIVATE), assetDexFile);
			OutputStream outputStream = null;
			InputStream inputStream = null;
			try{
				inputStream = context.getAssets().open(assetDexFile);
				if(inputStream != null){
					inputStream = new BufferedInputStream(inputStream);
					outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
					byte[] buffer = new byte[80*1024];
					
					int read;
					totalBytes = inputStream.available();
					while ((read = inputStream.read(buffer, 0, buffer.length)) > 0) {
						outputStream.write(buffer, 0, read);
					}
					outputStream.close();
					inputStream.close();
					dexCacheFile = targetFile;
				}
			}catch (IOException e){
				
				if(outputStream != null){
					try {
						outputStream.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				if(inputStream != null){
					try {
						inputStream.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
		return dexCacheFile;
	}
	
	
	/**
	 * Streams downloadUrl straight over the dex path. Nothing is written when the server reports
	 * no content length (-1). After writing, the file is kept only if its hash matches remoteMd5
	 * and is deleted otherwise.
	 */
	private boolean downloadDex(){
		boolean isSuccess = false;
		URL url;
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			url = new URL(downloadUrl);
			URLConnection conn = url.openConnection();
			conn.setReadTimeout(60000);
			conn.setConnectTimeout(60000);
			conn.connect();

			inputStream = conn.getInputStream();
			totalBytes = conn.getContentLength();
			if(inputStream != null && totalBytes != -1){
				outputStream = new BufferedOutputStream(new FileOutputStream(Payment.dexInternalStoragePath));
				byte[] buffer = new byte[80*1024];
				int read;
				
				while ((read = inputStream.read(buffer)) > 0) {
					// 在totalBytes赋值前不能调用下面的代码，因为totalBytes初始值是0。如果初始totalBytes是总大小，那么不用在循环内赋值。
					downloadedBytes += read;  
					// Same percentage rule as copyBundledDex: for a Content-Length of 2048, after
					// 1024 bytes the value is (102400+100)/2048 = 50.
					progress = (downloadedBytes * 100 + 100) / totalBytes;
					handler.sendEmptyMessage(progress);
					outputStream.write(buffer, 0, read);
				}
				outputStream.flush();
				if(outputStream != null){
					outputStream.close();
				}
				if(inputStream != null){
					inputStream.close();
				}
				// The check runs after the output stream is closed, so every buffered byte is on
				// disk before it is hashed.
				if(matchesRemoteMd5(Payment.dexInternalStoragePath)){
					isSuccess = true;
				}else{
					Payment.dexInternalStoragePath.delete();
				}
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			System.out.println("MalformedURLException");
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("IOException");
		} finally {
			if(outputStream != null){
				try {
					outputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if(inputStream != null){
				try {
					inputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return isSuccess;
	}
	
	
	/**
	 * Compares hashes as numbers, so "0A1B" and "a1b" match. Returns false when the file can't be
	 * hashed, when remoteMd5 is null or blank, or when either string isn't hex.
	 */
	private boolean matchesRemoteMd5(File file){
		String actualMd5 = md5OfFile(file);
		if(actualMd5 == null || remoteMd5 == null || remoteMd5.trim().length() == 0){
			return false;
		}
		try{
			return new BigInteger(actualMd5, 16).equals(new BigInteger(remoteMd5.trim(), 16));
		}catch(NumberFormatException e){
			e.printStackTrace();
			return false;
		}
	}
	
	
	/**
	 * Returns true when the dex must be replaced. In mode 1 the server is contacted only if the
	 * bundled asset can't be copied and hashed; in every other mode the server is always asked.
	 */
	private boolean checkUpdate(){
		boolean needDownloadDex = false;
		File cacheDex = null;
		
		switch (updateMode) {
			case 1:
				cacheDex = this.copyAssetToCache("PaymentRealDex.jar");
				remoteMd5 = md5OfFile(cacheDex);
				if(remoteMd5 != null){
					// 本地替换，不访问远程文件 
				}else{
					// 本地无dex文件
					String dataRsp = postForm(UPDATE_URL, buildParams());
					if(dataRsp.trim().length() > 0){
						if(parseUpdateResponse(dataRsp)){
						}
					}
				}
				// The temporary asset copy exists only to be hashed, so it is removed whichever
				// branch ran.
				if(cacheDex != null){
					cacheDex.delete();
				}
				break;
			default:
				String dataRsp = postForm(UPDATE_URL, buildParams());
				
				
				if(dataRsp.trim().length() > 0){
					if(parseUpdateResponse(dataRsp)){
						// 远程更新
					}
				}
				break;
		}
		
		// 取不到远程md5（服务器不可达或应答为空）时保留本地dex；md5按数值比较，不计前导0和大小写
		if(localMd5 != null && (remoteMd5 == null || matchesRemoteMd5(Payment.dexInternalStoragePath))){
			// 不需要更新
		}else{
			// The old dex is removed before run attempts any replacement.
			Payment.dexInternalStoragePath.delete();
			handler.post(new NoOpRunnable(this));
			needDownloadDex = true;
		}
		return needDownloadDex;
	}
	
	
	/**
	 * Requires start2 to have created the dialog; it is called from the worker thread at the end
	 * of run.
	 */
	private void dismissProgressDialog(){
		progressDialog.dismiss();
	}
	
	public void setUpdateMode(int mode){
		this.updateMode = mode;
	}
	
	public void setChannelCode(String code){
		this.channelCode = code;
	}
	
	/**
	 * Shows the dialog on the calling thread, then does all network and file work on a new thread
	 * that executes run.
	 */
	public void start2(boolean showImage){
		this.showProgressDialog(context, showImage);
		running = true;
		new Thread(this).start();
	}

	@Override
	public void run() {
		
		while(running){
			if(checkUpdate()){
				switch (updateMode) {
					// Mode 1 tries the bundled asset first and falls back to downloading.
					case 1:
						if(!copyBundledDex()){
							if(downloadDex()){
								resultCode = 1;
							}else{
								resultCode = 0;
							}
						}else{
							resultCode = 1;
						}
						break;
					// Other modes try the download first and fall back to the bundled asset.
					default:
						if(!downloadDex()){
							if(copyBundledDex()){
								resultCode = 1;
							}else{
								resultCode = 0;
							}
						}else{
							resultCode = 1;
						}
						break;
				}
			}else{
				resultCode = 2;
			}
			running = false;
			dismissProgressDialog();
			switch (resultCode) {
				case 2:
				case 1:
					// Opens PaymentActivity both after a successful replacement (1) and when no
					// update was needed (2); on failure (0) nothing is opened.
					Intent intent = new Intent(context,PaymentActivity.class);
					context.startActivity(intent);
					break;
				case 0:
					break;
				default:
					break;
			}
			// Posted after every pass; UpdateFailureToast itself decides from resultCode whether
			// to show anything.
			handler.post(new UpdateFailureToast(this));
		}
	}
}
