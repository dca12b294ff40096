/*
 * Parcelable creator that rebuilds a SocImageWrapper from a Parcel and allocates typed arrays of
 * it for Android parceling.
 */
package imagewrapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.realsil.sdk.dfu.image.wrapper.SocImageWrapper;

public final class SocImageWrapperCreator implements Parcelable.Creator {
    public SocImageWrapperCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        return new SocImageWrapper(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SocImageWrapper[size];
    }
}
