/*
 * Carries one download's source URL, file name and save folder between Android components as a
 * Parcelable; the parcel constructor reads the three strings in the same order that writeToParcel
 * writes them, and that shared order is what keeps the fields from swapping.
 */
package com.norvilix.ppoyo.downloader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One content to download: where from, and the file it is saved as.
 */
public class DownloadableItem implements Parcelable {

	public String m_strDownloadUrl;
	public String m_strFileName;
	public String m_strSaveDirectory;

	public DownloadableItem() {
	}

	private DownloadableItem(Parcel in) {
		m_strDownloadUrl = in.readString();
		m_strFileName = in.readString();
		m_strSaveDirectory = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(m_strDownloadUrl);
		dest.writeString(m_strFileName);
		dest.writeString(m_strSaveDirectory);
	}

	public static final Parcelable.Creator<DownloadableItem> CREATOR = new Parcelable.Creator<DownloadableItem>() {
		public DownloadableItem createFromParcel(Parcel in) {
			return new DownloadableItem(in);
		}

		public DownloadableItem[] newArray(int size) {
			return new DownloadableItem[size];
		}
	};

	@Override
	public String toString() {
		// With URL u, directory d and file f this reads "u -> d/f"; a null field shows as the text
		// null.
		return m_strDownloadUrl + " -> " + m_strSaveDirectory + "/" + m_strFileName;
	}
}
