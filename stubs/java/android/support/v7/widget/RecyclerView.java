/*
 * Stand-in for the support library's RecyclerView (recyclerview-v7 is not served here): a vertical
 * ListView that creates the adapter's view holders, reuses them and binds them by position.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class RecyclerView extends ListView {
	private LayoutManager mLayout;

	public RecyclerView(Context context) {
		super(context);
	}

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLayoutManager(LayoutManager layout) {
		// The layout manager is only stored and rows always stack vertically, whereas the library
		// lays them out through the manager, horizontally too.
		mLayout = layout;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void setAdapter(final Adapter adapter) {
		setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return adapter.getItemCount();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Holders are always created with view type 0, where the library passes the
				// adapter's type for the position.
				ViewHolder holder = convertView == null ? adapter.onCreateViewHolder(parent, 0)
						: (ViewHolder) convertView.getTag();
				holder.itemView.setTag(holder);
				holder.mPosition = position;
				adapter.onBindViewHolder(holder, position);
				return holder.itemView;
			}
		});
	}

	public static abstract class Adapter<VH extends ViewHolder> {
		public abstract int getItemCount();

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);
	}

	public static abstract class ViewHolder {
		public final View itemView;
		int mPosition = -1;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}

		public final int getPosition() {
			return mPosition;
		}
	}

	public static abstract class LayoutManager {
	}
}
