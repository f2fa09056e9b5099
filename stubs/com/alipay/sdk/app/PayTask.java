/**
 * Stand-in for the Alipay payment SDK (not the real library). Nothing is ever paid: pay() records
 * the order string and answers "user cancelled" (resultStatus 6001). Only a test may supply a
 * different answer, once, through setNextResultForTest; app code must never call it.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PayTask {

	/** The answer for every payment: not paid, the user cancelled. */
	public static final String RESULT_CANCELLED = "resultStatus={6001};memo={user cancelled};result={}";

	/** Every order string passed to pay, oldest first; tests read or clear it. */
	public static final List<String> orders = Collections.synchronizedList(new ArrayList<String>());

	private static String nextResult;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		// Answers at once, but the real SDK blocks its thread until the payment ends.
		orders.add(orderInfo);
		synchronized (PayTask.class) {
			String result = nextResult != null ? nextResult : RESULT_CANCELLED;
			nextResult = null;
			return result;
		}
	}

	/** For tests only: the next pay() call answers this string instead of the cancelled one. */
	public static synchronized void setNextResultForTest(String result) {
		nextResult = result;
	}
}
