/*
 * Carries a list of screen rectangles and a list of Integer arrays between callers; the getters
 * return the live lists and the setters swap in new ones, so callers share and mutate the same
 * objects.
 */
package app.screenreader;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class BoundsHolder {
	public List<Rect> rects = new ArrayList<>();

	public List<Integer[]> indexPairs = new ArrayList<>();

	public BoundsHolder() {
	}

	public List<Rect> getRects() {
		return this.rects;
	}

	public List<Integer[]> getIndexPairs() {
		return this.indexPairs;
	}

	public void setRects(List<Rect> rects) {
		this.rects = rects;
	}

	public void setIndexPairs(List<Integer[]> indexPairs) {
		this.indexPairs = indexPairs;
	}
}
