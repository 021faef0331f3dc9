/*
 * Downloads a set of image URLs in the background and saves each as a JPEG file. On the worker
 * thread, each URL is loaded synchronously through ImageLoader and written out with
 * CommonUtil.saveFile, and the file paths are collected. On the UI thread, type picks the
 * receiver: "0" hands the paths to RentOutActivity and "2" to BegBorrowProductActivity. "1"
 * rescales each file into FileUtils.SDPATH and passes the Files to PersonInfoActivity. The context
 * is cast to the receiver for its type, so it must be that activity.
 */
package com.garnorex.yz.manger;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.garnorex.yz.im.FileUtils;
import com.garnorex.yz.tools.CommonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class DownLoadPic extends AsyncTask<Void, Integer, Void> {

    private String type;
    private List<String> picList;
    private String[] mUrls;

    private ProgressDialog mProgressDialogs = null;
    private Context context;

    public DownLoadPic(Context mContext, String[] urls, String types) {
        this.context = mContext;
        mUrls = urls;
        type = types;
        picList = new ArrayList<String>();
        // The dialog is shown by the constructor, so the task has to be created on the UI thread.
        mProgressDialogs = ProgressDialog.show(context, null, "正在加载中，请稍候..");

    }

    @Override
    protected Void doInBackground(Void... params) {
        for (int i = 0; i < mUrls.length; i++) {
            Bitmap bit = ImageLoader.getInstance().loadImageSync(mUrls[i]);
            SimpleDateFormat sdf = new SimpleDateFormat("yyymmddhhmmss");
            String name = sdf.format(new Date());
            try {
                // The loop index is added to the timestamp name, so images saved within the same
                // second still get distinct names.
                File file = CommonUtil.saveFile(bit, name + i + ".jpg");
                picList.add(file.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (type.equals("0")) {
            mProgressDialogs.dismiss();
            ((RentOutActivity) context).setPicList(picList);
        } else if (type.equals("1")) {
            // If the dialog has already closed, no files are produced and PersonInfoActivity is
            // not called.
            if (mProgressDialogs.isShowing()) {
                List<File> fileList = new ArrayList<File>();
                for (int i = 0; i < picList.size(); i++) {
                    File myCaptureFile = new File(FileUtils.SDPATH);
                    if (!myCaptureFile.exists()) {
                        myCaptureFile.mkdirs();
                    }
                    // Fixed names file0.jpg, file1.jpg and so on, so each run overwrites the
                    // previous run's files.
                    String path = FileUtils.SDPATH + "file" + i + ".jpg";
                    File file = CommonUtil.scal(picList.get(i), path);
                    fileList.add(file);
                }
                mProgressDialogs.dismiss();
                ((PersonInfoActivity) context).updatePersonInfo(fileList);
            }
        } else if (type.equals("2")) {
            mProgressDialogs.dismiss();
            ((BegBorrowProductActivity) context).setPicList(picList);
        }

    }

}
