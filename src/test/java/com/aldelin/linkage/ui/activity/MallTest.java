/*
 * Drives the points-mall screens under Robolectric against a BackendServer that the class starts
 * once and points the API client at through a system property. Each test signs up a new user with
 * a known balance and then walks the app's own screens: list, detail, purchase and success for an
 * exchange; banner, wheel and record list for a draw; the ID form for a prize claim; and the gold
 * exchange, gold record and web mall. Each next screen is built from the intent the previous one
 * started, and await polls until asynchronous replies have reached the views. State shared across
 * tests is the server, the mobile-number counter and the app's area entity, which is reset before
 * each test.
 */
package com.aldelin.linkage.ui.activity;

import static com.aldelin.linkage.ui.activity.Screens.await;
import static com.aldelin.linkage.ui.activity.Screens.call;
import static com.aldelin.linkage.ui.activity.Screens.signUp;
import static com.aldelin.linkage.ui.activity.Screens.started;
import static com.aldelin.linkage.ui.activity.Screens.tapAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.AreaSpecialEntity;
import com.aldelin.linkage.api.entity.CommodityVo;
import com.aldelin.linkage.api.entity.User;
import com.aldelin.linkage.api.response.CommodityResponse;
import com.aldelin.linkage.api.response.LotteryResultResponse;
import com.aldelin.linkage.widget.LotteryView;

