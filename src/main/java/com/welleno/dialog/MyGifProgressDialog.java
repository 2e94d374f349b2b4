/*
 * Builds a centred, themed dialog for display while something loads. createDialog is the entry
 * point: it constructs the dialog with the mGifProgressDialog style, sets the myprogressdialog
 * layout and centres the window. It also stores the new dialog in a static field, and that field
 * is what setTitile and setMessage return.
 */
package com.welleno.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.welleno.zhaixiu.master.R;

/**载入动画等待时显示
 */
public class MyGifProgressDialog extends Dialog{

	private Context context = null;
	/**
	 * Holds only the most recent dialog from createDialog, since each call replaces it; it is null
	 * until the first call.
	 */
	private static MyGifProgressDialog myGifProgressDialog = null;
	public MyGifProgressDialog(Context context){
		super(context);
		this.context = context;
	}
	
	public MyGifProgressDialog(Context context, int theme) {
        super(context, theme);
    }
	
	public static MyGifProgressDialog createDialog(Context context){
		myGifProgressDialog = new MyGifProgressDialog(context,R.style.mGifProgressDialog);
		myGifProgressDialog.setContentView(R.layout.myprogressdialog);
		myGifProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return myGifProgressDialog;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		
		if (myGifProgressDialog == null){
			return;
		}
 
	}
	
	/**
	 * [Summary]
	 *       setTitile 标题
	 * @param strTitle
	 * @return
	 *
	 */
	public  MyGifProgressDialog setTitile(String strTitle){
		return myGifProgressDialog;
	}
	
	/**
	 * [Summary]
	 *       setMessage 提示内容
	 * @param strMessage
	 * @return
	 *
	 */
	public  MyGifProgressDialog setMessage(String strMessage){
		return myGifProgressDialog;
	}
}
