/*
 * Base screen that draws live accelerometer movement as a scrolling chart. initChart must run
 * first: it builds a 41-point area series and a reference line in the layout's baseMovementChart
 * container. startSensor creates an AccelerometerManager whose listener, every 500 ms, pushes the
 * peak speed seen since the last update into a fixed-length stack and copies the stack into the
 * area series by index. Subclasses pair startSensor and stopSensor with their lifecycle.
 */
package com.brasato.froggysnooze.sleeptracking;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.widget.LinearLayout;

import com.telmero.sensors.AccelerometerListener;
import com.telmero.sensors.AccelerometerManager;
import com.telmero.tools.StackLastOut;
import com.brasato.froggysnooze.BaseActivity;
import com.brasato.froggysnooze.R;
import com.steema.teechart.TChart;
import com.steema.teechart.axis.AxisLabelStyle;
import com.steema.teechart.drawing.Color;
import com.steema.teechart.drawing.DashStyle;
import com.steema.teechart.languages.Language;
import com.steema.teechart.styles.Area;
import com.steema.teechart.styles.Line;

import java.util.Iterator;
import java.util.Locale;

public class BaseMovementSensor extends BaseActivity {
		
	private static final String TAG = "BASEMOVEMENT_SENSOR";
	private TChart chart;
	private Area area;
	private Line sleepLine;
	/**
	 * Holds the last 41 movement values; its order is the order plotted along the bottom axis.
	 */
	private StackLastOut stack;
	private AccelerometerManager manager;
	
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}
		
		protected void initChart() {
			stack = new StackLastOut();
			chart = new TChart(getBaseContext());
			
			Language.activate(Locale.getDefault().getLanguage());
			LinearLayout group = (LinearLayout)findViewById(R.id.baseMovementChart);
			
			// Without the container nothing below runs, so area and sleepLine stay null and any
			// speed update would fail.
			if (group != null) {
				group.addView(chart);
				
				chart.getHeader().setText(
						getResources().getString(R.string.movement_tracker));
				
				chart.getPanel().setBorderRound(20);
				chart.getPanel().getBorderPen().setWidth(1);
				chart.getPanel().getBorderPen().setColor(Color.fromCode("#030040"));
				chart.getPanel().getBorderPen().setVisible(true);
				
				chart.getWalls().getBack().setVisible(false);
		            
				chart.getAspect().setView3D(false);
				chart.setAutoRepaint(true);

				chart.getLegend().setVisible(false);
				
				// The left axis is still automatic, so the data, not this minimum, sets the
				// visible range.
				chart.getAxes().getLeft().setMinimum(5);
				chart.getAxes().getLeft().setAutomatic(true);
				chart.getAxes().getLeft().setVisible(true);
				chart.getAxes().getLeft().setMaximumOffset(10);
				chart.getAxes().getLeft().getLabels().setVisible(true);
				
				chart.getAxes().getBottom().setAutomatic(true);
				chart.getAxes().getBottom().setVisible(true);
				chart.getAxes().getBottom().getLabels().getFont().setColor(com.steema.teechart.drawing.Color.GRAY);
				chart.getAxes().getBottom().getLabels().getFont().setSize(1);
				chart.getAxes().getBottom().getGrid().setDrawEvery(2);
				
				chart.getChart().getHeader().setVisible(false);
				chart.getZoom().setAllow(false);
						
				// Clears any series already on the chart so only the area and line built below are
				// drawn.
				chart.getSeries().removeAllSeries();
				
				area = new Area(chart.getChart());
				area.getAreaBrush().setColor(com.steema.teechart.drawing.Color.fromCode("#13729e"));
				area.getAreaLines().setVisible(false);
				
				sleepLine = new Line(chart.getChart());
				sleepLine.setColor(com.steema.teechart.drawing.Color.fromCode("#cc0000"));
				sleepLine.getLinePen().setStyle(DashStyle.SOLID);
				sleepLine.getLinePen().setWidth(2);
				
				stack = new StackLastOut();
				for (int i = 0; i < 41; i++) {
					stack.push(0.0);
					sleepLine.add(i, 1.2);
					// Only the last point is 10.0, so the automatic left axis starts with a range
					// reaching 10 while every other point sits at 0.
					if (i == 40) {
						area.add(i, 10.0);
					} else {
						area.add(i, 0.0);
					}
				}
				
				chart.getAxes().getLeft().getLabels().getItems().clear();
				// The single text label at 2.2 lines up with the value the reference line is set
				// to on each update.
				chart.getAxes().getLeft().getLabels().getItems().add(2.2, getResources().getString(R.string.deep_sleep));
				chart.getAxes().getLeft().getLabels().setStyle(AxisLabelStyle.TEXT);
				chart.getAxes().getLeft().getLabels().setAngle(90);
				chart.getAxes().getLeft().getLabels().getFont().setSize(13);
			}
		}
		
		protected void startSensor(int sensorDelay, int filter, int updateInterval, float sensitivity) {
			// Acts only when there is no manager or it has stopped listening; while listening,
			// callers must call stopSensor first for new settings to apply.
			if (manager == null || !manager.isListening()) {
				if (manager != null && manager.isSupported()) {
	    			manager.stopListening();
	    		}
				Log.d(TAG, "starting sensitivity="+sensitivity + " updateInterval=" + updateInterval);
	    		// A new manager is built on each start so the passed delay, filter, interval and
	    		// sensitivity take effect.
	    		manager = new AccelerometerManager(this, sensorDelay, filter, updateInterval, sensitivity);
	    		AccelerometerListen accl = new AccelerometerListen();
	    		if (manager.isSupported()) {
	    			manager.startListening(accl);
	    		}
			}
		}
		
		protected void stopSensor() {
			// Stops only a supported manager that is listening, so calling it twice or before
			// startSensor does nothing.
			if (manager != null && manager.isSupported() && manager.isListening()) {
    			manager.stopListening();
    		}
		}

		private class AccelerometerListen implements AccelerometerListener {

			/**
			 * Peak speed seen since the last chart update; reset to 0 after each update.
			 */
			private float lastX;
			/**
			 * Starting at 1 makes the first speed event update the chart at once, since elapsed
			 * realtime is already past it.
			 */
			private long mStopTimeInFuture = 1;
			private static final long COUNT_DOWN_INTERVAL = 500;

			@Override
			public void onAccelerationChanged(float x, float y, float z) {

			}

			@Override
			public void onSpeed(float speed) {
				// Keeps the maximum, e.g. speeds 0.2, 0.5, 0.1 within one window leave 0.5, which
				// is then plotted as 1.5.
				if (speed > lastX) {
					lastX = speed;
				}
				boolean run = (mStopTimeInFuture - SystemClock.elapsedRealtime()) <= 0;
				if (run) {
					Log.d(TAG, "speed="+speed + " lastX="+lastX);
					stack.push(lastX + 1.0);
					// Pushing one value and popping one keeps the count at 41, matching the chart
					// points overwritten by index below.
					stack.pop();
					Iterator<Double> iterator = stack.iterator();
					int i = 0;
					while (iterator.hasNext()) {
						double movement = iterator.next().doubleValue();
						area.getYValues().setValue(i, movement);
						sleepLine.getYValues().setValue(i, 2.2);
						i++;
					}
					// Tells the series its values changed before the redraw is requested.
					area.checkDataSource();
					chart.invalidate();
					// Sets the next update 500 ms from now, limiting chart updates to about two
					// per second however often speed events arrive.
					mStopTimeInFuture = SystemClock.elapsedRealtime() + COUNT_DOWN_INTERVAL;
					lastX = 0;
					manager.calibrate();
				}
			}

			@Override
			public void onShake(float force) {
						
			}

			@Override
			public void calibrate() {
								
			}
		}
}
