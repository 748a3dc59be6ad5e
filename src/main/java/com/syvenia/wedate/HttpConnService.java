/*
 * Runs the app's server requests on one background thread and reports results to registered
 * screens on the main thread. MyProfile calls start; screens call addActivity with a notify map;
 * startCommand queues a request; and a finished profile fetch is stored through AddnewInfo before
 * an equal map is posted to notifyActivities, which calls onUpdate on matching screens. getImage
 * instead blocks its caller. Every request reads the server address from the "settings"
 * preferences at the moment it opens, so changing that setting redirects the next request.
 */
package com.syvenia.wedate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.syvenia.common.util.Constants;
import com.syvenia.db.AddnewInfo;
import com.syvenia.db.Friend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to the app's server, whose address is the setting "server" (default http://localhost:8080), and
 * tells the registered screens, on the main thread, when what they wait for has come.
 */
public class HttpConnService {
	/**
	 * getInstance returns null until start has run.
	 */
	private static HttpConnService instance;
	public String savePath;
	private final Context context;
	private final List<MyActivity> activities = new ArrayList<MyActivity>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * A single thread runs queued work one task at a time in submission order, so two reports sent
	 * in a row reach the server in that order.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();

	private HttpConnService(Context context) {
		this.context = context;
		File images = new File(context.getFilesDir(), "images");
		images.mkdirs();
		savePath = images.getPath();
	}

	static void start(Context context) {
		instance = new HttpConnService(context);
	}

	public static HttpConnService getInstance() {
		return instance;
	}

	public void addActivity(MyActivity activity) {
		activities.add(activity);
	}

	/**
	 * Walks backwards so that removing an index doesn't skip the next entry. Entries match by
	 * equal notify maps, so every registration with an equal map goes, whichever screen made it.
	 */
	public void removeActivity(MyActivity activity) {
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activities.get(i).notify.equals(activity.notify)) {
				activities.remove(i);
			}
		}
	}

	private void notifyActivities(HashMap<String, Object> notify) {
		// Iterates a copy so that an onUpdate which adds or removes registrations can't disturb
		// this loop.
		for (MyActivity activity : new ArrayList<MyActivity>(activities)) {
			// HashMap equality compares every key and value, so a screen waiting for contactid
			// "1001" ignores an update for "1002". A matching screen must implement UpdateNotify
			// for this cast.
			if (activity.notify.equals(notify)) {
				((UpdateNotify) activity.activity).onUpdate(activity.notify);
			}
		}
	}

	public void startCommand(final int command, final Intent intent) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (command == Constants.GetProfileById) {
						String id = intent.getStringExtra("id");
						// The profile is stored before the notification is posted, so screens
						// reading AddnewInfo in onUpdate get the new data.
						AddnewInfo.keepAddInfo(id, new String(get("profile?id=" + URLEncoder.encode(id, "UTF-8")), "UTF-8"));
						final HashMap<String, Object> notify = new HashMap<String, Object>();
						notify.put("NotifyName", "UpdateContactInformation");
						notify.put("contactid", id);
						handler.post(new Runnable() {
							@Override
							public void run() {
								notifyActivities(notify);
							}
						});
					} else if (command == Constants.ReportAbuse) {
						post("report", "userid", intent.getStringExtra("userid"), "friendid", intent.getStringExtra("friendid"),
								"reason", intent.getStringExtra("reason"));
					}
				} catch (IOException e) {
					// Only IOException is caught and logged; no notification is posted, so waiting
					// screens keep what they showed.
					Log.e("HttpConnService", "command " + command + " failed", e);
				}
			}
		});
	}

	/** Downloads the file named by the extra "filename" into savePath; returns its bitmap, or null. */
	public Bitmap getImage(Intent intent) {
		String filename = intent.getStringExtra("filename");
		File file = new File(savePath, filename);
		try {
			// Runs on the caller's thread and blocks on the network, which is why PhotosActivity
			// calls it from doInBackground.
			byte[] data = get("image?filename=" + URLEncoder.encode(filename, "UTF-8"));
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
		} catch (IOException e) {
			Log.e("HttpConnService", "no image " + filename, e);
			return null;
		}
		// Decodes from the saved file, so the image stays cached under savePath; the result is
		// also null when the bytes aren't an image.
		return BitmapFactory.decodeFile(file.getPath());
	}

	/** Sends the signed-in user's friend list, "id:type;" for each contact in the database, to the server. */
	public static void updatefriendlist() {
		instance.worker.execute(new Runnable() {
			@Override
			public void run() {
				StringBuilder friends = new StringBuilder();
				for (Friend friend : MyProfile.getInstance().frienddao.getAllFriends()) {
					// Two blocked contacts give "1001:3;1003:3;", and an empty table posts an
					// empty string.
					friends.append(friend.getFriendUserId()).append(':').append(friend.getFriendType()).append(';');
				}
				try {
					instance.post("friendlist", "userid", MyProfile.getInstance().user.getUserId(), "friends", friends.toString());
				} catch (IOException e) {
					Log.e("HttpConnService", "friend list not sent", e);
				}
			}
		});
	}

	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// The rounded rectangle is drawn first as a mask; SRC_IN then keeps bitmap pixels only
		// where the mask is opaque, which leaves the corners transparent. pixels is the radius on
		// both axes.
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	private HttpURLConnection open(String path) throws IOException {
		String server = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("server", "http://localhost:8080");
		return (HttpURLConnection) new URL(server + "/" + path).openConnection();
	}

	private byte[] get(String path) throws IOException {
		HttpURLConnection connection = open(path);
		try {
			return read(connection);
		} finally {
			connection.disconnect();
		}
	}

	private void post(String path, String... form) throws IOException {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2) {
			// form alternates names and values and must have even length. Only values are encoded,
			// giving, for example, "userid=me&friendid=1001&reason=spam".
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = open(path);
		try {
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Reading the response completes the request, and an error status makes getInputStream
			// throw IOException.
			read(connection);
		} finally {
			connection.disconnect();
		}
	}

	private static byte[] read(HttpURLConnection connection) throws IOException {
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; ) {
			data.write(buffer, 0, n);
		}
		in.close();
		return data.toByteArray();
	}
}
