/*
 * Shows nearby organisations as markers on an AMap map with the user's location marked. initViews
 * creates the map from the state kept in onCreate, styles it and hooks marker clicks; loadData
 * sends the application's cached location to OrgPresenter, and a NearByOrgEvent result replaces
 * all markers. Each marker carries its OrgInfo, which a tap opens before this page closes. The
 * fragment forwards its resume, pause, save and destroy calls to the MapView.
 */
package com.valdeza.ehealth.ui.home;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.TextOptions;
import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.NearByOrgEvent;
import com.valdeza.ehealth.model.entity.news.OrgInfo;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.OrgPresenter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.lib.util.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class NearbyOrgFragment extends BaseFragment implements AMap.OnMarkerClickListener {

    MapView mapView;

    AMap aMap;

    List<OrgInfo> orgList;
    /**
     * Kept from onCreate because the MapView is created later, in initViews, and needs this bundle
     * there.
     */
    Bundle savedState;


    private static final int strokeColor = Color.argb(180, 3, 145, 255);//边框颜色
    private static final int fillColor = Color.argb(10, 0, 0, 180);//填充颜色

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
    }

    @Override
    public String getTitle() {
        return getString(R.string.nearby_hospital);
    }

    public OrgPresenter newPresenter() {
        return new OrgPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_nearby_org;
    }


    @Override
    public void initViews() {
        mapView = (MapView) rootView.findViewById(R.id.mapView);
        // The map view's onCreate runs before getMap and before any of the lifecycle calls
        // forwarded below.
        mapView.onCreate(savedState);
        aMap = mapView.getMap();
        aMap.setOnMarkerClickListener(this);
        setupMap();
        super.initViews();
    }

    private void setupMap() {
        //高德地图log在页面底部 隐藏底部
        aMap.getUiSettings().setLogoBottomMargin(-500);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);//显示默认的定位按钮
        aMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置
        setupLocationStyle();
        // Starts the camera at zoom level 13.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
    }

    //设置自定义定位蓝点
    private void setupLocationStyle() {
        final MyLocationStyle style = new MyLocationStyle();
        style.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point));
        style.strokeColor(strokeColor);// 设置圆形的边框颜色
        style.strokeWidth(5f);// 设置圆形的边框粗细
        style.radiusFillColor(fillColor);// 设置圆形的填充颜色

        // The finished style is applied 100 ms later through a Handler on the current thread's
        // looper rather than at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                aMap.setMyLocationStyle(style.myLocationType(1));// 定位一次，且将视角移动到地图中心点
            }
        }, 100);
    }


    @Override
    public void loadData() {
        // Uses the location the application already holds; when it is null no request is sent,
        // only a toast.
        AMapLocation location = ISATApplication.getInstance().getLocation();
        if (location != null) {
            requestNearby(location.getLatitude(), location.getLongitude());
        } else {
            ToastUtil.show(getContext(), R.string.location_fail);
        }
    }


    public void requestNearby(double latitude, double longitude) {
        ((OrgPresenter) presenter).loadNearbyOrgs(latitude, longitude);
    }

    @Subscribe
    public void onEvent(NearByOrgEvent event) {
        switch (event.eventType) {
            case 1000:
                // 1000 replaces the stored list and redraws; 1001 shows the error and leaves the
                // current markers.
                orgList = event.dataList;
                refreshMarkers();
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    private void refreshMarkers() {
        // Removes every marker and label on the map, including those of earlier results, before
        // re-adding one per organisation; a null or empty list leaves the map bare.
        aMap.clear();
        if (orgList != null && orgList.size() > 0) {
            for (OrgInfo orgInfo : orgList) {
                addOrgMarker(orgInfo);
            }
        }
    }

    private void addOrgMarker(OrgInfo orgInfo) {
        LatLng termLocation = new LatLng(orgInfo.lat, orgInfo.lng);
        // The label sits 0.001 degrees of latitude south of the marker, under the icon: a marker
        // at 30.000 gets its label at 29.999.
        LatLng textLocation = new LatLng(orgInfo.lat - 0.001, orgInfo.lng);
        // 动态创建图标
        MarkerOptions mo = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_hospital))
                .position(termLocation)
                .draggable(false);
        final Marker marker = aMap.addMarker(mo);
        // Attaching the OrgInfo lets onMarkerClick get the organisation back from the tapped
        // marker.
        marker.setObject(orgInfo);

        TextOptions textOptions = new TextOptions();
        textOptions.position(textLocation)
                .text(orgInfo.getPublishName())
                .fontColor(Color.BLACK)
                .backgroundColor(Color.TRANSPARENT)
                .fontSize(30)
                .align(4, 32)
                .zIndex(1f)
                .typeface(Typeface.DEFAULT_BOLD);
        aMap.addText(textOptions);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Object obj = marker.getObject();
        // Markers without an OrgInfo are ignored; otherwise the organisation opens and this page
        // closes. Returning false leaves the map's own marker handling in place.
        if (obj != null && obj instanceof OrgInfo) {
            OrgInfo orgInfo = (OrgInfo) obj;
            ActivityLauncher.openOrgHome(getContext(), orgInfo);
            onNavigationClick();
        }
        return false;
    }
}
