/*
 * Name, address, and port of one server; RequestManager joins address and port into a socket URL.
 */
package unnamed;

public final class ServerInfo
{

	public String name;
	public String address;
	public int port;
}
