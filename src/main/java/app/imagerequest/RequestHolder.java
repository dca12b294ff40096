package app.imagerequest;

/**
 * Anything that exposes the ImageRequest it holds.
 */
public interface RequestHolder {
  ImageRequest getRequest();
}
