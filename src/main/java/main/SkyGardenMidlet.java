package main;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import unnamed.ItemStore;
import unnamed.RequestManager;
import unnamed.ServerInfo;
import unnamed.UserInfo;

/**
 * The MIDlet that the host starts. It loads the server list, or seeds it from the settings
 * Server-Name, Server-Address and Server-Port, and has RequestManager fetch the game data from the
 * first server, reporting on one Form.
 */
public class SkyGardenMidlet extends MIDlet
{

	protected void startApp()
	{
		Form form = new Form(getAppProperty("MIDlet-Name"));
		Display.getDisplay(this).setCurrent(form);
		(currentUser = new UserInfo()).userId = Integer.parseInt(getAppProperty("User-Id"));
		ItemStore itemStore = ItemStore.getInstance();
		if(!itemStore.loadServerList())
		{
			ServerInfo serverInfo;
			(serverInfo = new ServerInfo()).name = getAppProperty("Server-Name");
			serverInfo.address = getAppProperty("Server-Address");
			serverInfo.port = Integer.parseInt(getAppProperty("Server-Port"));
			itemStore.serverList.addElement(serverInfo);
			itemStore.saveServerList();
		}
		RequestManager.getInstance().connect((ServerInfo)itemStore.serverList.elementAt(0), form);
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
	}

	public static UserInfo currentUser;
}
