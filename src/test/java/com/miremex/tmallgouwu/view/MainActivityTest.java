package com.miremex.tmallgouwu.view;

import static org.junit.Assert.assertTrue;

import com.miremex.tmallgouwu.AppTestBase;
import com.miremex.tmallgouwu.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

	@Test
	public void openAppShowsLatestDeals() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> shows(main.findViewById(R.id.tab_content), "蒙牛 纯牛奶"));
		assertTrue(shows(main.getWindow().getDecorView(), "好价汇"));
	}
}
