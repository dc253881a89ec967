/*
 * Carries share data between components as a Parcelable. The single path is fixed at construction,
 * mimeType may be set later, and text stays empty unless it is read from a parcel. getImagePaths
 * joins the single path and the optional path list into one view.
 */
package sharemodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What is to be shared: one file given at creation, or a list of files, with its mime type and
 * the text that goes with it.
 */
public class ShareInfo implements Parcelable {
    private final String filePath;
    private String mimeType = "";
    private String text = "";
    private List<String> filePaths;

    public ShareInfo(String filePath) {
        this.filePath = filePath;
    }

    protected ShareInfo(Parcel in) {
        filePath = in.readString();
        mimeType = in.readString();
        text = in.readString();
        // Fields are read in the exact order writeToParcel writes them; changing one side without
        // the other shifts every later value.
        filePaths = in.createStringArrayList();
    }

    public String getFilePath() {
        return filePath;
    }

    public String getText() {
        return text;
    }

    public String getExtraValue() {
        return text;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public List<String> getImagePaths() {
        // With no list set, a non-empty single path comes back as a one-item immutable list.
        // Otherwise the list itself is returned, which is null when neither was given.
        if (filePaths == null && filePath != null && !filePath.isEmpty()) {
            return Collections.singletonList(filePath);
        }
        return filePaths;
    }

    public void setFilePaths(List<String> filePaths) {
        // Copies the caller's list, so later changes to that list don't reach this object.
        this.filePaths = filePaths == null ? null : new ArrayList<>(filePaths);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeString(mimeType);
        dest.writeString(text);
        dest.writeStringList(filePaths);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShareInfo> CREATOR = new Creator<ShareInfo>() {
        @Override
        public ShareInfo createFromParcel(Parcel in) {
            return new ShareInfo(in);
        }

        @Override
        public ShareInfo[] newArray(int size) {
            return new ShareInfo[size];
        }
    };
}
