package com.torletor.sentientproducts.android.youwish;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.android.gms.common.AccountPicker;

import backend.BackendServer;

import org.json.JSONException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Plays Android's part for the app under Robolectric, which only records what the app starts:
 * it brings each started activity of the app to the front, runs each started service (an
 * IntentService handles its intent), answers the account picker, lets the clock run and idles
 * the main looper until nothing is pending. Intents meant for other apps are kept in external.
 */
public class Host {
	public final Application app = RuntimeEnvironment.getApplication();
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	public final List<Intent> external = new ArrayList<>();
	public final List<String> screens = new ArrayList<>();
	private static final Executor LOADER_EXECUTOR = loaderExecutor();
	private static final boolean DEBUG = Boolean.getBoolean("host.debug");
	private final Map<View, Animation> held = new HashMap<>();
	/** The account the device's account picker answers with; null cancels the picker. */
	public String accountToPick = null;

	public Host() {
		// Each test is a new process on a device: the app's static state starts empty.
		clearStatic("com.torletor.sentientproducts.android.youwish.apis.YouWishApi", "mInstance");
		clearStatic("com.torletor.sentientproducts.android.youwish.apis.ProductApi", "mInstance");
		clearStatic("com.torletor.sentientproducts.android.youwish.apis.UserApi", "mInstance");
		clearStatic("com.torletor.sentientproducts.android.youwish.activities.GaeActivity", "loadedWishlists");
		clearStatic("com.torletor.sentientproducts.android.youwish.activities.GaeActivity", "selectedWishlist");
	}

