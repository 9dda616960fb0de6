package com.allario.bx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allario.bx.R;

/**
 * ListView with a pull-down header: dragging down while the list is at its top shows the header,
 * and releasing it past its own height starts a refresh, which lasts until onRefreshComplete().
 * The header is hidden by a negative top padding and is the list's only header view (position 0).
 */
public class PullToRefreshListView extends ListView {

	/** 下拉距离与手指移动距离之比的倒数 */
	private static final int RATIO = 2;

	/**
	 * Header states. Only a release in RELEASE_TO_REFRESH leads to REFRESHING, and only
	 * onRefreshComplete() leaves it.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private View headerView;
	private TextView tv_arrow;
	private ProgressBar pb_refresh;
	private TextView tv_tips;
	private int headerHeight;

	private int state = DONE;
	// True while a gesture that started at the top of the list is being followed.
	private boolean isRecording = false;
	private int startY;

	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		headerView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		tv_arrow = (TextView) headerView.findViewById(R.id.pull_to_refresh_arrow);
		pb_refresh = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
		tv_tips = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);

		// Measuring with no limits before layout gives the header's natural height, which the
		// hiding padding -headerHeight depends on.
		headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = headerView.getMeasuredHeight();
		// 不可选中: 调用者按 position-1 取数据, 点击头部不能产生条目点击
		addHeaderView(headerView, null, false);
		resetHeader();
	}

	/**
	 * 设置下拉刷新监听器, 设置后才能下拉刷新
	 */
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 刷新完成, 头部回到隐藏状态. 没有刷新在进行时调用也无妨.
	 */
	public void onRefreshComplete() {
		state = DONE;
		resetHeader();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no listener, or while a refresh runs, the list behaves as a plain ListView; a new
		// pull cannot start until onRefreshComplete().
		if (refreshListener == null || state == REFRESHING) {
			return super.onTouchEvent(event);
		}
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isRecording = isAtTop();
			startY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isRecording && isAtTop()) {
				// 手势开始时不在顶部(或被子控件拿走了 DOWN), 到达顶部时才开始记录
				isRecording = true;
				startY = y;
			}
			if (!isRecording) {
				break;
			}
			// The header moves half the finger's distance: a 120 px drag gives a 60 px pull.
			int pull = (y - startY) / RATIO;
			if (state == DONE) {
				if (pull <= 0) {
					break;
				}
				// 开始下拉: 取消列表自己的滚动/点击处理
				cancelSuper(event);
			}
			// Pulling back to or above the starting point hides the header again.
			if (pull <= 0) {
				state = DONE;
				resetHeader();
			} else {
				// Once the whole header is showing, a release refreshes. With an 80 px header, a
				// pull of 80 is RELEASE_TO_REFRESH and a pull of 79 is not.
				state = pull >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
				// A top padding of pull - headerHeight shows pull px of the header: a pull of 30
				// on an 80 px header gives -50.
				headerView.setPadding(headerView.getPaddingLeft(), pull - headerHeight,
						headerView.getPaddingRight(), headerView.getPaddingBottom());
				tv_arrow.setText(state == RELEASE_TO_REFRESH ? "↑" : "↓");
				tv_tips.setText(state == RELEASE_TO_REFRESH ? "松开刷新" : "下拉刷新");
				// This keeps the header at the top while it grows.
				setSelection(0);
			}
			// The move is consumed so the list does not scroll while the header is being pulled.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isRecording = false;
			// Only a real release refreshes; a CANCEL just hides the header.
			if (state == RELEASE_TO_REFRESH && event.getAction() == MotionEvent.ACTION_UP) {
				state = REFRESHING;
				headerView.setPadding(headerView.getPaddingLeft(), 0,
						headerView.getPaddingRight(), headerView.getPaddingBottom());
				tv_arrow.setVisibility(View.GONE);
				pb_refresh.setVisibility(View.VISIBLE);
				tv_tips.setText("正在刷新");
				// The state is already REFRESHING when the listener runs, so later touches go to
				// the list until onRefreshComplete().
				refreshListener.onRefresh();
				return true;
			} else if (state != DONE) {
				state = DONE;
				resetHeader();
				return true;
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 下拉刷新是触摸控件: 始终按触摸模式排版. 否则在非触摸模式下 ListView 把选中项(第一条数据)
	 * 排在顶部, 头部(不可选中)摆不出来, 下拉时看不到.
	 */
	@Override
	public boolean isInTouchMode() {
		return true;
	}

	/**
	 * 列表是否在顶部. 隐藏的头部高度为 0, ListView 可能不把它摆出来, 所以第一条数据在顶部也算.
	 */
	private boolean isAtTop() {
		// Position 0 is the header, so a first visible position of 1 with its top at the padding
		// also counts as the top.
		return getFirstVisiblePosition() <= 1
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	/** 把一个 CANCEL 交给 ListView, 让它放下按下/滚动状态 */
	private void cancelSuper(MotionEvent event) {
		// A copy is sent, leaving the caller's event unchanged; the copy is recycled after use.
		MotionEvent cancel = MotionEvent.obtain(event);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	private void resetHeader() {
		headerView.setPadding(headerView.getPaddingLeft(), -headerHeight,
				headerView.getPaddingRight(), headerView.getPaddingBottom());
		tv_arrow.setText("↓");
		tv_arrow.setVisibility(View.VISIBLE);
		pb_refresh.setVisibility(View.GONE);
		tv_tips.setText("下拉刷新");
	}
}
