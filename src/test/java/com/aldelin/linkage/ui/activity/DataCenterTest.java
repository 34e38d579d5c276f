package com.aldelin.linkage.ui.activity;

import static com.aldelin.linkage.ui.activity.Screens.await;
import static com.aldelin.linkage.ui.activity.Screens.call;
import static com.aldelin.linkage.ui.activity.Screens.signUp;
import static com.aldelin.linkage.ui.activity.Screens.started;
import static com.aldelin.linkage.ui.activity.Screens.tapAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.InformationVo;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.ui.base.BaseFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;

import gridlink.BackendServer;
import gridlink.StaffActions;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The data centre of a county's staff, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DataCenterTest {

	/** A county staff member (东城区) in the stand-in's seed. */
	private static final String STAFF_MOBILE = "13900000009";

	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start(0);
		System.setProperty(com.aldelin.mobilelibrary.error.ApiClient.SERVER_PROPERTY, server.getBaseUrl());
	}

	@AfterClass
	public static void stopServer() {
		System.clearProperty(com.aldelin.mobilelibrary.error.ApiClient.SERVER_PROPERTY);
		server.stop();
	}

	@Test
	public void countsTodaysCluesOfMyCountyAndTheAreaNarrowsTheList() throws Exception {
		signUp(server, STAFF_MOBILE);
		send("和平街道的路灯坏了", 120.160, 30.280);
		send("朝阳街道的井盖丢了", 120.175, 30.290);
		send("长安街道的树倒了", 120.120, 30.276);
		StaffActions.closeClue(server, "朝阳街道");

		DataCenterActivity center = Robolectric.buildActivity(DataCenterActivity.class).setup().get();
		await(() -> "2".equals(text(center, R.id.add_clue_number)));
		assertEquals("1", text(center, R.id.closed_clue_number));
		assertEquals("1", text(center, R.id.add_user_today));

		center.findViewById(R.id.closed_clue_layout).performClick();
		Intent closed = started(center, DataCenterClueActivity.class);
		DataCenterClueActivity closedList = Robolectric.buildActivity(DataCenterClueActivity.class, closed).setup().get();
		await(() -> texts(closedList).size() == 1);
		assertEquals("朝阳街道的井盖丢了", texts(closedList).get(0));

		center.findViewById(R.id.add_clue_layout).performClick();
		DataCenterClueActivity added = Robolectric.buildActivity(DataCenterClueActivity.class,
				started(center, DataCenterClueActivity.class)).setup().get();
		await(() -> texts(added).size() == 2);

		// The area button opens the picker over the county's streets; choosing one narrows the list.
		BaseFragment list = (BaseFragment) added.getSupportFragmentManager().findFragmentById(R.id.data_center_clue_list);
		list.getActionBarHost().getRightView().getChildAt(0).performClick();
		DataCenterSelectAreaActivity picker = Robolectric.buildActivity(DataCenterSelectAreaActivity.class,
				started(added, DataCenterSelectAreaActivity.class)).setup().get();
		ListView streets = (ListView) picker.findViewById(R.id.listview_three);
		await(() -> streets.getAdapter().getCount() == 4);
		TextView row = (TextView) streets.getAdapter().getView(1, null, streets);
		assertEquals("和平街道", row.getText().toString());
		row.performClick();
		tapAction(picker);
		await(() -> texts(added).size() == 1);
		assertEquals("和平街道的路灯坏了", texts(added).get(0));
	}

	private static void send(String text, double x, double y) throws Exception {
		BooleanResponse sent = call(c -> ApiClient.addInformation(null, text, "", x, y, x, y, 1, 0, 1,
				new ArrayList<>(), c));
		assertTrue(sent.getErrorMessage(), sent.isSuccess());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts of the clues the screen's list shows. */
	@SuppressWarnings("unchecked")
	private static List<String> texts(Activity activity) {
		RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.rv_list);
		List<String> texts = new ArrayList<String>();
		for (InformationVo vo : ((BaseQuickAdapter<InformationVo, ?>) recycler.getAdapter()).getData()) {
			texts.add(vo.information.contentText);
		}
		return texts;
	}
}
