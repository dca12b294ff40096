/*
 * Start and stop callbacks plus a setter for a ClickHandler.
 */
package app.imagerequest;

import app.callbacks2.ClickHandler;

public interface RequestLifecycle {
  void onStart();

  void onStop();

  void setCallback(ClickHandler clickHandler);
}
