package com.bi.kalam;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Environment;
import android.util.Log;

import com.bi.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.SampleBuffer;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseFactory;
import org.apache.http.ParseException;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ClientConnectionOperator;
import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.DefaultClientConnection;
import org.apache.http.impl.conn.DefaultClientConnectionOperator;
import org.apache.http.impl.conn.DefaultResponseParser;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.io.HttpMessageParser;
import org.apache.http.io.SessionInputBuffer;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicLineParser;
import org.apache.http.message.ParserCursor;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.CharArrayBuffer;

/**
 * Plays an MP3 stream fetched over HTTP. Frames are decoded with JLayer and written as mono or
 * stereo 16-bit PCM, as the stream is, to an AudioTrack. While playing, it can also copy the raw
 * stream bytes to a file.
 */
public class StreamingPlayer implements AbstractPlayer
{
	private static final String LOG_TAG = "STREAM";

	/**
	 * Line parser that also accepts status lines beginning with "ICY" instead of an HTTP version,
	 * so those responses still parse as HTTP.
	 */
	private class IcyLineParser extends BasicLineParser
	{

		private static final String ICY_PROTOCOL_NAME = "ICY";

		@Override
		public boolean hasProtocolVersion(CharArrayBuffer buffer, ParserCursor cursor)
		{

			// The standard HTTP version check runs first; ICY is only tried when that fails.
			boolean superFound = super.hasProtocolVersion(buffer, cursor);
			if (superFound)
			{
				// don't need to modify cursor - already modified
				return superFound;
			}
			else
			{
				// Check for ICY
				return hasIcyProtocolVersion(buffer, cursor);
			}
		}

		/**
		 * Checks for "ICY" at the cursor. A negative position checks the last three characters,
		 * and position 0 skips leading whitespace first. For example, "  ICY 200 OK" at position 0
		 * moves to index 2, and substring(2, 5) is "ICY".
		 */
		private boolean hasIcyProtocolVersion(CharArrayBuffer buffer, ParserCursor cursor)
		{
			// First check if there is enough data for a valid protocol version
			// string
			int index = cursor.getPos();
			int protolength = ICY_PROTOCOL_NAME.length();

			if (buffer.length() < protolength)
				return false; // not long enough for "ICY"

			// Check for "ICY" at the current position
			// when cursor.getPos() == 0, find the first non-whitespace char
			if (index < 0)
			{
				// End of line
				index = buffer.length() - protolength;
			}
			else if (index == 0)
			{
				// Start of line, search for first non-whitespace char
				while ((index < buffer.length()) && HTTP.isWhitespace(buffer.charAt(index)))
					index++;
			}

			// The bounds test comes first so substring never reads past the buffer end.
			return ((index + protolength <= buffer.length()) && (buffer.substring(index, index + protolength).equals(ICY_PROTOCOL_NAME)));
		}

		@Override
		public ProtocolVersion parseProtocolVersion(CharArrayBuffer buffer, ParserCursor cursor) throws ParseException
		{

			if (buffer == null)
				throw new IllegalArgumentException("Char array buffer may not be null");
			if (cursor == null)
				throw new IllegalArgumentException("Parser cursor may not be null");

			int protolength = ICY_PROTOCOL_NAME.length();

			int indexFrom = cursor.getPos();
			int indexTo = cursor.getUpperBound();

			skipWhitespace(buffer, cursor);

			int i = cursor.getPos();

			// long enough for a protocol version?
			if (i + protolength + 4 > indexTo)
			{
				throw new ParseException("Not a valid protocol version: " + buffer.substring(indexFrom, indexTo));
			}
			else if (!buffer.substring(i, i + protolength).equals(ICY_PROTOCOL_NAME))
				return super.parseProtocolVersion(buffer, cursor);

			// advance the cursor to the end of protocol string
			cursor.updatePos(i + protolength);

			return createProtocolVersion(1, 0);
		}

		@Override
		public StatusLine parseStatusLine(CharArrayBuffer buffer, ParserCursor cursor) throws ParseException
		{
			return super.parseStatusLine(buffer, cursor);
		}
	}

	private class MyClientConnectionOperator extends DefaultClientConnectionOperator
	{

		public MyClientConnectionOperator(SchemeRegistry sr)
		{
			super(sr);
		}

		public OperatedClientConnection createConnection()
		{
			return new MyClientConnection();
		}
	}

