/*
 * Static helpers for screens: text and phone checks, toasts, unit conversion, image loading,
 * picture shrinking, file saving and deleting, and reading the city list. Three pieces of static
 * state are shared by every caller. There is a single progress dialog, so showing one dismisses
 * any earlier one. There are also two lists of activities, filled by the add methods and finished
 * and emptied together by the matching remove methods.
 */
package com.garnorex.yz.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.garnorex.yz.R;
import com.garnorex.yz.im.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 公共方法
 */
public class CommonUtil {

	/**
	 * Holds at most one dialog, together with the context it was shown in, until cancelProgress
	 * clears it.
	 */
	private static ProgressDialog progressDialog;
	// 提交流程中打开的界面, 完成后一起关闭
	private static List<Activity> activityList = new ArrayList<Activity>();
	// 登录、设置等需要回到首页时关闭的界面
	private static List<Activity> activityMainList = new ArrayList<Activity>();

	public static void toast(String msg, Context context) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static boolean isEmpty(String str) {
		// Whitespace-only text and the literal "null" count as empty. For example, "  " and "null"
		// are empty, but " null" is not, because it only equals "null" after trimming.
		return str == null || str.trim().length() == 0 || "null".equals(str);
	}

	public static boolean isEmpty(Object obj) {
		// Goes through toString, so any object that prints as "null" or as blanks also counts as
		// empty.
		return obj == null || isEmpty(obj.toString());
	}

	public static boolean isMobile(String phone) {
		// Accepts exactly 11 digits with a leading 1 and a second digit from 3 to 9. For example,
		// "13812345678" passes and "12812345678" fails.
		return phone != null && phone.matches("^1[3-9]\\d{9}$");
	}

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds positive results to the nearest pixel. For example,
		// 3dp at density 1.5 gives 4.5 + 0.5 = 5, where a plain cast would give 4.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** The app's image loader, set up on first use. */
	static ImageLoader imageLoader(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			// Initialised only on first use, with the application context.
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		return loader;
	}

	public static void displayImage(String url, ImageView imageView) {
		imageLoader(imageView.getContext()).displayImage(url, imageView);
	}

	public static void showProgress(Context context) {
		// Any dialog already showing is dismissed first, so the static field never loses track of
		// a visible dialog.
		cancelProgress();
		progressDialog = ProgressDialog.show(context, null, "正在加载中，请稍候..");
	}

	public static void cancelProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Cleared even when nothing was showing, so repeated calls do nothing.
		progressDialog = null;
	}

	public static void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public static void removeActivity() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Emptied after finishing, so the list does not keep the finished activities.
		activityList.clear();
	}

	// 只关闭列表中这几类界面 (如地区选择的各级), 其余的留着
	public static void removeActivity(Class<?>... screens) {
		List<Class<?>> kinds = Arrays.asList(screens);
		// The iterator's remove lets matches be dropped during the loop without a
		// ConcurrentModificationException. Matching is by exact class, so subclasses of a listed
		// class stay open.
		for (Iterator<Activity> it = activityList.iterator(); it.hasNext();) {
			Activity activity = it.next();
			if (kinds.contains(activity.getClass())) {
				activity.finish();
				it.remove();
			}
		}
	}

	public static void addActivityMain(Activity activity) {
		activityMainList.add(activity);
	}

	public static void removeActivityMain() {
		for (Activity activity : activityMainList) {
			activity.finish();
		}
		activityMainList.clear();
	}

	// 输入框有内容时才显示清除按钮
	public static void clearEditTextContent(final EditText editText, final View clearView) {
		// Sets the state for text already in the box, since the watcher only reacts to later
		// changes.
		clearView.setVisibility(editText.length() > 0 ? View.VISIBLE : View.GONE);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				clearView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			}
		});
	}

	public static String formatNumHaveTwoPosition(String num) {
		// Rounds half up to two places. For example, "2.345" gives "2.35" and "3" gives "3.00".
		// Text that is not a number throws.
		return new BigDecimal(num).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	// 压缩图片: 长边不超过 1024 像素, 以 JPEG 写入 newPath
	public static File scal(String path, String newPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the picture's size without loading its pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int size = 1;
		// Doubles the sample size until the long side fits. For example, a 4000x3000 picture gives
		// 4000, then 2000, then 1000, so size is 4 and the output is about 1000x750.
		while (Math.max(options.outWidth, options.outHeight) / size > 1024) {
			size *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = size;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		File file = new File(newPath);
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (Exception e) {
			// Failures are only logged, and the File is still returned even if it was not fully
			// written.
			e.printStackTrace();
		}
		return file;
	}

	public static File saveFile(Bitmap bitmap, String fileName) throws IOException {
		File dir = new File(FileUtils.SDPATH);
		if (!dir.exists()) {
			// Creates the missing folder before writing. A file with the same name is overwritten.
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	public static void RecursionDeleteFile(File file) {
		// listFiles gives null for a plain file, which ends the recursion. Children are deleted
		// before their folder, because a folder must be empty to delete.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				RecursionDeleteFile(child);
			}
		}
		file.delete();
	}

	// 城市列表: res/raw/city 每行 "首字母,城市名"
	public static List<CityBean> getCityListFromRaw(Context context) {
		List<CityBean> list = new ArrayList<CityBean>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context
					.getResources().openRawResource(R.raw.city), "UTF-8"));
			for (String line; (line = reader.readLine()) != null;) {
				String[] parts = line.split(",");
				// Lines without exactly two comma-separated parts are skipped. For example,
				// "B,Beijing" gives a city "Beijing" with letter "B".
				if (parts.length == 2) {
					list.add(new CityBean(parts[1], parts[0]));
				}
			}
			reader.close();
		} catch (IOException e) {
			// A read error is only logged, and the cities read so far are still returned.
			e.printStackTrace();
		}
		return list;
	}
}
