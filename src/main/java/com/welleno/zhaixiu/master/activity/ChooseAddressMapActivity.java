/*
 * Lets the logged-in master choose a service address on a Tencent map and save it to the server.
 * On creation it seeds areaInfo from the stored login user and then starts location updates; the
 * first good fix centres the map, and it fills areaInfo only when no saved address exists. Panning
 * the map reverse-geocodes the new centre through Volley, and typing switches to a list of keyword
 * matches in the chosen city, where a tap selects one. Every path overwrites the shared areaInfo,
 * and the confirm button posts it, stores it in the login user on success and closes the screen.
 */
package com.welleno.zhaixiu.master.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mrwujay.cascade.activity.SpeBaseActivity;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.result.SearchResultObject;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;
import com.welleno.base.MyMapActivity;
import com.welleno.dialog.MyYQProgressDialog;
import com.welleno.network.ManGoHttpClient;
import com.welleno.util.StringUtils;
import com.welleno.zhaixiu.master.R;
import com.welleno.zhaixiu.master.constant.Constants;
import com.welleno.zhaixiu.master.main.MyApp;
import com.welleno.zhaixiu.master.pojo.AreaInfo;
import com.welleno.zhaixiu.master.pojo.Master;
import com.welleno.zhaixiu.master.pojo.Pois;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description:选择地理位置界面
 * 
 */
