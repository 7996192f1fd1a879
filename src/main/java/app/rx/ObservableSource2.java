/*
 * Source that hands values of T to a subscribing Observer2.
 */
package app.rx;

public interface ObservableSource2<T> {
    void subscribe(Observer2<? super T> observer);
}
