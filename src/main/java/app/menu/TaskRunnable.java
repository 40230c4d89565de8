/*
 * Runs one of several small UI and browser tasks, picked by the integer kind fixed at
 * construction, on two payload objects whose meaning depends on that kind. Each branch casts first
 * and second to the types it expects, so pairing a kind with the wrong payloads fails with
 * ClassCastException at run time. Branches cover reopening a dropdown, wiring lifecycle callbacks,
 * a reflective call, listener dispatch, selection removal, event posting, URL loading with a
 * fallback runnable, web page permission requests for two web view types, a saved-file notice and
 * a toast. Text constants in the branches come from StringDecoder applied to the output of
 * decodeBase64Text.
 */
package app.menu;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.Executors;

import n1mq.xaji.R;

import app.actions.DialogClickHandler;
import app.browser.HostHolder;
import app.browser2.StringDecoder;
import app.browser2.WebViewActivity;
import app.compat.LifecycleCallbacks;
import app.compat.SdkCompat;
import app.compat.ReflectCache;
import app.events.EventBus;
import app.events.Request;
import app.menumodel.MenuEntry;
import app.selection.SelectionHolder;
import app.selection.SelectionItem;
import app.selection.SelectionListener;
import app.ui.AlertBuilder;
import app.ui.AlertParams;
import app.ui.BrowserHolder;
import app.webmenu.AppUtils;
import app.web.ChromeClient;
import app.web.WebViewChromeClient;
import app.webmenu.CallbackRegistry;
import app.webmenu.RegistryEvent;

public final class TaskRunnable implements Runnable {

	/**
	 * Primary payload, read according to kind, for example a ChromeEventClient for kind 0 or a
	 * File for kind 12.
	 */
	public final Object first;
	/**
	 * Secondary payload, also read according to kind; the EventBus constructor fills it with a new
	 * CallbackRegistry.
	 */
	public final Object second;
	/**
	 * Selects the branch in run(); 0 through 12 have their own cases, and any other value shows
	 * first as a toast on the context in second.
	 */
	public final int kind;

	/**
	 * Returns an empty string; no caller in this class uses the result.
	 */
	public static String blank() {
		return "";
	}

	/**
	 * Takes two strings and does nothing with them.
	 */
	public static void discard(String first, String second) {}

	/**
	 * Decodes Base64 with default flags, turns the bytes into a String with the platform charset,
	 * splits it on the empty pattern and keeps element 1, then applies string replacements before
	 * returning.
	 */
	public static String decodeBase64Text(String encoded) {
		String part;
		try {
			Thread.yield();
			byte[] bytes = Base64.decode(encoded, 0);
			VelocityTracker.obtain();
			String decoded = new String(bytes);
			blank();
			discard("", "");
			String[] parts = decoded.split("");
			System.nanoTime();
			// Input that splits into fewer than two elements throws here and lands in the catch,
			// which returns the input unchanged, as it does for any decoding failure.
			part = parts[1];
		} catch (Exception ignored) {
			blank();
			return encoded;
		}
		System.currentTimeMillis();
		blank();
		discard("\\'", "\\'");
		blank();
		Executors.defaultThreadFactory();
		// Turns each backslash-apostrophe pair into a plain apostrophe.
		String unescaped = part.replace("\\'", "'");
		Collections.emptyList();
		blank();
		Executors.defaultThreadFactory();
		blank();
		discard("\n", "\n");
		String withBreaks = unescaped.replace("", "\n");
		Collections.emptySet();
		blank();
		ViewConfiguration.getPressedStateDuration();
		blank();
		discard("", "");
		String result = withBreaks.replace("", "");
		Locale.getDefault();
		blank();
		return result;
	}

	/**
	 * Argument order here is first, kind, second.
	 */
	public TaskRunnable(Object first, int kind, Object second) {
		this.kind = kind;
		this.first = first;
		this.second = second;
		blank();
	}

	/**
	 * Holds the same data as the other two-payload constructor, with second given before first and
	 * kind last.
	 */
	public TaskRunnable(Object second, Object first, int kind) {
		this.kind = kind;
		this.second = second;
		this.first = first;
		blank();
	}

