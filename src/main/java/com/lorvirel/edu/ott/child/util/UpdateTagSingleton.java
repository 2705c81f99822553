/*
 * Builds and caches the channel tag sent with payment requests: the EDU_VERSIONS prefix, an
 * underscore and the channel meta-data value, upper-cased.
 */
package com.lorvirel.edu.ott.child.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.util.LogUtils;

import java.util.Locale;

/**推广渠道参数SingLeton*/
@SuppressLint("DefaultLocale")
public class UpdateTagSingleton {

	private static final String TAG = UpdateTagSingleton.class.getSimpleName() + " ::: ";
	private static String UPDATE_TAG;
	//产品的版本标识
	private static String EDU_VERSIONS = "ott_child";
	/**
	 * Returns the cached tag when it is non-blank after trimming; otherwise rebuilds it. For
	 * example, meta-data "abc" gives "OTT_CHILD_ABC".
	 */
	public static String getUPDATE_TAG(Context context){
		if(!TextUtils.isEmpty(UPDATE_TAG)){
			UPDATE_TAG = UPDATE_TAG.trim();
			if(!TextUtils.isEmpty(UPDATE_TAG)){
				LogUtils.i(TAG+"UPDATE_TAG==" + UPDATE_TAG);
				return UPDATE_TAG;
			}else{
				return setUPDATE_TAG(context);
			}
		}else{
			return setUPDATE_TAG(context);
		}
	}

	private static String setUPDATE_TAG(Context mContext) {
		// A missing value falls back to STANDARD, giving "OTT_CHILD_STANDARD".
		Object metaData = GlobalMethod.getMetaDataValue(mContext, "UMENG_CHANNEL");
		String channel = "STANDARD";
		if(metaData!=null){
			channel = metaData.toString();
		}
		UPDATE_TAG = getEDU_VERSIONS() + "_" + channel;
		// Upper-cased in English, so the default locale (Turkish dotted i, say) changes no letter.
		UPDATE_TAG = UPDATE_TAG.toUpperCase(Locale.ENGLISH);
		LogUtils.i(TAG+"UPDATE_TAG==" + UPDATE_TAG);
		return UPDATE_TAG;
	}

	public static String getEDU_VERSIONS() {
		return EDU_VERSIONS;
	}
}
