package com.midalor.androidversion;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;

import java.util.List;

/**
 * 导航引导界面：显示算好的路线的起点、终点和直线距离（导航引擎为替身，不画地图）。
 */
public class BNDemoGuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		BNDemoMainActivity.activityList.add(this);
		setContentView(R.layout.activity_bnguide);

		BNRoutePlanNode start = null;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			start = (BNRoutePlanNode) bundle.getSerializable(BNDemoMainActivity.ROUTE_PLAN_NODE);
		}
		List<BNRoutePlanNode> route = BaiduNaviManager.getInstance().getRoute();
		if (start == null && route.size() > 0) {
			start = route.get(0);
		}
		BNRoutePlanNode end = route.size() > 1 ? route.get(route.size() - 1) : null;

		((TextView) findViewById(R.id.tvGuideStart)).setText(nodeText("起点", start));
		((TextView) findViewById(R.id.tvGuideEnd)).setText(nodeText("终点", end));
		TextView distance = (TextView) findViewById(R.id.tvGuideDistance);
		if (start != null && end != null) {
			double d = DistanceUtil.getDistance(new LatLng(start.getLatitude(), start.getLongitude()),
					new LatLng(end.getLatitude(), end.getLongitude()));
			distance.setText(d < 1000 ? "直线距离：" + Math.round(d) + "米"
					: "直线距离：" + pubUtils.round(d / 1000, 1) + "千米");
		}
		((Button) findViewById(R.id.btnGuideExit)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private static String nodeText(String label, BNRoutePlanNode node) {
		if (node == null) {
			return label + "：未知";
		}
		return label + "：" + node.getName() + " (" + node.getLatitude() + ", " + node.getLongitude() + ")";
	}

	@Override
	protected void onDestroy() {
		BNDemoMainActivity.activityList.remove(this);
		super.onDestroy();
	}
}
