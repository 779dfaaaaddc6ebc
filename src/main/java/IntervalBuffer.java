/**
 * Holds a copied run of ints with a type and a mode: setData copies the first length values into a
 * new array, and setMode stores the mode and sends event 3 with the type to the current screen.
 */
public class IntervalBuffer {
	public int offset;
	public int length;
	public int  values [] = null;
	public int type = 28;
	public int mode;

	public boolean isReady() {
		return false;
	}
	
	public static void setData(int type, int[] values, int length, int offset, IntervalBuffer buffer) {
		buffer.type = type;
		buffer.values = new int[length];
		buffer.length = length;
		buffer.offset = offset;
		for(int i = 0; i < length; i++) {
			buffer.values[i] = values[i];
		}
	}
	
	public void setMode(int mode) {
		this.mode = mode;
		Widget.dispatchEvent(null, 3, this.type, hrcc.instance.engine.currentScreen);
	}
	
}