	private static void clearStatic(String type, String name) {
		try {
			Field field = Class.forName(type).getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Boots the backend stand-in on a free port and points the app's config at it. */
	public static BackendServer startBackend() {
		try {
			BackendServer backend = new BackendServer(0, new File("stubs/backend"));
			Application app = RuntimeEnvironment.getApplication();
			app.getSharedPreferences(app.getString(R.string.app_config_file_name), 0).edit()
					.putString(app.getString(R.string.app_config_key_youwish_api_url), backend.url())
					.putString(app.getString(R.string.app_config_key_product_api_url), backend.url())
					.commit();
			return backend;
		} catch (IOException | JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void addGoogleAccount(String name) {
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
				.addAccount(new Account(name, "com.google"));
	}

	public Activity front() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T front(Class<T> type) {
		return (T) front();
	}

	/** Starts an activity as the launcher or another app would, then settles. */
	public Activity start(Intent intent) {
		bringToFront(intent);
		settle();
		return front();
	}

	public Activity launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (intent == null) {
			intent = new Intent(Intent.ACTION_MAIN).setClassName(app,
					"com.torletor.sentientproducts.android.youwish.activities.LauncherActivity");
		}
		return start(intent);
	}

	/** Runs until no activity, service or background task is pending, the clock moving on. */
	public void settle() {
		long deadline = System.currentTimeMillis() + 60000;
		int quiet = 0;
		while (quiet < 4 && System.currentTimeMillis() < deadline) {
			boolean work = false;
			holdHiddenAnimations();
			shadowOf(Looper.getMainLooper()).idle();
			work |= runStartedServices();
			work |= startStartedActivities();
			work |= closeFinishedActivities();
			work |= backgroundBusy();
			if (work) {
				quiet = 0;
				sleep(5);
			} else {
				// A task just handed to a pool shows as neither queued nor active for a moment.
				quiet++;
				sleep(10);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			}
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static Executor loaderExecutor() {
		try {
			return (Executor) Class.forName("android.support.v4.content.ModernAsyncTask")
					.getField("THREAD_POOL_EXECUTOR").get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** AsyncTasks, and the support library's loaders, run on real background threads. */
	private boolean backgroundBusy() {
		for (Executor executor : new Executor[] { AsyncTask.THREAD_POOL_EXECUTOR, LOADER_EXECUTOR }) {
			ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
			if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
				return true;
			}
		}
		return false;
	}

	private boolean runStartedServices() {
		boolean ran = false;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			ran = true;
			runService(intent);
		}
		return ran;
	}

	/** An IntentService handles the intent on the calling thread; it is then destroyed. */
	public void runService(Intent intent) {
		try {
			Class<? extends Service> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Service.class);
			if (DEBUG) {
				System.out.println("host: service " + intent + " " + intent.getExtras());
			}
			Service service = Robolectric.buildService(type, intent).create().get();
			if (service instanceof IntentService) {
				Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(service, intent);
			} else {
				service.onStartCommand(intent, 0, 1);
			}
			service.onDestroy();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private boolean startStartedActivities() {
		boolean started = false;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			started = true;
			ComponentName component = intent.getComponent();
			if (AccountPicker.ACTION_CHOOSE_ACCOUNT.equals(intent.getAction())) {
				answerAccountPicker();
			} else if (component != null && component.getPackageName().equals(app.getPackageName())) {
				bringToFront(intent);
			} else {
				external.add(intent);
			}
		}
		return started;
	}

	private void answerAccountPicker() {
		Activity activity = front();
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
		Intent data = null;
		int result = Activity.RESULT_CANCELED;
		if (accountToPick != null) {
			data = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, accountToPick);
			result = Activity.RESULT_OK;
		}
		shadow.receiveResult(request.intent, result, data);
	}

	@SuppressWarnings("unchecked")
	private void bringToFront(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			if (below != null) {
				below.pause();
			}
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
			stack.add(controller);
			screens.add(type.getSimpleName());
			if (DEBUG) {
				System.out.println("host: activity " + intent);
			}
			controller.setup();
			if (below != null) {
				stop(below);
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The last intent that went to another app. */
	public Intent lastExternal() {
		return external.get(external.size() - 1);
	}

	/** Draws the front activity's window, or the dialog in front of it, into target/screenshots. */
	public File screenshot(String name) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View view = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
				: front().getWindow().getDecorView();
		if (view.getWidth() == 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		try {
			// Finished view animations are drawn at the clock's time, as a device's frame would.
			Field attachInfo = View.class.getDeclaredField("mAttachInfo");
			attachInfo.setAccessible(true);
			Object info = attachInfo.get(view);
			if (info != null) {
				Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
				drawingTime.setAccessible(true);
				drawingTime.set(info, android.os.SystemClock.uptimeMillis());
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.DKGRAY);
		view.draw(canvas);
		File file = new File("target/screenshots", name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return file;
	}

	/**
	 * A device draws no hidden window, so view animations started in a stopped activity wait
	 * until it shows again; Robolectric would run them at once.
	 */
	private void holdHiddenAnimations() {
		for (int i = 0; i < stack.size() - 1; i++) {
			holdAnimations(stack.get(i).get().getWindow().getDecorView());
		}
	}

	private void holdAnimations(View view) {
		try {
			ShadowView shadow = Shadow.extract(view);
			Field runner = ShadowView.class.getDeclaredField("animationRunner");
			runner.setAccessible(true);
			Object running = runner.get(shadow);
			if (running != null && view.getAnimation() != null) {
				Method cancel = running.getClass().getDeclaredMethod("cancel");
				cancel.setAccessible(true);
				cancel.invoke(running);
				runner.set(shadow, null);
				held.put(view, view.getAnimation());
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				holdAnimations(group.getChildAt(i));
			}
		}
	}

	private void releaseAnimations(View decor) {
		for (View view : new ArrayList<>(held.keySet())) {
			if (view.getRootView() == decor) {
				Animation animation = held.remove(view);
				animation.reset();
				view.startAnimation(animation);
			}
		}
	}

	/** A stopped activity's window is hidden, as the system hides it. */
	private static void stop(ActivityController<? extends Activity> controller) {
		controller.stop();
		controller.get().getWindow().getDecorView().setVisibility(View.INVISIBLE);
	}

	private boolean closeFinishedActivities() {
		boolean closed = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = stack.get(i);
			if (controller.get().isFinishing()) {
				closed = true;
				boolean wasFront = i == stack.size() - 1;
				if (wasFront) {
					stop(controller.pause());
				}
				controller.destroy();
				stack.remove(i);
				if (wasFront && !stack.isEmpty()) {
					ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
					View decor = top.get().getWindow().getDecorView();
					decor.setVisibility(View.VISIBLE);
					top.restart().resume();
					releaseAnimations(decor);
				}
			}
		}
		return closed;
	}
}
