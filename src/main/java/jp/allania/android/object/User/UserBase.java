/*
 * Holds a user's profile and notification settings, carries them between Android components as a
 * Parcel, and turns them into POST form fields for registration and login. Subclasses for each
 * sign-in method extend both the Parcel layout and the form by calling the base method first and
 * then appending their own fields. The base field order must therefore stay fixed for every
 * subclass to read its data back correctly.
 */
package jp.allania.android.object.User;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserBase implements Parcelable{
	private int userId;
	private String userName;
	private int prefectureId;
	private boolean isMale;
	private int birthYear;
	private String mailAddress;
	private boolean receiveMail;
	private boolean enablePushNotification;
	
	public int getUserId() 
	{
		return userId;
	}

	public void setUserId(int userId) 
	{
		this.userId = userId;
	}
	
	public String getUserName() 
	{
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getPrefectureId() {
		return prefectureId;
	}

	public void setPrefectureId(int prefectureId) {
		this.prefectureId = prefectureId;
	}

	public boolean isMale() {
		return isMale;
	}

	public void setMale(boolean isMale) {
		this.isMale = isMale;
	}

	public int getBirthYear() {
		return birthYear;
	}

	public void setBirthYear(int birthYear) {
		this.birthYear = birthYear;
	}

	public String getMailAddress() {
		return mailAddress;
	}

	public void setMailAddress(String mailAddress) {
		this.mailAddress = mailAddress;
	}
	
	public boolean isReceiveMail() {
		return receiveMail;
	}

	public void setReceiveMail(boolean receiveMail) {
		this.receiveMail = receiveMail;
	}

	public boolean isEnablePushNotification() {
		return enablePushNotification;
	}

	public void setEnablePushNotification(boolean enablePushNotification) {
		this.enablePushNotification = enablePushNotification;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Booleans are written as 1 or 0 ints, and the Parcel constructor reads them back in the same
	 * order, treating only 1 as true. Subclasses append after these eight values, so adding a
	 * field here shifts their data.
	 */
	@Override
	public void writeToParcel(Parcel out, int arg1) {
		out.writeInt(userId);
		out.writeString(userName);
		out.writeInt(prefectureId);
		out.writeInt(isMale? 1 : 0);
		out.writeInt(birthYear);
		out.writeString(mailAddress);
		out.writeInt(receiveMail? 1 : 0);
		out.writeInt(enablePushNotification? 1 : 0);
	}
	
	public static final Parcelable.Creator<UserBase> CREATOR = new Parcelable.Creator<UserBase>() {
		@Override
		public UserBase createFromParcel(Parcel in) {
			return new UserBase(in);
		}

		@Override
		public UserBase[] newArray(int size) {
			return new UserBase[size];
		}
	};
	
	public UserBase()
	{
		
	}
	/**
	 * Must read exactly what writeToParcel writes, in the same order, because subclass
	 * constructors continue reading from where this one stops.
	 */
	public UserBase(Parcel in)
	{
		this.userId = in.readInt();
		this.userName = in.readString();
		this.prefectureId = in.readInt();
		this.isMale = (in.readInt() == 1? true : false);
		this.birthYear = in.readInt();
		this.mailAddress = in.readString();
		this.receiveMail = (in.readInt() == 1? true : false);
		this.enablePushNotification = (in.readInt() == 1? true : false);
	}
	
	/**
	 * Every field is sent, nulls included. sex is m or f from isMale, and the two flags become 1
	 * or 0.
	 */
	public ArrayList<NameValuePair> toNameValuePairs()
	{
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("name", userName));
		params.add(new BasicNameValuePair("mail", mailAddress));
		params.add(new BasicNameValuePair("sex", isMale? "m" : "f"));
		params.add(new BasicNameValuePair("prefecture_id", String.valueOf(prefectureId)));
		params.add(new BasicNameValuePair("birth_year", String.valueOf(birthYear)));
		
		params.add(new BasicNameValuePair("recieve_mail", receiveMail ? "1" : "0"));
		params.add(new BasicNameValuePair("enable_push_notification", enablePushNotification ? "1" : "0"));
		
		return params;
	}
	
	/**
	 * Returns an empty list that each subclass extends with its own credentials, so a plain
	 * UserBase produces no login fields.
	 */
	public ArrayList<NameValuePair> getLoginParams()
	{
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		
		return params;
	}
	
	@Override
	public String toString()
	{
		// super.toString() is Object's class name and hash code, which tells instances apart in
		// logs.
		return String.format("<%s> Name = %s, Gender = %s, Mail = %s, BirthYear = %d, Pref = %d",
				super.toString(),
				userName,
				isMale?"m" : "f",
				mailAddress,
				birthYear,
				prefectureId);
	}

}
