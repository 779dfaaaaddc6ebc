public final class ListCursor extends ScreenBase {
    public int savedOffset;
    public int mode;
    
    public ListCursor(GameScreen parent, TimedState layout, int sourceIndex) {
        super(parent, layout, sourceIndex);
        this.mode = layout.getMaxValue();
        this.savedOffset = layout.getCurrentValue();
        // In mode 0 the stored value is clamped to the smaller of the current value and the
        // clamped maximum, e.g. 70 and 50 give 50.
        if(this.mode == 0) {
            int maxValue = layout.getClampedValue();
            int limit = this.savedOffset < maxValue ? this.savedOffset : maxValue;
            layout.applyValue(limit);
        }

    }

    public final void onUpdate() {
        this.activeTask = new StatusPanel(this, this.context.panel, this.layout);
    }

    public final void onHide() {
        super.onHide();

        ButtonSlot btn = this.context.buttons[0];
        ToggleControl.setEnabled(true, btn.control);
        Widget.setVisible(true, btn.control);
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
                                int newidx;
                                if (cur == lower && !inc) {
                                    newidx = i - 1;  
                                } else if (cur == upper && inc) {
                                    newidx = i + 1;  
                                } else {
                                    newidx = i;
                                }
                                idx = newidx;
                            }
                        }

                        int step = progressBar.values[idx];
                        int newVal;
                        if(inc) {
                            // Moves up to the next multiple of step and stops at the clamped
                            // maximum, e.g. cur 23 with step 10 gives 30.
                            newVal = cur / step * step + step;
                            int maxVal = listCursor.layout.getClampedValue();
                            if(newVal > maxVal) {
                                newVal = maxVal;
                            }
                        } else {
                            // Moves down to the previous multiple of step, e.g. cur 23 with step
                            // 10 gives 20, and cur 30 gives 20.
                            newVal = ((cur - 1) / step + 1) * step - step;
                        }

                        listCursor.layout.applyValue(newVal);
                        StatusPanel.refreshGauges((StatusPanel) listCursor.activeTask);
                    }
                }
            }
        }

        handled = super.handleEvent(source, eventType, param);
        return handled;
    }

    public final boolean handleInput(int eventType) {
        boolean consumed = false;
        if(this.activeTask.stage == 3) {
           if(eventType == 5) {
              ScreenBase.finish(73, this);
              consumed = true;
           } else if(eventType == 6) {
              // Cancel puts back the mode and offset saved in the constructor before posting
              // action 64.
              this.layout.applyValue(this.mode);
              this.layout.setCurrentValue(this.savedOffset);
              ScreenBase.finish(64, this);
              consumed = true;
           }
        }
 
        if(!consumed && !super.handleInput(eventType)) {
            return false;
        }
        return true;
    }
}
