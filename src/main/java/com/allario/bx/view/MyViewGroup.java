/*
 * Hosts a center view that slides horizontally over a left view and a right view, opened by a
 * horizontal drag or by two buttons inside the center view. Touches pass through
 * onInterceptTouchEvent, which claims a clearly horizontal drag, and then onTouchEvent, which
 * moves the center with the finger and snaps it open or shut on release. Snaps and button toggles
 * share one Scroller, which computeScroll applies frame by frame. All three views must be set
 * before any touch or button press.
 */
package com.allario.bx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.allario.bx.R;

public class MyViewGroup extends RelativeLayout {
	/**
	 * Side view widths, read only at a touch-down in onInterceptTouchEvent; drag offsets are
	 * clamped to them and snap against them.
	 */
	private int leftWidth, rightWidth;
	private int newx, newy;
	/**
	 * Which side the current drag may open. Both true means the center rests at 0; a negative
	 * offset shows the left view and a positive one the right.
	 */
	private Boolean canslideleft, canslideright, IsScrolling;
	private int mlastX, mlastY, delta_X, delta_Y;
	private int newScrollX;
	private int mTouchSlop;
	private Scroller mScroller;// 计算View移动
	private Context mContext;
	private View mleftView, mrightView, mainView;

	public MyViewGroup(Context context) {
		super(context);
		init(context);
	}

	public MyViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public MyViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@Override
	public void computeScroll() {
		// 移动到指定位置,并且在computeScroll()函数中得到重绘
		if (mScroller.computeScrollOffset()) {
			// Scrolls the center view's content rather than this group, so the side views stay in
			// place while the center slides across them.
			mainView.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();// 刷新invalidate
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		newx = (int) ev.getX();
		newy = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mlastX = newx;
			mlastY = newy;
			IsScrolling = false;

			int ScrollX = mainView.getScrollX();

			// Sets the allowed sides from the resting offset; any other offset keeps the flags
			// from the last gesture. The widths compared here are the ones stored at the previous
			// touch-down, because the fresh widths are read just below.
			if (ScrollX == 0) {
				canslideleft = true;
				canslideright = true;

			} else if (ScrollX == -leftWidth) {
				canslideleft = true;
				canslideright = false;

			} else if (ScrollX == rightWidth) {
				canslideleft = false;
				canslideright = true;
			}

			leftWidth = mleftView.getWidth();
			rightWidth = mrightView.getWidth();
			break;
		case MotionEvent.ACTION_MOVE:
			delta_X = Math.abs(newx - mlastX);
			delta_Y = Math.abs(newy - mlastY);

			// The drag is claimed only when horizontal travel since touch-down passes the touch
			// slop and also exceeds vertical travel; after that, onTouchEvent receives the moves.
			if (delta_X > mTouchSlop) {

				if (delta_X > delta_Y) {
					IsScrolling = true;

				}
			}
			break;
		case MotionEvent.ACTION_UP:
			break;

		default:
			break;
		}
		return IsScrolling;
	}

	public boolean onTouchEvent(MotionEvent event) {
		newx = (int) event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mlastX = newx;
			break;

		case MotionEvent.ACTION_MOVE:

			if (IsScrolling) {

				// Positive when the finger moves left, which raises the offset and reveals the
				// right view.
				int deltaX = mlastX - newx;
				mlastX = newx;
				int oldScrollX = mainView.getScrollX();
				int scrollX = oldScrollX + deltaX;

				// From rest, the first move's direction commits the gesture to one side and shows
				// only that side's view.
				if (canslideleft && canslideright) {

					if (deltaX > 0) {// 拉动是向左移动

						canslideleft = false;
						canslideright = true;
						mleftView.setVisibility(View.INVISIBLE);
						mrightView.setVisibility(View.VISIBLE);
					} else if (deltaX < 0) {// 拉动是向右移动

						canslideleft = true;
						canslideright = false;
						mrightView.setVisibility(View.INVISIBLE);
						mleftView.setVisibility(View.VISIBLE);
					}
				}

				// Clamps the offset to the committed side's range. For example, with leftWidth
				// 200, a scrollX of -250 becomes -200 and a positive scrollX becomes 0.
				if (canslideleft) {

					if (scrollX >= 0) {

						scrollX = 0;
					}

					if (scrollX <= -leftWidth) {
						scrollX = -leftWidth;
					}
				}
				if (canslideright) {
					if (scrollX <= 0) {
						scrollX = 0;
					}
					if (scrollX >= rightWidth) {
						scrollX = rightWidth;

					}
				}
				mainView.scrollTo(scrollX, mainView.getScrollY());// 在这里面调用computescroll方法

			}

			break;
		case MotionEvent.ACTION_UP:
			if (IsScrolling) {

				newScrollX = mainView.getScrollX();
				int dx = 0;
				// Snaps to the nearer end. With leftWidth 200 and an offset of -120, -120 <= -100,
				// so dx = -200 + 120 = -80 and the panel opens fully; at -60 the panel closes
				// instead, with dx = 60. The flag flip then leaves both sides allowed.
				if ((newScrollX < 0) && canslideleft) {// 向右移动
					mrightView.setVisibility(View.INVISIBLE);
					if (!canslideright) {
						if (newScrollX <= -leftWidth / 2) {
							mleftView.setVisibility(View.VISIBLE);
							dx = -leftWidth - newScrollX;

							canslideleft = true;
							canslideright = (canslideright == true) ? false : true;
						} else if (newScrollX > -leftWidth / 2) {
							mleftView.setVisibility(View.INVISIBLE);
							dx = -newScrollX;

							canslideleft = true;
							canslideright = (canslideright == true) ? false : true;
						}
						smoothScrollTo(dx);
					}
				}

				// Mirrors the left-side snap for the right view, using rightWidth / 2 as the
				// threshold.
				if ((newScrollX > 0) & (canslideright)) {// 向左移动
					mleftView.setVisibility(View.INVISIBLE);
					if (newScrollX >= rightWidth / 2) {
						mrightView.setVisibility(View.VISIBLE);
						dx = rightWidth - newScrollX;
						canslideleft = (canslideleft == true) ? false : true;
						canslideright = true;
					} else if (newScrollX < rightWidth / 2) {
						mrightView.setVisibility(View.INVISIBLE);
						dx = -newScrollX;
						canslideleft = (canslideleft == true) ? false : true;
						canslideright = true;
					}

					smoothScrollTo(dx);
				}
				if (!canslideright) {
					if (canslideleft) {
						mrightView.setVisibility(View.INVISIBLE);
						mleftView.setVisibility(View.INVISIBLE);
					}

				}

			}
			break;
		}

