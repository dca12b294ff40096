/*
 * Entry point installed in the Hilt activity component; HiltContextListener casts that component
 * to this type and calls it to inject an AboutActivity's members.
 */
package app.callbacks;

import com.melravel.reefcolor.ui.about.AboutActivity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn({ActivityComponent.class})
@GeneratedEntryPoint
@OriginatingElement(topLevelClass = AboutActivity.class)
public interface AboutActivityInjector {
  void injectAboutActivity(AboutActivity aboutActivity);
}
