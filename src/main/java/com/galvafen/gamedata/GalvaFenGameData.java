/*
 * Provides one IGameData proxy that forwards calls to GameData's singleton. A call to addPoster
 * made before GameData reports initialization complete is queued with its arguments instead of
 * run. After completion, any proxied call first runs itself and then replays the queued calls in
 * order. Exceptions from the target reach the caller unwrapped.
 */
package com.galvafen.gamedata;

import com.galvafen.sdk.common.utils.LogUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class GalvaFenGameData {
	private static IGameData mGameData;
	/**
	 * FIFO queue of one-entry maps, each pairing a deferred method with its arguments.
	 * LinkedBlockingQueue lets threads add and poll without extra locking.
	 */
	private static Queue<HashMap<Method, Object[]>> eventCacheQueue = new LinkedBlockingQueue<>();

	public static synchronized IGameData getInstance() {
		if (mGameData == null) {
			// The proxy implements every interface GameData declares, which includes IGameData, so
			// the cast holds.
			mGameData = (IGameData) Proxy.newProxyInstance(
					IGameData.class.getClassLoader(),
					GameData.getInstance().getClass().getInterfaces(),
					new InvocationHandler() {
						@Override
						public Object invoke(Object proxy, Method method, Object[] args) {
							// cached calls are replayed once initialization has completed
							if (isCacheEvent(method) &&
									!GameData.getInstance().isInitComplete()) {
								LogUtils.e("please call the " + method.getName() + " method after initialization");
								HashMap<Method, Object[]> cache = new HashMap<>();
								cache.put(method, args);
								eventCacheQueue.add(cache);
								// addPoster is void, so returning null is what its caller receives
								// anyway.
								return null;
							}
							Object result = null;
							try {
								result = method.invoke(GameData.getInstance(), args);
							} catch (Throwable e) {
								throw sneakyThrow(e);
							}
							// Replay happens only after completion and only when something is
							// queued.
							if (!GameData.getInstance().isInitComplete() ||
									eventCacheQueue.size() == 0) {
								return result;
							}
							// Replayed calls go to GameData directly, not through the proxy, so
							// they cannot be queued again. If one throws, the rest stay queued for
							// the next call.
							while (eventCacheQueue.size() != 0) {
								HashMap<Method, Object[]> event = eventCacheQueue.poll();
								// another thread may have taken the last one
								if (event == null) {
									break;
								}
								for (Method m : event.keySet()) {
									Object[] cachedArgs = event.get(m);
									try {
										m.invoke(GameData.getInstance(), cachedArgs);
									} catch (Throwable e) {
										throw sneakyThrow(e);
									}
								}
							}
							return result;
						}

						// The unchecked cast lets any Throwable escape without a throws clause.
						// The return type only lets callers write throw.
						// A reflective call's wrapper gives way to the exception it wraps.
						private <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
							throw (T) (throwable instanceof InvocationTargetException ? throwable.getCause() : throwable);
						}
					});
		}
		return mGameData;
	}

	/**
	 * Only addPoster is deferred. Every other method, init included, goes straight through.
	 */
	private static boolean isCacheEvent(Method method) {
		if (method == null) {
			return false;
		}
		List<String> list = Arrays.asList("addPoster");
		return list.contains(method.getName());
	}
}
