/*
 * Shows a list of key/value pairs from InvoiceBean objects as rows, each with a coloured icon
 * badge. getView inflates input_validate_query_item only when no view is being recycled, keeps its
 * three TextViews in a ViewHolder stored as the view's tag, and on every call rebinds key, value,
 * icon background and value colour for the given position. The constructor stores the list
 * reference it receives, so getCount follows that list's current size.
 */
package com.rennolio.itaxer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennolio.itaxer.bean.InvoiceBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.util.Contant;

import java.util.List;

public class InputValidateQueryAdapter extends BaseAdapter {

    private Context context;
    private List<InvoiceBean> listInvoiceBeans;
    private LayoutInflater layout;

    public InputValidateQueryAdapter(Context context, List<InvoiceBean> listInvoiceBeans) {

        this.context = context;
        this.listInvoiceBeans = listInvoiceBeans;
        layout = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listInvoiceBeans.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null; getView binds rows straight from listInvoiceBeans by position rather than
        // through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {

            viewHolder = new ViewHolder();
            convertView = layout.inflate(R.layout.input_validate_query_item, null);

            viewHolder.tvKey = (TextView) convertView.findViewById(R.id.tv_key);
            viewHolder.tvValuse = (TextView) convertView.findViewById(R.id.tv_valuse);
            viewHolder.ivIcon = (TextView) convertView.findViewById(R.id.iv_icon);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvKey.setText(listInvoiceBeans.get(position).getKey());
        viewHolder.tvValuse.setText(listInvoiceBeans.get(position).getValuse());
        // The icon background cycles through Contant.ICONCOLOR by position modulo its length, so
        // any row count maps to a valid entry; with a four-entry array, position 5 gets entry 1.
        viewHolder.ivIcon.setBackgroundResource(Contant.ICONCOLOR[position % Contant.ICONCOLOR.length]);

        // Only the last row's value uses query_result_last. Both branches set a colour because a
        // recycled view may still carry the colour of the row it showed before. With 3 rows,
        // position 2 is the last.
        if ((this.getCount() - 1) == position) {
            viewHolder.tvValuse.setTextColor(context.getResources().getColor(
                    R.color.query_result_last));
        } else {
            viewHolder.tvValuse.setTextColor(context.getResources().getColor(
                    R.color.black));
        }

        return convertView;
    }

    /**
     * Holds the row's views so a recycled convertView skips the findViewById lookups; ivIcon is a
     * TextView used only for its background.
     */
    class ViewHolder {
        private TextView tvKey;
        private TextView tvValuse;
        private TextView ivIcon;
    }

}
