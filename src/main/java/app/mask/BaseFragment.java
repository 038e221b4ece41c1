/*
 * Base fragment that fixes the setup order for its subclasses. onCreate takes the host activity as
 * a callback when it can and then calls onPrepare. onCreateView inflates the layout the subclass
 * names. onViewCreated then calls initViews before initData, so data code can rely on views
 * already being bound.
 */
package app.mask;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.util.Logger;

public abstract class BaseFragment extends Fragment {
    public ActivityCallback callback;

    public interface ActivityCallback {
        void onResult(Object... args);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // If the activity does not implement ActivityCallback, the cast fails, the error is only
        // logged, and callback stays null.
        try {
            this.callback = (ActivityCallback) getActivity();
        } catch (ClassCastException unused) {
            Logger.debug("PuriCareMask", "BaseFragment ClassCastException ignore");
        }
        // onPrepare runs after the callback is set and before any view exists.
        onPrepare(bundle);
    }

    public abstract int getLayoutResId();

    public abstract void initData();

    public abstract void initViews(View view);

    public abstract void onPrepare(Bundle bundle);

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(getLayoutResId(), viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Views are bound first so initData can fill them.
        initViews(view);
        initData();
    }
}
