/*
 * Holds a user's id; the MIDlet fills it from the User-Id property.
 */
package unnamed;

public final class UserInfo
{

	public int userId;
}
