/*
 * Shows the image file named by the filePath intent extra full screen and lets the user drag it
 * with one finger and pinch-zoom it with two. onCreate decodes a downsampled bitmap; if decoding
 * fails it only shows a toast and keeps the base layout. The touch listener keeps the transform in
 * matrix, starting each gesture from a copy in savedMatrix, and on release scales the image back
 * up if it ended smaller than its decoded size.
 */
package com.allario.bx.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.FloatMath;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.allario.bx.R;
import com.allario.bx.util.ToastUtils;

import java.io.File;

/**
 * 图片浏览
 */
public class BrowseImageActivity extends BaseActivity{
	ImageView image;
	ImageView imageView;
	private Matrix savedMatrix = new Matrix();
	private PointF start = new PointF();
	private PointF mid = new PointF();
	/**
	 * 0 means no gesture, 1 a one-finger drag, 2 a two-finger pinch.
	 */
	private int mode = 0;
	private float oldDist;
	private Matrix matrix = new Matrix();
	//原始的宽高
	private float imageWidth;
	private float imageHeight;
	//图片放大缩小过程的临时宽度和高度
	private float tempWidth;
	private float tempHeight;
	/**
	 * Ratio of the current finger spacing to the spacing when the pinch began; only the last value
	 * before release is used.
	 */
	private float scale;
	
	/**
	 * Set once a pinch has applied a scale since the last release, so the size check on release
	 * only runs after zooming.
	 */
	private boolean isFirst = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(params);
		imageView = (ImageView)findViewById(R.id.broseImage);
		image = new ImageView(this);
		image.setLayoutParams(params);
		image.setScaleType(ImageView.ScaleType.MATRIX);
		image.setImageResource(R.drawable.add_new_member);
		
		String filePath = getIntent().getStringExtra("filePath");
		
		File file = new File(filePath);
		long size = file.length();
		Log.i("文件大小", size+"");
		// Files above 300,000 bytes are decoded at reduced resolution; see getSampleSize.
		Bitmap bitmap = decodeSampledBitmapFromResource(filePath,size, 300*1000);
		if(bitmap==null){
			ToastUtils.showToast(this, "图片太大,无法显示");
		}else{
			
			image.setImageBitmap(bitmap);
			// 原始宽高取解码后图片的宽高，缩小后松手时据此还原
			imageWidth = tempWidth = bitmap.getWidth();
			imageHeight = tempHeight = bitmap.getHeight();
			if(bitmap.isRecycled()){
				bitmap.recycle();
				System.gc();
			}
			Matrix m = new Matrix();
			m.postTranslate(100, 100);
			
			
			//设置触控事件
			image.setOnTouchListener(new View.OnTouchListener(){
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					ImageView view = (ImageView)v;
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						//手势按下
						savedMatrix.set(matrix);
						start.set(event.getX(), event.getY());
						mode = 1;
						break;
					case MotionEvent.ACTION_UP:
					// Lifting either of two fingers ends the gesture; the remaining finger does
					// not drag until it is pressed again.
					case MotionEvent.ACTION_POINTER_UP:
						//手势抬起
						mode = 0;
						if(isFirst){
							//更新图片的临时长宽
							tempWidth = tempWidth*scale;
							tempHeight = tempHeight*scale;
							if(tempWidth<imageWidth || tempHeight<imageHeight){
								//如果放大缩小的时候长宽小于原始的长宽
								//进行矩阵调整
								matrix.postScale(imageWidth/tempWidth, imageHeight/tempHeight, mid.x, mid.y);
								tempWidth = imageWidth;
								tempHeight = imageHeight;
							}
						}
						isFirst = false;
						break;
					case MotionEvent.ACTION_POINTER_DOWN:
						//两只手指触屏
						oldDist = spacing(event);
						// A pinch starts only when the fingers are more than 10 pixels apart,
						// which also keeps oldDist well away from zero as a divisor.
						if (oldDist > 10) {
							savedMatrix.set(matrix);
							midPoint(mid, event);
							mode = 2;
						}
						break;
					case MotionEvent.ACTION_MOVE:
						// 如果是单击事件图片一直是移动中状态固
						if (mode == 1) {
							// Translation and scale are always applied to the matrix saved at
							// gesture start, so movement does not accumulate across MOVE events.
							matrix.set(savedMatrix);
							matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
						} else if (mode == 2) {
							//第一根手指按下,在第二跟手指按下了
							float newDist = spacing(event);
							// 两次点击的间距要大于10
							if (newDist > 10) {
								matrix.set(savedMatrix);
								scale = newDist / oldDist;
								System.out.println("scale : 缩放大小："+scale);
								matrix.postScale(scale, scale, mid.x, mid.y);
								isFirst = true;
							}
						}
						break;
					}
					view.setImageMatrix(matrix);
					
					// Returning true consumes DOWN, which is needed to receive the following MOVE
					// and UP events.
					return true;
				}
			
				// 计算两指之间的距离
				private float spacing(MotionEvent event){
					// Euclidean distance between the first two pointers; offsets of 30 and 40 give
					// 50.
					float x = event.getX(0)-event.getX(1);
					float y = event.getY(0)-event.getY(1);
					return FloatMath.sqrt(x*x+y*y);
				}
				// 计算两指之间的中心点
				private void midPoint(PointF point, MotionEvent event) {
					float x = event.getX(0) + event.getX(1);
					float y = event.getY(0) + event.getY(1);
					point.set(x/2, y/2);
				}
			});
			
			layout.addView(image);
			this.setContentView(layout);
		}

	}

	/**
	 * 从文件按采样率解码出压缩后的bitmap
	 * @param filePathName 文件地址
	 * @param fileSize 本地文件大小
	 * @param maxSize 允许的最大文件大小
	 * @return 解码后的bitmap,内存不足时为null
	 */
	public static Bitmap decodeSampledBitmapFromResource(String filePathName,
			long fileSize,int maxSize) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePathName, options);
		// The sample size is derived from the file's byte size relative to maxSize.
		options.inSampleSize = getSampleSize(fileSize, maxSize);
		Bitmap bitMap = null;
		options.inJustDecodeBounds = false;
		try{
			bitMap = BitmapFactory.decodeFile(filePathName, options);
		}catch (java.lang.OutOfMemoryError e){
			
		}
		return bitMap;
	}
	/**
	 * 获取缩小的倍数(采样率)
	 * @param fileSize 本地文件的大小
	 * @param maxSize 允许的最大文件大小
	 * @return int
	 */
	private static int getSampleSize(long fileSize, int maxSize) {
		int intSampleSize = 1;
		if (fileSize > maxSize) {
			// With maxSize 300000: 900000 bytes gives 3, 400000 gives round(1.33) = 1 and 450000
			// gives round(1.5) = 2; files at or below maxSize keep 1.
			intSampleSize = Math.round((float) fileSize / (float) maxSize);
		}
		return intSampleSize;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back closes this viewer instead of moving the task to the back as the base class
			// does.
			this.finish();
			return true;// 处理完后,不再向上传递事件
		}
		return super.onKeyDown(keyCode, event);
	}

}
