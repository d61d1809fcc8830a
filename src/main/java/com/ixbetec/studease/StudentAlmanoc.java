/*
 * Shows and edits a per-subject daily almanac with a free-text note, and lets parents open a
 * downloadable almanac link. On start GetServerDate fetches the server date, which feeds
 * GetSubjects; its reply fills the shared ClsGlb.eSjc list and the note, then showAlmanac builds
 * one title row and one edit row per subject. Students and parents get read-only fields and a
 * button that picks another date and reruns GetSubjects; any other user type gets a button that
 * packs the edits into jsonObject and notes before SubmitAlmanac posts them. Each server reply is
 * cut out of an XML wrapper before JSON parsing.
 */
package com.ixbetec.studease;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbetec.studease.util.AppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentAlmanoc extends BasicActivity {
	EditText editText, noteEt;
	TextView textView, tv1;
	LinearLayout my_layout1;
	Context ctx;
	Button b1;
	/**
	 * Payload built by the teacher's submit click and read by SubmitAlmanac.doInBackground, so it
	 * must be assigned before that task runs.
	 */
	JSONObject jsonObject;
	private EditText etDownloadAlmanoc;
	
	/**
	 * Holds the edit fields in the same order as ClsGlb.eSjc, so index i of both refers to the
	 * same subject; every showAlmanac call rebuilds it.
	 */
	List<EditText> allEds = null;
	/**
	 * Note text shared by the GetSubjects reply, the submit click and SubmitAlmanac, which sends
	 * it as the Notes parameter.
	 */
	String notes = "";
	private EditText dublicate;
	private String TAG = StudentAlmanoc.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		setStitle("Student Almanac");
		noteEt = findViewById(R.id.noteEt);
		my_layout1 = findViewById(R.id.my_layout1);
		tv1 = findViewById(R.id.tvSchoolName);
		etDownloadAlmanoc = findViewById(R.id.etDownloadAlmanoc);
		dublicate = findViewById(R.id.dublicate);
		dublicate.setVisibility(View.GONE);
		etDownloadAlmanoc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DownloadAlmanocTask().execute();
			}
		});
		
		// Parents see the download link; teachers get INVISIBLE, which keeps its space in the
		// layout; other user types keep whatever visibility the layout gives it.
		if (ClsGlb.ldPr( ctx, "userType").equals("PARENT")) {
			etDownloadAlmanoc.setVisibility(View.VISIBLE);

		} else if (ClsGlb.ldPr( ctx, "userType").equals("TEACHER")) {
			etDownloadAlmanoc.setVisibility(View.INVISIBLE);
		}
		// Starts the load chain: the server date decides which day's almanac GetSubjects asks for.
		new GetServerDate().execute();
	}

	public void selectDate() {
		Calendar calender = Calendar.getInstance();
		int year = calender.get(Calendar.YEAR);
		int month = calender.get(Calendar.MONTH);
		int day = calender.get(Calendar.DAY_OF_MONTH);
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker dp, int selectedYear, int selectedMonth, int selectedDay) {
				// Zero-pads day and month into dd/MM/yyyy; the picker's month is zero-based, so
				// day 5 with month index 2 gives 05/03/ followed by the year.
				String selectedDate = (selectedDay < 10 ? "0" + selectedDay : selectedDay) + "/" +
						((selectedMonth + 1) < 10 ? ("0" + (selectedMonth + 1)) : (selectedMonth + 1)) + "/" + selectedYear;
				tv1.setText("Selected Date: " + selectedDate);
				// Only the student/parent button opens this picker, so the chosen date goes to the
				// per-date endpoint in GetSubjects.
				new GetSubjects().execute(selectedDate);
			}

		}, year, month, day).show();
	}



	public static final int progress_bar_type = 0;
	private ProgressDialog pDialog;
	int totalsize;
	private String fileName;


	/**
	 * Download state kept on the activity: the target file name under external storage and the
	 * running totals that downloadFile adds to.
	 */
	String dest_file_path = "test.pdf";
	float per = 0;
	int downloadedSize = 0;
	/**
	 * Streams the URL to dest_file_path under external storage in 1 MB chunks, adding to
	 * downloadedSize and recomputing per as a percentage, so 512 KB of a 2048 KB body gives 25.
	 * Errors are reported by toast and the method returns the file reference it reached, which is
	 * null when the failure comes before the target file is named.
	 */
	File downloadFile(String dwnload_file_path) {
		File file = null;
		try {
			URL url = new URL(dwnload_file_path);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setDoOutput(true);
			connection.connect();
			File SDCardRoot = Environment.getExternalStorageDirectory();
			file = new File(SDCardRoot, dest_file_path);
			FileOutputStream fileOutput = new FileOutputStream(file);
			InputStream inputStream = connection.getInputStream();
			totalsize = connection.getContentLength();
			int bufferLength = 0;
			byte[] buffer = new byte[1024 * 1024];
			while ((bufferLength = inputStream.read(buffer)) > 0) {
				fileOutput.write(buffer, 0, bufferLength);
				downloadedSize += bufferLength;
				per = ((float) downloadedSize / totalsize) * 100;
			}
			fileOutput.close();
			Toast.makeText(StudentAlmanoc.this, "Download Complete. Open PDF Application installed in the device.", Toast.LENGTH_LONG).show();
			return file;
		} catch (MalformedURLException e) {
			Toast.makeText(StudentAlmanoc.this, "Some error occured. Press back and try again.", Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			Toast.makeText(StudentAlmanoc.this, "Some error occured. Press back and try again.", Toast.LENGTH_SHORT).show();
		} catch (final Exception e) {
			Toast.makeText(StudentAlmanoc.this, "Failed to download image. Please check your internet connection.", Toast.LENGTH_SHORT).show();
		}
		return file;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case progress_bar_type: // we set this to 0
				// Kept in pDialog so progress updates can set it on a 0 to 100 scale.
				pDialog = new ProgressDialog(this);
				pDialog.setMessage("Downloading file. Please wait...");
				pDialog.setIndeterminate(false);
				pDialog.setMax(100);
				pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pDialog.setCancelable(true);
				pDialog.show();
				return pDialog;
			default:
				return null;
		}
	}

	/**
	 * Rebuilds my_layout1 from ClsGlb.eSjc, so GetSubjects must fill that list first; an empty
	 * list yields no rows.
	 */
	public void showAlmanac() {
		allEds = new ArrayList<EditText>();
		my_layout1.removeAllViews();
		for (int i = 0; i < ClsGlb.eSjc.size(); i++) {
			TableRow tableRow1 = new TableRow(this);
			// Rows and the edit field take id i; the submit handler reads the edit field's id back
			// as its index into ClsGlb.eSjc.
			tableRow1.setId(i);
			tableRow1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			textView = new TextView(this);
			textView.setId(i);
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			textView.setTextColor(Color.parseColor("#111111"));
			textView.setTypeface(null, Typeface.BOLD);
			textView.setTextSize(18);
			textView.setText(ClsGlb.eSjc.get(i).get("subjectName"));
			tableRow1.addView(textView);
			my_layout1.addView(tableRow1);
			final TableRow tableRow2 = new TableRow(this);
			tableRow2.setId(i);
			tableRow2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			editText = new EditText(this);
			allEds.add(editText);
			editText.setId(i);
			editText.setSingleLine(false);
			editText.setTextSize(15f);
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
					InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			// Caps each entry at 250 characters.
			editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(250)});
			// Width is 90% of the stored width preference, so 1080 becomes 972 after the int cast
			// truncates.
			int wdth = (int) (ClsGlb.ldInPr(ctx, "width") * 0.90f);
			editText.setWidth(wdth);
			editText.setTextColor(Color.parseColor("#111111"));
			editText.setText(ClsGlb.eSjc.get(i).get("Almanac"));
			// Students and parents only read the almanac, so their fields are disabled.
			if (ClsGlb.ldPr(ctx, "userType").equals("STUDENT") || ClsGlb.ldPr(ctx, "userType").equals("PARENT")) {
				editText.setClickable(false);
				editText.setEnabled(false);
				editText.setFocusable(false);
			}
			tableRow2.addView(editText);
			my_layout1.addView(tableRow2);
		}
		// The same button serves both roles; its label and click handler depend on the user type.
		b1 = findViewById(R.id.b1);
		if (ClsGlb.ldPr(ctx, "userType").equals("STUDENT") || ClsGlb.ldPr(ctx, "userType").equals("PARENT")) {
			noteEt.setClickable(false);
			noteEt.setEnabled(false);
			noteEt.setFocusable(false);
			b1.setText("Select Other Date");
			b1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectDate();
				}
			});

		} else {
			b1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Snapshots the note and every edit field into a data array of
					// almanac/subjectID pairs before the task starts, because SubmitAlmanac reads
					// these fields rather than the views.
					notes = noteEt.getText().toString();
					try {
						jsonObject = new JSONObject();
						JSONArray jsonArray = new JSONArray();
						for (int i = 0; i < allEds.size(); i++) {
							JSONObject jsonObject2 = new JSONObject();
							jsonObject2.put("almanac", allEds.get(i).getText().toString());
							jsonObject2.put("subjectID", ClsGlb.eSjc.get(allEds.get(i).getId()).get("subjectID"));
							jsonArray.put(jsonObject2);
						}
						jsonObject.put("data", jsonArray);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					new SubmitAlmanac().execute();
				}
			});
			// Opens the soft keyboard on the first subject's field for teachers.
			showKeyboard(allEds.get(0));
		}
	}


	private final void showKeyboard(final EditText ET) {
		ET.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(ET, InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.sdnt_almnc;
	}

	/**
	 * Fetches the almanac for params[0] and loads it into ClsGlb.eSjc and the note field.
	 */
	public class GetSubjects extends AsyncTask<String, String, String> {
		ProgressDialog pd;

		@Override
		public void onPreExecute() {
			pd = ClsGlb.crtPd(ctx);
			pd.show();

		}

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<>();
			map.put("username", ClsGlb.ldPr(ctx, "username"));
			String result = "";
			// Students and parents get a date-specific almanac; other user types fetch the subject
			// list for the entry form without sending the date.
			if ((ClsGlb.ldPr(ctx, "userType").equals("PARENT") || ClsGlb.ldPr(ctx, "userType").equals("STUDENT"))) {
				map.put("date", params[0]);
				result = ClsSrvMth.pPars(AppConstants.BASE_URL_COM + "WSStudentAlamancPL.asmx/WSGetStudentAlamanac?", map);
			} else {
				result = ClsSrvMth.pPars(AppConstants.BASE_URL_COM + "WSStudentAlamanc.asmx/SubjectsForalmanac?", map);
			}
			return result;
		}

		@Override
		public void onPostExecute(String res) {
			super.onPostExecute(res);
			pd.dismiss();
			try {
				// Keeps the text from 14 characters past the "tempuri.org" marker up to the
				// "</string" tag; if the cut throws, for instance when "</string" is absent and
				// the end index is -1, the raw reply is kept.
				res = res.substring(res.indexOf("tempuri.org") + 14, res.indexOf("</string"));
			} catch (Exception e) {
			}
			try {
				JSONObject jsonObject = new JSONObject(res);
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				notes = jsonObject.getString("notes");
				if(ClsGlb.ldPr(ctx,"userType").equals("STUDENT") || ClsGlb.ldPr(ctx,"userType").equals("PARENT")){
					// The literal text "null" and the empty string both count as no notes.
					if (notes.equals("null") || notes.equals("")) {
						noteEt.setText("No notes available.");
					} else {
						noteEt.setText(notes);
					}
					noteEt.setClickable(false);
					noteEt.setEnabled(false);
					noteEt.setFocusable(false);
				}else{
					noteEt.setText(notes);
				}
				// Replaces the previous subjects; fields missing from an entry become empty
				// strings through optString.
				ClsGlb.eSjc.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					HashMap<String, String> subject = new HashMap<String, String>();
					subject.put("subjectName", object.optString("subjectName"));
					subject.put("subjectID", object.optString("subjectID"));
					subject.put("Almanac", object.optString("Almanac"));
					ClsGlb.eSjc.add(subject);
				}
				// The alert appears only when there is neither a note nor any subject; otherwise
				// the rows are drawn.
				if (jsonObject.getString("notes").length() < 1 && jsonArray.length() == 0) {
					ClsGlb.shA(ctx, "Sorry", "No almanac found for today.");
				} else {
					showAlmanac();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ClsGlb.shA(ctx, "Oops !", "Something went wrong. We are being notified and we will resolve it soon.");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts the teacher's entries that the submit click packed into jsonObject and notes.
	 */
	public class SubmitAlmanac extends AsyncTask<Void, String, String> {
		ProgressDialog pd;

		@Override
		public void onPreExecute() {
			pd = ClsGlb.crtPd(ctx);
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("username", ClsGlb.ldPr(ctx, "username"));
			map.put("JSONString", jsonObject.toString());
			map.put("Notes", notes);
			String result = ClsSrvMth.pPars(AppConstants.BASE_URL_COM + "WSStudentAlamanc.asmx/DataForalmanac?",
					map);
			return result;
		}

		@Override
		public void onPostExecute(String res) {
			super.onPostExecute(res);
			pd.dismiss();
			try {
				res = res.substring(res.indexOf("tempuri.org") + 14, res.indexOf("</string"));
			} catch (Exception e) {
			}
			// Any reply containing "success" in any letter case counts as accepted.
			if (res.toLowerCase().contains("success")) {
				ClsGlb.shAaGBk(ctx, "Success !", "Almanac Submitted");
			} else {
				ClsGlb.shAaGBk(ctx, "Oops !", "Something went wrong. We are being notified and we will resolve it soon.");
			}
		}
	}

	/**
	 * Creates a testpdf folder under external storage and an empty file named by strings[1], then
	 * hands it with the URL in strings[0] to ClsGlb.downloadFile; an existing folder or file is
	 * simply reused.
	 */
	private class DownloadFile extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... strings) {
			String fileUrl = strings[0];
			String fileName = strings[1];
			String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
			File folder = new File(extStorageDirectory, "testpdf");
			folder.mkdir();

			File pdfFile = new File(folder, fileName);

			try {
				pdfFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			ClsGlb.downloadFile(fileUrl, pdfFile);
			return null;
		}
	}

	/**
	 * Asks the server for the class-wise almanac download and opens its link.
	 */
	public class DownloadAlmanocTask extends AsyncTask<String, String, String> {
		ProgressDialog pd;

		@Override
		public void onPreExecute() {
			pd = ClsGlb.crtPd(ctx);
			pd.show();

		}
		String result = "";


		@SuppressLint("LongLogTag")
		@Override
		protected String doInBackground(String... params) {
			try {
				HashMap<String, String> map = new HashMap<>();
				map.put("username", ClsGlb.ldPr(ctx, "username"));
				result = ClsSrvMth.pPars(AppConstants.BASE_URL_COM + "WSStudentAlamancPL.asmx/WSGetAlamanacDownloadsClassWise?", map);
				try {
					result = result.substring(result.indexOf("tempuri.org") + 14, result.indexOf("</string"));
				} catch (Exception e) {
				} try {
					// Parses the link here only to log it; the cut text is what gets returned.
					JSONObject jsonObject = new JSONObject(result);
					// Removes every "~\" sequence from the link before use.
					String Url = jsonObject.optString("FileNameLink").replace("~\\","");
					Log.e(TAG, "onPostExecute: "+Url  );
				}catch (Exception e) {
					e.printStackTrace();
				} } catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			pDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@SuppressLint("LongLogTag")
		@Override
		public void onPostExecute(String res) {
			try {
				super.onPostExecute(res);
				pd.dismiss();
				try {
					// result was already cut in doInBackground; when it no longer holds "</string"
					// this second cut throws and is ignored, leaving the JSON as it was.
					res = res.substring(res.indexOf("tempuri.org") + 14, res.indexOf("</string"));
				} catch (Exception e) {
				} JSONObject jsonObject = new JSONObject(res);
				String Url = jsonObject.optString("FileNameLink").replace("~\\","");
				Log.e(TAG, "onPostExecute: "+Url  );
				pd.dismiss();
				// Hands the link to whatever app handles ACTION_VIEW for that URI.
				Uri uri = Uri.parse(Url);
				Intent intent=new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Gets the server's current date and uses it to start GetSubjects.
	 */
	public class GetServerDate extends AsyncTask<String, String, String> {
		ProgressDialog pd;

		@Override
		public void onPreExecute() {
			pd = ClsGlb.crtPd(ctx);
			pd.show();

		}

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<>();
			String result = ClsSrvMth.pPars(AppConstants.BASE_URL_COM + "WSServerDate.asmx/GetServerDate?", map);
			return result;
		}

		@Override
		public void onPostExecute(String res) {
			try {
				super.onPostExecute(res);
				pd.dismiss();
				try {
					res = res.substring(res.indexOf("tempuri.org") + 14, res.indexOf("</string"));
				} catch (Exception e) {
				}
				// drop the leading character before the date part
				StringBuilder strNew = new StringBuilder(res);
				strNew.deleteCharAt(0);
				res = strNew.toString();
				// The first 10 characters after the drop are shown and passed on as the date, the
				// same slot selectDate fills with a dd/MM/yyyy string.
				tv1.setText("Date: " + res.substring(0, 10));
				new GetSubjects().execute(res.substring(0, 10));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
