package app.camera2;

import app.functions.ValueCallback;
import app.lang.UnitValue;

import com.melravel.reefcolor.camera.domain.usecase.MultiLensZoomUseCase;

/** Forwards a zoom value to {@link MultiLensZoomUseCase}; {@code kind} selects the call. */
public final class ZoomValueCallback implements ValueCallback {

  public final int kind;

  public final MultiLensZoomUseCase useCase;

  public ZoomValueCallback(MultiLensZoomUseCase useCase, int kind) {
    this.kind = kind;
    this.useCase = useCase;
  }

  @Override
  public Object invoke(Object p1) {
    // p1 must be a non-null Float for every kind, or unboxing throws. Kinds 0 and 2 both go to the
    // gesture zoom. Any kind above 2 calls setZoomRatio with true. Every branch returns
    // UnitValue.INSTANCE.
    switch (this.kind) {
      case 0:
        float zoom = ((Float) p1).floatValue();
        this.useCase.updateZoomFromGesture(zoom);
        return UnitValue.INSTANCE;
      case 1:
        float newValue = ((Float) p1).floatValue();
        this.useCase.setZoomRatioForSlider(newValue);
        return UnitValue.INSTANCE;
      case 2:
        float newValueA = ((Float) p1).floatValue();
        this.useCase.updateZoomFromGesture(newValueA);
        return UnitValue.INSTANCE;
      default:
        float newValueB = ((Float) p1).floatValue();
        this.useCase.setZoomRatio(newValueB, true);
        return UnitValue.INSTANCE;
    }
  }
}