import gridlink.BackendServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * Points mall, exchange and lottery records, lottery and gold, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MallTest {

	/**
	 * One server serves the whole class; it is started and stopped only in the class hooks.
	 */
	private static BackendServer server;
	/**
	 * Counter behind each new user's mobile number: the first userWith call makes "13500000001",
	 * the next "13500000002"; past 99 the suffix grows to three digits.
	 */
	private static int users;

	@BeforeClass
	public static void startServer() throws Exception {
		// Passes port 0 and then reads the address back through getBaseUrl instead of assuming a
		// port.
		server = BackendServer.start(0);
		// Set before any test runs, so the requests that the screens and ApiClient make in this
		// class go to this server.
		System.setProperty(com.aldelin.mobilelibrary.error.ApiClient.SERVER_PROPERTY, server.getBaseUrl());
	}

	@AfterClass
	public static void stopServer() {
		// Cleared before the server stops, so a later test class cannot reach the stopped server
		// through a leftover property.
		System.clearProperty(com.aldelin.mobilelibrary.error.ApiClient.SERVER_PROPERTY);
		server.stop();
	}

	/** The app shows 东城区, the seeded mall's area. */
	@Before
	public void showArea() {
		// The screens read the area from this entity on the application object, so setting it
		// before every test keeps one test's area from carrying into the next.
		AreaSpecialEntity area = App.getApplication().getAreaSpecialEntity();
		area.departmentNo = "990101";
		area.orgName = "东城区";
	}

	/** A new user, logged in, who earned the points yesterday. */
	private static User userWith(int points) throws Exception {
		User user = signUp(server, "135000000" + String.format("%02d", ++users));
		// BASIC_ISO_DATE gives the yyyyMMdd form that the points store takes elsewhere in these
		// tests.
		String yesterday = LocalDate.now().minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
		server.points.record(user.getId(), yesterday, points, "测试积分");
		return user;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The row at position of the screen's list, once it is shown. */
	private static View row(View screen, int position) throws Exception {
		// findViewHolderForAdapterPosition returns null until the list has bound that row, so the
		// row is fetched a second time only after await has seen it.
		RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_list);
		await(() -> list.findViewHolderForAdapterPosition(position) != null);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static <T extends Activity> T open(Activity from, Class<T> type) {
		// Builds the target screen from the intent that from started for it, so any extras the app
		// put there reach the new activity as they would on a device.
		return Robolectric.buildActivity(type, started(from, type)).setup().get();
	}

	/** Opens the mall as the mine tab does, then the good listed at row (the header is row 0). */
	private static ScoreMallPurchaseDetailActivity purchase(int row) throws Exception {
		ScoreMallListActivity mall = Robolectric.setupActivity(ScoreMallListActivity.class);
		// Tapping the row starts the detail screen, and open builds that screen from the resulting
		// intent.
		row(mall.findViewById(android.R.id.content), row).performClick();
		ScoreMallDetailActivity detail = open(mall, ScoreMallDetailActivity.class);
		// Submit is tapped only once the stock text shows that the good's details have arrived.
		await(() -> text(detail, R.id.tv_stock).length() > 0);
		detail.findViewById(R.id.tv_submit).performClick();
		ScoreMallPurchaseDetailActivity purchase = open(detail, ScoreMallPurchaseDetailActivity.class);
		// Returns only after both the user's rank and the total-points text are present, so tests
		// can change the quantity and confirm right away.
		await(() -> App.getApplication().getRank() != null && text(purchase, R.id.tv_all_integral).length() > 0);
		return purchase;
	}

	private static CommodityVo good(long id) throws Exception {
		// call turns the callback request into a returned response; reading the good straight from
		// the server lets a test compare stock before and after.
		CommodityResponse good = call(c -> ApiClient.getGoodsConfiguration(null, id, c));
		return good.response.getModule();
	}

	@Test
	public void exchangingAGoodTakesPriceTimesQuantityFromMyPointsAndItsStockAndShowsInMyRecords() throws Exception {
		User user = userWith(100);
		long stock = good(1).goodsNum;
		// Row 1 is the first good, since row 0 is the header.
		ScoreMallPurchaseDetailActivity purchase = purchase(1);
		// Two plus taps take the quantity from 1 to 3 (the record below shows X3), so "60积分" means
		// a unit price of 20.
		purchase.findViewById(R.id.iv_plus).performClick();
		purchase.findViewById(R.id.iv_plus).performClick();
		assertEquals("60积分", text(purchase, R.id.tv_all_integral));
		purchase.findViewById(R.id.bt_ok).performClick();

		// The success screen is built only after the purchase screen finishes on the server's
		// acceptance.
		await(purchase::isFinishing);
		ScoreMallSuccessActivity success = open(purchase, ScoreMallSuccessActivity.class);
		// 100 − 3 × 20 leaves 40, which is checked on screen and in the stored user; stock drops
		// by the quantity, 3.
		assertEquals("40", text(success, R.id.tv_score));
		assertEquals(8, text(success, R.id.tv_code).length());
		assertEquals(40, Screens.read(user.getId()).score);
		assertEquals(stock - 3, good(1).goodsNum);

		success.findViewById(R.id.tv_check).performClick();
		ScoreRecordActivity records = open(success, ScoreRecordActivity.class);
		// The records list sits inside the view pager, and row 0 holds this exchange; its code
		// text must contain the code the success screen showed.
		View record = row(records.findViewById(R.id.view_pager), 0);
		assertEquals("环保购物袋", text(record, R.id.record_name));
		assertEquals("X3", text(record, R.id.record_number));
		assertTrue(text(record, R.id.record_code).contains(text(success, R.id.tv_code)));
	}

	@Test
	public void anExchangeBeyondMyPointsIsRefused() throws Exception {
		User user = userWith(30);
		ScoreMallPurchaseDetailActivity purchase = purchase(1);
		purchase.findViewById(R.id.iv_plus).performClick();
		// Quantity 2 at 20 points is 40, above the balance of 30, so the screen shows a toast,
		// starts nothing, and leaves the balance as it was.
		purchase.findViewById(R.id.bt_ok).performClick();
		assertEquals("您的积分不足", Screens.toast());
		assertNull(shadowOf(purchase).getNextStartedActivity());
		assertEquals(30, Screens.read(user.getId()).score);
	}

	/** Taps the middle of the wheel once its face (the stand-in's image) is loaded. */
	private static void tapWheel(LotteryActivity lottery) throws Exception {
		View wheel = lottery.findViewById(R.id.lottery);
		// The tap waits, through reflection on the private rotatingDrawable field, until the wheel
		// image has loaded; renaming that field in LotteryView breaks this helper.
		Field face = LotteryView.class.getDeclaredField("rotatingDrawable");
		face.setAccessible(true);
		await(() -> face.get(wheel) != null);
		// An ACTION_DOWN is dispatched before performClick, so the view's touch handling sees a
		// press as well as the click.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		wheel.performClick();
	}

	@Test
	public void aDrawTakesItsCostAndItsRecordShows() throws Exception {
		User user = userWith(100);
		// Sets the server's next draw to prize 2, the bag named in the dialog and in the record
		// below.
		server.mall.nextPrize(2);
		ScoreMallListActivity mall = Robolectric.setupActivity(ScoreMallListActivity.class);
		ViewGroup banner = (ViewGroup) row(mall.findViewById(android.R.id.content), 0).findViewById(R.id.viewpager);
		View[] lotteryAd = new View[1];
		// Each poll scans the banner's children for the one tagged with index 1, the lottery ad;
		// the one-element array carries the match out of the lambda, which cannot assign a local.
		await(() -> {
			for (int i = 0; i < banner.getChildCount(); i++) {
				if (Integer.valueOf(1).equals(banner.getChildAt(i).getTag(R.id.index))) {
					lotteryAd[0] = banner.getChildAt(i);
				}
			}
			return lotteryAd[0] != null;
		});
		lotteryAd[0].performClick();
		LotteryActivity lottery = open(mall, LotteryActivity.class);
		// The screen starts at 100 points with 3 draws left; one draw costs 10 points and one
		// draw, giving 90 and 2.
		await(() -> text(lottery, R.id.lottery_current_score).equals("100") && text(lottery, R.id.lottery_today_remain).equals("3"));
		tapWheel(lottery);

		await(() -> text(lottery, R.id.lottery_current_score).equals("90"));
		assertEquals("2", text(lottery, R.id.lottery_today_remain));
		assertEquals(90, Screens.read(user.getId()).score);
		await(() -> {
			// Each poll advances the main looper's clock by one second, so a dialog posted with a
			// delay after the spin gets its chance to show.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog != null && dialog.isShowing();
		});
		assertEquals("获得环保购物袋", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lottery_message)).getText().toString());

		lottery.findViewById(R.id.lottery_show_record).performClick();
		ScoreLotteryRecordListActivity records = open(lottery, ScoreLotteryRecordListActivity.class);
		assertEquals("环保购物袋", text(row(records.findViewById(android.R.id.content), 0), R.id.record_name));
	}

	@Test
	public void claimingAPrizeWithAnInvalidIdNumberIsStoppedByTheScreen() throws Exception {
		userWith(100);
		server.mall.nextPrize(1);
		// The draw is made through the API instead of the wheel; a goodsType 0 prize is the kind
		// whose record opens the ID form when tapped.
		LotteryResultResponse draw = call(c -> ApiClient.addLotteryRecord(null, "CJ201612", c));
		assertEquals(0, draw.getModule().goodsType);
		ScoreLotteryRecordListActivity records = Robolectric.setupActivity(ScoreLotteryRecordListActivity.class);
		row(records.findViewById(android.R.id.content), 0).performClick();
		IdInformationActivity claim = open(records, IdInformationActivity.class);
		((EditText) claim.findViewById(R.id.tv_name)).setText("张三");
		((EditText) claim.findViewById(R.id.tv_idCard)).setText("110105194912310021");
		// The first number fails the check-digit test, so the screen shows a toast and stays open.
		claim.findViewById(R.id.tv_submit).performClick();
		assertEquals("身份证号码校验位错误，不是合法的身份证号码", Screens.toast());
		assertFalse(claim.isFinishing());

		((EditText) claim.findViewById(R.id.tv_idCard)).setText("11010519491231002x");
		claim.findViewById(R.id.tv_submit).performClick();
		await(claim::isFinishing);
		assertEquals(ScoreMallSuccessActivity.class.getName(), shadowOf(claim).getNextStartedActivity().getComponent().getClassName());
		assertEquals("11010519491231002X", Screens.read(App.getApplication().getCurrentUser().getId()).identityCard);
	}

	@Test
	public void exchangingPointsForGoldMovesBothBalancesByTheScale() throws Exception {
		User user = userWith(100);
		ExchangeGoldActivity exchange = openExchange();
		// The field takes a coin count; at 10 points per coin, 3 coins take 30 of the 100 points
		// and leave 70.
		EditText coins = (EditText) exchange.findViewById(R.id.gold_exchange_score);
		coins.setText("3");
		exchange.findViewById(R.id.gold_exchange_commit).performClick();
		// Submitting opens a dialog; tapping its tq_dialog_cancel button here lets the exchange go
		// on, as the success layout awaited next shows.
		ShadowDialog.getLatestDialog().findViewById(R.id.tq_dialog_cancel).performClick();

		await(() -> exchange.findViewById(R.id.exchange_success_layout).getVisibility() == View.VISIBLE);
		assertEquals("70", text(exchange, R.id.remain_score));
		assertEquals(70, Screens.read(user.getId()).score);
		tapAction(exchange);
		MyGoldActivity gold = open(exchange, MyGoldActivity.class);
		await(() -> text(gold, R.id.my_gold).equals("3"));
		// Row 1 of the gold screen holds the +3 record for this exchange.
		assertEquals("+3", text(row(gold.findViewById(android.R.id.content), 1), R.id.gold_record_payments));

		exchange.findViewById(R.id.gold_goto_mall).performClick();
		CreditActivity credit = open(exchange, CreditActivity.class);
		WebView page = webView(credit.findViewById(android.R.id.content));
		// The web mall must load the server's /duiba/mall.html; the shadow reports the last URL
		// the WebView was asked to load.
		await(() -> (server.getBaseUrl() + "/duiba/mall.html").equals(shadowOf(page).getLastLoadedUrl()));
	}

	@Test
	public void anAmountTooLongForAnIntIsRefusedWithTheMaximum() throws Exception {
		User user = userWith(100);
		ExchangeGoldActivity exchange = openExchange();
		EditText coins = (EditText) exchange.findViewById(R.id.gold_exchange_score);
		// The 11-digit amount is beyond int range; the label still shows the cap of 10 coins,
		// which is 100 points at 10 per coin.
		coins.setText("99999999999");
		assertEquals("最多可兑换10金币", text(exchange, R.id.gold_max_use_score));
		Dialog before = ShadowDialog.getLatestDialog();
		exchange.findViewById(R.id.gold_exchange_commit).performClick();
		// The latest dialog is the same object as before the tap, so commit opened no confirm
		// dialog, and the balance is untouched.
		assertTrue(before == ShadowDialog.getLatestDialog());
		assertEquals(100, Screens.read(user.getId()).score);
	}

	/** The gold exchange, opened from the mall, once it shows the 100 points and the scale. */
	private static ExchangeGoldActivity openExchange() throws Exception {
		ScoreMallListActivity mall = Robolectric.setupActivity(ScoreMallListActivity.class);
		row(mall.findViewById(android.R.id.content), 0).findViewById(R.id.exchange_gold).performClick();
		ExchangeGoldActivity exchange = open(mall, ExchangeGoldActivity.class);
		// Waiting for both the balance and the scale text means the exchange has its data before a
		// test enters an amount.
		await(() -> text(exchange, R.id.gold_area_score).equals("100") && text(exchange, R.id.gold_exchange_scale).equals("10积分兑换1金币"));
		return exchange;
	}

	private static WebView webView(View view) {
		// Depth-first search: returns the view itself if it is a WebView, otherwise the first
		// match among its children in order, or null; for a view that is not a group, the loop
		// ends at once.
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
