/*
 * Forwards each possible result point that the ZXing decoder reports through ResultPointCallback
 * to the viewfinder view given at construction, via addPossibleResult, so that view can draw it.
 */
package app.ui.scan;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.meltelix.platform.flyControl.ui.zxing.view.ViewfinderView;

public final class ViewfinderResultPointCallback implements ResultPointCallback {
    public final ViewfinderView viewfinderView;

    public ViewfinderResultPointCallback(ViewfinderView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        this.viewfinderView.addPossibleResult(point);
    }
}
