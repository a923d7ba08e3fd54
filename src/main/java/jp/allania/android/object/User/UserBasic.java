/*
 * A user who signs in with a mail address and password: the password is appended after the base
 * fields in the Parcel and in the registration form.
 */
package jp.allania.android.object.User;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserBasic extends UserBase {
	private String password;
	
	public UserBasic(Parcel in){
		super(in);
		// Read last because writeToParcel writes it after the base fields.
		password = in.readString();
	}
	
	public UserBasic(){}
	
	public String getPassword(){
		return password;
	}
	
	public void setPassword(String password){
		this.password = password;
	}
	
	/**
	 * Its own CREATOR makes unparceling rebuild a UserBasic and read the password, rather than a
	 * bare UserBase.
	 */
	public static final Parcelable.Creator<UserBasic> CREATOR = new Parcelable.Creator<UserBasic>() {
		@Override
		public UserBasic createFromParcel(Parcel in) {
			return new UserBasic(in);
		}

		@Override
		public UserBasic[] newArray(int size) {
			return new UserBasic[size];
		}
	};
	
	@Override
	public void writeToParcel(Parcel out, int arg1) {
		super.writeToParcel(out, arg1);
		
		out.writeString(password);
	}
	
	@Override
	public ArrayList<NameValuePair> toNameValuePairs()
	{
		ArrayList<NameValuePair> params = super.toNameValuePairs();
		
		params.add(new BasicNameValuePair("password", password));
		
		return params;
	}

	@Override
	public ArrayList<NameValuePair> getLoginParams()
	{
		ArrayList<NameValuePair> params = super.getLoginParams();

		// Login sends the mail address as the username value, paired with the password.
		params.add(new BasicNameValuePair("username", super.getMailAddress()));
		params.add(new BasicNameValuePair("password", this.getPassword()));
		return params;
	}
}
