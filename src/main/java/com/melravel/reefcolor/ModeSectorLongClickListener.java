/*
 * On a long press, opens the mode sector picker on MainActivity. It first closes any open panel,
 * popup and menu, then clears any pending mode choice, draws the sector for the current mode and
 * shows its overlay.
 */
package com.melravel.reefcolor;

import android.view.View;

public final class ModeSectorLongClickListener implements View.OnLongClickListener {
  public final MainActivity mainActivity;

  public ModeSectorLongClickListener(MainActivity mainActivity) {
    this.mainActivity = mainActivity;
  }

  @Override
  public final boolean onLongClick(View it) {
    // Returns false while the activity is busy, so the long press is not consumed and no picker
    // opens.
    if (this.mainActivity.isBusy) return false;
        if (this.mainActivity.isPanelOpen) {
          this.mainActivity.closePanel();
        }
        if (this.mainActivity.popupView != null && this.mainActivity.popupView.isShow()) {
          this.mainActivity.dismissPopup();
        }
        if (this.mainActivity.isMenuOpen) {
          this.mainActivity.closeMenu();
        }
        this.mainActivity.pendingModeSelection = null;
        this.mainActivity.showModeSector(this.mainActivity.currentMode);
        this.mainActivity.getViewBinding().modeSectorPopupOverlay.setVisibility(View.VISIBLE);
        this.mainActivity.isModeSectorVisible = true;
    return true;
  }
}
