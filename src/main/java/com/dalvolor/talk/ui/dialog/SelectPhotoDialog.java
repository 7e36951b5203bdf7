package com.dalvolor.talk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.dalvolor.talk.R;

/**
 * Asks where the profile photo comes from: camera, gallery or the default picture. The caller
 * starts the camera or gallery itself and gets the image in its onActivityResult.
 */
public class SelectPhotoDialog extends Dialog implements View.OnClickListener{

	private SelectPhotoDialogListener m_listener = null;

	public interface SelectPhotoDialogListener{
		public void onCamera();
		public void onGallery();
		public void onDefault();
	}

	public SelectPhotoDialog(Context context, SelectPhotoDialogListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		m_listener = listener;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_select_photo);

        findViewById(R.id.btn_camera).setOnClickListener(this);
        findViewById(R.id.btn_gallery).setOnClickListener(this);
        findViewById(R.id.btn_default).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		// Each choice closes the dialog first, so the started camera or gallery screen is not
		// covered by it on return.
		dismiss();
		if( m_listener == null )
			return;
		switch (v.getId()) {
		case R.id.btn_camera:
			m_listener.onCamera();
			break;
		case R.id.btn_gallery:
			m_listener.onGallery();
			break;
		case R.id.btn_default:
			m_listener.onDefault();
			break;
		default:
			break;
		}
	}
}
