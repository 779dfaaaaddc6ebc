/**
 * Each setMode flips enabled, which is forced off for modes outside 0-5 on type 0x10 or outside
 * 0-10 on type 0x0F. If enabled, the mode reaches the base class; otherwise event 4 goes to the
 * current screen.
 */
public final class ToggleButton extends IntervalBuffer
{
    public boolean enabled;

    public final boolean isReady()
    {
        return this.enabled;
    }

    public final void setMode(int newMode)
    {
        this.enabled = !this.enabled;

        if(this.type == 0x10 && (newMode < 0 || newMode >= 6) || (this.type == 0x0F && (newMode < 0 || newMode >= 0xB)))
        {
            this.enabled = false;
        }

        if(this.enabled)
        {
            super.setMode(newMode);
        }
        else
        {
            Widget.dispatchEvent(null, 0x4, this.type, hrcc.instance.engine.currentScreen);
        }

    }


}
