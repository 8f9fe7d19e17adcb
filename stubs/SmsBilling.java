/**
 * Stand-in for the SMS billing service of the original game, which this project does not rebuild.
 * Every purchase answers unpaid; only a test's own call to answerPaidForTest changes that.
 */
public class SmsBilling {
	private static boolean paid = false;

	static void answerPaidForTest(boolean answer) {
		paid = answer;
	}

	public static boolean request(int code) {
		return paid;
	}
}
