/*
 * A group text message: the constructor fixes the category and type ids, and getValuePairs returns
 * the base form fields unchanged.
 */
package jp.allania.android.object.Message;

import java.util.ArrayList;

import jp.allania.android.constant.AllaniaConstant;

import org.apache.http.NameValuePair;

public class TextMessage extends Message{

	public TextMessage()
	{
		super();
		this.messageCategoryId = AllaniaConstant.Message.VALUE_MESSAGE_TEXT;
		this.messageTypeId = AllaniaConstant.Message.VALUE_MESSAGE_TYPE_GROUP;
	}
	
	@Override
	public ArrayList<NameValuePair> getValuePairs()
	{
		ArrayList<NameValuePair> result = super.getValuePairs();
		
		return result;
	}
	
}
