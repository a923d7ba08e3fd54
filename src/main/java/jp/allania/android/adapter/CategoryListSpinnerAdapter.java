/*
 * Spinner adapter over GroupCategory items whose drop-down rows show each category's name field.
 * The closed spinner view is left to ArrayAdapter, which shows the item's toString().
 */
package jp.allania.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.allania.android.object.GroupCategory;

/**
 * グループのカテゴリを表示するSpinnerのアダプター
 */
public class CategoryListSpinnerAdapter extends ArrayAdapter<GroupCategory>{

    public CategoryListSpinnerAdapter(Context context, int textViewResourceId,
            List<GroupCategory> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Only a missing convertView is built through the base class; a recycled one is reused and
        // just relabelled.
        if (view == null) {
            view = super.getDropDownView(position, convertView, parent);
        }

        final GroupCategory item = getItem(position);

        final TextView textView1 = (TextView)view.findViewById(android.R.id.text1);
        textView1.setText(item.name);

        return view;
    }
}
