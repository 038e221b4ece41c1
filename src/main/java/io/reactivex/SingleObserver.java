package io.reactivex;

import io.reactivex.disposables.Disposable;

public interface SingleObserver<T> {

    /**
     * Called once the deferred computation completes normally.
     *
     * @param t the value
     */
    void onSuccess(T t);

    /**
     * Called once if the deferred computation 'throws' an exception.
     *
     * @param e the exception, not null.
     */
    void onError(Throwable e);

    void onSubscribe(Disposable d);
}
