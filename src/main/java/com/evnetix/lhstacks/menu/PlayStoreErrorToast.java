/*
 * Runnable that shows a short toast, on the menu view's context, saying the Play Store app could
 * not be opened.
 */
package com.evnetix.lhstacks.menu;

import android.widget.Toast;

class PlayStoreErrorToast implements Runnable {
    final RenderThreadMainMenu menu;

    PlayStoreErrorToast(RenderThreadMainMenu renderThreadMainMenu) {
        this.menu = renderThreadMainMenu;
    }

    @Override
    public void run() {
        Toast.makeText(this.menu.view.getContext(), "Sorry - couldn't open the Google Play app.", Toast.LENGTH_SHORT).show();
    }
}
