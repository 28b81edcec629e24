/*
 * Draws a home screen of five captioned icon buttons and a logo on top of a TextView, and reports
 * which button was tapped to a single listener as an index. On the first draw, onDraw scales every
 * bitmap and places it at fixed fractions of a 1082 by 1920 design. onTouchEvent then hit-tests
 * those bitmaps and keeps one pressed flag per button. ACTION_DOWN sets a flag, ACTION_MOVE clears
 * it once the finger leaves, and ACTION_UP fires the listener and clears every flag. A pressed
 * icon is drawn faded, and cancel frees the bitmaps so that the next draw lays everything out
 * again.
 */
package com.allaria.doss2014.emoi.myutils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.allaria.doss2014.emoi.R;

public class myMainView extends TextView {
	/**
	 * These start at -1 and are set in onDraw's layout; height then holds a value derived from the
	 * width, not the view's real height.
	 */
	private float width = -1;
	private float height = -1;

	/**
	 * Set when onDraw lays out the bitmaps; cancel clears it so the next draw rebuilds them.
	 */
	private boolean init_f = false;

	private Bitmap bt_button = null;
	private int bt_x;
	private int bt_y;

	/**
	 * The title defaults are overwritten from string resources in the constructor.
	 */
	private String bt_title = "蓝牙";

	private Bitmap tf_button = null;
	private int tf_x;
	private int tf_y;

	private String tf_title = "读卡";

	private Bitmap music_button = null;
	private int music_x;
	private int music_y;

	private String music_title = "音乐";

	private Bitmap timer_button = null;
	private int timer_x;
	private int timer_y;

	private String timer_title = "定时";

	private Bitmap light_button = null;
	private int light_x;
	private int light_y;

	private String light_title = "灯光";

	private Bitmap logo_img = null;
	private int logo_x;
	private int logo_y;

	/**
	 * The reference size that every icon size and position below is a fraction of; the layout
	 * height is width times 1920/1082.
	 */
	private static final float define_width = 1082.0f;
	private static final float define_height = 1920.0f;

	private OnXuanfengClickListener mOnClickListener = null;

	boolean flag = false;

	/**
	 * Used only when drawing a pressed icon, with its alpha reduced in onDraw.
	 */
	private Paint paint = new Paint();
	private TextPaint textPaint;

	/**
	 * ACTION_DOWN sets at most one of these; ACTION_UP and ACTION_CANCEL clear them all.
	 */
	private boolean music_press_f = false;
	private boolean tf_press_f = false;
	private boolean bt_press_f = false;
	private boolean timer_press_f = false;

	private boolean light_press_f = false;

	public void setOnXuanfengClickListener(
			OnXuanfengClickListener onClickListener) {
		// Only one listener is held, so setting a new one replaces the earlier one.
		mOnClickListener = onClickListener;
	}

	public void removeOnXuanfengClickListener(
			OnXuanfengClickListener listener) {
		mOnClickListener = null;
	}

