/*
 * A user who signs in through Twitter. The Twitter id, OAuth token and token secret are carried
 * after the base fields in the Parcel and are sent in both the registration and login forms.
 */
package jp.allania.android.object.User;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserTwitter extends UserBase implements Parcelable	{
	private String twitterId;
	private String oauthToken;
	private String oauthTokenSecret;
	
	public UserTwitter(){
		
	}
	
	public UserTwitter(Parcel in){
		super(in);
		// Read in the same order writeToParcel writes them, after the base class has read its
		// eight values.
		twitterId = in.readString();
		oauthToken = in.readString();
		oauthTokenSecret = in.readString();
	}
	
	public String getTwitterId(){
		return twitterId;
	}
	
	public void setTwitterId(String twitterId){
		this.twitterId = twitterId;
	}
	
	public String getOauthToken(){
		return oauthToken;
	}
	
	public void setOauthToken(String oauthToken){
		this.oauthToken = oauthToken;
	}
	
	public String getOauthTokenSecret(){
		return oauthTokenSecret;
	}
	
	public void setOauthTokenSecret(String oauthTokenSecret){
		this.oauthTokenSecret = oauthTokenSecret;
	}
	
	/**
	 * Its own CREATOR lets unparceling rebuild a UserTwitter with the three extra fields instead
	 * of a bare UserBase.
	 */
	public static final Parcelable.Creator<UserTwitter> CREATOR = new Parcelable.Creator<UserTwitter>() {
		@Override
		public UserTwitter createFromParcel(Parcel in) {
			return new UserTwitter(in);
		}

		@Override
		public UserTwitter[] newArray(int size) {
			return new UserTwitter[size];
		}
	};
	
	@Override
	public void writeToParcel(Parcel out, int arg1) {
		super.writeToParcel(out, arg1);
		
		out.writeString(twitterId);
		out.writeString(oauthToken);
		out.writeString(oauthTokenSecret);
	}
	
	@Override
	public ArrayList<NameValuePair> toNameValuePairs()
	{
		ArrayList<NameValuePair> params = super.toNameValuePairs();
		
		params.add(new BasicNameValuePair("twitter_id", twitterId));
		// The OAuth token goes out under access_token and the token secret under secret_token, the
		// same keys getLoginParams uses.
		params.add(new BasicNameValuePair("access_token", oauthToken));
		params.add(new BasicNameValuePair("secret_token", oauthTokenSecret));
		
		return params;
	}
	
	@Override
	public ArrayList<NameValuePair> getLoginParams()
	{
		ArrayList<NameValuePair> params = super.getLoginParams();
		
		// Since the base login list is empty, login sends exactly these three fields.
		params.add(new BasicNameValuePair("twitter_id", twitterId));
		params.add(new BasicNameValuePair("access_token", oauthToken));
		params.add(new BasicNameValuePair("secret_token", oauthTokenSecret));
		
		return params;
	}
}
