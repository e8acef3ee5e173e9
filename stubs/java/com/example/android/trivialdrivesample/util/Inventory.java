// Stand-in for the store billing helper's inventory: the purchases that the store account owns.
package com.example.android.trivialdrivesample.util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {

	private final ArrayList<Purchase> purchases;

	Inventory(List<Purchase> owned) {
		purchases = new ArrayList<Purchase>(owned);
	}

	/**
	 * The owned purchases made by the app of that package.
	 */
	public ArrayList<Purchase> getPurchaseList(String packageName) {
		ArrayList<Purchase> list = new ArrayList<Purchase>();
		for (Purchase purchase : purchases)
			if (purchase.packageName.equals(packageName))
				list.add(purchase);
		return list;
	}
}
