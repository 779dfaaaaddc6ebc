/**
 * Pairs a target widget with a path animator. setShown adds or removes the animator from the
 * engine's event queue and shows or hides the target, and does nothing when no target is set.
 */
public final class Overlay {
 public SpriteSlot bundle;
 public Widget target;
 public PathInterpolator animator;


 public static void drawLabel(Widget target, Overlay overlay) {
        if (target instanceof ToggleControl) {
            ToggleControl control = (ToggleControl) target;
            // Only controls in mode -1 or 6 move the overlay; the overlay keeps the control's
            // absolute x.
            if ((control.mode == -1) || (control.mode == 6)) {
                short[] position = ShortArrays.copy(ShortArrays.of(
                        Widget.getAbsoluteX(target),
                        Widget.getAbsoluteY(target)));
                // Centres the overlay vertically on the control: a control 40 high at y 100 and a
                // target 10 high give y = 100 + 20 - 5 = 115.
                Widget.setPosition
                        (position[0], (short) (position[1]
                                        + ((target.height / 2) - (overlay.target.height / 2))),
                                overlay.target);
            }
        }
    }

 public static void setShown(boolean show, Overlay overlay) {
        if (overlay.target != null) {
            if (show) {
                hrcc.instance.engine.eventQueue.add(overlay.animator);
            } else {
                hrcc.instance.engine.eventQueue.remove(overlay.animator);
            }
            Widget.setVisible(show, overlay.target);
        }
    }
}
