/*
 * Parcelable creator that rebuilds a BinImageWrapper from a Parcel and allocates typed arrays of
 * it for Android parceling.
 */
package imagewrapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.realsil.sdk.dfu.image.wrapper.BinImageWrapper;

public final class BinImageWrapperCreator implements Parcelable.Creator {
    public BinImageWrapperCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        return new BinImageWrapper(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new BinImageWrapper[size];
    }
}
