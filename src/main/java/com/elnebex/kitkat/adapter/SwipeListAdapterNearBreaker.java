/*
 * Fills a list from parallel String arrays indexed by row position (id, name, category, image URL,
 * nudge status, nudge id), with one row per entry of breakerId. Tapping a row or its first button
 * opens a MessageDetails fragment in the item_detail container with that row's values. The second
 * button flips the row's nudge status at once and posts it to the server through
 * AddNugdeAsyncTask. The click writes to_BreakerId, status, nudgeidx and nudgeClickPos before
 * starting the task; GET reads them to build the request, and onPostExecute reads them to confirm
 * or undo the change. nullObjects drops the fragment, dialog, holder and typeface references.
 */
package com.elnebex.kitkat.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.elnebex.kitkat.MessageDetails;
import com.elnebex.kitkat.R;
import com.elnebex.kitkat.customview.RoundImageView;
import com.elnebex.kitkat.pojo.ItemRow;
import com.elnebex.kitkat.utils.AppConstant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class SwipeListAdapterNearBreaker extends ArrayAdapter<ItemRow> {
	
	Context context;
	int layoutResID;
	private Fragment mfrag;
	/**
	 * Parallel arrays read by position in getView and the click handlers, so each must have at
	 * least breakerId.length entries.
	 */
	String breakerCategory[] = null;
	String imageUrl[] = null;
	String breakerId[] = null;
	String breakerName[] = null;
	private String serverResponse;
	/**
	 * Request fields shared by all rows: the second button's click writes them and GET reads them
	 * on the background thread, so a task sends the values of the latest click. status starts as
	 * "1" and nudgeidx as "0".
	 */
	String from_BreakerId;
	String to_BreakerId;
	String status="1";
	String nudgeidx="0";
	public ProgressDialog progressDialog;
	/**
	 * Per-row nudge state, expected as "0" or "1"; the second button stores the new value here
	 * before the server answers.
	 */
	String nudge_status[];
	String nudge_id[];
	/**
	 * One holder slot per position, sized from breakerId in the constructor.
	 */
	NewsHolder[] holder = null;
	/**
	 * Row index of the latest nudge click, used by onPostExecute to update or undo that row's
	 * status and id.
	 */
	int nudgeClickPos = 0;
	private Typeface tf;
	private Typeface tf1;

	public SwipeListAdapterNearBreaker(Context context, int layoutResourceId,Fragment frag,String[] breakerId,String[] breakerName,String[] breakerCategory,String[] imgurl,String from_BreakerId,String[] NudgeStatus,String[] NudgeId)
	{
		super(context, layoutResourceId);
		this.context = context;
		this.layoutResID = layoutResourceId;
		this.breakerId = breakerId;
		this.breakerName = breakerName;
		this.breakerCategory = breakerCategory;
		this.mfrag = frag;
		this.imageUrl = imgurl;
		this.from_BreakerId = from_BreakerId;
		this.nudge_status = NudgeStatus;
		this.nudge_id = NudgeId;
		// Sizing from breakerId makes this array the row count; a null breakerId throws here.
		holder = new NewsHolder[breakerId.length];
		tf = Typeface.createFromAsset(context.getAssets(), "fonts/item.ttf");
		tf1 = Typeface.createFromAsset(context.getAssets(), "fonts/header.ttf");
	}

	@Override
	public int getCount() {
		// The count comes only from breakerId, so the other arrays are never checked against it.
		return breakerId.length;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int pos = position;
		System.out.println("row = "+convertView);
		System.out.println("position = "+position);
		View row = convertView;
		// The slot is cleared and then refilled either with a new holder or with the one tagged on
		// a recycled view.
		holder[position] = null;


		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResID, parent, false);

			holder[position] = new NewsHolder();
			holder[position].itemName = (TextView) row.findViewById(R.id.name);
			holder[position].icon = (RoundImageView) row.findViewById(R.id.image);
			holder[position].button1 = (Button) row.findViewById(R.id.swipe_button1);
			holder[position].button2 = (Button) row.findViewById(R.id.swipe_button2);
			holder[position].mTextViewCat = (TextView) row.findViewById(R.id.category);
			holder[position].mRelativeLayout = (RelativeLayout) row.findViewById(R.id.front);

			// Tagging the row with its holder lets a recycled view skip the findViewById lookups
			// in the else branch.
			row.setTag(holder[position]);
		} else {
			holder[position] = (NewsHolder) row.getTag();
		}
		holder[position].itemName.setTypeface(tf);
		holder[position].mTextViewCat.setTypeface(tf);
		holder[position].button1.setTypeface(tf);
		holder[position].button2.setTypeface(tf);

		notifyDataSetChanged();

		String breakName = breakerName[position];

		// A blank or whitespace-only name shows as "No Name"; the array keeps its original value.
		if (breakName.trim().equals("")) {
            breakName = "No Name";
        }
		holder[position].itemName.setText(breakName); 
		holder[position].itemName.setTextColor(Color.parseColor("#ec2227"));

		// A category of "null" in any case is cleared in the array itself, so later clicks also
		// pass an empty category.
		if(breakerCategory[position].equalsIgnoreCase("null")) {
            breakerCategory[position] = "";
        }
		holder[position].mTextViewCat.setText(breakerCategory[position]);
		holder[position].mTextViewCat.setTextColor(Color.parseColor("#BDBDBD"));

		// An empty URL falls back to the bundled default picture.
		if(!imageUrl[position].equals("")) {

			// load the remote image straight into the row's view; the helper sets it once it is
			// downloaded
			UrlImageViewHelper.setUrlDrawable (holder[position].icon, imageUrl[position]);

		}

		else
		{
			Drawable myDrawable = context.getResources().getDrawable(R.drawable.defaultpic);

			holder[position].icon.setImageDrawable(myDrawable);

		}

		holder[position].mRelativeLayout.bringToFront();

		System.out.println("nudge_status[pos] = "+nudge_status[pos]);

		for (int k=0; k<=pos; k++){
			System.out.println("nudge_status["+k+"].trim() = "+nudge_status[k].trim());
			if(nudge_status[k].trim().equalsIgnoreCase("0"))
			{

			}
			else if(nudge_status[k].trim().equalsIgnoreCase("1"))
			{

			}
		}

		// Opens the detail screen with this row's values; pos is final, so the listener keeps the
		// row index it was created for.
		holder[position].button1.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				MessageDetails msg = new MessageDetails();
				bundle.putString("category_name", breakerCategory[pos]);
				bundle.putString("Breaker_Name", breakerName[pos]);
				bundle.putString("Breaker_Icon", imageUrl[pos]);
				bundle.putString("To_Breaker_Id", breakerId[pos]);
				bundle.putString("Nudge_Status", nudge_status[pos]);
				bundle.putString("Nudge_Id", nudge_id[pos]);
				System.out.println("breakerId[pos] = "+breakerId[pos]);
				msg.setArguments(bundle);

				FragmentManager fragmentManager = mfrag.getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				// Replaces whatever is in item_detail using mfrag's manager, so this needs mfrag
				// to be non-null (nullObjects clears it).
				fragmentTransaction.replace(R.id.item_detail, msg);
				fragmentTransaction.commit();
				// Records that the detail screen was opened from this list.
				AppConstant.fromScreen = AppConstant.NEARBRAKER;
			}
		});
		holder[position].button2.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Any stored status other than "0" counts as on: for example "0" gives status "1",
				// while "1" or "2" gives "0".
				to_BreakerId = breakerId[pos];
					// toggle the nudge state of this row
					if(nudge_status[pos].trim().equalsIgnoreCase("0"))
					{
						status = "1";
					}
					else
					{
						status = "0";

					}

				// The new status is stored before the server answers; onPostExecute rolls it back
				// if the request fails or the server refuses it.
				nudge_status[pos] = status;

				// Position and nudge id are saved in shared fields because the task reads them
				// after this handler returns.
				nudgeClickPos = pos;
				nudgeidx = nudge_id[pos];
				// The server URL is the only task argument; the JSON body comes from the fields
				// set above.
				new AddNugdeAsyncTask().execute(new String[]{AppConstant.ADDNUGDE});
				// Redraws the list with the new status before the request completes.
				notifyDataSetChanged();

			}
		});

				// Same action as the first button, so a tap anywhere on the row opens the same
				// detail fragment.
				row.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					Bundle bundle = new Bundle();
					MessageDetails msg = new MessageDetails();
					bundle.putString("category_name", breakerCategory[pos]);
					bundle.putString("Breaker_Name", breakerName[pos]);
					bundle.putString("Breaker_Icon", imageUrl[pos]);
					bundle.putString("To_Breaker_Id", breakerId[pos]);
					bundle.putString("Nudge_Status", nudge_status[pos]);
					bundle.putString("Nudge_Id", nudge_id[pos]);
					System.out.println("breakerId[pos] = "+breakerId[pos]);
					msg.setArguments(bundle);

					FragmentManager fragmentManager = mfrag.getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();
					fragmentTransaction.replace(R.id.item_detail, msg);
					fragmentTransaction.commit();
					AppConstant.fromScreen = AppConstant.NEARBRAKER;
			}
		});
		return row;
	}

	/**
	 * Caches a row's child views so that a recycled row reuses them.
	 */
	static class NewsHolder 
	{
		TextView itemName;
		RoundImageView icon;
		TextView mTextViewCat;
		Button button1, button2;
		RelativeLayout mRelativeLayout;

	}

	/**
	 * Called only from doInBackground, off the UI thread. It sends from_BreakerId, to_BreakerId,
	 * status and nudgeidx in a JSON POST with os fixed to "A", and returns the response body.
	 */
	public String GET(String url){        	
        InputStream inputStream = null;
        String result = "";
        try {
        	System.out.println("from_BreakerId = "+from_BreakerId);
            System.out.println("to_BreakerId = "+to_BreakerId);
            System.out.println("status = "+status);
			System.out.println("nudgeidx = " + nudgeidx);
        	JSONObject json = new JSONObject();
        	json.put("breaker_id", from_BreakerId);
        	json.put("to_user_breaker_id", to_BreakerId);
        	json.put("os", "A");
        	json.put("status", status);
			json.put("nudge_id", nudgeidx);
        	
        	
        	HttpPost httpPost = new HttpPost(url);
            // The body is encoded as UTF-8.
            StringEntity se = new StringEntity(json.toString(),"UTF-8");

            httpPost.setHeader(new BasicHeader("Content-Type", "application/json"));

            httpPost.setHeader("Content-type", "application/json");
            httpPost.setHeader("Accept", "application/json");
            httpPost.setEntity(se);
            
            HttpClient client = new DefaultHttpClient();
            // Execute POST request to the given URL
            HttpResponse httpResponse = client.execute(httpPost);

            // receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();
            // convert inputstream to string
            if(inputStream != null)
                result = convertInputStreamToString(inputStream);
            else 
               result = "Did not work!";
        } catch (Exception e) {}
        // An empty string here makes the JSONObject constructor in onPostExecute throw, which
        // rolls the row back and tells the user.
        return result;
    }
    
    // convert inputstream to String
    private String convertInputStreamToString(InputStream inputStream) throws IOException{
        // Lines are joined with no separator, so line breaks in the response are dropped; the
        // stream is closed only after the last line is read.
        String result = "";

    	BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
    	String line = "";
    	System.out.println("eeeediscr");
    	while((line = bufferedReader.readLine()) != null)
            result += line;
        inputStream.close();
        return result;
    	
   }
     
     
