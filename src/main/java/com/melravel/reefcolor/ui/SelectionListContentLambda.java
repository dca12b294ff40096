/*
 * Compose content for the selection list activity. Each time it runs, it builds the list screen's
 * two callbacks and passes them, with the title, items and subtitle, to
 * SelectionScreens.SelectionListScreen. Both callbacks are kept in the composer's remembered slots
 * and rebuilt only when the activity instance or key changes, so recomposition reuses them.
 */
package com.melravel.reefcolor.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import java.util.List;

import app.callbacks.SwitchCallback;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

public final class SelectionListContentLambda implements Function2 {
    public final String title;
    /**
     * Declared as Object, but the constructor only accepts a List, and it is cast back at the
     * screen call.
     */
    public final Object items;
    public final String subtitle;
    public final SelectionListActivity activity;
    public final String key;

    public SelectionListContentLambda(String title, List items, String subtitle, SelectionListActivity activity, String key) {
        this.title = title;
        this.items = items;
        this.subtitle = subtitle;
        this.activity = activity;
        this.key = key;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        int changed = (Integer) obj2;
        // shouldExecute decides from the changed mask whether to run the body or skip to the end
        // of the group.
        if (composer.shouldExecute((changed & 3) != 2, 1 & changed)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1814099252, changed, -1, "com.melravel.reefcolor.ui.SelectionListActivity.onCreate.<anonymous> (SelectionListActivity.kt:87)");
            }
            SelectionListActivity selectionListActivity = this.activity;
            boolean activityChanged = composer.changedInstance(selectionListActivity);
            Object recordingEntry = composer.rememberedValue();
            // The remembered value is replaced when the activity instance differs or the slot is
            // still empty, as on first composition.
            if (activityChanged || recordingEntry == Composer.Companion.getEmpty()) {
                recordingEntry = new DeviceActionFunction(selectionListActivity, 8);
                composer.updateRememberedValue(recordingEntry);
            }
            Function0 onSelect = (Function0) recordingEntry;
            String entityType = this.key;
            // Uses bitwise | rather than || so both changed checks always run, each against its
            // own stored value.
            boolean keyChanged = composer.changed(entityType) | composer.changedInstance(selectionListActivity);
            Object object = composer.rememberedValue();
            if (keyChanged || object == Composer.Companion.getEmpty()) {
                object = new SwitchCallback(13, selectionListActivity, entityType);
                composer.updateRememberedValue(object);
            }
            Function1 onAction = (Function1) object;
            SelectionScreens.SelectionListScreen(this.title, (List) this.items, this.subtitle, onSelect, onAction, composer, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
