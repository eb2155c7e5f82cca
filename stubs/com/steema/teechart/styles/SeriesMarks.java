/*
 * Stands in for the TeeChart charting library's point marks, which no registry serves. Marks are
 * hidden until setVisible(true); each point's mark can be hidden through getItems().getItem(i).
 */
package com.steema.teechart.styles;

import com.steema.teechart.drawing.ChartFont;
import com.steema.teechart.drawing.Color;

import java.util.ArrayList;
import java.util.List;

public class SeriesMarks {

	private boolean visible;
	private MarksStyle style = MarksStyle.VALUE;
	private final ChartFont font = new ChartFont(Color.BLACK, 12);
	private final Items items = new Items();

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public MarksStyle getStyle() {
		return style;
	}

	public void setStyle(MarksStyle style) {
		this.style = style;
	}

	public ChartFont getFont() {
		return font;
	}

	public Items getItems() {
		return items;
	}

	public static class Items {
		private final List<Item> items = new ArrayList<Item>();

		/** The mark of point index, made on first use. */
		public Item getItem(int index) {
			while (items.size() <= index) {
				items.add(new Item());
			}
			return items.get(index);
		}
	}

	public static class Item {
		private boolean visible = true;

		public boolean getVisible() {
			return visible;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}
	}
}
