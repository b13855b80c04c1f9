/*
 * Binds parallel string arrays, one entry per position, into inflated list rows and lets the user
 * like or unlike a row from its icon. getView fills a per-position UserHolder and attaches a click
 * listener. When the network is available, the listener stores the clicked position and break id
 * in instance fields and starts LikeUnlikeAsync. That task POSTs through GETType on a background
 * thread, then on the UI thread updates the like count, icon and the shared likeStatus and
 * total_LIkes arrays for the stored position. The task reads those fields when it runs, not when
 * it is created.
 */
package com.elnebex.kitkat.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.elnebex.kitkat.R;
import com.elnebex.kitkat.utils.AppConstant;
import com.elnebex.kitkat.utils.NetworkUtils;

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
import org.json.JSONObject;

public class TopAdapter extends BaseAdapter {
	
	 Context mContext;
	private  int like_clicked;
	
	private String[] break_Id;
	  private String[] breaker_ID;
	  private String[] breaker_Name;
	  private String[] breaker_Email;
	  private String[] breker_FbID;
	  private String[] category_ID;
	  private String[] category_Name;
	  private String[] upper_Text;
	  private String[] lower_Text;
	  private String[] textimg_url;
	  private String[] image_url;
	  private String[] total_LIkes;
	  private String[] textimage_Path;
	  private String[] iamge_path;
	  private String[] status;
	  private String[] likeStatus;
	 
	  private int topbreakerListItem;
	  private String likeUnlikeStatus;
	
	  private String[] like_ID;
	  private String likeID;
	  private String breakId;
	  private String fBID;

	  /**
	   * Sized to break_Id.length in the constructor and indexed by position; onPostExecute reaches
	   * the clicked row's views through it.
	   */
	  UserHolder[] holder=null;
	  SharedPreferences pref;
	  ProgressDialog progressDialog;
	  /**
	   * Set to "1" when a success flips a row from Like to UnLike, and to "0" for the reverse.
	   */
	  String likeUnlike="0";

	  
	/**
	 * Each array must be at least as long as break_Id, because getCount uses only break_Id while
	 * getView indexes every array by position. Only the array references are stored, so later
	 * writes to likeStatus and total_LIkes change the caller's arrays.
	 */
	public TopAdapter(Context mContext , int topbreakerListItem,String[] break_Id, String[] breaker_ID,String[] breaker_Name, String[] breaker_Email, String[] breker_FbID, String[] category_ID,String[] category_Name, String[] upper_Text, String[] lower_Text, String[] textimg_url, String[] image_url, String[] total_LIkes, String[] textimage_Path,String[] iamge_path,String[] status,String[] likeStatus,String fBID) {
		this.mContext=mContext;
		this.topbreakerListItem=topbreakerListItem;
		this.break_Id=break_Id;
		this.breaker_ID=breaker_ID;
		this.breaker_Name=breaker_Name;
		this.breaker_Email=breaker_Email;
		this.breker_FbID=breker_FbID;
		this.category_ID=category_ID;
		this.category_Name=category_Name;
		this.upper_Text=upper_Text;
		this.lower_Text=lower_Text;
		this.textimg_url=textimg_url;
		this.image_url=image_url;
		this.total_LIkes=total_LIkes;
		this.textimage_Path=textimage_Path;
		this.iamge_path=iamge_path;
		this.status=status;
		this.likeStatus=likeStatus;
		this.fBID=fBID;
		
		holder=new UserHolder[break_Id.length];
		notifyDataSetChanged();
	}
	public int getCount() {
		return break_Id.length;
	}

