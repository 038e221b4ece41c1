/*
 * Sorts a Throwable passed to it as a consumer. An UndeliverableException is first unwrapped to
 * its cause. NullPointer, IllegalArgument and IllegalState exceptions are handed to the current
 * thread's uncaught-exception handler, and every other error is only logged.
 */
package app.ble.events;

import app.util.Logger;

import com.lge.puricarewearable.Application.Application;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.net.SocketException;

public final class UndeliverableErrorHandler
implements Consumer
{
    public final Application application;

    public UndeliverableErrorHandler(Application application) {
        this.application = application;
    }

    @Override
    public final void accept(Object obj) {
        Throwable e = (Throwable) obj;
        Throwable throwable = e;
        if (e instanceof UndeliverableException) {
            throwable = e.getCause();
        }
        // I/O and socket errors take no action here and fall through to the log message at the
        // end.
        if (throwable instanceof IOException || throwable instanceof SocketException) {
            // do nothing
        }
        if (throwable instanceof NullPointerException || throwable instanceof IllegalArgumentException || throwable instanceof IllegalStateException) {
            Thread thread = Thread.currentThread();
            thread.getUncaughtExceptionHandler().uncaughtException(thread, throwable);
            return;
        }
        String message = "Undeliverable exception received, not sure what to do" + throwable.getMessage();
        Logger.d("Application", message);
    }
}