		return true;
	}

	/**
	 * Animates from the offset captured at release, moving by dx over 80 ms; computeScroll applies
	 * each step.
	 */
	void smoothScrollTo(int dx) {
		int duration = 80;
		mScroller.startScroll(newScrollX, 0, dx, 0, duration);
		postInvalidate();
	}

	private void init(Context context) { // 初始化，测量与滑动相关的变量
		mContext = context;
		mScroller = new Scroller(getContext());
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

	}

	public void setleftview(View leftView) {// 设置左边View
		RelativeLayout.LayoutParams behindParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		addView(leftView, behindParams);
		mleftView = leftView;

	}

	public void setrightview(View rightView) {// 设置右边View

		RelativeLayout.LayoutParams behindParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		behindParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(rightView, behindParams);
		mrightView = rightView;
	}

	public void setCenterView(View centerview) {// 设置中部View

		RelativeLayout.LayoutParams aboveParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		addView(centerview, aboveParams);
		mainView = centerview;
		mainView.bringToFront();
		// The center layout must contain btn_left and btn_right. Bringing it to the front draws it
		// over the side views it slides off.
		mainView.findViewById(R.id.btn_left).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showleft();
			}
		});

		mainView.findViewById(R.id.btn_right).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showright();
			}
		});
	}

	/**
	 * Acts only from the three resting offsets, animating over 200 ms; any other offset does
	 * nothing. From an open right panel it travels -(leftWidth + rightWidth) to reach -leftWidth,
	 * and from an open left panel it closes. The drag flags are left as they are, and the next
	 * touch-down rebuilds them from the offset.
	 */
	public void showleft() {

		mrightView.setVisibility(View.INVISIBLE);
		int leftScrollX = mainView.getScrollX();
		if (leftScrollX == rightWidth) {
			mleftView.setVisibility(View.VISIBLE);
			mScroller.startScroll(leftScrollX, 0, -(leftWidth + rightWidth),
					0, 200);
			postInvalidate();
		} else if (leftScrollX == 0) {
			mleftView.setVisibility(View.VISIBLE);
			mScroller.startScroll(leftScrollX, 0, -leftWidth, 0, 200);
			postInvalidate();
		} else if (leftScrollX == -leftWidth) {
			mleftView.setVisibility(View.INVISIBLE);
			mScroller.startScroll(leftScrollX, 0, leftWidth, 0, 200);
			postInvalidate();
		}
	}

	/**
	 * Mirrors showleft: it opens, closes, or crosses from the left panel by leftWidth + rightWidth
	 * to reach rightWidth.
	 */
	public void showright() {
		mleftView.setVisibility(View.INVISIBLE);
		int leftScrollX = mainView.getScrollX();
		if (leftScrollX == rightWidth) {
			mrightView.setVisibility(View.INVISIBLE);
			mScroller.startScroll(leftScrollX, 0, -rightWidth, 0, 200);
			postInvalidate();
		} else if (leftScrollX == 0) {
			mrightView.setVisibility(View.VISIBLE);
			mScroller.startScroll(leftScrollX, 0, rightWidth, 0, 200);
			postInvalidate();
		} else if (leftScrollX == -leftWidth) {
			mrightView.setVisibility(View.VISIBLE);
			mScroller.startScroll(leftScrollX, 0, leftWidth + rightWidth, 0,
					200);
			postInvalidate();
		}
	}

}
