/*
 * JUnit cases for BankCardCheck and CheckIDFormat. One valid value passes, and each failing value
 * breaks exactly one rule.
 */
package cn.com.bravono.numCheck;

import org.junit.Test;

import static org.junit.Assert.*;

public class NumCheckTest {
    // Bank card: only 15 to 19 digits (BankCardTest has the check digit).
    @Test public void bankCard() {
        // Fifteen digits, the shortest length accepted.
        assertTrue(BankCardCheck.checkBankCard("411111111111116"));
        // Twenty digits, one over the limit.
        assertFalse(BankCardCheck.checkBankCard("41111111111111110000"));
        // Sixteen digits, but the spaces make it fail.
        assertFalse(BankCardCheck.checkBankCard("6222 0212 3456 7890"));
    }

    // Resident ID: 18 characters, a real birth date from 1900 to today, area not 0, x either case.
    @Test public void idCard() {
        // Lowercase x as the last character is accepted.
        assertTrue(CheckIDFormat.IDCardValidate("11010519491231002x"));
        // The birth date has a day that month does not have.
        assertFalse(CheckIDFormat.IDCardValidate("14050219900230123X"));
        // The birth year lies in the future.
        assertFalse(CheckIDFormat.IDCardValidate("140502209912311230"));
        // The birth year is before 1900.
        assertFalse(CheckIDFormat.IDCardValidate("140502189912311235"));
        // The area code starts with 0.
        assertFalse(CheckIDFormat.IDCardValidate("040502199001011237"));
        // Seventeen characters, one short.
        assertFalse(CheckIDFormat.IDCardValidate("14050219900101123"));
    }
}
