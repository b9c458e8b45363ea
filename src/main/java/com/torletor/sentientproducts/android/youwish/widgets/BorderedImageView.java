/*
 * Draws a framed picture when a bitmap has been given through setBitmap: it paints a filled
 * rounded rectangle over the whole view, then paints the bitmap inside a smaller rounded rectangle
 * inset on every side, so a colored band shows around it. With no bitmap, a fixed placeholder
 * drawable is stretched over the view instead. Both run after the superclass draws, so they cover
 * whatever the ImageView itself rendered. setBitmap does not ask for a redraw, so a new bitmap
 * appears on the next draw.
 */
package com.torletor.sentientproducts.android.youwish.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.torletor.sentientproducts.android.youwish.R;

/**
 * BorderedImageView.java
 * YouWish
 * 
 */
public class BorderedImageView extends ImageView {
	
	// FIELDS
	protected Bitmap mBitmap;
	/**
	 * The shader and paint are rebuilt on every draw from the current mBitmap, so they hold no
	 * state between draws.
	 */
	protected BitmapShader mBitmapShader;
	protected Paint mPaint;
	protected Matrix mMatrix;
	
	// CONSTRUCTOR
	public BorderedImageView(Context context) {
		super(context);
	}
	
	// CONSTRUCTOR
	public BorderedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	// CONSTRUCTOR
	public BorderedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setMatrix(Matrix matrix) {
		mMatrix = matrix;
	}
	
	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap != null) {
			// Sizes are given in dp and turned into pixels for the screen; at density 2.0 the 4dp
			// border becomes 8px.
			float borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
			float innerCornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
			float outerCornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
			RectF mRect = new RectF();
			RectF rect = new RectF();
			mRect.set(0, 0, getWidth(), getHeight());
			// Inner rectangle, inset by the border on all four sides; on a 100x100 view with an
			// 8px border it spans 8 to 92.
			rect.set(borderWidth, borderWidth, getWidth() - borderWidth, getHeight() - borderWidth);
			
			// With no local matrix, the bitmap is drawn at its own pixel size from the view's
			// top-left corner, and CLAMP repeats its edge pixels wherever the inner rectangle
			// reaches past it.
			mBitmapShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setShader(mBitmapShader);
			
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.parseColor("#1F647B"));
			
			// The frame must be drawn before the image; the other order would cover the picture.
			// The outer radius is larger so the corners keep a band of frame color.
			canvas.drawRoundRect(mRect, outerCornerRadius, outerCornerRadius, paint);
			canvas.drawRoundRect(rect, innerCornerRadius, innerCornerRadius, mPaint);
			
		} else {
			// Placeholder shown whenever no bitmap is set, scaled to the view's full size.
			Drawable noImageAvailable = getResources().getDrawable(R.drawable.image_avail);
			noImageAvailable.setBounds(0, 0, getWidth(), getHeight());
			noImageAvailable.draw(canvas);
		}
	}
}
