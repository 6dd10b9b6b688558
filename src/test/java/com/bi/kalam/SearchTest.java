/*
 * Tests of the filter field on a category grid. Each test opens the Kajian grid as a subscriber,
 * then checks which trips the grid's adapter lists as text is typed or cleared.
 */
package com.bi.kalam;

import static com.bi.kalam.TripActionsTest.screen;
import static com.bi.kalam.TripActionsTest.subscriber;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.bi.kalam.model.Trip;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class SearchTest extends AppTest {
	Activity grid;

	@Before
	public void kajianGrid() {
		MainActivity main = subscriber(this, "cari@mail.example");
		View[] more = new View[1];
		waitFor(() -> {
			for (View m : views(main, "more"))
				if (((TextView) ((View) m.getParent()).findViewById(R.id.category_name)).getText().toString().equals("Kajian")) more[0] = m;
			return more[0] != null;
		});
		assertTrue(more[0].performClick());
		// The grid screen is recognised by its filter field.
		grid = screen(this, "filter");
	}

	List<String> shown() {
		GridView g = grid.findViewById(R.id.list);
		List<String> l = new ArrayList<>();
		for (int i = 0; i < g.getAdapter().getCount(); i++) l.add(((Trip) g.getAdapter().getItem(i)).title);
		return l;
	}

	void type(String text) {
		((EditText) view(grid, "filter")).setText(text);
		waitFor(() -> true);
	}

	@Test
	public void filterNarrowsCategoryGrid() {
		// All six Kajian trips before any filtering.
		assertEquals(6, shown().size());
		type("sabar");
		assertEquals(List.of("Sabar dan Syukur"), shown());
	}

	@Test
	public void emptyFilterRestoresList() {
		type("zzz");
		assertEquals(0, shown().size());
		// A filter with no match empties the grid and shows the empty text.
		assertEquals("Belum Ada Item Pada List Ini", text(grid, "empty"));
		type("");
		assertEquals(6, shown().size());
		type("zzz");
		// Back in a filled field empties it
		EditText f = view(grid, "filter");
		// The key reaches the focused field, so focus is taken first; true means the field
		// consumed back and the screen stays open.
		assertTrue(f.requestFocus());
		assertTrue(f.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		waitFor(() -> true);
		assertEquals("", f.getText().toString());
		assertEquals(6, shown().size());
	}
}
