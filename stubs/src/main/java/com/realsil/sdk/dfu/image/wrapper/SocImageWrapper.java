// Stand-in for the Realtek DFU SDK (com.realsil.sdk, a vendor jar served nowhere): a parcelable
// description of a firmware image; it carries the image's file path.
package com.realsil.sdk.dfu.image.wrapper;

import android.os.Parcel;
import android.os.Parcelable;

public class SocImageWrapper implements Parcelable {
    public final String filePath;

    public SocImageWrapper(Parcel in) {
        filePath = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
    }
}
