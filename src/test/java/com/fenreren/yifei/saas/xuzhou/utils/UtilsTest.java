/*
 * Checks Utils validators and generators: mobile numbers by prefix and length, 18- and 15-digit ID
 * card numbers with a real birth date, leap years and month lengths against java.time, and the
 * time-stamped bag code.
 */
package com.fenreren.yifei.saas.xuzhou.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.time.LocalDateTime;
import java.time.Year;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;

public class UtilsTest {

    @Test
    public void mobileNumbersNeedAKnownPrefixAndElevenDigits() {
        for (String ok : new String[]{"13912345678", "15012345678", "18812345678", "14512345678", "14912345678",
                "16512345678", "16612345678", "17312345678", "17812345678", "19812345678", "19912345678"}) {
            assertTrue(ok, Utils.isMobileNum(ok));
        }
        // Prefixes 120, 144, 164, 172, 179 and 197 fail while 145, 149, 165, 166, 173, 178, 198
        // and 199 pass, so the check goes by the three-digit prefix; null, blank, 10- and 12-digit
        // values and separators must give false.
        for (String bad : new String[]{"12012345678", "14412345678", "16412345678", "17212345678", "17912345678",
                "19712345678", "23912345678", "1391234567", "139123456789", "1391234567a", "", "   ", null,
                "1|312345678", "14,12345678"}) {
            assertFalse(bad, Utils.isMobileNum(bad));
        }
    }

    @Test
    public void idCardsNeedTheFormAndARealBirthDate() {
        // The last of 18 characters may be X or x; a 15-digit number has a two-digit year, and its
        // Feb 29 passes only in a leap year (88 yes, 87 no).
        for (String ok : new String[]{"320302198805121234", "32030319900228121X", "32030319900228121x",
                "320302200002291234", "320302202402291234", "110105491231002", "320302880229012"}) {
            assertTrue(ok, Utils.isIdCard(ok));
        }
        // Month 13 or 00, April 31, day 00, 1900-02-29 and 2023-02-29 all fail, as does a letter
        // other than X at the end.
        for (String bad : new String[]{"320302198813121234", "320302198800121234", "320302198804311234",
                "320302198805001234", "320302190002291234", "320302202302291234", "32030219880512123A",
                "3203021988051212", "320302881305012", "320302870229012", "320302880431012"}) {
            assertFalse(bad, Utils.isIdCard(bad));
        }
    }

    @Test
    public void daysOfMonthFollowTheGregorianCalendar() {
        // 1900 and 2000 test the century rule, where only 2000 is leap; 2023 and 2024 test the
        // plain four-year rule.
        for (int year : new int[]{1900, 2000, 2023, 2024}) {
            assertEquals(Year.isLeap(year), Utils.isLeapYear(String.valueOf(year)));
            for (int month = 1; month <= 12; month++) {
                assertEquals(year + "-" + month, YearMonth.of(year, month).lengthOfMonth(), Utils.getDays(String.valueOf(year), month));
            }
        }
    }

    @Test
    public void bagCodeIsDThenTheTimeThenFourDigits() {
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
        String before = LocalDateTime.now().format(f);
        String code = Utils.getUniqueCodeForBag();
        String after = LocalDateTime.now().format(f);
        // D, then 14 digits of yyyyMMddHHmmss, then four more: 18 digits in all.
        assertTrue(code, code.matches("D\\d{18}"));
        String time = code.substring(1, 15);
        // Fixed-width digit stamps order as text the same as in time, so the code's stamp must
        // fall between readings taken just before and after the call.
        assertTrue(code, time.compareTo(before) >= 0 && time.compareTo(after) <= 0);
    }
}
