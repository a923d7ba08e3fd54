/*
 * Holds one group board post, carries it between Android components as a Parcel, and turns it into
 * the POST form fields for the board request. The Parcel constructor reads the fields in exactly
 * the order writeToParcel writes them. The no-argument constructor marks the target group as unset
 * with -1 until a caller assigns it.
 */
package jp.allania.android.object.Board;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import jp.allania.android.util.MultiPartFile;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 *
 *グループの掲示板にポストするためのPOJOなオブジェクトをモデル化
 *
 *
 */
public class Board implements Parcelable{
	public int groupId;
	public int userId;
	public int replyId;
	public String title;
	public String body;
	public MultiPartFile attachment;
	
	/**
	 * Marks an unset groupId; validateValues compares against it.
	 */
	private static final int INVALID_GROUP_ID = -1;
	
	public Board(){
		groupId = INVALID_GROUP_ID;
	}
	
	public Board(Parcel in){
		groupId = in.readInt();
		userId = in.readInt();
		replyId = in.readInt();
		title = in.readString();
		body = in.readString();
		// The attachment is read as a nested Parcelable with MultiPartFile's class loader,
		// matching the writeParcelable call that writeToParcel makes last.
		attachment = in.readParcelable(MultiPartFile.class.getClassLoader());
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeInt(groupId);
		parcel.writeInt(userId);
		parcel.writeInt(replyId);
		parcel.writeString(title);
		parcel.writeString(body);
		parcel.writeParcelable(attachment, i);
	}

	public static final Parcelable.Creator<Board> CREATOR = new Parcelable.Creator<Board>() {
		@Override
		public Board createFromParcel(Parcel in) {
			return new Board(in);
		}

		@Override
		public Board[] newArray(int size) {
			return new Board[size];
		}
	};
	
	public MultiPartFile getAttachment()
	{
		return attachment;
	}
	
	/**
	 * @return 掲示板ポストする際、POSTパラメーターとして使用する値を取得
	 */
	public ArrayList<NameValuePair> getValuePairs()
	{
		ArrayList<NameValuePair> result = new ArrayList<NameValuePair>();
		// group_id and reply_id are always sent, even when unset (-1 or 0). Title and body are
		// left out when null, and the attachment never appears in these pairs.
		result.add(new BasicNameValuePair("group_id", String.valueOf(groupId)));
		
		if(body != null)
			result.add(new BasicNameValuePair("body", body));
		
		if(title != null)
			result.add(new BasicNameValuePair("title", title));
		
		result.add(new BasicNameValuePair("reply_id", String.valueOf(replyId)));
		
		return result;
	}
	
	/**
	 * 値をチェック
	 * @return 本文がなく、かつ投稿先グループが不明な場合はtrue、それ以外はfalse
	 */
	public boolean validateValues()
	{
		return body == null && groupId == INVALID_GROUP_ID;
	}
}
