// Stands in for a payment/billing service. No payment can be made here: every pay() answers
// "unpaid", unless a test's own call to setPaidForTest has said otherwise. Nothing in the app
// calls the setter.
package billing;

public class Billing {

	public interface PayCallback {
		void onResult(boolean paid);
	}

	private static boolean paid = false;

	/**
	 * Only tests call this.
	 */
	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}

	/**
	 * Answers at once, on the caller's thread. amount is in fen.
	 */
	public static void pay(int amount, PayCallback callback) {
		callback.onResult(paid);
	}
}
