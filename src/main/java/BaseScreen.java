/**
 * Lets a screen rewrite one model value before the shared attach step. When enabled2 is false,
 * attachChannels calls replaceValue with 2 and -68 first, then runs the base attach, then calls
 * layoutAndSelect on the model with index 0 and lastValue.
 */
public abstract class BaseScreen extends ViewBase
{
    public boolean enabled2;

    public BaseScreen(int labelIndex, int titleIndex, boolean direction)
    {
        super(1);
        this.enabled2 = direction;
        this.stateId = labelIndex;

        this.flagBits |= 32 | 16;
        this.sceneId = titleIndex;
        this.animation = new Overlay();
    }

    public void attachChannels() 
    {
        if(!this.enabled2)
        {
             IntText.replaceValue(this.model, 2, -68);
        }

        super.attachChannels(); 
        Effects.layoutAndSelect(this.model, 0, this.lastValue); 
    }
}
