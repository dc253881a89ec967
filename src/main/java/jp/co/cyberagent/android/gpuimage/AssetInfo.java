package jp.co.cyberagent.android.gpuimage;

import serialization.SerializedKey;

/**
 * Description of a downloadable asset, filled by key-based deserialization.
 */
public class AssetInfo {

    @SerializedKey("remoteAssetId")
    public String remoteAssetId;

    @SerializedKey("source")
    public String source;

    /**
     * Checksum of the downloaded asset.
     */
    @SerializedKey("md5")
    public String md5;
}
