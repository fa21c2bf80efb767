/*
 * Stand-in for one type of RxJava 1.1 that RxJava 1.3.8 (which retrofit's adapter-rxjava 2.9.0
 * needs) no longer has: rxlifecycle 0.6.1, the last version with the ActivityEvent the app uses,
 * declares its Completable transformer with it. The app never transforms a Completable; the type
 * only has to exist for rxlifecycle's classes to load.
 */
package rx;

import rx.functions.Func1;

public interface Completable$CompletableTransformer extends Func1<Completable, Completable> {
}
