/*
 * Gson model for an asset record, mapping JSON keys to three public string fields.
 */
package jp.co.cyberagent.android.gpuimage;

import com.google.gson.annotations.SerializedName;

public class AssetInfo {

    @SerializedName("remoteAssetId")
    public String remoteAssetId;

    @SerializedName("source")
    public String source;

    @SerializedName("md5")
    public String md5;
}
