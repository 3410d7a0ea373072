/*
 * Shows a login-loading dialog near the top of the screen and reports, through
 * IShowLoginloadingCallBack, how it ended. It ends after two timer ticks or when the
 * switch-account button is tapped. Show builds the dialog, whose constructor binds the button and
 * its listener, then stores the callback and starts the timer. The dialog and button are static,
 * so they are shared across instances, and a second Show replaces the first one's references.
 * Action 1 means the wait ran out, and action 2 means the user chose to switch.
 */
package cc.raltato.yyb.plugin;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.utils.ComUtil;
import cc.sylerel.openapi.AkSDK;

import java.util.Timer;
import java.util.TimerTask;

public class YYBloginloadingToast {
    
    private static loginloadingDialog mDialog;
    private static Button btn_dkm_swtich_account;
    /**
     * Reset on every Show so that a tap on an earlier dialog does not suppress the next timeout.
     */
    private boolean switchTapped=false;
    
    private IShowLoginloadingCallBack mCallBack = null;
    private Timer mTimer = null;
    
    
    public void Show(final Context context,String userName,final IShowLoginloadingCallBack callBack){
    	switchTapped=false;
        // The cast requires an Activity; both the dialog and the timer's runOnUiThread depend on
        // it.
        mDialog = new loginloadingDialog((Activity) context, userName
                , ResourcesUtil.getStyleId(context, "popupDialogBlack"));
        mDialog.show();
        mCallBack = callBack;
        beginTimeTask((Activity)context,btn_dkm_swtich_account, callBack);
    }

    private void initListener(final Context context) {
        btn_dkm_swtich_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	switchTapped=true;
                if (mDialog != null) {
                    // mCallBack is set after the dialog is built, so a tap works only once Show
                    // has stored the callback. The timer keeps running but sees switchTapped and
                    // skips action 1.
                    mCallBack.onFinished(2, "");
                    mDialog.dismiss();
                    mDialog = null;
                    btn_dkm_swtich_account = null;
                }
            }
        });
    }
    private void beginTimeTask(final Activity activity,
                               Button switchButton,final IShowLoginloadingCallBack callBack) {
    	
        mTimer = new Timer();
        TimerTask task = new TimerTask() {
            // Starts at 1 and drops by one per tick, with the first run at 1000 ms: 1000 ms gives
            // 0 and 2000 ms gives -1, so the timeout fires on the second tick.
            int timeValue = 1;

            @Override
            public void run() {
                timeValue--;
                // Timer threads cannot touch views, so the callback and the dismiss are posted to
                // the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (timeValue < 0) {
                            // The timer is cancelled first so that no further ticks post more UI
                            // work.
                            if (mTimer != null) {
                                mTimer.cancel();
                                mTimer = null;
                            }
                            if(callBack != null && !switchTapped){
                                callBack.onFinished(1, "");
                            }
                            
                            // The null check covers the case where the switch button already
                            // dismissed and cleared the dialog.
                            if (mDialog != null) {
                                mDialog.dismiss();
                                mDialog = null;
                                btn_dkm_swtich_account=null;
                            }
                        }
                    }
                });
            }
        };
        mTimer.schedule(task, 1000L, 1000L);
    }
    
    class loginloadingDialog extends YYBBaseDialog {
    	
        public loginloadingDialog(Context context) {
            super(context);
            
        }
        
        public loginloadingDialog(Context context, String userName
                , int themeResId) {
            super(context, themeResId);
            View v = LayoutInflater.from(context).inflate(
                    ResourcesUtil.getLayoutId(context, "dkmsdk_toast_account_loginloading"), null);
            // Assigns the static button field before initListener runs, because the listener is
            // attached to whatever the field holds at that moment.
            btn_dkm_swtich_account=(Button)v.findViewById(ResourcesUtil.getViewID(context, "btn_dkm_swtich_account"));
            initListener(context);
            setContentView(v);
            Window window = this.getWindow();
            window.setGravity(Gravity.TOP);
            WindowManager.LayoutParams lp = window.getAttributes();
    		int hpi = ComUtil.getHpixels(AkSDK.getInstance().getActivity());
    		// The window is pinned to the top and pushed down by a quarter of getHpixels; for
    		// example, 1920 gives an offset of 480.
    		lp.y = hpi/4;
            window.setAttributes(lp);
        }
    }
    
	public interface IShowLoginloadingCallBack {

		/**
		 * actionType is 1 on timeout or 2 on a switch tap; both call sites pass an empty userName.
		 */
		void onFinished(int actionType, String userName);

	}
}
