// Stand-in for the Tencent map SDK: a plain view holding a TencentMap. A drag moves the centre;
// it draws a plain background and each marker as a dot.
package com.tencent.tencentmap.mapsdk.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.MarkerOptions;

public class MapView extends View {
	private final TencentMap map = new TencentMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastX, lastY;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TencentMap getMap() {
		return map;
	}

	/** The centre moves before the touch listener sees the event, so its ACTION_UP reads the new centre. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
			map.moveBy(event.getX() - lastX, event.getY() - lastY);
		}
		lastX = event.getX();
		lastY = event.getY();
		super.dispatchTouchEvent(event);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFE8E4D8);
		double scale = map.degreesPerPixel();
		LatLng c = map.getMapCenter();
		paint.setColor(0xFFE0483A);
		for (MarkerOptions m : map.markers) {
			LatLng p = m.getPosition();
			float x = (float) (getWidth() / 2 + (p.getLongitude() - c.getLongitude()) / scale);
			float y = (float) (getHeight() / 2 - (p.getLatitude() - c.getLatitude()) / scale);
			canvas.drawCircle(x, y, 6 * getResources().getDisplayMetrics().density, paint);
		}
	}
}
