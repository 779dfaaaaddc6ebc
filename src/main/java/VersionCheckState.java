/**
 * Info page laid out as DialogPanel: the menu (bundle index 3) and a text (index 5) in the frame at
 * index 4.
 */
public final class VersionCheckState extends DialogPanel {
    public VersionCheckState(int stateId, int sceneId) {
        // All layout and behaviour come from DialogPanel.
        super(stateId, sceneId);
    }
}
