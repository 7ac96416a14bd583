/*
 * Shows the outcome of an invoice check from the InvoiceBean passed as a serializable under
 * invoice_info. initView copies the message and each invoice field into its text view and picks a
 * failure or success icon. The back button finishes with a slide animation.
 */
package com.rennolio.itaxer.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennolio.itaxer.bean.InvoiceBean;
import com.rennolio.itaxer.changchun.R;

/**
 * 查询结果
 */
public class ResultValidateActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton mBackBtn;
    private InvoiceBean bean;
    private TextView mTitle;
    private TextView msgTip;
    private ImageView tipIcon;
    private TextView invoiceCode;//发票代码
    private TextView invoiceNo;//发票号码
    private TextView salesName;//开票企业名称
    private TextView salesCode;//开票企业纳税人识别号
    private TextView buyerName;//购买方名称
    private TextView invoicePrice;//金额
    private TextView invoiceDate;//开票日期


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.result_validate);
        // The invoice_info extra is required, because initView reads the bean without a null
        // check.
        bean = (InvoiceBean) getIntent().getSerializableExtra("invoice_info");
        initView();
    }

    private void initView() {
        mBackBtn = (ImageButton) findViewById(R.id.btn_back);
        tipIcon = (ImageView) findViewById(R.id.invoice_check_icon);
        mTitle = (TextView) findViewById(R.id.tv_title);
        msgTip = (TextView) findViewById(R.id.invoice_check_msg);
        invoiceCode = (TextView) findViewById(R.id.tv_invoice_code);
        invoiceNo = (TextView) findViewById(R.id.tv_invoice_no);
        salesName = (TextView) findViewById(R.id.tv_sales_name);
        salesCode = (TextView) findViewById(R.id.tv_sales_code);
        buyerName = (TextView) findViewById(R.id.tv_invoice_buyer);
        invoicePrice = (TextView) findViewById(R.id.tv_invoice_price);
        invoiceDate = (TextView) findViewById(R.id.tv_invoice_date);
        mTitle.setText("发票验证");
        msgTip.setText(bean.getMessage());
        invoiceCode.setText(bean.getInvoiceCode());
        invoiceNo.setText(bean.getInvoiceNo());
        salesName.setText(bean.getSalesName());
        salesCode.setText(bean.getSalesCode());
        buyerName.setText(bean.getBuyerName());
        invoicePrice.setText(bean.getPrice());
        invoiceDate.setText(bean.getCtime());
        // The fail icon appears only when buyer name, seller name and issue date are all empty; if
        // any one is filled, for example just the seller name, the success icon shows. The message
        // text is shown either way.
        if (TextUtils.isEmpty(bean.getBuyerName()) && TextUtils.isEmpty(bean.getSalesName()) && TextUtils.isEmpty(bean.getCtime())) {
            tipIcon.setBackgroundResource(R.drawable.reservation_fail);
        } else {
            tipIcon.setBackgroundResource(R.drawable.reservation_finish);
        }
        mBackBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so any other id falls through
        // unhandled.
        int viewId = v.getId();
        switch (viewId) {
            case R.id.btn_back:
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_in);
                break;
        }
    }
}
