/*
 * Stand-in for mediarouter-v7's cast button provider (not served). Its action view is the cast
 * button: it selects the route that matches the selector, or the default route while casting.
 */
package android.support.v7.app;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.widget.Button;

public class MediaRouteActionProvider extends ActionProvider {
    private final MediaRouter router;
    private MediaRouteSelector selector;

    public MediaRouteActionProvider(Context context) {
        super(context);
        router = MediaRouter.getInstance(context);
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        this.selector = selector;
    }

    @Override
    public View onCreateActionView() {
        final Button button = new Button(getContext());
        showState(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the library's button, which opens a chooser or controller dialog, this
                // one itself selects the first matching route or, while casting, the default
                // route.
                if (router.getSelectedRoute() != router.getDefaultRoute()) {
                    router.getDefaultRoute().select();
                } else if (selector != null) {
                    for (MediaRouter.RouteInfo route : router.getRoutes()) {
                        if (route.matchesSelector(selector)) {
                            route.select();
                            break;
                        }
                    }
                }
                showState(button);
            }
        });
        return button;
    }

    private void showState(Button button) {
        button.setText(router.getSelectedRoute() == router.getDefaultRoute() ? "Cast" : "Stop casting");
    }
}
