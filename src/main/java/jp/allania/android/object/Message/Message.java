/*
 * Abstract base for messages sent to a group, holding the ids, text, recipients and attachment
 * that subclass constructors and the setters fill in. getValuePairs builds the POST form in a
 * fixed order for every subclass that calls it, and subclasses add to that list rather than
 * rebuilding it.
 */
package jp.allania.android.object.Message;

import java.util.ArrayList;

import jp.allania.android.util.MultiPartFile;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Base for message kinds, whose constructors set the category and type ids. The attachment is not
 * put into the POST pairs here.
 */
public abstract class Message {
	protected int messageId;
	protected int groupId;
	protected String messageCategoryId;
	protected String messageTypeId;
	protected String subject;
	protected String body;
	protected MultiPartFile attachment;
	/**
	 * When true, send_all_members is sent as 1. recipientUserIds is still sent as well if it is
	 * non-null.
	 */
	protected boolean isSendAllMember;
	protected ArrayList<Integer> recipientUserIds;
	protected int replyId;
	
	public MultiPartFile getAttachment() 
	{
		return attachment;
	}

	public void setAttachment(MultiPartFile attachment) 
	{
		this.attachment = attachment;
	}
	
	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	
	public ArrayList<Integer> getRecipientUserIds() {
		return recipientUserIds;
	}

	public void setRecipientUserIds(ArrayList<Integer> recipientUserIds) {
		this.recipientUserIds = recipientUserIds;
	}

	public boolean isSendAllMember() {
		return isSendAllMember;
	}

	public void setSendAllMember(boolean isSendAllMember) {
		this.isSendAllMember = isSendAllMember;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
	
	public String getBody() {
		return body;
	}
	
	public void setBody(String body) {
		this.body = body;
	}

	public String getMessageCategoryId() {
		return messageCategoryId;
	}

	public void setMessageCategoryId(String messageCategoryId) {
		this.messageCategoryId = messageCategoryId;
	}

	public String getMessageTypeId() {
		return messageTypeId;
	}

	public void setMessageTypeId(String messageTypeId) {
		this.messageTypeId = messageTypeId;
	}
	
	public int getReplyId() {
		return replyId;
	}

	public void setReplyId(int replyId) {
		this.replyId = replyId;
	}

	/**
	 * 値をPOSTパラメーターとして出力
	 */
	public ArrayList<NameValuePair> getValuePairs()
	{
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		
		// These six pairs are always added. A null subject, body or id string goes into
		// BasicNameValuePair as a null value rather than being skipped, unlike the null checks in
		// Board and Enquete.
		pairs.add(new BasicNameValuePair("group_id", String.valueOf(this.getGroupId())));
		pairs.add(new BasicNameValuePair("message_category_id", this.getMessageCategoryId()));
		pairs.add(new BasicNameValuePair("message_type_id", this.getMessageTypeId()));
		pairs.add(new BasicNameValuePair("body", this.getBody()));
		pairs.add(new BasicNameValuePair("title", this.getSubject()));
		pairs.add(new BasicNameValuePair("send_all_members", this.isSendAllMember() ? "1" : "0"));
		// 0 means no reply, so reply_id is left out (as the voice form does).
		if(replyId != 0) pairs.add(new BasicNameValuePair("reply_id", String.valueOf(replyId)));
		
		// Each recipient id becomes its own pair under the repeated key user_ids, in list order,
		// so ids [3, 7] yield user_ids=3 and user_ids=7. A null list adds nothing.
		if(recipientUserIds != null)
		{
			for(Integer id : recipientUserIds)
			{
				pairs.add(new BasicNameValuePair("user_ids", String.valueOf(id)));
			}
		}
		
		return pairs;
	}
}
