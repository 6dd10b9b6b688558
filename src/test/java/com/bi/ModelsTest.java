/*
 * Robolectric tests of the model layer: forms, checklists, selection lists, paging, ModelList
 * merging and refills, UrlModel caching, load failures, overlapping updates, merges and binding
 * values to views. Most tests open a model with showAsActivity, wait for the SingleModeActivity it
 * starts, and read rows of its list view, which shown wraps. Prices is filled from the server's
 * contents.json, and its title comes from the price map.
 */
package com.bi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bi.kalam.AppTest;
import com.bi.kalam.R;
import com.bi.model.Checklist;
import com.bi.model.Detail;
import com.bi.model.FormModel;
import com.bi.model.LoadModel;
import com.bi.model.Model;
import com.bi.model.ModelList;
import com.bi.model.PagedModel;
import com.bi.model.PagingModels;
import com.bi.model.SelectionModels;
import com.bi.model.UrlModel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.server.BackendStandIn;

public class ModelsTest extends AppTest {
	/** The prices of the server's contents, as an app's own model read from a url. */
	public static class Prices extends Model {
		public Map<String, String> prices;

		public CharSequence getTitle() {
			// Builds the title from the price under key 1; the server's file gives Harga 60000.
			return "Harga " + prices.get("1");
		}
	}

	/**
	 * Opens m in an activity, returns that activity's view with id list, and waits once more
	 * before returning.
	 */
	private <V extends ViewGroup> V shown(Model m) {
		m.showAsActivity(app);
		V lv = view(waitForActivity(SingleModeActivity.class), "list");
		waitFor(() -> true);
		return lv;
	}

	/**
	 * Returns the text of the view with the given id inside row i.
	 */
	private static String row(ViewGroup lv, int i, int id) {
		return ((TextView) lv.getChildAt(i).findViewById(id)).getText() + "";
	}

	// A form shows a row of its own per field (label, hint), also past the screen's end, and sends what
	// was typed, by field id.
	@Test
	public void formSendsTypedValuesByFieldId() {
		List<Map<String, Object>> sent = new ArrayList<>();
		// addField takes an id, a label and an optional hint. With a null label the id is turned
		// into words, so phone_number shows as Phone Number.
		FormModel form = new FormModel("Daftar", sent::add).addField("name", "Nama", "mis. Ani").addField("phone_number", null);
		// Fields f2 to f7 bring the form to eight rows, so some lie past the screen's end.
		for (int i = 2; i < 8; i++) form.addField("f" + i, null);
		ViewGroup lv = shown(form);
		assertEquals("Phone Number", row(lv, 1, R.id.name));
		EditText name = lv.getChildAt(0).findViewById(R.id.field);
		assertEquals("mis. Ani", name.getHint() + "");
		name.setText("Ani");
		((EditText) lv.getChildAt(1).findViewById(R.id.field)).setText("0812");
		for (int i = 2; i < 8; i++) ((EditText) lv.getChildAt(i).findViewById(R.id.field)).setText("" + i);
		click(Model.getActivity(lv), "send");
		// The listener receives one map from field id to typed text, and the last field, f7, holds
		// 7.
		assertEquals("Ani|0812|7", sent.get(0).get("name") + "|" + sent.get(0).get("phone_number") + "|" + sent.get(0).get("f7"));
	}

	// Checklist rows toggle their selection, shown in their boxes, and no more than max_size stay selected.
	@Test
	public void checklistTogglesAndKeepsAtMostMaxSelected() {
		Detail a = new Detail("Adab", ""), b = new Detail("Sabar", ""), c = new Detail("Syukur", "");
		// A checklist of three items that allows at most 2 selected.
		Checklist<Detail> cl = new Checklist<>("Pilih", 2, a, b, c);
		ListView lv = shown(cl);
		lv.getChildAt(0).performClick();
		lv.getChildAt(1).performClick();
		waitFor(() -> true);
		// Compared as sets, since the order of the selection is not checked.
		assertEquals(Set.of(a, b), Set.copyOf(cl.getSelected()));
		assertTrue(((CheckBox) lv.getChildAt(1).findViewById(R.id.check)).isChecked());
		// A second click on a selected row deselects it.
		lv.getChildAt(0).performClick();
		assertEquals(List.of(b), cl.getSelected());
		lv.getChildAt(0).performClick();
		lv.getChildAt(2).performClick();
		// With Sabar and Adab selected, picking Syukur keeps the count at 2 and includes Syukur,
		// so one earlier pick was dropped.
		assertEquals(2, cl.getSelected().size());
		assertTrue(cl.getSelected().contains(c));
	}

