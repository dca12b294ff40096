package app.auth;

import com.google.gson.reflect.TypeToken;
import com.melravel.reefcolor.model.entity.AccountAuthTokenInfo;
import com.melravel.reefcolor.model.response.BaseResp;

/**
 * Gson TypeToken subclass with no members: the type the token refresh's reply is read as.
 */
public final class ResponseTypeToken extends TypeToken<BaseResp<AccountAuthTokenInfo>> {
}
