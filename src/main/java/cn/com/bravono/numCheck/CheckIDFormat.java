/*
 * Validates the ID in three stages, each returning false on failure. It checks the pattern, then
 * the date of birth in positions 7 to 14, then a weighted sum of the first 17 digits mod 11, which
 * picks the expected check character.
 */
package cn.com.bravono.numCheck;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Checks an 18-digit resident ID number: area code, date of birth and check digit.
 */
public class CheckIDFormat {
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * True for 17 digits (an area code not starting with 0, then a real date of birth from 1900
	 * to today) followed by the right check digit, 0-9 or X (either case).
	 */
	public static boolean IDCardValidate(String id) {
		if (id == null || !id.matches("[1-9]\\d{16}[\\dXx]")) {
			return false;
		}
		String birth = id.substring(6, 14);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Non-lenient parsing rejects month 13, or day 30 of month 02, instead of rolling them
		// into a later month.
		format.setLenient(false);
		try {
			Date date = format.parse(birth);
			// Both sides are eight-digit strings, so the text comparison orders them as dates.
			if (birth.compareTo("19000101") < 0 || date.after(new Date())) {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * WEIGHTS[i];
		}
		// A sum with remainder 2 expects X, and remainder 0 expects 1.
		return Character.toUpperCase(id.charAt(17)) == CHECK_CODES.charAt(sum % 11);
	}
}
