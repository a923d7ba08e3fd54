/*
 * Turns a cursor of schedule rows into a list that puts a non-clickable day header before each run
 * of rows sharing a start date. calculateSectionHeaders walks the cursor and records each header's
 * list position and label in mSections. The constructor, swapCursor, notifyDataSetChanged and
 * onContentChanged rerun it so that the map and mCount (rows plus headers) follow the current
 * cursor. getItemViewType sorts each list position into header or row, and getSectionForPosition
 * maps a row position back to its cursor row. getItem, getItemId and getView rely on that mapping
 * before newView and bindView fill a cached ViewHolder.
 */
package jp.allania.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;

import jp.allania.android.R;
import jp.allania.android.util.ImageLoader;
import jp.allania.android.util.Log;
import jp.allania.android.util.Utility;
import jp.allania.android.view.RoundedCornerImageView;

/**
 * スケジュール画面で利用するListAdapter
 * 
 */
public class ScheduleListAdapter extends CursorAdapter {

    private static final String TAG = ScheduleListAdapter.class.getSimpleName();

	private LayoutInflater mLayoutInflater;
	/**
	 * Layout used for day headers, and also for the placeholder inflated when a row position
	 * yields a null cursor.
	 */
	private final int mHeaderRes;

    /**
     * Maps each header's list position to its day label. Keys are inserted in cursor order, so
     * they ascend, and getSectionForPosition relies on that to stop early.
     */
    private LinkedHashMap<Integer, String> mSections = new LinkedHashMap<Integer, String>();
	/**
	 * Total list length, cursor rows plus headers; it stays 0 when the constructor gets no cursor.
	 */
	private int mCount = 0;

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_BODY = 1;
    private static final int VIEW_TYPE_COUNT = 2;

    /**
     * Pattern used to parse the begin_datetime and end_datetime strings read from the cursor.
     */
    private String dateFormat;

    private ImageLoader imageLoader;

    /* コンストラクタ */
    /**
     * @param context context
     * @param c a cursor from which to get the data
     * @param flags Flags used to determine the behavior of the adapter
     * @param headerLayoutResource セクションヘッダーのレイアウト
     */
    public ScheduleListAdapter(Context context, Cursor c, int flags, int headerLayoutResource) {
        super(context, c, flags);
        // Read before the section pass below, because calculateSectionHeaders parses dates with
        // it.
        this.dateFormat = context.getString(R.string.dateformat);

        /* セクションヘッダーの数も考慮して、位置を計算する */
        if (c != null) {
            // Runs after super has stored the cursor, since the pass reads it through getCursor().
            calculateSectionHeaders();
            mCount = c.getCount() + mSections.size();
        }
        mLayoutInflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader(context);
        imageLoader.setDefaultImageResource(R.drawable.group_empty_thumbnail);
        mHeaderRes = headerLayoutResource;
    }

    /**
     * コンテントが変更されたらセクションヘッダーを再計算する。
     */
    @Override
    protected void onContentChanged() {
        // Headers are rebuilt before the superclass handles the change.
        calculateSectionHeaders();
        super.onContentChanged();
    }	
	
    /**
     * データセットが変更されたときに呼ばれる処理。
     */
    @Override
    public void notifyDataSetChanged(){
        // Sections and count are recalculated from the cursor before observers are notified.
        calculateSectionHeaders();
        mCount = getCursor().getCount() + mSections.size();
        super.notifyDataSetChanged();
    }	

