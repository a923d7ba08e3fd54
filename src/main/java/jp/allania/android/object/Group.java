/*
 * Holds one group's editable fields, carries them between screens as a Parcelable, and turns them
 * into POST parameters for the create/edit API. groupId starts as NEW_GROUP, so a fresh instance
 * stands for a group that is not yet saved. adminUserId and loginUserId are not part of
 * toNameValuePairs. They exist only so canEditByUser can decide member-removal rights on the
 * client.
 */
package jp.allania.android.object;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import jp.allania.android.constant.AllaniaConstant;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * グループの情報
 * 
 * Field names follow the mygroup table and the group JSON (id, name, profile, prefecture_id,
 * group_category_id, visible, admin_user_id). Passed between screens as the Parcelable "GROUP".
 */
public class Group implements Parcelable {

	/**
	 * 新規作成時のグループID（未作成）
	 */
	public static final int NEW_GROUP = 0;

	/**
	 * Stays NEW_GROUP (0) until setGroupId gives it a server id.
	 */
	private int groupId = NEW_GROUP;
	private String name;
	private String profile;
	private int prefectureId;
	private int groupCategoryId;
	private boolean visible;
	/** Server thumbnail URL of an existing group, or the content Uri of a newly picked image */
	private Uri thumbnailUri;
	/** admin_user_id of the group, 0 when unknown */
	private int adminUserId;
	/** id of the signed-in user (pref KEY_USER_ID), 0 when unknown */
	private int loginUserId;

	public Group() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public Group(Parcel in) {
		groupId = in.readInt();
		name = in.readString();
		profile = in.readString();
		prefectureId = in.readInt();
		groupCategoryId = in.readInt();
		// The boolean travels as an int: 1 reads back as true and any other value as false.
		visible = in.readInt() == 1;
		// The Uri class loader lets readParcelable rebuild the Uri; a null written by
		// writeToParcel comes back as null.
		thumbnailUri = in.readParcelable(Uri.class.getClassLoader());
		adminUserId = in.readInt();
		loginUserId = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The write order must match the read order in Group(Parcel) field for field, so a new
		// field goes at the same position in both.
		parcel.writeInt(groupId);
		parcel.writeString(name);
		parcel.writeString(profile);
		parcel.writeInt(prefectureId);
		parcel.writeInt(groupCategoryId);
		parcel.writeInt(visible ? 1 : 0);
		parcel.writeParcelable(thumbnailUri, flags);
		parcel.writeInt(adminUserId);
		parcel.writeInt(loginUserId);
	}

	/**
	 * Required by the Parcelable contract; the framework uses this static field to rebuild Group
	 * instances from a parcel.
	 */
	public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
		@Override
		public Group createFromParcel(Parcel in) {
			return new Group(in);
		}

		@Override
		public Group[] newArray(int size) {
			return new Group[size];
		}
	};

	/**
	 * グループ作成・編集APIに送信するパラメータ
	 * 
	 * @return name, profile, prefecture_id, group_category_id, visible (1/0). A null name or
	 *         profile is kept as a null value, which the caller leaves out.
	 */
	public ArrayList<NameValuePair> toNameValuePairs() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(AllaniaConstant.KEY_NAME, name));
		params.add(new BasicNameValuePair(AllaniaConstant.KEY_PROFILE, profile));
		// Ids are sent as decimal text, so an unset prefectureId or groupCategoryId goes out as
		// "0".
		params.add(new BasicNameValuePair(AllaniaConstant.KEY_PREFECTURE, String.valueOf(prefectureId)));
		params.add(new BasicNameValuePair(AllaniaConstant.KEY_GROUP_CATEGORY_ID, String.valueOf(groupCategoryId)));
		params.add(new BasicNameValuePair(AllaniaConstant.KEY_IS_VISIBLE, visible ? "1" : "0"));
		return params;
	}

	/**
	 * 指定ユーザーのメンバー操作（グループからの削除）ができるか
	 * 
	 * The group admin may remove any other member; any other signed-in member may only remove
	 * (leave with) himself. Needs setAdminUserId and setLoginUserId.
	 * 
	 * @param userId
	 *            対象メンバーのユーザーID
	 */
	public boolean canEditByUser(int userId) {
		// With no known signed-in user, nobody may be removed.
		if (loginUserId == 0) {
			return false;
		}
		// Admin case: with adminUserId 3 and loginUserId 3, target 5 gives true and target 3 gives
		// false, so the admin cannot remove himself through this check.
		if (adminUserId != 0 && loginUserId == adminUserId) {
			return userId != adminUserId;
		}
		// Non-admin case: loginUserId 5 may act only on userId 5. This case is also reached when
		// adminUserId is 0, which limits every user to himself.
		return userId == loginUserId;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public int getPrefectureId() {
		return prefectureId;
	}

	public void setPrefectureId(int prefectureId) {
		this.prefectureId = prefectureId;
	}

	public int getGroupCategoryId() {
		return groupCategoryId;
	}

	public void setGroupCategoryId(int groupCategoryId) {
		this.groupCategoryId = groupCategoryId;
	}

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public Uri getThumbnailUri() {
		return thumbnailUri;
	}

	public void setThumbnailUri(Uri thumbnailUri) {
		this.thumbnailUri = thumbnailUri;
	}

	public void setAdminUserId(int adminUserId) {
		this.adminUserId = adminUserId;
	}

	public void setLoginUserId(int loginUserId) {
		this.loginUserId = loginUserId;
	}
}
