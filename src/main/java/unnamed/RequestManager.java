package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

/**
 * Talks to the game server over one socket. A request is a command byte and an int argument. The
 * replies are read on a thread of their own and handed to ItemStore; each is handled holding this
 * object's lock, as each request is sent, so ItemStore is used by one thread at a time. What is
 * ready is reported on the Form given to connect.
 */
public final class RequestManager implements Runnable
{

	public static RequestManager getInstance()
	{
		return instance;
	}

	/**
	 * Connects on a new thread, asks for the item types and then hands on each reply until the
	 * connection ends.
	 */
	public final void connect(ServerInfo serverInfo, Form form)
	{
		server = serverInfo;
		this.form = form;
		new Thread(this).start();
	}

	public final void run()
	{
		try
		{
			StreamConnection connection = (StreamConnection)Connector.open(new StringBuffer("socket://").append(server.address).append(':').append(server.port).toString());
			DataInputStream datainputstream = connection.openDataInputStream();
			synchronized(this)
			{
				output = connection.openDataOutputStream();
				send(1, 0);
			}
			while(true)
			{
				byte command = datainputstream.readByte();
				synchronized(this)
				{
					handleReply(command, datainputstream);
				}
			}
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}

	public final void requestItemList(int listType)
	{
		send(2, listType);
	}

	public final void requestUserData(int userId)
	{
		send(3, userId);
	}

	public final void requestBigImage(short index)
	{
		send(5, index);
	}

	public final void onItemDataReady()
	{
		form.append("Item data ready");
	}

	public final void onBigImagesReady()
	{
		form.append("Big images ready");
		Image image;
		for(int i = 0; (image = ItemStore.getInstance().getBigImage(i)) != null; i++)
			form.append(image);
	}

	private synchronized void send(int command, int argument)
	{
		try
		{
			output.writeByte(command);
			output.writeInt(argument);
			output.flush();
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}

	private void handleReply(byte command, DataInputStream datainputstream) throws IOException
	{
		ItemStore itemStore = ItemStore.getInstance();
		Vector vector = new Vector();
		switch(command)
		{
		case 1: // item types
			for(int count = datainputstream.readShort(); count > 0; count--)
			{
				ItemRecord itemRecord;
				(itemRecord = new ItemRecord()).listType = datainputstream.readByte();
				itemRecord.name = datainputstream.readUTF();
				itemRecord.version = datainputstream.readInt();
				vector.addElement(itemRecord);
			}
			itemStore.checkItemTypes(vector);
			break;

		case 2: // one item list
			byte listType = datainputstream.readByte();
			ItemStore.readList(datainputstream, listType, vector);
			itemStore.saveList(listType, vector);
			break;

		case 3: // the user's items
			for(int count = datainputstream.readShort(); count > 0; count--)
			{
				InventoryItem inventoryItem = createItem(datainputstream.readByte(), datainputstream.readShort());
				inventoryItem.count = datainputstream.readInt();
				vector.addElement(inventoryItem);
			}
			itemStore.sortIntoLists(vector);
			reportOwnedItems(itemStore);
			send(4, 0);
			break;

		case 4: // big image list
			for(int count = datainputstream.readShort(); count > 0; count--)
			{
				BigImage bigImage;
				(bigImage = new BigImage()).index = datainputstream.readShort();
				bigImage.version = datainputstream.readShort();
				vector.addElement(bigImage);
			}
			itemStore.loadBigImages(vector);
			break;

		case 5: // one big image
			BigImage bigImage;
			(bigImage = new BigImage()).index = datainputstream.readShort();
			bigImage.version = datainputstream.readShort();
			bigImage.data = new byte[datainputstream.readInt()];
			datainputstream.readFully(bigImage.data);
			itemStore.saveBigImage(bigImage);
			break;
		}
	}

	/**
	 * Types that have no owned list give a plain InventoryItem, which sortIntoLists drops.
	 */
	private static InventoryItem createItem(byte listType, short typeId)
	{
		switch(listType)
		{
		case 0:
			return new FlowerItem(typeId);

		case 1:
			return new PotItem(typeId);

		case 2:
			return new AnimalItem(typeId);

		case 3:
			return new ToyItem(typeId);

		case 4:
			return new WormItem(typeId);

		case 5:
			return new FertilizerItem(typeId);

		case 7:
			return new AvatarItem(typeId);

		case 8:
			return new SpecialItem(typeId);

		case 9:
			return new EggItem(typeId);

		case 10:
			return new GiftItem(typeId);
		}
		return new InventoryItem(listType, typeId);
	}

	/**
	 * Shows each owned item as its catalog name, or its list type and id where the catalog has
	 * none, and its count.
	 */
	private void reportOwnedItems(ItemStore itemStore)
	{
		Vector lists[] = { itemStore.flowers, itemStore.pots, itemStore.animals, itemStore.toys, itemStore.worms, itemStore.fertilizers,
				itemStore.specialItems, itemStore.eggs, itemStore.gifts };
		for(int i = 0; i < lists.length; i++)
			for(int j = 0; j < lists[i].size(); j++)
			{
				InventoryItem inventoryItem = (InventoryItem)lists[i].elementAt(j);
				ItemRecord itemRecord = itemStore.getItemInfo(inventoryItem.listType, inventoryItem.typeId);
				StringBuffer text = new StringBuffer();
				if(itemRecord != null)
					text.append(itemRecord.name);
				else
					text.append("type ").append(inventoryItem.listType).append(" id ").append(inventoryItem.typeId);
				form.append(text.append(" x").append(inventoryItem.count).toString());
			}
	}

	private static RequestManager instance = new RequestManager();
	private ServerInfo server;
	private DataOutputStream output;
	/** The Form that the ready calls and the user's items are reported on. */
	Form form;
}
