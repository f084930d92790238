/*
 * Runs the Luhn sum over a digits-only number of the allowed length; null or any other input
 * returns false before the loop.
 */
package cn.com.bravono.numCheck;

/**
 * Checks a bank card number: 15 to 19 digits whose last digit is the Luhn check digit.
 */
public class BankCardCheck {

	public static boolean checkBankCard(String cardId) {
		if (cardId == null || !cardId.matches("\\d{15,19}")) {
			return false;
		}
		int sum = 0;
		boolean twice = false;
		// From the check digit leftwards, every second digit is doubled (less 9 past 9).
		for (int i = cardId.length() - 1; i >= 0; i--) {
			int d = cardId.charAt(i) - '0';
			if (twice) {
				d *= 2;
				// A doubled 7 gives 14, which counts as 5.
				if (d > 9)
					d -= 9;
			}
			sum += d;
			twice = !twice;
		}
		return sum % 10 == 0;
	}
}
