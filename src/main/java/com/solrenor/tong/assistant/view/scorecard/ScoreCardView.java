/*
 * Renders a scorecard as two synchronized grids: a one-column grid of row labels and a main grid
 * holding every cell of a list of string rows. Rows whose first cell is GOLD, BLACK, BLUE, WHITE,
 * RED, PAR or HOLE are header rows; every other row is a player row, and all player rows must
 * follow the headers. Player score cells are EditTexts fed by an on-screen number pad instead of
 * the system keyboard. When a cell loses focus, the value is written back into the shared row
 * lists and the OUT, IN and total columns are recalculated and repainted in place. Listeners are
 * told of each score change, and of taps on player names, by player id.
 */
package com.solrenor.tong.assistant.view.scorecard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrenor.tong.assistant.BaseActivity;
import com.solrenor.tong.assistant.R;
import com.solrenor.tong.assistant.bean.CreateEventCardData;
import com.solrenor.tong.assistant.bean.CreateSingleCardData;
import com.solrenor.tong.assistant.utils.LogUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Serves as the click listener of the left label grid so that taps on player names can be mapped
 * to player ids.
 */
public class ScoreCardView extends FrameLayout implements AdapterView.OnItemClickListener {


	/**
	 * Number pad shown only while a score cell has focus, and hidden again on focus loss or on a
	 * touch above it.
	 */
	private InputNumberView mInputNumberView;
	private View mRootView;
	private ScoreGridView mMainGridView;
	private GridView mLeftGridView;
	/**
	 * Rows of cells where column 0 is the label or player name. The same list object is shared by
	 * the main adapter and mutated in place by edits, calculateScore and the add/remove methods.
	 */
	private List<List<String>> mData;
	private LeftGridViewAdapter mLeftAdapter;
	private MainGridViewAdapter mMainAdapter;
	/**
	 * width is one cell width (screen width / WIDTHSCALE, so five columns fit across), height is a
	 * header row height and columNum is the cell count of the first row.
	 */
	private int width, height, columNum;
	/**
	 * Divisors of the screen size: player rows get screen height / 17, header rows screen height /
	 * 30 and cells screen width / 5.
	 */
	public static final int PLAYERSCALE = 17;
	public static final int HEIGHTSCALE = 30;
	public static final int WIDTHSCALE = 5;
	private int playHeight;
	private float dp;
	/**
	 * 数据为空传的值
	 */
	public static final String DEFAULT_STRING = "";
	/**
	 * 父BaseActivity
	 */
	private BaseActivity mActivity;
	/**
	 * 是否可以修改成绩
	 */
	private boolean isEditAble = true;
	/**
	 * 底部Tips 提示文本
	 */
	private TextView mTvTip;
	/**
	 * 点击事件回调对象
	 */
	private OnItemClickListener mOnItemClickListener;
	/**
	 * 数据改变事件回调对象
	 */
	private OnScoreChangeListener mListener;
	/**
	 * 整个成绩卡的高度
	 */
	private int gridHeight;
	/**
	 * 球员id 集合
	 */
	private List<String> mPlayerIds;

	/**
	 * 球员数量
	 */
	private int playersCount;


	public void setOnItemClickListener(OnItemClickListener listener){
		this.mOnItemClickListener = listener;
	}
	public void setOnScoreChangeListener(OnScoreChangeListener listener){
		this.mListener = listener;
	}
	/**
	 * 设置该成绩卡是否可以编辑
	 * @param iseditable
	 */
	public void setEditable(boolean iseditable){
		this.isEditAble = iseditable;
	}

