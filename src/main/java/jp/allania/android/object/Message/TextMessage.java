package jp.allania.android.object.Message;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class TextMessage extends Message{

	/**
	 * Fixes the category and type ids this message kind sends.
	 */
	public TextMessage()
	{
		super();
		this.messageCategoryId = "2";
		this.messageTypeId = "1";
	}
	
	@Override
	public ArrayList<NameValuePair> getValuePairs()
	{
		// Adds nothing beyond the base pairs.
		ArrayList<NameValuePair> result = super.getValuePairs();
		
		return result;
	}
	
}
