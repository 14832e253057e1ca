/*
 * A full-width dialog anchored to the bottom of the screen that lists the given strings and passes
 * a tapped row's view and position to an optional listener, while its cancel button only dismisses
 * it. The constructor stores the array before init() so that the adapter built there can read it.
 */
package com.solrenor.tong.assistant.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solrenor.tong.assistant.R;

public class ListDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * The adapter reads this array directly, without copying it, and it must not be null because
	 * getCount reads its length.
	 */
	private String[] items;
	private Button button;
	private ListView mLv;
	private View contentView;
	private OnItemClickListener mOnItemClickListener;

	public ListDialog(Context context, String[] items) {
		super(context, R.style.ButtonDialog);
		this.items = items;
		init();
	}

	// 设置条目点击监听器
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {

		mOnItemClickListener = onItemClickListener;
	}

	// 初始化控件
	private void init() {
		contentView = View.inflate(getContext(), R.layout.dialog_score, null);
		mLv = contentView.findViewById(R.id.dialog_lv);
		button = contentView.findViewById(R.id.dialog_btn_cancel);
		mLv.setAdapter(new ListAdapter());
		mLv.setOnItemClickListener(this);
		button.setOnClickListener(this);
		setContentView(contentView);

		// 修改dialog大小的位置
		Window win = getWindow();
		WindowManager manager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		WindowManager.LayoutParams lp = win.getAttributes();
		// The width is set to the default display's width and the gravity pins the window to the
		// bottom; onWindowAttributesChanged then applies the edited params to the window.
		lp.width = display.getWidth();
		lp.gravity = Gravity.BOTTOM;
		onWindowAttributesChanged(lp);
	}

	@Override
	public void onClick(View v) {
		dismiss(); // 取消按钮
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 处理条目点击事件
		if (mOnItemClickListener != null) {
			// With no listener set, taps are ignored, and the dialog does not dismiss itself after
			// a pick in either case.
			mOnItemClickListener.onItemClick(view, position);
		}
	}

	// 内部类:条目点击事件接口
	public interface OnItemClickListener {

		public void onItemClick(View view, int position);
	}

	// 内部类:列表适配器ListAdapter
	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public String getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			// The position also serves as the id, so ids match array indices.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = View.inflate(getContext(), R.layout.item_dialog, null);

			TextView tv = view.findViewById(R.id.item_dialog_tv);
			tv.setText(items[position]);

			return view;
		}
	}
}