	/**
	 * Returns the position itself, boxed, rather than any row data.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a new row on every call without using convertView, and replaces the holder stored
	 * at this position.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder[position]=null;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View row = inflater.inflate(topbreakerListItem, parent,false);
		
		holder[position] = new UserHolder();
		holder[position].mImageViewPic = (ImageView) row.findViewById(R.id.imageViewPic);
		holder[position].mImageViewUserPic = (ImageView) row.findViewById(R.id.imageViewUserPic);
		holder[position].mTextViewName = (TextView) row.findViewById(R.id.textViewName);
		holder[position].mTextViewDesc = (TextView) row.findViewById(R.id.textViewDesc);
		holder[position].mTextViewLikes = (TextView) row.findViewById(R.id.textViewLikes);
		holder[position].mImageViewLikeUnlike= (ImageView) row.findViewById(R.id.imageView1);
		row.setTag(holder[position]);
		
		holder[position].mTextViewName.setText(breaker_Name[position]);
		holder[position].mTextViewDesc.setText(category_Name[position]);
		// A count of "12" is shown as "12 Likes".
		holder[position].mTextViewLikes.setText(total_LIkes[position] + " Likes");
		
		UrlImageViewHelper.setUrlDrawable(holder[position].mImageViewPic, textimage_Path[position]);
		// Overwritten on every bind, so it holds the id of the row bound last.
		breakId=break_Id[position];
		
		// An empty path gets the bundled default picture instead of a URL load.
		if(iamge_path[position].equals("")){
			holder[position].mImageViewUserPic.setBackgroundResource(R.drawable.defaultpic);
		}else{
		UrlImageViewHelper.setUrlDrawable(holder[position].mImageViewUserPic, iamge_path[position]);
		}
		
		// Both fonts are loaded from assets again for every row.
		Typeface item = Typeface.createFromAsset(mContext.getAssets(),"fonts/item.ttf");
		Typeface header = Typeface.createFromAsset(mContext.getAssets(),"fonts/header.ttf");
		holder[position].mTextViewName.setTypeface(item);
		holder[position].mTextViewDesc.setTypeface(header);
		
		
		// The icon depends only on likeStatus[position]: "Like" shows the like drawable and any
		// other value shows unlike.
		for (int i = 0; i <= position; i++) {
			if (likeStatus[position].equals("Like")) {
				holder[position].mImageViewLikeUnlike.setBackgroundResource(R.drawable.like);
			} else {
				holder[position].mImageViewLikeUnlike.setBackgroundResource(R.drawable.unlike);
			}
		}
	 
		_loadLikeClickListener(position);
		
		return row;
}
	@SuppressWarnings("deprecation")
	private void _loadLikeClickListener(final int position) {
		holder[position].mImageViewLikeUnlike.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {

				if (NetworkUtils.isNetworkAvailable(mContext)) {
			
					// onPostExecute and GETType read these fields later to know which row and id
					// the request is for.
					like_clicked=position;
					likeID=break_Id[position];
				
				// A "Like" status means the item is currently liked, so the click removes the like
				if(likeStatus[like_clicked].equals("Like"))
					new LikeUnlikeAsync().execute(AppConstant.UNLIKE_BREAKER);
				else
					new LikeUnlikeAsync().execute(AppConstant.LIKE_BREAKER);
					
				notifyDataSetChanged();
				
				}
			}
		});
	}
	
	/**
	 * Shows a shared progress dialog, sends the request off the UI thread, then applies the
	 * server's answer to the stored row.
	 */
	private class LikeUnlikeAsync extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reuses the one dialog field, creating the dialog only on first use or after
			// nullObjects cleared it.
			if(progressDialog==null)
			{
				progressDialog = ProgressDialog.show(mContext, "", "Loading Please wait....");
				progressDialog.setCancelable(true);
			}
			else if(!progressDialog.isShowing()){
				progressDialog.show();
				progressDialog.setCancelable(true);
			}
		}
		
		@Override
		protected String doInBackground(String... urls) {
			return GETType(urls[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				// GETType returns "" on failure, which skips parsing but still dismisses the
				// dialog.
				if(result.trim().length()>0){
					JSONObject jsonobject = new JSONObject(result);
					System.out.println("~~~~~~~~~~"+jsonobject);
					String	response = jsonobject.getString("response");
					String message = jsonobject.getString("message");
			
					if(response.equalsIgnoreCase("success")){
						// With a stored total of "5", a "Like deleted" message gives 4, and any
						// other success message gives 6.
						int like = Integer.parseInt(total_LIkes[like_clicked].toString());
						
						System.out.println("like = " + like);
						System.out.println("message = " + message);
						
						if (message.equalsIgnoreCase("Like deleted")) {
							System.out.println("Like del ");
							like -= 1;
							
							holder[like_clicked].mTextViewLikes.setText(like + " Likes");
						}else{
							System.out.println("Like");
							like += 1;
							holder[like_clicked].mTextViewLikes.setText(like + " Likes");
						}
						
						System.out.println("likeStatus[" + like_clicked + "] = "
								+ likeStatus[like_clicked]);
						
						// The status flips only after the server reports success, so the next
						// click sends the opposite request.
						if (likeStatus[like_clicked].equals("Like")) {
							likeUnlike = "1";
							likeStatus[like_clicked] = "UnLike";
							holder[like_clicked].mImageViewLikeUnlike.setBackgroundResource(R.drawable.unlike);
					
							}else {
							likeUnlike = "0";
							likeStatus[like_clicked] = "Like";
							holder[like_clicked].mImageViewLikeUnlike.setBackgroundResource(R.drawable.like);
						
						}
						String likes = like + "";
						total_LIkes[like_clicked] = likes;
						System.out.println("like" + like);
					}
				}
				if(progressDialog!=null && progressDialog.isShowing())
					progressDialog.dismiss();
			} catch (Exception e) { 
				// A JSON or number-parsing failure only closes the dialog, so the row keeps its
				// previous count and icon.
				if(progressDialog!=null && progressDialog.isShowing())
					progressDialog.dismiss();
			}
		}
	}
	
	/**
	 * Posts {"user_fb_id": fBID, "break_id": likeID} to the given URL and returns the response
	 * body. Any exception is logged and "" is returned.
	 */
	public String GETType(String url){

		String result="";  	       
		InputStream inputStream = null;
		try {
			JSONObject json = new JSONObject();

			System.out.println("fBID = "+fBID);
			System.out.println("likeID = "+likeID);
		
			json.put("user_fb_id", fBID);
			json.put("break_id",likeID);
			
			HttpPost httpPost = new HttpPost(url);
			
			httpPost.setHeader(new BasicHeader("Content-Type", "application/json"));
			httpPost.setHeader("Content-type", "application/json");
			httpPost.setHeader("Accept", "application/json");
			
			httpPost.setEntity(new StringEntity(json.toString(),"UTF-8"));
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpPost);
			inputStream = httpResponse.getEntity().getContent();		
			result = convertInputStreamToString(inputStream);
		} catch (Exception e) {
			// getLocalizedMessage can be null, which Log.d does not accept as a message, so it is
			// joined to an empty string.
			Log.d("InputStream", "" + e.getLocalizedMessage());
		}
		return result;  	  
}
	  
   /**
    * Joins the lines without separators, so line breaks in the body are lost. On a read error it
    * returns what was read so far and still closes the stream.
    */
   private String convertInputStreamToString(InputStream inputStream) {
	 BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
	
	  String result = "";
	  String line = "";
	  try {
		  while ((line = bufferedReader.readLine()) != null)
	  
		  result += line;
	  }
	  catch (IOException e) { e.printStackTrace(); }
		try {
		  inputStream.close();
		  
	  } catch (IOException e) {
		  e.printStackTrace();
	  }
	  
	  return result;
   }

	
	/**
	 * Holds the views of one inflated row, so the async task can update that row after the
	 * request.
	 */
	class UserHolder {
		ImageView mImageViewPic;
		ImageView mImageViewUserPic;
		TextView mTextViewName;
		TextView mTextViewDesc;
		TextView mTextViewLikes;
		ImageView mImageViewLikeUnlike;
	}
	
	
	  /**
	   * Drops the references to the row holders, preferences and dialog without dismissing the
	   * dialog. The holder array keeps its length, so a later getView refills its entries.
	   */
	  public void nullObjects(){
		  for(int i=0;i<holder.length;i++){
		  	if(holder[i]!=null)
		  		holder[i]=null;
		  }
		  if(pref!=null)
		  {
			  pref=null;
		  }
		  
		  if(progressDialog!=null)
	  		{
  			progressDialog=null;
	  		}
	 }

}
