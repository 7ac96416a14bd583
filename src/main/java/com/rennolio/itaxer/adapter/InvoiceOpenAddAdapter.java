/*
 * Renders invoice line items as rows showing name, price times quantity, amount, tax rate and tax
 * amount. The flag given at construction decides whether the two tax columns are hidden. getView
 * rebinds every field on each call and reuses row views through a ViewHolder kept in the view's
 * tag. Amount values are turned into strings, parsed to double and formatted to two decimal places
 * behind a ￥ sign.
 */
package com.rennolio.itaxer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennolio.itaxer.bean.InvoiceBean;
import com.rennolio.itaxer.changchun.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class InvoiceOpenAddAdapter extends BaseAdapter {

    private Context context;
    private List<InvoiceBean> listInvoiceBeans = new ArrayList<InvoiceBean>();
    private LayoutInflater layout;
    /**
     * Set only by the constructor; the values 1 and 2 hide the tax rate and tax amount views in
     * every row.
     */
    private int flag;

    public InvoiceOpenAddAdapter(Context context, List<InvoiceBean> listInvoiceBeans, int flag) {

        this.context = context;
        this.listInvoiceBeans = listInvoiceBeans;
        this.flag = flag;
        layout = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listInvoiceBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("NewApi")
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {

            viewHolder = new ViewHolder();
            convertView = layout.inflate(R.layout.invoice_open_add_item, null);

            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.tv_je = (TextView) convertView.findViewById(R.id.tv_je);
            viewHolder.tv_tax_rate = (TextView) convertView.findViewById(R.id.tv_tax_rate);
            viewHolder.tv_tax_e = (TextView) convertView.findViewById(R.id.tv_tax_e);
            viewHolder.ivLine = (ImageView) convertView.findViewById(R.id.line_bottom);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // For flag 1 or 2 the tax views are set GONE, so they take no space in the row layout.
        if(flag == 1 || flag == 2){
            viewHolder.tv_tax_rate.setVisibility(View.GONE);
            viewHolder.tv_tax_e.setVisibility(View.GONE);
        }
        // The "0.00" pattern forces exactly two decimals: an amount of 12.5 prints as 12.50 and
        // 3.456 as 3.46.
        DecimalFormat df = new DecimalFormat("0.00");
        df.setMaximumFractionDigits(2);
        viewHolder.tv_name.setText(listInvoiceBeans.get(position).getName().toString());
        // Price and quantity are only joined with '*', so price 10 and number 3 show as 10*3; no
        // multiplication is done here.
        viewHolder.tv_price.setText(listInvoiceBeans.get(position).getPrice().toString()+"*"+listInvoiceBeans.get(position).getNumber().toString());
        // The string form of getJe must parse as a double, otherwise Double.valueOf throws
        // NumberFormatException and the row cannot be bound; the same holds for getTax_e below.
        viewHolder.tv_je.setText("￥"+df.format(Double.valueOf(listInvoiceBeans.get(position).getJe().toString())));
        viewHolder.tv_tax_rate.setText(listInvoiceBeans.get(position).getTax_rate().toString()+"%");
        viewHolder.tv_tax_e.setText("￥"+df.format(Double.valueOf(listInvoiceBeans.get(position).getTax_e().toString())));
        // On the last row the bottom divider is made INVISIBLE rather than GONE, so the row keeps
        // its height; other rows set it back to VISIBLE because views are recycled.
        if(position == listInvoiceBeans.size()-1){
        	viewHolder.ivLine.setVisibility(View.INVISIBLE);
         }else{
         	viewHolder.ivLine.setVisibility(View.VISIBLE);
         }
        return convertView;
    }

    class ViewHolder {
    	private TextView tv_name;
        private TextView tv_price;
        private TextView tv_je;
        private TextView tv_tax_rate;
        private TextView tv_tax_e;
        private ImageView ivLine;
    }

}
