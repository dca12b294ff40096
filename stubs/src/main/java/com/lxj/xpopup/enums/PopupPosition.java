// Stand-in for XPopup's PopupPosition (com.lxj:xpopup is served on JitPack only, not here): where a
// positioned popup sits.
package com.lxj.xpopup.enums;

public enum PopupPosition { Left, Right, Top, Bottom }
