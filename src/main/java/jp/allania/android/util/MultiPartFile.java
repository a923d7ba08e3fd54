/*
 * Describes one file part of a multipart upload: part name, file name, MIME type, content URI, and
 * whether an image is scaled down to resizeWidth before sending. Being Parcelable, it can be
 * carried in Intent extras and Bundles. The Parcel constructor must read the fields in exactly the
 * order writeToParcel writes them, or every later field is shifted.
 */
package jp.allania.android.util;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * マルチパートで送信する添付ファイルの情報
 * 
 * The content is read from uri when the request is sent (HttpUtility.addFile). With
 * setResizeImage(true) an image is scaled down to resizeWidth pixels wide first.
 */
public class MultiPartFile implements Parcelable {

	/** マルチパートのパート名 */
	private String name;
	/** ファイル名 */
	private String fileName;
	/** MIMEタイプ */
	private String mimeType;
	/** ファイルのURI */
	private Uri uri;
	/** 送信前に画像を縮小するか */
	private boolean resizeImage = false;
	/** 縮小後の最大幅(px) */
	private int resizeWidth = 0;

	public MultiPartFile(String name, String fileName, String mimeType, Uri uri) {
		this.name = name;
		this.fileName = fileName;
		this.mimeType = mimeType;
		this.uri = uri;
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public MultiPartFile(Parcel in) {
		name = in.readString();
		fileName = in.readString();
		mimeType = in.readString();
		uri = in.readParcelable(Uri.class.getClassLoader());
		// The boolean travels as an int, 1 for true and 0 for false; any other value reads as
		// false.
		resizeImage = in.readInt() == 1;
		resizeWidth = in.readInt();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no special content flags.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(name);
		parcel.writeString(fileName);
		parcel.writeString(mimeType);
		// The Uri is written as a nested Parcelable and read back with Uri's class loader.
		parcel.writeParcelable(uri, flags);
		parcel.writeInt(resizeImage ? 1 : 0);
		parcel.writeInt(resizeWidth);
	}

	/**
	 * Parcelable requires this public static CREATOR field; createFromParcel delegates to the
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator<MultiPartFile> CREATOR = new Parcelable.Creator<MultiPartFile>() {
		@Override
		public MultiPartFile createFromParcel(Parcel in) {
			return new MultiPartFile(in);
		}

		@Override
		public MultiPartFile[] newArray(int size) {
			return new MultiPartFile[size];
		}
	};

	public String getName() {
		return name;
	}

	public String getFileName() {
		return fileName;
	}

	public String getMimeType() {
		return mimeType;
	}

	public Uri getUri() {
		return uri;
	}

	public boolean isResizeImage() {
		return resizeImage;
	}

	public void setResizeImage(boolean resizeImage) {
		this.resizeImage = resizeImage;
	}

	public int getResizeWidth() {
		return resizeWidth;
	}

	public void setResizeWidth(int resizeWidth) {
		this.resizeWidth = resizeWidth;
	}
}
