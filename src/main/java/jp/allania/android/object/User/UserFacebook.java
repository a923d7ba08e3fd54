/*
 * A user who signs in through Facebook. The Facebook id and access token are added after the base
 * fields in the Parcel, added to the registration form, and are the only login fields.
 */
package jp.allania.android.object.User;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserFacebook extends UserBase{
	private String facebookId;
	private String accessToken;
	
	public UserFacebook(Parcel in)
	{
		super(in);
		// These two reads follow the base fields in the same order writeToParcel writes them;
		// swapping either side breaks the round trip.
		facebookId = in.readString();
		accessToken = in.readString();
	}
	public UserFacebook()
	{
		
	}
	
	public String getFacebookId(){
		return facebookId;
	}
	
	public void setFacebookId(String facebookId){
		this.facebookId = facebookId;
	}
	
	public String getAccessToken(){
		return accessToken;
	}
	
	public void setAccessToken(String accessToken){
		this.accessToken = accessToken;
	}
	
	/**
	 * Declared here so a UserFacebook read back from a Parcel keeps its own type and its extra
	 * fields.
	 */
	public static final Parcelable.Creator<UserFacebook> CREATOR = new Parcelable.Creator<UserFacebook>() {
		@Override
		public UserFacebook createFromParcel(Parcel in) {
			return new UserFacebook(in);
		}

		@Override
		public UserFacebook[] newArray(int size) {
			return new UserFacebook[size];
		}
	};
	
	@Override
	public void writeToParcel(Parcel out, int arg1) {
		super.writeToParcel(out, arg1);
		
		out.writeString(facebookId);
		out.writeString(accessToken);
	}
	
	@Override
	public ArrayList<NameValuePair> toNameValuePairs()
	{
		ArrayList<NameValuePair> params = super.toNameValuePairs();
		params.add(new BasicNameValuePair("facebook_id", facebookId));
		params.add(new BasicNameValuePair("access_token", accessToken));
		
		return params;
	}
	
	@Override
	public ArrayList<NameValuePair> getLoginParams()
	{
		ArrayList<NameValuePair> params = super.getLoginParams();
		// The base login list is empty, so the login form here has exactly facebook_id and
		// access_token.
		params.add(new BasicNameValuePair("facebook_id", facebookId));
		params.add(new BasicNameValuePair("access_token", accessToken));
		
		return params;
	}
}
