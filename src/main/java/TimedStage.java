/**
 * A view stage built from the given state and scene ids, with a new Overlay as its animation. When
 * channels are attached and the splitter mode is 0, it removes entry -23 from the model, then lays
 * out the model selecting lastValue.
 */
public final class TimedStage extends ViewBase {
    public final boolean acceptsInput(int inputCode) {
        return super.acceptsInput(inputCode);
    }

    public final void attachChannels() {
        super.attachChannels();
        
        boolean hasPhase = ((StoreScreen) hrcc.instance.engine).context.splitter.mode != 0;
       
        if(!hasPhase) {
            int index = IntText.indexOf(this.model, -23);
        
            if(index >= 0) {
               IntText.removeAt(this.model, index);
            }
         }
         
         Effects.layoutAndSelect(this.model, 0, this.lastValue);
    }

    public final void releaseResources() {
        super.releaseResources();
    }
    
    public TimedStage(int stateId, int sceneId) {
        super(3);
        this.stateId = stateId;
        this.sceneId = sceneId;
        this.animation = new Overlay();
    }
}