	private class MyClientConnection extends DefaultClientConnection
	{
		@Override
		protected HttpMessageParser createResponseParser(SessionInputBuffer buffer, HttpResponseFactory responseFactory, HttpParams params)
		{
			return new DefaultResponseParser(buffer, new IcyLineParser(), responseFactory, params);
		}
	}

	/**
	 * Wires IcyLineParser into HttpClient. This manager creates MyClientConnectionOperator, which
	 * creates MyClientConnection, whose response parser uses IcyLineParser.
	 */
	private class MyClientConnManager extends SingleClientConnManager
	{
		private MyClientConnManager(HttpParams params, SchemeRegistry schreg)
		{
			super(params, schreg);
		}

		@Override
		protected ClientConnectionOperator createConnectionOperator(SchemeRegistry sr)
		{
			return new MyClientConnectionOperator(sr);
		}
	}

	public static final File downloadFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Example-Radio-Record");

	private AudioTrack audioTrack;
	/**
	 * Cleared by stop(). The decode loop tests it once per frame.
	 */
	private volatile boolean isRunning = false;
	private String url;
	private File file;

	private StreamingHandler player;
	private FileOutputStream outputFile;
	private volatile Thread thread;

	public StreamingPlayer(String url, StreamingHandler player)
	{
		this.url = url;
		this.player = player;
	}

	/**
	 * Streaming runs on a new thread, and its IOException is only logged. setPlay(true) is set
	 * before the connection succeeds; the failure paths set it back to false.
	 */
	@Override
	public void start()
	{
		player.setIndicator(true);
		player.setPlay(true);

		thread = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					startStreaming(url);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	@Override
	public void stop()
	{
		// Only signals the loop, or the thread still loading. Playback ends after the frame in
		// progress, and the finally block in startStreaming does the cleanup.
		isRunning = false;
		thread = null;
	}

	/**
	 * Blocks until the stream ends, stop() is called, or an error occurs. When download returned
	 * null, it returns without further state changes, because download already reset the
	 * indicators.
	 */
	private void startStreaming(String url) throws IOException
	{
		Log.d(LOG_TAG, "processing");

		HttpResponse response = download(url);

		if (response != null)
		{
			Log.d(LOG_TAG, "downloading...");

			InputStream stream = response.getEntity().getContent();

			StatusLine status_line = response.getStatusLine();
			HttpResponse response2 = new BasicHttpResponse(status_line);
			response2.setHeaders(response.getAllHeaders());

			Log.d(LOG_TAG, "reading headers");
			// in case you want to look at the response headers
			StringBuilder httpString = new StringBuilder();

			httpString.append(response2.getStatusLine().toString());
			httpString.append("\n");
			for (Header h : response2.getAllHeaders())
			{
				httpString.append(h.getName());
				httpString.append(": ");
				httpString.append(h.getValue());
				httpString.append("\n");
			}
			httpString.append("\n");
			Log.d(LOG_TAG, "headers done");

			try
			{
				// copies every chunk read from the stream into the recording file, if any
				InputStream proxy = new FilterInputStream(stream)
				{
					@Override
					public int read(byte[] buffer, int offset, int length) throws IOException
					{
						int red = super.read(buffer, offset, length);
						// read returns -1 at end of stream, so only positive counts are written.
						// If a write fails, recording stops with success false and the partial
						// file is deleted, but playback continues.
						if (outputFile != null && red > 0)
						{
							System.out.println("Recording...");
							try
							{
								outputFile.write(buffer, offset, red);
							}
							catch (Exception e)
							{
								e.printStackTrace();
								stopRecording(false);
							}
						}
						return red;
					}
				};

				Bitstream bt = new Bitstream(proxy);
				Decoder decoder = new Decoder();

				// The first frame is decoded before the loop so its sample rate can configure the
				// AudioTrack.
				javazoom.jl.decoder.Header frameHeader = bt.readFrame();
				SampleBuffer output = (SampleBuffer) decoder.decodeFrame(frameHeader, bt);

				short[] pcm = output.getBuffer();

				// Created with the first frame's sample rate and channels; released when streaming ends.
				if (audioTrack == null)
				{
					int channels = output.getChannelCount() == 2 ? AudioFormat.CHANNEL_CONFIGURATION_STEREO : AudioFormat.CHANNEL_CONFIGURATION_MONO;
					audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, output.getSampleFrequency(), channels, AudioFormat.ENCODING_PCM_16BIT,
							AudioTrack.getMinBufferSize(output.getSampleFrequency(), channels, AudioFormat.ENCODING_PCM_16BIT) + 256, AudioTrack.MODE_STREAM);
				}

				bt.closeFrame();

				audioTrack.write(pcm, 0, output.getBufferLength());
				audioTrack.play();

				// stop() while loading cleared thread, so the stream ends here instead of playing.
				isRunning = thread == Thread.currentThread();
				player.setPlay(true);
				player.setIndicator(false);

				while (isRunning())
				{
					frameHeader = bt.readFrame();
					// A null header means end of stream. The return still runs the finally block.
					if (frameHeader == null)
					{
						return;
					}

					SampleBuffer output2 = (SampleBuffer) decoder.decodeFrame(frameHeader, bt);
					short[] pcm2 = output2.getBuffer();

					System.out.println("Download:" + output2.getBufferLength() + " bytes downloaded");
					audioTrack.write(pcm2, 0, output2.getBufferLength());
					bt.closeFrame();
				}
			}
			catch (Exception e)
			{
				Log.e("", e.getMessage(), e);

				player.setPlay(false);
				player.setIndicator(false);
				Util.toast(player.getContext(), "Problem  connecting to server try again later");
			}
			finally
			{
				// The recording is closed as successful and the stream is closed. The track is
				// stopped and released, so the next start() makes a new one.
				isRunning = false;

				stopRecording();

				if (stream != null)
				{
					stream.close();
				}

				if (audioTrack != null)
				{
					audioTrack.stop();
					audioTrack.release();
					audioTrack = null;
				}

				player.setPlay(false);
			}
		}
	}

