package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One big image: its index and version on the game server and its encoded bytes.
 */
public final class BigImage
{

	public final void createImage()
	{
		image = Image.createImage(data, 0, data.length);
	}

	public short index;
	public short version;
	public byte data[];
	public Image image;
}
