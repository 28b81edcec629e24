/*
 * Draws a circular light control scaled from a 1440 by 1942 design canvas: a grey disk whose green
 * sector grows clockwise from its left point with progress, a center button and text labels.
 * Touches are routed by their distance from the button center. A touch inside the button arms a
 * click that is reported on lift as onClickListener(2). A touch in the ring band starts a drag
 * that turns angle changes into progress through setProgressAndUpdata and the seek listener. All
 * hit-test geometry is computed in the first onDraw, so touch handling relies on a draw having
 * happened; progress, the press flags and preDegrees are the state shared by touch handling and
 * drawing.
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
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.allaria.doss2014.emoi.R;

public class MyLightView extends View {
	
	/**
	 * Geometry in view pixels, set only in the first onDraw pass (or the first one after cancel)
	 * by scaling design-canvas coordinates by width / define_width.
	 */
	private int light_ico1_w,light_ico1_h;
	private int light_ico1_x,light_ico1_y;
	private int light_slider_ico_x,light_slider_ico_y;
	private float light_ico2_center_x,light_ico2_center_y;
	private int light_ico2_w,light_ico2_h;
	private int light_ico2_x,light_ico2_y;
	private int light_ico3_w,light_ico3_h;
	private int light_ico3_x,light_ico3_y;
	private int info_x,info_y;
	
	private float width = -1;
	private float height = -1;
	
	private static final int progress_color = Color.rgb(0xab, 0xc7,0x34);
	
	private Paint mCirclePaint;
	private Paint paint;
	
	private Path path;
		
	/**
	 * False until onDraw has built the geometry and the slider bitmap; cancel clears it so the
	 * next draw rebuilds them.
	 */
	private boolean init_f = false;
	
	private RectF mButtonRectF = new RectF();
	private RectF mButton1RectF = new RectF();
	
	private Bitmap light_slider_ico = null;
	
	
    private TextPaint textPaint;
    private String info = "";
    private int mTextSize = -1;
    private int mTextMargin = -1;
    private int mTextOnOffSize = -1;
    
    private RectF mTempRectF = new RectF();
    
	private int progress = 0;
	/**
	 * Progress runs from 0 to this value; with the default 210, one full turn of the ring spans
	 * the whole range, so one degree is worth about 0.58.
	 */
	private int maxProgress = 210;
	
	private OnSeekChangeListener mListener = null;
	private OnMyClickListener mOnClickListener = null;
	

	private String light_on;
	private String light_off;
		
	/**
	 * Set while a touch that began on the center button is still over it; it is cleared when the
	 * finger slides off, so the lift then fires no click.
	 */
	private boolean button_press_f = false;
	
	/**
	 * Set while a drag that began in the ring band is active, until lift or cancel.
	 */
	private boolean ring_press_f = false;
	
	/**
	 * Angle from checkDegrees at the last point where progress changed, used as the reference for
	 * the next move.
	 */
	private float preDegrees = 0; 
	
	
	@Override 
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
        System.out.println("onMeasure"+ ":"+widthMeasureSpec + " :"+heightMeasureSpec); 
        System.out.println("this"+ " w:"+getWidth() + " h:"+getHeight()); 
        // Size is left to the default measurement; drawing derives its height from the width alone
        // and ignores the measured height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    } 
	
	
	public MyLightView(Context context, AttributeSet attrs) {
		super(context, attrs);		
		init();
	}
	
	private void init(){

		Resources res = getResources();
		
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		path = new Path();

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(4);
		
		mCirclePaint = new Paint();
		mCirclePaint.setColor(Color.rgb(0xd5, 0xda, 0xdd));
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setStrokeWidth(6);
		mCirclePaint.setStyle(Paint.Style.FILL);
		
		mTextSize = res.getDimensionPixelSize(R.dimen.light_message_size);
		mTextMargin = res.getDimensionPixelSize(R.dimen.light_message_margin);
		mTextOnOffSize = res.getDimensionPixelSize(R.dimen.light_on_off_size);
		
		light_on = res.getString(R.string.light_on);
		light_off = res.getString(R.string.light_off);
		info = res.getString(R.string.light_info);
		
	}
	
	public void setOnMyClickListener(OnMyClickListener onClickListener)
	{
		this.mOnClickListener = onClickListener;
	}

	public void removeOnMyClickListener(OnMyClickListener listener)
	{
		this.mOnClickListener = null;
	}	
	
	

	/**
	 * Scales the bitmap to exactly w x h and recycles the source, unless it is already that size
	 * and comes back itself, so the caller must not use the bitmap it passed in again.
	 */
	public Bitmap zoomBitmap(Bitmap bitmap,int w,int h){
		
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		Matrix matrix1 = new Matrix();
		
		float scaleWidth = ((float)w/width);
		float scaleHeight = ((float)h/height);
		matrix1.postScale(scaleWidth,scaleHeight);
		
		Bitmap newbmp = Bitmap.createBitmap(bitmap,0,0,width,height,matrix1,true);
		
		if(newbmp != bitmap && !bitmap.isRecycled()){
			bitmap.recycle();
		}
		
		return newbmp;
	}
	
	

	/**
	 * True when the point lies between the button radius and the outer disk radius, both taken
	 * with integer division; at width 1080 the button is 231 px wide and the disk 692 px, so the
	 * band runs from 115 to 346 px from the center.
	 */
	private boolean checkRing(float X,float Y) {
		 double c = Math.hypot(Math.abs(X-light_ico2_center_x), Math.abs(Y-light_ico2_center_y));
		 return((c>=(light_ico2_w / 2)) &&(c<=(light_ico1_w/2)));
	 }

	/**
	 * Returns the touch angle around the button center, measured clockwise from the circle's left
	 * point where the progress arc starts, in the range above 0 up to 360. atan2(x, -y) gives a
	 * clockwise angle from straight up in screen coordinates, and adding 90 moves the zero to the
	 * left: straight above gives 90, straight right 180, straight left 360.
	 */
	private float checkDegrees(float x, float y) {
        x -= light_ico2_center_x;
        y -= light_ico2_center_y;
        float angle = (float) (Math.toDegrees(Math.atan2(x, -y)) + 360) % 360;
        angle = angle >= 0 ? angle : (float) (angle + Math.PI * 2);
        angle  = angle+90;
        if(angle>360) angle -= 360;
        return angle;
    }
	
	/**
	 * True within the button disk's radius of its center, edge included.
	 */
	private boolean checkButton(float X,float Y) {
		 double distance = Math.hypot(Math.abs(X-light_ico2_center_x), Math.abs(Y-light_ico2_center_y));
		 return( distance<=(light_ico2_w/2));
	 }
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		float x = event.getX();
        float y = event.getY();
		
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			
			// The button is tested before the ring, so a point on their shared edge counts as the
			// button.
			if (checkButton(event.getX(), event.getY())){
				button_press_f = true;
				invalidate();
				return true;
			}else if (checkRing(event.getX(), event.getY())){
				ring_press_f = true;
				preDegrees = checkDegrees(x, y);
				if (mListener != null){
					mListener.onStartTrackingTouch(this);
				}
				invalidate();
				return true;
			}
			// Returning false for a down outside both areas declines the gesture, so the view
			// receives none of its later events.
			return false;

		case  MotionEvent.ACTION_UP:		
			// The click fires only if the finger never slid off the button, since the move case
			// clears button_press_f when it does.
			if((button_press_f)&&(mOnClickListener != null))
				mOnClickListener.onClickListener(2);

			if((button_press_f)||(ring_press_f)){
				
				if(ring_press_f){
					if(mListener != null){
						mListener.onStopTrackingTouch(this);
					}
				}

				button_press_f = false;
				ring_press_f = false;
				invalidate();
				return true;
			}
			break;

		// A cancelled gesture ends a drag as a lift does, but fires no click.
		case MotionEvent.ACTION_CANCEL:
			if(ring_press_f && mListener != null)
				mListener.onStopTrackingTouch(this);
			button_press_f = false;
			ring_press_f = false;
			invalidate();
			break;
		
		case  MotionEvent.ACTION_MOVE:
			if(button_press_f){
				if (!checkButton(event.getX(), event.getY())){
					button_press_f = false;
					invalidate();
				}
			}else if(ring_press_f){
				float curDegrees = checkDegrees(x, y);
		        // Absolute angle change since preDegrees; minDegrees, the shorter way round, sets
		        // the amount, while degrees above 180 means the shorter way crossed the seam at
		        // the left point.
		        float degrees = preDegrees > curDegrees ? preDegrees - curDegrees
		                : curDegrees - preDegrees;
		        
		        // shorter way round the circle
		        float minDegrees = 360.0f - degrees > degrees ? degrees : 360.0f - degrees;
		        
		        // The amount scales with the range: at 210, a 12 degree turn gives 7. A change
		        // below 1 is ignored and preDegrees is kept, so slow small moves add up until they
		        // reach a whole unit.
		        float moveProgress = getMaxProgress() * (minDegrees / 360.0f);
		        if (moveProgress >= 1) {
		            float tempProgress = getProgress();

		            // When the short way crosses the seam, the side the finger landed on gives the
		            // direction: from 355 to 5, degrees is 350, minDegrees 10 and curDegrees is
		            // under 180, so progress rises by about 5.8. Otherwise a larger new angle
		            // means a clockwise turn and a rise. Each branch clamps the result to 0..max.
		            if(degrees>180){
		            	
		                if(curDegrees<180){
		                	tempProgress = tempProgress + moveProgress >getMaxProgress() ? getMaxProgress() : tempProgress + moveProgress;
		                }else{
		                	tempProgress = tempProgress - moveProgress >0 ? tempProgress - moveProgress : 0;
		                }
		            }else{
		            	if(preDegrees<curDegrees){
		            		tempProgress = tempProgress + moveProgress >getMaxProgress() ? getMaxProgress() : tempProgress + moveProgress;
		            	}else{
		            		tempProgress = tempProgress - moveProgress >0 ? tempProgress - moveProgress : 0;
		            	}
		            }
		            // Drag changes are reported with fromUser true, while setProgress reports
		            // false.
		            setProgressAndUpdata(Math.round(tempProgress), true);
		            preDegrees = curDegrees;
		        }
		 		
				invalidate();
			}
			
			
	        break;

		}
	
		// Events not consumed above, including a cancel and a lift with no active press, go on to
		// the default View handling.
		return super.onTouchEvent(event);
		
	}
	
	/**
	 * Frees the bitmap, which exists only after the first draw; a later draw builds it again.
	 */
	public void cancel(){
		
		System.out.println("myMusicView cancel");
		
	    
        if (null != light_slider_ico && !light_slider_ico.isRecycled()) {
        	light_slider_ico.recycle();
        	light_slider_ico = null;
        }
        init_f = false;
		
	}

	
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		
		int trans = 255;
		
		// Geometry and the scaled bitmap are built on the first draw, and again after cancel,
		// because getWidth() is 0 before layout; a later size change does not rebuild them.
		if(!init_f){
			
			
			System.out.println("onDraw");
			
			init_f = true;
			
			Resources res = getResources();
	   		
			width = getWidth();
			height = getHeight();
			
			// Height is derived from the width, so both axes scale by width / 1440 and the
			// design's aspect ratio holds whatever height the view was given; at width 1080 every
			// design coordinate is multiplied by 0.75.
			height = (width / define_width)*define_height;
			
			light_ico1_w = (int)((923f/define_width)*width);
			light_ico1_h = (int)((923f/define_height)*height);
			light_ico1_x = (int)((257f/define_width)*width);
			light_ico1_y = (int)((550f/define_height)*height);
			
			// The decoded resource is scaled to the slider's design size, and zoomBitmap recycles
			// the decoded original.
			light_slider_ico = zoomBitmap(BitmapFactory.decodeResource(res,R.drawable.light_slider_ico),(int)((1006f/define_width)*width),(int)((277f/define_height)*height));
			light_slider_ico_x = (int)((222f/define_width)*width);
			light_slider_ico_y = (int)((406f/define_height)*height);

			light_ico2_w = (int)((308f/define_width)*width);
			light_ico2_h = (int)((308f/define_height)*height);
			light_ico2_x = (int)((565f/define_width)*width);
			light_ico2_y = (int)((857f/define_height)*height);
			
			// The button center is the origin for every hit test and angle in onTouchEvent.
			light_ico2_center_x = light_ico2_x+light_ico2_w/2f;
			light_ico2_center_y = light_ico2_y+light_ico2_h/2f;
			
			mButtonRectF.set(light_ico2_x,light_ico2_y, light_ico2_x+light_ico2_w, light_ico2_y+light_ico2_h);
			mButtonRectF.offset(0, 0);
			
			light_ico3_w = (int)((333f/define_width)*width);
			light_ico3_h = (int)((333f/define_height)*height);
			light_ico3_x = (int)((552f/define_width)*width);
			light_ico3_y = (int)((845f/define_height)*height);
			
			mButton1RectF.set(light_ico3_x,light_ico3_y, light_ico3_x+light_ico3_w, light_ico3_y+light_ico3_h);
			mButton1RectF.offset(0, 0);
			
			info_x = (int)((730f/define_width)*width); 
			info_y = (int)((1611f/define_height)*height);
			
            textPaint.setColor(Color.rgb(0x51, 0x54, 0x55));
		
			mTempRectF.set(light_ico1_x,light_ico1_y,light_ico1_x+light_ico1_w,light_ico1_y+light_ico1_h);
			mTempRectF.offset(0, 0);
			path.reset();
			
			// A line at the button center's height, from the outer disk's left edge to the
			// button's left edge, marks where progress starts.
			path.moveTo(light_ico1_x, light_ico2_center_y);
			path.lineTo(light_ico2_x,  light_ico2_center_y);
			path.close();
			
			
		}
		
		
		
		mCirclePaint.setAlpha(255);

		mCirclePaint.setColor(Color.rgb(0xd5, 0xda, 0xdd));		
		// The grey full disk is the track; the green sector on top sweeps clockwise from the left
		// point by progress / maxProgress of a turn, so 105 of 210 gives 180 degrees, the upper
		// half.
		canvas.drawArc(mTempRectF, -180, 360, true, mCirclePaint);
		
		mCirclePaint.setColor(progress_color);
		float progressAngle = (progress/(float)maxProgress)*360;
	
		canvas.drawArc(mTempRectF,-180,  progressAngle, true, mCirclePaint);
		
		paint.setAlpha(255);

		paint.setColor(progress_color);
		canvas.drawPath(path, paint);
		
		paint.setAlpha(Math.round(paint.getAlpha() * 0.3f));
		canvas.drawBitmap(light_slider_ico, light_slider_ico_x, light_slider_ico_y, null);

		mCirclePaint.setColor(Color.WHITE);
		// A white disk slightly larger than the button leaves a white rim around it.
		canvas.drawArc(mButton1RectF, 0, 360, true, mCirclePaint);

		mCirclePaint.setColor(progress_color);
			
		// While pressed, the button is drawn at 30 percent alpha as press feedback.
		if(button_press_f){
			mCirclePaint.setAlpha(Math.round(trans * 0.3f));
			canvas.drawArc(mButtonRectF, 0, 360, true, mCirclePaint);			
		}else
			canvas.drawArc(mButtonRectF, 0, 360, true, mCirclePaint);
		
		textPaint.setColor(Color.rgb(0xaa, 0xad, 0xaf));
		textPaint.setTextSize(mTextSize);
		// Subtracting half the measured width centers each string, the info text on info_x and the
		// label on the button center; the label's baseline sits mTextMargin below the center.
		canvas.drawText(info, info_x-(int)(textPaint.measureText(info)/2f),info_y,textPaint);
		
		textPaint.setColor(Color.WHITE);
	
		String light_title;
		// Progress 0 shows the off label, and any other value shows the on label.
		if(progress == 0)
			light_title = light_off;
		else
			light_title = light_on;

		textPaint.setTextSize(mTextOnOffSize);
		canvas.drawText(light_title,light_ico2_center_x-(textPaint.measureText(light_title)/2),light_ico2_center_y+mTextMargin,textPaint);
		
		
	}

	
	
	private void setProgressAndUpdata(int pro,final  boolean fromUser){
		
		// Listeners hear only real changes: setting the current value again notifies nobody.
		if(progress != pro){

            progress = pro;

            if(mListener != null) {
                mListener.onProgressChange(this, progress, fromUser);
            }
        }
	}
	
	public int getMaxProgress()
    {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress)
    {
    	// No redraw is requested here, so the arc reflects a new maximum only at the next draw.
    	this.maxProgress = maxProgress;

    }

	public int getProgress() 
	{
        return progress;
    }

    /**
     * No clamping happens here, so callers keep pro within 0..getMaxProgress(); the drawn sweep
     * scales directly with it.
     */
    public void setProgress(int pro)
    {    	
        setProgressAndUpdata(pro,false);
        invalidate();
    }
    
    public void setSeekBarChangeListener(OnSeekChangeListener listener){
        mListener = listener;
    }

    public OnSeekChangeListener getSeekBarChangeListener() {
        return mListener;
    }
    
    /**
     * Seek callbacks: onStartTrackingTouch when a drag begins in the ring, onProgressChange on
     * each changed value, and onStopTrackingTouch on lift or cancel of that drag.
     */
    public interface OnSeekChangeListener{

        public abstract void onProgressChange(MyLightView view, int progress, boolean fromUser);

        public abstract void onStartTrackingTouch(MyLightView view);

        public abstract void onStopTrackingTouch(MyLightView view);
    }

    /**
     * This view calls it only with 2, for a lift on the center button.
     */
    public interface OnMyClickListener{

        public abstract void onClickListener(int view);

    }

	/**
	 * Design-canvas size in which all the layout constants in onDraw are expressed.
	 */
	private static final float define_width = 1440;
	private static final float define_height = 1942;
}
