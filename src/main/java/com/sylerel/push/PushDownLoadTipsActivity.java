/*
 * Asks the user to confirm a download on a non-wifi connection, using the PushBean passed in the
 * "pushbean" extra. It shows a non-cancelable RaltatoAlertDailog. Confirming starts the download,
 * and either button closes the screen.
 */
package com.sylerel.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cc.sylerel.framework.updateplugin.export.JDownloadManager;

import com.sylerel.model.PushBean;

public class PushDownLoadTipsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		PushBean pushBean = (PushBean) intent.getSerializableExtra("pushbean");
		final String gameDownLoadUrl = pushBean.getGameDownLoadUrl();
		final String packageName = pushBean.getPackageName();
		final int size = pushBean.getSize();
		final String gameDownLoadTitle = pushBean.getGameDownLoadTitle();
		
		RaltatoAlertDailog gameDialog = new RaltatoAlertDailog(this);
		gameDialog.replaceResource("温馨提示", "", "使用4G下载", "取消");
		// Integer division gives whole MiB rounded down: 157286400 bytes shows 150, and anything
		// under 1048576 shows 0.
		gameDialog.setMessage("当前为非wifi环境，是否使用流量下载" + size / 1024 / 1024 + "M的游戏");
		gameDialog.setDialogListener(new RaltatoAlertDailog.GameDialogListener() {
			
			@Override
			public void onclick() {
				// True and 3 are fixed here, whatever the bean's show flag and download type are.
				JDownloadManager.startDownload(gameDownLoadUrl, true, 3, size,
						gameDownLoadTitle, packageName, null);
				finish();
			}
			
			@Override
			public void onCencel() {
				finish();
			}
		});
		gameDialog.setCancelButtonShow(true);
		// Back presses cannot close the dialog, so this screen closes only through one of the two
		// buttons, and each of them calls finish.
		gameDialog.setCancelable(false);
		gameDialog.show();

	}

}
