// SKELETON: billing stand-in, to be written for real (issue 8).
package com.example.android.trivialdrivesample.util;

import java.util.ArrayList;

public class Inventory {
	public ArrayList<Purchase> getPurchaseList(String packageName) { return new ArrayList<Purchase>(); }
}
