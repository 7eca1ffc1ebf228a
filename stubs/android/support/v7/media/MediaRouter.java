/*
 * Stand-in for mediarouter-v7's router (not served), with the discovery of the stand-in cast
 * device: a default route (the phone itself) and one cast route whose extras hold the device.
 * Like the real router, it tells a callback of a route's selection only when the route matches
 * the callback's selector.
 */
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class MediaRouter {

    public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;

    /**
     * Keyed by application context, and each router has a fixed phone route and a single cast
     * route to Living room TV, whereas the library discovers routes through its providers.
     */
    private static final Map<Context, MediaRouter> ROUTERS = new WeakHashMap<Context, MediaRouter>();

    private final RouteInfo defaultRoute = new RouteInfo("Phone", "android.media.intent.category.LIVE_AUDIO", null);
    private final RouteInfo castRoute;
    private final Map<Callback, MediaRouteSelector> callbacks = new LinkedHashMap<Callback, MediaRouteSelector>();
    private RouteInfo selectedRoute = defaultRoute;

    private MediaRouter() {
        Bundle extras = new Bundle();
        extras.putSerializable(CastDevice.EXTRA_CAST_DEVICE, new CastDevice("Living room TV"));
        castRoute = new RouteInfo("Living room TV", CastMediaControlIntent.CATEGORY_CAST, extras);
    }

    /** One router for each application, as the real one keeps one for each process. */
    public static synchronized MediaRouter getInstance(Context context) {
        Context application = context.getApplicationContext();
        MediaRouter router = ROUTERS.get(application);
        if (router == null) {
            router = new MediaRouter();
            ROUTERS.put(application, router);
        }
        return router;
    }

    public RouteInfo getDefaultRoute() {
        return defaultRoute;
    }

    /**
     * A fixed one-entry list of plain strings, where the library returns information about each
     * route provider.
     */
    public List<String> getProviders() {
        return Collections.singletonList("cast device discovery");
    }

    public List<RouteInfo> getRoutes() {
        return Arrays.asList(defaultRoute, castRoute);
    }

    public RouteInfo getSelectedRoute() {
        return selectedRoute;
    }

    /**
     * The flags are ignored, so the active-scan flag starts no discovery here, unlike the library;
     * the fixed routes are already there.
     */
    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        callbacks.put(callback, selector);
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    private void select(RouteInfo route) {
        RouteInfo unselected = selectedRoute;
        if (route == unselected) {
            return;
        }
        selectedRoute = route;
        for (Map.Entry<Callback, MediaRouteSelector> entry : new ArrayList<Map.Entry<Callback, MediaRouteSelector>>(callbacks.entrySet())) {
            if (unselected.matchesSelector(entry.getValue())) {
                entry.getKey().onRouteUnselected(this, unselected);
            }
            if (route.matchesSelector(entry.getValue())) {
                entry.getKey().onRouteSelected(this, route);
            }
        }
    }

    public abstract static class Callback {
        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }
    }

    public final class RouteInfo {
        private final String name;
        private final String controlCategory;
        private final Bundle extras;

        RouteInfo(String name, String controlCategory, Bundle extras) {
            this.name = name;
            this.controlCategory = controlCategory;
            this.extras = extras;
        }

        public Bundle getExtras() {
            return extras;
        }

        /** A selector's category matches when it is this route's category or narrows it. */
        public boolean matchesSelector(MediaRouteSelector selector) {
            for (String category : selector.controlCategories) {
                if (category.equals(controlCategory) || category.startsWith(controlCategory + "/")) {
                    return true;
                }
            }
            return false;
        }

        public void select() {
            MediaRouter.this.select(this);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