/**
 * Runs one nudge request, showing a wait dialog while it is pending.
 */
private class AddNugdeAsyncTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// One dialog is kept for the adapter's life: it is created the first time and shown
			// again later only if it is hidden.
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(
						context, "", "Please wait...");

			} else if (progressDialog.isShowing()) {
				// if Progress Dialog showing, dont show another one
			} else {
				progressDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... urls) {

			// Only the first URL is used.
			return GET(urls[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				System.out.println("result = " + result);
				System.out.println("nudgeClickPos = " + nudgeClickPos);
				// The reply must be JSON with both "response" and "nudge_id"; an empty or non-JSON
				// result, or a missing key, throws JSONException and goes to the undo branch.
				JSONObject jsonobject = new JSONObject(result);
				String result1 = jsonobject.getString("response");
				String nudgeId = jsonobject.getString("nudge_id");

				System.out.println("result1 = " + result1);
				System.out.println("nudgeId = " + nudgeId);
				System.out.println("nudge_status1[" + nudgeClickPos + "].trim() = " + nudge_status[nudgeClickPos].trim());

				if(nudge_status[nudgeClickPos].trim().equalsIgnoreCase("0"))
				{
				}
				else if(nudge_status[nudgeClickPos].trim().equalsIgnoreCase("1"))
				{
				}

				// The returned nudge id is stored whether or not the response is "success", so the
				// next toggle of this row sends it.
				nudge_id[nudgeClickPos] = nudgeId;
				System.out.println("nudge_id[nudgeClickPos] = " + nudge_id[nudgeClickPos]);

				// Any response other than "success" is shown to the user verbatim, and the row
				// takes back the status toggled before the request.
				if (result1.equals("success")) {
					Toast.makeText(context, "Successfully Poked.",
							Toast.LENGTH_SHORT).show();
				} else {
					// Undoes the earlier flip: the sent status "1" restores "0", and any other
					// sent status restores "1".
					nudge_status[nudgeClickPos] = status.equals("1") ? "0" : "1";
					Toast.makeText(context, result1, Toast.LENGTH_SHORT).show();
				}

				// The dialog is dismissed on both the success and the refusal paths.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					
				}
			} catch (JSONException e) {
				// The request failed: the row takes back the status toggled before it, and the
				// user is told.
				nudge_status[nudgeClickPos] = status.equals("1") ? "0" : "1";
				// The network message comes from the str_ntw string resource.
				Toast.makeText(context, context.getResources().getString(R.string.str_ntw),
						Toast.LENGTH_SHORT).show();
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					
				}
			}
		}
     }
	
	/**
	 * Releases the fragment, dialog, holders and typefaces while keeping the data arrays; after
	 * this call getView would apply null typefaces, and row clicks need mfrag.
	 */
	public void nullObjects()
	{
       if(mfrag!=null)
       {
    	   mfrag = null;
       }
       if(progressDialog!=null)
       {
    	   progressDialog = null;
       }
       for(int i=0; i<holder.length; i++)
       {
    	   if(holder[i]!=null)
    	   {
    		   holder[i] = null;
    	   }
       }
       if(tf != null){
    	   tf = null;
       }
       if(tf1 != null){
    	   tf1 = null;
       }
}
}
