package unnamed;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An RxJava observer of one request; keeps its subscription so the request can be cancelled.
 */
public abstract class ResultObserver<T> implements Observer<T> {
    private Disposable disposable;

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
    }

    @Override
    public abstract void onNext(T t);

    @Override
    public abstract void onError(Throwable e);

    @Override
    public abstract void onComplete();

    /**
     * Cancels the request; no callback runs afterwards.
     */
    public void dispose() {
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();
    }

    public boolean isDisposed() {
        return disposable != null && disposable.isDisposed();
    }
}
