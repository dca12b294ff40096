package app.camera2;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

import com.melravel.reefcolor.camera.domain.usecase.MultiLensZoomUseCase;

/** Forwards a zoom value to {@link MultiLensZoomUseCase}; {@code kind} selects the call. */
public final class ZoomValueCallback implements Function1 {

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
    // Unit.INSTANCE.
    switch (this.kind) {
      case 0:
        float zoom = ((Float) p1).floatValue();
        this.useCase.updateZoomFromGesture(zoom);
        return Unit.INSTANCE;
      case 1:
        float newValue = ((Float) p1).floatValue();
        this.useCase.setZoomRatioForSlider(newValue);
        return Unit.INSTANCE;
      case 2:
        float newValueA = ((Float) p1).floatValue();
        this.useCase.updateZoomFromGesture(newValueA);
        return Unit.INSTANCE;
      default:
        float newValueB = ((Float) p1).floatValue();
        this.useCase.setZoomRatio(newValueB, true);
        return Unit.INSTANCE;
    }
  }
}
