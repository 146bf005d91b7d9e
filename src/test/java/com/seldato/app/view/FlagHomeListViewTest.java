/*
 * Builds a FlagHomeListView directly on the application context, counts onLoadMore calls through
 * its listener, and taps the footer taken from the adapter's last position, checking the count
 * after each change of pull-load state and after stopLoadMore.
 */
package com.seldato.app.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.seldato.app.Rm;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Load-more rule of the lists: the footer asks for more only while pull-load is enabled and no
 * load is running; stopLoadMore makes it ask again.
 */
@RunWith(RobolectricTestRunner.class)
public class FlagHomeListViewTest {

	@Test
	public void footerLoadsMoreOnceUntilStopped() {
		Context context = RuntimeEnvironment.getApplication();
		FlagHomeListView listView = new FlagHomeListView(context, null);
		final AtomicInteger loads = new AtomicInteger();
		listView.setXListViewListener(new FlagHomeListView.IXListViewListener() {
			@Override
			public void onLoadMore() {
				loads.incrementAndGet();
			}
		});
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		ListAdapter adapter = listView.getAdapter();
		// The footer sits at the adapter's last position, past the two rows.
		View footer = adapter.getView(adapter.getCount() - 1, null, listView);
		TextView hint = (TextView) footer.findViewById(Rm.id.xlistview_footer_hint_textview);

		// With pull-load still off, the tap must not reach the listener.
		footer.performClick();
		assertEquals("not enabled yet", 0, loads.get());

		listView.setPullLoadEnable(true);
		footer.performClick();
		// The second tap lands while the first load is running, so the count stays at 1 and the
		// hint stays hidden.
		footer.performClick();
		assertEquals("a running load is not started twice", 1, loads.get());
		assertEquals(View.GONE, hint.getVisibility());

		// stopLoadMore ends the load and puts back the normal hint text, so the next tap loads
		// again.
		listView.stopLoadMore();
		assertEquals(context.getString(Rm.string.xlistview_footer_hint_normal), hint.getText().toString());
		footer.performClick();
		assertEquals(2, loads.get());

		listView.stopLoadMore();
		// With pull-load turned off again, even an idle footer no longer asks for more.
		listView.setPullLoadEnable(false);
		footer.performClick();
		assertEquals(2, loads.get());
	}
}
