public final class Overlay {
 public SpriteSlot handler;
 public Widget target;
 public PathInterpolator animator;


 public static void drawLabel(Widget target, Overlay mInstance) {
        if (target instanceof ToggleControl) {
            ToggleControl tcd = (ToggleControl) target;
            if ((tcd.mode == -1) || (tcd.mode == 6)) {
                // Aligns the overlay with the control's left edge and centers it vertically on the
                // control.
                short[] position = ShortArrays.copy(ShortArrays.of(
                        Widget.getAbsoluteX(target),
                        Widget.getAbsoluteY(target)));
                Widget.setPosition
                        (position[0], (short) (position[1]
                                        + ((target.height / 2) - (mInstance.target.height / 2))),
                                mInstance.target);
            }
        }
    }

 public static void setShown(boolean show, Overlay mOverlay) {
        if (mOverlay.target != null) {
            // Showing starts the overlay animation and hiding stops it, alongside visibility.
            if (show) {
                hrcc.instance.engine.eventQueue.add(mOverlay.animator);
            } else {
                hrcc.instance.engine.eventQueue.remove(mOverlay.animator);
            }
            Widget.setVisible(show, mOverlay.target);
        }
    }
}
