/*
 * Subscription callbacks: a Disposable handle, each value, an error and completion.
 */
package app.rx;

import io.reactivex.disposables.Disposable;

public interface Observer2<T> {
    void onSubscribe(Disposable d);

    void onNext(T t);

    void onError(Throwable throwable);

    void onComplete();

}
