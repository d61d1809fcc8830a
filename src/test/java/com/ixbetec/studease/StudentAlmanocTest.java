/*
 * Robolectric tests of the StudentAlmanoc screen for teacher, student and parent sign-ins, run
 * against the HTTP service that ScreenTest starts afresh for each test. Each test stores a sign-in
 * with signIn, opens the screen and lets settle run its background tasks, then checks views and
 * the latest alert. The service keeps submissions only in memory, keyed by class and date. A test
 * that needs an almanac to read first posts one through teacherSubmits.
 */
package com.ixbetec.studease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixbetec.studease.util.AppConstants;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StudentAlmanocTest extends ScreenTest {

	/**
	 * Gives the first child of the row-th TableRow in my_layout1; the casts throw if that index
	 * holds another kind of view.
	 */
	private static TextView cell(StudentAlmanoc screen, int row) {
		return (TextView) ((TableRow) ((LinearLayout) screen.findViewById(R.id.my_layout1)).getChildAt(row)).getChildAt(0);
	}

	/**
	 * Posts a one-subject almanac straight to the service as teacher1, with no screen involved;
	 * the service files it under teacher1's class and today's date.
	 */
	private static void teacherSubmits(String english, String notes) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username", "teacher1");
		// english goes into the JSON unescaped, so it must hold no quote or backslash.
		map.put("JSONString", "{\"data\":[{\"almanac\":\"" + english + "\",\"subjectID\":\"11\"}]}");
		map.put("Notes", notes);
		ClsSrvMth.pPars(AppConstants.BASE_URL_COM + "WSStudentAlamanc.asmx/DataForalmanac?", map);
	}

	@Test
	public void teacherWritesAndSubmitsTodaysAlmanac() {
		signIn("TEACHER", "teacher1", "teach1");
		StudentAlmanoc screen = open(StudentAlmanoc.class);
		assertEquals("Student Almanac", screen.getTitle().toString());
		assertEquals("Date: " + ClsGlb.getDate(), ((TextView) screen.findViewById(R.id.tvSchoolName)).getText().toString());
		// The download link is expected to be hidden for a teacher; != VISIBLE accepts both GONE
		// and INVISIBLE.
		assertTrue(screen.findViewById(R.id.etDownloadAlmanoc).getVisibility() != View.VISIBLE);
		// Six rows: row 0 is the bold English heading, and rows 1, 3 and 5 are treated as text
		// fields below.
		assertEquals(6, ((LinearLayout) screen.findViewById(R.id.my_layout1)).getChildCount());
		assertEquals("English", cell(screen, 0).getText().toString());
		assertEquals(Typeface.BOLD, cell(screen, 0).getTypeface().getStyle());
		((EditText) cell(screen, 1)).setText("Read chapter 4");
		((EditText) cell(screen, 3)).setText("Tables of 7");
		((EditText) screen.findViewById(R.id.noteEt)).setText("Sports day on Friday");
		screen.findViewById(R.id.b1).performClick();
		// The click starts the submit task; settle runs it so the result alert exists before it is
		// read.
		settle();
		assertEquals("Success ! / Almanac Submitted", latestAlert());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(screen.isFinishing());

		// A fresh screen for the same teacher should load what was just saved for today: the two
		// filled fields, an empty third and the notes.
		StudentAlmanoc again = open(StudentAlmanoc.class);
		assertEquals("Read chapter 4", cell(again, 1).getText().toString());
		assertEquals("Tables of 7", cell(again, 3).getText().toString());
		assertEquals("", cell(again, 5).getText().toString());
		assertEquals("Sports day on Friday", ((EditText) again.findViewById(R.id.noteEt)).getText().toString());
	}

	@Test
	public void refusedSubmitShowsOops() {
		signIn("TEACHER", "teacher1", "teach1");
		StudentAlmanoc screen = open(StudentAlmanoc.class);
		// Switches the stored user to student1 after the screen is open; the service refuses a
		// submission from any user it does not list as TEACHER, so an Oops alert is expected.
		signIn("TEACHER", "student1", "stud1");
		screen.findViewById(R.id.b1).performClick();
		settle();
		assertTrue(latestAlert().startsWith("Oops ! / "));
	}

	@Test
	public void studentReadsTodayThenPicksADayWithNothing() {
		// Posted before the student signs in, so the almanac is already on the service when the
		// screen first loads.
		teacherSubmits("Read chapter 4", "Sports day on Friday");
		signIn("STUDENT", "student1", "stud1");
		StudentAlmanoc screen = open(StudentAlmanoc.class);
		// Only one subject has text today, so two rows are expected: its heading and its text.
		assertEquals(2, ((LinearLayout) screen.findViewById(R.id.my_layout1)).getChildCount());
		assertEquals("English", cell(screen, 0).getText().toString());
		assertEquals("Read chapter 4", cell(screen, 1).getText().toString());
		assertFalse(cell(screen, 1).isEnabled());
		EditText notes = (EditText) screen.findViewById(R.id.noteEt);
		assertEquals("Sports day on Friday", notes.getText().toString());
		assertFalse(notes.isEnabled());
		Button b1 = (Button) screen.findViewById(R.id.b1);
		// For a student, b1 picks another date instead of submitting.
		assertEquals("Select Other Date", b1.getText().toString());

		b1.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 0 is expected to show as 01 in the dd/MM/yyyy
		// label.
		picker.updateDate(2020, 0, 6);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("Selected Date: 06/01/2020", ((TextView) screen.findViewById(R.id.tvSchoolName)).getText().toString());
		// Nothing was submitted for the picked day, so the Sorry alert is expected.
		assertEquals("Sorry / No almanac found for today.", latestAlert());
	}

	@Test
	public void parentSeesNoNotesAndDownloadsTheClassFile() {
		// Empty notes are submitted so that the parent's placeholder text can be checked.
		teacherSubmits("Read chapter 4", "");
		signIn("PARENT", "parent1", "par1");
		StudentAlmanoc screen = open(StudentAlmanoc.class);
		assertEquals("No notes available.", ((EditText) screen.findViewById(R.id.noteEt)).getText().toString());
		View download = screen.findViewById(R.id.etDownloadAlmanoc);
		assertEquals(View.VISIBLE, download.getVisibility());
		// The click fetches the class file link in the background; settle lets it return before
		// the started intent is read.
		download.performClick();
		settle();
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The service builds this link as BASE_URL_COM plus the entry for the user's class in its
		// almanacFiles data.
		assertEquals(AppConstants.BASE_URL_COM + "Almanac/5A.pdf", view.getDataString());
	}
}
