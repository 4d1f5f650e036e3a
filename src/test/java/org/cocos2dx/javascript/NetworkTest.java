/*
 * Network tests against real local servers: a raw ServerSocket for the socket calls, and an HTTP
 * server started by UploadServer on a temp folder for upload and download.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import upload.UploadServer;

public class NetworkTest extends AppTest
{
	private File		folder;
	private HttpServer	server;

	@Before
	public void startServer() throws Exception
	{
		folder = Files.createTempDirectory("uploads").toFile();
		// The port the manifest's UPLOAD_URL names.
		server = UploadServer.start(8765, folder);
	}

	@After
	public void stopServer()
	{
		// Stopping with delay 0 frees port 8765 for the next test's server.
		server.stop(0);
	}

	@Test
	public void socketRoundTrip() throws Exception
	{
		// Port 0 lets the system choose a free port.
		ServerSocket peer = new ServerSocket(0);
		AppHelper.connect("127.0.0.1", peer.getLocalPort(), 7);
		awaitScript("cc.JavaNativeCallBack.native_socket_on_connect(\"success\",\"7\")");
		Socket accepted = peer.accept();
		AppHelper.send("ping", 7);
		// Idling runs the SOCKET_SEND message, but the write happens on its own thread, so
		// readNBytes blocks until all four bytes arrive.
		shadowOf(Looper.getMainLooper()).idle();
		byte[] received = new byte[4];
		accepted.getInputStream().readNBytes(received, 0, 4);
		assertEquals("ping", new String(received, StandardCharsets.UTF_8));
		accepted.getOutputStream().write("pong".getBytes(StandardCharsets.UTF_8));
		awaitScript("cc.JavaNativeCallBack.native_socket_on_receive(\"pong\",\"7\")");
		AppHelper.close(7);
		// close(7) closed the socket, so the read thread reports "success" rather than "fail".
		awaitScript("cc.JavaNativeCallBack.native_socket_on_close(\"success\",\"7\")");
		accepted.close();
		peer.close();

		// The peer is closed, so connecting to its port is refused and id 8 reports "fail".
		AppHelper.connect("127.0.0.1", peer.getLocalPort(), 8);
		awaitScript("cc.JavaNativeCallBack.native_socket_on_connect(\"fail\",\"8\")");
	}

	@Test
	public void uploadFileReachesTheServer() throws Exception
	{
		File file = new File(activity.getExternalFilesDir(null), "replay.dat");
		// The bytes include CR, LF, a dash and 255, to show the file passes through the multipart
		// body unchanged.
		Files.write(file.toPath(), new byte[] { 0, 1, 2, '\r', '\n', '-', (byte) 255 });
		AppHelper.uploadFile(file.getPath(), "token-1", "replay");
		// The expected reply is the server's URL for the stored file.
		awaitScript("cc.JavaNativeCallBack.nativeUploadCallBack(\"" + file.getPath() + "\",\"http://127.0.0.1:8765/files/replay.dat\")");
		assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(folder, "replay.dat").toPath()));
	}

	@Test
	public void downloadFileReportsProgressAndEnd() throws Exception
	{
		byte[] data = new byte[100000];
		data[99999] = 9;
		Files.write(new File(folder, "patch.zip").toPath(), data);
		String local = new File(activity.getExternalFilesDir(null), "patch.zip").getPath();
		AppHelper.downloadFile("http://127.0.0.1:8765/files/patch.zip", local);
		awaitScript("cc.JavaNativeCallBack.nativeDownloadCallBack(\"" + local + "\",\"success\")");
		// Progress 100 is logged before the end callback, so it is already there once the end has
		// arrived.
		awaitScript("cc.JavaNativeCallBack.nativeDownloadProcessCallBack(\"" + local + "\",\"100\")");
		assertArrayEquals(data, Files.readAllBytes(new File(local).toPath()));
	}

	@Test
	public void failedDownloadReportsFail() throws Exception
	{
		String local = new File(activity.getExternalFilesDir(null), "missing.zip").getPath();
		// The server's folder holds no missing.zip, so the download must end with "fail".
		AppHelper.downloadFile("http://127.0.0.1:8765/files/missing.zip", local);
		awaitScript("cc.JavaNativeCallBack.nativeDownloadCallBack(\"" + local + "\",\"fail\")");
	}
}