	// The view bound as menu opens the choices; a chosen row becomes the selection and its title.
	@Test
	public void selectionOpensFromItsViewAndTakesTheChosenRow() {
		List<Detail> chosen = new ArrayList<>();
		// Bound to the view with id text1, and the chosen Detail is passed to chosen::add.
		SelectionModels<Detail> sel = new SelectionModels<>("Kota", android.R.id.text1, chosen::add, new Detail("Jakarta", ""), new Detail("Bandung", ""));
		Activity host = Robolectric.buildActivity(SingleModeActivity.class).setup().get();
		TextView opener = new TextView(host);
		opener.setId(android.R.id.text1);
		// getData shows the selection's title on the opener and makes a click on it open the list.
		sel.getData(opener, 0);
		assertEquals("Kota", opener.getText() + "");
		opener.performClick();
		Activity list = waitForActivity(SingleModeActivity.class);
		ListView lv = view(list, "list");
		waitFor(() -> true);
		lv.getChildAt(1).performClick();
		// The opener's text changes after the pick, so the test waits for it; the list activity
		// must then be finishing.
		waitFor(() -> "Bandung".equals(opener.getText() + ""));
		assertEquals("Bandung", chosen.get(0).title);
		assertTrue(list.isFinishing());
	}

	// A paged list loads the next page as it is scrolled to its end, until the pager has no more.
	@Test
	public void pagingLoadsPagesWhileScrolledToTheEnd() {
		PagedModel<Detail> pages = new PagedModel<Detail>() {
			volatile int served;

			// Serves up to 20 items from start, with 45 in total: start 0 gives 0 to 19, 20 gives
			// 20 to 39, and 40 gives 40 to 44.
			public List<Detail> get(int start) {
				List<Detail> l = new ArrayList<>();
				for (int i = start; i < Math.min(start + 20, 45); i++) l.add(new Detail("Kajian " + i, ""));
				served = start + l.size();
				return l;
			}

			public boolean hasNext() {
				// There are no more pages once all 45 items have been served.
				return served < 45;
			}
		};
		ListView lv = shown(new PagingModels<Detail, PagedModel<Detail>>("Kajian", R.layout.listview, pages));
		// Scrolled to the end again until the page comes: a scroll while a page is still loading starts none.
		for (int n : new int[] { 20, 40, 45 })
			waitFor(() -> {
				if (lv.getAdapter() == null) return false;
				// Selecting the last row scrolls to the end, which should request the next page.
				lv.setSelection(lv.getAdapter().getCount() - 1);
				return lv.getAdapter().getCount() >= n;
			});
		waitFor(() -> true);
		assertEquals(45, lv.getAdapter().getCount());
		// The last item is Kajian 44 at index 44, so the pages arrived in order.
		assertEquals("Kajian 44", ((Detail) lv.getAdapter().getItem(44)).title);
	}

	// A detail lists a ModelList, where an equal item merges into the shown row instead of adding one.
	@Test
	public void detailListsModelListThatMergesEqualItems() {
		ModelList<Detail> items = new ModelList<>();
		items.add(new Detail("Adab", "lama"));
		items.add(new Detail("Sabar", "isi"));
		ListView lv = shown(new Detail("Daftar", items));
		assertEquals("lama", row(lv, 0, R.id.text));
		// A new Adab detail merges into the existing Adab row, so row 0 changes to baru and the
		// count stays at 2.
		items.add(new Detail("Adab", "baru"));
		items.notifyAdapter();
		waitFor(() -> "baru".equals(row(lv, 0, R.id.text)));
		assertEquals(2, lv.getAdapter().getCount());
	}

