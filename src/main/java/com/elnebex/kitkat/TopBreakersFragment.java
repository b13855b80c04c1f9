/*
 * Shows a ranked list fetched from a server in a list view, with a "more" footer button that
 * widens how many rows are visible. onCreateView picks layouts by exact screen pixel size, loads
 * the user id and language from preferences, and starts TopBreakerAsync. The task posts a JSON
 * request on a background thread through GETType, parses the JSON array reply into parallel String
 * arrays, and calls setAdaptor to build the adapter. Header icons, the back key and onResume swap
 * this fragment out of the item_detail container, calling nullObjects first on most of these
 * paths.
 */
package com.elnebex.kitkat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnebex.kitkat.adapter.TopAdapter;
import com.elnebex.kitkat.utils.AppConstant;
import com.elnebex.kitkat.utils.FileAttachPopUpUtils;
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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This Fragment class is used for calling API from Server. take the result from
 * Server as ARRAY and set List ADAPTER.
 */
public class TopBreakersFragment extends Fragment implements
        View.OnClickListener {

    /**
     * Static, so it is shared by every instance and can be set from outside this class;
     * onCreateView resets it to "" and onResume opens the camera screen when it is non-empty.
     */
    public static String ProfilePhotoPath = "";
    // Get the following data from the Server as ARRAY
    private String[] break_Id, breaker_ID, breaker_Name;
    /**
     * onPostExecute sizes every array to the reply's length, so index i in each array describes
     * the same JSON record; setAdaptor relies on this when it copies the first rows by index.
     */
    private String[] breaker_Email, breker_FbID, category_ID;
    private String[] category_Name, upper_Text, lower_Text;
    private String[] textimg_url, image_url, total_LIkes;
    /**
     * status keeps current_user_like_status as received, while likeStatus holds "UnLike" or
     * "Like", mapped from like_status.
     */
    private String[] textimage_Path, iamge_path, status, likeStatus;

    TopAdapter adapter;
    private ListView mListView;
    ProgressDialog progressDialog;
    Button btnLoadMore;
    /**
     * Sent to the server as show_all: "0" for the first load and "1" from the first "more" click
     * onward.
     */
    String all = "0";
    /**
     * Number of "more" clicks so far; setAdaptor shows ten rows per click on top of the first ten.
     */
    int showMoreClickCnt = 0;

    private ImageView mImageViewMenu, mImageViewLogo, mImageViewBreaker,
            mImageViewAdd;
    private Typeface tf1, tf;
    TextView mTextView;
    LinearLayout linear;
    LinearLayout.LayoutParams param;
    private View root;
    /**
     * Row layout id chosen in onCreateView along with the screen layout and passed to every
     * TopAdapter.
     */
    int res;
    /**
     * Screen size in pixels, read once per onCreateView and compared exactly against a few known
     * sizes.
     */
    private  int width ;
    private int height;


    /**
     * Filled by updateData from preferences; it stays "" until then and is sent as fb_id in every
     * request.
     */
    private String userId = "";
    private String lang = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;

        if (root != null) {
            root = null;
        }
        // Sizes must match exactly: 480x800 gets the 480 screen and row layouts, 720x1184 gets the
        // 720 screen with the default row, and any other size, even 480x854, gets both defaults.
        if (width == 480 && height == 800) {
            root = inflater.inflate(R.layout.frg_top_breaker480, container,
                    false);
            res = R.layout.topbreaker_list_item480;
        } else if (width == 720 && height == 1184) {
            root = inflater.inflate(R.layout.frg_top_breaker_720, container,
                    false);
            res = R.layout.topbreaker_list_item;
        } else {
            root = inflater.inflate(R.layout.frg_top_breaker, container, false);
            res = R.layout.topbreaker_list_item;
        }

        // Cleared here so that only a path set while this view is alive makes onResume leave for
        // the camera screen.
        ProfilePhotoPath = "";

        // The diagonal size in inches is only printed and does not affect layout.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        System.out.println("~~~~~~~~~screenInches" + screenInches);
        // Must run before the first TopBreakerAsync, because GETType reads userId and lang on the
        // background thread.
        updateData();
        mListView = (ListView) root.findViewById(R.id.list);
        mImageViewMenu = (ImageView) root
                .findViewById(R.id.imageViewPopup);
        mImageViewLogo = (ImageView) root
                .findViewById(R.id.imageViewMainLogo);
        mImageViewBreaker = (ImageView) root
                .findViewById(R.id.imageViewBreaker);
        mImageViewAdd = (ImageView) root
                .findViewById(R.id.imageViewCapture);
        mTextView = (TextView) root.findViewById(R.id.textView1);
        linear = (LinearLayout) root.findViewById(R.id.ll);

        mImageViewMenu.setOnClickListener(this);
        mImageViewLogo.setOnClickListener(this);
        mImageViewBreaker.setOnClickListener(this);
        mImageViewAdd.setOnClickListener(this);

        // The button sits in a plain LinearLayout so that the layout params below, with their
        // margins, apply to it inside the list footer.
        LinearLayout layout = new LinearLayout(getActivity());
        btnLoadMore = new Button(getActivity());
        btnLoadMore.setText(getResources().getString(R.string.str_more));
        btnLoadMore.setTextColor(Color.parseColor("#ec2227"));
        btnLoadMore.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        btnLoadMore.setGravity(Gravity.CENTER);
        layout.addView(btnLoadMore);

        // Button size, margins and text size are fixed pixel values per screen size; 720x1184, for
        // example, gets a 440x120 button with a 145 left margin, and unmatched sizes keep the
        // default text size.
        if (width == 800 && height == 1280) {
            param = new LinearLayout.LayoutParams(240, 70);
            param.setMargins(270, 30, 2, 2);
            btnLoadMore.setTextSize(28);
        } else if (width == 800 && height == 1216) {
            param = new LinearLayout.LayoutParams(240, 70);
            param.setMargins(270, 30, 2, 2);
            btnLoadMore.setTextSize(18);
        } else if (width == 480 && height == 800) {
            param = new LinearLayout.LayoutParams(220, 60);
            param.setMargins(130, 20, 2, 2);
        } else if (width == 720 && height == 1184) {
            param = new LinearLayout.LayoutParams(440, 120);
            param.setMargins(145, 30, 2, 90);
            btnLoadMore.setTextSize(21);
        } else {
            param = new LinearLayout.LayoutParams(440, 120);
            param.setMargins(320, 90, 2, 2);
        }
        btnLoadMore.setLayoutParams(param);
        // The footer is added before any setAdapter call, which older ListView versions require.
        mListView.addFooterView(layout);
        tf1 = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/header.ttf");
        tf = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/item.ttf");
        mTextView.setTypeface(tf1);
        btnLoadMore.setTypeface(tf);

        // Offline, no request is made and the alert leads back to BottomFragment instead.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            all = "0";
            new TopBreakerAsync().execute(AppConstant.TOP_BREAKER_OF_WEEK);
        } else {
            showAlert();
        }

        btnLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Set before the network check, so a click made while offline still changes
                // show_all for the next fetch.
                all = "1";
                showMoreClickCnt++;
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    // Only the first "more" click fetches again with show_all = "1", and so does
                    // any later click while no list has been loaded. Later clicks reuse the arrays
                    // already loaded and only widen the visible window through setAdaptor.
                    if (showMoreClickCnt <= 1 || breaker_ID == null) {
                        new TopBreakerAsync().execute(AppConstant.TOP_BREAKER_OF_WEEK);
                    } else {
                        setAdaptor();
                    }
                }
            }
        });

        // The root view needs focus in touch mode to receive the back key through the key listener
        // below.
        root.setFocusableInTouchMode(true);
        root.requestFocus();
        root.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // AppConstant.BackKeyPressed blocks re-entry while the replacement is being
                // committed and is cleared right after commit.
                if (keyCode == KeyEvent.KEYCODE_BACK && !AppConstant.BackKeyPressed) {

                    // Only ACTION_UP navigates, but true is returned for every back event, so the
                    // system never handles back here; the replacement is added to the back stack.
                    switch (event.getAction()) {
                        case KeyEvent.ACTION_UP:
                            AppConstant.BackKeyPressed = true;

                            nullObjects();

                            BottomFragment gal = new BottomFragment();
                            getActivity().getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.item_detail, gal)
                                    .addToBackStack("my_fragment").commit();
                            AppConstant.BackKeyPressed = false;
                            break;
                    }
                    return true;
                }
                return false;
            }
        });

        return root;
    }

    /**
     * Preferences are read only while userId is still "", so later calls keep the values from the
     * first read.
     */
    private void updateData() {

        if (userId == "") {
            // 0 - for private mode
            SharedPreferences pref = getActivity()
                    .getApplicationContext()
                    .getSharedPreferences("loginData", 0);
            userId = pref.getString("uid", "");
            // lang defaults to "EN", the login screen's default, when no "language" is stored.
            // GETType calls lang.toLowerCase() and onClick calls lang.equalsIgnoreCase().
            lang = pref.getString("language", "EN");

        }

    }

    // Show Alert
    private void showAlert() {
        // Network-error alert; its only button replaces this fragment with BottomFragment.
        AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
        alert.setTitle(getResources().getString(R.string.str_status));
        alert.setMessage(getResources().getString(R.string.str_ntw));
        alert.setCancelMessage(null);
        alert.setButton(getResources().getString(R.string.str_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This replace is not added to the back stack, unlike the back-key path.
                        BottomFragment bt = new BottomFragment();

                        getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.item_detail, bt).commit();
                    }
                });
        alert.show();
    }

    /**
     * Builds the adapter for a window of rows set by showMoreClickCnt; it expects the arrays to be
     * loaded. With no clicks, every loaded row is shown at position 0. With one click idx = 20, so
     * the first 20 rows are shown and the list scrolls to row 9; with two clicks idx = 30 and the
     * scroll goes to row 19.
     */
    public void setAdaptor() {
        int idx = (showMoreClickCnt * 10) + 10;
        int srlpos = 0;
        int length = breaker_ID.length;
        System.out.println("idx = " + idx);
        if (showMoreClickCnt == 0) {
            adapter = new TopAdapter(getActivity(), res, break_Id, breaker_ID, breaker_Name,
                    breaker_Email, breker_FbID, category_ID, category_Name,
                    upper_Text, lower_Text, textimg_url, image_url, total_LIkes,
                    textimage_Path, iamge_path, status, likeStatus, userId);

        } else if (showMoreClickCnt >= 1) {
            // idx - 11 is the last row of the previous window, so the list lands where the newly
            // shown rows begin.
            srlpos = idx - 11;
            // Only a reply with more than idx rows is cut down; at idx rows or fewer the full
            // arrays are used.
            if (break_Id.length > idx) {
                String loc_break_Id[] = new String[idx];
                String loc_breaker_ID[] = new String[idx];
                String loc_breaker_Name[] = new String[idx];
                String loc_breaker_Email[] = new String[idx];
                String loc_breker_FbID[] = new String[idx];
                String loc_category_ID[] = new String[idx];
                String loc_category_Name[] = new String[idx];
                String loc_upper_Text[] = new String[idx];
                String loc_lower_Text[] = new String[idx];
                String loc_textimg_url[] = new String[idx];
                String loc_image_url[] = new String[idx];
                String loc_total_LIkes[] = new String[idx];
                String loc_textimage_Path[] = new String[idx];
                String loc_iamge_path[] = new String[idx];
                String loc_likeStatus[] = new String[idx];

                // Copies the first idx entries of each parallel array into the local arrays that
                // back the reduced adapter.
                for (int i = 0; i < idx; i++) {
                    loc_break_Id[i] = break_Id[i];
                    loc_breaker_ID[i] = breaker_ID[i];
                    loc_breaker_Name[i] = breaker_Name[i];
                    loc_breaker_Email[i] = breaker_Email[i];
                    loc_breker_FbID[i] = breker_FbID[i];
                    loc_category_ID[i] = category_ID[i];
                    loc_category_Name[i] = category_Name[i];
                    loc_upper_Text[i] = upper_Text[i];
                    loc_lower_Text[i] = lower_Text[i];
                    loc_textimg_url[i] = textimg_url[i];
                    loc_image_url[i] = image_url[i];
                    loc_total_LIkes[i] = total_LIkes[i];
                    loc_textimage_Path[i] = textimage_Path[i];
                    loc_iamge_path[i] = iamge_path[i];
                    loc_likeStatus[i] = likeStatus[i];
                    adapter = new TopAdapter(getActivity(), res, loc_break_Id,
                            loc_breaker_ID, loc_breaker_Name, loc_breaker_Email,
                            loc_breker_FbID, loc_category_ID, loc_category_Name,
                            loc_upper_Text, loc_lower_Text, loc_textimg_url,
                            loc_image_url, loc_total_LIkes, loc_textimage_Path,
                            loc_iamge_path, status, loc_likeStatus, userId);
                }
            } else {

                // Fewer rows than idx: every loaded row is already in the window, so the full
                // arrays are used.
                adapter = new TopAdapter(getActivity(), res, break_Id, breaker_ID,
                        breaker_Name, breaker_Email, breker_FbID, category_ID,
                        category_Name, upper_Text, lower_Text, textimg_url,
                        image_url, total_LIkes, textimage_Path, iamge_path,
                        status, likeStatus, userId);
            }
        }
        // setSelection jumps to the row at once, and smoothScrollToPosition then animates to the
        // same row.
        mListView.setAdapter(adapter);
        mListView.setSelection(srlpos);
        mListView.smoothScrollToPosition(srlpos);
        adapter.notifyDataSetChanged();
    }

    // Async task for calling API from Server
    private class TopBreakerAsync extends AsyncTask<String, Void, String> {

        /**
         * One dialog is reused across fetches; after nullObjects clears the field, a new one is
         * created.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(getActivity(), "",
                        getResources().getString(R.string.str_loading));
                progressDialog.setCancelable(true);
            } else if (!progressDialog.isShowing()) {
                progressDialog.show();
                progressDialog.setCancelable(true);
            }
        }

        @Override
        protected String doInBackground(String... urls) {
            // Runs off the UI thread; it reads the userId, all and lang fields as they are when
            // the task runs.
            return GETType(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            System.out.println("result1 = " + result);
            try {
                // An empty result, which GETType returns after any request failure, only dismisses
                // the dialog and leaves the arrays and list as they were.
                if (result.trim().length() > 0) {
                    JSONArray json = new JSONArray(result);
                    break_Id = new String[json.length()];
                    breaker_ID = new String[json.length()];
                    breaker_Name = new String[json.length()];
                    breaker_Email = new String[json.length()];
                    breker_FbID = new String[json.length()];
                    category_ID = new String[json.length()];
                    category_Name = new String[json.length()];
                    upper_Text = new String[json.length()];
                    lower_Text = new String[json.length()];
                    textimg_url = new String[json.length()];
                    image_url = new String[json.length()];
                    total_LIkes = new String[json.length()];
                    textimage_Path = new String[json.length()];
                    iamge_path = new String[json.length()];
                    status = new String[json.length()];
                    likeStatus = new String[json.length()];
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject jsonf = json.getJSONObject(i);
                        System.out.println("~~~~~~~~~~" + jsonf);

                        break_Id[i] = jsonf.getString("break_id");
                        breaker_ID[i] = jsonf.getString("breaker_id");
                        breaker_Name[i] = jsonf.getString("breaker_name");
                        breaker_Email[i] = jsonf.getString("breaker_email");
                        breker_FbID[i] = jsonf.getString("fb_id");
                        category_ID[i] = jsonf.getString("break_category_id");
                        category_Name[i] = jsonf
                                .getString("break_category_name");
                        upper_Text[i] = jsonf.getString("upper_text");
                        lower_Text[i] = jsonf.getString("lower_text");
                        textimg_url[i] = jsonf.getString("text_image_url");
                        image_url[i] = jsonf.getString("source_image_url");
                        total_LIkes[i] = jsonf.getString("total_likes");
                        textimage_Path[i] = jsonf.getString("text_image_path");
                        iamge_path[i] = jsonf.getString("profile_image");
                        status[i] = jsonf.getString("current_user_like_status");
                        // Only the string "0", in any case, counts as "UnLike"; any other value
                        // becomes "Like".
                        if (jsonf.getString("like_status").equalsIgnoreCase(
                                "0")) {
                            likeStatus[i] = "UnLike";
                        } else {
                            likeStatus[i] = "Like";
                        }
                        System.out.println("status[" + i + "] = " + status[i]);
                    }

                    // Uses the current click count, so the fetch started by the first "more" click
                    // shows 20 rows.
                    setAdaptor();

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    mListView.notifyAll();
                } else {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            } catch (Exception e) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }

    }

    // call POST method for posting data to server
    public String GETType(String url) {
        // Posts one JSON request and returns the whole reply body as text, or "" on any failure;
        // TopBreakerAsync calls it on its background thread.
        String result = "";
        try {
            JSONObject json = new JSONObject();

            // Body shape: {"fb_id": userId, "show_all": "0" or "1", "lang": lang lower-cased and
            // trimmed}, so "EN" is sent as "en".
            json.put("fb_id", userId);
            json.put("show_all", all);
            json.put("lang", lang.toLowerCase().trim());

            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader(new BasicHeader("Content-Type",
                    "application/json"));
            httpPost.setHeader("Content-type", "application/json");
            httpPost.setHeader("Accept", "application/json");
            httpPost.setEntity(new StringEntity(json.toString(), "UTF-8"));

            HttpClient httpclient = new DefaultHttpClient();
            // A new DefaultHttpClient is created for each call; the reply is read whatever its
            // HTTP status.
            HttpResponse httpResponse = httpclient.execute(httpPost);

            // receive response as inputStream
            InputStream inputStream = httpResponse.getEntity().getContent();

            result = convertInputStreamToString(inputStream);

        } catch (Exception e) {
            // Exceptions are only logged, and result stays "", which onPostExecute treats as no
            // data.
            Log.d("InputStream", "" + e.getLocalizedMessage());
        }
        return result;
    }

    // convert result as string from API.
    private String convertInputStreamToString(InputStream inputStream) {
        // The reader uses the platform default charset; the text is built with string
        // concatenation, line by line.
        BufferedReader bufferedReader = new BufferedReader(
                new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        try {
            // readLine drops line breaks, so the lines are joined with nothing between them.
            while ((line = bufferedReader.readLine()) != null)
                result += line;

        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // The stream is closed even after a read error, and any text read up to the error is
            // still returned.
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onClick(View v) {

        // Handles the four header icons registered in onCreateView.
        switch (v.getId()) {
            case R.id.imageViewCapture:

                Intent intentt = new Intent(getActivity(),
                        FileAttachPopUpUtils.class);
                startActivity(intentt);

                break;
            case R.id.imageViewBreaker:
                nullObjects();

                // Replaces this fragment with a fresh instance, which runs onCreateView again and
                // fetches the first page with show_all "0".
                TopBreakersFragment topfrg = new TopBreakersFragment();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.item_detail, topfrg).commit();

                break;
            case R.id.imageViewPopup:
                // The language decides which side the drawer opens from: the start edge for "EN"
                // in any case, the end edge for any other value.
                if (lang.equalsIgnoreCase("EN")) {

                    MainActivity.mDrawerLayout.openDrawer(Gravity.START);
                } else {
                    MainActivity.mDrawerLayout.openDrawer(Gravity.END);
                }
                break;

            case R.id.imageViewMainLogo:
                nullObjects();

                BottomFragment kitkat = new BottomFragment();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.item_detail, kitkat).commit();

                break;
        }

    }

    /**
     * When ProfilePhotoPath is non-empty, passes it as "img_path" to a new BreakerCamera and puts
     * that fragment in place of this one.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!ProfilePhotoPath.equalsIgnoreCase("")) {
            nullObjects();
            BreakerCamera top = new BreakerCamera();
            Bundle b = new Bundle();
            b.putString("img_path", ProfilePhotoPath);
            top.setArguments(b);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.item_detail, top).commit();
        }
    }

    /**
     * Drops this fragment's view, dialog and adapter references; callers run it just before
     * replacing the fragment.
     */
    private void nullObjects() {

        if (mListView != null) {
            mListView = null;
        }
        if (progressDialog != null) {
            progressDialog = null;
        }
        // adapter.nullObjects() has to run before the adapter field is nulled, or its own cleanup
        // would be skipped.
        if (adapter != null) {
            adapter.nullObjects();
        }
        if (adapter != null) {
            adapter = null;
        }
        if (btnLoadMore != null) {
            btnLoadMore = null;
        }

        if (mImageViewMenu != null) {
            mImageViewMenu = null;
        }
        if (mImageViewLogo != null) {
            mImageViewLogo = null;
        }
        if (mImageViewBreaker != null) {
            mImageViewBreaker = null;
        }
        if (mImageViewAdd != null) {
            mImageViewAdd = null;
        }
        if (tf1 != null) {
            tf1 = null;
        }
        if (mTextView != null) {
            mTextView = null;
        }
        if (tf != null) {
            tf = null;
        }
        if (linear != null) {
            linear = null;
        }
        if (param != null) {
            param = null;
        }
        if (root != null) {
            root = null;
        }

    }
}