public class ChooseAddressMapActivity extends MyMapActivity implements
		TencentLocationListener , View.OnTouchListener , View.OnClickListener{

	/**
	 * Holds search matches; it is shown only while the search box has text, and the map is hidden
	 * then.
	 */
	ListView listView;
	EditText inputArea;
	ImageView deleInput;
	
	// view
	private RelativeLayout centerMarker;
	private RelativeLayout chooseCity;
	private TextView addressTitleTe;
	private TextView addressDetailTe;
	private TextView sure;
	private MapView mMapView;
	private TencentMap tencnetMap;
	private TextView cityTv;
	private MyYQProgressDialog mYQdialog;
	/**
	 * Rebuilt over suggestionAreas each time search results arrive.
	 */
	AreaAdapter adapter;

	/**
	 * onActivityResult matches on this code to read the city returned by the city picker.
	 */
	private static final int REQUEST_CODE_CHOOSECITY = 0;
	/**
	 * Created in initView and shared by getJson and getAddressList for their GET requests.
	 */
	public RequestQueue _Queue;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK replies are read; the returned "mCurrentCityName" replaces the city
		// label, which search then uses as its region.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CHOOSECITY:
				String cityStr = data.getStringExtra("mCurrentCityName");
				cityTv.setText(cityStr);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * The currently selected point, read by setCneterAndPopText and the confirm button; reverse
	 * geocoding and list taps replace the whole object rather than editing it.
	 */
	public AreaInfo areaInfo = new AreaInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_map);

		// Order matters: initView creates the map, location manager and loginMaster before
		// bindEvent attaches listeners and fillData starts updates that use them.
		initView();
		bindEvent();
		fillData();
	}

	private void fillData() {
		this.startLocation();
	}

	/**
	 * Moves the map centre to areaInfo's coordinates and shows its name and detail, so callers
	 * must assign areaInfo first.
	 */
	private void setCneterAndPopText() {
		tencnetMap.setCenter(new LatLng(areaInfo.getLat(), areaInfo.getLng()));
		addressTitleTe.setText(areaInfo.getAddressName());
		addressDetailTe.setText(areaInfo.getAddressDetail());
	}

	private void initView() {
		inputArea = (EditText) findViewById(R.id.inputArea);
		listView = (ListView) findViewById(R.id.listview);
		mMapView = (MapView) findViewById(R.id.mapviewOverlay1);
		addressTitleTe = (TextView) findViewById(R.id.addressTitleTe);
		addressDetailTe = (TextView) findViewById(R.id.addressDetailTe);
		centerMarker = (RelativeLayout) findViewById(R.id.centerMarker);
		chooseCity = (RelativeLayout) findViewById(R.id.chooseCity);
		deleInput = (ImageView) findViewById(R.id.deleInput);
		sure = (TextView) findViewById(R.id.sure);
		cityTv = (TextView) findViewById(R.id.cityTv);

		// map
		tencnetMap = mMapView.getMap();
		tencnetMap.setZoom(14);
		_Queue = Volley.newRequestQueue(this);
		// The location manager is kept in a field because startLocation and stopLocation both need
		// it.
		mLocationManager = TencentLocationManager
				.getInstance(this);
		mLocationManager.setCoordinateType(1);
		
		//获取经纬度
		loginMaster = MyApp.getInstance().readLoginUser();
		// Seeding from the saved address makes it win over the device fix in onLocationChanged,
		// which only fills areaInfo when the detail is blank.
		areaInfo.setAddressDetail(loginMaster.getAddress());
		// Appending "" turns a null title into the text "null" rather than null.
		areaInfo.setAddressName(loginMaster.getTitle()+"");
		// Only lat is checked, and lng is parsed alongside it; parseDouble throws on non-numeric
		// text, and a blank lat leaves both coordinates as AreaInfo holds them.
		if(StringUtils.isNotBlank(loginMaster.getLat())){
			areaInfo.setLat(Double.parseDouble(loginMaster.getLat()));
			areaInfo.setLng(Double.parseDouble(loginMaster.getLng()));
		}
	}

	private void bindEvent() {
		mMapView.setOnTouchListener(this);
		this.sure.setOnClickListener(this);
		this.chooseCity.setOnClickListener(this);
		
		// afterTextChanged switches between map mode and list mode on every edit.
		this.inputArea.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text restores the map and hides the list; clearing via deleInput ends up
				// here.
				if(s.toString().isEmpty()){
					aboutMapVisible();
					listView.setVisibility(View.GONE);
				}
				
				// Each non-empty edit starts a new search, so typing "abc" sends three searches,
				// and only the reply for the text still in the box fills the list.
				if(!s.toString().isEmpty()){
					aboutMapGone();
					listView.setVisibility(View.VISIBLE);
					
					search(s.toString());
				}
			}
		
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				aboutMapVisible();
				listView.setVisibility(View.GONE);
				
				// The adapter is built over suggestionAreas itself, so the clicked position
				// indexes it directly, and the suggestion object becomes areaInfo.
				areaInfo = suggestionAreas.get(position);
				setCneterAndPopText();
			}
		
		});
		
		deleInput.setOnClickListener(this);
	}

	private void aboutMapVisible(){
		mMapView.setVisibility(View.VISIBLE);
		centerMarker.setVisibility(View.VISIBLE);
	}
	
	private void aboutMapGone(){
		mMapView.setVisibility(View.GONE);
		centerMarker.setVisibility(View.GONE);
	}
	
	@SuppressLint("ShowToast")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure:
			if (areaInfo == null) {
				Toast.makeText(this, "定位失败，areaInfo为空", Toast.LENGTH_SHORT).show();
			} else {
				// Posts whatever areaInfo holds now, whether it came from the saved address, the
				// first fix, a map pan or a list tap.
				doSend(areaInfo.getLat(), areaInfo.getLng(),areaInfo.getAddressDetail(),areaInfo.getAddressName());
			}
			break;
		case R.id.chooseCity:
			// Passes the current city text and type 1 to the picker; the reply arrives in
			// onActivityResult under REQUEST_CODE_CHOOSECITY.
			startActivityForResult(
					new Intent(this, SpeBaseActivity.class).putExtra("city",
							cityTv.getText()).putExtra("type", 1),
					REQUEST_CODE_CHOOSECITY);
			break;
		case R.id.deleInput:
			// Setting empty text fires afterTextChanged, which shows the map again and hides the
			// list.
			inputArea.setText("");
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.startLocation();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Updates are removed on every pause and asked for again in onResume, so a first fix
		// still comes after a pause.
		this.stopLocation();

	}

	private TencentLocationManager mLocationManager;
	private LatLng mLocation;
	/**
	 * Lets only the first successful fix move the map and add the marker; later fixes just refresh
	 * mLocation.
	 */
	private boolean isFirst = true;

	/**
	 * 开始定位
	 */
	private void startLocation() {
		// 设定定位模式
		TencentLocationRequest request = TencentLocationRequest.create();

		// 设定扫描时间间隔
		request.setInterval(5000);

		// 开始定位并且通过回调函数拿到结果
		mLocationManager.requestLocationUpdates(request, this);
	}

	/**
	 * Read in initView; doSend uses its token fields and updates it after the server confirms.
	 */
	private Master loginMaster;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		_Queue.stop();
		areaInfo = null;
	}

	/**
	 * 停止定位
	 */
	private void stopLocation() {
		// Unregisters this listener, pairing with requestLocationUpdates in startLocation.
		mLocationManager.removeUpdates(this);
	}


	@Override
	public void onLocationChanged(TencentLocation location, int error,
			String reason) {
		// Fixes that report any error other than ERROR_OK are ignored.
		if(error == TencentLocation.ERROR_OK){
			
			mLocation = new LatLng(location.getLatitude(),
					location.getLongitude());
			if (isFirst) {
				// The device fix fills areaInfo only when it has no address detail; otherwise the
				// saved address is shown while the marker still marks the device position.
				if(!StringUtils.isNotBlank(areaInfo.getAddressDetail())){
					tencnetMap.animateTo(mLocation);
					areaInfo.setLat(mLocation
							.getLatitude());
					areaInfo.setLng(mLocation
							.getLongitude());
					areaInfo.setAddressDetail(location
							.getAddress());
					areaInfo.setAddressName(location.getName());
				}
				// Runs in both branches, so the map centres on whichever areaInfo prevailed.
				setCneterAndPopText();

				BitmapFactory.Options opt = new BitmapFactory.Options();
				// Asks the decoder for a subsampled, smaller bitmap so the marker icon is not
				// drawn at full resource size.
				opt.inSampleSize = 3;
				Bitmap bmpMarker = BitmapFactory.decodeResource(getResources(),
						R.drawable.nearby_icon4_13, opt);
				tencnetMap.addMarker(new MarkerOptions().position(mLocation)
						.icon(BitmapDescriptorFactory.fromBitmap(bmpMarker))
						.draggable(false));
				
				// Flips isFirst to false, so this block runs once per activity instance.
				isFirst = !isFirst;
			}
		}
	}

	@Override
	public void onStatusUpdate(String name, int status, String desc) {
		System.out.println(11);
	}


	/**
	 * The map centre captured on ACTION_DOWN, compared on ACTION_UP to detect a pan.
	 */
	private LatLng mapCenterll;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mapCenterll = tencnetMap.getMapCenter();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// 地图中心几乎未移动时不重新获取地址
			if (mapCenterll != null
					&& Math.abs(mapCenterll.getLatitude() - tencnetMap.getMapCenter().getLatitude()) < 0.0001
					&& Math.abs(mapCenterll.getLongitude() - tencnetMap.getMapCenter().getLongitude()) < 0.0001) {

			} else {
				// Only a move of at least 0.0001 degrees in either axis triggers a lookup: from
				// 30.00000 to 30.00005 does nothing, while 30.00000 to 30.00020 calls getJson.
				getJson(tencnetMap.getMapCenter());
			}
		}
		// Returning false leaves the event to the MapView, so panning and zooming still work.
		return false;
	}

	/**
	 * 根据地图上的点坐标，获得定位信息
	 * @param ll
	 */
	private void getJson(final LatLng ll) {
		// Builds a reverse geocoding GET for the Tencent geocoder service in lat,lng order, with
		// get_poi=1 so nearby points of interest are included.
		String url = Constants.MAP_API_URL + "geocoder/v1/?location="
		 		+ ll.getLatitude() + "," + ll.getLongitude()
		+"&key=YOUR_TENCENT_MAP_KEY"
		+"&get_poi=1";
		
		// The error listener is null, so a failed request leaves areaInfo and the labels
		// unchanged.
		_Queue.add(new JsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
	
					@Override
					public void onResponse(JSONObject response) {
						String json = response.toString();
						if(!TextUtils.isEmpty(json)){
							try {
							    JSONObject jObject = new JSONObject(json);
							    String status = jObject.getString("status");
							    String result = jObject.getString("result");
							    // Status "0" is treated as success; other statuses are ignored.
							    if("0".equals(status)){
							    	//解析结果
							    	JSONObject resultJO = new JSONObject(result);
							    	String pois = resultJO.getString("pois");
							    	JSONArray joArray = new JSONArray(pois);
							    	// Only the first point of interest is used, and an empty array
							    	// leaves areaInfo as it was.
							    	if(joArray.length()>0){
										JSONObject jObject1 = joArray.getJSONObject(0);
										areaInfo = new AreaInfo();
										areaInfo .setAddressDetail(jObject1.getString("address"));
										areaInfo.setAddressName(jObject1.getString("title"));
										// Coordinates come from the map centre, not the point of
										// interest, so the map stays where the user released it.
										areaInfo.setLat(ll.getLatitude());
										areaInfo.setLng(ll.getLongitude());
										
										setCneterAndPopText();
										
							    	}
							    }
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, null));
		// Starting the queue each time is harmless once it is running; requests added earlier are
		// processed by the same queue.
		_Queue.start();
}

	/**
	 * 提交修改后的地址
	 * @param lat
	 * @param lng
	 * @param addressDetail
	 * @param title
	 */
	private void doSend(final double lat, final double lng, final String addressDetail,final String title) {
		RequestParams params = new RequestParams();
		params.put("tokenId", loginMaster.getTokenId());
		params.put("token", loginMaster.getToken());
		params.put("id", loginMaster.getId());
		params.put("address", addressDetail);
		params.put("title", title);
		params.put("lat", lat);
		params.put("lng", lng);

		// The progress dialog is shown before the post and dismissed in every callback below.
		mYQdialog = MyYQProgressDialog.createDialog(this);
		mYQdialog.show();

		ManGoHttpClient.post(Constants.ServerURL.editAddress, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode,headers,response);
						
						mYQdialog.dismiss();
						// The response is parsed again with fastjson to read "success" and, on
						// failure, the server's "info" message.
						com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
						if (!result.getBoolean("success")) {
							Toast.makeText(ChooseAddressMapActivity.this, result.getString("info"),
									Toast.LENGTH_SHORT).show();
						} else {
							// The local user is changed only after the server confirms, and lat
							// and lng are stored as strings so initView can parse them back next
							// time.
							loginMaster.setTitle(title);
							loginMaster.setAddress(addressDetail);
							loginMaster.setLat(lat+"");
							loginMaster.setLng(lng+"");
							
							// Persisting before finish means the next screen to read the login
							// user sees the new address.
							MyApp.getInstance().saveUserInfo(loginMaster);
							
							finish();
						}

					}

					// Called for replies whose body is not JSON; it dismisses the dialog and shows
					// the same message as the JSON failure overload.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						mYQdialog.dismiss();
						Toast.makeText(ChooseAddressMapActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, responseString, throwable);
					}

					// Called for failures that carry a JSON body; handling matches the string
					// overload.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						mYQdialog.dismiss();
						Toast.makeText(ChooseAddressMapActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}

				});
	}
	
	/**
	 * Shared between the search callback, which fills it, and the list click handler, which reads
	 * by position.
	 */
	List<AreaInfo> suggestionAreas = new ArrayList<AreaInfo>();

	/**
	 * Searches the keyword inside the region named by the city label, so changing the city in the
	 * picker changes where matches come from.
	 */
	public void search(final String key) {

		TencentSearch api = new TencentSearch(getApplicationContext());
		SearchParam.Region r = new SearchParam.Region().poi(cityTv.getText() + "");
		SearchParam searchParam = new SearchParam().keyword(key).boundary(r);

		api.search(searchParam, new HttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, BaseObject object) {
				// A reply for text that has since changed is dropped.
				if (object == null || !key.equals(inputArea.getText() + "")) {
					return;
				}
				SearchResultObject oj = (SearchResultObject) object;
				if (oj.data != null) {
					// The list is cleared only when data is present, so a reply with null data
					// keeps the previous matches.
					suggestionAreas.clear();
					for (SearchResultObject.SearchResultData data : oj.data) {
						AreaInfo area = new AreaInfo();
						area.setAddressName(data.title);
						area.setAddressDetail(data.address);
						area.setLng(data.location.lng);
						area.setLat(data.location.lat);
						suggestionAreas.add(area);
						
						// The adapter wraps the same list instance, which is why the click handler
						// can index suggestionAreas directly.
						adapter = new AreaAdapter(getApplicationContext(), suggestionAreas);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(ChooseAddressMapActivity.this, "未找到符合条件的记录", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Logs the raw failure body under the "tencentMap" tag before telling the user
				// nothing was found. Appending "" logs a missing body as "null".
				Log.v("tencentMap", responseString + "");
				Toast.makeText(ChooseAddressMapActivity.this, "未找到符合条件的记录", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Queries the place suggestion service for the keyword in a fixed region; on status "0" it
	 * parses "data" into Pois and clears suggestionAreas when any are returned.
	 */
	private void getAddressList(String keyword) {
		String url = Constants.MAP_API_URL + "place/v1/suggestion?region=北京&keyword="
		 		+ keyword
		+"&key=YOUR_TENCENT_MAP_KEY"
		+"&get_poi=1";
		
		_Queue.add(new JsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
	
					@Override
					public void onResponse(JSONObject response) {
						if(!TextUtils.isEmpty(response.toString())){
							try {
							    
                            	com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
    							String status = result.getString("status");
                            	
    							if("0".equals(status)){
    						    	//解析结果
                            		List<Pois> oLists = com.alibaba.fastjson.JSONObject.parseArray(result.getString("data"),Pois.class);
    						    	if(oLists.size()>0){
                            			suggestionAreas.clear();
    						    	}
    							}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, null));
		_Queue.start();
}
	
	/**
	 * Binds AreaInfo entries to item_area rows showing the name above the detail.
	 */
	class AreaAdapter extends BaseAdapter {

		private Context context;
		public List<AreaInfo> listData;

		public AreaAdapter(Context context, List<AreaInfo> listData) {
			this.context = context;
			this.listData = listData;
		}

		/**
		 * Leaves listData null; getCount then reports 0 until setData supplies a list.
		 */
		public AreaAdapter(Context context) {
			this.context = context;
		}

		public void setData(List<AreaInfo> listData) {
			this.listData = listData;
		}

		@Override
		public int getCount() {
			int count = 0;
			if (listData != null) {
				count = listData.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id, so ids are stable only while the list is
			// unchanged.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and their views cached in a ViewHolder tag, so recycled rows
			// skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_area, parent, false);
				// 初始化控件
				initView(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AreaInfo area = listData.get(position);
			holder.addressName.setText(area.getAddressName());
			holder.addressDetail.setText(area.getAddressDetail());
			return convertView;
		}

		private void initView(ViewHolder holder, View convertView) {
			holder.addressName = (TextView) convertView
					.findViewById(R.id.addressName);
			holder.addressDetail = (TextView) convertView
					.findViewById(R.id.addressDetail);
		}

		public class ViewHolder {
			TextView addressName;
			TextView addressDetail;
		}
	}
}
