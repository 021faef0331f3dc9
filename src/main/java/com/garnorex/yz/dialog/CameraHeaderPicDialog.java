/*
 * Shows a dialog that lets the user take a photo with the camera or pick one from the gallery, on
 * behalf of one of three host activities chosen by the type string. The constructor inflates the
 * layout and hides the title for types "1" and "2". showDialog shows the dialog and only then
 * attaches the click listeners. Each choice dismisses the dialog first, then starts the picker
 * through the host's startActivityForResult, so the result returns to that activity with request
 * code 4 for the camera or 1 for the gallery. The context must be the activity that matches the
 * type, or the cast throws ClassCastException.
 */
package com.garnorex.yz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garnorex.yz.R;
import com.garnorex.yz.manger.BegBorrowProductActivity;
import com.garnorex.yz.manger.PersonInfoActivity;
import com.garnorex.yz.manger.RentOutActivity;
import com.garnorex.yz.tools.CommonUtil;

import java.io.File;
import java.io.IOException;

public class CameraHeaderPicDialog {
	private Dialog dialog;
	private TextView camera_tv, photoalbum_tv, tv_cancel, dialog_pictitle;
	private Context mContext;
	private String type;
	private View view;

	public CameraHeaderPicDialog(Context context, String type) {// type 0我的 1借给别人 2 别人借东西
		super();
		this.mContext = context;
		this.type = type;
		dialog = new Dialog(context, R.style.dialog_submit);
		view = LayoutInflater.from(context).inflate(
				R.layout.act_camera_header_dialog_view, null);
		camera_tv = (TextView) view.findViewById(R.id.camera_tv);
		photoalbum_tv = (TextView) view.findViewById(R.id.photoalbum_tv);
		tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		dialog_pictitle = (TextView) view.findViewById(R.id.dialog_pictitle);
		// type must be non-null here; "0" keeps the title visible, while "1" and "2" hide it.
		if (type.equals("1") || type.equals("2")) {
			dialog_pictitle.setVisibility(View.GONE);

		}
		dialog.setContentView(view);
	}

	public void showDialog() {
		dialog.show();
		initListener();
	}

	public Window getWindow() {
		return dialog.getWindow();
	}

	public Dialog getDialog() {
		return dialog;
	}

	public void dismissDialog() {
		dialog.dismiss();
	}

	private void initListener() {
		camera_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissDialog();
				// The camera output file lives on external storage, so the camera is offered only
				// when that storage is mounted; otherwise only a toast is shown.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Intent getImageByCamera = new Intent(
							"android.media.action.IMAGE_CAPTURE");
					try {
						// Every capture is written to this same fixed file. If creating it throws
						// IOException, the catch below logs it and no camera activity starts.
						getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(createFileIfNeed("hello.png")));
						getImageByCamera.putExtra(
								MediaStore.EXTRA_VIDEO_QUALITY, 1);
						// Any type other than "0", "1" or "2" builds the intent but starts
						// nothing.
						if (type.equals("0")) {
							((PersonInfoActivity) mContext)
									.startActivityForResult(getImageByCamera, 4);
						} else if (type.equals("1")) {
							((RentOutActivity) mContext)
									.startActivityForResult(getImageByCamera, 4);
						} else if (type.equals("2")) {
							((BegBorrowProductActivity) mContext)
									.startActivityForResult(getImageByCamera, 4);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					CommonUtil.toast("请确认已经插入SD卡", mContext);
				}
			}
		});

		photoalbum_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissDialog();
				Intent intents = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				if (type.equals("0")) {
					((PersonInfoActivity) mContext).startActivityForResult(
							intents, 1);
				} else if (type.equals("1")) {
					((RentOutActivity) mContext).startActivityForResult(
							intents, 1);
				} else if (type.equals("2")) {
					((BegBorrowProductActivity) mContext).startActivityForResult(
							intents, 1);
				}
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});
	}

	/**
	 * Returns Pictures/nbinpic/<fileName> on public external storage, creating the directory and
	 * an empty file when they are absent; an existing file is returned untouched.
	 */
	private File createFileIfNeed(String fileName) throws IOException {
		String dirPath = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES).getAbsolutePath()
				+ "/nbinpic";
		File dirFile = new File(dirPath);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}

		File file = new File(dirPath, fileName);
		if (!file.exists()) {
			file.createNewFile();
		}
		return file;
	}
}
