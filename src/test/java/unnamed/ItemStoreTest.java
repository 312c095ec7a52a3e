package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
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
			{ "9", "bsuiiiiiuzuus", "9|1|Spotted egg|60|1|3600|15|0|1,2|true|Hatches|bird|0" },
			{ "10", "bsuiu", "10|1|Bouquet|10|Flowers for a friend" } };

	/**
	 * The same object the MIDlet's reply thread fills, so tests see what the server sent.
	 */
	private static final ItemStore store = ItemStore.getInstance();
	private static Path data;
	private static Process server;

	@BeforeClass
	public static void startMidlet() throws Exception
	{
		data = Files.createTempDirectory("gameserver");
		// Field letters for types.txt: byte list type, UTF name, and int version, the layout
		// handleReply reads for command 1.
		List<String> types = new ArrayList<>(Collections.singletonList("bui"));
		for(String list[] : LISTS)
		{
			// Every list type starts at version 1; later tests check types at version 1 or 2
			// against this.
			types.add(list[0] + "|List " + list[0] + "|1");
			write("list" + list[0] + ".txt", Arrays.copyOfRange(list, 1, list.length));
		}
		write("types.txt", types.toArray(new String[0]));
		// User 1's items as list type, type id, and count: three flowers, two eggs, one gift, and
		// one avatar.
		write("user1.txt", "bsi", "0|1|3", "9|1|2", "10|1|1", "7|1|1");
		// Images 0 and 1, both at version 1; their PNG sizes differ so the reports can tell them
		// apart.
		write("images.txt", "ss", "0|1", "1|1");
		Files.write(data.resolve("image0.png"), png(3, 2));
		Files.write(data.resolve("image1.png"), png(4, 4));
		server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "stubs/GameServer.java", "0",
				data.toString()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// The first output line names the port, e.g. "GameServer listening on port 40123"; the
		// text after the last space, "40123", goes into the jad.
		String listening = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		Path jad = write("test.jad", "MIDlet-Name: ItemStore", "MIDlet-Vendor: unnamed", "MIDlet-Version: 1.0",
				"MIDlet-1: ItemStore,,main.SkyGardenMidlet", "Server-Name: Test server", "Server-Address: 127.0.0.1",
				"Server-Port: " + listening.substring(listening.lastIndexOf(' ') + 1), "User-Id: 1");
		// startApp reads Server-Name, Server-Address, Server-Port, and User-Id from this jad
		// through getAppProperty.
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--propertiesjad", jad.toString(),
				"main.SkyGardenMidlet" });
		// One ready report means the whole start chain has run: types, lists, user items, image
		// list, and images.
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
		// Item data is reported before the user's items, and images last. The avatar is absent
		// because reportOwnedItems shows no avatar list. The gift shows as type and id because
		// getItemInfo finds no entry for list type 10.
		assertEquals(Arrays.asList("Item data ready", "Daisy x3", "Spotted egg x2", "type 10 id 1 x1", "Big images ready", "image 3x2",
				"image 4x4"), reports().subList(0, 7));
		assertEquals(50, store.getFlower(1).stages.witherTime);
		assertNotNull(Storage.load("sg_ListGiftInfo125"));
	}

	@Test
	public void serverListIsSeededSavedAndLoadedBack() throws Exception
	{
		// Seeded from the jad, since no server list was stored before startup.
		ServerInfo seeded = (ServerInfo)store.serverList.elementAt(0);
		assertEquals("Test server", seeded.name);
		assertEquals("127.0.0.1", seeded.address);
		ServerInfo second = new ServerInfo();
		second.name = "Second";
		second.address = "localhost";
		second.port = 7;
		store.serverList.addElement(second);
		store.saveServerList();
		store.serverList.removeAllElements();
		assertTrue(store.loadServerList());
		assertEquals("Test server", ((ServerInfo)store.serverList.elementAt(0)).name);
		assertEquals(7, ((ServerInfo)store.serverList.elementAt(1)).port);

		byte saved[] = Storage.load("sg_serverList125");
		// Cutting two bytes makes the record end inside the second server, so loading fails.
		Storage.save("sg_serverList125", Arrays.copyOf(saved, saved.length - 2));
		store.serverList.removeAllElements();
		assertFalse(store.loadServerList());
		// The first server, read before the failure, stays in the list.
		assertEquals(1, store.serverList.size());
		Storage.delete("sg_serverList125");
		// With no record, loading fails, so the next start would seed from the jad again.
		assertFalse(store.loadServerList());
	}

	@Test
	public void checkLoadsTypesWhoseVersionMatchesAndRequestsTheOthers() throws Exception
	{
		// Id 9 is not in the server's toy list, so finding it later proves the stored list was
		// used.
		store.saveList(3, new Vector<>(Collections.singletonList(ItemStore.createToy((byte)3, (byte)9, "Stored toy", 1, 0, (short)0, true, "", ""))));
		// Worms are checked at version 2 below, so this stored list is expected to give way to the
		// server's id 1.
		store.saveList(4, new Vector<>(Collections.singletonList(ItemStore.createWorm((byte)4, (short)9, "Stored worm", 1, 0, (short)0, true, ""))));
		// Removes one stored type record and replaces another with one byte; the fertilizer and
		// special-item catalogs are cleared, and the asserts show both refilled.
		Storage.delete("sg_ItemType1255");
		Storage.save("sg_ItemType1258", new byte[] { 8 });
		store.fertilizerCatalog = store.specialItemCatalog = null;
		int itemDataReady = Collections.frequency(reports(), "Item data ready");
		int imagesReady = Collections.frequency(reports(), "Big images ready");
		// Lists 1, 3, 5, and 8 at version 1; lists 2 and 4 at version 2.
		Vector<ItemRecord> types = types(1, 3, 5, 8);
		types.addAll(types(2, 4));
		// Holding the lock keeps the reply thread from handling anything while checkItemTypes
		// sends its requests.
		synchronized(RequestManager.getInstance())
		{
			store.checkItemTypes(types);
			// no reply has been handled yet, so the requested lists are not saved
			assertEquals(itemDataReady, Collections.frequency(reports(), "Item data ready"));
		}
		awaitImagesReady(imagesReady + 1);
		assertEquals("Stored toy", store.getToy(9).name);
		// The server's toy id 1 was not fetched, since the stored toy list was kept.
		assertNull(store.getToy(1));
		// The stored worm list was dropped for the server's list.
		assertNull(store.getWorm(9));
		assertNotNull(store.getWorm(1));
		assertNotNull(store.getFertilizer(1));
		assertNotNull(store.getSpecialItem(1));
		assertEquals(itemDataReady + 1, Collections.frequency(reports(), "Item data ready"));
	}

	@Test
	public void everyCatalogReadsBackWithTheSameFieldsAndIsFoundById() throws Exception
	{
		// Every list type with a catalog; 6 has none.
		int all[] = { 0, 1, 2, 3, 4, 5, 7, 8, 9, 10 };
		// With nothing stored, the first check fetches each list from the server and saves it.
		ItemStore.clearStoredData();
		check(types(1, all));
		ItemRecord saved[] = new ItemRecord[11];
		for(int listType : all)
			saved[listType] = (ItemRecord)catalog(listType).elementAt(0);
		// The second check finds version 1 again, and each catalog is built anew from what was
		// saved.
		check(types(1, all));
		for(int listType : all)
		{
			ItemRecord loaded = (ItemRecord)catalog(listType).elementAt(0);
			assertNotSame(saved[listType], loaded);
			assertSameFields(saved[listType], loaded);
			// Gifts are looked up through getGift, the other list types through getItemInfo; an
			// unknown id such as 99 gives null.
			assertSame(loaded, listType == 10 ? store.getGift(loaded.id) : store.getItemInfo(listType, loaded.id));
			assertNull(listType == 10 ? store.getGift(99) : store.getItemInfo(listType, 99));
		}
	}

	@Test
	public void entriesWithTooFewPartsStopLoadingTheirCatalog() throws Exception
	{
		// badFlower is the catalog's own object, so setting its stageText changes it in memory as
		// well.
		FlowerInfo flower = store.getFlower(1);
		FlowerInfo badFlower = store.getFlower(2);
		// Two stage times where a flower carries five.
		badFlower.stageText = "1,2";
		EggInfo egg = store.getEgg(1);
		EggInfo badEgg = ItemStore.createEgg((byte)9, (byte)2, "Bad egg", 0, 0, 0, 0, 0, "1,2", false, "", "", (short)0);
		badEgg.typeText = "1";
		// The bad entry sits between two good ones, so a size of 1 shows loading stops at it
		// rather than skipping it.
		store.saveList(0, new Vector<>(Arrays.asList(flower, badFlower, flower)));
		store.saveList(9, new Vector<>(Arrays.asList(egg, badEgg, egg)));
		// Version 1 again, so both catalogs are read from these saved lists.
		check(types(1, 0, 9));
		assertEquals(1, store.flowerCatalog.size());
		assertEquals(1, store.eggCatalog.size());
	}

	@Test
	public void ownedItemsAreSortedByTypeAndCountsAdjusted()
	{
		Vector<InventoryItem> items = new Vector<>();
		// One plain item for each list type, 0 to 10, each with type id 1.
		for(int listType = 0; listType <= 10; listType++)
			items.addElement(new InventoryItem(listType, 1));
		store.sortIntoLists(items);
		Vector lists[] = { store.flowers, store.pots, store.animals, store.toys, store.worms, store.fertilizers, store.specialItems,
				store.eggs, store.gifts };
		// List types expected in each list above, in the same order; 6 and 7 are absent.
		int listTypes[] = { 0, 1, 2, 3, 4, 5, 8, 9, 10 };
		for(int i = 0; i < lists.length; i++)
		{
			assertEquals(1, lists[i].size());
			assertEquals(listTypes[i], ((InventoryItem)lists[i].elementAt(0)).listType);
		}
		// The plain item of list type 7 is not put into avatars.
		assertEquals(0, store.avatars.size());

		// Sorting an empty inventory leaves every list empty, so the adjustments below start with
		// no entries.
		store.sortIntoLists(new Vector<>());
		// Adding to an absent flower creates it with its full grow time left.
		store.adjustCount(0, 1, 2);
		assertEquals(store.getFlower(1).growTime, ((FlowerItem)store.flowers.elementAt(0)).timeLeft);
		store.adjustCount(0, 1, 3);
		// 2 then 3 gives 5; a type never added counts 0.
		assertEquals(5, store.getFlowerCount(1));
		assertEquals(0, store.getFlowerCount(2));
		store.adjustCount(1, 1, 1);
		assertEquals(1, store.getPotCount(1));
		store.adjustCount(1, 1, -1);
		assertEquals(0, store.getPotCount(1));
		// Falling to 0 removes the entry instead of keeping a zero count.
		assertEquals(0, store.pots.size());
		// Adding 5 to an absent animal gives one entry with count 1 and its full lifetime.
		store.adjustCount(2, 1, 5);
		AnimalItem animal = (AnimalItem)store.animals.elementAt(0);
		assertEquals(1, animal.count);
		assertEquals(store.getAnimal(1).lifetime, animal.lifeLeft);
	}

	@Test
	public void bigImagesReuseStoredVersionsAndFetchTheOthers() throws Exception
	{
		// Stores index 0 at version 1 and index 1 at version 0, each as a 5x5 PNG.
		for(short index = 0; index < 2; index++)
		{
			BigImage stored = new BigImage();
			stored.index = index;
			stored.version = (short)(1 - index);
			stored.data = png(5, 5);
			store.saveBigImage(stored);
		}
		// The server's versions: both 1, so index 0 matches the stored one and index 1 does not.
		Vector<BigImage> images = new Vector<>();
		for(short index = 0; index < 2; index++)
		{
			BigImage image = new BigImage();
			image.index = index;
			image.version = 1;
			images.addElement(image);
		}
		int ready = Collections.frequency(reports(), "Big images ready");
		synchronized(RequestManager.getInstance())
		{
			store.loadBigImages(images);
		}
		awaitImagesReady(ready + 1);
		List<String> reports = reports();
		// Index 0 comes from storage at 5x5; index 1 is the server's 4x4.
		assertEquals(Arrays.asList("Big images ready", "image 5x5", "image 4x4"), reports.subList(reports.size() - 3, reports.size()));
		// The image starts at byte 8: a short index, a short version, and an int length take 2 + 2
		// + 4 bytes.
		byte record[] = Storage.load("sg_BigImg1251");
		// index, version and length, then the fetched image
		assertArrayEquals(png(4, 4), Arrays.copyOfRange(record, 8, record.length));
		// Only indexes 0 and 1 exist; past the end or below zero gives null.
		assertNull(store.getBigImage(2));
		assertNull(store.getBigImage(-1));
	}

	@Test
	public void clearStoredDataMakesTheNextCheckRequestEveryList() throws Exception
	{
		// Removes the stored lists, so the next check must fetch every one.
		ItemStore.clearStoredData();
		assertNull(Storage.load("sg_ListFlowerInfo125"));
		store.eggCatalog = null;
		store.giftCatalog = null;
		check(types(1, 0, 1, 2, 3, 4, 5, 7, 8, 9, 10));
		assertNotNull(store.getEgg(1));
		assertNotNull(store.getGift(1));

		// a list requested but never saved is requested again by the next check
		Storage.delete("sg_ListGiftInfo125");
		store.giftCatalog = null;
		// Version 1 is unchanged, yet the gift catalog is filled again.
		check(types(1, 10));
		assertNotNull(store.getGift(1));
		int ready = Collections.frequency(reports(), "Big images ready");
		synchronized(RequestManager.getInstance())
		{
			// Version 2 differs from the stored one; the lock keeps the reply unhandled, so the
			// null shows the stored gift list is gone as soon as it is requested.
			store.checkItemTypes(types(2, 10));
			assertNull(Storage.load("sg_ListGiftInfo125"));
		}
		awaitImagesReady(ready + 1);
	}

	@Test
	public void sortingTheSameInventoryTwiceKeepsOneEntryEach()
	{
		for(int i = 0; i < 2; i++)
			store.sortIntoLists(new Vector<>(Arrays.asList(new EggItem(1), new FlowerItem(1))));
		assertEquals(1, store.eggs.size());
		assertEquals(1, store.flowers.size());
	}

	/**
	 * Builds version records as handleReply does for command 1: one per list type, all at the
	 * given version.
	 */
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

	private static Vector catalog(int listType)
	{
		// Indexed by list type; 6 has no catalog and gives null.
		return new Vector[] { store.flowerCatalog, store.potCatalog, store.animalCatalog, store.toyCatalog, store.wormCatalog,
				store.fertilizerCatalog, null, store.avatarCatalog, store.specialItemCatalog, store.eggCatalog, store.giftCatalog }[listType];
	}

	private static void assertSameFields(Object expected, Object actual) throws Exception
	{
		// getFields gives public fields, inherited ones included; int arrays are compared by
		// element and Stages field by field, and the field name labels a failure.
		for(Field field : expected.getClass().getFields())
			if(field.getType() == int[].class)
				assertArrayEquals((int[])field.get(expected), (int[])field.get(actual));
			else if(field.getType() == FlowerInfo.Stages.class)
				assertSameFields(field.get(expected), field.get(actual));
			else
				assertEquals(field.getName(), field.get(expected), field.get(actual));
	}

	private static Path write(String name, String... lines) throws Exception
	{
		// Returns the path, which startMidlet hands to the emulator as the jad.
		return Files.write(data.resolve(name), Arrays.asList(lines));
	}

	private static byte[] png(int width, int height) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A blank RGB image; only its size shows in the reports.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", bytes);
		return bytes.toByteArray();
	}

	/** What the MIDlet's Form shows: each text, and each image as its size. */
	private static List<String> reports()
	{
		List<String> reports = new ArrayList<>();
		// Takes the lock that reply handling holds, so the Form is read between replies.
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
		// Polls every 50 ms up to 200 times, about 10 seconds, then asserts the exact count, so
		// too many reports fail as well as too few.
		for(int i = 0; i < 200 && Collections.frequency(reports(), "Big images ready") < times; i++)
			Thread.sleep(50);
		assertEquals(times, Collections.frequency(reports(), "Big images ready"));
	}
}
