/*
 * Lists the signed-in user's library transactions. GetLibraryTransactions posts the stored
 * username and password, parses the reply's data array into notifList and calls
 * notifyDataSetChanged, so NotifAdapter renders one text row per entry. When the server returns no
 * entries, a single placeholder row is added so the list is not blank.
 */
package com.ixbetec.studease;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbetec.studease.util.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherLib extends BasicActivity {
	Context ctx;
	ListView list;
	/**
	 * Backing list shared by the adapter and the task; the task clears and refills it in
	 * onPostExecute on the main thread.
	 */
	ArrayList<HashMap<String, String>> notifList;
	NotifAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		setStitle("Library Transactions");
		notifList = new ArrayList<HashMap<String, String>>();
		list = findViewById(R.id.list);
		adapter = new NotifAdapter(ctx);
		list.setAdapter(adapter);
		new GetLibraryTransactions().execute();
	}

	class NotifAdapter extends BaseAdapter {
		TextView notifBody, notifDate;
		LayoutInflater li;
		Context c;

		NotifAdapter(Context c) {
			li = LayoutInflater.from(c);
			this.c = c;
		}

		@Override
		public int getCount() {
			return notifList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View rowView, ViewGroup parent) {
			// Inflates a new row on every call instead of reusing rowView, and hides the date view
			// because the dates are folded into the body text.
			View vi = li.inflate(R.layout.act_vnfs, null);
			notifBody = vi.findViewById(R.id.notifBody);
			notifDate = vi.findViewById(R.id.notifDate);
			notifDate.setVisibility(View.GONE);
			if (position != notifList.size()) {
				try {
					// Builds one multi-line text; RetyurnStatus "R" shows Returned and any other
					// value, including a missing one, shows Not Returned.
					notifBody.setText("Book: " + notifList.get(position).get("BookName") + "\nIssued Date: "
							+ notifList.get(position).get("RecievedDate") + "\nReturn Date: "
							+ notifList.get(position).get("ReturnDate") + "\nStatus: "
							+ ("R".equals(notifList.get(position).get("RetyurnStatus")) ? "Returned" : "Not Returned") + "\nFine: Rs."
							+ notifList.get(position).get("Fine"));
				} catch (Exception e) {
					e.printStackTrace();
					ClsGlb.shAaGBk(ctx, "Sorry", "No transactions found.");
				}


			}
			return vi;
		}
	}

	public class GetLibraryTransactions extends AsyncTask<Void, String, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The list stays hidden until the reply is handled.
			list.setVisibility(View.INVISIBLE);
			pd = ClsGlb.crtPd(ctx);
		}

		@Override
		protected String doInBackground(Void... params) {
			HashMap<String, String> map = new HashMap<>();
			map.put("userName", ClsGlb.ldPr(ctx, "username"));
			map.put("password", ClsGlb.ldPr(ctx, "password"));
			String result = ClsSrvMth.pPars(AppConstants.BASE_URL_COM + "WSLibraryTransactionsPL.asmx/GetLibraryTransactions?", map);
			return result;
		}

		@Override
		public void onPostExecute(String res) {
			super.onPostExecute(res);
			if (pd.isShowing()) {
				pd.dismiss();
			}
			list.setVisibility(View.VISIBLE);
			try {
				// Same XML cut as the almanac screen; a failed cut leaves res unchanged.
				res = res.substring(res.indexOf("tempuri.org") + 14, res.indexOf("</string"));
			} catch (Exception e) {
			}
			try {
				notifList.clear();
				JSONObject jsonObject = new JSONObject(res);
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					HashMap<String, String> transaction = new HashMap<>();
					transaction.put("BookName", object.optString("BookName"));
					transaction.put("RecievedDate", object.optString("RecievedDate"));
					transaction.put("ReturnDate", object.optString("ReturnDate"));
					transaction.put("RetyurnStatus", object.optString("RetyurnStatus"));
					transaction.put("Fine", object.optString("Fine"));
					notifList.add(transaction);
				}
				// An empty data array gets one placeholder entry with only BookName and
				// RecievedDate set, the latter from ClsGlb.getDate().
				if (notifList.size() == 0) {
					HashMap<String, String> transaction = new HashMap<>();
					transaction.put("BookName", "No Lbrary Transactins found.");
					transaction.put("RecievedDate", ClsGlb.getDate());
					notifList.add(transaction);
				}
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				// A reply that is not JSON or lacks a data array shows an alert instead of a list.
				e.printStackTrace();
				ClsGlb.shAaGBk(ctx, "Oops !", "Something went wrong. We are being notified and we will resolve it soon.");
			}
		}
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.lbrytrncs;
	}
}
