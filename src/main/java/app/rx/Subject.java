/*
 * Observer of T and source of R, so it can take values in and offer others to subscribers.
 */
package app.rx;

public interface Subject<T, R> extends Observer2<T>, ObservableSource2<R> {
}
