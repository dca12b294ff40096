/*
 * Supplies the activity's MainViewModel through a Kotlin zero-argument function. Both modes build
 * a ViewModelProvider on the same activity and ask for MainViewModel, so they return the same
 * instance while the activity's ViewModel store keeps it.
 */
package app.callbacks2;

import androidx.lifecycle.ViewModelProvider;

import com.melravel.reefcolor.MainActivity;
import com.melravel.reefcolor.ui.MainViewModel;
import com.melravel.reefcolor.ui.components.LightSettingsPopup;
import com.melravel.reefcolor.ui.components.LightSettingsPopup2;
import kotlin.jvm.functions.Function0;

public final class MainViewModelFactory implements Function0 {

    public final int mode;
    public final MainActivity activity;

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                int flags = LightSettingsPopup.$stable;
                return new ViewModelProvider(this.activity).get(MainViewModel.class);

            default:
                int stabilityFlags = LightSettingsPopup2.$stable;
                return new ViewModelProvider(this.activity).get(MainViewModel.class);
        }
    }

    /**
     * The activity comes first and the mode second, while the fields are assigned in the opposite
     * order.
     */
    public MainViewModelFactory(MainActivity mainActivity, int type) {
        this.mode = type;
        this.activity = mainActivity;
    }
}
