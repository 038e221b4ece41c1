package app.mask;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.util.LogUtil;

public abstract class BaseFragment extends c.l.b.m {
    public ActivityCallback callback;

    public interface ActivityCallback {
        void onResult(Object... objArr);
    }

    @Override
    public void e0(Bundle bundle) {
        super.e0(bundle);
        try {
            this.callback = (ActivityCallback) t();
        } catch (ClassCastException unused) {
            LogUtil.debug("PuriCareMask", "BaseFragment ClassCastException ignore");
        }
        onPrepare(bundle);
    }

    public abstract int getLayoutResId();

    public abstract void initData();

    public abstract void initViews(View view);

    public abstract void onPrepare(Bundle bundle);

    @Override
    public View h0(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(getLayoutResId(), viewGroup, false);
    }

    @Override
    public void y0(View view, Bundle bundle) {
        initViews(view);
        initData();
    }
}
