/*
 * Checks that updatePurchase returns the product's count of purchased and refunded orders,
 * canceled ones excluded, and that queryAllPurchasedItems lists a product only while that count is
 * above zero.
 */
package fenrotro.google.market;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import fenrotro.google.market.Consts.PurchaseState;
import fenrotro.informationTechnology.AppTestBase;
import fenrotro.informationTechnology.InformationTechnologyApplication;

import org.junit.Test;

public class PurchaseDatabaseTest extends AppTestBase {

	@Test
	public void purchasedAndRefundedOrdersCountCanceledOnesDoNot() {
		PurchaseDatabase db = InformationTechnologyApplication.getDB();
		assertEquals(1, db.updatePurchase("order1", "magazine", PurchaseState.PURCHASED, 1L, ""));
		// A refunded order adds to the count: 1 becomes 2, and the canceled third order leaves it
		// at 2.
		assertEquals(2, db.updatePurchase("order2", "magazine", PurchaseState.REFUNDED, 2L, ""));
		assertEquals(2, db.updatePurchase("order3", "magazine", PurchaseState.CANCELED, 3L, ""));
		try (Cursor items = db.queryAllPurchasedItems()) {
			assertEquals(1, items.getCount());
			items.moveToFirst();
			assertEquals("magazine", items.getString(0));
			// Column 0 is the product id and column 1 its counted orders.
			assertEquals(2, items.getInt(1));
		}

		// Once no order counts, the product leaves the purchased items.
		db.updatePurchase("order1", "magazine", PurchaseState.CANCELED, 4L, "");
		assertEquals(0, db.updatePurchase("order2", "magazine", PurchaseState.CANCELED, 5L, ""));
		try (Cursor items = db.queryAllPurchasedItems()) {
			assertEquals(0, items.getCount());
		}
	}
}
