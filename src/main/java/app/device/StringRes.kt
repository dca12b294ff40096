package app.device

import android.content.Context

/**
 * Resolves a string through the given context, so an activity already wrapped with the app
 * locale gives the text in the app language.
 */
fun getStringRes(id: Int, context: Context): String = context.getString(id)
