/*
 * Handles a tap on annotated text. Given a character offset, it looks up the first string
 * annotation tagged "URL" that covers that offset and opens its item through
 * AccountUIComponentsKt.openWebView with the stored Context. The case 0 branch and the other
 * branch do the same work.
 */
package com.melravel.reefcolor.ui.account;

import kotlin.Unit;

import android.content.Context;

import androidx.compose.ui.text.AnnotatedString;

public final class LinkClickAction implements kotlin.jvm.functions.Function1 {
    public final int caseIndex;
    public final AnnotatedString text;
    public final Context context;

    public LinkClickAction(AnnotatedString annotatedString, Context context, int caseIndex) {
        this.caseIndex = caseIndex;
        this.text = annotatedString;
        this.context = context;
    }

    @Override
    public final Object invoke(Object p1) {
        int intValue = (Integer) p1;
        switch (caseIndex) {
            case 0:
                // Start and end are both the tapped offset, so only annotations spanning it match.
                // For example, a URL annotation over 10..20 matches a tap at 15, while a tap at 3
                // yields no range and nothing opens.
                AnnotatedString.Range range = (AnnotatedString.Range) kotlin.collections.CollectionsKt.firstOrNull(text.getStringAnnotations("URL", intValue, intValue));
                if (range != null) {
                    String url = (String) range.getItem();
                    AccountUIComponentsKt.openWebView(context, url);
                }
                return Unit.INSTANCE;
            default:
                AnnotatedString.Range range2 = (AnnotatedString.Range) kotlin.collections.CollectionsKt.firstOrNull(text.getStringAnnotations("URL", intValue, intValue));
                if (range2 != null) {
                    String url2 = (String) range2.getItem();
                    AccountUIComponentsKt.openWebView(context, url2);
                }
                return Unit.INSTANCE;
        }
    }
}