	/**
	 * タイプ数を返す。
	 */
	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}	
	
    /**
     * データ数を返す。
     */
    @Override
    public int getCount() {
        return mCount;
    }

    /**
     * セクションヘッダーの場合はfalse、明細の場合はtrueを返す。
     */
    @Override
    public boolean isEnabled(int position)
    {
    	// セクションヘッダーの場合はfalse、明細の場合はtrueを返す。
        return getItemViewType(position) == VIEW_TYPE_BODY;
    }	

    
    /**
     * Returns position+1 for a header key and the position itself otherwise, so comparing the
     * result with the input tells headers from rows.
     */
    private int getPositionForSection(int section) {
        if (mSections.containsKey(section)) {
            return section + 1;
        }
        return section;
    }
    
    /**
     * Converts a row's list position to its cursor row by subtracting the headers that come before
     * it. With headers at 0 and 3, position 4 passes both keys, so offset is 2 and cursor row 2 is
     * returned; position 1 passes only key 0 and maps to row 0.
     */
    private int getSectionForPosition(int position) {
        int offset = 0;
        for (Integer i : mSections.keySet()) {
            if (position > i) {
                offset++;
            } else {
                break;
            }
        }
        return (position - offset);
    }    
    
    @Override
    public Object getItem(int position){
        // Row positions are translated to cursor rows before delegating; header positions are
        // passed through unchanged.
        return (getItemViewType(position) == VIEW_TYPE_BODY) ? super.getItem(getSectionForPosition(position)) : super.getItem(position);
    }
    
    @Override
    public long getItemId(int position){
        return (getItemViewType(position) == VIEW_TYPE_BODY) ? super.getItemId(getSectionForPosition(position)) : super.getItemId(position);
    }
	
    /**
     * ViewTypeを返却する。
     */
    @Override
    public int getItemViewType(int position) {
        // For example, with headers at 0 and 3, positions 0 and 3 are headers and positions 1, 2
        // and 4 are rows.
        return (position == getPositionForSection(position)) ? VIEW_TYPE_BODY : VIEW_TYPE_HEADER;
    }    
    
    /**
     * Cursorを変更する。
     */
	@Override
    public void changeCursor(Cursor cursor){
        // The replaced cursor is closed here, whereas swapCursor hands it back to the caller
        // instead.
        Cursor old = swapCursor(cursor);
        if (old != null){
            old.close();
        }
    }
	
    /**
     * Cursorを明示的に設定し、直前のCursorを返す。
     */	
	@Override
    public Cursor swapCursor(Cursor newCursor){
        // The superclass swap runs first so the recount below reads the new cursor through
        // getCursor(). With a null cursor the section map ends up empty and the count is 0.
        Cursor oldCursor = super.swapCursor(newCursor);
        if(newCursor != null){
            calculateSectionHeaders();
            mCount = newCursor.getCount() + mSections.size();
        } else {
            calculateSectionHeaders();
            mCount = 0;
        }
        return oldCursor;
    }	
	
    /* (非 Javadoc)
     *
     * ListViewのそれぞれの行を具体的に構成する手続き。
     * 
     * @see android.support.v4.widget.CursorAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View ret;
	    if (getItemViewType(position) == VIEW_TYPE_BODY){
            // getItem has already mapped the list position to a cursor row.
            final Cursor cursor = (Cursor) getItem(position);

            if (cursor == null)
            {
                // スケジュールがない
                ret = mLayoutInflater.inflate(mHeaderRes, null);
            }
            else
            {
            	// The cursor is moved explicitly to the mapped row because bindView reads from
            	// wherever the cursor points.
            	final int mapCursorPos = getSectionForPosition(position);
            	cursor.moveToPosition(mapCursorPos);

            	// getViewTypeCount reports two types, so ListView only offers a recycled body view
            	// for body positions.
            	ret = (convertView == null) 
                        ? newView(mContext, cursor, parent) : convertView;
            	
                bindView(ret, mContext, cursor);

            }
	    } else {
	        /* セクションヘッダー */
	    	HeaderViewHolder holder;
	    			
	        if (convertView == null)
	        {
	        	// The header's holder caches its title TextView in the view's tag, so recycled
	        	// headers skip findViewById.
	        	holder = new HeaderViewHolder();
	            convertView = mLayoutInflater.inflate(mHeaderRes, null);

	            if (convertView != null) {
		            holder.textView = (TextView) convertView.findViewById(R.id.sectionTitle);
			        convertView.setTag(holder);		            	
	            }
	        } else {
	        	holder = (HeaderViewHolder)convertView.getTag();
	        }	        	
	        
	        final TextView sectionText = holder.textView;
	        // Header positions are themselves keys of mSections, so the label is looked up by list
	        // position.
	        final String sectionTitle = mSections.get(position);
	        sectionText.setText(sectionTitle);
	        
	        ret = convertView;
	    }
	    
	    return ret;
	}
	
	/**
	 * ここではsetTextを行う等、実際に結果を表示する手続きを行う。
	 */	
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    	

        final Integer groupId = cursor.getInt(cursor.getColumnIndex("group_id"));
        final Integer scheduleId = cursor.getInt(cursor.getColumnIndex("id"));

        Log.d(TAG, "bindView#scheduleId = " + scheduleId);

        // Ids are copied into the holder, which stays attached to the row view as its tag.
        final ViewHolder holder = (ViewHolder) view.getTag();
        
        holder.groupId = groupId;
        holder.scheduleId = scheduleId;

        /* タイトル */
        final String title = cursor.getString(cursor.getColumnIndex("title"));
        holder.titleTextView.setText(title);

        /* 場所 */
        final String placeText = cursor.getString(cursor.getColumnIndex("place"));
        holder.placeTextView.setText(placeText);

        /* 発言者 */
        final String authorText = cursor.getString(cursor.getColumnIndex("name"));
        holder.authorTextView.setText(authorText);


        
        // 既読状況
        Integer read = cursor.getInt(cursor.getColumnIndex("read"));
        // A read value of 0 marks the schedule unread. INVISIBLE rather than GONE keeps the row
        // layout the same either way.
        if (read == 0){
        	// 未読
        	holder.readMarkView.setVisibility(View.VISIBLE);
        } else {
        	holder.readMarkView.setVisibility(View.INVISIBLE);
        }
        
        /* 開始時刻 */
        final String beginDateTimeText = cursor.getString(cursor.getColumnIndex("begin_datetime"));
        final String endDateTimeText = cursor.getString(cursor.getColumnIndex("end_datetime"));
        
        Date beginDateTime = null;
        
        // A missing start time shows the placeholder string instead of a time.
        if (beginDateTimeText != null){
            beginDateTime = Utility.parseDate(this.dateFormat, beginDateTimeText);
            if (beginDateTime != null){
                holder.beginTimeView.setText(Utility.strftime(beginDateTime, "HH:mm"));
            }
        } else {
        	holder.beginTimeView.setText(R.string.word_suspense_leader);
        }
        
        /* 終了時刻 */
        if (endDateTimeText != null && beginDateTime != null){
            Date endDateTime = Utility.parseDate(this.dateFormat, endDateTimeText);
            if (endDateTime != null){
            	
            	// Both times are truncated to midnight so that compareTo compares calendar days
            	// only. For example, a start at 10:00 and an end at 12:00 on the same day shows
            	// "12:00", while an end at 01:00 the next day shows the placeholder.
            	Calendar endDateCal = new GregorianCalendar();
            	Calendar beginDateCal = new GregorianCalendar();
            	endDateCal.setTime(endDateTime);
            	endDateCal.set(Calendar.HOUR_OF_DAY, 0);
            	endDateCal.set(Calendar.MINUTE, 0);
            	endDateCal.set(Calendar.SECOND, 0);
            	endDateCal.set(Calendar.MILLISECOND, 0);
            	beginDateCal.setTime(beginDateTime);
            	beginDateCal.set(Calendar.HOUR_OF_DAY, 0);
            	beginDateCal.set(Calendar.MINUTE, 0);
            	beginDateCal.set(Calendar.SECOND, 0);
            	beginDateCal.set(Calendar.MILLISECOND, 0);
            	
            	// 開始日と終了日が異なる場合は終了時刻を表示しない
            	if (endDateCal.compareTo(beginDateCal) != 0){
                	holder.endTimeView.setText(R.string.word_suspense_leader);
            	} else {
                	holder.endTimeView.setText(Utility.strftime(endDateTime, "HH:mm"));
            	}
            }
        } else {
        	holder.endTimeView.setText(R.string.word_suspense_leader);
        }
        
        /* サムネイル画像 */
        final String baseUrl = Utility.getBaseUrl(mContext);
        // The thumbnail path resource is a format string; it is filled with the group id and
        // appended to the base URL.
        final String thumbnailUrl = baseUrl + String.format(
        		context.getString(R.string.api_path_group_thumbnail), groupId);
        imageLoader.DisplayImage(thumbnailUrl, holder.thumbnailView);     
        
        view.setTag(holder);        
    }	
	

    /**
     * viewを新規作成する。
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated against the parent for its layout params but not attached, since the list
        // attaches it itself.
        final View v = mLayoutInflater.inflate(R.layout.item_schedule, parent, false);
        
        // Caches the row's child views so that bindView only reads fields instead of searching the
        // view tree.
        ViewHolder holder = new ViewHolder();
        
        if (v != null) {

        	/* タイトル */
            holder.titleTextView = (TextView) v.findViewById(R.id.titleTextView);
            
            /* サムネイル画像 */
            holder.thumbnailView = (RoundedCornerImageView) v.findViewById(R.id.thumbnailImageView);
            
            /* 開始時刻 */
            holder.beginTimeView = (TextView) v.findViewById(R.id.beginTimeTextView);
            
            /* 終了時刻 */
            holder.endTimeView = (TextView) v.findViewById(R.id.endTimeTextView);

            /* 場所 */
            holder.placeTextView = (TextView) v.findViewById(R.id.placeTextView);
            
            /* 発言者 */
            holder.authorTextView = (TextView) v.findViewById(R.id.authorTextView);

            /* 既読未読（アイコン） */
            holder.readMarkView = (ImageView) v.findViewById(R.id.readImageView);
            
            /* タグと関連づける */
            v.setTag(holder);
        }

        return v;
    }	
    
    /**
     * セクション（日付）を計算する。
     */
    private synchronized void calculateSectionHeaders() {
        // index counts cursor rows and preCountSection counts headers added so far; their sum is
        // the list position of the next header.
        int index = 0, preCountSection = 0;
        String lastPost = "";
        Cursor cursor = getCursor();
        
        // A fresh map replaces the old one, so a null cursor leaves no headers.
        mSections = new LinkedHashMap<Integer, String>(); 

        if (cursor != null)
        {
            // Rewinds to before the first row so that moveToNext visits every row. Afterwards the
            // cursor sits past the end, and getView repositions it before each bind.
            cursor.moveToPosition(-1);
            final int columnIndex = cursor.getColumnIndex("begin_datetime");
            while (cursor.moveToNext()) {

                // 開始日を取得する。
            	String post = cursor.getString(columnIndex);
            	
            	// nullチェック
            	if (post != null){
            		// Dates are reduced to a day label so that rows on the same day share one
            		// header. Rows with no start date get the placeholder label instead.
            		post = Utility.strftime(Utility.parseDate(this.dateFormat, post), "yyyy年MM月dd日");
            	} else {
            		post = mContext.getString(R.string.word_suspense);
            	}
                
                // A header is added only when a row's label differs from the previous label. With
                // days A, A, B: row 0 stores key 0 (0+0), row 1 adds nothing, and row 2 stores key
                // 3 (2+1). The list then reads header, row, row, header, row, and mCount is 5.
                if(lastPost != null && lastPost.equals(post) == false){
                    mSections.put(index+preCountSection, post);
                    lastPost = post;
                    preCountSection++;
                }
                index++;
            }
        }
    }
	
   /**
    * Holds the title view of a recycled header view.
    */
   public static class HeaderViewHolder {
	    public TextView textView;
	}    
    
    /**
     * スケジュール画面で表示する内容
     */
    static public class ViewHolder
    {
        /** タイトル */
        public TextView titleTextView;
        
        /** グループのサムネイル画像 */
        public RoundedCornerImageView thumbnailView;
        
        /** 開始時刻 */
        public TextView beginTimeView;
        
        /** 終了時刻 */
        public TextView endTimeView;
        
        /** 場所 */
        public TextView placeTextView;
        
        /** 発言者 */
        public TextView authorTextView;
        
        /** 既読未読（Imageを使う） */
        public ImageView readMarkView;
        
        /**
         * These stay -1 until bindView stores the row's ids.
         */
        public Integer groupId = -1;
        public Integer scheduleId = -1;
    }

}
