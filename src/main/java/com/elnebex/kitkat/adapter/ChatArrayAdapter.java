/*
 * Shows chat messages as bubbles in a list. add keeps its own list and ArrayAdapter's list in
 * step, and getCount and getItem read only the own list. getView recycles rows, fills the text,
 * reads the language once from the "loginData" preferences and uses it to decide which side each
 * bubble sits on. nullObjects drops the list and views when the chat is torn down.
 */
package com.elnebex.kitkat.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnebex.kitkat.R;
import com.elnebex.kitkat.pojo.ChatMessage;

import java.util.ArrayList;
import java.util.List;

public class ChatArrayAdapter extends ArrayAdapter<ChatMessage>
{

	private TextView chatText;
	/**
	 * Items reach this list only through add here; getCount and getItem ignore anything added to
	 * the base adapter another way.
	 */
	private List<ChatMessage> MessageList = new ArrayList<ChatMessage>();
	private LinearLayout layout;
	private Typeface tf;
	private String lang = "";
	
	Context context;

	@Override
	public void add(ChatMessage object)
	{
		MessageList.add(object);
		super.add(object);
	}

	public ChatArrayAdapter(Context context, int textViewResourceId)
	{
		super(context, textViewResourceId);
		this.context = context;
	}

	public int getCount()
	{
		return this.MessageList.size();
	}

	public ChatMessage getItem(int index)
	{
		return this.MessageList.get(index);
	}

	public View getView(int position, View ConvertView, ViewGroup parent)
	{
		View v = ConvertView;
		if (v == null)
		{
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.chat, parent, false);
		}
		
		this.layout = (LinearLayout) v.findViewById(R.id.Message1);
		
		ChatMessage messageobj = getItem(position);
		this.chatText = (TextView) v.findViewById(R.id.SingleMessage);
		this.chatText.setText(messageobj.message);
		
		
		// lang starts as the "" literal, so this is true only before the first read; later binds
		// reuse the stored value.
		if(lang=="")
		{
			SharedPreferences pref = context
					.getSharedPreferences("loginData", Context.MODE_PRIVATE);
			// With no stored language the login screen's default, English, is used.
			lang = pref.getString("language", "EN");
		}
		
		// Background and text colour depend only on the left flag. The side flips with the
		// language: under "EN" a left message sits at the left, and under any other value it moves
		// to the right.
		if(lang.equalsIgnoreCase("EN"))
		{
			if (messageobj.left)
			{
				chatText.setBackgroundResource(R.drawable.right_chat);
				chatText.setTextColor(Color.parseColor("#ffffff"));
				layout.setGravity(Gravity.LEFT);
				
			}
			else
			{
				chatText.setBackgroundResource(R.drawable.left_chat);
				chatText.setTextColor(Color.parseColor("#bdbdbd"));
				layout.setGravity(Gravity.RIGHT);
			}
		}
		else
		{
			if (messageobj.left)
			{
				chatText.setBackgroundResource(R.drawable.right_chat);
				chatText.setTextColor(Color.parseColor("#ffffff"));
				layout.setGravity(Gravity.RIGHT);
				
			}
			else
			{
				chatText.setBackgroundResource(R.drawable.left_chat);
				chatText.setTextColor(Color.parseColor("#bdbdbd"));
				layout.setGravity(Gravity.LEFT);
			}
		}

		
       // The font is loaded from assets again on each bind.
       tf = Typeface.createFromAsset(context.getAssets(),"fonts/item.ttf");  
	   chatText.setTypeface(tf);
		
		return v;
	}
	
	/**
	 * getCount and getItem read MessageList, which ends up null, so this must only run once the
	 * list is no longer shown.
	 */
	public void nullObjects()
	{
		if(chatText!=null)
		{
			chatText = null;
		}
		
		for(int i=0;i<MessageList.size();i++)
		{
			if(MessageList!=null)
			{
				MessageList.remove(i);
			}
			
		}
		
		if(MessageList!=null)
		{
			MessageList = null;
		}
		
		if(layout!=null)
		{
			layout = null;
		}
		
		
		if(tf!=null)
		{
			tf = null;
		}
		
		
	}

}
