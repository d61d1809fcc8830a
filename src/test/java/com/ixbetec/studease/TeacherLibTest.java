/*
 * Robolectric tests of the TeacherLib screen's library list for three kinds of service reply: some
 * transactions, an empty list and a refused login. The service checks the stored password and
 * answers either with a data array of the user's books, empty when none are listed, or with only a
 * message.
 */
package com.ixbetec.studease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TeacherLibTest extends ScreenTest {

	/**
	 * Builds the row view from the adapter with no view to recycle and reads its notifBody text.
	 */
	private static String row(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.notifBody)).getText().toString();
	}

	@Test
	public void listsTheUsersTransactions() {
		signIn("STUDENT", "student1", "stud1");
		TeacherLib screen = open(TeacherLib.class);
		assertEquals("Library Transactions", screen.getTitle().toString());
		ListView list = (ListView) screen.findViewById(R.id.list);
		// student1 has two transactions in the service's data, each shown as five labelled lines.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Book: Wings of Fire\nIssued Date: 02/12/2026\nReturn Date: 09/12/2026\nStatus: Returned\nFine: Rs.0",
				row(list, 0));
		assertEquals("Book: Panchatantra\nIssued Date: 10/12/2026\nReturn Date: 15/12/2026\nStatus: Not Returned\nFine: Rs.20",
				row(list, 1));
	}

	@Test
	public void noTransactionsShowsThePlaceholderRow() {
		signIn("TEACHER", "teacher1", "teach1");
		TeacherLib screen = open(TeacherLib.class);
		ListView list = (ListView) screen.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		// With no books, one placeholder row dated today is expected.
		assertTrue(row(list, 0).startsWith("Book: No Lbrary Transactins found.\nIssued Date: " + ClsGlb.getDate() + "\n"));
		// Robolectric clears the recorded alert between tests, so null means this screen showed
		// none.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void replyWithoutTransactionsAlertsAndGoesBack() {
		// A wrong password makes the service answer with only a message, which the screen is
		// expected to treat as an error.
		signIn("STUDENT", "student1", "not-stud1");
		TeacherLib screen = open(TeacherLib.class);
		assertEquals("Oops ! / Something went wrong. We are being notified and we will resolve it soon.", latestAlert());
		// Pressing OK is expected to finish the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(screen.isFinishing());
	}
}
