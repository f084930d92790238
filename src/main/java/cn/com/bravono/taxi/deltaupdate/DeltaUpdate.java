/*
 * Checks the server for a newer app version and either starts installing a full package that is
 * already on disk, or asks the user and then downloads a patch or a full APK. When the update is
 * forced, the alternative button exits the app. A background thread writes the download to a path
 * from preparePath and records progress in a shared DownloadInfo state code: 0 connecting, 1
 * reading, 2 stopped by the user, 3 done, 4 error. Progress is posted to the main looper through
 * one reused Runnable. A failed patch merge leads to reTip, which clears patchUrl and restarts the
 * download as a full package.
 */
package cn.com.bravono.taxi.deltaupdate;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Browser;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.bravono.taxi.TaxiState;
import cn.com.bravono.taxi.bean.Update;
import cn.com.bravono.taxi.common.Callback;
import cn.com.bravono.taxi.common.ETException;
import cn.com.bravono.taxi.common.LoadCallback;
import cn.com.bravono.taxi.common.Result;
import cn.com.bravono.taxi.common.SDInfo;
import cn.com.bravono.taxi.common.Window;
import cn.com.bravono.taxi.custom.AlertDialog;
import cn.com.bravono.taxi.datas.UtilData;
import cn.com.bravono.taxi.util.TestUpdate;
import cn.com.bravono.taxi.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import net.chexingwang.driver.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DeltaUpdate {
	/**
	 * Bound to the main looper so that every listener call and every reTip dialog touches views on
	 * the UI thread.
	 */
	private static Handler handler=new Handler(Looper.getMainLooper());
	/**
	 * One shared Runnable; updateOnMainThread overwrites its fields, so it serves only the most
	 * recent download.
	 */
	private static UpdateThread updateThread=new UpdateThread();
	static final int UPDATE_MODE_DELTA=0;
	static final int UPDATE_MODE_FULL=1;
	//检测更新
	public static void update(final Application ctx){
		UtilData.checkUpdate(new LoadCallback<Result<Update>>() {
			@Override
			public void handle(Result<Update> result) {
				try {
					// Any exception, including the ETException for a failed result or for the
					// up-to-date case, lands in the catch below and is only printed.
					final Update update=result.getData();
					if(!result.ok())throw new ETException("网络不给力");
					//apk当前版本
					int curVersion=ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
					// Uses the same name that downloadUpdate gives a full download, so a full APK
					// fetched earlier is found here.
					final String fullPath=getPath(ctx, getFileName(update.fullUrl));
					// Installs at once only if the stored file passes the check and the server
					// version is newer than the installed versionCode.
					if(TestUpdate.checkApkCorrect(ctx, fullPath)
							&&curVersion<update.newVersion){
						//已经可以安装了
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(Uri.parse("file://" + fullPath), "application/vnd.android.package-archive");
						ctx.startActivity(intent);
						TaxiState.updating=false;
					}else if(curVersion>=update.newVersion){
						throw new ETException("已经是最新版本");
					}else{
						// Both branches download on the first button; a forced update exits on the
						// second, while an optional one just closes.
						if(update.force){
							//强制升级
							Window.confirm(ctx, 0,"升级提示", "此版本有重要更新，不升级将影响使用\r\n"+update.msg, new Callback<Object>(){
								@Override
								public void handle(Object param) {
									//下载
									downloadUpdate(ctx, update);
								}
							}, new Callback<Object>(){
								@Override
								public void handle(Object param) {
									Util.exit();
								}
							}, "升级", "退出");
						}else{
							//非强制升级
							Window.confirm(ctx, 0,"升级提示", update.msg, new Callback<Object>(){
								@Override
								public void handle(Object param) {
									//下载
									downloadUpdate(ctx, update);
								}
							}, null, "升级", ctx.getString(R.string.dialog_cancel));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	//下载更新
	static void downloadUpdate(final Application ctx,final Update update){
		String url=update.fullUrl;
		int mode=UPDATE_MODE_FULL;
		// A non-empty patchUrl selects delta mode; for example a patchUrl ending in "/v2.patch"
		// gives the file name "v2.patch.apk".
		if(!TextUtils.isEmpty(update.patchUrl)){
			url=update.patchUrl;
			mode=UPDATE_MODE_DELTA;
		}
		final int finalMode=mode;
		final String fileName=(finalMode==UPDATE_MODE_FULL)?getFileName(update.fullUrl):getFileName(update.patchUrl);
		// preparePath leaves an empty file at this path, or returns null when space or file
		// creation fails.
		final String fullPath=preparePath(ctx, fileName);
		final DownloadInfo dInfo=new DownloadInfo();
		dInfo.setFilename(fileName);
		dInfo.setUrl(url);
		dInfo.setDestPath(fullPath);
		//下载对话框
		AlertDialog.Builder adb=new AlertDialog.Builder(ctx).setTitle("下载中");
		View view = LayoutInflater.from(ctx).inflate(R.layout.download_progress, null);
		final ProgressBar pb=(ProgressBar) view.findViewById(R.id.download_progress);
		final TextView state=(TextView) view.findViewById(R.id.download_state);
		adb.setView(view);
		adb.setPositiveButton("停止", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//取消下载
				dInfo.setState(2);
				if(update.force)Util.exit();
			}
		});
		pb.setIndeterminate(true);
		adb.setCancelable(false);
		final AlertDialog pd=adb.create();
		//下载提示链接
		TextView tip=(TextView) view.findViewById(R.id.download_tip);
		tip.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = ctx.getString(R.string.download_tip_lable);
		SpannableString ss=new SpannableString(text);
		// The tip link opens the browser with the URL from resources and cancels the download
		// exactly as the stop button does.
		URLSpan span=new URLSpan(ctx.getString(R.string.download_tip_value)){
			@Override
			public void onClick(View widget) {
				Uri uri=Uri.parse(getURL());
				Intent intent=new Intent(Intent.ACTION_VIEW,uri);
				intent.putExtra(Browser.EXTRA_APPLICATION_ID, ctx.getPackageName());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(intent);
				pd.dismiss();
				//取消下载
				dInfo.setState(2);
				if(update.force)Util.exit();
			}};
		ss.setSpan(span, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(android.graphics.Color.GRAY), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tip.setText(ss);
		//设置系统悬浮窗口
		pd.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		pd.show();
		//显示现有的进度
		download(dInfo, fullPath, new DownloadListener() {
			@Override
			public void update(DownloadInfo dInfo) {
				switch(dInfo.getState()){
				case 0:
					//初始化
					state.setText("连接资源中...");
					break;
				case 1:
					//下载中
					String msg=("已下载"+Util.showSize(dInfo.getCurrentLength()));
					// A content length of zero or less is treated as unknown and leaves the bar
					// indeterminate; known lengths are cast to int for the bar.
					if(dInfo.getFullLength()>0){
						pb.setIndeterminate(false);
						pb.setMax((int) dInfo.getFullLength());
						pb.setProgress((int) dInfo.getCurrentLength());
						msg+="/共"+Util.showSize(dInfo.getFullLength());
					}else{
						pb.setIndeterminate(true);
						msg+="/未知";
					}
					state.setText(msg);
					break;
				case 4:
					//下载错误
					state.setText("下载出错");
					break;
				case 3:
					//下载完成
					pb.setIndeterminate(true);
					state.setText("下载完成，准备安装...");
					if(finalMode==UPDATE_MODE_FULL){
						TestUpdate.install(ctx, fullPath);
					}else{
						// The merge runs off the main thread; reTip posts its dialog back to the
						// handler.
						new Thread(){
							public void run(){
								TestUpdate.loadApk(ctx, ctx.getPackageName());
								String newFile=preparePath(ctx, getFileName(update.fullUrl));
								// Only a whole APK of this app is installed; else the full package is offered.
								boolean b=TestUpdate.checkApkCorrect(ctx, newFile);
								if(b){
									TestUpdate.install(ctx,newFile);
								}else{
									Log.d("", "合并失败");
									reTip(ctx, update);
								}
							};
						}.start();
					}
					break;
				}
			}
		});
	}
	//升级异常提示
	private static void reTip(final Application ctx,final Update update){
		handler.post(new Runnable(){
			@Override
			public void run() {
				if(update.force){
					//强制升级
					Window.confirm(ctx, 0,ctx.getString(R.string.dialog_title), "安装升级包失败，请重新下载", new Callback<Object>(){
						@Override
						public void handle(Object param) {
							// Clearing patchUrl makes the retried downloadUpdate pick full mode.
							update.patchUrl=null;
							//下载
							downloadUpdate(ctx, update);
						}
					}, new Callback<Object>(){
						@Override
						public void handle(Object param) {
							Util.exit();
						}
					}, "升级", "退出");
				}else{
					//非强制升级
					Window.confirm(ctx, 0,ctx.getString(R.string.dialog_title), "安装升级包失败，请重新下载", new Callback<Object>(){
						@Override
						public void handle(Object param) {
							update.patchUrl=null;
							//下载
							downloadUpdate(ctx, update);
						}
					}, null, "升级", ctx.getString(R.string.dialog_cancel));
				}
			}});
	}
	//修正文件名
	static String getFileName(String url){
		// Takes the text after the last slash and adds ".apk" if missing. For example "a/b/app"
		// gives "app.apk", and a URL ending in "/" gives ".apk". With no slash, a random
		// five-character name is used.
		String name=null;
		int index=url.lastIndexOf("/");
		if(index>=0){
			name=url.substring(index+1);
			if(!name.endsWith(".apk"))name=(name+".apk");
		}
		if(name==null){
			name=UUID.randomUUID().toString().substring(0, 5)+".apk";
		}
		return name;
	}
	//存储空间检测
	static String preparePath(Context ctx,String fileName){
		// Returns null when the space check fails, without touching TaxiState. Every other failure
		// also clears TaxiState.updating before returning null.
		String fullPath=null;
		if(Util.checkSpace(ctx, true)){
			File file=null;
			if(SDInfo.checkSdcard()){
				file=new File(Util.storePath+fileName);
				File dir=file.getParentFile();
				// Proceeds when there is no parent, the parent exists, or it could be created; an
				// existing file is replaced by a new empty one.
				if(dir==null||dir.exists()||(!dir.exists()&&dir.mkdirs())){
					if(file.exists()){
						if(file.delete()){
							try{
								file.createNewFile();
							}catch (IOException e) {
								e.printStackTrace();
								TaxiState.updating=false;
								return null;
							}
						}else{
							TaxiState.updating=false;
							return null;
						}
					}else{
						try{
							file.createNewFile();
						}catch (IOException e) {
							e.printStackTrace();
							TaxiState.updating=false;
							return null;
						}
					}
				}else{
					TaxiState.updating=false;
					return null;
				}
			}else{
				try {
					// Without an SD card, the file goes in app internal storage; the stream from
					// saveInMemory is closed straight away, so only the file remains.
					file=new File(ctx.getFilesDir().getAbsolutePath()+"/"+fileName);
					file.delete();
					SDInfo.saveInMemory(ctx, fileName).close();
				} catch (Exception e) {
					e.printStackTrace();
					TaxiState.updating=false;
					return null;
				}
			}
			fullPath=file.getAbsolutePath();
		}
		return fullPath;
	}
	//获取存储路径
	static String getPath(Context ctx,String fileName){
		// Follows the same location rules as preparePath but only builds the path, without
		// creating or deleting files.
		String fullPath=null;
		if(Util.checkSpace(ctx, true)){
			if(SDInfo.checkSdcard()){
				fullPath=Util.storePath+fileName;
			}else{
				try {
					fullPath=ctx.getFilesDir().getAbsolutePath()+"/"+fileName;
				} catch (Exception e) {
					e.printStackTrace();
					TaxiState.updating=false;
					return null;
				}
			}
		}
		return fullPath;
	}
	//下载文件
	private static void download(final DownloadInfo dInfo,final String destPath,final DownloadListener listener){
		new Thread(){
			public void run(){
				InputStream in = null;
				OutputStream out = null;
				try {
					// Opening the output before connecting truncates the destination even if the
					// request later fails.
					out = new FileOutputStream(destPath);
					dInfo.setState(0);
					updateOnMainThread(dInfo, listener);
					HttpGet req = new HttpGet(dInfo.getUrl());
					HttpClient client = new DefaultHttpClient();
					HttpResponse res = client.execute(req);
					if(res.getStatusLine().getStatusCode()!=200)throw new ETException("连接资源失败："+res.getStatusLine().getStatusCode());
					in = res.getEntity().getContent();
					long length = res.getEntity().getContentLength();
					//状态判断
					if(dInfo.getState()!=0)throw new ETException("下载终止0");
					dInfo.setCurrentLength(0);
					dInfo.setFullLength(length);
					dInfo.setState(1);
					updateOnMainThread(dInfo, listener);
					byte[] buf=new byte[4096];
					int onceReadLength=0;
					int allReadLength=0;
					// The state is checked after each read, so a chunk read just after a stop is
					// dropped, not written.
					while((onceReadLength=in.read(buf))!=-1&&dInfo.getState()==1){
						out.write(buf,0,onceReadLength);
						allReadLength+=onceReadLength;
						dInfo.setCurrentLength(allReadLength);
						dInfo.setState(1);
						updateOnMainThread(dInfo, listener);
					}
					//状态判断
					if(dInfo.getState()!=1)throw new ETException("下载终止1");
					dInfo.setState(3);
					updateOnMainThread(dInfo, listener);
				}catch(Throwable e){
					e.printStackTrace();
					dInfo.setState(4);
					updateOnMainThread(dInfo, listener);
				}finally{
					try {
						if(out!=null)out.close();
						if(in!=null)in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}
	//调用更新线程
	private static void updateOnMainThread(DownloadInfo dInfo,DownloadListener listener){
		// Removing the pending post before re-posting merges fast updates. The last call always
		// gets posted, so the final state still reaches the listener.
		updateThread.dInfo=dInfo;
		updateThread.listener=listener;
		handler.removeCallbacks(updateThread);
		handler.post(updateThread);
	}
	//更新线程
	private static class UpdateThread implements Runnable{
		public DownloadInfo dInfo;
		public DownloadListener listener;
		public void run() {
			listener.update(dInfo);
		}
	}
}
