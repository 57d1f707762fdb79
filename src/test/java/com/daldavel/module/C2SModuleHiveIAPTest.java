/*
 * Checks the purchase and restore calls of C2SModuleHiveIAP against IAPLibrary, which each test
 * resets and then fills with owned products. Each call first validates its JSON argument and
 * returns any error at once. The real result comes later on the main thread: either to the given
 * completion handler or, when there is none, as a nativeC2SModuleResult message logged under the
 * Engine tag. Paid purchases and restored products also report revenue to each tracker, which is
 * checked through the tracker test's log filter.
 */
package com.daldavel.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.daldavel.feature.GameActivity;
import com.daldavel.module.hiveiap.IAPLibrary;
import com.daldavel.module.hiveiap.MarketProduct;
import com.daldavel.module.hiveiap.Product;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class C2SModuleHiveIAPTest {
	/** Each result: on the main thread?, argument JSON, error JSON. */
	private final List<String[]> results = new ArrayList<String[]>();
	/**
	 * Records each result together with whether it ran on the main looper. The argument and error
	 * are serialized with the module's own Gson, so an absent value reads as null.
	 */
	private final C2SModuleCompletionHandler handler = new C2SModuleCompletionHandler() {
		public void onComplete(C2SModuleArgument arg, C2SModuleError error) {
			results.add(new String[]{ "" + (Looper.myLooper() == Looper.getMainLooper()), C2SModule.gson.toJson(arg), C2SModule.gson.toJson(error) });
		}
	};

	/**
	 * Compares JSON as parsed trees, so key order and spacing don't matter. Exactly one result is
	 * expected, and it must have run on the main thread.
	 */
	private void assertOneResult(String arg, String error) {
		assertEquals(1, results.size());
		assertEquals("true", results.get(0)[0]);
		assertEquals(JsonParser.parseString(arg), JsonParser.parseString(results.get(0)[1]));
		assertEquals(JsonParser.parseString(error), JsonParser.parseString(results.get(0)[2]));
	}

	@Before
	public void startGame() {
		// The reset comes first so that products owned in an earlier test don't show up in this
		// test's restore. A fresh game activity is then set up for each test.
		IAPLibrary.reset();
		Robolectric.buildActivity(GameActivity.class).setup();
	}

	/**
	 * Registers one owned product: the game product JSON with marketPid "m." plus the pid, market
	 * details in EUR at 1.99 with the given receipt, and the game's transaction id.
	 */
	private static void own(String pid, String receipt, String transactionId) throws Exception {
		IAPLibrary.own(new Product(new JSONObject("{\"pid\":\"" + pid + "\",\"marketPid\":\"m." + pid + "\",\"price\":1.5,\"displayPrice\":\"$1.50\","
				+ "\"currency\":\"USD\",\"title\":\"Gems\",\"description\":\"d\",\"productImgUrl\":\"p.png\",\"productType\":\"item\","
				+ "\"salesStartUTC\":1,\"salesExpireUTC\":2,\"seriesInfo\":{\"seriesPurchaseStatus\":\"open\",\"seriesSeq\":1,\"seriesTotalCount\":3}}")),
			new MarketProduct(new JSONObject().put("marketCurrency", "EUR").put("marketTitle", "Gems!").put("marketDescription", "md")
				.put("marketPrice", 1.99).put("receipt", receipt)), transactionId);
	}

	/**
	 * This is the game product as the module reports it. Image URL fields that the input lacks
	 * come out as empty strings, and productImgUrl is reported as productImageUrl.
	 */
	private static String expectedProduct(String pid) {
		return ("{\"pid\":\"" + pid + "\",\"marketPid\":\"m." + pid + "\",\"price\":1.5,\"displayPrice\":\"$1.50\",\"currency\":\"USD\","
			+ "\"title\":\"Gems\",\"description\":\"d\",\"badgeImageUrl\":\"\",\"productImageUrl\":\"p.png\",\"titleLandscapeImageUrl\":\"\","
			+ "\"titlePortraitImageUrl\":\"\",\"descLandscapeImageUrl\":\"\",\"descPortraitImageUrl\":\"\",\"productType\":\"item\",\"salesStartUTC\":1,"
			+ "\"salesExpireUTC\":2,\"seriesInfo\":{\"seriesPurchaseStatus\":\"open\",\"seriesSeq\":1,\"seriesTotalCount\":3}}");
	}

	/**
	 * Keeps only the result messages sent to the engine, in logging order.
	 */
	private static List<String> engineLogs() {
		List<String> got = new ArrayList<String>();
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag("Engine")) {
			if(item.msg.startsWith("nativeC2SModuleResult")) {
				got.add(item.msg);
			}
		}
		return got;
	}

	@Test
	public void unpaidPurchaseReportsTheStoresMessage() {
		// A call without a pid is rejected at once with InvalidArg. A valid call returns a null
		// code and reports its result later.
		assertEquals(C2SModuleError.Code.InvalidArg, C2SModuleHiveIAP.Purchase("{\"market\":2}").code);
		assertNull(C2SModuleHiveIAP.Purchase("{\"pid\":\"gem_100\"}").code);
		// The result is posted, so nothing is logged until the main looper idles.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("nativeC2SModuleResult(IAPPurchase, null, {\"message\":\"The purchase of gem_100 was not paid.\",\"code\":\"PurchaseFailed\"})"),
			engineLogs());

		C2SModuleHiveIAP.Purchase("{\"pid\":\"gem_100\"}", handler);
		// No idle is needed here: the handler already holds the single result, with a null
		// argument, and it ran on the main thread.
		assertOneResult("null", "{\"message\":\"The purchase of gem_100 was not paid.\",\"code\":\"PurchaseFailed\"}");
	}

	@Test
	public void paidPurchaseReportsTheProductAndSendsRevenue() throws Exception {
		own("gem_100", "{\"orderId\":\"GPA.1\"}", "TX1");
		C2SModuleHiveIAP.Purchase("{\"pid\":\"gem_100\",\"market\":2}", handler);
		shadowOf(Looper.getMainLooper()).idle();
		// Revenue carries the market fields: title Gems!, description md, count 1, EUR, 1.99. With
		// market 2, the id is the receipt's orderId, GPA.1.
		assertOneResult("{\"gameTransactionId\":\"TX1\",\"gameProduct\":" + expectedProduct("gem_100") + "}", "null");
		assertEquals(Arrays.asList("Partytrack sendPayment(Gems!, md, 1, EUR, 1.99, GPA.1)", "Adjust trackRevenue(Gems!, md, 1, EUR, 1.99, GPA.1)",
			"Tune measurePurchase(Gems!, md, 1, EUR, 1.99, GPA.1)"), C2SModuleTrackerTest.trackerLogs("Gems"));
	}

	@Test
	public void restoreReportsNothingOwnedOrEachOwnedProduct() throws Exception {
		// With nothing owned, the restore error arrives right away, without idling.
		C2SModuleHiveIAP.Restore(handler);
		assertOneResult("null", "{\"message\":\"There is no item to restore.\",\"code\":\"RestoreNotOwnedItem\"}");

		results.clear();
		own("gem_100", "{\"txid\":\"ONE.1\"}", "TX1");
		own("gem_500", "{\"txid\":\"ONE.2\"}", "TX2");
		// With the current market set to 4, the revenue id is taken from the receipt's txid field
		// instead, as ONE.1 and ONE.2 show.
		C2SModule.tracking.setCurrentMarket(4);
		C2SModuleHiveIAP.Restore(handler);
		shadowOf(Looper.getMainLooper()).idle();
		// Both owned products come back in one result, with ids and products in the order they
		// were owned.
		assertOneResult("{\"gameTransactionIds\":[\"TX1\",\"TX2\"],\"gameProducts\":[" + expectedProduct("gem_100") + "," + expectedProduct("gem_500") + "]}", "null");
		assertEquals(Arrays.asList("Partytrack sendPayment(Gems!, md, 1, EUR, 1.99, ONE.1)", "Adjust trackRevenue(Gems!, md, 1, EUR, 1.99, ONE.1)",
			"Tune measurePurchase(Gems!, md, 1, EUR, 1.99, ONE.1)", "Partytrack sendPayment(Gems!, md, 1, EUR, 1.99, ONE.2)",
			"Adjust trackRevenue(Gems!, md, 1, EUR, 1.99, ONE.2)", "Tune measurePurchase(Gems!, md, 1, EUR, 1.99, ONE.2)"), C2SModuleTrackerTest.trackerLogs("Gems"));
	}
}
