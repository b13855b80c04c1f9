/*
 * Lists other breakers (ItemRow) with name, icon, category and an unread badge count loaded from
 * SQLiteMessage at construction. Tapping a row's front opens MessageDetails for that row. Its
 * second button toggles a nudge status and posts it as JSON through AddNugdeAsyncTask. A reply of
 * "success" stores the returned nudge id, and any other reply or failure reverts the status. The
 * click and the task share the fields status, nudgeidx and nudgeClickPos, and views are held per
 * position in holder, so positions must stay within the size data had at construction.
 */
package com.elnebex.kitkat.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.elnebex.kitkat.MessageDetails;
import com.elnebex.kitkat.R;
import com.elnebex.kitkat.customview.RoundImageView;
import com.elnebex.kitkat.pojo.ItemRow;
import com.elnebex.kitkat.utils.AppConstant;
import com.elnebex.kitkat.utils.SQLiteMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class SwipeListAdapter extends ArrayAdapter<ItemRow>
{
	private Typeface tf;
	private Typeface tf1;
	private String userName = "";
	private String userId = "";
	private String breakerId = "";
	/**
	 * Indexed by data position and sized once in the constructor; if data grows later, getView for
	 * the new positions goes past the array.
	 */
	NewsHolder[] holder = null;
	/**
	 * status, nudgeidx and nudgeClickPos are written by the button click and read later by GET on
	 * the worker thread and by onPostExecute.
	 */
	String status = "1";
	String nudgeidx = "0";
	public ProgressDialog progressDialog;
	int nudgeClickPos = 0;
	private String serverResponse;
	private Fragment mfrag;

	Context context;
	int layoutResID;
	List<ItemRow> data;
	SQLiteMessage sqlitemessage;
	String to_BreakerId;
	/**
	 * Unread counts per row, matched to rows by breaker id; 0 hides the badge.
	 */
	int[] badge;

	public SwipeListAdapter(Context context, int layoutResourceId,
			Fragment frag, List<ItemRow> data)
	{

		super(context, layoutResourceId, data);
		this.data = data;
		this.context = context;
		this.layoutResID = layoutResourceId;
		this.mfrag = frag;
		
		holder = new NewsHolder[data.size()];
		badge = new int[data.size()];
		
		if(sqlitemessage==null)
		{
		sqlitemessage = new SQLiteMessage(context);
		sqlitemessage.openDB();
		}
		
		for(int i=0;i<badge.length;i++)
		{
			badge[i] = 0;
		}
		
		// Each row takes the count at index j of getAllBadgeCnt for the first stored id equal to
		// its trimmed breaker id, so a row " 42 " matches a stored "42". Rows with no match keep
		// 0.
		if(sqlitemessage.getBreakerCnt()>0)
		{
			String[] getId = sqlitemessage.getAllBreakerId();
			int[] getBadgeCnt = sqlitemessage.getAllBadgeCnt();
			
			for (int i = 0; i < badge.length; i++)
			{
				for (int j = 0; j < getId.length; j++)
				{
					if(data.get(i).getBreakerId().trim().equals(getId[j]))
					{
						badge[i] = getBadgeCnt[j];
						break;
					}
				}
			}
		}
		
		for(int i=0;i<badge.length;i++)
		{
			System.out.println("badge["+i+"] = "+badge[i]);
		}

	}

	@Override
	public int getCount()
	{
		return data.size();
	}

	static class NewsHolder
	{
		TextView itemName;
		RoundImageView icon;
		ImageView badgeIcon;
		TextView mTextViewDes;
		TextView badgeCnt;
		Button button1;
		Button button2;
		RelativeLayout rr;

	}

	@Override
	public View getView(final int position, View row1, ViewGroup parent)
	{
		System.out.println("getView");
		
		final int pos = position;
		View row = row1;
		
		holder[pos] = null;
		
		System.out.println("row = "+row);

		ItemRow itemdata = data.get(position);

		if (row == null)
		{
			LayoutInflater inflater = ((Activity) context)
					.getLayoutInflater();
			row = inflater.inflate(layoutResID, parent, false);
			
			
			
			holder[pos] = new NewsHolder();
			

			holder[pos].itemName = (TextView) row.findViewById(R.id.name);
			holder[pos].icon = (RoundImageView) row.findViewById(R.id.image);
			holder[pos].badgeIcon = (ImageView) row.findViewById(R.id.badge);
			holder[pos].badgeCnt = (TextView) row.findViewById(R.id.badgeCnt);
			holder[pos].button1 = (Button) row.findViewById(R.id.swipe_button1);
			holder[pos].button2 = (Button) row.findViewById(R.id.swipe_button2);
			holder[pos].mTextViewDes = (TextView) row.findViewById(R.id.description);
			holder[pos].rr = (RelativeLayout) row.findViewById(R.id.front);
			
			
			
			
			row.setTag(holder[pos]);
		}
		else
		{
			// A recycled row brings its tagged holder, so holder[pos] can be the same object as
			// another position's entry.
			holder[pos] = (NewsHolder) row.getTag();
		}
		
		notifyDataSetChanged();
		
		//Create Font
	    tf = Typeface.createFromAsset(context.getAssets(),"fonts/item.ttf");  
        tf1 = Typeface.createFromAsset(context.getAssets(),"fonts/header.ttf");
                
        holder[pos].itemName.setTypeface(tf);
        holder[pos].mTextViewDes.setTypeface(tf);
        holder[pos].button1.setTypeface(tf);
        holder[pos].button2.setTypeface(tf);
        
        
        
        // Badges are applied again for every position up to pos through holder[i], so each of
        // those entries must already be set by an earlier getView call.
        for(int i=0;i<=pos;i++)
        {
        	System.out.println("nudge_status["+i+"].trim() = "+data.get(i).getNudgeStatus().trim());

            // A count of 0 hides both badge views; otherwise the number is shown, so 3 displays
            // "3".
            if(badge[i]==0)
            {
            	holder[i].badgeIcon.setVisibility(View.INVISIBLE);
            	holder[i].badgeCnt.setVisibility(View.INVISIBLE);
            }
            else
            {
            	holder[i].badgeIcon.setVisibility(View.VISIBLE);
            	holder[i].badgeCnt.setVisibility(View.VISIBLE);
            	holder[i].badgeCnt.setText(badge[i]+"");
            }
        }

       

		if (itemdata.getBreakerName() != null)
		{
			holder[pos].itemName.setText(itemdata.getBreakerName());
		}
		else
		{
			holder[pos].itemName.setText("Breaker");
		}

		//SET Name cOLOR
		holder[pos].itemName.setTextColor(Color.parseColor("#ec2227"));
		
		

		Drawable myDrawable;
		// An empty icon string selects the default picture. Otherwise the image loads into the
		// row's icon, which shows the picture once the download finishes.
		if (!itemdata.getIcon().equals(""))
		{
			UrlImageViewHelper.setUrlDrawable(holder[pos].icon, itemdata.getIcon());

			// Reads back what the icon view shows right now, so the setImageDrawable below keeps
			// it for rows with an image URL.
			myDrawable = holder[pos].icon.getDrawable();
			
			
		}
		else
		{
			myDrawable = context.getResources().getDrawable(
					R.drawable.defaultpic);
		}

		
		holder[pos].icon.setImageDrawable(myDrawable);


		// The category is compared with the text "null", not a null reference.
		if (!itemdata.getCategoryName().equals("null"))
		{
			holder[pos].mTextViewDes.setText(itemdata.getCategoryName());
		}
		else
		{
			holder[pos].mTextViewDes
				.setText("The i dont know what type of Breaker");
		}

		
		//SET Set Des COLOR
		holder[pos].mTextViewDes.setTextColor(Color.parseColor("#BDBDBD"));
		
		

		SharedPreferences pref = context.getSharedPreferences("loginData",
				Context.MODE_PRIVATE);

		
		// The user data is read once per adapter; breakerId becomes the sender id in GET's request
		// body.
		if (userName == "" || userId == "")
		{
			userName = pref.getString("uname", "");
			userId = pref.getString("uid", "");
			breakerId = pref.getString("breakIdUser", "");
		}
		

				to_BreakerId = data.get(position).getBreakerId();

			System.out.println("nudge_status[pos] = "
					+ data.get(position).getNudgeStatus());
			
			for(int i=0;i<=pos;i++)
			{
				System.out.println("nudge_status["+i+"].trim() = "+data.get(i).getNudgeStatus().trim());
				
				if (!data.get(i).getNudgeStatus().trim().equals("0"))
				{
					if(data.get(i).getNudgeStatus().equalsIgnoreCase("1"))
					{
					}
					
				}
				
			}
		
		

			
			
			// Tapping the front of a row opens MessageDetails in item_detail with that row's
			// fields and sets fromScreen to MESSAGE.
			holder[pos].rr.setOnClickListener(new View.OnClickListener()
		    {
		        @Override
		        public void onClick(View v)
		        {
		        	

		    		  Bundle bundle = new Bundle();
		              MessageDetails msg = new MessageDetails();
		              
		              bundle.putString( "category_name", data.get(position).getCategoryName());
		              bundle.putString( "Breaker_Name", data.get(position).getBreakerName());
		              bundle.putString( "Nudge_Status", data.get(position).getNudgeStatus());
		              bundle.putString( "Nudge_Id", data.get(position).getNudgeId());
		              bundle.putString( "Breaker_Icon", data.get(position).getIcon());
		              bundle.putString( "To_Breaker_Id", data.get(position).getBreakerId());
		              msg.setArguments(bundle);
		              FragmentManager fragmentManager = mfrag.getFragmentManager();
		              FragmentTransaction fragmentTransaction = fragmentManager
		                      .beginTransaction();
		              
		              // The fragment in item_detail is replaced; commit schedules the transaction
		              // and does not run it at once.
		              fragmentTransaction.replace(R.id.item_detail, msg);
		              fragmentTransaction.commit();     
		              
		              AppConstant.fromScreen = AppConstant.MESSAGE;
		               
		        }
		    });
		
			
			
			// Toggles the nudge status between "0" and "1" locally before the request is sent. The
			// status and position are stored in fields that GET reads, so overlapping clicks share
			// them; the target goes with the request, because the rebind that notifyDataSetChanged
			// starts sets to_BreakerId to each row drawn.
			holder[pos].button2.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					System.out.println("Button 2 click");
					to_BreakerId = data.get(position).getBreakerId();

					// A status of "0" becomes "1" and any other value becomes "0", and the new
					// value is written into the row right away.
					if (data.get(position).getNudgeStatus().trim().equals("0"))
					{
						status = "1";
	
					}
					else
					{
						status = "0";
					}
	
					data.get(position).setNudgeStatus(status);
	
					nudgeClickPos = pos;
	
					// itemdata is the same object as data.get(position), so a nudge id that
					// onPostExecute stores is the one a later click sends.
					nudgeidx = itemdata.getNudgeId();
					// add nudge url
	
					new AddNugdeAsyncTask()
							.execute(AppConstant.ADDNUGDE, to_BreakerId);
					
					notifyDataSetChanged();
				}
			});

		return row;

	}

	/**
	 * onPreExecute runs on the UI thread and shows a single ProgressDialog that is created once
	 * and reused. doInBackground posts on a worker thread, and onPostExecute parses the reply back
	 * on the UI thread.
	 */
	private class AddNugdeAsyncTask extends AsyncTask<String, Void, String>
	{

		@Override
		protected void onPreExecute()
		{
				super.onPreExecute();
				if (progressDialog == null)
				{
					progressDialog = ProgressDialog.show(
							context,
							"",
							context.getResources().getString(
									R.string.str_loading));
				}
				else if (progressDialog.isShowing()==false)
				{
					progressDialog.show();
				}
		}

		@Override
		protected String doInBackground(String... url)
		{
			// url[0] is the endpoint and url[1] the target breaker id; the other request fields
			// come from the shared fields.
			return GET(url[0], url[1]);
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result)
		{
			try
			{

				System.out.println("result = " + result);
				System.out.println("1");

				// An empty result from a failed request throws JSONException here, and the catch
				// handles it.
				JSONObject jsonobject = new JSONObject(result);
				// Both keys are required. A missing "nudge_id", even on a refusal, throws
				// JSONException and takes the catch path, which also reverts the status.
				String response = jsonobject.getString("response");
				String nudgeId = jsonobject.getString("nudge_id");

				System.out.println("nudgeId = " + nudgeId);
				System.out.println("nudgeClickPos = " + nudgeClickPos);
				System.out.println("data.get(nudgeClickPos).getNudgeStatus() = "
						+ data.get(nudgeClickPos).getNudgeStatus());

				if (response.equals("success"))
				{
					Toast.makeText(context, "Successfully Poked.",
							Toast.LENGTH_SHORT).show();
					// The nudge id is kept on the row so the next toggle for this row sends it.
					data.get(nudgeClickPos).setNudgeId(nudgeId);
				}
				else
				{
					// A refusal takes back the status toggled before the request.
					data.get(nudgeClickPos).setNudgeStatus(status.equals("1") ? "0" : "1");
				}
				// The dialog is dismissed on both success and refusal, and in the catch below.
				if (progressDialog != null && progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
			}
			catch (JSONException e)
			{
				// The request failed: the row takes back the status toggled before it, and the
				// user is told.
				data.get(nudgeClickPos).setNudgeStatus(status.equals("1") ? "0" : "1");
				Toast.makeText(context, context.getResources().getString(R.string.str_ntw),
						Toast.LENGTH_SHORT).show();
				if (progressDialog != null && progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
			}

		}
	}

	/**
	 * Posts a JSON body with sender breakerId, target, os "A", the shared status and nudgeidx, and
	 * returns the response body. Any exception returns "", and a missing body returns "Did not
	 * work!". Neither is JSON, so onPostExecute treats both as a failure.
	 */
	public String GET(String url, String to_BreakerId)
	{
		InputStream inputStream = null;
		String result = "";
		try
		{
			System.out.println("from_BreakerId = " + breakerId);
			System.out.println("to_BreakerId = " + to_BreakerId);
			System.out.println("status = " + status);
			System.out.println("nudgeidx = " + nudgeidx);

			JSONObject json = new JSONObject();
			json.put("breaker_id", breakerId);
			json.put("to_user_breaker_id", to_BreakerId);
			json.put("os", "A");
			json.put("status", status);
			json.put("nudge_id", nudgeidx);

			HttpPost httpPost = new HttpPost(url);

			String json1 = json.toString();
			StringEntity se = new StringEntity(json1, "UTF-8");

			httpPost.setHeader(new BasicHeader("Content-Type", "application/json"));

			httpPost.setHeader("Content-type", "application/json");
			httpPost.setHeader("Accept", "application/json");
			httpPost.setEntity(se);

			HttpClient httpclient = new DefaultHttpClient();

			// Execute POST request to the given URL
			HttpResponse httpResponse = httpclient.execute(httpPost);
			inputStream = httpResponse.getEntity().getContent();

			// convert inputstream to string
			if (inputStream != null)
			{
				result = convertInputStreamToString(inputStream);
			}
			else
				result = "Did not work!";

			return result;

		}
		catch (Exception e)
		{
			return result;
		}
	}

	/**
	 * Joins all lines with their line breaks dropped, reading with the default charset; the stream
	 * is closed only when reading ends normally.
	 */
	private String convertInputStreamToString(InputStream inputStream)
			throws IOException
	{
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		System.out.println("eeeediscr");
		String line = "";
		String result = "";
		while ((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();

		return result;
	}

	/**
	 * data, holder and the other references end null, so getCount and getView must not run after
	 * this.
	 */
	public void nullObjects()
	{
		for(int i=0;i<data.size();i++)
		{
			data.remove(i);
		}
		
		if(data!=null)
		{
			data = null;
		}
		
		
		if(mfrag!=null)
		{
			mfrag = null;
		}
		
		if(progressDialog!=null)
		{
			progressDialog = null;
		}
		
		for(int i=0;i<holder.length;i++)
		{
			if(holder[i]!=null)
			{
			holder[i] = null;
			}
		}
		
		if(tf!=null)
		{
			tf = null;
		}
		
		if(tf1!=null)
		{
			tf1 = null;
		}
		
		if(sqlitemessage!=null)
		{
			sqlitemessage = null;
		}
		
	}

}
