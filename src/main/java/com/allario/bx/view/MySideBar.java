/*
 * Draws a vertical column of 27 index labels, one per equal slice of the view's height, and maps a
 * touch's y position to one of those slices. onTouchEvent stores the slice under the finger in
 * choose, tells the listener and calls invalidate; onDraw then reads choose to paint that label
 * blue and bold and the others dark gray. Lifting or cancelling the gesture clears choose, so no
 * label stays highlighted. Without a listener, touches still highlight labels but report nothing.
 */
package com.allario.bx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical letter index ("#", "A"-"Z"). Touching or sliding over it reports the letter under the
 * finger, in upper case, each time that letter changes.
 */
public class MySideBar extends View {

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	// 当前按住的字母下标, -1 表示没有按住
	private int choose = -1;
	private Paint paint = new Paint();

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public MySideBar(Context context) {
		super(context);
	}

	public MySideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// Each label gets an equal share of the height; for example, 540 px gives 20 px per slot.
		float singleHeight = (float) getHeight() / LETTERS.length;
		float density = getResources().getDisplayMetrics().density;
		paint.setAntiAlias(true);
		// The text size is 12 dp, capped at the slot height so labels cannot overlap on a short
		// view; at density 3 that is min(36, 20) = 20 px.
		paint.setTextSize(Math.min(12 * density, singleHeight));
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.rgb(0x33, 0x99, 0xFF) : Color.DKGRAY);
			paint.setFakeBoldText(i == choose);
			// Puts the baseline half a text size below the slot's centre, which roughly centres
			// the glyph; with 20 px slots and 12 px text, label 0 sits at y = 16.
			float y = singleHeight * i + (singleHeight + paint.getTextSize()) / 2;
			canvas.drawText(LETTERS[i], width / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Scales the y fraction to a slot and truncates it; for example, y = 100 on a 540 px view
		// gives 100 / 540 * 27 = 5.0, which is "E". A y at or past the bottom gives 27 or more,
		// and the range check below rejects it.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// 手指移出范围时不报告
			if (index != choose && index >= 0 && index < LETTERS.length) {
				// Only a change of slot is reported, so MOVE events within the same letter notify
				// nothing.
				choose = index;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Clearing choose also lets the next DOWN on the same letter be reported again, since
			// index != choose holds once more.
			choose = -1;
			invalidate();
			break;
		}
		// Returning true for every action keeps this view receiving the rest of the gesture's MOVE
		// and UP events.
		return true;
	}
}
