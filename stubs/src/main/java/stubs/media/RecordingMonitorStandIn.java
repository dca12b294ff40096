// Part of the codec stand-in (see CodecStandIn): the phone's record of active microphone sessions,
// which Robolectric's audio service does not keep (AudioRecord.getActiveRecordingConfiguration
// would fail on its missing list). A shadow listed in robolectric.properties: no session has a
// configuration on record, so no recording is seen as silenced. The microphone itself is
// Robolectric's ShadowAudioRecord.
package stubs.media;

import android.media.AudioRecordingConfiguration;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.media.AudioRecordingMonitorImpl", isInAndroidSdk = false)
public class RecordingMonitorStandIn {
    @Implementation
    protected AudioRecordingConfiguration getActiveRecordingConfiguration() {
        return null;
    }
}
