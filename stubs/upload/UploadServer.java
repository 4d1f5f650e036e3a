// Replacement for the game's upload server (it can't be had here): on a loopback port it stores each file
// POSTed as multipart/form-data to /upload, answers with the URL it is served back from, and serves it by GET.
// Start: java -cp target/classes upload.UploadServer [port] [folder]
package upload;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UploadServer
{
	public static void main(String[] args) throws IOException
	{
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8765, new File(args.length > 1 ? args[1] : "uploads"));
	}

	public static HttpServer start(int port, final File folder) throws IOException
	{
		folder.mkdirs();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/upload", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
			String answer = "no file";
			for (String part : body.split(boundary))
			{
				int headerEnd = part.indexOf("\r\n\r\n");
				int nameStart = part.indexOf("filename=\"");
				if (headerEnd < 0 || nameStart < 0 || nameStart > headerEnd)
					continue;
				String name = new File(part.substring(nameStart + 10, part.indexOf('"', nameStart + 10))).getName();
				Files.write(new File(folder, name).toPath(), part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
				answer = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/" + name;
			}
			reply(exchange, answer.equals("no file") ? 400 : 200, answer.getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/files/", exchange -> {
			File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
			reply(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
		});
		server.start();
		return server;
	}

	private static void reply(HttpExchange exchange, int code, byte[] data) throws IOException
	{
		exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		exchange.getResponseBody().write(data);
		exchange.close();
	}
}
