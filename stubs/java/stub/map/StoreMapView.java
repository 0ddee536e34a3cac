// Stands in for the map SDK's map view (a renderer that can't be had here): a plain view that
// marks each store at its coordinates, scaled to fit the view, with the centred store in red and
// every store's name beside its mark. No tiles, no location service.
package stub.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class StoreMapView extends View {

	private final List<double[]> points = new ArrayList<double[]>();
	private final List<String> titles = new ArrayList<String>();
	private double centerLat = Double.NaN, centerLng = Double.NaN;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public StoreMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	/** The point the map is centred on; its mark is drawn in red. */
	public void setCenter(double lat, double lng) {
		centerLat = lat;
		centerLng = lng;
		invalidate();
	}

	public void addMarker(double lat, double lng, String title) {
		points.add(new double[] { lat, lng });
		titles.add(title);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFE8EFE0);
		double minLat = centerLat, maxLat = centerLat, minLng = centerLng, maxLng = centerLng;
		for (double[] p : points) {
			minLat = Double.isNaN(minLat) ? p[0] : Math.min(minLat, p[0]);
			maxLat = Double.isNaN(maxLat) ? p[0] : Math.max(maxLat, p[0]);
			minLng = Double.isNaN(minLng) ? p[1] : Math.min(minLng, p[1]);
			maxLng = Double.isNaN(maxLng) ? p[1] : Math.max(maxLng, p[1]);
		}
		// keep the centre in the middle: widen the box symmetrically around it
		if (!Double.isNaN(centerLat)) {
			double dLat = Math.max(centerLat - minLat, maxLat - centerLat);
			double dLng = Math.max(centerLng - minLng, maxLng - centerLng);
			minLat = centerLat - dLat;
			maxLat = centerLat + dLat;
			minLng = centerLng - dLng;
			maxLng = centerLng + dLng;
		}
		float margin = 40 * getResources().getDisplayMetrics().density;
		float w = getWidth() - 2 * margin, h = getHeight() - 2 * margin;
		for (int i = 0; i < points.size(); i++) {
			double[] p = points.get(i);
			float x = margin + (maxLng > minLng ? (float) ((p[1] - minLng) / (maxLng - minLng)) * w : w / 2);
			float y = margin + (maxLat > minLat ? (float) ((maxLat - p[0]) / (maxLat - minLat)) * h : h / 2);
			boolean center = p[0] == centerLat && p[1] == centerLng;
			paint.setColor(center ? 0xFFE53935 : 0xFF1E88E5);
			canvas.drawCircle(x, y, margin / 4, paint);
			paint.setColor(0xFF212121);
			canvas.drawText(titles.get(i) == null ? "" : titles.get(i), x + margin / 3, y, paint);
		}
	}
}
