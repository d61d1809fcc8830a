/*
 * Static helpers for activities: reading values from the StudEase preferences file, building wait
 * and alert dialogs, copying a URL's content into a file and formatting today's date. The
 * preference readers give "" or 0 for a missing key, so an unset value looks the same as a stored
 * empty or zero one.
 */
package com.ixbetec.studease;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class ClsGlb {
	// the preferences file that the school's sign-in writes
	public static final String PREFS = "StudEase";
	/**
	 * Static, so every caller shares this one list for as long as the process lives.
	 */
	public static ArrayList<HashMap<String, String>> eSjc = new ArrayList<HashMap<String, String>>();

	public static String ldPr(Context ctx, String key) {
		return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
	}

	public static int ldInPr(Context ctx, String key) {
		return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(key, 0);
	}

	public static ProgressDialog crtPd(Context ctx) {
		ProgressDialog pd = new ProgressDialog(ctx);
		pd.setMessage("Please wait...");
		// Back cannot dismiss it, so the caller must dismiss it when the work ends.
		pd.setCancelable(false);
		return pd;
	}

	public static void shA(Context ctx, String title, String message) {
		new AlertDialog.Builder(ctx).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
	}

	public static void shAaGBk(final Context ctx, String title, String message) {
		// Not cancellable, so OK is the only way out, and pressing it finishes the screen.
		new AlertDialog.Builder(ctx).setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((Activity) ctx).finish();
					}
				}).show();
	}

	/**
	 * Blocks on the network, so Android requires it to run off the main thread; failures are only
	 * printed and the method returns normally.
	 */
	public static void downloadFile(String fileUrl, File file) {
		try {
			InputStream in = new URL(fileUrl).openStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[1024 * 1024];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getDate() {
		// Locale.US keeps ASCII digits whatever the device locale is.
		return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
	}
}
