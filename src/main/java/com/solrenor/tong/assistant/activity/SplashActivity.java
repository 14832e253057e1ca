/*
 * Startup screen that asks the server for the latest version and then either offers an update or
 * moves on to the login or home screen. checkVerson's callback fills the version fields and posts
 * ENTER_HOME or UPDATE to mHandler, delayed when needed so this screen stays up at least 2
 * seconds. Choosing to update downloads update.apk to external storage and opens the installer.
 * Every other path, including cancelling the dialog, a failed download, missing storage and
 * returning from the installer, ends in enterLoginOrHome, which picks LoginActivity when
 * phone_mark is unset.
 */
package com.solrenor.tong.assistant.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrenor.tong.assistant.BaseActivity;
import com.solrenor.tong.assistant.R;
import com.solrenor.tong.assistant.http.HttpProtocol;
import com.solrenor.tong.assistant.utils.LogUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

import org.json.JSONObject;

/**
 * 开机画面
 *
 */
public class SplashActivity extends BaseActivity {

	//显示进度
	private TextView mTvLoading;	
	//progressbar来实现进度
	private ProgressBar mPb;
	//跳转页面的常量
	public static final int ENTER_HOME=1;
	/**
	 * Message codes that mHandler switches on.
	 */
	public static final int UPDATE=2;
	//最新版本的信息
	private String mDesc;
	/**
	 * Filled by checkVerson's success callback and read later by the dialog and by download.
	 */
	private String mDownLoadUrl;
	private String mVersionName;


