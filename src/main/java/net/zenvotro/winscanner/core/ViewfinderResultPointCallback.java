/*
 * Passes each possible point from the decoder straight on to the overlay. ViewfinderView does the
 * locking and posts the redraw, because this call comes from off the UI thread.
 */
package net.zenvotro.winscanner.core;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * Hands the points the decoder finds to the viewfinder. Called on the decode thread.
 */
public final class ViewfinderResultPointCallback implements ResultPointCallback {

    private final ViewfinderView viewfinderView;

    public ViewfinderResultPointCallback(ViewfinderView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        viewfinderView.addPossibleResultPoint(point);
    }
}
