/*
 * Declares the Hilt entry point in the activity component; its single method injects a
 * FeedbackActivity's dependencies when called.
 */
package com.melravel.reefcolor.ui.feedback;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn({ActivityComponent.class})
@OriginatingElement(topLevelClass = FeedbackActivity.class)
public interface FeedbackActivityEntryPoint {
    void injectFeedbackActivity(FeedbackActivity feedbackActivity);
}
