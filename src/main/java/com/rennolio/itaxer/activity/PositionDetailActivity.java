/*
 * Shows one tax office passed from the list screen as a parcelable under tax_item; initView copies
 * its name, hours, phone, address and social accounts into text views. The go arrow and its label
 * open TaxMapActivity with the same item, and the call button phones the office.
 */
package com.rennolio.itaxer.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennolio.itaxer.bean.MapPointList;
import com.rennolio.itaxer.changchun.R;

/**
 * 地点详情显示 Activity
 */
public class PositionDetailActivity extends BaseActivity {
    MapPointList.MapPoint taxItemBean;
    private TextView tv_Title;
    private TextView tv_name;
    private TextView tv_time;
    private TextView tv_phone;
    private TextView tv_address;
    private ImageView iv_go;
    private ImageView iv_call;
    private TextView tv_go;
    private TextView tv_weibo;
    private TextView tv_weixin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_helper);
        // The tax_item extra is required, because initView dereferences the bean and its work time
        // without a null check.
        taxItemBean = getIntent().getParcelableExtra("tax_item");
        initView();
    }

    private void initView() {
        tv_Title = (TextView) findViewById(R.id.tv_title);
        tv_name = (TextView) findViewById(R.id.map_show_view_TaxName);
        tv_time = (TextView) findViewById(R.id.map_show_view_TaxTime);
        tv_phone = (TextView) findViewById(R.id.map_show_view_phone);
        tv_address = (TextView) findViewById(R.id.map_show_view_address);
        tv_weibo = (TextView) findViewById(R.id.user_center_set_weibo_tvtext);
        tv_weixin = (TextView) findViewById(R.id.user_center_set_weixin_tvtext);
        iv_go = (ImageView) findViewById(R.id.taxmap_go_btn);
        iv_call = (ImageView) findViewById(R.id.taxmap_call_btn);
        tv_go = (TextView) findViewById(R.id.tv_go);
        tv_name.setText(taxItemBean.getTaxName());
        // Commas become spaces and tildes become hyphens, so 8:30~11:30,13:00~17:00 shows as
        // 8:30-11:30 13:00-17:00. Neither character is special in a regex, so replaceAll acts as a
        // plain replace.
        String workTime = taxItemBean.getWorkTime().replaceAll(",", " ");
        workTime = workTime.replaceAll("~", "-");
        tv_time.setText(workTime);
        tv_phone.setText(taxItemBean.getTelPhone());
        tv_address.setText(taxItemBean.getAddress());
        tv_weibo.setText(taxItemBean.getWeibo());
        tv_weixin.setText(taxItemBean.getWeixin());
        tv_Title.setText("税局名片");

        iv_go.setOnClickListener(new Click());
        tv_go.setOnClickListener(new Click());
        iv_call.setOnClickListener(new CallClick());
    }

    class Click implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(PositionDetailActivity.this, TaxMapActivity.class);
            intent.putExtra("tax_item", taxItemBean);
            startActivity(intent);
        }
    }

    class CallClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // ACTION_CALL places the call directly instead of opening the dialer, which needs the
            // call-phone permission.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + taxItemBean.getTelPhone()));
            startActivity(intent);
        }
    }

}
