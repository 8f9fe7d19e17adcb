import static org.junit.Assert.*;
import org.junit.Test;

public class PurchaseTest {
	@Test
	public void purchaseAnswersUnpaidUnlessATestSaysPaid() {
		// Every code from -1 to 63 answers unpaid by default.
		for (int code = -1; code < 64; code++)
			assertFalse(Util.purchase(code));
		try {
			SmsBilling.answerPaidForTest(true);
			assertTrue(Util.purchase(12));
		} finally {
			// Puts unpaid back so later tests see it.
			SmsBilling.answerPaidForTest(false);
		}
	}
}
