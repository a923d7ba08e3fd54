/*
 * Plain data holder for one official group from the server list. Every field stays null or 0 until
 * its setter runs, and nothing here checks the values. Unlike Group, it is not Parcelable and
 * carries no edit rights.
 */
package jp.allania.android.object;

/**
 * 公式グループの情報
 * 
 * Filled from the official group list JSON by GetOfficialGroupListTask.
 */
public class OfficialGroup {

	private int groupId;
	private int groupCategoryId;
	private String name;
	/** JSON "description" */
	private String profile;
	private String catchCopy;
	private String promoter;
	/**
	 * imageUrl and iconUrl are kept as raw strings rather than Uri, so callers parse them when
	 * they load images.
	 */
	private String imageUrl;
	private String iconUrl;
	/** Date part only, e.g. "2013-04-01" */
	private String date;

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getGroupCategoryId() {
		return groupCategoryId;
	}

	public void setGroupCategoryId(int groupCategoryId) {
		this.groupCategoryId = groupCategoryId;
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

	public String getCatchCopy() {
		return catchCopy;
	}

	public void setCatchCopy(String catchCopy) {
		this.catchCopy = catchCopy;
	}

	public String getPromoter() {
		return promoter;
	}

	public void setPromoter(String promoter) {
		this.promoter = promoter;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