	// A UrlModel shows its model once fetched from the url; a later one shows the stored copy at once,
	// and a fetched copy that differs replaces it on screen.
	@Test
	public void urlModelFetchesThenServesItsStoredCopy() {
		String url = BackendStandIn.baseUrl() + "files/0/contents.json";
		// The first UrlModel fetches from the url and shows Harga 60000.
		new UrlModel<>(Prices.class, url, R.layout.itemlist, "Harga").showAsActivity(app);
		Activity a = waitForActivity(SingleModeActivity.class);
		waitFor(() -> !views(a, "text1").isEmpty() && "Harga 60000".equals(text(a, "text1")));
		// A second UrlModel for the same url has data at once from the stored copy and fetches
		// again in the background, which updating tracks.
		UrlModel<Prices> again = new UrlModel<>(Prices.class, url, R.layout.itemlist);
		assertNotNull(again.data);
		assertEquals("Harga 60000", again.getTitle());
		waitFor(() -> !again.updating);
		// The stored copy is changed locally, so the screen shows 50000 until update fetches the
		// server's 60000 again.
		again.data.prices.put("1", "50000");
		again.showAsActivity(app);
		Activity b = waitForActivity(SingleModeActivity.class);
		waitFor(() -> !views(b, "text1").isEmpty() && "Harga 50000".equals(text(b, "text1")));
		again.update();
		waitFor(() -> "Harga 60000".equals(text(b, "text1")));
	}

	// A load failing once its screen is shown turns that screen from loading to its failed state with the retry.
	@Test
	public void failedLoadShowsRetry() {
		CompletableFuture<Boolean> loaded = new CompletableFuture<>();
		new LoadModel(app) {
			protected boolean load(Util.ReturnInterface<Integer> update) {
				// load blocks on the future, so the screen stays in its loading state until the
				// test completes it with false.
				return loaded.join();
			}
		}.showAsActivity(app);
		Activity a = waitForActivity(SingleModeActivity.class);
		assertFalse(views(a, "loading").isEmpty());
		loaded.complete(false);
		waitFor(() -> !views(a, "reload").isEmpty());
		assertEquals("Gagal memuat. Sentuh untuk mencoba lagi.", text(a, "reload"));
	}

	// A File bound to an ImageView shows its picture.
	@Test
	public void fileBoundToImageViewShowsItsPicture() throws Exception {
		File png = new File(app.getCacheDir(), "foto.png");
		Files.copy(BackendStandIn.class.getResourceAsStream("/thumb.png"), png.toPath(), StandardCopyOption.REPLACE_EXISTING);
		ImageView iv = new ImageView(app);
		// setView with a File shows its picture; the test waits because the 64-pixel bitmap
		// arrives later.
		Model.setView(iv, 0, png);
		waitFor(() -> DownloadTest.width(iv) == 64);
	}

	// An older update ending after a newer one started leaves the newer one running until its result comes.
	@Test
	public void olderUpdateEndingLeavesTheNewerOneRunning() throws Exception {
		AtomicInteger finished = new AtomicInteger();
		Detail d = new Detail("Adab", "lama") {
			protected void onUpdateFinished() {
				finished.incrementAndGet();
			}
		};
		CompletableFuture<Detail> older = new CompletableFuture<>(), newer = new CompletableFuture<>();
		CompletableFuture<Thread> olderThread = new CompletableFuture<>();
		// The older fetch reports its thread and then blocks, so the older update is known to be
		// running before the newer one starts.
		d.updateModel((Util.GetInterface<Detail>) () -> {
			olderThread.complete(Thread.currentThread());
			return older.join();
		});
		olderThread.get(10, TimeUnit.SECONDS);
		d.updateModel((Util.GetInterface<Detail>) newer::join);
		older.complete(null);
		// Ending the older update with null and joining its thread gives exactly one finish, while
		// the newer update is still blocked.
		olderThread.get().join();
		assertEquals(1, finished.get());
		newer.complete(new Detail("Adab", "baru"));
		// The newer result then applies its text and counts the second finish.
		waitFor(() -> "baru".equals(d.text) && finished.get() == 2);
	}

