/*
 * Shows AppData entries as rows with an icon, a label and a radio button. The adapter works
 * directly on the list passed in, so the checked and playing flags live in the AppData objects and
 * survive view recycling. Clicking an icon stops every playing entry, then starts that entry's
 * player unless it was the one playing. Clicking a label or radio button clears all checks,
 * toggles that entry and records it as the selection. stopPlaying halts all playback on request.
 */
package jp.allania.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import jp.allania.android.R;
import jp.allania.android.object.AppData;
import jp.allania.android.util.Log;

/**
 * 
 * 単一選択用アダプタ。
 *
 */
public class SingleChoiceAdapter extends ArrayAdapter<AppData> {
	
    String TAG = this.getClass().getName();

    /**
     * The same list object given to super; counts and lookups read it directly.
     */
    private List<AppData> mAppList = null;
    private final LayoutInflater mInflater;
    /**
     * The entry last checked by a click, or null after the checked entry is clicked again.
     */
    private AppData mSelectedAppData;
	
	public SingleChoiceAdapter(Context context, int textViewResourceId, List<AppData> objects) {
		super(context, textViewResourceId, objects);
		mAppList = objects;
        mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	
	@Override
	public int getCount() {
		return mAppList.size();
	}

	@Override
	public AppData getItem(int position) {
		return mAppList.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
        ViewHolder viewHolder;
		// Views are inflated once and their children cached in a ViewHolder tag. Listeners are
		// reattached on every call so that they capture the entry at the current position.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.entry_music, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.preview_bgm);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.entry_music_title);
            viewHolder.radioButton = (RadioButton) convertView.findViewById(R.id.radio_bgm);
            convertView.setTag(viewHolder);			
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
        final AppData appData = getItem(position);
        
        viewHolder.imageView.setImageBitmap(appData.getIcon());
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					Log.v(TAG, "viewHolder.imageView.setOnClickListener appData:["+ appData.toString() +"]");
					// Captured before the stop loop. Clicking a playing entry therefore leaves it
					// stopped, while clicking a silent one starts it after all others stop.
					boolean currentPlaying = appData.isPlaying();
					// stop all
					for (int i=0; i<mAppList.size(); i++) {
						AppData _appData =mAppList.get(i);
						if (_appData.isPlaying()) {
							_appData.getPlayer().stop();
							_appData.setPlaying(false);
						}							
					}

					if (!currentPlaying) {
						appData.getPlayer().start();
						appData.setPlaying(true);
					}
					Log.v(TAG, "appData.setPlaying(true)");
			}
		});
        viewHolder.textView.setText(appData.getLabel());
        viewHolder.radioButton.setChecked(appData.isChecked());
        
        View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicking the checked entry gives oldValue true; all entries are cleared, it
				// stays unchecked and the selection becomes null. Clicking any other entry leaves
				// only that entry checked.
				boolean oldValue = appData.isChecked();
				for (int i=0; i<mAppList.size(); i++) {
					mAppList.get(i).setChecked(false);
				}
				
				appData.setChecked(!oldValue);
				if (appData.isChecked()) {
					setSelectedAppData(appData);
				} else {
					setSelectedAppData(null);
				}
				// Redraws the rows so every radio button reflects the new flags.
				notifyDataSetChanged();
			}
		};
		
		viewHolder.radioButton.setOnClickListener(onClickListener);
		viewHolder.textView.setOnClickListener(onClickListener);
		
		return convertView;
	}

	private class ViewHolder {
		ImageView imageView;
		TextView textView;
		RadioButton radioButton;
	}

	/**
	 * Stops each entry flagged as playing and clears its flag.
	 */
	public void stopPlaying() {
		Log.v(TAG, "stopPlaying");
		for (int i=0; i<mAppList.size(); i++) {
			if (mAppList.get(i).isPlaying()) {
				mAppList.get(i).getPlayer().stop();
				mAppList.get(i).setPlaying(false);
			}
		}
	}

	public AppData getSelectedAppData() {
		return mSelectedAppData;
	}

	public void setSelectedAppData(AppData mSelectedAppData) {
		this.mSelectedAppData = mSelectedAppData;
	}
}
