/*
 * Models a group poll (question, body, deadline and answer choices) that is passed between Android
 * components as a Parcel and sent as POST form fields. Callers run validateValues with a Context
 * before getValuePairs, because validation is the step that checks the deadline and the number of
 * usable choices. getValuePairs only skips null or empty values.
 */
package jp.allania.android.object.Enquete;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import jp.allania.android.R;
import jp.allania.android.exception.InvalidParameterException;
import jp.allania.android.util.Utility;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Enquete implements Parcelable{
	public int groupId;
	public int userId;
	public String fromUserName;
	
	/**
	 * 投票のタイトル（質問文）
	 */
	public String title;
	
	/**
	 * 投票文
	 */
	public String body;
	/**
	 * Deadline as text in the app's R.string.dateformat pattern. validateValues parses it with
	 * that pattern, and getValuePairs sends it unchanged as deadline.
	 */
	public String deadlineDateTime;
	/**
	 * Answer choice texts. Empty strings may sit in the list, but they are neither sent nor
	 * counted as real choices.
	 */
	public ArrayList<String> choices;
	
	/**
	 * 複数の選択肢を選んで回答できるか
	 */
	public boolean allowMultipleSelect;
	
	private static final int INVALID_GROUP_ID = -1;
	
	public Enquete()
	{
		this.groupId = INVALID_GROUP_ID;
	}
	
	/**
	 * Field order must match writeToParcel. allowMultipleSelect is written last, as an int.
	 */
	public Enquete(Parcel in)
	{
		groupId = in.readInt();
		userId = in.readInt();
		fromUserName = in.readString();
		title = in.readString();
		body = in.readString();
		deadlineDateTime = in.readString();
		choices = in.createStringArrayList();
		allowMultipleSelect = in.readInt() != 0;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeInt(groupId);
		parcel.writeInt(userId);
		parcel.writeString(fromUserName);
		parcel.writeString(title);
		parcel.writeString(body);
		parcel.writeString(deadlineDateTime);
		parcel.writeStringList(choices);
		parcel.writeInt(allowMultipleSelect ? 1 : 0);
	}
	public static final Parcelable.Creator<Enquete> CREATOR = new Parcelable.Creator<Enquete>() {
		@Override
		public Enquete createFromParcel(Parcel in) {
			return new Enquete(in);
		}

		@Override
		public Enquete[] newArray(int size) {
			return new Enquete[size];
		}
	};
	
	/**
	 * 値をPOSTパラメーターとして出力
	 */
	public ArrayList<NameValuePair> getValuePairs()
	{
		ArrayList<NameValuePair> result = new ArrayList<NameValuePair>();
		result.add(new BasicNameValuePair("group_id", String.valueOf(groupId)));
		
		if(body != null)
			result.add(new BasicNameValuePair("body", body));
		
		if(title != null)
			result.add(new BasicNameValuePair("title", title));
		
		if(deadlineDateTime != null)
			result.add(new BasicNameValuePair("deadline", deadlineDateTime));
		
		// Each non-empty choice becomes its own pair under the repeated key choices, so ["A", "",
		// "B"] yields two choices entries in list order.
		if(choices.size() > 0)
		{
			for(String choice : choices)
			{
				if(!choice.equals(""))
					result.add(new BasicNameValuePair("choices", choice));
			}
		}
		
		result.add(new BasicNameValuePair("answer_multiple", allowMultipleSelect? "1" : "0"));
		
		return result;
	}
	
	/**
	 * 投票内容をチェック
	 * 投票内容がない場合や、投票先グループが不明な場合は失敗とする。
	 *
	 */
	public void validateValues(Context context) throws InvalidParameterException
	{
		//タイトルnull，空文字チェック
		if(title == null || title.equals(""))
			throw new InvalidParameterException(context.getString(R.string.error_empty_title));
		
		//本文null，空文字チェック
		if(body == null || body.equals(""))
			throw new InvalidParameterException(context.getString(R.string.error_empty_body));
		
		//所属グループ未選択
		if(groupId == INVALID_GROUP_ID)
			throw new InvalidParameterException(context.getString(R.string.error_unknown));
		
		//期限が過去
		Date deadlineDate = Utility.parseDate(context.getString(R.string.dateformat), deadlineDateTime);
		Calendar deadlineCal = GregorianCalendar.getInstance();
		deadlineCal.setTime(deadlineDate);
		
		Calendar today = GregorianCalendar.getInstance();
		// Compares against the current instant, time of day included, so a deadline parsed as
		// earlier today is rejected as past, while one equal to now passes. The checks stop at the
		// first failure, so each call raises at most one message.
		if(deadlineCal.compareTo(today) < 0)
			throw new InvalidParameterException(context.getString(R.string.error_enquete_input_past_date));
		
		//choicesは空文字列だと不正
		//少なくとも2つ以上選択肢がない場合は不正
		int emptyCount = 0;
		// Empty entries are counted so they can be subtracted from the total. ["A", "", "B"] gives
		// 3 - 1 = 2 and passes, while ["A", ""] gives 1 and throws.
		for(String choice : choices)
		{
			if(choice.equals(""))
				emptyCount++;
		}
		if(choices.size() - emptyCount < 2)
			throw new InvalidParameterException(context.getString(R.string.error_insufficient_choice));
	}

}
