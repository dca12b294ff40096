/*
 * Gives access to the coil ImageRequest an implementing object carries.
 */
package app.imagerequest;

import coil3.request.ImageRequest;

public interface RequestHolder {
  ImageRequest getRequest();
}
