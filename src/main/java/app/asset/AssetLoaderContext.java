/*
 * Collects what an asset loader needs: a base URL that ends in a slash, a map of assets, and an
 * application context taken from the callback when that callback is a View.
 */
package app.asset;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;

public final class AssetLoaderContext {
    public static final Object LOCK = new Object();
    public final Context appContext;
    public final String baseUrl;
    public final HashMap assetsMap;

    public AssetLoaderContext(final Drawable.Callback callback, final String baseUrl, final HashMap assetsMap) {
        // TextUtils.isEmpty treats null and empty alike, so both skip the append; "img" becomes
        // "img/" while "img/" is kept as is.
        if (!TextUtils.isEmpty((CharSequence)baseUrl) && baseUrl.charAt(baseUrl.length() - 1) != '/') {
            this.baseUrl = baseUrl + '/';
        }
        else {
            this.baseUrl = baseUrl;
        }
        this.assetsMap = assetsMap;
        Context applicationContext2;
        // Any callback that is not a View leaves appContext null.
        if (!(callback instanceof View)) {
            applicationContext2 = null;
        }
        else {
            applicationContext2 = ((View)callback).getContext().getApplicationContext();
        }
        this.appContext = applicationContext2;
    }
}