	// Merging a model takes its private fields too.
	@Test
	public void mergeTakesPrivateFields() {
		FormModel form = new FormModel("Daftar", null);
		// The merged title comes from the other form's fields, including private ones.
		form.merge(new FormModel("Daftar Ulang", null));
		assertEquals("Daftar Ulang", form.getTitle());
	}

	// A collapsible section whose indicator is text, not a picture, opens on a click on its head.
	@Test
	public void spannableWithTextIndicatorOpens() {
		LinearLayout section = new LinearLayout(app);
		// Head, body and indicator are all TextViews, so the indicator is text rather than an
		// image.
		for (int id : new int[] { R.id.head, R.id.body, R.id.indicator }) {
			TextView t = new TextView(app);
			t.setId(id);
			section.addView(t);
		}
		View body = section.findViewById(R.id.body);
		body.setVisibility(View.GONE);
		// spannable makes a click on the head open the body.
		new Detail("Adab", "").spannable(section);
		section.findViewById(R.id.head).performClick();
		assertEquals(View.VISIBLE, body.getVisibility());
	}

	// A form whose spinner has nothing to choose gives its other values.
	@Test
	public void formWithEmptySpinnerGivesItsOtherValues() {
		LinearLayout form = new LinearLayout(app);
		Spinner city = new Spinner(app);
		city.setId(R.id.list);
		form.addView(city);
		EditText name = new EditText(app);
		name.setId(R.id.name);
		name.setText("Ani");
		form.addView(name);
		// The spinner with id list has no adapter, yet getItem still returns the name field under
		// the key name.
		assertEquals(Map.of("name", "Ani"), new Detail("Daftar", "").getItem(form));
	}

	// A ModelList refreshed from its url is refilled on the main thread, where its adapter reads it.
	@Test
	public void modelListRefillsOnTheMainThread() throws Exception {
		File json = new File(app.getCacheDir(), "list.json");
		Files.writeString(json.toPath(), "[{\"title\":\"Adab\"}]");
		CompletableFuture<Integer> sizeAfterFetch = new CompletableFuture<>();
		// A ModelList that fetches a local file holding one Detail; onUpdateFinished records its
		// size at that moment.
		ModelList<Detail> list = new ModelList<>(json.toURI() + "", Detail[].class) {
			protected void onUpdateFinished() {
				sizeAfterFetch.complete(size());
			}
		};
		// A size of 0 when the fetch finishes shows that the refill is posted to the main thread
		// rather than done on the fetching one.
		assertEquals(0, (int) sizeAfterFetch.get(10, TimeUnit.SECONDS));
		waitFor(() -> list.size() == 1);
	}

	// A page load or a reload that fails hides the loading footer again.
	@Test
	public void failedPageLoadHidesTheFooter() {
		PagedModel<Detail> offline = new PagedModel<Detail>() {
			public List<Detail> get(int start) {
				throw new IllegalStateException("offline");
			}

			public boolean hasNext() {
				return true;
			}
		};
		// Built with no pager, so the footer is attached before any page starts loading.
		PagingModels<Detail, PagedModel<Detail>> pm = new PagingModels<>("Kajian", R.layout.listview, (PagedModel<Detail>) null);
		View footer = new View(app);
		pm.footer(footer);
		pm.setPager(offline);
		// The failing first page hides the footer.
		waitFor(() -> footer.getVisibility() == View.GONE);
		// reload is called until the footer shows again, and the failed reload must then hide it.
		waitFor(() -> {
			pm.reload();
			return footer.getVisibility() == View.VISIBLE;
		});
		waitFor(() -> footer.getVisibility() == View.GONE);
	}

	// A checkbox recycled for another row leaves the first row's selection as it was.
	@Test
	public void recycledCheckboxKeepsTheOtherRowsSelection() {
		Detail a = new Detail("Adab", ""), b = new Detail("Sabar", "");
		Checklist<Detail> cl = new Checklist<>("Pilih", 2, a, b);
		CheckBox box = new CheckBox(app);
		// The same box is bound to row a, checked, and then rebound to row b. Only a must end up
		// selected.
		cl.list.get(0).check(box);
		box.setChecked(true);
		cl.list.get(1).check(box);
		assertEquals(List.of(a), cl.getSelected());
	}
}
