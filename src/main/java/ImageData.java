/**
 * Holds a pixel byte array, starting null, with its width and height.
 */
public abstract class ImageData {
  public byte[] pixels;

  public short width;

  public short height;

  public ImageData() {
    this.pixels = null;
  }
}
