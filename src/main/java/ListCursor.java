/**
 * Lets the user raise or lower a layout's maximum in steps, and keeps the maximum and current
 * values it had on entry so that cancel can restore them. The constructor saves both values and,
 * when the maximum is 0, first applies the smaller of the current and clamped values. onUpdate
 * must run before any event or input reaches this screen, because handleEvent and handleInput both
 * read the StatusPanel it installs as the active task. A completed press on button 1 or 2 moves
 * the value one step, with the step size taken from the panel's range tables. At stage 3, input 5
 * finishes with 73 and input 6 restores the saved values and finishes with 64.
 */
public final class ListCursor extends ScreenBase {
    public int savedCurrentValue;
    public int savedMaxValue;
    
    public ListCursor(GameScreen parent, TimedState layout, int index) {
        super(parent, layout, index);
        // These two saved values are what input 6 in handleInput writes back.
        this.savedMaxValue = layout.getMaxValue();
        this.savedCurrentValue = layout.getCurrentValue();
        // With a saved maximum value of 0 the value is clamped to the smaller of the current value
        // and the clamped maximum, e.g. 70 and 50 give 50.
        if(this.savedMaxValue == 0) {
            int maxValue = layout.getClampedValue();
            int limit = this.savedCurrentValue < maxValue ? this.savedCurrentValue : maxValue;
            layout.applyValue(limit);
        }

    }

    /**
     * A new StatusPanel replaces any earlier active task on every call, so the stage that
     * handleInput checks starts again from the new panel.
     */
    public final void onUpdate() {
        this.activeTask = new StatusPanel(this, this.context.panel, this.layout);
    }

    public final void onHide() {
        super.onHide();

        // Once the screen is hidden, the control in button slot 0 is enabled and made visible
        // again.
        ButtonSlot slot = this.context.buttons[0];
        ToggleControl.setEnabled(true, slot.control);
        Widget.setVisible(true, slot.control);
    }

    public final void resetPhase() {
        super.resetPhase();
    }

    public final int getPrevScreenId() {
        return 31;
    }

    public final boolean handleEvent(Widget source, int eventType, int param) {
        boolean handled = false;
        SpriteLayer comp;
        // Param 1 means increase and drives the gauge sprite. Param 2 means decrease and drives
        // the bar sprite. Event -121 shows frame 0, -120 shows frame 1, and only -119 changes the
        // value. A sprite already on frame 2 ignores all three events.
        if(eventType == -121 || eventType == -120 || eventType == -119) {
            if(param == 1 || param == 2) {
                StatusPanel statusPanel = (StatusPanel) this.activeTask;
                boolean inc = param == 1;
                if(inc) {
                    comp = statusPanel.gauge;
                } else {
                    comp = statusPanel.bar;
                }
                
                if(comp.frameIndex != 2) {
                    if(eventType == -121) {
                        SpriteLayer.setFrame(0, comp);
                    } else if(eventType == -120) {
                        SpriteLayer.setFrame(1, comp);
                    } else if(eventType == -119) {
                        ScreenBase listCursor = (ListCursor) statusPanel.target;
                        int cur = listCursor.layout.getMaxValue();
                        StatusPanel progressBar = (StatusPanel) listCursor.activeTask;
                        int idx = -1;

                        // Find the step range containing the current value; on a range
                        // boundary, move to the neighbouring range in the step direction
                        for(int i = 0; i < 9; i++) {
                            int lower = i == 0 ? 0 : progressBar.maxes[i - 1];
                            int upper = progressBar.maxes[i];
                            if (cur >= lower && cur <= upper) {
                                if (cur == lower && !inc) {
                                    idx = i - 1;
                                } else if (cur == upper && inc) {
                                    idx = i + 1;
                                } else {
                                    idx = i;
                                }
                            }
                        }

                        // Every matching range overwrites idx, so the last match wins. Example
                        // with maxes {10, 50, 100}: for cur 50 and an increase, range 1 gives idx
                        // 2 and range 2 also gives idx 2. For a decrease, range 1 gives 1 and
                        // range 2 gives 1.
                        int step = progressBar.values[idx];
                        int newVal;
                        if(inc) {
                            // An increase rounds up to the next multiple of step and is capped by
                            // the clamped value. With step 5, cur 37 gives 40 and cur 40 gives 45.
                            // A decrease rounds down to the previous multiple. With step 5, cur 37
                            // gives ((36/5)+1)*5-5 = 35, and cur 40 also gives 35.
                            newVal = cur / step * step + step;
                            int maxVal = listCursor.layout.getClampedValue();
                            if(newVal > maxVal) {
                                newVal = maxVal;
                            }
                        } else {
                            newVal = ((cur - 1) / step + 1) * step - step;
                        }

                        listCursor.layout.applyValue(newVal);
                        // Without this refresh the gauges would keep showing the old value after
                        // the change.
                        StatusPanel.refreshGauges((StatusPanel) listCursor.activeTask);
                    }
                }
            }
        }

        // The parent handler runs for every event, including steps handled above, and its result
        // alone is returned.
        handled = super.handleEvent(source, eventType, param);
        return handled;
    }

    public final boolean handleInput(int eventType) {
        boolean consumed = false;
        // Confirm (5) and cancel (6) are acted on only when the active panel is at stage 3. Before
        // that they go straight to the parent handler.
        if(this.activeTask.stage == 3) {
           if(eventType == 5) {
              // Confirm keeps the value as already applied and finishes with action 73.
              ScreenBase.finish(73, this);
              consumed = true;
           } else if(eventType == 6) {
              // Cancel puts back the values saved in the constructor before posting
              // action 64.
              this.layout.applyValue(this.savedMaxValue);
              this.layout.setCurrentValue(this.savedCurrentValue);
              ScreenBase.finish(64, this);
              consumed = true;
           }
        }
 
        // Input not consumed here is passed to the parent, and its answer is returned.
        if(!consumed && !super.handleInput(eventType)) {
            return false;
        }
        return true;
    }
}
