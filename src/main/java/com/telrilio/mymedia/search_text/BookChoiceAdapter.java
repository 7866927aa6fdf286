/*
 * Shows books as checkable rows and keeps the chosen ones in a set that outlives row recycling.
 * getView links each row's check box to its position and row. A row tap flips that check box, and
 * the check-change handler updates the set and the row background. The set, not the views, is the
 * record of what is chosen.
 */
package com.telrilio.mymedia.search_text;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.telrilio.mymedia.R;

import java.util.ArrayList;
import java.util.HashSet;

public class BookChoiceAdapter extends ArrayAdapter<BookModel> implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	
	protected LayoutInflater inflater;
	
	/**
	 * The selection; rows are redrawn from it, so a recycled row shows its own book's state rather
	 * than the last one it held.
	 */
	private HashSet<BookModel> checkedItems=new HashSet<BookModel>();
	
	public BookChoiceAdapter(Context context, ArrayList<BookModel>books) {
		super(context,0,books);
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Marks a book chosen without touching any view, so callers must then call
	 * notifyDataSetChanged for visible rows to redraw; choosing a book already chosen changes
	 * nothing.
	 */
	public void selectItem(int position) {
		BookModel book = getItem(position);
		if (!checkedItems.contains(book)) {
			checkedItems.add(book);
		}
	}
	
	/**
	 * 
	 * @return checked items
	 */
	public HashSet<BookModel> getCheckedItems() {
		// Hands out the adapter's own set, so changes made through it alter the selection.
		return checkedItems;
	}
	
	/**
	 * clear checkedItems
	 */
	@Override
	public void clear() {
	    // Overridden to empty only the selection: the books stay in the list.
	    checkedItems.clear();	
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View row=convertView;
		if (row==null) {
			row = inflater.inflate(R.layout.row_files_multichoise, null);				
		} 
	    
		BookModel model = getItem(position);
		
		TextView textView = (TextView) row.findViewById(R.id.title);
		CheckBox checkBox = (CheckBox) row.findViewById(R.id.checkbox);
		
		String name = model.getTitle();
		textView.setText(name);
		
		// The check box carries its position and row so the shared listener knows which book to
		// add or remove and which row background to change.
		checkBox.setTag(Pair.create(position, row));
		checkBox.setOnCheckedChangeListener(this);
		
		int resource;
		// Check state comes from the set on every bind; the listener is already attached, so a
		// change of state here also runs onCheckedChanged.
		if (checkedItems.contains(model)) {
			checkBox.setChecked(true);
			resource=R.drawable.drop_shadow_view;
		} else {
			checkBox.setChecked(false);
			resource=R.drawable.selector_main_unpressed;
		}
		
		row.setBackgroundResource(resource);
		
		checkBox.setOnCheckedChangeListener(this);
		// A row tap reaches onClick, which flips this check box and so goes through
		// onCheckedChanged.
		row.setTag(checkBox);
		row.setOnClickListener(this);
		
		return row;
		
	}

	/**
	 * dispatch onCheckedChanged
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Pair<Integer,View> item = (Pair<Integer,View>) buttonView.getTag();
		int position = item.first;
		View convertView = item.second;
		
		int resource;
		if (isChecked) {
			checkedItems.add(getItem(position));
			resource=R.drawable.drop_shadow_view;
		} else {
			checkedItems.remove(getItem(position));
			resource=R.drawable.selector_main_unpressed;
		}
		convertView.setBackgroundResource(resource);
	}

	/**
	 * dispatch onClick
	 */
	@Override
	public void onClick(View v) {
		CheckBox checkBox = (CheckBox) v.getTag();
		checkBox.setChecked(!checkBox.isChecked());
	}	
}