	/**
	 * 图片按比例缩放
	 * 
	 * @param bitmap
	 * @param width
	 * @param height
	 * @return
	 */
	public Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Each axis gets its own factor, so the result is stretched to exactly width by height and
		// the aspect ratio is not kept; 100x50 scaled to 200x200 uses factors 2 and 4.
		float scaleWidht = ((float) width / w);
		float scaleHeight = ((float) height / h);
		matrix.postScale(scaleWidht, scaleHeight);
		// The source bitmap is recycled after the copy, unless it is already that size and comes
		// back itself, so callers must not use the bitmap they passed in once this returns.
		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);

		if (newbmp != bitmap && !bitmap.isRecycled()) {
			bitmap.recycle();
		}

		return newbmp;
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public myMainView(Context context, AttributeSet attrs) {
		super(context, attrs);

		Resources res = this.getResources();
		textPaint = new TextPaint();
		// The text size and titles must be ready before onDraw, which measures and draws them.
		textPaint.setTextSize(res.getDimensionPixelSize(R.dimen.main_activity_title_size));
		
		bt_title = res.getString(R.string.main_title_bluetooth);
		tf_title = res.getString(R.string.main_title_reader);
		light_title = res.getString(R.string.main_title_light);
		timer_title = res.getString(R.string.main_title_timer);
		music_title = res.getString(R.string.main_title_music);
	}

	/**
	 * The hit area is the bitmap inset by 15% of its size on each side; for a 201-pixel icon the
	 * inset is round(30.15) = 30, so x must lie between music_x+30 and music_x+171.
	 */
	private boolean checkMusicButton(float X, float Y) {
		int x = Math.round(X);
		int y = Math.round(Y);

		int w = Math.round(music_button.getWidth() * 0.15f);
		int h = Math.round(music_button.getHeight() * 0.15f);

		return (x >= (music_x + w)
				&& x <= (music_x + (music_button.getWidth() - w))
				&& y >= (music_y + h) && y <= (music_y + (music_button
				.getHeight() - h)));
	}

	private boolean checkbtButton(float X, float Y) {
		int x = Math.round(X);
		int y = Math.round(Y);

		int w = Math.round(bt_button.getWidth() * 0.15f);
		int h = Math.round(bt_button.getHeight() * 0.15f);

		return (x >= (bt_x + w) && x <= (bt_x + (bt_button.getWidth() - w))
				&& y >= (bt_y + h) && y <= (bt_y + h + (bt_button.getHeight() - h)));
	}

	private boolean checktfButton(float X, float Y) {
		int x = Math.round(X);
		int y = Math.round(Y);

		int w = Math.round(tf_button.getWidth() * 0.15f);
		int h = Math.round(tf_button.getHeight() * 0.15f);

		return (x >= (tf_x + w) && x <= (tf_x + (tf_button.getWidth() - w))
				&& y >= (tf_y + h) && y <= (tf_y + (tf_button.getHeight() - h)));
	}

	private boolean checkTimerButton(float X, float Y) {
		int x = Math.round(X);
		int y = Math.round(Y);

		int w = Math.round(timer_button.getWidth() * 0.15f);
		int h = Math.round(timer_button.getHeight() * 0.15f);

		return (x >= (timer_x + w)
				&& x <= (timer_x + (timer_button.getWidth() - w))
				&& y >= (timer_y + h) && y <= (timer_y + (timer_button
				.getHeight() - h)));
	}

	private boolean checkLightButton(float X, float Y) {
		int x = Math.round(X);
		int y = Math.round(Y);

		int w = Math.round(timer_button.getWidth() * 0.15f);
		int h = Math.round(timer_button.getHeight() * 0.15f);

		return (x >= (light_x + w)
				&& x <= (light_x + (light_button.getWidth() - w))
				&& y >= (light_y + h) && y <= (light_y + (light_button
				.getHeight() - h)));
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// getAction is not masked, so multi-touch pointer actions match no case and go straight to
		// the superclass.
		switch (event.getAction()) {
		// Buttons are tested in the order music, tf, bt, timer, light, and the first hit wins;
		// returning true keeps the rest of the gesture coming here, while returning false on a
		// miss drops it.
		case MotionEvent.ACTION_DOWN: {
			if (checkMusicButton(event.getX(), event.getY())) {
				music_press_f = true;
				invalidate();
				return true;
			} else if (checktfButton(event.getX(), event.getY())) {
				tf_press_f = true;
				invalidate();
				return true;
			} else if (checkbtButton(event.getX(), event.getY())) {
				bt_press_f = true;
				invalidate();
				return true;
			} else if (checkTimerButton(event.getX(), event.getY())) {
				timer_press_f = true;
				invalidate();
				return true;
			}
			else if (checkLightButton(event.getX(), event.getY())) {
				light_press_f = true;
				invalidate();
				return true;
			}
			return false;
		}
		case MotionEvent.ACTION_UP:

			// Indexes passed to the listener are 0 music, 1 tf, 2 bt, 3 timer and 4 light; a click
			// fires only if the flag survived every ACTION_MOVE.
			if (music_press_f) {
				if (mOnClickListener != null) {
					mOnClickListener.onClickListener(0);
				}
			} else if (tf_press_f) {
				if (mOnClickListener != null) {
					mOnClickListener.onClickListener(1);
				}
			} else if (bt_press_f) {
				if (mOnClickListener != null) {
					mOnClickListener.onClickListener(2);
				}
			} else if (timer_press_f) {
				if (mOnClickListener != null) {
					mOnClickListener.onClickListener(3);
				}
			}
			else if (light_press_f) {
				if (mOnClickListener != null) {
					mOnClickListener.onClickListener(4);
				}
			}

			// Every flag is cleared after dispatch so the next gesture starts unpressed, and the
			// icon is redrawn unfaded.
			if (music_press_f || tf_press_f || bt_press_f || timer_press_f
					|| light_press_f) {
				music_press_f = false;
				tf_press_f = false;
				bt_press_f = false;
				timer_press_f = false;
				light_press_f = false;
				invalidate();
				return true;
			}

			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture fires no click and leaves no icon pressed.
			music_press_f = false;
			tf_press_f = false;
			bt_press_f = false;
			timer_press_f = false;
			light_press_f = false;
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:

			// Once the finger leaves the hit area the flag is cleared for good; coming back does
			// not set it again, so the release then fires nothing.
			if (music_press_f) {
				if (!checkMusicButton(event.getX(), event.getY())) {
					music_press_f = false;
					invalidate();
				}
			} else if (tf_press_f) {
				if (!checktfButton(event.getX(), event.getY())) {
					tf_press_f = false;
					invalidate();
				}
			} else if (bt_press_f) {
				if (!checkbtButton(event.getX(), event.getY())) {
					bt_press_f = false;
					invalidate();
				}
			} else if (timer_press_f) {
				if (!checkTimerButton(event.getX(), event.getY())) {
					timer_press_f = false;
					invalidate();
				}
			}
			else if (light_press_f) {
				if (!checkLightButton(event.getX(), event.getY())) {
					light_press_f = false;
					invalidate();
				}
			}

			break;
		}
		// Cancels, moves and releases with no pressed button all fall through to the TextView's
		// own handling.
		return super.onTouchEvent(event);
	}

	/**
	 * This frees all bitmaps. The next onDraw builds them again, so this view must not be touched
	 * after this call before it is drawn.
	 */
	public void cancel() {
		System.out.println("myMusicView cancel");
		if (null != bt_button && !bt_button.isRecycled()) {
			bt_button.recycle();
			bt_button = null;
		}

		if (null != tf_button && !tf_button.isRecycled()) {
			tf_button.recycle();
			tf_button = null;
		}

		if (null != music_button && !music_button.isRecycled()) {
			music_button.recycle();
			music_button = null;
		}

		if (null != timer_button && !timer_button.isRecycled()) {
			timer_button.recycle();
			timer_button = null;
		}

		if (null != light_button && !light_button.isRecycled()) {
			light_button.recycle();
			light_button = null;
		}
		if (null != logo_img && !logo_img.isRecycled()) {
			logo_img.recycle();
			logo_img = null;
		}
		// Clearing this makes the next onDraw decode, scale and place every bitmap again.
		init_f = false;
	}

	/**
	 * 绘制
	 * 
	 * @param canvas
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		// Layout runs on the first draw, and again after cancel, because the view size is only
		// known then. Later size changes keep the first bitmaps and positions. The bitmaps are only
		// created here, so the hit tests in onTouchEvent need at least one draw to have happened
		// first.
		if (!init_f) {
			init_f = true;

			textPaint.setColor(Color.rgb(81, 84, 85));

			width = this.getWidth();
			height = this.getHeight();
			// With a 1080-wide view, height becomes 1080/1082*1920, about 1916.45, whatever the
			// real height is, so positions keep the design's aspect ratio.
			height = (width / define_width * define_height);

			Resources res = this.getResources();
			// Every button icon gets the same size; for a 1080-wide view that is (int)201.63 by
			// (int)201.63, or 201 by 201 pixels.
			timer_button = zoomBitmap(
					BitmapFactory.decodeResource(res, R.drawable.time_ico),
					(int) (width * 0.18669131f), (int) (height * 0.10520833f));
			// The icons sit on a grid with left edges at about 14%, 41% and 68% of the width and
			// tops at about 49% and 69% of the layout height. Music, light and bt share the upper
			// row, while tf and timer take the left and middle cells below.
			timer_x = (int) (width * 0.41312385f);
			timer_y = (int) (height * 0.68958336f);

			tf_button = zoomBitmap(
					BitmapFactory.decodeResource(res, R.drawable.tf_ico),
					(int) (width * 0.18669131f), (int) (height * 0.10520833f));
			tf_x = (int) (width * 0.14325324f);
			tf_y = (int) (height * 0.68958336f);
			

			light_button = zoomBitmap(
					BitmapFactory.decodeResource(res, R.drawable.light_ico),
					(int) (width * 0.18669131f), (int) (height * 0.10520833f));
			light_x = (int) (width * 0.41312385f);
			light_y = (int) (height * 0.48645833f);

			music_button = zoomBitmap(
					BitmapFactory.decodeResource(res, R.drawable.music_ico),
					(int) (width * 0.18669131f), (int) (height * 0.10520833f));
			music_x = (int) (width * 0.14325324f);
			music_y = (int) (height * 0.48645833f);

			bt_button = zoomBitmap(
					BitmapFactory.decodeResource(res, R.drawable.bt_ico),
					(int) (width * 0.18669131f), (int) (height * 0.10520833f));
			bt_x = (int) (width * 0.68391865f);
			bt_y = (int) (height * 0.48645833f);

			// The logo is wider and flatter than the icons and is drawn near the top, at about 23%
			// of the layout height.
			logo_img = zoomBitmap(
					BitmapFactory.decodeResource(res, R.drawable.logo_ico),
					(int) (width * 0.33456560f), (int) (height * 0.04687500f));
			logo_x = (int) (width * 0.33271718f);
			logo_y = (int) (height * 0.23281250f);
		}

		// setColor resets alpha to 255 on each draw, so the 0.3 multiply below always gives
		// round(76.5) = 77 and never compounds across frames.
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(6);
		
		// super.onDraw is not called, so the TextView's own text is never drawn, and this fill
		// paints over the whole canvas.
		canvas.drawColor(Color.rgb(251, 255, 255));

		canvas.drawBitmap(logo_img, logo_x, logo_y, null);

		paint.setAlpha(Math.round(paint.getAlpha() * 0.3f));
		if (bt_press_f) {
			canvas.drawBitmap(bt_button, bt_x, bt_y, paint);
		} else {
			canvas.drawBitmap(bt_button, bt_x, bt_y, null);
		}

		// Each caption is centred under its icon at icon left plus half the integer icon width
		// minus half the text width. Its baseline sits one third of the icon height below the
		// icon's bottom; for a 201-pixel icon that is 201 + 67 = 268 pixels below its top.
		canvas.drawText(
				bt_title,
                bt_x
                        + (bt_button.getWidth() / 2 - textPaint
                                .measureText(bt_title) / 2),
                bt_y + bt_button.getHeight()
                        + bt_button.getHeight() / 3.0f, textPaint);

		if (music_press_f) {
			canvas.drawBitmap(music_button, music_x, music_y, paint);
		} else {
			canvas.drawBitmap(music_button, music_x, music_y, null);
		}

		canvas.drawText(music_title,
				music_x
						+ (music_button.getWidth() / 2 - textPaint
								.measureText(music_title) / 2),
				music_y + music_button.getHeight()
						+ music_button.getHeight() / 3.0f, textPaint);

		if (timer_press_f) {
			canvas.drawBitmap(timer_button, timer_x, timer_y, paint);
		} else {
			canvas.drawBitmap(timer_button, timer_x, timer_y, null);
		}

		canvas.drawText(timer_title,
				timer_x
						+ (timer_button.getWidth() / 2 - textPaint
								.measureText(timer_title) / 2),
				timer_y + timer_button.getHeight()
						+ timer_button.getHeight() / 3.0f, textPaint);
		
		if (light_press_f) {
			canvas.drawBitmap(light_button, light_x, light_y, paint);
		} else {
			canvas.drawBitmap(light_button, light_x, light_y, null);
		}

		canvas.drawText(light_title,
				light_x
						+ (light_button.getWidth() / 2 - textPaint
								.measureText(light_title) / 2),
				light_y + light_button.getHeight()
						+ light_button.getHeight() / 3.0f, textPaint);

		if (tf_press_f) {
			canvas.drawBitmap(tf_button, tf_x, tf_y, paint);
		} else {
			canvas.drawBitmap(tf_button, tf_x, tf_y, null);
		}

		canvas.drawText(
				tf_title,
                tf_x
                        + (tf_button.getWidth() / 2 - textPaint
                                .measureText(tf_title) / 2),
                tf_y + tf_button.getHeight()
                        + tf_button.getHeight() / 3.0f, textPaint);
	}

	/**
	 * The listener is called only on a release that ends a press which stayed on one button, with
	 * that button's index from 0 to 4.
	 */
	public interface OnXuanfengClickListener {
		public void onClickListener(int index);
	}

}