	/**
	 * Builds a kind 6 task that later posts to this bus the request taken from a CallbackRegistry
	 * created with the argument 10.
	 */
	public TaskRunnable(EventBus bus) {
		this.kind = 6;
		this.first = bus;
		this.second = new CallbackRegistry(10);
		blank();
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0: {
				// Kind 0: tells the menu entry's listener that it closed, then reopens the
				// dropdown on the client's anchor view if that view is still attached to a window.
				ChromeEventClient client = (ChromeEventClient) this.first;
				MenuEntry entry = client.menuEntry;
				if (entry != null && entry.listener != null) {
					entry.listener.onClosed(entry);
				}
				View anchor = (View) client.anchorView;
				// A null window token means the anchor is detached, and a popup needs an attached
				// window, so the dropdown is left alone.
				if (anchor != null && anchor.getWindowToken() != null) {
					Dropdown dropdown = (Dropdown) second;
					boolean opened = false;
					// An already open dropdown counts as opened; otherwise display is called only
					// when the dropdown has an anchor.
					if (dropdown.isOpen()) {
						opened = true;
					} else if (dropdown.anchor != null) {
						dropdown.display(0, 0, false, false);
						opened = true;
					}
					if (opened) {
						// Only a dropdown that ended up open is stored on the client.
						client.dropdown = dropdown;
					}
				}
				// pending is cleared on every path through this case, even when the anchor was
				// detached.
				client.pending = null;
				blank();
				break;
			}
			// Kind 1: sets first as the target of the LifecycleCallbacks in second.
			case 1: {
				((LifecycleCallbacks) second).target = first;
				blank();
				break;
			}
			// Kind 2: unregisters the callbacks in first from the Application in second.
			case 2: {
				Application app = (Application) second;
				LifecycleCallbacks callback = (LifecycleCallbacks) first;
				Parcel.obtain();
				app.unregisterActivityLifecycleCallbacks(callback);
				blank();
				break;
			}
			case 3: {
				// Only a plain RuntimeException with a matching message is rethrown; other failures are logged or ignored
				try {
					// Prefers the cached primary method, called on second with first, false and a
					// decoded text argument; otherwise the secondary method is called with just
					// first and false.
					Method primary = ReflectCache.primary;
					if (primary != null) {
						blank();
						Executors.defaultThreadFactory();
						String flag = StringDecoder.decode(decodeBase64Text(""));
						SystemClock.elapsedRealtime();
						primary.invoke(second, first, false, flag);
					} else {
						Method secondary = ReflectCache.secondary;
						Parcel.obtain();
						secondary.invoke(second, first, false);
					}
				} catch (RuntimeException e) {
					// The exact class test means subclasses fail it, for example the
					// NullPointerException from a null secondary method, and are swallowed here
					// without logging.
					if (e.getClass() == RuntimeException.class && e.getMessage() != null) {
						String message = e.getMessage();
						blank();
						Resources.getSystem();
						if (message.startsWith(StringDecoder.decode(decodeBase64Text("")))) {
							throw e;
						}
					}
				} catch (Throwable t) {
					// Checked failures, including the InvocationTargetException that wraps
					// anything the called method throws, and Errors are logged rather than
					// propagated.
					blank();
					Calendar.getInstance();
					String tag = StringDecoder.decode(decodeBase64Text(""));
					blank();
					discard("", "");
					Log.e(tag, StringDecoder.decode(decodeBase64Text("")), t);
				}
				blank();
				break;
			}
			case 4: {
				// Kind 4: dispatches the event in second to the listener list stored in the
				// registry under a decoded key.
				CallbackRegistry registry = (CallbackRegistry) this.first;
				RegistryEvent event = (RegistryEvent) this.second;
				// A null event is rejected before any lookup.
				if (event == null) {
					blank();
					System.nanoTime();
					throw new IllegalArgumentException(StringDecoder.decode(decodeBase64Text("")));
				}
				blank();
				discard("", "");
				String key = StringDecoder.decode(decodeBase64Text(""));
				// A miss is read again while holding the monitor of the interned key; interning
				// makes every equal key string share one monitor object.
				LinkedList list = registry.listeners.get(key);
				if (list == null) {
					synchronized (key.intern()) {
						list = registry.listeners.get(key);
					}
				}
				// With no list under the key, the event is dropped silently.
				if (list != null) {
					CallbackRegistry.dispatch(list, event);
				}
				blank();
				break;
			}
			case 5: {
				// Kind 5: tells the host's listener the item was removed, then drops its id from
				// the holder's items.
				SelectionHolder holder = (SelectionHolder) first;
				SelectionListener listener = (SelectionListener) holder.host.listener;
				SelectionItem item = (SelectionItem) second;
				listener.onRemoved(item);
				// Integer.valueOf selects remove(Object), not a List's remove(int index), so id 3
				// removes the value 3 rather than the fourth entry.
				holder.items.remove(Integer.valueOf(item.id));
				blank();
				break;
			}
			case 6: {
				// Kind 6: takes a request from the registry and posts it to the bus; a missing
				// request throws instead of doing nothing.
				Request request = ((CallbackRegistry) second).getRequest();
				if (request == null) {
					blank();
					SystemClock.elapsedRealtime();
					throw new IllegalStateException(StringDecoder.decode(decodeBase64Text("")));
				}
				((EventBus) first).post(request);
				blank();
				break;
			}
			// Kind 7: loads the URL in second into the activity in first.
			case 7: {
				((WebViewActivity) first).loadUrl((String) second);
				blank();
				break;
			}
			case 8: {
				// Kind 8: tries to open the URL through the holder's activity; if checkAndOpenUrl
				// returns false, a kind 10 BrowserFallbackRunnable wrapping this task is posted to
				// the main handler.
				BrowserHolder holder = (BrowserHolder) this.first;
				if (!((WebViewActivity) holder.activity).checkAndOpenUrl(((WebViewActivity) holder.activity).activity, (String) second)) {
					((WebViewActivity) holder.activity).mainHandler.post(new BrowserFallbackRunnable(10, this));
				}
				blank();
				break;
			}
			case 9: {
				// Kind 9: the same as kind 8 for a HostHolder, posting a kind 11 fallback.
				HostHolder holder = (HostHolder) this.first;
				if (!holder.activity.checkAndOpenUrl(holder.activity.activity, (String) second)) {
					holder.activity.mainHandler.post(new BrowserFallbackRunnable(11, this));
				}
				blank();
				break;
			}
			case 10: {
				// Kind 10: answers a web page permission request; the page is denied only when the
				// Android permission chosen below is missing and had to be requested.
				WebViewChromeClient client = (WebViewChromeClient) this.first;
				PermissionRequest request = (PermissionRequest) this.second;
				String[] permissions = request.getResources();
				int n = permissions.length;
				blank();
				discard("", "");
				String required = "";
				boolean allowed = true;

				// The last matching resource decides which permission is required
				for (int i = 0; i < n; i++) {
					String p = permissions[i];
					blank();
					discard("", "");
					if (!p.contains(StringDecoder.decode(decodeBase64Text("")))) {
						blank();
						discard("", "");
						if (p.contains(StringDecoder.decode(decodeBase64Text("")))) {
							blank();
							System.currentTimeMillis();
							required = StringDecoder.decode(decodeBase64Text(""));
						}
					} else {
						blank();
						System.currentTimeMillis();
						required = StringDecoder.decode(decodeBase64Text(""));
					}
					blank();
					discard("", "");
					// A resource matching neither of these tests skips the final assignment; a
					// match on either overwrites required again.
					if (!p.contains(StringDecoder.decode(decodeBase64Text("")))) {
						blank();
						discard("", "");
						if (!p.contains(StringDecoder.decode(decodeBase64Text("")))) {
							continue;
						}
					}
					blank();
					discard("", "");
					required = StringDecoder.decode(decodeBase64Text(""));
				}
				// An empty required means no resource matched, so the request is granted with no
				// check.
				if (!"".equals(required)) {
					Context context = client.holder.context;
					String[] perms = new String[] { required };
					// With a null context no check runs and allowed stays true.
					if (context != null) {
						boolean granted;
						// Before Android 6.0 permissions are granted at install, so no runtime
						// check is made.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							boolean missing = false;
							for (String perm : perms) {
								if (SdkCompat.checkContextPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
									missing = true;
									break;
								}
							}
							// When the permission is missing, the system request is started but
							// this page request is still denied now; the user's answer does not
							// change it.
							if (missing) {
								SdkCompat.requestActivityPermissions((WebViewActivity) context, perms);
								granted = false;
							} else {
								granted = true;
							}
						} else {
							granted = true;
						}
						if (!granted) {
							Context ctx = client.holder.context;
							blank();
							SystemClock.uptimeMillis();
							AppUtils.showToast(ctx, StringDecoder.decode(decodeBase64Text("")));
							allowed = false;
						}
					}
				}
				if (allowed) {
					// Grants every resource the page asked for, not only the one that was checked.
					request.grant(request.getResources());
				} else {
					request.deny();
				}
				blank();
				break;
			}
			case 11: {
				// Kind 11: the same permission logic as kind 10 for the com.tencent.smtt
				// PermissionRequest type, taking the context from the client's owner.
				ChromeClient client = (ChromeClient) this.first;
				com.tencent.smtt.export.external.interfaces.PermissionRequest request = (com.tencent.smtt.export.external.interfaces.PermissionRequest) this.second;
				String[] permissions = request.getResources();
				int n = permissions.length;
				blank();
				SystemClock.elapsedRealtime();
				String required = "";
				boolean allowed = true;

				// The last matching resource decides which permission is required
				for (int i = 0; i < n; i++) {
					String p = permissions[i];
					blank();
					discard("", "");
					if (!p.contains(StringDecoder.decode(decodeBase64Text("")))) {
						blank();
						discard("", "");
						if (p.contains(StringDecoder.decode(decodeBase64Text("")))) {
							blank();
							Thread.yield();
							required = StringDecoder.decode(decodeBase64Text(""));
						}
					} else {
						blank();
						Thread.yield();
						required = StringDecoder.decode(decodeBase64Text(""));
					}
					blank();
					discard("", "");
					if (!p.contains(StringDecoder.decode(decodeBase64Text("")))) {
						blank();
						discard("", "");
						if (!p.contains(StringDecoder.decode(decodeBase64Text("")))) {
							continue;
						}
					}
					blank();
					discard("", "");
					required = StringDecoder.decode(decodeBase64Text(""));
				}
				if (!"".equals(required)) {
					Context context = client.owner.context;
					String[] perms = new String[] { required };
					if (context != null) {
						boolean granted;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							boolean missing = false;
							for (String perm : perms) {
								if (SdkCompat.checkContextPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
									missing = true;
									break;
								}
							}
							if (missing) {
								SdkCompat.requestActivityPermissions((WebViewActivity) context, perms);
								granted = false;
							} else {
								granted = true;
							}
						} else {
							granted = true;
						}
						if (!granted) {
							Context ctx = client.owner.context;
							blank();
							Runtime.getRuntime();
							AppUtils.showToast(ctx, StringDecoder.decode(decodeBase64Text("")));
							allowed = false;
						}
					}
				}
				if (allowed) {
					// As in kind 10, all requested resources are granted together.
					request.grant(request.getResources());
				} else {
					request.deny();
				}
				blank();
				break;
			}
			case 12: {
				// Kind 12: broadcasts an intent with a decoded action for the saved file's URI,
				// then shows a dialog naming the file.
				Context context = (Context)second;
				File file = (File)first;
				Uri uri = Uri.fromFile(file);
				blank();
				discard("", "");
				Intent intent = new Intent(StringDecoder.decode(decodeBase64Text("")), uri);
				context.sendBroadcast(intent);

				AlertBuilder builder = new AlertBuilder(context);
				AlertParams params = builder.params;
				params.title = params.context.getText(R.string.image_saved);
				// Formatting the File uses its toString, which returns the path it was created
				// with.
				params.message = String.format(context.getString(R.string.file_saved), file);
				// Both buttons get a DialogClickHandler on this task, told apart by 1 for negative
				// and 0 for positive.
				DialogClickHandler negativeListener = new DialogClickHandler(this, 1);
				params.negativeButtonText = params.context.getText(R.string.dialog_negative);
				params.negativeButtonListener = negativeListener;
				builder.setPositiveButton(new DialogClickHandler(this, 0));
				Dialog dialog = builder.create();
				// Back presses and outside taps do not dismiss it.
				dialog.setCancelable(false);
				dialog.show();
				blank();
				break;
			}
			default: {
				// Any other kind shows the string in first as a long toast on the context in
				// second.
				Context ctx = (Context) this.second;
				String msg = (String) first;
				Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
				blank();
				break;
			}
		}
	}
}
