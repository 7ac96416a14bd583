/*
 * Feeds a list of ITTTableRow objects to an Android list and draws every row through one shared
 * ITTListView. For each position it rebinds that object to the row's view and row data, then lets
 * it fill the widgets. Rows come from the subclass's getDataList, or from an array cut at its
 * first null. The add, update and delete helpers write through the subclass's TTTable and then
 * reload the whole list from getDataList.
 */
package terminal.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import terminal.core.db.TTTable;
import terminal.core.interf.ITTListView;
import terminal.core.interf.ITTTableRow;

/**
 * ListView的Adapter基类
 * 
 * 具体的每个Item的显示，具体的Item setView绑定
 * 
 * @see ITTListView
 * 
 * @see ITTTableRow
 * 
 */
public abstract class TTListBaseAdapter extends BaseAdapter {

	protected LayoutInflater mInflater = null;
	/**
	 * Set by subclass click handlers to the row being acted on.
	 */
	private int mPosition;

	// 数据库查出数据后存放在list对象里
	private List<ITTTableRow> data_lists = null;
	public Context mContext = null;

	LinearLayout layout = null;
	private ITTListView listview;

	/**
	 * getDataList is called during construction, before the subclass's field initializers run;
	 * getCount treats a null result as an empty list.
	 */
	public TTListBaseAdapter(ITTListView listview) {
		// 获取上下文
		this.mContext = listview.getContext();
		this.listview = listview;
		this.mInflater = LayoutInflater.from(mContext);
		// 加载列表数据
		data_lists = getDataList();
	}

	public TTListBaseAdapter(ITTListView listview, ITTTableRow[] lists) {
		// 获取上下文
		this.mContext = listview.getContext();
		this.listview = listview;
		this.mInflater = LayoutInflater.from(mContext);
		// 加载列表数据，遇到空元素即停止
		data_lists = new ArrayList<ITTTableRow>();
		if (lists != null) {
			// Copying stops at the first null: [a, b, null, c] gives a list of only a and b.
			for (int i = 0; i < lists.length; i++) {
				if (lists[i] == null) {
					break;
				}
				data_lists.add(lists[i]);
			}
		}
	}

	/**
	 * 子类方法，返回列表要显示的数据
	 * 
	 * @return
	 */
	public abstract List<ITTTableRow> getDataList();

	@Override
	public int getCount() {
		if (data_lists == null) {
			return 0;
		}
		return data_lists.size();
	}

	@Override
	public ITTTableRow getItem(int position) {
		// Returns null for an empty or missing list; for a non-empty list, an out-of-range
		// position throws from List.get.
		if (data_lists == null || data_lists.size() == 0) {
			return null;
		}
		return data_lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			// Inflated without a parent, so layout parameters on the row's root element are not
			// applied.
			view = mInflater.inflate(listview.getViewResourceId(), null);
		} else {
			view = convertView;
		}

		// 数据库对象
		final ITTTableRow database = getItem(position);
		if (database != null) {
			// The single listview object is rebound for each row, so it holds only the row drawn
			// last. A null row returns the view unbound.
			listview.setView(view);
			listview.setDatabase(database);
			view = listview.initView();
		}
		return view;
	}

	/**
	 * 添加一条记录item
	 * 
	 * @param database
	 */
	public void addItem(ITTTableRow database) {
		if (database != null) {
			data_lists.add(database);
			this.notifyDataSetChanged();
			;
		}
	}

	/**
	 * 删除一条记录item
	 * 
	 * @param position
	 */
	public void removeItem(int position) {
		// Changes only the in-memory list; removing the stored row is done through deleteTableRow.
		if (data_lists.get(position) != null) {
			data_lists.remove(position);
			this.notifyDataSetChanged();
		}

	}

	/**
	 * 更新一条记录item
	 * 
	 * @param position
	 * @param database
	 */
	public void updateItem(int position, ITTTableRow database) {
		if (data_lists.get(position) != null && database != null) {
			data_lists.set(position, database);
			this.notifyDataSetChanged();
		}
	}

	public int getmPosition() {
		return mPosition;
	}

	public void setmPosition(int mPosition) {
		this.mPosition = mPosition;
	}

	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * 数据库表对应的实体类操作
	 */

	public abstract TTTable getTTTable();

	public void flush(ITTTableRow[] lists) {
		data_lists = new ArrayList<ITTTableRow>();
		;
		if (lists != null) {
			// Uses the same cut at the first null as the array constructor; a null array leaves
			// the list empty.
			for (int i = 0; i < lists.length; i++) {
				if (lists[i] == null) {
					break;
				}
				data_lists.add(lists[i]);
			}
		}
		this.notifyDataSetChanged();

	}

	public void refreshList() {
		// Reloads everything from getDataList rather than patching the list in place.
		this.data_lists = null;
		this.data_lists = this.getDataList();
		this.notifyDataSetChanged();
	}

	public int deleteTableRow(ITTTableRow tablerow) {
		// -1 is returned when there is no table, and also when Delete itself returns -1. Any other
		// result reloads the list; for example, a result of 1 runs refreshList and redraws.
		int i = -1;
		TTTable mTable = this.getTTTable();
		if (mTable != null)
			i = this.getTTTable().Delete(tablerow);
		if (i != -1) {
			refreshList();
		}
		return i;
	}

	public int updateTableRow(ITTTableRow tablerow) {
		int i = -1;
		TTTable mTable = this.getTTTable();
		if (mTable != null)
			i = this.getTTTable().Update(tablerow);
		if (i != -1) {
			refreshList();
		}
		return i;
	}

	public long addTableRow(ITTTableRow tablerow) {
		// Follows the same -1 rule as deleteTableRow, with AddNew's long result.
		long i = -1;
		TTTable mTable = this.getTTTable();
		if (mTable != null)
			i = this.getTTTable().AddNew(tablerow);
		if (i != -1) {
			refreshList();
		}
		return i;
	}
}