    /**
     * Created on the main thread without a Looper argument, so handleMessage runs on the UI
     * thread, where the dialog and the navigation calls are made.
     */
    public Handler mHandler=new Handler(){
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case ENTER_HOME:
				//跳转主页	
				enterLoginOrHome();
				break;
			case UPDATE:
				//弹出更新提示框
				showUpdateDailog();
				break;
			}
    	};
    }; ;
	
	@Override
	public void initView() {
		
		setContentView(R.layout.activity_splash);
		//进度显示
		mTvLoading=findView(R.id.splash_tv_progress); 
		//进度
		mPb=findView(R.id.splash_pb);
	}

	@Override
	public void initEvent() {
		
		
	}

	@Override
	public void initData() {
		
		// The version check is the only work started at load time; all navigation follows from its
		// callback.
		checkVerson();

	}
	
	//显示提示更新的对话框
	protected void showUpdateDailog() {
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("最新版本:"+mVersionName);
		builder.setMessage(mDesc);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				mTvLoading.setVisibility(View.VISIBLE);
				//下载apk
				download();
				
			}	
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//跳转主页
				enterLoginOrHome(); 
				
			}
		});
		// Cancelling has to navigate as well, otherwise the splash would stay on screen with
		// nothing left to do.
		builder.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				//取消事件回调
				//跳转主页
				enterLoginOrHome(); 
				
			}
		});
		builder.show();
		
	}
	    //下载服务器上的新安装包
	protected void download() {
		          //必须要sd卡才能读取
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			  //保存下载的路径
			String target=Environment.getExternalStorageDirectory()+"/update.apk"; 
			HttpUtils mHttpUtils=new HttpUtils();
		//调用下载	                    urL       target
			mHttpUtils.download(mDownLoadUrl, target, new RequestCallBack<File>() {
				
				//下载失败
				@Override
				public void onFailure(HttpException error, String msg) {
					showToast("下载失败");
					//屏蔽加载进度
					mPb.setVisibility(View.GONE);
					//下载失败暂时不进行更新,跳转主页
					enterLoginOrHome();
				}

	    //下载进度的回调
				@Override
				public void onLoading(long total, long current, boolean isUploading) {					 
				   super.onLoading(total, current, isUploading);
				   // The percentage is an integer: with current 512 and total 2048 it gives
				   // 512*100/2048 = 25. Multiplying before dividing keeps small fractions from
				   // truncating to 0.
				   mTvLoading.setText("下载进度 : "+current*100/total+"%");
				   //显示加载progressbar
				   mPb.setVisibility(View.VISIBLE);	
				}
				//下载成功				
				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					
				//屏蔽加载进度
					mPb.setVisibility(View.GONE);
				//下载好新版本进行安装
				Intent intent=new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				// ACTION_VIEW with the package-archive MIME type hands the downloaded file to the
				// system installer.
				intent.setDataAndType(Uri.fromFile(responseInfo.result),"application/vnd.android.package-archive");
				startActivityForResult(intent, 0);  //安装界面返回后在onActivityResult中跳转

				}
				
			});			
		}else {
			showToast("没有找到sdcard!");
			//跳转主页
			enterLoginOrHome();
		}		
	}
	    
	/**
	 * Whatever the installer returns, the splash moves on.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		    //跳转主页
		enterLoginOrHome();
		super.onActivityResult(requestCode, resultCode, data);
	}

	//查询服务器是否有新版本
	private void checkVerson(){
		 //保存开始的时间
		final long startTime=System.currentTimeMillis();
		//初始化请求类
		HttpProtocol mHttpProtocol=new HttpProtocol();
		mHttpProtocol.checkVersion("GolfTong", "android", new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {		
				//进入主页				
				mHandler.sendEmptyMessage(ENTER_HOME);
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				    //获取返回json
					String result=responseInfo.result;
					//打印返回的数据
					LogUtils.d("更新信息:"+result);
				// what is set in either the try or the catch, and the message is sent in finally,
				// so exactly one message goes out per reply.
				Message msg=Message.obtain();
				try {
					JSONObject mJSONObject=new JSONObject(result);
				    //最新版本名字
					mVersionName=mJSONObject.getString("versionName");
					//最新版本code
					int versionCode=Integer.parseInt(mJSONObject.getString("versionCode"));
					//最新版本下载描述
					mDesc=mJSONObject.getString("description");
					//最新版本下载的路径
					mDownLoadUrl=mJSONObject.getString("downloadUrl");
					// An update is offered only when the server's code is strictly greater than
					// the installed one. Because getVersionCode returns -1 when the lookup fails,
					// any server code of 0 or more then triggers UPDATE.
					if(versionCode>getVersionCode()){
						//服务器有新版本
						msg.what=UPDATE;
					}else {
						//服务器没有新版本
						msg.what=ENTER_HOME;
					}				
				} catch (Exception e) {
					// The catch is for Exception, so a non-numeric versionCode
					// (NumberFormatException) also leads home.
					e.printStackTrace();
					//版本信息不全，进入主页
					msg.what=ENTER_HOME;
					} finally{
					//保存结束的时间
					long endTime=System.currentTimeMillis();
					//当前验证花费的时间
					long timeUsed=endTime-startTime;
					
					// A check that took 600 ms delays the message by 1400 ms; one that took 2500
					// ms sends it at once.
					if(timeUsed<2000){
						//延迟发送，保证开机画面最少显示2秒
						mHandler.sendMessageDelayed(msg, 2000-timeUsed);
					}else {						
					mHandler.sendMessage(msg);
					}
				}		
			}		
		});
	}
	   //获取当前版本的版本号
	private int getVersionCode(){
	   PackageManager mPackageManager=getPackageManager();//包管理者对象
	   try {
		// Flags of 0 are enough, since only versionCode is read.
		PackageInfo mPackageInfo=mPackageManager.getPackageInfo(getPackageName(), 0);
		   return mPackageInfo.versionCode;
	} catch (NameNotFoundException e) {
		e.printStackTrace();
	}
	// -1 is returned only if the app's own package cannot be found.
	return -1;	
	}
	
	//判断是否跳过登陆界面直接进入首页
	private void enterLoginOrHome(){
		  //获取登录标识，用于判断是否已登陆
		String accessToken = getString("phone_mark", null);
		// The null default marks a user who is not signed in; any stored value, even an empty one,
		// goes to MainActivity.
		if(accessToken == null){
			startActivity(LoginActivity.class);
		}else {
			startActivity(MainActivity.class);
		}
		// Finishing removes the splash, so back does not return to it.
		finish();
	}
	
}