	public ScoreCardView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs);
		// The context must be a BaseActivity, since dp and screen sizes are read from it; any
		// other context makes this cast throw ClassCastException.
		this.mActivity = (BaseActivity) context;

		init();
	}

	public ScoreCardView(Context context, AttributeSet attrs){
		super(context, attrs);
		this.mActivity = (BaseActivity) context;
		init();
	}

	public ScoreCardView(Context context) {
		super(context);
		this.mActivity = (BaseActivity) context;
		init();
	}	


	/**
	 * Builds the child views and caches the cell sizes once from the activity's screen size, so it
	 * must run before setData.
	 */
	public void init(){
		this.mPlayerIds = new ArrayList<String>();
		dp = mActivity.getDp();
		mRootView = View.inflate(getContext(), R.layout.include_socre_card, this);
		mMainGridView = mRootView.findViewById(R.id.include_score_main_gv);
		mLeftGridView = mRootView.findViewById(R.id.include_score_left_gv);
		mInputNumberView = mRootView.findViewById(R.id.include_score_input);
		mTvTip = mRootView.findViewById(R.id.include_score_tip);
		// The number pad starts hidden and is only shown when a score cell gains focus.
		mInputNumberView.setVisibility(View.GONE);
		mMainGridView.setVerticalSpacing((int)dp);
		mMainGridView.setHorizontalSpacing((int)dp);
		mLeftGridView.setVerticalSpacing((int)dp);
		mMainGridView.setHorizontalSpacing((int)dp);
		mLeftGridView.setNumColumns(1);
		width =mActivity.getScreenWidth() / WIDTHSCALE; // GV 中的Item宽度
		height = mActivity.getScreenHeight() / HEIGHTSCALE;
		playHeight = mActivity.getScreenHeight() / PLAYERSCALE;
		mLeftGridView.setOnItemClickListener(this);

	}

	/**
	 * 可以传种子数据，也可以传线上查询的数据
	 * @param data
	 * 备注：数据请按照外层顺序 GOLD,BLACK,BLUE,WHITE,RED,PAR,HOLE,player1....
	 */
	@SuppressLint("NewApi")
	public void setData(List<List<String>> data){
		mData = data;
		// Accepts only a non-empty row list whose first row has at least 20 cells, because later
		// code reads fixed columns of each row.
		if (mData.size() == 0 || mData.get(0).size() < 20)
			throw new IllegalArgumentException("outer list size cannot be less than 1 or the inner list size less than 20");
		playersCount = 0;
		// A row counts as a player when its first cell is none of the seven header labels, so
		// playersCount is recounted from scratch on every call.
		for (List<String> list : mData)
			if (!list.get(0).equals("GOLD") && !list.get(0).equals("BLACK") && !list.get(0).equals("BLUE") && !list.get(0).equals("WHITE") && !list.get(0).equals("RED") && !list.get(0).equals("PAR") && !list.get(0).equals("HOLE"))
				playersCount++;
		// The column count comes from the first row only, so every row is expected to have the
		// same length.
		columNum = mData.get(0).size();
		// Grid width is all cells plus one dp of spacing between each pair; for example, 22
		// columns of 216 px at dp 3 give 216*22 + 3*21 = 4815 px.
		int gridWidth = width * columNum + (int)(dp * (columNum - 1));
		// With 7 header rows and 2 players, the height is 7*height + 2*playHeight + dp*8. Sizing
		// the grid to its full height keeps every row laid out as a child, which updateData relies
		// on.
		gridHeight = (mData.size() - playersCount) * height + playersCount * playHeight + (int)(dp * (mData.size() - 1));
		LinearLayout.LayoutParams params_main = new LinearLayout.LayoutParams(gridWidth, gridHeight);
		params_main.bottomMargin = (int)dp;	
		mMainGridView.setLayoutParams(params_main);
		// The label grid is one cell wide plus one dp and matches the main grid's height so that
		// rows line up.
		FrameLayout.LayoutParams params_left = new FrameLayout.LayoutParams(width + (int)dp, gridHeight);
		params_left.rightMargin = (int)dp;
		params_left.bottomMargin = (int)dp;
		mLeftGridView.setPadding(0, 0, (int)(0.8*dp), 0);
		mLeftGridView.setLayoutParams(params_left);
		refreshView();
	}

	private void refreshView(){
		// The adapters are created on the first call; later calls just hand them the new data and
		// reset the column count, which may have changed.
		if (mMainAdapter == null){

			mMainAdapter = new MainGridViewAdapter(mActivity, mData, mMainGridView);
			mMainGridView.setAdapter(mMainAdapter);
			mMainGridView.setNumColumns(columNum);
		}
		else{
			mMainAdapter.setData(mData);	
			mMainGridView.setNumColumns(columNum);					
		}
		//  处理左边数据
		List<String> leftData = new ArrayList<String>();
		// The left grid shows only column 0 of each row, which is the header label or the player
		// name.
		for (List<String> list : mData)
			leftData.add(list.get(0));
		if (mLeftAdapter == null){
			mLeftAdapter = new LeftGridViewAdapter(mActivity, leftData);
			mLeftGridView.setAdapter(mLeftAdapter);
		}
		else 
			mLeftAdapter.setData(leftData);
	}

	/**
	 * 设置PlayerId的数组
	 * @param playerIds
	 */
	public void setPlayerIds(List<String> playerIds){
		this.mPlayerIds = playerIds;
	}

	/**
	 * Returns the player rows themselves, not copies, so editing them changes the card's data
	 * directly.
	 */
	public List<List<String>> getPlayerList(){
		List<List<String>> players = new ArrayList<List<String>>();
		for (List<String> list : mData)
			if (!list.get(0).equals("GOLD") && !list.get(0).equals("BLACK") && !list.get(0).equals("BLUE") && !list.get(0).equals("WHITE") && !list.get(0).equals("RED") && !list.get(0).equals("PAR") && !list.get(0).equals("HOLE"))
				players.add(list);
		return players;
	}

	class LeftGridViewAdapter extends BaseAdapter{

		private Context mContext;
		private List<String> mData;

		public LeftGridViewAdapter(Context context, List<String> mData){
			this.mContext = context;
			this.mData = mData;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public String getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setData(List<String> data){
			this.mData = data;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String text = mData.get(position);
			TextView tv = new TextView(mActivity);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimension(R.dimen.score_card_text));
			tv.setText(text);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.WHITE);
			if (text.equals("BLACK"))
				tv.setBackgroundColor(mContext.getResources().getColor(COLOR_BLACK));
			else if (text.equals("GOLD"))
				tv.setBackgroundColor(mContext.getResources().getColor(COLOR_GOLD));
			else if (text.equals("BLUE"))
				tv.setBackgroundColor(mContext.getResources().getColor(COLOR_BLUE));
			else if (text.equals("WHITE")){
				tv.setBackgroundColor(mContext.getResources().getColor(COLOR_WHITE));
				tv.setTextColor(Color.BLACK);
			}
			else if (text.equals("RED"))
				tv.setBackgroundColor(mContext.getResources().getColor(COLOR_RED));
			else if (text.equals("PAR"))
				tv.setBackgroundColor(mContext.getResources().getColor(COLOR_PAR));
			else if (text.equals("HOLE"))
				tv.setBackgroundColor(mContext.getResources().getColor(COLOR_HOLE));
			else{
				params.height = playHeight;
				if (position %2 == 0)
					tv.setBackgroundResource(COLOR_PLAYER1);
				else
					tv.setBackgroundResource(COLOR_PLAYER2);
				tv.setTextColor(Color.BLACK);
			}
			tv.setLayoutParams(params);

			return tv;
		}

	}

	class MainGridViewAdapter extends BaseAdapter{

		private Context mContext;
		private GridView mGridView;
		private List<List<String>> mData;
		private List<String> pars;

		public MainGridViewAdapter(Context context, List<List<String>> data, GridView gv){
			mData = data;
			mContext = context;
			mGridView = gv;
			findPar();
		}

		/**
		 * Keeps the last row labelled PAR, or leaves pars null when there is none; pars is then
		 * used for the score-minus-par badge.
		 */
		private void findPar(){
			for (List<String> list : mData)
				if (list.get(0).equals("PAR"))
					this.pars = list;
		}

		/**
		 * Decides the view type. A cell is editable when its row is a player row and its column is
		 * not 10, 20 or 21, which are the OUT, IN and total columns filled by calculateScore.
		 */
		public boolean isPlayer(int position){
			int hangshu = position / columNum;
			if (hangshu == mData.size())
				return true;
			if (!mData.get(hangshu).get(0).equals("GOLD") && !mData.get(hangshu).get(0).equals("BLACK") && !mData.get(hangshu).get(0).equals("BLUE") && !mData.get(hangshu).get(0).equals("WHITE") && !mData.get(hangshu).get(0).equals("RED") && !mData.get(hangshu).get(0).equals("PAR") && !mData.get(hangshu).get(0).equals("HOLE")){
				int yushu = position % columNum;
				if (yushu == 10 || yushu == 20 || yushu == 21)
					return false;
				return true;
			}
			return false;
		}

		public void setData(List<List<String>> data){
			this.mData = data;
			findPar();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			int count = 0;
			for (int i = 0; i < mData.size(); i++)
				count += mData.get(i).size();
			return count;
		}

		@Override
		public String getItem(int position) {
			// Shadows the outer columNum with the first row's size, which is the same value once
			// setData has run.
			int columNum = mData.get(0).size();
			int hangshu = position / columNum;
			int yushu = position % columNum;
			return mData.get(hangshu).get(yushu);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}	

		@Override
		public int getViewTypeCount() {
			// Two types keep GridView from handing an inflated edit layout to a plain text cell,
			// or the reverse, as convertView.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return isPlayer(position) ? 0 : 1;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Converts the flat grid position to row and column; for example, with 22 columns,
			// position 180 is row 8, column 4.
			final int hangshu = position / columNum;
			final int yushu = position % columNum;
			String text = mData.get(hangshu).get(yushu);
			TextView view = new TextView(mContext);
			view.setTextColor(Color.WHITE);
			view.setGravity(Gravity.CENTER);
			view.setText(text);
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.score_card_text));
			int width = ((BaseActivity)mContext).getScreenWidth() / WIDTHSCALE;
			int height = ((BaseActivity)mContext).getScreenHeight() / HEIGHTSCALE;

			AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);
			view.setLayoutParams(params);
			if (mData.get(hangshu).get(0).equals("BLACK"))
				view.setBackgroundColor(mContext.getResources().getColor(COLOR_BLACK));
			else if (mData.get(hangshu).get(0).equals("GOLD"))
				view.setBackgroundColor(mContext.getResources().getColor(COLOR_GOLD));
			else if (mData.get(hangshu).get(0).equals("BLUE"))
				view.setBackgroundColor(mContext.getResources().getColor(COLOR_BLUE));
			else if (mData.get(hangshu).get(0).equals("WHITE")){
				view.setBackgroundColor(mContext.getResources().getColor(COLOR_WHITE));
				view.setTextColor(Color.BLACK);
			}
			else if (mData.get(hangshu).get(0).equals("RED"))
				view.setBackgroundColor(mContext.getResources().getColor(COLOR_RED));
			else if (mData.get(hangshu).get(0).equals("PAR"))
				view.setBackgroundColor(mContext.getResources().getColor(COLOR_PAR));
			else if (mData.get(hangshu).get(0).equals("HOLE"))
				view.setBackgroundColor(mContext.getResources().getColor(COLOR_HOLE));
			else {
				// Recomputes the row's OUT, IN and total in mData before drawing any player cell,
				// so the subtotal cells show current sums.
				calculateScore(hangshu, yushu);
				final AbsListView.LayoutParams params_tv = new AbsListView.LayoutParams(width,
						mActivity.getScreenHeight() / PLAYERSCALE);
				// Subtotal columns of a player row are shown as read-only text at player-row
				// height.
				if (yushu == 10 || yushu == 21 || yushu == 20){
					if (hangshu % 2 == 0)
						view.setBackgroundResource(COLOR_PLAYER1);
					else view.setBackgroundResource( COLOR_PLAYER2);
					view.setLayoutParams(params_tv);
					view.setTextColor(Color.BLACK);
					// Re-reads the cell because calculateScore above may have just rewritten the
					// value that text was captured from.
					view.setText(mData.get(hangshu).get(yushu));
				}
				else if (getItemViewType(position) == 0){
					ViewHolder holder;
					if (convertView == null){
						convertView = View.inflate(mActivity, R.layout.include_card_edit, null);
						holder = new ViewHolder();
						holder.mTvPar = convertView.findViewById(R.id.include_card_tv);
						holder.mEtScore = convertView.findViewById(R.id.include_card_et);
						holder.mIvParDouble = convertView.findViewById(R.id.include_card_par_double);
						holder.mIvParOne = convertView.findViewById(R.id.include_card_par_one);
						convertView.setTag(holder);
					}
					else 
						holder = (ViewHolder) convertView.getTag();
					RelativeLayout.LayoutParams params_et = new RelativeLayout.LayoutParams(width, 
							mActivity.getScreenHeight() / PLAYERSCALE);
					// The holder may come from another position, so the text, badges and par
					// difference are cleared before this cell's value is applied.
					holder.mEtScore.setText("");
					holder.mIvParDouble.setVisibility(View.GONE);
					holder.mIvParOne.setVisibility(View.GONE);
					holder.mTvPar.setVisibility(View.GONE);
					holder.mEtScore.setLayoutParams(params_et);
					holder.mIvParDouble.setLayoutParams(params_et);
					holder.mIvParOne.setLayoutParams(params_et);
					holder.mEtScore.setTextColor(mContext.getResources().getColor(R.color.hole_black));
					holder.mEtScore.setGravity(Gravity.CENTER);
					holder.mEtScore.setFocusable(true);
					holder.mEtScore.setFocusableInTouchMode(true);
					holder.mEtScore.setPadding(0, (int)dp, 0, 0);
					holder.mEtScore.setSingleLine();
					// Focusability follows isEditAble, so a read-only card never gives focus to a
					// cell and never opens the number pad.
					holder.mEtScore.setFocusable(isEditAble);
					holder.mEtScore.setFocusableInTouchMode(isEditAble);
					// Stops the system keyboard from opening on focus, so that the number pad is
					// the only input.
					hideInput(holder.mEtScore);
					// An empty editable cell shows a hint in the smaller hint text size, while an
					// empty read-only cell stays blank.
					if (text.equals("")){
						if (isEditAble){
							SpannableString ss = new SpannableString("点击计分");
							AbsoluteSizeSpan ass = new AbsoluteSizeSpan((int)getContext().getResources().getDimension(R.dimen.score_card_hint_text), false);
							ss.setSpan(ass, 0, ss.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							holder.mEtScore.setHint(new SpannableString(ss));
							holder.mTvPar.setVisibility(View.GONE);
						}else{
							holder.mEtScore.setText(text);
						}
					}
					else if (isDigit(text)){
						holder.mEtScore.setText(text);
						int score = Integer.parseInt(text);
						// The difference from par is shown only for hole columns; for example, par
						// 4 and score 3 give -1, which shows the single badge, and -2 shows the
						// double badge.
						if (yushu != 0 && yushu != 21 && yushu != 10 && yushu != 20){
							if (pars != null) {
								score -= Integer.parseInt(pars.get(yushu));
								holder.mTvPar.setText(score + "");
								holder.mTvPar.setVisibility(View.VISIBLE);
							}
							if ( score == -1){
								holder.mIvParOne.setVisibility(View.VISIBLE);
								holder.mIvParDouble.setVisibility(View.GONE);
							}
							else if (score == -2){
								holder.mIvParDouble.setVisibility(View.VISIBLE);
								holder.mIvParOne.setVisibility(View.GONE);
							}
							else {
								holder.mIvParDouble.setVisibility(View.GONE);
								holder.mIvParOne.setVisibility(View.GONE);
							}
						}
						calculateScore(hangshu, yushu);
					}
					// A new listener is set on each bind, replacing the old one, so the captured
					// row and column always match the position currently shown.
					holder.mEtScore.setOnFocusChangeListener(new OnFocusChangeListener() {
						private EditText et;
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (!hasFocus){
								mInputNumberView.setVisibility(View.GONE);
								et = (EditText)v;
								String string = et.getText().toString();
								LogUtils.e("失去焦点---" + position);
								//输入的是数字
								if (isDigit(string)){
									// Digits-only input is stored into the shared row, and the
									// listener receives the player id and the first row's cell of
									// this column as the hole.
									mData.get(hangshu).set(yushu, string);
									if (mListener != null){
										// The player index is the row minus the number of header
										// rows; for example, 7 headers and row 8 give index 1 in
										// mPlayerIds.
										LogUtils.d("提交成绩的id下标:" + (hangshu - (mData.size() - playersCount)));
										mListener.onScoreChange(
												mPlayerIds.get(hangshu - (mData.size() - playersCount)),
												mData.get(0).get(yushu), string);
									}
								}
								// 输入的是空
								else if (TextUtils.isEmpty(string)){
									// Cleared input is stored as an empty string and reported too.
									// Input that is neither digits nor empty is not stored, but
									// the cell is still repainted from mData below.
									mData.get(hangshu).set(yushu, "");
									if (mListener != null)
										mListener.onScoreChange(mPlayerIds.get(hangshu - (mData.size() - playersCount)), 
												mData.get(0).get(yushu), string);
								}
								calculateScore(hangshu,yushu);
								// Repaints the subtotals and the badges of the edited cell in
								// place, without notifyDataSetChanged, so the focused views are
								// not rebuilt.
								updateData(hangshu, yushu);
							}
							//获取焦点
							else {
								mInputNumberView.setVisibility(View.VISIBLE);
								LogUtils.e("获取焦点--" + position);
								mInputNumberView.setTargetEditText((EditText)v);
							}
						}
					});
					if (hangshu % 2 == 0)
						holder.mEtScore.setBackgroundResource(COLOR_PLAYER1);
					else 
						holder.mEtScore.setBackgroundResource(COLOR_PLAYER2);
					// Clearing view makes the method return the inflated convertView for editable
					// cells.
					view = null;
				}
			}

			return view != null ? view : convertView;
		}

		class ViewHolder{
			EditText mEtScore;
			TextView mTvPar;
			ImageView mIvParOne, mIvParDouble;
		}

		/**
		 * 判断是否为数字
		 * @param text
		 * @return
		 */
		public boolean isDigit(String text){
			// Matches one or more ASCII digits only, so "-1", " 3" and "" are all rejected.
			return !TextUtils.isEmpty(text) && Pattern.compile("[0-9]*").matcher(text).matches();
		}

		/**
		 * Fixed column layout: 0 is the name, 1–9 the first nine holes, 10 OUT, 11–19 the next
		 * nine, 20 IN and 21 the total. Blank or non-digit cells count as zero.
		 */
		private void calculateScore(int hangshu, int yushu){
			//OUT 得分
			if (yushu < 10){
				int out = 0;
				for (int i = 1; i < 10; i++){
					String score = mData.get(hangshu).get(i);
					if (isDigit(score))
						out += Integer.parseInt(score);
				}
				mData.get(hangshu).set(10, out + "");
			}
			else if (yushu > 10 && yushu < 20){
				int in = 0;
				for (int i = 11; i < 20; i++){
					String score = mData.get(hangshu).get(i);
					if (isDigit(score))
						in += Integer.parseInt(score);
				}
				mData.get(hangshu).set(20, in + "");
			}
			// The total sums the hole columns directly and skips 10 and 20 so that the subtotals
			// are not counted twice; for example, OUT 36 and IN 38 give a total of 74.
			int total = 0;
			for (int i = 1; i < 10; i++){
				String score = mData.get(hangshu).get(i);
				if (isDigit(score))
					total += Integer.parseInt(score);
			}
			for (int i = 11; i < 20; i++){
				String score = mData.get(hangshu).get(i);
				if (isDigit(score))
					total += Integer.parseInt(score);
			}

			mData.get(hangshu).set(21, total + "");
		}

		/**
		 * 隐藏键盘
		 * @param et 隐藏
		 */

		private void hideInput(EditText et){
			// On API 16 and above the public setShowSoftInputOnFocus is invoked through
			// reflection; on 14–15 the older method name is used; below 14 the input type is
			// cleared instead. A failed lookup only prints the stack trace.
			int currentVersion = Build.VERSION.SDK_INT;
			String methodName = null;
			if (currentVersion >= 16)
				methodName = "setShowSoftInputOnFocus";
			else if (currentVersion >= 14)
				// 4.0
				methodName = "setSoftInputShownOnFocus";
			if (methodName == null)
				et.setInputType(InputType.TYPE_NULL);
			else {
				Class<EditText> cls = EditText.class;
				Method setShowSoftInputOnFocus;
				try {
					setShowSoftInputOnFocus = cls.getMethod(methodName,
							boolean.class);
					setShowSoftInputOnFocus.setAccessible(true);
					setShowSoftInputOnFocus.invoke(et, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		private void updateData(int hangshu, int yushu){
			//算总分
			int inIndex = columNum * hangshu + 20;
			int outIndex = columNum * hangshu + 10;
			int totalIndex = columNum * hangshu + 21;
			TextView inTv = (TextView)mGridView.getChildAt(inIndex);
			TextView outTv = (TextView)mGridView.getChildAt(outIndex);
			TextView totalTv = (TextView) mGridView.getChildAt(totalIndex);
			inTv.setText(mData.get(hangshu).get(20));
			outTv.setText(mData.get(hangshu).get(10));
			totalTv.setText(mData.get(hangshu).get(21));
			int index = columNum * hangshu + yushu;
			View v = mGridView.getChildAt(index);
			// The edited cell is the inflated edit layout, so its badge, text and par views are
			// found by id here.
			ImageView mIvDouble = v.findViewById(R.id.include_card_par_double);
			ImageView mIvOne = v.findViewById(R.id.include_card_par_one);
			EditText mEtScore = v.findViewById(R.id.include_card_et);
			TextView mTvPar = v.findViewById(R.id.include_card_tv);
			String text = mData.get(hangshu).get(yushu);
			// Applies the same score-minus-par badge rules as getView, while non-digit text hides
			// the difference and both badges.
			if (isDigit(text)){
				int score = Integer.parseInt(text);
				if (pars != null) {
					score -= Integer.parseInt(pars.get(yushu));
					mTvPar.setText(score + "");
					mTvPar.setVisibility(View.VISIBLE);
				}
				if ( score == -1){
					mIvOne.setVisibility(View.VISIBLE);
					mIvDouble.setVisibility(View.GONE);
				}
				else if (score == -2){
					mIvDouble.setVisibility(View.VISIBLE);
					mIvOne.setVisibility(View.GONE);
				}else {
					mIvDouble.setVisibility(View.GONE);
					mIvOne.setVisibility(View.GONE);
				}
				if(text.equals("")){
					mIvDouble.setVisibility(View.GONE);
					mIvOne.setVisibility(View.GONE);
					mTvPar.setVisibility(View.GONE);
					mEtScore.setText("");
				}
			}
			else{
				mTvPar.setVisibility(View.GONE);
				mIvDouble.setVisibility(View.GONE);
				mIvOne.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only taps on player rows reach the listener, with the position turned into an index into
		// mPlayerIds.
		String name = (String) parent.getAdapter().getItem(position);
		if (mOnItemClickListener != null)
			if (position >= mData.size() - playersCount)
				mOnItemClickListener.onItemClick(position, mPlayerIds.get(position - (mData.size() - playersCount)), name);
	}

	/**
	 * 球员Item点击事件回调
	 *
	 */

	public interface OnItemClickListener{
		/**
		 * position is the row in the label grid, and playerId is taken from mPlayerIds at the
		 * matching player index.
		 */
		public void onItemClick(int position, String playerId, String name);
	}
	/**
	 * 成绩改变事件回调接口
	 *
	 */

	public interface OnScoreChangeListener{
		/**
		 * hole is the first row's cell in the edited column, and score is the raw text, which is
		 * empty when the cell was cleared.
		 */
		public void onScoreChange(String playerId, String hole, String score);
	}

	public void setInputVisiblity(int visiblity){
		mInputNumberView.setVisibility(visiblity);
	}

	public int getInputVisibility(){
		return mInputNumberView.getVisibility();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A touch above the number pad hides it and moves focus to the label grid, which makes a
		// focused score cell lose focus and save its value. The event is then dispatched as usual.
		if (ev.getY() < mInputNumberView.getTop()){
			mInputNumberView.setVisibility(View.GONE);
			mLeftGridView.requestFocus();
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Colour resource ids: header rows resolve them with getColor, and player rows pass them to
	 * setBackgroundResource.
	 */
	public static final int COLOR_GOLD = R.color.hole_gold;
	public static final int COLOR_BLACK = R.color.hole_black;
	public static final int COLOR_BLUE = R.color.hole_blue;
	public static final int COLOR_WHITE = R.color.hole_white;
	public static final int COLOR_RED = R.color.hole_red;
	public static final int COLOR_PAR = R.color.hole_par;
	public static final int COLOR_HOLE = R.color.hole_hole;
	public static final int COLOR_PLAYER1 = R.color.player_1;
	public static final int COLOR_PLAYER2 = R.color.player_2;
	public static final int COLOR_SCORE = R.color.player_score;

	/**
	 * 删除指定位置的球员
	 * @param position
	 */
	public void removePlayer(int position){
		// position is a row index in mData, not a player index; setData then recounts players and
		// resizes the grids.
		mData.remove(position);
		setData(mData);
	}

	/**
	 * 修改球员名字
	 * @param players 人名字符串数组
	 */
	public void setPlayers(List<String> players){
		// Names go to player rows in order, so players must not be longer than the number of
		// player rows.
		for (int i = 0; i < players.size(); i++)
			mData.get(mData.size() - playersCount + i).set(0, players.get(i));
		setData(mData);
	}

	/**
	 * 添加线上数据
	 * @param scores 线上传回来的数据
	 */

	public void addEventPlayer(List<CreateEventCardData.Player> scores){
		List<List<String>> addPlayers = new ArrayList<List<String>>();
		// Each pass removes the same index, the first player row, because the list shrinks by one
		// as i grows by one, so every player row is removed.
		for (int i = 0; i < playersCount; i++){
			int position = mData.size() - playersCount + i;
			mData.remove(position);
		}
		if (scores != null){
			for (CreateEventCardData.Player player : scores){
				List<String> addPlayer = new ArrayList<String>();
				// New rows are as wide as the current columNum, so setData must have been called
				// before this.
				for (int i = 0; i < columNum; i++)
					addPlayer.add(DEFAULT_STRING);
				List<CreateEventCardData.Score> score = player.score;
				// Column 0 holds the nickname, and every score left without a hole entry stays
				// DEFAULT_STRING.
				addPlayer.set(0, player.nickname);
				for (CreateEventCardData.Score s : score){
					// Holes 1 to 9 go to the column of the same index; the next holes skip the OUT
					// column, so hole 10 goes to column 11.
					int no = Integer.parseInt(s.hole_no);
					String sco = s.user_par;
					if (sco == null || sco.length() == 0)
						sco = DEFAULT_STRING;
					addPlayer.set(no < 10 ? no : no + 1, sco);
				}
				addPlayers.add(addPlayer);
			}
		}
		// New players are appended after the header rows, and setData recounts them and rebuilds
		// both grids.
		mData.addAll(addPlayers);
		setData(mData);
	}

	/**
	 * 获得成绩数据
	 * @return data
	 */
	public List<List<String>> getData(){
		// Returns the live row list, including the edits and the sums written by calculateScore.
		return mData;
	}

	/**
	 * 添加线上数据
	 * @param scores 线上传回来的数据
	 */

	public void addSinglePlayer(List<CreateSingleCardData.Player> scores){
		// Works like addEventPlayer: it removes all existing player rows, then builds one row per
		// player, with hole 10 and later shifted one column right past OUT.
		List<List<String>> addPlayers = new ArrayList<List<String>>();
		for (int i = 0; i < playersCount; i++){
			int position = mData.size() - playersCount + i;
			mData.remove(position);
		}
		if (scores != null){
			for (CreateSingleCardData.Player player : scores){
				List<String> addPlayer = new ArrayList<String>();
				for (int i = 0; i < columNum; i++)
					addPlayer.add(DEFAULT_STRING);
				List<CreateSingleCardData.Score> score = player.score;
				addPlayer.set(0, player.nickname);
				for (CreateSingleCardData.Score s : score){
					int no = Integer.parseInt(s.hole_no);
					String sco = s.user_par;
					if (sco == null || sco.length() == 0)
						sco = DEFAULT_STRING;
					addPlayer.set(no < 10 ? no : no + 1, sco);
				}
				addPlayers.add(addPlayer);
			}
		}
		mData.addAll(addPlayers);
		setData(mData);
	}
       
	public void setTipsVisible(int visible){
		mTvTip.setVisibility(visible);
	}
	
	/**
	 * 获取指定位置的实际人员
	 * @param position
	 * @return
	 */
	public int getPlayerPosition(int position){
		// Converts a row index to a player index; for example, 7 header rows and row 9 give 2.
		return  position - (mData.size() - playersCount);
	}
}
