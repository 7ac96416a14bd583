/*
 * Extends the base list adapter so each row also gets a delete and an edit ImageButton, whose ids
 * come from the ITTEditAndDelListView that draws the rows. A click records the row position and
 * hands off to btn_delete_current_item or btn_edit_current_item. Only a delete result of 0 removes
 * the row from the adapter's list.
 */
package terminal.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import terminal.core.interf.ITTEditAndDelListView;
import terminal.core.interf.ITTListAdapterWithEditAndDelButton;
import terminal.core.interf.ITTTableRow;

public abstract class TTListBaseAdapterWithEidtAndDelButton extends
		TTListBaseAdapter implements ITTListAdapterWithEditAndDelButton {

	private int mPosition;
	/**
	 * Kept separately from the base class's inflater, but built from the same context.
	 */
	private LayoutInflater mInflater = null;
	// 数据库查出数据后存放在list对象里
	private List<ITTTableRow> data_lists = null;
	private Context mContext = null;

	LinearLayout layout = null;
	private ITTEditAndDelListView editAndDelview;

	public TTListBaseAdapterWithEidtAndDelButton(
			ITTEditAndDelListView editAndDelview) {
		super(editAndDelview);
		// 获取上下文
		this.mContext = editAndDelview.getContext();
		this.editAndDelview = editAndDelview;
		this.mInflater = LayoutInflater.from(mContext);
	}

	public TTListBaseAdapterWithEidtAndDelButton(
			ITTEditAndDelListView editAndDelview, ITTTableRow[] lists) {
		super(editAndDelview, lists);
		// 获取上下文
		this.mContext = editAndDelview.getContext();
		this.editAndDelview = editAndDelview;
		this.mInflater = LayoutInflater.from(mContext);
		// 复制列表数据，遇到空元素即停止
		data_lists = new ArrayList<ITTTableRow>();
		data_lists.clear();
		if (lists != null) {
			for (int i = 0; i < lists.length; i++) {
				if (lists[i] == null) {
					break;
				}
				data_lists.add(lists[i]);
			}
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;

		if (convertView == null) {
			view = mInflater.inflate(editAndDelview.getViewResourceId(), null);
		} else {
			view = convertView;
		}
		// 数据库对象
		ITTTableRow database = getItem(position);
		if (database != null) {
			editAndDelview.setView(view);
			editAndDelview.setDatabase(database);
			// The view receives a one-based number, so row position 0 is passed as 1.
			editAndDelview.setPositon(position + 1);
			view = editAndDelview.initView();

			ImageButton del_btn = (ImageButton) view.findViewById(editAndDelview.getDelButtonId());

			// Listeners are set again on every bind, so a recycled view's buttons act on the
			// position it currently shows.
			del_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 设置当前位置
					setmPosition(position);

					// 执行按键行为
					if(0 == btn_delete_current_item(v, position)){
						removeItem(position);
					}
				}
			});

			ImageButton ed_btn = (ImageButton) view.findViewById(editAndDelview.getEditButtonId());

			ed_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 设置当前位置
					setmPosition(position);

					// 执行按键行为
					btn_edit_current_item(v, position);
				}
			});
		}
		return view;
	}

}
