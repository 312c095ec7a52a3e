/*
 * A plain stand-in for the game's server, not the real one. It speaks the protocol that
 * RequestManager speaks and answers each request from text files in DATA_DIR, read at the time
 * of the request (see README.md).
 *
 * Run: java stubs/GameServer.java PORT DATA_DIR
 */

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class GameServer
{
	public static void main(String[] args) throws IOException
	{
		Path dir = Paths.get(args[1]);
		try(ServerSocket serverSocket = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress()))
		{
			System.out.println("GameServer listening on port " + serverSocket.getLocalPort());
			while(true)
			{
				try(Socket socket = serverSocket.accept())
				{
					serve(socket, dir);
				}
				catch(Exception exception)
				{
					System.err.println("GameServer: connection ended: " + exception);
				}
			}
		}
	}

	/** Answers one request after another until the client closes the connection. */
	private static void serve(Socket socket, Path dir) throws IOException
	{
		DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		while(true)
		{
			byte command;
			try
			{
				command = in.readByte();
			}
			catch(EOFException closed)
			{
				return;
			}
			int argument = in.readInt();
			System.out.println("request " + command + " " + argument);
			out.writeByte(command);
			switch(command)
			{
			case 1:
				writeEntries(out, read(dir.resolve("types.txt")));
				break;

			case 2:
				out.writeByte(argument);
				writeEntries(out, read(dir.resolve("list" + argument + ".txt")));
				break;

			case 3:
				writeEntries(out, read(dir.resolve("user" + argument + ".txt")));
				break;

			case 4:
				writeEntries(out, read(dir.resolve("images.txt")));
				break;

			case 5:
				byte[] image = Files.readAllBytes(dir.resolve("image" + argument + ".png"));
				out.writeShort(argument);
				out.writeShort(imageVersion(read(dir.resolve("images.txt")), argument));
				out.writeInt(image.length);
				out.write(image);
				break;

			default:
				throw new IOException("unknown command " + command);
			}
			out.flush();
		}
	}

	/** The non-blank lines of a file: the field letters, then one entry a line. None for a missing file. */
	private static List<String> read(Path file) throws IOException
	{
		List<String> lines = new ArrayList<>();
		if(Files.exists(file))
			for(String line : Files.readAllLines(file))
				if(!line.isBlank())
					lines.add(line);
		return lines;
	}

	/** A short count, then each entry's fields as the first line's letters say: b byte, s short, i int, z boolean, u UTF. */
	private static void writeEntries(DataOutputStream out, List<String> lines) throws IOException
	{
		out.writeShort(Math.max(0, lines.size() - 1));
		for(String entry : lines.subList(Math.min(1, lines.size()), lines.size()))
		{
			String[] values = entry.split("\\|", -1);
			String letters = lines.get(0);
			for(int i = 0; i < letters.length(); i++)
				switch(letters.charAt(i))
				{
				case 'b': out.writeByte(Integer.parseInt(values[i])); break;
				case 's': out.writeShort(Integer.parseInt(values[i])); break;
				case 'i': out.writeInt(Integer.parseInt(values[i])); break;
				case 'z': out.writeBoolean(Boolean.parseBoolean(values[i])); break;
				case 'u': out.writeUTF(values[i]); break;
				default: throw new IOException("unknown field letter " + letters.charAt(i));
				}
		}
	}

	/** The version that images.txt gives the image with this index. */
	private static int imageVersion(List<String> lines, int index) throws IOException
	{
		for(String entry : lines.subList(Math.min(1, lines.size()), lines.size()))
		{
			String[] values = entry.split("\\|");
			if(Integer.parseInt(values[0]) == index)
				return Integer.parseInt(values[1]);
		}
		throw new IOException("images.txt has no image " + index);
	}
}
