/*
 * Robolectric tests of downloads and image loading against the BackendStandIn server and raw
 * loopback sockets. They drive Util.download, LoadListener and ForceLoadListener through
 * ImageLoader. They check files in Util.downloadFolder, the disc and memory caches, posted
 * notifications, and the pixel width of what an ImageView shows. Background work is awaited
 * through waitFor.
 */
package com.bi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import com.bi.kalam.AppTest;
import com.bi.listener.ForceLoadListener;
import com.bi.listener.LoadListener;
import com.bi.service.UploadService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.server.BackendStandIn;

public class DownloadTest extends AppTest {
	/**
	 * Returns the notification posted under id, or null once it has been cancelled.
	 */
	private Notification shown(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	/**
	 * Binds a free port and closes it again, so the url names a port where nothing is listening.
	 */
	private static String closedUrl(String path) throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return "http://127.0.0.1:" + s.getLocalPort() + "/" + path;
		}
	}

	/**
	 * Returns the width of the bitmap an ImageView shows, or 0 when it shows none. The tests tell
	 * images apart by width: 64 for thumb.png and 320 for ads.png.
	 */
	static int width(ImageView iv) {
		return iv.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() : 0;
	}

	// Util.download saves the file under its name; its progress notification ends when done.
	@Test
	public void downloadSavesTheFileAndEndsItsNotification() throws Exception {
		String url = BackendStandIn.baseUrl() + "files/1/trip.mp3";
		Util.download(app, url, "Adab.mp3");
		// The progress notification is keyed by the url's hashCode, and its text is read right
		// after the call starts the download.
		assertEquals("Sedang mengunduh", shown(url.hashCode()).extras.getCharSequence(Notification.EXTRA_TEXT) + "");
		File f = new File(Util.downloadFolder, "Adab.mp3");
		byte[] mp3 = BackendStandIn.class.getResourceAsStream("/trip.mp3").readAllBytes();
		// Waits for both the full byte count and the removal of the notification, since either can
		// come first.
		waitFor(() -> f.length() == mp3.length && shown(url.hashCode()) == null);
		assertArrayEquals(mp3, Files.readAllBytes(f.toPath()));
	}

	// A download that breaks off deletes the part it saved.
	@Test
	public void failedDownloadDeletesPartialFile() throws Exception {
		// a server that promises more bytes than it sends
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// The server reads the request, sends a header promising 100000 bytes, sends only 5000,
		// and holds the socket for 500 ms before closing. The download therefore creates a file
		// and then sees its stream cut short.
		new Thread(() -> {
			try (Socket c = s.accept(); OutputStream o = c.getOutputStream()) {
				c.getInputStream().read(new byte[4096]);
				o.write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes());
				o.write(new byte[5000]);
				o.flush();
				Thread.sleep(500);
			} catch (Exception e) { }
		}).start();
		File part = new File(Util.downloadFolder, "putus.mp3");
		Util.download(app, "http://127.0.0.1:" + s.getLocalPort() + "/putus.mp3", "putus.mp3");
		// The part file must appear first, so its later absence proves it was deleted rather than
		// never written.
		waitFor(part::exists);
		waitFor(() -> !part.exists());
		s.close();
	}

	// LoadListener(name, false) queues a local copy whose image the server lacks for upload
	// (sent once online), and drops the local copy once its image loads.
	@Test
	public void loadListenerQueuesLocalCopyForUploadAndDropsItOnceLoaded() throws Exception {
		Util.downloadFolder.mkdirs();
		Files.writeString(new File(Util.downloadFolder, "baru.png").toPath(), "isi gambar");
		ImageLoader.getInstance().displayImage(BackendStandIn.baseUrl() + "files/9/baru.png", new ImageView(app), new LoadListener("baru.png", false));
		// Queued uploads are recorded in the UPLOAD_FILE preferences under the file name.
		waitFor(() -> app.getSharedPreferences("UPLOAD_FILE", 0).contains("baru.png"));
		// A connectivity broadcast makes the app start UploadService. The test then builds and
		// runs that service by hand with the intent it was started with.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> true);
		Robolectric.buildService(UploadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// The server must have received a part named file that carries the local copy's text.
		waitFor(() -> UploadServiceTest.uploaded("file", "isi gambar"));
		// A second local copy, this time for an image the server has. Once the 64-pixel thumb
		// shows, the copy must be gone.
		File thumb = Files.writeString(new File(Util.downloadFolder, "thumb.png").toPath(), "salinan").toFile();
		ImageView iv = new ImageView(app);
		ImageLoader.getInstance().displayImage(BackendStandIn.baseUrl() + "files/1/thumb.png", iv, new LoadListener("thumb.png", false));
		waitFor(() -> width(iv) == 64 && !thumb.exists());
	}

	// ForceLoadListener loads past a stale cached copy, and restores that copy when the load fails.
	@Test
	public void forceLoadBypassesStaleCacheAndKeepsItOnFailure() throws Exception {
		// good is served; down points at a closed port, so only its load fails.
		String good = BackendStandIn.baseUrl() + "files/1/thumb.png", down = closedUrl("files/1/lama.png");
		for (String url : new String[] { good, down }) {
			// Before loading, both urls get a stale 320-pixel ads.png in the disc cache.
			File cached = ImageLoader.getInstance().getDiscCache().get(url);
			cached.getParentFile().mkdirs();
			Files.copy(BackendStandIn.class.getResourceAsStream("/ads.png"), cached.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		ImageView fresh = new ImageView(app), old = new ImageView(app);
		ImageLoader.getInstance().displayImage(good, fresh, new ForceLoadListener(good));
		ImageLoader.getInstance().displayImage(down, old, new ForceLoadListener(down));
		// Waits for the fresh image to show and for down's cache file to exist again after its
		// failed load.
		waitFor(() -> width(fresh) == 64 && ImageLoader.getInstance().getDiscCache().get(down).exists());
		// The disc cache entry for good now holds the server's 64-pixel image instead of the stale
		// one.
		assertEquals(64, BitmapFactory.decodeFile(ImageLoader.getInstance().getDiscCache().get(good).getPath()).getWidth());
		// The failed load leaves the stale 320-pixel copy on screen.
		assertEquals(320, width(old));
		assertFalse(ImageLoader.getInstance().getMemoryCache().keys().isEmpty());
	}

	// While an image loads, LoadListener shows its local copy from Util.downloadFolder.
	@Test
	public void loadListenerShowsLocalCopyWhileLoading() throws Exception {
		Util.downloadFolder.mkdirs();
		// The local copy is the 320-pixel ads.png, and the url points at a closed port, so only
		// the local copy can reach the view.
		Files.copy(BackendStandIn.class.getResourceAsStream("/ads.png"), new File(Util.downloadFolder, "lokal.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
		ImageView iv = new ImageView(app);
		ImageLoader.getInstance().displayImage(closedUrl("files/1/lokal.png"), iv, new LoadListener("lokal.png"));
		// Checked without waiting, so the local copy must already be shown when displayImage
		// returns.
		assertEquals(320, width(iv));
	}
}
