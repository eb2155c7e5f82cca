/*
 * Stands in for the TeeChart charting library's chart view (com.steema.teechart.TChart), which no
 * registry serves. A plain View that keeps every value it is given, so a chart can be read back,
 * and draws the header, the left and bottom axes with their labels, the visible series (lines,
 * areas, bars, bubbles) and the legend. getExport() renders the same drawing into a PNG.
 */
package com.steema.teechart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.View;

import com.steema.teechart.axis.AxisLabelItem;
import com.steema.teechart.axis.AxisLabelStyle;
import com.steema.teechart.axis.AxisLabelsItems;
import com.steema.teechart.axis.Axes;
import com.steema.teechart.axis.Axis;
import com.steema.teechart.drawing.ChartFont;
import com.steema.teechart.drawing.ChartPen;
import com.steema.teechart.drawing.Color;
import com.steema.teechart.drawing.Gradient;
import com.steema.teechart.legend.Legend;
import com.steema.teechart.legend.LegendAlignment;
import com.steema.teechart.styles.Series;
import com.steema.teechart.styles.SeriesCollection;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class TChart extends View {

	private static final float GAP = 6;

	private final Header header = new Header();
	private final Panel panel = new Panel();
	private final Walls walls = new Walls();
	private final Aspect aspect = new Aspect();
	private final Zoom zoom = new Zoom();
	private final Legend legend = new Legend();
	private final Axes axes = new Axes(this);
	private final SeriesCollection series = new SeriesCollection(this);
	private final Export export = new Export();
	private Color background = Color.WHITE;
	private boolean autoRepaint = true;

	public TChart(Context context) {
		super(context);
	}

	/** The chart that series and axis titles are made for: this view. */
	public TChart getChart() {
		return this;
	}

	public Header getHeader() {
		return header;
	}

	public Panel getPanel() {
		return panel;
	}

	public Walls getWalls() {
		return walls;
	}

	public Aspect getAspect() {
		return aspect;
	}

	public Zoom getZoom() {
		return zoom;
	}

	public Legend getLegend() {
		return legend;
	}

	public Axes getAxes() {
		return axes;
	}

	public SeriesCollection getSeries() {
		return series;
	}

	public Export getExport() {
		return export;
	}

	public void setBackground(Color color) {
		background = color;
		changed();
	}

	public Color getBackgroundColor() {
		return background;
	}

	public boolean getAutoRepaint() {
		return autoRepaint;
	}

	public void setAutoRepaint(boolean autoRepaint) {
		this.autoRepaint = autoRepaint;
	}

	/** Repaints now, whatever getAutoRepaint() says. */
	public void refreshControl() {
		invalidate();
	}

	/** Called when series change: repaints if auto repaint is on. */
	public void changed() {
		if (autoRepaint) {
			invalidate();
		}
	}

	/** A value as marks and axis labels show it: "7.5", "2". */
	public static String format(double value) {
		if (value == Math.rint(value) && Math.abs(value) < 1e15) {
			return String.valueOf((long) value);
		}
		return String.valueOf(Math.round(value * 100) / 100.0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint(canvas, getWidth(), getHeight());
	}

	private void paint(Canvas canvas, int width, int height) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		RectF whole = new RectF(0, 0, width, height);
		p.setColor(background.getRGB());
		canvas.drawRoundRect(whole, panel.borderRound, panel.borderRound, p);
		ChartPen border = panel.borderPen;
		if (border.getVisible() && border.getColor() != null) {
			float w = Math.max(1, border.getWidth());
			whole.inset(w / 2, w / 2);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(w);
			p.setColor(border.getColor().getRGB());
			canvas.drawRoundRect(whole, panel.borderRound, panel.borderRound, p);
			p.setStyle(Paint.Style.FILL);
		}

		float top = GAP;
		float bottom = height - GAP - (float) panel.marginBottom;
		float left = GAP + (float) panel.marginLeft;
		float right = width - GAP;

		if (header.visible && header.text.length() > 0) {
			float[] box = box(p, header.text, header.font, 0);
			drawText(canvas, p, header.text, header.font, 0, width / 2f, top + box[1] / 2);
			top += box[1] + GAP;
		}

		List<Series> shown = new ArrayList<Series>();
		for (Series s : series) {
			if (s.getVisible()) {
				shown.add(s);
			}
		}
		if (legend.getVisible()) {
			// There is one entry per shown series even when only one series is shown, whereas
			// TeeChart's automatic legend style lists that series' points instead.
			List<Series> entries = new ArrayList<Series>();
			for (Series s : shown) {
				if (s.getShowInLegend()) {
					entries.add(s);
				}
			}
			if (legend.getAlignment() == LegendAlignment.BOTTOM) {
				bottom -= drawLegendRow(canvas, p, entries, width, bottom) + GAP;
			} else {
				// Every alignment but BOTTOM puts the legend in a column at the right edge,
				// whereas TeeChart places LEFT and TOP legends on those sides.
				right -= drawLegendColumn(canvas, p, entries, right, top) + GAP;
			}
		}

		Axis leftAxis = axes.getLeft();
		Axis bottomAxis = axes.getBottom();
		double[] xr = range(bottomAxis, shown, true);
		double[] yr = range(leftAxis, shown, false);
		List<Label> leftLabels = labels(leftAxis, yr, null);
		List<Label> bottomLabels = labels(bottomAxis, xr, shown);

		String bottomTitle = bottomAxis.getTitle().getText();
		if (bottomAxis.getTitle().getVisible() && bottomTitle != null && bottomTitle.trim().length() > 0) {
			ChartFont font = bottomAxis.getTitle().getFont();
			float[] box = box(p, bottomTitle, font, 0);
			drawText(canvas, p, bottomTitle, font, 0, (left + right) / 2, bottom - box[1] / 2);
			bottom -= box[1] + GAP;
		}
		String leftTitle = leftAxis.getTitle().getText();
		if (leftAxis.getTitle().getVisible() && leftTitle != null && leftTitle.length() > 0) {
			ChartFont font = leftAxis.getTitle().getFont();
			int angle = leftAxis.getTitle().getAngle();
			float[] box = box(p, leftTitle, font, angle);
			drawText(canvas, p, leftTitle, font, angle, left + box[0] / 2, (top + bottom) / 2);
			left += box[0] + GAP;
		}
		int bottomAngle = bottomAxis.getLabels().getAngle();
		float labelsHeight = 0;
		for (Label l : bottomLabels) {
			labelsHeight = Math.max(labelsHeight, box(p, l.text, l.font, bottomAngle)[1]);
		}
		bottom -= labelsHeight + GAP;
		int leftAngle = leftAxis.getLabels().getAngle();
		float labelsWidth = 0;
		for (Label l : leftLabels) {
			labelsWidth = Math.max(labelsWidth, box(p, l.text, l.font, leftAngle)[0]);
		}
		left += labelsWidth + GAP;

		Scale scale = new Scale(left, top, right, bottom, xr, yr, bottomAxis, leftAxis);
		Wall back = walls.back;
		if (back.visible && back.gradient.getVisible()) {
			Gradient g = back.gradient;
			p.setShader(new LinearGradient(0, top, 0, bottom, new int[] { g.getStartColor().getRGB(),
					g.getMiddleColor().getRGB(), g.getEndColor().getRGB() }, null, Shader.TileMode.CLAMP));
			canvas.drawRect(left, top, right, bottom, p);
			p.setShader(null);
		}

		// Only the axis lines and labels are drawn: no grid lines or ticks, although each Axis
		// keeps a visible grid pen and TeeChart draws both by default.
		p.setStrokeWidth(1);
		if (leftAxis.getVisible()) {
			p.setColor(leftAxis.getLabels().getFont().getColor().getRGB());
			canvas.drawLine(left, top, left, bottom, p);
			if (leftAxis.getLabels().getVisible()) {
				for (Label l : leftLabels) {
					float[] box = box(p, l.text, l.font, leftAngle);
					drawText(canvas, p, l.text, l.font, leftAngle, left - GAP - box[0] / 2, scale.y(l.value));
				}
			}
		}
		if (bottomAxis.getVisible()) {
			p.setColor(bottomAxis.getLabels().getFont().getColor().getRGB());
			canvas.drawLine(left, bottom, right, bottom, p);
			if (bottomAxis.getLabels().getVisible()) {
				for (Label l : bottomLabels) {
					float[] box = box(p, l.text, l.font, bottomAngle);
					drawText(canvas, p, l.text, l.font, bottomAngle, scale.x(l.value), bottom + GAP + box[1] / 2);
				}
			}
		}

		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		for (Series s : shown) {
			s.draw(canvas, scale, p);
			p.setStyle(Paint.Style.FILL);
			p.setTextAlign(Paint.Align.LEFT);
		}
		canvas.restore();
	}

	/** The axis range over the data of the shown series, or its fixed ends. */
	private static double[] range(Axis axis, List<Series> shown, boolean x) {
		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;
		for (Series s : shown) {
			for (int i = 0; i < s.getCount(); i++) {
				double v = x ? s.getXValues().getValue(i) : s.getYValues().getValue(i);
				min = Math.min(min, v);
				max = Math.max(max, v);
			}
		}
		if (min > max) {
			min = 0;
			max = 1;
		}
		if (!axis.getAutomaticMinimum()) {
			min = axis.getMinimum();
		}
		if (!axis.getAutomaticMaximum()) {
			max = axis.getMaximum();
		}
		if (max <= min) {
			max = min + 1;
		}
		return new double[] { min, max };
	}

	/**
	 * Custom labels if there are any; else, on the bottom axis, the labels of the first shown
	 * series that has some (every increment-th point); else values, unless the style is TEXT.
	 */
	private static List<Label> labels(Axis axis, double[] range, List<Series> shown) {
		List<Label> list = new ArrayList<Label>();
		AxisLabelsItems items = axis.getCustomLabels();
		ChartFont font = axis.getLabels().getFont();
		if (items.getCount() > 0) {
			for (int i = 0; i < items.getCount(); i++) {
				AxisLabelItem item = items.getItem(i);
				if (item.getValue() >= range[0] && item.getValue() <= range[1]) {
					list.add(new Label(item.getValue(), item.getText(), item.getFont()));
				}
			}
			return list;
		}
		if (shown != null) {
			int every = Math.max(1, (int) axis.getIncrement());
			for (Series s : shown) {
				int labelled = 0;
				for (int i = 0; i < s.getCount(); i++) {
					String text = s.getLabel(i);
					if (text != null && text.length() > 0 && labelled++ % every == 0) {
						list.add(new Label(s.getXValues().getValue(i), text, font));
					}
				}
				if (!list.isEmpty()) {
					return list;
				}
			}
		}
		if (axis.getLabels().getStyle() == AxisLabelStyle.TEXT) {
			return list;
		}
		double step = axis.getIncrement();
		if (step <= 0) {
			double raw = (range[1] - range[0]) / 5;
			double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
			double r = raw / magnitude;
			step = (r <= 1 ? 1 : r <= 2 ? 2 : r <= 5 ? 5 : 10) * magnitude;
		}
		while ((range[1] - range[0]) / step > 100) {
			step *= 2;
		}
		for (double v = Math.ceil(range[0] / step) * step; v <= range[1] + step / 1e6; v += step) {
			list.add(new Label(v, format(v), font));
		}
		return list;
	}

	private float drawLegendRow(Canvas canvas, Paint p, List<Series> entries, int width, float bottom) {
		ChartFont font = legend.getFont();
		float size = textSize(font);
		setFont(p, font);
		float total = 0;
		for (Series s : entries) {
			total += size + GAP + p.measureText(titleOf(s)) + 2 * GAP;
		}
		float x = Math.max(GAP, (width - total) / 2);
		float y = bottom - size;
		for (Series s : entries) {
			p.setColor(s.getColor().getRGB());
			canvas.drawRect(x, y, x + size, y + size, p);
			x += size + GAP;
			p.setColor(font.getColor().getRGB());
			canvas.drawText(titleOf(s), x, y + size * 0.85f, p);
			x += p.measureText(titleOf(s)) + 2 * GAP;
		}
		return entries.isEmpty() ? 0 : size;
	}

	private float drawLegendColumn(Canvas canvas, Paint p, List<Series> entries, float right, float top) {
		ChartFont font = legend.getFont();
		float size = textSize(font);
		setFont(p, font);
		float widest = 0;
		for (Series s : entries) {
			widest = Math.max(widest, size + GAP + p.measureText(titleOf(s)));
		}
		float x = right - widest;
		float y = top;
		for (Series s : entries) {
			p.setColor(s.getColor().getRGB());
			canvas.drawRect(x, y, x + size, y + size, p);
			p.setColor(font.getColor().getRGB());
			canvas.drawText(titleOf(s), x + size + GAP, y + size * 0.85f, p);
			y += size * 1.5f;
		}
		return widest;
	}

	private String titleOf(Series s) {
		return s.getTitle() != null ? s.getTitle() : s.getClass().getSimpleName();
	}

	/** Width and height of text (lines split on \n) after turning it by angle degrees. */
	private static float[] box(Paint p, String text, ChartFont font, int angle) {
		setFont(p, font);
		String[] lines = text.split("\n", -1);
		float w = 0;
		for (String line : lines) {
			w = Math.max(w, p.measureText(line));
		}
		float h = lines.length * textSize(font) * 1.2f;
		return angle % 180 == 0 ? new float[] { w, h } : new float[] { h, w };
	}

	/** Draws text (lines split on \n) centred on cx, cy, turned by angle degrees. */
	private static void drawText(Canvas canvas, Paint p, String text, ChartFont font, int angle, float cx, float cy) {
		setFont(p, font);
		p.setColor(font.getColor().getRGB());
		p.setTextAlign(Paint.Align.CENTER);
		String[] lines = text.split("\n", -1);
		float line = textSize(font) * 1.2f;
		canvas.save();
		canvas.rotate(-angle, cx, cy);
		float y = cy - line * lines.length / 2 + textSize(font);
		for (String s : lines) {
			canvas.drawText(s, cx, y, p);
			y += line;
		}
		canvas.restore();
		p.setTextAlign(Paint.Align.LEFT);
	}

	private static void setFont(Paint p, ChartFont font) {
		p.setTextSize(textSize(font));
		p.setTypeface(font.getName() != null ? Typeface.create(font.getName(), Typeface.NORMAL) : Typeface.DEFAULT);
	}

	private static float textSize(ChartFont font) {
		return font.getSize() > 0 ? font.getSize() : 12;
	}

	private static class Label {
		final double value;
		final String text;
		final ChartFont font;

		Label(double value, String text, ChartFont font) {
			this.value = value;
			this.text = text;
			this.font = font;
		}
	}

	/** Maps axis values to pixels of the plot area; series draw through it. */
	public static final class Scale {
		private final float left;
		private final float top;
		private final float right;
		private final float bottom;
		private final double[] xr;
		private final double[] yr;
		private final Axis xAxis;
		private final Axis yAxis;

		Scale(float left, float top, float right, float bottom, double[] xr, double[] yr, Axis xAxis, Axis yAxis) {
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
			this.xr = xr;
			this.yr = yr;
			this.xAxis = xAxis;
			this.yAxis = yAxis;
		}

		public float x(double value) {
			float from = left + xAxis.getMinimumOffset();
			float to = right - xAxis.getMaximumOffset();
			return from + (float) ((value - xr[0]) / (xr[1] - xr[0])) * (to - from);
		}

		public float y(double value) {
			float from = bottom - yAxis.getMinimumOffset();
			float to = top + yAxis.getMaximumOffset();
			return from + (float) ((value - yr[0]) / (yr[1] - yr[0])) * (to - from);
		}

		public float getTop() {
			return top;
		}

		public float getBottom() {
			return bottom;
		}
	}

	public static class Header {
		private String text = "";
		private boolean visible = true;
		private final ChartFont font = new ChartFont(Color.BLACK, 16);

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text != null ? text : "";
		}

		public boolean getVisible() {
			return visible;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		public ChartFont getFont() {
			return font;
		}
	}

	public static class Panel {
		private int borderRound;
		private final ChartPen borderPen = new ChartPen(Color.BLACK, 1, false);
		private double marginBottom;
		private double marginLeft;

		public int getBorderRound() {
			return borderRound;
		}

		public void setBorderRound(int borderRound) {
			this.borderRound = borderRound;
		}

		public ChartPen getBorderPen() {
			return borderPen;
		}

		/** Pixels kept free below the chart. */
		public double getMarginBottom() {
			return marginBottom;
		}

		public void setMarginBottom(double marginBottom) {
			this.marginBottom = marginBottom;
		}

		/** Pixels kept free left of the chart. */
		public double getMarginLeft() {
			return marginLeft;
		}

		public void setMarginLeft(double marginLeft) {
			this.marginLeft = marginLeft;
		}
	}

	public static class Walls {
		private final Wall back = new Wall();

		public Wall getBack() {
			return back;
		}
	}

	/** The back wall behind the plot; it is filled only through its visible gradient. */
	public static class Wall {
		private boolean visible = true;
		private final Gradient gradient = new Gradient();

		public boolean getVisible() {
			return visible;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		public Gradient getGradient() {
			return gradient;
		}
	}

	/** 3D settings; kept, the stand-in draws flat. */
	public static class Aspect {
		private boolean view3D = true;
		private int perspective;
		private int chart3DPercent;

		public boolean getView3D() {
			return view3D;
		}

		public void setView3D(boolean view3D) {
			this.view3D = view3D;
		}

		public int getPerspective() {
			return perspective;
		}

		public void setPerspective(int perspective) {
			this.perspective = perspective;
		}

		public int getChart3DPercent() {
			return chart3DPercent;
		}

		public void setChart3DPercent(int chart3DPercent) {
			this.chart3DPercent = chart3DPercent;
		}
	}

	/** Kept; the stand-in does not zoom. */
	public static class Zoom {
		private boolean allow = true;

		public boolean getAllow() {
			return allow;
		}

		public void setAllow(boolean allow) {
			this.allow = allow;
		}
	}

	public class Export {
		private final ImageExport image = new ImageExport();

		public ImageExport getImage() {
			return image;
		}
	}

	public class ImageExport {
		/** The chart drawn at width x height pixels. */
		public Image image(int width, int height) {
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			paint(new Canvas(bitmap), width, height);
			return new Image(bitmap);
		}
	}

	public static class Image {
		private final Bitmap bitmap;

		Image(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		/** Writes the image as PNG; the stream stays open. */
		public boolean save(OutputStream out) {
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
