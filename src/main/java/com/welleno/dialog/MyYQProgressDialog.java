package com.welleno.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.welleno.zhaixiu.master.R;

/**载入动画等待时显示
 */
public class MyYQProgressDialog extends Dialog{

	private Context context = null;
	/**
	 * Only createDialog assigns this field, so it always refers to the latest dialog created,
	 * whichever instance is receiving the callback.
	 */
	private static MyYQProgressDialog myYQProgressDialog = null;
	public MyYQProgressDialog(Context context){
		super(context);
		this.context = context;
	}
	
	public MyYQProgressDialog(Context context, int theme) {
        super(context, theme);
    }
	
	/**
	 * This dialog reuses the mGifProgressDialog style with the circle layout; calling it again
	 * replaces the static instance.
	 */
	public static MyYQProgressDialog createDialog(Context context){
		myYQProgressDialog = new MyYQProgressDialog(context,R.style.mGifProgressDialog);
		myYQProgressDialog.setContentView(R.layout.mycircle_progressdialog);
		myYQProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return myYQProgressDialog;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		
		// Nothing is done before any dialog has come from createDialog.
		if (myYQProgressDialog == null){
			return;
		}
		// The spinner is looked up and started on every focus change, both gaining and losing, on
		// this dialog.
		ProgressWheel pw_spinner = (ProgressWheel)findViewById(R.id.pw_spinner);
		pw_spinner.setProgress(180);
		pw_spinner.incrementProgress();
		pw_spinner.spin();

		
 
	}
	
	/**
	 * [Summary]
	 *       setTitile 标题
	 * @param strTitle
	 * @return
	 *
	 */
	public  MyYQProgressDialog setTitile(String strTitle){
		return myYQProgressDialog;
	}
	
	/**
	 * [Summary]
	 *       setMessage 提示内容
	 * @param strMessage
	 * @return
	 *
	 */
	public  MyYQProgressDialog setMessage(String strMessage){
		return myYQProgressDialog;
	}
}
