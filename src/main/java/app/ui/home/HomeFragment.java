/*
 * Runs the home map screen: a 2D map that follows the user's position and shows nearby fly zones,
 * plus a list of the same zones. Once the location permission is granted, a fix from the view
 * model or from the map's own my-location updates sets currentLatLng, moves the camera and calls
 * fetchZones. A successful query fills the list adapter and the zones field and asks MainActivity
 * to refresh its map layers. drawZones draws each zone whose type's checkbox is ticked as a
 * polygon with a tappable marker, and a tap opens that zone's details. The fragment forwards its
 * lifecycle calls to the MapView.
 */
package app.ui.home;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.Polygon;
import com.amap.api.maps2d.model.PolygonOptions;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.meltelix.platform.flyControl.R;
import com.meltelix.platform.flyControl.base.BaseResponse;
import com.meltelix.platform.flyControl.net.bean.FlyZone;
import com.meltelix.platform.flyControl.ui.flyzone.RecomDetailsActivity;
import com.meltelix.platform.flyControl.ui.flyzone.RecommendActivity;
import com.meltelix.platform.flyControl.ui.main.MainActivity;
import com.meltelix.platform.flyControl.ui.main.SearchZoneActivity;
import com.meltelix.platform.flyControl.ui.weather.WeatherActivity;

