/**
 * Before the base attach, calls replaceValue on values 1 and -21, picking replacements by
 * enabled2. Bundle controls 8 and then 6 are both inserted at index 2, which leaves control 6 at 2
 * and control 8 at 3.
 */
public final class ConfigScreen2 extends BaseScreen
{
    public ConfigScreen2(int stateId, int sceneId, boolean isFront)
    {
        super(stateId, sceneId, isFront);
    }

    public final void attachChannels()
    {
        Bundle bundle = this.scene;
        ListMenu mapData = this.model;
        IntText.replaceValue(mapData, 1, this.enabled2 ? 26 : 27);
        IntText.replaceValue(mapData, -21, this.enabled2 ? 11 : -21);

        ToggleControl slot1 = (ToggleControl)Bundle.getObject(8, bundle);
        IntText.insertAt(this.model, slot1, 2);
        ToggleControl slot2 = (ToggleControl)Bundle.getObject(6, bundle);
        IntText.insertAt(this.model, slot2, 2);
        super.attachChannels();
    }
}
