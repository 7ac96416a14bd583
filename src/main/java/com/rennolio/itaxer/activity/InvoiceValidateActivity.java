/*
 * Invoice-checking screen with three tabs, each a fragment taken from MainTab and shown inside a
 * FragmentTabHost. onCreate builds the tabs on the main thread and then starts a background
 * thread. That thread first extracts the fpModel.zip asset into Contant.ETAXER_PATH and then
 * deletes the files under Contant.DETECT_IMG_PATH_IN_SDCARD. Extraction runs only when external
 * storage is mounted and the fpModel folder is missing. If the copy or unzip fails, the folder is
 * deleted again so that the next launch retries.
 */
package com.rennolio.itaxer.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.ui.CaptureValidateFragment;
import com.rennolio.itaxer.ui.HandWorkInputFragment;
import com.rennolio.itaxer.ui.QuickmarkValidateFragment;
import com.rennolio.itaxer.util.Contant;
import com.rennolio.itaxer.util.FileUtil;
import com.rennolio.itaxer.util.SharedPreferencesUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipException;

/**
 *
 * @类描述：发票查验
 */
public class InvoiceValidateActivity extends FragmentActivity implements TabHost.OnTabChangeListener, View.OnClickListener {

    private SharedPreferencesUtils spUtils;
    private FragmentTabHost mTabHost;
    public TextView mHeaderTitle;
    private ImageView mBackBtn;//返回按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invoice_validate);
        spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
        initView();
        // Copying and unzipping block on file I/O, so they run off the main thread, one after the
        // other in this thread.
        new Thread(){
            @Override
            public void run() {
                unZipFileUnderAssets();// 解压 assets 中的模型文件
                FileUtil.deleteAllFiles(new File(Contant.DETECT_IMG_PATH_IN_SDCARD));
            }
        }.start();
    }

    @SuppressLint("NewApi")
    private void initView() {
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must come before any addTab: it binds the host to the support fragment manager and
        // to R.id.realtabcontent, where each tab's fragment is placed.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mHeaderTitle = (TextView) findViewById(R.id.tv_title);
        mHeaderTitle.setText("发票查验");

        // setShowDividers exists only from API 11; 0 is LinearLayout.SHOW_DIVIDER_NONE, which
        // removes the dividers between indicators.
        if (Build.VERSION.SDK_INT > 10) {
            mTabHost.getTabWidget().setShowDividers(0);
        }
        mTabHost.setCurrentTab(0);
        mTabHost.setOnTabChangedListener(this);
        initTabs();
        mTabHost.setCurrentTab(0);
        mTabHost.setOnTabChangedListener(this);
    }

    /**
     * Adds one tab per MainTab constant in declaration order, so the enum order is the tab order.
     * resName becomes the tab tag and resIcon the indicator background.
     */
    private void initTabs() {
        MainTab[] tabs = MainTab.values();
        final int size = tabs.length;
        LayoutInflater mInflater = getLayoutInflater();
        for (int i = 0; i < size; i++) {
            MainTab mainTab = tabs[i];
            TabHost.TabSpec tab = mTabHost.newTabSpec(mainTab.resName);
            View indicator = mInflater.inflate(R.layout.invoice_tab_indicator, null);
            ImageView icon = (ImageView) indicator.findViewById(R.id.tab_icon);
            icon.setBackgroundResource(mainTab.resIcon);
            tab.setIndicator(indicator);
            // FragmentTabHost.addTab replaces this factory with its own empty view and shows an
            // instance of mainTab.clz in the content container.
            tab.setContent(new TabHost.TabContentFactory() {
                @Override
                public View createTabContent(String tag) {
                    return new View(InvoiceValidateActivity.this);
                }
            });
            mTabHost.addTab(tab, mainTab.clz, null);
        }
    }

    public void back(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Override
    public void onTabChanged(String tabId) {
    }

    public void doValidate(String code, String num) {
    }

    /**
     * Each constant holds one tab's tag, its icon selector and the fragment class the tab host
     * creates for it.
     */
    public enum MainTab {
        QUICKMARK(0, "quickmark", R.drawable.selector_invoice_tab_quickmark, QuickmarkValidateFragment.class), CAPTURE(1, "capture", R.drawable.selector_invoice_tab_capture, CaptureValidateFragment.class), INPUT(2, "input", R.drawable.selector_invoice_tab_input, HandWorkInputFragment.class);
        public int idx;
        public String resName;
        public int resIcon;
        public Class<?> clz;

        private MainTab(int idx, String resName, int resIcon, Class<?> clz) {
            this.idx = idx;
            this.resName = resName;
            this.resIcon = resIcon;
            this.clz = clz;
        }
    }

    // 将 assets 中的压缩文件复制到存储并解压
    private void unZipFileUnderAssets() {
        // Without mounted external storage, nothing is extracted and no error is reported.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File fpModelPath = new File(Contant.ETAXER_PATH + "/fpModel");
            boolean fpModelIsExist = fpModelPath.exists();

            // The presence of the fpModel folder is the only check. The folder is removed again
            // when the copy or unzip fails, so a later launch retries the extraction.
            if (!fpModelIsExist) {
                InputStream fpModelzip = null;
                OutputStream output = null;// 创建输出流
                try {
                    // The folder is created first, so the existence check above stays true from
                    // here on unless clearModelDir removes it after a failure.
                    fpModelPath.mkdirs();
                    fpModelzip = getResources().getAssets().open("fpModel.zip");// 从assets流读取
                    File outputFile = new File(Contant.ETAXER_PATH + "/fpModel.zip");
                    output = new FileOutputStream(outputFile);
                    // read returns -1 only at end of stream, and only length bytes are written
                    // because the last read may fill the buffer partly.
                    byte[] buffer = new byte[1024];
                    int length = 0;
                    while ((length = fpModelzip.read(buffer)) != -1) {
                        output.write(buffer, 0, length);
                    }
                    output.flush();
                    // The streams are closed before unzipping so that the zip is completely
                    // written. Closing them again in finally covers failures that skip these
                    // lines.
                    output.close();// 关闭流
                    fpModelzip.close();
                    try {
                        // Unzip errors clear the model folder, and the copied zip is still scheduled
                        // for deletion.
                        FileUtil.upZipFile(outputFile, Contant.ETAXER_PATH);
                    } catch (ZipException e) {
                        e.printStackTrace();
                        clearModelDir(fpModelPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                        clearModelDir(fpModelPath);
                    }
                    outputFile.deleteOnExit();
                } catch (IOException e) {
                    e.printStackTrace();
                    clearModelDir(fpModelPath);
                } finally {
                    // closeQuietly accepts null because open or the FileOutputStream constructor
                    // may throw before a stream is assigned.
                    closeQuietly(output);
                    closeQuietly(fpModelzip);
                }
            }
        }
    }

    /**
     * File.delete removes only empty directories, so the contents are deleted first.
     */
    private void clearModelDir(File dir) {
        FileUtil.deleteAllFiles(dir);
        dir.delete();
    }

    private void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_in);
        }
    }
}