import app.base.ResponseObserver;
import app.ui.base.BaseFragment;
import app.flyzone.recommend.FlyZoneAdapter;
import app.flyzone.recommend.FlyZoneViewModel;
import app.util.DisplayUtils;
import app.util.SpStore;
import app.viewmodel.ViewModelKt;
import app.ui.rounded.RoundedDrawable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    public MapView mapView;
    public AMap aMap;
    public View clearSearchView;
    public TextView searchView;

    /**
     * Last known position, written by both the view model's location callback and the map's
     * my-location listener. fetchZones sends nothing while it is null, and it is passed as is to
     * the search and recommend screens.
     */
    public LatLng currentLatLng;

    /**
     * drawZones matches zone types by index: 0 is flyable, 1 is limited and 2 is no-fly. The order
     * of the adds in initData must therefore stay.
     */
    public List<String> zoneTypes = new ArrayList<>();

    public MainActivity mainActivity;
    public RecyclerView zoneList;
    public FlyZoneAdapter zoneAdapter;
    /**
     * Set only by the view model's location callback; onClick reads city and district from it for
     * the weather screen.
     */
    public AMapLocation lastLocation;
    public View zoneDesView;
    public View locateView;

    /**
     * Zones from the latest successful query, replaced as a whole; drawZones draws from this list.
     */
    public List<FlyZone> zones = new ArrayList<>();
    /**
     * Outline of the first zone in the latest non-empty result; cleared when a result is empty.
     */
    public List<LatLng> zonePoints = new ArrayList<>();
    /**
     * Polygons added by drawPolygon, kept so the next drawZones can remove them.
     */
    public List<Polygon> polygons = new ArrayList<>();
    public FlyZoneViewModel viewModel;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * Builds the view model and starts locating at once; locate also creates the view model itself
     * if it is still null.
     */
    @Override
    public void initData() {
        mainActivity = (MainActivity) getActivity();
        zoneTypes.add("flyable_area");
        zoneTypes.add("limit_fly_area");
        zoneTypes.add("no_fly_area");
        viewModel = ViewModelKt.createViewModel(this, FlyZoneViewModel.class);
        locate();
    }

    @Override
    public void initView() {
        clearSearchView = findView(R.id.iv_clear_search_content);
        zoneDesView = findView(R.id.tv_zone_des);

        mapView = rootView.findViewById(R.id.mapView);
        // The MapView gets onCreate with the saved state before getMap is called; the lifecycle
        // overrides below forward the remaining calls.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();

        clearSearchView.setOnClickListener(this);
        findView(R.id.recommend_view).setOnClickListener(this);
        locateView = rootView.findViewById(R.id.iv_locate);
        locateView.setOnClickListener(this);

        rootView.findViewById(R.id.map_type_view).setOnClickListener(this);
        rootView.findViewById(R.id.weather_view).setOnClickListener(this);

        TextView topView = rootView.findViewById(R.id.tv_top);
        RoundedDrawable.Builder topBuilder = new RoundedDrawable.Builder();
        topBuilder.setFillColors(new int[]{Color.parseColor("#5EA4F8"), Color.parseColor("#4D82F5")});
        topBuilder.setCornerRadius(DisplayUtils.dpToPx(2.5f));
        topView.setBackground(topBuilder.build());

        //查询框
        searchView = rootView.findViewById(R.id.tv_search);
        searchView.setOnClickListener(this);
        RoundedDrawable.Builder searchBuilder = new RoundedDrawable.Builder();
        searchBuilder.setSolidColor(Color.parseColor("#F6F6F6"));
        searchBuilder.setCornerRadius(DisplayUtils.dpToPx(4));
        searchView.setBackground(searchBuilder.build());

        zoneList = findView(R.id.plan_lv);
        zoneList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        zoneAdapter = new FlyZoneAdapter();
        zoneList.setAdapter(zoneAdapter);
        zoneAdapter.initEmptyView();

        // Runs last because it needs aMap and the views above.
        setupMap();
    }

    /**
     * Cases that build an Intent break to the shared startActivity call; every other case returns
     * after its own work. The recommend screen gets currentLatLng under the key latLng, which is
     * null if no fix has arrived yet. The weather screen gets city and district only once a
     * location result exists.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_search:
                SearchZoneActivity.Companion.launch(mainActivity, currentLatLng);
                return;
            case R.id.iv_clear_search_content:
                searchView.setText("");
                clearSearchView.setVisibility(View.GONE);
                return;
            case R.id.iv_locate:
                locate();
                return;
            // The map type and zone checkboxes are handled by MainActivity.
            case R.id.map_type_view:
                mainActivity.setupCheckBoxes();
                return;
            case R.id.recommend_view:
                intent = new Intent(getActivity(), RecommendActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("latLng", currentLatLng);
                intent.putExtras(bundle);
                break;
            case R.id.weather_view:
                intent = new Intent(getActivity(), WeatherActivity.class);
                if (lastLocation != null) {
                    intent.putExtra("city", lastLocation.getCity());
                    intent.putExtra("district", lastLocation.getDistrict());
                }
                break;
            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //销毁地图
        mapView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        //暂停地图的绘制
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        //重新绘制加载地图
        mapView.onResume();
    }

    /**
     * Clears the whole map, markers included, then draws each zone whose type matches a checked
     * box. With no zones or no types it returns right after the clear, leaving the map empty. Each
     * drawn zone gets a polygon and a marker at the mean of its vertices. The marker icon is a
     * rendered view with the zone name, and the marker carries the FlyZone so the click listener
     * can open its details. For example, a no-fly zone with cbNoFly unchecked fails all three
     * tests and is skipped.
     */
    public void drawZones(CheckBox cbFlyable, CheckBox cbLimitFlyable, CheckBox cbNoFly) {
        if (aMap == null)
            return;
        aMap.clear();
        if (zones.size() == 0) {
            return;
        }
        if (zoneTypes == null || zoneTypes.size() == 0) {
            return;
        }
        // Removing the tracked polygons and clearing the list stops the list from growing across
        // redraws.
        for (Polygon polygon : polygons) {
            polygon.remove();
        }
        polygons.clear();
        for (FlyZone flyZone : zones) {
            List<LatLng> points = parseZoneExtent(flyZone.getZoneExtent());
            int markerImg = 0;
            int strokeColor = 0;
            int fillColor = 0;
            // Each branch picks a marker image and two color resource ids; drawPolygon resolves
            // the ids to colors.
            if (zoneTypes.get(0).equals(flyZone.getZoneType()) && cbFlyable.isChecked()) {
                markerImg = R.mipmap.mark_blue;
                strokeColor = R.color.zone_stroke_01;
                fillColor = R.color.zone_bg_01;
            } else if (zoneTypes.get(1).equals(flyZone.getZoneType()) && cbLimitFlyable.isChecked()) {
                markerImg = R.mipmap.mark_yellow;
                strokeColor = R.color.zone_stroke_02;
                fillColor = R.color.zone_bg_02;
            } else if (zoneTypes.get(2).equals(flyZone.getZoneType()) && cbNoFly.isChecked()) {
                markerImg = R.mipmap.mark_red;
                strokeColor = R.color.zone_stroke_03;
                fillColor = R.color.zone_bg_03;
            } else {
                continue;
            }

            drawPolygon(points, strokeColor, fillColor);
            Marker zoneMarker = aMap.addMarker(new MarkerOptions()
                    .position(centerOf(points))
                    .icon(BitmapDescriptorFactory.fromView(createMarkerView(flyZone.getName(), markerImg)))
                    .title(flyZone.getName()));
            zoneMarker.setObject(flyZone);
            zoneMarker.setDraggable(false);
        }
    }

    /**
     * Returns without drawing when the fragment has no activity, because the color ids are
     * resolved against it, or when the outline is empty.
     */
    public final void drawPolygon(List<LatLng> points, int strokeColor, int fillColor) {
        if (getActivity() == null) return;
        if (points == null || points.size() == 0)
            return;

        PolygonOptions polygonOptions = new PolygonOptions();
        polygonOptions.addAll(points);
        polygonOptions.strokeWidth(2);// 多边形的边框
        polygonOptions.strokeColor(ContextCompat.getColor(getActivity(), strokeColor));// 边框颜色
        polygonOptions.fillColor(ContextCompat.getColor(getActivity(), fillColor));// 多边形的填充色
        Polygon polygon = aMap.addPolygon(polygonOptions);
        polygons.add(polygon);
    }

    /**
     * Takes the plain mean of the vertex coordinates, not the area centroid: for example, (30,
     * 120) and (32, 122) give (31, 121). With no points both divisions are by zero and give NaN,
     * so callers need at least one point.
     */
    public LatLng centerOf(List<LatLng> points) {
        double averageLatitude = 0;
        double averageLongitude = 0;

        int total = points.size();

        for (int i = 0; i < total; i++) {
            averageLatitude += points.get(i).latitude;
            averageLongitude += points.get(i).longitude;
        }

        averageLatitude = averageLatitude / total;
        averageLongitude = averageLongitude / total;

        return new LatLng(averageLatitude, averageLongitude);
    }

    /**
     * Queries zones around currentLatLng, filtered by searchKey, which may be null; with no
     * position yet nothing is sent. Only a response code of 0 changes anything. The list then gets
     * the returned data, and zones, zonePoints and the description view are filled or cleared
     * depending on whether the data is empty. In both cases MainActivity is asked to refresh its
     * map layers when it hosts this fragment.
     */
    public final void fetchZones(String searchKey) {
        if (currentLatLng != null) {
            viewModel.queryFlyZones(currentLatLng.latitude, currentLatLng.longitude,searchKey).subscribe(new ResponseObserver<BaseResponse<List<FlyZone>>>() {
                @Override
                public void onNext(BaseResponse<List<FlyZone>> listBaseResponse) {
                    super.onNext(listBaseResponse);
                    if (listBaseResponse.getCode() == 0) {
                        List<FlyZone> flyZones = listBaseResponse.getData();

                        //计划列表
                        zoneAdapter.setList(flyZones);

                        if (flyZones != null && !flyZones.isEmpty()) {
                            zoneDesView.setVisibility(View.VISIBLE);

                            // A non-empty result replaces the zones; an empty one clears them and
                            // the map, and hides the description.
                            zones.clear();
                            zones.addAll(flyZones);
                            zonePoints.clear();
                            zonePoints.addAll(parseZoneExtent(flyZones.get(0).getZoneExtent()));

                            if (getActivity() instanceof MainActivity) {
                                ((MainActivity) getActivity()).refreshMapLayers();
                            }
                        } else {
                            zoneDesView.setVisibility(View.GONE);
                            zones.clear();
                            zonePoints.clear();
                            if (getActivity() instanceof MainActivity) {
                                ((MainActivity) getActivity()).refreshMapLayers();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Inflates the marker layout with the zone name and pin image; drawZones turns it into a
     * bitmap icon.
     */
    public View createMarkerView(String title, int imgResId) {
        View marker = View.inflate(getContext(), R.layout.view_map_mark, null);
        ((TextView) marker.findViewById(R.id.text_mark)).setText(title);
        ((ImageView) marker.findViewById(R.id.icon_mark)).setImageResource(imgResId);
        return marker;
    }

    /**
     * Removes every double quote, then reads a JSON array of objects with lat and lng numbers. The
     * stripped text, such as [{lat:30.1,lng:120.2}], still parses because org.json accepts
     * unquoted keys. On a JSONException the points read before the bad entry are returned, so a
     * broken extent gives a partial or empty outline instead of an error.
     */
    public List<LatLng> parseZoneExtent(String zoneExtent) {
        List<LatLng> points = new ArrayList<>();
        try {
            //去掉引号
            String finalStr = zoneExtent.replace("\"", "");
            JSONArray jsonArray = new JSONArray(finalStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                LatLng point = new LatLng(jsonObject.getDouble("lat"), jsonObject.getDouble("lng"));
                points.add(point);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return points;
    }

    /**
     * Requests the permissions; RxPermissions emits true only if all are granted, and only then is
     * a location requested. A fix with error code 0 records the location and moves the camera to
     * it at zoom 16 with no tilt or rotation. It also saves the position to SpStore and fetches
     * zones with the city as the search key. A fix with any other code is ignored.
     */
    public void locate() {
        if (viewModel == null) {
            viewModel = ViewModelKt.createViewModel(this, FlyZoneViewModel.class);
        }

        new RxPermissions(this).request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new ResponseObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean granted) {
                        super.onNext(granted);
                        if (granted) {
                            //请求定位
                            viewModel.requestLocation(new AMapLocationListener() {
                                @Override
                                public void onLocationChanged(AMapLocation aMapLocation) {
                                    if (aMapLocation.getErrorCode() == 0) {
                                        lastLocation = aMapLocation;
                                        currentLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                                        CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(currentLatLng, 16, 0, 0));
                                        aMap.moveCamera(update);
                                        SpStore.instance.setLatLng(currentLatLng);

                                        fetchZones(aMapLocation.getCity());
                                    }
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Hides the zoom, compass and my-location buttons and shows the scale. The my-location dot
     * uses a custom icon, with a zero-width stroke and none_color for the accuracy circle.
     */
    public void setupMap() {
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setScaleControlsEnabled(true);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setZoomPosition(19);
        //<editor-fold desc="定位图标设置">
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_local));
        myLocationStyle.strokeWidth(0);
        myLocationStyle.strokeColor(ContextCompat.getColor(getActivity(), R.color.none_color));
        myLocationStyle.radiusFillColor(ContextCompat.getColor(getActivity(), R.color.none_color));
        myLocationStyle.myLocationType(0);

        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        // Each my-location update recenters the camera at zoom 16 and refetches zones with no
        // search key. Its result can therefore replace the one from locate's city-keyed query.
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(currentLatLng, 16, 0, 0));
                aMap.moveCamera(update);
                //加载数据
                fetchZones(null);
            }
        });
        //</editor-fold>

        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            // Markers are added only in drawZones, each with its FlyZone as the object, which is
            // passed on to the details screen. Returning true consumes the tap.
            @Override
            public boolean onMarkerClick(Marker marker) {
                Intent intent = new Intent(getActivity(), RecomDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("FlyZone", (FlyZone) marker.getObject());
                intent.putExtras(bundle);
                startActivity(intent);
                return true;
            }
        });
    }

    /**
     * true selects the normal vector map and false the satellite map.
     */
    public void setMapType(boolean isSettingMap) {
        // 根据选择的地图类型变动地图状态
        if(isSettingMap){
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);//矢量地图
        }else{
            aMap.setMapType(AMap.MAP_TYPE_SATELLITE);//卫星地图
        }
    }
}
