/*
 * Holds the game's item data in one shared instance: catalogs of item definitions per list type,
 * the player's owned items per list type, a server list and a set of large images. Catalogs are
 * cached in record storage beside a version record per type. checkItemTypes compares incoming
 * versions, loads matching lists through loadList and readList, and asks RequestManager for the
 * rest, whose replies come back through saveList. The static pendingWrites counts outstanding list
 * or image requests, and when it returns to zero the matching RequestManager callback fires. Owned
 * items are filled by sortIntoLists and changed by adjustCount, and lookups by id go through
 * listFor and findById.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import main.SkyGardenMidlet;

public final class ItemStore
{

	/**
	 * Returns the single instance created when the class loads, so every caller shares the same
	 * lists, catalogs and images.
	 */
	public static ItemStore getInstance()
	{
		return instance;
	}

	/**
	 * Reads a short count, then a UTF name, a UTF address and an int port for each server, the
	 * same layout saveServerList writes. Loaded entries are appended, so servers already in
	 * serverList stay ahead of them.
	 */
	public final boolean loadServerList()
	{
		byte data[] = Storage.load("sg_serverList125");
		// No record gives false and leaves serverList unchanged.
		if(data == null)
			return false;
		DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(data));
		try
		{
			short count = datainputstream.readShort();
			for(int i = 0; i < count; i++)
			{
				ServerInfo serverInfo;
				(serverInfo = new ServerInfo()).name = datainputstream.readUTF();
				serverInfo.address = datainputstream.readUTF();
				serverInfo.port = datainputstream.readInt();
				serverList.addElement(serverInfo);
			}

			return true;
		}
		catch(Exception exception)
		{
			// A truncated or malformed record returns false, but servers read before the failure
			// stay in serverList.
			return false;
		}
	}

	/**
	 * Writes serverList as a short count followed by name, address and port per entry under
	 * sg_serverList125. writeShort keeps only the low 16 bits and loadServerList reads a signed
	 * short, so counts above 32767 would not read back as the same number.
	 */
	public final void saveServerList()
	{
		ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
		DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
		try
		{
			int i = serverList.size();
			dataoutputstream.writeShort(i);
			for(int j = 0; j < i; j++)
			{
				// Every element must be a ServerInfo; otherwise the cast throws before
				// Storage.save and nothing is written.
				ServerInfo serverInfo = (ServerInfo)serverList.elementAt(j);
				dataoutputstream.writeUTF(serverInfo.name);
				dataoutputstream.writeUTF(serverInfo.address);
				dataoutputstream.writeInt(serverInfo.port);
			}

			Storage.save("sg_serverList125", bytearrayoutputstream.toByteArray());
			dataoutputstream.close();
		}
		catch(Exception exception)
		{
			// Any failure is only printed, and no error reaches the caller.
			exception.printStackTrace();
		}
	}

	/**
	 * Empties the vector in place and does nothing for null.
	 */
	public static void clearVector(Vector vector)
	{
		if(vector != null)
			vector.removeAllElements();
	}

	/**
	 * Returns the count of the first owned flower of typeId. It returns 0 when there is none or
	 * the list is null.
	 */
	public final int getFlowerCount(int typeId)
	{
		if(flowers != null)
		{
			for(int j = 0; j < flowers.size(); j++)
			{
				FlowerItem flowerItem;
				if((flowerItem = (FlowerItem)flowers.elementAt(j)).typeId == typeId)
				{
					return flowerItem.count;
				}
			}

			return 0;
		} else
		{
			return 0;
		}
	}

	/**
	 * Rebuilds the owned-item lists from one mixed vector, routing each InventoryItem by its
	 * listType field, then empties the input. The nine lists it fills are cleared first, so they
	 * reflect only this vector. avatars and eventItems are not touched, and items of type 6, 7 or
	 * any unlisted value go into no list.
	 */
	public final void sortIntoLists(Vector vector)
	{
		animals.removeAllElements();
		pots.removeAllElements();
		flowers.removeAllElements();
		toys.removeAllElements();
		worms.removeAllElements();
		fertilizers.removeAllElements();
		specialItems.removeAllElements();
		eggs.removeAllElements();
		gifts.removeAllElements();
		int i = vector.size();
		for(int j = 0; j < i; j++)
		{
			InventoryItem inventoryitem;
			// Only the cast to InventoryItem is checked; listType alone decides the target list.
			switch((inventoryitem = (InventoryItem)vector.elementAt(j)).listType)
			{
			case 0:
				flowers.addElement(inventoryitem);
				break;

			case 1:
				pots.addElement(inventoryitem);
				break;

			case 2:
				animals.addElement(inventoryitem);
				break;

			case 3:
				toys.addElement(inventoryitem);
				break;

			case 4:
				worms.addElement(inventoryitem);
				break;

			case 5:
				fertilizers.addElement(inventoryitem);
				break;

			case 8:
				specialItems.addElement(inventoryitem);
				break;

			case 9:
				eggs.addElement(inventoryitem);
				break;

			case 10:
				gifts.addElement(inventoryitem);
				break;
			}
		}

		// The input is emptied after routing, and the items stay reachable through the owned
		// lists.
		vector.removeAllElements();
	}

	/**
	 * Adds amount to the count of the first owned item of typeId in list listType. When the result is 0 or
	 * below, that entry is removed. When no entry matches, a new one is added with count amount. New
	 * animals and avatars start at 1 whatever amount is. A new flower's timer is taken from its catalog
	 * growTime, and a new animal's life from its catalog lifetime.
	 */
	public final void adjustCount(int listType, int typeId, int amount)
	{
		Vector vector = listFor(listType, true);
		boolean found = false;
		for(int l = 0; l < vector.size(); l++)
		{
			InventoryItem inventoryitem;
			// Only the first entry with this typeId is changed, and later duplicates are left
			// alone. Example: count 3 with amount -3 gives 0, so the entry is removed.
			if((inventoryitem = (InventoryItem)vector.elementAt(l)).typeId == typeId)
			{
				found = true;
				inventoryitem.count += amount;
				if(inventoryitem.count <= 0)
				{
					// The removal is followed at once by return, so the shifted indices after l
					// are never iterated.
					listFor(listType, true).removeElementAt(l);
					return;
				}
				break;
			}
		}

		// With no existing entry, the new entry takes amount as its count even when amount is 0 or
		// negative; for example, adjustCount(3, 5, -2) with no toy 5 adds a ToyItem with count -2.
		// Only animals and avatars are fixed at 1.
		if(!found)
			switch(listType)
			{
			case 0:
				FlowerItem flowerItem;
				(flowerItem = new FlowerItem(typeId)).typeId = typeId;
				flowerItem.count = amount;
				flowerItem.timeLeft = flowerItem.info.growTime;
				flowers.addElement(flowerItem);
				break;

			case 1:
				PotItem potItem;
				(potItem = new PotItem(typeId)).count = amount;
				pots.addElement(potItem);
				break;

			case 2:
				AnimalItem animalItem;
				(animalItem = new AnimalItem(typeId)).count = 1;
				// lifeLeft starts at the full lifetime held in the animal's info.
				animalItem.lifeLeft = animalItem.info.lifetime;
				animals.addElement(animalItem);
				break;

			case 3:
				ToyItem toyItem;
				(toyItem = new ToyItem(typeId)).count = amount;
				toys.addElement(toyItem);
				break;

			case 4:
				WormItem wormItem;
				(wormItem = new WormItem(typeId)).count = amount;
				worms.addElement(wormItem);
				break;

			case 5:
				FertilizerItem fertilizerItem;
				(fertilizerItem = new FertilizerItem(typeId)).count = amount;
				fertilizers.addElement(fertilizerItem);
				break;

			case 7:
				AvatarItem avatarItem;
				(avatarItem = new AvatarItem(typeId)).count = 1;
				avatars.addElement(avatarItem);
				break;

			case 8:
				SpecialItem specialItem;
				(specialItem = new SpecialItem(typeId)).count = amount;
				specialItems.addElement(specialItem);
				break;

			case 9:
				EggItem eggItem;
				(eggItem = new EggItem(typeId)).count = amount;
				eggs.addElement(eggItem);
				break;

			case 10:
				GiftItem giftItem;
				(giftItem = new GiftItem(typeId)).count = amount;
				gifts.addElement(giftItem);
				break;
			}
	}

	/**
	 * Maps a list type to its vector. owned true gives the owned-item list and false gives the
	 * catalog. The known types are 0 flowers, 1 pots, 2 animals, 3 toys, 4
	 * worms, 5 fertilizers, 7 avatars, 8 special items, 9 eggs and 10 gifts. Type 6 and any other
	 * value give null. adjustCount uses the result directly, so callers must pass a known type.
	 */
	private Vector listFor(int listType, boolean owned)
	{
		switch(listType)
		{
		case 0:
			if(owned)
				return flowers;
			else
				return flowerCatalog;

		case 1:
			if(owned)
				return pots;
			else
				return potCatalog;

		case 2:
			if(owned)
				return animals;
			else
				return animalCatalog;

		case 3:
			if(owned)
				return toys;
			else
				return toyCatalog;

		case 4:
			if(owned)
				return worms;
			else
				return wormCatalog;

		case 5:
			if(owned)
				return fertilizers;
			else
				return fertilizerCatalog;

		case 7:
			if(owned)
				return avatars;
			else
				return avatarCatalog;

		case 8:
			if(owned)
				return specialItems;
			else
				return specialItemCatalog;

		case 9:
			if(owned)
				return eggs;
			else
				return eggCatalog;

		case 10:
			if(owned)
				return gifts;
			else
				return giftCatalog;
		}
		return null;
	}

	/**
	 * Stores the given vector itself as the catalog reference, not a copy. Type 6 and unknown
	 * types change nothing. Passing null detaches the catalog, after which the getters for that
	 * type return null.
	 */
	private void setList(int listType, Vector vector)
	{
		switch(listType)
		{
		case 0:
			flowerCatalog = vector;
			return;

		case 1:
			potCatalog = vector;
			return;

		case 2:
			animalCatalog = vector;
			return;

		case 3:
			toyCatalog = vector;
			return;

		case 4:
			wormCatalog = vector;
			return;

		case 5:
			fertilizerCatalog = vector;
			return;

		case 7:
			avatarCatalog = vector;
			return;

		case 8:
			specialItemCatalog = vector;
			return;

		case 9:
			eggCatalog = vector;
			return;

		case 10:
			giftCatalog = vector;
			return;
		}
	}

	/**
	 * Linear search returning the first record whose id matches. A null list or no match gives
	 * null, so the typed getters return null before their catalog is installed.
	 */
	private static ItemRecord findById(Vector vector, int id)
	{
		if(vector != null)
		{
			int j = vector.size();
			for(int k = 0; k < j; k++)
			{
				ItemRecord itemRecord;
				if((itemRecord = (ItemRecord)vector.elementAt(k)).id == id)
					return itemRecord;
			}

			return null;
		} else
		{
			return null;
		}
	}

	/**
	 * readList fills type 3 only with createToy results, so this cast matches catalogs built from
	 * storage or a reply; the other typed getters rely on the same pairing for their own types.
	 */
	public final ToyInfo getToy(int id)
	{
		return (ToyInfo)findById(listFor(3, false), id);
	}

	public final EggInfo getEgg(int id)
	{
		return (EggInfo)findById(listFor(9, false), id);
	}

	public final GiftInfo getGift(int id)
	{
		return (GiftInfo)findById(listFor(10, false), id);
	}

	public final AnimalInfo getAnimal(int id)
	{
		return (AnimalInfo)findById(listFor(2, false), id);
	}

	public final WormInfo getWorm(int id)
	{
		return (WormInfo)findById(listFor(4, false), id);
	}

	public final AvatarInfo getAvatar(int id)
	{
		return (AvatarInfo)findById(listFor(7, false), id);
	}

	public final FertilizerInfo getFertilizer(int id)
	{
		return (FertilizerInfo)findById(listFor(5, false), id);
	}

	public final FlowerInfo getFlower(int id)
	{
		return (FlowerInfo)findById(listFor(0, false), id);
	}

	public final PotInfo getPot(int id)
	{
		return (PotInfo)findById(listFor(1, false), id);
	}

	public final SpecialItemInfo getSpecialItem(int id)
	{
		return (SpecialItemInfo)findById(listFor(8, false), id);
	}

	/**
	 * Compares each incoming list version with the record stored under sg_ItemType125 plus the
	 * type, so type 3 uses "sg_ItemType1253". A matching version loads the catalog from storage.
	 * Any other version, or a missing list record, requests the list again and adds one to
	 * pendingWrites. Each saveList call subtracts one.
	 */
	public final void checkItemTypes(Vector vector)
	{
		// pendingWrites is shared with loadBigImages and saveBigImage, so a list batch and an
		// image batch must not be in flight together; this reset discards any count left from
		// either.
		pendingWrites = 0;
		int i = vector.size();
		for(int j = 0; j < i; j++)
		{
			ItemRecord itemRecord = (ItemRecord)vector.elementAt(j);
			// loadItemType returns the version record saved the last time this type was requested,
			// or null.
			ItemRecord stored = loadItemType(itemRecord.listType);
			// a stored list with the same version is read from storage, any other one is requested again
			if(stored != null && stored.version == itemRecord.version && loadList(listRecordName(itemRecord.listType), itemRecord.listType))
				continue;
			// The new version record is written as soon as the list is requested, not when
			// saveList stores the list. The old list record is deleted first, so a list that is
			// never saved is requested again on the next start.
			try
			{
				// A failing delete is ignored, so the request below still goes out.
				Storage.delete(listRecordName(itemRecord.listType));
			}
			catch(Exception exception) { }
			// The reply is handed to saveList, whose decrement balances the increment below.
			RequestManager.getInstance().requestItemList(itemRecord.listType);
			pendingWrites++;
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
			try
			{
				// write keeps only the low 8 bits of listType, matching readByte in loadItemType;
				// the record layout is type byte, UTF name and int version.
				dataoutputstream.write(itemRecord.listType);
				dataoutputstream.writeUTF(itemRecord.name);
				dataoutputstream.writeInt(itemRecord.version);
				Storage.save(new StringBuffer("sg_ItemType125").append(itemRecord.listType).toString(), bytearrayoutputstream.toByteArray());
				dataoutputstream.close();
			}
			catch(Exception exception)
			{
				exception.printStackTrace();
			}
		}

		// reportItemDataIfReady runs once after the loop. If every list was already stored, pendingWrites is
		// still 0, so the data-ready callback fires here.
		vector.removeAllElements();
		reportItemDataIfReady();
	}

	/**
	 * Reads back the type byte, name and version written by checkItemTypes. A missing, short or
	 * malformed record gives null, which makes checkItemTypes request the list.
	 */
	private static ItemRecord loadItemType(byte listType)
	{
		byte data[] = Storage.load(new StringBuffer("sg_ItemType125").append(listType).toString());
		if(data == null)
			return null;
		DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(data));
		try
		{
			ItemRecord itemRecord;
			(itemRecord = new ItemRecord()).listType = datainputstream.readByte();
			itemRecord.name = datainputstream.readUTF();
			itemRecord.version = datainputstream.readInt();
			return itemRecord;
		}
		catch(Exception exception)
		{
			return null;
		}
	}

	/**
	 * Fires only when no list request is outstanding. It first tells RequestManager the item data
	 * is ready and then asks for the current user's data. saveList calls it after each decrement,
	 * so the saveList call that brings the count to 0 triggers it.
	 */
	private static void reportItemDataIfReady()
	{
		if(pendingWrites == 0)
		{
			RequestManager.getInstance().onItemDataReady();
			// SkyGardenMidlet.currentUser must already be set, because its userId is read here.
			RequestManager.getInstance().requestUserData(SkyGardenMidlet.currentUser.userId);
		}
	}

	/**
	 * Rebuilds the catalog for listType from record recordName. A missing record leaves the old catalog in
	 * place and returns false. If a read fails partway, the items parsed so far stay in the new
	 * vector.
	 */
	private boolean loadList(String recordName, int listType)
	{
		// A null recordName, which listRecordName gives for type 6 or unknown types, returns
		// false.
		if(recordName != null)
		{
			byte data[] = Storage.load(recordName);
			if(data == null)
				return false;
			// The new empty vector is installed first and fetched back through listFor, so
			// readList fills the live catalog directly.
			setList(listType, new Vector());
			readList(new DataInputStream(new ByteArrayInputStream(data)), listType, listFor(listType, false));
		}
		return recordName != null;
	}

	/**
	 * Reads a short count and then the catalog entries of listType into vector. The field order and
	 * widths read for each type must match what saveList writes for that type. RequestManager
	 * reads the game server's item list reply with it too. If a read fails partway, the items
	 * parsed so far stay in vector.
	 */
	static void readList(DataInputStream datainputstream, int listType, Vector vector)
	{
		try
		{
			// The count is signed, so 0 or a negative value reads no entries.
			short count = datainputstream.readShort();
			for(int j = 0; j < count; j++)
				switch(listType)
				{
				case 0:
					// Flower layout: type byte, short id, UTF name, short rarity, two int prices,
					// shorts for grow time and water interval, int experience, shorts for level
					// and harvest range, boolean for sale, shorts for harvest count and value,
					// then UTF description and stage text. Java evaluates arguments left to right,
					// so the read order equals the parameter order.
					vector.addElement(createFlower(datainputstream.readByte(), datainputstream.readShort(), datainputstream.readUTF(),
							datainputstream.readShort(), datainputstream.readInt(), datainputstream.readInt(), datainputstream.readShort(),
							datainputstream.readShort(), datainputstream.readInt(), datainputstream.readShort(), datainputstream.readShort(),
							datainputstream.readShort(), datainputstream.readBoolean(), datainputstream.readShort(), datainputstream.readShort(),
							datainputstream.readUTF(), datainputstream.readUTF()));
					break;

				case 1:
					vector.addElement(createPot(datainputstream.readByte(), datainputstream.readShort(), datainputstream.readUTF(),
							datainputstream.readInt(), datainputstream.readInt(), datainputstream.readByte(), datainputstream.readShort(),
							datainputstream.readShort(), datainputstream.readInt(), datainputstream.readShort(), datainputstream.readShort(),
							datainputstream.readShort(), datainputstream.readShort(), datainputstream.readShort(), datainputstream.readBoolean(),
							datainputstream.readShort(), datainputstream.readUTF()));
					break;

				case 2:
					// Animal ids are a single byte here, matching writeByte in saveList; reading
					// any other width would shift every following field.
					vector.addElement(createAnimal(datainputstream.readByte(), datainputstream.readByte(), datainputstream.readUTF(),
							datainputstream.readInt(), datainputstream.readInt(), datainputstream.readShort(), datainputstream.readShort(),
							datainputstream.readByte(), datainputstream.readShort(), datainputstream.readByte(), datainputstream.readBoolean(),
							datainputstream.readByte(), datainputstream.readUTF()));
					break;

				case 3:
					vector.addElement(createToy(datainputstream.readByte(), datainputstream.readByte(), datainputstream.readUTF(),
							datainputstream.readInt(), datainputstream.readInt(), datainputstream.readShort(), datainputstream.readBoolean(),
							datainputstream.readUTF(), datainputstream.readUTF()));
					break;

				case 4:
					// The worm id is read as one byte and widened to the short parameter of
					// createWorm.
					vector.addElement(createWorm(datainputstream.readByte(), datainputstream.readByte(), datainputstream.readUTF(),
							datainputstream.readInt(), datainputstream.readInt(), datainputstream.readShort(), datainputstream.readBoolean(),
							datainputstream.readUTF()));
					break;

				case 5:
					// Fertilizer strength comes before the prices, unlike the other types,
					// matching the write order in saveList.
					vector.addElement(createFertilizer(datainputstream.readByte(), datainputstream.readByte(), datainputstream.readUTF(),
							datainputstream.readByte(), datainputstream.readInt(), datainputstream.readInt(), datainputstream.readShort(),
							datainputstream.readBoolean(), datainputstream.readUTF()));
					break;

				case 7:
					// Avatars put the for-sale flag before the short slot.
					vector.addElement(createAvatar(datainputstream.readByte(), datainputstream.readByte(), datainputstream.readUTF(),
							datainputstream.readInt(), datainputstream.readInt(), datainputstream.readBoolean(), datainputstream.readShort(),
							datainputstream.readUTF()));
					break;

				case 8:
					// Special items carry only type, id, name, two prices and description, with no
					// level or sale flag.
					vector.addElement(createSpecialItem(datainputstream.readByte(), datainputstream.readByte(), datainputstream.readUTF(),
							datainputstream.readInt(), datainputstream.readInt(), datainputstream.readUTF()));
					break;

				case 9:
					// The egg id is stored as a short and narrowed to byte, so for example a
					// stored 200 comes back as -56.
					vector.addElement(createEgg(datainputstream.readByte(), (byte)datainputstream.readShort(), datainputstream.readUTF(),
							datainputstream.readInt(), datainputstream.readInt(), datainputstream.readInt(), datainputstream.readInt(),
							datainputstream.readInt(), datainputstream.readUTF(), datainputstream.readBoolean(), datainputstream.readUTF(),
							datainputstream.readUTF(), datainputstream.readShort()));
					break;

				case 10:
					// Gifts have a short id and a single int value instead of a price pair.
					vector.addElement(createGift(datainputstream.readByte(), datainputstream.readShort(), datainputstream.readUTF(),
							datainputstream.readInt(), datainputstream.readUTF()));
					break;
				}
		}
		catch(Exception exception)
		{
			// A failure ends the whole list: entries already added remain in vector, and no
			// exception reaches the caller.
			exception.printStackTrace();
		}
	}

	/**
	 * Replaces the catalog for listType with vector and writes it under listRecordName(listType). The old
	 * catalog is emptied and detached before the new one is set. pendingWrites is lowered even
	 * when encoding or saving fails, so the ready callback still fires once every requested list
	 * has come back.
	 */
	public final void saveList(int listType, Vector vector)
	{
		// The old catalog is emptied in place, so any code still holding that vector sees it
		// empty.
		if(listFor(listType, false) != null)
		{
			listFor(listType, false).removeAllElements();
			setList(listType, null);
		}
		// The caller's vector itself becomes the catalog, so later changes the caller makes to it
		// show up in the catalog.
		setList(listType, vector);
		ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
		DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
		try
		{
			// The count is written as a short and readList reads it signed, so lists longer than
			// 32767 would not read back whole.
			dataoutputstream.writeShort(vector.size());
			for(int j = 0; j < vector.size(); j++)
				switch(listType)
				{
				case 0:
				{
					// Each case casts to the info class of listType, so every element must be of
					// that class; a ClassCastException ends encoding before Storage.save and
					// nothing is written.
					FlowerInfo flowerInfo = (FlowerInfo)vector.elementAt(j);
					dataoutputstream.writeByte(flowerInfo.listType);
					dataoutputstream.writeShort(flowerInfo.id);
					dataoutputstream.writeUTF(flowerInfo.name);
					dataoutputstream.writeShort(flowerInfo.rarity);
					// prices[0] holds the normal price and prices[1] the premium price, as the
					// create methods assign them.
					dataoutputstream.writeInt(flowerInfo.prices[0]);
					dataoutputstream.writeInt(flowerInfo.prices[1]);
					dataoutputstream.writeShort(flowerInfo.growTime);
					dataoutputstream.writeShort(flowerInfo.waterInterval);
					dataoutputstream.writeInt(flowerInfo.experience);
					dataoutputstream.writeShort(flowerInfo.requiredLevel);
					dataoutputstream.writeShort(flowerInfo.minHarvest);
					dataoutputstream.writeShort(flowerInfo.maxHarvest);
					dataoutputstream.writeBoolean(flowerInfo.forSale);
					dataoutputstream.writeShort(flowerInfo.harvestCount);
					dataoutputstream.writeShort(flowerInfo.harvestValue);
					dataoutputstream.writeUTF(flowerInfo.description);
					dataoutputstream.writeUTF(flowerInfo.stageText);
					break;
				}

				case 1:
				{
					PotInfo potInfo = (PotInfo)vector.elementAt(j);
					dataoutputstream.writeByte(potInfo.listType);
					dataoutputstream.writeShort(potInfo.id);
					dataoutputstream.writeUTF(potInfo.name);
					dataoutputstream.writeInt(potInfo.prices[0]);
					dataoutputstream.writeInt(potInfo.prices[1]);
					dataoutputstream.writeByte(potInfo.size);
					dataoutputstream.writeShort(potInfo.waterCapacity);
					dataoutputstream.writeShort(potInfo.fertilizerCapacity);
					dataoutputstream.writeInt(potInfo.experience);
					dataoutputstream.writeShort(potInfo.growBonus);
					dataoutputstream.writeShort(potInfo.requiredLevel);
					dataoutputstream.writeShort(potInfo.waterBonus);
					dataoutputstream.writeShort(potInfo.harvestBonus);
					dataoutputstream.writeShort(potInfo.protection);
					dataoutputstream.writeBoolean(potInfo.forSale);
					dataoutputstream.writeShort(potInfo.durability);
					dataoutputstream.writeUTF(potInfo.description);
					break;
				}

				case 2:
				{
					AnimalInfo animalInfo = (AnimalInfo)vector.elementAt(j);
					dataoutputstream.writeByte(animalInfo.listType);
					dataoutputstream.writeByte(animalInfo.id);
					dataoutputstream.writeUTF(animalInfo.name);
					dataoutputstream.writeInt(animalInfo.prices[0]);
					dataoutputstream.writeInt(animalInfo.prices[1]);
					dataoutputstream.writeShort(animalInfo.lifetime);
					dataoutputstream.writeShort(animalInfo.requiredLevel);
					dataoutputstream.writeByte(animalInfo.foodType);
					dataoutputstream.writeShort(animalInfo.feedInterval);
					dataoutputstream.writeByte(animalInfo.productType);
					dataoutputstream.writeBoolean(animalInfo.forSale);
					dataoutputstream.writeByte(animalInfo.productCount);
					dataoutputstream.writeUTF(animalInfo.description);
					break;
				}

				case 3:
				{
					ToyInfo toyInfo = (ToyInfo)vector.elementAt(j);
					dataoutputstream.writeByte(toyInfo.listType);
					dataoutputstream.writeByte(toyInfo.id);
					dataoutputstream.writeUTF(toyInfo.name);
					dataoutputstream.writeInt(toyInfo.prices[0]);
					dataoutputstream.writeInt(toyInfo.prices[1]);
					dataoutputstream.writeShort(toyInfo.requiredLevel);
					dataoutputstream.writeBoolean(toyInfo.forSale);
					dataoutputstream.writeUTF(toyInfo.imageName);
					dataoutputstream.writeUTF(toyInfo.description);
					break;
				}

				case 4:
				{
					WormInfo wormInfo = (WormInfo)vector.elementAt(j);
					dataoutputstream.writeByte(wormInfo.listType);
					dataoutputstream.writeByte(wormInfo.id);
					dataoutputstream.writeUTF(wormInfo.name);
					dataoutputstream.writeInt(wormInfo.prices[0]);
					dataoutputstream.writeInt(wormInfo.prices[1]);
					dataoutputstream.writeShort(wormInfo.requiredLevel);
					dataoutputstream.writeBoolean(wormInfo.forSale);
					dataoutputstream.writeUTF(wormInfo.description);
					break;
				}

				case 5:
				{
					FertilizerInfo fertilizerInfo = (FertilizerInfo)vector.elementAt(j);
					dataoutputstream.writeByte(fertilizerInfo.listType);
					dataoutputstream.writeByte(fertilizerInfo.id);
					dataoutputstream.writeUTF(fertilizerInfo.name);
					dataoutputstream.writeByte(fertilizerInfo.strength);
					dataoutputstream.writeInt(fertilizerInfo.prices[0]);
					dataoutputstream.writeInt(fertilizerInfo.prices[1]);
					dataoutputstream.writeShort(fertilizerInfo.requiredLevel);
					dataoutputstream.writeBoolean(fertilizerInfo.forSale);
					dataoutputstream.writeUTF(fertilizerInfo.description);
					break;
				}

				case 7:
				{
					AvatarInfo avatarInfo = (AvatarInfo)vector.elementAt(j);
					dataoutputstream.writeByte(avatarInfo.listType);
					dataoutputstream.writeByte(avatarInfo.id);
					dataoutputstream.writeUTF(avatarInfo.name);
					dataoutputstream.writeInt(avatarInfo.prices[0]);
					dataoutputstream.writeInt(avatarInfo.prices[1]);
					dataoutputstream.writeBoolean(avatarInfo.forSale);
					dataoutputstream.writeShort(avatarInfo.slot);
					dataoutputstream.writeUTF(avatarInfo.description);
					break;
				}

				case 8:
				{
					ItemRecord itemRecord = (ItemRecord)vector.elementAt(j);
					dataoutputstream.writeByte(itemRecord.listType);
					dataoutputstream.writeByte(itemRecord.id);
					dataoutputstream.writeUTF(itemRecord.name);
					dataoutputstream.writeInt(itemRecord.prices[0]);
					dataoutputstream.writeInt(itemRecord.prices[1]);
					dataoutputstream.writeUTF(itemRecord.description);
					break;
				}

				case 9:
				{
					EggInfo eggInfo = (EggInfo)vector.elementAt(j);
					dataoutputstream.writeByte(eggInfo.listType);
					dataoutputstream.writeShort(eggInfo.id);
					dataoutputstream.writeUTF(eggInfo.name);
					dataoutputstream.writeInt(eggInfo.prices[0]);
					dataoutputstream.writeInt(eggInfo.prices[1]);
					dataoutputstream.writeInt(eggInfo.hatchTime);
					dataoutputstream.writeInt(eggInfo.experience);
					dataoutputstream.writeInt(eggInfo.rewardId);
					dataoutputstream.writeUTF(eggInfo.typeText);
					dataoutputstream.writeBoolean(eggInfo.forSale);
					dataoutputstream.writeUTF(eggInfo.description);
					// For eggType 2 the content is written as "1", and createEgg does not assign
					// content for that type, so the stored string is never read back into content.
					if(eggInfo.eggType == 2)
						dataoutputstream.writeUTF("1");
					else
						dataoutputstream.writeUTF(eggInfo.content);
					// createEgg takes a flag and maps it to the icon id, so the flag is stored
					dataoutputstream.writeShort(eggInfo.iconId == 67 ? 1 : 0);
					break;
				}

				case 10:
				{
					GiftInfo giftInfo = (GiftInfo)vector.elementAt(j);
					dataoutputstream.writeByte(giftInfo.listType);
					dataoutputstream.writeShort(giftInfo.id);
					dataoutputstream.writeUTF(giftInfo.name);
					dataoutputstream.writeInt(giftInfo.value);
					dataoutputstream.writeUTF(giftInfo.description);
					break;
				}
				}
			// The record is written under the same name loadList reads, so the next checkItemTypes
			// with an unchanged version loads it from storage.
			Storage.save(listRecordName(listType), bytearrayoutputstream.toByteArray());
			dataoutputstream.close();
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
		pendingWrites--;
		reportItemDataIfReady();
	}

	/**
	 * Gives the record name for each catalog; type 6 and unknown types give null, which loadList
	 * treats as a failed load.
	 */
	private static String listRecordName(int listType)
	{
		switch(listType)
		{
		case 0:
			return "sg_ListFlowerInfo125";

		case 1:
			return "sg_ListPotInfo125";

		case 2:
			return "sg_ListAnimalInfo125";

		case 3:
			return "sg_ListToyInfo125";

		case 4:
			return "sg_ListWormInfo125";

		case 5:
			return "sg_ListFertilizerInfo125";

		case 7:
			return "sg_ListAvatarInfo125";

		case 8:
			return "sg_ListSpecialItem125";

		case 9:
			return "sg_ListEggInfo125";

		case 10:
			return "sg_ListGiftInfo125";
		}
		return null;
	}

	/**
	 * Each create method sets every field and the description first and calls init last, so init
	 * sees the complete record. The parameter order mirrors the order readList decodes the fields.
	 */
	public static FertilizerInfo createFertilizer(byte listType, byte id, String name, byte strength, int price, int premiumPrice, short requiredLevel, boolean forSale, String description)
	{
		FertilizerInfo fertilizerInfo;
		(fertilizerInfo = new FertilizerInfo()).listType = listType;
		fertilizerInfo.id = id;
		fertilizerInfo.name = name;
		fertilizerInfo.strength = strength;
		fertilizerInfo.prices[0] = price;
		fertilizerInfo.prices[1] = premiumPrice;
		fertilizerInfo.requiredLevel = requiredLevel;
		fertilizerInfo.forSale = forSale;
		fertilizerInfo.setDescription(description);
		fertilizerInfo.init();
		return fertilizerInfo;
	}

	public static SpecialItemInfo createSpecialItem(byte listType, byte id, String name, int price, int premiumPrice, String description)
	{
		SpecialItemInfo specialItemInfo;
		(specialItemInfo = new SpecialItemInfo()).listType = listType;
		specialItemInfo.id = id;
		specialItemInfo.name = name;
		specialItemInfo.prices[0] = price;
		specialItemInfo.prices[1] = premiumPrice;
		specialItemInfo.setDescription(description);
		specialItemInfo.init();
		return specialItemInfo;
	}

	/**
	 * imageName is kept as given; saveList writes it between forSale and description.
	 */
	public static ToyInfo createToy(byte listType, byte id, String name, int price, int premiumPrice, short requiredLevel, boolean forSale, String imageName, String description)
	{
		ToyInfo toyInfo;
		(toyInfo = new ToyInfo()).listType = listType;
		toyInfo.id = id;
		toyInfo.name = name;
		toyInfo.prices[0] = price;
		toyInfo.prices[1] = premiumPrice;
		toyInfo.requiredLevel = requiredLevel;
		toyInfo.forSale = forSale;
		toyInfo.imageName = imageName;
		toyInfo.setDescription(description);
		toyInfo.init();
		return toyInfo;
	}

	public static AnimalInfo createAnimal(byte listType, byte id, String name, int price, int premiumPrice, short lifetime, short requiredLevel, byte foodType, short feedInterval, byte productType, boolean forSale, byte productCount, 
			String description)
	{
		AnimalInfo animalInfo;
		(animalInfo = new AnimalInfo()).listType = listType;
		animalInfo.id = id;
		animalInfo.name = name;
		animalInfo.prices[0] = price;
		animalInfo.prices[1] = premiumPrice;
		animalInfo.lifetime = lifetime;
		animalInfo.requiredLevel = requiredLevel;
		animalInfo.foodType = foodType;
		animalInfo.feedInterval = feedInterval;
		animalInfo.productType = productType;
		animalInfo.forSale = forSale;
		animalInfo.productCount = productCount;
		animalInfo.setDescription(description);
		animalInfo.init();
		return animalInfo;
	}

	/**
	 * typeText must hold at least two comma-separated integers, such as "2,5", which gives eggType
	 * 2 and eggValue 5. Fewer parts or non-numeric parts throw, which readList catches, ending the
	 * list there.
	 */
	public static EggInfo createEgg(byte listType, byte id, String name, int price, int premiumPrice, int hatchTime, int experience, int rewardId, String typeText, boolean forSale, 
			String description, String content, short iconFlag)
	{
		EggInfo eggInfo;
		(eggInfo = new EggInfo()).listType = listType;
		eggInfo.id = id;
		eggInfo.name = name;
		eggInfo.prices[0] = price;
		eggInfo.prices[1] = premiumPrice;
		eggInfo.hatchTime = hatchTime;
		eggInfo.experience = experience;
		// state starts at 1 for every egg built here.
		eggInfo.state = 1;
		eggInfo.rewardId = rewardId;
		String parts[] = TextUtil.split(eggInfo.typeText = typeText, ",");
		eggInfo.eggType = Integer.parseInt(parts[0]);
		eggInfo.eggValue = Integer.parseInt(parts[1]);
		eggInfo.forSale = forSale;
		eggInfo.setDescription(description);
		// For eggType 2, content keeps its default value.
		if(eggInfo.eggType != 2)
			eggInfo.content = content;
		// Any nonzero iconFlag selects icon id 67 and zero selects 68.
		eggInfo.iconId = iconFlag != 0 ? (short)67 : 68;
		eggInfo.init();
		return eggInfo;
	}

	/**
	 * No init call follows here; the message is stored as the description.
	 */
	public static GiftInfo createGift(byte listType, short id, String name, int value, String message)
	{
		GiftInfo giftInfo;
		(giftInfo = new GiftInfo()).listType = listType;
		giftInfo.id = id;
		giftInfo.name = name;
		giftInfo.value = value;
		giftInfo.setDescription(message);
		return giftInfo;
	}

	public static PotInfo createPot(byte listType, short id, String name, int price, int premiumPrice, byte size, short waterCapacity, short fertilizerCapacity, int experience, short growBonus, short requiredLevel, 
			short waterBonus, short harvestBonus, short protection, boolean forSale, short durability, String description)
	{
		PotInfo potInfo;
		(potInfo = new PotInfo()).listType = listType;
		potInfo.id = id;
		potInfo.name = name;
		potInfo.prices[0] = price;
		potInfo.prices[1] = premiumPrice;
		potInfo.size = size;
		potInfo.waterCapacity = waterCapacity;
		potInfo.fertilizerCapacity = fertilizerCapacity;
		potInfo.experience = experience;
		potInfo.growBonus = growBonus;
		potInfo.requiredLevel = requiredLevel;
		potInfo.waterBonus = waterBonus;
		potInfo.harvestBonus = harvestBonus;
		potInfo.protection = protection;
		potInfo.forSale = forSale;
		potInfo.durability = durability;
		potInfo.setDescription(description);
		potInfo.init();
		return potInfo;
	}

	/**
	 * stageText must split into at least five integers. For example, "10,20,30,40,50" gives seed
	 * 10, sprout 20, bud 30, bloom 40 and wither 50. Fewer parts throw
	 * ArrayIndexOutOfBoundsException before init runs.
	 */
	public static FlowerInfo createFlower(byte listType, short id, String name, short rarity, int price, int premiumPrice, short growTime, short waterInterval, int experience, short requiredLevel, short minHarvest, 
			short maxHarvest, boolean forSale, short harvestCount, short harvestValue, String description, String stageText)
	{
		FlowerInfo flowerInfo;
		(flowerInfo = new FlowerInfo()).listType = listType;
		flowerInfo.id = id;
		flowerInfo.name = name;
		flowerInfo.rarity = rarity;
		flowerInfo.prices[0] = price;
		flowerInfo.prices[1] = premiumPrice;
		flowerInfo.growTime = growTime;
		flowerInfo.waterInterval = waterInterval;
		flowerInfo.experience = experience;
		flowerInfo.requiredLevel = requiredLevel;
		flowerInfo.minHarvest = minHarvest;
		flowerInfo.maxHarvest = maxHarvest;
		flowerInfo.forSale = forSale;
		flowerInfo.harvestCount = harvestCount;
		flowerInfo.harvestValue = harvestValue;
		flowerInfo.setDescription(description);
		String parts[] = TextUtil.split(flowerInfo.stageText = stageText, ",");
		flowerInfo.stages.seedTime = Integer.parseInt(parts[0]);
		flowerInfo.stages.sproutTime = Integer.parseInt(parts[1]);
		flowerInfo.stages.budTime = Integer.parseInt(parts[2]);
		flowerInfo.stages.bloomTime = Integer.parseInt(parts[3]);
		flowerInfo.stages.witherTime = Integer.parseInt(parts[4]);
		flowerInfo.init();
		return flowerInfo;
	}

	public static AvatarInfo createAvatar(byte listType, byte id, String name, int price, int premiumPrice, boolean forSale, short slot, String description)
	{
		AvatarInfo avatarInfo;
		(avatarInfo = new AvatarInfo()).listType = listType;
		avatarInfo.id = id;
		avatarInfo.name = name;
		avatarInfo.prices[0] = price;
		avatarInfo.prices[1] = premiumPrice;
		avatarInfo.forSale = forSale;
		avatarInfo.slot = slot;
		avatarInfo.setDescription(description);
		avatarInfo.init();
		return avatarInfo;
	}

	public static WormInfo createWorm(byte listType, short id, String name, int price, int premiumPrice, short requiredLevel, boolean forSale, String description)
	{
		WormInfo wormInfo;
		(wormInfo = new WormInfo()).listType = listType;
		wormInfo.id = id;
		wormInfo.name = name;
		wormInfo.prices[0] = price;
		wormInfo.prices[1] = premiumPrice;
		wormInfo.requiredLevel = requiredLevel;
		wormInfo.forSale = forSale;
		wormInfo.setDescription(description);
		wormInfo.init();
		return wormInfo;
	}

	/**
	 * Each type-record delete has its own try, so one failure does not stop the rest of that loop.
	 * It covers list types 0 through 10. The list deletes share one try, so a failure stops the
	 * remaining ones.
	 */
	public static void clearStoredData()
	{
		try
		{
			for(int i = 0; i < 11; i++)
				try
				{
					// The names match the keys checkItemTypes writes, for example sg_ItemType1255
					// for type 5; index 6 is tried as well.
					Storage.delete((new StringBuffer()).append("sg_ItemType125").append(i).toString());
				}
				catch(Exception exception) { }

			// Big image and server list records are not deleted here.
			Storage.delete("sg_ListFertilizerInfo125");
			Storage.delete("sg_ListSpecialItem125");
			Storage.delete("sg_ListToyInfo125");
			Storage.delete("sg_ListAnimalInfo125");
			Storage.delete("sg_ListWormInfo125");
			Storage.delete("sg_ListPotInfo125");
			Storage.delete("sg_ListFlowerInfo125");
			Storage.delete("sg_ListAvatarInfo125");
			Storage.delete("sg_ListEggInfo125");
			Storage.delete("sg_ListGiftInfo125");
		}
		catch(Exception exception) { }
	}

	/**
	 * bigImages must already have been created by loadBigImages. An index outside its bounds gives
	 * null instead of throwing.
	 */
	public final Image getBigImage(int index)
	{
		if(index >= 0 && index < bigImages.length)
			return bigImages[index].image;
		else
			return null;
	}

	/**
	 * Stores a received image in the slot at its own index, builds its Image, and writes index,
	 * version, length and bytes under sg_BigImg125 plus the index, for example sg_BigImg1253 for
	 * index 3. The index must lie within the array sized by loadBigImages. pendingWrites drops
	 * even when saving fails, so the ready callback still fires.
	 */
	public final void saveBigImage(BigImage bigImage)
	{
		bigImages[bigImage.index] = bigImage;
		bigImage.createImage();
		ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
		DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
		try
		{
			dataoutputstream.writeShort(bigImage.index);
			dataoutputstream.writeShort(bigImage.version);
			// The length is written before the bytes so loadBigImage can size its buffer before
			// reading.
			dataoutputstream.writeInt(bigImage.data.length);
			dataoutputstream.write(bigImage.data);
			Storage.save((new StringBuffer()).append("sg_BigImg125").append(bigImage.index).toString(), bytearrayoutputstream.toByteArray());
			dataoutputstream.close();
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
		pendingWrites--;
		reportBigImagesIfReady();
	}

	/**
	 * For each wanted image, a stored copy with the same version is used and its Image is created;
	 * otherwise the image is requested and pendingWrites rises. The array is sized from the
	 * incoming vector and replaces any earlier one.
	 */
	public final void loadBigImages(Vector vector)
	{
		bigImages = new BigImage[vector.size()];
		// This reset also discards any list replies still counted by checkItemTypes.
		pendingWrites = 0;
		int i = bigImages.length;
		for(int j = 0; j < i; j++)
		{
			BigImage bigImage = (BigImage)vector.elementAt(j);
			BigImage stored = loadBigImage(bigImage.index);
			if(stored != null && stored.version == bigImage.version)
			{
				bigImages[j] = stored;
				stored.createImage();
				continue;
			}
			RequestManager.getInstance().requestBigImage(bigImage.index);
			pendingWrites++;
		}

		// If every image was already stored, the counter is still 0 and onBigImagesReady fires
		// right away.
		clearVector(vector);
		reportBigImagesIfReady();
	}

	/**
	 * Reads the layout saveBigImage writes. A missing or malformed record gives null, and
	 * loadBigImages then requests the image.
	 */
	private static BigImage loadBigImage(short index)
	{
		byte data[] = Storage.load((new StringBuffer()).append("sg_BigImg125").append(index).toString());
		if(data == null)
			return null;
		DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(data));
		try
		{
			BigImage bigImage;
			(bigImage = new BigImage()).index = datainputstream.readShort();
			bigImage.version = datainputstream.readShort();
			// A negative stored length makes the array allocation throw, which returns null.
			bigImage.data = new byte[datainputstream.readInt()];
			datainputstream.read(bigImage.data);
			return bigImage;
		}
		catch(Exception exception)
		{
			return null;
		}
	}

	/**
	 * Tells RequestManager the images are ready once no image request is outstanding; saveBigImage
	 * calls it after every decrement.
	 */
	private static void reportBigImagesIfReady()
	{
		if(pendingWrites == 0)
			RequestManager.getInstance().onBigImagesReady();
	}

	/**
	 * Returns the count of the first owned pot of typeId. It returns 0 when there is none or the
	 * list is null.
	 */
	public final int getPotCount(int typeId)
	{
		if(pots != null)
		{
			for(int j = 0; j < pots.size(); j++)
			{
				PotItem potItem;
				if((potItem = (PotItem)pots.elementAt(j)).typeId == typeId)
				{
					return potItem.count;
				}
			}

			return 0;
		} else
		{
			return 0;
		}
	}

	/**
	 * Dispatches to the typed getter for listType; type 6, type 10 and unknown values give null.
	 */
	public final ItemRecord getItemInfo(int listType, int id)
	{
		switch(listType)
		{
		case 0:
			return getFlower(id);

		case 1:
			return getPot(id);

		case 2:
			return getAnimal(id);

		case 3:
			return getToy(id);

		case 4:
			return getWorm(id);

		case 5:
			return getFertilizer(id);

		case 7:
			return getAvatar(id);

		case 8:
			return getSpecialItem(id);

		case 9:
			return getEgg(id);
		}
		return null;
	}

	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static ItemStore instance = new ItemStore();
	/**
	 * Owned-item lists, filled by sortIntoLists and adjustCount; they start empty rather than
	 * null.
	 */
	public Vector pots = new Vector();
	public Vector flowers = new Vector();
	public Vector animals = new Vector();
	public Vector toys = new Vector();
	public Vector fertilizers = new Vector();
	public Vector worms = new Vector();
	public Vector avatars = new Vector();
	public Vector specialItems = new Vector();
	public Vector eggs = new Vector();
	public Vector eventItems = new Vector();
	public Vector gifts = new Vector();
	public Vector potsItems = null;
	public Vector flowersItems = null;
	public Vector animalsItems = null;
	public Vector toysItems = null;
	public Vector wormsItems = null;
	public Vector fertilizersItems;
	/**
	 * Catalog lists stay null until loadList or saveList installs them, and the typed getters
	 * return null until then.
	 */
	public Vector animalCatalog = null;
	public Vector toyCatalog = null;
	public Vector potCatalog = null;
	public Vector flowerCatalog = null;
	public Vector fertilizerCatalog = null;
	public Vector wormCatalog = null;
	public Vector specialItemCatalog = null;
	public Vector avatarCatalog = null;
	public Vector eggCatalog = null;
	public Vector giftCatalog = null;
	public Vector spots = new Vector();
	public Vector serverList = new Vector();
	public String statusText = null;
	/**
	 * Created by loadBigImages and filled from storage or by saveBigImage.
	 */
	private BigImage bigImages[];
	/**
	 * Counts requested lists or images not yet saved. It is static, shared by both batches and
	 * reset at the start of each.
	 */
	private static int pendingWrites = 0;


}
