/*
 * Shows one JPEG from the path in the launching intent, fitted to the screen, and lets buttons,
 * D-pad keys and volume keys zoom, rotate and pan it. Every zoom or rotation redraws from the one
 * decoded bitmap: rotate_angle and the shared scale factors build a matrix, and a fresh ImageView
 * replaces the previous one in layoutImage. Panning injects a synthetic drag from the screen
 * center on a single-thread executor, and isToMove blocks a new pan until the running one ends.
 * EventBus messages about added or deleted media show a toast or close the screen, and the result
 * code is 202 unless the delete button sets 2022.
 */
package com.zr.webview.activity;

import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zr.webview.CrashApplication;
import com.zr.webview.R;
import com.zr.webview.model.eventbus.DataActivityEvent;
import com.zr.webview.util.JHStringUtils;
import com.zr.webview.util.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The gesture callbacks only log, except onFling, which toasts on a long, fast horizontal swipe;
 * each one that returns a value returns false, so the event is not consumed.
 */
public class DisplayImageActivity extends BaseActivity implements
		GestureDetector.OnGestureListener {
	private static final String TAG = "DisplayImage";
	private ImageView mImageView;
	private ImageView iv_center;
	private GestureDetector mGestureDetector;
	/**
	 * Decoded once in onCreate; every zoom and rotation is rendered from this bitmap, so repeated
	 * steps never resample an earlier result.
	 */
	private Bitmap bmp = null;
	private TextView tv_big, tv_small, tv_up, tv_down, tv_left, tv_right,
			tv_rotate,tv_delete;
	private LinearLayout ll_mouse_button, ll_left_info,layoutImage;
	private FrameLayout layout1;
	/**
	 * Id of the newest generated ImageView; 0 means the layout's own myImageView is still shown,
	 * so the next redraw removes that view instead of looking one up by id.
	 */
	private int id = 0;
	/**
	 * Grows by 90 on each rotation and is never wrapped, so after five rotations it is 450, which
	 * Matrix.setRotate treats like 90.
	 */
	private int rotate_angle = 0;
	private int displayWidth;
	private int displayHeight;
	/**
	 * Scale applied to bmp, relative to its decoded size; both factors are always set or
	 * multiplied together, so they stay equal.
	 */
	private float scaleWidth = 1;
	private float scaleHeight = 1;
	/**
	 * Size of bmp after scaling but before rotation, read by moveSpeed and by the zoom limits.
	 */
	private double currentImgWidth;
	private double currentImgHeight;
	/**
	 * Zoom gates: big() reopens the shrink gate and small() reopens the grow gate, so hitting one
	 * limit re-enables the opposite direction.
	 */
	private boolean isAllowBig = true;
	private boolean isAllowSmall = true;
	private View rl_center;
	/**
	 * Media id from the intent, compared with the id in del_media events.
	 */
	private String imageId;
	/**
	 * The pan buttons and image taps also restart the panel hide timer, while shrink and rotate do
	 * not; delete closes with result 2022, overriding the 202 set in onCreate.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_big:
				big();
				showMouseButton();
				break;
			case R.id.tv_small:
				small(0);
				break;
			case R.id.tv_up:
				keyUp();
				showMouseButton();
				break;
			case R.id.tv_down:
				keyDown();
				showMouseButton();
				break;
			case R.id.tv_left:
				keyLeft();
				showMouseButton();
				break;
			case R.id.tv_right:
				keyRight();
				showMouseButton();
				break;
			case R.id.tv_rotate:
				rotateImage();
				break;
			case R.id.tv_delete:
				setResult(2022);
				finish();
				break;
			case R.id.layout1:
			case R.id.layoutImage:
				showMouseButton();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Hides the button panel; posted 8 s after start and re-posted by showMouseButton.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			ll_mouse_button.setVisibility(View.INVISIBLE);
		}
	};
	/**
	 * False while a synthetic drag runs; the key methods refuse to start another drag until it is
	 * true again.
	 */
	private boolean isToMove = true;
	/**
	 * Runs the synthetic drags one at a time off the main thread, where
	 * Instrumentation.sendPointerSync refuses to run.
	 */
	private ExecutorService singleThreadExecutor;
	// 滑动的起始坐标
	private int x;
	private int y;
	private long lastTime = 0;

	// 滑动时候的速度
	private int xSpeedLevel = 1;// 1、低速，2、中速，3、高速
	private int ySpeedLevel = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display);
		CrashApplication.getInstance().addActivity(this);
		// Default result, returned whenever the screen closes any way other than through the
		// delete button.
		setResult(202);
		EventBus.getDefault().register(this);
		// Created before the path checks, so onDestroy can shut it down even when the screen
		// finishes at once.
		singleThreadExecutor = Executors.newSingleThreadExecutor();
		// Drags start at the center of the app area; the same app size also bounds the decode.
		int x1 = Utils.app_width / 2;
		int y1 = Utils.app_height / 2;
		x = x1;
		y = y1;
		displayWidth = Utils.app_width;
		displayHeight = Utils.app_height;
		String imgPath = getIntent().getStringExtra("imgPath");
		imageId = getIntent().getStringExtra("imageId");
		Log.i(TAG, "onCreate, imgPath = " + imgPath);
		// The screen closes without showing anything if the path is empty, the file is missing, or
		// the path lacks .jpg in any letter case, so a .jpeg or .png path is rejected.
		if (JHStringUtils.isEmpty(imgPath)) {
			finish();
		} else if (!new File(imgPath).exists()) {
			finish();
		} else if (!imgPath.toLowerCase().contains(".jpg")) {
			finish();
		} else {
			// Decoding is capped near the screen size; a null result, as when BitmapFactory cannot
			// decode the file, also closes the screen.
			bmp = getDecodeBitmapFromFile(imgPath, displayWidth, displayHeight);
			if (bmp == null) {
				finish();
				return;
			}
			currentImgWidth = bmp.getWidth();
			currentImgHeight = bmp.getHeight();
			// Seeds the pan speed levels from the decoded size before the first fit.
			moveSpeed();
			Log.i(TAG, "onCreate, ImgWidth = " + currentImgWidth
					+ " | ImgHeight=" + currentImgHeight);
			mImageView = (ImageView) this.findViewById(R.id.myImageView);
			iv_center = (ImageView) this.findViewById(R.id.iv_center);
			mImageView.setImageBitmap(bmp);
			mImageView.setLongClickable(true);
			layout1 = (FrameLayout)this.findViewById(R.id.layout1);
			layoutImage = (LinearLayout)this.findViewById(R.id.layoutImage);
			ll_mouse_button = (LinearLayout) this
					.findViewById(R.id.ll_mouse_button);
			ll_left_info = (LinearLayout) this.findViewById(R.id.ll_left_info);
			rl_center = this.findViewById(R.id.rl_center);

			tv_big = (TextView) this.findViewById(R.id.tv_big);
			tv_small = (TextView) this.findViewById(R.id.tv_small);
			tv_up = (TextView) this.findViewById(R.id.tv_up);
			tv_down = (TextView) this.findViewById(R.id.tv_down);
			tv_left = (TextView) this.findViewById(R.id.tv_left);
			tv_right = (TextView) this.findViewById(R.id.tv_right);
			tv_rotate = (TextView) this.findViewById(R.id.tv_rotate);
			tv_delete = (TextView)this.findViewById(R.id.tv_delete);

			tv_big.setOnClickListener(listener);
			tv_small.setOnClickListener(listener);
			tv_up.setOnClickListener(listener);
			tv_down.setOnClickListener(listener);
			tv_left.setOnClickListener(listener);
			tv_right.setOnClickListener(listener);
			tv_rotate.setOnClickListener(listener);
			tv_delete.setOnClickListener(listener);
			layout1.setOnClickListener(listener);
			layoutImage.setOnClickListener(listener);

			// The button panel hides after 8 s and the info panel after 14 s; only the button
			// panel timer is restarted by later input.
			layout1.postDelayed(runnable, 8000);
			layout1.postDelayed(new Runnable() {

				@Override
				public void run() {
					ll_left_info.setVisibility(View.INVISIBLE);
				}
			}, 14000);
			// Fits the image to the screen and puts the first generated ImageView in place of
			// myImageView.
			small(1);
		}

	}

	@Override
	public void onDestroy() {
		// shutdown lets a queued or running drag finish while refusing new ones.
		EventBus.getDefault().unregister(this);
		singleThreadExecutor.shutdown();
		super.onDestroy();
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(DataActivityEvent event) {
		try {
			String text = event.getText();
			JSONObject jsonObject = new JSONObject(text);
			String type = jsonObject.getString("type");
			if (type.equals("add_media")) {
				String mediaType = jsonObject.getString("media_type");
				if (mediaType.equals("url")) {
					finish();
				} else if (mediaType.equals("image")) {
					showTextToast("收到新的图片");
				} else if (mediaType.equals("video")) {
					showTextToast("收到新的视频");
				} else if (mediaType.equals("voice")) {
					showTextToast("收到新的背景音乐");
				} else if (mediaType.equals("text")) {
					showTextToast("收到新的文字");
				} else if (mediaType.equals("haibao")) {
					showTextToast("收到新的海报");
				} else if (mediaType.equals("office")) {
					showTextToast("收到新的文档");
				} else if (mediaType.equals("texiao")) {
					showTextToast("收到新的氛围");
				}
			} else if (type.equals("del_media")) {
				String mediaType = jsonObject.getString("media_type");
				if(mediaType.equals("image")) {
					String mediaId = jsonObject.getString("media_id");
					// Closes only when the deleted image id is the shown one, from the intent.
					if (imageId != null && mediaId != null && imageId.equals(mediaId)) {
						finish();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks a subsample factor from the smaller of the two rounded side ratios. For a 4000x3000
	 * file and a 1920x1080 request, the ratios round to 2 and 3, so 2 is returned; a file within
	 * the request on both sides gets 1.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	public Bitmap getDecodeBitmapFromFile(String fileName, int reqWidth,
			int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight and returns no pixels; the flag must be
		// cleared before the second pass, or that pass would return no bitmap either.
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(fileName, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(fileName, options);
		return bitmap;
	}

	/**
	 * Adds 90 degrees and redraws from bmp with the current scale, so the zoom level survives
	 * rotation.
	 */
	private void rotateImage() {
		// 进行旋转，先创建一个Matrix（矩阵），调用他的setRotate（）方法，实现旋转功能。
		Matrix matrix = new Matrix();
		rotate_angle = rotate_angle + 90;
		matrix.setRotate(rotate_angle);
		matrix.postScale(scaleWidth, scaleHeight);
		int width = bmp.getWidth();
		int height = bmp.getHeight();

		// 调用createBitmap方法创建一个变换后的新的图片对象
		Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height,
				matrix, true);
		// The first redraw removes the layout's myImageView, and later ones remove the view with
		// the last generated id; the new view then takes the next id. small and big swap views the
		// same way.
		if (id == 0) {
			layoutImage.removeView(mImageView);
		} else {
			layoutImage.removeView(findViewById(id));
		}
		id++;
		ImageView imageView = new ImageView(this);
		imageView.setId(id);
		imageView.setImageBitmap(resizedBitmap);
		layoutImage.addView(imageView);
		// 17 is Gravity.CENTER, which keeps the new view centered in layoutImage.
		layoutImage.setGravity(17);

		setContentView(layout1);
	}

	/**
	 * Removing the pending callback first keeps an earlier timer from hiding the panel too soon.
	 */
	private void showMouseButton() {
		ll_mouse_button.setVisibility(View.VISIBLE);
		layout1.removeCallbacks(runnable);
		layout1.postDelayed(runnable, 8000);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		Log.i(TAG, "onDown...");
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Log.i(TAG, "onFling...");
		final int FLING_MIN_DISTANCE = 100;// 移动最小距离
		final int FLING_MIN_VELOCITY = 200;// 移动最小速度
		// Toasts only for a horizontal swipe longer than 100 px and faster than 200 px/s; a move
		// from x 500 to 350 at -800 px/s counts as Fling Left.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			Toast.makeText(this, "Fling Left", Toast.LENGTH_SHORT).show();
		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			Toast.makeText(this, "Fling Right", Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		Log.i(TAG, "onLongPress...");
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		Log.i(TAG, "onScroll...");
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		Log.i(TAG, "onShowPress...");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Log.i(TAG, "onSingleTapUp...");
		return false;
	}

	/**
	 * Runs on the executor: one down at (x, y), 26 moves and one up, dragging downward. The up
	 * point uses the last offset, so at level 2 the last move and the up both land at y + 250.
	 */
	Runnable showTopFileRunnable = new Runnable() {

		@Override
		public void run() {
			isToMove = false;
			Instrumentation inst = new Instrumentation();
			int allY = 0;
			long dowTime = SystemClock.uptimeMillis();
			inst.sendPointerSync(MotionEvent.obtain(dowTime, dowTime,
					MotionEvent.ACTION_DOWN, x, y, 0));
			for (int i = 0; i < 26; i++) {
				// The step size comes from xSpeedLevel, the level moveSpeed derives from the image
				// width.
				if (xSpeedLevel == 1) {
					// At level 1 the offset is truncated for the up point: the last move reaches y
					// + 62.5 and the up lands at y + 62.
					allY = (int) (i * 2.5f);
					inst.sendPointerSync(MotionEvent.obtain(dowTime,
							SystemClock.uptimeMillis(),
							MotionEvent.ACTION_MOVE, x, y + i * 2.5f, 0));
				} else if (xSpeedLevel == 2) {
					allY = i * 10;
					inst.sendPointerSync(MotionEvent.obtain(dowTime,
							SystemClock.uptimeMillis(),
							MotionEvent.ACTION_MOVE, x, y + i * 10, 0));
				} else if (xSpeedLevel == 3) {
					allY = i * 20;
					inst.sendPointerSync(MotionEvent.obtain(dowTime,
							SystemClock.uptimeMillis(),
							MotionEvent.ACTION_MOVE, x, y + i * 20, 0));
				}
			}
			inst.sendPointerSync(MotionEvent.obtain(SystemClock.uptimeMillis(),
					SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y
							+ allY, 0));
			isToMove = true;
			// Views may only change on the UI thread, so hiding the direction marker is posted
			// back to it.
			layout1.post(new Runnable() {

				@Override
				public void run() {
					rl_center.setVisibility(View.GONE);
				}
			});
		}
	};

	/**
	 * Mirror of the downward drag, moving toward smaller y with the same xSpeedLevel steps; the
	 * down key starts it.
	 */
	Runnable showBottomFileRunnable = new Runnable() {

		@Override
		public void run() {
			isToMove = false;
			Instrumentation inst = new Instrumentation();
			int allY = 0;
			long dowTime = SystemClock.uptimeMillis();
			inst.sendPointerSync(MotionEvent.obtain(dowTime, dowTime,
					MotionEvent.ACTION_DOWN, x, y, 0));
			for (int i = 0; i < 26; i++) {
				if (xSpeedLevel == 1) {
					allY = (int) (i * 2.5f);
					inst.sendPointerSync(MotionEvent.obtain(dowTime,
							SystemClock.uptimeMillis(),
							MotionEvent.ACTION_MOVE, x, y - i * 2.5f, 0));
				} else if (xSpeedLevel == 2) {
					allY = i * 10;
					inst.sendPointerSync(MotionEvent.obtain(dowTime,
							SystemClock.uptimeMillis(),
							MotionEvent.ACTION_MOVE, x, y - i * 10, 0));
				} else if (xSpeedLevel == 3) {
					allY = i * 20;
					inst.sendPointerSync(MotionEvent.obtain(dowTime,
							SystemClock.uptimeMillis(),
							MotionEvent.ACTION_MOVE, x, y - i * 20, 0));
				}

			}
			inst.sendPointerSync(MotionEvent.obtain(SystemClock.uptimeMillis(),
					SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y
							- allY, 0));
			isToMove = true;
			layout1.post(new Runnable() {

				@Override
				public void run() {
					rl_center.setVisibility(View.GONE);
				}
			});
		}
	};

	/**
	 * Drags toward smaller x for the right key; the step comes from ySpeedLevel, derived from the
	 * height, and allY holds an x offset here. At level 3 the finger ends 500 px left of x.
	 */
	Runnable showRightFileRunnable = new Runnable() {

		@Override
		public void run() {
			isToMove = false;
			Instrumentation inst = new Instrumentation();
			int allY = 0;
			long dowTime = SystemClock.uptimeMillis();
			inst.sendPointerSync(MotionEvent.obtain(dowTime, dowTime,
					MotionEvent.ACTION_DOWN, x, y, 0));
			for (int i = 0; i < 26; i++) {
				if (ySpeedLevel == 1) {
					allY = (int) (i * 2.5f);
					inst.sendPointerSync(MotionEvent.obtain(dowTime,
							SystemClock.uptimeMillis(),
							MotionEvent.ACTION_MOVE, x - i * 2.5f, y, 0));
				} else if (ySpeedLevel == 2) {
					allY = i * 10;
					inst.sendPointerSync(MotionEvent.obtain(dowTime,
							SystemClock.uptimeMillis(),
							MotionEvent.ACTION_MOVE, x - i * 10, y, 0));
				} else if (ySpeedLevel == 3) {
					allY = i * 20;
					inst.sendPointerSync(MotionEvent.obtain(dowTime,
							SystemClock.uptimeMillis(),
							MotionEvent.ACTION_MOVE, x - i * 20, y, 0));
				}
			}
			inst.sendPointerSync(MotionEvent.obtain(SystemClock.uptimeMillis(),
					SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x - allY,
					y, 0));
			isToMove = true;
			layout1.post(new Runnable() {

				@Override
				public void run() {
					rl_center.setVisibility(View.GONE);
				}
			});
		}
	};
	/**
	 * Drags toward larger x for the left key, with the same ySpeedLevel steps as the right drag.
	 */
	Runnable showLeftFileRunnable = new Runnable() {

		@Override
		public void run() {
			isToMove = false;
			Instrumentation inst = new Instrumentation();
			int allY = 0;
			long dowTime = SystemClock.uptimeMillis();
			inst.sendPointerSync(MotionEvent.obtain(dowTime, dowTime,
					MotionEvent.ACTION_DOWN, x, y, 0));
			for (int i = 0; i < 26; i++) {
				if (ySpeedLevel == 1) {
					allY = (int) (i * 2.5f);
					inst.sendPointerSync(MotionEvent.obtain(dowTime,
							SystemClock.uptimeMillis(),
							MotionEvent.ACTION_MOVE, x + i * 2.5f, y, 0));
				} else if (ySpeedLevel == 2) {
					allY = i * 10;
					inst.sendPointerSync(MotionEvent.obtain(dowTime,
							SystemClock.uptimeMillis(),
							MotionEvent.ACTION_MOVE, x + i * 10, y, 0));
				} else if (ySpeedLevel == 3) {
					allY = i * 20;
					inst.sendPointerSync(MotionEvent.obtain(dowTime,
							SystemClock.uptimeMillis(),
							MotionEvent.ACTION_MOVE, x + i * 20, y, 0));
				}

			}
			inst.sendPointerSync(MotionEvent.obtain(SystemClock.uptimeMillis(),
					SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x
							+ allY, y, 0));
			isToMove = true;
			layout1.post(new Runnable() {

				@Override
				public void run() {
					rl_center.setVisibility(View.GONE);
				}
			});
		}
	};

	/**
	 * Each key method refuses with a toast while a drag runs; otherwise it shows the direction
	 * arrow in rl_center, which the drag hides when done, and queues the drag. All return true, so
	 * the key counts as handled.
	 */
	private boolean keyUp() {
		if (!isToMove) {
			showTextToast("等待滑动结束");
		} else {
			iv_center.setImageResource(R.drawable.sign_up_icon);
			rl_center.setVisibility(View.VISIBLE);
			singleThreadExecutor.submit(showTopFileRunnable);
		}
		return true;
	}

	private boolean keyDown() {
		if (!isToMove) {
			showTextToast("等待滑动结束");
		} else {
			iv_center.setImageResource(R.drawable.sign_down_icon);
			rl_center.setVisibility(View.VISIBLE);
			singleThreadExecutor.submit(showBottomFileRunnable);
		}
		return true;
	}

	private boolean keyLeft() {
		if (!isToMove) {
			showTextToast("等待滑动结束");
		} else {
			iv_center.setImageResource(R.drawable.sign_left_icon);
			rl_center.setVisibility(View.VISIBLE);
			singleThreadExecutor.submit(showLeftFileRunnable);
		}
		return true;
	}

	private boolean keyRight() {
		if (!isToMove) {
			showTextToast("等待滑动结束");
		} else {
			iv_center.setImageResource(R.drawable.sign_right_icon);
			rl_center.setVisibility(View.VISIBLE);
			singleThreadExecutor.submit(showRightFileRunnable);
		}
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_UP:
				if (event.getRepeatCount() == 0) {
					return keyUp();
				}
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (event.getRepeatCount() == 0) {
					return keyDown();
				}
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (event.getRepeatCount() == 0) {
					return keyLeft();
				}
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:

				if (event.getRepeatCount() == 0) {
					return keyRight();
				}
				break;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				small(0);
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				big();

			}
		}

		return true;
	}

	/**
	 * i == 1 fits the image to the screen, and any other value shrinks it by 0.8. The fit scales
	 * by the longer side: a 2000x1500 bitmap on a 1920x1080 app area gets 0.96 from the width,
	 * giving 1920x1440.
	 */
	private void small(int i) {
		if (!isAllowSmall) {
			showTextToast("不能再缩小了");
		} else {

			isAllowBig = true;
			int bmpWidth = bmp.getWidth();
			int bmpHeight = bmp.getHeight();
			Log.i(TAG, "bmpWidth = " + bmpWidth + ", bmpHeight = " + bmpHeight);
			// 得到缩放比例
			double rate = 0.8;

			if (i == 1) {
				if (currentImgWidth > currentImgHeight) {
					scaleWidth = (float) (Utils.app_width / currentImgWidth);
					scaleHeight = scaleWidth;
				} else {
					scaleHeight = (float) (Utils.app_height / currentImgHeight);
					scaleWidth = scaleHeight;
				}
			} else {
				scaleWidth = (float) (scaleWidth * rate);
				scaleHeight = (float) (scaleHeight * rate);
			}

			// Rotation first, then scale, always applied to bmp, so the result depends only on
			// rotate_angle and the scale, not on earlier redraws.
			Matrix matrix = new Matrix();
			matrix.setRotate(rotate_angle);
			matrix.postScale(scaleWidth, scaleHeight);

			// 创建缩放后的图片
			Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth,
					bmpHeight, matrix, true);
			if (id == 0) {
				layoutImage.removeView(mImageView);
			} else {
				layoutImage.removeView(findViewById(id));
			}
			id++;
			ImageView imageView = new ImageView(this);
			imageView.setId(id);
			imageView.setImageBitmap(resizeBmp);
			layoutImage.addView(imageView);
			layoutImage.setGravity(17);
			Log.i(TAG, "imageView.getWidth() = " + imageView.getWidth()
					+ ", imageView.getHeight() = " + imageView.getHeight());

			setContentView(layout1);
			// Sizes are tracked without rotation, so after 90 degrees they still describe the
			// unrotated image.
			currentImgWidth = (double) (scaleWidth * bmpWidth);
			currentImgHeight = (double) (scaleHeight * bmpHeight);
			moveSpeed();

			// The floor is checked after shrinking, so the image passes it once. A bitmap over
			// half the display on either side stops below one sixth of its own size, and a smaller
			// one stops below one eighth of the display. A 1920x1080 bitmap on that display,
			// fitted at scale 1, takes nine shrinks: 0.8^8 gives 322 px, above 320, and 0.8^9
			// gives 258, which closes the gate.
			if (bmpWidth > displayWidth / 2 || bmpHeight > displayHeight / 2) {
				if (currentImgWidth < bmpWidth / 6
						|| currentImgHeight < bmpHeight / 6) {
					isAllowSmall = false;
				}
			} else {
				if (currentImgWidth < displayWidth / 8
						|| currentImgHeight < displayHeight / 8) {
					isAllowSmall = false;
				}
			}
		}
	}
	
	/**
	 * Grows by 1.2 unless the next step would pass 4000 px on either side of the unrotated size;
	 * in that case it toasts and closes the gate without redrawing.
	 */
	private void big() {
		if (!isAllowBig) {
			showTextToast("不能再放大了");
		} else {
			isAllowSmall = true;

			int bmpWidth = bmp.getWidth();
			int bmpHeight = bmp.getHeight();

			// A 1920 px wide bitmap at scale 1 grows to 2304, 2765, 3318 and 3981 px; the fifth
			// step would reach about 4777.6, so it is refused.
			if (scaleWidth * 1.2 * (double) (bmpWidth) > 4000
					|| scaleHeight * 1.2 * (double) (bmpHeight) > 4000) {
				isAllowBig = false;
				showTextToast("不能再放大了");
			} else {
				Log.i(TAG, "bmpWidth = " + bmpWidth + ", bmpHeight = "
						+ bmpHeight);
				// 得到缩放比例
				double rate = 1.2;
				scaleWidth = (float) (scaleWidth * rate);
				scaleHeight = (float) (scaleHeight * rate);

				Matrix matrix = new Matrix();
				matrix.setRotate(rotate_angle);
				matrix.postScale(scaleWidth, scaleHeight);

				// 创建缩放后的图片
				Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth,
						bmpHeight, matrix, true);
				if (id == 0) {
					layoutImage.removeView(mImageView);
				} else {
					layoutImage.removeView(findViewById(id));
				}
				id++;
				ImageView imageView = new ImageView(this);
				imageView.setId(id);
				imageView.setImageBitmap(resizeBmp);
				layoutImage.addView(imageView);
				layoutImage.setGravity(17);

				setContentView(layout1);

				currentImgWidth = (double) (scaleWidth * bmpWidth);
				currentImgHeight = (double) (scaleHeight * bmpHeight);
				moveSpeed();

				if (currentImgWidth > 4000 || currentImgHeight > 4000) {
					isAllowBig = false;
				}
			}
		}
	}

	/**
	 * Buckets the scaled width into xSpeedLevel (above 1100 and below 2000 is 1, 2000 to 2999 is
	 * 2, 3000 and up is 3) and the height into ySpeedLevel (900 to 1999, 2000 to 2999, 3000 and
	 * up). Sizes below the lowest band leave the level unchanged. A 2400x1350 image gets x level 2
	 * and y level 1; xSpeedLevel sizes the vertical drags and ySpeedLevel the horizontal ones.
	 */
	private void moveSpeed() {
		boolean aa = (currentImgWidth > 1100 && currentImgWidth < 2000);
		boolean bb = (currentImgWidth >= 2000 && currentImgWidth < 3000);
		boolean cc = (currentImgWidth >= 3000);
		boolean aaa = (currentImgHeight >= 900 && currentImgHeight < 2000);
		boolean bbb = (currentImgHeight >= 2000 && currentImgHeight < 3000);
		boolean ccc = (currentImgHeight >= 3000);

		if (aa) {
			xSpeedLevel = 1;
		} else if (bb) {
			xSpeedLevel = 2;
		} else if (cc) {
			xSpeedLevel = 3;
		}

		if (aaa) {
			ySpeedLevel = 1;
		} else if (bbb) {
			ySpeedLevel = 2;
		} else if (ccc) {
			ySpeedLevel = 3;
		}
	}
}
