/*
 * Packs an integer tag and two untyped references into one object that can serve as any of six
 * callback interfaces from Media3 analytics, concurrent futures, Compose text layout, Material
 * navigation and CameraX config matching. Each interface method casts first and second to the
 * types its helper expects and forwards them, together with the callback's own argument, to a
 * static or companion helper. The tag only picks a branch inside the analytics event method and
 * the future resolver; the other four methods ignore it. Callers must store objects whose runtime
 * classes match the branch that will be reached, otherwise the cast throws ClassCastException when
 * the callback fires.
 */
package app.ui.callbacks;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.view.MenuItem;

import androidx.camera.camera2.adapter.CoroutineAdaptersKt;
import androidx.camera.camera2.interop.CaptureRequestOptions;
import androidx.camera.core.CameraProvider;
import androidx.camera.core.impl.Config;
import androidx.camera.extensions.ExtensionsManager;
import androidx.compose.foundation.text.TextLinkScope;
import androidx.compose.foundation.text.TextRangeLayoutMeasureResult;
import androidx.compose.foundation.text.TextRangeLayoutMeasureScope;
import androidx.compose.foundation.text.TextRangeScopeMeasurePolicy;
import androidx.compose.ui.text.AnnotatedString;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.FlagSet;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.drm.KeyRequestInfo;
import androidx.navigation.NavController;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.navigation.NavigationView;

import java.util.List;

import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.Job;

public final class CallbackDispatcher implements CallbackToFutureAdapter.Resolver, TextRangeScopeMeasurePolicy, ListenerSet.Event, ListenerSet.IterationFinishedEvent, NavigationView.OnNavigationItemSelectedListener, Config.OptionMatcher {
    /**
     * Branch selector read only by invoke(Object) and attachCompleter; invoke(Object, FlagSet),
     * measure, onNavigationItemSelected and onOptionMatched never look at it.
     */
    public final int type;
    /**
     * Primary payload whose expected class depends on the callback reached, for example an
     * AnalyticsListener.EventTime for the analytics events or a NavController for navigation
     * selection.
     */
    public final Object first;
    /**
     * Secondary payload, cast per branch like first; for example it must be a PlaybackParameters
     * when type is 5 and invoke(Object) runs.
     */
    public final Object second;

    public CallbackDispatcher(int i, Object obj, Object obj2) {
        this.type = i;
        this.first = obj;
        this.second = obj2;
    }

    /**
     * Fixes type at 3, which attachCompleter handles in its default branch; the arguments are
     * stored crosswise, the provider in first and the context in second, which is the order that
     * branch casts them in.
     */
    public CallbackDispatcher(Context context, CameraProvider cameraProvider) {
        this.type = 3;
        this.second = context;
        this.first = cameraProvider;
    }

    /**
     * Ignores type: second must be the Player and first the DefaultAnalyticsCollector, and the
     * listener being iterated plus the accumulated flags are passed straight through to the
     * collector's helper.
     */
    @Override // androidx.media3.common.util.ListenerSet.IterationFinishedEvent
    public void invoke(Object obj, FlagSet flagSet) {
        Player player = (Player) this.second;
        DefaultAnalyticsCollector.A((DefaultAnalyticsCollector) this.first, player, (AnalyticsListener) obj, flagSet);
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public void invoke(Object obj) {
        int i;
        i = this.type;
        AnalyticsListener analyticsListener = (AnalyticsListener) obj;
        // Each listed case pairs an EventTime in first with one event payload in second; for
        // example type 11 forwards a Tracks object. Types below 5, type 8 and types above 15 are
        // not listed and all fall to the default branch.
        switch (i) {
            case 5:
                DefaultAnalyticsCollector.H((AnalyticsListener.EventTime) this.first, (PlaybackParameters) this.second, analyticsListener);
                return;
            case 6:
                DefaultAnalyticsCollector.a((AnalyticsListener.EventTime) this.first, (TrackSelectionParameters) this.second, analyticsListener);
                return;
            case 7:
                DefaultAnalyticsCollector.c0((AnalyticsListener.EventTime) this.first, (Player.Commands) this.second, analyticsListener);
                return;
            case 9:
                DefaultAnalyticsCollector.g((AnalyticsListener.EventTime) this.first, (AudioAttributes) this.second, analyticsListener);
                return;
            case 10:
                DefaultAnalyticsCollector.D((AnalyticsListener.EventTime) this.first, (Metadata) this.second, analyticsListener);
                return;
            case 11:
                DefaultAnalyticsCollector.w((AnalyticsListener.EventTime) this.first, (Tracks) this.second, analyticsListener);
                return;
            case 12:
                DefaultAnalyticsCollector.e0((AnalyticsListener.EventTime) this.first, (KeyRequestInfo) this.second, analyticsListener);
                return;
            case 13:
                DefaultAnalyticsCollector.L((AnalyticsListener.EventTime) this.first, (List) this.second, analyticsListener);
                return;
            case 14:
                DefaultAnalyticsCollector.z((AnalyticsListener.EventTime) this.first, (DeviceInfo) this.second, analyticsListener);
                return;
            case 15:
                DefaultAnalyticsCollector.p((AnalyticsListener.EventTime) this.first, (VideoSize) this.second, analyticsListener);
                return;
            // Catch-all: any unlisted type ends here and second is cast to CueGroup, so a wrong
            // type value surfaces as a ClassCastException here rather than as a silently skipped
            // event.
            default:
                DefaultAnalyticsCollector.j0((AnalyticsListener.EventTime) this.first, (CueGroup) this.second, analyticsListener);
                return;
        }
    }

    @Override // androidx.concurrent.futures.CallbackToFutureAdapter.Resolver
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer) throws CameraAccessException {
        // Types 1 and 2 adapt a coroutine Job or Deferred, with second passed through uncast;
        // every other value, including the 3 set by the context constructor, takes the default
        // branch.
        switch (this.type) {
            case 1:
                return CoroutineAdaptersKt.a((Job) this.first, this.second, completer);
            case 2:
                return CoroutineAdaptersKt.b((Deferred) this.first, this.second, completer);
            default:
                return ((ExtensionsManager.Companion) null).a((Context) this.second, (CameraProvider) this.first, completer);
        }
    }

    /**
     * Ignores type; first must be the TextLinkScope and second the AnnotatedString.Range, both
     * handed to the scope's helper along with the measure scope.
     */
    @Override // androidx.compose.foundation.text.TextRangeScopeMeasurePolicy
    public TextRangeLayoutMeasureResult measure(TextRangeLayoutMeasureScope textRangeLayoutMeasureScope) {
        return TextLinkScope.a((TextLinkScope) this.first, (AnnotatedString.Range) this.second, textRangeLayoutMeasureScope);
    }

    /**
     * Ignores type; forwards the selected menu item with the NavController from first and the
     * NavigationView from second, and returns the helper's boolean as the listener's result.
     */
    @Override // com.google.android.material.navigation.NavigationView.OnNavigationItemSelectedListener
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        return NavigationUI.a((NavController) this.first, (NavigationView) this.second, menuItem);
    }

    /**
     * Ignores type; first must be the CaptureRequestOptions.Builder and second the Config, and
     * each matched option is passed to the companion helper whose boolean is returned to the
     * matcher.
     */
    @Override // androidx.camera.core.impl.Config.OptionMatcher
    public boolean onOptionMatched(Config.Option option) {
        return ((CaptureRequestOptions.Builder.Companion) null).a((CaptureRequestOptions.Builder) this.first, (Config) this.second, option);
    }
}
