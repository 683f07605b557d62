package com.zr.webview.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import com.zr.webview.FTP;
import com.zr.webview.R;
import com.zr.webview.adapter.PopupMenuListAdapter;
import com.zr.webview.sql.dao.AppFileDao;
import com.zr.webview.sql.dao.SyncAppFileDao;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.SpUtils;
import com.zr.webview.util.Utils;
import com.zr.webview.util.VersionUtil;
import com.zr.webview.view.PLVideoView1;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class MainActivity extends BaseActivity {

	private Activity mainActivity;
	
    private ExecutorService cachedThreadPool;
    private ExecutorService singleThreadExecutor;

	Handler update_tip;

	private PopupWindow menuListPopup;//菜单弹窗
    private ListView lv_pop_menu;//菜单列表
    private ListView lv_pop_channel;
    private Runnable menuListShowRunnable;
	private ImageView iv_show_pic,iv_show_pic1;
	private PLVideoView1 plVideoView;
	private LinearLayout ll_videoview,ll_office;

	private int currentFileId;
	private long currentSize;

	boolean botinit;
	private boolean isFullScreen;
	private int imgRotation;

	private boolean isApkUpdating;
	private String updateApkVersionName;

	private boolean isActivityOnPause;
	private int newAllFileIndex;

	@SuppressLint("InflateParams")
	private void showMenuList(){
		if (menuListPopup == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			//根据指定的布局文件生成View
			View vHandler = mLayoutInflater.inflate(R.layout.pop_channel_num, null);
			//在该View中找到ListView
			lv_pop_menu = (ListView) vHandler.findViewById(R.id.lv_pop_channel);
			//创建PopupWindow对象，指定宽度和高度
			menuListPopup = new PopupWindow(vHandler, (int)(Utils.screen_Width*0.16), ViewGroup.LayoutParams.WRAP_CONTENT);
			//设置可以获取焦点
			menuListPopup.setFocusable(true);
			//设置不可以触摸弹出框以外的区域
			menuListPopup.setOutsideTouchable(false);
			menuListPopup.setBackgroundDrawable(new BitmapDrawable());

			ViewGroup rootview = (ViewGroup) findViewById(android.R.id.content);
			View showview = rootview.getChildAt(0);// 在屏幕右侧居中显示该布局
			menuListPopup.showAtLocation(showview, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0);
		}

		List<String> myStringArray = new ArrayList<String>();
		myStringArray.add("屏幕码");
		myStringArray.add("菜   单");
		myStringArray.add("删   除");
		final boolean isOfficePart = ll_office.getVisibility() == View.VISIBLE;
		if(!isOfficePart) {
			myStringArray.add("横竖屏");
			myStringArray.add(isFullScreen?"标   准":"全   屏");
		}

		PopupMenuListAdapter adapter = new PopupMenuListAdapter(getApplicationContext(), myStringArray,0);
		// 设置适配器
		lv_pop_menu.setAdapter(adapter);
		//ListView键盘选择监听
		lv_pop_menu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				setMenuListExistTime(5);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		lv_pop_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
					case 0:
						startActivity(new Intent(mainActivity, PhotoQrCodeActivity.class)
								.putExtra("QRCodeStr", CommUtils.QRCodeString)
								.putExtra("input_type",1));
						break;
					case 1:
						startActivity(new Intent(mainActivity, HingeActivity.class));
						break;
					case 2:
						update_tip.removeCallbacks(menuListShowRunnable);
						//对话框
						new AlertDialog.Builder(MainActivity.this).setTitle("操 作 提 示")
								.setMessage("是否执行删除?")
								.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface arg0) {
										setMenuListExistTime(0);
									}
								})
								.setPositiveButton("确定", new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick (DialogInterface dialog, int which){
										showProgressDialog("删除中...");
										update_tip.postDelayed(new Runnable() {
											@Override
											public void run() {
												dbToDeleteSingleData(currentFileId+"");
												newAllFileIndex=-1;//重新播放
												newFilePlayLogic(true);
												cancelProgressDialog();
												//隐藏drop-down menu
												menuListPopup.dismiss();
												menuListPopup = null;
											}
										}, 1000);
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								dialog.cancel();
							}
						}).show();
						break;
					case 3:
						if(isOfficePart){
							startActivity(new Intent(mainActivity, HingeActivity.class));
							break;
						}
						imgRotation += 90;
						if (imgRotation >= 360) {
							imgRotation = 0;
						}
						SpUtils.put("common_rotation", imgRotation);

						if(iv_show_pic.getVisibility()==View.VISIBLE) {
							iv_show_pic.setRotation(imgRotation);
							iv_show_pic1.setRotation(imgRotation);

							singleThreadExecutor.submit(new Runnable() {
								@Override
								public void run() {
									AppFileDao mainDao = AppFileDao.getInstance(getApplicationContext());
									SyncAppFileDao syncDao = SyncAppFileDao.getInstance(getApplicationContext());
									mainDao.update3("media_id", currentFileId + "", "rotation", imgRotation + "");
									syncDao.update3("media_id", currentFileId + "", "rotation", imgRotation + "");

									updateAllFileList(mainDao);
								}
							});
						}
						if(ll_videoview.getVisibility()==View.VISIBLE) {
							if (imgRotation == 90) {
								plVideoView.setDisplayOrientation(270);
							} else if (imgRotation == 270) {
								plVideoView.setDisplayOrientation(90);
							} else {
								plVideoView.setDisplayOrientation(imgRotation);
							}

							singleThreadExecutor.submit(new Runnable() {
								@Override
								public void run() {
									AppFileDao mainDao = AppFileDao.getInstance(getApplicationContext());
									SyncAppFileDao syncDao = SyncAppFileDao.getInstance(getApplicationContext());
									mainDao.update3("media_id", currentFileId + "", "rotation", imgRotation + "");
									syncDao.update3("media_id", currentFileId + "", "rotation", imgRotation + "");

									updateAllFileList(mainDao);
								}
							});
						}

						setMenuListExistTime(5);
						break;
					case 4:
						//全屏显示
						if(!isFullScreen) {
							SpUtils.put("isFullScreen",true);
							isFullScreen=true;
						}else{
							SpUtils.put("isFullScreen",false);
							isFullScreen=false;
						}
						//隐藏drop-down menu
						if(menuListPopup!=null&&menuListPopup.isShowing()){
							menuListPopup.dismiss();
							menuListPopup=null;
						}
						promptReboot("图片、视频全屏");
						break;
				}
			}
		});
		menuListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				menuListPopup=null;
				if(!isActivityOnPause)
					isPausePlayAllContent(false,false);
			}
		});

		//设置自动隐藏
		setMenuListExistTime(5);
	}
	
	private void setMenuListExistTime(int time) {
		if(menuListShowRunnable==null){
			menuListShowRunnable = new Runnable() {
				@Override
				public void run() {
					if(menuListPopup!=null&&menuListPopup.isShowing()){
						//隐藏popup menu
						menuListPopup.dismiss();
						menuListPopup=null;
					}
					
					menuListShowRunnable=null;
				}
			};
		}
		update_tip.removeCallbacks(menuListShowRunnable);
		update_tip.postDelayed(menuListShowRunnable, time*1000);
	}

	private void beginApkUpdateForFtp(String reqFilePath)throws Exception{
		String updateApkName="99viewupdate.apk";

		File oldFile = new File(CommUtils.appworkpath + updateApkName);
		if (oldFile.exists()) {
			oldFile.delete();
		}

		String updateApkFileServerPath = CommUtils.updatexml;
		int index = updateApkFileServerPath.indexOf("/");
		updateApkFileServerPath = updateApkFileServerPath.substring(index);
		FTP ftp = new FTP(1);
		FTPClient client=ftp.getFtpClientHandel();
		ftp.openConnect();
		if(reqFilePath!=null)updateApkFileServerPath=reqFilePath;
		FTPFile[] apkPackFile = client.listFiles(updateApkFileServerPath);
		recordWindowLog("UPDATE APK: apk升级包服务器路径 = "+ updateApkFileServerPath);

		if (apkPackFile.length != 0) {
			File dir = new File(CommUtils.appworkpath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
            String appPackageLocalPath=CommUtils.appworkpath + updateApkName;
            long pkgServerSize=apkPackFile[0].getSize();

            File apkLocalPackage=new File(appPackageLocalPath);
			long localApkSize=0;
            recordWindowLog("更新包开始下载!!!");
			update_tip.post(new Runnable() {
				@Override
				public void run() {
					showProgressDialog("内测版下载中...");
				}
			});
			long progress=0;
			long step = pkgServerSize / 100;

            long pkgCurrentReadSize=0;

			OutputStream outputStream = new FileOutputStream(apkLocalPackage, true);

			client.setRestartOffset(localApkSize);
			InputStream input = client.retrieveFileStream(updateApkFileServerPath);
			byte[] b = new byte[1024];
            int j = 0;
            isApkUpdating=true;
            while ((j = input.read(b)) != -1) {
            	outputStream.write(b, 0, j);
				pkgCurrentReadSize+=j;
				if((pkgCurrentReadSize / step)!=progress){
					progress=(pkgCurrentReadSize / step);
				}
            }

            outputStream.flush();
            outputStream.close();
            input.close();
            if (client.completePendingCommand()){
                recordWindowLog("更新包下载完成");

				ftp.closeConnect();

                Thread.sleep(1000);
				long playerUpdateTime=System.currentTimeMillis();
                recordWindowLog(getLineNumber()+":下载完毕，开始安装!!!"+"\n\r:playerUpdateTime:"+playerUpdateTime);
				editor.putLong("playerUpdateTime",playerUpdateTime).commit();
				messageSend(1006,0,null);
                Thread.sleep(4000);

				installApk(apkLocalPackage);
            }else{
                recordWindowLog("更新包下载完成，但错误结束");
            }
			update_tip.post(new Runnable() {
				@Override
				public void run() {
					cancelProgressDialog();
				}
			});
		} else {
            isApkUpdating=false;
			update_tip.post(new Runnable() {
				@Override
				public void run() {
					showTextToast("未检测到内测版！");
				}
			});
            recordWindowLog("UPDATE APK: apk升级包不存在");
		}
	}

	protected void installApk(File file) {
		int oldVersion = VersionUtil.getVersionCode(MainActivity.this);
		int newVersion = VersionUtil.getApkVersionCode(MainActivity.this,file.getAbsolutePath());
		recordWindowLog("程序升级!! oldVersion="+oldVersion+"||newVersion="+newVersion);
		if (newVersion>=oldVersion){
			recordWindowLog("开始安装！！！");
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			startActivity(intent);
			messageSend(1006,2,null);
		}else{
			messageSend(1006,1,null);
			recordWindowLog("安装包版本过低！！！");
		}
	}
	
	private void checkIfUpdateApp() {
		cachedThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				String methodLogTag = "CHECK UPDATE APK TAG: ";
				String path1 = CommUtils.saveRootPath + File.separator + "QRCodeString.jpg";
				File file = new File(path1);
				if (!file.exists()) {
					recordWindowLog(methodLogTag+"二维码图片未本地化，不下载APK更新包！");
					return;
				}
				if(!botinit) {
					botinit=true;
					updateUsbInfo();
				}
				String updateFilePath = CommUtils.currentFtpServer + CommUtils.updatexml + CommUtils.updatexmlrightnowtag;
				try {
					int index = updateFilePath.indexOf("/");
					updateFilePath = updateFilePath.substring(index);
					recordWindowLog(methodLogTag+"server tag file path = "+ updateFilePath);
					FTP ftp = new FTP(1);
					FTPClient client = ftp.getFtpClientHandel();
					ftp.openConnect();
					FTPFile[] apkTagFiles = client.listFiles(updateFilePath);
					if (apkTagFiles.length == 0) {
						recordWindowLog(methodLogTag+"tag file not exist");
						return;
					}

					long serverSize = apkTagFiles[0].getSize();
					recordWindowLog(methodLogTag+"tag file size="+ serverSize );
					if (serverSize > 0) {
						File apkTagFileLocal = new File(CommUtils.appworkpath + updateApkVersionName);
						if (apkTagFileLocal.exists()) {
							apkTagFileLocal.delete();
						}
						int result=ftp.downloadSingleFile2(updateFilePath, CommUtils.appworkpath, updateApkVersionName);
						if(result>=0) {
							File apkLocalTagFile = new File(CommUtils.appworkpath + updateApkVersionName);
							FileInputStream in = new FileInputStream(apkLocalTagFile);
							byte[] bs = new byte[Integer.valueOf(String.valueOf(serverSize))];
							in.read(bs);
							String serverUpdateSign = new String(bs);
							in.close();

							recordWindowLog(methodLogTag+"server apk version = "+serverUpdateSign);

							int currentVersion = VersionUtil.getVersionNum(CommUtils.AppVersion);
							int serverVersion = VersionUtil.getVersionNum(serverUpdateSign);
							recordWindowLog(methodLogTag+"设备版本值="+ currentVersion +"\t云端版本值=" + serverVersion);
							if (currentVersion < serverVersion) {
								update_tip.sendEmptyMessage(804);
							}
						}else{
							recordWindowLog(methodLogTag+"tag file download fail");
						}
						ftp.closeConnect();
					}
				} catch (Exception e) {
					recordWindowLog(methodLogTag+"ERROR!!",e);
				}
			}
		});
	}
	/**
	 * 广告文件保存
	 */
	private void adFileSave() {
		String methodLogTag = "DOWNLOAD AD: ";
		try {
			String updateFilePath = CommUtils.currentFtpServer+"/ad_file";
			int index = updateFilePath.indexOf("/");
			updateFilePath = updateFilePath.substring(index,updateFilePath.trim().length());
			recordWindowLog(methodLogTag+"server ad file path = "+ updateFilePath);
			FTP ftp = new FTP(1);
			FTPClient client = ftp.getFtpClientHandel();
			ftp.openConnect();

			FTPFile[] adFile = client.listFiles(updateFilePath);

            File adFileDir=new File(CommUtils.saveAdFilePath);

			recordWindowLog(methodLogTag+"server ad num="+ adFile.length);
			if(adFile.length>1) {
				List<String> adFileList=new ArrayList<String>();
				if(adFileDir.exists()){
					File[] files=adFileDir.listFiles();
					for(File tempfile:files)
						adFileList.add(tempfile.getName());
				}
				for(FTPFile pollFile:adFile){
				    String fileServerName=pollFile.getName();
                    int result;
                    if (!adFileList.contains(fileServerName)) {
						result = ftp.downloadSingleFile2(updateFilePath+"/"+ fileServerName, CommUtils.saveAdFilePath + "/",  fileServerName);
						if(result==0)
							recordWindowLog(methodLogTag+"Ad file download success name="+ fileServerName);
					}
				}
			}else{
				if(adFileDir.exists()){
					File[] files=adFileDir.listFiles();
					for(File tempfile:files)
						tempfile.delete();
				}
			}
			ftp.closeConnect();
		} catch (Exception e) {
			recordWindowLog(methodLogTag+"ERROR!!",e);
		}
	}
	/**
	 * 检查服务器是否要求上传日志
	 */
	private void checkIfUploadLog() {
		String methodLogTag = "CHECK UPLOAD LOG TAG: ";
		try {
			String updateFilePath = CommUtils.currentFtpServer + CommUtils.isUpdateLogTagFile;
			int index = updateFilePath.indexOf("/");
			updateFilePath = updateFilePath.substring(index);
			recordWindowLog(methodLogTag+"server tag file path="+updateFilePath);
			FTP ftp = new FTP(1);
			FTPClient client = ftp.getFtpClientHandel();
			ftp.openConnect();
			FTPFile[] matterFile = client.listFiles(updateFilePath);

            if (matterFile.length == 0) {
				recordWindowLog(methodLogTag+"server tag file not exist");
                return;
            }
            long serverSize = matterFile[0].getSize();
			recordWindowLog(methodLogTag +"server tag file size = "+ serverSize);

            ftp.closeConnect();
            if (serverSize > 0) {
				updateSystemLogDoNotDEL();
            }
		} catch (Exception e) {
			recordWindowLog(methodLogTag+"ERROR!!",e);
		}
	}

}
