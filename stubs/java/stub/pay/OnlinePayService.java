// Stands in for the online payment service (the Alipay and UnionPay payment SDKs and the payment
// server behind them). Payment is billing and can't be had here, so every payment answers unpaid;
// only a test's own call to setPaid makes it answer paid.
package stub.pay;

public final class OnlinePayService {

	public static final String ALIPAY = "alipay";
	public static final String UPPAY = "uppay";

	private static volatile boolean paid;

	private OnlinePayService() {
	}

	/** For tests only: the answer every later payment gets. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** Asks to pay an order through a channel; true only when it was paid. */
	public static boolean pay(String channel, String orderNumber, String price) {
		return paid;
	}
}
