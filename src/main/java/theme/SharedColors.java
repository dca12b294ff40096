package theme;

import androidx.compose.ui.graphics.ColorKt;

/**
 * Text colors shared by the dark screens, as packed Compose color values: primary is white and
 * secondary is white at 60% alpha.
 */
public final class SharedColors {
    public static final long primaryColor = ColorKt.Color(4294967295L);
    public static final long secondaryColor = ColorKt.Color(2583691263L);

    private SharedColors() {
    }
}
