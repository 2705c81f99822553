// Stand-in for the video player's MediaBean: one item of the play list handed to EduPlayerActivity.
package com.lorvirel.edu.tvplayer.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class MediaBean implements Parcelable {

	public String name;
	public String playUrl;
	/** 1 a CDN address, 0 a TPS address. */
	public int urlType;
	public String imageUrl;
	public String id;
	/** "0" playable, "-1" not bought. */
	public String isBuy;
	public String buyAction;
	public Bundle buyBundle;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(playUrl);
		dest.writeInt(urlType);
		dest.writeString(imageUrl);
		dest.writeString(id);
		dest.writeString(isBuy);
		dest.writeString(buyAction);
		dest.writeBundle(buyBundle);
	}

	public static final Parcelable.Creator<MediaBean> CREATOR = new Parcelable.Creator<MediaBean>() {
		@Override
		public MediaBean createFromParcel(Parcel in) {
			MediaBean bean = new MediaBean();
			bean.name = in.readString();
			bean.playUrl = in.readString();
			bean.urlType = in.readInt();
			bean.imageUrl = in.readString();
			bean.id = in.readString();
			bean.isBuy = in.readString();
			bean.buyAction = in.readString();
			bean.buyBundle = in.readBundle(MediaBean.class.getClassLoader());
			return bean;
		}

		@Override
		public MediaBean[] newArray(int size) {
			return new MediaBean[size];
		}
	};
}
