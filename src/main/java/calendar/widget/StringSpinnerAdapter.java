/*
 * Backs a spinner with an ordered list of label and value pairs. add appends pairs; the adapter
 * shows each label in a TextView and reports the value as the item. One helper binds both the
 * closed view and the drop-down rows, and the two differ only in the layout they inflate.
 */
package calendar.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 汎用のSpinnerAdapter.
 * 利用側は文字列とオブジェクトの対を含むリストを定義する.
 */
public class StringSpinnerAdapter extends BaseAdapter implements SpinnerAdapter
{
	public static class Item
	{
		public String label;
		public Object value;
		
		public Item(String label, Object value)
		{
			this.label = label;
			this.value = value;			
		}
	}

	
	private List items = new ArrayList();
	private LayoutInflater inflater;
	/**
	 * Each inflated layout must contain a TextView with this id; both platform layouts used by
	 * createSimple do.
	 */
	private int textViewId = android.R.id.text1;
	private int itemLayoutResource;
	private int dropDownLayoutResource;
	
	public StringSpinnerAdapter(Context context, int ilres, int ddlres)
	{
		inflater = LayoutInflater.from(context);
		itemLayoutResource = ilres;
		dropDownLayoutResource = ddlres;
		return;
	}

	public static StringSpinnerAdapter createSimple(Context context)
	{
		return new StringSpinnerAdapter(
				context,
				android.R.layout.simple_spinner_item,
				android.R.layout.simple_spinner_dropdown_item);
	}
	
	private View bindView(int position, View cv, ViewGroup parent, int layoutResource)
	{
		// A recycled view is reused when one is passed in, so only new rows are inflated.
		if (cv == null) {
			cv = inflater.inflate(layoutResource, parent, false);
		}
		
		TextView tv = (TextView)cv.findViewById(textViewId);
		tv.setText(((Item)items.get(position)).label);
		return cv;
	}
	
	public void add(String label, Object value)
	{
		items.add(new Item(label, value));
		return;
	}
	
	public int positionOf(Object value)
	{
		for (int i = 0; i < items.size(); i++) {
			// equals is called on the argument, so value must not be null; the result is the first
			// matching position, or -1 when nothing matches.
			if (value.equals(((Item)items.get(i)).value)) {
				return i;
			}
		}
		return -1;
	}
	
	// override from BaseAdapter
	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int pos)
	{
		// Returns the pair's value, not its label or the Item itself.
		return ((Item)items.get(pos)).value;
	}

	@Override
	public long getItemId(int pos)
	{
		// The id is simply the position.
		return pos;
	}

	@Override
	public View getDropDownView(int pos, View cv, ViewGroup parent)
	{
		return bindView(pos, cv, parent, dropDownLayoutResource);
	}

	@Override
	public View getView(int pos, View cv, ViewGroup parent)
	{
		return bindView(pos, cv, parent, itemLayoutResource);
	}

}
