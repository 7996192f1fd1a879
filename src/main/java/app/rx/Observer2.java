package app.rx;

public interface Observer2<T> {
    /**
     * Observer callbacks: subscribe first, then next values, ending in error or complete.
     */
    void onSubscribe(Subscription d);

    void onNext(T t);

    void onError(Throwable throwable);

    void onComplete();

}
