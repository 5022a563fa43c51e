/*
 * Robolectric tests that drive the store's cart, settlement, payment, address, evaluation and
 * download screens as a signed-in user, checking what the screens show and what the platform
 * server holds. Each test starts from the main screen that signIn reaches and advances the app
 * through AppHost, seeding or reading server state via CloudPlatformsUtils. The private helpers
 * wait on conditions by stepping the host, locate views by their exact visible text and tap them
 * as a user would. Assertions read the toast, the on-screen texts, the launching intent and the
 * server replies.
 */
package com.galvovex.dps.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.dps.AppHost;
import com.galvovex.dps.db.cloudplatforms.entity.CloudData;
import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.MainActivity;
import com.galvovex.dps.main.cart.CartPayActivity;
import com.galvovex.dps.main.cart.ConfirmOrderActivity;
import com.galvovex.dps.main.cart.PaperCartActivity;
import com.galvovex.dps.main.my.AddrSaveActivity;
import com.galvovex.dps.main.my.AddressActivity;
import com.galvovex.dps.main.my.EvaluateActivity;
import com.galvovex.dps.main.my.OrderActivity;
import com.galvovex.dps.main.my.PaperEvaluateActivity;
import com.galvovex.dps.main.my.PaperOrderActivity;
import com.galvovex.platformstub.PlatformServer;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Carts, payment and orders of the store, from a signed-in start, against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreOrderJobsTest {

	/**
	 * An 11-digit number beginning 137, so each run signs up a fresh account; for example, a
	 * nanoTime ending in 00004521 gives "13700004521".
	 */
	private final String user = "137" + String.format("%08d", System.nanoTime() % 100000000L);

	private AppHost h;
	private CloudPlatformsUtils cp;
	private MainActivity main;

	/**
	 * Registers the account, then logs it in, waits for the main screen and runs a further second
	 * so its tabs are loaded before cp is built on the same application.
	 */
	@Before
	public void signIn() throws Exception {
		h = new AppHost();
		h.account(user, "secret");
		h.login(user, "secret");
		main = (MainActivity) h.runUntil(MainActivity.class, 15000);
		h.run(1000);
		cp = new CloudPlatformsUtils(h.app);
	}

	@Test
	public void eCartDeletesMovesToFavouritesAndSettlesTheRestForAnUnpaidOrder() {
		// Seeds the server cart with three goods before the cart tab is opened, so the tab's first
		// load lists all three.
		cp.getCloudMessageByUrl("itname=addCartGoods", "loginName=" + user, "json=[{\"id\":\"101\"},{\"id\":\"102\"},{\"id\":\"104\"}]");
		main.findViewById(R.id.tab_4).performClick();
		ListView list = (ListView) main.findViewById(R.id.cart_listview);
		// Buttons are searched within the cart's pager page rather than the whole activity, so
		// that ids shared with other pages cannot match.
		View cart = page(list);
		until("cart of three", () -> list.getCount() == 3);
		cart.findViewById(R.id.tv_topmenu_right).performClick(); // edit
		row(list, "英语听力训练").findViewById(R.id.iv_select).performClick();
		cart.findViewById(R.id.tv_delete).performClick();
		// Both the server and the list must drop the goods; checking only the list could pass
		// before the delete request lands.
		until("deleted on the server", () -> !server("getCartList").contains("g-104") && list.getCount() == 2);

		row(list, "大学物理讲义").findViewById(R.id.iv_select).performClick();
		cart.findViewById(R.id.tv_moveto_favor).performClick();
		// The move to favourites waits for confirmation in a dialog.
		tap(ShadowDialog.getLatestDialog(), "收藏");
		until("moved to favourites", () -> server("getFavorList").contains("g-102") && !server("getCartList").contains("g-102"));

		cart.findViewById(R.id.tv_topmenu_right).performClick(); // done
		until("cart of one", () -> list.getCount() == 1);
		// This ticks the first select box in the page; the total then reflects the one remaining
		// goods.
		cart.findViewById(R.id.iv_select).performClick();
		cart.findViewById(R.id.tv_settlement).performClick();
		Activity pay = screen(CartPayActivity.class);
		String orderNo = pay.getIntent().getStringExtra("orderId");
		assertEquals("29.00", pay.getIntent().getStringExtra("totalMoney"));

		// coins, refused by the server for the balance it holds; WeChat through the billing stand-in
		pay.findViewById(R.id.iv_money_switch).performClick();
		pay.findViewById(R.id.tv_goto_pay).performClick();
		until("coins refused", () -> "余额不足，支付未完成".equals(AppHost.lastToast()));
		// Registering the pay app's package makes the app treat it as installed, so the refusal
		// that follows comes from the pay step itself and not from a missing app.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		Shadows.shadowOf(h.app.getPackageManager()).installPackage(wechat);
		pay.findViewById(R.id.iv_payway_2_select).performClick();
		pay.findViewById(R.id.tv_goto_pay).performClick();
		assertEquals("微信支付不可用，订单未支付", AppHost.lastToast());
		// The order number from the pay screen's intent is what the server is queried with.
		assertFalse(PlatformServer.isOrderPaid(orderNo));
	}

	@Test
	public void paperCartWithANewAddressMakesAnUnpaidPaperOrder() throws Exception {
		Activity detail = h.open(new Intent(h.app, PaperGoodsDetailActivity.class).putExtra("bookId", "105"));
		until("paper goods detail", () -> h.texts().contains("程序设计基础（纸质）"));
		detail.findViewById(R.id.tv_bottommenu_add_cart).performClick();
		until("added to the paper cart", () -> "添加购物车成功".equals(AppHost.lastToast()));
		detail.findViewById(R.id.rl_bottommenu_cart).performClick();
		Activity paperCart = screen(PaperCartActivity.class);
		until("paper cart", () -> h.texts().contains("程序设计基础（纸质）"));
		// Waiting lets the second load finish; a tick made before it would be lost when the list
		// refills.
		h.run(1000); // the screen loads its cart twice
		paperCart.findViewById(R.id.iv_select).performClick();
		paperCart.findViewById(R.id.tv_settlement).performClick();
		Activity confirm = screen(ConfirmOrderActivity.class);
		// This row opens the address list, and my_opt there opens a blank address form.
		confirm.findViewById(R.id.rl_secondLayout).performClick();
		screen(AddressActivity.class).findViewById(R.id.my_opt).performClick();
		Activity save = screen(AddrSaveActivity.class);
		((EditText) save.findViewById(R.id.my_addr_username)).setText("张三");
		((EditText) save.findViewById(R.id.my_addr_phone)).setText("13912345678");
		// The region button is clicked again on every step until the popup exists, since a single
		// early click may not open it yet.
		until("region list", () -> {
			save.findViewById(R.id.my_addr_region).performClick();
			return Shadows.shadowOf(h.app).getLatestPopupWindow() != null;
		});
		View regions = Shadows.shadowOf(h.app).getLatestPopupWindow().getContentView();
		// One step between taps lets the popup swap the province list for that province's cities,
		// which reuse the same text here.
		h.step();
		tap(regions, "北京市"); // the province, then its city
		h.step();
		tap(regions, "北京市");
		assertEquals("北京市北京市", ((TextView) save.findViewById(R.id.my_addr_region)).getText().toString());
		((EditText) save.findViewById(R.id.my_addr_detail)).setText("长安街1号");
		save.findViewById(R.id.my_addr_save).performClick();
		// The list shows name and phone joined by two spaces, and the form returns to the address
		// list after saving.
		until("address listed", () -> h.top() instanceof AddressActivity && h.texts().contains("张三  13912345678"));
		assertEquals("成功", AppHost.lastToast());
		tap(h.top(), "张三  13912345678");
		// Tapping the address must hand it back to the same confirm screen instance, not to a new
		// one.
		until("address handed back", () -> h.top() == confirm && h.texts().contains("长安街1号"));
		assertTrue(h.texts().toString(), h.texts().contains("程序设计基础（纸质）") && h.texts().contains("在线支付"));
		confirm.findViewById(R.id.pay_method_but).performClick();
		tap(ShadowDialog.getLatestDialog(), "运费到付");
		// With postage on delivery the total is the goods alone, 42.00; switching back to online
		// adds the postage of 8.
		until("postage paid on delivery", () -> h.texts().contains("运费到付") && h.texts().contains("¥42.00"));
		confirm.findViewById(R.id.pay_method_but).performClick();
		tap(ShadowDialog.getLatestDialog(), "在线支付");
		confirm.findViewById(R.id.tv_submit_order).performClick();
		Activity pay = screen(CartPayActivity.class);
		String orderNo = pay.getIntent().getStringExtra("orderId");
		assertEquals("50.00", pay.getIntent().getStringExtra("totalMoney")); // 42.00 and postage 8, paid online
		pay.findViewById(R.id.iv_payway_1_select).performClick();
		pay.findViewById(R.id.tv_goto_pay).performClick();
		assertEquals("支付宝支付不可用，订单未支付", AppHost.lastToast());
		assertFalse(PlatformServer.isOrderPaid(orderNo));

		pay.findViewById(R.id.tv_topmenu_checkorder).performClick();
		screen(PaperOrderActivity.class);
		until("paper order unpaid", () -> h.texts().contains("订单号：" + orderNo) && h.texts().contains("待付款"));
	}

	@Test
	public void paidOrdersAreEvaluatedFromTheirTabs() throws Exception {
		// The order is made straight through the API, and its number is read from the reply's
		// JSON.
		String orderNo = data(cp.submitOrder(user, "[{\"uuid\":\"g-101\",\"count\":1}]", "0", "", 1)).getString("orderNo");
		cp.addPaperCartGoods(user, "[{\"paperBookId\":\"105\",\"count\":1}]");
		String paperNo = data(cp.addPaperBookOrders(user, "{}", "[{\"papersBookJson\":[{\"paperBookId\":\"105\"}]}]")).getString("orderNo");
		// Marking both orders paid on the server puts them into the evaluation tabs without
		// passing through the pay screens.
		PlatformServer.markOrderPaid(orderNo);
		PlatformServer.markOrderPaid(paperNo);

		OrderActivity.startActivity(main, 3);
		screen(OrderActivity.class);
		until("order to evaluate", () -> h.texts().contains("订单号：" + orderNo));
		tap(h.top(), "订单号：" + orderNo);
		evaluate(EvaluateActivity.class, R.id.eva_img_five);
		until("evaluated", () -> "评价成功！".equals(AppHost.lastToast()) && h.top() instanceof OrderActivity);
		// The comment typed in evaluate must reach the server's comments for that book.
		assertTrue(server("getBookComments", "uuid=g-101").contains("很好"));
		h.top().findViewById(R.id.order_tab_paid).performClick();
		until("paid tab shows it evaluated", () -> h.texts().contains("已评价"));

		main.startActivity(new Intent(main, PaperOrderActivity.class).putExtra("type", 3));
		screen(PaperOrderActivity.class);
		until("paper order to evaluate", () -> h.texts().contains("订单号：" + paperNo));
		tap(h.top(), "订单号：" + paperNo);
		evaluate(PaperEvaluateActivity.class, R.id.eva_img_four);
		// An evaluated paper order leaves the to-evaluate list.
		until("paper evaluated", () -> h.top() instanceof PaperOrderActivity && !h.texts().contains("订单号：" + paperNo));
		assertTrue(server("getPaperBookCommentById", "paperBookId=105").contains("很好"));
	}

	/** A paid-for book's detail downloads it on "开始阅读"; the second tap opens it in its reader. */
	@Test
	public void aPaidBookDownloadsFromItsDetailAndOpens() throws Exception {
		PlatformServer.markOrderPaid(data(cp.submitOrder(user, "[{\"uuid\":\"g-101\",\"count\":1}]", "0", "", 1)).getString("orderNo"));
		Activity detail = h.open(new Intent(h.app, GoodsDetailActivity.class).putExtra("bookId", "101").putExtra("bookType", 1));
		View read = detail.findViewById(R.id.tv_bottommenu_buy_status);
		// The button's tag tracks the book's state: 1 once bought, 2 once downloaded; the first
		// click downloads and the second opens the reader.
		until("bought", () -> Integer.valueOf(1).equals(read.getTag()));
		read.performClick();
		until("downloaded", () -> Integer.valueOf(2).equals(read.getTag()));
		read.performClick();
		screen(com.syteria.reader.QzMainActivity.class);
	}

	/** A free book's 0.00 order is done when made: its detail, opened again, downloads it onto the shelf. */
	@Test
	public void aFreeBookBoughtFromItsDetailDownloadsOntoTheShelf() {
		until("home card", () -> h.texts().contains("古诗词赏析"));
		tap(main, "古诗词赏析");
		Activity detail = screen(GoodsDetailActivity.class);
		until("free book detail", () -> h.texts().contains("免费读本：唐宋诗词选读。"));
		detail.findViewById(R.id.tv_bottommenu_buy).performClick();
		screen(CartPayActivity.class);
		// A 0.00 order completes at once, so the pay screen opens its done dialog rather than
		// asking for a payment way.
		until("pay-done dialog", () -> h.texts().contains("支付金额: ¥0.00"));
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_gohome).performClick();
		until("home", () -> h.top() == main);
		tap(main, "古诗词赏析");
		View read = screen(GoodsDetailActivity.class).findViewById(R.id.tv_bottommenu_buy_status);
		until("bought", () -> Integer.valueOf(1).equals(read.getTag()) && h.texts().contains("开始阅读"));
		read.performClick();
		until("downloaded", () -> Integer.valueOf(2).equals(read.getTag()));
		// The main screen is brought forward again so its shelf tab, tab_3, can be opened and
		// reloaded.
		h.open(new Intent(h.app, MainActivity.class));
		main.findViewById(R.id.tab_3).performClick();
		until("on the shelf", () -> h.texts().contains("作者： 苏晴"));
	}

	/** Goods put in the cart from their detail count on the main screen's cart tab, which the detail's cart icon goes back to. */
	@Test
	public void detailCartIconGoesBackToTheCountedCartTab() {
		Activity detail = h.open(new Intent(h.app, GoodsDetailActivity.class).putExtra("bookId", "101").putExtra("bookType", 2));
		until("goods detail", () -> h.texts().contains("数学分析导论"));
		detail.findViewById(R.id.tv_bottommenu_add_cart).performClick();
		until("added to the cart", () -> "添加购物车成功".equals(AppHost.lastToast()));
		detail.findViewById(R.id.rl_bottommenu_cart).performClick();
		until("main screen", () -> h.top() == main);
		// The cart tab's badge counts the one goods just added.
		assertEquals("1", ((TextView) main.findViewById(R.id.tab_4_notice_text)).getText().toString());
		ListView cart = (ListView) main.findViewById(R.id.cart_listview);
		until("cart tab with the goods", () -> cart.isShown() && cart.getCount() == 1);
	}

	/**
	 * With a default address stored, of two paper goods of one shop in the cart only the ticked one
	 * is ordered, at the total the confirm screen shows.
	 */
	@Test
	public void aPaperOrderHoldsOnlyTheTickedGoods() {
		cp.addPaperCartGoods(user, "[{\"paperBookId\":\"105\",\"count\":1},{\"paperBookId\":\"102\",\"count\":1}]");
		// The default address is stored directly on the server with addressDefault=1, so the
		// confirm screen fills it in without a visit to the address screens.
		new com.galvovex.dps.db.cloudplatforms.utils.HttpClientNetworkTask(com.galvovex.dps.db.cloudplatforms.utils.NetworkTask.POST).execute(
				"http://api.example/clientInterface/tbPaperBookClientController/addPaperBookExpressAddress.do", "loginName=" + user,
				"receiverName=张三", "receiverPhone=13912345678", "receiverArea=北京市北京市", "receiverAddress=长安街1号", "addressDefault=1", "opType=0");
		until("address stored", () -> server("getPaperBookExpressAddressList").contains("长安街1号"));
		Activity paperCart = h.open(new Intent(h.app, PaperCartActivity.class));
		until("paper cart", () -> h.texts().contains("大学物理讲义") && h.texts().contains("程序设计基础（纸质）"));
		h.run(1000); // the screen loads its cart twice
		View goods = find(paperCart.findViewById(R.id.cart_listview), "程序设计基础（纸质）");
		// The text match is only a label, so the search climbs its parents until it reaches the
		// row holding that goods' select box.
		while (goods.findViewById(R.id.iv_select) == null) {
			goods = (View) goods.getParent();
		}
		goods.findViewById(R.id.iv_select).performClick();
		paperCart.findViewById(R.id.tv_settlement).performClick();
		Activity confirm = screen(ConfirmOrderActivity.class);
		// ¥50.00 is the ticked goods' 42.00 plus postage 8; a total including the unticked goods
		// would not match.
		until("default address and total shown", () -> h.texts().contains("长安街1号") && h.texts().contains("¥50.00"));
		confirm.findViewById(R.id.tv_submit_order).performClick();
		Activity pay = screen(CartPayActivity.class);
		assertEquals("50.00", pay.getIntent().getStringExtra("totalMoney")); // 42.00 and postage 8
		// The unticked goods stays in the server cart after the order is made.
		assertTrue(server("getPaperBookCartList").contains("大学物理讲义"));
	}

	/** A mobile number beginning 19 is a valid one: the address is saved and its screen closes. */
	@Test
	public void anAddressWithANumberBeginning19IsSaved() {
		Activity save = h.open(new Intent(h.app, AddrSaveActivity.class));
		((EditText) save.findViewById(R.id.my_addr_username)).setText("李四");
		((EditText) save.findViewById(R.id.my_addr_phone)).setText("19912345678");
		((EditText) save.findViewById(R.id.my_addr_detail)).setText("人民路2号");
		save.findViewById(R.id.my_addr_save).performClick();
		// The screen closing and the number appearing on the server together show that it was
		// accepted.
		until("address saved", () -> save.isFinishing() && server("getPaperBookExpressAddressList").contains("19912345678"));
	}

	/** Rates the only item with the given star, writes a comment and submits. */
	private void evaluate(Class<? extends Activity> screen, int star) {
		// Expects exactly one row to rate; the comment text and the star are both set on that row
		// before submitting.
		Activity a = h.runUntil(screen, 5000);
		ListView list = (ListView) a.findViewById(R.id.my_evaluate_list);
		until("item to rate", () -> list.getChildCount() == 1);
		((EditText) list.getChildAt(0).findViewById(R.id.my_evaluate_tv)).setText("很好");
		list.getChildAt(0).findViewById(star).performClick();
		a.findViewById(R.id.my_evaluate_submit).performClick();
	}

	/**
	 * Prepends the interface name and the user's login to any extra parameters;
	 * server("getBookComments", "uuid=g-101") sends itname=getBookComments, loginName=<user>,
	 * uuid=g-101. A CloudData reply yields its data string, and anything else its String.valueOf,
	 * so a null reply becomes "null".
	 */
	private String server(String itname, String... more) {
		String[] params = new String[more.length + 2];
		params[0] = "itname=" + itname;
		params[1] = "loginName=" + user;
		System.arraycopy(more, 0, params, 2, more.length);
		Object o = cp.getCloudMessageByUrl(params);
		return o instanceof CloudData ? ((CloudData) o).getData() : String.valueOf(o);
	}

	/**
	 * The reply must be a CloudData whose data is a JSON object, as the order calls return here.
	 */
	private static JSONObject data(Object reply) throws Exception {
		return new JSONObject(((CloudData) reply).getData());
	}

	/**
	 * Waits until the top activity is of that class and returns it, so the caller gets the
	 * instance that was actually opened.
	 */
	private Activity screen(Class<? extends Activity> cls) {
		until(cls.getSimpleName(), () -> cls.isInstance(h.top()));
		return h.top();
	}

	/**
	 * Tests the condition before each of at most 150 host steps and once more after the loop, so a
	 * condition already true costs no step; on timeout the failure lists the screen's texts and
	 * the last toast to show where the flow stopped.
	 */
	private void until(String what, BooleanSupplier done) {
		for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
			h.step();
		}
		if (!done.getAsBoolean()) {
			fail("timed out waiting for " + what + "; screen " + h.texts() + ", last toast " + AppHost.lastToast());
		}
	}

	/** The page of the main pager that holds the view. */
	private static View page(View v) {
		// The view must lie inside main_viewpager; the climb stops at the child of the pager,
		// which is the page.
		while (((View) v.getParent()).getId() != R.id.main_viewpager) {
			v = (View) v.getParent();
		}
		return v;
	}

	/**
	 * Searches only the rows the list has laid out, so the goods must be on screen.
	 */
	private static View row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (find(list.getChildAt(i), name) != null) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static void tap(Activity a, String text) {
		tap(a.getWindow().getDecorView(), text);
	}

	private static void tap(Dialog d, String text) {
		tap(d.getWindow().getDecorView(), text);
	}

	/** Taps the view showing the text: its list row, or the nearest view that takes clicks. */
	private static void tap(View root, String text) {
		for (View v = find(root, text); v != null; v = (View) v.getParent()) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int pos = list.getPositionForView(v);
				list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
				return;
			}
			if (v.hasOnClickListeners()) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("nothing to tap for " + text);
	}

	/**
	 * Depth-first in child order, returning the first shown TextView whose whole text equals the
	 * given text; partial matches and hidden views never count.
	 */
	private static View find(View v, String text) {
		if (v.isShown() && v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}
}
