/*
 * Pins the behaviour of Utility's date, distance, email, preference and last-update helpers under
 * Robolectric, which supplies the Context and SQLite they need. Each test checks ordinary values,
 * boundaries and the soft result for bad input. Robolectric gives each test a fresh application,
 * so the preference and database tests can assert empty starting values whatever the test order.
 */
package com.cyrotor.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilityRulesTest {

	private static final String FULL = "yyyy-MM-dd HH:mm:ss";

	@Test
	public void datePatternsChangeAndFailSoft() {
		// Expects English month abbreviations under the test's default locale; "d" gives the day
		// without padding, so the 5th shows as "5".
		assertEquals("5 Mar 2012", Utility.changeDatePattern("2012-03-05 14:07:09", FULL, "d MMM yyyy"));
		assertEquals("14:07", Utility.changeDatePattern("2012-03-05 14:07:09", FULL, "HH:mm"));
		assertEquals("05.03.2012", Utility.changeDatePattern("2012-03-05 14:07:09", FULL, "dd.MM.yyyy"));
		assertEquals("2012-08-17 09:30:00", Utility.changeDatePattern("17 Aug 2012 09:30:00", "dd MMM yyyy HH:mm:ss", FULL));
		// Text that does not parse comes back unchanged, while empty and null input both come back
		// as "".
		assertEquals("soon", Utility.changeDatePattern("soon", FULL, "dd.MM.yyyy"));
		assertEquals("", Utility.changeDatePattern("", "dd MMM yyyy", "yyyy-MM-dd"));
		assertEquals("", Utility.changeDatePattern(null, "dd MMM yyyy", "yyyy-MM-dd"));
		// getDayName gives the English day name; 2012-01-01 was a Sunday, and a date without a
		// time fails the full pattern and gives "".
		assertEquals("Sunday", Utility.getDayName("2012-01-01 10:00:00", FULL));
		assertEquals("Monday", Utility.getDayName("2012-01-02 00:00:00", FULL));
		assertEquals("", Utility.getDayName("2012-01-02", FULL));
		Locale saved = Locale.getDefault();
		try {
			// A date picker's text (Date2String) read back by the screen (changeDatePattern), in an
			// Indonesian device locale.
			Locale.setDefault(new Locale("in", "ID"));
			// Calendar.getInstance keeps the current time of day, which "dd MMM yyyy" leaves out,
			// so only the date matters.
			Calendar c = Calendar.getInstance();
			c.set(1985, Calendar.AUGUST, 17);
			String shown = Utility.Date2String(c.getTime(), "dd MMM yyyy");
			// Both the formatting and the parsing of the month name run under the Indonesian
			// locale, and the round trip must still give 1985-08-17.
			assertEquals("1985-08-17", Utility.changeDatePattern(shown, "dd MMM yyyy", "yyyy-MM-dd"));
			// Under an Indonesian default locale the day name is still English; 1985-08-17 was a
			// Saturday.
			assertEquals("Saturday", Utility.getDayName("1985-08-17 08:00:00", FULL));
		} finally {
			Locale.setDefault(saved);
		}
	}

	@Test
	public void minuteDifferencesAcrossBoundaries() {
		// The result is signed minutes from the first date to the second: crossing midnight gives
		// 2, and swapping the dates gives -2.
		assertEquals(2, Utility.getMinuteDiff("2012-01-01 23:59:00", "2012-01-02 00:01:00", FULL));
		assertEquals(-2, Utility.getMinuteDiff("2012-01-02 00:01:00", "2012-01-01 23:59:00", FULL));
		// 2012 is a leap year, so Feb 28 23:00 to Mar 1 01:00 spans Feb 29: 1440 + 120 = 1560.
		assertEquals(1560, Utility.getMinuteDiff("2012-02-28 23:00:00", "2012-03-01 01:00:00", FULL));
		// Fourteen whole days across a month end: 14 × 1440 = 20160.
		assertEquals(20160, Utility.getMinuteDiff("2011-11-27 00:00:00", "2011-12-11 00:00:00", FULL));
		// Across a year end, with equal seconds: 30 minutes to midnight plus 14 after it gives 44.
		assertEquals(44, Utility.getMinuteDiff("2012-12-31 23:30:59", "2013-01-01 00:14:59", FULL));
		// A date that does not parse on either side gives Integer.MAX_VALUE, which is larger than
		// any interval it is compared with.
		assertEquals(Integer.MAX_VALUE, Utility.getMinuteDiff("", "2012-01-01 00:00:00", FULL));
		assertEquals(Integer.MAX_VALUE, Utility.getMinuteDiff("2012-01-01 00:00:00", "later", FULL));
		// Stored dates: the "never synced" default is a date only.
		assertEquals(1500, Utility.getMinDiff("2010-01-01", "2010-01-02 01:00:00"));
		// A timestamp with milliseconds is accepted as well: 10:00:00.000 to 10:30:00 gives 30.
		assertEquals(30, Utility.getMinDiff("2012-01-01 10:00:00.000", "2012-01-01 10:30:00"));
		// An empty or null start gives Integer.MAX_VALUE, as getMinuteDiff does.
		assertEquals(Integer.MAX_VALUE, Utility.getMinDiff("", Utility.getCurrentDate()));
		assertEquals(Integer.MAX_VALUE, Utility.getMinDiff(null, Utility.getCurrentDate()));
		assertTrue(Utility.getMinDiff(Utility.getCurrentDate(), Utility.getCurrentDate()) == 0);
	}

	@Test
	public void distanceIsInKilometres() {
		// The result is in kilometres: points about 0.71° of latitude and 0.77° of longitude apart
		// must come out between 110 and 125, and a failure prints the value.
		double jakartaBandung = Utility.getDistanceBetweenTwoLocation(-6.2088, 106.8456, -6.9175, 107.6191);
		assertTrue(String.valueOf(jakartaBandung), jakartaBandung > 110 && jakartaBandung < 125);
		// Swapping the two points must give the same distance within 0.01 km.
		assertEquals(jakartaBandung, Utility.getDistanceBetweenTwoLocation(-6.9175, 107.6191, -6.2088, 106.8456), 0.01);
		// 0.01° of longitude at about 6° south is about 111.32 × cos(6.18°) × 0.01 ≈ 1.107 km,
		// within 0.05 of 1.1.
		assertEquals(1.1, Utility.getDistanceBetweenTwoLocation(-6.1754, 106.8272, -6.1754, 106.8372), 0.05);
		assertEquals(0, Utility.getDistanceBetweenTwoLocation(-6.1754, 106.8272, -6.1754, 106.8272), 0);
	}

	@Test
	public void emailCheck() {
		// Accepted: dots, underscores, a plus sign and hyphens in the local part or domain.
		// Rejected: null, empty, a missing part, a domain without a dot, spaces, a doubled @, a
		// trailing space and a domain starting with a dot.
		for (String ok : new String[] { "budi.santoso@astra.co.id", "a_b+1@mail.com", "x-y@sub-domain.example.org" })
			assertTrue(ok, Utility.isValidEmail(ok));
		for (String bad : new String[] { null, "", "budi", "budi@", "@astra.co.id", "budi@astra", "budi santoso@astra.co.id",
				"budi@@astra.co.id", "budi@astra.co.id ", "budi@.co.id" })
			assertFalse(bad, Utility.isValidEmail(bad));
	}

	@Test
	public void preferenceRoundTripsAndLogout() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Nothing is stored yet: the strings read as "", the checked flag as false and the POI
		// selection as an empty list.
		assertEquals("", Utility.getTokenLoginToCache(ctx));
		assertEquals("", Utility.getLoggedUser(ctx));
		assertEquals("", Utility.getIsDisclaimer(ctx));
		assertFalse(Utility.getChecked(ctx));
		assertEquals(new ArrayList<Integer>(), Utility.getPoiSelection(ctx));

		Utility.setTokenLoginToCache(ctx, "tok-1");
		Utility.setLoggedUser("budi@astra.co.id", ctx);
		Utility.setPushDevice(ctx, "push-1");
		Utility.setIsDisclaimer(ctx, "true");
		Utility.saveChecked(ctx, true);
		// The list must come back with the same values in the same order, a large int included.
		Utility.savePoiSelection(ctx, new ArrayList<Integer>(Arrays.asList(12, 3, 2131230720)));
		assertEquals("tok-1", Utility.getTokenLoginToCache(ctx));
		assertEquals("budi@astra.co.id", Utility.getLoggedUser(ctx));
		assertEquals("true", Utility.getIsDisclaimer(ctx));
		assertTrue(Utility.getChecked(ctx));
		assertEquals(Arrays.asList(12, 3, 2131230720), Utility.getPoiSelection(ctx));
		// Astra_Service writes the login under the same key as setLoggedUser.
		Utility.setVarString(ctx, "user_service", "email", "siti@astra.co.id");
		assertEquals("siti@astra.co.id", Utility.getLoggedUser(ctx));

		// Logging out clears only the login and the token; the push id and the disclaimer answer
		// survive it.
		Utility.unLoggedUser(ctx);
		assertEquals("", Utility.getLoggedUser(ctx));
		assertEquals("", Utility.getTokenLoginToCache(ctx));
		assertEquals("push-1", Utility.getPushDevice(ctx));
		assertEquals("true", Utility.getIsDisclaimer(ctx));
		// The disclaimer is stored as text, so "false" reads back as "false", not as "".
		Utility.setIsDisclaimer(ctx, "false");
		assertEquals("false", Utility.getIsDisclaimer(ctx));
		// Saving an empty list must replace the earlier selection, not keep it.
		Utility.savePoiSelection(ctx, new ArrayList<Integer>());
		assertEquals(new ArrayList<Integer>(), Utility.getPoiSelection(ctx));
	}

	@Test
	public void lastUpdateDateWithAndWithoutWhereKeyword() {
		Context ctx = RuntimeEnvironment.getApplication();
		// With no rows the result falls back to "2010-01-01", the same date-only value getMinDiff
		// accepts above.
		assertEquals("2010-01-01", Utility.getLastUpdateDateFromTable(ctx, "t_contact", "lastUpdate", ""));
		DBHelper db = DBHelper.getDBAdapterInstance(ctx);
		db.openDataBase();
		// Three rows over two brands; the latest one overall is the second TOYOTA row.
		String[][] rows = { { "TOYOTA", "2012-01-05 10:00:00" }, { "TOYOTA", "2012-03-01 08:00:00" }, { "DAIHATSU", "2012-02-01 09:00:00" } };
		for (String[] r : rows) {
			ContentValues cv = new ContentValues();
			cv.put("brand", r[0]);
			cv.put("lastUpdate", r[1]);
			db.insertRecordsInDB("t_contact", null, cv);
		}
		db.close();
		assertEquals("2012-03-01 08:00:00", Utility.getLastUpdateDateFromTable(ctx, "t_contact", "lastUpdate", ""));
		// The condition works with a lowercase "where", with no keyword at all and, in the next
		// check, with an uppercase "WHERE".
		assertEquals("2012-02-01 09:00:00", Utility.getLastUpdateDateFromTable(ctx, "t_contact", "lastUpdate", "where UPPER(brand)='DAIHATSU'"));
		assertEquals("2012-02-01 09:00:00", Utility.getLastUpdateDateFromTable(ctx, "t_contact", "lastUpdate", "brand <> 'TOYOTA'"));
		// The dates are compared as text, so "< '2012-02'" keeps only the January TOYOTA row.
		assertEquals("2012-01-05 10:00:00", Utility.getLastUpdateDateFromTable(ctx, "t_contact", "lastUpdate", "WHERE brand = 'TOYOTA' and lastUpdate < '2012-02'"));
		// A condition that matches no row gives the default date.
		assertEquals("2010-01-01", Utility.getLastUpdateDateFromTable(ctx, "t_contact", "lastUpdate", "where brand = 'ISUZU'"));
		// An unknown column gives "", unlike the default date returned when no row matches.
		assertEquals("", Utility.getLastUpdateDateFromTable(ctx, "t_contact", "noSuchColumn", ""));
		// The latest stored date is in the past, so its difference to now is positive.
		assertTrue(Utility.getMinDiff("2012-03-01 08:00:00", Utility.getCurrentDate()) > 0);
	}
}
