/**
 * Abstract screen that keeps its own header string, built from the one passed to the constructor,
 * and on hide disables and then hides the control of the first button slot.
 */
public abstract class BaseComponent extends ScreenBase
{
    public NullTermString label;

    public final void onHide()
    {
        ButtonSlot button = context.buttons[0];
        ToggleControl.setEnabled(false, button.control);
        Widget.setVisible(false, button.control);
    }

    public BaseComponent(GameScreen screenRef, TimedState model, int screenId, NullTermString headerText)
    {
        super(screenRef, model, screenId);
        label = new NullTermString(headerText);
    }
}