	/**
	 * Only the "http" scheme on port 80 is registered, so other schemes fail inside execute and
	 * take the error path. On any failure it resets the indicators, shows a toast and returns
	 * null.
	 */
	private HttpResponse download(String url)
	{
		// This client only supplies default params for the real client.
		DefaultHttpClient seed = new DefaultHttpClient();
		HttpParams params = seed.getParams();
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		ClientConnectionManager manager = new MyClientConnManager(params, registry);
		HttpGet request = new HttpGet(url);
		HttpClient client = new DefaultHttpClient(manager, params);
		HttpResponse response = null;
		try
		{
			Log.d(LOG_TAG, "starting download");
			response = client.execute(request);
			Log.d(LOG_TAG, "downloaded");
		}
		catch (Exception e)
		{
			player.setPlay(false);
			player.setIndicator(false);

			Util.toast(player.getContext(), "Failed to download stream, Check your internet connection");

			Log.e(LOG_TAG, "Error downloading", e);
		}

		return response;
	}

	/**
	 * Opens a file in downloadFolder named from filename plus ".mp3" via Util.getFileNameInDir.
	 * Only bytes read after this call are copied, and recording ends when the stream ends.
	 */
	public void startRecording(String filename) throws IOException
	{
		if (!downloadFolder.exists())
		{
			downloadFolder.mkdirs();
		}
		filename = Util.getFileNameInDir(downloadFolder, filename + ".mp3");

		file = new File(downloadFolder + File.separator + filename);
		file.createNewFile();

		if (file.exists())
		{
			outputFile = new FileOutputStream(file);
		}

		player.setRecording(true);
	}

	/**
	 * Does nothing when not recording. When success is false, the file is deleted. outputFile is
	 * cleared last, so isRecording() stays true until then. Synchronized: a chunk whose write fails
	 * because another thread just stopped recording finds nothing left to delete.
	 */
	private synchronized void stopRecording(boolean success) throws IOException
	{
		if (outputFile != null)
		{
			outputFile.close();
			player.setRecording(false);

			if (!success)
			{
				if (file != null)
				{
					file.delete();
				}

				Util.toast(player.getContext(), "Failed to record, Check if there are enough space left on storage");
			}
			else
			{
				Util.toast(player.getContext(), "Saved as " + file.getName());
			}
			outputFile = null;
		}
	}

	public void stopRecording() throws IOException
	{
		stopRecording(true);
	}

	public boolean isRecording()
	{
		return outputFile != null;
	}

	@Override
	public boolean isRunning()
	{
		return isRunning;
	}

	@Override
	public void pause()
	{
		stop();
	}

	/**
	 * A live stream has no duration or position, so -1 is returned.
	 */
	@Override
	public int getDuration()
	{
		return -1;
	}

	@Override
	public int getCurrentPosition()
	{
		return -1;
	}

	@Override
	public void setProgress(Util.ReturnInterface<Integer> progress)
	{
	}

	@Override
	public void seekTo(int to)
	{
	}
}
