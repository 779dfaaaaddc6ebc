/**
 * A control with selected, highlighted and enabled flags. Each change dispatches an event to
 * itself: -125 for selection, -127 for highlight, -126 for enabling and -124 for a highlight with
 * focus. A disabled control ignores selection and highlight requests. Disabling first clears the
 * selection, which sends -125 with 3, and then the highlight.
 */
public final class ToggleControl extends ChildContainer
{
    public Widget owner;
    public boolean selected;
    public short state;
    public boolean enabled; // used in select and deselect operations
    public boolean highlighted; // used in highlight and dehighlight operations
    public byte mode;

    public ToggleControl()
    {
        this.mode = -1;
    }

    public static void setSelected(boolean value, ToggleControl control)
    {
        int stateValue;
        // No event is sent when the control is disabled or the value is unchanged.
        if(control.enabled && (value != control.selected))
        {
            control.selected = value;
            stateValue = value ? 1 : 0;
            Widget.dispatchEvent(control, -125, stateValue, control);
        }
    }

    public static void setHighlight(boolean value, boolean wasFocused, boolean source, ToggleControl control)
    {
        int stateValue;
        if(control.enabled)
        {
            if(value != control.highlighted)
            {
                control.highlighted = value;
                stateValue = value ? 1 : 0;
                Widget.dispatchEvent(control, -127, stateValue, control);
            }

            // -124 is sent on every call with value and wasFocused set, even when the control was
            // already highlighted.
            if(value && wasFocused)
            {
                stateValue = source ? 1 : 0;
                Widget.dispatchEvent(control, -124, stateValue, control);
            }
        }
    }

    public static void setEnabled(boolean value, ToggleControl control)
    {
        int stateValue;
        if(value != control.enabled)
        {
            // The selection and highlight are cleared while the control is still enabled, because
            // setHighlight ignores disabled controls.
            if(!value)
            {
                if(control.selected)
                {
                    control.selected = false;
                    Widget.dispatchEvent(control, -125, 3, control);
                }
                setHighlight(false, false, true, control);
            }
            control.enabled = value;
            stateValue = value ? 1 : 0;
            Widget.dispatchEvent(control, -126, stateValue, control);

            // Focus is released only when the disabled control lies inside the engine's current
            // screen.
            if(!control.enabled && Widget.isDescendantOf(hrcc.instance.engine.currentScreen, control))
            {
                control.releaseFocus();
            }
        }
    }

    /**
     * owner stands in for this control only while it is enabled and owner is set.
     */
    public final Widget self()
    {
        Widget result;
        if(this.enabled && this.owner != null)
        {
            result = this.owner;
        }
        else
        {
            result = this;
        }
        return result;
    }

    /**
     * Fields are read in stream order: the owner object, then an enabled byte, a mode byte and a
     * state short.
     */
    public final void read(Bundle bundle)
    {
        super.read(bundle);

        this.owner = (Widget) Bundle.readObject((byte) 197, true, false, bundle);
        this.enabled = ResourceFile.readByte(bundle.stream) != 0;
        this.mode = (byte) ResourceFile.readByte(bundle.stream);
        this.state = Bundle.readShort(bundle);
    }

    public final boolean handleFallback(Widget source, int code, int value)
    {
        // Events -121 to -119 with value 5 set selection: -121 deselects, -120 and -119 select.
        if(code >= -121 && code <= -119 && value == 5)
        {
            setSelected(code != -121, this);
            return true;
        }
        return super.handleFallback(source, code, value);
    }
}
