/*
 * Lists tax offices for the chosen city, sorted by distance from the user. onCreate uses a
 * position cached in preferences when both coordinates are stored. Otherwise it starts a location
 * client whose listener caches the fix and then fetches the list. getMapMarkPoint posts the city
 * name over Volley, and the response listeners parse the items and send one message to mHandler.
 * mHandler dismisses the progress dialog and, for UPDATE_VIEW, calls updateView to fill in
 * distances, sort the list and bind the adapter. Tapping the title or arrow picks another city,
 * and tapping a row opens the detail screen.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.rennolio.itaxer.AppException;
import com.rennolio.itaxer.IListItemButtonClick;
import com.rennolio.itaxer.adapter.TaxMapPointSimpleAdapter;
import com.rennolio.itaxer.bean.MapPointList;
import com.rennolio.itaxer.bean.parser.MapPointParser;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.CloundPlatformRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PositionActivity extends BaseActivity implements IListItemButtonClick {
    /**
     * mHandler rebuilds the list only for this code; a new Message has what 0, which makes the
     * handler just dismiss the dialog.
     */
    private static final int UPDATE_VIEW = 1;
    private TextView tv_Title;
    private ListView mListView;
    private ImageView iv_down;
    private String cityName;
    private TaxMapPointSimpleAdapter mAdapter;
    /**
     * Replaced on each successful response; updateView writes distances into its items and sorts
     * it in place.
     */
    private ArrayList<MapPointList.MapPoint> mapMarkPointList;
    private LocationClient mLocClient;
    /**
     * Null until a cached position is read or a location fix arrives; while it is null, updateView
     * skips the distance step.
     */
    private LatLng currentLatLng;
    private SharedPreferencesUtils spUtils;
    public EtaxLocationListenner locationListener = new EtaxLocationListenner();
    private ProgressDialog pdDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.position_layout_chang);
        spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
        initView();
        String latitude = spUtils.getString("latitude");
        String longitude = spUtils.getString("longitude");
        // Both coordinates must be present, and the location listener writes them together, so one
        // earlier fix lets later visits skip locating and fetch the list at once.
        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
            currentLatLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
            showTaxList();
        } else {
            cityName = spUtils.getString("city_name");
            pdDialog = UIHelper.showProgressDialog(this);
            // 定位初始化
            mLocClient = new LocationClient(getApplicationContext());
            mLocClient.registerLocationListener(locationListener);
            LocationClientOption option = new LocationClientOption();
            // High accuracy with GPS, bd09ll coordinates and a 5000 ms timeout; the address is
            // requested because the listener stores the street and city from the fix.
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setOpenGps(true);
            option.setCoorType("bd09ll");
            option.setTimeOut(5000);
            option.setIsNeedAddress(true);
            mLocClient.setLocOption(option);
            mLocClient.start();
        }
    }

    private void initView() {
        tv_Title = (TextView) findViewById(R.id.tv_title);
        iv_down = (ImageView) findViewById(R.id.iv_icon);
        iv_down.setVisibility(View.VISIBLE);
        iv_down.setBackgroundResource(R.drawable.down_arrow);
        cityName = spUtils.getString("city_name");
        tv_Title.setText(cityName);
        iv_down.setOnClickListener(new Click());
        tv_Title.setOnClickListener(new Click());
        mListView = (ListView) findViewById(R.id.tax_map_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row item is the MapPoint bound by the adapter; it is passed as a parcelable
                // under tax_item, the key PositionDetailActivity reads back.
                MapPointList.MapPoint itemBean = (MapPointList.MapPoint) parent.getItemAtPosition(position);
                Intent intent = new Intent(PositionActivity.this, PositionDetailActivity.class);
                intent.putExtra("tax_item", itemBean);
                startActivity(intent);
                overridePendingTransition(R.anim.in, R.anim.out);
            }
        });
    }

    private void updateView() {
        // Runs on the main thread from mHandler after a successful parse, so mapMarkPointList is
        // already set here.
        if (currentLatLng != null) {
            for (int i = 0; i < mapMarkPointList.size(); i++) {
                LatLng targetLatLng = new LatLng(mapMarkPointList.get(i).getLatitude(), mapMarkPointList.get(i).getLongitude());
                double distance = getDistance(currentLatLng, targetLatLng);
                mapMarkPointList.get(i).setDistance(distance);
            }
        }
        // The comparator puts the nearest office first; without a position, no distance is set
        // here before sorting.
        Collections.sort(mapMarkPointList, comparator);
        // A new adapter is built each time, so a refetch after a city change fully replaces the
        // rows.
        mAdapter = new TaxMapPointSimpleAdapter(getApplicationContext(), mapMarkPointList, this);
        mListView.setAdapter(mAdapter);
    }

    /**
     * 开始显示列表
     */
    public void showTaxList() {
        cityName = spUtils.getString("city_name");
        pdDialog = UIHelper.showProgressDialog(this);
        getMapMarkPoint();
    }

    /**
     * 显示城市列表
     */
    public void showCityList() {
        Intent intent = new Intent(this, CityListActivity.class);
        intent.putExtra("need_return", "position");
        startActivityForResult(intent, 2);
        overridePendingTransition(R.anim.in, R.anim.out);
    }

    /**
     * 计算两点间距离
     */
    private double getDistance(LatLng start, LatLng end) {
        // Spherical law of cosines on a sphere of radius 6371, so the result is in kilometres. For
        // two equator points one degree of longitude apart, the acos term reduces to π/180 ≈
        // 0.017453 rad, giving about 111.2 km.
        double lat1 = (Math.PI / 180) * start.latitude;
        double lat2 = (Math.PI / 180) * end.latitude;
        double lon1 = (Math.PI / 180) * start.longitude;
        double lon2 = (Math.PI / 180) * end.longitude;
        double R = 6371;
        return Math.acos(Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1)) * R;
    }

    /**
     * Shared by the title and the arrow; it opens the city list with request code 2 and
     * need_return set to position, and onActivityResult handles the chosen city.
     */
    class Click implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(PositionActivity.this, CityListActivity.class);
            intent.putExtra("need_return", "position");
            startActivityForResult(intent, 2);
            overridePendingTransition(R.anim.in, R.anim.out);
        }
    }

    /**
     * Keeps points whose tax name contains filterStr as a plain substring, and an empty filter
     * passes the whole list through; nothing happens before a list has loaded.
     */
    private void filterData(String filterStr) {
        ArrayList<MapPointList.MapPoint> filterDateList = new ArrayList<MapPointList.MapPoint>();
        if (mapMarkPointList != null) {
            if (TextUtils.isEmpty(filterStr)) {
                filterDateList = mapMarkPointList;
            } else {
                filterDateList.clear();
                for (MapPointList.MapPoint sortModel : mapMarkPointList) {
                    String name = sortModel.getTaxName();
                    if (name.indexOf(filterStr.toString()) != -1) {
                        filterDateList.add(sortModel);
                    }
                }
            }
            if (mAdapter != null) {
                mAdapter.updateListView(filterDateList);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picker closed without a result returns no data, so the city and list stay unchanged.
        if (data != null) {
            if (requestCode == 1) {
            } else if (requestCode == 2) {
                // Request code 2 is the city picker; its city_name becomes the title and the city
                // that the next request posts.
                cityName = data.getStringExtra("city_name");
                tv_Title.setText(cityName);
                getMapMarkPoint();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * The city name is sent as a form parameter; RequestManager queues the request, and the two
     * listeners below answer it asynchronously.
     */
    private void getMapMarkPoint() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("city_name", cityName);
        CloundPlatformRequest request = CloundPlatformRequest
                .postRequest("http://www.taxservice.example/etax_admin/?app=api&mod=Tax&act=?app=api&mod=Tax&act=get_map_mark_point", requestSuccessListener(),
                        requestErrorListener(), map);
        RequestManager.addRequest(request);
    }

    private Response.Listener<JSONObject> requestSuccessListener() {
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObj) {
                Message msg = new Message();
                // optInt yields 0 when code is absent, so a response without a code takes the
                // success path. A success with no items array, or a parser AppException, leaves
                // msg.what at 0, so the handler only dismisses the dialog.
                if (jsonObj.optInt("code") == 0) {
                    MapPointParser parser = new MapPointParser();
                    try {
                        JSONArray array = jsonObj.optJSONArray("items");
                        if (array != null) {
                            mapMarkPointList = (ArrayList<MapPointList.MapPoint>) parser.listBuilder(array);
                            msg.what = UPDATE_VIEW;
                        }
                    } catch (AppException e) {
                        e.printStackTrace();
                    }

                } else if (jsonObj.optInt("code", -1) == 10000) {
                    msg.what = 0;
                    UIHelper.ToastMessage(getApplicationContext(), getString(R.string.no_return_data), Toast.LENGTH_SHORT);
                } else {
                    msg.what = 0;
                }
                // Each branch ends here with one message, so the dialog is dismissed whatever code
                // came back.
                mHandler.sendMessage(msg);
            }
        };
    }

    private Response.ErrorListener requestErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.d("ysyc map", "error");
                Message msg = new Message();
                msg.what = 0;
                mHandler.sendMessage(msg);
            }
        };
    }

    /**
     * Both listener outcomes arrive here; the dialog is dismissed for every message before
     * UPDATE_VIEW triggers updateView.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            UIHelper.dissmissProgressDialog(pdDialog);
            switch (msg.what) {
                case UPDATE_VIEW:
                    updateView();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onListBtnClick(View item, String tag, int position, int index) {

    }

    @Override
    protected void onDestroy() {
        // The client exists only when onCreate found no cached position.
        if (mLocClient != null) {
            mLocClient.stop();
        }
        // Keeps the dialog from outliving the activity if it closes while a request or fix is
        // pending.
        UIHelper.dissmissProgressDialog(pdDialog);
        super.onDestroy();
    }

    /**
     * Sorts ascending by distance. Comparing explicitly avoids casting a double difference to int,
     * which would turn a 0.4 km gap into 0 and rank the two offices as equal.
     */
    Comparator<MapPointList.MapPoint> comparator = new Comparator<MapPointList.MapPoint>() {
        public int compare(MapPointList.MapPoint m1, MapPointList.MapPoint m2) {
            return m1.getDistance() > m2.getDistance() ? 1 : (m1.getDistance() < m2.getDistance() ? -1 : 0);
        }
    };

    public class EtaxLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                int code = location.getLocType();

                // GPS, network and cached fixes count as valid. The fix is stored in preferences
                // so the next onCreate skips locating, then the list is fetched and shown with
                // distances.
                if (code == BDLocation.TypeGpsLocation || code == BDLocation.TypeNetWorkLocation || code == BDLocation.TypeCacheLocation) {
                    currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    spUtils.setValue("address", location.getStreet());
                    spUtils.setValue("location_cityname", location.getCity());
                    spUtils.setValue("latitude", String.valueOf(location.getLatitude()));
                    spUtils.setValue("longitude", String.valueOf(location.getLongitude()));
                    getMapMarkPoint();
                } else {
                    // Any other result type only closes the dialog; the criteria exception also
                    // tells the user to check the carrier or Wi-Fi network and retry.
                    if (code != BDLocation.TypeCriteriaException) {
                        UIHelper.dissmissProgressDialog(pdDialog);
                    } else {
                        UIHelper.dissmissProgressDialog(pdDialog);
                        UIHelper.ToastMessage(getApplicationContext(),
                                "无法获取有效定位依据，定位失败，请检查运营商网络或者wifi网络是否正常开启，尝试重新请求定位", Toast.LENGTH_SHORT);
                    }
                }
            }
        }
    }
}
