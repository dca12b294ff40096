package app.auth;

import com.google.gson.reflect.TypeToken;

/**
 * Gson TypeToken subclass with no members, declared without a type argument.
 */
public final class ResponseTypeToken extends TypeToken {
}
