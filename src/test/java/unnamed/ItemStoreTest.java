package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * Starts the stand-in game server on this test's own data and the MIDlet in the Headless
 * emulator, then checks what ItemStore keeps.
 */
public class ItemStoreTest
{
	/** List type, field letters and entries of each catalog that the stand-in serves. */
	private static final String LISTS[][] = {
			{ "0", "bsusiississszssuu", "0|1|Daisy|1|100|0|60|30|10|1|1|3|true|0|5|White|10,20,30,40,50",
					"0|2|Rose|3|250|5|120|45|25|4|1|2|true|0|12|Red|20,40,60,80,100" },
			{ "1", "bsuiibssissssszsu", "1|1|Clay pot|50|0|1|10|5|2|0|1|0|0|0|true|100|Clay" },
			{ "2", "bbuiissbsbzbu", "2|1|Bee|400|4|720|2|1|60|1|true|2|Honey" },
			{ "3", "bbuiiszuu", "3|1|Windmill|150|2|3|true|windmill|Turns" },
			{ "4", "bbuiiszu", "4|1|Earthworm|20|0|1|true|Soil" },
			{ "5", "bbubiiszu", "5|1|Compost|3|30|0|1|true|Feeds" },
			{ "7", "bbuiizsu", "7|1|Straw hat|80|1|true|0|Shade" },
			{ "8", "bbuiiu", "8|1|Watering can|0|5|Waters" },
			{ "9", "bsuiiiiiuzuus", "9|1|Spotted egg|60|1|3600|15|0|1,2|true|Hatches|bird|1" },
			{ "10", "bsuiu", "10|1|Bouquet|10|Flowers for a friend" } };

	private static final ItemStore store = ItemStore.getInstance();
	private static Path data;
	private static Process server;

	@BeforeClass
	public static void startMidlet() throws Exception
	{
		data = Files.createTempDirectory("gameserver");
		List<String> types = new ArrayList<>(Collections.singletonList("bui"));
		for(String list[] : LISTS)
		{
			types.add(list[0] + "|List " + list[0] + "|1");
			write("list" + list[0] + ".txt", Arrays.copyOfRange(list, 1, list.length));
		}
		write("types.txt", types.toArray(new String[0]));
		write("user1.txt", "bsi", "0|1|3", "9|1|2", "10|1|1", "7|1|1");
		write("images.txt", "ss", "0|1", "1|1");
		writePng("image0.png", 3, 2);
		writePng("image1.png", 4, 4);
		server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "stubs/GameServer.java", "0",
				data.toString()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		String listening = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		Path jad = write("test.jad", "MIDlet-Name: ItemStore", "MIDlet-Vendor: unnamed", "MIDlet-Version: 1.0",
				"MIDlet-1: ItemStore,,main.SkyGardenMidlet", "Server-Name: Test server", "Server-Address: 127.0.0.1",
				"Server-Port: " + listening.substring(listening.lastIndexOf(' ') + 1), "User-Id: 1");
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--propertiesjad", jad.toString(),
				"main.SkyGardenMidlet" });
		awaitImagesReady(1);
	}

	@AfterClass
	public static void stopServer()
	{
		server.destroy();
	}

	@Test
	public void startLoadsCatalogsOwnedItemsAndImagesFromTheServer()
	{
		assertEquals(Arrays.asList("Item data ready", "Daisy x3", "Spotted egg x2", "type 10 id 1 x1", "Big images ready", "image 3x2",
				"image 4x4"), reports().subList(0, 7));
		assertEquals(50, store.getFlower(1).stages.witherTime);
		assertNotNull(Storage.load("sg_ListGiftInfo125"));
	}

	@Test
	public void clearStoredDataMakesTheNextCheckRequestEveryList() throws Exception
	{
		ItemStore.clearStoredData();
		assertNull(Storage.load("sg_ListFlowerInfo125"));
		store.eggsBackup = null;
		store.giftsBackup = null;
		check(types(1, 0, 1, 2, 3, 4, 5, 7, 8, 9, 10));
		assertNotNull(store.getEgg(1));
		assertNotNull(store.getGift(1));
	}

	@Test
	public void sortingTheSameInventoryTwiceKeepsOneEntryEach()
	{
		for(int i = 0; i < 2; i++)
			store.sortIntoLists(new Vector<>(Arrays.asList(new EggItem(1), new FlowerItem(1))));
		assertEquals(1, store.eggs.size());
		assertEquals(1, store.flowers.size());
	}

	private static Vector<ItemRecord> types(int version, int... listTypes)
	{
		Vector<ItemRecord> types = new Vector<>();
		for(int listType : listTypes)
		{
			ItemRecord type = new ItemRecord();
			type.listType = (byte)listType;
			type.name = "List " + listType;
			type.version = version;
			types.addElement(type);
		}
		return types;
	}

	/** Checks the item types as the server's reply does, and waits for the flow that follows to end. */
	private static void check(Vector<ItemRecord> types) throws Exception
	{
		int ready = Collections.frequency(reports(), "Big images ready");
		synchronized(RequestManager.getInstance())
		{
			store.checkItemTypes(types);
		}
		awaitImagesReady(ready + 1);
	}

	private static Path write(String name, String... lines) throws Exception
	{
		return Files.write(data.resolve(name), Arrays.asList(lines));
	}

	private static void writePng(String name, int width, int height) throws Exception
	{
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", data.resolve(name).toFile());
	}

	/** What the MIDlet's Form shows: each text, and each image as its size. */
	private static List<String> reports()
	{
		List<String> reports = new ArrayList<>();
		synchronized(RequestManager.getInstance())
		{
			Form form = RequestManager.getInstance().form;
			for(int i = 0; i < form.size(); i++)
			{
				Item item = form.get(i);
				if(item instanceof ImageItem)
					reports.add("image " + ((ImageItem)item).getImage().getWidth() + "x" + ((ImageItem)item).getImage().getHeight());
				else
					reports.add(((StringItem)item).getText());
			}
		}
		return reports;
	}

	/** Waits until the Form has reported the big images ready the given number of times. */
	private static void awaitImagesReady(int times) throws InterruptedException
	{
		for(int i = 0; i < 200 && Collections.frequency(reports(), "Big images ready") < times; i++)
			Thread.sleep(50);
		assertEquals(times, Collections.frequency(reports(), "Big images ready"));
	}
}
